// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import packet.Artefact;
import packet.Battle;
import packet.Building;
import packet.Items;
import packet.Shield;
import packet.Static;
import packet.TimeWarp;
import packet.Unit;

/** What an avatar owns besides its plain stats: the army, workshop purchases, skins and building use. */
public class Belongings {
    public static final int MAX_UNITS = 3;
    public static final int MAX_ARTEFACT_SLOTS = 4;
    public static final int MAX_CHRONICLES = 10;

    /** One unit of the army; slot 1..3. Its stats come from its type, the techs and the upgrades. */
    public static final class ArmyUnit {
        public final long id;
        public final long typeId;
        public final int slot;
        /** When its training starts (after the unit queued before it). */
        public long startTime;
        /** When it was ordered; the queue order. */
        public long createTime;
        public boolean created;
        /** Created but not yet reported to the owner (UnitDto.is_new, the "army manned" notice). */
        public boolean isNew;

        public ArmyUnit(long id, long typeId, int slot) {
            this.id = id;
            this.typeId = typeId;
            this.slot = slot;
        }
    }

    /** Upgrade points spent on one unit type at one avatar level. */
    public static final class Upgrade {
        public final long id;
        public final long unitTypeId;
        public final int level;
        public int damage;
        public int armor;
        public int health;

        public Upgrade(long id, long unitTypeId, int level) {
            this.id = id;
            this.unitTypeId = unitTypeId;
            this.level = level;
        }

        public Unit.UnitUpgradeDto toDto() {
            return Unit.UnitUpgradeDto.newBuilder().setId(id).setUnitTypeId(unitTypeId).setLevel(level)
                    .setDamage(damage).setArmor(armor).setHealth(health).build();
        }
    }

    /** A stack of artefacts of one type in one slot. */
    public static final class OwnedArtefact {
        public final long id;
        public final long typeId;
        public int count;

        public OwnedArtefact(long id, long typeId) {
            this.id = id;
            this.typeId = typeId;
        }

        public Artefact.ArtefactDto toDto() {
            return Artefact.ArtefactDto.newBuilder().setId(id).setArtefactTypeId(typeId).setCount(count).build();
        }
    }

    public final List<ArmyUnit> units = new ArrayList<>();
    /** When the pending "unit ready" check runs (0 = none pending). */
    public long unitTimerAt;
    /** The mine being dug and when the dig ends (0 = none). */
    public long digBuildingId;
    public long digEnd;
    /** Owned techs: id of the purchase -> tech type id. */
    public final Map<Long, Long> techs = new LinkedHashMap<>();
    public final List<Upgrade> upgrades = new ArrayList<>();
    public final List<OwnedArtefact> artefacts = new ArrayList<>();
    public final List<TimeWarp.TimeWarpDto> timeWarps = new ArrayList<>();
    /** Bought items by item type. */
    public final Map<Long, Items.ItemDto> items = new LinkedHashMap<>();
    public Shield.ShieldDto shield;
    /** Bought skins (the faction's standard skin is always available). */
    public final Set<Long> skins = new LinkedHashSet<>();
    /** Building id -> last time the avatar used it (mine dig, gate reward). */
    public final Map<Long, Long> buildingUse = new HashMap<>();
    /** Last battles of the avatar, newest last. */
    public final Deque<Battle.BattleChronicleDto> chronicles = new ArrayDeque<>();

    public ArmyUnit unit(long id) {
        for (ArmyUnit unit : units) {
            if (unit.id == id) return unit;
        }
        return null;
    }

    public int unitsOfType(long typeId) {
        int count = 0;
        for (ArmyUnit unit : units) {
            if (unit.typeId == typeId) count++;
        }
        return count;
    }

    public int createdUnits() {
        int count = 0;
        for (ArmyUnit unit : units) {
            if (unit.created) count++;
        }
        return count;
    }

