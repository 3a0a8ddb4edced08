/*
 * Wraps one task type record and answers whether its code equals one of the code constants; data
 * must be set before any is-method is called, since each one reads data.getCode().
 */
package com.garririx.storage.guild;

import packet.Static;

public class TaskTypeData {

    public static final String DEFENCE_CODE = "defense";
    public static final String DEVASTATION_CODE = "devastation";
    public static final String INVADE_CODE = "invade";
    public static final String MINE_CODE = "mine";
    public static final String TREASURE_HUNTER_CODE = "treasure_hunter";
    public static final String HUNTING_CODE = "hunting";

    /**
     * Filled in by TaskTypeStorage.parse; the constructor alone leaves it null.
     */
    public Static.StaticTaskType data;

    public TaskTypeData() {

    }

    public boolean isDefence() {
        return DEFENCE_CODE.equals(data.getCode());
    }

    public boolean isDevastation() {
        return DEVASTATION_CODE.equals(data.getCode());
    }

    public boolean isInvade() {
        return INVADE_CODE.equals(data.getCode());
    }

    public boolean isMine() {
        return MINE_CODE.equals(data.getCode());
    }

    public boolean isTreasureHunter() {
        return TREASURE_HUNTER_CODE.equals(data.getCode());
    }
}
