package com.garririx.game.screens.camera;

import T0.i_2;

import com.badlogic.gdx.scenes.scene2d.Stage;

import h1.a_2;

import l1.n_2;
import l1.o_2;

/**
 * Drives the camera from gestures: in pan mode drags move the camera, and otherwise update pulls
 * it toward the followed target.
 */
public class CameraController extends a_2.b_2 {

	private final i_2 camera;

	private float scrollRatio;
	public boolean isPanMode;
	private o_2 target;

	public CameraController(Stage stage) {
		scrollRatio = 1;
		isPanMode = false;
		// Until follow is called, update heads toward this fresh o_2.
		target = new o_2();
		// The stage camera must be an i_2, or this cast throws.
		camera = (i_2) stage.getCamera();
	}

	public void follow(o_2 target) {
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
	public boolean pinch(n_2 initialPointer1, n_2 initialPointer2,
			n_2 pointer1, n_2 pointer2) {
		// Only these two opposite movements of the a components change the mode; any other pinch
		// leaves it as it is.
		if ((initialPointer1.a < pointer1.a)
				&& (initialPointer2.a > pointer2.a)) {
			isPanMode = true;
		} else if ((initialPointer1.a > pointer1.a)
				&& (initialPointer2.a < pointer2.a)) {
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
			camera.position.k(target, 0.10f);
	}
}
