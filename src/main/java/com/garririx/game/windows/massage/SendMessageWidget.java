/*
 * Builds a two-row message composer. The top row holds a recipient field and a select box of
 * message types, and the bottom row holds the message field and a send button. The select box
 * offers only the types the selected avatar qualifies for. Its change listener stores the chosen
 * type in code and sets whether the recipient field can be edited. Pressing Enter in the message
 * field, or the send button, calls sendMessage, which keeps a local copy of direct avatar messages
 * and passes the message to Commander. Outside code can preselect a type with setCode and prefill
 * the recipient with setRecipientName.
 */
package com.garririx.game.windows.massage;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.MessageData;
import com.garririx.game.utils.Assets;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;

import io.netty.util.internal.StringUtil;

public class SendMessageWidget extends Table {

    private Commander commander = Commander.getInstance();
    private Model model = Model.getInstance();
    /**
     * Message type that sendMessage works with. It stays null until the select box changes or
     * setCode runs, and while it is null sendMessage sends nothing.
     */
    private String code;
    private TextField inputName, messageInput;
    private SelectBox<SelectBoxType> selectBox;

    public SendMessageWidget(final Assets assets) {

        // Puts 6 pixels of space between the cells of this table, which holds the top and down
        // rows.
        defaults().space(6);

        /*
         * Top part
         */
        Table top = new Table();

        // 1st Child
        Label.LabelStyle labelStyle1 = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        Label whom = new Label(model.lang.get("window.messages.to"), labelStyle1);
        top.add(whom).padRight(6).expandX().left();

        Color textColor = Color.WHITE;

        TextureAtlas commonAtlas = assets.getCommonAtlas();

        TextField.TextFieldStyle inputStyle = new TextField.TextFieldStyle();
        inputStyle.background = assets.getNinePatchDrawable(commonAtlas, "message_text_bg", 4, 4, 2, 2);
        inputStyle.cursor = assets.getNinePatchDrawable(commonAtlas, "cursor", 1, 1, 1, 1).tint(textColor);
        inputStyle.selection = assets.getNinePatchDrawable(commonAtlas, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
        inputStyle.font = assets.getFont().arialBold14;
        inputStyle.fontColor = textColor;

        inputName = new TextField("", inputStyle);
        inputName.setMessageText(model.lang.get("window.messages.name"));
        // Runs the Gdx.input.setOnscreenKeyboardVisible(false) call whenever the recipient field loses keyboard focus. The
        // message field below does the same.
        inputName.addListener(new FocusListener() {

            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                if (!focused)
                    Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });
        top.add(inputName).width(120).left().padRight(10);

        // 2nd Child
        SelectBox.SelectBoxStyle selBoxStyle = new SelectBox.SelectBoxStyle();
        selBoxStyle.background = assets.getNinePatchDrawable(commonAtlas, "select_box", 4, 28, 2, 2);
        selBoxStyle.font = assets.getFont().arialBold14;
        selBoxStyle.fontColor = textColor;
        selBoxStyle.scrollStyle = new ScrollPane.ScrollPaneStyle();
        selBoxStyle.scrollStyle.background = assets.getNinePatchDrawable(commonAtlas, "message_text_bg", 4, 4, 2, 2);
        selBoxStyle.listStyle = new List.ListStyle(assets.getFont().arialBold14, textColor, textColor, assets.getNinePatchDrawable(commonAtlas, "text-field-selection", 2, 1, 1, 1).tint(Color.GRAY));
        selectBox = new SelectBox<SelectBoxType>(selBoxStyle);

        Array<SelectBoxType> list = new Array<SelectBoxType>();
        // Direct avatar messages are added unconditionally, so the list is never empty.
        list.add(new SelectBoxType("avatar_message"));

        AvatarData avatar = model.player.selectedAvatar;
        // Clan messages are offered only when the avatar belongs to a clan, meaning it has a
        // positive clanId.
        if (avatar.clanId > 0) {
            list.add(new SelectBoxType("clan_message"));
        }
        // The three guild message types need level 7 or higher, a guild, and a guild task type
        // that is a devastation. For example, a level 7 clan member in such a guild who is not an
        // admin gets five items: avatar, clan, defence, invade and devastation.
        if (avatar.level >= 7) {
            if (avatar.hasGuild()) {
                if (Storage.getInstance().taskType.get(avatar.getGuild().getTaskTypeId()).isDevastation()) {
                    list.add(new SelectBoxType("defence_message"));
                    list.add(new SelectBoxType("invade_message"));
                    list.add(new SelectBoxType("devastation_message"));
                }
            }
        }
        if (avatar.isAdmin()) {
            list.add(new SelectBoxType("admin_message"));
        }
        // The listener is attached only after setItems, so filling the list here does not run it
        // and code stays unset.
        selectBox.setItems(list);

        selectBox.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                SelectBoxType selected = selectBox.getSelected();
                // Stores the type first so that sendMessage and setRecipientName see it, then sets
                // the recipient field's state. Guild and admin types clear and lock the field,
                // clan messages lock it to the avatar's clan tag, and direct messages clear it for
                // typing.
                code = SelectBoxType.messageTypeOf(selected);
                switch (SelectBoxType.messageTypeOf(selected)) {
                    case "devastation_message":
                    case "invade_message":
                    case "defence_message":
                    case "admin_message":
                        inputName.setText("");
                        inputName.setDisabled(true);
                        break;
                    case "clan_message":
                        inputName.setText(avatar.clanTag);
                        inputName.setDisabled(true);
                        break;
                    default:
                        inputName.setText("");
                        inputName.setDisabled(false);
                        break;
                }
            }
        });

        top.add(selectBox).expandX();

        /*
         * Down part
         */
        Table down = new Table();

        // 1st Child
        messageInput = new TextField("", inputStyle);
        messageInput.setMessageText(model.lang.get("window.messages.input_message"));
        messageInput.addListener(new FocusListener() {

            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                if (!focused)
                    Gdx.input.setOnscreenKeyboardVisible(false);
            }
        });
        messageInput.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Enter can arrive as either a carriage return or a line feed, so both of them
                // send.
                if (c == '\r' || c == '\n') {
                    sendMessage();
                }
            }
        });
        down.add(messageInput).expandX().fill().padRight(6);

        // 2nd Child
        ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.imageUp = assets.getDrawable(commonAtlas, "message_send_btn_up");

        ImageButton sendButton = new ImageButton(buttonStyle);
        sendButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                sendMessage();
            }
        });
        down.add(sendButton).expandY();

        /*
         * Add elements to the table:
         */
        add(top).expandX().left().row();
        add(down).expandX().fill().left();

    }

    /**
     * Sends the typed message under the current code. The trimmed recipient name is used for the
     * self check and the local copy.
     */
    private void sendMessage() {
        String name = inputName.getText().trim();
        String message = messageInput.getText();

        // An empty message stops here, with no local copy and no network send. A message made only
        // of spaces is not empty and goes on.
        if (StringUtil.isNullOrEmpty(message))
            return;

        if ("avatar_message".equals(code)) {
            AvatarData sender = model.player.selectedAvatar;
            // A direct message to the sender's own name gets no local copy, but it is still sent
            // below.
            if (!name.equals(sender.name)) {
                MessageData msg = new MessageData();
                msg.code = "avatar_message";
                msg.fractionId = sender.fractionId;
                msg.level = sender.level;
                msg.sender = sender.name;
                msg.recipient = name;
                msg.text = message;
                msg.timestamp = model.getServerTime();

                // The copy goes into the sender's message list stamped with server time. A pooled
                // ChangeEvent fired from this widget lets ancestor listeners react to it.
                sender.messages.add(msg);

                ChangeListener.ChangeEvent ev = Pools.obtain(ChangeListener.ChangeEvent.class);
                fire(ev);
            }
        }

        // Sends only while the selected item's type matches code. For example, after
        // setCode("clan_message") for an avatar with no clan, the two differ and nothing is sent.
        // After a send, only the message field is cleared and the recipient stays as typed.
        if (SelectBoxType.messageTypeOf(selectBox.getSelected()).equals(code)) {
            commander.SendMessage(inputName.getText(), code, messageInput.getText());
            messageInput.setText(null);
        }
    }

    public String getCode() {
        return code;
    }

    /**
     * Sets code, then selects the first item whose type equals it. If no item matches, the
     * selection is left as it was while code still holds the new value.
     */
    public void setCode(String code) {
        this.code = code;

        for (SelectBoxType type : selectBox.getItems()) {
            if (SelectBoxType.messageTypeOf(type).equals(code)) {
                selectBox.setSelected(type);
                break;
            }
        }
    }

    /**
     * Fills the recipient only for direct avatar messages. For other codes the name is dropped,
     * because those types clear or lock the field.
     */
    public void setRecipientName(String name) {
        if ("avatar_message".equals(code)) {
            inputName.setText(name);
        }
    }

    /**
     * Select box item that pairs a message type with a translated title. toString returns the
     * title, which the select box shows as the item's text, and unknown types fall back to the
     * to-player title.
     */
    class SelectBoxType {
        private String messageType;
        private String title;

        public SelectBoxType(String messageType) {
            this.messageType = messageType;

            switch (messageType) {
                case "devastation_message":
                    this.title = model.lang.get("window.messages.to_devastation");
                    break;
                case "invade_message":
                    this.title = model.lang.get("window.messages.to_invade");
                    break;
                case "clan_message":
                    title = model.lang.get("window.messages.to_clan");
                    break;
                case "defence_message":
                    this.title = model.lang.get("window.messages.to_defenders");
                    break;
                case "admin_message":
                    this.title = model.lang.get("window.messages.to_all_players");
                    break;
                default:
                    this.title = model.lang.get("window.messages.to_player");
                    break;
            }
        }

        static String messageTypeOf(SelectBoxType boxType) {
            return boxType.messageType;
        }

        public String getMessageType() {
            return messageType;
        }

        public String toString() {
            return title;
        }

    }

}
