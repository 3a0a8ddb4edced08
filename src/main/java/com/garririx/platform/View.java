/*
 * Lets shared code read the platform view's size and register size-change listeners.
 */
package com.garririx.platform;

/**
 * Specific view -> common view communication.
 */

public interface View {

	float getHeight();

	float getWidth();

	void onSizeChange(float width, float height);

	void addListener(SizeChangeListener listener);

	void removeListener(SizeChangeListener listener);
}
