package com.garririx.game.battle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.utils.Assets;

import s1.b_2;
import s1.c_2;
import s1.m_2;
import s1.n_2;
import s1.p_2;

/**
 * Draws a cursor skeleton loaded from units/cursors.json and holds the two units a line runs
 * between.
 */
public class LineAttack extends SkeletonDisplayObject {
	private Assets assets = Assets.getInstance();
	private b_2 cursorState;
	private m_2 cursorSkeleton;
	private c_2 cursorStateData;

	public Unit firstUnit;
	public Unit secondUnit;

	public LineAttack(p_2 skeletonRenderer) {
		super(skeletonRenderer);
		n_2 cursorSkeletonData = assets.get("units/cursors.json");
		cursorSkeleton = new m_2(cursorSkeletonData);
		cursorStateData = new c_2(cursorSkeletonData);
		cursorState = new b_2(cursorStateData);
		cursorState.k(0, "1", true);
	}

	@Override
	public void clear() {
		firstUnit = null;
		secondUnit = null;
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		// The cursor is drawn before the children, so children appear on top of it.
		drawSekeleton(spriteBatch, cursorState, cursorSkeleton);
		super.draw(spriteBatch, parentAlpha);
	}

	public boolean hasUnits() {
		return firstUnit != null && secondUnit != null;
	}

	/**
	 * Maps direct -2..2 to animations "5".."1"; any other value keeps the current animation. A
	 * value of 2 gives "1", which is also what the constructor starts with.
	 */
	public void setDirect(int direct) {
		switch (direct) {
			case -1:
				cursorState.k(0, "4", true);
				break;
			case 0:
				cursorState.k(0, "3", true);
				break;
			case 1:
				cursorState.k(0, "2", true);
				break;
			case 2:
				cursorState.k(0, "1", true);
				break;
			case -2:
				cursorState.k(0, "5", true);
				break;
		}
	}
}
