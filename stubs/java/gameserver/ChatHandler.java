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

import packet.Chat;
import packet.Static;

/**
 * Chat channels: general for all, a faction channel per faction, one per clan, admin for admins. An avatar is
 * in one channel at a time; a channel keeps its last 30 messages for those who join.
 */
public class ChatHandler implements GameServer.Area {
    public static final int HISTORY = 30;
    public static final int MAX_LENGTH = 200;

    private static final class Room {
        final Set<Session> members = new LinkedHashSet<>();
        final Deque<Chat.ChatMessageDto> history = new ArrayDeque<>();
    }

    private final Map<String, Room> rooms = new HashMap<>();
    private final Map<Session, Room> roomOf = new HashMap<>();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.ChatActionJoin, GameServer.Access.AVATAR, this::join);
        server.on(Cmd.ChatActionLeave, GameServer.Access.AVATAR, (session, data) -> {
            leave(session);
            session.send(Cmd.ChatLeft, null);
        });
        server.on(Cmd.ChatSendMessage, GameServer.Access.AVATAR, this::message);
        server.onAvatarLeave(this::leave);
    }

    /** The channel of this type the avatar may use, or null. */
    private String roomKey(Static.StaticChatType type, Avatar avatar) {
        switch (type.getCode()) {
            case "general":
                return "general";
            case "admin":
                return avatar.isAdmin() ? "admin" : null;
            case "clan":
                return avatar.clanId != 0 ? "clan:" + avatar.clanId : null;
            default:
                if (type.getFactionId() != 0 && type.getFactionId() != avatar.fractionId) {
                    return null;
                }
                return "chat:" + type.getId();
        }
    }

    private void join(Session session, ByteString data) throws IOException {
        long typeId = Chat.ChatActionJoin.parseFrom(data).getChatTypeId();
        Static.StaticChatType type = server.data.chatType(typeId);
        String key = type == null ? null : roomKey(type, session.avatar);
        if (key == null) {
            session.error(Errors.NOT_AUTHENTICATED, "No access to this chat");
            return;
        }
        leave(session);
        Room room = rooms.computeIfAbsent(key, k -> new Room());
        room.members.add(session);
        roomOf.put(session, room);
        session.send(Cmd.ChatJoined,
                Chat.ChatJoined.newBuilder().setTypeId(typeId).addAllMessages(room.history).build());
    }

    private void leave(Session session) {
        Room room = roomOf.remove(session);
        if (room != null) {
            room.members.remove(session);
        }
    }

    /** A member who left the clan leaves its channel and is told so, as when leaving a chat. */
    public void leaveClan(Session session, long clanId) {
        Room room = rooms.get("clan:" + clanId);
        if (room != null && room.members.contains(session)) {
            leave(session);
            session.send(Cmd.ChatLeft, null);
        }
    }

    /** Sent to everyone in the channel, the sender included (the client shows only what comes back). */
    private void message(Session session, ByteString data) throws IOException {
        String text = Chat.ChatAvatarMessage.parseFrom(data).getMessages();
        Room room = roomOf.get(session);
        if (room == null || text.trim().isEmpty()) {
            return;
        }
        if (AdminHandler.active(server.state, session.avatar.id, AdminHandler.CODE_GAG) != null) {
            session.error(Errors.NOT_AUTHENTICATED, "You are gagged and cannot write in the chat");
            return;
        }
        if (text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH);
        }
        Avatar avatar = session.avatar;
        Chat.ChatMessageDto message = Chat.ChatMessageDto.newBuilder()
                .setFractionId(avatar.fractionId)
                .setFlags(avatar.isAdmin() ? 1 : 0)
                .setTimestamp(System.currentTimeMillis())
                .setName(avatar.name)
                .setLevel(avatar.level)
                .setMessage(text)
                .build();
        room.history.addLast(message);
        if (room.history.size() > HISTORY) {
            room.history.removeFirst();
        }
        for (Session member : room.members) {
            member.send(Cmd.ChatMessage, message);
        }
    }
}
