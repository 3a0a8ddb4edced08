/*
 * Holds one avatar's state as plain public fields, plus the lookups and game rules the client runs
 * over that state. Most queries scan the owned arrays in order and return the first match or null.
 * Several read static definitions from the Storage singleton and the current time from the Model
 * singleton; both references are taken when the object is built. Some methods change state while
 * they answer: hasNewUnits clears a flag, checkNewMessages adds to the unread count,
 * checkTimeUnits reorders units and marks finished ones created, and decrementArtefacts lowers a
 * count. Avatars sort by id.
 */
package com.garririx.domain.avatar;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Sort;
import com.garririx.domain.Model;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;
import com.garririx.storage.unit.UnitTypeData;

import io.netty.util.internal.StringUtil;

import java.util.Calendar;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import packet.Avatars;
import packet.Battle;
import packet.Clan;
import packet.Fraction;
import packet.Guild;
import packet.Static;

public class AvatarData implements Comparable<AvatarData> {
	
	/**
	 * Singletons read once per instance at construction; every storage or model query below goes
	 * through these two references.
	 */
	private final Storage storage = Storage.getInstance();
	private final Model model = Model.getInstance();
	
	/**
	 * Used here only as the initial capacity of artefacts; the Array can still grow past it.
	 */
	public static final int AVAIL_NUM_ARTEFACT_SLOTS = 4;
	/**
	 * Initial capacity of units and unitTechs only; neither list is capped at this size.
	 */
	public static final int NUM_UNITS_SLOTS = 3;
	public static final int MAX_NUM_UPGRADE = 5;

	public long id;
	public long playerId;
	public long clanId;
	public String name;
	public int level;
	public int maxLevel;
	public int upgradePoints;
	
	public long fractionId;
	public long guildId;
	public long guildRankId;
	public int energy;
	public int treasureWinStreak;
	public long planetId;
	public long zoneId;
	public int position;
	
	public long shield;
	public long treasureId;
	public long skinId;
	public int wins;
	public int defeats;
	public int draws;
	public int winsStreak;
	public int numUnits;
	public int escape;
	public long experience;
	public long timeWarpTypeId;
	
	public long lastLogin;
	public long created;
	public long lastInvasionTime;
	public long gateBlockTime;
	public int numBattlesInvasion;
	public long shownGateBlockTime;
	public int availNumArtefact;
	public boolean needOpenChat;
	public String skin = "std";
	/**
	 * Role bit mask tested against FLAG_ADMIN and FLAG_CLAN_MASTER; other bits are ignored here.
	 */
	public int flags;
	public String clanTag;
	public boolean needShowFirstShield = true;
	public boolean needShowGuildTask = false;
	
	public BuildingStatusData buildingStatus = new BuildingStatusData();
	public WorldStatusData worldStatus = new WorldStatusData();
	public FractionStatusData fractionStatus = new FractionStatusData();
	public ShieldData shieldData;
	public TreasureData treasureData;
	public TreasureStatusData treasureStatus;
	public Array<ArtefactData> artefacts = new Array<>(AVAIL_NUM_ARTEFACT_SLOTS);
	public Array<UnitData> units = new Array<>(NUM_UNITS_SLOTS);
	public Array<TimeWarpData> timeWarp = new Array<>(1);
	public Array<UnitTechData> unitTechs = new Array<>(NUM_UNITS_SLOTS);
	public Array<UnitUpgradeData> upgrades = new Array<>();
	public Array<BuildingInfoData> buildingInfos = new Array<>(2);
	public Array<HomePlanetStatusData> planetStatuses = new Array<>(2);
	public Array<AvatarTutorialData> tutorials = new Array<>(2);
	public Array<Fraction.FractionRewardDto> fractionRewards = new Array<>(2);
	public Array<Guild.AvatarTaskDto> tasks = new Array<>(8);
	public Array<AvatarQuest> quests = new Array<>(6);
	
	public Array<MessageData> messages = new Array<>();
	public Array<Battle.BattleChronicleDto> chronicles = new Array<>();
	public Array<Clan.ClanInvitationDto> invitationsClan = new Array<>(6);
	public Array<Clan.ClanApplicationDto> applicationsClan = new Array<>(6);
	
	public ChatData chat;
	public ObjectMap<Long, AvatarItem> items = new ObjectMap<>();
	public Array<Long> skins = new Array<>();
	/**
	 * Only incremented, by checkNewMessages; this class never resets it.
	 */
	public int newMessageNum = 0;
	public Avatars.LevelUp levelUpReward;
	public boolean pointReset;
	public Avatars.DailyBonusData dailyBonus;

