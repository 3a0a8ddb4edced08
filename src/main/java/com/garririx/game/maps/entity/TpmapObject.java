/*
 * Map image carrying a draw priority, through Entity, and a tile position index.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class TpmapObject extends Image implements Entity {

	/**
	 * Starts at 0 until setPriority is called.
	 */
	private int priority = 0;
	private int position;
	
	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPosition() {
		return position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}

	public TpmapObject(TextureRegion idle) {
		super(idle);
	}
}
