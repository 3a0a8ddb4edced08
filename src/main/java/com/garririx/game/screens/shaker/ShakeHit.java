/*
 * Jitters the camera with random offsets scaled along a damage direction. The offsets fade
 * linearly over the duration and are multiplied by zoom, so the on-screen strength is the same at
 * any zoom.
 */
package com.garririx.game.screens.shaker;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

import com.badlogic.gdx.math.Vector2;

public class ShakeHit extends ShakeAction {

	private Random random;
	private float intensity;
	private Vector2 damageDirection;

	public ShakeHit(Vector2 damageDirection, float intensity, float duration) {
		super(duration);
		this.random = new Random();
		this.damageDirection = damageDirection;
		this.intensity = intensity;
	}

	@Override
	public void reset() {
		elapsed = 0;
	}

	@Override
	boolean update(float delta, OrthographicCamera camera) {
		if (elapsed < duration) {
			// decay falls linearly from 1 to 0. For example, duration 0.5 and elapsed 0.125 give
			// 0.75.
			float decay = (duration - elapsed) / duration;
			float effectiveIntensity = this.intensity * camera.zoom * decay;
			// Each axis gets its own random factor between -1 and 1 times the effective intensity
			// and that axis's direction component, so a zero component keeps that axis still.
			camera.translate(
					-((random.nextFloat() - 0.5f) * 2 * effectiveIntensity * damageDirection.x),
					-((random.nextFloat() - 0.5f) * 2 * effectiveIntensity * damageDirection.y));
			elapsed += delta;
			return true;
		}
		return false;
	}
}
