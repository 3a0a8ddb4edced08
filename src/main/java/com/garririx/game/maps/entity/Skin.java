package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.s_2;
import com.badlogic.gdx.utils.c_2;

public abstract class Skin extends AnimatedObject {

	public long skinId = 0;
	
	public Skin(s_2 idle) {
		super(idle);
	}
	
	public Skin(a_2<s_2> animation) {
		super(animation);
	}
	
	public abstract void idle();
	
	public abstract void walkUp();

	public abstract void walkDown();

	public abstract void walkLeft();

	public abstract void walkRight();
	
	protected a_2<s_2> createAnimation(c_2<? extends s_2> regions, int startIndex, 
			int frames, a_2.b_2 mode) {
		// Uses the default of 0.03 seconds per frame.
		return createAnimation(regions, startIndex, frames, 0.03f, mode);
	}
	
	/**
	 * Takes `frames` consecutive regions starting at startIndex. This needs startIndex + frames ≤
	 * the region count.
	 */
	protected a_2<s_2> createAnimation(c_2<? extends s_2> regions, int startIndex, 
			int frames, float duration, a_2.b_2 mode) {
		s_2[] images = new s_2[frames];
		for(int i = 0; i<frames; i++) {
			images[i] = regions.get(startIndex++);
		}
		a_2<s_2> animation = new a_2<s_2>(duration, images);
		animation.e(mode);
		return animation;
	}

}
