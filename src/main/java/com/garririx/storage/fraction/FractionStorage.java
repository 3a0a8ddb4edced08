/*
 * Keeps the faction list from parse and derives per-faction data from it: lookups by id or code,
 * the opposite faction, and display colors. Colors are chosen by code: the osion faction gets the
 * first entry of each color array, and any other known faction gets the second. The list starts
 * empty, so lookups return null before parse instead of failing.
 */
package com.garririx.storage.fraction;

import com.badlogic.gdx.graphics.Color;
import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.List;

import packet.Static;

public class FractionStorage implements DataStorage<Static.StaticFaction> {

    public static final String FACTION_OSION = "osion";
    public static final String FACTION_WEYLAND = "weyland";
    private static final String COLORS[] = new String[]{"#" + Color.CYAN, "#" + Color.valueOf("FF3300")};
    private static final String COLOR_FILTERS[] = new String[]{"#08486B", "#74160B"};
    public static final int DEFENCE_ENERGY_REWARD[] = {2, 6, 8};
    public static final int INVADE_ENERGY_REWARD[] = {6, 10, 12};

    private List<Static.StaticFaction> factions = new ArrayList<>();

    public Static.StaticFaction get(long id) {
        for (Static.StaticFaction f : factions) {
            if (f.getId() == id) {
                return f;
            }
        }
        return null;
    }

    public List<Static.StaticFaction> getAll() {
        return factions;
    }

    /**
     * An unknown id gives white; any faction whose code is not osion, such as weyland, gets
     * COLORS[1].
     */
    public String getColor(long id) {
        Static.StaticFaction f = get(id);
        if (null == f) {
            return "#FFFFFF";
        }
        if (FACTION_OSION.equals(f.getCode())) {
            return COLORS[0];
        }
        return COLORS[1];
    }

    public String getColorFilter(long id) {
        Static.StaticFaction f = get(id);
        if (null == f) {
            return "#FFFFFF";
        }
        if (FACTION_OSION.equals(f.getCode())) {
            return COLOR_FILTERS[0];
        }
        return COLOR_FILTERS[1];
    }

    public Static.StaticFaction getFactionByCode(String code) {
        for (Static.StaticFaction f : factions) {
            if (f.getCode().equals(code)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the first faction whose id differs from the argument, so with two factions it gives
     * the other one. If the id is absent, the first faction is returned, and null comes back only
     * when no other faction exists.
     */
    public Static.StaticFaction getOpposite(long id) {
        for (Static.StaticFaction f : factions) {
            if (f.getId() != id) {
                return f;
            }
        }
        return null;
    }

    public Static.StaticFaction getOseon() {
        return getFactionByCode(FACTION_OSION);
    }

    public Static.StaticFaction getWayland() {
        return getFactionByCode(FACTION_WEYLAND);
    }

    public boolean isOseon(String code) {
        return FACTION_OSION.equals(code);
    }

    public boolean isWayland(String code) {
        return FACTION_WEYLAND.equals(code);
    }

    @Override
    public void parse(List<Static.StaticFaction> data) {
        factions = data;
    }
}
