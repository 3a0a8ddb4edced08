/*
 * Caches the box a Spine skeleton covers once it is moved to a given point, then answers size,
 * corner and inclusive containment queries from that box. Call update first, since every corner
 * starts at zero.
 */
package com.garririx.game.display;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

import com.esotericsoftware.spine.Skeleton;

public class DisplaySkeletonBounds {
	private Vector2 offset = new Vector2();
	private Vector2 size = new Vector2();
	private FloatArray temp = new FloatArray();
	private float minX = 0;
	private float minY = 0;
	private float maxX = 0;
	private float maxY = 0;

	public boolean contains(float x, float y) {
		return x >= minX && x <= maxX && y >= minY && y <= maxY;
	}

	public float getHeight() {
		return maxY - minY;
	}

	public float getWidth() {
		return maxX - minX;
	}

	public float getX() {
		return minX;
	}

	public float getY() {
		return minY;
	}

	public void update(Skeleton skeleton, float cameraX, float cameraY) {
		skeleton.setPosition(cameraX, cameraY);
		// The skeleton's bounds fill offset with the lower-left corner and size with the extent;
		// temp is reused as scratch space for vertices.
		skeleton.getBounds(offset, size, temp);
		minX = offset.x;
		minY = offset.y;
		maxX = minX + size.x;
		maxY = minY + size.y;
	}

}