    /** Lowest free slot 1..3, or 0 when all are taken. */
    public int freeSlot() {
        for (int slot = 1; slot <= MAX_UNITS; slot++) {
            boolean taken = false;
            for (ArmyUnit unit : units) {
                if (unit.slot == slot) taken = true;
            }
            if (!taken) return slot;
        }
        return 0;
    }

    public OwnedArtefact artefactOfType(long typeId) {
        for (OwnedArtefact artefact : artefacts) {
            if (artefact.typeId == typeId) return artefact;
        }
        return null;
    }

    public OwnedArtefact artefact(long id) {
        for (OwnedArtefact artefact : artefacts) {
            if (artefact.id == id) return artefact;
        }
        return null;
    }

    /** Adds to the stack of that type; a new type needs a free slot. Returns the stack, or null without a slot. */
    public OwnedArtefact addArtefacts(State state, int slots, long typeId, int count) {
        OwnedArtefact artefact = artefactOfType(typeId);
        if (artefact == null) {
            if (artefacts.size() >= slots) return null;
            artefact = new OwnedArtefact(state.nextId(), typeId);
            artefacts.add(artefact);
        }
        artefact.count += count;
        return artefact;
    }

    /** Sum of the upgrades of one stat (0 damage, 1 armor, 2 health) for a unit type over all levels. */
    public int upgradeSum(long unitTypeId, int stat) {
        int sum = 0;
        for (Upgrade upgrade : upgrades) {
            if (upgrade.unitTypeId == unitTypeId) {
                sum += stat == 0 ? upgrade.damage : stat == 1 ? upgrade.armor : upgrade.health;
            }
        }
        return sum;
    }

    public Upgrade upgrade(long unitTypeId, int level) {
        for (Upgrade upgrade : upgrades) {
            if (upgrade.unitTypeId == unitTypeId && upgrade.level == level) return upgrade;
        }
        return null;
    }

    /** Full stats {damage, armor, health} of a unit type: base + techs for it (or for all types) + upgrades. */
    public int[] stats(StaticData data, long unitTypeId) {
        Static.StaticUnitType type = Lookups.unitType(data, unitTypeId);
        int[] stats = {type.getDamage(), type.getArmor(), type.getHealth()};
        for (long techTypeId : techs.values()) {
            Static.StaticUnitTech tech = Lookups.unitTech(data, techTypeId);
            if (tech != null && (tech.getUnitTypeId() == 0 || tech.getUnitTypeId() == unitTypeId)) {
                stats[0] += tech.getDamage();
                stats[1] += tech.getArmor();
                stats[2] += tech.getHealth();
            }
        }
        for (int i = 0; i < 3; i++) {
            stats[i] += upgradeSum(unitTypeId, i);
        }
        return stats;
    }

    /** The active time warp (the one activated last among those still running), or null. */
    public TimeWarp.TimeWarpDto activeTimeWarp(StaticData data, long now) {
        TimeWarp.TimeWarpDto active = null;
        for (TimeWarp.TimeWarpDto warp : timeWarps) {
            Static.StaticTimeWarpType type = Lookups.timeWarpType(data, warp.getTypeId());
            long end = warp.getActivationTime() + type.getTimeAction() * 3600_000L;
            if (now < end && (active == null || active.getActivationTime() < warp.getActivationTime())) {
                active = warp;
            }
        }
        return active;
    }

    /** Build time of a unit type in seconds under the active time warp. */
    public int buildSeconds(StaticData data, long unitTypeId, long now) {
        TimeWarp.TimeWarpDto warp = activeTimeWarp(data, now);
        int scale = warp == null ? 0 : Lookups.timeWarpType(data, warp.getTypeId()).getSacle();
        return Lookups.timeoutWithScale(Lookups.unitType(data, unitTypeId).getTimeout(), scale);
    }

