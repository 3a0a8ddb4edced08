/*
 * Builds one guild row of a rating table: a place cell, the guild name with level tinted by
 * fraction, the rating, and a rank icon when a rank matches. The rank is found by mapping the
 * row's task type to a static guild in storage, then looking up that guild's rank for the rating
 * score.
 */
package com.garririx.game.windows.rating;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.GuildStorage;

import packet.Rating;
import packet.Static;

public class GuildRatingLine extends RatingLine {
	
	public GuildRatingLine(Storage storage, Assets assets, Rating.GuildRatingDto line, int place) {
		super( assets );
		
		 Label.LabelStyle normal =  new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE );
		
		// Any place of 3 or below shows a cup picked by place.
		if (place <= 3) {
			//Добавляем кубок
			Image image = new Image(assets.getDrawable(atlas, "rating_cup", place));
			add(new Container(image)).width(46f);
		} else {
			Label label = new Label(String.valueOf(place), normal);
			label.setAlignment( Align.center );
			add(label).width(46f).center();
		}
		
		String playerName = String.format("%s[%d]", line.getName(), line.getLevel() );
		Label lb = new Label( playerName,  new Label.LabelStyle(normal) );
		lb.getStyle().fontColor = colorForFraction(line.getFractionId());
		add(lb).width(200f).padLeft(10f);
		
		lb = new Label( String.valueOf(line.getRating()), normal);
		lb.setAlignment( Align.right );
		// The value column is narrower than in the other rows: 58 plus 2 padding plus the 30-wide
		// icon cell makes up the usual 90.
		add(lb).width(58f).padRight(2f);
		
		
		Static.StaticGuild staticGuild = storage.guild.getGuildByTaskId(line.getTaskTypeId());
		Static.StaticGuildRank rank = storage.guildRanks.getRankByScore(staticGuild.getId(), (int)line.getRating());
		// With no matching rank no icon cell is added, so the row ends 30 narrower.
		if(rank != null) {
			add( new Container<Image>( guildIcon(assets, rank) ) ).width( 30f );
		}
	}

    /**
     * Picks the guild_icon frame for the rank from the entity atlas and draws it at 0.8 scale; the
     * linear filter is set on the whole backing texture, so it also affects every other region
     * drawn from that texture.
     */
    protected Image guildIcon(Assets assets, Static.StaticGuildRank rank) {
		int frameNumber = GuildStorage.getGuildRankFrame(rank);

		TextureAtlas atlas = (TextureAtlas) assets.get("entity/entity_elements.atlas");
		TextureRegion region = assets.extractRegions(atlas, "guild_icon").get( frameNumber );
        Texture texture = region.getTexture();
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		Image image = new Image( region );
		image.setScale( 0.8f );
		return image;
	}
}
