/*
 * Renders one treasure-hunter row: a map icon, then the hunter's name and level shown as
 * name[level] and tinted in the hunter's faction colour. The colour string from storage.faction is
 * parsed by Color.valueOf, so it has to be a hex colour string.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;

import packet.Guild;

public class TaskAvatarLine extends Table {
    private Assets assets = Assets.getInstance();
    private Storage storage = Storage.getInstance();

    public TaskAvatarLine(Guild.TreasureHunterInfoDto dto) {
        TextureAtlas atlas = assets.get("ui/common.atlas");
        setBackground(assets.getDrawable(atlas, "task_bg"));
        add(new Image(assets.getDrawable(atlas, "trea_map_icon"))).padLeft(6);
        Color fractionColor = Color.valueOf(storage.faction.getColor(dto.getFractionId()));
        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arialBold14, fractionColor);
        // For example, a hunter named Rex at level 12 shows as Rex[12].
        Label nameLabel = new Label(String.format("%s[%d]", dto.getName(), dto.getLevel()), style);
        nameLabel.setAlignment(Align.left);
        add(nameLabel).expandX().left().padLeft(6);
    }
}
