/*
 * Map entity showing a looping treasure-mark animation from the map artefacts atlas, and holding
 * the TreasureData whose position it reports.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.game.utils.Assets;

public class TreasureMark extends TpmapEntity {

	private Assets assets = Assets.getInstance();
	private AnimatedObject mark;
	private TreasureData data;
	
	public TreasureMark() {
		TextureAtlas atlas = (TextureAtlas) assets.get("maps/map_artefacts.atlas");
		
		// 0.041666668 seconds is 1/24 second per frame, about 24 frames per second.
		Animation<TextureRegion> animation = new
			Animation<TextureRegion>(0.041666668f, assets.extractRegions(atlas, "treasure_mark"));
		animation.setPlayMode(Animation.PlayMode.LOOP);
		
		mark = new AnimatedObject(animation);
		// Offsets the mark 5 pixels right and 5 up inside this group.
		mark.setPosition(5,5);
		addActor(mark);
	}
	
	public TreasureData getData() {
		return data;
	}
	
	public int getPosition() {
		// Returns Integer.MIN_VALUE while no data has been set.
		return (null != data) ? data.position : Integer.MIN_VALUE;
	}

	public void setData(TreasureData data) {
		this.data = data;
	}
	
}
