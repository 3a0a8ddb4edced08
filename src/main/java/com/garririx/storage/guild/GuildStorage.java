/*
 * Keeps the guild list from parse for lookups by id or task type id, and derives entry prices and
 * rank frame numbers.
 */
package com.garririx.storage.guild;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class GuildStorage implements DataStorage<Static.StaticGuild> {

    private List<Static.StaticGuild> guilds;

    public List<Static.StaticGuild> getAll() {
        return guilds;
    }

    public Static.StaticGuild getGuild(long id) {
        for (Static.StaticGuild g : guilds) {
            if (g.getId() == id) {
                return g;
            }
        }
        return null;
    }

    public Static.StaticGuild getGuildByTaskId(long taskTypeId) {
        for (Static.StaticGuild g : guilds) {
            if (g.getTaskTypeId() == taskTypeId) {
                return g;
            }
        }
        return null;
    }

    /**
     * Levels below the minimum are raised to it, and the price is multiplied by (level + 1 -
     * minLevel); for example, with price 10 and min 5, level 7 costs 30 and level 3 costs 10.
     */
    public int calcEntryPrice(Static.StaticGuild guild, int playerLevel) {
        if (playerLevel < guild.getMinLevel()) {
            playerLevel = guild.getMinLevel();
        }
        return guild.getEntryPriceEnergy() * ((playerLevel + 1) - guild.getMinLevel());
    }

    /**
     * Static and independent of loaded data: guildId*5 - (6 - rank), so guild 2 gives 5 at rank 1
     * and 9 at rank 5.
     */
    public static int getGuildRankFrame(Static.StaticGuildRank guild) {
        return (int) guild.getGuildId() * 5 - (6 - guild.getRank());
    }

    @Override
    public void parse(List<Static.StaticGuild> data) {
        guilds = data;
    }
}
