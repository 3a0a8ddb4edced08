/*
 * Drives the client's message HUD and clan window, and checks what the server delivers through a
 * second signed-in connection, an OtherPlayer. Each test creates avatars on the server with
 * Social, enters the map with one of them, then opens an OtherPlayer for the other inside
 * try-with-resources so its socket is closed at the end. Outgoing messages are checked by the next
 * AvatarMessage packet the other player receives. Incoming ones are sent by the other player as
 * SendMessage, then looked for on the HUD and in MessageWindow.
 */
package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.garririx.domain.Model;
import com.garririx.game.hud.MapHud;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.clan.ClanWindow;
import com.garririx.game.windows.massage.DialogWidget;
import com.garririx.game.windows.massage.MessageWindow;
import com.garririx.game.windows.massage.SendMessageWidget;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Cmd;

import org.junit.After;
import org.junit.Test;

import java.util.List;

import gameserver.Avatar;
import packet.Message;

/** Writing a private message and its types, a new message arriving, and writing to the own clan. */
public class MessagesTest extends JobTest {

    /** Windows left open would keep listening to the Model, which outlives a launch. */
    @After
    public void closeWindows() {
        // JUnit runs this after every test, including one whose assertions failed, so a failed
        // test leaves no window listening.
        WindowManager.getInstance().closeAll();
    }

    /** HUD message button, a name and a text; the player gets it, the own copy shows; empty text is not sent. */
    @Test
    public void writeToPlayer() throws Exception {
        // Bobby is only created on the server here; he comes online through the OtherPlayer below,
        // while Alice is the character the client plays.
        Avatar bob = Social.newAvatar(h, "Bobby", "weyland");
        Social.enter(h, Social.newAvatar(h, "Alice", "osion"));
        // Windows shown on entering the map are closed so the awaits below only find what this
        // test opens.
        h.closeWindows();
        // Closing the OtherPlayer ends its socket even if an assertion fails inside the block.
        try (OtherPlayer other = new OtherPlayer(h, bob)) {
            h.click(h.find(MapHud.class).msgBtn);
            SendMessageWidget widget = h.await(SendMessageWidget.class, w -> true);
            // The select box holds the message types; one item means only the "to player" type is
            // offered to an avatar without a clan.
            assertEquals("without a clan only \"to player\"", 1, h.find(SelectBox.class, b -> b.isDescendantOf(widget)).getItems().size);
            // Field 0 is the recipient name and field 1 the text, in the order the widget lays
            // them out.
            List<TextField> fields = h.findAll(TextField.class, f -> f.isDescendantOf(widget));
            ImageButton send = h.find(ImageButton.class, b -> b.isDescendantOf(widget));
            h.click(fields.get(0));
            h.type("Bobby");
            h.click(send);
            // Sync lets any send complete before checking that no message was stored and no
            // warning shown, so the empty text is refused silently.
            h.sync();
            assertEquals("an empty text is not sent", 0, Model.getInstance().player.selectedAvatar.messages.size);
            assertNull(h.find(WarningWindow.class, w -> true));
            h.click(fields.get(1));
            h.type("hello Bobby");
            h.click(send);

            // next skips other packets but returns the first AvatarMessage, so had the empty text
            // been sent, this would carry "" and fail.
            Message.MessageDto got = other.next(Cmd.AvatarMessage, Message.MessageDto::parseFrom);
            assertEquals("the empty text was not sent first", "hello Bobby", got.getText());
            assertEquals("Alice", got.getSender());
            assertEquals("avatar_message", got.getCode());
            // The text field is cleared after a successful send.
            assertEquals("", fields.get(1).getText());
            // Opening Bobby's dialog must show the sender's own copy of the message.
            h.click(h.find(DialogWidget.class, d -> d.getDialogName().equals("Bobby")));
            assertNotNull(h.label("hello Bobby"));
        }
    }

