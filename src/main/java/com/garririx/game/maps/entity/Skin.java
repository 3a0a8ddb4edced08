/*
 * Base for avatar appearances: subclasses supply the idle and four walk animations that the map
 * avatars switch between, and build them with createAnimation from consecutive atlas regions.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public abstract class Skin extends AnimatedObject {

	/**
	 * Stays 0 until a caller sets it.
	 */
	public long skinId = 0;
	
	public Skin(TextureRegion idle) {
		super(idle);
	}
	
	public Skin(Animation<TextureRegion> animation) {
		super(animation);
	}
	
	public abstract void idle();
	
	public abstract void walkUp();

	public abstract void walkDown();

	public abstract void walkLeft();

	public abstract void walkRight();
	
	/**
	 * Uses 0.03 seconds per frame.
	 */
	protected Animation<TextureRegion> createAnimation(Array<? extends TextureRegion> regions, int startIndex, 
			int frames, Animation.PlayMode mode) {
		return createAnimation(regions, startIndex, frames, 0.03f, mode);
	}
	
	protected Animation<TextureRegion> createAnimation(Array<? extends TextureRegion> regions, int startIndex, 
			int frames, float duration, Animation.PlayMode mode) {
		TextureRegion[] images = new TextureRegion[frames];
		// Takes consecutive regions, e.g. startIndex 4 and frames 3 copies regions 4, 5 and 6.
		for(int i = 0; i<frames; i++) {
			images[i] = regions.get(startIndex++);
		}
		Animation<TextureRegion> animation = new Animation<TextureRegion>(duration, images);
		animation.setPlayMode(mode);
		return animation;
	}

}
