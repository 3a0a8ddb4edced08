// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;

import packet.Avatars;
import packet.Static;

/**
 * The avatar window: rename (100 crystals), change faction (100 crystals, not in a clan), buy skins with
 * crystals or upgrade points, equip skins; experience and level-ups; the skin list pushed on entry.
 */
public class ProfileHandler implements GameServer.Area {
    public static final int RENAME_PRICE = 100;
    public static final int CHANGE_FACTION_PRICE = 100;
    public static final int PRICE_TYPE_CRYSTALS = 1;
    public static final int PRICE_TYPE_POINTS = 3;
    /** Level-up reward: energy per new level number, upgrade points per level. */
    public static final int LEVEL_UP_ENERGY_PER_LEVEL = 10;
    public static final int LEVEL_UP_POINTS = 2;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.ChangeNameAvatar, GameServer.Access.AVATAR, this::changeName);
        server.on(Cmd.ChangeAvatarFraction, GameServer.Access.AVATAR, this::changeFaction);
        server.on(Cmd.BuySkin, GameServer.Access.AVATAR, this::buySkin);
        server.on(Cmd.EquipSkin, GameServer.Access.AVATAR, this::equipSkin);
        server.onAvatarEnter(session -> session.send(Cmd.AvatarSkinList, skinList(session.avatar)));
    }

    /** AvatarUpdate with the avatar's current state. */
    public static void sendAvatar(Session session) {
        session.send(Cmd.AvatarUpdate, session.avatar.toDto());
    }

    /** PlayerUpdate with the account's crystals. */
    public static void sendPlayer(Session session) {
        session.send(Cmd.PlayerUpdate, session.account.toDto());
    }

    /**
     * Adds experience; every level reached gives energy and upgrade points and is announced with
     * AvatarLevelUp. Sends AvatarUpdate. Other areas (battles, quests, gifts) use this for experience.
     */
    public static void addExperience(GameServer server, Session session, long exp) {
        Avatar avatar = session.avatar;
        avatar.experience += Math.max(0, exp);
        int gainedEnergy = 0;
        int gainedPoints = 0;
        boolean levelUp = false;
        while (true) {
            long next = Lookups.levelExp(server.data, avatar.level + 1);
            if (next < 0 || avatar.experience < next) {
                break;
            }
            avatar.level++;
            avatar.maxLevel = Math.max(avatar.maxLevel, avatar.level);
            gainedEnergy += LEVEL_UP_ENERGY_PER_LEVEL * avatar.level;
            gainedPoints += LEVEL_UP_POINTS;
            levelUp = true;
        }
        if (levelUp) {
            avatar.energy += gainedEnergy;
            avatar.upgradePoints += gainedPoints;
            session.send(Cmd.AvatarLevelUp, Avatars.LevelUp.newBuilder()
                    .setEnergy(gainedEnergy).setUpgradePoints(gainedPoints).setLevel(avatar.level).build());
        }
        sendAvatar(session);
    }

    private Avatars.SkinList skinList(Avatar avatar) {
        return Avatars.SkinList.newBuilder().addAllIds(avatar.belongings.skins).build();
    }

    private void changeName(Session session, ByteString data) throws IOException {
        Avatars.ChangeAvatarName request = Avatars.ChangeAvatarName.parseFrom(data);
        Avatar avatar = session.avatar;
        String name = request.getName();
        Avatar holder = server.state.avatarByName(name);
        if (request.getId() != avatar.id) {
            session.error(Errors.AVATARS_NOT_FOUND, "Avatar not found");
        } else if (!LobbyHandler.NAME.matcher(name).matches()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Invalid name");
        } else if (holder != null && holder != avatar) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Name is taken");
        } else if (session.account.crystals < RENAME_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= RENAME_PRICE;
            avatar.name = name;
            sendPlayer(session);
            sendAvatar(session);
            server.zones.sendToZone(avatar.zoneId, Cmd.ZoneEventAvatar, avatar.toDto(), session);
        }
    }

    /**
     * Moves the avatar to the other faction's home planet. Its standard skin follows the faction and it
     * gives up the buildings it holds.
     */
    private void changeFaction(Session session, ByteString data) {
        Avatar avatar = session.avatar;
        Static.StaticFaction target = null;
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            if (faction.getId() != avatar.fractionId) {
                target = faction;
                break;
            }
        }
        if (avatar.clanId != 0) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Leave the clan first");
        } else if (target == null) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "No other faction");
        } else if (session.account.crystals < CHANGE_FACTION_PRICE) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
        } else {
            session.account.crystals -= CHANGE_FACTION_PRICE;
            BuildingHandler.release(server, avatar, false);
            Static.StaticSkin skin = Lookups.skin(server.data, avatar.skinId);
            if (skin == null || skin.getFractionId() == avatar.fractionId) {
                Static.StaticSkin standard = server.data.factionSkin(target.getId());
                avatar.skinId = standard == null ? 0 : standard.getId();
            }
            avatar.fractionId = target.getId();
            sendPlayer(session);
            session.send(Cmd.AvatarSkinList, skinList(avatar));
            long zoneId = server.data.zonesOfPlanet(target.getHomePlanetId()).get(0).getId();
            server.zones.move(session, zoneId, LobbyHandler.START_POSITION);
            sendAvatar(session);
            BuildingHandler.sendOccupation(server);
        }
    }

    /** A skin without faction is sold; it is paid in crystals (type 1) or upgrade points (type 3) and worn. */
    private void buySkin(Session session, ByteString data) throws IOException {
        Avatars.BuySkin request = Avatars.BuySkin.parseFrom(data);
        Avatar avatar = session.avatar;
        Static.StaticSkin skin = Lookups.skin(server.data, request.getId());
        if (skin == null || skin.getTag().startsWith("std")
                || (skin.getFractionId() != 0 && skin.getFractionId() != avatar.fractionId)) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "This skin is not for sale");
        } else if (avatar.belongings.skins.contains(skin.getId())) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The skin is already yours");
        } else if (request.getPriceType() == PRICE_TYPE_CRYSTALS && skin.getPriceCrystal() > 0) {
            if (session.account.crystals < skin.getPriceCrystal()) {
                session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough crystals");
                return;
            }
            session.account.crystals -= skin.getPriceCrystal();
            sendPlayer(session);
            giveSkin(session, skin);
        } else if (request.getPriceType() == PRICE_TYPE_POINTS && skin.getPricePoint() > 0) {
            if (avatar.upgradePoints < skin.getPricePoint()) {
                session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough upgrade points");
                return;
            }
            avatar.upgradePoints -= skin.getPricePoint();
            giveSkin(session, skin);
        } else {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The skin has no such price");
        }
    }

    private void giveSkin(Session session, Static.StaticSkin skin) {
        Avatar avatar = session.avatar;
        avatar.belongings.skins.add(skin.getId());
        avatar.skinId = skin.getId();
        session.send(Cmd.AvatarSkinList, skinList(avatar));
        sendAvatar(session);
        server.zones.sendToZone(avatar.zoneId, Cmd.ZoneEventAvatar, avatar.toDto(), session);
    }

    /** Own standard skins (of no or the own faction) and bought skins may be worn. */
    private void equipSkin(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticSkin skin = Lookups.skin(server.data, Avatars.EquipSkin.parseFrom(data).getId());
        boolean standard = skin != null && skin.getTag().startsWith("std")
                && (skin.getFractionId() == 0 || skin.getFractionId() == avatar.fractionId);
        if (skin == null || !(standard || avatar.belongings.skins.contains(skin.getId()))) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The skin is not yours");
            return;
        }
        avatar.skinId = skin.getId();
        sendAvatar(session);
        server.zones.sendToZone(avatar.zoneId, Cmd.ZoneEventAvatar, avatar.toDto(), session);
    }
}
