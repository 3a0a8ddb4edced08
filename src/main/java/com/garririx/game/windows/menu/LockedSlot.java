/*
 * Draws a locked character slot as a Button showing a localised buy prompt, a localised cost
 * caption, a crystal icon and the slot price. The constructor sizes the button to its style's
 * preferred size before placing any child, since every offset is computed from that width and
 * height. updatePrice later changes only the price text, leaving all positions as the constructor
 * set them.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;

public class LockedSlot extends Button {

    /**
     * Kept as a field so updatePrice can replace the number without rebuilding the slot.
     */
    private Label priceLabel;

    public LockedSlot(Assets assets, TextureAtlas mainMenuAtlas, int price) {
        // up and checked share one drawable
        TextureRegionDrawable lockedDrawable = new TextureRegionDrawable(mainMenuAtlas.findRegion("locked_slot"));
        // ButtonStyle takes up, down and checked; the down image is a second drawable made from
        // the same atlas region, so pressing shows no visual change.
        ButtonStyle style = new ButtonStyle(
                lockedDrawable,
                new TextureRegionDrawable(mainMenuAtlas.findRegion("locked_slot")),
                lockedDrawable
        );
        setStyle(style);
        // Must come before the children are positioned, because all their offsets below read
        // getWidth and getHeight.
        setSize(getPrefWidth(), getPrefHeight());

        Actor label = new Label(Model.getInstance().lang.get("window.menu.buy_slot"), new Label.LabelStyle(assets.getFont().centryGothic20, Color.WHITE));
        // Places the prompt 52 px below the top edge and centres it horizontally with a 2 px nudge
        // to the right.
        label.setY(getHeight() - label.getHeight() - 52);
        label.setX((getWidth() - label.getWidth()) / 2 + 2);
        addActor(label);

        Label cost = new Label(Model.getInstance().lang.get("window.menu.cost"), new Label.LabelStyle(assets.getFont().centryGothic15, Color.WHITE));
        cost.setAlignment(Align.center);
        cost.setPosition((getWidth() - cost.getWidth()) / 2, 76);
        addActor(cost);

        TextureAtlas common = assets.get("ui/common.atlas");
        Actor crystal = new Image(common.findRegion("crystal_icon"));
        // Pins the crystal 30 px in from the right edge at a fixed height of 44.
        crystal.setPosition(getWidth() - crystal.getWidth() - 30, 44);
        addActor(crystal);

        priceLabel = new Label(String.valueOf(price), new Label.LabelStyle(assets.getFont().centryGothic20, Color.WHITE));
        priceLabel.setAlignment(Align.right);
        // Centres the price and the icon width together; e.g. slot width 200, price width 60 and
        // icon width 40 give (200-60-40)/2 = 50.
        priceLabel.setPosition((getWidth() - priceLabel.getWidth() - crystal.getWidth()) / 2, 46);
        addActor(priceLabel);
    }

    public void updatePrice(int price) {
        // Only the text changes; the label keeps the position computed from the first price's
        // width.
        priceLabel.setText(String.valueOf(price));
    }
}
