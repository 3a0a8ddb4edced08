/*
 * Tests the character profile window: each test makes a fresh Oseon character through openProfile,
 * which gives the account a crystal balance and applies extra setup on the server before entering
 * the map, then opens the profile from the HUD. Buttons and inventory items are found by their
 * atlas region names or localized captions, and confirmations go through the shared helpers at the
 * end. Results are checked on both sides: server state through h.onServer and the client through
 * Model. Checks that must refuse an action call h.sync before asserting that the server state did
 * not change. The helpers are static and share the harness h.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.hud.MapHud;
import com.garririx.game.windows.TimeWarpWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.admin.AdminWindow;
import com.garririx.game.windows.chroncle.ChronicleWindow;
import com.garririx.game.windows.clan.ClanInvitationsWindow;
import com.garririx.game.windows.guild.MineTasksWidget;
import com.garririx.game.windows.guild.TaskBuildingLine;
import com.garririx.game.windows.guild.TaskGuildWindow;
import com.garririx.game.windows.profile.AvatarWindow;
import com.garririx.game.windows.profile.BuyAvatarSkinWindow;
import com.garririx.game.windows.profile.ChangeNameWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.storage.Storage;

import java.util.function.Consumer;

import org.junit.Test;

import gameserver.Account;
import gameserver.AdminHandler;
import gameserver.Avatar;
import gameserver.ClanRecord;
import gameserver.Lookups;
import packet.Battle;

/** The character profile opened from the map HUD and what its buttons and items do. */
public class ProfileTest extends JobTest {

    /** Name, clan tag, guild, location and stats as the server has them. */
    @Test
    public void viewProfile() {
        // Setup gives 7 wins, 3 defeats, guild 1 and a clan tagged VWR before the map opens.
        AvatarWindow window = openProfile("Viewer", 100, a -> {
            a.wins = 7;
            a.defeats = 3;
            a.guildId = 1;
            a.guildRankId = 1;
            clan(a, "VWR", "Viewers").members.add(a.id);
        });

        // The profile shows the name in capitals.
        assertTrue(h.shows("VIEWER"));
        assertTrue(h.shows("VWR"));
        // Guild 1 is expected to be shown as Miners.
        assertTrue(h.shows("Miners"));
        assertEquals("7", stat("window.profile.wins"));
        assertEquals("3", stat("window.profile.defeats"));
        assertEquals(String.valueOf(h.avatar().energy), stat("window.profile.energy"));
        AvatarData me = Model.getInstance().player.selectedAvatar;
        Storage storage = Storage.getInstance();
        // Location is the planet's name, a dash and the zone's position, both looked up in Storage
        // from the ids of the client's selected avatar.
        assertEquals(storage.planet.get(me.planetId).name + "-" + storage.zone.get(me.zoneId).getPosition(), stat("window.profile.location"));
        // The icon whose region ends in _round_icon is the one that opens admin tools in
        // adminTools; here it must open nothing.
        h.click(h.find(Image.class, i -> i.isDescendantOf(window) && region(i.getDrawable()).endsWith("_round_icon")));
        assertNull("the icon opens admin tools only for admins", h.find(AdminWindow.class));
    }

    /** Type a new name, pay 100 after confirming; the server renames, the profile shows the new name. */
    @Test
    public void rename() {
        // 100 crystals match the rename price, so the balance ends at 0 on both sides.
        openProfile("Oldname", 100, a -> { });
        // Tapping the name label opens the rename window.
        h.click(h.label("OLDNAME"));
        ChangeNameWindow window = h.await(ChangeNameWindow.class, w -> true);
        h.click(h.find(TextField.class, f -> f.isDescendantOf(window)));
        h.type("Newname");
        // The button is found by its literal caption rather than a lang key.
        h.clickText("Сменить");
        yes();

        h.until("the new name in the profile", () -> h.shows("NEWNAME"));
        assertEquals("Newname", h.onServer(() -> h.avatar().name));
        assertEquals(0, (int) h.onServer(() -> h.account().crystals));
        assertEquals(0, Model.getInstance().player.crystals);
    }

