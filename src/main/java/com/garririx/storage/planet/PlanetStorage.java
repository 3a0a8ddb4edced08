/*
 * Keeps the planet list parsed from static packet data, sorted by id, and decides which planets an
 * avatar may enter. The public methods that take only an avatar look up the avatar's guild, the
 * guild's task type and the faction's occupation state. They then pass these to overloads that
 * take them as parameters, which apply the per-planet rule chain in planetIsAvail. The flag
 * constants are bit masks tested against PlanetData.flags. parse must run before any query,
 * because every lookup scans the list it fills.
 */
package com.garririx.storage.planet;

import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.storage.DataStorage;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.TaskTypeData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import packet.Static;

public class PlanetStorage implements DataStorage<Static.StaticPlanet>
{
    /**
     * A planet can combine masks. Example: flags 6 is both a faction home planet (2) and a gate
     * planet (4).
     */
    public static final int FLAG_TREASURE_PLANET         = 1;
    public static final int FLAG_HOME_PLANET_FRACTION    = 2;
    public static final int FLAG_GATE_PLANET             = 4;

    /**
     * Cleared and refilled by each parse, then sorted by id, so scans and filtered results come
     * out in id order.
     */
    private List<PlanetData> planets = new ArrayList<PlanetData>();

    public List<PlanetData> getAvailablePlanets(final AvatarData avatar)
    {
        Storage storage = Storage.getInstance();

        final Static.StaticGuild guild = storage.guild.getGuild(avatar.guildId);
        TaskTypeData taskTypeData = getByGuild(guild);

        // Occupation is read from the model's currently selected avatar's world status, queried
        // with the given avatar's faction id.
        boolean fractionIsOccupied = Model.getInstance().player.selectedAvatar.worldStatus.fractionIsOccupied(avatar.fractionId);

        return getAvailablePlanets(avatar, guild, taskTypeData, fractionIsOccupied);
    }

    public boolean planetIsAvail(final PlanetData planetData, AvatarData avatar)
    {
        Storage storage = Storage.getInstance();
        Model model = Model.getInstance();

        final Static.StaticGuild guild = storage.guild.getGuild(avatar.guildId);
        TaskTypeData taskTypeData = getByGuild(guild);

        boolean fractionIsOccupied = model.player.selectedAvatar.worldStatus.fractionIsOccupied(avatar.fractionId);

        return planetIsAvail(planetData, avatar, guild, taskTypeData, fractionIsOccupied);
    }

    public List<PlanetData> getAvailablePlanets(final AvatarData avatar, Static.StaticGuild guild, TaskTypeData taskTypeData, boolean fractionIsOccupied) {
        List<PlanetData> availablePlanets = new ArrayList<PlanetData>();

        for (PlanetData planetData : planets)
        {
            if (planetIsAvail(planetData, avatar, guild, taskTypeData, fractionIsOccupied))
            {
                availablePlanets.add(planetData);
            }
        }
        return availablePlanets;
    }

    /**
     * Checks run in a fixed order: minimum level, guild-planet rule, gate rule, general maximum
     * level, treasure rules, then home faction. The first failing check returns false.
     */
    public boolean planetIsAvail(PlanetData planetData, AvatarData avatar, Static.StaticGuild guild, TaskTypeData taskTypeData, boolean fractionIsOccupied) {
        if (avatar.level < planetData.minLevel)
            return false;

        if(!checkMinePlanet(planetData, avatar, guild, taskTypeData, fractionIsOccupied)) return false;
        if(!checkGatePlanet(planetData, avatar, guild, taskTypeData, fractionIsOccupied)) return false;

        // The plain maxLevel applies here only to planets with no guild and no gate flag. Guild
        // and gate planets get their limit in checkMinePlanet or checkGatePlanet, which may use
        // guildMaxLevel instead. Example: an ordinary planet with maxLevel 10 rejects level 12.
        if (planetData.guildId == 0 && !isGatePlanet(planetData) && planetData.maxLevel != 0)
        {
            if (avatar.level > planetData.maxLevel)
                return false;
        }

        if (isTreasurePlanet(planetData))
        {
            // Entry is refused only when all three conditions hold: the streak is short, no
            // treasure is held, and there is no treasure-hunter guild. Example: needWinStreak 3,
            // winsStreak 1, treasureId 0 and no guild give false. guild != null is tested first
            // because taskTypeData is null without a guild.
            if (avatar.winsStreak < planetData.needWinStreak && avatar.treasureId == 0 && !(guild != null && taskTypeData.isTreasureHunter()))
            {
                return false;
            }
            // While the avatar's faction is occupied, a treasure planet also requires an active
            // shield.
            if(fractionIsOccupied && !avatar.shieldIsActive()) return false;
        }
        if (isHomePlanet(planetData))
        {
            // A home planet admits only avatars of its own faction.
            if (avatar.fractionId != planetData.factionId) return false;
        }

        return true;
    }

