/*
 * Wraps an indexed A* search over a TiledGraph built from the map. updateMoveMap must run before
 * find, because the graph has no connections until its update builds them.
 */
package com.garririx.game.maps.pathfinding;

import com.badlogic.gdx.ai.pfa.indexed.IndexedAStarPathFinder;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.garririx.game.maps.Tpmap;

public class TiledPathFinder {

	private IndexedAStarPathFinder<TiledNode> pathFinder;
	private TiledManhattanDistance<TiledNode> heuristic = new TiledManhattanDistance<TiledNode>();
	private TiledGraph graph;
	
	public DefaultGraphPath<TiledNode> find(int fromX, int fromY, int toX, int toY) {
		TiledNode from = graph.getNode(fromX, fromY);
		// Coordinates outside the 22 by 17 grid give a null node.
		TiledNode to = graph.getNode(toX, toY);
		return find(from, to);
	}
	
	public DefaultGraphPath<TiledNode> find(TiledNode from, TiledNode to) {
		DefaultGraphPath<TiledNode> path = new DefaultGraphPath<TiledNode>(2);
		// The success flag is dropped; the fresh path stays empty when no route is found.
		pathFinder.searchNodePath(from, to, heuristic, path);
		return path;
	}
	
	public TiledPathFinder(Tpmap map) {
		graph = new TiledGraph(map);
		// false turns off the finder's search metrics.
		pathFinder = new IndexedAStarPathFinder<TiledNode>(graph, false);
	}
	
	public TiledGraph getGraph() {
		return graph;
	}
	
	public void updateMoveMap() {
		graph.update();
	}

}
