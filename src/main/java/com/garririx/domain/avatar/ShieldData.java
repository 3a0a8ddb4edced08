/*
 * Shield timing record; isActive also requires battleId 0, while isTimeout checks only the time
 * window.
 */
package com.garririx.domain.avatar;

public class ShieldData {
    public long id, avatarId, battleId, typeId, activationTime;

    public boolean isActive(long time, long shieldTimeout) {
        return battleId == 0 && activationTime + shieldTimeout > time;
    }

    public boolean isTimeout(long time, long shieldTimeout) {
        return activationTime + shieldTimeout > time;
    }
}
