package com.garririx.game.screens.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.scenes.scene2d.Stage;

import com.badlogic.gdx.input.GestureDetector;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Drives the camera from gestures: in pan mode drags move the camera, and otherwise update pulls
 * it toward the followed target.
 */
public class CameraController extends GestureDetector.GestureAdapter {

	private final OrthographicCamera camera;

	private float scrollRatio;
	public boolean isPanMode;
	private Vector3 target;

	public CameraController(Stage stage) {
		scrollRatio = 1;
		isPanMode = false;
		// Until follow is called, update heads toward this fresh Vector3.
		target = new Vector3();
		// The stage camera must be an OrthographicCamera, or this cast throws.
		camera = (OrthographicCamera) stage.getCamera();
	}

	public void follow(Vector3 target) {
		this.target = target;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		if (isPanMode) {
			// The move is scaled by zoom and scrollRatio, so at zoom 2 and ratio 1 a 10-unit drag
			// moves the camera 20 units.
			camera.translate(-deltaX * camera.zoom * scrollRatio, deltaY * camera.zoom
					* scrollRatio);
		}
		return super.pan(x, y, deltaX, deltaY);
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2,
			Vector2 pointer1, Vector2 pointer2) {
		// Only these two opposite movements of the x components change the mode; any other pinch
		// leaves it as it is.
		if ((initialPointer1.x < pointer1.x)
				&& (initialPointer2.x > pointer2.x)) {
			isPanMode = true;
		} else if ((initialPointer1.x > pointer1.x)
				&& (initialPointer2.x < pointer2.x)) {
			isPanMode = false;
		}
		return super.pinch(initialPointer1, initialPointer2, pointer1,
				pointer2);
	}

    public void setScrollRatio(float scrollRatio) {
        this.scrollRatio = scrollRatio;
    }

    public void update() {
		// Following is suspended in pan mode, so a manual pan is not pulled back.
		if (!isPanMode)
			camera.position.lerp(target, 0.10f);
	}
}
