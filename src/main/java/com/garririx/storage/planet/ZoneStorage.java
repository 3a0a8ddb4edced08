/*
 * Stores the static zone list sorted by position and steps between the zones of one planet.
 * getZonesByPlanet filters that sorted list, so left and right neighbours follow position order
 * and wrap around at both ends. zones stays null until parse runs, and every query reads it.
 * getAll and getZones return the internal list itself rather than a copy.
 */
package com.garririx.storage.planet;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import packet.Static;

public class ZoneStorage implements DataStorage<Static.StaticZone>
{
    private List<Static.StaticZone> zones;

    public Static.StaticZone get(long id)
    {
        for (Static.StaticZone zone : zones)
        {
            if (zone.getId() == id) return zone;
        }
        return null;
    }

    public List<Static.StaticZone> getAll()
    {
        return zones;
    }

    /**
     * Returns the previous zone of the planet in position order, and the first zone wraps to the
     * last. Example: with zones A, B, C, the left of B is A and the left of A is C. Returns null
     * if zoneId is not on that planet.
     */
    public Static.StaticZone getLeftZone(long planetId, long zoneId)
    {
        List<Static.StaticZone> zonesByFaction = getZonesByPlanet(planetId);

        for (int i = 0; i < zonesByFaction.size(); ++i)
        {
            if (zonesByFaction.get(i).getId() == zoneId)
            {
                if (i == 0)
                {
                    return zonesByFaction.get(zonesByFaction.size() - 1);
                }
                else
                {
                    return zonesByFaction.get(--i);
                }
            }
        }

        return null;
    }

    public String getPath(Static.StaticZone zone)
    {
        return "maps/" + zone.getMapFileName() + ".tpmap";
    }

    /**
     * The planet needs at least one zone, since nextInt throws for a bound of 0.
     */
    public Static.StaticZone getRandomZome(PlanetData planetData)
    {
        List<Static.StaticZone> zonesByPlanet = getZonesByPlanet(planetData.id);
        Random random = new Random();
        return zonesByPlanet.get(random.nextInt(zonesByPlanet.size()));
    }

    /**
     * Mirror of getLeftZone: the last zone wraps to the first. Example: with A, B, C, the right of
     * C is A.
     */
    public Static.StaticZone getRightZone(long planetId, long zoneId)
    {
        List<Static.StaticZone> zonesByFaction = getZonesByPlanet(planetId);

        for (int i = 0; i < zonesByFaction.size(); ++i)
        {
            if (zonesByFaction.get(i).getId() == zoneId)
            {
                if (i == zonesByFaction.size() - 1)
                {
                    return zonesByFaction.get(0);
                }
                else
                {
                    return zonesByFaction.get(++i);
                }
            }
        }

        return null;
    }

    /**
     * Gives the same count as getZonesByPlanet(planetId).size() without building a list.
     */
    public int getSizePlanet(long planetId)
    {
        int size = 0;
        for (Static.StaticZone zone : zones)
        {
            if(zone.getPlanetId() == planetId) ++size;
        }

        return size;
    }

    public List<Static.StaticZone> getZones()
    {
        return zones;
    }

    /**
     * The parameter is compared with each zone's planet id. The result keeps position order
     * because zones is already sorted.
     */
    public List<Static.StaticZone> getZonesByPlanet(long factionId)
    {
        List<Static.StaticZone> list = new ArrayList<Static.StaticZone>();

        for (Static.StaticZone zone : zones)
        {
            if (zone.getPlanetId() == factionId)
            {
                list.add(zone);
            }
        }

        return list;
    }

    @Override
    public void parse(List<Static.StaticZone> list)
    {
        // Copying into a new ArrayList lets the sort reorder this store's list without touching
        // the caller's list.
        zones = new ArrayList<Static.StaticZone>(list);
        Collections.sort(zones, new ZoneComparator());
    }

    public static class ZoneComparator implements Comparator<Static.StaticZone>
    {
        @Override
        public int compare(Static.StaticZone lhs, Static.StaticZone rhs)
        {
            // Ascending by position, with ties returning 0. Collections.sort is stable, so zones
            // with equal positions keep their input order.
            if (lhs.getPosition() < rhs.getPosition()) return -1;
            if (lhs.getPosition() > rhs.getPosition()) return  1;
            return 0;

        }
    }
}
