/*
 * Turns incoming artefact type messages into ArtefactType records and serves lookups over them.
 * parse rebuilds the array, get scans it by id, and getAll hands out that same array.
 */
package com.garririx.storage.avatar;

import com.badlogic.gdx.utils.Array;
import com.garririx.storage.DataStorage;

import java.util.List;

import packet.Static;

public class ArtefactTypeStorage implements DataStorage<Static.StaticArtefactType> {

    private Array<ArtefactType> artefactTypes = new Array<>();

    @Override
    public void parse(List<Static.StaticArtefactType> data) {
        // Cleared first so that a repeated parse replaces the entries instead of appending to
        // them. An empty input leaves no types.
        artefactTypes.clear();
        for (Static.StaticArtefactType artefactType : data) {
            ArtefactType at = new ArtefactType();
            at.id = artefactType.getId();
            at.code = artefactType.getCode();
            at.description = artefactType.getDescription();
            at.minLevel = artefactType.getMinLevel();
            at.name = artefactType.getName();
            at.price = artefactType.getPrice();
            at.value = artefactType.getValue();
            artefactTypes.add(at);
        }
    }

    /**
     * Linear scan that returns the first entry with this id, or null when none matches, so callers
     * must check for null.
     */
    public ArtefactType get(long id) {
        for (ArtefactType type : artefactTypes) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns the live array itself, so any change a caller makes shows up in later get calls.
     */
    public Array<ArtefactType> getAll() {
        return artefactTypes;
    }

}
