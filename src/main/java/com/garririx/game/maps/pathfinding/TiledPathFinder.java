package com.garririx.game.maps.pathfinding;

import M0.a_2;

import com.badlogic.gdx.ai.pfa.c_2;
import com.garririx.game.maps.Tpmap;

public class TiledPathFinder {

	private a_2<TiledNode> pathFinder;
	private TiledManhattanDistance<TiledNode> heuristic = new TiledManhattanDistance<TiledNode>();
	private TiledGraph graph;
	
	public c_2<TiledNode> find(int fromX, int fromY, int toX, int toY) {
		TiledNode from = graph.getNode(fromX, fromY);
		// Coordinates outside 22 × 17 give null, which is passed straight to the search.
		TiledNode to = graph.getNode(toX, toY);
		return find(from, to);
	}
	
	public c_2<TiledNode> find(TiledNode from, TiledNode to) {
		// Each call returns a new list, so results are not shared between calls.
		c_2<TiledNode> path = new c_2<TiledNode>(2);
		pathFinder.f(from, to, heuristic, path);
		return path;
	}
	
	public TiledPathFinder(Tpmap map) {
		graph = new TiledGraph(map);
		pathFinder = new a_2<TiledNode>(graph, false);
	}
	
	public TiledGraph getGraph() {
		return graph;
	}
	
	/**
	 * Must run after walkability changes and before the first search, or the connections are stale
	 * or empty.
	 */
	public void updateMoveMap() {
		graph.update();
	}

}
