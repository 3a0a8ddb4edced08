// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import packet.Avatars;
import packet.Battle;
import packet.Static;
import packet.Unit;

/**
 * One battle between two sides of up to three units. Each round both sides choose attack lines and at most
 * one artefact; the round is then computed exactly as the client predicts it (dead rays, heals, then the
 * attacks of side 1 and of side 2 in turn). A computer side (no avatar) acts by a fixed rule.
 */
public class Fight {
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ARENA = 1;
    public static final long ROUND_SECONDS = 100;
    /** Two attack lines at most, as the client has two. */
    public static final int MAX_LINES = 2;
    public static final int ANY_ARTEFACT_LEVEL = 7;

    /** A unit in the battle. */
    public static final class Fighter {
        public final long id;
        public final long typeId;
        public final int slot;
        public final int damage;
        public final int armor;
        public final int defaultHealth;
        public int health;
        public boolean alive = true;

        public Fighter(long id, long typeId, int slot, int damage, int armor, int health) {
            this.id = id;
            this.typeId = typeId;
            this.slot = slot;
            this.damage = damage;
            this.armor = armor;
            this.defaultHealth = health;
            this.health = health;
        }

        Unit.UnitDto toDto() {
            return Unit.UnitDto.newBuilder().setId(id).setIsCreated(true).setSlot(slot).setUnitTypeId(typeId)
                    .setIsAlive(alive && health > 0).setDamage(damage).setArmor(armor).setHealth(health)
                    .setDefaultHealth(defaultHealth).build();
        }
    }

    /** One side: an avatar with its session, or the computer (avatar null). */
    public static final class Side {
        public final Avatar avatar;
        public Session session;
        public final Avatars.AvatarDto dto;
        public final Map<Long, Fighter> units = new LinkedHashMap<>();
        public boolean ready;
        public List<Battle.UnitAttackDto> attacks = new ArrayList<>();
        public List<Battle.UseArtefactDto> artefacts = new ArrayList<>();
        /** The only artefact type this side may use this round (0 = none owned). */
        public long offeredArtefact;
        /** Acted at least once since the last round that was computed (idle detection). */
        boolean acted;

        public Side(Avatar avatar, Session session, Avatars.AvatarDto dto) {
            this.avatar = avatar;
            this.session = session;
            this.dto = dto;
        }

        public long id() {
            return dto.getId();
        }

        public boolean computer() {
            return avatar == null;
        }

        public int aliveCount() {
            int count = 0;
            for (Fighter unit : units.values()) {
                if (unit.health > 0) count++;
            }
            return count;
        }

        List<Fighter> alive() {
            List<Fighter> list = new ArrayList<>();
            for (Fighter unit : units.values()) {
                if (unit.health > 0) list.add(unit);
            }
            return list;
        }
    }

    public final long id;
    public final int type;
    public final long planetId;
    public final long zoneId;
    public final int position;
    public final long timeStart;
    public final Side side1;
    public final Side side2;
    public final Set<Session> watchers = new LinkedHashSet<>();
    /** Shown as a flag in zoneId while it runs. */
    public final boolean marked;
    public int round = 1;
    public long roundStart;
    public boolean over;
    public Side winner;
    public Side escaper;
    /** Called when the battle ends, after the rewards (the winner may be null: a draw). */
    public BiConsumer<Fight, Side> onEnd;
    /** The battle of the battle tutorial (side1 is the avatar in the tutorial). */
    public boolean tutorial;

    private final StaticData data;

    public Fight(StaticData data, long id, int type, long planetId, long zoneId, int position, boolean marked,
                 Side side1, Side side2) {
        this.data = data;
        this.id = id;
        this.type = type;
        this.planetId = planetId;
        this.zoneId = zoneId;
        this.position = position;
        this.marked = marked;
        this.side1 = side1;
        this.side2 = side2;
        this.timeStart = System.currentTimeMillis();
        this.roundStart = timeStart;
        offerArtefacts();
    }

    public Side other(Side side) {
        return side == side1 ? side2 : side1;
    }

    public Side sideOf(long avatarId) {
        if (side1.id() == avatarId) return side1;
        if (side2.id() == avatarId) return side2;
        return null;
    }

    /** Arena battles, and battles between two players of level 7 or more, allow any artefact. */
    public boolean anyArtefact() {
        return type == TYPE_ARENA || (!side1.computer() && !side2.computer()
                && side1.dto.getLevel() >= ANY_ARTEFACT_LEVEL && side2.dto.getLevel() >= ANY_ARTEFACT_LEVEL);
    }

    /** Each round a side may use one artefact type: its owned types take turns. */
    private void offerArtefacts() {
        for (Side side : new Side[]{side1, side2}) {
            side.offeredArtefact = 0;
            if (side.computer()) continue;
            List<Belongings.OwnedArtefact> owned = new ArrayList<>();
            for (Belongings.OwnedArtefact artefact : side.avatar.belongings.artefacts) {
                if (artefact.count > 0) owned.add(artefact);
            }
            owned.sort(Comparator.comparingLong(a -> a.typeId));
            if (!owned.isEmpty()) {
                side.offeredArtefact = owned.get((round - 1) % owned.size()).typeId;
            }
        }
    }

