/*
 * Unit record ordered by slot, with its static type cached on first use and health tracking used
 * to compute damage taken.
 */
package com.garririx.domain.avatar;

import com.garririx.domain.Model;
import com.garririx.storage.Storage;
import com.garririx.storage.unit.UnitTypeData;

public class UnitData implements Comparable<UnitData> {
    private static final Model model = Model.getInstance();
    private static final Storage storage = Storage.getInstance();

    private UnitTypeData type;

    public long id, unitTypeId, startTime, createTime, avatarId;

    public int slot, defaultHealth, oldHealth, health, damage, armor;
    public boolean isNew, isCreated = false;
    public boolean isAlive = false;

    @Override
    public int compareTo(UnitData unitData) {
        if(slot < unitData.slot) return -1;
        if(slot > unitData.slot) return 1;
        return 0;
    }

    /**
     * Call keepHealth before health changes. The result is the health change clamped to at least
     * -oldHealth: 100 to 70 gives -30, and 100 to -20 gives -100.
     */
    public int getDamageDone() {
        return Math.max(-oldHealth, health - oldHealth);
    }

    public long getLeftTime(long unitMax) {
        long now = model.getServerTime();
        // unitMax is in seconds; startTime 10000, unitMax 60 and server time 40000 give 30000 ms
        // left, and the result turns negative once expired.
        return (startTime + (unitMax * 1000)) - now;
    }

    public UnitTypeData getType() {
        if(type == null) {
            type = storage.unitType.get(unitTypeId);
        }
        return type;
    }

    public void keepHealth() {
        oldHealth = health;
    }
}
