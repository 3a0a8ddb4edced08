/*
 * Builds the settings dialog each time it opens. The left column holds toggle rows saved in
 * LocalSettings. The right column holds a language picker, an email editor shown only for VK
 * logins, and a remove-avatar link, and the button row gets a remove-account button. openHandler
 * creates the label and toggle styles and leftTable before it calls addSettingButton, because
 * every row reads them and would find them null if called earlier. Clicking any toggle stores its
 * value at once and then re-applies the stored music state.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.Teleports;
import com.garririx.domain.Credentials;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.payment.Billing;
import com.garririx.platform.LoginManager;

public class SettingsWindow extends DefaultWindow {

    /**
     * Supplies the stored state for each toggle and the language, and receives every change as
     * soon as the user makes it.
     */
    private final LocalSettings settings = LocalSettings.getInstance();
    private final Assets assets = Assets.getInstance();
    private final Billing billing = Billing.getInstance();
    /**
     * Two-column grid of label and toggle pairs; each addSettingButton call fills one row and ends
     * it with row().
     */
    private Table leftTable;
    /**
     * Style shared by every toggle row; openHandler assigns it before the first row is added.
     */
    private ImageButton.ImageButtonStyle imageButtonStyle;
    private Label.LabelStyle labelStyle;
    /**
     * Atlas handed in by the caller; it supplies the two radio-button frames used for the toggles.
     */
    private TextureAtlas mainMenuAtlas;

    public SettingsWindow(TextureAtlas mainMenuAtlas) {
        this.mainMenuAtlas = mainMenuAtlas;
    }

    /**
     * Adds a label and a radio-style ImageButton bound to one setting key, with its checked state
     * taken from settings.get using defaultValue as the fallback argument.
     */
    private void addSettingButton(String text, final String settingName, final boolean defaultValue) {

        Label label = new Label(text, labelStyle);
        leftTable.add(label).expandX().left();

        final ImageButton button = new ImageButton(imageButtonStyle);
        button.setChecked(settings.get(settingName, defaultValue));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Button's own click handling has already flipped the checked state when this
                // listener runs, so isChecked is the new value to store.
                settings.enable(settingName, button.isChecked());

                // Music is re-synced after every toggle, not only the music row, so toggling
                // vibration also resumes music when the stored music flag is true.
                if (settings.get("music", true)) {
                    soundSystem.music.resume();
                } else {
                    soundSystem.music.pause();
                }
            }
        });
        leftTable.add(button).expandX().row();
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.settings.title"));

        // Defaults apply to each cell later added to the content table, including the left and
        // right columns added at the end.
        getContentTable().defaults().padLeft(12).padRight(12).padBottom(20).padTop(20);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont().arialBold16;
        labelStyle.fontColor = Color.WHITE;

        imageButtonStyle = new ImageButton.ImageButtonStyle();
        // Unchecked toggles show frame 0002 and checked toggles show frame 0001.
        imageButtonStyle.up = new TextureRegionDrawable(mainMenuAtlas.findRegion("radio_btn0002"));
        imageButtonStyle.checked = new TextureRegionDrawable(mainMenuAtlas.findRegion("radio_btn0001"));

        leftTable = new Table();
        leftTable.defaults().space(10);

        // Level icons default to off; the other four settings default to on when nothing is stored
        // yet.
        addSettingButton(model.lang.get("window.settings.auto_open_chat"), "chat-auto-open", true);
        addSettingButton(model.lang.get("window.settings.vibration"), "vibration-in-battle", true);
        addSettingButton(model.lang.get("window.settings.sound"), "sound", true);
        addSettingButton(model.lang.get("window.settings.music"), "music", true);
        addSettingButton(model.lang.get("window.settings.level_icons"), "level_icons", false);

        final Table rightTable = new Table();
        rightTable.defaults().space(10).pad(10);

        final TextureAtlas atlas = assets.getCommonAtlas();

        SelectBox.SelectBoxStyle selectBoxStyle = new SelectBox.SelectBoxStyle();
        selectBoxStyle.background = assets.getNinePatchDrawable(atlas, "select_box", 4, 28, 2, 2);
        selectBoxStyle.font = assets.getFont().arialBold14;
        selectBoxStyle.fontColor = Color.WHITE;

        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.background = assets.getNinePatchDrawable(atlas, "message_text_bg", 4, 4, 2, 2);


        selectBoxStyle.scrollStyle = scrollPaneStyle;
        // Dropdown list uses the same bold 14 font, with a gray-tinted selection highlight.
        selectBoxStyle.listStyle = new List.ListStyle(assets.getFont().arialBold14, Color.WHITE, Color.WHITE, assets.getNinePatchDrawable(atlas, "text-field-selection", 2, 1, 1, 1).tint(Color.GRAY));

        final SelectBox<String> selectLanguage = new SelectBox<String>(selectBoxStyle);
        Array<String> list = new Array<String>();
        // Only these two language codes are offered, in this order in the dropdown.
        list.add("ru");
        list.add("en");
        selectLanguage.setItems(list);
        // Preselects the stored language so the box opens showing the current choice.
        selectLanguage.setSelected(settings.getLang());

        selectLanguage.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                String language = selectLanguage.getSelected();
                // Choice is saved as soon as the selection changes; nothing in this window is
                // rebuilt from it.
                settings.save("language", language);
            }
        });

        Table languageTable = new Table();
        languageTable.add(new Label(model.lang.get("window.settings.language"), labelStyle)).expandX().left();
        languageTable.add(selectLanguage);
        rightTable.add(languageTable).width(180).expand().left().top().row();

        // Login credentials come from the running application's context, reached by casting the
        // application listener to Teleports.
        Credentials credentials = ((Teleports) Gdx.app.getApplicationListener()).context.getCredentials();

        // Email editor is built only for the two VK login types; for other logins the right column
        // has no email row.
        if (credentials.getType() == LoginManager.ServiceType.VKONTAKTE || credentials.getType() == LoginManager.ServiceType.VK_ID) {
            Table emailTable = new Table();
            emailTable.setBackground(assets.getNinePatchDrawable(atlas, "message_text_bg", 4, 4, 2, 2));
            emailTable.pad(8);
            emailTable.defaults().space(6);
            emailTable.add(new Label("Email:", labelStyle)).padRight(6);

            final TextureAtlas ui = assets.get("ui/common.atlas");

            TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
            textFieldStyle.cursor = Component.getNinePatchDrawable(ui, "cursor", 1, 1, 1, 1).tint(Color.BLACK);
            textFieldStyle.selection = Component.getNinePatchDrawable(ui, "text-field-selection", 1, 1, 1, 1).tint(Color.BLACK);
            textFieldStyle.font = assets.getFont().arialBold16;
            textFieldStyle.fontColor = Color.valueOf("#15344A");
            textFieldStyle.background = Component.getNinePatchDrawable(ui, "text-field-background", 1, 1, 1, 1);

            // Field starts with the player's current email from the model.
            final TextField email = new TextField(model.player.email, textFieldStyle);
            // 254 characters is the longest text the field will accept.
            email.setMaxLength(254);
            emailTable.add(email).width(120).row();

            TextButton copy = new TextButton(model.lang.get("window.settings.save"), getSkin(), "yellow-btn");
            // Label ignores touches so presses on the text reach the button itself.
            copy.getLabel().setTouchable(Touchable.disabled);

            copy.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // Sends the field's current text through the command layer, then closes the
                    // settings window.
                    Commander.getInstance().PlayerUpdateEmail(email.getText());
                    closeHandler();
                }
            });

            emailTable.row();
            emailTable.add(copy).colspan(2).padTop(10);

            rightTable.add(emailTable).row();
        }

        TextButton removeAccountButton = new TextButton(model.lang.get("window.settings.remove_account"), assets.getUi().redButtonStyle);
        removeAccountButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Pressing the button only shows a warning built from the temporarily-unavailable
                // text key; no account request is sent from here.
                WarningWindow window = WarningWindow.create(
                        WarningWindow.Type.WARNING,
                        "window.settings.remove_account",
                        "window.settings.remove_account.temp_unavailable",
                        "window.confirm.ok");

                WindowManager.getInstance().open(window, true);
            }
        });

        getButtonTable().add(removeAccountButton);
        getButtonTable().padBottom(6);

        // Remove-avatar link appears only when the player has at least one avatar.
        if (model.player.avatars.size > 0) {
            TextButton.TextButtonStyle removeAvatarStyle = new TextButton.TextButtonStyle();
            removeAvatarStyle.font = assets.getFont().arialBold16;
            removeAvatarStyle.fontColor = Color.GRAY;

            TextButton removeAvatar = new TextButton(model.lang.get("window.settings.remove_avatar"), removeAvatarStyle);
            removeAvatar.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    WindowManager.getInstance().open(new RemoveAvatarWindow(), true);
                }
            });

            // Added last, so it sits below the language row and any email block.
            rightTable.add(removeAvatar).expandX().center();
        }

        // Left column goes first and right column second, placing them side by side in one row.
        getContentTable().add(leftTable).pad(20).padTop(20);
        getContentTable().add(rightTable).pad(20).padTop(20).fillY();
    }

}
