/*
 * Button drawn with the empty_slot region that shows two fixed labels, centered horizontally over
 * the image.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.game.utils.Assets;
import com.badlogic.gdx.utils.Align;

public class EmptySlot extends Button
{
    private Label createLabel, emptyLabel;

    public EmptySlot(Assets assets, TextureAtlas menuAtlas)
    {
        TextureRegionDrawable image = new TextureRegionDrawable(menuAtlas.findRegion("empty_slot"));
        // The same region serves as the up, down and checked image, so pressing the button does
        // not change its look.
        setStyle(new ButtonStyle(image, new TextureRegionDrawable(menuAtlas.findRegion("empty_slot")), image));

        // Size comes from the style's image, and the label positions below depend on it.
        setSize(getPrefWidth(), getPrefHeight());

        createLabel = new Label("Создать", new Label.LabelStyle(assets.getFont().centryGothic20, Color.WHITE));
        createLabel.setY(getHeight() - createLabel.getHeight() - 16);
        createLabel.setX((getWidth() - createLabel.getWidth()) / 2);
        addActor(createLabel);

        emptyLabel = new Label("Свободный\n слот", new Label.LabelStyle(assets.getFont().centryGothic15, Color.WHITE));
        emptyLabel.setAlignment(Align.center);
        // The two-line label is centered as a block, 42 pixels from the bottom.
        emptyLabel.setPosition((getWidth() - emptyLabel.getWidth()) / 2, 42);
        addActor(emptyLabel);
    }

}
