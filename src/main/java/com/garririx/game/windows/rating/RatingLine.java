/*
 * Base for rating rows: loads the common UI atlas into a field that subclasses use after super,
 * sets the row background and right padding, and maps fraction ids to name colors.
 */
package com.garririx.game.windows.rating;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.game.utils.Assets;

public abstract class RatingLine extends Table {
	
	protected TextureAtlas atlas;

	public RatingLine(Assets assets) {
		atlas = (TextureAtlas) assets.get("ui/common.atlas");
		setBackground( assets.getDrawable(atlas, "rating_line_bg" ) );
		padRight( 6f );
	}
	
	/**
	 * Возвращает цвет для фракции
	 * @param fractionId ИД фракции
	 */
	protected Color colorForFraction(long fractionId) {
		// Fraction 1 gets one color; every other id, 0 included, gets the other.
		String color = fractionId == 1 ? "#2FD1EC" : "#EC2438";
		return Color.valueOf(color);
	}
}