	/**
	 * Константы для обозначения ролей (поле flags)
	 */
	public static final int FLAG_ADMIN = 1 << 0; // признак администратора
	public static final int FLAG_CLAN_MASTER = 1 << 1; // признак главы клана

	public static final int MAX_MESSAGES = 100;
	public static final int MAX_CHRONICLES = 10;
	public static final String ARENA_ILLUSION_NAME = "Dark Illusion";
	
	
	
	
	
	
	/**
	 * Counts units that have isAlive set and also either positive health or isCreated, so a unit
	 * with zero health that is not yet created is left out.
	 */
	public int getNumAliveUnits() {
		int num = 0;

		for (UnitData unit : units) {
			if (((unit.health > 0) || unit.isCreated) && unit.isAlive)
				num++;
		}

		return num;
	}
	
	public int getNumCreatedUnits() {
		int num = 0;

		for (UnitData unit : units) {
			if (unit.isCreated)
				num++;
		}

		return num;
	}

	/**
	 * Same test as getNumAliveUnits except that isAlive is ignored.
	 */
	public int getNumCreatedWithHealthUnits() {
		int num = 0;

		for (UnitData unit : units) {
			if ((unit.health > 0) || unit.isCreated)
				num++;
		}

		return num;
	}

	/**
	 * Returns the first artefact whose artefactTypeId matches, or null when none does.
	 */
	public ArtefactData getArtefactByType(long modifierId) {
		for (ArtefactData artefactData : artefacts) {
			if (artefactData.artefactTypeId == modifierId)
				return artefactData;
		}
		return null;
	}

	/**
	 * Uses the same isCreated test as getNumCreatedUnits.
	 */
	public int getNumUnits() {
		int num = 0;

		for (UnitData unit : units) {
			if (unit.isCreated) {
				num++;
			}
		}
		return num;
	}

	/**
	 * Counts every unit of the type, whether created or not.
	 */
	public int getNumUnitsType(long unitTypeId) {
		int num = 0;

		for (UnitData unit : units) {
			if (unit.unitTypeId == unitTypeId) {
				num++;
			}
		}
		return num;
	}

	public UnitData getUnitById(long unitId) {
		for (UnitData unitData : units) {
			if (unitData.id == unitId)
				return unitData;
		}
		return null;
	}

	public AvatarQuest getQuest(long questId) {
		for (AvatarQuest quest : quests) {
			if (quest.id == questId)
				return quest;
		}
		return null;
	}

	public AvatarQuest getQuestByTypeId(long questTypeId) {
		for (AvatarQuest quest : quests) {
			if (quest.questTypeId == questTypeId)
				return quest;
		}
		return null;
	}

	/**
	 * Depends only on timeWarpTypeId, not on the timeWarp list or on whether a warp has run out.
	 */
	public boolean hasTimeWarp() {
		return timeWarpTypeId > 0;
	}

	/**
	 * The shield's lifetime comes from its static type in hours, converted to milliseconds, and
	 * shieldData decides whether it is active at server time.
	 */
	public boolean shieldIsActive() {
		if (shieldData != null) {
			Static.StaticShieldType shieldType = storage.shieldType.get(shieldData.typeId);
			return shieldData.isActive(model.getServerTime(), TimeUnit.HOURS.toMillis(shieldType.getTimeAction()));
		}
		return false;
	}

	/**
	 * Among the warps whose activationTime plus the type's duration in hours still lies after
	 * server time, picks the one activated last. Example: warp A starts at 0 and lasts 2 h, warp B
	 * starts at 1 h and lasts 1 h. At 1.5 h both run and B is returned; at 2.5 h neither runs and
	 * the result is null.
	 */
	public TimeWarpData getActiveTimeWarp() {
		TimeWarpData activeTimeWarp = null;

		for (TimeWarpData avatarTimeWarp : timeWarp) {
			Static.StaticTimeWarpType modifierType = storage.timeWarp.get(avatarTimeWarp.typeId);
			long timeEnd = avatarTimeWarp.activationTime + TimeUnit.HOURS.toMillis(modifierType.getTimeAction());
			if (model.getServerTime() < timeEnd) {
				if (activeTimeWarp == null || activeTimeWarp.activationTime < avatarTimeWarp.activationTime) {
					activeTimeWarp = avatarTimeWarp;
				}
			}
		}

		return activeTimeWarp;
	}

