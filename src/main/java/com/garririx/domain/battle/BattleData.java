/*
 * Holds the client-side state of one two-sided battle and works out each round's outcome locally
 * from the server's packets. onBattle loads a full snapshot, including both avatars with freshly
 * built unit lists. battleReady sets the per-side ready flags. battleRound stores the round's
 * attacks and artefact uses, clears readiness, then changes unit health in a fixed order: dead-ray
 * damage, heals, then side 1's attacks and then side 2's. battleEnd stores the result. Most
 * methods read avatar1 and avatar2, so onBattle must run first; several also read the Model's
 * selected avatar and the Storage artefact table.
 */
package com.garririx.domain.battle;

import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.net.DataConverter;
import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;

import java.util.List;

import packet.Battle.BattleDto;
import packet.Battle.BattleEventReady;
import packet.Battle.BattleResultDto;
import packet.Battle.BattleRoundDto;
import packet.Battle.UnitAttackDto;
import packet.Battle.UseArtefactDto;
import packet.Unit.UnitDto;

public class BattleData {
    /**
     * Used as roundTimeout when the battle packet carries no timeout; getTimeEnd multiplies it by
     * 1000.
     */
    public static final long TIME_ROUND_SECONDS = 100;
    public static final int DEFAULT_TYPE = 0;
    public static final int ARENA_TYPE = 1;
    public long id;
    public long startTime;
    public long planetId;
    public long zoneId;
    public long startRoundTime;
    public long roundTimeout;
    public int round;
    public boolean isReadyAvatar1;
    public boolean isReadyAvatar2;
    public int position;
    public boolean allUnitsLostAvatar1;
    public boolean allUnitsLostAvatar2;
    public AvatarData avatar1;
    public AvatarData avatar2;
    public List<UseArtefactDto> useArtefacts1;
    public List<UseArtefactDto> useArtefacts2;
    public List<UnitAttackDto> unitAttack1;
    public List<UnitAttackDto> unitAttack2;
    public BattleResultDto battleResult;
    public boolean battleIsOver = false;
    /**
     * Zero when the packet omits the artefact type id for that side, here and in battleRound.
     */
    public long artefactTypeId1;
    public long artefactTypeId2;
    public int type;

    /**
     * Overwrites every field from the snapshot except the per-round attack and artefact lists and
     * battleIsOver; battleResult is cleared, so hasResult is false until the next battleEnd.
     */
    public void onBattle(BattleDto data) {
        id = data.getId();
        startTime = data.getTimeStart();
        startRoundTime = data.getStartRoundTime();
        roundTimeout = data.hasTimeout() ? data.getTimeout() : BattleData.TIME_ROUND_SECONDS;
        round = data.getRound();
        position = data.getPosition();
        avatar1 = DataConverter.fromAvatarDto(data.getAvatar1());
        avatar2 = DataConverter.fromAvatarDto(data.getAvatar2());
        addUnits(avatar1, data.getUnits1List());
        addUnits(avatar2, data.getUnits2List());
        artefactTypeId1 = data.hasArtefactTypeId1() ? data.getArtefactTypeId1() : 0;
        artefactTypeId2 = data.hasArtefactTypeId2() ? data.getArtefactTypeId2() : 0;

        isReadyAvatar1 = data.getAvatar1Ready();
        isReadyAvatar2 = data.getAvatar2Ready();

        planetId = data.getPlanetId();
        zoneId = data.getZoneId();
        type = data.getType();
        battleResult = null;
    }

    public boolean canUseAnyArtefact() {
        // && binds tighter than ||, so arena battles always allow artefacts; otherwise both sides
        // need a nonzero playerId and level 7 or more, e.g. levels 7 and 6 give false.
        return type == ARENA_TYPE ||
                avatar1.playerId != 0 && avatar2.playerId != 0 && avatar1.level >= 7 && avatar2.level >= 7;
    }

    /**
     * Each use's unit id is looked up in dataAvatar, which battleRound passes as the opponent of
     * the side that used the artefact; only "dead_ray" entries change anything. Health drops by
     * the artefact value, rounded up: health 50 and value 12.5 give ceil(37.5) = 38, and a unit at
     * 0 or below is marked not alive.
     */
    public static void useDeadRayArtefact(List<UseArtefactDto> listArtefact, AvatarData dataAvatar) {
        for(UseArtefactDto useArtefact: listArtefact) {
            UnitData unitData = dataAvatar.getUnitById(useArtefact.getUnitId());
            ArtefactType artefactType = Storage.getInstance().artefactType.get(useArtefact.getArtefactTypeId());
            if(artefactType.code.equals("dead_ray")) {
                unitData.health = (int) Math.ceil(unitData.health - artefactType.value);
                if (unitData.health <= 0) unitData.isAlive = false;
            }
        }
    }

