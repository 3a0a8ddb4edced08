/*
 * Lays out the workshop's artefact screen: a row of four equipped-artefact slots above a scrolling
 * shop of every artefact type. Slot content and lock state come from the selected avatar's
 * artefacts and its availNumArtefact. The constructor builds the slots once, and update()
 * refreshes the same four slot objects in place.
 */
package com.garririx.game.windows.workshop.artefact;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;

public class WorkshopArtefactPanel extends Table {


    private final Model model = Model.getInstance();
    private final Assets assets = Assets.getInstance();
    private final Storage storage = Storage.getInstance();

    /**
     * The constructor always fills this with exactly four slots in display order, which update()
     * relies on when it indexes 0 to 3.
     */
    private Array<WorkshopArtefactSlot> slots = new Array<>();

    public WorkshopArtefactPanel() {

        defaults().space(10);

        Table slotsTable = new Table();

        TextureAtlas atlas = assets.getWindowAtlas();
        slotsTable.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 10, 10, 6, 6));

        slotsTable.pad(6);
        slotsTable.defaults().growX().size(72, 57).space(20);




        AvatarData avatarData = model.player.selectedAvatar;



        // Position i is locked when i+1 exceeds the available slot count. For example, with one
        // artefact and availNumArtefact 2, slot 0 holds the artefact and is unlocked, slot 1 is
        // empty and unlocked, and slots 2 and 3 are locked. Artefacts past the fourth are not
        // shown.
        for (int i = 0; i < Math.min(avatarData.artefacts.size, 4); i++) {
            ArtefactData artefactData = avatarData.artefacts.get(i);

            WorkshopArtefactSlot slot = new WorkshopArtefactSlot(artefactData, (i + 1 > avatarData.availNumArtefact));
            slotsTable.add(slot);
            slots.add(slot);
        }




        // fill the remaining positions with empty slots
        for (int i = avatarData.artefacts.size; i < 4; i++) {

            WorkshopArtefactSlot slot;
            if (i + 1 <= avatarData.availNumArtefact){
                slot = new WorkshopArtefactSlot(null, false);
            }else{
                slot = new WorkshopArtefactSlot(null, true);
            }

            slotsTable.add(slot);
            slots.add(slot);
        }





        Table artefactsStore = new Table();
        artefactsStore.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 10, 10, 6, 6));
        artefactsStore.pad(6);
        // The shop gets every artefact type from storage, not only those the avatar can use. Level
        // limits are handled inside each item.
        artefactsStore.add(new WorkshopArtefactView(storage.artefactType.getAll())).growX();


        add(slotsTable).expandX().row();
        add(artefactsStore).growX();

    }


    public void update() {

        AvatarData avatarData = model.player.selectedAvatar;

        ArtefactData artefactData = null;

        // The lock state is set before slot.update because update builds the locked or unlocked
        // layout from the current flag.
        for (int i = 0; i < 4; i++) {
            if (i < avatarData.artefacts.size) {
                artefactData = avatarData.artefacts.get(i);
            } else {
                artefactData = null;
            }

            WorkshopArtefactSlot slot = slots.get(i);
            slot.setLocked((i >= avatarData.availNumArtefact));

            slot.update(artefactData);
        }
    }




}
