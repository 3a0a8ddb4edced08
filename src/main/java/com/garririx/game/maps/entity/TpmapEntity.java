/*
 * Scene2d group on the map that stores its own priority, starting at 0; subclasses supply the
 * rest.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.scenes.scene2d.Group;

public abstract class TpmapEntity extends Group implements Entity {

	private int priority = 0;

	@Override
	public int getPriority() {
		return priority;
	}

	@Override
	public void setPriority(int priority) {
		this.priority = priority;
	}
}
