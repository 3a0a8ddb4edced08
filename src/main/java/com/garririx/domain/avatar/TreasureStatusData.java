/*
 * Digging status with timeout and end time; isDig is true only for status 1.
 */
package com.garririx.domain.avatar;

public class TreasureStatusData {
    public static final int TREASURE_STATUS_DEF = 0, TREASURE_STATUS_DIG = 1;

    public int status;
    public long timeout, timeEnd;

    public boolean isDig() {
        return status == TREASURE_STATUS_DIG;
    }
}
