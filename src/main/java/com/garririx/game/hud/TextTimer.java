/*
 * A table holding one centered label that shows a remaining time as short text, reading 10:00
 * until update is first called.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.TimeUtils;

public class TextTimer extends Table {
    protected Label text;

    public TextTimer(BitmapFont font, Color fontColor) {
        Label.LabelStyle style = new Label.LabelStyle();
        style.font = font;
        style.fontColor = fontColor;

        text = new Label("10:00", style);
        text.setAlignment(Align.center);
        add(text);

        setTransform(true);
    }

    /**
     * Takes the remaining time in milliseconds, divides by 1000 into whole seconds and formats
     * them with TimeUtils.convertShortTime, e.g. 65000 becomes 65 seconds.
     */
    public void update(long remain) {
        text.setText(TimeUtils.convertShortTime((int) remain / 1000));
    }
}
