/*
 * Drives the game client through the harness `h` against the game server to check the bank, stored
 * store payments, the energy exchanger, workshop boosters and time warps. Each test sets crystals
 * or levels through `h` and asserts balances twice, on the server through `h.onServer` and in the
 * client's `Model`, because the two update at different times. Some tests swap the static
 * `Gdx.net` and `Gdx.app` for a mock or proxy and restore them in `finally`. The helpers find
 * actors by ancestry and label text, then tap them as a player would.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.garririx.domain.Model;
import com.garririx.game.hud.EnergyPanel;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.maps.ActionMenu;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.windows.TimeWarpWindow;
import com.garririx.game.windows.action.AvatarSlotWithButton;
import com.garririx.game.windows.bank.BankPositionWidget;
import com.garririx.game.windows.bank.BankRewardWindow;
import com.garririx.game.windows.bank.BankWindow;
import com.garririx.game.windows.exchanger.ExchangerWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.game.windows.workshop.WorkshopWindow;
import com.garririx.game.windows.workshop.other.WorkshopItem;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.payment.PlayerTransaction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import gameserver.Account;
import gameserver.Avatar;
import packet.Base;
import packet.TimeWarp;

/** The shop and the workshop's crystal items: the bank, stored payments, the exchanger, boosters, time warps. */
public class ShopTest extends JobTest {

    /** The bank lists its offers; on the desktop application type a tile opens the web bank (never really). */
    @Test
    public void bankOnDesktopOpensTheWebBank() {
        // The avatar name becomes the `name` parameter of the web bank URL checked below.
        h.toMenu(account -> h.addAvatar(account, "Banker", "osion"));
        h.clickText(lang("menu.bank"));
        h.await(BankWindow.class, w -> true);
        List<BankPositionWidget> tiles = h.findAll(BankPositionWidget.class, w -> true);
        // Tile 1 shows 500 with a +50 bonus; tile 0 has no store price, so it falls back to the
        // generic buy text.
        assertEquals(3, tiles.size());
        assertNotNull(in(tiles.get(1), "500"));
        assertNotNull(in(tiles.get(1), "+50 " + lang("window.bank.bonus")));
        assertNotNull("the buy text (no store price)", h.find(Label.class, l -> l.isDescendantOf(tiles.get(0))
                && l.getText().toString().equals(lang("window.bank.buy"))));

        // `Gdx.net` is a static global: the mock records `openURI` without launching a browser,
        // and `finally` puts the real one back so later tests are unaffected.
        Net net = mock(Net.class);
        Net real = Gdx.net;
        Gdx.net = net;
        try {
            h.click(tiles.get(0));
        } finally {
            Gdx.net = real;
        }
        verify(net).openURI("https://game.example/bank.html?name=Banker");
        // Crystals stay at 100 after the sync, so opening the web bank credits nothing by itself.
        h.sync();
        assertEquals(100, (int) h.onServer(() -> h.account().crystals));
    }

    /** On a device type: the tile goes to the platform purchase manager, which answers unpaid; nothing is credited. */
    @Test
    public void bankPurchaseThroughTheStoreStaysUnpaid() {
        h.toMenu();
        h.clickText(lang("menu.bank"));
        h.await(BankWindow.class, w -> true);
        Net net = mock(Net.class);
        Net realNet = Gdx.net;
        Application real = Gdx.app;
        List<String> log = new ArrayList<>();
        Gdx.net = net;
        // The proxy reports Android from `getType` without forwarding, so the bank takes the store
        // path. It records `log` and `error` calls as "tag: message" and still forwards them, and
        // forwards every other call to the real application, unwrapping
        // `InvocationTargetException` so callers see the original exception.
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("getType")) {
                        return Application.ApplicationType.Android;
                    }
                    if (method.getName().equals("error") || method.getName().equals("log")) {
                        log.add(args[0] + ": " + args[1]);
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        try {
            h.click(h.find(BankPositionWidget.class));
        } finally {
            Gdx.app = real;
            Gdx.net = realNet;
        }
        h.sync();
        // The purchase observer's cancel log is the only sign that the store answered.
        assertTrue(log.toString(), log.contains("GamePurchaseObserver: handlePurchaseCanceled"));
        verify(net, never()).openURI(anyString());
        // `transactions()` may be null when nothing was ever saved, so both null and empty count
        // as nothing stored.
        assertTrue("no transaction stored", LocalSettings.getInstance().transactions() == null
                || LocalSettings.getInstance().transactions().size == 0);
        assertEquals(100, (int) h.onServer(() -> h.account().crystals));
        assertEquals(100, Model.getInstance().player.crystals);
        assertNull(h.find(BankRewardWindow.class));
    }

