/*
 * Keeps the same gift type list object handed to parse. get does a linear scan by id and returns
 * null when nothing matches. Calling get or iterating before parse fails, because the list is
 * still null.
 */
package com.garririx.storage.avatar;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class GiftTypeStorage implements DataStorage<Static.StaticGiftType> {

    private List<Static.StaticGiftType> giftTypes;

    @Override
    public void parse(List<Static.StaticGiftType> data) {
        this.giftTypes = data;
    }

    public Static.StaticGiftType get(long id) {
        for (Static.StaticGiftType giftType : giftTypes) {
            if (giftType.getId() == id) {
                return giftType;
            }
        }
        return null;
    }

    public List<Static.StaticGiftType> getAll() {
        return giftTypes;
    }
}
