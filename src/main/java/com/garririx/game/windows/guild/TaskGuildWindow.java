/*
 * Guild window whose openHandler fills the content table. For an avatar in a guild, it shows a
 * task widget chosen by the guild's task type code beside a statistics table; for an avatar
 * without a guild, it shows only the statistics. The message given to the constructor supplies the
 * building and avatar lists the task widgets show, so openHandler needs it set for guild members.
 * Statistics list every task type with the avatar's score and a rank frame icon.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.GuildStorage;
import com.garririx.storage.guild.TaskTypeData;

import java.util.List;

import packet.Guild;
import packet.Static;

public class TaskGuildWindow extends DefaultWindow {
    private final Storage storage = Storage.getInstance();
    /**
     * Set only by the one-argument constructor; openHandler reads its tasks and avatars lists.
     */
    private Guild.GuildTaskList msg;

    public TaskGuildWindow() {
        super("");
    }

    public TaskGuildWindow(Guild.GuildTaskList msg) {
        this();
        this.msg = msg;
    }

    /**
     * Builds a grid of task name, score and rank icon per row, under a header that spans all three
     * columns.
     */
    private Table statistic() {
        Table statisticContent = new Table();
        AvatarData avatar = model.player.selectedAvatar;
        List<TaskTypeData> guildTasks = storage.taskType.getAll();
        // Rank frame icons are picked by the index GuildStorage.getGuildRankFrame returns, so that
        // index must lie within the regions extracted here.
        Array<TextureRegion> icons = assets.extractRegions(
            assets.get("entity/entity_elements.atlas"), "guild_icon"
        );
        Label.LabelStyle statStyle = new Label.LabelStyle(
                assets.getFont().arialBold16,
                Color.valueOf("#EFD774")
        );
        statisticContent.add(new Label(model.lang.get("window.guild.statistics"), statStyle))
                .colspan(3).padBottom(4).row();
        for (TaskTypeData taskType : guildTasks) {
            // Each row gets a new style and the score label gets its own copy, because the red
            // colour set below is written into the label's style object and would otherwise tint
            // every label sharing it.
            Label.LabelStyle listStyle = new Label.LabelStyle(
                assets.getFont().arialBold14,
                Color.WHITE
            );
            statisticContent.add(new Label(model.lang.get("task." + taskType.data.getCode()), listStyle)).expandX().left();
            Guild.AvatarTaskDto aTask = avatar.getTask(taskType.data.getId());
            // An avatar with no record for this task type counts as having score 0.
            int score = 0;
            if (aTask != null) {
                score = aTask.getScore();
            }
            Label scoreLabel = new Label(String.valueOf(score), new Label.LabelStyle(listStyle));
            scoreLabel.setAlignment(Align.right);
            statisticContent.add(scoreLabel).right().padRight(6);

            // Task types with no guild get no icon cell, so their row has only two cells.
            Static.StaticGuild g = storage.guild.getGuildByTaskId(taskType.data.getId());
            if (g != null) {
                Static.StaticGuildRank rank = null;
                if (aTask != null) {
                    rank = storage.guildRanks.getRankByScore(g.getId(), aTask.getScore());
                }
                // When no rank matches the score, the guild's rank 1 is shown instead; if the
                // score is below that rank's requirement, it turns red and shows progress, for
                // example a score of 3 against a requirement of 10 shows 3/10.
                if (rank == null) {
                    rank = storage.guildRanks.getRank(g.getId(), 1);
                    if (score < rank.getRequiredNumScoreTask()) {
                        scoreLabel.getStyle().fontColor = Color.RED;
                        scoreLabel.setText(score + "/" + rank.getRequiredNumScoreTask());
                    }
                }
                int rankIndex = GuildStorage.getGuildRankFrame(rank);
                statisticContent.add(new Image(icons.get(rankIndex)));
            }

            statisticContent.row();
        }
        return statisticContent;
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.guild.title"));
        // Sets padding as the default for cells added to the content table from here on.
        getContentTable().defaults().pad(6);
        AvatarData avatar = model.player.selectedAvatar;
        if (avatar.hasGuild()) {
            Table tasksContent = null;
            String guildTaskCode = storage.taskType.get(avatar.getGuild().getTaskTypeId()).data.getCode();
            // The devastation, invade and defense codes all use GateTasksWidget over the same
            // tasks list; hunting uses the avatars list, and mine shows the tasks list without a
            // split.
            switch (guildTaskCode) {
                case "devastation":
                    tasksContent = new GateTasksWidget(msg.getTasksList());
                    break;
                case "hunting":
                    tasksContent = new AvatarTasksWidget(msg.getAvatarsList());
                    break;
                case "invade":
                    tasksContent = new GateTasksWidget(msg.getTasksList());
                    break;
                case "defense":
                    tasksContent = new GateTasksWidget(msg.getTasksList());
                    break;
                case "mine":
                    tasksContent = new MineTasksWidget(msg.getTasksList());
                    break;
            }
            getContentTable().add(tasksContent).pad(6).top();
            getContentTable().add(statistic()).minWidth(200).pad(6).right().top();
        } else {
            // Larger padding when the statistics table is the only content.
            getContentTable().add(statistic()).minWidth(200).pad(14).right().top();
        }
    }
}
