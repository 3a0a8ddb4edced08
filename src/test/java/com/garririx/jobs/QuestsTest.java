/*
 * Each test lays out server state directly, enters the game through the client harness `h`, then
 * drives the client by clicks and waits until both the server objects and the client Model show
 * the expected result. State is changed before entry inside `synchronized (h.server)`, and later
 * server reads go through `h.onServer`. The helpers build quest, gift and punishment records whose
 * ids come from the server state's `nextId`. `closeWindowsUntil` clears the notices that stack up
 * on entry, so a test can reach the window it needs.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.garririx.domain.Model;
import com.garririx.game.hud.GiftButton;
import com.garririx.game.hud.MapHud;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.utils.StringUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.LevelUpWindow;
import com.garririx.game.windows.daily.DailyBonusWindow;
import com.garririx.game.windows.gift.GiftSelectWindow;
import com.garririx.game.windows.gift.GiftWindow;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.quest.QuestWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;

import gameserver.Account;
import gameserver.AdminHandler;
import gameserver.Avatar;
import gameserver.Belongings;
import gameserver.RewardHandler;
import packet.Gifts;
import packet.Punishment;
import packet.Quest;

/** Quests, gifts, rewards and the other notices the server pushes. */
public class QuestsTest extends JobTest {

    /** A done quest opens on entry; "take reward" gives energy and experience (a level up) and the next quest. */
    @Test
    public void takeTheRewardOfADoneQuest() {
        // The quest is added before entry, so the client gets it with the avatar's data and opens
        // the quest window at once.
        Avatar hero = Social.newAvatar(h, "Achiever", "osion");
        long done;
        synchronized (h.server) {
            // With 80 experience, the reward's experience must lift the hero to level 2, which is
            // asserted further down.
            hero.experience = 80;
            hero.quests.add(quest(hero, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1), true));
            // The id is kept only to notice when the server replaces the quest with the next one.
            done = hero.quests.get(0).getId();
        }
        Social.enter(h, hero);
        // Entry notices can cover the quest window, so they are closed first.
        closeWindowsUntil(QuestWindow.class, w -> true);
        // Energy is read after entry because entry itself can add energy (see the daily bonus
        // test), which would otherwise spoil the sum below.
        int energy = h.onServer(() -> hero.energy);
        h.clickText(lang("window.quest.take_reward"));

