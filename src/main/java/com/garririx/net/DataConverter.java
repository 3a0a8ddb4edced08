/*
 * Static mappers that copy fields from generated protobuf DTOs in the packet package onto public
 * fields of client domain objects. Optional fields are guarded with has checks and replaced by 0,
 * false or an empty string when absent, while other fields take whatever the protobuf getter
 * returns. Nested messages are mapped by calling the other mappers, as quest goals and battle-mark
 * avatars are. Most methods allocate a fresh object; the avatar and unit-tech variants can also
 * overwrite one the caller supplies.
 */
package com.garririx.net;

import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.AvatarQuest;
import com.garririx.domain.avatar.AvatarQuestGoal;
import com.garririx.domain.avatar.BattleMarkData;
import com.garririx.domain.avatar.BuildingInfoData;
import com.garririx.domain.avatar.BuildingStatusData;
import com.garririx.domain.avatar.EventData;
import com.garririx.domain.avatar.HomePlanetStatusData;
import com.garririx.domain.avatar.TaskBuildingInfoData;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.domain.avatar.TreasureStatusData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.domain.avatar.UnitUpgradeData;
import com.garririx.domain.player.PlayerGiftData;

import java.util.Date;
import java.util.List;

import packet.Artefact;
import packet.Avatars;
import packet.Building;
import packet.Event;
import packet.Fraction;
import packet.Gifts;
import packet.Guild;
import packet.Quest;
import packet.Treasure;
import packet.Unit;
import packet.Zone;

public class DataConverter {
    /**
     * Overwrites the listed fields of data in place and returns the same object, so an existing
     * AvatarData can be refreshed; data must not be null. Fields such as id, name, level and
     * lastLogin are read without a has check and come straight from the getter.
     */
    public static AvatarData fromAvatarDto(AvatarData data, Avatars.AvatarDto avatarDto) {
        data.id = avatarDto.getId();
        data.name = avatarDto.getName();
        data.fractionId = avatarDto.getFractionId();
        data.position = avatarDto.getPosition();
        data.level = avatarDto.getLevel();
        data.defeats = avatarDto.getDefeats();
        data.draws = avatarDto.getDraws();
        data.escape = avatarDto.getEscape();
        data.winsStreak = avatarDto.getWinStreak();
        data.wins = avatarDto.getWins();
        data.numUnits = avatarDto.getNumUnits();
        // Absent optional ids and counters are set to 0 rather than keeping the previous value in
        // data, so a partial update clears them.
        data.treasureId = avatarDto.hasTreasureId() ? avatarDto.getTreasureId() : 0;
        data.skinId = avatarDto.getSkinId();
        data.guildId = avatarDto.hasGuildId() ? avatarDto.getGuildId() : 0;
        data.guildRankId = avatarDto.hasGuildRankId() ? avatarDto.getGuildRankId() : 0;
        data.experience = avatarDto.hasExperience() ? avatarDto.getExperience() : 0;
        data.energy = avatarDto.hasEnergy() ? avatarDto.getEnergy() : 0;
        data.zoneId = avatarDto.hasZoneId() ? avatarDto.getZoneId() : 0;
        data.planetId = avatarDto.hasPlanetId() ? avatarDto.getPlanetId() : 0;
        data.availNumArtefact = avatarDto.hasAvailNumArtefact() ? avatarDto.getAvailNumArtefact() : 0;
        data.upgradePoints = avatarDto.hasUpgradePoints() ? avatarDto.getUpgradePoints() : 0;
        data.lastInvasionTime = avatarDto.hasLastInvasion() ? avatarDto.getLastInvasion() : 0;
        data.flags = avatarDto.hasFlags() ? avatarDto.getFlags() : 0;
        // True only when the field is present and set; absence reads as false.
        data.pointReset = avatarDto.hasPointsReset() && avatarDto.getPointsReset();
        data.timeWarpTypeId = avatarDto.hasTimeWarpTypeId() ? avatarDto.getTimeWarpTypeId() : 0;
        // An absent clan tag becomes an empty string, never null.
        data.clanTag = avatarDto.hasClanTag() ? avatarDto.getClanTag() : "";
        data.clanId = avatarDto.hasClanId() ? avatarDto.getClanId() : 0;
        data.maxLevel = avatarDto.hasMaxLevel() ? avatarDto.getMaxLevel() : 0;
        data.lastLogin = avatarDto.getLastLogin();
        data.shield = avatarDto.hasShield() ? avatarDto.getShield() : 0;
        data.playerId = avatarDto.hasPlayerId() ? avatarDto.getPlayerId() : 0;
        data.created = avatarDto.hasCreated() ? avatarDto.getCreated() : 0;
        data.numBattlesInvasion = avatarDto.hasNumBattlesInvasion() ? avatarDto.getNumBattlesInvasion() : 0;
        data.gateBlockTime = avatarDto.hasGateBlockTime() ? avatarDto.getGateBlockTime() : 0;

        return data;
    }

