/*
 * Told the new width and height each time a view's size changes.
 */
package com.garririx.platform;

public interface SizeChangeListener {

	void onSizeChange(float width, float height);
}
