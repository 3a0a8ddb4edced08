/*
 * Drives the barrack, army and workshop windows against the harness server and checks both sides.
 * Each test enters a map with a new character, often adjusted by a lambda beforehand, opens a
 * building by tapping it and clicks through the UI. It then waits until server state and client
 * labels reflect the action. Refused actions are checked by their warning text and by server state
 * left unchanged after h.sync. The helpers find actors by type, text and ancestor, and build
 * expected strings from the client's language table.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.garririx.domain.Model;
import com.garririx.game.hud.UnitsPanel;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.barrack.BarrackWindow;
import com.garririx.game.windows.barrack.UnitSlot;
import com.garririx.game.windows.unit.UnitsWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.game.windows.workshop.WorkshopWindow;
import com.garririx.game.windows.workshop.artefact.WorkshopArtefactItem;
import com.garririx.game.windows.workshop.artefact.WorkshopArtefactSlot;
import com.garririx.game.windows.workshop.other.WorkshopShieldItem;
import com.garririx.game.windows.workshop.tech.WorkshopTechItem;
import com.garririx.game.windows.workshop.tech.WorkshopUnitTab;
import com.garririx.net.Commander;

import org.junit.After;
import org.junit.Test;

import gameserver.Avatar;
import gameserver.Belongings;

/** The barrack, the army window and the workshop, with their level, price and access checks. */
public class BarrackWorkshopTest extends JobTest {

    /**
     * Runs after every test so that a faction occupied by one test does not close buildings in the
     * next; the lambda returns null because onServer needs a result.
     */
    @After
    public void freeTheFactions() {
        h.onServer(() -> {
            h.server.state.occupiedFactions.clear();
            return null;
        });
    }

    /** The barrack shows a slot per unit type; recruiting sends the type, the slot counts it; from level 5 one per type. */
    @Test
    public void recruitAUnit() {
        // Level 5 is where the limit of one unit per type applies.
        MapScreen map = h.toMap("Recruit", "osion", a -> a.level = 5);
        BarrackWindow barrack = openBarrack(map);
        // Three unit slots, one per unit type.
        assertEquals(3, h.findAll(UnitSlot.class, s -> s.isDescendantOf(barrack)).size());
        // Takes the first slot whose recruit button shows.
        UnitSlot slot = h.find(UnitSlot.class, s -> s.getCreateBtn().isVisible());
        long type = slot.getUnitTypeData().id;
        h.click(slot.getCreateBtn());

        Avatar avatar = h.avatar();
        // The server counts the units of the slot's type; one click makes exactly one.
        h.until("the unit on the server", () -> h.onServer(() -> avatar.belongings.unitsOfType(type)) == 1);
        h.until("the slot to count it", () -> text(slot, "x1") != null);
        assertTrue("one unit per type from level 5", slot.getCreateBtn().isDisabled());
        // A running timer reads digits, a colon and digits, and is not 00:00.
        assertNotNull("the training timer", h.find(Label.class, l -> l.isDescendantOf(slot) && l.getText().toString().matches("\\d+:\\d+") && !l.textEquals("00:00")));
    }

    /** Checks: from level 5, with the own faction occupied and no shield, barrack and workshop stay closed. */
    @Test
    public void barrackAndWorkshopClosedWhileTheFactionIsOccupied() {
        // Faction 2 is marked occupied before the character enters a weyland map.
        h.onServer(() -> h.server.state.occupiedFactions.add(2L));
        MapScreen map = h.toMap("Occupied", "weyland", a -> a.level = 5);
        h.tapBuilding(map, "barrack");
        // The tap shows the closed-access warning instead of opening the window.
        assertNotNull(warning("доступ к баракам закрыт"));
        assertNull(h.find(BarrackWindow.class));
        h.closeWindows();
        h.tapBuilding(map, "workshop");
        assertNotNull(warning("доступ к мастерской закрыт"));
        assertNull(h.find(WorkshopWindow.class));
    }

