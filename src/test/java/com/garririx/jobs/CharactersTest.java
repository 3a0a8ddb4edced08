package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.garririx.domain.Model;
import com.garririx.game.screens.CreateCharacterScreen;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.menu.EmptySlot;
import com.garririx.game.windows.menu.FractionButton;
import com.garririx.game.windows.menu.LockedSlot;
import com.garririx.game.windows.menu.RemoveAvatarWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Cmd;

import org.junit.Test;

import gameserver.Account;
import gameserver.Avatar;

/** The main menu and the characters. */
public class CharactersTest extends JobTest {

    /** A card per character, an empty slot per free slot, then locked slots priced by the slots owned. */
    @Test
    public void menuShowsCharactersFreeAndLockedSlots() {
        h.toMenu(account -> h.addAvatar(account, "Alpha", "osion"));

        assertEquals(1, h.findAll(AvatarSlot.class, s -> s.getAvatar().name.equals("Alpha")).size());
        assertEquals(1, h.findAll(EmptySlot.class, s -> true).size());
        assertEquals(3, h.findAll(LockedSlot.class, s -> true).size());
        assertTrue("slot price 2 x 25", h.shows("50"));
    }

    /** Pick a faction, type a name, create; the server makes the character and the menu shows its card. */
    @Test
    public void createCharacter() {
        openCreateScreen();
        pickFaction("weyland");
        h.click(h.find(TextField.class));
        h.type("Hero_1");
        h.clickText("Создать");
        h.screen(MainMenuScreen.class);

        Avatar made = h.onServer(() -> h.account().avatars.isEmpty() ? null : h.account().avatars.get(0));
        assertNotNull("the server made the character", made);
        assertEquals("Hero_1", made.name);
        assertEquals(2, made.fractionId);
        assertNotNull(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Hero_1")));
    }

    /** Checks: an empty, a too short and an invalid name get their warning and nothing is sent. */
    @Test
    public void createCharacterWarnsAboutBadNames() {
        openCreateScreen();
        pickFaction("osion");
        TextField field = h.find(TextField.class);
        // typed on, one part after the other: "", "ab", "ab-cd"
        String[][] cases = { { "", "menu.avatar.name_length" }, { "ab", "menu.avatar.name_length" },
                { "-cd", "avatar.name.error" } };
        for (String[] c : cases) {
            h.click(field);
            h.type(c[0]);
            h.clickText("Создать");
            assertNotNull("warning for \"" + field.getText() + "\"", h.label(lang(c[1])));
            h.closeWindows();
        }
        h.frame();
        assertTrue(h.onServer(() -> h.account().avatars.isEmpty()));
        assertTrue(h.game.getScreen() instanceof CreateCharacterScreen);
    }

    /** Escape, or Android's Back, on the creation screen goes back to the menu; nothing is made. */
    @Test
    public void cancelCharacterCreation() {
        openCreateScreen();
        h.key(Input.Keys.ESCAPE);
        h.screen(MainMenuScreen.class);
        h.click(h.find(EmptySlot.class));
        h.screen(CreateCharacterScreen.class);
        h.key(Input.Keys.BACK);
        h.screen(MainMenuScreen.class);

        h.sync();
        assertTrue(h.onServer(() -> h.account().avatars.isEmpty()));
        assertEquals(2, h.findAll(EmptySlot.class, s -> true).size());
    }

    /** A locked slot is bought after confirming; the server takes 50 crystals and the slot becomes free. */
    @Test
    public void buySlot() {
        h.toMenu();
        h.click(h.find(LockedSlot.class));
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());

        h.until("the bought slot", () -> h.findAll(EmptySlot.class, s -> true).size() == 3);
        assertEquals(3, (int) h.onServer(() -> h.account().availNumAvatars));
        assertEquals(50, (int) h.onServer(() -> h.account().crystals));
        assertEquals(50, Model.getInstance().player.crystals);
    }

    /** Check: without the crystals the "need more crystals" window opens and nothing is bought. */
    @Test
    public void buySlotWithoutCrystals() {
        h.toMenu(account -> account.crystals = 10);
        h.click(h.find(LockedSlot.class));
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());

        assertNotNull(h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.bank.title"))));
        h.frame();
        assertEquals(2, (int) h.onServer(() -> h.account().availNumAvatars));
        assertEquals(2, h.findAll(EmptySlot.class, s -> true).size());
    }

    /** Tapping a card enters the game: the server puts the character into its zone, the map opens. */
    @Test
    public void enterTheGame() {
        h.toMenu(account -> h.addAvatar(account, "Walker", "weyland"));
        h.click(h.find(AvatarSlot.class));
        h.screen(MapScreen.class);

        Avatar walker = h.avatar();
        assertEquals("Walker", walker.name);
        assertNotNull("online on the server", h.onServer(() -> h.server.online(walker.id)));
        h.until("the zone", () -> Model.getInstance().zone.zoneId == walker.zoneId);
    }

    /**
     * The character is in the game on another device (Error 123, shown by the menu only); the window's button
     * ends that session on the server, and the next tap on the card enters the game.
     */
    @Test
    public void alreadyInTheGameElsewhere() throws Exception {
        h.toMenu(account -> h.addAvatar(account, "Twin", "weyland"));
        Avatar twin = h.onServer(() -> h.account().avatars.get(0));
        try (OtherPlayer device = new OtherPlayer(h, twin)) {
            h.click(h.find(AvatarSlot.class));
            WarningWindow window = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.error")));
            assertNotNull(h.find(Label.class, l -> l.isDescendantOf(window)
                    && l.textEquals(lang("window.error.double_auth.message"))));
            assertTrue(h.game.getScreen() instanceof MainMenuScreen);
            h.click(window.getActionButton());

            device.next(Cmd.SessionClosed, data -> data);
            h.until("the other session ended", () -> h.onServer(() -> h.server.online(twin.id)) == null);
        }
        h.click(h.find(AvatarSlot.class));
        h.screen(MapScreen.class);
        assertNotNull(h.onServer(() -> h.server.online(twin.id)));
    }

    /** Type the name in settings / remove character, confirm the price; the server removes it, the card goes. */
    @Test
    public void deleteCharacter() {
        MainMenuScreen menu = h.toMenu(account -> h.addAvatar(account, "Gone", "osion"));
        h.click((Actor) GameHarness.field(menu, "settingsBtn"));
        h.clickText(lang("window.settings.remove_avatar"));
        RemoveAvatarWindow window = h.await(RemoveAvatarWindow.class, w -> true);
        h.click(h.find(TextField.class, f -> f.isDescendantOf(window)));
        h.type("gone");
        h.clickText(lang("window.remove_avatar.confirm"));
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());

        h.until("the card to go", () -> h.find(AvatarSlot.class) == null);
        Account account = h.account();
        assertTrue(h.onServer(() -> account.avatars.isEmpty()));
        assertEquals(50, (int) h.onServer(() -> account.crystals));
        assertEquals(2, h.findAll(EmptySlot.class, s -> true).size());
    }

    private static void openCreateScreen() {
        h.toMenu();
        h.click(h.find(EmptySlot.class));
        h.screen(CreateCharacterScreen.class);
    }

    private static void pickFaction(String code) {
        FractionButton button = h.find(FractionButton.class, b -> b.getFraction().getCode().equals(code));
        h.click(button);
        h.until("the faction cards to settle", () -> !button.hasActions());
    }
}