    /** Checks: a bad name, missing crystals or points each get their window and nothing is sent. */
    @Test
    public void profileChecksNameCrystalsAndPoints() {
        // Ten crystals are below the 100 a rename costs, so the first attempt gets the bank
        // window.
        openProfile("Poor", 10, a -> { });
        h.click(h.label("POOR"));
        ChangeNameWindow rename = h.await(ChangeNameWindow.class, w -> true);
        TextField field = h.find(TextField.class, f -> f.isDescendantOf(rename));
        h.click(field);
        h.type("Richer");
        h.clickText("Сменить");
        // The crystals window answers with the "to bank" caption.
        needMore("window.bank.to_bank");
        h.click(field);
        h.type("-x");
        h.clickText("Сменить");
        // The extra "-x" makes the name invalid, which gets an error window with the name rule
        // instead.
        WarningWindow error = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals("Ошибка"));
        assertTrue(h.shows(lang("avatar.name.error")));
        h.click(error.getActionButton());
        close(rename);

        // An accelerator costs 20 (see buyTimeWarp), also more than the 10 held.
        h.click(button("timewarp_btn"));
        TimeWarpWindow warp = h.await(TimeWarpWindow.class, w -> true);
        h.clickText("Купить");
        needMore("window.bank.to_bank");
        close(warp);

