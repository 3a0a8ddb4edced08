/*
 * Shows a task building as name[level], e.g. "Fort[3]".
 */
package com.garririx.domain.avatar;

public class TaskBuildingInfoData {
    public long buildingId;
    public long fractionId;
    public String name;
    public int level;

    public String getFullName() {
        return name + "["+ level +"]";
    }
}
