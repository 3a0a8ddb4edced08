/*
 * Lists every workshop offer in one scrolling column. The time warp row comes first, then one row
 * per shield type, then one per item type, in the order Storage returns them. Each row is also
 * appended to list.
 */
package com.garririx.game.windows.workshop.other;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.storage.Storage;

import packet.Static;

public class WorkshopOtherView extends Table {
    private static Model model = Model.getInstance();
    private static Storage storage = Storage.getInstance();
    private Table table;
    private ScrollPane scrollPane;

    private Array<Table> list = new Array<Table>();

    public WorkshopOtherView() {
        final AvatarData selectedAvatar = model.player.selectedAvatar;

        table = new Table();
        table.defaults().space(8);

        WorkshopTimeWarpItem workshopTimeWarpItem = new WorkshopTimeWarpItem();
        table.add(workshopTimeWarpItem).growX().row();
        list.add(workshopTimeWarpItem);

        // Rows are built only once, here. Types added to Storage later do not appear until a new
        // view is created.
        for (Static.StaticShieldType shieldType : storage.shieldType.getAll()) {
            WorkshopShieldItem workshopShieldItem = new WorkshopShieldItem(shieldType);
            table.add(workshopShieldItem).growX().expandY().row();
            list.add(workshopShieldItem);
        }

        for (Static.StaticItemType itemType : storage.itemType.getAll()) {
            WorkshopItem workshopItem = new WorkshopItem(itemType);
            table.add(workshopItem).growX().expandY().row();
            list.add(workshopItem);
        }

        scrollPane = new ScrollPane(table);
        // Only the rows are hit targets; the pane's own empty area does not receive touches.
        scrollPane.setTouchable(Touchable.childrenOnly);
        add(scrollPane).grow();
    }
}
