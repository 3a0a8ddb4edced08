/*
 * Holds a home planet id and whether its gate is open.
 */
package com.garririx.domain.avatar;

public class HomePlanetStatusData {
    public long planetId;
    public boolean gateOpen;
}
