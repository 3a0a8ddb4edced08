/*
 * Shows a window with two toggles for push notifications, one for game-wide messages and one for
 * personal messages. openHandler builds the styles first, then the rows, because addSettingButton
 * reads labelStyle, imageButtonStyle and leftTable. Each toggle starts from the value saved in
 * LocalSettings and writes its checked state back when clicked. The game toggle subscribes to or
 * leaves the push service's game channel, while the personal toggle sends the push token, or an
 * empty string, to the server through comander.
 */
package com.garririx.game.windows.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.Teleports;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.payment.Billing;
import com.garririx.platform.ApplicationContext;

public class NotificationWindow extends DefaultWindow {

    /**
     * Persistent store that holds both toggle states between sessions.
     */
    private final LocalSettings settings = LocalSettings.getInstance();
    private final Assets assets = Assets.getInstance();
    private final Billing billing = Billing.getInstance();

    /**
     * Atlas passed in by the caller; only read when openHandler builds the radio button images.
     */
    private TextureAtlas mainMenuAtlas;
    private Label.LabelStyle labelStyle;
    private ImageButton.ImageButtonStyle imageButtonStyle;

    /**
     * Two-column table of label and toggle rows, created anew on each openHandler call.
     */
    private Table leftTable;

    public NotificationWindow(TextureAtlas mainMenuAtlas) {
        super();

        this.mainMenuAtlas = mainMenuAtlas;
    }

    /**
     * Adds a label cell and a toggle cell to leftTable and ends the row; the toggle starts checked
     * when the stored value for name is true, or def when nothing is stored yet.
     */
    private ImageButton addSettingButton(String label, String name, boolean def) {
        Label title = new Label(label, labelStyle);
        leftTable.add(title).expandX().left();

        ImageButton button = new ImageButton(imageButtonStyle);
        button.setChecked(settings.get(name, def));
        leftTable.add(button).expandX().row();

        return button;
    }

    @Override
    public void openHandler() {
        setTitle("Уведомления");
        getContentTable().defaults().padLeft(12).padRight(12).padBottom(20).padTop(20);

        labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont().arialBold16;
        labelStyle.fontColor = Color.WHITE;

        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(mainMenuAtlas.findRegion("radio_btn0002"));
        // The checked image is what marks an enabled setting, so the checked state mirrors the
        // stored boolean.
        imageButtonStyle.checked = new TextureRegionDrawable(mainMenuAtlas.findRegion("radio_btn0001"));

        leftTable = new Table();
        leftTable.defaults().space(10);

        // The push service is reached through the ApplicationContext held by the running Teleports
        // listener; the cast holds only while that class is the application listener.
        final ApplicationContext context = ((Teleports) Gdx.app.getApplicationListener()).context;
        final ImageButton notify = addSettingButton("Уведомления игры", "main_notifications", false);
        notify.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                settings.enable("main_notifications", notify.isChecked());

                // Reads back the value just stored, so the subscription always follows the saved
                // setting.
                boolean mainNotifications = settings.get("main_notifications", false);
                if (mainNotifications) {
                    context.getPushService().subscribeGameChannel();
                } else
                    context.getPushService().unsubscribeGameChannel();
            }
        });

        final ImageButton personalNotify = addSettingButton("Личные уведомления", "player_notifications", true);
        personalNotify.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Stops a click from taking effect while no push token exists; see the setDisabled
                // call below.
                if (personalNotify.isDisabled()) return;
                settings.enable("player_notifications", personalNotify.isChecked());

                // Enabled sends the current token to the server and disabled sends an empty
                // string, so the server drops the token instead of keeping a stale one.
                String token = settings.get("player_notifications", true) ? context.getPushService().getToken() : "";
                comander.PlayerUpdateToken(token);

            }
        });
        // Decided once when the window opens; if a token arrives later, the toggle stays disabled
        // until the window is reopened.
        personalNotify.setDisabled(context.getPushService().getToken() == null);

        getContentTable().add(leftTable).pad(20).padTop(20);
    }

}
