/*
 * Runs one shake action at a time on a camera. Once the action reports it is finished, each update
 * eases the camera 20% of the way back toward the saved position.
 */
package com.garririx.game.screens.shaker;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.math.Vector3;

public class ScreenShaker {

	private OrthographicCamera camera;
	private Vector3 originalCameraPosition;
	private ShakeAction action;

	public ScreenShaker(OrthographicCamera camera) {
		this.camera = camera;
	}

	public void shake(ShakeAction action) {
		this.action = action;
	}

	public void update(float delta) {
		// updateCameraPosition must have run before a finished action is seen, or lerp gets no
		// saved position.
		if ((action != null) && !action.update(delta, camera)) {
			camera.position.lerp(originalCameraPosition, 0.2f);
		}
	}

	public void updateCameraPosition() {
		originalCameraPosition = camera.position.cpy();
	}
}
