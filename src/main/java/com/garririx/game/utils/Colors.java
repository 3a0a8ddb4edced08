package com.garririx.game.utils;

import com.badlogic.gdx.graphics.Color;

/**
 * Text colours of the two currencies.
 */
public final class Colors {

    public static final Color CRYSTALS_COLOR = Color.valueOf("#B5FFFF");
    public static final Color ENERGY_COLOR = Color.valueOf("#FEDB4B");

    private Colors() {
    }
}
