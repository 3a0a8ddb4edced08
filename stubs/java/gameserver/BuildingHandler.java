// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.garririx.net.Cmd;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import packet.Building;
import packet.Fraction;
import packet.Guild;
import packet.Planet;
import packet.Quest;
import packet.Static;

/**
 * Map buildings other than barrack and workshop:
 * <ul>
 * <li>mine: dig for the mine's time (a mine guild rank's minutes), then the energy reward; once a day,
 * unless a "mine" quest goal is open and the army is complete;</li>
 * <li>gate on a gate planet: an own gate is guarded at once, an enemy gate after beating its garrison;
 * the first capture of a gate each day pays energy. Holding enough of a faction's gates opens that
 * faction's home planet for invasion (GateActionTeleport, level 7, once a day, at most 8 invaders). A guard
 * beaten in battle loses the gate and is blocked from gates for an hour (the gate block);</li>
 * <li>gate on a home planet: the factions' gate statistics;</li>
 * <li>citadel: join or leave a guild; an enemy citadel whose planet is open can be taken by beating its
 * guard, which occupies that faction for an hour and rewards the winner's faction;</li>
 * <li>portal: travel to another planet.</li>
 * </ul>
 * A building is held by one avatar, and an avatar holds one building at a time; leaving the game, the
 * planet or the faction gives it up.
 */
public class BuildingHandler implements GameServer.Area {
    public static final int[] DEFENCE_ENERGY_REWARD = {2, 6, 8};
    public static final int[] INVADE_ENERGY_REWARD = {6, 10, 12};
    public static final long GATE_BLOCK_MILLIS = 3600_000L;
    public static final long INVASION_TIMEOUT_MILLIS = 24 * 3600_000L;
    public static final long OCCUPATION_MILLIS = 3600_000L;
    public static final int INVADE_LEVEL = 7;
    public static final int MAX_INVADERS = 8;
    public static final int CITADEL_GUARD_BONUS = 3;
    public static final int CITADEL_REWARD_ENERGY = 50;
    public static final int CITADEL_REWARD_EXP = 100;

    private final BattleHandler battles;
    private GameServer server;

    public BuildingHandler(BattleHandler battles) {
        this.battles = battles;
    }

    @Override
    public void register(GameServer server) {
        this.server = server;
        server.on(Cmd.MineDig, GameServer.Access.AVATAR, this::mineDig);
        server.on(Cmd.MineStop, GameServer.Access.AVATAR, this::mineStop);
        server.on(Cmd.GateActionUsurp, GameServer.Access.AVATAR, this::gateUsurp);
        server.on(Cmd.GateActionLiberate, GameServer.Access.AVATAR, this::gateLiberate);
        server.on(Cmd.GateActionTeleport, GameServer.Access.AVATAR, this::gateTeleport);
        server.on(Cmd.GetGateStats, GameServer.Access.AVATAR, this::gateStats);
        server.on(Cmd.CitadelActionUsurp, GameServer.Access.AVATAR, this::citadelUsurp);
        server.on(Cmd.GuildJoin, GameServer.Access.AVATAR, this::guildJoin);
        server.on(Cmd.GuildLeave, GameServer.Access.AVATAR, this::guildLeave);
        server.on(Cmd.MoveToPlanet, GameServer.Access.AVATAR, this::moveToPlanet);
        server.onAvatarEnter(session -> {
            session.send(Cmd.BuildingInfoUpdate, session.avatar.belongings.buildingInfo());
            for (Fraction.OccupationStatusDto status : occupation(server)) {
                session.send(Cmd.OccupationStatus, status);
            }
        });
        server.onAvatarLeave(session -> {
            release(server, session.avatar, false);
            sendOccupation(server, session);
        });
    }

    // ----- shared helpers -----

