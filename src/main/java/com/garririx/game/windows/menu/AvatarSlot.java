/*
 * Draws one existing avatar as a card of absolutely placed actors: a background, the skin image,
 * an experience bar, and name, faction and level labels. The constructor builds the actors and
 * sizes the group from the background. setAvatar then fills the labels, colors the name by faction
 * and sets the bar width, so it can also refresh the card with new data.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;

import packet.Static;

public class AvatarSlot extends Group {

    private final Assets assets = Assets.getInstance();
    private final Storage storage = Storage.getInstance();
    private AvatarData avatar;
    private Image expLineBackground, expLine;
    private Label nameLabel, fractionLabel, levelLabel;

    public AvatarSlot(TextureAtlas assets, AvatarData avatarData) {

        Image backgroundSlot = new Image(assets.findRegion("avatar_slot_bg"));
        addActor(backgroundSlot);

        // Looks up the skin by the avatar's skin and faction ids. Its tag names the atlas region
        // drawn for the avatar.
        Static.StaticSkin skin = Storage.getInstance().skins.getOrStd(avatarData.skinId, avatarData.fractionId);

        Image avatarImage = new Image(assets.findRegion(skin.getTag()));

        avatarImage.setPosition((backgroundSlot.getWidth() - avatarImage.getWidth()) / 2, 90);
        addActor(avatarImage);

        // The group takes the background's preferred size. The bar and label positions below
        // center against this width and height, so the size must be set first.
        setSize(backgroundSlot.getPrefWidth(), backgroundSlot.getPrefHeight());

        expLineBackground = new Image(assets.findRegion("erge"));
        expLine = new Image(assets.findRegion("dsvs"));

        expLineBackground.setPosition((getWidth() - expLineBackground.getWidth()) / 2, 25);
        addActor(expLineBackground);
        // The fill starts at the same corner as its background and is widened in setAvatar.
        expLine.setPosition(expLineBackground.getX(), expLineBackground.getY());
        addActor(expLine);

        nameLabel = new Label("", new Label.LabelStyle(this.assets.getFont().centryGothicBold20, Color.WHITE));
        addActor(nameLabel);
        fractionLabel = new Label("", new Label.LabelStyle(this.assets.getFont().centryGothic20, Color.WHITE));
        addActor(fractionLabel);
        levelLabel = new Label("", new Label.LabelStyle(this.assets.getFont().centryGothic15, Color.WHITE));
        addActor(levelLabel);

        setAvatar(avatarData);
    }

    public AvatarData getAvatar() {
        return avatar;
    }

    public void setAvatar(AvatarData avatar) {
        this.avatar = avatar;
        nameLabel.setText(avatar.name);
        nameLabel.pack();

        nameLabel.setColor(Color.valueOf(storage.faction.getColor(avatar.fractionId)));
        // Each label is packed after its text changes so its size is known before centering. The
        // name sits 16 pixels below the top and takes its faction's color.
        nameLabel.setY(getHeight() - nameLabel.getHeight() - 16);
        nameLabel.setX((getWidth() - nameLabel.getWidth()) / 2);

        String fraction = storage.faction.get(avatar.fractionId).getName();
        fractionLabel.setText(fraction);
        fractionLabel.pack();
        fractionLabel.setPosition((getWidth() - fractionLabel.getWidth()) / 2, 66);

        levelLabel.setText(avatar.level + " " + Model.getInstance().lang.get("menu.level"));
        levelLabel.pack();
        levelLabel.setPosition((getWidth() - levelLabel.getWidth()) / 2, 45);

        // Treats progress as a percent of the background width. With a 200 wide background and
        // progress 40, the fill is 40 * 2 = 80 wide.
        expLine.setWidth(avatar.getProgressLevel() * (expLineBackground.getWidth() / 100));
    }
}
