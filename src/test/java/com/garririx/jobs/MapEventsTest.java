package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.field;
import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.LongMap;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.domain.Model;
import com.garririx.game.hud.MapHud;
import com.garririx.game.hud.TargetIndicator;
import com.garririx.game.maps.ActionMenu;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.entity.BattleFlag;
import com.garririx.game.maps.entity.OtherAvatar;
import com.garririx.game.maps.entity.TreasureMark;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.MineWindow;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Cmd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import gameserver.Avatar;
import gameserver.Belongings;
import gameserver.BuildingHandler;
import gameserver.GuildTaskHandler;
import gameserver.TreasureHandler;
import packet.Battle;
import packet.Quest;
import packet.Zone;

/** Treasure and mine rewards, others in the zone, quest targets and the devastation notice. */
public class MapEventsTest extends JobTest {
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);
    /** Planets of the stand-in's static content: a gate planet and the treasure planet. */
    private static final long OSEON_GATES = 9;
    private static final long MAURO = 4;

    private final List<OtherPlayer> others = new ArrayList<>();

    @After
    public void leave() throws Exception {
        for (OtherPlayer other : others) {
            other.close();
        }
    }

    /** A player beaten counts the first quest's "treasure_map" goal and gives the map of a treasure on the
     * treasure planet (here the zone of the battle); "dig" off the marked tile only says to stand on it; there the dig
     * starts (HUD timer); when its time is up the treasure's reward shows, the server gave it, the mark goes. */
    @Test
    public void digATreasure() throws Exception {
        h.toMap("Seeker", "osion", a -> {
            a.planetId = MAURO;
            a.zoneId = h.server.data.zonesOfPlanet(MAURO).get(0).getId();
            a.position += 20; // a row below the one treasures are buried on
            army(a, 1, 2, 3);
        });
        Avatar avatar = h.avatar();
        other("Carrier", "weyland", avatar, avatar.position + 1, 1);
        beatAttacker(avatar);
        h.until("the map in the client", () -> Model.getInstance().player.selectedAvatar.treasureId != 0);
        assertEquals(1, (int) h.onServer(() -> avatar.quests.get(0).getGoals(1).getCount()));
        h.closeWindows();
        MapScreen map = h.screen(MapScreen.class);
        int energy = h.onServer(() -> avatar.energy);
        int tile = h.onServer(() -> avatar.treasure.getPosition());
        h.await(TreasureMark.class, m -> m.getPosition() == tile);
        menuButton(map, tile, "digBtn");
        h.click(h.await(WarningWindow.class, w -> h.find(Label.class, l -> l.isDescendantOf(w)
                && l.textEquals("Для начала раскопок встаньте на помеченную клетку")) != null).getActionButton());
        menuButton(map, tile, "moveBtn");
        h.until("on the marked tile", () -> h.onServer(() -> avatar.position) == tile
                && Model.getInstance().player.selectedAvatar.position == tile);
        menuButton(map, tile, "digBtn");

        h.until("the dig on the server", () -> h.onServer(() -> avatar.treasureDigEnd) != 0);
        MapHud hud = h.find(MapHud.class);
        h.until("the HUD timer", () -> hud.timer.hasParent());
        h.onServer(() -> {
            TreasureHandler.shortenDig(h.server, avatar, HOUR);
            return null;
        });
        WarningWindow reward = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.confirm.dig_reward")));
        String text = lang("window.confirm.dig_reward.message") + TreasureHandler.REWARD_ENERGY + lang("window.confirm.dig_reward.energy")
                + TreasureHandler.REWARD_EXP + lang("window.confirm.dig_reward.exp")
                + TreasureHandler.REWARD_POINTS + lang("window.confirm.dig_reward.points");
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(reward) && l.textEquals(text)));
        assertEquals(energy + TreasureHandler.REWARD_ENERGY, (int) h.onServer(() -> avatar.energy));
        assertNull(h.onServer(() -> avatar.treasure));
        h.until("the mark and the timer to go", () -> h.find(TreasureMark.class) == null && !hud.timer.hasParent());
    }

    /** A tap on the map while digging asks first; confirmed, the server stops the dig and the timer goes; the map stays. */
    @Test
    public void stopDigging() {
        MapScreen map = h.toMap("Quitter", "weyland", a -> TreasureHandler.bury(h.server, a, a.zoneId, a.position));
        Avatar avatar = h.avatar();
        int start = h.onServer(() -> avatar.position);
        menuButton(map, start, "digBtn");
        h.until("digging", () -> Model.getInstance().player.selectedAvatar.treasureDig());
        MapHud hud = h.find(MapHud.class);
        assertTrue(hud.timer.hasParent());
        tapTile(map, freeNeighbour(map, start));
        h.click(h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.confirm.dig"))).getActionButton());

        h.until("the dig stopped on the server", () -> h.onServer(() -> avatar.treasureDigEnd) == 0);
        h.until("the timer to go", () -> !hud.timer.hasParent() && !Model.getInstance().player.selectedAvatar.treasureDig());
        assertNotNull(h.onServer(() -> avatar.treasure));
        assertNotNull(h.find(TreasureMark.class));
        assertEquals("the tap did not walk", start, (int) h.onServer(() -> avatar.position));
    }

    /** A captured mine's time is up: the reward window with its energy; the server gave it, the HUD shows it. */
    @Test
    public void mineReward() {
        MapScreen map = h.toMap("Miner", "osion", a -> a.zoneId = 2);
        Avatar avatar = h.avatar();
        int energy = h.onServer(() -> avatar.energy);
        h.tapBuilding(map, "mine");
        h.await(MineWindow.class, w -> true);
        h.clickText(lang("window.mine.capture"));
        h.until("the dig on the server", () -> h.onServer(() -> avatar.belongings.digEnd) != 0);
        h.onServer(() -> {
            BuildingHandler.shortenDig(h.server, avatar, HOUR);
            return null;
        });

        WarningWindow reward = h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.confirm.mine_reward")));
        assertNotNull(h.find(Label.class, l -> l.isDescendantOf(reward) && l.textEquals(lang("window.confirm.mine_reward.message") + 10)));
        assertEquals(energy + 10, (int) h.onServer(() -> avatar.energy));
        Label shown = (Label) field(h.find(MapHud.class).energyPanel, "label");
        h.until("the HUD energy", () -> shown.textEquals(String.valueOf(energy + 10)));
    }

    /** Another player comes into the zone and walks; it attacks a third: both leave the map, the battle's flag
     * shows; the battle ends, the flag goes. */
    @Test
    public void othersInTheZone() throws Exception {
        h.toMap("Onlooker", "osion");
        Avatar me = h.avatar();
        Avatar red = other("Red", "weyland", me, me.position + 1, 1, 2);
        OtherAvatar shown = h.await(OtherAvatar.class, a -> a.avatar.id == red.id);
        int to = red.position + 20;
        others.get(0).send(Cmd.AvatarActionMove, Zone.AvatarActionMove.newBuilder().setPosition(to).build());
        h.until("Red walks a row", () -> shown.avatar.position == to && shown.getY() == Tpmap.getPosition(to).y * 64f);

        Avatar blue = other("Blue", "osion", me, me.position + 2, 3);
        h.await(OtherAvatar.class, a -> a.avatar.id == blue.id);
        others.get(0).send(Cmd.AvatarActionAttack, Zone.AvatarActionAttack.newBuilder().setAvatarId(blue.id).build());
        h.await(BattleFlag.class, f -> f.battle.position == blue.position);
        h.until("both in the battle, off the map", () -> h.find(OtherAvatar.class) == null);
        others.get(0).send(Cmd.BattleActionEscape, Battle.BattleActionEscape.getDefaultInstance());
        h.until("the flag to go", () -> h.find(BattleFlag.class) == null);
        assertEquals(0, Model.getInstance().zone.battles.size);
    }

    /** The last quest's "kill_avatar" goal names an enemy in the zone: the indicator points to it off screen with
     * its name and level; it goes when the enemy leaves the zone. */
    @Test
    public void questTargetIndicator() throws Exception {
        Avatar[] me = new Avatar[1];
        h.toMenu(account -> me[0] = h.addAvatar(account, "Tracker", "osion"));
        Avatar prey = other("Quarry", "weyland", me[0], 289);
        synchronized (h.server) {
            me[0].quests.add(killQuest(me[0], prey));
        }
        h.click(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Tracker")));
        h.screen(MapScreen.class);
        h.sync();
        TargetIndicator indicator = h.find(TargetIndicator.class);
        LongMap<?> targets = (LongMap<?>) field(indicator, "targets");
        assertTrue(targets.containsKey(prey.id));
        Label label = (Label) field(indicator, "label");
        h.until("the indicator drawn", () -> label.textEquals("Quarry [1]"));

        others.get(0).close();
        h.until("the target to go", () -> !targets.containsKey(prey.id));
    }

    /** A battle won on a gate planet raises the devastation score (from the 0 the client already had); the next
     * map, after the battle, tells the Devastators guild is open. */
    @Test
    public void devastationNotice() throws Exception {
        long devastation = GuildTaskHandler.taskType(h.server.data, "devastation").getId();
        h.toMap("Ravager", "osion", a -> {
            a.planetId = OSEON_GATES;
            a.zoneId = h.server.data.zonesOfPlanet(OSEON_GATES).get(0).getId();
            a.taskScores.put(devastation, 0);
            army(a, 1, 2, 3);
        });
        Avatar me = h.avatar();
        other("Bully", "weyland", me, me.position + 1, 1);
        beatAttacker(me);
        assertNotNull(h.await(Label.class, l -> l.textEquals(lang("tutorial.guld.devastators.avail"))));
        assertFalse(Model.getInstance().player.selectedAvatar.needShowGuildTask);
        assertEquals(1, (int) h.onServer(() -> me.taskScores.get(devastation)));
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** The last other player attacks the player and escapes: the player wins; back on the map, the battle's windows closed. */
    private void beatAttacker(Avatar me) {
        OtherPlayer other = others.get(others.size() - 1);
        other.send(Cmd.AvatarActionAttack, Zone.AvatarActionAttack.newBuilder().setAvatarId(me.id).build());
        h.until("the battle screen", () -> !(h.game.getScreen() instanceof MapScreen));
        other.send(Cmd.BattleActionEscape, Battle.BattleActionEscape.getDefaultInstance());
        h.until("the end of the battle", () -> Model.getInstance().battle.battleResult != null);
        h.until("the map again, the battle's windows closed", () -> {
            List<DefaultWindow> open = h.findAll(DefaultWindow.class, w -> true);
            if (h.game.getScreen() instanceof MapScreen) {
                return true;
            } else if (!open.isEmpty()) {
                h.click((Actor) field(open.get(open.size() - 1), "closeButton"));
            }
            return false;
        });
    }

    /** Another player in the player's zone on that tile with created units of these types, in the game. */
    private Avatar other(String name, String faction, Avatar me, int position, long... units) throws Exception {
        Avatar avatar = Social.newAvatar(h, name, faction);
        synchronized (h.server) {
            avatar.planetId = me.planetId;
            avatar.zoneId = me.zoneId;
            avatar.position = position;
            army(avatar, units);
        }
        others.add(new OtherPlayer(h, avatar));
        return avatar;
    }

    private static void army(Avatar avatar, long... types) {
        for (long type : types) {
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), type, avatar.belongings.units.size() + 1);
            unit.created = true;
            avatar.belongings.units.add(unit);
        }
    }

    /** A running quest of the second type (one "kill_avatar" goal) whose goal points at the target. */
    private static Quest.AvatarQuestDto killQuest(Avatar avatar, Avatar target) {
        long id = h.server.state.nextId();
        return Quest.AvatarQuestDto.newBuilder().setId(id).setQuestTypeId(2).setAvatarId(avatar.id)
                .setStartTime(System.currentTimeMillis()).setEndTime(System.currentTimeMillis() + HOUR)
                .addGoals(Quest.AvatarQuestGoalDto.newBuilder().setId(h.server.state.nextId()).setQuestId(id)
                        .setGoalTypeId(2).setCount(0).setPoint(target.id).setName("Wayland"))
                .build();
    }

    /** A walkable tile next to this one without a building or exit. */
    private static int freeNeighbour(MapScreen map, int position) {
        GridPoint2 at = Tpmap.getPosition(position);
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int[] s : steps) {
            TiledNode n = map.getMap().getNode(at.x + s[0], at.y + s[1]);
            if (n.walkable && !n.hasZone() && map.getBuildingManager().getBuilding(n) == null) {
                return n.position;
            }
        }
        throw new AssertionError("no free tile next to " + position);
    }

    private static void tapTile(MapScreen map, int position) {
        GridPoint2 at = Tpmap.getPosition(position);
        h.tapWorld((Viewport) field(map, "viewport"), at.x * 64 + 32, at.y * 64 + 32);
    }

    /** A tap on the tile opens the action menu; this button of it. */
    private static void menuButton(MapScreen map, int position, String button) {
        tapTile(map, position);
        h.click((Actor) field(h.await(ActionMenu.class, m -> true), button));
    }
}
