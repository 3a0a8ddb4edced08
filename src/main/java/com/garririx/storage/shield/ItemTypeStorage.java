/*
 * Keeps static item types, copied from the parse input and sorted by ascending id, with lookup by
 * id and access to the sorted list.
 */
package com.garririx.storage.shield;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import packet.Static;

public class ItemTypeStorage implements DataStorage<Static.StaticItemType> {
    private List<Static.StaticItemType> itemTypes;

    public Static.StaticItemType get(long id) {
        for (Static.StaticItemType item : itemTypes) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<Static.StaticItemType> getAll() {
        return itemTypes;
    }

    @Override
    public void parse(List<Static.StaticItemType> buffer) {
        // Copying the buffer keeps the sort below from reordering the caller's list.
        itemTypes = new ArrayList<Static.StaticItemType>(buffer);
        // Long.compare orders ids ascending, so getAll returns items by id. Equal ids keep their
        // input order because Collections.sort is stable.
        Collections.sort(itemTypes, new Comparator<Static.StaticItemType>() {
            @Override
            public int compare(Static.StaticItemType typeFirst, Static.StaticItemType typeSecond) {
                return Long.compare(typeFirst.getId(), typeSecond.getId());
            }
        });
    }
}
