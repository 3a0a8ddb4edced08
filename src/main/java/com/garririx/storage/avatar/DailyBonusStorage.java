/*
 * Keeps the same list object given to parse. get scans it linearly by id and returns null on a
 * miss. Any lookup made before parse throws NullPointerException, because the list is still null.
 */
package com.garririx.storage.avatar;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class DailyBonusStorage implements DataStorage<Static.StaticDailyBonus> {

    private List<Static.StaticDailyBonus> bonuses;

    @Override
    public void parse(List<Static.StaticDailyBonus> data) {
        bonuses = data;
    }

    public Static.StaticDailyBonus get(long id) {
        for (Static.StaticDailyBonus bonus : bonuses) {
            if (bonus.getId() == id) {
                return bonus;
            }
        }
        return null;
    }

    public List<Static.StaticDailyBonus> getAll() {
        return bonuses;
    }
}
