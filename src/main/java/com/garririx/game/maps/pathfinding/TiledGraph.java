/*
 * Pathfinding graph over a 22 by 17 tile grid. The constructor copies the map's nodes in column
 * order, so node (x, y) sits at x * height + y. update rebuilds each node's connections to
 * walkable neighbours, and the A* finder reads them through getConnections.
 */
package com.garririx.game.maps.pathfinding;

import com.badlogic.gdx.ai.pfa.indexed.IndexedGraph;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.garririx.game.maps.Tpmap;

public class TiledGraph extends DefaultGraphPath<TiledNode> implements IndexedGraph<TiledNode> {

	/**
	 * Must agree with the 22*17 capacity and the loop bounds used in the constructor.
	 */
	public int width = 22;
	public int height = 17;
	
	@Override
	public int getIndex(TiledNode node) {
		return node.getIndex();
	}

	@Override
	public int getNodeCount() {
		return getCount();
	}

	@Override
	public com.badlogic.gdx.utils.Array<Connection<TiledNode>> getConnections(TiledNode fromNode) {
		return fromNode.connections;
	}

	public TiledGraph(Tpmap map) {
		super(22*17);

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				add(map.getNode(x, y));
			}
		}
	}
	
	private void addConnection(TiledNode node, int offsetX, int offsetY) {
		// getNode returns null outside the grid, so tiles at the edge get fewer connections.
		TiledNode connectionNode = getNode(node.x+1+offsetX, node.y+offsetY+1);
		
		if (connectionNode != null && connectionNode.walkable) {
			getConnections(node).add(new TiledConnection(node, connectionNode));
		}
	}

	public TiledNode getNode(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height)
			return null;
			
		// Example: x 3, y 5 gives index 3 * 17 + 5 = 56.
		return nodes.get(x * height + y);
	}
	
	public void update () {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				TiledNode node = nodes.get(x * height + y);
				// Clearing first keeps repeated update calls from piling up duplicate connections.
				node.connections.clear();
				
				if (x > 0) 
					addConnection(node, -1, 0); 
				if (y < height-1) 
					addConnection(node, 0, 1); 
				if (x < width-1) 
					addConnection(node, 1, 0); 
				if (y > 0) 
					addConnection(node, 0, -1); 
			}
		}
	}
}