    /** A stored unconfirmed payment is sent again at login; the server refuses it (hidden), nothing is credited. */
    @Test
    public void storedPaymentIsResentAndRefused() {
        Transaction t = new Transaction();
        t.setIdentifier("crystals_100");
        t.setOrderId("order-1");
        t.setStoreName("GooglePlay");
        t.setPurchaseTime(new Date());
        t.setPurchaseCost(99);
        t.setPurchaseCostCurrency("USD");
        t.setTransactionData("{\"orderId\":\"order-1\"}");
        t.setTransactionDataSignature("signature");
        // Saved as unprocessed (`false`), so the client sends it again at login.
        LocalSettings.getInstance().saveTransaction(new PlayerTransaction(1L, t, false));
        List<Integer> errors = new ArrayList<>();
        // Each Error packet's payload is decoded and its code recorded, so the refusal can be seen
        // even though no window shows it.
        MessageListener listener = (code, data, packet) -> errors.add(Base.ErrorMsg.parseFrom(packet.getData()).getCode());
        Model.getInstance().addListener(listener, Cmd.Error.getCode());
        try {
            String uid = GameHarness.newUid();
            Account account = h.onServer(() -> {
                // The key is "google:" plus the uid, so `h.launch(uid)` logs in to exactly this
                // account.
                Account a = h.server.state.createAccount("google:" + uid);
                a.crystals = 100;
                a.availNumAvatars = 2;
                return a;
            });
            h.launch(uid);
            h.screen(MainMenuScreen.class);
            // 306 is the code awaited as the refusal, as the wait's label says.
            h.until("the refusal (TransactionFail)", () -> errors.contains(306));
            h.sync();
            assertNull(h.label("Ошибка"));
            assertNull(h.find(BankRewardWindow.class));
            // The transaction stays unprocessed, so it would be resent at the next login.
            assertFalse(LocalSettings.getInstance().transactions().get("order-1").processed);
            assertEquals(100, (int) h.onServer(() -> account.crystals));
        } finally {
            // The listener is removed and stored transactions are cleared, so later tests start
            // with none.
            Model.getInstance().removeListeners(listener);
            LocalSettings.getInstance().save(LocalSettings.TRANSACTIONS, "");
        }
    }

    /**
     * The energy panel opens the exchanger; at level 3, 50 crystals become 300 energy and the row's level bonus
     * of 30; then the crystals are short.
     */
    @Test
    public void exchangeCrystalsForEnergy() {
        // 60 crystals cover one 50-crystal exchange but not a second one.
        h.toMap("Trader", "osion", (account, a) -> {
            account.crystals = 60;
            a.level = 3;
        });
        Avatar avatar = h.avatar();
        int energy = h.onServer(() -> avatar.energy);
        exchangeRow("50");
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());

        // 300 energy plus the level bonus of 30 gives +330; crystals go from 60 to 10.
        h.until("the energy on the server", () -> h.onServer(() -> avatar.energy) == energy + 330);
        assertEquals(10, (int) h.onServer(() -> h.account().crystals));
        h.until("the energy in the client", () -> Model.getInstance().player.selectedAvatar.energy == energy + 330);
        assertNull("the confirmation closed", h.find(WarningWindow.class));

