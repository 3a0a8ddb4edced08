// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import packet.Punishment;

/**
 * Admin tools and punishments. Admins are named by the server, never by a client: the system property
 * gameserver.admins lists avatar names (comma-separated, any case), and those avatars carry the admin flag.
 * An admin looks up a player's punishments, bans (code 1) or gags (code 2) a player for 1 to 168 hours and
 * lifts a punishment he gave while it runs. A banned avatar is taken out of the game and cannot enter it
 * until the ban ends (LobbyHandler answers its selection with the ban); a gagged one cannot write in the chat
 * and is told so when entering the game.
 */
public class AdminHandler implements GameServer.Area {
    public static final String ADMINS_PROPERTY = "gameserver.admins";
    public static final int CODE_BAN = 1;
    public static final int CODE_GAG = 2;
    public static final int MAX_HOURS = 168;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.onLogin(session -> {
            for (Avatar avatar : session.account.avatars) {
                applyAdminFlag(avatar);
            }
        });
        server.onAvatarEnter(session -> {
            if (applyAdminFlag(session.avatar)) {
                session.send(Cmd.AvatarUpdate, session.avatar.toDto());
            }
            Punishment.PunishmentDto gag = active(server.state, session.avatar.id, CODE_GAG);
            if (gag != null) {
                session.send(Cmd.PunishmentData, gag);
            }
        });
        server.on(Cmd.PunishmentList, GameServer.Access.AVATAR, this::punishmentList);
        server.on(Cmd.AvatarPunish, GameServer.Access.AVATAR, this::punish);
        server.on(Cmd.DropPunishment, GameServer.Access.AVATAR, this::drop);
    }

    /** Whether the server names the avatar as admin. */
    public static boolean namedAdmin(Avatar avatar) {
        String name = avatar.name.toLowerCase(Locale.ROOT);
        for (String admin : System.getProperty(ADMINS_PROPERTY, "").split(",")) {
            if (admin.trim().toLowerCase(Locale.ROOT).equals(name)) return true;
        }
        return false;
    }

    /** Sets or clears the admin flag as the server names admins; true when it changed. */
    private static boolean applyAdminFlag(Avatar avatar) {
        int flags = namedAdmin(avatar) ? avatar.flags | Avatar.FLAG_ADMIN : avatar.flags & ~Avatar.FLAG_ADMIN;
        boolean changed = flags != avatar.flags;
        avatar.flags = flags;
        return changed;
    }

    /** The avatar's running punishment of that code that ends last, or null. */
    public static Punishment.PunishmentDto active(State state, long avatarId, int code) {
        long now = System.currentTimeMillis();
        Punishment.PunishmentDto found = null;
        for (Punishment.PunishmentDto punishment : state.punishments) {
            if (punishment.getAvatarId() == avatarId && punishment.getCode() == code && now < punishment.getEndTime()
                    && (found == null || found.getEndTime() < punishment.getEndTime())) {
                found = punishment;
            }
        }
        return found;
    }

    /** Back to the main menu, where the ban is shown. */
    private void banish(Session session, Punishment.PunishmentDto ban) {
        LobbyHandler.backToMenu(server, session);
        session.send(Cmd.PunishmentData, ban);
    }

    /** The session's avatar if it is an admin, else null after sending the error. */
    private Avatar admin(Session session) {
        if (!session.avatar.isAdmin()) {
            session.error(Errors.ADMIN_FAIL, "Only admins can do this");
            return null;
        }
        return session.avatar;
    }

    private void punishmentList(Session session, ByteString data) throws IOException {
        String name = Punishment.GetPunishmentList.parseFrom(data).getName().trim();
        if (admin(session) == null) {
            return;
        }
        Avatar target = server.state.avatarByName(name);
        if (target == null) {
            session.error(Errors.ADMIN_FAIL, "Player not found: " + name);
            return;
        }
        Punishment.PunishmentList.Builder list = Punishment.PunishmentList.newBuilder();
        for (int i = server.state.punishments.size() - 1; i >= 0; i--) {
            Punishment.PunishmentDto punishment = server.state.punishments.get(i);
            if (punishment.getAvatarId() == target.id) list.addPunishments(punishment);
        }
        session.send(Cmd.PunishmentList, list.build());
    }

    private void punish(Session session, ByteString data) throws IOException {
        Punishment.Punish request = Punishment.Punish.parseFrom(data);
        Avatar admin = admin(session);
        if (admin == null) {
            return;
        }
        Avatar target = server.state.avatarByName(request.getName().trim());
        String description = request.getDescription().trim();
        long hours = request.getTime();
        if (target == null) {
            session.error(Errors.ADMIN_FAIL, "Player not found: " + request.getName().trim());
        } else if (description.isEmpty()) {
            session.error(Errors.ADMIN_FAIL, "A reason is needed");
        } else if (hours < 1 || hours > MAX_HOURS) {
            session.error(Errors.ADMIN_FAIL, "Hours must be 1 to " + MAX_HOURS);
        } else if (request.getCode() != CODE_BAN && request.getCode() != CODE_GAG) {
            session.error(Errors.ADMIN_FAIL, "Unknown punishment");
        } else {
            long now = System.currentTimeMillis();
            Punishment.PunishmentDto punishment = Punishment.PunishmentDto.newBuilder()
                    .setId(server.state.nextId())
                    .setAvatarId(target.id)
                    .setModeratorId(admin.id)
                    .setCode(request.getCode())
                    .setDescription(description)
                    .setStartTime(now)
                    .setEndTime(now + TimeUnit.HOURS.toMillis(hours))
                    .build();
            server.state.punishments.add(punishment);
            Session other = server.online(target.id);
            if (other != null && punishment.getCode() == CODE_BAN) {
                banish(other, punishment);
            } else if (other != null) {
                other.send(Cmd.PunishmentData, punishment);
            }
        }
    }

    /** Ends a running punishment the admin gave. */
    private void drop(Session session, ByteString data) throws IOException {
        long id = Punishment.DropPunishment.parseFrom(data).getId();
        Avatar admin = admin(session);
        if (admin == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < server.state.punishments.size(); i++) {
            Punishment.PunishmentDto punishment = server.state.punishments.get(i);
            if (punishment.getId() == id && punishment.getModeratorId() == admin.id && now < punishment.getEndTime()) {
                server.state.punishments.set(i, punishment.toBuilder().setEndTime(now).build());
                return;
            }
        }
        session.error(Errors.ADMIN_FAIL, "No running punishment of yours with that id");
    }
}
