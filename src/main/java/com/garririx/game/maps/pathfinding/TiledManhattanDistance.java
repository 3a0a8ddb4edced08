/*
 * Estimates remaining A* cost as Manhattan distance, e.g. (2,3) to (5,1) gives 3 + 2 = 5.
 */
package com.garririx.game.maps.pathfinding;

import com.badlogic.gdx.ai.pfa.Heuristic;

public class TiledManhattanDistance<N extends TiledNode> implements Heuristic<N> {

	@Override
	public float estimate(N fromN, N toN) {
		return Math.abs(toN.x-fromN.x) + Math.abs(toN.y - fromN.y);
	}

}
