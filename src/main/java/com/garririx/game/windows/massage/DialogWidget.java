/*
 * Builds one clickable entry in a dialog list from all the messages exchanged with one other
 * party. The constructor sorts those messages and keeps the last one as the summary. It then shows
 * the other party's name, tinted by faction colour, with the time of that last message below it.
 * Instances order themselves newest first by lastTime, so sorting a collection of them puts the
 * most recent conversation at the front.
 */
package com.garririx.game.windows.massage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.MessageData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;
import com.garririx.storage.Storage;

public class DialogWidget extends Button implements Comparable<DialogWidget> {
    private AvatarData avatar;
    private String dialogName;
    private MessageData lastMessage;
    private long lastTime;

    @Override
    public int compareTo(DialogWidget o) {
        if (o.lastTime < lastTime) {
            return -1;
        } else if (o.lastTime > lastTime) {
            return 1;
        }
        return 0;
    }

    public DialogWidget(Assets assets, Storage storage, AvatarData avatar, Array<MessageData> messages) {
        // Sorts the caller's array in place by MessageData's own ordering and then takes its last
        // element. An empty array makes peek throw, so each dialog needs at least one message.
        messages.sort();
        lastMessage = messages.peek();

        this.avatar = avatar;
        // The other party is whichever of sender and recipient is not the avatar, compared
        // ignoring case. If the avatar sent the last message, the recipient names the dialog.
        dialogName = avatar.name.equalsIgnoreCase(lastMessage.sender) ? lastMessage.recipient : lastMessage.sender;
        lastTime = lastMessage.timestamp;

        TextureAtlas atlasWindow = assets.get("ui/common.atlas");
        NinePatchDrawable checked = assets.getNinePatchDrawable(atlasWindow, "message_dialog_down", 2, 2, 2, 2);
        NinePatchDrawable unchecked = assets.getNinePatchDrawable(atlasWindow, "message_dialog_up", 2, 2, 2, 2);

        ButtonStyle buttonStyle = new ButtonStyle();
        buttonStyle.checked = checked;
        buttonStyle.up = unchecked;
        setStyle(buttonStyle);

        long faction = findDialogRecipientFraction(messages);
        Color color = Color.valueOf(storage.faction.getColor(faction));
        Label.LabelStyle nameStyle = new Label.LabelStyle(assets.getFont().arialBold14, color);

        // If from service.
        String name = lastMessage.code.equals("admin_message") ? "Service message" : dialogName;

        // For admin_message the shown title is fixed, but dialogName still holds the party name
        // that lookups use.
        Label dialogNameLabel = new Label(name, nameStyle);
        add(dialogNameLabel).expandX().left().padLeft(6).padRight(6).padTop(2).row();

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial12, Color.WHITE);
        Label dateLabel = new Label(TimeUtils.convertTime(lastMessage.timestamp), labelStyle);
        add(dateLabel).expandX().left().padLeft(6);
    }

    /**
     * Returns the faction id of the first message in the already sorted list that the avatar did
     * not send, or 0 when the avatar sent every message.
     */
    private long findDialogRecipientFraction(Array<MessageData> messages) {
        for (MessageData message : messages) {
            if (!message.sender.equalsIgnoreCase(avatar.name)) {
                return message.fractionId;
            }
        }
        return 0;
    }

    public String getDialogName() {
        return dialogName;
    }

    public long getLastTime() {
        return lastTime;
    }

    public String getMessageCode() {
        return lastMessage.code;
    }

    /**
     * Changes only the sort key; the date label set in the constructor stays as it was.
     */
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
