// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import packet.Arena;
import packet.Static;

/**
 * The arena (1 vs 1): a search waits up to 30 s for another searching avatar; two searches make an arena
 * battle at the first one's planet and zone. A search nobody answers in time is fought against the
 * "Dark Illusion", a computer copy of the avatar's own army. A won arena battle also gives an artefact.
 */
public class ArenaHandler implements GameServer.Area {
    public static final long SEARCH_MILLIS = 30_000L;
    public static final String ILLUSION_NAME = "Dark Illusion";

    private static final class Entry {
        final long created;
        final List<Session> sessions = new ArrayList<>();
        final long planetId;
        final long zoneId;
        Fight fight;

        Entry(long created, long planetId, long zoneId) {
            this.created = created;
            this.planetId = planetId;
            this.zoneId = zoneId;
        }
    }

    private final BattleHandler battles;
    private final List<Entry> waiting = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();
    private GameServer server;

    public ArenaHandler(BattleHandler battles) {
        this.battles = battles;
    }

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.StartArenaBattle, GameServer.Access.AVATAR, this::start);
        server.on(Cmd.ArenaBattleList, GameServer.Access.AVATAR, (session, data) -> sendList(session));
        server.on(Cmd.RemoveArenaBattle, GameServer.Access.AVATAR, this::remove);
        server.onAvatarLeave(session -> waiting.removeIf(entry -> entry.sessions.contains(session)));
    }

    private Arena.ArenaBattleDto dto(Entry entry) {
        Arena.ArenaBattleDto.Builder dto = Arena.ArenaBattleDto.newBuilder()
                .setCreated(entry.created)
                .setStarted(entry.fight != null)
                .setPlanetId(entry.planetId);
        if (entry.fight != null) {
            dto.addAvatars(entry.fight.side1.dto).addAvatars(entry.fight.side2.dto).addBattles(entry.fight.toDto());
        } else {
            for (Session session : entry.sessions) {
                if (session.avatar != null) dto.addAvatars(session.avatar.toDto());
            }
        }
        return dto.build();
    }

    private void sendList(Session session) {
        Arena.ArenaBattles.Builder list = Arena.ArenaBattles.newBuilder();
        for (Entry entry : running) list.addArenaBattles(dto(entry));
        for (Entry entry : waiting) list.addArenaBattles(dto(entry));
        session.send(Cmd.ArenaBattleList, list.build());
    }

    private boolean searching(Session session) {
        for (Entry entry : waiting) {
            if (entry.sessions.contains(session)) return true;
        }
        return false;
    }

    private void start(Session session, ByteString data) throws IOException {
        Arena.StartArenaBattle request = Arena.StartArenaBattle.parseFrom(data);
        Avatar avatar = session.avatar;
        if (avatar.belongings.createdUnits() == 0) {
            session.error(Errors.START_ARENA_FAIL, "The arena needs an army");
            return;
        }
        if (battles.busy(avatar) || searching(session)) {
            session.error(Errors.START_ARENA_FAIL, "You are already searching or fighting");
            return;
        }
        Static.StaticZone zone = server.data.zone(request.getZoneId());
        if (zone == null || zone.getPlanetId() != request.getPlanetId()) {
            zone = server.data.zone(avatar.zoneId);
        }
        Entry opponent = null;
        for (Entry entry : waiting) {
            Session other = entry.sessions.get(0);
            if (other != session && other.avatar != null && !battles.busy(other.avatar)) {
                opponent = entry;
                break;
            }
        }
        if (opponent != null) {
            waiting.remove(opponent);
            Session first = opponent.sessions.get(0);
            opponent.sessions.add(session);
            session.send(Cmd.StartArenaBattle, dto(opponent));
            begin(opponent, battles.humanSide(first), battles.humanSide(session));
            return;
        }
        Entry entry = new Entry(System.currentTimeMillis(), zone.getPlanetId(), zone.getId());
        entry.sessions.add(session);
        waiting.add(entry);
        session.send(Cmd.StartArenaBattle, dto(entry));
        Timers.schedule(server, SEARCH_MILLIS, () -> {
            if (!waiting.remove(entry) || session.avatar != avatar || battles.busy(avatar)) {
                return;
            }
            Fight.Side side = battles.humanSide(session);
            if (side.units.isEmpty()) {
                return;
            }
            long illusionFaction = avatar.fractionId;
            for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
                if (faction.getId() != avatar.fractionId) illusionFaction = faction.getId();
            }
            begin(entry, side, battles.copySide(side, ILLUSION_NAME, illusionFaction));
        });
    }

    private void begin(Entry entry, Fight.Side side1, Fight.Side side2) {
        entry.fight = battles.start(Fight.TYPE_ARENA, entry.planetId, entry.zoneId, 0, false, side1, side2);
        running.add(entry);
        entry.fight.onEnd = (fight, winner) -> running.remove(entry);
    }

    private void remove(Session session, ByteString data) {
        waiting.removeIf(entry -> entry.sessions.contains(session));
        sendList(session);
    }
}
