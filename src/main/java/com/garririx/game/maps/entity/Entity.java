/*
 * Anything on the map that carries an integer priority it can change.
 */
package com.garririx.game.maps.entity;

public interface Entity {

	int getPriority();

	void setPriority(int priority);
}
