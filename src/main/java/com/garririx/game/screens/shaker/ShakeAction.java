package com.garririx.game.screens.shaker;

import T0.i_2;

/**
 * Base for camera shakes; update moves the camera and returns true while elapsed is below
 * duration.
 */
public abstract class ShakeAction {

	protected float duration;
	protected float elapsed;

	public ShakeAction(float duration) {
		this.duration = duration;
		elapsed = 0;
	}

	public float getDuration() {
		return duration;
	}

	public abstract void reset();

	public void setDuration(float duration) {
		this.duration = duration;
	}

	/**
	 * A duration of 0 or less makes the first call return false.
	 */
	abstract boolean update(float delta, i_2 camera);
}
