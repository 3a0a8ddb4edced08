package com.garririx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.domain.Model;
import com.garririx.game.hud.ChatPanel;
import com.garririx.game.hud.Location;
import com.garririx.game.maps.StepPoint;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.maps.pathfinding.TiledPathFinder;
import com.garririx.game.screens.MapScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import gameserver.Avatar;

/** Jobs M1, M2, M3 and the chat on the map (joined on entry, a message sent and shown). */
public class MapTest {

    private static GameHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GameHarness.start();
    }

    @AfterClass
    public static void stop() {
        h.stop();
    }

    /** M1: the zone the server put the character in is shown: its location, its buildings. */
    @Test
    public void zoneShows() {
        MapScreen map = h.toMap("Seer", "osion");
        long zoneId = h.avatar().zoneId;

        assertNotNull(h.await(Label.class, l -> l.isDescendantOf(h.find(Location.class))
                && l.getText().toString().contains("Oseon - 1")));
        int buildings = h.onServer(() -> h.server.data.buildingsOfZone(zoneId).size());
        assertTrue(buildings > 0);
        assertEquals(buildings, map.getBuildingManager().getBuildings().size);
    }

    /** M2: a tap on a free tile next to the character walks there; the step reaches the server. */
    @Test
    public void walkToATile() {
        MapScreen map = h.toMap("Runner", "weyland");
        Avatar avatar = h.avatar();
        int from = avatar.position;
        GridPoint2 at = Tpmap.getPosition(from);
        GridPoint2 target = null;
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int[] s : steps) {
            TiledNode n = map.getMap().getNode(at.x + s[0], at.y + s[1]);
            if (target == null && n.walkable && !n.hasZone() && map.getBuildingManager().getBuilding(n) == null) {
                target = new GridPoint2(at.x + s[0], at.y + s[1]);
            }
        }
        assertNotNull("a free tile next to the start", target);
        StepPoint marker = h.find(StepPoint.class);
        float markerX = marker.getX(), markerY = marker.getY();
        tapTile(map, target.x, target.y);
        assertTrue("the step marker moves to the tile", markerX != marker.getX() || markerY != marker.getY());

        int to = map.getMap().getNode(target.x, target.y).position;
        h.until("the step on the server", () -> h.onServer(() -> avatar.position) == to);
        h.until("the step in the client", () -> Model.getInstance().player.selectedAvatar.position == to);
        assertNotEquals(from, to);
    }

    /** M3: a tap on the left exit walks off the edge; the server moves the character, the new zone shows. */
    @Test
    public void changeZone() {
        MapScreen map = h.toMap("Rover", "osion");
        Avatar avatar = h.avatar();
        long from = avatar.zoneId;
        TiledPathFinder paths = (TiledPathFinder) GameHarness.field(map, "pathFinder");
        GridPoint2 at = Tpmap.getPosition(avatar.position);
        int exitRow = -1;
        for (int y = 1; y <= Tpmap.ROWS && exitRow < 0; y++) {
            if (map.getMap().getNode(0, y).leftZoneId > 0 && map.getMap().getNode(1, y).walkable
                    && paths.find(at.x, at.y, 1, y).getCount() > 0) {
                exitRow = y;
            }
        }
        assertTrue("a reachable left exit", exitRow > 0);
        long left = map.getMap().getNode(0, exitRow).leftZoneId;
        tapTile(map, 0, exitRow);

        h.until("the new zone on the server", () -> h.onServer(() -> avatar.zoneId) == left);
        h.until("the new zone in the client", () -> Model.getInstance().zone.zoneId == left);
        assertNotEquals(from, left);
        String position = String.valueOf(Model.getInstance().content.getZonesList().stream()
                .filter(z -> z.getId() == left).findFirst().get().getPosition());
        assertNotNull(h.await(Label.class, l -> l.isDescendantOf(h.find(Location.class))
                && l.getText().toString().contains("Oseon - " + position)));
    }

    /** Chat: the general chat is joined on entry; a typed message is sent and comes back into the panel. */
    @Test
    public void chatMessage() {
        h.toMap("Talker", "weyland");
        ChatPanel chat = h.await(ChatPanel.class, p -> true);
        h.click(h.find(TextField.class, f -> f.isDescendantOf(chat)));
        h.type("hello all");
        h.click(h.find(ImageButton.class, b -> b.isDescendantOf(chat)));

        assertNotNull(h.await(Label.class, l -> l.isDescendantOf(chat) && l.getText().toString().contains("hello all")));
        assertEquals("", h.find(TextField.class, f -> f.isDescendantOf(chat)).getText());
    }

    /** A tap on the middle of a map cell (column, row as the path finder counts them, 64 px each). */
    private static void tapTile(MapScreen map, int column, int row) {
        h.tapWorld((Viewport) GameHarness.field(map, "viewport"), column * 64 + 32, row * 64 + 32);
    }
}