    /**
     * Marks units whose training is over as created, walking the queue in order as the client does.
     * Returns the time the next unit will be ready, or 0 when none is in training.
     */
    public long completeUnits(StaticData data, long now) {
        units.sort(Comparator.comparingLong(u -> u.createTime));
        long prevEnd = 0;
        long next = 0;
        for (ArmyUnit unit : units) {
            long timeout = buildSeconds(data, unit.typeId, now) * 1000L;
            if (unit.created) {
                prevEnd = unit.startTime + timeout;
            } else {
                long end = Math.max(prevEnd, unit.startTime) + timeout;
                if (now >= end) {
                    unit.created = true;
                    unit.isNew = true;
                    prevEnd = unit.startTime + timeout;
                } else if (next == 0 || end < next) {
                    next = end;
                }
            }
        }
        return next;
    }

    /** When a unit ordered now starts training: after the last unit still training. */
    public long queueStart(StaticData data, long now) {
        long start = now;
        for (ArmyUnit unit : units) {
            if (!unit.created) {
                start = Math.max(start, unit.startTime + buildSeconds(data, unit.typeId, now) * 1000L);
            }
        }
        return start;
    }

    public Unit.UnitDto unitDto(StaticData data, ArmyUnit unit) {
        int[] stats = stats(data, unit.typeId);
        return Unit.UnitDto.newBuilder()
                .setId(unit.id)
                .setIsCreated(unit.created)
                .setSlot(unit.slot)
                .setStartTime(unit.startTime)
                .setCreateTime(unit.createTime)
                .setUnitTypeId(unit.typeId)
                .setIsAlive(true)
                .setDamage(stats[0])
                .setArmor(stats[1])
                .setHealth(stats[2])
                .setDefaultHealth(stats[2])
                .setIsNew(unit.isNew)
                .build();
    }

    /** The army for UpdateUnits; reported units lose their "new" mark. */
    public Unit.UnitList unitList(StaticData data) {
        Unit.UnitList.Builder list = Unit.UnitList.newBuilder();
        for (ArmyUnit unit : units) {
            list.addUnits(unitDto(data, unit));
            unit.isNew = false;
        }
        return list.build();
    }

    public Unit.UnitTechList techList() {
        Unit.UnitTechList.Builder list = Unit.UnitTechList.newBuilder();
        for (Map.Entry<Long, Long> tech : techs.entrySet()) {
            list.addUnitTech(Unit.UnitTechDto.newBuilder().setId(tech.getKey()).setUnitTechTypeId(tech.getValue()));
        }
        return list.build();
    }

    public Unit.UnitUpgradeList upgradeList() {
        Unit.UnitUpgradeList.Builder list = Unit.UnitUpgradeList.newBuilder();
        for (Upgrade upgrade : upgrades) {
            list.addUpgrades(upgrade.toDto());
        }
        return list.build();
    }

    public Artefact.ArtefactList artefactList() {
        Artefact.ArtefactList.Builder list = Artefact.ArtefactList.newBuilder();
        for (OwnedArtefact artefact : artefacts) {
            list.addArtefacts(artefact.toDto());
        }
        return list.build();
    }

    public TimeWarp.TimeWarpList timeWarpList() {
        return TimeWarp.TimeWarpList.newBuilder().addAllTimeWarp(timeWarps).build();
    }

    public Items.ItemList itemList() {
        return Items.ItemList.newBuilder().addAllItems(items.values()).build();
    }

    public Building.BuildingInfoList buildingInfo() {
        Building.BuildingInfoList.Builder list = Building.BuildingInfoList.newBuilder();
        for (Map.Entry<Long, Long> use : buildingUse.entrySet()) {
            list.addInfo(Building.BuildingInfoDto.newBuilder().setBuildingId(use.getKey()).setLastUsedTime(use.getValue()));
        }
        return list.build();
    }

    /** Whether an item of that type is in effect. */
    public boolean itemActive(long itemTypeId, long now) {
        Items.ItemDto item = items.get(itemTypeId);
        return item != null && now < item.getEffectEndTime();
    }

    public void addChronicle(Battle.BattleChronicleDto chronicle) {
        chronicles.addLast(chronicle);
        while (chronicles.size() > MAX_CHRONICLES) {
            chronicles.removeFirst();
        }
    }
}
