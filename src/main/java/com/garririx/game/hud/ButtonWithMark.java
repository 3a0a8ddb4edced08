package com.garririx.game.hud;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * Button with a badge in its top right corner, shown by mark() and hidden by unmark().
 */
public class ButtonWithMark extends Button {

    private final Image mark;

    public ButtonWithMark(ButtonWithMarkStyle style) {
        super(style);
        mark = new Image(style.mark);
        mark.setPosition(getWidth() - mark.getWidth(), getHeight() - mark.getHeight());
        mark.setVisible(false);
        addActor(mark);
    }

    public void mark() {
        mark.setVisible(true);
    }

    public void unmark() {
        mark.setVisible(false);
    }

    public static class ButtonWithMarkStyle extends ButtonStyle {
        public Drawable mark;
    }
}
