/*
 * Card widget for one avatar: a faction name plate, the skin icon under an overlay of treasure-map
 * and guild-rank icons, then a two-column table of statistics. The constructor builds everything
 * from the AvatarData and the shared Storage, Assets and Model singletons. The overlay table is
 * protected, so subclasses can append rows after this constructor has put the icon row at its top.
 */
package com.garririx.game.windows.action;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.GuildStorage;

import packet.Static;

public class AvatarSlot extends Table {

	protected final Assets assets = Assets.getInstance();
	protected final Storage storage = Storage.getInstance();
	protected final Model model = Model.getInstance();

	protected final Color nameColor = Color.valueOf("#F0E9CF");
	protected final Color numColor = Color.valueOf("#EFD774");
	/**
	 * Overlay stacked above the unit icon; its first row holds the treasure and guild icons, and
	 * subclasses add rows beneath it.
	 */
	protected Table tableOfControls;

	protected AvatarData avatar;
	private boolean isRatingSlot;

	public AvatarSlot(AvatarData avatar, boolean isRatingSlot) {
		this.avatar = avatar;
		 this.isRatingSlot = isRatingSlot;
		TextureAtlas eltAtlas = (TextureAtlas) assets.get("entity/entity_elements.atlas");

		Static.StaticFaction faction = storage.faction.get(avatar.fractionId);
		String nameBack = storage.faction.isOseon(faction.getCode()) ? "fraction_back0001" : "fraction_back0002";

		Table nameContainer = new Table();
		nameContainer.setBackground(assets.getNinePatchDrawable(assets.getCommonAtlas(), nameBack, 15, 15, 0, 4));
		Label.LabelStyle styleName = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);

		// While the model reports April Fools' Day, every name reads as Dude plus the level in
		// brackets, for example Dude [12].
		String avatarName = model.isItAprilFoolsDay() ? "Dude [" + avatar.level + "]" :  avatar.getFullName();
		Label name = new Label(avatarName, styleName);

		if (avatar.hasTimeWarp()) {
			// Only type id 2 picks frame 2; any other id, such as 3, falls back to frame 1, giving
			// time_warp_icon0001.
			int warpTypeId = avatar.timeWarpTypeId == 2 ? 2 : 1;
			TextureRegionDrawable drawableTimeWarp = assets.getDrawable(eltAtlas, "time_warp_icon000" + warpTypeId);
			// The icon is added only when the atlas lookup found a region, and it goes before the
			// name in the same row.
			if (drawableTimeWarp.getRegion() != null)
				nameContainer.add(new Image(drawableTimeWarp)).expand().right();
		}
		nameContainer.add(name).expand().top();

		add(nameContainer).minWidth(146f).space(6f).row();

		// ---- Unit icon and control overlay
		tableOfControls = new Table();

		String avatarSkinTag = storage.skins.getOrStd(avatar.skinId, avatar.fractionId).getTag() + "_icon";
		Container<Image> unitImage = new Container<>(new Image(assets.getDrawable(assets.getCommonAtlas(), avatarSkinTag)));
		unitImage.align(Align.top);

		// Stack draws its children in order, so the controls table lies over the skin icon inside
		// the 160 by 136 cell.
		Stack stack = new Stack(unitImage, tableOfControls);
		add(stack).size(160f, 136f).row();

		// Treasure map and guild rank icons
		Table guildContainer = new Table();

		// Any positive treasureId shows the map icon at the top left; zero or below shows nothing.
		if (avatar.treasureId > 0) {
			guildContainer.add(new Image(assets.getDrawable(eltAtlas, "treasure_map_icon")))
				.expand()
				.left()
				.top();
		}

		if (avatar.hasGuild()) {
			// The rank's frame number indexes the regions named guild_icon in the elements atlas,
			// so it must fall within their count.
			int frameOfImage = GuildStorage.getGuildRankFrame(storage.guildRanks.get(avatar.guildRankId));

			TextureRegion region = assets.extractRegions(eltAtlas, "guild_icon").get(frameOfImage);
			// Linear filtering smooths the icon when it is drawn at 0.85 scale; the setting
			// applies to the whole texture, so every other region on that atlas page gets it too.
			region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			Image guildRankImage = new Image(new TextureRegionDrawable(region));
			guildRankImage.setScale(0.85f);

			guildContainer.add(guildRankImage)
				.expand()
				.right()
				.top()
				.padRight(24);
		}

		tableOfControls.add(guildContainer).expand().fillX().top().row();

		// ---- Information
		Table tableOfStats = new Table();
		tableOfStats.defaults().space(2);

		// isRatingSlot only swaps this first row between unit count and experience; the other five
		// rows are always shown.
		if (!isRatingSlot)
			addStatField(tableOfStats, model.lang.get("window.profile.units"), avatar.numUnits, numColor, numColor);
		else
			addStatField(tableOfStats, model.lang.get("window.profile.experiance"), avatar.experience, numColor, numColor);


		addStatField(tableOfStats, model.lang.get("window.profile.wins"), avatar.wins, nameColor, numColor);
		addStatField(tableOfStats, model.lang.get("window.profile.defeats"), avatar.defeats, nameColor, numColor);
		addStatField(tableOfStats, model.lang.get("window.profile.draws"), avatar.draws, nameColor, numColor);
		addStatField(tableOfStats, model.lang.get("window.profile.escapes"), avatar.escape, nameColor, numColor);
		addStatField(tableOfStats, model.lang.get("window.profile.win_streak"), avatar.winsStreak, nameColor, numColor);

		add(tableOfStats);
	}

	/**
	 * Adds one statistic as two cells, the name stretched to the left and the value right-aligned,
	 * then ends the row. Any value type is shown through String.valueOf, and the value label is
	 * returned so a caller could update it.
	 */
	private Label addStatField(Table table, String name, Object value, Color nameColor, Color valueColor) {
		Label.LabelStyle nameStyle = new Label.LabelStyle(assets.getFont().arial14, nameColor);
		table.add(new Label(name, nameStyle)).expandX().fillX().left();

		Label.LabelStyle valueStyle = new Label.LabelStyle(assets.getFont().arialBold14, valueColor);
		Label label = new Label(String.valueOf(value), valueStyle);
		label.setAlignment(Align.right);
		table.add(label).expandX().right().row();

		return label;
	}
}
