/*
 * Builds a modal level-up popup from an Avatars.LevelUp packet: the constructor only stores the
 * packet, and openHandler lays out a localized title, a description and a reward block, then
 * overlays a header image and the level number and plays a sound. The reward block shows upgrade
 * points and energy from the packet. The header and level label are placed by absolute coordinates
 * computed after pack(), so their positions depend on the packed preferred size. A touch outside
 * the window's bounds closes it.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Colors;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;

import packet.Avatars;

public class LevelUpWindow extends GameWindow {
    protected static final Assets assets = Assets.getInstance();
    protected final Commander comander = Commander.getInstance();
    protected final Storage storage = Storage.getInstance();
    protected final Model model = Model.getInstance();
    /**
     * Supplies the level number, energy and upgrade points; it is read only in openHandler and
     * createRewardBlock, so it must be non-null by the time the window opens.
     */
    private Avatars.LevelUp levelReward;

    public LevelUpWindow(Avatars.LevelUp levelReward) {
        // Empty window title; the visible heading is the localized label that openHandler adds.
        super("", assets.getDefaultSkin());
        this.levelReward = levelReward;
    }

    /**
     * Returns a framed table with a bold title row, then the upgrade-points row, then the energy
     * row; each caption takes the spare width (expandX, left), which pushes its value to the
     * right. Only the energy value gets an icon and the crystals colour.
     */
    private Table createRewardBlock() {
        Color defaultTextColor = Color.valueOf("#F0E9CF");
        Label.LabelStyle gradeLabelStyle = new Label.LabelStyle(assets.getFont().arialBold14, defaultTextColor);
        Label titleText = new Label("Награда", gradeLabelStyle);

        Table rewardContainer = new Table();
        Label.LabelStyle rewardTitleStyle = new Label.LabelStyle(assets.getFont().arial14, defaultTextColor);
        rewardContainer.add(new Label("Энергия:", rewardTitleStyle)).expandX().left();

        Table potionContainer = new Table();
        potionContainer.add(new Label("Поинты:", rewardTitleStyle)).expandX().left();

        rewardContainer.add(new Image(assets.getCommonAtlas().findRegion("energy_icon_small"))).padRight(4);
        Label.LabelStyle rewardStyle = new Label.LabelStyle(assets.getFont().arialBold14, Colors.CRYSTALS_COLOR);
        rewardContainer.add(new Label(String.valueOf(levelReward.getEnergy()), rewardStyle));

        Label.LabelStyle potionStyle = new Label.LabelStyle(assets.getFont().arialBold14, defaultTextColor);
        potionContainer.add(new Label(String.valueOf(levelReward.getUpgradePoints()), potionStyle));

        Table rewardTable = new Table();
        rewardTable.defaults().space(5);
        rewardTable.setBackground(assets.getNinePatchDrawable(assets.getWindowAtlas(), "content_background", 10, 10, 6, 6));
        rewardTable.add(titleText).padBottom(5).row();
        rewardTable.add(potionContainer).growX().row();
        rewardTable.add(rewardContainer).growX().row();

        return rewardTable;
    }

    @Override
    public void openHandler() {
        setMovable(false);
        setKeepWithinStage(false);
        setModal(true);
        setClip(false);
        // Clipping is off so actors placed at or past the top edge, such as the level label whose
        // bottom sits at the preferred height, stay visible.
        setTransform(true);

        padLeft(0);
        padRight(0);
        padBottom(0);
        getContentTable().background(getSkin().getDrawable("window_background"));

        Table contentTable = new Table();
        contentTable.defaults().space(20);
        // The 40px top padding keeps the title clear of the header image, whose bottom is placed
        // 52px below the window's top.
        getContentTable().add(contentTable).expandX().padLeft(20).padRight(20).padTop(40).padBottom(10);

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#EFD774"));
        Label label = new Label(model.lang.get("window.level_up"), labelStyle);
        label.setAlignment(Align.center);
        contentTable.add(label).expandX().row();

        Label.LabelStyle descriptionLabelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));
        Label descriptionText = new Label(model.lang.get("window.level_up.message"), descriptionLabelStyle);
        descriptionText.setWrap(true);
        descriptionText.setAlignment(Align.center);
        contentTable.add(descriptionText).width(240).row();

        contentTable.add(createRewardBlock()).expandX().fill();

        // pack() must run before the header and level label are positioned, because their
        // coordinates come from getPrefWidth() and getPrefHeight() of the finished layout.
        this.pack();

        TextureAtlas atlas = assets.getCommonAtlas();
        Actor contentHeader = new Image(atlas.findRegion("level_up_header"));
        // The bottom edge is 52px under the packed top; x centres the image and shifts it 2px
        // right, e.g. a preferred width of 300 and an image width of 200 give x = 52.
        contentHeader.setY(getPrefHeight() - 52);
        contentHeader.setX((getPrefWidth() - contentHeader.getWidth()) / 2 + 2);
        addActor(contentHeader);

        Label.LabelStyle levelLabelStyle = new Label.LabelStyle(assets.getFont().centryGothicBold40, Color.WHITE);
        Label levelLabel = new Label(String.valueOf(levelReward.getLevel()), levelLabelStyle);
        levelLabel.setAlignment(Align.center);
        levelLabel.setX((getPrefWidth() - levelLabel.getWidth()) / 2 + 2);
        // The level number's bottom sits 52 above the header's y, which is exactly the window's
        // preferred height.
        levelLabel.setY(contentHeader.getY() + 52);
        addActor(levelLabel);

        // A touch outside the window bounds closes it
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // x and y are in the window's local coordinates, so any value below 0 or beyond
                // the width or height lies outside the window; returning true claims every
                // touch-down, inside or outside.
                if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) closeHandler();
                return true;
            }
        });

        SoundSystem.getInstance().fx.play("sound/music/14 - New level.mp3");
    }
}
