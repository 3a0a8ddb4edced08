package com.garririx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.domain.Model;
import com.garririx.game.hud.ChatPanel;
import com.garririx.game.hud.Location;
import com.garririx.game.hud.MapHud;
import com.garririx.game.maps.StepPoint;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.maps.pathfinding.TiledPathFinder;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.chat.SelectChatWindow;

import java.util.Arrays;

import org.junit.Test;

import gameserver.Avatar;
import gameserver.BarrackHandler;
import gameserver.Belongings;
import gameserver.ProfileHandler;
import gameserver.Session;

/** The map, its HUD and the chat on the map: joined on entry, a message sent and shown, closing, the channels. */
public class MapTest extends JobTest {

    /** The zone the server put the character in is shown: its location, its buildings. */
    @Test
    public void zoneShows() {
        MapScreen map = h.toMap("Seer", "osion");
        long zoneId = h.avatar().zoneId;

        // Awaited rather than found, since the label may fill after entry; contains also matches
        // any position starting with 1, such as 10.
        assertNotNull(h.await(Label.class, l -> l.isDescendantOf(h.find(Location.class))
                && l.getText().toString().contains("Oseon - 1")));
        // Read on the server through onServer; requiring more than zero keeps an empty zone from
        // passing the count comparison trivially.
        int buildings = h.onServer(() -> h.server.data.buildingsOfZone(zoneId).size());
        assertTrue(buildings > 0);
        assertEquals(buildings, map.getBuildingManager().getBuildings().size);
    }

    /** A tap on a free tile next to the character walks there; the step reaches the server. */
    @Test
    public void walkToATile() {
        MapScreen map = h.toMap("Runner", "weyland");
        Avatar avatar = h.avatar();
        int from = avatar.position;
        GridPoint2 at = Tpmap.getPosition(from);
        GridPoint2 target = null;
        // One column either way, then one row either way; the first qualifying neighbour wins
        // because target stays set once found.
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int[] s : steps) {
            TiledNode n = map.getMap().getNode(at.x + s[0], at.y + s[1]);
            // A tile qualifies only if it is walkable, hasZone() is false and no building stands
            // on it.
            if (target == null && n.walkable && !n.hasZone() && map.getBuildingManager().getBuilding(n) == null) {
                target = new GridPoint2(at.x + s[0], at.y + s[1]);
            }
        }
        assertNotNull("a free tile next to the start", target);
        // Marker position is taken before the tap and checked right after it with no wait, so the
        // marker must move within tapTile itself.
        StepPoint marker = h.find(StepPoint.class);
        float markerX = marker.getX(), markerY = marker.getY();
        tapTile(map, target.x, target.y);
        assertTrue("the step marker moves to the tile", markerX != marker.getX() || markerY != marker.getY());

