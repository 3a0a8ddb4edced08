// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;

import packet.Static;
import packet.Zone;

/** Walking on the map and walking off its left or right edge into the neighbour zone. */
public class ZoneHandler implements GameServer.Area {
    public static final int COLUMNS = 20;
    public static final int TILES = 300;

    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.AvatarActionMove, GameServer.Access.AVATAR, this::move);
        server.on(Cmd.MoveToZone, GameServer.Access.AVATAR, this::moveToZone);
    }

    /** One step; the others in the zone see it. */
    private void move(Session session, ByteString data) throws IOException {
        int position = Zone.AvatarActionMove.parseFrom(data).getPosition();
        if (position < 0 || position >= TILES) {
            return;
        }
        Avatar avatar = session.avatar;
        avatar.position = position;
        server.zones.sendToZone(avatar.zoneId, Cmd.ZoneEventAvatarMove,
                Zone.ZoneEventAvatarMove.newBuilder().setAvatarId(avatar.id).setPosition(position).build(), session);
    }

    /**
     * Only to the left or right neighbour on the same planet. The avatar comes in on the same row at the
     * opposite edge. With two zones both neighbours are the same zone; then the column it left from decides.
     * Any other target: the current zone is sent again, which unlocks the client.
     */
    private void moveToZone(Session session, ByteString data) throws IOException {
        long zoneId = Zone.MoveToZone.parseFrom(data).getZoneId();
        Avatar avatar = session.avatar;
        Static.StaticZone current = server.data.zone(avatar.zoneId);
        Static.StaticZone left = server.data.neighbour(current, -1);
        Static.StaticZone right = server.data.neighbour(current, 1);
        if (zoneId == current.getId() || (zoneId != left.getId() && zoneId != right.getId())) {
            session.send(Cmd.ZoneData, server.zones.zoneDto(avatar.zoneId));
            return;
        }
        int row = avatar.position / COLUMNS;
        boolean toLeft = zoneId == left.getId() && (left.getId() != right.getId() || avatar.position % COLUMNS < COLUMNS / 2);
        server.zones.move(session, zoneId, row * COLUMNS + (toLeft ? COLUMNS - 1 : 0));
    }
}