	public boolean hasShield() {
		return shieldData != null;
	}

	public boolean hasTreasure() {
		return treasureData != null;
	}

	/**
	 * Precondition: an artefact of this type exists, because the lookup result is used directly.
	 */
	public void decrementArtefacts(long typeId) {
		ArtefactData avatarArtefact = getArtefactByType(typeId);
		avatarArtefact.count--;
	}

	/**
	 * Checks run in order. The same faction always refuses. On a home planet, if the planet's
	 * faction is marked occupied, a target from a faction other than the planet's needs enough
	 * invasion battles for its maxLevel. If the faction is not occupied, both maxLevels must be
	 * equal. Passing that, the level window applies.
	 */
	public boolean canAttack(AvatarData other, PlanetData planet) {

		if (fractionId == other.fractionId) {
			return false;
		}
		
		if (storage.planet.isHomePlanet(planet)) {
			// Reads the world status of the player's selected avatar, not this avatar's.
			if(model.player.selectedAvatar.worldStatus.fractionIsOccupied(planet.factionId)){
				if(planet.factionId != other.fractionId){
					// Example: a target with maxLevel 8 needs numBattlesInvasion of at least 2.
					if(other.numBattlesInvasion < needWinForGuild(other.maxLevel))
						return false;
				}
			} else {
				if (maxLevel != other.maxLevel) {
					return false;
				}				
			}
		}

		// Ordinary planets use the tight window when the target belongs to a player (playerId > 0)
		// and either side is below maxLevel 6. Example: levels 5 and 7 with maxLevels 5 and 6
		// differ by 2 and 1, so the attack is allowed.
		if (!storage.planet.isHomePlanet(planet) && !storage.planet.isGatePlanet(planet) && other.playerId > 0
				&& (maxLevel < 6 || other.maxLevel < 6)) {

			return (Math.abs(level - other.level) <= 2 && Math.abs(maxLevel - other.maxLevel) <= 1);

		} else {

			// Everywhere else only level distance counts. The one exception is a target below its
			// maxLevel, which also caps the maxLevel distance at 2.
			if (other.dumpingLevel()) {
				return (Math.abs(level - other.level) <= 2 && Math.abs(maxLevel - other.maxLevel) <= 2);
			} else {
				return (Math.abs(level - other.level) <= 2);
			}

		}

	}

	/**
	 * True when the current level is below maxLevel.
	 */
	public boolean dumpingLevel() {
		return level < maxLevel;
	}

