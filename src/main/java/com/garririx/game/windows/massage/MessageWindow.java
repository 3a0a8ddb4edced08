/*
 * Shows the selected avatar's private messages as conversations, grouping every message under the
 * other party's name. A column of DialogWidget buttons lists those groups newest first. The
 * checked one fills the right-hand pane with pooled MessageWidget rows above a SendMessageWidget.
 * openHandler must run first, because it reads the avatar, builds the layout and creates the send
 * widget that later callbacks use. After that, incoming AvatarMessage packets, a sent message or a
 * click on a dialog rebuild the groups and the pane, and closeHandler stops the packet listener.
 */
package com.garririx.game.windows.massage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ArrayMap;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.MessageData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;

import io.netty.util.internal.StringUtil;

import packet.Transport;

public class MessageWindow extends DefaultWindow implements MessageListener {
    private AvatarData avatar;
    private final Storage storage;
    private ScrollPane scrollDialogs;
    private ScrollPane scrollMessages;
    private Table main;
    private ArrayMap<String, Array<MessageData>> dialogs;
    private Table dialogTable;
    private String messageType;
    private ButtonGroup<DialogWidget> dialogButtonGroup;
    /**
     * Kept across rebuilds so each new widget can take over the checked state of the widget it
     * replaces under the same name.
     */
    private OrderedMap<String, DialogWidget> dialogWidgets;
    private String avatarName;

    private final Pool<MessageWidget> messageWidgetPool;
    private Array<MessageWidget> messageWidgets;
    private Table messageView;
    private SendMessageWidget sendMessageWidget;
    private Table rigthSide;

    public MessageWindow(String avatarName) {
        storage = Storage.getInstance();
        main = new Table();
        messageWidgets = new Array<>();
        dialogs = new ArrayMap<>();
        dialogWidgets = new OrderedMap<>();
        dialogTable = new Table();
        dialogButtonGroup = new ButtonGroup<>();
        rigthSide = new Table();
        messageView = new Table();
        messageType = "avatar_message";
        this.avatarName = avatarName;
        // newObject reads the inherited assets only when the pool first creates a widget, which
        // happens in updateMessages after opening.
        messageWidgetPool = new Pool<MessageWidget>() {
            @Override
            protected MessageWidget newObject() {
                return new MessageWidget(assets, storage);
            }
        };
    }

    public MessageWindow() {
        this(null);
    }

    /**
     * Files the message under the other party's name exactly as written in the message. The check
     * against the avatar ignores case but the map key does not, so names that differ only in case
     * give separate dialogs.
     */
    private void addMessage(MessageData messageData) {
        if (messageData.sender.equalsIgnoreCase(avatar.name)) {
            if (!dialogs.containsKey(messageData.recipient)) {
                dialogs.put(messageData.recipient, new Array<MessageData>());
            }
            dialogs.get(messageData.recipient).add(messageData);
        } else {
            if (!dialogs.containsKey(messageData.sender)) {
                dialogs.put(messageData.sender, new Array<MessageData>());
            }
            dialogs.get(messageData.sender).add(messageData);
        }
    }

