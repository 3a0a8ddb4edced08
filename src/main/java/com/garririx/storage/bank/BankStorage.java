/*
 * Keeps the bank position list given to parse and looks positions up by id; parse must run before
 * get or getAll.
 */
package com.garririx.storage.bank;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class BankStorage implements DataStorage<Static.StaticBankPosition> {

    public final static int CRYSTAL_TYPE = 1;
    public final static int ENERGY_TYPE = 2;
    public final static int POINT_TYPE = 3;

    private List<Static.StaticBankPosition> positions;

    /**
     * Linear scan that returns the first position whose id matches, or null if none does.
     */
    public Static.StaticBankPosition get(long id) {
        for (Static.StaticBankPosition p : positions) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    public List<Static.StaticBankPosition> getAll() {
        return positions;
    }

    @Override
    public void parse(List<Static.StaticBankPosition> data) {
        positions = data;
    }
}