    /** "+" on damage spends the upgrade point on the chosen unit type; the bar grows, the buttons lock. */
    @Test
    public void upgradeAUnitStat() {
        // One upgrade point, so a single click uses it up.
        MapScreen map = h.toMap("Smith", "weyland", a -> a.upgradePoints = 1);
        BarrackWindow barrack = openBarrack(map);
        long type = barrack.getCurrentUnitType().id;
        // The damage row is a label starting with the localised damage text; the ImageButton
        // sharing its parent is its plus button.
        Label damage = h.find(Label.class, l -> l.getText().toString().startsWith(lang("window.barrack.damage")));
        String before = damage.getText().toString();
        ImageButton up = h.find(ImageButton.class, b -> b.getParent() == damage.getParent());
        h.click(up);

        Avatar avatar = h.avatar();
        // The server's upgradeSum for this type and 0 goes from 0 to 1, and the avatar's points
        // drop to 0.
        h.until("the upgrade on the server", () -> h.onServer(() -> avatar.belongings.upgradeSum(type, 0)) == 1);
        assertEquals(0, (int) h.onServer(() -> avatar.upgradePoints));
        int base = barrack.getCurrentUnitType().damage;
        // Before the click the label shows the base damage; after it, base + 1, for example 10
        // then 11.
        assertEquals(lang("window.barrack.damage") + base, before);
        h.until("the new damage", () -> damage.getText().toString().equals(lang("window.barrack.damage") + (base + 1)));
        assertTrue("no points left", up.isDisabled());
    }

    /** Reset confirmed for 125 crystals gives the spent points back and closes the barrack. */
    @Test
    public void resetUpgradePoints() {
        // 200 crystals and one spent point, added by upgraded so that there is something to reset.
        MapScreen map = h.toMap("Resetter", "osion", (account, a) -> {
            account.crystals = 200;
            upgraded(a);
        });
        openBarrack(map);
        h.clickText(lang("window.barrack.points.reset"));
        confirm(fmt("window.confirm.reset_points.message", 125));

        Avatar avatar = h.avatar();
        // The spent point comes back, leaving 1.
        h.until("the reset on the server", () -> h.onServer(() -> avatar.upgradePoints) == 1);
        assertTrue(h.onServer(() -> avatar.belongings.upgrades.isEmpty() && avatar.pointsReset));
        // 200 - 125 = 75 crystals on the server; the client shows the same once it is updated.
        assertEquals(75, (int) h.onServer(() -> h.account().crystals));
        h.until("the barrack to close", () -> h.find(BarrackWindow.class) == null);
        h.until("the crystals in the client", () -> Model.getInstance().player.crystals == 75);
    }

    /** "Recruit now" confirmed for 20 crystals fills the army at once; the button then locks. */
    @Test
    public void buyAFullArmy() {
        MapScreen map = h.toMap("Buyer", "weyland");
        BarrackWindow barrack = openBarrack(map);
        // Recruit now costs 20 crystals and is confirmed in the purchase warning.
        h.click(barrack.getBuyButton());
        confirm(fmt("window.bank.purchase_cost", 20));

        Avatar avatar = h.avatar();
        h.until("three units on the server", () -> h.onServer(() -> avatar.belongings.createdUnits()) == 3);
        // 80 left after paying 20, so the account started with 100.
        assertEquals(80, (int) h.onServer(() -> h.account().crystals));
        h.until("the button to lock", () -> barrack.getBuyButton().isDisabled());
        assertEquals(3, Model.getInstance().player.selectedAvatar.getNumCreatedUnits());
    }

    /** Checks: without the crystals both the reset and the army purchase stop at "need more crystals". */
    @Test
    public void barrackPurchasesNeedCrystals() {
        // 10 crystals, below both prices, plus one spent point so that a reset is offered.
        MapScreen map = h.toMap("Poor", "osion", (account, a) -> {
            account.crystals = 10;
            upgraded(a);
        });
        BarrackWindow barrack = openBarrack(map);
        h.clickText(lang("window.barrack.points.reset"));
        confirm(fmt("window.confirm.reset_points.message", 125));
        // The warning shows what the account has and what is needed: 10 of 125.
        assertNotNull(warning(fmt("window.bank.need_more_crystals", 10, 125)));
        h.closeWindows();
        // The barrack is opened again after the windows close, for the second purchase.
        barrack = openBarrack(map);
        h.click(barrack.getBuyButton());
        assertNotNull(warning(fmt("window.bank.need_more_crystals", 10, 20)));

        // After h.sync the server must still hold the one upgrade, no units and the 10 crystals.
        h.sync();
        Avatar avatar = h.avatar();
        assertEquals(1, (int) h.onServer(() -> avatar.belongings.upgrades.size()));
        assertEquals(0, (int) h.onServer(() -> avatar.belongings.units.size()));
        assertEquals(10, (int) h.onServer(() -> h.account().crystals));
    }

