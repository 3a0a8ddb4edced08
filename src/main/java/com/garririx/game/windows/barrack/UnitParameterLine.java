/*
 * Draws one stat row: an icon, a label showing its text followed by the total, an up button and a
 * bar of pips. Each updateParameters call removes the old pips and adds base, tech, upgrade and
 * empty pips in that order to fill 25, placed left to right 11 apart from x 30.
 */
package com.garririx.game.windows.barrack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;

class UnitParameterLine extends Group {

	private Assets assets = Assets.getInstance();
	private TextureAtlas atlas;
	private Label label;
	/**
	 * Public so the window can attach upgrade listeners and enable or disable it.
	 */
	public ImageButton btnUp;
	private Array<Image> parameters;
	private String text;

	public UnitParameterLine(String unitParamIcon, String text) {

		atlas = assets.get("ui/barrack.atlas");

		this.text = text;

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = assets.getFont().arial14;
		labelStyle.fontColor = Color.valueOf("#F0E9CF");

		Image UnitParamIcon = Component.getImage(atlas, unitParamIcon);
		this.addActor(UnitParamIcon);

		label = new Label(text, labelStyle);
		label.setX(30f);
		label.setY(10f);
		this.addActor(label);

		btnUp = Component.getImageButton(atlas, "btn_up");
		btnUp.setX(314f);
		this.addActor(btnUp);

		parameters = new Array<Image>();

	}

	private void addParameters(int quantity, String type) {
		for (int i = 0; i < quantity; i++) {
			Image parameter = Component.getImage(atlas, type);
			parameters.add(parameter);
		}
	}

	/**
	 * Removes pips from the group before clearing the list, so none stay drawn.
	 */
	private void clearParameters() {
		for (Image parameter : parameters) {
			this.removeActor(parameter);
		}
		parameters.clear();
	}
	
	private void displayParameters() {
		int positionX = 30;

		for (Image parameter : parameters) {
			parameter.setX(positionX);
			this.addActor(parameter);
			positionX += 11;
		}
	}

	public void updateParameters(int UnitValue, int unitTechValue, int userUpgradeValue) {
		int total = UnitValue + unitTechValue + userUpgradeValue;

		label.setText(text + total);

		clearParameters();

		addParameters(UnitValue, "red_line_params");
		addParameters(unitTechValue, "yellow_line_params");
		addParameters(userUpgradeValue, "green_line_params");
		// Example: base 10, tech 3 and upgrade 2 give 15, so 10 empty pips; a total above 25 adds
		// no empty pips because the loop does not run.
		addParameters(25 - total, "empty_line_parameter");

		displayParameters();
	}
}
