/*
 * Converts static tutorial records into TutorialData objects in input order and looks them up by
 * id with a linear scan. Each parse builds a fresh list, and get needs parse to have run first.
 */
package com.garririx.storage.tutorial;

import com.garririx.storage.DataStorage;

import java.util.ArrayList;
import java.util.List;

import packet.Static;

public class TutorialStorage implements DataStorage<Static.StaticTutorial> {
    private List<TutorialData> tutorials;

    public TutorialData get(long id) {
        for (TutorialData item : tutorials) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public List<TutorialData> getAll() {
        return tutorials;
    }

    @Override
    public void parse(List<Static.StaticTutorial> buffer) {
        // The new list replaces the old one, so a list obtained earlier from getAll keeps its old
        // contents.
        tutorials = new ArrayList<TutorialData>(buffer.size());
        for (Static.StaticTutorial item : buffer) {
            TutorialData el = new TutorialData();
            el.id = item.getId();
            el.enabled = item.getEnabled();
            el.code = item.getCode();
            el.maxLevel = item.getMaxLevel();
            el.minLevel = item.getMinLevel();
            el.name = item.getName();
            tutorials.add(el);
        }
    }
}
