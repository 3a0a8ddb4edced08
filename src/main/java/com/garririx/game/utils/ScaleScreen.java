/*
 * Keeps one global UI scale factor that relates the screen to a 1024x576 reference; update
 * recomputes it and getScale reads it.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class ScaleScreen {
    private static float scale = 1f;
    private static float sourceWidth = 1024f;
    private static float sourceHeight = 576f;

    public static float getScale() {
        return scale;
    }

    public static boolean isDesktop() {
        Application.ApplicationType type = Gdx.app.getType();

        return type.equals(Application.ApplicationType.Desktop);
    }

    public static void update(int screenWidth, int screenHeight) {
        // On desktop the scale is never changed and stays 1.
        if (isDesktop()) {
            return;
        }

        float targetRatio = (float) screenHeight / screenWidth;
        float sourceRatio = sourceHeight / sourceWidth;
        // The axis is picked by comparing aspect ratios: 2400x1080 gives 0.45 < 0.5625, so scale =
        // 2400/1024 = 2.34375; 1024x768 gives 0.75, so scale = 768/576 ≈ 1.333.
        scale = targetRatio < sourceRatio ? screenWidth / sourceWidth : screenHeight / sourceHeight;
    }
}