    /** Message types: from level 7 in the devastation guild the guild types are offered; one to the devastators reaches them. */
    @Test
    public void writeToDevastators() throws Exception {
        // Both avatars reach level 7 in guild 5 with rank 13, which the test below expects to
        // unlock the guild message types.
        Avatar razer = Social.newAvatar(h, "Razer", "osion");
        Avatar ruin = Social.newAvatar(h, "Ruin", "osion");
        // onServer takes a value-returning lambda, hence the return null.
        h.onServer(() -> {
            for (Avatar a : new Avatar[] { razer, ruin }) {
                a.level = 7;
                a.guildId = 5;
                a.guildRankId = 13;
            }
            return null;
        });
        Social.enter(h, ruin);
        h.closeWindows();
        try (OtherPlayer other = new OtherPlayer(h, razer)) {
            h.click(h.find(MapHud.class).msgBtn);
            SendMessageWidget widget = h.await(SendMessageWidget.class, w -> true);
            SelectBox<?> types = h.find(SelectBox.class, b -> b.isDescendantOf(widget));
            // Four types appear once the guild condition holds, against one in writeToPlayer.
            assertEquals("player, defenders, invaders, devastators", 4, types.getItems().size);
            h.click(types);
            // Clicking the select box opens its drop-down list; the scene2d List is fully
            // qualified because java.util.List is imported.
            com.badlogic.gdx.scenes.scene2d.ui.List<?> list = h.await(com.badlogic.gdx.scenes.scene2d.ui.List.class, l -> true);
            // The list rows are scanned one pixel at a time for a y whose row is index 3, the
            // fourth type. The middle of that row is turned into stage and then screen coordinates
            // and tapped, as a finger would.
            for (int y = 0; y < list.getHeight(); y++) {
                if (list.getItemIndexAt(y) == 3) {
                    Vector2 p = list.localToStageCoordinates(new Vector2(list.getWidth() / 2, y));
                    list.getStage().stageToScreenCoordinates(p);
                    h.tap((int) p.x, (int) p.y);
                    break;
                }
            }
            // Picking the type sets the widget's code and locks the recipient field.
            assertEquals("devastation_message", widget.getCode());
            List<TextField> fields = h.findAll(TextField.class, f -> f.isDescendantOf(widget));
            assertTrue(fields.get(0).isDisabled());
            h.click(fields.get(1));
            h.type("raid at dawn");
            h.click(h.find(ImageButton.class, b -> b.isDescendantOf(widget)));

            Message.MessageDto got = other.next(Cmd.AvatarMessage, Message.MessageDto::parseFrom);
            assertEquals("raid at dawn", got.getText());
            assertEquals("devastation_message", got.getCode());
        }
    }

    /** A message from another player marks the HUD button; the window shows it; closing it clears the mark. */
    @Test
    public void messageArrives() throws Exception {
        Avatar carl = Social.newAvatar(h, "Carl", "weyland");
        Social.enter(h, Social.newAvatar(h, "Dana", "osion"));
        h.closeWindows();
        // The same HUD is used before and after the message, so the mark is checked on one button.
        MapHud hud = h.find(MapHud.class);
        assertFalse(Social.marked(hud.msgBtn));
        try (OtherPlayer other = new OtherPlayer(h, carl)) {
            // The other player addresses Dana by name with the plain player code; the client
            // should mark the message button on arrival.
            other.send(Cmd.SendMessage, Message.AvatarMessage.newBuilder().setName("Dana").setCode("avatar_message")
                    .setText("are you there").build());
            h.until("the mark on the message button", () -> Social.marked(hud.msgBtn));

            h.click(hud.msgBtn);
            h.await(MessageWindow.class, w -> true);
            assertNotNull(h.find(DialogWidget.class, d -> d.getDialogName().equals("Carl")));
            assertNotNull(h.label("are you there"));
            other.send(Cmd.SendMessage, Message.AvatarMessage.newBuilder().setName("Dana").setCode("avatar_message")
                    .setText("hello?").build());
            // A second message arrives while the window is open and must show there.
            Social.awaitText(h, "hello?");
            h.closeWindows();
            // After closing the window no mark is left, even though a message came in while it was
            // open.
            assertFalse(Social.marked(hud.msgBtn));
        }
    }

    /** Writing to the clan: ClanWindow "write" opens the clan type (recipient the locked tag); the members get it. */
    @Test
    public void writeToClan() throws Exception {
        Avatar master = Social.newAvatar(h, "Elder", "osion");
        Avatar member = Social.newAvatar(h, "Finn", "osion");
        // Social.clan makes a clan tagged ELD with Elder and Finn.
        Social.clan(h, "ELD", "Elders", master, member);
        Social.enter(h, master);
        h.closeWindows();
        try (OtherPlayer other = new OtherPlayer(h, member)) {
            h.click(h.find(MapHud.class).clanBtn);
            h.await(ClanWindow.class, w -> true);
            h.clickText(lang("window.clan.write"));
            SendMessageWidget widget = h.await(SendMessageWidget.class, w -> true);
            assertEquals("clan_message", widget.getCode());
            List<TextField> fields = h.findAll(TextField.class, f -> f.isDescendantOf(widget));
            // The clan type fills the recipient with the clan tag and disables the field.
            assertEquals("ELD", fields.get(0).getText());
            assertTrue(fields.get(0).isDisabled());
            h.click(fields.get(1));
            h.type("meet at the gate");
            h.click(h.find(ImageButton.class, b -> b.isDescendantOf(widget)));

            Message.MessageDto got = other.next(Cmd.AvatarMessage, Message.MessageDto::parseFrom);
            assertEquals("meet at the gate", got.getText());
            assertEquals("clan_message", got.getCode());
            // The server delivers the message with the tag as recipient, not a player name.
            assertEquals("ELD", got.getRecipient());
            assertEquals("Elder", got.getSender());
        }
    }
}
