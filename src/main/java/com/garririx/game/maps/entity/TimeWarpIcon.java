/*
 * Image that shows drawable 0 at start and for "acceleration", and drawable 1 for any other time
 * warp type.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

public class TimeWarpIcon extends Image {
	
	private Array<Drawable> states;

	public TimeWarpIcon(Array<Drawable> states) {
		super(states.get(0));
		this.states = states;
	}

	public void setType(String type) {
		// Null or any other string selects index 1, so states needs at least two entries.
		if("acceleration".equals(type)) {
			setDrawable(states.get(0));
		} else {
			setDrawable(states.get(1));
		}
	}
	
}
