/*
 * Shows the daily bonus window. On open it plays a sound, finds the received bonus in the static
 * bonus list and lays out a row of cards with arrows between them, centred on that bonus, with a
 * wrapped message below. Cards for neighbouring days are scaled to 0.9. BonusCard reports its
 * preferred size multiplied by its scale, so the row table reserves only the smaller space. A
 * bonus inside the list gets one neighbour on each side, and a bonus at either end gets two
 * neighbours on its inner side.
 */
package com.garririx.game.windows.daily;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.DefaultWindow;

import java.util.List;

import packet.Avatars;
import packet.Static;

public class DailyBonusWindow extends DefaultWindow {
    /**
     * Bonus data received for this window; only its bonus id is read, to look up the static bonus
     * definition.
     */
    private final Avatars.DailyBonusData dailyBonus;

    public DailyBonusWindow(Avatars.DailyBonusData dailyBonus) {
        this.dailyBonus = dailyBonus;
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.daily_bonus.title"));

        soundSystem.fx.play("sound/fx/23. Successfull_mine, dig, pryanik.mp3");

        List<Static.StaticDailyBonus> list = storage.bonus.getAll();

        Static.StaticDailyBonus currentBonus = storage.bonus.get(dailyBonus.getBonusId());

        // The position of the current bonus in the full list decides which days surround it. With
        // seven days, index 3 draws days 2, 3 and 4; index 6 draws 4, 5 and 6; index 0 draws 0, 1
        // and 2.
        int index = list.indexOf(currentBonus);

        Assets assets = DailyBonusWindow.assets;
        TextureAtlas.AtlasRegion arrow = assets.getCommonAtlas().findRegion("daily_bonus_arrow");

        Table bonus = new Table();
        bonus.defaults().space(6);

        // At either end of the list two neighbouring days are shown on the same side
        if (index == list.size() - 1) {
            // This block runs before the index - 1 block below, so the farther card is added first
            // and the cards read left to right in day order.
            BonusCard card = new BonusCard(list.get(index - 2));
            card.setScale(0.9f);
            bonus.add(card);

            bonus.add(new Image(arrow));
        }

        if (index > 0) {
            BonusCard card = new BonusCard(list.get(index - 1));
            card.setScale(0.9f);
            bonus.add(card);

            bonus.add(new Image(arrow));
        }
        bonus.add(new BonusCard(currentBonus));

        if (index < list.size() - 1)  {
            bonus.add(new Image(arrow));
            BonusCard card = new BonusCard(list.get(index + 1));
            card.setScale(0.9f);
            bonus.add(card).padLeft(6);
        }

        // Runs after the index + 1 card is added, so the farther card ends up rightmost.
        if (index == 0) {
            bonus.add(new Image(arrow));
            BonusCard card = new BonusCard(list.get(index + 2));
            card.setScale(0.9f);
            bonus.add(card).padLeft(6);
        }

        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        Label message = new Label(model.lang.get("bonus.daily"), style);
        message.setAlignment(Align.center);
        message.setWrap(true);

        Table wrapper = new Table();
        wrapper.defaults().space(10);
        wrapper.add(bonus).expand().row();
        // A fixed width gives the wrapped message a width to break its lines against.
        wrapper.add(message).width(300).padBottom(6);

        getContentTable().add(wrapper).expand().padLeft(20).padRight(20).padTop(6).padBottom(6).row();
    }

    /**
     * A Stack that overlays the background image with a table holding the day label at the top and
     * the energy reward at the bottom. setTransform(true) is what lets setScale change how the
     * card is drawn.
     */
    private class BonusCard extends Stack {
        public BonusCard(Static.StaticDailyBonus bonus) {
            setTransform(true);
            align(Align.center);

            TextureAtlas common = assets.getCommonAtlas();

            TextureRegion background = common.findRegion("daily_bonus");
            // Linear filtering keeps the scaled cards smooth. The filter is set on the whole atlas
            // page texture, so it also applies to other regions on that page.
            background.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Image bgImage = new Image(background);

            Container bgContainer = new Container(bgImage);

            Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);

            Label day = new Label(model.lang.format("window.daily_bonus.day", bonus.getDay()), style);

            TextureRegion energyIcon = common.findRegion("energy_icon_small");
            energyIcon.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Image energyImg = new Image(energyIcon);

            // Shows the reward as a gain; energy 20 becomes "+20".
            Label energy = new Label("+" + bonus.getEnergy(), style);

            Table container = new Table();
            container.add(day).top().row();

            HorizontalGroup bonuses = new HorizontalGroup();
            bonuses.space(6);
            bonuses.addActor(energyImg);
            bonuses.addActor(energy);
            container.add(bonuses).expand().bottom();

            add(bgContainer);
            add(container);
        }

        // Preferred size follows the scale so the surrounding table lays out scaled cards correctly
        @Override
        public float getPrefHeight() {
            // A card whose stack prefers a height of 100 reports 90 at scale 0.9.
            return getScaleY() * super.getPrefHeight();
        }

        @Override
        public float getPrefWidth() {
            return getScaleX() * super.getPrefWidth();
        }
    }
}