    private void updateDialogs() {
        dialogs.clear();
        dialogTable.clear();
        dialogButtonGroup.clear();

        // avatar must already be set; openHandler does this before the first call.
        for (MessageData messageData : avatar.messages) {
            addMessage(messageData);
        }

        for (ObjectMap.Entry<String, Array<MessageData>> entry : dialogs) {
            DialogWidget oldWidget = dialogWidgets.get(entry.key);
            DialogWidget dialogWidget = new DialogWidget(assets, storage, avatar, entry.value);
            if (oldWidget != null) {
                dialogWidget.setChecked(oldWidget.isChecked());
            }
            dialogWidget.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Button's own click listener was added before this one, so the group already
                    // holds the newly checked dialog when updateMessages reads it.
                    updateMessages();
                    sendMessageWidget.setCode(dialogWidget.getMessageCode());
                    sendMessageWidget.setRecipientName(dialogWidget.getDialogName());
                }
            });
            dialogWidgets.put(entry.key, dialogWidget);
        }

        Array<DialogWidget> sort = dialogWidgets.values().toArray();
        // DialogWidget sorts by last message time, largest first, so the most recent conversation
        // goes into the group and the table first.
        sort.sort();
        for (DialogWidget dialogWidget : sort) {
            dialogButtonGroup.add(dialogWidget);
            dialogTable.add(dialogWidget).minWidth(140).expand().space(6).top().row();
        }
    }

    private void updateMessages() {
        DialogWidget dialog = dialogButtonGroup.getChecked();
        // With nothing checked, the pane keeps its old content. Once a dialog is shown, a minimum
        // of one checked button stops the user from unchecking it, and the group checks a button
        // by itself during later rebuilds.
        if (dialog == null) {
            return;
        } else {
            dialogButtonGroup.setMinCheckCount(1);
        }

        Array<MessageData> messages = dialogs.get(dialog.getDialogName());
        messages.sort();

        // Returns the previous rows to the pool before clearing, so refreshes reuse those widgets.
        messageWidgetPool.freeAll(messageWidgets);
        messageWidgets.clear();
        messageView.clear();

        for (MessageData message : messages) {
            MessageWidget messageWidget = messageWidgetPool.obtain();
            messageWidget.update(message);
            messageWidgets.add(messageWidget);

            Cell cell = messageView.add(messageWidget).expandX().space(8);
            // The avatar's own messages sit on the left and the other party's on the right.
            if (avatar.name.equalsIgnoreCase(message.sender)) {
                cell.left();
            } else {
                cell.right();
            }
            cell.row();
        }

        // Laying out first makes messageView's height current. ScrollPane clamps the value to its
        // maximum, so this scrolls to the end of the list.
        scrollMessages.layout();
        scrollMessages.setScrollY(messageView.getHeight());
    }

    @Override
    public void closeHandler() {
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(int cmd, Object body, Transport.Packet packetBase) {
        // The command and body are not inspected: every delivered packet rebuilds everything from
        // avatar.messages and clears the unread counter.
        updateDialogs();
        updateMessages();
        avatar.newMessageNum = 0;
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.messages"));

        getContentTable().add(main).expand().pad(10, 20, 10, 20);

        // Set before updateDialogs, because addMessage and DialogWidget compare against this
        // avatar's name.
        avatar = model.player.selectedAvatar;

        // Zero lets the group start with nothing checked, so no dialog is selected automatically
        // while the buttons are added.
        dialogButtonGroup.setMinCheckCount(0);

        updateDialogs();

        TextureAtlas atlas = assets.get("ui/window.atlas");
        Table left = new Table();

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        left.add(new Label(model.lang.get("window.messages.dialogs"), labelStyle)).left().top().space(6)
            .row();

        scrollDialogs = new ScrollPane(dialogTable);
        Table dialogContainer = new Table();
        dialogContainer.add(scrollDialogs).expand().top();
        dialogContainer.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 2, 2, 2, 2));
        dialogContainer.pad(6);

        left.add(dialogContainer).grow().top();
        main.add(left).size(156, 360).expand().padRight(10).top();

        rigthSide.defaults().space(6);

        scrollMessages = new ScrollPane(messageView);
        Container<ScrollPane> container = new Container<>(scrollMessages);
        container.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 2, 2, 2, 2));
        container.height(282).width(320).pad(6);
        rigthSide.add(container).expand().bottom().row();

        sendMessageWidget = new SendMessageWidget(assets);
        // setMessageType has to be called before opening for its value to take effect here.
        sendMessageWidget.setCode(messageType);
        sendMessageWidget.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                updateDialogs();
                updateMessages();
            }
        });
        rigthSide.add(sendMessageWidget).expandX().fill().left();

        main.add(rigthSide);

        // A requested name checks its dialog if one exists, and it becomes the recipient either
        // way, so a conversation can start with someone not yet in the list.
        if (!StringUtil.isNullOrEmpty(avatarName)) {
            DialogWidget dialog = dialogWidgets.get(avatarName);
            if (dialog != null) {
                dialog.setChecked(true);
            }
            sendMessageWidget.setRecipientName(avatarName);
        } else {
            // Without a requested name, the first button (the most recent dialog) is opened. Its
            // message code replaces the send code only while messageType is the default.
            if (dialogButtonGroup.getButtons().size > 0) {
                DialogWidget dialog = dialogButtonGroup.getButtons().first();
                dialog.setChecked(true);
                if (messageType.equals("avatar_message")) {
                    sendMessageWidget.setCode(dialog.getMessageCode());
                }
                sendMessageWidget.setRecipientName(dialog.getDialogName());
            }
        }

        // Checking a button in code fires no click, so the message pane is filled explicitly here.
        updateMessages();

        avatar.newMessageNum = 0;

        // The packet listener is registered last, once the layout and send widget that
        // handleMessage relies on exist.
        model.addListener(this, Cmd.AvatarMessage.getCode());
    }

    /**
     * The value is read only while opening, so calling this later changes nothing already shown.
     */
    public void setMessageType(String scriptMessageCode) {
        messageType = scriptMessageCode;
    }
}
