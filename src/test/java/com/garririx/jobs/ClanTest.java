/*
 * Drives the clan features of the running game as a player would and checks the results both on
 * screen and in the server's state. Each test sets up avatars and clans on the server through
 * Social, then enters the map as one avatar. It opens the HUD clan button's window, clicks and
 * types through the harness, and polls with until and onServer until the server state matches.
 * OtherPlayer sessions send raw commands before the avatar enters, so offline invitations and
 * applications are waiting on entry. The private helpers at the end carry the shared steps:
 * entering and opening, appending text, dismissing a given warning and finding a row's buttons.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.garririx.domain.Model;
import com.garririx.game.hud.MapHud;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.clan.ClanApplicationsWindow;
import com.garririx.game.windows.clan.ClanExcludeWindow;
import com.garririx.game.windows.clan.ClanExitWindow;
import com.garririx.game.windows.clan.ClanInvitationsWindow;
import com.garririx.game.windows.clan.ClanTopWindow;
import com.garririx.game.windows.clan.ClanWindow;
import com.garririx.game.windows.clan.EditClanSloganWindow;
import com.garririx.game.windows.clan.NewClanWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Cmd;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import gameserver.Avatar;
import gameserver.ClanRecord;
import packet.Chat;
import packet.Clan;

/** The clan list and search, applications, invitations, founding, my clan and its master's tools. */
public class ClanTest extends JobTest {

    /** Windows left open would keep listening to the Model, which outlives a launch. */
    @After
    public void closeWindows() {
        // Runs after every test, failed or not, so the next test's openClans never meets a window
        // left over from this one.
        WindowManager.getInstance().closeAll();
    }

    /** The HUD clan button without a clan lists the clans by rating; a tag search shows one; an unknown tag warns. */
    @Test
    public void browseAndSearch() {
        // Wolfy gets 100 wins before the clans are made, which is what puts Wolves in first place
        // for the "1. [WLF] Wolves" label.
        Avatar wolf = Social.newAvatar(h, "Wolfy", "osion");
        // The assignment is an expression, so the lambda fits the Supplier that onServer takes.
        h.onServer(() -> wolf.wins = 100);
        Social.clan(h, "WLF", "Wolves", wolf);
        Social.clan(h, "BRS", "Bears", Social.newAvatar(h, "Bruin", "osion"));
        // Seeker belongs to no clan, so the HUD button opens the clan list rather than a clan's
        // own window.
        ClanTopWindow window = openClans(Social.newAvatar(h, "Seeker", "osion"), ClanTopWindow.class);
        assertNotNull(h.label("1. [WLF] Wolves"));
        // The position of Bears is not fixed, so only the suffix of its label is matched.
        assertNotNull(h.find(Label.class, l -> l.getText().toString().endsWith(". [BRS] Bears")));
        assertNotNull("the best clan's details", h.label("Wolves"));

        // The tag field and its search button are found as siblings under the same parent, because
        // neither has text to find it by.
        TextField tag = h.find(TextField.class, f -> f.isDescendantOf(window));
        ImageButton search = h.find(ImageButton.class, b -> b.getParent() == tag.getParent());
        // The tag is typed in lower case, and the test expects it to find BRS all the same.
        typeInto(tag, "brs");
        h.click(search);
        Social.awaitText(h, "Bears");

        // typeInto puts the caret at the end, so three backspaces erase "brs" before the unknown
        // tag ZZZ is typed.
        typeInto(tag, "\b\b\bZZZ");
        h.click(search);
        Social.awaitText(h, lang("window.error.clan_search.message"));
    }

    /** "Send application" on the clan's details reaches the clan; an info window says so. */
    @Test
    public void applyFromTheList() {
        ClanRecord clan = Social.clan(h, "LNX", "Lynxes", Social.newAvatar(h, "Lynx", "osion"));
        Avatar me = Social.newAvatar(h, "Hopeful", "osion");
        openClans(me, ClanTopWindow.class);
        TextField tag = h.find(TextField.class, f -> f.isDescendantOf(h.find(ClanTopWindow.class)));
        // The trailing "\r" submits the search from the keyboard, without clicking the button.
        typeInto(tag, "LNX\r");
        Social.awaitText(h, "Lynxes");
        h.clickText(lang("window.clans.send_app"));
        Social.awaitText(h, lang("window.confirm.clan_app.message"));
        // The info window alone does not prove delivery, so the test also waits for the
        // application to be stored in the clan record.
        h.until("the application on the server", () -> h.onServer(() -> clan.application(me.id) != null));
    }

