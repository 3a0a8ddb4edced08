/*
 * Shows the selected avatar's progress inside its own guild: a score bar between the icons and
 * bonus texts of two adjacent ranks. The constructor reads the avatar's guild, rank, next rank and
 * task type from the model once and keeps them, and setGuild then fills in the name, description
 * and score. Because of this snapshot, CitadelWindow checks guildId and builds a new instance when
 * the avatar's guild no longer matches.
 */
package com.garririx.game.windows.citadel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.TaskTypeData;

import packet.Guild;
import packet.Static;

/**
 * Прогресс аватара в его ордене
 */
public class GuildProgressWidget extends GuildWidget {
    private Assets assets;
    private Storage storage;
    private Model model;

    /**
     * The guild this widget was built for, which CitadelWindow reads to decide whether the widget
     * can be reused.
     */
    public long guildId;
    private Label name;
    private Label description;
    private ProgressBar progressBar;
    private Label tasks;

    private Static.StaticGuildRank currentRank;
    private Static.StaticGuildRank nextRank;

    /**
     * Тип задания ордена аватара
     */
    private TaskTypeData taskType;

    public GuildProgressWidget(Assets assets) {
        this.assets = assets;
        this.storage = Storage.getInstance();
        this.model = Model.getInstance();


        TextureAtlas commonAtlas = (TextureAtlas) assets.get("ui/common.atlas");
        AvatarData avatarData = model.player.selectedAvatar;
        guildId = avatarData.guildId;
        defaults().expand().left().top().padLeft(10).padTop(6);
        setBackground(assets.getNinePatchDrawable(commonAtlas, "guild_bg", 1, 1, 2, 2));

        Label.LabelStyle lbStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
        name = new Label("", lbStyle);
        add(name).row();

        lbStyle = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        description = new Label("", lbStyle);
        description.setWrap(true);
        add(description).width(430).row();

        ProgressBar.ProgressBarStyle pbs = new ProgressBar.ProgressBarStyle();
        pbs.background = assets.getNinePatchDrawable(commonAtlas, "progress_bg", 2, 2, 1, 1);
        pbs.knobBefore = assets.getNinePatchDrawable(commonAtlas, "progress_line", 0, 30, 0, 0);
        // The bar ranges from 0 to 1 in steps of 0.01, so setGuild passes the fraction of the way
        // from one rank to the next.
        progressBar = new ProgressBar(0, 1, 0.01f, false, pbs);
        progressBar.setValue(0);

        tasks = new Label("", new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE));
        tasks.setAlignment(Align.center);

        // The Stack draws the centered score label on top of the bar.
        Stack s = new Stack();
        s.addActor(progressBar);
        s.addActor(tasks);

        Table t = new Table();
        currentRank = avatarData.getGuildRank();
        // A null next rank means the avatar already holds the last rank.
        nextRank = storage.guildRanks.getNextGuildRank(avatarData.guildId, avatarData.getGuildRank().getRank());
        // На последнем ранге показывается переход с предыдущего ранга на текущий
        if (nextRank == null) {
            // At a final rank 5, for example, the pair becomes rank 4 to rank 5, so the bar covers
            // the last step.
            currentRank = storage.guildRanks.getRank(avatarData.guildId, currentRank.getRank() - 1);
            nextRank = avatarData.getGuildRank();
        }

        // Fixed here from the avatar's guild, and setGuild uses it for the description rather than
        // the task type of the guild passed in.
        taskType = storage.taskType.get(avatarData.getGuild().getTaskTypeId());

        t.add(getGuildIcon(assets, currentRank));
        t.add(s).width(200).top().padTop(3).padLeft(8).padRight(8);
        t.add(getGuildIcon(assets, nextRank)).row();

        lbStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774"));
        // The text under each icon is the task type's modifier at that rank.
        t.add(new Label(storage.guildRanks.getModif(taskType, currentRank), lbStyle));
        t.add(new Label("Ход выполнения заданий", new Label.LabelStyle(assets.getFont().arial14, Color.WHITE))).top();
        t.add(new Label(storage.guildRanks.getModif(taskType, nextRank), lbStyle));


        add(t).center().padBottom(6);


    }

    @Override
    public void setGuild(Static.StaticGuild guild, AvatarData avatarData) {
        name.setText(guild.getName());
        description.setText(model.lang.get("window.citadel.guild.progress." + taskType.data.getCode()));

        Guild.AvatarTaskDto task = avatarData.getTask(guild.getTaskTypeId());

        // The score is shown against the next rank's requirement, not against the step size.
        tasks.setText(task.getScore() + "/" + nextRank.getRequiredNumScoreTask());

        float score = nextRank.getRequiredNumScoreTask() - currentRank.getRequiredNumScoreTask();
        float curr = task.getScore() - currentRank.getRequiredNumScoreTask();
        // This is the position within the step between the two ranks' requirements: with 10 and 30
        // required and a score of 16, the value is (16 - 10) / (30 - 10) = 0.3.
        progressBar.setValue(curr / score);
    }
}