        openSkin("wrestler");
        h.clickText(lang("window.bank.exchange"));
        // The skin exchange is short of points, whose window answers with "ok" rather than "to
        // bank".
        needMore("window.confirm.ok");
        // After sync, the name, belongings and the 10 crystals must all be as before: none of the
        // three refusals reached the server.
        h.sync();
        assertEquals("Poor", h.onServer(() -> h.avatar().name));
        assertTrue(h.onServer(() -> h.avatar().belongings.timeWarps.isEmpty() && h.avatar().belongings.skins.isEmpty()));
        assertEquals(10, (int) h.onServer(() -> h.account().crystals));
    }

    /** Confirm and pay 100; the server moves the character to the other faction's home zone. */
    @Test
    public void changeFaction() {
        // The faction change costs the whole 100.
        openProfile("Turncoat", 100, a -> { });
        h.clickText(lang("window.profile.change_fraction"));
        yes();

        h.until("the windows to close", () -> !WindowManager.getInstance().hasOpenedWindow());
        Avatar avatar = h.avatar();
        // An Oseon character has faction 1 (see changeFactionInAClanIsRefused), so 2 is the other
        // faction.
        assertEquals(2, (long) h.onServer(() -> avatar.fractionId));
        assertEquals(0, (int) h.onServer(() -> h.account().crystals));
        // The expected home zone is the first zone the server lists for the weyland home planet.
        long planet = Storage.getInstance().faction.getFactionByCode("weyland").getHomePlanetId();
        long home = h.onServer(() -> h.server.data.zonesOfPlanet(planet).get(0).getId());
        // The client's zone is awaited before the server's is read, as the move reaches the client
        // last.
        h.until("the home zone of the new faction", () -> Model.getInstance().zone.zoneId == home);
        assertEquals(home, (long) h.onServer(() -> avatar.zoneId));
        h.until("the faction in the client", () -> Model.getInstance().player.selectedAvatar.fractionId == 2);
    }

    /** Check: a clan member is told to leave the clan first; nothing is sent. */
    @Test
    public void changeFactionInAClanIsRefused() {
        // Clan membership alone is what refuses the change here.
        openProfile("Member", 100, a -> clan(a, "MBR", "Members").members.add(a.id));
        h.clickText(lang("window.profile.change_fraction"));

        assertNotNull(h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.profile.change_fraction"))));
        assertTrue(h.shows(lang("window.profile.change_fraction.need_leave_clan")));
        // Sync before checking that faction 1 and the 100 crystals are untouched.
        h.sync();
        assertEquals(1, (long) h.onServer(() -> h.avatar().fractionId));
        assertEquals(100, (int) h.onServer(() -> h.account().crystals));
    }

    /** The chronicle button asks the server for the last battles and lists them. */
    @Test
    public void battleChronicle() {
        // One chronicle entry is stored against an opponent named Enemy at level 4 with 34
        // experience.
        openProfile("Veteran", 100, a -> a.belongings.addChronicle(Battle.BattleChronicleDto.newBuilder()
                .setStartTime(System.currentTimeMillis()).setFractionId1(1).setName1("Veteran").setLevel1(1)
                .setFractionId2(2).setName2("Enemy").setLevel2(4).setEnergy(12).setExperience(34).build()));
        h.click(button("chronicle_btn"));

        ChronicleWindow window = h.await(ChronicleWindow.class, w -> true);
        // The opponent is listed as name[level].
        assertTrue(h.shows("Enemy[4]"));
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(window) && l.textEquals("34")));
    }

    /** The clan button asks the server for my invitations and lists them. */
    @Test
    public void clanInvitations() {
        // Runs on the server: a second account gets a master named Boss in the same faction, his
        // clan INV, and an invitation to this character.
        openProfile("Invitee", 100, a -> {
            Account other = h.server.state.createAccount("google:" + GameHarness.newUid());
            Avatar master = h.server.state.createAvatar(other, "Boss");
            master.fractionId = a.fractionId;
            ClanRecord clan = clan(master, "INV", "Inviters");
            clan.members.add(master.id);
            clan.masterId = master.id;
            clan.invitations.add(new ClanRecord.Request(h.server.state.nextId(), a.id, System.currentTimeMillis()));
        });
        h.click(button("ap_btn"));

        h.await(ClanInvitationsWindow.class, w -> true);
        // The invitation is listed as [tag] name.
        assertTrue(h.shows("[INV] Inviters"));
    }

    /** Without a guild the task window has only the statistics; with one the server lists its task buildings. */
    @Test
    public void guildTasks() {
        // Loner has no guild, so the task window must have no MineTasksWidget.
        openProfile("Loner", 100, a -> { });
        h.click(button("tasks_btn"));
        h.await(TaskGuildWindow.class, w -> true);
        assertNull(h.find(MineTasksWidget.class));

        // A second character is made and entered in the same test, this time in guild 1.
        openProfile("Miner", 100, a -> {
            a.guildId = 1;
            a.guildRankId = 1;
        });
        h.click(button("tasks_btn"));
        h.await(TaskGuildWindow.class, w -> true);
        // The expected count is the number of buildings coded "mine" in the server's data; the > 0
        // check keeps the equality from passing on two empty lists.
        int mines = h.onServer(() -> Lookups.buildingsByCode(h.server.data, "mine").size());
        assertTrue(mines > 0);
        assertEquals(mines, h.findAll(TaskBuildingLine.class, l -> l.isDescendantOf(h.find(MineTasksWidget.class))).size());
    }

    /** Buy an accelerator for 20 after confirming; the server starts it, the client has it active. */
    @Test
    public void buyTimeWarp() {
        // 100 less the accelerator's 20 leaves 80.
        openProfile("Hasty", 100, a -> { });
        h.click(button("timewarp_btn"));
        h.await(TimeWarpWindow.class, w -> true);
        h.clickText("Купить");
        yes();

        h.until("the accelerator in the client", () -> Model.getInstance().player.selectedAvatar.getActiveTimeWarp() != null);
        assertEquals(1, (int) h.onServer(() -> h.avatar().belongings.timeWarps.size()));
        assertEquals(80, (int) h.onServer(() -> h.account().crystals));
        // The client's balance is awaited separately, as it may update after the accelerator
        // appears.
        h.until("the balance", () -> Model.getInstance().player.crystals == 80);
    }

    /** A tech the character owns is in the inventory; tapping it tells what it improves. */
    @Test
    public void inspectInventoryItem() {
        // The tech is stored with a fresh id as key and 2 as value, which the info text below
        // shows as +2.
        openProfile("Owner", 100, a -> a.belongings.techs.put(h.server.state.nextId(), 2L));
        h.click(h.find(Image.class, i -> "defence_icon".equals(region(i.getDrawable()))));

        WarningWindow info = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals("Технология"));
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(info) && l.getText().toString().endsWith("броню +2")));
    }

    /** A skin bought with crystals after confirming is owned and worn on the server and in the client. */
    @Test
    public void buySkin() {
        // 200 crystals; the wrestler skin (id 3) costs 150, leaving 50.
        openProfile("Dandy", 200, a -> { });
        openSkin("wrestler");
        h.clickText(lang("window.workshop.buy"));
        yes();

        h.until("the skin worn in the client", () -> Model.getInstance().player.selectedAvatar.skinId == 3);
        assertTrue(h.onServer(() -> h.avatar().belongings.skins.contains(3L)));
        assertEquals(50, (int) h.onServer(() -> h.account().crystals));
        assertFalse(WindowManager.getInstance().hasOpenedWindow());
    }

    /** An owned skin not worn is put on. */
    @Test
    public void equipOwnedSkin() {
        // Skin 4 is already owned, so using it needs no payment and no confirmation.
        openProfile("Sailor", 100, a -> a.belongings.skins.add(4L));
        openSkin("marine");
        h.clickText(lang("window.avatar.use_skin"));

        h.until("the skin on the server", () -> h.onServer(() -> h.avatar().skinId) == 4);
        h.until("the skin in the client", () -> Model.getInstance().player.selectedAvatar.skinId == 4);
        assertFalse(WindowManager.getInstance().hasOpenedWindow());
    }

    /** The skin icon of an admin (named so by the server) opens the admin tools. */
    @Test
    public void adminTools() {
        // The admin list property holds this name only while openProfile runs; finally clears it
        // so later tests get no admin.
        System.setProperty(AdminHandler.ADMINS_PROPERTY, "Chief");
        AvatarWindow window;
        try {
            window = openProfile("Chief", 100, a -> { });
        } finally {
            System.clearProperty(AdminHandler.ADMINS_PROPERTY);
        }
        // The same icon as in viewProfile, now opening the admin tools.
        h.click(h.find(Image.class, i -> i.isDescendantOf(window) && region(i.getDrawable()).endsWith("_round_icon")));
        assertNotNull(h.await(AdminWindow.class, w -> true));
    }

    /** The map of a new Oseon character (set up on the server, its account given these crystals), profile opened. */
    private static AvatarWindow openProfile(String name, int crystals, Consumer<Avatar> setup) {
        // The lambda finds the avatar's account by accountId, sets its crystals, then runs the
        // test's own setup on the avatar.
        h.toMap(name, "osion", a -> {
            h.server.state.accounts().stream().filter(ac -> ac.id == a.accountId).findFirst().get().crystals = crystals;
            setup.accept(a);
        });
        // The profile opens from the HUD's profile button; the window is awaited rather than
        // assumed.
        h.click(h.find(MapHud.class).profileBtn);
        return h.await(AvatarWindow.class, w -> true);
    }

    /**
     * Creates a clan with a fresh id in the master's faction, registers it with the server state
     * and sets the master's clan id and tag. Members are not added here; callers add them.
     */
    private static ClanRecord clan(Avatar master, String tag, String name) {
        ClanRecord clan = new ClanRecord(h.server.state.nextId(), master.fractionId);
        clan.tag = tag;
        clan.name = name;
        clan.masterId = master.id;
        h.server.state.clans.put(clan.id, clan);
        master.clanId = clan.id;
        master.clanTag = tag;
        return clan;
    }

    /** The value next to a stat's name in the profile. */
    private static String stat(String key) {
        // The stat's localized name label is found, and the value is the next child in its row
        // table. For example, the wins label is followed by "7".
        Label name = h.label(lang(key));
        assertNotNull(key, name);
        Table row = (Table) name.getParent();
        return ((Label) row.getChildren().get(row.getChildren().indexOf(name, true) + 1)).getText().toString();
    }

    /** The profile's bottom button drawn with this region. */
    private static ImageButton button(String region) {
        // Matches by the region name of the button's up drawable, e.g. "chronicle_btn".
        return h.find(ImageButton.class, b -> region.equals(region(b.getStyle().up)));
    }

    /** Taps the skin's item in the profile's inventory and waits for the skin window. */
    private static void openSkin(String tag) {
        // An inventory item is a Stack holding just one Image whose region is the tag plus
        // "_item", e.g. "wrestler_item".
        h.click(h.find(Stack.class, s -> s.getChildren().size == 1 && s.getChildren().first() instanceof Image
                && (tag + "_item").equals(region(((Image) s.getChildren().first()).getDrawable()))));
        h.await(BuyAvatarSkinWindow.class, w -> true);
    }

    private static void yes() {
        // Some warning windows have no action button, hence the null check before reading its
        // caption.
        h.click(h.await(WarningWindow.class, w -> w.getActionButton() != null
                && w.getActionButton().getText().toString().equals(lang("window.confirm.yes"))).getActionButton());
    }

    /** A "need more" window (crystals: to the bank; points: ok) is shown; it is closed. */
    private static void needMore(String answerKey) {
        // Both the bank title and the answer caption must match, so the crystals and points
        // windows are told apart.
        WarningWindow window = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.bank.title"))
                && w.getActionButton().getText().toString().equals(lang(answerKey)));
        close(window);
    }

    private static void close(Actor window) {
        // The close button is read by reflection from the window's closeButton field.
        h.click((Actor) GameHarness.field(window, "closeButton"));
    }

    private static String region(Drawable drawable) {
        // Returns the atlas region's name, or "" for any other drawable, so the name checks in the
        // finders fail instead of throwing.
        if (drawable instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) drawable).getRegion() instanceof TextureAtlas.AtlasRegion) {
            return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name;
        }
        return "";
    }
}
