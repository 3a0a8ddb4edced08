package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.gift.ActivatedGiftWindow;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.menu.RulesWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.net.Connection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Set;

import org.junit.Test;

import gameserver.Account;
import gameserver.GiftHandler;
import gameserver.Session;

/** Gifts shown on the menu, the rules, leaving the game, leaving the map for the menu. */
public class MenuTest extends JobTest {

    /** A gift granted while away is announced after the login: the menu opens a window with its contents. */
    @Test
    public void activatedGiftShowsOnTheMenu() {
        String uid = GameHarness.newUid();
        synchronized (h.server) {
            GiftHandler.grant(h.server, h.server.state.createAccount("google:" + uid), GiftHandler.LEVEL_GIFT);
        }
        h.launch(uid);
        h.screen(MainMenuScreen.class);

        ActivatedGiftWindow gift = h.await(ActivatedGiftWindow.class, w -> true);
        assertEquals(1, h.findAll(ActivatedGiftWindow.class, w -> true).size());
        assertNotNull("its 30 energy", h.find(Label.class, l -> l.isDescendantOf(gift) && l.textEquals("x30")));
        assertTrue(h.onServer(() -> h.account().unannouncedGifts.isEmpty()));
    }

    /** The rules button opens the rules; their button closes them. */
    @Test
    public void rules() {
        h.toMenu();
        h.clickText(lang("menu.rules"));
        RulesWindow rules = h.await(RulesWindow.class, w -> true);
        assertTrue(rules.getTitleLabel().textEquals(lang("window.rules.title")));
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(rules) && l.textEquals(lang("window.rules.message"))));

        h.clickText(lang("window.rules.answer"));
        h.until("the rules to close", () -> !WindowManager.getInstance().hasOpenedWindow());
    }

    /** Exit closes the socket (the server loses the session), signs out (the key is cleared) and exits. */
    @Test
    @SuppressWarnings("unchecked")
    public void exitSignsOut() throws Exception {
        h.toMenu();
        Account account = h.account();
        try {
            assertTrue("exits", exits(() -> h.clickText(lang("menu.exit"))));
            assertNull(h.credentials.getKey());
            assertFalse(h.credentials.isValid());
            assertFalse(h.game.connection.isConnected());
            h.until("the server to lose the session", () -> h.onServer(() ->
                    ((Set<Session>) GameHarness.field(h.server, "sessions")).stream().noneMatch(s -> s.account == account)));
        } finally {
            renewConnection();
        }
    }

    /** Back on the menu asks first; the answer exits without signing out. */
    @Test
    public void backOnTheMenuAsksThenExits() {
        h.toMenu();
        h.key(Input.Keys.BACK);
        WarningWindow confirm = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.confirm.close")));

        assertTrue("exits", exits(() -> h.click(confirm.getActionButton())));
        assertNotNull("not signed out", h.credentials.getKey());
    }

    /** Escape on the map asks first; the answer closes the character's session on the server; the menu opens
     * with the character's card current (its level reached on the map). */
    @Test
    public void escapeOnTheMapGoesBackToTheMenu() {
        h.toMap("Homer", "osion");
        long id = h.avatar().id;
        h.onServer(() -> h.avatar().level = 2);
        h.key(Input.Keys.ESCAPE);
        h.click(h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.confirm.exit"))).getActionButton());

        h.screen(MainMenuScreen.class);
        assertNull("out of the game on the server", h.onServer(() -> h.server.online(id)));
        assertNotNull(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Homer") && s.getAvatar().level == 2));
    }

    /** Runs the action with Gdx.app.exit() recorded, not passed on (the harness's app would only stop a loop it never runs). */
    private static boolean exits(Runnable action) {
        Application real = Gdx.app;
        boolean[] exit = { false };
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("exit")) {
                        exit[0] = true;
                        return null;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        try {
            action.run();
        } finally {
            Gdx.app = real;
        }
        return exit[0];
    }

    /** Exit shuts the process-wide connection's event loop down for good, as the app ends; later launches need a new one. */
    private static void renewConnection() throws Exception {
        Connection fresh = new Connection();
        Field instance = Connection.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, fresh);
        Field used = Commander.class.getDeclaredField("connection");
        used.setAccessible(true);
        used.set(Commander.getInstance(), fresh);
    }
}
