/*
 * Builds a moderation form with a name field, a button that asks for that name's punishment
 * history, a time field, a ban/kick radio pair, a reason area, and an action button that sends a
 * punishment. openHandler creates the widgets and, as its last step, registers the window for
 * PunishmentList messages. handleMessage answers each such message by opening a
 * PunishmentListWindow titled with the name text as it stands when the reply arrives. closeHandler
 * unregisters the window again.
 */
package com.garririx.game.windows.admin;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;

import packet.Punishment;
import packet.Transport;

public class AdminWindow extends DefaultWindow implements MessageListener {

    /**
     * These fields stay null until openHandler runs. handleMessage reads inputName, so it depends
     * on the listener being added only at the end of openHandler.
     */
    private TextField inputName;
    private TextField inputReason;
    private TextField inputTime;
    private TextButton ActionButton;


    public AdminWindow() {
        super("Admin");
    }

    @Override
    public void closeHandler() {
        super.closeHandler();
        model.removeListeners(this);
    }

    @Override
    public void handleMessage(int type, Object data, Transport.Packet raw) throws java.io.IOException {
        Cmd cmd = Cmd.Enums.byInt(type);
        switch (cmd) {
            case PunishmentList:
                WindowManager.getInstance().open(new PunishmentListWindow(inputName.getText(), Punishment.PunishmentList.parseFrom(raw.getData())), true);
                break;
        }
    }

