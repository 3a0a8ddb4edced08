package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.garririx.domain.Model;
import com.garririx.game.hud.MapHud;
import com.garririx.game.screens.BattleScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.FractionGateWindow;
import com.garririx.game.windows.MineWindow;
import com.garririx.game.windows.citadel.CitadelWindow;
import com.garririx.game.windows.gate.GateWindow;
import com.garririx.game.windows.portal.PlanetButton;
import com.garririx.game.windows.portal.PlanetWidget;
import com.garririx.game.windows.portal.PortalWindow;
import com.garririx.game.windows.action.AvatarSlotWithButton;
import com.garririx.game.windows.warning.WarningWindow;

import org.junit.After;
import org.junit.Test;

import gameserver.Avatar;
import gameserver.Belongings;

/** Mine, gates (capture, invasion, faction statistics), citadel (guilds, capture) and portal. */
public class WorldBuildingsTest extends JobTest {
    private static final long MINE = 5, OSEON_FIELD_GATE = 17;

    @After
    public void resetTheWorld() {
        h.onServer(() -> {
            h.server.state.occupiedFactions.clear();
            h.server.state.openGatePlanets.clear();
            h.server.state.buildingOccupants.clear();
            return null;
        });
    }

    /** A free mine is captured (occupant card, HUD timer) and left again; the server keeps the occupant meanwhile. */
    @Test
    public void captureAndLeaveAMine() {
        MapScreen map = h.toMap("Digger", "osion", a -> a.zoneId = 2);
        h.tapBuilding(map, "mine");
        MineWindow window = h.await(MineWindow.class, w -> true);
        h.click(button(window, lang("window.mine.capture")));

        Avatar avatar = h.avatar();
        h.until("the occupant on the server", () -> h.onServer(() -> h.server.state.buildingOccupants.get(MINE)) != null);
        assertEquals(avatar.id, (long) h.onServer(() -> h.server.state.buildingOccupants.get(MINE)));
        assertNotNull(h.await(AvatarSlotWithButton.class, s -> s.isDescendantOf(window)));
        assertTrue("the HUD timer", ((Actor) GameHarness.field(h.find(MapHud.class), "timer")).hasParent());

        h.click(button(window, lang("window.mine.liberate")));
        h.until("the mine free on the server", () -> h.onServer(() -> h.server.state.buildingOccupants.isEmpty()));
        h.until("the capture button again", () -> button(window, lang("window.mine.capture")) != null);
        assertNull(h.find(AvatarSlotWithButton.class, s -> s.isDescendantOf(window)));
    }

    /** Check: a mine used today cannot be captured again. */
    @Test
    public void mineUsedTodayIsLocked() {
        MapScreen map = h.toMap("Tired", "weyland", a -> {
            a.zoneId = 5;
            a.belongings.buildingUse.put(11L, System.currentTimeMillis());
        });
        h.tapBuilding(map, "mine");
        MineWindow window = h.await(MineWindow.class, w -> true);
        assertTrue(button(window, lang("window.mine.capture")).isDisabled());
        assertNotNull(text(window, lang("window.mine.not_available")));
    }

    /** An own gate on a gate planet is captured (the guard's card shows) and liberated again. */
    @Test
    public void captureAndLiberateAGate() {
        MapScreen map = h.toMap("Guard", "osion", a -> onGatePlanet(a, 9));
        h.tapBuilding(map, "gate");
        GateWindow window = h.await(GateWindow.class, w -> true);
        h.click(button(window, lang("window.gate.capture")));

        Avatar avatar = h.avatar();
        h.until("the guard on the server", () -> h.onServer(() -> h.server.state.buildingOccupants.get(OSEON_FIELD_GATE)) != null);
        assertEquals(avatar.id, (long) h.onServer(() -> h.server.state.buildingOccupants.get(OSEON_FIELD_GATE)));
        assertNotNull(h.await(AvatarSlotWithButton.class, s -> s.isDescendantOf(window)));

        h.click(h.await(TextButton.class, b -> b.isDescendantOf(window) && b.getText().toString().equals(lang("window.gate.liberate"))));
        h.until("the gate free on the server", () -> h.onServer(() -> h.server.state.buildingOccupants.isEmpty()));
        h.until("the capture button again", () -> button(window, lang("window.gate.capture")) != null);
    }

