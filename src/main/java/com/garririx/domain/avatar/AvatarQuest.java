/*
 * A quest held by an avatar, with its goals; it counts as active while endTime lies after the
 * model's server time.
 */
package com.garririx.domain.avatar;

import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.storage.Storage;

import packet.Static;

public class AvatarQuest {
    public long id;
    public long avatarId;
    public long startTime;
    public long endTime; // Время окончания задания
    public boolean completed;
    public boolean reward;
    public Array<AvatarQuestGoal> goals = new Array<>();
    public long questTypeId;
    private Static.StaticQuestType questType;
    public boolean goalUpdated = false;

    public boolean isActive(){
        return getLeftTime(Model.getInstance().getServerTime())>0;
    }

    /**
     * Remaining milliseconds, clamped to 0 once endTime has passed.
     */
    public long getLeftTime(long serverTime) {
        long endTime = this.endTime - serverTime;
        if (endTime < 0)
            return 0;
        else
            return endTime;
    }

    /**
     * Looks up the static quest type on first use and caches it; a null result is looked up again
     * on the next call.
     */
    public Static.StaticQuestType getQuestType() {
        if (questType == null) {
            questType = Storage.getInstance().questTypes.get(questTypeId);
        }
        return questType;
    }

}