    /**
     * Non-gate planets always pass. For a guild member, the faction's own gate uses guildMaxLevel
     * under a defence or devastation task, and a foreign gate uses it under an invade or
     * devastation task. Otherwise the plain maxLevel applies.
     */
    private boolean checkGatePlanet(PlanetData planetData, AvatarData avatar, Static.StaticGuild guild, TaskTypeData taskTypeData, boolean fractionIsOccupied)
    {
        if(isGatePlanet(planetData))
        {
            boolean ownFraction = planetData.factionId == avatar.fractionId;

            // Every path inside this branch returns, so the code below runs only for avatars
            // without a guild.
            if(guild != null)
            {
                if(ownFraction)
                {
                    if( taskTypeData.isDefence() || taskTypeData.isDevastation())
                    {
                        return checkMaxLevel(avatar.level, planetData.guildMaxLevel);
                    }
                    else
                    {
                        return checkMaxLevel(avatar.level, planetData.maxLevel);
                    }
                }
                else
                {
                    // A foreign gate is closed to guild members while their own faction is
                    // occupied, whatever the task type.
                    if(fractionIsOccupied) return false;

                    if( taskTypeData.isInvade() || taskTypeData.isDevastation())
                    {
                        return checkMaxLevel(avatar.level, planetData.guildMaxLevel);
                    }
                    else
                    {
                        return checkMaxLevel(avatar.level, planetData.maxLevel);
                    }
                }
            }

            if(ownFraction)
            {
                return checkMaxLevel(avatar.level, planetData.maxLevel);
            }
            else
            {
                // Without a guild, a foreign gate needs the level limit and an unoccupied faction.
                return checkMaxLevel(avatar.level, planetData.maxLevel) && !fractionIsOccupied;
            }
        }

        return true;
    }

    /**
     * A limit of 0 means unlimited, and a negative limit rejects every level. Example: limit 20
     * accepts level 20 and rejects 21, and limit -1 rejects all levels.
     */
    private boolean checkMaxLevel(int level, int maxLeavel)
    {
        return maxLeavel == 0 || (maxLeavel > 0 && level <= maxLeavel);
    }

    /**
     * Applies only to planets with guildId > 0; others pass. Members of a mine-task guild are held
     * to guildMaxLevel and everyone else to maxLevel. While the faction is occupied, only
     * mine-task members may enter.
     */
    private boolean checkMinePlanet(PlanetData planetData, AvatarData avatar, Static.StaticGuild guild, TaskTypeData taskTypeData, boolean fractionIsOccupied)
    {
        if (planetData.guildId > 0)
        {
            if(fractionIsOccupied)
            {
                if(guild != null && taskTypeData.isMine())
                {
                    return checkMaxLevel(avatar.level, planetData.guildMaxLevel);
                }
                else
                {
                    return false;
                }
            }

            if(guild != null && taskTypeData.isMine())
            {
                return checkMaxLevel(avatar.level, planetData.guildMaxLevel);
            }
            else
            {
                return checkMaxLevel(avatar.level, planetData.maxLevel);
            }
        }

        return true;
    }

    /**
     * Returns null when guild is null. Callers pair each use of the result with a guild != null
     * check.
     */
    private TaskTypeData getByGuild(Static.StaticGuild guild) {
        Storage storage = Storage.getInstance();

        TaskTypeData taskTypeData = null;

        if (guild != null)
        {
            taskTypeData = storage.taskType.get( guild.getTaskTypeId());
        }
        return taskTypeData;
    }

    /**
     * Linear scan; returns null when no planet has this id.
     */
    public PlanetData get(long id)
    {
        for (PlanetData planet : planets)
        {
            if (planet.id == id) return planet;
        }
        return null;
    }

