/*
 * Abstract scene2d Group base for actors that draw Spine skeletons through a SkeletonRenderer
 * passed to the constructor. Subclasses own their skeletons and animation states and call
 * drawSekeleton from draw, which moves the skeleton to the actor's position before rendering it.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public abstract class SkeletonDisplayObject extends Group {

	protected SkeletonRenderer skeletonRenderer;

	protected float renderAlpha = 1f;

	public SkeletonDisplayObject(SkeletonRenderer skeletonRenderer) {
		this.skeletonRenderer = skeletonRenderer;
	}

	public SkeletonRenderer getSkeletonRenderer() {
		return skeletonRenderer;
	}

	public void setRenderAlpha(float renderAlpha) {
		this.renderAlpha = renderAlpha;
	}

	/**
	 * Does not advance the animation state; callers update it elsewhere, as Unit does in act. Bone
	 * world transforms are recomputed only when apply reports that an animation was applied.
	 */
	protected void drawSekeleton(Batch spriteBatch, AnimationState spineState, Skeleton spineSkeleton) {
		spineSkeleton.setPosition(getX(), getY());
		if (spineState.apply(spineSkeleton)) {
			spineSkeleton.updateWorldTransform();
		}
		skeletonRenderer.draw(spriteBatch, spineSkeleton);
	}

	/**
	 * Tints the skeleton with the actor's colour at the given alpha, then draws it as above.
	 */
	protected void drawSekeleton(Batch spriteBatch, AnimationState spineState, Skeleton spineSkeleton, float alpha) {
		Color color = getColor();
		spineSkeleton.setColor(color.r, color.g, color.b, alpha);
		drawSekeleton(spriteBatch, spineState, spineSkeleton);
	}
}
