/*
 * Swings the camera around a shrinking circle, stepping the angle by random amounts.
 */
package com.garririx.game.screens.shaker;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ShakeCircle extends ShakeAction {

	private Random random;
	private float originalRadius;
	private float radius;
	private float randomAngle;

	public ShakeCircle(float radius, float duration) {
		super(duration);
		random = new Random();
		originalRadius = radius;
		randomAngle = random.nextFloat() * 360;
		this.radius = originalRadius;
	}

	@Override
	public void reset() {
		radius = originalRadius;
		elapsed = 0;
		randomAngle = random.nextFloat() * 360;
	}

	@Override
	boolean update(float delta, OrthographicCamera camera) {
		if (elapsed < duration) {
			// The radius shrinks by 10% per update whatever the delta, so after 10 updates it is
			// about 0.35 of the original.
			radius *= 0.9f;
			// Each step turns by a random 150 to 210 degrees, so consecutive offsets land roughly
			// across the circle.
			randomAngle += (random.nextFloat() * 60 + 150);
			// translate adds to the current position, so offsets build up frame by frame.
			camera.translate(-(float) (radius * Math.sin(Math.toRadians(randomAngle))),
					-(float) (radius * Math.cos(Math.toRadians(randomAngle))));
			elapsed += delta;
			return true;
		} else {
			return false;
		}
	}

}
