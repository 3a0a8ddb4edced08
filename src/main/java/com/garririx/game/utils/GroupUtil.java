/*
 * Measures how tall or wide a scene2d Group's content is from its children's local positions and
 * sizes, recursing into nested groups; getHeight and getWidth do the same work along the two axes.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

public class GroupUtil {

	/**
	 * @return abs(minY) + abs(maxY)
	 */
	public static float getHeight(Group group) {
		// Both bounds start at 0, so the group origin always lies inside the span: an empty group
		// gives 0, and a lone child at y=10 with height 20 gives 30, not 20.
		float minY = 0;
		float maxY = 0;

		for (Actor actor : group.getChildren()) {
			float y = actor.getY();
			float maxChildY;

			// Layout is tested before Group, so a widget that is both uses its preferred height
			// and is not recursed into; child scale and rotation are ignored throughout.
			if (actor instanceof Layout) {
				Layout lActor = (Layout) actor;
				maxChildY = y + lActor.getPrefHeight();
			} else if (actor instanceof Group) {
				Group gActor = (Group) actor;
				maxChildY = y + getHeight(gActor);
			} else {
				maxChildY = y + actor.getHeight();
			}

			if (y < minY)
				minY = y;

			if (maxChildY > maxY)
				maxY = maxChildY;
		}

		// Example: children spanning y=-5 to y=20 give 5 + 20 = 25.
		return Math.abs(minY) + Math.abs(maxY);
	}

	/**
	 * @return abs(minX) + abs(maxX)
	 */
	public static float getWidth(Group group) {
		float minX = 0;
		float maxX = 0;

		for (Actor actor : group.getChildren()) {
			float x = actor.getX();

			float maxChildX;

			if (actor instanceof Layout) {
				Layout lActor = (Layout) actor;
				maxChildX = x + lActor.getPrefWidth();
			} else if (actor instanceof Group) {
				Group gActor = (Group) actor;
				maxChildX = x + getWidth(gActor);
			} else {
				maxChildX = x + actor.getWidth();
			}

			if (x < minX)
				minX = x;

			if (maxChildX > maxX)
				maxX = maxChildX;
		}

		return Math.abs(minX) + Math.abs(maxX);
	}
}
