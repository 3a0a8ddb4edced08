/*
 * Time warp record whose static type is loaded from Storage by typeId on first getType call and
 * then cached.
 */
package com.garririx.domain.avatar;

import com.garririx.storage.Storage;

import packet.Static;

public class TimeWarpData {
    private static final Storage storage = Storage.getInstance();

    public long id, avatarId, typeId, activationTime;
    private Static.StaticTimeWarpType type;

    public long getTimeEnd(Static.StaticTimeWarpType timeWarpType) {
        // timeAction is in seconds; activation at 1000 ms with timeAction 60 ends at 61000 ms.
        return activationTime + timeWarpType.getTimeAction() * 1000L;
    }

    public Static.StaticTimeWarpType getType() {
        if (type == null) {
            type = storage.timeWarp.get(typeId);
        }
        return type;
    }
}
