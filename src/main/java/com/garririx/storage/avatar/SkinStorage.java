/*
 * Holds the skins from parse or setSkins, both of which just swap the list. It starts as an empty
 * list, so lookups made before parse find nothing instead of throwing.
 */
package com.garririx.storage.avatar;

import com.garririx.storage.DataStorage;

import java.util.Collections;
import java.util.List;

import packet.Static;

public class SkinStorage implements DataStorage<Static.StaticSkin> {

    private List<Static.StaticSkin> skins = Collections.EMPTY_LIST;

    @Override
    public void parse(List<Static.StaticSkin> data) {
        skins = data;
    }

    public Static.StaticSkin get(long id) {
        return skins.stream().filter((skin -> skin.getId() == id)).findFirst().orElse(null);
    }

    public Static.StaticSkin getOrStd(long skinId, long factionId){
        // When no skin has skinId, falls back to the first skin of the given faction. If that
        // faction has no skin either, the inner get throws NoSuchElementException.
        return skins.stream().filter((skin -> skin.getId() == skinId)).findFirst().orElseGet(() -> skins.stream().filter((skin -> skin.getFractionId() == factionId)).findFirst().get());
    }

    public List<Static.StaticSkin> getSkins() {
        return skins;
    }

    public void setSkins(List<Static.StaticSkin> skins) {
        this.skins = skins;
    }
}
