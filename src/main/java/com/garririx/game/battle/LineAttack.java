/*
 * A scene2d Group that draws a looping Spine cursor, loaded from units/cursors.json, beneath its
 * children and holds a pair of units. Callers set firstUnit and secondUnit directly, check with
 * hasUnits that both are set, and empty them with clear. setDirect swaps which looping cursor
 * animation plays.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.utils.Assets;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class LineAttack extends SkeletonDisplayObject {
	private Assets assets = Assets.getInstance();
	private AnimationState cursorState;
	private Skeleton cursorSkeleton;
	private AnimationStateData cursorStateData;

	public Unit firstUnit;
	public Unit secondUnit;

	/**
	 * Builds its own skeleton, state data and state, so each instance animates on its own. It
	 * starts on animation "1", the same one setDirect(2) picks.
	 */
	public LineAttack(SkeletonRenderer skeletonRenderer) {
		super(skeletonRenderer);
		SkeletonData cursorSkeletonData = assets.get("units/cursors.json");
		cursorSkeleton = new Skeleton(cursorSkeletonData);
		cursorStateData = new AnimationStateData(cursorSkeletonData);
		cursorState = new AnimationState(cursorStateData);
		cursorState.setAnimation(0, "1", true);
	}

	@Override
	public void clear() {
		firstUnit = null;
		secondUnit = null;
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		// The cursor is drawn before super.draw, so it sits under any child actors.
		drawSekeleton(spriteBatch, cursorState, cursorSkeleton);
		super.draw(spriteBatch, parentAlpha);
	}

	public boolean hasUnits() {
		return firstUnit != null && secondUnit != null;
	}

	/**
	 * Maps -2 to 2 onto animations "5" down to "1"; for example, setDirect(0) plays "3". Any other
	 * value keeps the current animation.
	 */
	public void setDirect(int direct) {
		switch (direct) {
			case -1:
				cursorState.setAnimation(0, "4", true);
				break;
			case 0:
				cursorState.setAnimation(0, "3", true);
				break;
			case 1:
				cursorState.setAnimation(0, "2", true);
				break;
			case 2:
				cursorState.setAnimation(0, "1", true);
				break;
			case -2:
				cursorState.setAnimation(0, "5", true);
				break;
		}
	}
}