    /** Gives up every building the avatar holds; a beaten gate guard is blocked from gates for an hour. */
    public static void release(GameServer server, Avatar avatar, boolean beaten) {
        boolean gates = false;
        for (Iterator<Map.Entry<Long, Long>> it = server.state.buildingOccupants.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, Long> entry = it.next();
            if (entry.getValue() != avatar.id) {
                continue;
            }
            it.remove();
            Static.StaticBuilding building = Lookups.building(server.data, entry.getKey());
            if (building == null) {
                continue;
            }
            server.zones.sendToZone(building.getZoneId(), Cmd.BuildingUpdate,
                    Building.BuildingDto.newBuilder().setId(building.getId()).build(), null);
            String code = Lookups.buildingCode(server.data, building);
            if (code.equals("gate")) {
                gates = true;
                if (beaten) {
                    avatar.gateBlockTime = System.currentTimeMillis();
                }
            } else if (code.equals("mine")) {
                avatar.belongings.digBuildingId = 0;
                avatar.belongings.digEnd = 0;
                Session session = server.online(avatar.id);
                if (session != null) {
                    session.send(Cmd.BuildingStatus, Building.BuildingStatus.newBuilder().setId(building.getId())
                            .setStatus(0).setTimeout(0).setTimeEnd(0).build());
                }
            }
        }
        if (gates) {
            refreshGates(server);
        }
    }

    /** Invaders per faction: online avatars of other factions on that faction's home planet. */
    public static List<Fraction.OccupationStatusDto> occupation(GameServer server) {
        return occupation(server, null);
    }

