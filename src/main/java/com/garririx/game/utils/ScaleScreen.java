package com.garririx.game.utils;

import com.badlogic.gdx.c_2;
import com.badlogic.gdx.i_2;

public class ScaleScreen {
    private static float scale = 1f;
    private static float sourceWidth = 1024f;
    private static float sourceHeight = 576f;

    public static float getScale() {
        return scale;
    }

    public static boolean isDesktop() {
        c_2.a_2 type = i_2.a.getType();

        return type.equals(c_2.a_2.Desktop);
    }

    /**
     * Desktop keeps the current scale. Otherwise scale becomes screenWidth / 1024 when targetRatio
     * is below 576 / 1024 = 0.5625, and screenHeight / 576 otherwise.
     */
    public static void update(int screenWidth, int screenHeight) {
        if (isDesktop()) {
            return;
        }

        float targetRatio = screenHeight / screenWidth;
        float sourceRatio = sourceHeight / sourceWidth;
        scale = targetRatio < sourceRatio ? screenWidth / sourceWidth : screenHeight / sourceHeight;
    }
}
