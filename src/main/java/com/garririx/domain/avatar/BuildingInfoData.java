/*
 * A building id with the time that building was last used.
 */
package com.garririx.domain.avatar;

public class BuildingInfoData {
    public long buildingId;
    public long lastUsedTime;
}
