// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import packet.Static;
import packet.Treasure;

/**
 * Treasures: an avatar may hold the map of one treasure, buried on a tile of a zone (its id goes with the
 * avatar, TreasureInfo marks the tile when it enters the game). Digging on that tile (TreasureDig) takes
 * DIG_SECONDS (TreasureStatus with the timer); then the treasure is found (TreasureReward: energy, experience,
 * upgrade points) and the map is used up. TreasureStop or leaving the game ends the digging; the map stays.
 * A map comes with a quest's "treasure_map" goal (QuestHandler); its treasure lies on the treasure planet,
 * which the map opens.
 */
public class TreasureHandler implements GameServer.Area {
    public static final int TREASURE_SPREAD = 4;
    public static final int DIG_SECONDS = 300;
    public static final int REWARD_ENERGY = 50;
    public static final int REWARD_EXP = 30;
    public static final int REWARD_POINTS = 1;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.TreasureDig, GameServer.Access.AVATAR, this::dig);
        server.on(Cmd.TreasureStop, GameServer.Access.AVATAR, this::stop);
        server.onAvatarEnter(session -> {
            if (session.avatar.treasure != null) {
                session.send(Cmd.TreasureInfo, session.avatar.treasure);
            }
        });
        server.onAvatarLeave(session -> session.avatar.treasureDigEnd = 0);
    }

    /** Buries a treasure on that tile of the zone and gives the avatar its map (TreasureInfo and AvatarUpdate if it is in the game). */
    public static Treasure.TreasureDto bury(GameServer server, Avatar avatar, long zoneId, int position) {
        avatar.treasure = Treasure.TreasureDto.newBuilder().setId(server.state.nextId()).setAvatarId(avatar.id)
                .setPlanetId(server.data.zone(zoneId).getPlanetId()).setZoneId(zoneId).setPosition(position)
                .setIsNew(true).build();
        Session session = server.online(avatar.id);
        if (session != null) {
            session.send(Cmd.TreasureInfo, avatar.treasure);
            ProfileHandler.sendAvatar(session);
        }
        return avatar.treasure;
    }

    /**
     * Gives the avatar without a map the map of a treasure buried in a zone of the treasure planet, on a tile up
     * to TREASURE_SPREAD left or right of where avatars arrive there (LobbyHandler.START_POSITION, free on its maps).
     */
    public static void giveMap(GameServer server, Avatar avatar) {
        if (avatar.treasure != null) {
            return;
        }
        for (Static.StaticPlanet planet : server.data.content.getPlanetsList()) {
            List<Static.StaticZone> zones = server.data.zonesOfPlanet(planet.getId());
            if (Lookups.isTreasurePlanet(planet) && !zones.isEmpty()) {
                ThreadLocalRandom random = ThreadLocalRandom.current();
                bury(server, avatar, zones.get(random.nextInt(zones.size())).getId(),
                        LobbyHandler.START_POSITION + random.nextInt(-TREASURE_SPREAD, TREASURE_SPREAD + 1));
                return;
            }
        }
    }

    /** Moves the end of the avatar's digging this much earlier (no need to wait DIG_SECONDS); found at once when past. */
    public static void shortenDig(GameServer server, Avatar avatar, long millis) {
        if (avatar.treasureDigEnd == 0) {
            return;
        }
        long end = avatar.treasureDigEnd - millis;
        avatar.treasureDigEnd = end;
        Timers.schedule(server, end - System.currentTimeMillis(), () -> found(server, avatar, end));
    }

    private static Treasure.TreasureStatusDto status(int status, long timeout, long timeEnd) {
        return Treasure.TreasureStatusDto.newBuilder().setStatus(status).setTimeout(timeout).setTimeEnd(timeEnd).build();
    }

    private void dig(Session session, ByteString data) throws IOException {
        long id = Treasure.TreasureActionDig.parseFrom(data).getId();
        Avatar avatar = session.avatar;
        Treasure.TreasureDto treasure = avatar.treasure;
        if (treasure == null || treasure.getId() != id) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You have no map of this treasure");
        } else if (avatar.zoneId != treasure.getZoneId() || avatar.position != treasure.getPosition()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The treasure is not buried here");
        } else if (avatar.treasureDigEnd != 0) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You are already digging");
        } else {
            long end = System.currentTimeMillis() + DIG_SECONDS * 1000L;
            avatar.treasureDigEnd = end;
            session.send(Cmd.TreasureStatus, status(1, DIG_SECONDS, end));
            Timers.schedule(server, end - System.currentTimeMillis(), () -> found(server, avatar, end));
        }
    }

    /** The dig that ends at end is done: the reward, the map is used up. */
    private static void found(GameServer server, Avatar avatar, long end) {
        Session session = server.online(avatar.id);
        if (avatar.treasureDigEnd != end || session == null) {
            return;
        }
        avatar.treasureDigEnd = 0;
        avatar.treasure = null;
        avatar.energy += REWARD_ENERGY;
        avatar.upgradePoints += REWARD_POINTS;
        session.send(Cmd.TreasureStatus, status(0, 0, 0));
        session.send(Cmd.TreasureReward, Treasure.TreasureRewardDto.newBuilder().setEnergy(REWARD_ENERGY)
                .setExperience(REWARD_EXP).setUpgradePoints(REWARD_POINTS).build());
        ProfileHandler.addExperience(server, session, REWARD_EXP);
    }

    private void stop(Session session, ByteString data) throws IOException {
        long id = Treasure.TreasureActionStop.parseFrom(data).getId();
        Avatar avatar = session.avatar;
        if (avatar.treasure == null || avatar.treasure.getId() != id || avatar.treasureDigEnd == 0) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You are not digging this treasure");
            return;
        }
        avatar.treasureDigEnd = 0;
        session.send(Cmd.TreasureStatus, status(0, 0, 0));
    }
}
