/*
 * Implemented by anything that must follow a new width and height.
 */
package com.garririx.game.display;

public interface Resizeble {

    void resize(int width, int height);
}
