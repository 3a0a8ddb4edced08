/*
 * Keeps the building list from parse for lookups by id or zone. It counts buildings of one type on
 * a planet by reading the type, zone and planet stores of the shared Storage, so those stores must
 * also be loaded.
 */
package com.garririx.storage.building;

import com.garririx.storage.DataStorage;
import com.garririx.storage.Storage;

import java.util.List;

import packet.Static;

public class BuildingStorage implements DataStorage<Static.StaticBuilding> {

    public List<Static.StaticBuilding> buildings;

    public Static.StaticBuilding get(long id) {
        for (Static.StaticBuilding b : buildings) {
            if (b.getId() == id) {
                return b;
            }
        }
        return null;
    }

    public List<Static.StaticBuilding> getAll() {
        return buildings;
    }

    /**
     * Returns the first building in list order whose zone id matches, or null.
     */
    public Static.StaticBuilding getByZoneId(long id) {
        for (Static.StaticBuilding b : buildings) {
            if (b.getZoneId() == id) {
                return b;
            }
        }
        return null;
    }

    /* num of buildings */
    public int getNumBuilding(long planetId, String typeCode) {

        Storage storage = Storage.getInstance();
        int num = 0;

        for (Static.StaticBuilding b : buildings) {

            // Buildings whose type code differs from typeCode are skipped before any zone or
            // planet lookup is made.
            if (!storage.buildingType.get(b.getBuildingTypeId()).getCode().equals(typeCode)) {
                continue;
            }

            Static.StaticZone z = storage.zone.get(b.getZoneId());

            // A building counts only when the planet of its zone has the id planetId.
            if (storage.planet.get(z.getPlanetId()).id == planetId) {
                num += 1;
            }

        }

        return num;

    }

    @Override
    public void parse(List<Static.StaticBuilding> data) {
        buildings = data;
    }
}
