/*
 * Keeps static shield types, copied from the parse input and sorted by ascending action time, with
 * lookup by id. get still scans the whole list linearly because the order is not by id.
 */
package com.garririx.storage.shield;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import packet.Static;

public class ShieldTypeStorage implements DataStorage<Static.StaticShieldType> {
    private List<Static.StaticShieldType> shieldTypes;

    public Static.StaticShieldType get(long id) {
        for (Static.StaticShieldType item : shieldTypes) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<Static.StaticShieldType> getAll() {
        return shieldTypes;
    }

    @Override
    public void parse(List<Static.StaticShieldType> buffer) {
        // Copying the buffer keeps the sort below from reordering the caller's list.
        shieldTypes = new ArrayList<Static.StaticShieldType>(buffer);
        Collections.sort(shieldTypes, new Comparator<Static.StaticShieldType>() {
            @Override
            public int compare(Static.StaticShieldType typeFirst, Static.StaticShieldType typeSecond) {
                // Orders by action time ascending, so 60 comes before 300. Equal times keep input
                // order because Collections.sort is stable.
                return typeFirst.getTimeAction() - typeSecond.getTimeAction();
            }
        });
    }
}
