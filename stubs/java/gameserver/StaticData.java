// Stand-in for the game server, used for local runs and tests; the real server is not part of this project.
package gameserver;

import com.google.protobuf.TextFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import packet.Static;

/** The static game data (one text-format StaticContent file) and lookups into it. */
public class StaticData {
    public static final String RESOURCE = "/gameserver/static_content.txtpb";
    public static final int FLAG_HOME_PLANET = 2;

    public final Static.StaticContent content;

    public StaticData(Static.StaticContent content) {
        this.content = content;
        for (Static.StaticFaction faction : content.getFactionsList()) {
            if (zonesOfPlanet(faction.getHomePlanetId()).isEmpty()) {
                throw new IllegalStateException("faction " + faction.getCode() + ": home planet has no zones");
            }
        }
        for (Static.StaticBuilding building : content.getBuildingsList()) {
            if (zone(building.getZoneId()) == null) {
                throw new IllegalStateException("building " + building.getId() + ": unknown zone");
            }
        }
        for (Static.StaticTutorial tutorial : content.getTutorialsList()) {
            if (firstStep(tutorial.getId()) == null) {
                throw new IllegalStateException("tutorial " + tutorial.getCode() + ": no steps");
            }
        }
    }

    public static StaticData load() {
        try (InputStream in = StaticData.class.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " not on the classpath");
            }
            Static.StaticContent.Builder builder = Static.StaticContent.newBuilder();
            TextFormat.merge(new InputStreamReader(in, StandardCharsets.UTF_8), builder);
            return new StaticData(builder.build());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Static.StaticFaction faction(long id) {
        for (Static.StaticFaction faction : content.getFactionsList()) {
            if (faction.getId() == id) return faction;
        }
        return null;
    }

    public Static.StaticZone zone(long id) {
        for (Static.StaticZone zone : content.getZonesList()) {
            if (zone.getId() == id) return zone;
        }
        return null;
    }

    /** The planet's zones in their left-to-right order (by position), as the client orders them. */
    public List<Static.StaticZone> zonesOfPlanet(long planetId) {
        List<Static.StaticZone> zones = new ArrayList<>();
        for (Static.StaticZone zone : content.getZonesList()) {
            if (zone.getPlanetId() == planetId) zones.add(zone);
        }
        zones.sort((a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
        return zones;
    }

    /** Neighbour zone, wrapping around: step -1 is the left one, +1 the right one. */
    public Static.StaticZone neighbour(Static.StaticZone zone, int step) {
        List<Static.StaticZone> zones = zonesOfPlanet(zone.getPlanetId());
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).getId() == zone.getId()) {
                return zones.get(Math.floorMod(i + step, zones.size()));
            }
        }
        return null;
    }

    public List<Static.StaticBuilding> buildingsOfZone(long zoneId) {
        List<Static.StaticBuilding> buildings = new ArrayList<>();
        for (Static.StaticBuilding building : content.getBuildingsList()) {
            if (building.getZoneId() == zoneId) buildings.add(building);
        }
        return buildings;
    }

    public List<Static.StaticPlanet> homePlanets() {
        List<Static.StaticPlanet> planets = new ArrayList<>();
        for (Static.StaticPlanet planet : content.getPlanetsList()) {
            if ((planet.getFlags() & FLAG_HOME_PLANET) != 0) planets.add(planet);
        }
        return planets;
    }

    public Static.StaticChatType chatType(long id) {
        for (Static.StaticChatType type : content.getChatTypesList()) {
            if (type.getId() == id) return type;
        }
        return null;
    }

    /** The faction's first skin, the one the client falls back to. */
    public Static.StaticSkin factionSkin(long factionId) {
        for (Static.StaticSkin skin : content.getSkinsList()) {
            if (skin.getFractionId() == factionId) return skin;
        }
        return null;
    }

    /** Enabled tutorials whose level range contains the level (max level 0 = no limit). */
    public List<Static.StaticTutorial> tutorialsFor(int level) {
        List<Static.StaticTutorial> tutorials = new ArrayList<>();
        for (Static.StaticTutorial tutorial : content.getTutorialsList()) {
            if (tutorial.getEnabled() && level >= tutorial.getMinLevel()
                    && (tutorial.getMaxLevel() == 0 || level <= tutorial.getMaxLevel())) {
                tutorials.add(tutorial);
            }
        }
        return tutorials;
    }

    /** The tutorial's first step in list order (the client walks the steps in list order). */
    public Static.StaticTutorialStep firstStep(long tutorialId) {
        for (Static.StaticTutorialStep step : content.getTutorialStepsList()) {
            if (step.getTutorialId() == tutorialId) return step;
        }
        return null;
    }
}
