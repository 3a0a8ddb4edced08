package com.garririx.game.screens.shaker;

import T0.i_2;

import l1.o_2;

public class ScreenShaker {

	private i_2 camera;
	private o_2 originalCameraPosition;
	private ShakeAction action;

	public ScreenShaker(i_2 camera) {
		this.camera = camera;
	}

	public void shake(ShakeAction action) {
		this.action = action;
	}

	public void update(float delta) {
		// Once the action reports it is finished, every later call keeps pulling the camera toward
		// the stored position, so updateCameraPosition must run before then.
		if ((action != null) && !action.update(delta, camera)) {
			camera.position.k(originalCameraPosition, 0.2f);
		}
	}

	public void updateCameraPosition() {
		originalCameraPosition = camera.position.c();
	}
}