    /**
     * Reads the guild, task type and occupation once into final locals that the comparator
     * captures. Each comparison still reruns planetIsAvail for both planets.
     */
    public List<PlanetData> getAllWithSort(final AvatarData avatar)
    {
        Storage storage = Storage.getInstance();

        final Static.StaticGuild guild = storage.guild.getGuild(avatar.guildId);
        final TaskTypeData taskTypeData = getByGuild(guild);
        final boolean fractionIsOccupied = Model.getInstance().player.selectedAvatar.worldStatus.fractionIsOccupied(avatar.fractionId);

        List<PlanetData> list =  new ArrayList<PlanetData>(planets.size());
        for (PlanetData planet : planets)
        {
            // home planets of other fractions are not listed
            if(!isHomePlanet(planet) || planet.factionId == avatar.fractionId)
            {
                list.add(planet);
            }
        }

        // available planets first, then by id
        Collections.sort(list, new Comparator<PlanetData>()
        {
            @Override
            public int compare(PlanetData lhs, PlanetData rhs)
            {
                boolean lefAvail = planetIsAvail(lhs, avatar, guild, taskTypeData, fractionIsOccupied);
                boolean rightAvail = planetIsAvail(rhs, avatar, guild, taskTypeData, fractionIsOccupied);

                if(lefAvail && !rightAvail) return -1;
                if(rightAvail && !lefAvail) return  1;

                if(lhs.id > rhs.id) return 1;
                if(lhs.id < rhs.id) return -1;
                return 0;
            }
        });

        return list;
    }

    /**
     * Counts the given faction's gate planets that come before the matching id, in id order.
     * Example: faction gate ids 3, 7 and 9 with id 7 give 1. An id not among them gives the total
     * count, 3.
     */
    public int getIndexGatePlanet(long id, long factionId)
    {
        int i = 0;
        for (PlanetData planet : planets)
        {
            if(planet.factionId == factionId && isGatePlanet(planet))
            {
                if(planet.id == id)
                {
                    break;
                }
                ++i;
            }
        }

        return i;
    }

    /**
     * Needs at least one available planet, since Random.nextInt throws IllegalArgumentException
     * for a bound of 0.
     */
    public PlanetData getRandomAvailPlanet(final AvatarData avatar) {
        List<PlanetData> availPlanet = getAvailablePlanets(avatar);
        Random random = new Random();
        return availPlanet.get(random.nextInt(availPlanet.size()));
    }

    public boolean isEris(PlanetData planet)
    {
        // True only when minimum level, maximum level, flags and faction are all zero.
        return planet.minLevel == 0
               && planet.maxLevel == 0
               && planet.flags == 0
               && planet.factionId == 0;
    }

    public boolean isGatePlanet(PlanetData planet)
    {
        return (planet.flags & FLAG_GATE_PLANET) != 0;
    }

    public boolean isHomePlanet(PlanetData planet)
    {
        return (planet.flags & FLAG_HOME_PLANET_FRACTION) != 0;
    }

    public boolean isTreasurePlanet(PlanetData planet)
    {
        return (planet.flags & FLAG_TREASURE_PLANET) != 0;
    }

    @Override
    public void parse(List<Static.StaticPlanet> list)
    {
        // Clearing first makes each parse replace the previous data instead of appending to it.
        planets.clear();
        for (Static.StaticPlanet on : list)
        {
            PlanetData data = new PlanetData();

            data.id = on.getId();
            data.guildId = on.getGuildId();
            data.maxLevel = on.getMaxLevel();
            data.minLevel = on.getMinLevel();
            data.description = on.getDescription();
            data.factionId = on.getFactionId();
            data.guildMaxLevel = on.getGuildMaxLevel();
            data.name = on.getName();
            data.needWinStreak = on.getNeedWinStreak();
            data.flags = on.getFlags();

            planets.add(data);
        }

        // Sorting here gives get, getIndexGatePlanet and the availability filters id order
        // whatever order the packet list had.
        Collections.sort(planets, new Comparator<PlanetData>() {
            @Override
            public int compare(PlanetData lhs, PlanetData rhs) {
                return Long.compare(lhs.id, rhs.id);
            }
        });
    }
}
