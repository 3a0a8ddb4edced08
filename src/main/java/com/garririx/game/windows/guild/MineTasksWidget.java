/*
 * Wraps the whole building task list, with no tabs and no faction split, in one
 * TasksBuildingWidget inside a scroll pane 320 high over the common element_back background.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.game.utils.Assets;

import java.util.List;

import packet.Guild;

public class MineTasksWidget extends Table {
    private Assets assets = Assets.getInstance();

    public MineTasksWidget(List<Guild.TaskBuildingInfoDto> list) {
        TextureAtlas atlas = assets.get("ui/common.atlas");
        setBackground(
                assets.getNinePatchDrawable(atlas, "element_back", 4, 4, 4, 4)
        );
        TasksBuildingWidget w = new TasksBuildingWidget(list);
        add(new ScrollPane(w)).height(320);
    }
}
