/*
 * Card for one battle in progress: both fighters' name plates around a separator icon, the start
 * time, and an optional watch button. Pressing watch sends a join request carrying the battle id.
 * The constructor checks the player's selected avatar to decide whether the button appears.
 */
package com.garririx.game.windows.action;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.BattleMarkData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import packet.Static;

public class BattleWidget extends Table {

	private final Assets assets = Assets.getInstance();
	private final Storage storage = Storage.getInstance();
	private final Model model = Model.getInstance();

	public BattleWidget(final BattleMarkData data) {
		TextureAtlas commonAtlas = assets.getCommonAtlas();

		defaults().space(6);

		Table nameContainer1 = new Table();
		// Each plate's background follows that fighter's faction through getNameBackground, so the
		// two plates can use different frames.
		nameContainer1.setBackground(assets.getNinePatchDrawable(assets.getCommonAtlas(), getNameBackground(data.avatar1.fractionId), 15, 15, 0, 4));
		Label.LabelStyle styleName = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
		nameContainer1.add(new Label(data.avatar1.getFullName(), styleName)).expand().top();
		add(nameContainer1).width(146f).space(6f).row();

		add(new Image(assets.getDrawable(commonAtlas, "element_icon0003"))).expandX().row();

		Table nameContainer2 = new Table();
		nameContainer2.setBackground(assets.getNinePatchDrawable(assets.getCommonAtlas(), getNameBackground(data.avatar2.fractionId), 15, 15, 0, 4));
		nameContainer2.add(new Label(data.avatar2.getFullName(), styleName)).expand().top();
		add(nameContainer2).width(146f).space(6f).row();

		Table wgtInfo = new Table();
		Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));
		// The caption and the value share one row. The caption uses the AvatarSlot name colour on
		// the left, and the start time uses the number colour on the right, formatted without the
		// year.
		wgtInfo.add(new Label("Начало: ", labelStyle)).expandX().left();

		labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#EFD774"));
		wgtInfo.add(new Label(TimeUtils.shortWithoutYear(data.timeStart.getTime() ), labelStyle)).expandX().right();

		add(wgtInfo).row();

		AvatarData avatar = model.player.selectedAvatar;
		PlanetData planet = storage.planet.get(avatar.planetId);
		// Watch is offered only when the selected avatar is an admin, or is on a home planet or on
		// Eris; otherwise the card ends after the start time.
		if (avatar.isAdmin() || storage.planet.isHomePlanet(planet) || storage.planet.isEris(planet)) {
			TextButton watchBtn = new TextButton("Смотреть", assets.getUi().yellowButtonStyle);
			watchBtn.addListener(new ChangeListener() {
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					Commander.getInstance().BattleActionJoin(data.id);
				}
			});
			add(watchBtn).expand().bottom();
		}
	}

	/**
	 * Same rule as the AvatarSlot name plate: Oseon factions get fraction_back0001 and all others
	 * get fraction_back0002.
	 */
	private String getNameBackground(long fractionId) {
		Static.StaticFaction faction = storage.faction.get(fractionId);
		return storage.faction.isOseon(faction.getCode()) ? "fraction_back0001" : "fraction_back0002";
	}
}
