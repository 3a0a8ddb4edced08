package com.garririx.game.maps.pathfinding;

import com.badlogic.gdx.ai.pfa.b_2;

public class TiledConnection extends b_2<TiledNode> {
	
	public TiledConnection(TiledNode from, TiledNode to) {
		super(from, to);
	}

	@Override
	public float getCost() {
		// Every step costs 1, so the path cost equals the tile count, which is what the Manhattan
		// heuristic estimates.
		return 1.0f;
	}
	
}
