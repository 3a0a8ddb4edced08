package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.game.screens.LoginScreen;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Constants;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.windows.menu.NotificationWindow;
import com.garririx.game.windows.menu.SettingsWindow;
import com.garririx.game.windows.warning.WarningWindow;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gameserver.Account;

/** The settings and notification windows of the main menu (removing a character is in CharactersTest). */
public class SettingsTest extends JobTest {

    private final LocalSettings settings = LocalSettings.getInstance();
    private Preferences prefs;
    private Map<String, Object> saved;

    /** The settings are kept on the device for later tests and launches: each test leaves them as it found them. */
    @Before
    public void keepSettings() {
        prefs = (Preferences) GameHarness.field(settings, "prefs");
        saved = new HashMap<String, Object>(prefs.get());
    }

    @After
    public void restoreSettings() {
        prefs.clear();
        prefs.put(saved);
        prefs.flush();
    }

    /** Each toggle flips its stored setting; the window shows the stored values when opened again. */
    @Test
    public void toggles() {
        SettingsWindow window = openSettings(h.toMenu());
        assertNull("no e-mail field for a Google account", h.find(TextField.class, f -> f.isDescendantOf(window)));
        String[] keys = { "chat-auto-open", "vibration-in-battle", "sound", "music", "level_icons" };
        boolean[] defaults = { true, true, true, true, false };
        java.util.List<ImageButton> toggles = h.findAll(ImageButton.class, b -> b.isDescendantOf(window) && b != closeButton(window));
        assertEquals(keys.length, toggles.size());
        for (int i = 0; i < keys.length; i++) {
            boolean before = settings.get(keys[i], defaults[i]);
            assertEquals(keys[i], before, toggles.get(i).isChecked());
            h.click(toggles.get(i));
            assertEquals(keys[i], !before, settings.get(keys[i], defaults[i]));
        }
        assertTrue(!settings.music() && !settings.sound() && !settings.chatAutoOpen() && settings.levelIcons());

        h.click(closeButton(window));
        SettingsWindow again = openSettings(h.screen(MainMenuScreen.class));
        java.util.List<ImageButton> shown = h.findAll(ImageButton.class, b -> b.isDescendantOf(again) && b != closeButton(again));
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], !defaults[i], shown.get(i).isChecked());
        }
    }

    /** The language picked is stored; nothing changes now, the next start shows the game in it. */
    @Test
    public void chooseLanguage() throws Exception {
        SettingsWindow window = openSettings(h.toMenu());
        String other = settings.getLang().equals("ru") ? "en" : "ru";
        String titleNow = lang("window.settings.title");
        SelectBox<?> box = h.find(SelectBox.class, b -> b.isDescendantOf(window));
        h.click(box);
        @SuppressWarnings("unchecked")
        List<String> list = h.await(List.class, l -> true);
        int index = list.getItems().indexOf(other, false);
        Vector2 p = list.localToStageCoordinates(new Vector2(list.getWidth() / 2,
                list.getHeight() - (index + 0.5f) * list.getItemHeight()));
        list.getStage().stageToScreenCoordinates(p);
        h.tap((int) p.x, (int) p.y);

        assertEquals(other, box.getSelected());
        assertEquals(other, settings.getLang());
        assertEquals("not re-translated now", titleNow, lang("window.settings.title"));
        // A restart loads the texts anew; the harness keeps the loaded assets, so the texts are dropped first.
        dropTexts();
        try {
            h.launch(h.uid);
            h.screen(MainMenuScreen.class);
            assertEquals(bundle(other).getProperty("window.settings.title"), lang("window.settings.title"));
        } finally {
            dropTexts();
        }
    }

    /** A VK player types an e-mail and saves it; the server keeps it and the window closes. */
    @Test
    public void changeEmail() {
        SettingsWindow window = openSettings(toMenuWithVk());
        h.click(h.find(TextField.class, f -> f.isDescendantOf(window)));
        h.type("me@example.com");
        h.clickText(lang("window.settings.save"));

        Account account = h.onServer(() -> h.server.state.account("vk:" + h.uid));
        h.until("the e-mail on the server", () -> h.onServer(() -> account.email).equals("me@example.com"));
        h.until("the e-mail in the client", () -> "me@example.com".equals(Model.getInstance().player.email));
        assertNull(h.find(SettingsWindow.class));
    }

    /** Check: an e-mail another account uses is refused; the menu says so. */
    @Test
    public void emailUsedByAnotherAccount() {
        synchronized (h.server) {
            h.server.state.createAccount("vk:" + GameHarness.newUid()).email = "taken@example.com";
        }
        SettingsWindow window = openSettings(toMenuWithVk());
        h.click(h.find(TextField.class, f -> f.isDescendantOf(window)));
        h.type("taken@example.com");
        h.clickText(lang("window.settings.save"));

        assertNotNull(h.await(Label.class, l -> l.textEquals(lang("window.error.email_already_used"))));
        assertEquals("", h.onServer(() -> h.server.state.account("vk:" + h.uid).email));
    }

    /** Deleting the account only tells it is unavailable; the account stays. */
    @Test
    public void removeAccountIsUnavailable() {
        openSettings(h.toMenu());
        h.clickText(lang("window.settings.remove_account"));

        assertNotNull(h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.settings.remove_account"))));
        assertTrue(h.shows(lang("window.settings.remove_account.temp_unavailable")));
        h.sync();
        assertNotNull(h.account());
    }

    /** Game notifications are stored on; personal ones off sends an empty token, on sends the token again. */
    @Test
    public void notifications() {
        MainMenuScreen menu = h.toMenu();
        h.game.context.getPushService().setToken("push-1");
        h.until("the token on the server", () -> h.onServer(() -> h.account().pushToken).equals("push-1"));
        NotificationWindow window = openNotifications(menu);
        java.util.List<ImageButton> toggles = h.findAll(ImageButton.class, b -> b.isDescendantOf(window) && b != closeButton(window));

        h.click(toggles.get(0));
        assertTrue(settings.get(LocalSettings.GAME_NOTIFICATIONS, false));
        h.click(toggles.get(1));
        h.until("personal notifications off on the server", () -> h.onServer(() -> h.account().pushToken).isEmpty());
        assertTrue(!settings.get(LocalSettings.PLAYER_NOTIFICATIONS, true));
        h.click(toggles.get(1));
        h.until("personal notifications on again", () -> h.onServer(() -> h.account().pushToken).equals("push-1"));
    }

    /** Check: without a push token the personal toggle is disabled; a tap on it changes and sends nothing. */
    @Test
    public void personalNotificationsWithoutToken() {
        NotificationWindow window = openNotifications(h.toMenu());
        ImageButton personal = h.findAll(ImageButton.class, b -> b.isDescendantOf(window) && b != closeButton(window)).get(1);
        assertTrue(personal.isDisabled());
        h.click(personal);
        h.sync();
        assertTrue(personal.isChecked());
        assertEquals("", h.onServer(() -> h.account().pushToken));
    }

    private static SettingsWindow openSettings(MainMenuScreen menu) {
        h.click((Actor) GameHarness.field(menu, "settingsBtn"));
        return h.await(SettingsWindow.class, w -> true);
    }

    private static NotificationWindow openNotifications(MainMenuScreen menu) {
        h.click(h.find(ImageButton.class, b -> b.getStyle().up instanceof TextureRegionDrawable
                && ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) b.getStyle().up).getRegion()).name.startsWith("notif_icon")));
        return h.await(NotificationWindow.class, w -> true);
    }

    /** A first-time user who signs in with VK (which has an e-mail in the settings). */
    private static MainMenuScreen toMenuWithVk() {
        h.launch(null);
        h.screen(LoginScreen.class);
        h.clickText("VKontakte");
        MainMenuScreen menu = h.screen(MainMenuScreen.class);
        h.sync();
        h.closeWindows();
        return menu;
    }

    private static Actor closeButton(Table window) {
        return (Actor) GameHarness.field(window, "closeButton");
    }

    /** Each launch loaded the texts once more (a reference each): all are let go. */
    private static void dropTexts() {
        while (Assets.getInstance().isLoaded(Constants.DEFAULT_BUNDLE_PATH)) {
            Assets.getInstance().unload(Constants.DEFAULT_BUNDLE_PATH);
        }
    }

    private static Properties bundle(String lang) throws Exception {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(SettingsTest.class.getResourceAsStream("/i18n/bundle_" + lang + ".properties"),
                StandardCharsets.UTF_8));
        return properties;
    }
}
