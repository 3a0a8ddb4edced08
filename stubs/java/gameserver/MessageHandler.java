// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import packet.Message;
import packet.Static;

/**
 * Private messages by type: to a player by name, to the own clan (recipient = clan tag), to all guild
 * members of the own faction who defend, invade or devastate (from level 7 in the devastation guild), and
 * from an admin to every player. Each avatar keeps its last messages, sent and received; they are pushed
 * as MessageList on entering the game. A message reaches recipients in the game at once (AvatarMessage);
 * the sender of a message to a player is not sent a copy, as the client keeps its own.
 */
public class MessageHandler implements GameServer.Area {
    public static final String AVATAR_MESSAGE = "avatar_message";
    public static final String CLAN_MESSAGE = "clan_message";
    public static final String ADMIN_MESSAGE = "admin_message";
    public static final String DEFENCE_MESSAGE = "defence_message";
    public static final String INVADE_MESSAGE = "invade_message";
    public static final String DEVASTATION_MESSAGE = "devastation_message";
    public static final int MAX_LENGTH = 500;
    public static final int KEPT = 100;
    public static final int GUILD_MESSAGE_MIN_LEVEL = 7;

    private final Map<Long, Deque<Message.MessageDto>> messages = new HashMap<>();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.SendMessage, GameServer.Access.AVATAR, this::send);
        server.onAvatarEnter(this::sendList);
    }

    private void sendList(Session session) {
        Deque<Message.MessageDto> own = messages.get(session.avatar.id);
        if (own != null && !own.isEmpty()) {
            session.send(Cmd.MessageList, Message.MessageList.newBuilder().addAllMessages(own).build());
        }
    }

    private void send(Session session, ByteString data) throws IOException {
        Message.AvatarMessage request = Message.AvatarMessage.parseFrom(data);
        Avatar sender = session.avatar;
        String code = request.getCode();
        String text = request.getText();
        if (text.isEmpty()) {
            session.error(Errors.EMPTY_MESSAGE, "Empty message");
            return;
        }
        if (text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH);
        }
        Set<Avatar> recipients = new LinkedHashSet<>();
        String recipientName;
        switch (code) {
            case AVATAR_MESSAGE: {
                Avatar recipient = server.state.avatarByName(request.getName().trim());
                if (recipient == null) {
                    session.error(Errors.MESSAGE_FAIL, "Player not found: " + request.getName().trim());
                    return;
                }
                recipientName = recipient.name;
                recipients.add(recipient);
                break;
            }
            case CLAN_MESSAGE: {
                ClanRecord clan = server.state.clans.get(sender.clanId);
                if (clan == null) {
                    session.error(Errors.MESSAGE_FAIL, "You are not in a clan");
                    return;
                }
                recipientName = clan.tag;
                recipients.addAll(ClanHandler.members(server.state, clan));
                break;
            }
            case ADMIN_MESSAGE:
                if (!sender.isAdmin()) {
                    session.error(Errors.MESSAGE_FAIL, "Only admins write to all players");
                    return;
                }
                recipientName = "";
                recipients.addAll(server.state.avatars());
                break;
            case DEFENCE_MESSAGE:
            case INVADE_MESSAGE:
            case DEVASTATION_MESSAGE:
                if (sender.level < GUILD_MESSAGE_MIN_LEVEL || !"devastation".equals(guildTaskCode(sender))) {
                    session.error(Errors.MESSAGE_FAIL, "Only devastators from level " + GUILD_MESSAGE_MIN_LEVEL
                            + " write to guilds");
                    return;
                }
                String taskCode = code.equals(DEFENCE_MESSAGE) ? "defense"
                        : code.equals(INVADE_MESSAGE) ? "invade" : "devastation";
                recipientName = "";
                recipients.add(sender);
                for (Avatar avatar : server.state.avatars()) {
                    if (avatar.fractionId == sender.fractionId && taskCode.equals(guildTaskCode(avatar))) {
                        recipients.add(avatar);
                    }
                }
                break;
            default:
                session.error(Errors.MESSAGE_FAIL, "Unknown message type");
                return;
        }
        Message.MessageDto message = Message.MessageDto.newBuilder()
                .setTime(System.currentTimeMillis())
                .setSender(sender.name)
                .setRecipient(recipientName)
                .setCode(code)
                .setFractionId(sender.fractionId)
                .setLevel(sender.level)
                .setText(text)
                .build();
        boolean ownCopy = code.equals(AVATAR_MESSAGE) && !recipients.contains(sender);
        if (ownCopy) {
            keep(sender, message);
        }
        for (Avatar avatar : recipients) {
            keep(avatar, message);
            Session other = server.online(avatar.id);
            if (other != null) {
                other.send(Cmd.AvatarMessage, message);
            }
        }
    }

    private void keep(Avatar avatar, Message.MessageDto message) {
        Deque<Message.MessageDto> own = messages.computeIfAbsent(avatar.id, id -> new ArrayDeque<>());
        own.addLast(message);
        while (own.size() > KEPT) {
            own.removeFirst();
        }
    }

    /** Task code of the avatar's guild, or null without a guild. */
    private String guildTaskCode(Avatar avatar) {
        if (avatar.guildId == 0) {
            return null;
        }
        for (Static.StaticGuild guild : server.data.content.getGuildsList()) {
            if (guild.getId() == avatar.guildId) {
                for (Static.StaticTaskType type : server.data.content.getTaskTypesList()) {
                    if (type.getId() == guild.getTaskTypeId()) return type.getCode();
                }
            }
        }
        return null;
    }
}