    /**
     * Convenience overload that maps into a newly allocated AvatarData.
     */
    public static AvatarData fromAvatarDto(Avatars.AvatarDto avatarDto) {
        return fromAvatarDto(new AvatarData(), avatarDto);
    }

    public static UnitTechData fromUnitTechDto(Unit.UnitTechDto unitTechDto) {
        // Passes null so the two-argument overload allocates the result.
        return fromUnitTechDto(unitTechDto, null);
    }

    /**
     * Unlike fromAvatarDto, the target comes second and may be null; a null target gets a new
     * UnitTechData, otherwise the given one is overwritten and returned.
     */
    public static UnitTechData fromUnitTechDto(Unit.UnitTechDto unitTechDto, UnitTechData data) {
        if (data == null) {
            data = new UnitTechData();
        }

        data.id = unitTechDto.getId();
        data.unitTechTypeId = unitTechDto.getUnitTechTypeId();

        return data;
    }

    /**
     * Always allocates; copies the unit type, id, level and the three combat stats without has
     * checks.
     */
    public static UnitUpgradeData formUpgradeDto(Unit.UnitUpgradeDto unitUpgradeDto) {
        UnitUpgradeData data = new UnitUpgradeData();

        data.unitTypeId = unitUpgradeDto.getUnitTypeId();
        data.id = unitUpgradeDto.getId();
        data.level = unitUpgradeDto.getLevel();
        data.damage = unitUpgradeDto.getDamage();
        data.armor = unitUpgradeDto.getArmor();
        data.health = unitUpgradeDto.getHealth();

        return data;
    }

    public static ArtefactData fromArtefactDto(Artefact.ArtefactDto artefactDto) {
        ArtefactData data = new ArtefactData();

        data.id = artefactDto.getId();
        data.artefactTypeId = artefactDto.getArtefactTypeId();
        data.count = artefactDto.getCount();

        return data;
    }

    /**
     * Scalar fields are copied directly, then each goal DTO is converted and appended in wire
     * order.
     */
    public static AvatarQuest fromAvatarQuestDto(Quest.AvatarQuestDto avatarQuestDto) {
        AvatarQuest avatarQuest = new AvatarQuest();

        avatarQuest.id = avatarQuestDto.getId();
        avatarQuest.questTypeId = avatarQuestDto.getQuestTypeId();
        avatarQuest.startTime = avatarQuestDto.getStartTime();
        avatarQuest.endTime = avatarQuestDto.getEndTime();
        avatarQuest.completed = avatarQuestDto.getCompleted();
        avatarQuest.reward = avatarQuestDto.getReward();
        avatarQuest.avatarId = avatarQuestDto.getAvatarId();
        List<Quest.AvatarQuestGoalDto> goalsList = avatarQuestDto.getGoalsList();
        for (Quest.AvatarQuestGoalDto aGoalsList : goalsList) {
            // Appends to the goals list that AvatarQuest must already have created; a null list
            // would throw here. An empty goal list in the DTO leaves that list as constructed.
            avatarQuest.goals.add(fromAvatarQuestGoalDto(aGoalsList));
        }

        return avatarQuest;
    }

    public static AvatarQuestGoal fromAvatarQuestGoalDto(Quest.AvatarQuestGoalDto avatarQuestGoalDto) {
        AvatarQuestGoal data = new AvatarQuestGoal();

        data.id = avatarQuestGoalDto.getId();
        data.count = avatarQuestGoalDto.getCount();
        data.goalTypeId = avatarQuestGoalDto.getGoalTypeId();
        data.planetId = avatarQuestGoalDto.getPlanetId();
        data.name = avatarQuestGoalDto.getName();
        data.point = avatarQuestGoalDto.getPoint();
        data.questId = avatarQuestGoalDto.getQuestId();

        return data;
    }

    public static BattleMarkData fromBattleMarkDto(Zone.BattleMarkDto battleMarkDto) {
        BattleMarkData data = new BattleMarkData();

        data.id = battleMarkDto.getId();
        data.position = battleMarkDto.getPosition();
        // Date(long) reads the value as milliseconds since the epoch; the other time fields in
        // this class are kept as raw numbers.
        data.timeStart = new Date(battleMarkDto.getTimeStart());
        // Each side gets its own fresh AvatarData; an unset avatar message yields the protobuf
        // default instance, so the result is an avatar built from default values, not null.
        data.avatar1 = fromAvatarDto(battleMarkDto.getAvatar1());
        data.avatar2 = fromAvatarDto(battleMarkDto.getAvatar2());

        return data;
    }

