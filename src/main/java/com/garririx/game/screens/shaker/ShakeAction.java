/*
 * Base for camera shakes: the shake classes here move the camera while elapsed is below duration,
 * add delta to elapsed and return false once it is reached.
 */
package com.garririx.game.screens.shaker;

import com.badlogic.gdx.graphics.OrthographicCamera;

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
	 * Package-private, so only classes in this package, such as ScreenShaker, can drive a shake.
	 */
	abstract boolean update(float delta, OrthographicCamera camera);
}
