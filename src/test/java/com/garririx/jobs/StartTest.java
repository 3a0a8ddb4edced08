package com.garririx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Timer;
import com.garririx.domain.Model;
import com.garririx.game.hud.ChatPanel;
import com.garririx.game.screens.LoadingScreen;
import com.garririx.game.screens.LoginScreen;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;

import java.net.ServerSocket;

import org.junit.Test;

import gameserver.Account;
import gameserver.Session;

/** Start, sign in, register, static content and the character list, connection and session. */
public class StartTest extends JobTest {

    /** A first-time user signs in; the unknown account is registered and the menu opens. */
    @Test
    public void newPlayerSignsUpAndReachesTheMainMenu() {
        h.launch(null);
        h.screen(LoginScreen.class);
        h.clickText("Google");
        h.screen(MainMenuScreen.class);

        Account account = h.account();
        assertNotNull("the server registered the account", account);
        assertEquals(account.id, Model.getInstance().player.id);
        assertEquals(account.crystals, Model.getInstance().player.crystals);
        assertNotNull("static content was parsed", Storage.getInstance().faction.getFactionByCode("osion"));
        assertTrue(Model.getInstance().player.isAvatarsReceived());
    }

    /** A remembered account skips the login screen and logs in straight to its characters. */
    @Test
    public void rememberedAccountLogsInToItsCharacters() {
        String uid = GameHarness.newUid();
        Account account;
        synchronized (h.server) {
            account = h.server.state.createAccount("google:" + uid);
            account.availNumAvatars = 2;
            h.addAvatar(account, "Veteran", "weyland");
        }
        h.launch(uid);
        assertTrue(h.game.getScreen() instanceof LoadingScreen);
        h.screen(MainMenuScreen.class);

        assertEquals(account.id, Model.getInstance().player.id);
        assertNotNull(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Veteran")));
        assertTrue(h.shows("Veteran"));
    }

    /** The server rejects the sign-in's token (Error 111, not shown as an error); back to the login screen. */
    @Test
    public void rejectedTokenGoesBackToTheLoginScreen() {
        h.launch(null);
        LoginScreen login = h.screen(LoginScreen.class);
        System.setProperty("teleports.account.token", "");
        h.clickText("Google");
        h.screen(LoadingScreen.class);
        h.until("the login screen again", () -> h.game.getScreen() instanceof LoginScreen && h.game.getScreen() != login);

        assertNull("no account made", h.account());
        assertFalse(WindowManager.getInstance().hasOpenedWindow());
    }

    /** No server to connect to: the loading screen shows its "failed to connect" panel and logs in to nothing. */
    @Test
    public void noServerShowsTheConnectionPanel() throws Exception {
        String port = System.getProperty("teleports.server.port");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("teleports.server.port", String.valueOf(closed));
        try {
            h.launch(GameHarness.newUid());
            h.until("the panel", () -> h.shows(
                    "Failed to connect to the server, check your internet connection and restart the game!"));
        } finally {
            System.setProperty("teleports.server.port", port);
        }
        assertTrue(h.game.getScreen() instanceof LoadingScreen);
        assertFalse(h.game.connection.isConnected());
    }

    /**
     * The server drops the connection while on the map; the next thing sent (a chat line) finds it gone: the
     * client says so, connects again, logs in and selects the character again, still on its map.
     */
    @Test
    public void reconnectAfterTheConnectionIsLost() {
        MapScreen map = h.toMap("Roamer", "osion");
        long id = h.avatar().id;
        Session dropped = h.onServer(() -> h.server.online(id));
        dropped.channel.close().syncUninterruptibly();
        h.until("the client to see the socket closed", () -> !h.game.connection.isConnected());
        ChatPanel chat = h.await(ChatPanel.class, p -> true);
        h.click(h.find(TextField.class, f -> f.isDescendantOf(chat)));
        h.type("anyone?");
        h.click(h.find(ImageButton.class, b -> b.isDescendantOf(chat)));

        assertNotNull(h.await(Label.class, l -> l.textEquals("Connection lost, reconnecting...")));
        h.until("the character in the game again", () -> h.onServer(() -> {
            Session s = h.server.online(id);
            return s != null && s != dropped;
        }));
        assertTrue(h.game.connection.isConnected());
        assertSame(map, h.game.getScreen());
    }

    /** The keep-alive: 300 s after the login (the game's timer moved on by that) a Ping reaches the server. */
    @Test
    public void pingKeepsTheSessionAlive() {
        h.toMenu();
        int[] pongs = { 0 };
        MessageListener listener = (code, data, packet) -> pongs[0]++;
        Model.getInstance().addListener(listener, Cmd.Pong.getCode());
        try {
            Timer.instance().delay(-300_000);
            // A task scheduled now wakes the timer's thread, which otherwise sleeps up to 5 s.
            Timer.post(new Timer.Task() {
                public void run() {
                }
            });
            h.until("the server's Pong", () -> pongs[0] > 0);
        } finally {
            Model.getInstance().removeListeners(listener);
        }
    }
}
