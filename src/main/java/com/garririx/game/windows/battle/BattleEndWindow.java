/*
 * Shows a participant's battle results in a window. The constructor stores the battle and its
 * result and resolves the atlases. openHandler then builds the content: an animated result icon
 * and label chosen by comparing the selected avatar's id with the winner and loser ids, a reward
 * row of energy, experience and one cell per artefact, and the count of surviving units. When
 * fewer than 3 units remain outside the tutorial, it adds an offer to restore the army. That
 * button registers a one-shot listener for the UpdateUnits command and then requests the purchase.
 */
package com.garririx.game.windows.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.battle.BattleData;
import com.garririx.game.managers.UnitManager;
import com.garririx.game.windows.AnimatedActor;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Battle;
import packet.Transport;
import com.badlogic.gdx.utils.Align;

public class BattleEndWindow extends DefaultWindow
{
	private TextureAtlas profileAtlas;
	private TextureAtlas commonAtlas;

	private BattleData battle;
	private Battle.BattleResultDto resultData;

	public BattleEndWindow (BattleData battle)
	{
		// assets, model and storage are not declared here and come from DefaultWindow.
		profileAtlas = (TextureAtlas) assets.get("ui/profile.atlas");
		commonAtlas = assets.getCommonAtlas();

		this.battle = battle;
		this.resultData = battle.battleResult;
	}

	/**
	 * Stacks the energy icon over a slot frame and shows the amount below with an "x" prefix; for
	 * example, energy 5 displays "x5".
	 */
	private Table energy ()
	{
		Stack s = new Stack();
		s.add(new Image(profileAtlas.findRegion("slot")));
		s.add(new Container<Image>(new Image(commonAtlas.findRegion("energy_icon"))));

		Label.LabelStyle lackText = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("EFD774"));
		Table table = new Table();
		table.add(s).row();
		table.add(new Label("x" + resultData.getEnergy(), lackText));

