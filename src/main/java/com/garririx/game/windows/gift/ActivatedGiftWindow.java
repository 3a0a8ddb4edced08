/*
 * Shows the rewards of one gift in a window, with a wrapped notice above a panel that holds one
 * cell per reward kind. openHandler looks up the gift's type in storage by gift.giftTypeId and
 * adds cells in a fixed order: crystals, energy, time warp, then artefact. Each cell is a small
 * Table with an icon above an "x<count>" label. The storage and assets it reads are fields
 * inherited from DefaultWindow, since this class declares neither.
 */
package com.garririx.game.windows.gift;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.player.PlayerGiftData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.storage.avatar.ArtefactType;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class ActivatedGiftWindow extends DefaultWindow {
    /**
     * Set once by the constructor; openHandler reads only its giftTypeId to find the reward
     * definition.
     */
    private PlayerGiftData gift;

    public ActivatedGiftWindow(PlayerGiftData gift) {
        super("Подарок");
        this.gift = gift;
    }

    @Override
    public void openHandler() {

        // All four reward checks below read this one gift type; a field that is zero or less
        // leaves that reward's cell out.
        Static.StaticGiftType giftType = storage.giftTypes.get(gift.giftTypeId);

        Label.LabelStyle ss = new Label.LabelStyle(assets.getFont().arial16, Color.valueOf("#F0E9CF"));
        Label topText = new Label("Вам начилен подарок, вы можете забрать его на любом персонаже!", ss);
        topText.setAlignment(Align.center);
        topText.setWrap(true);
        // A wrapped label needs a width to break against, and the fixed 300 cell width gives it
        // one; row() puts the reward panel on the next line.
        getContentTable().add(topText).width(300).pad(10).row();

        TextureAtlas uiAtlas = assets.getWindowAtlas();
        TextureAtlas commonAtlas = assets.getCommonAtlas();
        TextureAtlas profielAtlas = (TextureAtlas) assets.get("ui/profile.atlas");

        Table listPanel = new Table();
        listPanel.setBackground(assets.getDrawable(uiAtlas, "content_background"));
        listPanel.defaults().padTop(6).padBottom(6);
        // growX stretches the panel across the content table, and the 20 side padding keeps it off
        // the window edges.
        getContentTable().add(listPanel).pad(10, 20, 10, 20).growX();

        Label.LabelStyle giftAmountLabelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("EFD774"));

        Array<Actor> items = new Array<>();

        // The crystal icon sits in a Container stacked on the slot frame, so it is centred over
        // the frame; a value of 50 shows "x50" under it.
        if (giftType.getCrystals() > 0) {
            Stack stackSlot = new Stack();

            AtlasRegion icon = profielAtlas.findRegion("slot");
            stackSlot.add(new Image(icon));
            icon = commonAtlas.findRegion("crystal_icon");

            Image crystalIcon = new Image(icon);
            stackSlot.add(new Container<Actor>(crystalIcon));
            Table crystalTable = new Table();
            crystalTable.add(stackSlot).row();
            String country = "x" + giftType.getCrystals();
            Label countLabel = new Label(country, giftAmountLabelStyle);
            crystalTable.add(countLabel);
            items.add(crystalTable);
        }
        // Same slot-and-icon layout as the crystal cell, but with the energy icon and the energy
        // amount.
        if (giftType.getEnergy() > 0) {
            Stack stackSlot = new Stack();
            AtlasRegion icon = profielAtlas.findRegion("slot");
            stackSlot.add(new Image(icon));
            icon = commonAtlas.findRegion("energy_icon");
            Image energyIcon = new Image(icon);
            stackSlot.add(new Container<Actor>(energyIcon));
            Table table = new Table();
            table.add(stackSlot).row();
            String country = "x" + giftType.getEnergy();
            Label countLabel = new Label(country, giftAmountLabelStyle);
            table.add(countLabel);
            items.add(table);
        }
        // No slot frame here: a negative getSacle picks "time_war_s", and zero or positive picks
        // "time_warp_f". The label is always "x1", because "x" + 1 concatenates to that text.
        if (giftType.getTimeWarpTypeId() > 0) {
            Static.StaticTimeWarpType timeWarpType = storage.timeWarp.get(giftType.getTimeWarpTypeId());
            AtlasRegion icon;
            icon = profielAtlas.findRegion(timeWarpType.getSacle() < 0 ? "time_war_s" : "time_warp_f");

            Image image = new Image(icon);
            Table table = new Table();
            table.add(image).row();
            Label label = new Label("x" + 1, giftAmountLabelStyle);
            table.add(label);
            items.add(table);
        }
        if (giftType.getArtefactTypeId() > 0) {
            ArtefactType artefactType = storage.artefactType.get(giftType.getArtefactTypeId());
            String code = artefactType.code;
            AtlasRegion icon;
            // Only the three listed codes get their own icon; any other artefact code falls
            // through to "dead_ray_icon".
            switch (code) {
                case "heal":
                    icon = profielAtlas.findRegion("heal_icon");
                    break;
                case "dynamic_shield":
                    icon = profielAtlas.findRegion("dynamic_shield_icon");
                    break;
                case "double_power":
                    icon = profielAtlas.findRegion("double_power_icon");
                    break;
                default:
                    icon = profielAtlas.findRegion("dead_ray_icon");
                    break;
            }
            Table table = new Table();
            Image image = new Image(icon);
            table.add(image).row();
            String country = "x" + giftType.getArtefactCounts();
            Label countLabel = new Label(country, giftAmountLabelStyle);
            table.add(countLabel);
            items.add(table);
        }
        // No row() is called, so all cells land side by side in one row of listPanel with 6
        // spacing between them.
        for (int i = 0; i < items.size; i++) {
            listPanel.add(items.get(i)).space(6);
        }
    }
}
