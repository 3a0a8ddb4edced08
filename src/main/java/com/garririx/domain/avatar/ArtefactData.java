/*
 * Holds one artefact entry's id, count and type id, and resolves its ArtefactType from the shared
 * Storage on demand.
 */
package com.garririx.domain.avatar;

import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;

public class ArtefactData {

    private final static Storage storage = Storage.getInstance();

    public long id;
    public int count;
    public long artefactTypeId;
    private ArtefactType type;

    public ArtefactType getType() {
        // The result is cached after the first lookup that returns non-null, so later changes to
        // artefactTypeId are ignored.
        if (type == null) {
            type = storage.artefactType.get(artefactTypeId);
        }
        return type;
    }

}
