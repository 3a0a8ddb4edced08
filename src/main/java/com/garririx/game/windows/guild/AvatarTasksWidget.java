/*
 * Builds a scrollable panel with one TaskAvatarLine row per treasure-hunter entry, each 250 wide,
 * on the common element_back background. When the list is empty, a single wrapped, centred message
 * label fills the panel instead, and the scroll pane is held to 320 high.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;

import java.util.List;

import packet.Guild;

public class AvatarTasksWidget extends Table {
    private Assets assets = Assets.getInstance();

    public AvatarTasksWidget(List<Guild.TreasureHunterInfoDto> list) {
        setBackground(
                assets.getNinePatchDrawable(assets.get("ui/common.atlas"), "element_back", 4, 4, 4, 4)
        );
        Table table = new Table();
        table.defaults().space(4);
        for (Guild.TreasureHunterInfoDto dto : list) {
            table.add(new TaskAvatarLine(dto)).width(250).top().row();
        }
        // In the empty case the message label expands into the leftover space; otherwise an empty
        // cell that expands vertically sits below the rows and pushes them to the top of the pane.
        if (list.isEmpty()) {
            Label.LabelStyle style = new Label.LabelStyle(
                    assets.getFont().arial14, Color.valueOf("#F0E9CF")
            );
            Label label = new Label("В данный момент на планете Мауро нет исследователей", style);
            label.setWrap(true);
            label.setAlignment(Align.center);
            table.add(label).width(260).expand();
        } else {
            table.add().expandY();
        }
        ScrollPane scrollPane = new ScrollPane(table);
        add(scrollPane).height(320).top();
    }
}
