/*
 * Lists one WorkshopTechItem per tech, in the given order, inside a vertical scroll pane of fixed
 * height. Each item gets its buy or sell status from the selected avatar at construction, and
 * update repeats that check so the items follow purchases and sales.
 */
package com.garririx.game.windows.workshop.tech;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;

import java.util.List;

import packet.Static;

public class WorkshopTechView extends Table {

    private static Model model = Model.getInstance();

    private Table table;
    private ScrollPane scrollPane;

    /**
     * Kept so update can reach each item without walking the table.
     */
    private Array<WorkshopTechItem> list = new Array<WorkshopTechItem>();

    public WorkshopTechView(List<Static.StaticUnitTech> techList) {
        AvatarData avatar = model.player.selectedAvatar;

        table = new Table();
        table.defaults().space(8f);

        for (int i = 0; i < techList.size(); i++) {
            Static.StaticUnitTech unitTech = techList.get(i);
            WorkshopTechItem techItem = new WorkshopTechItem(unitTech);
            table.add(techItem).expand().row();
            techItem.updateStatus(avatar.hasUnitTech(unitTech.getId()));

            list.add(techItem);
        }

        scrollPane = new ScrollPane(table);
        // The pane itself is never a hit target; touches go to the items inside it.
        scrollPane.setTouchable(Touchable.childrenOnly);

        add(scrollPane).height(290f).growX();
    }

    public void update() {
        AvatarData avatar = model.player.selectedAvatar;

        for (WorkshopTechItem techItem: list) {
            techItem.updateStatus(avatar.hasUnitTech(techItem.getUnitTech().getId()));
        }
    }
}