    /** Check: within an hour of losing a gate the capture button is locked and the window says until when. */
    @Test
    public void gateBlockedAfterALostGuard() {
        MapScreen map = h.toMap("Beaten", "weyland", a -> {
            onGatePlanet(a, 12);
            a.gateBlockTime = System.currentTimeMillis();
        });
        h.tapBuilding(map, "gate");
        GateWindow window = h.await(GateWindow.class, w -> true);
        assertTrue(button(window, lang("window.gate.capture")).isDisabled());
        String blocked = lang("window.gate.blocked.message");
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(window)
                && l.getText().toString().contains(blocked.substring(0, blocked.indexOf("{0}")))));
    }

    /** Check: above the gate planet's top level (10) the capture only tells the level is too high. */
    @Test
    public void gateRefusesTooHighALevel() {
        MapScreen map = h.toMap("Veteran", "osion", a -> {
            onGatePlanet(a, 9);
            a.level = 11;
        });
        h.tapBuilding(map, "gate");
        h.click(button(h.await(GateWindow.class, w -> true), lang("window.gate.capture")));
        assertNotNull(warning(lang("window.gate.level_too_high.message")));
        h.sync();
        assertTrue(h.onServer(() -> h.server.state.buildingOccupants.isEmpty()));
    }

    /** At level 7, with the enemy's home gates open, "invade" takes the character to the enemy home planet. */
    @Test
    public void invadeThroughAnEnemyGate() {
        h.onServer(() -> h.server.state.openGatePlanets.add(2L));
        MapScreen map = h.toMap("Raider", "osion", a -> {
            onGatePlanet(a, 12);
            a.level = 7;
        });
        h.tapBuilding(map, "gate");
        GateWindow window = h.await(GateWindow.class, w -> true);
        assertNotNull(text(window, fmt("window.gate.occupation", 0)));
        h.click(button(window, lang("window.gate.invade")));

        Avatar avatar = h.avatar();
        h.until("the enemy home planet on the server", () -> h.onServer(() -> avatar.planetId) == 2);
        h.until("the enemy zone in the client", () -> Model.getInstance().zone.zoneId == h.onServer(() -> avatar.zoneId));
        assertNull(h.find(GateWindow.class));
        assertTrue(h.onServer(() -> avatar.lastInvasion) > 0);
    }

    /** Check: below level 7 the invasion button is locked even with the enemy gates open. */
    @Test
    public void invasionNeedsLevelSeven() {
        h.onServer(() -> h.server.state.openGatePlanets.add(1L));
        MapScreen map = h.toMap("Rookie", "weyland", a -> {
            onGatePlanet(a, 9);
            a.level = 6;
        });
        h.tapBuilding(map, "gate");
        GateWindow window = h.await(GateWindow.class, w -> true);
        assertTrue(button(window, lang("window.gate.invade")).isDisabled());
    }

    /** A gate on the home planet asks the server for the factions' gate statistics and shows them. */
    @Test
    public void factionGateStatistics() {
        MapScreen map = h.toMap("Counter", "osion", (account, a) -> {
            a.zoneId = 3;
            Avatar guard = h.server.state.createAvatar(account, "Keeper");
            guard.fractionId = 1;
            Avatar raider = h.server.state.createAvatar(account, "Taker");
            raider.fractionId = 2;
            h.server.state.buildingOccupants.put(18L, guard.id);
            h.server.state.buildingOccupants.put(19L, raider.id);
        });
        h.tapBuilding(map, "gate");
        FractionGateWindow window = h.await(FractionGateWindow.class, w -> true);
        Actor oseon = text(window, fmt("window.fraction_gate.fraction", "Oseon")).getParent();
        Actor wayland = text(window, fmt("window.fraction_gate.fraction", "Wayland")).getParent();
        // a faction's card: the gates its avatars protect, and those of its gates the other faction captured
        assertEquals(2, h.findAll(Label.class, l -> l.isDescendantOf(oseon) && l.textEquals("1")).size());
        assertEquals(2, h.findAll(Label.class, l -> l.isDescendantOf(wayland) && l.textEquals("0")).size());
        assertNull(h.find(GateWindow.class));
    }

    /** In the own citadel a guild is joined for its energy price, then left after confirming; then the Devastators. */
    @Test
    public void joinAndLeaveAGuild() {
        MapScreen map = h.toMap("Miner", "osion", a -> a.level = 3);
        h.tapBuilding(map, "citadel");
        CitadelWindow window = h.await(CitadelWindow.class, w -> true);
        Avatar avatar = h.avatar();
        int energy = h.onServer(() -> avatar.energy);
        h.click(button(window, lang("window.citadel.join")));

        h.until("the guild on the server", () -> h.onServer(() -> avatar.guildId) == 1);
        assertEquals(energy - 20, (int) h.onServer(() -> avatar.energy));
        h.until("the leave button", () -> button(window, lang("window.citadel.leave")) != null);

        h.click(button(window, lang("window.citadel.leave")));
        h.click(warning(lang("window.citadel.guild.leave_warning")).getActionButton());
        h.until("out of the guild on the server", () -> h.onServer(() -> avatar.guildId) == 0);
        h.until("the join button again", () -> button(window, lang("window.citadel.join")) != null);

        // The Devastators take him too, as the devastation notice tells a player on the gates (from level 3).
        h.click(h.find(ImageTextButton.class, b -> b.isDescendantOf(window) && b.getText().toString().equals("Devastators")));
        h.click(button(window, lang("window.citadel.join")));
        h.until("in the Devastators on the server", () -> h.onServer(() -> avatar.guildId) == 5);
    }

    /** Check: without the entry energy the guild is not joined. */
    @Test
    public void guildNeedsEnergy() {
        MapScreen map = h.toMap("Weak", "weyland", a -> {
            a.level = 3;
            a.energy = 0;
        });
        h.tapBuilding(map, "citadel");
        CitadelWindow window = h.await(CitadelWindow.class, w -> true);
        h.click(button(window, lang("window.citadel.join")));
        assertNotNull(warning(fmt("window.energy.need_more", Model.getInstance().player.selectedAvatar.energy, 20)));
        h.sync();
        assertEquals(0, (long) h.onServer(() -> h.avatar().guildId));
    }

    /** An enemy citadel is attacked after the notice's "capture"; the server starts the battle with its guard. */
    @Test
    public void attackAnEnemyCitadel() {
        h.onServer(() -> h.server.state.openGatePlanets.add(2L));
        MapScreen map = h.toMap("Stormer", "osion", a -> {
            a.planetId = 2;
            a.zoneId = 4;
            a.level = 7;
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), 3, 1);
            unit.created = true;
            a.belongings.units.add(unit);
        });
        h.tapBuilding(map, "citadel");
        h.click(warning("Захватите цитадель").getActionButton());

        h.screen(BattleScreen.class);
        assertEquals(1, (int) h.onServer(() -> h.server.state.battlesIn(4).size()));
        assertEquals("Citadel guard", Model.getInstance().battle.avatar2.name);
    }

    /** Check: the own citadel is closed while the own faction is occupied. */
    @Test
    public void ownCitadelClosedWhileOccupied() {
        h.onServer(() -> h.server.state.occupiedFactions.add(1L));
        MapScreen map = h.toMap("Exiled", "osion", a -> { });
        h.tapBuilding(map, "citadel");
        assertNotNull(warning("доступ к цитадели закрыт"));
        assertNull(h.find(CitadelWindow.class));
    }

    /** With an army, a planet card in the portal takes the character there. */
    @Test
    public void travelThroughThePortal() {
        MapScreen map = h.toMap("Traveler", "weyland", a -> {
            a.zoneId = 5;
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), 1, 1);
            unit.created = true;
            a.belongings.units.add(unit);
        });
        h.tapBuilding(map, "portal");
        h.await(PortalWindow.class, w -> true);
        h.click(planet("Eris"));

        Avatar avatar = h.avatar();
        h.until("the planet on the server", () -> h.onServer(() -> avatar.planetId) == 3);
        h.until("its zone in the client", () -> Model.getInstance().zone.zoneId == 7);
        assertNull(h.find(PortalWindow.class));
    }

    /** Checks: the enemy home planet is not offered, a gate planet below its level is locked; without an army
     * another planet needs one first. */
    @Test
    public void portalNeedsAnArmy() {
        MapScreen map = h.toMap("Homebody", "osion", a -> a.zoneId = 2);
        h.tapBuilding(map, "portal");
        h.await(PortalWindow.class, w -> true);
        assertNull("no enemy home planet", h.find(PlanetWidget.class, w -> text(w, "Wayland") != null));
        PlanetWidget gates = h.find(PlanetWidget.class, w -> text(w, "Oseon Gates") != null);
        assertNotNull("gate planets from level 3", text(gates, lang("window.portal.planet_not_avail")));
        h.click(planet("Eris"));
        assertNotNull(warning(lang("window.portal.need_army")));
        h.sync();
        assertEquals(1, (long) h.onServer(() -> h.avatar().planetId));
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** In the first zone of a gate planet: 9 Oseon's gates, 12 Wayland's. */
    private static void onGatePlanet(Avatar avatar, long zoneId) {
        avatar.zoneId = zoneId;
        avatar.planetId = h.server.data.zone(zoneId).getPlanetId();
    }

    private static PlanetButton planet(String name) {
        return h.find(PlanetButton.class, b -> b.isDescendantOf(h.find(PlanetWidget.class, w -> text(w, name) != null)));
    }

    /** The open warning window whose text contains this. */
    private static WarningWindow warning(String text) {
        return h.await(WarningWindow.class, w -> h.find(Label.class, l -> l.isDescendantOf(w) && l.getText().toString().contains(text)) != null);
    }

    private static String fmt(String key, Object... args) {
        return Model.getInstance().lang.format(key, args);
    }

    private static Label text(Actor in, String text) {
        return h.find(Label.class, l -> l.isDescendantOf(in) && l.textEquals(text));
    }

    private static TextButton button(Actor in, String text) {
        return h.find(TextButton.class, b -> b.isDescendantOf(in) && b.getText().toString().equals(text));
    }
}