    private static List<Fraction.OccupationStatusDto> occupation(GameServer server, Session except) {
        List<Fraction.OccupationStatusDto> list = new ArrayList<>();
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            int invaders = 0;
            for (Session session : server.onlineSessions()) {
                Avatar avatar = session.avatar;
                if (session != except && avatar != null && avatar.planetId == faction.getHomePlanetId() && avatar.fractionId != faction.getId()) {
                    invaders++;
                }
            }
            list.add(Fraction.OccupationStatusDto.newBuilder().setFractionId(faction.getId()).setNumInvaders(invaders).build());
        }
        return list;
    }

    public static void sendOccupation(GameServer server) {
        sendOccupation(server, null);
    }

    private static void sendOccupation(GameServer server, Session except) {
        List<Fraction.OccupationStatusDto> statuses = occupation(server, except);
        for (Session session : server.onlineSessions()) {
            if (session == except) continue;
            for (Fraction.OccupationStatusDto status : statuses) {
                session.send(Cmd.OccupationStatus, status);
            }
        }
    }

    private static int invaders(GameServer server, long factionId) {
        for (Fraction.OccupationStatusDto status : occupation(server)) {
            if (status.getFractionId() == factionId) return status.getNumInvaders();
        }
        return 0;
    }

    /** A gate outside the home planets (on a gate planet). */
    private static boolean fieldGate(GameServer server, Static.StaticBuilding building) {
        Static.StaticZone zone = server.data.zone(building.getZoneId());
        return Lookups.buildingCode(server.data, building).equals("gate")
                && !Lookups.isHomePlanet(Lookups.planet(server.data, zone.getPlanetId()));
    }

    /**
     * Opens a faction's home planet while avatars of other factions hold at least need_captured_gate of its
     * field gates; PlanetStatus goes to everyone when that changes.
     */
    public static void refreshGates(GameServer server) {
        int need = server.data.content.getWorldConfig().getNeedCapturedGate();
        Set<Long> open = new HashSet<>();
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            int captured = 0;
            for (Static.StaticBuilding building : server.data.content.getBuildingsList()) {
                Long holder = server.state.buildingOccupants.get(building.getId());
                Avatar avatar = holder == null ? null : server.state.avatar(holder);
                if (avatar != null && building.getFactionId() == faction.getId() && fieldGate(server, building)
                        && avatar.fractionId != faction.getId()) {
                    captured++;
                }
            }
            if (need > 0 && captured >= need) {
                open.add(faction.getHomePlanetId());
            }
        }
        if (!open.equals(server.state.openGatePlanets)) {
            server.state.openGatePlanets.clear();
            server.state.openGatePlanets.addAll(open);
            Fraction.PlanetStatus.Builder status = Fraction.PlanetStatus.newBuilder();
            for (Static.StaticPlanet planet : server.data.homePlanets()) {
                status.addPlanets(Fraction.HomePlanetStatusDto.newBuilder().setPlanetId(planet.getId())
                        .setGatesOpen(open.contains(planet.getId())));
            }
            for (Session session : server.onlineSessions()) {
                session.send(Cmd.PlanetStatus, status.build());
            }
        }
    }

    private static void sendWorldStatus(GameServer server) {
        Fraction.WorldStatus.Builder status = Fraction.WorldStatus.newBuilder();
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            status.addFractions(Fraction.FractionStatusDto.newBuilder().setFractionId(faction.getId())
                    .setIsOccupied(server.state.occupiedFactions.contains(faction.getId())));
        }
        for (Session session : server.onlineSessions()) {
            session.send(Cmd.WorldStatus, status.build());
        }
    }

    /** Whether the time lies on today's calendar day (the client's daily rule). */
    private static boolean today(long time) {
        if (time == 0) return false;
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /** An open (running, not completed) quest has a goal of this code not yet reached. */
    public static boolean hasActiveGoal(GameServer server, Avatar avatar, String code) {
        long now = System.currentTimeMillis();
        for (Quest.AvatarQuestDto quest : avatar.quests) {
            if (quest.getCompleted() || quest.getEndTime() <= now) continue;
            for (Quest.AvatarQuestGoalDto goal : quest.getGoalsList()) {
                Static.StaticQuestGoalType type = Lookups.questGoalType(server.data, goal.getGoalTypeId());
                if (type != null && type.getCode().equals(code) && goal.getCount() < type.getAmount()) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean holdsBuilding(Avatar avatar) {
        return server.state.buildingOccupants.containsValue(avatar.id);
    }

    /** The building if it is of that code and in the avatar's zone, else null after an error. */
    private Static.StaticBuilding here(Session session, long id, String code) {
        Static.StaticBuilding building = Lookups.building(server.data, id);
        if (building == null || !Lookups.buildingCode(server.data, building).equals(code)
                || building.getZoneId() != session.avatar.zoneId) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "No such building here");
            return null;
        }
        return building;
    }

    private void occupy(Avatar avatar, Static.StaticBuilding building) {
        server.state.buildingOccupants.put(building.getId(), avatar.id);
        server.zones.sendToZone(building.getZoneId(), Cmd.BuildingUpdate,
                Building.BuildingDto.newBuilder().setId(building.getId()).setAvatar(avatar.toDto()).build(), null);
    }

    // ----- mine -----

    private void mineDig(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticBuilding mine = here(session, Building.MineActionDig.parseFrom(data).getId(), "mine");
        if (mine == null) {
            return;
        }
        boolean questMine = avatar.belongings.createdUnits() == Belongings.MAX_UNITS && hasActiveGoal(server, avatar, "mine");
        if (server.state.buildingOccupants.containsKey(mine.getId())) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The mine is occupied");
        } else if (holdsBuilding(avatar)) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You already hold a building");
        } else if (today(avatar.belongings.buildingUse.getOrDefault(mine.getId(), 0L)) && !questMine) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The mine was already used today");
        } else {
            int seconds = mine.getTimeout();
            Static.StaticGuild guild = Lookups.guild(server.data, avatar.guildId);
            Static.StaticTaskType task = guild == null ? null : Lookups.taskType(server.data, guild.getTaskTypeId());
            Static.StaticGuildRank rank = Lookups.guildRank(server.data, avatar.guildRankId);
            if (task != null && task.getCode().equals("mine") && rank != null) {
                seconds = rank.getModifier() * 60;
            }
            long end = System.currentTimeMillis() + seconds * 1000L;
            avatar.belongings.digBuildingId = mine.getId();
            avatar.belongings.digEnd = end;
            occupy(avatar, mine);
            session.send(Cmd.BuildingStatus, Building.BuildingStatus.newBuilder().setId(mine.getId()).setStatus(1)
                    .setTimeout(seconds).setTimeEnd(end).build());
            Timers.schedule(server, end - System.currentTimeMillis(), () -> mineDone(server, avatar, mine, end));
        }
    }

    /** Moves the end of the avatar's mine digging this much earlier (no need to wait the mine's time); done at once when past. */
    public static void shortenDig(GameServer server, Avatar avatar, long millis) {
        Static.StaticBuilding mine = Lookups.building(server.data, avatar.belongings.digBuildingId);
        if (mine == null || avatar.belongings.digEnd == 0) {
            return;
        }
        long end = avatar.belongings.digEnd - millis;
        avatar.belongings.digEnd = end;
        Timers.schedule(server, end - System.currentTimeMillis(), () -> mineDone(server, avatar, mine, end));
    }

    private static void mineDone(GameServer server, Avatar avatar, Static.StaticBuilding mine, long end) {
        Long holder = server.state.buildingOccupants.get(mine.getId());
        if (holder == null || holder != avatar.id || avatar.belongings.digEnd != end) {
            return;
        }
        release(server, avatar, false);
        avatar.belongings.buildingUse.put(mine.getId(), System.currentTimeMillis());
        avatar.energy += mine.getValue();
        Session session = server.online(avatar.id);
        if (session != null) {
            session.send(Cmd.MineCompleted, null);
            session.send(Cmd.MineReward, Building.MineRewardDto.newBuilder().setEnergy(mine.getValue()).build());
            session.send(Cmd.BuildingInfoUpdate, avatar.belongings.buildingInfo());
            ProfileHandler.sendAvatar(session);
            GoalEvents.fire(server, session, "mine", 1);
        }
    }

    private void mineStop(Session session, ByteString data) throws IOException {
        releaseHeld(session, Building.MineActionStop.parseFrom(data).getId(), "mine");
    }

    /** Frees the building only for the avatar that holds it. */
    private void releaseHeld(Session session, long id, String what) {
        Long holder = server.state.buildingOccupants.get(id);
        if (holder == null || holder != session.avatar.id) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You do not hold this " + what);
            return;
        }
        release(server, session.avatar, false);
    }

    // ----- gates -----

    private void gateUsurp(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticBuilding gate = here(session, Building.GateActionUsurp.parseFrom(data).getId(), "gate");
        if (gate == null) {
            return;
        }
        Static.StaticPlanet planet = Lookups.planet(server.data, server.data.zone(gate.getZoneId()).getPlanetId());
        boolean own = gate.getFactionId() == avatar.fractionId;
        boolean blocked = avatar.gateBlockTime >= System.currentTimeMillis() - GATE_BLOCK_MILLIS
                && !hasActiveGoal(server, avatar, own ? "defence" : "invide");
        if (!Lookups.isGatePlanet(planet) || (planet.getMaxLevel() != 0 && avatar.level > planet.getMaxLevel())) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Your level is too high for this gate");
        } else if (server.state.buildingOccupants.containsKey(gate.getId())) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The gate is held");
        } else if (holdsBuilding(avatar)) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You already hold a building");
        } else if (battles.busy(avatar)) {
            session.error(Errors.AVATAR_ATTACK_MA_FAIL, "You are in a battle");
        } else if (blocked) {
            session.error(Errors.GATE_TIMEOUT_FAIL, "Gates are blocked for you for an hour");
        } else if (own) {
            captureGate(session, avatar, gate);
        } else if (avatar.belongings.createdUnits() == 0) {
            session.error(Errors.GATE_NEED_UNITS_FAIL, "You have no units");
        } else {
            Fight fight = battles.start(Fight.TYPE_DEFAULT, planet.getId(), gate.getZoneId(), gate.getPosition(), true,
                    battles.humanSide(session), battles.computerSide("Garrison", gate.getFactionId(), avatar.level, gate.getValue()));
            fight.onEnd = (done, winner) -> {
                if (winner == done.side1 && !server.state.buildingOccupants.containsKey(gate.getId())
                        && !holdsBuilding(avatar) && session.avatar == avatar) {
                    captureGate(session, avatar, gate);
                }
            };
        }
    }

    private void captureGate(Session session, Avatar avatar, Static.StaticBuilding gate) {
        boolean own = gate.getFactionId() == avatar.fractionId;
        occupy(avatar, gate);
        if (!today(avatar.belongings.buildingUse.getOrDefault(gate.getId(), 0L))) {
            int value = Math.max(0, Math.min(gate.getValue(), DEFENCE_ENERGY_REWARD.length - 1));
            avatar.energy += own ? DEFENCE_ENERGY_REWARD[value] : INVADE_ENERGY_REWARD[value];
            avatar.belongings.buildingUse.put(gate.getId(), System.currentTimeMillis());
            session.send(Cmd.BuildingInfoUpdate, avatar.belongings.buildingInfo());
            ProfileHandler.sendAvatar(session);
        }
        GoalEvents.fire(server, session, own ? "defence" : "invide", 1);
        refreshGates(server);
    }

    private void gateLiberate(Session session, ByteString data) throws IOException {
        releaseHeld(session, Building.GateActionLiberate.parseFrom(data).getId(), "gate");
    }

    /** Invasion: through an enemy gate to the enemy home planet while its gates are open. */
    private void gateTeleport(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticBuilding gate = here(session, Building.GateActionTeleport.parseFrom(data).getId(), "gate");
        if (gate == null) {
            return;
        }
        Static.StaticFaction enemy = server.data.faction(gate.getFactionId());
        long now = System.currentTimeMillis();
        if (enemy == null || gate.getFactionId() == avatar.fractionId) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Only enemy gates lead to an invasion");
        } else if (avatar.level < INVADE_LEVEL) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Invasion needs level " + INVADE_LEVEL);
        } else if (!server.state.openGatePlanets.contains(enemy.getHomePlanetId())) {
            session.error(Errors.GATE_TIMEOUT_FAIL, "The enemy gates are closed");
        } else if (now - avatar.lastInvasion < invasionTimeout(avatar)) {
            session.error(Errors.GATE_TIMEOUT_FAIL, "The invasion timeout has not passed");
        } else if (invaders(server, enemy.getId()) >= MAX_INVADERS) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Too many invaders");
        } else if (battles.busy(avatar)) {
            session.error(Errors.AVATAR_ATTACK_MA_FAIL, "You are in a battle");
        } else {
            release(server, avatar, false);
            avatar.lastInvasion = now;
            long zoneId = server.data.zonesOfPlanet(enemy.getHomePlanetId()).get(0).getId();
            for (Static.StaticBuilding building : server.data.content.getBuildingsList()) {
                Static.StaticZone zone = server.data.zone(building.getZoneId());
                if (zone.getPlanetId() == enemy.getHomePlanetId() && Lookups.buildingCode(server.data, building).equals("gate")) {
                    zoneId = zone.getId();
                }
            }
            server.zones.move(session, zoneId, LobbyHandler.START_POSITION);
            ProfileHandler.sendAvatar(session);
            sendOccupation(server);
        }
    }

    /** A devastation guild shortens the timeout to its rank's hours; otherwise one day. */
    private long invasionTimeout(Avatar avatar) {
        Static.StaticGuild guild = Lookups.guild(server.data, avatar.guildId);
        Static.StaticTaskType task = guild == null ? null : Lookups.taskType(server.data, guild.getTaskTypeId());
        Static.StaticGuildRank rank = Lookups.guildRank(server.data, avatar.guildRankId);
        if (task != null && task.getCode().equals("devastation") && rank != null) {
            return rank.getModifier() * 3600_000L;
        }
        return INVASION_TIMEOUT_MILLIS;
    }

    /** Per faction: enemy field gates its avatars hold, and own field gates they guard. */
    private void gateStats(Session session, ByteString data) {
        Fraction.GateStatsList.Builder list = Fraction.GateStatsList.newBuilder();
        for (Static.StaticFaction faction : server.data.content.getFactionsList()) {
            int captured = 0;
            int guarded = 0;
            for (Map.Entry<Long, Long> entry : server.state.buildingOccupants.entrySet()) {
                Static.StaticBuilding building = Lookups.building(server.data, entry.getKey());
                Avatar holder = server.state.avatar(entry.getValue());
                if (building == null || holder == null || holder.fractionId != faction.getId() || !fieldGate(server, building)) {
                    continue;
                }
                if (building.getFactionId() == faction.getId()) guarded++;
                else captured++;
            }
            list.addStats(Fraction.GateStatsDto.newBuilder().setFractionId(faction.getId())
                    .setNumCaptured(captured).setNumProtected(guarded));
        }
        session.send(Cmd.GateStatsList, list.build());
    }

    // ----- citadel -----

    /** Beating an enemy citadel's guard while its planet is open occupies that faction for an hour. */
    private void citadelUsurp(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticBuilding citadel = here(session, Building.CitadelActionUsurp.parseFrom(data).getId(), "citadel");
        if (citadel == null) {
            return;
        }
        long factionId = citadel.getFactionId();
        long planetId = server.data.zone(citadel.getZoneId()).getPlanetId();
        if (factionId == avatar.fractionId) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "This is your own citadel");
        } else if (server.state.occupiedFactions.contains(factionId)) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The faction is already occupied");
        } else if (!server.state.openGatePlanets.contains(planetId)) {
            session.error(Errors.GATE_TIMEOUT_FAIL, "The planet's gates are closed");
        } else if (avatar.belongings.createdUnits() == 0) {
            session.error(Errors.GATE_NEED_UNITS_FAIL, "You have no units");
        } else if (battles.busy(avatar)) {
            session.error(Errors.AVATAR_ATTACK_MA_FAIL, "You are in a battle");
        } else {
            Fight fight = battles.start(Fight.TYPE_DEFAULT, planetId, citadel.getZoneId(), citadel.getPosition(), true,
                    battles.humanSide(session), battles.computerSide("Citadel guard", factionId, avatar.level, CITADEL_GUARD_BONUS));
            fight.onEnd = (done, winner) -> {
                if (winner != done.side1 || server.state.occupiedFactions.contains(factionId)) {
                    return;
                }
                server.state.occupiedFactions.add(factionId);
                sendWorldStatus(server);
                Timers.schedule(server, OCCUPATION_MILLIS, () -> {
                    if (server.state.occupiedFactions.remove(factionId)) {
                        sendWorldStatus(server);
                    }
                });
                RewardHandler.fractionReward(server, avatar.fractionId, avatar, CITADEL_REWARD_ENERGY, CITADEL_REWARD_EXP);
            };
        }
    }

    /** Entry costs the guild's price times (level + 1 - guild min level) energy; the first rank is given. */
    private void guildJoin(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticGuild guild = Lookups.guild(server.data, Guild.GuildJoin.parseFrom(data).getGuildId());
        List<Static.StaticGuildRank> ranks = guild == null ? null : Lookups.guildRanks(server.data, guild.getId());
        if (guild == null || ranks.isEmpty()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown guild");
            return;
        }
        int price = guild.getEntryPriceEnergy() * (Math.max(avatar.level, guild.getMinLevel()) + 1 - guild.getMinLevel());
        if (avatar.guildId != 0) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You are already in a guild");
        } else if (avatar.level < guild.getMinLevel()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The guild takes avatars from level " + guild.getMinLevel());
        } else if (avatar.energy < price) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Not enough energy");
        } else {
            avatar.energy -= price;
            avatar.guildId = guild.getId();
            avatar.guildRankId = ranks.get(0).getId();
            // The member's task of the guild starts at 0 (the citadel's progress view reads it).
            avatar.taskScores.putIfAbsent(guild.getTaskTypeId(), 0);
            session.send(Cmd.AvatarTaskList, GuildTaskHandler.avatarTasks(avatar));
            ProfileHandler.sendAvatar(session);
        }
    }

    private void guildLeave(Session session, ByteString data) {
        Avatar avatar = session.avatar;
        if (avatar.guildId == 0) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "You are not in a guild");
            return;
        }
        avatar.guildId = 0;
        avatar.guildRankId = 0;
        ProfileHandler.sendAvatar(session);
    }

    // ----- portal -----

    /** The planet's rules as the portal shows them; any planet but the home planet needs an army. */
    private void moveToPlanet(Session session, ByteString data) throws IOException {
        Avatar avatar = session.avatar;
        Static.StaticPlanet planet = Lookups.planet(server.data, Planet.MoveToPlanet.parseFrom(data).getPlanetId());
        List<Static.StaticZone> zones = planet == null ? null : server.data.zonesOfPlanet(planet.getId());
        if (planet == null || zones.isEmpty()) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Unknown planet");
            return;
        }
        boolean home = Lookups.isHomePlanet(planet);
        boolean gatePlanet = Lookups.isGatePlanet(planet);
        boolean levelOk = avatar.level >= planet.getMinLevel()
                && (planet.getMaxLevel() == 0 || avatar.level <= planet.getMaxLevel());
        if (battles.busy(avatar)) {
            session.error(Errors.AVATAR_ATTACK_MA_FAIL, "You are in a battle");
        } else if (home && planet.getFactionId() != avatar.fractionId) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Only its faction may enter a home planet");
        } else if (!levelOk) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "The planet is not open to your level");
        } else if (gatePlanet && planet.getFactionId() != avatar.fractionId
                && server.state.occupiedFactions.contains(avatar.fractionId)) {
            session.error(Errors.PLAYER_UPDATE_FAIL, "Your faction is occupied");
        } else if (!home && avatar.belongings.createdUnits() == 0) {
            session.error(Errors.GATE_NEED_UNITS_FAIL, "You need an army to leave the home planet");
        } else {
            release(server, avatar, false);
            server.zones.move(session, zones.get(0).getId(), LobbyHandler.START_POSITION);
            ProfileHandler.sendAvatar(session);
            sendOccupation(server);
        }
    }
}
