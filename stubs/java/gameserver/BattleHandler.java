// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import packet.Avatars;
import packet.Battle;
import packet.Static;
import packet.Zone;

/**
 * Battles: attacking an avatar in the same zone, the rounds, escaping, the result with its rewards, leaving
 * the battle screen, and watching a battle. Building and arena battles are started here by their areas; the
 * battle of the battle tutorial on entering the game (its first round is the tutorial's step "start_round").
 * Participants leave the map while they fight (a flag marks the battle) and come back with BattleActionExit.
 * Rewards come from the levels table: a win gives a tenth of the experience step of the opponent's level
 * and a twentieth of it as energy; a defeat a fortieth as experience; a draw a twentieth as experience.
 */
public class BattleHandler implements GameServer.Area {
    public static final int MAX_LEVEL_GAP = 2;
    /** Extra seconds after a round's timeout before it is computed without the missing choices. */
    public static final long ROUND_GRACE_MILLIS = 3000;
    /** The computer opponent of the battle tutorial. */
    public static final String TUTORIAL_ENEMY_NAME = "Raider";
    /** Rounds of the tutorial battle: the client's battle tutorial guides five and then takes no more taps. */
    public static final int TUTORIAL_ROUNDS = 5;

    private final Random random = new Random();
    private final Map<Long, Fight> fights = new HashMap<>();
    /** Avatar id -> its battle, from the start until it leaves the battle screen. */
    private final Map<Long, Fight> participants = new HashMap<>();
    private final Map<Session, Fight> watching = new HashMap<>();
    private GameServer server;

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.AvatarActionAttack, GameServer.Access.AVATAR, this::attack);
        server.on(Cmd.BattleActionAttack, GameServer.Access.AVATAR, this::roundAction);
        server.on(Cmd.BattleActionEscape, GameServer.Access.AVATAR, this::escape);
        server.on(Cmd.BattleActionExit, GameServer.Access.AVATAR, this::exit);
        server.on(Cmd.BattleActionJoin, GameServer.Access.AVATAR, this::join);
        server.onAvatarLeave(this::avatarLeaves);
        server.onAvatarEntered(this::startTutorialBattle);
    }

    /** Whether the avatar is in a battle (also after its end until it leaves the battle screen). */
    public boolean busy(Avatar avatar) {
        return participants.containsKey(avatar.id);
    }

    public Fight fight(long id) {
        return fights.get(id);
    }

    /** A side of the avatar's created units with their full stats. */
    public Fight.Side humanSide(Session session) {
        Avatar avatar = session.avatar;
        Fight.Side side = new Fight.Side(avatar, session, avatar.toDto());
        for (Belongings.ArmyUnit unit : avatar.belongings.units) {
            if (unit.created) {
                int[] stats = avatar.belongings.stats(server.data, unit.typeId);
                side.units.put(unit.id, new Fight.Fighter(unit.id, unit.typeId, unit.slot, stats[0], stats[1], stats[2]));
            }
        }
        return side;
    }

    /**
     * A computer side: one unit of each type (from static data) with the bonus added to damage and armor and
     * ten times the bonus to health.
     */
    public Fight.Side computerSide(String name, long factionId, int level, int bonus) {
        Static.StaticSkin skin = server.data.factionSkin(factionId);
        Avatars.AvatarDto.Builder dto = Avatars.AvatarDto.newBuilder().setId(server.state.nextId()).setName(name)
                .setFractionId(factionId).setLevel(level).setMaxLevel(level).setSkinId(skin == null ? 0 : skin.getId());
        List<Static.StaticUnitType> types = server.data.content.getUnitTypesList();
        dto.setNumUnits(Math.min(types.size(), Belongings.MAX_UNITS));
        Fight.Side side = new Fight.Side(null, null, dto.build());
        int slot = 1;
        for (Static.StaticUnitType type : types) {
            if (slot > Belongings.MAX_UNITS) break;
            long id = server.state.nextId();
            side.units.put(id, new Fight.Fighter(id, type.getId(), slot++, type.getDamage() + bonus,
                    type.getArmor() + bonus, type.getHealth() + 10 * bonus));
        }
        return side;
    }

    /** A computer copy of a side's units (the arena's illusion). */
    public Fight.Side copySide(Fight.Side original, String name, long factionId) {
        Static.StaticSkin skin = server.data.factionSkin(factionId);
        Avatars.AvatarDto dto = Avatars.AvatarDto.newBuilder().setId(server.state.nextId()).setName(name)
                .setFractionId(factionId).setLevel(original.dto.getLevel()).setMaxLevel(original.dto.getLevel())
                .setSkinId(skin == null ? 0 : skin.getId()).setNumUnits(original.units.size()).build();
        Fight.Side side = new Fight.Side(null, null, dto);
        for (Fight.Fighter unit : original.units.values()) {
            long id = server.state.nextId();
            side.units.put(id, new Fight.Fighter(id, unit.typeId, unit.slot, unit.damage, unit.armor, unit.defaultHealth));
        }
        return side;
    }

    /**
     * Starts a battle: the avatars leave the map, a flag is shown when marked, each avatar gets BattleData.
     */
    public Fight start(int type, long planetId, long zoneId, int position, boolean marked, Fight.Side side1, Fight.Side side2) {
        Fight fight = new Fight(server.data, server.state.nextId(), type, planetId, zoneId, position, marked, side1, side2);
        fights.put(fight.id, fight);
        for (Fight.Side side : new Fight.Side[]{side1, side2}) {
            if (!side.computer()) {
                participants.put(side.avatar.id, fight);
                server.zones.leave(side.session);
            }
        }
        if (marked) {
            Zone.BattleMarkDto mark = Zone.BattleMarkDto.newBuilder().setId(fight.id).setPosition(position)
                    .setTimeStart(fight.timeStart).setAvatar1(side1.dto).setAvatar2(side2.dto).build();
            server.state.battleMarks.computeIfAbsent(zoneId, id -> new ArrayList<>()).add(mark);
            server.zones.sendToZone(zoneId, Cmd.ZoneEventBattle, mark, null);
        }
        Battle.BattleDto dto = fight.toDto();
        for (Fight.Side side : new Fight.Side[]{side1, side2}) {
            if (!side.computer()) {
                side.session.send(Cmd.BattleData, dto);
            }
        }
        armRoundTimer(fight);
        return fight;
    }

    private void broadcast(Fight fight, Cmd cmd, MessageLite message) {
        for (Fight.Side side : new Fight.Side[]{fight.side1, fight.side2}) {
            if (side.session != null) {
                side.session.send(cmd, message);
            }
        }
        for (Session watcher : fight.watchers) {
            watcher.send(cmd, message);
        }
    }

    private void armRoundTimer(Fight fight) {
        int round = fight.round;
        Timers.schedule(server, Fight.ROUND_SECONDS * 1000 + ROUND_GRACE_MILLIS, () -> {
            // The tutorial battle waits for the guided taps, however long the player reads the hints.
            if (fight.over || fight.round != round || fight.tutorial) {
                return;
            }
            boolean anyActed = fight.side1.acted || fight.side2.acted;
            if (!anyActed) {
                finish(fight, null, null);
                return;
            }
            for (Fight.Side side : new Fight.Side[]{fight.side1, fight.side2}) {
                if (!side.ready) {
                    if (side.computer()) {
                        fight.computerAct(side);
                    } else {
                        side.ready = true;
                    }
                }
            }
            playRound(fight);
        });
    }

    private void playRound(Fight fight) {
        fight.side1.acted = false;
        fight.side2.acted = false;
        Battle.BattleRoundDto round = fight.resolve();
        broadcast(fight, Cmd.BattleEventRound, round);
        if (fight.tutorial && fight.round > TUTORIAL_ROUNDS) {
            for (Fight.Fighter unit : fight.side1.units.values()) {
                unit.health = 0;
                unit.alive = false;
            }
        }
        int alive1 = fight.side1.aliveCount();
        int alive2 = fight.side2.aliveCount();
        if (alive1 == 0 || alive2 == 0) {
            finish(fight, alive1 > 0 ? fight.side1 : alive2 > 0 ? fight.side2 : null, null);
        } else {
            armRoundTimer(fight);
        }
    }

    /** Attack an avatar of another faction standing in the same zone. */
    private void attack(Session session, ByteString data) throws IOException {
        Avatar attacker = session.avatar;
        long targetId = Zone.AvatarActionAttack.parseFrom(data).getAvatarId();
        Avatar target = server.state.avatar(targetId);
        Session targetSession = server.online(targetId);
        Static.StaticPlanet planet = Lookups.planet(server.data, attacker.planetId);
        long now = System.currentTimeMillis();
        if (busy(attacker)) {
            session.error(Errors.AVATAR_ATTACK_MA_FAIL, "You are already in a battle");
        } else if (target == null || targetSession == null || target == attacker || target.zoneId != attacker.zoneId
                || !server.zones.in(attacker.zoneId).contains(targetSession) && !busy(target)) {
            session.error(Errors.AVATAR_ATTACK_FAIL, "The target is not here");
        } else if (target.fractionId == attacker.fractionId) {
            session.error(Errors.AVATAR_ATTACK_FAIL, "The target is of your faction");
        } else if (busy(target)) {
            session.error(Errors.AVATAR_ATTACK_LOCK_FAIL, "The target is already in a battle");
        } else if (attacker.belongings.createdUnits() == 0) {
            session.error(Errors.GATE_NEED_UNITS_FAIL, "You have no units");
        } else if (Math.abs(attacker.level - target.level) > MAX_LEVEL_GAP) {
            session.error(Errors.AVATAR_ATTACK_LEVEL_FAIL, "The level gap is too large");
        } else if (!Lookups.isHomePlanet(planet) && !Lookups.isGatePlanet(planet) && target.shield > now) {
            session.error(Errors.AVATAR_ATTACK_GUARDIANSHIP_FAIL, "The target is protected by a shield");
        } else if (target.belongings.createdUnits() == 0) {
            session.error(Errors.AVATAR_ATTACK_GUARDIANSHIP_FAIL, "The target has no army");
        } else {
            if (attacker.shield > now) {
                attacker.shield = 0;
                attacker.belongings.shield = null;
            }
            start(Fight.TYPE_DEFAULT, attacker.planetId, attacker.zoneId, target.position, true,
                    humanSide(session), humanSide(targetSession));
        }
    }

    /**
     * The battle of the battle tutorial, when the avatar enters the game while that tutorial is the one the
     * client runs: a computer side of the other faction at the avatar's level (one unit of each type) against
     * its army. The client guides five rounds with the units of all three slots on both sides; after them the
     * battle is lost with the whole army, which the army tutorial that follows rebuilds from nothing. Its rounds
     * have no time limit. Left (or lost) before its first round, it comes back on the next entry, with the start
     * army again if that was lost.
     */
    private void startTutorialBattle(Session session) {
        Avatar avatar = session.avatar;
        if (!"battle".equals(TutorialHandler.current(server, avatar)) || busy(avatar)) {
            return;
        }
        if (avatar.belongings.createdUnits() == 0) {
            LobbyHandler.addStartArmy(server, avatar, System.currentTimeMillis());
        }
        long enemyFaction = avatar.fractionId;
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            if (faction.getId() != avatar.fractionId) enemyFaction = faction.getId();
        }
        Fight fight = start(Fight.TYPE_DEFAULT, avatar.planetId, avatar.zoneId, avatar.position, true,
                humanSide(session), computerSide(TUTORIAL_ENEMY_NAME, enemyFaction, avatar.level, 0));
        fight.tutorial = true;
    }

    /** A side's choice for the round; the round is computed when both have chosen. */
    private void roundAction(Session session, ByteString data) throws IOException {
        Battle.BattleActionAttack request = Battle.BattleActionAttack.parseFrom(data);
        Fight fight = participants.get(session.avatar.id);
        if (fight == null || fight.over) {
            return;
        }
        Fight.Side side = fight.sideOf(session.avatar.id);
        if (side.ready) {
            return;
        }
        fight.accept(side, request);
        if (fight.tutorial && fight.round == 1) {
            TutorialHandler.reach(server, session, "battle", "start_round");
        }
        broadcast(fight, Cmd.BattleEventReady, Battle.BattleEventReady.newBuilder().setAvatarId(side.id()).build());
        Fight.Side other = fight.other(side);
        if (other.computer() && !other.ready) {
            fight.computerAct(other);
        }
        if (fight.bothReady()) {
            playRound(fight);
        }
    }

    /** Escaping loses the battle. */
    private void escape(Session session, ByteString data) {
        Fight fight = participants.get(session.avatar.id);
        if (fight != null && !fight.over) {
            Fight.Side side = fight.sideOf(session.avatar.id);
            finish(fight, fight.other(side), side);
        }
    }

    /** Back to the map from the battle screen. */
    private void exit(Session session, ByteString data) {
        Avatar avatar = session.avatar;
        Fight watched = watching.remove(session);
        if (watched != null) {
            watched.watchers.remove(session);
            server.zones.enter(session);
            return;
        }
        Fight fight = participants.get(avatar.id);
        if (fight != null && !fight.over) {
            return;
        }
        if (fight != null) {
            participants.remove(avatar.id);
            server.zones.enter(session);
            return;
        }
        session.send(Cmd.ZoneData, server.zones.zoneDto(avatar.zoneId));
    }

    /** Watch a running battle. */
    private void join(Session session, ByteString data) throws IOException {
        Fight fight = fights.get(Battle.BattleActionJoin.parseFrom(data).getId());
        Avatar avatar = session.avatar;
        if (fight == null || fight.over) {
            session.error(Errors.BATTLE_JOIN_FAIL, "The battle is over");
        } else if (fight.sideOf(avatar.id) != null) {
            session.send(Cmd.BattleData, fight.toDto());
        } else if (busy(avatar) || watching.containsKey(session)) {
            session.error(Errors.BATTLE_JOIN_FAIL, "You are in another battle");
        } else {
            fight.watchers.add(session);
            watching.put(session, fight);
            server.zones.leave(session);
            session.send(Cmd.BattleData, fight.toDto());
        }
    }

    private void avatarLeaves(Session session) {
        Fight watched = watching.remove(session);
        if (watched != null) {
            watched.watchers.remove(session);
        }
        Fight fight = participants.remove(session.avatar.id);
        if (fight != null) {
            Fight.Side side = fight.sideOf(session.avatar.id);
            if (!fight.over) {
                finish(fight, fight.other(side), side);
            }
            side.session = null;
        }
    }

    /**
     * Ends the battle: flag removed, each avatar gets its result and rewards, loses its dead units (when beaten
     * or escaped, all its units in the battle), used artefacts and (when beaten) the buildings it held;
     * watchers get the bare result.
     */
    public void finish(Fight fight, Fight.Side winner, Fight.Side escaper) {
        if (fight.over) {
            return;
        }
        fight.over = true;
        fight.winner = winner;
        fight.escaper = escaper;
        fights.remove(fight.id);
        if (fight.marked) {
            List<Zone.BattleMarkDto> marks = server.state.battleMarks.get(fight.zoneId);
            if (marks != null) {
                marks.removeIf(mark -> mark.getId() == fight.id);
            }
            server.zones.sendToZone(fight.zoneId, Cmd.ZoneEventBattleRemove,
                    Zone.ZoneEventBattleRemove.newBuilder().setBattleId(fight.id).build(), null);
        }
        Fight.Side loser = winner == null ? null : fight.other(winner);
        Battle.BattleResultDto.Builder bare = Battle.BattleResultDto.newBuilder();
        if (winner != null) {
            bare.setWinnerId(winner.id()).setLoserId(loser.id());
        }
        for (Session watcher : fight.watchers) {
            watcher.send(Cmd.BattleEventResult, bare.build());
        }
        for (Fight.Side side : new Fight.Side[]{fight.side1, fight.side2}) {
            if (!side.computer()) {
                reward(fight, side, winner, loser, escaper, bare);
            }
        }
        if (fight.onEnd != null) {
            fight.onEnd.accept(fight, winner);
        }
    }

    private void reward(Fight fight, Fight.Side side, Fight.Side winner, Fight.Side loser, Fight.Side escaper,
                        Battle.BattleResultDto.Builder bare) {
        Avatar avatar = side.avatar;
        Fight.Side opponent = fight.other(side);
        long span = Lookups.levelSpan(server.data, opponent.dto.getLevel());
        long now = System.currentTimeMillis();
        long exp;
        int energy = 0;
        Battle.BattleResultDto.Builder result = bare.clone();
        if (side == winner) {
            exp = Math.max(5, span / 10);
            energy = (int) Math.max(2, span / 20);
            avatar.wins++;
            avatar.winStreak++;
            Static.StaticPlanet planet = Lookups.planet(server.data, fight.planetId);
            if (Lookups.isHomePlanet(planet) && planet.getFactionId() != avatar.fractionId) {
                avatar.numBattlesInvasion++;
            }
            if (fight.type == Fight.TYPE_ARENA) {
                Static.StaticArtefactType prize = arenaPrize(avatar);
                if (prize != null) {
                    result.addArtefacts(Battle.ArtefactRewardDto.newBuilder().setArtefactTypeId(prize.getId()).setCount(1));
                }
            }
        } else if (side == escaper) {
            exp = 0;
            avatar.escape++;
            avatar.winStreak = 0;
        } else if (side == loser) {
            exp = Math.max(1, span / 40);
            avatar.defeats++;
            avatar.winStreak = 0;
        } else {
            exp = Math.max(2, span / 20);
            avatar.draws++;
        }
        Static.StaticItemType booster = Lookups.itemTypeByCode(server.data, "exp_booster");
        if (booster != null && avatar.belongings.itemActive(booster.getId(), now)) {
            exp *= 2;
        }
        avatar.energy += energy;
        result.setEnergy(energy).setExp((int) exp);

        Belongings belongings = avatar.belongings;
        for (Iterator<Belongings.ArmyUnit> it = belongings.units.iterator(); it.hasNext(); ) {
            Fight.Fighter fighter = side.units.get(it.next().id);
            if (fighter != null && (fighter.health <= 0 || side == loser)) {
                it.remove();
            }
        }
        belongings.artefacts.removeIf(artefact -> artefact.count <= 0);
        belongings.addChronicle(Battle.BattleChronicleDto.newBuilder()
                .setStartTime(fight.timeStart)
                .setFlags(side == winner ? 1 : side == loser ? 2 : 0)
                .setFractionId1(fight.side1.dto.getFractionId()).setName1(fight.side1.dto.getName())
                .setLevel1(fight.side1.dto.getLevel())
                .setFractionId2(fight.side2.dto.getFractionId()).setName2(fight.side2.dto.getName())
                .setLevel2(fight.side2.dto.getLevel())
                .setEnergy(energy).setExperience((int) exp).build());
        if (side == loser || side == escaper) {
            BuildingHandler.release(server, avatar, true);
        }
        Session session = side.session;
        if (session == null || session.avatar != avatar) {
            avatar.experience += exp;
            return;
        }
        session.send(Cmd.BattleEventResult, result.build());
        BarrackHandler.sendUnits(server, session);
        session.send(Cmd.ArtefactUpdate, belongings.artefactList());
        ProfileHandler.addExperience(server, session, exp);
        if (side == winner && !opponent.computer()) {
            GoalEvents.fire(server, session, "kill_avatar", 1);
            GoalEvents.fire(server, session, "treasure_map", 1);
        }
        if (side == winner && Lookups.isGatePlanet(Lookups.planet(server.data, fight.planetId))) {
            GoalEvents.fire(server, session, "devastation", 1);
        }
    }

    /** One artefact of a random type open to the avatar's level, if it has a slot for it. */
    private Static.StaticArtefactType arenaPrize(Avatar avatar) {
        List<Static.StaticArtefactType> types = new ArrayList<>();
        for (Static.StaticArtefactType type : server.data.content.getArtefactTypesList()) {
            if (type.getMinLevel() <= avatar.level) types.add(type);
        }
        if (types.isEmpty()) {
            return null;
        }
        Static.StaticArtefactType type = types.get(random.nextInt(types.size()));
        return avatar.belongings.addArtefacts(server.state, avatar.availNumArtefact, type.getId(), 1) == null ? null : type;
    }
}
