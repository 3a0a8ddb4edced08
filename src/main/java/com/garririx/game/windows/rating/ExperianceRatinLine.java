/*
 * Builds one player row for the experience rating: a place cell, the name with level tinted by
 * fraction, then the experience right-aligned, in the same 46, 200 and 90 wide columns as the clan
 * row.
 */
package com.garririx.game.windows.rating;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;

public class ExperianceRatinLine extends RatingLine {
	public ExperianceRatinLine(Assets assets, String userName, int level, long fractionId, int experiance, int place) {
		super( assets );
		
		Label.LabelStyle normal = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE ); 
		
		// Any place of 3 or below shows a cup picked by place instead of the number.
		if (place <= 3) {
			//Добавляем кубок
			Image image = new Image(assets.getDrawable(atlas, "rating_cup", place));
			add(new Container(image)).width(46f);
		} else {
			Label label = new Label(String.valueOf(place), normal);
			label.setAlignment( Align.center );
			add(label).width(46f).center();
		}
		
		String playerName = String.format("%s[%d]", userName, level );
		// A copied style keeps the fraction color off the shared style; name Hero at level 12
		// reads Hero[12].
		Label lb = new Label( playerName, new Label.LabelStyle(normal) );
		lb.getStyle().fontColor = colorForFraction(fractionId);
		add(lb).width(200f).padLeft(10f);
		
		lb = new Label( String.valueOf(experiance), normal);
		lb.setAlignment( Align.right );
		add(lb).width(90f);
	}
}
