// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.List;

import packet.Avatars;
import packet.Quest;
import packet.Tutorial;

/** A character and everything the stand-in keeps about it. */
public class Avatar {
    public static final int FLAG_ADMIN = 1;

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
    public long lastLogin;
    public long gateBlockTime;
    public int wins;
    public int defeats;
    public int draws;
    public int escape;
    public int winStreak;
    public int numUnits;
    public long clanId;
    public String clanTag = "";
    public long guildId;
    public long guildRankId;
    public final List<Tutorial.AvatarTutorialDto> tutorials = new ArrayList<>();
    public final List<Quest.AvatarQuestDto> quests = new ArrayList<>();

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
                .setNumUnits(numUnits);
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
