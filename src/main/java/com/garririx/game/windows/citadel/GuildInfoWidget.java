/*
 * Shows a guild's entry terms to an avatar that is not a member: the name, a task description, and
 * one row with the action bonus, the task score against the first rank's requirement, the minimum
 * level and the entry fee. The constructor builds the labels once, and setGuild refills them for
 * any guild, so CitadelWindow reuses one instance across guilds. Each requirement value turns
 * green when the avatar meets it and red when it does not.
 */
package com.garririx.game.windows.citadel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.TaskTypeData;

import java.util.List;

import packet.Guild;
import packet.Static;

/**
 * Представление ордена
 */
public class GuildInfoWidget extends GuildWidget {
    private Assets assets;
    private Model model;
    private Storage storage;

    public GuildInfoWidget(Assets assets) {
        this.assets = assets;
        this.model = Model.getInstance();
        this.storage = Storage.getInstance();
        TextureAtlas commonAtlas = (TextureAtlas) assets.get("ui/common.atlas");

        // These cell defaults apply to every row added below, aligning it left and top with a 10px
        // indent.
        defaults().expand().left().top().padLeft(10).padTop(6);
        setBackground(assets.getNinePatchDrawable(commonAtlas, "guild_bg", 1, 1, 2, 2));

        Label.LabelStyle lbStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
        name = new Label("", lbStyle);
        add(name).row();

        lbStyle = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        description = new Label("", lbStyle);
        description.setWrap(true);
        add(description).width(430).row();


        lbStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);

        Table table = new Table();
        // Captions and values are added without row(), so all four pairs sit in a single row.
        table.defaults().expand().left();
        table.add(new Label("Действие:", new Label.LabelStyle(lbStyle)));
        // Each label gets its own copy of the style, because setGuild recolors fontColor per label
        // and a shared style would recolor all of them.
        actionValue = new Label("", new Label.LabelStyle(lbStyle));
        actionValue.getStyle().fontColor = Color.valueOf("#EFD774");
        table.add(actionValue);
        table.add(new Label("Заданий:", new Label.LabelStyle(lbStyle)));
        tasksValue = new Label("", new Label.LabelStyle(lbStyle));
        table.add(tasksValue);
        table.add(new Label("Доступ:", new Label.LabelStyle(lbStyle)));
        levelValue = new Label("", new Label.LabelStyle(lbStyle));
        table.add(levelValue);
        table.add(new Label("Взнос:", new Label.LabelStyle(lbStyle)));
        enterPriceValue = new Label("", new Label.LabelStyle(lbStyle));
        table.add(enterPriceValue);

        add(table).expand().padBottom(6).fill();

    }

    @Override
    public void setGuild(Static.StaticGuild guild, AvatarData avatarData) {
        name.setText(guild.getName());


        TaskTypeData taskType = storage.taskType.get(guild.getTaskTypeId());
        List<Static.StaticGuildRank> guildRanks = storage.guildRanks.getRanksByGuildId(guild.getId());
        // The entry requirements come from the first rank in the guild's rank list.
        Static.StaticGuildRank firstRank = guildRanks.get(0);

        // Действие
        actionValue.setText(storage.guildRanks.getModif(taskType, firstRank));

        // Заданий
        Guild.AvatarTaskDto task = avatarData.getTask(guild.getTaskTypeId());
        int count = task == null ? 0 : task.getScore();
        tasksValue.setText(count + "/" + firstRank.getRequiredNumScoreTask());
        // A score of 3 against 10 required shows 3/10 in red, and 10/10 turns green, matching the
        // check that enables the join button.
        tasksValue.getStyle().fontColor = count < firstRank.getRequiredNumScoreTask() ? Color.RED : Color.GREEN;

        // Доступ
        levelValue.setText(guild.getMinLevel() + " ур.");
        // Red while the avatar's level is below the guild's minimum level.
        levelValue.getStyle().fontColor = avatarData.level < guild.getMinLevel() ? Color.RED : Color.GREEN;

        // Взнос
        int entryPrice = storage.guild.calcEntryPrice(guild, avatarData.level);
        enterPriceValue.setText(String.valueOf(entryPrice));
        // The fee is computed for the avatar's current level and is red while energy is below it.
        // It is the same amount CitadelWindow passes to checkEnergy before joining.
        enterPriceValue.getStyle().fontColor = avatarData.energy < entryPrice ? Color.RED : Color.GREEN;


        description.setText(model.lang.get("window.citadel.guild.desc." + taskType.data.getCode()));
    }

    private Label name, description;
    private Label actionValue, tasksValue, levelValue, enterPriceValue;
}
