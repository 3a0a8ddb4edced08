/*
 * Holds static unit tech records from parse and filters them by unit type, either by which stats a
 * tech raises or by its param type. All queries scan the stored list, which is the parse argument
 * itself. Each filter returns a new list, empty when nothing matches.
 */
package com.garririx.storage.unit;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.List;

import packet.Static;

public class TechTypeStorage implements DataStorage<Static.StaticUnitTech> {

    private List<Static.StaticUnitTech> techTypes;

    public Static.StaticUnitTech get(long id) {
        for (Static.StaticUnitTech item : techTypes) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public List<Static.StaticUnitTech> getAll() {
        return techTypes;
    }

    @Override
    public void parse(List<Static.StaticUnitTech> buffer) {
        techTypes = buffer;
    }

    /**
     * Keeps techs of the given unit type that raise at least one of the flagged stats. Because &&
     * binds tighter than ||, with damage and health true a tech with damage 0 and health 5 passes.
     * With all three flags false, nothing passes.
     */
    public List<Static.StaticUnitTech> getAvailTechList(long unitTypeId, boolean damage, boolean armor, boolean health) {
        List<Static.StaticUnitTech> list = new ArrayList<Static.StaticUnitTech>();
        for (Static.StaticUnitTech item : techTypes) {
            if (item.getUnitTypeId() == unitTypeId
                    && (damage && item.getDamage() > 0
                    || armor && item.getArmor() > 0
                    || health && item.getHealth() > 0)) {
                list.add(item);
            }
        }
        return list;
    }
    /**
     * Needs an exact match on both the unit type id and the param type.
     */
    public List<Static.StaticUnitTech> getAvailTechList(long unitTypeId, int paramType) {
        List<Static.StaticUnitTech> list = new ArrayList<Static.StaticUnitTech>();
        for (Static.StaticUnitTech item : techTypes) {
            if (item.getUnitTypeId() == unitTypeId
                    && item.getParamType() == paramType) {
                list.add(item);
            }
        }
        return list;
    }
}