    public Battle.BattleDto toDto() {
        Battle.BattleDto.Builder dto = Battle.BattleDto.newBuilder()
                .setId(id)
                .setTimeStart(timeStart)
                .setStartRoundTime(roundStart)
                .setTimeout(ROUND_SECONDS)
                .setRound(round)
                .setPosition(position)
                .setAvatar1(side1.dto)
                .setAvatar2(side2.dto)
                .setArtefactTypeId1(side1.offeredArtefact)
                .setArtefactTypeId2(side2.offeredArtefact)
                .setAvatar1Ready(side1.ready)
                .setAvatar2Ready(side2.ready)
                .setPlanetId(planetId)
                .setZoneId(zoneId)
                .setType(type);
        for (Fighter unit : side1.units.values()) dto.addUnits1(unit.toDto());
        for (Fighter unit : side2.units.values()) dto.addUnits2(unit.toDto());
        return dto.build();
    }

    /**
     * Takes a side's choice for this round, keeping only valid lines (own living unit on a living enemy unit,
     * each unit once, at most min(alive) - 1 lines but at least one, at most two) and at most one owned,
     * allowed artefact on a fitting unit; a used artefact is taken from the avatar's stock.
     */
    public void accept(Side side, Battle.BattleActionAttack request) {
        Side enemy = other(side);
        int lines = Math.min(MAX_LINES, Math.max(1, Math.min(side.aliveCount(), enemy.aliveCount()) - 1));
        List<Battle.UnitAttackDto> attacks = new ArrayList<>();
        Set<Long> used = new HashSet<>();
        for (Battle.UnitAttackDto attack : request.getUnitsAttackList()) {
            Fighter attacker = side.units.get(attack.getUnitId());
            Fighter target = enemy.units.get(attack.getUnitTargetId());
            if (attacks.size() < lines && attacker != null && target != null && attacker.health > 0 && target.health > 0
                    && used.add(attacker.id)) {
                attacks.add(Battle.UnitAttackDto.newBuilder().setUnitId(attacker.id).setUnitTargetId(target.id).build());
            }
        }
        List<Battle.UseArtefactDto> artefacts = new ArrayList<>();
        if (request.getUseArtefactsCount() > 0 && !side.computer()) {
            Battle.UseArtefactDto use = request.getUseArtefacts(0);
            Static.StaticArtefactType artefactType = Lookups.artefactType(data, use.getArtefactTypeId());
            Belongings.OwnedArtefact stock = side.avatar.belongings.artefactOfType(use.getArtefactTypeId());
            boolean allowed = anyArtefact() || use.getArtefactTypeId() == side.offeredArtefact;
            if (artefactType != null && stock != null && stock.count > 0 && allowed) {
                Fighter unit = artefactType.getCode().equals("dead_ray")
                        ? enemy.units.get(use.getUnitId()) : side.units.get(use.getUnitId());
                if (unit != null && unit.health > 0) {
                    stock.count--;
                    artefacts.add(Battle.UseArtefactDto.newBuilder().setUnitId(unit.id)
                            .setArtefactTypeId(artefactType.getId()).build());
                }
            }
        }
        side.attacks = attacks;
        side.artefacts = artefacts;
        side.ready = true;
        side.acted = true;
    }

    /** The computer's rule: its strongest living units attack the weakest living enemy unit; no artefacts. */
    public void computerAct(Side side) {
        Side enemy = other(side);
        List<Fighter> own = side.alive();
        List<Fighter> targets = enemy.alive();
        List<Battle.UnitAttackDto> attacks = new ArrayList<>();
        if (!own.isEmpty() && !targets.isEmpty()) {
            own.sort((a, b) -> b.damage != a.damage ? Integer.compare(b.damage, a.damage) : Integer.compare(a.slot, b.slot));
            targets.sort((a, b) -> a.health != b.health ? Integer.compare(a.health, b.health) : Integer.compare(a.slot, b.slot));
            int lines = Math.min(MAX_LINES, Math.max(1, Math.min(own.size(), targets.size()) - 1));
            for (int i = 0; i < lines && i < own.size(); i++) {
                attacks.add(Battle.UnitAttackDto.newBuilder().setUnitId(own.get(i).id).setUnitTargetId(targets.get(0).id).build());
            }
        }
        side.attacks = attacks;
        side.artefacts = new ArrayList<>();
        side.ready = true;
    }

    public boolean bothReady() {
        return side1.ready && side2.ready;
    }