		return table;
	}

	private Table reward ()
	{
		Table t = new Table();

		final Label.LabelStyle lackText = new Label.LabelStyle();
		lackText.font = assets.getFont().arialBold14;
		lackText.fontColor = Color.valueOf("#F0E9CF");
		t.add(new Label(model.lang.get("window.battle_end.result"), lackText)).expandX().row();

		TextureAtlas atlas = assets.getWindowAtlas();

		Table rewardTable = new Table();
		rewardTable.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 6, 6, 6, 6));
		rewardTable.defaults().space(6);

		rewardTable.add(energy());
		rewardTable.add(xp());

		final Label.LabelStyle lackText2 = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("EFD774"));

		for (Battle.ArtefactRewardDto artefact : resultData.getArtefactsList())
		{
			// The artefact type is resolved through storage by id. Any code not matched below
			// keeps the "dead_ray_icon" fallback.
			String code = storage.artefactType.get(artefact.getArtefactTypeId()).code;
			String imgName = "dead_ray_icon";

			switch (code)
			{
				case "heal":
					imgName = "heal_icon";
					break;
				case "dynamic_shield":
					imgName = "dynamic_shield_icon";
					break;
				case "double_power":
					imgName = "double_power_icon";
					break;
			}

			Table at = new Table();
			at.add(new Image(profileAtlas.findRegion(imgName))).row();
			at.add(new Label("x" + artefact.getCount(), lackText2));

			rewardTable.add(at);
		}

		t.add(rewardTable).padTop(6).padBottom(6);
		return t;
	}

	private Table xp ()
	{
		Stack s = new Stack();
		s.add(new Image(profileAtlas.findRegion("slot")));
		s.add(new Container<Image>(new Image(commonAtlas.findRegion("xp"))));

		Label.LabelStyle lackText = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("EFD774"));
		Table table = new Table();
		table.add(s).row();
		// Unlike the energy cell, experience is shown as a bare number with no "x" prefix.
		table.add(new Label("" + resultData.getExp(), lackText));

		return table;
	}

	@Override
	public void openHandler ()
	{
		setTitle(model.lang.get("window.battle_end"));

		TextureAtlas atlasCommon = (TextureAtlas) assets.get("ui/common.atlas");

		AvatarData selectedAvatar = model.player.selectedAvatar;

		String text;
		Animation animation;
		int padIcon;

		// The winner is checked first. An avatar matching neither id falls through to the draw
		// branch. padIcon shifts each animation horizontally by its own amount.
		if (selectedAvatar.id == resultData.getWinnerId())
		{
			text = model.lang.get("window.battle_end.win");
			padIcon = 24;
			// 1/12 s per frame plays at 12 frames per second. NORMAL mode plays once and holds the
			// last frame.
			animation = new Animation<>(1f / 12, assets.extractRegions(atlasCommon, "result_win_icon"));
		}
		else if (selectedAvatar.id == resultData.getLoserId())
		{
			text = model.lang.get("window.battle_end.defeat");
			padIcon = 62;
			animation = new Animation<>(1f / 12, assets.extractRegions(atlasCommon, "result_defeat_icon"));
		}
		else
		{
			text = model.lang.get("window.battle_end.draw");
			padIcon = 36;
			animation = new Animation<>(1f / 12, assets.extractRegions(atlasCommon, "result_draw_icon"));
		}

		animation.setPlayMode(Animation.PlayMode.NORMAL);
		final AnimatedActor animatedActor = new AnimatedActor(animation);

		Container iconContainer = new Container<>(animatedActor);
		iconContainer.clip();
		getContentTable().add(new Container(iconContainer)).height(126).left().padLeft(padIcon).bottom().expandX().row();

		final Label.LabelStyle lackText = new Label.LabelStyle();
		lackText.font = assets.getFont().centryGothicBold20;
		lackText.fontColor = Color.valueOf("#EFD774");

		Label label = new Label(text, lackText);
		getContentTable().add(label).expandX().row();

		getContentTable().add(reward()).expandX().padTop(6).row();

		int unitsLeft = 0;

		// A loser always sees 0 units left, however many of its units survived.
		if (selectedAvatar.id != resultData.getLoserId())
		{
			unitsLeft = battle.getNumAliveUnits();
		}

		final Label.LabelStyle lackTextt = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));
		Label text1 = new Label(model.lang.get("window.battle_end.units_left"), lackTextt);

		final Label.LabelStyle lackText4 = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774"));
		final Label unitLeftNum = new Label(String.valueOf(unitsLeft), lackText4);
		unitLeftNum.setAlignment(Align.right);

		Table table = new Table();
		table.add(text1).expandX().left();
		table.add(unitLeftNum).expandX().right();
		getContentTable().add(table).expandX().width(160).row();

		// Example: 2 units left outside the tutorial shows the restore offer, while 3 left only
		// adds bottom padding.
		if (unitsLeft >= 3 || selectedAvatar.inTutorial())
		{
			getContentTable().padBottom(10);
		}
		else
		{
			Label text2 = new Label(model.lang.get("window.battle_end.restore_army_question"), lackText4);
			text2.setWrap(true);
			text2.setAlignment(Align.center);

			Table table1 = new Table();
			table1.add(new Image(commonAtlas.findRegion("unit_star"))).top();
			table1.add(text2).width(197);
			table1.add(new Image(commonAtlas.findRegion("unit_star"))).top();
			getContentTable().add(table1).expandX().padTop(10).padBottom(10);

			final TextButton buyUnits = new TextButton(model.lang.get("window.barrack.buy_now"), assets.getUi().buyButtonStyle);
			buyUnits.addListener(new ClickListener()
			{
				@Override
				public void clicked (InputEvent event, float x, float y)
				{
					// Stops a second purchase request once the listener below has disabled the
					// button.
					if (buyUnits.isDisabled()) return;
					MessageListener unitsRestore = new MessageListener() {
						@Override
						public void handleMessage (int type, Object o, Transport.Packet p)
						{
							// Removing itself on the first UpdateUnits message makes the listener
							// one-shot. It is registered before buyUnits() so the reply cannot
							// arrive before anything is listening.
							model.removeListeners(this);
							// Writes 3 directly and does not read the count from the incoming
							// packet.
							unitLeftNum.setText("3");
							buyUnits.setDisabled(true);
						}
					};

					model.addListener(unitsRestore, Cmd.UpdateUnits.getCode());
					UnitManager.buyUnits();
				}
			});

			getButtonTable().add(buyUnits);
			getButtonTable().padBottom(6);
		}
	}
}