    /**
     * Keeps only the building id and its last-used time, both copied as is.
     */
    public static BuildingInfoData fromBuildingInfoDto(Building.BuildingInfoDto buildingInfoDto) {
        BuildingInfoData data = new BuildingInfoData();

        data.buildingId = buildingInfoDto.getBuildingId();
        data.lastUsedTime = buildingInfoDto.getLastUsedTime();

        return data;
    }

    public static BuildingStatusData fromBuildingStatus(Building.BuildingStatus buildingStatus) {
        BuildingStatusData data = new BuildingStatusData();

        data.id = buildingStatus.getId();
        data.status = buildingStatus.getStatus();
        data.timeout = buildingStatus.getTimeout();
        data.timeEnd = buildingStatus.getTimeEnd();

        return data;
    }

    /**
     * Copies all six event fields directly; none is treated as optional here.
     */
    public static EventData fromEventMessageDto(Event.EventMessageDto message) {
        EventData data = new EventData();

        data.value = message.getValue();
        data.code = message.getCode();
        data.fractionId = message.getFractionId();
        data.level = message.getLevel();
        data.name = message.getName();
        data.status = message.getStatus();

        return data;
    }

    /**
     * Copies the planet id and the DTO's gates-open flag, stored under the field gateOpen.
     */
    public static HomePlanetStatusData fromHomePlanetStatusDto(Fraction.HomePlanetStatusDto homePlanetStatusDto) {
        HomePlanetStatusData data = new HomePlanetStatusData();

        data.planetId = homePlanetStatusDto.getPlanetId();
        data.gateOpen = homePlanetStatusDto.getGatesOpen();

        return data;
    }

    /**
     * Copies the gift id, type, received flag and player id as is.
     */
    public static PlayerGiftData fromPlayerGiftDto(Gifts.PlayerGiftDto dto) {
        PlayerGiftData data = new PlayerGiftData();

        data.id = dto.getId();
        data.giftTypeId = dto.getGiftTypeId();
        data.received = dto.getReceived();
        data.playerId = dto.getPlayerId();

        return data;
    }

    /**
     * Copies building id, fraction id, level and name with no has checks.
     */
    public static TaskBuildingInfoData fromTaskBuildingInfoDto(Guild.TaskBuildingInfoDto dto) {
        TaskBuildingInfoData data = new TaskBuildingInfoData();

        data.buildingId = dto.getBuildingId();
        data.fractionId = dto.getFractionId();
        data.level = dto.getLevel();
        data.name = dto.getName();

        return data;
    }

    /**
     * Copies the treasure's avatar id, planet, zone, position and isNew flag directly.
     */
    public static TreasureData fromTreasureDto(Treasure.TreasureDto dto) {
        TreasureData data = new TreasureData();

        data.id = dto.getId();
        data.avatarId = dto.getAvatarId();
        data.planetId = dto.getPlanetId();
        data.zoneId = dto.getZoneId();
        data.position = dto.getPosition();
        data.isNew = dto.getIsNew();

        return data;
    }

    public static TreasureStatusData fromTreasureStatusDto(Treasure.TreasureStatusDto dto) {
        TreasureStatusData data = new TreasureStatusData();

        data.status = dto.getStatus();
        data.timeout = dto.getTimeout();
        data.timeEnd = dto.getTimeEnd();

        return data;
    }

    public static UnitData fromUnitDto(Unit.UnitDto dto) {
        UnitData data = new UnitData();

        data.id = dto.getId();
        data.isCreated = dto.getIsCreated();
        data.slot = dto.getSlot();
        data.startTime = dto.getStartTime();
        data.createTime = dto.getCreateTime();
        data.unitTypeId = dto.getUnitTypeId();
        data.isAlive = dto.getIsAlive();
        // Only the combat stats are optional; when absent they become 0, while flags such as
        // isCreated, isAlive and isNew come straight from their getters.
        data.damage = dto.hasDamage() ? dto.getDamage() : 0;
        data.armor = dto.hasArmor() ? dto.getArmor() : 0;
        data.health = dto.hasHealth() ? dto.getHealth() : 0;
        data.defaultHealth = dto.hasDefaultHealth() ? dto.getDefaultHealth() : 0;
        data.isNew = dto.getIsNew();

        return data;
    }
}
