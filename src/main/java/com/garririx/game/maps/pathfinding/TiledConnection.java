/*
 * Graph edge with a uniform cost of 1, so an A* path's cost equals its step count.
 */
package com.garririx.game.maps.pathfinding;

import com.badlogic.gdx.ai.pfa.DefaultConnection;

public class TiledConnection extends DefaultConnection<TiledNode> {
	
	public TiledConnection(TiledNode from, TiledNode to) {
		super(from, to);
	}

	@Override
	public float getCost() {
		return 1.0f;
	}
	
}
