/*
 * Chat box with three parts: a fixed-width background, a scroll pane around one wrapped label
 * holding the whole conversation, and an input row with send button, text field and close button.
 * Outgoing text goes to the server through Commander when Enter is typed or send is pressed. The
 * close button sends a leave action. Incoming text is not pushed in: a caller stores a ChatData
 * with setChatData and then calls updateMessages, which copies its full text into the label and
 * scrolls to the end. The scroll pane accepts touches only while the text field holds keyboard
 * focus.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.avatar.ChatData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.net.Commander;

public class ChatPanel extends Group {
    private final Assets assets = Assets.getInstance();
    private final Commander commander = Commander.getInstance();

    private final TextureAtlas atlas = assets.get("ui/hud.atlas", TextureAtlas.class);
    private final TextureAtlas uiAtlas = assets.get("ui/common.atlas", TextureAtlas.class);

    /**
     * Every width here comes from this: the background uses it whole, the input row 2 less, the
     * scroll pane 4 less and the message column 6 less.
     */
    private final int CHAT_WIDTH = 352;

    private Label chat;
    private ScrollPane scrollPane;
    private TextField chatInput;
    private ImageButton closeBtn;
    private ChatData chatData;
    /**
     * Used as the field's hint text only, so an untouched field still holds the empty string and
     * canSend stays false.
     */
    private String defaultText = "Введите текст";

    public ChatPanel() {
        // The background starts at y 40, above the input row at y 1. The scroll pane sits inside
        // it at y 46.
        Actor bg = Component.getImage(atlas, "chat_bg", 0, 0, 0, 0);
        bg.setX(0);
        bg.setY(40);
        bg.setWidth(CHAT_WIDTH);
        bg.setHeight(308f);
        addActor(bg);

        Table inputBoxTable = new Table();
        inputBoxTable.setBackground(
                assets.getNinePatchDrawable(
                        atlas, "chat_input_bg", 4, 4, 1, 1
                )
        );
        inputBoxTable.defaults().space(4);
        inputBoxTable.setPosition(1, 1);
        inputBoxTable.setTransform(true);
        // Packing first takes the row height from its content; only the width is then forced to
        // the chat width.
        inputBoxTable.pack();
        inputBoxTable.setWidth(CHAT_WIDTH - 2);
        addActor(inputBoxTable);

        Table messagesTable = new Table();
        messagesTable.align(Align.bottomLeft);
        messagesTable.setWidth(CHAT_WIDTH - 6);
        addActor(messagesTable);
        Label.LabelStyle fieldLabel = new Label.LabelStyle();
        fieldLabel.font = assets.getFont().arialBold16;
        // Turns on libGDX color markup, such as [RED]...[], so colour tags in chat text are parsed
        // rather than shown. The flag is stored on the font's data, not on this label.
        fieldLabel.font.getData().markupEnabled = true;
        chat = new Label("", fieldLabel);
        chat.setWrap(true);
        // A fixed cell width gives the wrapping label a width to break lines against.
        messagesTable.add(chat).width(CHAT_WIDTH - 6);

        scrollPane = new ScrollPane(messagesTable);
        scrollPane.setSize(CHAT_WIDTH - 4, 300);
        scrollPane.setY(46);
        scrollPane.setX(4f);
        scrollPane.layout();
        scrollPane.setFillParent(false);
        // Starts untouchable; the focus listener below turns touches on and off.
        scrollPane.setTouchable(Touchable.disabled);
        addActor(scrollPane);

        TextField.TextFieldStyle labelStyle = new TextField.TextFieldStyle();
        labelStyle.font = assets.getFont().arialBold16;
        labelStyle.fontColor = Color.WHITE;

        // The cursor takes the font colour, and selection is tinted goldenrod.
        labelStyle.cursor = assets.getNinePatchDrawable(
                uiAtlas, "cursor", 1, 1, 1, 1
        ).tint(labelStyle.fontColor);

        labelStyle.selection = assets.getNinePatchDrawable(
                uiAtlas, "text-field-selection",
                1, 1, 1, 1
        ).tint(Color.GOLDENROD);

        final ImageButton sendBtn = Component.getImageButton(atlas, "send_btn_up");
        sendBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                sendMessage();
            }
        });
        inputBoxTable.add(sendBtn).left();

        chatInput = new TextField("", labelStyle);
        chatInput.setMessageText(defaultText);
        inputBoxTable.add(chatInput).expandX().fill();

        closeBtn = Component.getImageButton(atlas, "chat_close_btn");
        inputBoxTable.add(closeBtn).right();
        closeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                commander.ChatActionLeave();
            }
        });

        chatInput.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Enter sends and hides the on-screen keyboard. The send button's state is then
                // re-checked after every key, so clearing the field on send disables it again.
                if ((c == '\r' || c == '\n')) {
                    sendMessage();
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
                sendBtn.setDisabled(!canSend());
            }
        });

        // the message list can be scrolled only while the input field has focus
        chatInput.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                if (focused)
                    scrollPane.setTouchable(Touchable.enabled);
                else
                    scrollPane.setTouchable(Touchable.disabled);

                sendBtn.setDisabled(!canSend());
            }
        });
    }

    private boolean canSend() {
        // Only an empty field is rejected; text of spaces alone can be sent.
        return !chatInput.getText().isEmpty();
    }

    /**
     * Clears the field and drops stage keyboard focus. That fires the focus listener, which
     * disables scrolling and re-checks the send button. The panel must be on a stage, because
     * getStage() is dereferenced.
     */
    private void sendMessage() {
        if(canSend()) {
            commander.ChatAvatarMessage(chatInput.getText());
            chatInput.setText("");
            chatInput.getStage().setKeyboardFocus(null);
        }
    }

    public void clearText() {
        // Empties the label only. The stored ChatData keeps its text, so the next updateMessages
        // shows it again.
        chat.setText("");
    }

    public void setChatData(ChatData data) {
        chatData = data;
    }

    /**
     * layout runs first so the label height reflects the new text. Scrolling by that height then
     * reaches the bottom, because ScrollPane clamps scroll values to its maximum. Without data,
     * the call only logs.
     */
    public void updateMessages() {
        if(chatData != null) {
            chat.setText(chatData.getText());
            scrollPane.layout();
            scrollPane.setScrollY(chat.getHeight());
        } else {
            Gdx.app.log(getClass().getSimpleName(), "Error chat update");
        }
    }
}
