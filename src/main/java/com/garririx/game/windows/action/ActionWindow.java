/*
 * Window that shows one horizontal, scrollable strip of avatar cards with action buttons, followed
 * by cards for running battles. The constructor only stores the two lists. openHandler builds the
 * widgets from those lists, so they must be filled before the window opens.
 */
package com.garririx.game.windows.action;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.BattleMarkData;
import com.garririx.game.windows.DefaultWindow;

public class ActionWindow extends DefaultWindow {

	private final Model model;

	private Array<AvatarData> avatars;
	private Array<BattleMarkData> battles;

	private Table content;
	private ScrollPane scrollPane;


	public ActionWindow(Array<AvatarData> avatars, Array<BattleMarkData> battles) {
		super("");
		model = Model.getInstance();
		this.avatars = avatars;
		this.battles = battles;
	}

	@Override public void closeHandler() {
		super.closeHandler();
	}

	/**
	 * Builds a fresh widget tree on every open. Nothing calls row() on content, so every card
	 * lands in a single row. Each card takes 160 px plus a 10 px left pad, so five avatars need
	 * 850 px and scroll inside the 640 by 300 pane.
	 */
	@Override public void openHandler() {
		setTitle(model.lang.get("window.action"));

		Table panel = new Table();
		getContentTable().add(panel)
			.expand()
			.left()
			.pad(10, 20, 10, 20)
			.top();

		content = new Table();
		content.align(Align.left);
		addActor(content);

		// Fill content
		for (AvatarData avatar : avatars) {
			AvatarSlotWithButton avatarSlot = new AvatarSlotWithButton(avatar);
			content.add(avatarSlot).width(160f).padLeft(10f).left();
		}

		for (BattleMarkData battle : battles) {
			content.add(new BattleWidget(battle)).height(230f).width(160f).padLeft(10f).left().top();;
		}

		scrollPane = new ScrollPane(content);
		scrollPane.layout();
		Table  tableRatings = new Table();
		tableRatings.add(scrollPane).size(640f, 300f).expand().top();

		panel.add(tableRatings).grow().left().top();
	}
}