        h.until("the next quest on the server", () -> h.onServer(() -> hero.quests.get(0).getId()) != done);
        long next = h.onServer(() -> hero.quests.get(0).getId());
        assertEquals(2, (int) h.onServer(() -> hero.level));
        // The expected value is the energy after entry plus two gains of 20, 40 in all.
        assertEquals(energy + 20 + 20, (int) h.onServer(() -> hero.energy));
        // The client Model lags behind the server, so it is polled separately until it holds the
        // new quest.
        h.until("the next quest in the client", () -> Model.getInstance().player.selectedAvatar.quests.first().id == next);
        QuestWindow window = h.await(QuestWindow.class, w -> true);
        // "0/1" is the untouched single goal of the fresh quest.
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(window) && l.textEquals("0/1")));
        // `closeButton` is a private field, read by reflection; closing the quest window lets the
        // queued level-up window open.
        h.click((Actor) GameHarness.field(window, "closeButton"));
        LevelUpWindow levelUp = h.await(LevelUpWindow.class, w -> true);
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(levelUp) && l.textEquals("2")));
    }

    /** A running quest (opened from the HUD button) is skipped for 5 crystals after confirming; then the crystals are short. */
    @Test
    public void skipARunningQuest() {
        // 8 crystals pay one skip at 5 and leave 3, which is too few for a second skip: 8 - 5 = 3
        // < 5.
        h.toMap("Skipper", "weyland", (account, a) -> account.crystals = 8);
        Avatar avatar = h.avatar();
        // The avatar is on the map with a quest already running; its id shows when the skip
        // replaced it.
        long first = h.onServer(() -> avatar.quests.get(0).getId());
        QuestWindow window = openQuest();
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(window) && l.textEquals("0/1")));
        h.clickText(lang("window.quest.skip"));
        // The confirmation is found by its cost text with "{0}" set to 5, and its action button
        // confirms the purchase.
        h.click(warning(lang("window.bank.purchase_cost").replace("{0}", "5")).getActionButton());

        h.until("a new quest on the server", () -> h.onServer(() -> avatar.quests.get(0).getId()) != first);
        long second = h.onServer(() -> avatar.quests.get(0).getId());
        assertEquals(3, (int) h.onServer(() -> h.account().crystals));
        h.until("the new quest in the client", () -> Model.getInstance().player.selectedAvatar.quests.first().id == second);
        // The balance is awaited in the client too, because the refusal below is decided from the
        // client's 3 crystals.
        h.until("the balance", () -> Model.getInstance().player.crystals == 3);

        h.await(QuestWindow.class, w -> true);
        h.clickText(lang("window.quest.skip"));
        // The refusal names what the player has ({0} = 3) and what is needed ({1} = 5).
        assertNotNull(warning(lang("window.bank.need_more_crystals").replace("{0}", "3").replace("{1}", "5")));
        // After syncing, no skip request can still be in flight, so an unchanged quest id really
        // means nothing was skipped.
        h.sync();
        assertEquals(second, (long) h.onServer(() -> avatar.quests.get(0).getId()));
    }

    /** A quest whose time ran out shows "failed"; "next" brings a new quest. */
    @Test
    public void nextQuestAfterTheTimeRanOut() {
        // The quest ended a second ago and is not done, so the client shows it as failed.
        h.toMap("Latecomer", "osion", a -> a.quests.add(quest(a, System.currentTimeMillis() - 1000, false)));
        Avatar avatar = h.avatar();
        long old = h.onServer(() -> avatar.quests.get(0).getId());
        openQuest();
        assertTrue(h.shows(lang("window.quest.failed")));
        h.clickText(lang("window.quest.next"));

        h.until("a new quest on the server", () -> h.onServer(() -> avatar.quests.get(0).getId()) != old);
        // The replacement must have an end time in the future, not just a new id.
        assertTrue(h.onServer(() -> avatar.quests.get(0).getEndTime()) > System.currentTimeMillis());
        long next = h.onServer(() -> avatar.quests.get(0).getId());
        h.until("the new quest in the client", () -> Model.getInstance().player.selectedAvatar.quests.first().id == next);
    }

    /** The HUD gift button lists the gifts; a gift is opened and taken; the received gift shows; the button goes. */
    @Test
    public void openAGift() {
        // Gift type 2 is taken by this test and the next one; its contents are the ones asserted
        // after it is taken.
        h.toMap("Gifted", "weyland", (account, a) -> account.gifts.add(gift(account, 2)));
        Avatar avatar = h.avatar();
        int energy = h.onServer(() -> avatar.energy);
        h.click(h.await(GiftButton.class, b -> true));
        GiftSelectWindow list = h.await(GiftSelectWindow.class, w -> true);
        // The first Stack in the list window is a gift entry, and clicking it opens that gift.
        h.click(h.find(Stack.class, s -> s.isDescendantOf(list)));
        h.await(GiftWindow.class, w -> true);
        h.clickText("Забрать");

        // The received flag on the server is the signal that the take was processed.
        h.until("the gift taken on the server", () -> h.onServer(() -> h.account().gifts.get(0).getReceived()));
        assertEquals(energy + 30, (int) h.onServer(() -> avatar.energy));
        assertEquals(5, (int) h.onServer(() -> avatar.belongings.artefactOfType(1).count));
        assertEquals(1, (int) h.onServer(() -> avatar.belongings.timeWarps.size()));
        assertNotNull(h.await(Label.class, l -> l.getText().toString().startsWith("Поздравляем! Награда забрана")));
        assertTrue(h.shows("Хорошо"));
        // The button goes away once no gift is left to take.
        h.until("the gift button to go", () -> h.find(GiftButton.class) == null);
    }

    /** A gift whose artefacts have no free slot is refused; the server's text shows under "Ошибка". */
    @Test
    public void refusedGiftShowsTheServerError() {
        h.toMap("Packed", "osion", (account, a) -> {
            account.gifts.add(gift(account, 2));
            // The avatar's artefact slots are filled beforehand, so the gift's artefacts find no
            // room.
            a.belongings.addArtefacts(h.server.state, a.availNumArtefact, 2, 5);
        });
        h.click(h.await(GiftButton.class, b -> true));
        GiftSelectWindow list = h.await(GiftSelectWindow.class, w -> true);
        h.click(h.find(Stack.class, s -> s.isDescendantOf(list)));
        h.await(GiftWindow.class, w -> true);
        h.clickText("Забрать");

        WarningWindow error = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals("Ошибка"));
        // The server's error text is shown word for word under the "Ошибка" title.
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(error) && l.textEquals("No free artefact slot for the gift")));
        // A refused gift stays unreceived and can be taken later.
        assertFalse(h.onServer(() -> h.account().gifts.get(0).getReceived()));
    }

    /** The first entry of the day shows the daily bonus; the server gave the first day's energy. */
    @Test
    public void dailyBonusOnEntry() {
        Avatar avatar = Social.newAvatar(h, "Daily", "weyland");
        // Energy is read before entry, because the daily bonus is granted on entry.
        int energy = h.onServer(() -> avatar.energy);
        Social.enter(h, avatar);
        DailyBonusWindow window = h.await(DailyBonusWindow.class, w -> true);
        assertTrue(window.getTitleLabel().textEquals(lang("window.daily_bonus.title")));
        assertEquals(energy + 10, (int) h.onServer(() -> avatar.energy));
        // Both the server value and the client Model must show the +10.
        h.until("the energy in the client", () -> Model.getInstance().player.selectedAvatar.energy == energy + 10);
    }

    /** Faction rewards given while away show on entry, one window each (the winner named when there is one). */
    @Test
    public void factionRewardsOnEntry() {
        Avatar avatar = Social.newAvatar(h, "Loyal", "osion");
        Avatar winner = Social.newAvatar(h, "Victor", "osion");
        int energy = h.onServer(() -> avatar.energy);
        synchronized (h.server) {
            // Both rewards are given before the avatar enters, so they queue as entry notices: the
            // first with a winner and 25/10, the second without one and 15/5.
            RewardHandler.fractionReward(h.server, avatar.fractionId, winner, 25, 10);
            RewardHandler.fractionReward(h.server, avatar.fractionId, null, 15, 5);
        }
        Social.enter(h, avatar);

        // The winner's name is marked in the colour of the winner's faction, so the expected text
        // is built the same way.
        String color = Storage.getInstance().faction.getColor(winner.fractionId);
        String[] expected = { Model.getInstance().lang.format("window.fraction.reward1", StringUtils.mark("Victor", color), 25, 10),
                lang("window.fraction.reward2").replace("{0}", "15").replace("{1}", "5") };
        for (String text : expected) {
            // Each faction notice can sit under other entry windows; the loop expects them in the
            // order the rewards were given.
            WarningWindow window = closeWindowsUntil(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.fraction")));
            assertNotNull(text, h.find(Label.class, l -> l.isDescendantOf(window) && l.getText().toString().contains(text)));
            h.click(window.getActionButton());
        }
        // 25 + 15 = 40 at least; ">=" leaves room for other entry gains such as the daily bonus.
        assertTrue(h.onServer(() -> avatar.energy) >= energy + 40);
    }

    /** A unit finishing its training while in the game brings the barrack notice (one of three: 33%). */
    @Test
    public void armyReadyNotice() {
        Avatar avatar = Social.newAvatar(h, "Drafter", "weyland");
        synchronized (h.server) {
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), 1, 1);
            unit.createTime = System.currentTimeMillis();
            // The start is back-dated by 600 s less 1500 ms, so training ends just after entry
            // rather than before it, and the notice arrives in the game.
            unit.startTime = unit.createTime - TimeUnit.SECONDS.toMillis(600) + 1500;
            avatar.belongings.units.add(unit);
        }
        Social.enter(h, avatar);
        WarningWindow notice = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.barrack")));
        // The notice text is the message followed by "33%".
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(notice) && l.textEquals(lang("window.barrack.manned.message2") + "33%")));
        // The server marks the unit as created when its training ends.
        assertTrue(h.onServer(() -> avatar.belongings.units.get(0).created));
    }

    /** A gate lost within the last hour is told once on entering the map. */
    @Test
    public void gateBlockedNotice() {
        Avatar avatar = Social.newAvatar(h, "Unlucky", "osion");
        synchronized (h.server) {
            // Ten minutes ago falls inside the one-hour window in which the notice is shown.
            avatar.gateBlockTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(10);
        }
        Social.enter(h, avatar);
        WarningWindow notice = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.gate")));
        String message = lang("window.gate.blocked.message");
        // Only the part of the template before "{0}" is compared, since the rest is filled in at
        // run time.
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(notice)
                && l.getText().toString().startsWith(message.substring(0, message.indexOf("{0}")))));
        // The client stores the block time it has shown, so the same block is not told again.
        assertEquals(avatar.gateBlockTime, Model.getInstance().player.selectedAvatar.shownGateBlockTime);
    }

    /** A banned character is sent back to the menu with the ban and its end; a gagged one is told on the map. */
    @Test
    public void banAndGag() throws Exception {
        Avatar gagged = Social.newAvatar(h, "Noisy", "osion");
        // Code 2 is used as a gag here and code 1 as a ban below; each lasts two hours from now.
        punish(gagged, 2, "Spam");
        Social.enter(h, gagged);
        assertNotNull(h.await(Label.class, l -> l.getText().toString().startsWith("Вы получили кляп до")
                && l.getText().toString().endsWith("Причина: Spam")));

        // A ban in the game sends the player to the menu, whose card shows the level reached there.
        System.setProperty(AdminHandler.ADMINS_PROPERTY, "Warden");
        // The property makes "Warden" an admin for the server's punish command; it is cleared in
        // `finally`, so later tests do not keep it.
        try (OtherPlayer warden = new OtherPlayer(h, Social.newAvatar(h, "Warden", "osion"))) {
            // The level is raised while the avatar is in the game, so the menu card must show 2
            // and not the level at entry.
            h.onServer(() -> gagged.level = 2);
            warden.send(Cmd.AvatarPunish, Punishment.Punish.newBuilder().setName("Noisy").setDescription("Spam")
                    .setTime(1).setCode(AdminHandler.CODE_BAN).build());
            h.screen(MainMenuScreen.class);
            // The banned avatar's card in the menu shows the level reached before the ban.
            assertNotNull(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Noisy") && s.getAvatar().level == 2));
        } finally {
            System.clearProperty(AdminHandler.ADMINS_PROPERTY);
        }

        Avatar banned = Social.newAvatar(h, "Cheater", "weyland");
        punish(banned, 1, "Cheating");
        // The account key is looked up on the server to launch the client as that account.
        String key = h.onServer(() -> h.server.state.accounts().stream().filter(a -> a.id == banned.accountId).findFirst().get().key);
        // The launch id is the part of the key after ':'.
        h.launch(key.substring(key.indexOf(':') + 1));
        h.screen(MainMenuScreen.class);
        h.sync();
        // Menu notices are closed before the avatar card is clicked.
        h.closeWindows();
        h.click(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Cheater")));
        assertNotNull(h.await(Label.class, l -> l.getText().toString().startsWith("Персонаж забанен до")
                && l.getText().toString().endsWith("Причина: Cheating")));
        h.sync();
        // The ban notice must be the only reply to the click, with no error about a missing
        // avatar.
        assertFalse("only the ban notice", h.shows("No avatar selected"));
        assertTrue(h.game.getScreen() instanceof MainMenuScreen);
        // The banned avatar never comes online on the server.
        assertNull(h.onServer(() -> h.server.online(banned.id)));
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** A quest of the first type (one "mine" goal) for the avatar, running until end; done = goal reached, reward waiting. */
    private static Quest.AvatarQuestDto quest(Avatar avatar, long end, boolean done) {
        // The goal's `questId` points back to this id. The quest runs for 12 hours up to `end`,
        // and its goal count is 1 only when the quest is done.
        long id = h.server.state.nextId();
        return Quest.AvatarQuestDto.newBuilder().setId(id).setQuestTypeId(1).setAvatarId(avatar.id)
                .setStartTime(end - TimeUnit.HOURS.toMillis(12)).setEndTime(end).setCompleted(done).setReward(done)
                .addGoals(Quest.AvatarQuestGoalDto.newBuilder().setId(h.server.state.nextId()).setQuestId(id)
                        .setGoalTypeId(1).setCount(done ? 1 : 0))
                .build();
    }

    /**
     * Gifts are created untaken, for the given account and gift type.
     */
    private static Gifts.PlayerGiftDto gift(Account account, long typeId) {
        return Gifts.PlayerGiftDto.newBuilder().setId(h.server.state.nextId()).setGiftTypeId(typeId)
                .setPlayerId(account.id).setReceived(false).build();
    }

    /**
     * Each punishment starts now and ends two hours later.
     */
    private static void punish(Avatar avatar, int code, String reason) {
        long now = System.currentTimeMillis();
        synchronized (h.server) {
            h.server.state.punishments.add(Punishment.PunishmentDto.newBuilder().setId(h.server.state.nextId())
                    .setAvatarId(avatar.id).setCode(code).setDescription(reason).setStartTime(now)
                    .setEndTime(now + TimeUnit.HOURS.toMillis(2)).build());
        }
    }

    /** Closes the top windows (entry notices) until one of this type shows (a queued one opens once all are closed). */
    private static <T extends DefaultWindow> T closeWindowsUntil(Class<T> type, Predicate<T> predicate) {
        // Up to ten times, the last window in `findAll` is taken as the top one and closed, until
        // a window of the wanted type appears.
        for (int i = 0; i < 10 && h.find(type, predicate) == null; i++) {
            List<DefaultWindow> open = h.findAll(DefaultWindow.class, w -> true);
            // If nothing is open and the window still has not come, the failure lists the labels
            // on screen.
            assertFalse("no " + type.getSimpleName() + ": " + h.labels(), open.isEmpty());
            h.click((Actor) GameHarness.field(open.get(open.size() - 1), "closeButton"));
        }
        // The wanted window can appear while other windows still lie over it, so those are closed
        // until it is the last one in the list.
        T window = h.await(type, predicate);
        while (true) {
            List<DefaultWindow> open = h.findAll(DefaultWindow.class, w -> true);
            if (open.get(open.size() - 1) == window) {
                return window;
            }
            h.click((Actor) GameHarness.field(open.get(open.size() - 1), "closeButton"));
        }
    }

    /** The HUD quest button. */
    private static QuestWindow openQuest() {
        // `questButton` is private, so it is read by reflection.
        h.click((Actor) GameHarness.field(h.find(MapHud.class), "questButton"));
        return h.await(QuestWindow.class, w -> true);
    }

    /** The open warning window whose text contains this. */
    private static WarningWindow warning(String text) {
        // The window is awaited until one contains a label with this text, so it works for
        // whichever warning opens.
        return h.await(WarningWindow.class, w -> h.find(Label.class, l -> l.isDescendantOf(w) && l.getText().toString().contains(text)) != null);
    }
}