    /** The HUD army panel lists the units; "dismiss" on the home planet removes one, its slot turns empty, and a new unit fills it. */
    @Test
    public void expelAUnit() {
        h.toMap("Captain", "weyland", a -> {
            // One created unit of type 2 in the army before entering, so two of the three slots
            // show empty.
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), 2, 1);
            unit.created = true;
            a.belongings.units.add(unit);
        });
        h.click(h.find(UnitsPanel.class));
        UnitsWindow window = h.await(UnitsWindow.class, w -> true);
        assertEquals(2, count(window, lang("window.units.empty")));
        // Dismissing on the home planet removes the unit on the server and empties its slot.
        h.clickText(lang("window.units.expel"));

        Avatar avatar = h.avatar();
        h.until("the unit gone on the server", () -> h.onServer(() -> avatar.belongings.units.isEmpty()));
        h.until("three empty slots", () -> count(window, lang("window.units.empty")) == 3);

        // A unit recruited while the window is open fills the emptied first slot.
        Commander.getInstance().CreateUnit(1);
        // Type 1 shows as Farn; it takes one of the three empty slots, leaving two.
        h.until("the new unit in its slot", () -> count(window, "Farn") == 1);
        assertEquals(2, count(window, lang("window.units.empty")));
    }

    /** A unit technology is bought for energy and sold back for 70%; a second one of the same parameter is refused. */
    @Test
    public void buyAndSellATechnology() {
        MapScreen map = h.toMap("Tinker", "osion", a -> a.level = 2);
        openWorkshop(map);
        h.click(tab(1));
        // The technology for unit type 1, found after switching to tab 1.
        WorkshopTechItem item = tech(1);
        Avatar avatar = h.avatar();
        int energy = h.onServer(() -> avatar.energy);
        h.click(button(item, lang("window.workshop.buy")));

        h.until("the technology on the server", () -> h.onServer(() -> avatar.belongings.techs.containsValue(item.getUnitTech().getId())));
        // The technology costs 40 energy; selling refunds 70% of 40, which is 28.
        assertEquals(energy - 40, (int) h.onServer(() -> avatar.energy));
        h.until("the sell button", () -> button(item, lang("window.workshop.sell")) != null);
        assertNotNull("refund shown", text(item, "28"));

        h.click(tab(3));
        // Buying the tab-3 technology brings up the tech.warn warning, dismissed by its action
        // button; the empty tech list after the sale shows it was not bought.
        h.click(button(tech(3), lang("window.workshop.buy")));
        confirm(lang("window.workshop.tech.warn"));

        h.click(tab(1));
        h.click(button(item, lang("window.workshop.sell")));
        // Selling asks for confirmation first.
        confirm(lang("window.workshop.tech.sell"));
        h.until("the technology sold", () -> h.onServer(() -> avatar.belongings.techs.isEmpty()));
        // The net change is -40 + 28 = -12 energy.
        assertEquals(energy - 40 + 28, (int) h.onServer(() -> avatar.energy));
        h.until("the buy button again", () -> button(item, lang("window.workshop.buy")) != null);
    }

    /** Check: without the energy the technology is not bought. */
    @Test
    public void technologyNeedsEnergy() {
        MapScreen map = h.toMap("Broke", "weyland", a -> {
            a.level = 2;
            // 5 energy, below the 40 the technology costs.
            a.energy = 5;
        });
        openWorkshop(map);
        h.click(tab(2));
        h.click(button(tech(2), lang("window.workshop.buy")));
        // The warning shows the client's energy and the 40 needed.
        assertNotNull(warning(fmt("window.energy.need_more", Model.getInstance().player.selectedAvatar.energy, 40)));
        h.sync();
        // After h.sync the server holds no technology.
        assertTrue(h.onServer(() -> h.avatar().belongings.techs.isEmpty()));
    }

    /** A pack of 5 artefacts is bought for energy and fills the slot; a new type without a free slot is refused. */
    @Test
    public void buyArtefacts() {
        MapScreen map = h.toMap("Collector", "osion", a -> a.level = 2);
        openWorkshop(map);
        h.clickText(lang("window.workshop.artefacts"));
        Avatar avatar = h.avatar();
        int energy = h.onServer(() -> avatar.energy);
        // Heal comes as one entry of 5 for 50 energy.
        h.click(button(artefactItem("Heal"), lang("window.workshop.buy")));

        h.until("the artefacts on the server", () -> h.onServer(() -> avatar.belongings.artefacts.size() == 1
                && avatar.belongings.artefacts.get(0).count == 5));
        assertEquals(energy - 50, (int) h.onServer(() -> avatar.energy));
        // Some artefact slot shows x5.
        h.until("the slot to show them", () -> h.find(WorkshopArtefactSlot.class, s -> text(s, "x5") != null) != null);

        // A second kind needs another open slot; with none free it is refused, and the list keeps
        // one entry.
        h.click(button(artefactItem("Double power"), lang("window.workshop.buy")));
        assertNotNull(warning(lang("window.workshop.artefacts.no_slots_available")));
        h.sync();
        assertEquals(1, (int) h.onServer(() -> avatar.belongings.artefacts.size()));
    }

    /** A locked artefact slot is bought for 50 crystals; a filled slot's artefacts are thrown away after confirming. */
    @Test
    public void buyASlotAndThrowArtefactsAway() {
        // Seeds artefacts through addArtefacts before entering, so slot 0 is filled, as the later
        // throw-away shows.
        MapScreen map = h.toMap("Hoarder", "weyland", a ->
                a.belongings.addArtefacts(h.server.state, a.availNumArtefact, 1, 5));
        openWorkshop(map);
        h.clickText(lang("window.workshop.artefacts"));
        // Slot 1 is locked; clicking it offers the slot for 50 crystals.
        h.click(artefactSlot(1));
        confirm(fmt("window.workshop.buy_slot", 50));

        Avatar avatar = h.avatar();
        // The open-slot count goes to 2, and 100 - 50 = 50 crystals remain.
        h.until("the slot on the server", () -> h.onServer(() -> avatar.availNumArtefact) == 2);
        assertEquals(50, (int) h.onServer(() -> h.account().crystals));
        // The bought slot shows the empty label Пусто.
        h.until("the slot opens", () -> text(artefactSlot(1), "Пусто") != null);

        // Clicking a filled slot asks whether to throw its artefacts away.
        h.click(artefactSlot(0));
        confirm(lang("window.workshop.artefacts.throw_message"));
        h.until("the artefacts gone on the server", () -> h.onServer(() -> avatar.belongings.artefacts.isEmpty()));
        h.until("the slot empties", () -> text(artefactSlot(0), "Пусто") != null);
    }

    /** A shield is bought for crystals (the map tells it), its rows then lock; the time warp then lacks crystals. */
    @Test
    public void buyAShieldThenATimeWarp() {
        // 40 crystals: enough for the 30-crystal shield, which leaves 10, short of the 20-crystal
        // time warp.
        MapScreen map = h.toMap("Guarded", "osion", (account, a) -> account.crystals = 40);
        openWorkshop(map);
        h.clickText(lang("window.workshop.other"));
        // The shield row whose label reads Щит 24.
        WorkshopShieldItem day = h.find(WorkshopShieldItem.class, i -> text(i, "Щит 24") != null);
        h.click(button(day, lang("window.workshop.buy")));
        confirm(fmt("window.bank.purchase_cost", 30));

        Avatar avatar = h.avatar();
        // Active means the shield's end time is after now.
        h.until("the shield on the server", () -> h.onServer(() -> avatar.shield) > System.currentTimeMillis());
        assertEquals(10, (int) h.onServer(() -> h.account().crystals));
        h.until("the shield in the client", () -> Model.getInstance().player.selectedAvatar.shieldIsActive());
        // The map shows the tutorial message for a 24-hour shield.
        assertNotNull(warning(fmt("tutorial.shield.message", 24)));
        h.closeWindows();

        openWorkshop(map);
        h.clickText(lang("window.workshop.other"));
        for (WorkshopShieldItem row : h.findAll(WorkshopShieldItem.class, i -> true)) {
            // While a shield runs, every shield row's buy button is disabled.
            assertTrue("shield rows locked", button(row, lang("window.workshop.buy")).isDisabled());
        }
        // The time warp row is the parent of its name label; its buy button needs 20 crystals
        // against the 10 left.
        h.click(button(h.find(Label.class, l -> l.textEquals("Искривитель времени")).getParent(), lang("window.workshop.buy")));
        assertNotNull(warning(fmt("window.bank.need_more_crystals", 10, 20)));
        h.sync();
        // After h.sync the server holds no time warp.
        assertTrue(h.onServer(() -> avatar.belongings.timeWarps.isEmpty()));
    }

    // ------------------------------------------------------------------------------------------- helpers

    private static BarrackWindow openBarrack(MapScreen map) {
        h.tapBuilding(map, "barrack");
        return h.await(BarrackWindow.class, w -> true);
    }

    private static WorkshopWindow openWorkshop(MapScreen map) {
        h.tapBuilding(map, "workshop");
        return h.await(WorkshopWindow.class, w -> true);
    }

    /** The open warning window whose text contains this. */
    private static WarningWindow warning(String text) {
        // Waits for any warning window holding a label that contains the text as a substring, so a
        // formatted message matches even inside longer text.
        return h.await(WarningWindow.class, w -> h.find(Label.class, l -> l.isDescendantOf(w) && l.getText().toString().contains(text)) != null);
    }

    /** Its action button (yes, ok...). */
    private static void confirm(String text) {
        // Waits for the warning first, so a call also checks that the text appeared.
        h.click(warning(text).getActionButton());
    }

    private static String fmt(String key, Object... args) {
        // Formats with the client's own language table so that expected strings match what the UI
        // shows.
        return Model.getInstance().lang.format(key, args);
    }

    /** A spent upgrade point (armour of the Farn at level 1). */
    private static void upgraded(Avatar a) {
        Belongings.Upgrade upgrade = new Belongings.Upgrade(h.server.state.nextId(), 1, 1);
        upgrade.armor = 1;
        a.belongings.upgrades.add(upgrade);
    }

    private static WorkshopUnitTab tab(long unitType) {
        // The long is boxed to a Long before equals, so only tabs whose user object is a Long of
        // that value match.
        return h.find(WorkshopUnitTab.class, t -> t.getUserObject().equals(unitType));
    }

    private static WorkshopTechItem tech(long unitType) {
        // The first technology item found for that unit type.
        return h.find(WorkshopTechItem.class, i -> i.getUnitTech().getUnitTypeId() == unitType);
    }

    private static WorkshopArtefactSlot artefactSlot(int index) {
        // Slots in the order findAll returns them; index 0 is the first.
        return h.findAll(WorkshopArtefactSlot.class, s -> true).get(index);
    }

    private static Label text(Actor in, String text) {
        // Exact text match inside the actor, unlike warning, which matches substrings.
        return h.find(Label.class, l -> l.isDescendantOf(in) && l.textEquals(text));
    }

    private static int count(Actor in, String text) {
        // Counts the labels with exactly this text inside the actor, for example the empty slots
        // of the army window.
        return h.findAll(Label.class, l -> l.isDescendantOf(in) && l.textEquals(text)).size();
    }

    private static TextButton button(Actor in, String text) {
        // The button inside the actor whose text is exactly this.
        return h.find(TextButton.class, b -> b.isDescendantOf(in) && b.getText().toString().equals(text));
    }

    private static WorkshopArtefactItem artefactItem(String name) {
        // The item holding a label with exactly that name.
        return h.find(WorkshopArtefactItem.class, i -> text(i, name) != null);
    }
}
