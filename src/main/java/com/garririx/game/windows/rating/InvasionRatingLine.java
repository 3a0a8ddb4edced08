/*
 * Builds one row of the invasion rating: a place number, the player name with level tinted by
 * fraction, then the participant's time formatted by TimeUtils.shortWithoutYear and right-aligned.
 */
package com.garririx.game.windows.rating;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;

import packet.Rating;

public class InvasionRatingLine extends RatingLine {

	public InvasionRatingLine(Assets assets, Rating.AvatarInvasionDto participateInvasionDto, int place) {
		super( assets );
		
		Label.LabelStyle normal = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE );
		
		// Unlike the other rating rows, every place, the top three included, shows a plain number
		// and no cup.
		Label label = new Label(String.valueOf(place), normal);
		label.setAlignment( Align.center );
		add(label).width(46f).center();
		
		String playerName = String.format("%s[%d]", participateInvasionDto.getName(), participateInvasionDto.getLevel() );
		// A copied style keeps the fraction color off the shared white style.
		Label lb = new Label( playerName, new Label.LabelStyle(normal) );
		lb.getStyle().fontColor = colorForFraction(participateInvasionDto.getFractionId());
		add(lb).width(200f).padLeft(10f);
		
		lb = new Label( TimeUtils.shortWithoutYear(participateInvasionDto.getTime()), normal);
		lb.setAlignment( Align.right );
		add(lb).width(90f);
	}
}
