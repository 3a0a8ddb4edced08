package com.garririx.domain.avatar;

public class UnitUpgradeData {
    /**
     * Plain holder. All numeric fields default to 0 until set.
     */
    public long id, unitTypeId;
    public int level, damage, health, armor;
}