    /**
     * Computes the round from both choices and starts the next one; returns the round event (with the
     * artefact types offered for the next round).
     */
    public Battle.BattleRoundDto resolve() {
        List<Battle.UnitAttackDto> attacks1 = side1.attacks;
        List<Battle.UnitAttackDto> attacks2 = side2.attacks;
        List<Battle.UseArtefactDto> artefacts1 = side1.artefacts;
        List<Battle.UseArtefactDto> artefacts2 = side2.artefacts;
        deadRays(artefacts1, side2);
        deadRays(artefacts2, side1);
        heals(artefacts1, side1);
        heals(artefacts2, side2);
        damage(attacks1, artefacts1, attacks2, artefacts2, side1, side2);
        damage(attacks2, artefacts2, attacks1, artefacts1, side2, side1);
        round++;
        roundStart = System.currentTimeMillis();
        for (Side side : new Side[]{side1, side2}) {
            side.ready = false;
            side.attacks = new ArrayList<>();
            side.artefacts = new ArrayList<>();
        }
        offerArtefacts();
        return Battle.BattleRoundDto.newBuilder()
                .setTime(roundStart)
                .setRound(round)
                .addAllUnitsAttack1(attacks1)
                .addAllUnitsAttack2(attacks2)
                .addAllUseArtefacts1(artefacts1)
                .addAllUseArtefacts2(artefacts2)
                .setArtefactTypeId1(side1.offeredArtefact)
                .setArtefactTypeId2(side2.offeredArtefact)
                .build();
    }

    private String code(long artefactTypeId) {
        Static.StaticArtefactType type = Lookups.artefactType(data, artefactTypeId);
        return type == null ? "" : type.getCode();
    }

    private float value(long artefactTypeId) {
        Static.StaticArtefactType type = Lookups.artefactType(data, artefactTypeId);
        return type == null ? 0 : type.getValue();
    }

    private void deadRays(List<Battle.UseArtefactDto> uses, Side target) {
        for (Battle.UseArtefactDto use : uses) {
            Fighter unit = target.units.get(use.getUnitId());
            if (unit != null && code(use.getArtefactTypeId()).equals("dead_ray")) {
                unit.health = (int) Math.ceil(unit.health - value(use.getArtefactTypeId()));
                if (unit.health <= 0) unit.alive = false;
            }
        }
    }

    private void heals(List<Battle.UseArtefactDto> uses, Side own) {
        for (Battle.UseArtefactDto use : uses) {
            Fighter unit = own.units.get(use.getUnitId());
            if (unit != null && code(use.getArtefactTypeId()).equals("heal") && unit.health > 0) {
                unit.health = (int) Math.min(unit.health + value(use.getArtefactTypeId()), unit.defaultHealth);
            }
        }
    }

    private static Battle.UseArtefactDto artefactFor(long unitId, List<Battle.UseArtefactDto> uses) {
        for (Battle.UseArtefactDto use : uses) {
            if (use.getUnitId() == unitId) return use;
        }
        return null;
    }

    /** True if the unit attacked or used a non-heal artefact this round (then its armor does not count). */
    private boolean acted(List<Battle.UnitAttackDto> attacks, List<Battle.UseArtefactDto> uses, long unitId) {
        for (Battle.UnitAttackDto attack : attacks) {
            if (attack.getUnitId() == unitId) return true;
        }
        for (Battle.UseArtefactDto use : uses) {
            if (use.getUnitId() == unitId && !code(use.getArtefactTypeId()).equals("heal")) return true;
        }
        return false;
    }

    /**
     * The attacks of side A: damage minus the target's armor (only when the target did not act; doubled by a
     * dynamic shield, none under a dead ray or double power), doubled by double power, never negative.
     */
    private void damage(List<Battle.UnitAttackDto> attacksA, List<Battle.UseArtefactDto> usesA,
                        List<Battle.UnitAttackDto> attacksB, List<Battle.UseArtefactDto> usesB, Side a, Side b) {
        for (Battle.UnitAttackDto attack : attacksA) {
            Fighter attacker = a.units.get(attack.getUnitId());
            Fighter target = b.units.get(attack.getUnitTargetId());
            if (attacker == null || target == null) continue;
            Battle.UseArtefactDto useA = artefactFor(attacker.id, usesA);
            Battle.UseArtefactDto useB = artefactFor(target.id, usesB);
            if (useA == null) {
                useA = artefactFor(target.id, usesA);
            }
            int defence = acted(attacksB, usesB, target.id) ? 0 : target.armor;
            if (useB != null) {
                switch (code(useB.getArtefactTypeId())) {
                    case "dead_ray":
                    case "double_power":
                        defence = 0;
                        break;
                    case "dynamic_shield":
                        defence = (int) (Math.ceil((double) target.armor * value(useB.getArtefactTypeId())));
                        break;
                    default:
                        break;
                }
            }
            int hit = attacker.damage - defence;
            if (useA != null && code(useA.getArtefactTypeId()).equals("double_power")) {
                hit = (int) (hit * value(useA.getArtefactTypeId()));
            }
            if (hit < 0) hit = 0;
            target.health -= hit;
            if (target.health <= 0) target.alive = false;
        }
    }
}
