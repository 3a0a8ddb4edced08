/*
 * Each test sets up avatars and their scores on the server, enters with a viewing avatar, opens
 * the rating window from the HUD, and checks the labels or cards it shows. The first test switches
 * between tabs and time ranges. The second uses the invite and message buttons on the cards of top
 * players. After each test all windows are closed, so no window from one test stays attached to
 * the shared Model in the next.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.hud.MapHud;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.action.AvatarSlotWithButton;
import com.garririx.game.windows.massage.SendMessageWidget;
import com.garririx.game.windows.rating.RatingWindow;
import com.garririx.game.windows.warning.WarningWindow;

import org.junit.After;
import org.junit.Test;

import gameserver.Avatar;
import gameserver.ClanRecord;
import gameserver.GuildTaskHandler;

/** Viewing the ratings and acting on the top players. */
public class RatingTest extends JobTest {

    /** Windows left open would keep listening to the Model, which outlives a launch. */
    @After
    public void closeWindows() {
        // Closing every window ends their listening to the Model, which stays alive across
        // launches.
        WindowManager.getInstance().closeAll();
    }

    /** The HUD rating button shows the server's ratings: players online, clans, experience, hunting of all time. */
    @Test
    public void viewRatings() {
        Avatar ace = Social.newAvatar(h, "Ace", "osion");
        // The lambda returns the `put` result only so that it yields a value, as `onServer`
        // lambdas do here.
        h.onServer(() -> {
            ace.experience = 90000;
            ace.level = 9;
            ace.wins = 4;
            // The 40 hunting points are stored by task type id, looked up by the name "hunting".
            return ace.taskScores.put(GuildTaskHandler.taskType(h.server.data, "hunting").getId(), 40);
        });
        Social.clan(h, "ACE", "Aces", ace);
        // A separate avatar views the ratings, so Ace is seen only through the rating lists.
        openRatings(Social.newAvatar(h, "Viewer", "weyland"));
        // The online tab's label is the text followed by a space and the number of players.
        assertNotNull(h.find(Label.class, l -> l.getText().toString().startsWith(lang("window.rating.online") + " ")));

        h.clickText(lang("window.rating.btn.clan"));
        assertNotNull(h.label("[ACE]Aces"));
        h.clickText(lang("window.rating.btn.experiance"));
        assertNotNull(h.label("Ace[9]"));
        assertNotNull(h.label("90000"));
        h.clickText(lang("window.rating.btn.hunting"));
        // The hunting tab opens on the current month, where Ace has no score.
        assertNull("nothing this month", h.label("Ace[9]"));
        // The all-time range shows the stored 40 points.
        h.clickText("Все время");
        assertNotNull(h.label("Ace[9]"));
        assertNotNull(h.label("40"));
    }

    /** The top players' cards: a clan master invites one of the own faction (not of the other) and writes to one. */
    @Test
    public void actOnTopPlayers() {
        Avatar master = Social.newAvatar(h, "Warlord", "osion");
        ClanRecord clan = Social.clan(h, "WAR", "Warriors", master);
        Avatar ally = Social.newAvatar(h, "Ally", "osion");
        Avatar enemy = Social.newAvatar(h, "Enemy", "weyland");
        h.onServer(() -> {
            ally.experience = 2000000;
            // Experience of two million and one million puts both avatars among the top players.
            return enemy.experience = 1000000;
        });
        openRatings(master);
        h.clickText(lang("window.rating.btn.avatars"));
        AvatarSlotWithButton allyCard = card("Ally");
        AvatarSlotWithButton enemyCard = card("Enemy");
        // Only a player of the master's own faction gets a visible invite button.
        assertTrue(allyCard.inviteBtn.isVisible());
        assertFalse(enemyCard.inviteBtn.isVisible());

        Social.clickVisiblePart(h, allyCard.inviteBtn);
        Label info = Social.awaitText(h, lang("window.clan.invite.info"));
        // The invitation is checked on the server's clan record, not just in the info text.
        h.until("the invitation on the server", () -> h.onServer(() -> clan.invitation(ally.id) != null));
        // The info warning is closed so it does not cover the enemy card.
        h.click(h.find(WarningWindow.class, info::isDescendantOf).getActionButton());

        Social.clickVisiblePart(h, enemyCard.messageBtn);
        SendMessageWidget widget = h.await(SendMessageWidget.class, w -> true);
        // The message widget opens with the card's name already in its field.
        assertEquals("Enemy", h.find(TextField.class, f -> f.isDescendantOf(widget)).getText());
    }

    private static void openRatings(Avatar avatar) {
        // Entry notices are closed before the rating button is clicked.
        Social.enter(h, avatar);
        h.closeWindows();
        h.click(h.find(MapHud.class).ratingBtn);
        h.await(RatingWindow.class, w -> true);
    }

    private static AvatarSlotWithButton card(String name) {
        // The card's avatar is in a private field, read by reflection to pick the card by name.
        return h.await(AvatarSlotWithButton.class, s -> ((AvatarData) GameHarness.field(s, "avatar")).name.equals(name));
    }
}
