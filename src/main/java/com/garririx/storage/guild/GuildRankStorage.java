/*
 * Keeps the guild rank list from parse and answers rank questions per guild: exact rank, next
 * rank, the rank reached by a score, and a modifier label for a task type. The ranks of one guild
 * are found by filtering the whole list on getGuildId.
 */
package com.garririx.storage.guild;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import packet.Static;

public class GuildRankStorage implements DataStorage<Static.StaticGuildRank> {

    private List<Static.StaticGuildRank> ranks;

    public Static.StaticGuildRank get(long id) {
        for (Static.StaticGuildRank r : ranks) {
            if (r.getId() == id) {
                return r;
            }
        }
        return null;
    }

    /**
     * Builds a label from the rank modifier m by task code: invade and defense give "+m эн",
     * devastation gives "m ч", and mine and hunting give "-(10-m) мин", so modifier 3 on mine
     * gives "-7 мин". Any other code gives an empty string.
     */
    public String getModif(TaskTypeData taskTypeData, Static.StaticGuildRank guild) {
        int modif = guild.getModifier();
        String ret = "";
        switch (taskTypeData.data.getCode()) {
            case TaskTypeData.INVADE_CODE:
                ret = "+" + modif + " эн";
                break;
            case TaskTypeData.DEVASTATION_CODE:
                ret = modif + " ч";
                break;
            case TaskTypeData.MINE_CODE:
                ret = "-" + (10 - modif) + " мин";
                break;
            case TaskTypeData.HUNTING_CODE:
                ret = "-" + (10 - modif) + " мин";
                break;
            case TaskTypeData.DEFENCE_CODE:
                ret = "+" + modif + " эн";
                break;
        }
        return ret;
    }

    public Static.StaticGuildRank getNextGuildRank(long guildId, int currentRank) {
        // getRanksByGuildId returns a new list, so the sort below leaves the stored order
        // unchanged.
        List<Static.StaticGuildRank> guilds = getRanksByGuildId(guildId);
        // сортируем по рангам
        Collections.sort(guilds, new Comparator<Static.StaticGuildRank>() {
            @Override
            public int compare(Static.StaticGuildRank o1, Static.StaticGuildRank o2) {
                if (o1.getRank() < o2.getRank()) return -1;
                if (o1.getRank() > o2.getRank()) return 1;
                return 0;
            }
        });
        // Ascending order makes this loop return the lowest rank above currentRank; for example,
        // ranks 1, 2, 3 with currentRank 2 give rank 3, and currentRank 3 gives null.
        for (Static.StaticGuildRank r : guilds) {
            if (currentRank < r.getRank()) {
                return r;
            }
        }
        return null;
    }

    public Static.StaticGuildRank getRank(long guildId, int levelBuilding) {
        for (Static.StaticGuildRank guildRank : ranks) {
            if (guildRank.getGuildId() == guildId && guildRank.getRank() == levelBuilding) {
                return guildRank;
            }
        }
        return null;
    }

    public Static.StaticGuildRank getRankByScore(long guildId, int score) {
        Static.StaticGuildRank t = null;
        for (Static.StaticGuildRank r : ranks) {
            if (r.getGuildId() != guildId) {
                continue;
            }
            // Keeps the rank with the highest required score not above score; for example,
            // thresholds 0, 10 and 25 with score 12 pick 10. On equal thresholds the earlier rank
            // stays, and below all thresholds null is returned.
            if (score >= r.getRequiredNumScoreTask()) {
                if (null == t || t.getRequiredNumScoreTask() < r.getRequiredNumScoreTask()) {
                    t = r;
                }
            }
        }
        return t;
    }

    public List<Static.StaticGuildRank> getRanksByGuildId(long taskTypeId) {
        List<Static.StaticGuildRank> g = new ArrayList<>();
        for (Static.StaticGuildRank r : ranks) {
            if (r.getGuildId() == taskTypeId) {
                g.add(r);
            }
        }
        return g;
    }

    @Override
    public void parse(List<Static.StaticGuildRank> data) {
        ranks = data;
    }
}
