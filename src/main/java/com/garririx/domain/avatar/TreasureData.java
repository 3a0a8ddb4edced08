/*
 * Treasure location record: planet, zone, position and a new-item flag.
 */
package com.garririx.domain.avatar;

public class TreasureData {
    public long id, avatarId, planetId, zoneId;
    public int position;
    public boolean isNew;
}
