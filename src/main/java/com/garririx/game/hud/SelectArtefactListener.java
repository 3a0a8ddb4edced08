/*
 * Told of a click on an artefact and whether it may be used.
 */
package com.garririx.game.hud;

import com.garririx.domain.avatar.ArtefactData;

public interface SelectArtefactListener {
    void clickArtefact(ArtefactData data, boolean canUse);
}
