/*
 * Holds one gift granted to a player and looks up its static gift type from Storage the first time
 * it is needed, then reuses it.
 */
package com.garririx.domain.player;

import com.garririx.storage.Storage;

import packet.Static;

public class PlayerGiftData {

    public static final String GIFT_SIGNUP = "gift_signup";
    public long id;
    public long playerId;
    public long giftTypeId;
    public boolean received;
    private Static.StaticGiftType giftType;

    public Static.StaticGiftType getGiftType() {
        // A failed (null) lookup is not cached, so it is tried again on the next call.
        if (giftType == null) {
            giftType = Storage.getInstance().giftTypes.get(giftTypeId);
        }
        return giftType;
    }

    public boolean isGiftSignup() {
        Static.StaticGiftType type = getGiftType();
        // Returns false when the type cannot be resolved.
        return type != null && GIFT_SIGNUP.equals(type.getCode());
    }
}
