/*
 * A button laid out as a centered label on the left and a fitted icon on the right, taking its
 * background and icon from an ImageTextButtonStyle. Its size is fixed to the preferred size at
 * construction. Each draw recolors the label to match the current button state.
 */
package com.garririx.game.windows.workshop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class WorkshopImageButton extends Button {
	private final Image image;
	private Label label;
	private ImageTextButton.ImageTextButtonStyle style;

	public WorkshopImageButton(String text, ImageTextButton.ImageTextButtonStyle style) {
		super(style);
		this.style = style;

		defaults().space(3);
		image = new Image(style.imageUp);
		image.setScaling(Scaling.fit);
		// The label gets its own LabelStyle, so draw can change its color without touching other
		// labels.
		label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
		label.setAlignment(Align.center);
		add(label).expandX();
		add(image).padRight(4).padBottom(2);
		setStyle(style);
		setSize(getPrefWidth(), getPrefHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Priority is disabled, pressed, checked, hover, then normal, and a state with a null
		// color is skipped; for example, a checked and hovered button with no checkedOverFontColor
		// uses checkedFontColor.
		Color fontColor;
		if (isDisabled() && style.disabledFontColor != null)
			fontColor = style.disabledFontColor;
		else if (isPressed() && style.downFontColor != null)
			fontColor = style.downFontColor;
		else if (isChecked() && style.checkedFontColor != null)
			fontColor = (isOver() && style.checkedOverFontColor != null
					? style.checkedOverFontColor
					: style.checkedFontColor);
		else if (isOver() && style.overFontColor != null)
			fontColor = style.overFontColor;
		else
			fontColor = style.fontColor;

		if (fontColor != null) label.getStyle().fontColor = fontColor;

		super.draw(batch, parentAlpha);
	}
}
