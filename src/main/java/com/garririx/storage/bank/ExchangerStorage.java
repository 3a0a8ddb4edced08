/*
 * Keeps the exchanger position list given to parse and finds entries by id; each parse replaces
 * the list, and get or getAll need one parse first.
 */
package com.garririx.storage.bank;

import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class ExchangerStorage implements DataStorage<Static.StaticExchangerPosition> {

    private List<Static.StaticExchangerPosition> positions;

    /**
     * Returns the first matching position by linear scan, or null.
     */
    public Static.StaticExchangerPosition get(long id) {
        for (Static.StaticExchangerPosition p : positions) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }

    public List<Static.StaticExchangerPosition> getAll() {
        return positions;
    }

    @Override
    public void parse(List<Static.StaticExchangerPosition> data) {
        positions = data;
    }
}
