package com.garririx.game.maps.pathfinding;

import com.badlogic.gdx.ai.pfa.Connection;
import com.badlogic.gdx.utils.Array;

public class TiledNode {

	public final int x;
	public final int y;
	public int position;
	public boolean walkable;
	public long leftZoneId;
	public long rightZoneId;
	public final Array<Connection<TiledNode>> connections = new Array<Connection<TiledNode>>(4);

	private final int index;

	/**
	 * x runs -1..width and y from -1, so one border cell is added on every side of the width
	 * playable columns: (-1,-1) gets index 0.
	 */
	public TiledNode(int x, int y, int width) {
		this.x = x;
		this.y = y;
		this.index = (y + 1) * (width + 2) + (x + 1);
	}

	public int getIndex() {
		return index;
	}

	public boolean hasZone() {
		return leftZoneId > 0 || rightZoneId > 0;
	}
}