    /**
     * Invitations made while offline pop up on entry; reject and accept remove the row at
     * once and reach the server; in a clan, accepting warns and sends nothing; an unknown tag applied for warns.
     */
    @Test
    public void answerInvitations() throws Exception {
        Avatar ivy = Social.newAvatar(h, "Ivy", "weyland");
        String[] tags = { "AAA", "BBB", "CCC" };
        ClanRecord[] clans = new ClanRecord[3];
        // Each master connects as a separate session and invites Ivy by name while she is offline.
        // The session closes only once the invitation is stored.
        for (int i = 0; i < 3; i++) {
            Avatar master = Social.newAvatar(h, "Head" + tags[i], "weyland");
            ClanRecord clan = clans[i] = Social.clan(h, tags[i], "Clan" + tags[i], master);
            try (OtherPlayer other = new OtherPlayer(h, master)) {
                other.send(Cmd.ClanActionInvite, Clan.ClanActionInvite.newBuilder().setName("Ivy").build());
                h.until("the invitation", () -> h.onServer(() -> clan.invitation(ivy.id) != null));
            }
        }
        Social.enter(h, ivy);
        // This is the invitations window that opened by itself when Ivy entered the map.
        ClanInvitationsWindow window = Social.closeWindowsAbove(h, ClanInvitationsWindow.class);

        // An application for the unknown tag QQ has to warn, and the warning is closed before the
        // rows are used.
        h.click(h.find(TextField.class, f -> f.isDescendantOf(window)));
        h.type("QQ");
        h.clickText(lang("window.clan_invitations.send"));
        closeWarning("window.error.clan_invitations.message");

        // rowButtons returns the row's buttons in stage order, reject first. Index 0 therefore
        // rejects AAA.
        h.click(rowButtons("[AAA] ClanAAA").get(0));
        // The row disappears at once, before the server confirms. The server side is awaited
        // separately on the next line.
        assertNull(h.label("[AAA] ClanAAA"));
        h.until("the rejection on the server", () -> h.onServer(() -> clans[0].invitation(ivy.id) == null));

        h.click(rowButtons("[BBB] ClanBBB").get(1));
        assertNull(h.label("[BBB] ClanBBB"));
        h.until("the membership on the server", () -> h.onServer(() -> ivy.clanId) == clans[1].id);
        // Joining must reach the client's Model too, not only the server.
        h.until("the membership in the client", () -> Model.getInstance().player.selectedAvatar.clanId == clans[1].id);

        // Ivy is now in BBB, so accepting CCC must warn instead of joining.
        h.click(rowButtons("[CCC] ClanCCC").get(1));
        closeWarning("window.error.clan_invitations.in_clan");
        // sync waits for a Ping's Pong, so any reply the server sent has been handled before the
        // absence of the join_fail warning is checked.
        h.sync();
        assertNotNull("the row stays", h.label("[CCC] ClanCCC"));
        assertNull("no join was sent", h.label(lang("window.error.clan_invitations.join_fail")));
    }

