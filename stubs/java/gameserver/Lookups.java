// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import java.util.ArrayList;
import java.util.List;

import packet.Static;

/** Lookups into the static content used by the army, workshop, building and battle areas. */
public final class Lookups {
    public static final int FLAG_TREASURE_PLANET = 1;
    public static final int FLAG_GATE_PLANET = 4;

    private Lookups() {
    }

    public static Static.StaticUnitType unitType(StaticData data, long id) {
        for (Static.StaticUnitType type : data.content.getUnitTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticUnitTech unitTech(StaticData data, long id) {
        for (Static.StaticUnitTech tech : data.content.getUnitTechList()) {
            if (tech.getId() == id) return tech;
        }
        return null;
    }

    public static Static.StaticArtefactType artefactType(StaticData data, long id) {
        for (Static.StaticArtefactType type : data.content.getArtefactTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticSkin skin(StaticData data, long id) {
        for (Static.StaticSkin skin : data.content.getSkinsList()) {
            if (skin.getId() == id) return skin;
        }
        return null;
    }

    public static Static.StaticShieldType shieldType(StaticData data, long id) {
        for (Static.StaticShieldType type : data.content.getShieldTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticItemType itemType(StaticData data, long id) {
        for (Static.StaticItemType type : data.content.getItemTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticItemType itemTypeByCode(StaticData data, String code) {
        for (Static.StaticItemType type : data.content.getItemTypesList()) {
            if (type.getCode().equals(code)) return type;
        }
        return null;
    }

    public static Static.StaticTimeWarpType timeWarpType(StaticData data, long id) {
        for (Static.StaticTimeWarpType type : data.content.getTimeWarpTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticExchangerPosition exchangerPosition(StaticData data, long id) {
        for (Static.StaticExchangerPosition position : data.content.getExchangerPositionsList()) {
            if (position.getId() == id) return position;
        }
        return null;
    }

    public static Static.StaticGuild guild(StaticData data, long id) {
        for (Static.StaticGuild guild : data.content.getGuildsList()) {
            if (guild.getId() == id) return guild;
        }
        return null;
    }

    /** The guild's ranks, lowest rank first. */
    public static List<Static.StaticGuildRank> guildRanks(StaticData data, long guildId) {
        List<Static.StaticGuildRank> ranks = new ArrayList<>();
        for (Static.StaticGuildRank rank : data.content.getGuildRanksList()) {
            if (rank.getGuildId() == guildId) ranks.add(rank);
        }
        ranks.sort((a, b) -> Integer.compare(a.getRank(), b.getRank()));
        return ranks;
    }

    public static Static.StaticGuildRank guildRank(StaticData data, long id) {
        for (Static.StaticGuildRank rank : data.content.getGuildRanksList()) {
            if (rank.getId() == id) return rank;
        }
        return null;
    }

    public static Static.StaticTaskType taskType(StaticData data, long id) {
        for (Static.StaticTaskType type : data.content.getTaskTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticBuilding building(StaticData data, long id) {
        for (Static.StaticBuilding building : data.content.getBuildingsList()) {
            if (building.getId() == id) return building;
        }
        return null;
    }

    /** Code of the building's type ("mine", "gate", "citadel", ...), or "" for an unknown building. */
    public static String buildingCode(StaticData data, Static.StaticBuilding building) {
        if (building == null) return "";
        for (Static.StaticBuildingType type : data.content.getBuildingsTypesList()) {
            if (type.getId() == building.getBuildingTypeId()) return type.getCode();
        }
        return "";
    }

    public static List<Static.StaticBuilding> buildingsByCode(StaticData data, String code) {
        List<Static.StaticBuilding> buildings = new ArrayList<>();
        for (Static.StaticBuilding building : data.content.getBuildingsList()) {
            if (buildingCode(data, building).equals(code)) buildings.add(building);
        }
        return buildings;
    }

    public static Static.StaticPlanet planet(StaticData data, long id) {
        for (Static.StaticPlanet planet : data.content.getPlanetsList()) {
            if (planet.getId() == id) return planet;
        }
        return null;
    }

    public static boolean isHomePlanet(Static.StaticPlanet planet) {
        return planet != null && (planet.getFlags() & StaticData.FLAG_HOME_PLANET) != 0;
    }

    public static boolean isTreasurePlanet(Static.StaticPlanet planet) {
        return planet != null && (planet.getFlags() & FLAG_TREASURE_PLANET) != 0;
    }

    public static boolean isGatePlanet(Static.StaticPlanet planet) {
        return planet != null && (planet.getFlags() & FLAG_GATE_PLANET) != 0;
    }

    /** Eris: the planet without levels, flags and faction (battles there may be watched by anyone). */
    public static boolean isEris(Static.StaticPlanet planet) {
        return planet != null && planet.getMinLevel() == 0 && planet.getMaxLevel() == 0 && planet.getFlags() == 0
                && planet.getFactionId() == 0;
    }

    /** Experience needed for the level, or -1 when the level does not exist. */
    public static long levelExp(StaticData data, int level) {
        for (Static.StaticLevel row : data.content.getLevelsList()) {
            if (row.getLevel() == level) return row.getExp();
        }
        return -1;
    }

    /** Experience from the level to the next one (the last level uses the step below it). */
    public static long levelSpan(StaticData data, int level) {
        long from = levelExp(data, level);
        long to = levelExp(data, level + 1);
        if (from >= 0 && to > from) return to - from;
        long below = levelExp(data, level - 1);
        if (from > below && below >= 0) return from - below;
        return 100;
    }

    public static Static.StaticQuestGoalType questGoalType(StaticData data, long id) {
        for (Static.StaticQuestGoalType type : data.content.getQuestGoalTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    public static Static.StaticTutorial tutorial(StaticData data, long id) {
        for (Static.StaticTutorial tutorial : data.content.getTutorialsList()) {
            if (tutorial.getId() == id) return tutorial;
        }
        return null;
    }

    /**
     * Build time in seconds scaled by a time warp, as the client computes it: the percentage of the time in
     * whole minutes, rounded away from zero. 600 s at 25 gives 420, at -25 gives 780.
     */
    public static int timeoutWithScale(int timeout, int scale) {
        float scaled = (((float) timeout) / 60f) * (float) scale / 100f;
        if (scaled < 0) {
            scaled = (float) Math.ceil(Math.abs(scaled)) * -1;
        } else {
            scaled = (float) Math.ceil(scaled);
        }
        return timeout - (int) (scaled * 60);
    }
}
