/*
 * Builds a non-interactive faction tile: a background picked by whether the faction counts as
 * Oseon, with the faction name drawn on top in the faction's colour. Both actors ignore touches,
 * so input is handled at the group level, and callers read the faction back through getFraction to
 * know which tile was chosen.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.GroupUtil;
import com.garririx.storage.Storage;

import packet.Static;

public class FractionButton extends Group {

    /**
     * Faction this tile stands for; fixed at construction and returned unchanged by getFraction.
     */
    private final Static.StaticFaction fraction;

    public FractionButton(TextureAtlas mainMenu, Static.StaticFaction fraction) {
        this.fraction = fraction;

        Storage storage = Storage.getInstance();
        Assets assets = Assets.getInstance();

        // Any faction code that is not Oseon falls back to the Wayland background.
        boolean isOseon = storage.faction.isOseon(fraction.getCode());
        Image bg = new Image(mainMenu.findRegion(isOseon ? "reg_fraction_oseon_bg" : "reg_fraction_wayland_bg"));
        bg.setTouchable(Touchable.disabled);
        addActor(bg);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont().centryGothic20;
        // The colour string comes from storage by faction id, while the background choice above
        // goes by faction code.
        labelStyle.fontColor = Color.valueOf(storage.faction.getColor(fraction.getId()));

        Label label = new Label(fraction.getName(), labelStyle);
        // Centres the name over the background, then shifts it 10 px left; e.g. bg width 300 and
        // label width 100 give (300-100)/2-10 = 90.
        label.setX((bg.getWidth() - label.getWidth()) / 2f - 10);
        label.setY(bg.getHeight() - label.getHeight() - 18);
        label.setTouchable(Touchable.disabled);
        addActor(label);

        // Runs after both actors are added, so the group's size is measured from the finished
        // children and hit tests cover the whole tile.
        setSize(GroupUtil.getWidth(this), GroupUtil.getHeight(this));
    }

    public Static.StaticFaction getFraction() {
        return fraction;
    }
}