    /** Level 1 may not found a clan; the form's checks; a valid form, confirmed, founds it and shows it. */
    @Test
    public void foundAClan() {
        // A new avatar starts at level 1, which is below what founding requires.
        openClans(Social.newAvatar(h, "Rookie", "osion"), ClanTopWindow.class);
        h.clickText(lang("window.clans.create_new"));
        closeWarning("window.error.new_clan.level");

        Avatar founder = Social.newAvatar(h, "Founder", "osion");
        h.onServer(() -> founder.level = 2);
        openClans(founder, ClanTopWindow.class);
        h.clickText(lang("window.clans.create_new"));
        NewClanWindow form = h.await(NewClanWindow.class, w -> true);
        // The fields come in stage order: tag, name, entry price, description.
        List<TextField> fields = h.findAll(TextField.class, f -> f.isDescendantOf(form));
        String create = lang("window.new_clan.create");
        typeInto(fields.get(0), "F");
        h.clickText(create);
        closeWarning("window.error.new_clan.tag");
        // The field already holds "F". Appending "OXY" would make four characters, but the field
        // keeps only "FOX", so the tag is capped at three.
        typeInto(fields.get(0), "OXY");
        assertEquals("FOX", fields.get(0).getText());
        // "Fo" is refused as a name. The "xes" appended afterwards makes "Foxes".
        typeInto(fields.get(1), "Fo");
        h.clickText(create);
        closeWarning("window.error.new_clan.name");
        typeInto(fields.get(1), "xes");
        typeInto(fields.get(2), "0");
        h.clickText(create);
        closeWarning("window.error.new_clan.price");
        // The backspace removes the refused "0". Of "12a" the letter is dropped, which leaves
        // "12".
        typeInto(fields.get(2), "\b12a");
        assertEquals("12", fields.get(2).getText());
        typeInto(fields.get(3), "Sly and quick");
        h.clickText(create);
        h.clickText(lang("window.confirm.yes"));
        h.until("the clan on the server", () -> h.onServer(() -> founder.clanId != 0));
        // Both windows are closed through their close buttons, read by reflection, after which the
        // test expects the new clan's own window.
        h.click((Actor) GameHarness.field(form, "closeButton"));
        h.click((Actor) GameHarness.field(h.find(ClanTopWindow.class), "closeButton"));
        h.await(ClanWindow.class, w -> true);
        Social.awaitText(h, "Foxes");
        // The clan is looked up by tag in the server state, under the server's lock.
        ClanRecord clan = h.onServer(() -> h.server.state.clans.values().stream()
                .filter(c -> c.tag.equals("FOX")).findFirst().orElse(null));
        assertNotNull(clan);
        assertEquals("Foxes", clan.name);
        assertEquals(12, clan.enterPrice);
        assertEquals("Sly and quick", clan.description);
        assertEquals(founder.id, clan.masterId);
        // Founding must leave the account with zero crystals.
        assertEquals(0, (int) h.onServer(() -> h.account().crystals));
    }

    /** The HUD clan button in a clan shows the clan; "top" shows its best members. */
    @Test
    public void openMyClan() {
        Avatar owly = Social.newAvatar(h, "Owly", "weyland");
        Avatar pip = Social.newAvatar(h, "Pip", "weyland");
        // Both wins and the description are set in one locked step. The returned assignment again
        // makes the lambda a Supplier.
        h.onServer(() -> {
            owly.wins = 7;
            pip.wins = 3;
            return Social.clan(h, "OWL", "Owls", owly, pip).description = "Wise ones";
        });
        openClans(pip, ClanWindow.class);
        assertNotNull(h.label("Owls"));
        assertNotNull(h.label("Wise ones"));
        assertNotNull("members", h.label("2"));
        // The rating is the sum of the members' wins: 7 + 3 = 10.
        assertNotNull("rating: the members' wins", h.label("10"));
        assertNotNull("the master, the tag once", h.label("OWL.Owly [1]"));

        h.clickText(lang("window.clan.top"));
        assertNotNull(h.label(lang("window.clan.best_in_clan")));
        assertNotNull(h.label("Owly[1]"));
        assertNotNull(h.label("Pip[1]"));
    }

    /** A member leaves after confirming; the master leaves naming a successor; the windows close. */
    @Test
    public void leaveTheClan() {
        Avatar head = Social.newAvatar(h, "Head", "osion");
        Avatar arm = Social.newAvatar(h, "Arm", "osion");
        Avatar leg = Social.newAvatar(h, "Leg", "osion");
        ClanRecord clan = Social.clan(h, "HAL", "Limbs", head, arm, leg);

        // A plain member leaves after confirming a WarningWindow through its action button.
        openClans(arm, ClanWindow.class);
        h.clickText(lang("window.clan.leave"));
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());
        h.until("the member gone on the server", () -> h.onServer(() -> !clan.members.contains(arm.id) && arm.clanId == 0));
        // Leaving has to close every window, not only the clan window.
        h.until("the windows closed", () -> !WindowManager.getInstance().hasOpenedWindow());

