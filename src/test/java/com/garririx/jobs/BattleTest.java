package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.field;
import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.domain.Model;
import com.garririx.domain.battle.BattleData;
import com.garririx.game.battle.Battlefield;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.display.DisplaySkeletonBounds;
import com.garririx.game.hud.BattleAvatarProfile;
import com.garririx.game.hud.BattleControlPanel;
import com.garririx.game.hud.MapHud;
import com.garririx.game.hud.ReadinessIcon;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.maps.ActionMenu;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.screens.BattleScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.action.AttackWindow;
import com.garririx.game.windows.arena.ArenaWindow;
import com.garririx.game.windows.battle.BattleEndWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Cmd;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import gameserver.Avatar;
import gameserver.Belongings;
import packet.Arena;
import packet.Battle;
import packet.Zone;

/** Attack from the map, a round with an artefact, escape, result and rewards, restoring the army,
 * watching a battle, the arena. The other side is a second player on its own connection (OtherPlayer). */
public class BattleTest extends JobTest {
    private static final long FARN = 1, HAVY = 2, HAMER = 3, DEAD_RAY = 3;
    private final List<Foe> others = new ArrayList<>();

    @After
    public void leave() throws Exception {
        for (Foe other : others) {
            other.net.close();
        }
    }

    /** Tap the enemy's tile, "attack"; the server starts the battle (a flag in the zone), the battle screen
     * shows both armies and the attack window with the opponent. */
    @Test
    public void attackFromTheMap() throws Exception {
        MapScreen map = h.toMap("Hunter", "osion", (account, a) -> army(a, FARN, HAVY, HAMER));
        Avatar me = h.avatar();
        Foe prey = other("Prey", "weyland", 1, a -> army(a, FARN, HAMER));
        attackOnTheMap(map, me.position + 1);

        BattleScreen screen = h.screen(BattleScreen.class);
        AttackWindow window = h.await(AttackWindow.class, w -> true);
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(window) && l.getText().toString().startsWith("Prey")));
        Zone.BattleMarkDto mark = h.onServer(() -> h.server.state.battlesIn(me.zoneId).get(0));
        assertEquals(me.id, mark.getAvatar1().getId());
        assertEquals(prey.avatar.id, prey.net.next(Cmd.BattleData, Battle.BattleDto::parseFrom).getAvatar2().getId());
        Battlefield field = screen.getBattlefield();
        assertTrue("3 own units, 2 enemy units", field.getBottomUnitBySlot(3) != null && field.getTopUnitBySlot(2) != null
                && field.getTopUnitBySlot(3) == null);
        assertTrue(h.shows("Hunter") && h.shows("Prey"));
    }

    /** Check: without an army the server refuses the attack; the map shows the "need units" window. */
    @Test
    public void attackWithoutAnArmy() throws Exception {
        MapScreen map = h.toMap("Rookie", "osion");
        Avatar me = h.avatar();
        other("Guard", "weyland", 1, a -> army(a, FARN));
        attackOnTheMap(map, me.position + 1);

        assertNotNull(h.await(Label.class, l -> l.textEquals(lang("window.error.need_units"))));
        assertTrue(h.game.getScreen() instanceof MapScreen);
        assertTrue(h.onServer(() -> h.server.state.battlesIn(me.zoneId).isEmpty()));
    }

    /** Start is locked until a line is drawn; a line and a dead ray on the target go to the server with
     * "start round"; the buttons stay locked until the round has played; the target falls, the stock is used. */
    @Test
    public void roundWithAnArtefact() throws Exception {
        h.toMap("Gunner", "osion", (account, a) -> {
            army(a, FARN, HAVY, HAMER);
            a.belongings.addArtefacts(h.server.state, 1, DEAD_RAY, 1);
        });
        Foe target = other("Target", "weyland", 1, a -> army(a, FARN, HAVY, HAMER));
        BattleScreen screen = attackedBy(target);
        BattleControlPanel panel = screen.getHud().bottomPanel;
        assertTrue("start locked without a line", panel.startRoundBtn.isDisabled());
        assertTrue("empty artefact slots locked", panel.artefactSlots.get(1).isDisabled());
        target.net.send(Cmd.BattleActionAttack, Battle.BattleActionAttack.getDefaultInstance());
        ReadinessIcon ready = h.findAll(ReadinessIcon.class, r -> true).get(0);
        Object readyIcon = ((com.badlogic.gdx.utils.Array<?>) field(ready, "states")).get(0);
        h.until("the opponent shown ready", () -> ready.getActor().getDrawable() == readyIcon);
        Unit farn = screen.getBattlefield().getTopUnitBySlot(1);
        round(screen, 3, 1, true);
        assertTrue(panel.startRoundBtn.isDisabled() && panel.escapeBtn.isDisabled());

        Battle.BattleRoundDto round = target.net.next(Cmd.BattleEventRound, Battle.BattleRoundDto::parseFrom);
        assertEquals(farn.unitData.id, round.getUnitsAttack2(0).getUnitTargetId());
        assertEquals(screen.getBattlefield().getBottomUnitBySlot(3).unitData.id, round.getUnitsAttack2(0).getUnitId());
        assertEquals(farn.unitData.id, round.getUseArtefacts2(0).getUnitId());
        assertEquals(DEAD_RAY, round.getUseArtefacts2(0).getArtefactTypeId());
        assertEquals(0, (int) h.onServer(() -> h.avatar().belongings.artefactOfType(DEAD_RAY).count));
        h.until("the round to play", () -> !panel.escapeBtn.isDisabled());
        assertTrue(farn.isDead);
        assertTrue(panel.startRoundBtn.isDisabled());
        assertTrue("stock used", shows(panel.artefactSlots.get(0), "x0"));
    }

    /** Escape and confirm; the battle is lost (counted as an escape) with the whole army, the end window shows
     * the defeat. */
    @Test
    public void escape() throws Exception {
        h.toMap("Coward", "osion", (account, a) -> army(a, FARN, HAVY, HAMER));
        Foe bully = other("Bully", "weyland", 1, a -> army(a, FARN, HAVY, HAMER));
        BattleScreen screen = attackedBy(bully);
        h.click(screen.getHud().bottomPanel.escapeBtn);
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());

        h.await(BattleEndWindow.class, w -> true);
        assertTrue(h.shows(lang("window.battle_end.defeat")));
        assertEquals(bully.avatar.id, bully.net.next(Cmd.BattleEventResult, Battle.BattleResultDto::parseFrom).getWinnerId());
        assertEquals(1, (int) h.onServer(() -> h.avatar().escape));
        assertEquals(0, (int) h.onServer(() -> h.avatar().belongings.createdUnits()));
    }

    /** The last enemy unit falls; the end window shows the win with its energy and experience, which the
     * server gave; closing it leaves the battle and the map shows again. */
    @Test
    public void winRewardsAndLeave() throws Exception {
        h.toMap("Victor", "osion", (account, a) -> {
            army(a, FARN, HAVY, HAMER);
            a.belongings.addArtefacts(h.server.state, 1, DEAD_RAY, 1);
        });
        Avatar me = h.avatar();
        int energy = h.onServer(() -> me.energy);
        long exp = h.onServer(() -> me.experience);
        Foe loser = other("Loser", "weyland", 1, a -> army(a, FARN));
        BattleScreen screen = attackedBy(loser);
        loser.net.send(Cmd.BattleActionAttack, Battle.BattleActionAttack.getDefaultInstance());
        round(screen, 3, 1, true);

        BattleEndWindow end = h.await(BattleEndWindow.class, w -> true);
        Battle.BattleResultDto result = Model.getInstance().battle.battleResult;
        assertEquals(me.id, result.getWinnerId());
        assertTrue(shows(end, lang("window.battle_end.win")));
        assertTrue(result.getEnergy() > 0 && shows(end, "x" + result.getEnergy()) && shows(end, "" + result.getExp()));
        assertEquals(energy + result.getEnergy(), (int) h.onServer(() -> me.energy));
        assertEquals(exp + result.getExp(), (long) h.onServer(() -> me.experience));
        h.closeWindows();
        h.screen(MapScreen.class);
        assertTrue(h.onServer(() -> h.server.zones.in(me.zoneId).contains(h.server.online(me.id))));
    }

    /** A lost army is restored from the end window ("buy now", confirm); the server makes three units. */
    @Test
    public void restoreArmyAfterDefeat() throws Exception {
        h.toMap("Fallen", "osion", (account, a) -> army(a, FARN));
        Avatar me = h.avatar();
        Foe crusher = other("Crusher", "weyland", 1, a -> {
            army(a, HAMER);
            a.belongings.addArtefacts(h.server.state, 1, DEAD_RAY, 1);
        });
        BattleScreen screen = attackedBy(crusher);
        long mine = h.onServer(() -> me.belongings.units.get(0).id);
        long its = h.onServer(() -> crusher.avatar.belongings.units.get(0).id);
        crusher.net.send(Cmd.BattleActionAttack, Battle.BattleActionAttack.newBuilder()
                .addUnitsAttack(Battle.UnitAttackDto.newBuilder().setUnitId(its).setUnitTargetId(mine))
                .addUseArtefacts(Battle.UseArtefactDto.newBuilder().setUnitId(mine).setArtefactTypeId(DEAD_RAY)).build());
        round(screen, 1, 1, false);

        BattleEndWindow end = h.await(BattleEndWindow.class, w -> true);
        assertTrue(h.shows(lang("window.battle_end.defeat")));
        h.clickText(lang("window.barrack.buy_now"));
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());
        h.await(Label.class, l -> l.isDescendantOf(end) && l.textEquals("3"));
        assertEquals(3, (int) h.onServer(() -> me.belongings.createdUnits()));
        assertEquals(80, (int) h.onServer(() -> h.account().crystals));
    }

    /** The flag of a battle in the zone, "open", "Смотреть": the battle shows in observation mode and
     * follows its rounds; a tap and "Да" leave it for the map. */
    @Test
    public void watchABattle() throws Exception {
        MapScreen map = h.toMap("Watcher", "osion");
        Avatar me = h.avatar();
        Foe red = other("Red", "weyland", 1, a -> army(a, FARN, HAVY));
        Foe blue = other("Blue", "osion", 2, a -> army(a, HAMER));
        red.net.send(Cmd.AvatarActionAttack, Zone.AvatarActionAttack.newBuilder().setAvatarId(blue.avatar.id).build());
        h.until("the battle flag", () -> Model.getInstance().zone.battles.size == 1);
        tapTile(map, me.position + 2);
        h.click((Actor) field(h.find(ActionMenu.class), "openBtn"));
        h.clickText("Смотреть");

        BattleScreen screen = h.screen(BattleScreen.class);
        assertNotNull(h.await(Label.class, l -> l.textEquals("Режим наблюдения")));
        assertTrue(Model.getInstance().battle.isObserver(me.id));
        assertNotNull(screen.getBattlefield().getBottomUnitBySlot(2));
        // A round in which nobody attacks plays out at once: the HUD that hid for it comes back.
        int round = Model.getInstance().battle.round;
        red.net.send(Cmd.BattleActionAttack, Battle.BattleActionAttack.getDefaultInstance());
        blue.net.send(Cmd.BattleActionAttack, Battle.BattleActionAttack.getDefaultInstance());
        h.until("the round", () -> Model.getInstance().battle.round > round);
        BattleAvatarProfile profile = (BattleAvatarProfile) field(screen.getHud(), "profile1");
        h.until("the HUD back", () -> !profile.hasActions() && profile.getX() == profile.originPosition.x);
        h.tap(GameHarness.WIDTH / 2, GameHarness.HEIGHT / 2);
        h.click(h.await(WarningWindow.class, w -> true).getActionButton());
        h.screen(MapScreen.class);
        assertTrue(h.onServer(() -> h.server.zones.in(me.zoneId).contains(h.server.online(me.id))));
    }

    /** The arena button, "battle": the search shows (own line waiting); "stop" ends it on the server; with
     * another player searching, "battle" matches them and the arena battle starts. */
    @Test
    public void arenaSearchCancelAndMatch() throws Exception {
        h.toMap("Gladius", "osion", (account, a) -> {
            a.level = a.maxLevel = 3;
            army(a, FARN, HAVY, HAMER);
        });
        openArena();
        h.clickText(lang("window.arena.battle_btn"));
        assertNotNull(h.await(Label.class, l -> l.textEquals(lang("window.arena.waiting"))));
        assertTrue(h.shows(lang("window.arena.search")));
        h.clickText(lang("window.arena.stop_btn"));
        h.until("the search to end", () -> h.label(lang("window.arena.waiting")) == null);

        Foe rival = other("Rival", "weyland", 1, a -> {
            a.level = a.maxLevel = 3;
            army(a, HAMER);
        });
        search(rival);
        rival.net.next(Cmd.StartArenaBattle, Arena.ArenaBattleDto::parseFrom);
        h.clickText(lang("window.arena.battle_btn"));
        h.screen(BattleScreen.class);
        assertEquals(rival.avatar.id, Model.getInstance().battle.getOpponent(Model.getInstance().player.selectedAvatar).id);
        assertEquals(BattleData.ARENA_TYPE, Model.getInstance().battle.type);
        assertNotNull(h.await(AttackWindow.class, w -> true));
    }

    /** Check: without created units "battle" only warns ("require_full_army"); no search starts. */
    @Test
    public void arenaNeedsAnArmy() {
        h.toMap("Unarmed", "osion", (account, a) -> a.level = a.maxLevel = 3);
        openArena();
        h.clickText(lang("window.arena.battle_btn"));
        assertNotNull(h.await(Label.class, l -> l.textEquals(lang("window.arena.require_full_army"))));
        h.sync();
        assertNull(h.label(lang("window.arena.waiting")));
    }

    /** An arena battle of two others is listed as started; tapping it joins it as an observer. */
    @Test
    public void joinAStartedArenaBattle() throws Exception {
        h.toMap("Fan", "osion", (account, a) -> a.level = a.maxLevel = 3);
        Foe ares = other("Ares", "weyland", 1, a -> army(a, FARN));
        Foe nike = other("Nike", "osion", 2, a -> army(a, HAMER));
        search(ares);
        search(nike);
        nike.net.next(Cmd.BattleData, Battle.BattleDto::parseFrom);
        openArena();
        h.click(h.await(Label.class, l -> l.textEquals("Ares[1]")));

        h.screen(BattleScreen.class);
        assertNotNull(h.await(Label.class, l -> l.textEquals("Режим наблюдения")));
        assertEquals(BattleData.ARENA_TYPE, Model.getInstance().battle.type);
        assertTrue(h.shows("Ares") && h.shows("Nike"));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Created units of these types in slots 1, 2, 3 (the server's avatar, before it enters the game). */
    private static void army(Avatar avatar, long... types) {
        synchronized (h.server) {
            for (long type : types) {
                Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), type, avatar.belongings.units.size() + 1);
                unit.created = true;
                avatar.belongings.units.add(unit);
            }
        }
    }

    /** Another player in the game, standing in the player's zone this many tiles right of the player. */
    private Foe other(String name, String faction, int right, Consumer<Avatar> setup) throws Exception {
        Avatar me = h.avatar();
        Avatar avatar = Social.newAvatar(h, name, faction);
        synchronized (h.server) {
            avatar.planetId = me.planetId;
            avatar.zoneId = me.zoneId;
            avatar.position = me.position + right;
            setup.accept(avatar);
        }
        Foe other = new Foe(avatar, new OtherPlayer(h, avatar));
        others.add(other);
        return other;
    }

    /** The other player's avatar and connection. */
    private static final class Foe {
        final Avatar avatar;
        final OtherPlayer net;

        Foe(Avatar avatar, OtherPlayer net) {
            this.avatar = avatar;
            this.net = net;
        }
    }

    /** The other player searches an arena opponent in its zone. */
    private static void search(Foe foe) {
        foe.net.send(Cmd.StartArenaBattle, Arena.StartArenaBattle.newBuilder().setPlanetId(foe.avatar.planetId)
                .setZoneId(foe.avatar.zoneId).build());
    }

    private static void tapTile(MapScreen map, int position) {
        GridPoint2 at = Tpmap.getPosition(position);
        h.tapWorld((Viewport) field(map, "viewport"), at.x * 64 + 32, at.y * 64 + 32);
    }

    /** The action menu of the tile, "attack". */
    private static void attackOnTheMap(MapScreen map, int position) {
        AvatarManager avatars = (AvatarManager) field(map, "avatarManager");
        h.until("the other player on the map", () -> avatars.getAvatarsByPosition(position).size > 0);
        tapTile(map, position);
        h.click((Actor) field(h.find(ActionMenu.class), "attackBtn"));
    }

    /** The other player attacks; the battle screen opens and its attack window is closed. */
    private static BattleScreen attackedBy(Foe other) {
        other.net.send(Cmd.AvatarActionAttack, Zone.AvatarActionAttack.newBuilder().setAvatarId(h.avatar().id).build());
        BattleScreen screen = h.screen(BattleScreen.class);
        h.await(AttackWindow.class, w -> true);
        h.closeWindows();
        return screen;
    }

    /** Own unit of this slot on the enemy unit of that slot, the artefact of the first panel slot on the target
     * if wanted, "start round". */
    private static void round(BattleScreen screen, int own, int enemy, boolean artefact) {
        Battlefield field = screen.getBattlefield();
        BattleControlPanel panel = screen.getHud().bottomPanel;
        tapUnit(field.getBottomUnitBySlot(own));
        Unit target = field.getTopUnitBySlot(enemy);
        tapUnit(target);
        assertFalse("start unlocked by the line", panel.startRoundBtn.isDisabled());
        if (artefact) {
            h.click(panel.artefactSlots.get(0));
            tapAt(target.artefactSlot, target.artefactSlot.getWidth() / 2, target.artefactSlot.getHeight() / 2);
            assertNotNull("the artefact on the target", target.getArtefact());
        }
        h.click(panel.startRoundBtn);
    }

    /** A tap on the middle of the unit's skeleton (the battlefield picks units by their skeleton bounds). */
    private static void tapUnit(Unit unit) {
        unit.contains(0, 0);
        DisplaySkeletonBounds b = unit.getSize();
        tapAt(unit.getParent(), b.getX() + b.getWidth() / 2, b.getY() + b.getHeight() / 2);
    }

    private static void tapAt(Actor actor, float x, float y) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(x, y));
        actor.getStage().stageToScreenCoordinates(p);
        h.tap((int) p.x, (int) p.y);
    }

    private static boolean shows(Actor in, String text) {
        return h.find(Label.class, l -> l.isDescendantOf(in) && l.textEquals(text)) != null;
    }

    private static void openArena() {
        h.click((Actor) field(h.find(MapHud.class), "arenaButton"));
        h.await(ArenaWindow.class, w -> true);
        h.sync();
    }
}
