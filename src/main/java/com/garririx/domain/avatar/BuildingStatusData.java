/*
 * Timed status of a building: reset sets every field back to zero and the default status, and has
 * requires a positive id.
 */
package com.garririx.domain.avatar;

public class BuildingStatusData {

	public static final int BUILDING_STATUS_DEF = 0;
	public static final int BUILDING_STATUS_TIME = 1;

	public long id;
	public long timeEnd;
	public long timeout;
	public int status;

	public void reset() {
		id = 0;
		timeout = 0;
		timeEnd = 0;
		status = BUILDING_STATUS_DEF;
	}

	public boolean has() {
		return id > 0;
	}
}
