package com.garririx.game.battle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

import s1.b_2;
import s1.m_2;
import s1.p_2;

public abstract class SkeletonDisplayObject extends Group {

	protected p_2 skeletonRenderer;

	public SkeletonDisplayObject(p_2 skeletonRenderer) {
		this.skeletonRenderer = skeletonRenderer;
	}

	/**
	 * Passes the actor's current position on every draw, so moving the actor moves what is
	 * rendered.
	 */
	protected void drawSekeleton(Batch spriteBatch, b_2 spineState, m_2 spineSkeleton) {
		spineSkeleton.h(getX(), getY());
		if (spineState.e(spineSkeleton)) {
			spineSkeleton.s();
		}
		skeletonRenderer.a(spriteBatch, spineSkeleton);
	}
}