        // The master gets a ClanExitWindow instead, which needs the name of a successor.
        openClans(head, ClanWindow.class);
        h.clickText(lang("window.clan.leave"));
        ClanExitWindow exit = h.await(ClanExitWindow.class, w -> true);
        typeInto(h.find(TextField.class, f -> f.isDescendantOf(exit)), "Leg");
        h.click(button(exit, "window.clan_exit"));
        // The clan passes to Leg, and Head ends up with no clan.
        h.until("the new master on the server", () -> h.onServer(() -> clan.masterId == leg.id && head.clanId == 0));
        h.until("the windows closed", () -> !WindowManager.getInstance().hasOpenedWindow());
    }

    /** The master invites by name from the applications window; an unknown name warns. */
    @Test
    public void inviteByName() {
        Avatar rex = Social.newAvatar(h, "Rex", "osion");
        Avatar target = Social.newAvatar(h, "Target", "osion");
        ClanRecord clan = Social.clan(h, "REX", "Rexes", rex);
        openClans(rex, ClanWindow.class);
        h.clickText(lang("window.clan.app"));
        ClanApplicationsWindow window = h.await(ClanApplicationsWindow.class, w -> true);
        TextField name = h.find(TextField.class, f -> f.isDescendantOf(window));
        typeInto(name, "Nobody");
        h.clickText(lang("window.clan_invitations.send"));
        closeWarning("window.error.clan_applications.message");
        typeInto(name, "Target");
        h.clickText(lang("window.clan_invitations.send"));
        // A successful send clears the name field. A failed one, above, only warns.
        assertEquals("", name.getText());
        h.until("the invitation on the server", () -> h.onServer(() -> clan.invitation(target.id) != null));
    }

    /** Applications made while the master was away pop up on entry; accept and reject reach the server. */
    @Test
    public void answerApplications() throws Exception {
        Avatar chief = Social.newAvatar(h, "Chief", "weyland");
        ClanRecord clan = Social.clan(h, "CHF", "Chiefs", chief);
        // The entry price of 5 is what the coffers are expected to hold after the accept.
        h.onServer(() -> clan.enterPrice = 5);
        Avatar taken = Social.newAvatar(h, "Taken", "weyland");
        Avatar refused = Social.newAvatar(h, "Refused", "weyland");
        // Both applications are sent while Chief is offline, so they are waiting for him on entry.
        for (Avatar applicant : new Avatar[] { taken, refused }) {
            try (OtherPlayer other = new OtherPlayer(h, applicant)) {
                other.send(Cmd.ClanActionApplication, Clan.ClanActionApply.newBuilder().setTag("CHF").build());
                h.until("the application", () -> h.onServer(() -> clan.application(applicant.id) != null));
            }
        }
        Social.enter(h, chief);
        Social.closeWindowsAbove(h, ClanApplicationsWindow.class);

        // Index 1 is the accept button and index 0 the reject button, as in rowButtons.
        h.click(rowButtons("Taken[1]").get(1));
        assertNull(h.label("Taken[1]"));
        h.until("the new member on the server", () -> h.onServer(() -> taken.clanId == clan.id && clan.coffers == 5));

        h.click(rowButtons("Refused[1]").get(0));
        assertNull(h.label("Refused[1]"));
        // An empty applications list shows that both answers reached the server.
        h.until("the rejection on the server", () -> h.onServer(() -> clan.applications.isEmpty()));
        assertEquals(0, (long) h.onServer(() -> refused.clanId));
    }

    /** The master excludes a member by name; the server's Ok is reported; the member is out of the clan chat. */
    @Test
    public void excludeAMember() throws Exception {
        Avatar boss = Social.newAvatar(h, "Boss", "weyland");
        Avatar slacker = Social.newAvatar(h, "Slacker", "weyland");
        ClanRecord clan = Social.clan(h, "BSS", "Bosses", boss, slacker);
        try (OtherPlayer other = new OtherPlayer(h, slacker)) {
            // The id of the clan chat is looked up by its code "clan" in the server's static
            // content.
            long clanChat = h.server.data.content.getChatTypesList().stream()
                    .filter(t -> t.getCode().equals("clan")).findFirst().get().getId();
            other.send(Cmd.ChatActionJoin, Chat.ChatActionJoin.newBuilder().setChatTypeId(clanChat).build());
            // Waiting for ChatJoined ensures Slacker is in the clan chat before the exclusion
            // happens.
            other.next(Cmd.ChatJoined, Chat.ChatJoined::parseFrom);
            openClans(boss, ClanWindow.class);
            h.clickText(lang("window.clan.exclude"));
            ClanExcludeWindow window = h.await(ClanExcludeWindow.class, w -> true);
            typeInto(h.find(TextField.class, f -> f.isDescendantOf(window)), "Slacker");
            h.click(button(window, "window.clan.exclude"));
            // The server's Ok text as the client shows it.
            Social.awaitText(h, "Игрок Slacker исключен из клана");
            assertEquals(0, (long) h.onServer(() -> slacker.clanId));
            assertEquals(false, h.onServer(() -> clan.members.contains(slacker.id)));
            // The excluded session must then receive a ChatLeft for the clan chat.
            other.next(Cmd.ChatLeft, data -> data);
        }
    }

    /** The master edits the slogan and turns auto-approval on; the server keeps both, the window shows it. */
    @Test
    public void editTheSlogan() {
        Avatar poet = Social.newAvatar(h, "Poet", "osion");
        ClanRecord clan = Social.clan(h, "PTS", "Poets", poet);
        h.onServer(() -> clan.description = "old words");
        openClans(poet, ClanWindow.class);
        h.clickText(lang("window.clan.edit"));
        EditClanSloganWindow window = h.await(EditClanSloganWindow.class, w -> true);
        // "old words" is nine characters long, so nine backspaces from the end clear it before the
        // new text is typed.
        typeInto(h.find(TextArea.class, f -> f.isDescendantOf(window)), "\b\b\b\b\b\b\b\b\bnew words");
        // The auto-approval switch is clicked by its literal label, not by a bundle key.
        h.clickText("Вкл");
        h.click(button(window, "window.edit_clan.save"));
        h.until("the slogan on the server", () -> h.onServer(() -> clan.description.equals("new words") && clan.autoApproval));
        Social.awaitText(h, "new words");
    }

    /** Enters the map with the avatar and opens the HUD clan button's window. */
    private static <T extends DefaultWindow> T openClans(Avatar avatar, Class<T> type) {
        // Windows that pop up on entry are closed first. Otherwise they could cover the HUD
        // button, and click fails when its target is covered.
        Social.enter(h, avatar);
        h.closeWindows();
        h.click(h.find(MapHud.class).clanBtn);
        return h.await(type, w -> true);
    }

    /** Clicks into the field, at the end of its text, and types. */
    private static void typeInto(TextField field, String text) {
        // The click gives the field focus. END moves the caret so that the typed text is appended
        // to what is already there.
        h.click(field);
        h.key(Input.Keys.END);
        h.type(text);
    }

    /** Waits for the warning with this message and closes it with its button. */
    private static void closeWarning(String messageKey) {
        // Only the WarningWindow that contains this message is closed, so its own action button is
        // clicked and not another window's.
        Label message = Social.awaitText(h, lang(messageKey));
        h.click(h.find(WarningWindow.class, message::isDescendantOf).getActionButton());
    }

    /** The buttons (reject, accept) of the list row with this label. */
    private static List<ImageButton> rowButtons(String text) {
        // The row is the label's parent. Its image buttons are returned in stage order.
        Actor row = Social.awaitText(h, text).getParent();
        return h.findAll(ImageButton.class, b -> b.isDescendantOf(row));
    }

    /**
     * The match is limited to the given window because the same text can appear elsewhere on
     * screen. For example, "window.clan.exclude" labels both the clan window's button and the
     * confirm button inside ClanExcludeWindow.
     */
    private static TextButton button(Actor window, String key) {
        return h.find(TextButton.class, b -> b.isDescendantOf(window) && b.getText().toString().equals(lang(key)));
    }
}
