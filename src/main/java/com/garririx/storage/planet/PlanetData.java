/*
 * Holds one planet's static settings and answers three questions about it: whether an avatar level
 * fits its level range, which music file to play, and whether it belongs to a faction. The
 * constructor fills a static id-to-music map shared by every instance, so each new instance writes
 * the same entries again. Any planet id missing from that map gets a fallback track.
 */
package com.garririx.storage.planet;

import com.badlogic.gdx.utils.ObjectMap;

public class PlanetData {

    /**
     * Keyed by planet id as an int. Ids 3, 8 and anything above 14 have no entry and fall back to
     * the default track in getSoundName.
     */
    private static ObjectMap<Integer, String> SOUND_LIST = new ObjectMap<>();

    public PlanetData()
    {
        SOUND_LIST.put(1, "sound/music/03 - Oseon.mp3");
        SOUND_LIST.put(2, "sound/music/02 - Vailand.mp3");

        SOUND_LIST.put(4, "sound/music/06 - Mine Planet.mp3");
        SOUND_LIST.put(5 , "sound/music/06 - Mine Planet.mp3");
        SOUND_LIST.put(6 , "sound/music/06 - Mine Planet.mp3");
        SOUND_LIST.put(7, "sound/music/06 - Mine Planet.mp3");

        SOUND_LIST.put(9, "sound/music/05 - Portals.mp3");
        SOUND_LIST.put(10, "sound/music/05 - Portals.mp3");
        SOUND_LIST.put(11, "sound/music/05 - Portals.mp3");
        SOUND_LIST.put(12,"sound/music/05 - Portals.mp3");
        SOUND_LIST.put(13,"sound/music/05 - Portals.mp3");
        SOUND_LIST.put(14,"sound/music/05 - Portals.mp3");
    }


    /**
     * minLevel is inclusive, and a maxLevel of 0 lifts the upper bound. Example: min 5 and max 0
     * accept level 40; min 5 and max 10 reject level 11 because 11 > 10.
     */
    public boolean checkLevel(int avatarLevel)
    {
        if( minLevel <= avatarLevel)
        {
            if( maxLevel == 0 || avatarLevel <= maxLevel )
            {
                return true;
            }
        }
        return false;
    }

    public String getSoundName() {
        // id is a long, so it is cast to int to match the Integer keys. A boxed Long key would
        // never equal an Integer key and so would never be found.
        if(SOUND_LIST.containsKey((int)id))
        {
            return  SOUND_LIST.get((int)id);
        }

        return "sound/music/04 - Free Planet.mp3";
    }

    /**
     * Any nonzero factionId counts, including negative values.
     */
    public boolean hasFraction()
    {
        return factionId != 0;
    }

    /**
     * Id Planet
     */
    public long                 id;

    /**
     * Planet name
     */
    public String               name;

    /**
     * Minimal Level
     */
    public int                  minLevel;

    /**
     * Maximum level (0 means no limit)
     */
    public int                  maxLevel;

    /**
     * Description
     */
    public String               description;

    /**
     * Faction id
     */
    public long                  factionId;

    /**
     * Guild id
     */
    public long                  guildId;

    /**
     * Maximum level applied when the guild's task type allows it (0 means no limit)
     */
    public int                  guildMaxLevel;

    /**
     * Win streak needed to enter a treasure planet
     */
    public int                 needWinStreak;

    /**
     * Bit flags, see PlanetStorage.FLAG_*
     */
    public int                  flags;
}