        // The tile's index comes from the node; server and client are each polled until they
        // report it.
        int to = map.getMap().getNode(target.x, target.y).position;
        h.until("the step on the server", () -> h.onServer(() -> avatar.position) == to);
        h.until("the step in the client", () -> Model.getInstance().player.selectedAvatar.position == to);
        assertNotEquals(from, to);
    }

    /** A tap on the left exit walks off the edge; the server moves the character, the new zone shows. */
    @Test
    public void changeZone() {
        MapScreen map = h.toMap("Rover", "osion");
        Avatar avatar = h.avatar();
        long from = avatar.zoneId;
        // Taken from the screen's private field so reachability can be checked with the same path
        // finder the screen uses.
        TiledPathFinder paths = (TiledPathFinder) GameHarness.field(map, "pathFinder");
        GridPoint2 at = Tpmap.getPosition(avatar.position);
        int exitRow = -1;
        // Scans column 0 from row 1 and stops at the first row with a left zone, a walkable cell
        // in column 1 and a non-empty path from the character; row 0 is never tried.
        for (int y = 1; y <= Tpmap.ROWS && exitRow < 0; y++) {
            if (map.getMap().getNode(0, y).leftZoneId > 0 && map.getMap().getNode(1, y).walkable
                    && paths.find(at.x, at.y, 1, y).getCount() > 0) {
                exitRow = y;
            }
        }
        // exitRow starts at -1 and rows start at 1, so a positive value means a row was found.
        assertTrue("a reachable left exit", exitRow > 0);
        long left = map.getMap().getNode(0, exitRow).leftZoneId;
        // The tap is on the exit cell in column 0 itself, not on its walkable neighbour.
        tapTile(map, 0, exitRow);

        h.until("the new zone on the server", () -> h.onServer(() -> avatar.zoneId) == left);
        h.until("the new zone in the client", () -> Model.getInstance().zone.zoneId == left);
        assertNotEquals(from, left);
        // The new zone's position from the client's content is what the Location label must show
        // after "Oseon - ".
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
        // A sent message also clears the input field to the empty string.
        assertEquals("", h.find(TextField.class, f -> f.isDescendantOf(chat)).getText());
    }

    /** The mouse wheel zooms out and back in, between 1 and the map's size over the screen's; not under a window. */
    @Test
    public void zoomByWheel() {
        MapScreen map = h.toMap("Viewer", "osion");
        OrthographicCamera camera = (OrthographicCamera) GameHarness.field(map, "camera");
        // Zoom limit is the smaller of the width and height ratios of map to screen, capped at 4;
        // ratios 2.5 and 3 give 2.5, ratios 5 and 6 give 4.
        float max = Math.min(4, Math.min(map.getMap().getWidth() / (float) GameHarness.WIDTH,
                map.getMap().getHeight() / (float) GameHarness.HEIGHT));
        assertTrue("the map is larger than the screen", max > 1.1f);
        assertEquals(1f, camera.zoom, 0.001f);
        // One wheel step of -1 zooms out by 0.1, from 1 to 1.1.
        scroll(-1);
        assertEquals(1.1f, camera.zoom, 0.001f);
        // Thirty more steps would pass any limit, so the zoom must be clamped at max.
        scroll(-30);
        assertEquals(max, camera.zoom, 0.001f);

        h.click(h.find(MapHud.class).chatBtn);
        h.await(SelectChatWindow.class, w -> true);
        // With the chat selection window open the wheel must leave the zoom unchanged.
        scroll(30);
        assertEquals("no zoom under a window", max, camera.zoom, 0.001f);
        h.closeWindows();
        // After the window closes, thirty steps back are clamped at the lower limit 1.
        scroll(30);
        assertEquals(1f, camera.zoom, 0.001f);
    }

    /** The arrow rolls the HUD buttons up behind the profile button and out again; rolled up, they stay so on the next map. */
    @Test
    public void collapseHudButtons() {
        h.toMap("Tidy", "weyland");
        MapHud hud = h.find(MapHud.class);
        h.click((Actor) GameHarness.field(hud, "arrowBtn"));
        // Rolled up means none of the four buttons from rolled has a parent.
        h.until("the buttons rolled up", () -> Arrays.stream(rolled(hud)).noneMatch(Actor::hasParent));
        assertTrue(hud.isButtonsHide());

        // A new character on a new map; the rolled-up state has to carry over to its HUD.
        h.toMap("Neat", "osion");
        MapHud next = h.find(MapHud.class);
        // No actions left on profileBtn means the roll animation has finished.
        h.until("rolled up on the next map", () -> Arrays.stream(rolled(next)).noneMatch(Actor::hasParent) && !next.profileBtn.hasActions());
        h.click((Actor) GameHarness.field(next, "arrowBtn"));
        h.until("the buttons out again", () -> Arrays.stream(rolled(next)).allMatch(Actor::hasParent) && !next.profileBtn.hasActions());
        assertFalse(next.isButtonsHide());
        // The chat button must work again once rolled out.
        h.click(next.chatBtn);
        assertNotNull(h.await(SelectChatWindow.class, w -> true));
    }

    /** The HUD follows the energy, crystals and army the server pushes (AvatarUpdate, PlayerUpdate, UpdateUnits). */
    @Test
    public void hudNumbersFollowTheServer() {
        h.toMap("Counter", "osion");
        Avatar avatar = h.avatar();
        MapHud hud = h.find(MapHud.class);
        // A new character starts with no units, so the panel shows the zero form of the "unit"
        // text.
        assertEquals(Model.getInstance().lang.format("unit", 0), text(hud.unitsPanel));
        // All changes are made on the server thread and then pushed by the three sends, one per
        // HUD panel.
        h.onServer(() -> {
            Session session = h.server.online(avatar.id);
            avatar.energy = 1234;
            h.account().crystals = 77;
            // A unit of type 1 in slot 1, marked created so it counts as part of the army.
            Belongings.ArmyUnit unit = new Belongings.ArmyUnit(h.server.state.nextId(), 1, 1);
            unit.created = true;
            avatar.belongings.units.add(unit);
            ProfileHandler.sendAvatar(session);
            ProfileHandler.sendPlayer(session);
            BarrackHandler.sendUnits(h.server, session);
            return null;
        });
        // Each panel is polled until its pushed value appears, as the updates arrive
        // asynchronously.
        h.until("the energy", () -> text(hud.energyPanel).equals("1234"));
        h.until("the crystals", () -> text(hud.crystalPanel).equals("77"));
        h.until("the army", () -> text(hud.unitsPanel).equals(Model.getInstance().lang.format("unit", 1)));
    }

    /** The chat button offers the channels, the clan's locked without a clan; the faction channel is
     * joined; the chat's close button leaves it. */
    @Test
    public void joinAndLeaveAChannel() {
        h.toMap("Partisan", "osion");
        // Chat type ids come from the client's content by code; findFirst().get() throws if no
        // type has that code.
        long general = chatType("general");
        h.until("the general chat", () -> Model.getInstance().player.selectedAvatar.chat != null
                && Model.getInstance().player.selectedAvatar.chat.typeId == general);
        h.click(h.find(MapHud.class).chatBtn);
        SelectChatWindow window = h.await(SelectChatWindow.class, w -> true);
        Button clan = chatButton(window, "clan_chat_btn");
        // Without a clan the clan button is disabled; clicking it must leave the window open and
        // the chat type unchanged.
        assertTrue(clan.isDisabled());
        h.click(clan);
        h.sync();
        assertTrue("nothing sent", h.find(SelectChatWindow.class) != null
                && Model.getInstance().player.selectedAvatar.chat.typeId == general);

        // Buttons are told apart only by the name of their image's atlas region.
        h.click(chatButton(window, "oseon_chat_btn"));
        long faction = chatType("osion");
        h.until("the faction chat", () -> Model.getInstance().player.selectedAvatar.chat.typeId == faction);
        ChatPanel chat = h.await(ChatPanel.class, p -> true);
        h.click((Actor) GameHarness.field(chat, "closeBtn"));
        h.until("the chat to close", () -> h.find(ChatPanel.class) == null);
        // Leaving the channel clears the selected avatar's chat to null.
        assertNull(Model.getInstance().player.selectedAvatar.chat);
    }

    /**
     * Calls the current input processor directly with a vertical amount only, then runs one frame
     * before the zoom is read.
     */
    private static void scroll(float amount) {
        Gdx.input.getInputProcessor().scrolled(0, amount);
        h.frame();
    }

    /**
     * Only these four roll up; the profile button stays as the point they roll behind.
     */
    private static Actor[] rolled(MapHud hud) {
        return new Actor[] { hud.msgBtn, hud.clanBtn, hud.chatBtn, hud.ratingBtn };
    }

    /** The text of a HUD panel's number. */
    private static String text(Actor panel) {
        // HUD panels keep their number in a private label field.
        return ((Label) GameHarness.field(panel, "label")).getText().toString();
    }

    private static long chatType(String code) {
        return Model.getInstance().content.getChatTypesList().stream().filter(t -> t.getCode().equals(code)).findFirst().get().getId();
    }

    /**
     * Matches by the prefix of the up drawable's region name; buttons whose up drawable is not a
     * TextureRegionDrawable are skipped.
     */
    private static Button chatButton(SelectChatWindow window, String region) {
        return h.find(ImageButton.class, b -> b.isDescendantOf(window) && b.getStyle().up instanceof TextureRegionDrawable
                && ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) b.getStyle().up).getRegion()).name.startsWith(region));
    }

    /** A tap on the middle of a map cell (column, row as the path finder counts them, 64 px each). */
    private static void tapTile(MapScreen map, int column, int row) {
        // Taps the cell's centre in world pixels; column 3, row 2 gives (224, 160).
        h.tapWorld((Viewport) GameHarness.field(map, "viewport"), column * 64 + 32, row * 64 + 32);
    }
}
