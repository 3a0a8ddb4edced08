/*
 * Keeps the static quest type list given to parse and offers lookup by id, plus a filter of quest
 * types whose level range fits an avatar. Both scan the stored list, which is the parse argument
 * itself, so parse must run first.
 */
package com.garririx.storage.quest;

import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class QuestTypeStorage implements DataStorage<Static.StaticQuestType> {
    private List<Static.StaticQuestType> questTypes;

    public Static.StaticQuestType get(long id) {
        for (Static.StaticQuestType item : questTypes) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<Static.StaticQuestType> getAll() {
        return questTypes;
    }

    /**
     * Both bounds are inclusive, and a max level of 0 means no upper bound. An avatar at level 50
     * passes a type with min 10 and max 0, but fails one with min 10 and max 40.
     */
    public Array<Static.StaticQuestType> getAvailable(AvatarData avatar) {
        Array<Static.StaticQuestType> list = new Array<Static.StaticQuestType>();
        for (Static.StaticQuestType item : questTypes) {
            if (avatar.level >= item.getMinLevel() && (avatar.level <= item.getMaxLevel() || item.getMaxLevel() == 0)) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public void parse(List<Static.StaticQuestType> buffer) {
        questTypes = buffer;
    }
}
