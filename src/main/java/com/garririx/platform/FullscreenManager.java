/*
 * Declares switching the display in and out of fullscreen and querying the current state.
 */
package com.garririx.platform;

public interface FullscreenManager{
	void toggle();
	boolean isFullscreen();
}
