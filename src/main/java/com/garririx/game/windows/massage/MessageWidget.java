/*
 * Renders a single chat message as a reusable pooled table: a wrapping text label inside a
 * background container, with the formatted timestamp right-aligned beneath it. The constructor
 * builds the layout once. After that, update refills the text, date and background for each
 * message it is given.
 */
package com.garririx.game.windows.massage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.garririx.domain.avatar.MessageData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;
import com.garririx.storage.Storage;

import packet.Static;

public class MessageWidget extends Table implements Pool.Poolable {
    /**
     * update depends on this order: index 0 is the Oseon background, 1 the Wayland one and 2 the
     * fallback.
     */
    private Array<Drawable> messageBackgrounds = new Array<>(3);
    private final Storage storage;
    private Label messageLabel;
    private Container<Label> messageContainer;
    private Label dateTime;

    public MessageWidget(Assets assets, Storage storage) {
        this.storage = storage;

        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        messageLabel = new Label("", style);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.left);

        TextureAtlas atlas = assets.get("ui/common.atlas");
        messageBackgrounds.add(assets.getNinePatchDrawable(atlas, "message_oseon_bg", 4, 4, 4, 4));
        messageBackgrounds.add(assets.getNinePatchDrawable(atlas, "message_wayland_bg", 4, 4, 4, 4));
        messageBackgrounds.add(assets.getNinePatchDrawable(atlas, "message_bg", 4, 4, 4, 4));

        messageContainer = new Container<>(messageLabel);
        // Sets a floor of 220 pixels on the bubble width, so short messages do not shrink it.
        messageContainer.minWidth(220);
        messageContainer.setTransform(true);
        messageContainer.align(Align.left);
        add(messageContainer).expand().fill().row();

        style = new Label.LabelStyle(assets.getFont().arial12, Color.valueOf("#F0E9CF"));
        dateTime = new Label("", style);
        add(dateTime).expandX().right();
    }

    @Override
    public void reset() {
    }

    public void update(MessageData data) {
        messageLabel.setText(data.text);
        dateTime.setText(TimeUtils.convertTime(data.timestamp));

        // A known faction picks index 0 when it is Oseon and index 1 for every other faction; an
        // id with no faction falls back to index 2.
        Static.StaticFaction fraction = storage.faction.get(data.fractionId);
        if (fraction != null) {
            int index = storage.faction.isOseon(fraction.getCode()) ? 0 : 1;
            Drawable drawable = messageBackgrounds.get(index);
            messageContainer.setBackground(drawable);
        } else {
            messageContainer.setBackground(messageBackgrounds.get(2));
        }
    }
}