    @Override
    public void openHandler() {
        Table main = new Table();
        main.defaults().space(20);
        getContentTable().add(main).expand().padLeft(20).padRight(20).padTop(10).padBottom(10);

        // One instance is shared by all three text inputs. Whenever any of them loses keyboard
        // focus, the on-screen keyboard is hidden so it does not stay up after focus moves
        // elsewhere.
        FocusListener keyboardFocus = new FocusListener() {
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);

                if (!focused) Gdx.input.setOnscreenKeyboardVisible(false);
            }
        };

        Assets assets = DefaultWindow.assets;
        TextureAtlas atlas = assets.getCommonAtlas();

        // The name, time and reason inputs all use this one style object, so changing it restyles
        // all three.
        TextField.TextFieldStyle txStyle = new TextField.TextFieldStyle();
        txStyle.background = assets.getNinePatchDrawable(atlas, "message_text_bg", 4, 4, 2, 2);
        txStyle.cursor = assets.getNinePatchDrawable(atlas, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
        txStyle.selection = assets.getNinePatchDrawable(atlas, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
        txStyle.font = assets.getFont().arialBold14;
        txStyle.fontColor = Color.WHITE;

        inputName = new TextField("", txStyle);
        inputName.setMessageText("Имя");
        inputName.addListener(keyboardFocus);
        main.add(inputName).width(200).row();

        // From here on, every drawable, for both the tabs and the radio buttons, is looked up in
        // the window atlas rather than the common atlas.
        atlas = assets.getWindowAtlas();

        TextButton.TextButtonStyle tabStyle = new TextButton.TextButtonStyle();
        tabStyle.up = assets.getNinePatchDrawable(atlas, "gray_tab_btn_up", 4, 4, 4, 4);
        tabStyle.over = assets.getNinePatchDrawable(atlas, "gray_tab_btn_over", 4, 4, 4, 4);
        tabStyle.down = assets.getNinePatchDrawable(atlas, "gray_tab_btn_disable", 4, 4, 4, 4);
        tabStyle.disabled = assets.getNinePatchDrawable(atlas, "gray_tab_btn_disable", 4, 4, 4, 4);
        tabStyle.font = assets.getFont().arialBold14;

        TextButton btn = new TextButton("Наказания", tabStyle);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // A name shorter than three characters shows an error window and sends nothing.
                // For example, "ab" is rejected and "abc" is accepted.
                if (inputName.getText().length() < 3) {
                    // error
                    WindowManager.getInstance().open(new WarningWindow(WarningWindow.Type.ERROR, "Error", "Incorrect nickname", "OK"), true);
                    return;
                }

                // The reply arrives later as a PunishmentList message, which handleMessage turns
                // into the list window.
                Commander.getInstance().GetPunishments(inputName.getText());
            }
        });

        main.add(btn).width(200).row();

        inputTime = new TextField("", txStyle);
        inputTime.setMessageText("В часах (1-168)");
        // The filter blocks non-digit characters. An empty field or a number too large for an int
        // can still reach the parse in the action listener.
        inputTime.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
        inputTime.addListener(keyboardFocus);
        main.add(inputTime).width(200).row();

        TextButton.TextButtonStyle radioStyle = new TextButton.TextButtonStyle();
        radioStyle.checked = assets.getNinePatchDrawable(atlas, "red_radio_btn_on", 4, 0, 0, 0);
        radioStyle.up = assets.getNinePatchDrawable(atlas, "red_radio_btn_off", 4, 0, 0, 0);
        radioStyle.font = assets.getFont().arialBold14;
        radioStyle.fontColor = Color.LIGHT_GRAY;
        radioStyle.checkedFontColor = Color.WHITE;

        Table radioTable = new Table();

        final TextButton ban = new TextButton("БАН", radioStyle);
        ban.getLabelCell().padLeft(6);
        radioTable.add(ban).width(90);

        // Copies the shared radio style so the kick button keeps its fonts and font colors while
        // using the right-side drawables.
        TextButton.TextButtonStyle radioStyleKick = new TextButton.TextButtonStyle(radioStyle);
        radioStyleKick.checked = assets.getNinePatchDrawable(atlas, "red_right_radio_btn_on", 0, 4, 0, 0);
        radioStyleKick.up = assets.getNinePatchDrawable(atlas, "red_right_radio_btn_off", 0, 4, 0, 0);

        final TextButton kick = new TextButton("КЛЯП", radioStyleKick);
        kick.getLabelCell().padLeft(6);
        radioTable.add(kick).width(90);

        // Makes ban and kick mutually exclusive, and a minimum check count of 1 keeps one of them
        // always checked. Kick is checked at start, found through its label text.
        final ButtonGroup grp = new ButtonGroup(ban, kick);
        grp.setMinCheckCount(1);
        grp.setChecked(kick.getText().toString());

        main.add(radioTable).width(200).expandX().row();

        inputReason = new TextArea("", txStyle);
        inputReason.setMessageText("Причина");
        inputReason.addListener(keyboardFocus);
        main.add(inputReason).width(200).height(100);

        ActionButton = new TextButton("Наказать", assets.getUi().yellowButtonStyle);

        getButtonTable().add(ActionButton);
        getButtonTable().padBottom(6);
        ActionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // All three fields are required. The digits-only filter limits the time field to
                // digits, and here its value must lie within 1-168 hours.
                int hours;
                try {
                    // An empty or oversized value throws and becomes 0, which then fails the range
                    // check. For example, "" gives 0 and an error, "200" gives an error, and "24"
                    // passes.
                    hours = Integer.parseInt(inputTime.getText());
                } catch (NumberFormatException e) {
                    hours = 0;
                }
                if (hours < 1 || hours > 168 || inputName.getText().length() < 3
                        || inputReason.getText().length() == 0) {
                    // error
                    WindowManager.getInstance().open(new WarningWindow(WarningWindow.Type.ERROR, "Error", "Incorrect data", "OK"), true);
                    return;
                }

                // Maps the radio choice to the kind sent with the punishment: ban gives 1, and the
                // other button (kick) gives 2.
                int kind = grp.getChecked() == ban ? 1 : 2;

                comander.AvatarPunish(inputName.getText(), inputReason.getText(), hours, kind);
                // The window closes right after the request is sent, without waiting for any
                // reply.
                closeHandler();
            }
        });

        // Registered only after inputName has been created, so handleMessage can safely read it;
        // closeHandler removes this listener.
        model.addListener(this, Cmd.PunishmentList.getCode());
    }

}
