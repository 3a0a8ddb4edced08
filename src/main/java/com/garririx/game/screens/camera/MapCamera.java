/*
 * An orthographic camera that, after lockOn is given a target, turns to look at that target on
 * every update before recomputing its matrices.
 */
package com.garririx.game.screens.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.math.Vector3;

public class MapCamera extends OrthographicCamera {

    private Vector3 target;

    public MapCamera() {
        super();
    }

    public MapCamera(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }

    public void lockOn(Vector3 target) {
        this.target = target;
    }

    @Override
    public void update() {
        // With no target set, update behaves exactly like the plain orthographic camera.
        if (target != null) lookAt(target);
        super.update();
    }
}
