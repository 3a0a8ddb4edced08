/*
 * Common base for the two guild panels that CitadelWindow swaps in. It is a Table that setGuild
 * fills from a guild and an avatar, plus a helper that turns a guild rank into its icon. The
 * helper uses the frame index from GuildStorage to pick one of the guild_icon regions in the
 * entity atlas.
 */
package com.garririx.game.windows.citadel;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.guild.GuildStorage;

import packet.Static;

public abstract class GuildWidget extends Table {
    protected Image getGuildIcon(Assets assets, Static.StaticGuildRank rank) {
        int frame = GuildStorage.getGuildRankFrame(rank);
        TextureRegion region = assets.extractRegions((TextureAtlas) assets.get("entity/entity_elements.atlas"), "guild_icon")
                .get(frame);
        return new Image(region);
    }

    abstract void setGuild(Static.StaticGuild guild, AvatarData avatarData);
}
