/*
 * Lists a shop row for each given artefact type in a fixed-height scrolling column. Every type
 * first appears in a pack of 5, and for avatars whose maxLevel is at least 5 the same types are
 * repeated in packs of 100 after them.
 */
package com.garririx.game.windows.workshop.artefact;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.player.PlayerData;
import com.garririx.storage.avatar.ArtefactType;

public class WorkshopArtefactView extends Table {


    public WorkshopArtefactView(Array<ArtefactType> availableArtefact) {

        Table artefactTypeList = new Table();
        artefactTypeList.defaults().space(8);


        for (int i=0; i<availableArtefact.size; i++){
            ArtefactType artefactType = availableArtefact.get(i);

            // Pack size 5 sets both the "x5" label and the price multiplier in each item.
            artefactTypeList.add(new WorkshopArtefactItem(artefactType, 5)).expand().row();

        }


        // from max level 5 on, every artefact is also offered in packs of 100
        PlayerData player = Model.getInstance().player;
        if (player.selectedAvatar.maxLevel >= 5 ){

            for (int i=0; i< availableArtefact.size; i++){
                ArtefactType artefactType = availableArtefact.get(i);

                artefactTypeList.add(new WorkshopArtefactItem(artefactType, 100)).expand().row();
            }
        }







        ScrollPane scrollPane = new ScrollPane(artefactTypeList);
        // With childrenOnly, touches reach the item rows and their buy buttons, but the pane
        // itself is not hit.
        scrollPane.setTouchable(Touchable.childrenOnly);

        // The list is capped at 290 pixels high, and longer lists scroll inside the pane.
        add(scrollPane).height(290).growX();


    }



}
