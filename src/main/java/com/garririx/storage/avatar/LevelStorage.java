/*
 * Keeps the level list from parse. It finds a level by its number, or the highest level that a
 * given experience total has reached.
 */
package com.garririx.storage.avatar;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class LevelStorage implements DataStorage<Static.StaticLevel> {

    private List<Static.StaticLevel> levels;

    public List<Static.StaticLevel> getAll() {
        return levels;
    }

    public int getExpNextLevel(int level, int currentExp) {
        Static.StaticLevel nextLevel = getLevel(level + 1);

        // Gives the experience still needed for the next level. Example: at level 3 with 250 exp,
        // where level 4 needs 400, the result is 150. When there is no next level, the result is
        // 0.
        return nextLevel != null ? (int) (nextLevel.getExp() - currentExp) : 0;
    }

    public Static.StaticLevel getLevel(int value) {
        for (Static.StaticLevel level : levels) {
            if (level.getLevel() == value) {
                return level;
            }
        }
        return null;
    }

    public Static.StaticLevel getLevelByExp(long exp) {
        Static.StaticLevel result = null;
        // Relies on levels being ordered by rising exp. The loop keeps the last level whose
        // threshold has been reached and stops at the first threshold above exp. If exp is below
        // the first threshold, the result is null.
        for (Static.StaticLevel level : levels) {
            if (exp < level.getExp()) {
                break;
            }
            result = level;
        }
        return result;
    }

    @Override
    public void parse(List<Static.StaticLevel> data) {
        levels = data;
    }

}
