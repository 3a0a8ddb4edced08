package com.garririx.game.screens.camera;

import T0.i_2;

import l1.o_2;

public class MapCamera extends i_2 {

    private o_2 target;

    public MapCamera() {
        super();
    }

    public MapCamera(float viewportWidth, float viewportHeight) {
        super(viewportWidth, viewportHeight);
    }

    public void lockOn(o_2 target) {
        this.target = target;
    }

    @Override
    public void update() {
        // lookAt comes before super.update so the recomputed state includes the new aim. With no
        // target the camera stays where it was placed.
        if (target != null) lookAt(target);
        super.update();
    }
}