        exchangeRow("50");
        // The warning is filled with 10 held and 50 needed; the energy check after the sync shows
        // nothing was exchanged.
        assertNotNull(warning(lang("window.bank.need_more_crystals").replace("{0}", "10").replace("{1}", "50")));
        h.sync();
        assertEquals(energy + 330, (int) h.onServer(() -> avatar.energy));
    }

    /** Workshop booster: bought for 40 crystals after confirming; the client has it and its row then locks. */
    @Test
    public void buyABooster() {
        // 45 crystals minus the 40-crystal booster leaves 5.
        MapScreen map = h.toMap("Booster", "weyland", (account, a) -> account.crystals = 45);
        openOtherTab(map);
        WorkshopItem booster = h.find(WorkshopItem.class);
        // The row may lie outside the scroll pane's view. Scrolling and updating the visual scroll
        // at once, then drawing a frame, makes the buy button hittable.
        ScrollPane list = (ScrollPane) booster.getParent().getParent();
        list.scrollTo(booster.getX(), booster.getY(), booster.getWidth(), booster.getHeight());
        list.updateVisualScroll();
        h.frame();
        h.click(buyButton(booster));
        h.click(warning(lang("window.bank.purchase_cost").replace("{0}", "40")).getActionButton());

        Avatar avatar = h.avatar();
        // The booster is the item with id 1L.
        h.until("the booster on the server", () -> h.onServer(() -> avatar.belongings.items.containsKey(1L)));
        assertEquals(5, (int) h.onServer(() -> h.account().crystals));
        h.until("the booster in the client", () -> Model.getInstance().player.selectedAvatar.items.containsKey(1L));
        h.closeWindows();
        openOtherTab(map);
        // After reopening the tab, the already bought booster's buy button is disabled.
        assertTrue(buyButton(h.find(WorkshopItem.class)).isDisabled());
    }

    /** Another player's card on the map, "slow down", 20 crystals; that player's units slow; then crystals are short. */
    @Test
    public void slowDownAnotherPlayer() throws Exception {
        // 30 crystals: the first warp at 20 leaves 10, which is too few for a second one.
        MapScreen map = h.toMap("Spiteful", "osion", (account, a) -> account.crystals = 30);
        Avatar me = h.avatar();
        Avatar slow = Social.newAvatar(h, "Slowpoke", "weyland");
        // Holding the server lock while moving the target puts it on the same planet and zone, two
        // positions away.
        synchronized (h.server) {
            slow.planetId = me.planetId;
            slow.zoneId = me.zoneId;
            slow.position = me.position + 2;
        }
        // Try-with-resources disconnects the second player's session at the end.
        try (OtherPlayer other = new OtherPlayer(h, slow)) {
            AvatarSlotWithButton card = openCard(map, slow.position);
            h.click(card.timeDownBtn);
            h.await(TimeWarpWindow.class, w -> true);
            h.clickText("Купить");
            h.click(warning(lang("window.bank.purchase_cost").replace("{0}", "20")).getActionButton());

            // The first `TimeWarpList` the other player receives may be empty, so one more is
            // read.
            TimeWarp.TimeWarpList warps = other.next(Cmd.TimeWarpList, TimeWarp.TimeWarpList::parseFrom);
            if (warps.getTimeWarpCount() == 0) {
                warps = other.next(Cmd.TimeWarpList, TimeWarp.TimeWarpList::parseFrom);
            }
            // The packet's warp type and the server's stored `timeWarpTypeId` agree on 2.
            assertEquals(2, warps.getTimeWarp(0).getTypeId());
            assertEquals(2, (long) h.onServer(() -> slow.timeWarpTypeId));
            // The buyer holds no warps itself; the warp is applied to the target.
            assertTrue(h.onServer(() -> me.belongings.timeWarps.isEmpty()));
            assertEquals(10, (int) h.onServer(() -> h.account().crystals));
            h.until("the balance", () -> Model.getInstance().player.crystals == 10);

            card = openCard(map, slow.position);
            h.click(card.timeUpBtn);
            h.await(TimeWarpWindow.class, w -> true);
            h.clickText("Купить");
            // The second purchase shows the shortage warning with 10 held and 20 needed.
            assertNotNull(warning(lang("window.bank.need_more_crystals").replace("{0}", "10").replace("{1}", "20")));
            h.sync();
            // The target still has exactly the one warp from the first purchase.
            assertEquals(1, (int) h.onServer(() -> slow.belongings.timeWarps.size()));
        }
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** Taps the exchanger row of this price (the energy panel opens the exchanger if it is not open). */
    private static void exchangeRow(String crystals) {
        // The energy panel is tapped only when the exchanger is closed, so the helper also works
        // on an exchanger left open.
        if (h.find(ExchangerWindow.class) == null) {
            h.click(h.find(EnergyPanel.class));
        }
        ExchangerWindow window = h.await(ExchangerWindow.class, w -> true);
        // The row is the window's button holding a label equal to the price; the close button is
        // excluded.
        h.click(h.find(Button.class, b -> b.isDescendantOf(window) && b != GameHarness.field(window, "closeButton")
                && in(b, crystals) != null));
    }

    private static void openOtherTab(MapScreen map) {
        // Booster rows are listed under the workshop's "other" tab.
        h.tapBuilding(map, "workshop");
        h.await(WorkshopWindow.class, w -> true);
        h.clickText(lang("window.workshop.other"));
    }

    /** Taps the tile of the other player, "open", and returns that player's card. */
    private static AvatarSlotWithButton openCard(MapScreen map, int position) {
        h.closeWindows();
        // A position maps to a grid tile; the tap goes to the middle of a 64 px tile, for example
        // x = 3 gives 3·64 + 32 = 224.
        com.badlogic.gdx.math.GridPoint2 at = Tpmap.getPosition(position);
        AvatarManager avatars = (AvatarManager) GameHarness.field(map, "avatarManager");
        // The tap would hit nothing until the avatar manager has placed the other avatar on that
        // position.
        h.until("the other player on the map", () -> avatars.getAvatarsByPosition(position).size > 0);
        h.tapWorld((com.badlogic.gdx.utils.viewport.Viewport) GameHarness.field(map, "viewport"), at.x * 64 + 32, at.y * 64 + 32);
        // The action menu's `openBtn` opens the card of the player on the tapped tile.
        h.click((Actor) GameHarness.field(h.await(ActionMenu.class, m -> true), "openBtn"));
        return h.await(AvatarSlotWithButton.class, s -> true);
    }

    private static TextButton buyButton(Actor row) {
        // The buy button is matched by its localized text inside the given row.
        return h.find(TextButton.class, b -> b.isDescendantOf(row) && b.getText().toString().equals(lang("window.workshop.buy")));
    }

    private static Label in(Actor parent, String text) {
        // Exact text match, so "500" does not also match "+50 …" labels.
        return h.find(Label.class, l -> l.isDescendantOf(parent) && l.textEquals(text));
    }

    /** The open warning window whose text contains this. */
    private static WarningWindow warning(String text) {
        // Waits rather than finds, since the warning opens only after the click has been handled.
        return h.await(WarningWindow.class, w -> h.find(Label.class, l -> l.isDescendantOf(w) && l.getText().toString().contains(text)) != null);
    }
}
