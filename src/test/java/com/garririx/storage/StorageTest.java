/*
 * Checks that parsing one StaticContent message fills every sub-storage of the Storage singleton,
 * and that a later parse replaces that data instead of adding to it. A single test builds the
 * content with protobuf builders and parses it. It then asserts on derived lookups such as
 * neighbouring zones, levels by experience, fallback skins and faction chats. Finally it parses a
 * content holding one faction and expects the earlier entries to be gone.
 */
package com.garririx.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import packet.Static;

public class StorageTest {

    /**
     * Gives each zone the map file name "map_" + id, which the path assertion below depends on.
     */
    private static Static.StaticZone zone(long id, long planetId, int position) {
        return Static.StaticZone.newBuilder().setId(id).setPlanetId(planetId).setPosition(position)
                .setMapFileName("map_" + id).build();
    }

    @Test
    public void staticContentFillsTheStoragesAndANewContentReplacesIt() {
        Static.StaticContent content = Static.StaticContent.newBuilder()
                .addFactions(Static.StaticFaction.newBuilder().setId(1).setCode("osion").setHomePlanetId(1))
                .addFactions(Static.StaticFaction.newBuilder().setId(2).setCode("weyland").setHomePlanetId(2))
                .addBuildingsTypes(Static.StaticBuildingType.newBuilder().setId(1).setCode("gate"))
                .addBuildingsTypes(Static.StaticBuildingType.newBuilder().setId(2).setCode("mine"))
                .addBuildings(Static.StaticBuilding.newBuilder().setId(10).setBuildingTypeId(1).setZoneId(100))
                .addBuildings(Static.StaticBuilding.newBuilder().setId(11).setBuildingTypeId(2).setZoneId(101))
                .addBuildings(Static.StaticBuilding.newBuilder().setId(12).setBuildingTypeId(1).setZoneId(102))
                .addPlanets(Static.StaticPlanet.newBuilder().setId(2).setFlags(2).setFactionId(2))
                .addPlanets(Static.StaticPlanet.newBuilder().setId(1).setFlags(2).setFactionId(1))
                .addZones(zone(100, 1, 2)).addZones(zone(101, 1, 1)).addZones(zone(103, 1, 3)).addZones(zone(102, 2, 1))
                .addLevels(Static.StaticLevel.newBuilder().setLevel(1).setExp(0))
                .addLevels(Static.StaticLevel.newBuilder().setLevel(2).setExp(100))
                .addLevels(Static.StaticLevel.newBuilder().setLevel(3).setExp(250))
                .addUnitTypes(Static.StaticUnitType.newBuilder().setId(1).setCode("farn").setTimeout(600))
                .addUnitTech(Static.StaticUnitTech.newBuilder().setId(7).setUnitTypeId(1).setDamage(5).setParamType(1))
                .addUnitTech(Static.StaticUnitTech.newBuilder().setId(8).setUnitTypeId(1).setArmor(3).setParamType(2))
                .addChatTypes(Static.StaticChatType.newBuilder().setId(1).setCode("general"))
                .addChatTypes(Static.StaticChatType.newBuilder().setId(2).setCode("osion").setFactionId(1))
                .addChatTypes(Static.StaticChatType.newBuilder().setId(3).setCode("weyland").setFactionId(2))
                .addShieldTypes(Static.StaticShieldType.newBuilder().setId(1).setTimeAction(24))
                .addShieldTypes(Static.StaticShieldType.newBuilder().setId(2).setTimeAction(8))
                .addSkins(Static.StaticSkin.newBuilder().setId(5).setFractionId(1).setTag("std_oseon"))
                .addSkins(Static.StaticSkin.newBuilder().setId(6).setFractionId(2).setTag("std_wayland"))
                .setWorldConfig(Static.StaticWorldConfig.newBuilder().setNeedCapturedGate(3))
                .build();
        // The instance is shared, so this test must not rely on an empty storage before its own
        // parse.
        Storage storage = Storage.getInstance();
        storage.parse(content);

        assertEquals(2, storage.faction.getOpposite(1).getId());
        assertEquals(1, storage.faction.getOseon().getId());
        assertEquals(2, storage.buildingType.get(storage.building.get(11).getBuildingTypeId()).getId());
        // Only building 10 counts: building 12 is also a gate, but its zone 102 lies on planet 2.
        assertEquals(1, storage.building.getNumBuilding(1, "gate"));
        // Planet 1 holds zone 101 at position 1, 100 at 2 and 103 at 3. Left of 100 is 101, and
        // left of 101 wraps around to 103. Zone 102 belongs to planet 2 and is excluded.
        assertEquals(101, storage.zone.getLeftZone(1, 100).getId());
        assertEquals(103, storage.zone.getLeftZone(1, 101).getId());
        assertEquals(101, storage.zone.getRightZone(1, 103).getId());
        // The expected path is "maps/" + map file name + ".tpmap".
        assertEquals("maps/map_100.tpmap", storage.zone.getPath(storage.zone.get(100)));
        // Planets were added with id 2 first, so this expects lookup by id, not by list position.
        assertEquals(1, storage.planet.get(1).factionId);
        // The levels start at 0, 100 and 250 experience, so 180 falls in level 2. The next level
        // is 250 - 180 = 70 away, and level 3, the last, gives 0.
        assertEquals(2, storage.level.getLevelByExp(180).getLevel());
        assertEquals(70, storage.level.getExpNextLevel(2, 180));
        assertEquals(0, storage.level.getExpNextLevel(3, 300));
        assertEquals(600, storage.unitType.getUnitTypeByCode("farn").timeout);
        // With these flags, only tech 8 (param type 2) is expected, and tech 7 (param type 1) is
        // left out.
        assertEquals(1, storage.techType.getAvailTechList(1, false, true, false).size());
        assertEquals(8, storage.techType.getAvailTechList(1, false, true, false).get(0).getId());
        assertEquals(3, storage.chat.getFraction(storage.faction.get(2)).getId());
        assertEquals(1, storage.chat.getGeneral().getId());
        // The 8-hour shield was added second, yet it is expected first.
        assertEquals(8, storage.shieldType.getAll().get(0).getTimeAction());
        // Skin 5 belongs to faction 1 but is still returned for faction 2. The unknown id 99 falls
        // back to faction 2's skin, 6.
        assertEquals(5, storage.skins.getOrStd(5, 2).getId());
        assertEquals(6, storage.skins.getOrStd(99, 2).getId());
        assertEquals(3, storage.worldConfig.getNeedCapturedGate());

        // This content holds only faction 3, with code "osion".
        storage.parse(Static.StaticContent.newBuilder()
                .addFactions(Static.StaticFaction.newBuilder().setId(3).setCode("osion")).build());
        // The earlier faction, planet and unit type are expected to be gone, and the code lookup
        // now finds faction 3.
        assertNull(storage.faction.get(1));
        assertNull(storage.planet.get(1));
        assertEquals(0, storage.unitType.getAll().size);
        assertEquals(3, storage.faction.getOseon().getId());
    }
}
