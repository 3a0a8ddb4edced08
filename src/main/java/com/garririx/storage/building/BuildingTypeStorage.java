/*
 * Keeps the building type list from parse and finds a type by id; the string constants are type
 * codes, the same form that BuildingStorage.getNumBuilding matches against getCode.
 */
package com.garririx.storage.building;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class BuildingTypeStorage implements DataStorage<Static.StaticBuildingType> {

    /**
     * Tag for BuildingType barracks
     */
    public static final String BARRACK = "barrack";

    /**
     * Tag for BuildingType gate
     */
    public static final String GATE = "gate";

    /**
     * Tag for BuildingType citadel
     */
    public static final String CITADEL = "citadel";

    /**
     * Tag for BuildingType workshop
     */
    public static final String WORKSHOP = "workshop";

    /**
     * Tag for BuildingType mine
     */
    public static final String MINE = "mine";

    /**
     * Tag for BuildingType portal.
     */
    public static final String PORTAL = "portal";

    private List<Static.StaticBuildingType> buildingTypes;

    public BuildingTypeStorage() {

    }

    /**
     * Linear scan that returns the first type with the id, or null; parse must have run first.
     */
    public Static.StaticBuildingType get(long id) {
        for (Static.StaticBuildingType bt : buildingTypes) {
            if (bt.getId() == id) {
                return bt;
            }
        }
        return null;
    }

    public List<Static.StaticBuildingType> getAll() {
        return buildingTypes;
    }

    @Override
    public void parse(List<Static.StaticBuildingType> data) {
        buildingTypes = data;
    }
}
