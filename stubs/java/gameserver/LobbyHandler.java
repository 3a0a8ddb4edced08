// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.regex.Pattern;

import packet.Avatars;
import packet.Punishment;
import packet.Static;
import packet.Tutorial;

/**
 * Main menu and avatar sessions: static content, avatar list, create/remove avatar, buy a slot, select an
 * avatar (enter the game; a banned one gets its ban instead), reset and close avatar sessions (the menu gets
 * the avatar list again); pushes the avatar's tutorials on entry. A new avatar starts with a ready unit of
 * each type open at its level in the slots in turn (the army of its first battle, the battle tutorial's) and
 * with every tutorial of its level.
 */
public class LobbyHandler implements GameServer.Area {
    public static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{3,9}");
    public static final int START_ENERGY = 100;
    public static final int START_ARTEFACT_SLOTS = 1;
    /**
     * Spawn tile of a new avatar in the first zone of its home planet (row 3, column 11): beside the barrack
     * (position 69), which the army tutorial points at, so that at zoom 1 the camera on the avatar shows it.
     */
    public static final int START_POSITION = 71;
    public static final int REMOVE_AVATAR_PRICE = 50;
    public static final int MAX_AVATAR_SLOTS = 50;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.GetStaticContent, GameServer.Access.PLAYER,
                (session, data) -> session.send(Cmd.StaticContent, server.data.content));
        server.on(Cmd.GetAvatarList, GameServer.Access.PLAYER, (session, data) -> sendAvatarList(session));
        server.on(Cmd.CreateAvatar, GameServer.Access.PLAYER, this::createAvatar);
        server.on(Cmd.RemoveAvatar, GameServer.Access.PLAYER, this::removeAvatar);
        server.on(Cmd.BuyAvatarSlot, GameServer.Access.PLAYER, this::buyAvatarSlot);
        server.on(Cmd.SelectAvatar, GameServer.Access.PLAYER, this::selectAvatar);
        server.on(Cmd.ResetAvatarSession, GameServer.Access.PLAYER, this::resetAvatarSession);
        server.on(Cmd.CloseSession, GameServer.Access.PLAYER, this::closeSession);
        server.onAvatarEnter(this::sendTutorials);
    }

    private static void sendAvatarList(Session session) {
        Avatars.AvatarList.Builder list = Avatars.AvatarList.newBuilder();
        for (Avatar avatar : session.account.avatars) {
            list.addAvatar(avatar.toSlotDto());
        }
        session.send(Cmd.AvatarList, list.build());
    }

    private void createAvatar(Session session, ByteString data) throws IOException {
        Avatars.CreateAvatar request = Avatars.CreateAvatar.parseFrom(data);
        Account account = session.account;
        String name = request.getName();
        Static.StaticFaction faction = server.data.faction(request.getFractionId());
        if (account.avatars.size() >= account.availNumAvatars) {
            session.error(Errors.AVATAR_CREATE_FAIL, "No free avatar slot");
        } else if (!NAME.matcher(name).matches()) {
            session.error(Errors.AVATAR_CREATE_FAIL, "Invalid name");
        } else if (server.state.avatarByName(name) != null) {
            session.error(Errors.AVATAR_CREATE_FAIL, "Name is taken");
        } else if (faction == null) {
            session.error(Errors.AVATAR_CREATE_FAIL, "Unknown faction");
        } else {
            Avatar avatar = server.state.createAvatar(account, name);
            avatar.fractionId = faction.getId();
            avatar.planetId = faction.getHomePlanetId();
            avatar.zoneId = server.data.zonesOfPlanet(avatar.planetId).get(0).getId();
            avatar.position = START_POSITION;
            avatar.energy = START_ENERGY;
            avatar.availNumArtefact = START_ARTEFACT_SLOTS;
            Static.StaticSkin skin = server.data.factionSkin(faction.getId());
            avatar.skinId = skin == null ? 0 : skin.getId();
            avatar.created = System.currentTimeMillis();
            addStartArmy(server, avatar, avatar.created);
            for (Static.StaticTutorial tutorial : server.data.tutorialsFor(avatar.level)) {
                avatar.tutorials.add(Tutorial.AvatarTutorialDto.newBuilder()
                        .setId(server.state.nextId())
                        .setAvatarId(avatar.id)
                        .setTutorialId(tutorial.getId())
                        .setTutorialStepId(server.data.firstStep(tutorial.getId()).getId())
                        .setCompleted(false)
                        .build());
            }
            session.send(Cmd.AvatarDto, avatar.toSlotDto());
        }
    }

    /** A ready unit of each type open at the avatar's level in the free slots in turn (the battle tutorial's army). */
    static void addStartArmy(GameServer server, Avatar avatar, long now) {
        for (Static.StaticUnitType type : server.data.content.getUnitTypesList()) {
            int slot = avatar.belongings.freeSlot();
            if (slot != 0 && avatar.level >= type.getMinLevel()) {
                Belongings.ArmyUnit unit = new Belongings.ArmyUnit(server.state.nextId(), type.getId(), slot);
                unit.startTime = now - type.getTimeout() * 1000L;
                unit.createTime = now;
                unit.created = true;
                avatar.belongings.units.add(unit);
            }
        }
        avatar.numUnits = avatar.belongings.createdUnits();
    }

    /** The player's own avatar, or null after sending error 122. */
    private Avatar ownAvatar(Session session, long id) {
        Avatar avatar = server.state.avatar(id);
        if (avatar == null || avatar.accountId != session.account.id) {
            session.error(Errors.AVATARS_NOT_FOUND, "Avatar not found");
            return null;
        }
        return avatar;
    }

    private void removeAvatar(Session session, ByteString data) throws IOException {
        Avatar avatar = ownAvatar(session, Avatars.RemoveAvatar.parseFrom(data).getId());
        if (avatar == null) {
            return;
        }
        Account account = session.account;
        if (account.crystals < REMOVE_AVATAR_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
            return;
        }
        kick(avatar);
        server.state.removeAvatar(account, avatar);
        account.crystals -= REMOVE_AVATAR_PRICE;
        session.send(Cmd.PlayerUpdate, account.toDto());
        sendAvatarList(session);
    }

    /** Price of the next slot: 25 crystals per slot owned, at most 125. */
    private void buyAvatarSlot(Session session, ByteString data) {
        Account account = session.account;
        int price = Math.min(account.availNumAvatars, 5) * 25;
        if (account.availNumAvatars >= MAX_AVATAR_SLOTS) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "No more avatar slots");
        } else if (account.crystals < price) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            account.crystals -= price;
            account.availNumAvatars++;
            session.send(Cmd.AvatarSlotPurchased, account.toDto());
        }
    }

    private void selectAvatar(Session session, ByteString data) throws IOException {
        Avatar avatar = ownAvatar(session, Avatars.SelectAvatar.parseFrom(data).getId());
        if (avatar == null) {
            return;
        }
        Punishment.PunishmentDto ban = AdminHandler.active(server.state, avatar.id, AdminHandler.CODE_BAN);
        if (ban != null) {
            session.send(Cmd.PunishmentData, ban);
            return;
        }
        Session other = server.online(avatar.id);
        if (other != null && other != session) {
            session.error(Errors.AVATAR_DOUBLE_AUTHORIZATION, "Avatar is already in the game");
            return;
        }
        server.enterAvatar(session, avatar);
    }

    /** Ends the avatar's game on another connection, so that this one can select it. */
    private void resetAvatarSession(Session session, ByteString data) throws IOException {
        Avatar avatar = ownAvatar(session, Avatars.ResetAvatarSession.parseFrom(data).getId());
        if (avatar != null && server.online(avatar.id) != session) {
            kick(avatar);
        }
    }

    private void closeSession(Session session, ByteString data) {
        backToMenu(server, session);
    }

    /** Takes the session's avatar out of the game; the connection goes back to the menu with the avatar list. */
    static void backToMenu(GameServer server, Session session) {
        server.leaveAvatar(session);
        session.send(Cmd.SessionClosed, null);
        sendAvatarList(session);
    }

    /** Takes the avatar out of the game wherever it is; that connection goes back to the menu. */
    private void kick(Avatar avatar) {
        Session other = server.online(avatar.id);
        if (other != null) {
            backToMenu(server, other);
        }
    }

    private void sendTutorials(Session session) {
        session.send(Cmd.AvatarTutorialData,
                Tutorial.AvatarTutorials.newBuilder().addAllTutorials(session.avatar.tutorials).build());
    }
}