    private void useHealArtefacts(List<UseArtefactDto> useArtefacts, AvatarData avatarData) {
        Storage storage = Storage.getInstance();
        for(UseArtefactDto artefact: useArtefacts) {
            UnitData unitData = avatarData.getUnitById(artefact.getUnitId());
            ArtefactType artefactType = storage.artefactType.get(artefact.getArtefactTypeId());
            if(artefactType.code.equals("heal")) {
                int curHealth = unitData.health;
                //can't heal fainted unit
                if(curHealth <=0) continue;
                // Heals are capped at defaultHealth: health 40, value 30, default 60 gives 60
                // rather than 70.
                unitData.health = (int) Math.min(curHealth + artefactType.value, unitData.defaultHealth);
            }
        }
    }


    private void addUnits(AvatarData avatar, List<UnitDto> units) {
        // Clearing first makes a repeated onBattle replace the units rather than append to them;
        // unit order follows the packet.
        avatar.units.clear();
        for(UnitDto dto: units) {
            UnitData unit = DataConverter.fromUnitDto(dto);
            avatar.units.add(unit);
        }
    }

    public void battleRound(BattleRoundDto data) {
        startRoundTime  = data.getTime();
        round = data.getRound();
        unitAttack1 = data.getUnitsAttack1List();
        unitAttack2 = data.getUnitsAttack2List();
        useArtefacts1 = data.getUseArtefacts1List();
        useArtefacts2 = data.getUseArtefacts2List();

        artefactTypeId1 = data.hasArtefactTypeId1() ? data.getArtefactTypeId1() : 0;
        artefactTypeId2 = data.hasArtefactTypeId2() ? data.getArtefactTypeId2() : 0;

        // Both sides must send a ready event again for the new round.
        isReadyAvatar1 = false;
        isReadyAvatar2 = false;

        //NB: keep health before any calculation of damage
        keepHealth();
        //use deadray artefacts & heal artefacts, reduce health of existing units
        useDeadRayArtefact(useArtefacts1, avatar2);
        useDeadRayArtefact(useArtefacts2, avatar1);
        useHealArtefacts(useArtefacts1, avatar1);
        useHealArtefacts(useArtefacts2, avatar2);
        //********** predictions *************
        calculateDamage(unitAttack1, useArtefacts1, unitAttack2, useArtefacts2, avatar1, avatar2);
        calculateDamage(unitAttack2, useArtefacts2, unitAttack1, useArtefacts1, avatar2, avatar1);
    }

    //alive units of the selected avatar's side
    public int getNumAliveUnits() {
        AvatarData selectedAvatar = Model.getInstance().player.selectedAvatar;
        // If the selected avatar is not avatar1, avatar2's units are counted, which also happens
        // when the player is only watching.
        return getNumAliveUnits(avatar1.id == selectedAvatar.id ? avatar1.units : avatar2.units);
    }


    /**
     * Counts by health above zero, not by isAlive.
     */
    public int getNumAliveUnits(Array<UnitData> list) {
        int num = 0;
        for(UnitData unit: list) {
            if(unit.health > 0) num++;
        }
        return num;
    }


    /**
     * Applies each attack in listA from a unit of myAvatar to a unit of otherAvatar and writes the
     * new health into the target; listB and useArtB are the defending side's actions in the same
     * round. Attacks are applied one at a time, so two hits on one target add up.
     */
    public void calculateDamage(List<UnitAttackDto> listA, List<UseArtefactDto> useArtA, List<UnitAttackDto> listB, List<UseArtefactDto> useArtB, AvatarData myAvatar, AvatarData otherAvatar) {
        Storage storage = Storage.getInstance();
        for(UnitAttackDto dto: listA) {
            UnitData attackUnit = myAvatar.getUnitById(dto.getUnitId());
            UnitData targetUnit = otherAvatar.getUnitById(dto.getUnitTargetId());
            //calculate artefacts that are used by units
            UseArtefactDto useArtA1 = findArtefactForUnit(attackUnit.id, useArtA);
            UseArtefactDto useArtB1 = findArtefactForUnit(targetUnit.id, useArtB);
            ArtefactType artefactA = (useArtA1 != null) ? storage.artefactType.get(useArtA1.getArtefactTypeId()) : null;
            ArtefactType artefactB = (useArtB1 != null) ? storage.artefactType.get(useArtB1.getArtefactTypeId()) : null;
            // When the attacker used no artefact, an artefact its own side logged under the
            // target's unit id is used instead.
            if(artefactA==null) {
                UseArtefactDto useTargetArt = findArtefactForUnit(targetUnit.id, useArtA);
                artefactA = (useTargetArt != null) ? storage.artefactType.get(useTargetArt.getArtefactTypeId()): null;
            }

            //calculate dA & dB from units and artefacts
            //check that target unit use some action: unit, artefact
            boolean targetIsDead = hasActionUnit(listB, useArtB, targetUnit.id);
            int dB = targetIsDead ? 0 : targetUnit.armor;
            int hpB = targetUnit.health;
            // An artefact of the target overrides that armor: dead_ray and double_power set it to
            // zero, and dynamic_shield sets it to armor times value rounded up even if the target
            // acted, e.g. armor 5 and value 1.5 give 8.
            if(artefactB!=null) {
                String code = artefactB.code;
                switch(code) {
                    case "dead_ray":
                        dB = 0;
                        break;
                    case "double_power":
                        dB = 0;
                        break;
                    case "dynamic_shield":
                        dB = (int) (Math.ceil((double)targetUnit.armor * artefactB.value));
                }
            }
            // Example: damage 10 against armor 4 gives 6, and double_power with value 2 makes it
            // 12. A negative difference is multiplied too, then clamped to zero below.
            int dA = attackUnit.damage - dB;
            if(artefactA != null) {
                String code = artefactA.code;
                switch(code) {
                    case "double_power":
                        dA = (int) (dA * artefactA.value);
                }
            }
            if (dA < 0) dA = 0;
            hpB -= dA;
            targetUnit.health = hpB;
            // Health may go below zero; this method only ever sets isAlive to false, never back to
            // true.
            if(targetUnit.health <= 0) targetUnit.isAlive = false;
        }
    }

