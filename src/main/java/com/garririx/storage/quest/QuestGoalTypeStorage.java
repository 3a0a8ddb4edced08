/*
 * Holds the static quest goal type records given to parse and answers lookups over them: by id, by
 * owning quest type id, and as a map from goal code to quest type. Every query scans the stored
 * list in order. parse must run before any query, or the list field is still null.
 */
package com.garririx.storage.quest;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Array;
import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class QuestGoalTypeStorage implements DataStorage<Static.StaticQuestGoalType> {
    public static final String KILL_AVATAR = "kill_avatar";
    public static final String DEVASTATION = "devastation";
    public static final String INVADE = "invide";
    public static final String DEFENCE = "defence";
    public static final String MINE = "mine";
    public static final String TREASURE = "treasure";
    public static final String TREASURE_MAP = "treasure_map";

    /**
     * Holds the list passed to parse itself, not a copy, so later changes to that list show up
     * here.
     */
    private List<Static.StaticQuestGoalType> goalTypes;

    /**
     * Returns the first record whose id matches, or null when none does.
     */
    public Static.StaticQuestGoalType get(long id) {
        for (Static.StaticQuestGoalType item : goalTypes) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<Static.StaticQuestGoalType> getAll() {
        return goalTypes;
    }

    @Override
    public void parse(List<Static.StaticQuestGoalType> buffer) {
        goalTypes = buffer;
    }

    /**
     * Collects goal types in stored order whose quest type id equals the argument, and returns an
     * empty Array, not null, when none match.
     */
    public Array<Static.StaticQuestGoalType> getGoalsByQuestTypeId(long id) {
        Array<Static.StaticQuestGoalType> list = new Array<Static.StaticQuestGoalType>();
        for (Static.StaticQuestGoalType item : goalTypes) {
            if (item.getQuestTypeId() == id) {
                list.add(item);
            }
        }
        return list;
    }

    // Maps each quest type by the code of its first goal.
    public ObjectMap<String,Static.StaticQuestType> composeQuestListByGoalType(Array<Static.StaticQuestType> questTypes) {
        // Quest types with no goals are skipped, so the map may hold fewer entries than
        // questTypes. When two quest types share the same first goal code, the later one in
        // questTypes replaces the earlier under that key.
        ObjectMap<String, Static.StaticQuestType> aliasedList = new ObjectMap<String, Static.StaticQuestType>();

        for (Static.StaticQuestType item : questTypes) {
            Array<Static.StaticQuestGoalType> questGoals = getGoalsByQuestTypeId(item.getId());
            if (questGoals.size == 0) {
                continue;
            }
            Static.StaticQuestGoalType goal = questGoals.first();
            aliasedList.put(goal.getCode(), item);
        }
        return aliasedList;
    }
}
