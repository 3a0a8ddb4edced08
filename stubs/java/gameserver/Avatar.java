// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import packet.Avatars;
import packet.Quest;
import packet.Treasure;
import packet.Tutorial;

/** A character and everything the stand-in keeps about it. */
public class Avatar {
    public static final int FLAG_ADMIN = 1;
    public static final int FLAG_CLAN_MASTER = 2;

    public final long id;
    public final long accountId;
    public String name;
    public long fractionId;
    public long planetId;
    public long zoneId;
    /** Tile index 0..299, row-major from the top-left tile of the 20 x 15 map. */
    public int position;
    public int level = 1;
    public int maxLevel = 1;
    public long experience;
    public int energy;
    public int upgradePoints;
    public int availNumArtefact;
    public long skinId;
    public int flags;
    public long created;
    /** When the avatar last left the game (0 = never); see GameServer.enterAvatar. */
    public long lastLogin;
    public long gateBlockTime;
    public int wins;
    public int defeats;
    public int draws;
    public int escape;
    public int winStreak;
    public int numUnits;
    /** Time until which the bought shield protects the avatar (0 = none). */
    public long shield;
    /** Type of the last bought time warp (0 = none). */
    public long timeWarpTypeId;
    /** Upgrade points were reset at least once (the barrack then allows more points per stat). */
    public boolean pointsReset;
    /** Time of the last invasion through an enemy gate. */
    public long lastInvasion;
    /** Battles won on an enemy home planet. */
    public int numBattlesInvasion;
    /** Units, techs, upgrades, artefacts, time warps, items, skins and building use. */
    public final Belongings belongings = new Belongings();
    public long clanId;
    public String clanTag = "";
    public long guildId;
    public long guildRankId;
    public final List<Tutorial.AvatarTutorialDto> tutorials = new ArrayList<>();
    public final List<Quest.AvatarQuestDto> quests = new ArrayList<>();
    /** The treasure whose map the avatar holds (null = none), as TreasureInfo sends it; see TreasureHandler. */
    public Treasure.TreasureDto treasure;
    /** When the avatar's treasure digging ends (0 = not digging). */
    public long treasureDigEnd;
    /** Guild task scores over all time: task type id -> score (see GuildTaskHandler). */
    public final Map<Long, Integer> taskScores = new HashMap<>();
    /** Guild task scores of the month taskMonth (year * 12 + month), for the monthly rating. */
    public final Map<Long, Integer> monthTaskScores = new HashMap<>();
    public int taskMonth;

    Avatar(long id, long accountId) {
        this.id = id;
        this.accountId = accountId;
    }

    public boolean isAdmin() {
        return (flags & FLAG_ADMIN) != 0;
    }

    public Avatars.AvatarDto toDto() {
        Avatars.AvatarDto.Builder dto = Avatars.AvatarDto.newBuilder()
                .setId(id)
                .setPlayerId(accountId)
                .setName(name)
                .setFractionId(fractionId)
                .setPlanetId(planetId)
                .setZoneId(zoneId)
                .setPosition(position)
                .setLevel(level)
                .setMaxLevel(maxLevel)
                .setExperience(experience)
                .setEnergy(energy)
                .setUpgradePoints(upgradePoints)
                .setAvailNumArtefact(availNumArtefact)
                .setSkinId(skinId)
                .setFlags(flags)
                .setCreated(created)
                .setLastLogin(lastLogin)
                .setGateBlockTime(gateBlockTime)
                .setWins(wins)
                .setDefeats(defeats)
                .setDraws(draws)
                .setEscape(escape)
                .setWinStreak(winStreak)
                .setNumUnits(numUnits)
                .setShield(shield)
                .setTimeWarpTypeId(timeWarpTypeId)
                .setPointsReset(pointsReset)
                .setLastInvasion(lastInvasion)
                .setNumBattlesInvasion(numBattlesInvasion);
        if (treasure != null) {
            dto.setTreasureId(treasure.getId());
        }
        if (clanId != 0) {
            dto.setClanId(clanId).setClanTag(clanTag);
        }
        if (guildId != 0) {
            dto.setGuildId(guildId).setGuildRankId(guildRankId);
        }
        return dto.build();
    }

    public Avatars.AvatarSlotDto toSlotDto() {
        return Avatars.AvatarSlotDto.newBuilder()
                .setId(id)
                .setName(name)
                .setFractionId(fractionId)
                .setExperience(experience)
                .setLevel(level)
                .setSkinId(skinId)
                .build();
    }
}
