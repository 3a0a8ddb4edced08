/*
 * Keeps the time warp type list from parse and finds entries by code or by id. Each lookup is a
 * linear scan that returns the first match or null. The two constants are named codes. The list
 * stays null until parse, so lookups before then throw NullPointerException.
 */
package com.garririx.storage.avatar;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class TimeWarpTypeStorage implements DataStorage<Static.StaticTimeWarpType> {

    public static final String DECELERATION = "deceleration";
    public static final String ACCELERATION = "acceleration";

    private List<Static.StaticTimeWarpType> types;

    @Override
    public void parse(List<Static.StaticTimeWarpType> data) {
        types = data;
    }

    public Static.StaticTimeWarpType get(String code) {
        for (Static.StaticTimeWarpType type : types) {
            // equals is called on the entry's code, not on the argument, so a null code passed in
            // simply matches nothing.
            if (type.getCode().equals(code)) {
                return type;
            }
        }
        return null;
    }

    public Static.StaticTimeWarpType get(long id) {
        for (Static.StaticTimeWarpType type : types) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public List<Static.StaticTimeWarpType> getAll() {
        return types;
    }
}
