/*
 * Turns a server event into one localized, color-marked chat line; an event carries a code, a
 * numeric value, a status and an optional actor name, level and faction. getText starts every line
 * with a yellow "> " prefix and looks up static faction, building, zone and planet data through
 * Storage. It then fills the matching message key from the Model's language bundle. avatarName and
 * location build colored fragments that end by switching back to yellow, so the text after them
 * keeps its color.
 */
package com.garririx.domain.avatar;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.I18NBundle;
import com.garririx.domain.Model;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import io.netty.util.internal.StringUtil;

import packet.Static;

public class EventData {
    public static final String FRACTION_CODE = "fraction";
    public static final String PLANET_CODE = "planet";
    public static final String GATE_CODE = "gate";
    public static final String MINE_CODE = "mine";
    public static final String TREASURE_CODE = "treasure";
    public static final String WELCOME_CODE = "welcome";
    public static final String ZONE_CODE = "zone";

    public static final int FRACTION_USURP_STATUS = 1;
    public static final int FRACTION_LIBERATE_STATUS = 2;

    public static final int PLANET_AVAIL_STATUS = 1;
    public static final int PLANET_UNAVAIL_STATUS = 2;

    private final Storage storage = Storage.getInstance();
    private final Model model = Model.getInstance();

    /**
     * Selects the branch in getText; a code matching none of the constants yields just the prefix.
     */
    public String code;
    /**
     * Its meaning depends on code: a faction id for fraction and planet events, a building id for
     * gate and mine events, a zone id for treasure and zone events.
     */
    public long value;
    public int status;
    public long fractionId;
    public String name;
    public int level;

    /**
     * Renders the actor as name[level] in the actor's faction color; name "Rex" with level 4 gives
     * "Rex[4]". Returns an empty string when name is null or empty.
     */
    private String avatarName() {
        String avatarFractionColor = storage.faction.getColor(fractionId);
        if(hasName()) return String.format("[%s]%s[%s][#%s]", avatarFractionColor, name, level, Color.YELLOW.toString());
        return "";
    }

    private boolean hasName() {
        return !StringUtil.isNullOrEmpty(name);
    }

    /**
     * Formats "planetName-position" in the color of the faction that owns the planet.
     */
    private String location(PlanetData planetData, Static.StaticZone zone) {
        String factionColor = storage.faction.getColor(planetData.factionId);
        return String.format("[%s]%s-%s[#%s]", factionColor, planetData.name, zone.getPosition(), Color.YELLOW.toString());
    }

    public String getText() {
        StringBuilder sb = new StringBuilder(String.format("[#%s]> ", Color.YELLOW.toString()));
        I18NBundle lang = model.lang;

        switch(code) {
            case FRACTION_CODE:
                Static.StaticFaction faction = storage.faction.get(value);

                // The capture text names the actor and the faction opposite to the actor's own
                // fractionId. Every status other than FRACTION_USURP_STATUS takes the liberated
                // text, naming the faction looked up from value.
                if(status == FRACTION_USURP_STATUS) {
                    sb
                            .append(lang.format("event.fraction.capture",
                                    avatarName(),
                                    storage.faction.getOpposite(fractionId).getName()
                            ));
                } else {
                    sb
                            .append(lang.format("event.fraction.liberated",
                                    faction.getName()
                            ));
                }

                break;
            case PLANET_CODE:
                Static.StaticFaction planetFraction = storage.faction.get(value);

                // Any status other than PLANET_AVAIL_STATUS is reported as closed.
                if(status == PLANET_AVAIL_STATUS) {
                    sb.append(lang.format("event.planet.open", planetFraction.getName()));
                } else {
                    sb.append(lang.format("event.planet.closed", planetFraction.getName()));
                }

                break;
            case GATE_CODE:
                Static.StaticBuilding staticBuilding = storage.building.get(value);
                Static.StaticZone zone = storage.zone.get(staticBuilding.getZoneId());
                PlanetData planet = storage.planet.get(zone.getPlanetId());

                // Here capture versus liberation depends on whether an actor name is present, not
                // on status.
                if(hasName()) {
                    sb
                            .append(lang.format("event.gate.capture",
                                    avatarName(),
                                    location(planet, zone)
                            ));
                } else {
                    sb
                            .append(lang.format("event.gate.liberated",
                                    location(planet, zone)
                            ));
                }

                break;
            case MINE_CODE:
                Static.StaticBuilding mine = storage.building.get(value);
                zone = storage.zone.get(mine.getZoneId());
                planet = storage.planet.get(zone.getPlanetId());

                // Mine locations use plain "planet-position" text without faction coloring.
                if(hasName()) {
                    sb
                            .append(lang.format("event.mine.capture",
                                    avatarName(),
                                    planet.name + "-" + zone.getPosition()
                            ));
                } else {
                    sb
                            .append(lang.format("event.mine.liberated",
                                    planet.name + "-" + zone.getPosition()
                            ));
                }

                break;
            case TREASURE_CODE:

                zone = storage.zone.get(value);
                planet = storage.planet.get(zone.getPlanetId());

                sb.append(lang.format("event.treasure_map.info", avatarName(), planet.name + "-" + zone.getPosition()));

                break;
            case WELCOME_CODE:
                sb.append(lang.get("event.welcome"));
                break;
            case ZONE_CODE:
                zone = storage.zone.get(value);
                planet = storage.planet.get(zone.getPlanetId());
                // Zone events print only the plain location after the prefix, with no localized
                // text.
                sb.append(planet.name + "-" + zone.getPosition());

                break;
        }

        return sb.toString();
    }
}
