/*
 * Drives the client against a server started by GameHarness to check the admin tools: an admin
 * avatar opens them from its profile, submits punishments, looks up a player's punishments and
 * lifts its own, and joins the admin chat. The admin names are set in a system property before the
 * harness starts and cleared after it stops. Tests seed other players and punishments directly
 * into server state through h.onServer, then use h.until to wait for the server or client to
 * reflect the UI actions.
 */
package com.garririx.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.domain.Model;
import com.garririx.game.hud.MapHud;
import com.garririx.game.windows.admin.AdminWindow;
import com.garririx.game.windows.admin.PunishmentListWindow;
import com.garririx.game.windows.chat.SelectChatWindow;
import com.garririx.game.windows.profile.AvatarWindow;
import com.garririx.game.windows.warning.WarningWindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

import gameserver.Account;
import gameserver.AdminHandler;
import gameserver.Avatar;
import packet.Punishment;

/** The admin tools of an avatar the server names admin (punish, look up, lift) and the admin chat. */
public class AdminTest {

    /**
     * Shared by every test of the class; each test enters a map with a character of its own name.
     */
    private static GameHarness h;

    @BeforeClass
    public static void start() throws Exception {
        // Set before start so the server sees the three names; each test uses a different one.
        System.setProperty(AdminHandler.ADMINS_PROPERTY, "Judge,Warden,Keeper");
        h = GameHarness.start();
    }

    @AfterClass
    public static void stop() {
        h.stop();
        // Cleared after the harness stops so that later test classes see no admins.
        System.clearProperty(AdminHandler.ADMINS_PROPERTY);
    }

    /** With a field empty nothing is sent; name, hours, ban and reason ban the player on the server. */
    @Test
    public void punish() {
        Avatar rowdy = player("Rowdy");
        AdminWindow tools = openTools("Judge");
        // Submitting with every field empty shows the warning and sends nothing, as the still
        // empty server list shows.
        h.clickText("Наказать");
        closeWarning("Incorrect data");
        assertTrue(h.onServer(() -> h.server.state.punishments.isEmpty()));

        typeInto(tools, "inputName", "Rowdy");
        typeInto(tools, "inputTime", "24");
        typeInto(tools, "inputReason", "spam");
        // Selects the ban kind before submitting.
        h.clickText("БАН");
        h.clickText("Наказать");

        h.until("the punishment on the server", () -> h.onServer(() -> !h.server.state.punishments.isEmpty()));
        // Reads the first punishment in the server list.
        Punishment.PunishmentDto ban = h.onServer(() -> h.server.state.punishments.get(0));
        assertEquals(rowdy.id, ban.getAvatarId());
        assertEquals(h.avatar().id, ban.getModeratorId());
        assertEquals(AdminHandler.CODE_BAN, ban.getCode());
        assertEquals("spam", ban.getDescription());
        // 24 hours give 86,400,000 ms between start and end.
        assertEquals(TimeUnit.HOURS.toMillis(24), ban.getEndTime() - ban.getStartTime());
        assertNull("the tools close", h.find(AdminWindow.class));
    }

    /**
     * A too short name is refused; the list shows the player's punishments; a running one given by someone
     * else cannot be lifted, the own one is lifted after confirming.
     */
    @Test
    public void lookUpAndLift() {
        Avatar brawler = player("Brawler");
        AdminWindow tools = openTools("Warden");
        long now = System.currentTimeMillis();
        // Both punishments are seeded directly on the server and run for two hours from now; only
        // the first has this admin as moderator, the second a different moderator id.
        Punishment.PunishmentDto mine = punishment(brawler, h.avatar().id, AdminHandler.CODE_GAG, "flood", now);
        punishment(brawler, brawler.id + 1000, AdminHandler.CODE_BAN, "insult", now);

        // Two letters are refused as a nickname.
        typeInto(tools, "inputName", "Br");
        h.clickText("Наказания");
        closeWarning("Incorrect nickname");
        h.type("awler"); // typed on in the name field
        h.clickText("Наказания");
        h.await(PunishmentListWindow.class, w -> w.getTitleLabel().textEquals("Brawler"));
        assertNotNull(h.label("flood"));

        // A punishment given by someone else opens no window.
        h.clickText("insult");
        assertNull("not mine to lift", h.find(WarningWindow.class));
        h.clickText("flood");
        // The lift warning is the one whose action button reads Снять; clicking it sends the lift.
        h.click(h.await(WarningWindow.class, w -> w.getActionButton().getText().toString().equals("Снять")).getActionButton());
        // Lifted means the stored end time is no later than the current time.
        h.until("the gag lifted on the server", () -> h.onServer(() -> h.server.state.punishments.stream()
                .filter(p -> p.getId() == mine.getId()).findFirst().get().getEndTime() <= System.currentTimeMillis()));
        assertNull("the list closes", h.find(PunishmentListWindow.class));
    }

