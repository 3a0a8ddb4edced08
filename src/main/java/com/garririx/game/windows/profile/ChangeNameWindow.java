/*
 * Lets the player rename the selected avatar for a crystal price. openHandler builds a styled text
 * field that shows the current name as a placeholder, an info label and a button. The button
 * checks the typed name with NameUtils and shows an error window when it fails. Otherwise it
 * checks the crystal balance and opens a confirm dialog. Confirming sends the rename, plays a
 * sound and closes this window.
 */
package com.garririx.game.windows.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.NameUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.badlogic.gdx.utils.Align;

public class ChangeNameWindow extends DefaultWindow {

    /**
     * The manager is fetched once when the window is created; the listeners reach it through
     * getWindowManager.
     */
    private WindowManager windowManager = WindowManager.getInstance();

    public ChangeNameWindow() {
        super("Персонаж");
    }

    @Override
    public void openHandler() {

        TextureAtlas atlas = assets.get("ui/common.atlas");

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();

        textFieldStyle.cursor = assets.getNinePatchDrawable(atlas, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
        textFieldStyle.selection = assets.getNinePatchDrawable(atlas, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
        textFieldStyle.font = assets.getFont().arialBold16;
        textFieldStyle.fontColor = Color.WHITE;

        textFieldStyle.messageFont = assets.getFont().arial16;

        NinePatchDrawable debugDrawable = assets.getNinePatchDrawable(atlas, "text-field-background", 1, 1, 1, 1);
        debugDrawable.getPatch().setColor(Color.DARK_GRAY);
        textFieldStyle.background = debugDrawable;


        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial16, Color.valueOf("#F0E9CF"));


        Label label = new Label("Введите имя", labelStyle);

        getContentTable().add(label).expandX().pad(6).row();


        final TextField tf = new TextField("", textFieldStyle);
        // The current name is only placeholder text, so the field starts empty, and pressing the
        // button without typing validates an empty string.
        tf.setMessageText(model.player.selectedAvatar.name);
        getContentTable().add(tf).expandX().row();

        // Hides the on-screen keyboard when the field loses keyboard focus; gaining focus changes
        // nothing here.
        tf.addListener(new FocusListener(){
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                super.keyboardFocusChanged(event, actor, focused);
                if(!focused) {
                    Gdx.input.setOnscreenKeyboardVisible(false);
                }
            }
        });

        Label.LabelStyle labelStyle2 = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));

        Label infoLabel = new Label(model.lang.get("avatar.name.info"), labelStyle2);
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center, Align.center);

        getContentTable().add(infoLabel).width(260).pad(6);


        TextButton button = new TextButton("Сменить", assets.getUi().buyButtonStyle);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                String name = tf.getText();
                // Validation runs before the balance check, so a name that fails it never reaches
                // the confirm dialog.
                if (!NameUtils.validateName(name)){
                    String errorInfo = model.lang.get("avatar.name.error");
                    getWindowManager(ChangeNameWindow.this).open(new WarningWindow(WarningWindow.Type.ERROR, "Ошибка", errorInfo, "Ок"), true);
                    return;
                }

                // The same price is used for the balance check and the confirmation dialog.
                if(FinanceManager.checkCrystals(model.player, FinanceManager.PRICE_CHANGE_AVATAR_NAME)) {
                    FinanceManager.showConfirmWindow(FinanceManager.PRICE_CHANGE_AVATAR_NAME, new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The name is read from the field again when the dialog is confirmed.
                            comander.ChangeAvatarName(model.player.selectedAvatar.id, tf.getText());
                            soundSystem.fx.play("sound/fx/29. Exchange_crystal_to_energy.mp3");
                            // Closes the current window through the manager, then also runs this
                            // window's own closeHandler.
                            getWindowManager(ChangeNameWindow.this).closeCurrentWindow();
                            closeHandler();
                        }
                    });
                }
            }
        });

        getButtonTable().add(button);
        getButtonTable().padBottom(6);
    }

    /**
     * Static accessor that the anonymous listeners call with ChangeNameWindow.this to reach the
     * window manager held by this window.
     */
    static WindowManager getWindowManager(ChangeNameWindow changeNameWindow) {
        return changeNameWindow.windowManager;
    }

}
