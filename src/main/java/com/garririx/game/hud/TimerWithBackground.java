/*
 * A TextTimer variant that puts a nine-patch background from the common atlas behind the time
 * label.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.garririx.game.utils.Assets;

public class TimerWithBackground extends TextTimer {
    private final Assets assets = Assets.getInstance();
    private final TextureAtlas atlas = assets.getCommonAtlas();

    public TimerWithBackground(BitmapFont font, Color fontColor) {
        super(font, fontColor);

        setBackground(assets.getNinePatchDrawable(atlas, "blurred_background", 51, 51, 0, 0));

        // pack runs after the background is set, so the computed size takes the background into
        // account.
        pack();
    }
}
