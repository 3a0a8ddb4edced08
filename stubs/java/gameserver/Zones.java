// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import packet.Building;
import packet.Static;
import packet.Zone;

/** Who is in which zone, the ZoneData of a zone, and sending to everyone in a zone. */
public class Zones {
    private final GameServer server;
    private final Map<Long, Set<Session>> members = new HashMap<>();

    Zones(GameServer server) {
        this.server = server;
    }

    public List<Session> in(long zoneId) {
        return new ArrayList<>(members.getOrDefault(zoneId, new LinkedHashSet<>()));
    }

    public void sendToZone(long zoneId, Cmd cmd, MessageLite message, Session except) {
        for (Session session : in(zoneId)) {
            if (session != except) {
                session.send(cmd, message);
            }
        }
    }

    public Zone.ZoneDto zoneDto(long zoneId) {
        Zone.ZoneDto.Builder dto = Zone.ZoneDto.newBuilder().setZoneId(zoneId);
        for (Session session : in(zoneId)) {
            dto.addAvatars(session.avatar.toDto());
        }
        dto.addAllBattles(server.state.battlesIn(zoneId));
        for (Static.StaticBuilding building : server.data.buildingsOfZone(zoneId)) {
            Building.BuildingDto.Builder b = Building.BuildingDto.newBuilder().setId(building.getId());
            Long occupant = server.state.buildingOccupants.get(building.getId());
            Avatar avatar = occupant == null ? null : server.state.avatar(occupant);
            if (avatar != null) {
                b.setAvatar(avatar.toDto());
            }
            dto.addBuildings(b);
        }
        return dto.build();
    }

    /** Adds the session's avatar to its zone: the others see it, the session gets ZoneData. */
    void enter(Session session) {
        Avatar avatar = session.avatar;
        members.computeIfAbsent(avatar.zoneId, id -> new LinkedHashSet<>()).add(session);
        sendToZone(avatar.zoneId, Cmd.ZoneEventAvatar, avatar.toDto(), session);
        session.send(Cmd.ZoneData, zoneDto(avatar.zoneId));
    }

    void leave(Session session) {
        Avatar avatar = session.avatar;
        Set<Session> zone = members.get(avatar.zoneId);
        if (zone != null && zone.remove(session)) {
            sendToZone(avatar.zoneId, Cmd.ZoneEventAvatarRemove,
                    Zone.ZoneEventAvatarRemove.newBuilder().addAvatarId(avatar.id).build(), session);
        }
    }

    /**
     * Moves the session's avatar to another zone (any planet) and tile; sends ZoneData of the new zone, on
     * another planet after the avatar (AvatarUpdate): joining the zone, the client takes the planet from it.
     */
    public void move(Session session, long zoneId, int position) {
        leave(session);
        Avatar avatar = session.avatar;
        long planetId = server.data.zone(zoneId).getPlanetId();
        boolean otherPlanet = avatar.planetId != planetId;
        avatar.zoneId = zoneId;
        avatar.planetId = planetId;
        avatar.position = position;
        if (otherPlanet) {
            session.send(Cmd.AvatarUpdate, avatar.toDto());
        }
        enter(session);
    }
}