	/**
	 * Looks only at quests that are still timed active and not completed. Within them it looks
	 * only at goals with the given type code whose count is below the required amount.
	 */
	public boolean hasQuestActiveGoal(String questGoalCode) {
		// Наличие активных квестовых целей
		for (AvatarQuest quest : quests) {

			if (quest.isActive() && !quest.completed) {
				for (AvatarQuestGoal goal : quest.goals) {
					Static.StaticQuestGoalType questGoalType = goal.getQuestGoalType();
					if (questGoalType.getCode().equals(questGoalCode) && goal.notCompleted()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Есть ли незавершенный обучающий шаг
	 * 
	 * @return true - есть незавершенное обучение
	 */
	public boolean inTutorial() {
		for (AvatarTutorialData tutorial : tutorials) {
			if (tutorial.completed == false)
				return true;
		}
		return false;
	}

	/**
	 * Текущий незавершенный обучающий шаг
	 * 
	 * @return null - все обучение завершено
	 */
	public AvatarTutorialData getCurrentTutorial() {
		for (AvatarTutorialData tutorial : tutorials) {
			if (tutorial.completed == false)
				return tutorial;
		}
		return null;
	}

	/**
	 * Compares the calendar day and year of the last use with server time, both in the default
	 * time zone. Only the first entry for the building counts, and no entry means available.
	 * Example: a building used at 23:50 yesterday is available again now.
	 */
	public boolean checkBuildingAvail(long buildingId) {
		final Calendar now = Calendar.getInstance();
		now.setTimeInMillis(model.getServerTime());
		int todayDay = now.get(Calendar.DAY_OF_YEAR);
		int todayYear = now.get(Calendar.YEAR);

		for (BuildingInfoData buildingInfoData : buildingInfos) {
			if (buildingInfoData.buildingId == buildingId) {
				Calendar lastTime = Calendar.getInstance();
				lastTime.setTimeInMillis(buildingInfoData.lastUsedTime);
				if ((todayDay == lastTime.get(Calendar.DAY_OF_YEAR)) && (todayYear == lastTime.get(Calendar.YEAR))) {
					return false;
				} else {
					// Не использовали сегодня
					return true;
				}
			}
		}
		// Не использовали сегодня
		return true;
	}

	/**
	 * Status 1 means digging; a null treasureStatus gives false.
	 */
	public boolean treasureDig() {
		return treasureStatus != null && treasureStatus.status == 1;
	}

	/**
	 * Active once gateBlockTime lies more than one hour before server time. Example: at 10:00 a
	 * block time of 8:59 gives true and 9:30 gives false.
	 */
	public boolean isGateActive() {
		long minus1 = TimeUnit.HOURS.toMillis(1);
		return gateBlockTime < model.getServerTime() - minus1;
	}

	/**
	 * Gives the invasion battles a target needs before canAttack lets another faction attack it on
	 * an occupied home planet: 7 needs 1, 8 needs 2, any other value needs 3.
	 */
	public int needWinForGuild(int planetMaxLevelFaction){
		switch (planetMaxLevelFaction){
			case 7: return 1;
			case 8: return 2;
			default: return 3;
		}
	}

	/**
	 * Three conditions must hold. The level must be 7 or more. The first planet status that is not
	 * the faction's home planet must have an open gate. The invasion timeout must have passed
	 * since lastInvasionTime. With no such planet status, gateOpen stays false.
	 */
	public boolean canUseGate() {
		if (level < 7)
			return false;

		final Static.StaticFaction faction = storage.faction.get(fractionId);
		boolean gateOpen = false;
		for (HomePlanetStatusData homePlanetStatusData : planetStatuses) {
			if (homePlanetStatusData.planetId != faction.getHomePlanetId()) {
				gateOpen = homePlanetStatusData.gateOpen;
				break;
			}
		}
		if (gateOpen == false)
			return false;

		final long timeout = getInvasionTimeout();

		return timeout <= model.getServerTime() - lastInvasionTime;
	}

	/**
	 * Guilds whose task type is devastation use the rank's modifier as hours; for example 6 gives
	 * 21,600,000 ms. Every other case waits one day.
	 */
	public long getInvasionTimeout() {
		final Static.StaticGuild guild = getGuild();
		if (guild != null) {
			if (storage.taskType.get(guild.getTaskTypeId()).isDevastation()) {
				final Static.StaticGuildRank guildRank = getGuildRank();
				long timeoutHours = guildRank.getModifier();
				return TimeUnit.HOURS.toMillis(timeoutHours);
			}
		}
		return TimeUnit.DAYS.toMillis(1);
	}

	/**
	 * Clears isNew on only the first new unit found, so repeated calls return true once for each
	 * new unit.
	 */
	public boolean hasNewUnits() {
		for (UnitData unitData : units) {
			if (unitData.isNew) {
				unitData.isNew = false;
				return true;
			}
		}
		return false;
	}

	public boolean isClanMaster() {
		return (flags & FLAG_CLAN_MASTER) != 0;
	}

	public boolean isAdmin() {
		return (flags & FLAG_ADMIN) != 0;
	}

	public String getFullNameWithoutLevel() {
		String aName = name;
		if (!StringUtil.isNullOrEmpty(clanTag))
			aName = clanTag + "." + aName;
		return aName;
	}

	/**
	 * Example: name Rex, level 4 and clanTag AB give AB.Rex [4]; a null or empty tag leaves Rex
	 * [4].
	 */
	public String getFullName() {
		String aName = name + " [" + level + "]";
		if (!StringUtil.isNullOrEmpty(clanTag))
			aName = clanTag + "." + aName;
		return aName;
	}

	/**
	 * Counts messages newer than lastLogin and adds that count to newMessageNum rather than
	 * assigning it.
	 */
	public void checkNewMessages() {
		for (MessageData messageData : messages) {
			if (messageData.timestamp > lastLogin)
				newMessageNum++;
		}
	}

	/**
	 * Replays the unit build queue. Sorting by createTime puts the units in queue order. Each unit
	 * that is not yet created then starts at the later of its own startTime and the previous
	 * unit's end. Timeouts are scaled by the active time warp, or by 0 without one, and multiplied
	 * by 1000, so they count as seconds against millisecond times.
	 */
	public void checkTimeUnits() {
		Sort.instance().sort(units, new Comparator<UnitData>() {

			@Override
			public int compare(UnitData unitData, UnitData unitData2) {
				return unitData.createTime < unitData2.createTime ? -1 : unitData.createTime > unitData2.createTime ? 1 : 0;
			}
		});
		long currentTime = model.getServerTime();
		long prevEnd = 0;
		TimeWarpData timeWarp = getActiveTimeWarp();
		for (int i = 0; i < units.size; i++) {
			UnitData unitData = units.get(i);
			UnitTypeData unitType = storage.unitType.get(unitData.unitTypeId);
			long timeout;
            if (timeWarp != null) {
				Static.StaticTimeWarpType timeWarpType = storage.timeWarp.get(timeWarp.typeId);
				timeout = unitType.getTimeoutWithScale(timeWarpType.getSacle()).intValue();
			} else {
				timeout = unitType.getTimeoutWithScale(0).intValue();
			}
			if (unitData.isCreated) {
				// A finished unit's end becomes the earliest start for the next unit.
				prevEnd = unitData.startTime + (timeout * 1000);
			} else {
				// Example: previous end 100,000 ms, startTime 90,000 and timeout 60 s give an end
				// of 160,000, and the unit is marked created once server time reaches it. An
				// unfinished unit leaves prevEnd unchanged.
				long startTime = Math.max(prevEnd, unitData.startTime);
				if (currentTime >= startTime + (timeout * 1000)) {
					unitData.isCreated = true;
					prevEnd = startTime + (timeout * 1000);
				}
			}
		}
	}

	public Static.StaticGuild getGuild() {
		return storage.guild.getGuild(guildId);
	}

	public Static.StaticGuildRank getGuildRank() {
		return storage.guildRanks.get(guildRankId);
	}

	/**
	 * Matches on the task type id, not on the task's own id.
	 */
	public Guild.AvatarTaskDto getTask(long taskId) {
		for (Guild.AvatarTaskDto aTask : tasks) {
			if (aTask.getTaskTypeId() == taskId) {
				return aTask;
			}
		}
		return null;
	}

	public boolean hasGuild() {
		return guildId != 0;
	}

	/**
	 * Orders avatars by id, ascending.
	 */
	@Override
	public int compareTo(AvatarData avatarData) {
		return this.id < avatarData.id ? -1 : this.id > avatarData.id ? 1 : 0;
	}

	/**
	 * Only an upgrade recorded for the avatar's current level matches.
	 */
	public UnitUpgradeData getUpgradeByUnitType(long unitTypeId) {
		for (UnitUpgradeData upgrade : upgrades) {
			if ((upgrade.unitTypeId == unitTypeId) && (upgrade.level == level))
				return upgrade;
		}
		return null;
	}

	public boolean hasChat() {
		return chat != null;
	}

	public UnitTechData getTechByTypeId(long typeId) {
		for (UnitTechData customUnitTechData : unitTechs) {
			if (customUnitTechData.unitTechTypeId == typeId)
				return customUnitTechData;
		}
		return null;
	}

	public boolean hasUnitTech(long techTypeId) {
		for (UnitTechData unitTechData : unitTechs) {
			if (unitTechData.unitTechTypeId == techTypeId) {
				return true;
			}
		}
		return false;
	}

	public boolean hasUnitTechByParamType(long paramType) {
		for (UnitTechData unitTechData : unitTechs) {
			if (unitTechData.getType().getParamType() == paramType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while creation lies less than ten days before server time; exactly ten days gives
	 * false.
	 */
	public boolean firstShieldIsActive(){
		long timeNow = model.getServerTime();
		Calendar calNow = Calendar.getInstance();
		calNow.setTimeInMillis(timeNow);

		Calendar calCreate = Calendar.getInstance();
		calCreate.setTimeInMillis(created);

		calNow.add(Calendar.DATE, -1 * 10);
		return calNow.before(calCreate);
	}

	/**
	 * Gives the percent of progress from the current level's experience toward the next level's.
	 * Example: the level starts at 1000 and the next at 1500, so experience 1250 gives 50. With no
	 * next level the gap is 0 and the result is 0.
	 */
	public float getProgressLevel(){
		Static.StaticLevel lvl = storage.level.getLevelByExp(experience);
		Static.StaticLevel lvlUp = storage.level.getLevel(lvl.getLevel() +1);
		long allExp = 0;
		if(lvlUp != null){
			allExp = lvlUp.getExp() - lvl.getExp();
		}
		return allExp == 0 ? 0 : (float)(experience - lvl.getExp()) * 100 / allExp;
	}

}
