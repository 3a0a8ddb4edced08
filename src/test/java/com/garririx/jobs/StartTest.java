package com.garririx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garririx.domain.Model;
import com.garririx.game.screens.LoadingScreen;
import com.garririx.game.screens.LoginScreen;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.storage.Storage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import gameserver.Account;

/** Jobs S1, S4, S5, S7: start, sign in, register, static content and the character list. */
public class StartTest {

    private static GameHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GameHarness.start();
    }

    @AfterClass
    public static void stop() {
        h.stop();
    }

    /** S4 + S5 + S7: a first-time user signs in; the unknown account is registered and the menu opens. */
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

    /** S1 + S4: a remembered account skips the login screen and logs in straight to its characters. */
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
}
