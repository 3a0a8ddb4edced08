/*
 * A unit tech held by an avatar. getType looks its static description up in Storage by
 * unitTechTypeId on the first call and keeps it; a null result is looked up again next time.
 */
package com.garririx.domain.avatar;

import com.garririx.storage.Storage;

import packet.Static;

public class UnitTechData {

    private final static Storage storage = Storage.getInstance();

    public long id;
    public long unitTechTypeId;
    private Static.StaticUnitTech type;

    public Static.StaticUnitTech getType() {
        if (type == null) {
            type = storage.techType.get(unitTechTypeId);
        }
        return type;
    }

}
