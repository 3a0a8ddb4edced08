/*
 * Builds the building entities for a map from static building ids and keeps them in a list next to
 * the Tpmap. create(long) looks up the static record and its type code, then picks the matching
 * subclass. add puts the building in the list and on the map, then applies its border there.
 * Lookups by tile node or by type code scan the list in insertion order and return the first match
 * or null.
 */
package com.garririx.game.managers;

import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.BuildingData;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.buildings.Barrack;
import com.garririx.game.maps.buildings.Building;
import com.garririx.game.maps.buildings.Citadel;
import com.garririx.game.maps.buildings.Gate;
import com.garririx.game.maps.buildings.Mine;
import com.garririx.game.maps.buildings.Portal;
import com.garririx.game.maps.buildings.Workshop;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.storage.Storage;

import packet.Static;

public class BuildingManager {
    private Storage storage = Storage.getInstance();

    private Array<Building> buildings = new Array<>();
    private Tpmap map;

    /**
     * The type codes citadel, portal, workshop, mine, gate and barrack map to their own classes.
     * Any other code yields null. This method only builds the object and never adds it anywhere.
     */
    public Building create(long staticBuildId) {
        Static.StaticBuilding staticBuilding = storage.building.get(staticBuildId);
        String code = storage.buildingType.get(staticBuilding.getBuildingTypeId()).getCode();
        Building building;
        switch (code) {
            case "citadel":
                building = new Citadel(staticBuilding);
                break;
            case "portal":
                building = new Portal(staticBuilding);
                break;
            case "workshop":
                building = new Workshop(staticBuilding);
                break;
            case "mine":
                building = new Mine(staticBuilding);
                break;
            case "gate":
                building = new Gate(staticBuilding);
                break;
            case "barrack":
                building = new Barrack(staticBuilding);
                break;
            default:
                building = null;
        }
        return building;
    }

    public void create(Array<BuildingData> buildingDatas) {
        // Each BuildingData id is built and added in list order.
        for (BuildingData buildingData : buildingDatas)
            add(create(buildingData.id));
    }

    public BuildingManager(Tpmap map) {
        this.map = map;
    }

    public void add(Building building) {
        buildings.add(building);
        map.addEntity(building);
        // The building goes into the list first, then onto the map, and its border is then applied
        // to that same map.
        building.applyBorder(map);
    }

    public Building getBuilding(TiledNode node) {
        for (Building building : buildings)
            if (building.inNode(node)) {
                return building;
            }

        return null;
    }

    /**
     * Compares the type code of each building's static record with the given code, e.g. "mine",
     * and returns the first building that matches.
     */
    public Building getBuildingByType(String type) {
        for (Building building : buildings) {
            Static.StaticBuilding staticBuilding = building.getData();
            if (storage.buildingType.get(staticBuilding.getBuildingTypeId()).getCode().equals(type)) {
                return building;
            }
        }

        return null;
    }

    public Array<Building> getBuildings() {
        // Returns the live list, so callers that change it also change what the manager tracks.
        return buildings;
    }

    public void remove(Building building) {
        // Removal compares by identity and takes only the first matching entry out of the list.
        buildings.removeValue(building, true);
        map.removeEntity(building);
    }

    public void removeAll() {
        for (Building building : getBuildings()) {
            map.removeEntity(building);
        }
        buildings.clear();
    }

    public void updateBuildingStatus(int techId) {
        // Passes the tech id to each building so that it refreshes its own status.
        for (Building building : buildings)
            building.updateStatus(techId);
    }
}