    /** Only the chat choice of an admin has the admin channel; joining it reaches the server and the chat. */
    @Test
    public void adminChat() {
        h.toMap("Plain", "weyland");
        // Plain is not among the admin names.
        assertTrue("no admin channel for a player", adminChatButtons().isEmpty());
        h.toMap("Keeper", "weyland");
        List<ImageButton> buttons = adminChatButtons();
        // Keeper, an admin, gets exactly one admin chat button.
        assertEquals(1, buttons.size());
        h.click(buttons.get(0));

        // Id of the chat type whose code is admin, taken from the content the client received.
        long admin = Model.getInstance().content.getChatTypesList().stream()
                .filter(t -> t.getCode().equals("admin")).findFirst().get().getId();
        h.until("the admin chat", () -> Model.getInstance().player.selectedAvatar.chat != null
                && Model.getInstance().player.selectedAvatar.chat.typeId == admin);
    }

    private static List<ImageButton> adminChatButtons() {
        // Opens the chat choice from the map HUD, then keeps the image buttons inside that window
        // whose up image is an atlas region named with the admin_chat_btn prefix.
        h.click(h.find(MapHud.class).chatBtn);
        SelectChatWindow window = h.await(SelectChatWindow.class, w -> true);
        return h.findAll(ImageButton.class,
                b -> b.isDescendantOf(window) && region(b.getStyle().up).startsWith("admin_chat_btn"));
    }

    /** Another player the admin can name (a character on its own account). */
    private static Avatar player(String name) {
        return h.onServer(() -> {
            // A fresh account with a new uid, so the player belongs to no admin's account.
            Account other = h.server.state.createAccount("google:" + GameHarness.newUid());
            return h.addAvatar(other, name, "weyland");
        });
    }

    private static Punishment.PunishmentDto punishment(Avatar target, long moderator, int code, String reason, long now) {
        return h.onServer(() -> {
            // Goes straight into server state, with an id from the server's counter and a two-hour
            // span starting now.
            Punishment.PunishmentDto p = Punishment.PunishmentDto.newBuilder().setId(h.server.state.nextId())
                    .setAvatarId(target.id).setModeratorId(moderator).setCode(code).setDescription(reason)
                    .setStartTime(now).setEndTime(now + TimeUnit.HOURS.toMillis(2)).build();
            h.server.state.punishments.add(p);
            return p;
        });
    }

    /** The map of a new character the server names admin; its profile's skin icon opens the admin tools. */
    private static AdminWindow openTools(String admin) {
        // The admin name makes the new character an admin on the server; inside the profile
        // window, the image whose region name ends in _round_icon opens the tools.
        h.toMap(admin, "osion");
        h.click(h.find(MapHud.class).profileBtn);
        AvatarWindow profile = h.await(AvatarWindow.class, w -> true);
        h.click(h.find(Image.class, i -> i.isDescendantOf(profile) && region(i.getDrawable()).endsWith("_round_icon")));
        return h.await(AdminWindow.class, w -> true);
    }

    private static void typeInto(AdminWindow tools, String field, String text) {
        // Clicking focuses the field so that the typed text goes into it.
        h.click((TextField) GameHarness.field(tools, field));
        h.type(text);
    }

    private static void closeWarning(String message) {
        WarningWindow warning = h.await(WarningWindow.class, w -> true);
        assertNotNull(h.label(message));
        h.click(warning.getActionButton());
        // Waits for the window to close so that a later await does not find this warning.
        h.until("the warning to close", () -> h.find(WarningWindow.class) == null);
    }

    private static String region(Drawable drawable) {
        // Only atlas regions have names; any other drawable gives an empty name, which the prefix
        // and suffix checks in this class never match.
        if (drawable instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) drawable).getRegion() instanceof TextureAtlas.AtlasRegion) {
            return ((TextureAtlas.AtlasRegion) ((TextureRegionDrawable) drawable).getRegion()).name;
        }
        return "";
    }
}