    //true if the unit attacked or used a non-heal artefact in this round
    public boolean hasActionUnit(List<UnitAttackDto> listUnit, List<UseArtefactDto> listArtefact, long targetUnitId) {
        // Heal uses are skipped in the second loop, so a unit that only healed keeps its armor;
        // each artefact's type is looked up in Storage.
        for(UnitAttackDto unitAttack: listUnit) {
            if(unitAttack.getUnitId() == targetUnitId) return true;
        }
        //skip artefact if did heal
        Storage storage = Storage.getInstance();
        for(UseArtefactDto dto: listArtefact) {
            ArtefactType artefactType = storage.artefactType.get(dto.getArtefactTypeId());
            if(dto.getUnitId() == targetUnitId && !artefactType.code.equals("heal")) return true;
        }
        return false;
    }

    //artefact used by the given unit, or null
    private UseArtefactDto findArtefactForUnit(long unitId, List<UseArtefactDto> useArtList) {
        // Returns the first match, so a unit listed twice counts only its first use; a null list
        // gives null.
        if(useArtList == null) return null;
        for(UseArtefactDto dto: useArtList) {
            if(dto.getUnitId() == unitId) return dto;
        }
        return null;
    }


    /**
     * Runs for every unit of both sides; battleRound calls it before any health change of the
     * round.
     */
    private void keepHealth() {
        Array<UnitData> units1 = avatar1.units;
        Array<UnitData> units2 = avatar2.units;
        for(UnitData unit: units1) unit.keepHealth();
        for(UnitData unit: units2) unit.keepHealth();
    }


    public boolean hasResult() {
        return battleResult != null;
    }

    public boolean hasUnitData() {
        return avatar1 != null && avatar2 != null;
    }

    public void battleReady(BattleEventReady ready) {
        // An avatar id matching neither side is ignored.
        if(ready.getAvatarId() == avatar1.id) {
            isReadyAvatar1 = true;
        } else if (ready.getAvatarId() == avatar2.id) {
            isReadyAvatar2 = true;
        }
    }
    public boolean isObserver(long id) {
        return id != avatar1.id && id != avatar2.id;
    }

    public AvatarData getAvatar(long id) {
        if(avatar1.id == id) return avatar1;
        if(avatar2.id == id) return avatar2;
        // Ids of neither side give null.
        return null;
    }
    public AvatarData getOpponent(AvatarData localAvatar) {
        // Gives null when localAvatar is on neither side, e.g. for an observer, so callers must
        // check.
        return (avatar1.id == localAvatar.id) ? avatar2 : (avatar2.id == localAvatar.id) ? avatar1 : null;
    }

    public long getTimeEnd() {
        // The timeout is in seconds and is scaled by 1000, so startRoundTime must be in
        // milliseconds for the sum to be meaningful: a start of 1,000,000 with a timeout of 100
        // gives 1,100,000.
        return startRoundTime + roundTimeout * 1000;
    }

    /**
     * Setting battleResult makes hasResult true until the next onBattle. The treasure check
     * compares the loser with the player's selected avatar, not with avatar1 or avatar2.
     */
    public void battleEnd(BattleResultDto result) {
        battleResult = result;
        //remove treasure from avatar if lost
        AvatarData currentAvatar = Model.getInstance().player.selectedAvatar;
        if(battleResult.getLoserId() == currentAvatar.id && currentAvatar.hasTreasure()) {
            currentAvatar.treasureId = 0;
            currentAvatar.treasureStatus = null;
        }
    }

}
