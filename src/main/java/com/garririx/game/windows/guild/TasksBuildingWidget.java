/*
 * Lists building tasks as TaskBuildingLine rows 260 wide, sorted by ascending building id, so the
 * rows come out in the same order whatever order the list arrives in.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.Comparator;
import java.util.List;

import packet.Guild;

public class TasksBuildingWidget extends Table {
    public TasksBuildingWidget(List<Guild.TaskBuildingInfoDto> list) {
        Array<Guild.TaskBuildingInfoDto> taskList = new Array<>(list.size());
        for (Guild.TaskBuildingInfoDto dto : list) {
            taskList.add(dto);
        }
        // Comparing with < and > instead of subtracting ids avoids overflow when ids are far
        // apart; equal ids compare as 0.
        taskList.sort(new Comparator<Guild.TaskBuildingInfoDto>() {
            @Override
            public int compare(Guild.TaskBuildingInfoDto o1, Guild.TaskBuildingInfoDto o2) {
                if (o1.getBuildingId() < o2.getBuildingId()) return -1;
                if (o1.getBuildingId() > o2.getBuildingId()) return 1;
                return 0;
            }
        });
        defaults().space(4);
        for (Guild.TaskBuildingInfoDto task : taskList) {
            add(new TaskBuildingLine(task)).width(260).row();
        }
    }
}
