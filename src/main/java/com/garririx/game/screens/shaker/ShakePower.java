/*
 * Jitters the camera randomly on both axes with the same amplitude, fading linearly to nothing
 * over the duration.
 */
package com.garririx.game.screens.shaker;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ShakePower extends ShakeAction {

	private float intensity;
	private Random random;

	public ShakePower(float intensity, float duration) {
		super(duration);
		this.random = new Random();
		this.intensity = intensity;
	}

	@Override
	public void reset() {
		elapsed = 0;
	}

	@Override
	boolean update(float delta, OrthographicCamera camera) {
		if (elapsed < duration) {
			float decay = (duration - elapsed) / duration;
			// For example, intensity 4 at zoom 2 halfway through gives at most 4 × 2 × 0.5 = 4
			// world units per axis.
			float effectiveintensity = this.intensity * camera.zoom * decay;
			camera.translate(-((random.nextFloat() - 0.5f) * 2 * effectiveintensity),
					-((random.nextFloat() - 0.5f) * 2 * effectiveintensity));
			// elapsed is checked before delta is added, so the last jitter can run up to one frame
			// past duration.
			elapsed += delta;
			return true;
		}
		return false;
	}

}
