package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.graphics.g2d.p_2;
import com.badlogic.gdx.graphics.g2d.s_2;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.game.utils.Assets;

public class TreasureMark extends TpmapEntity {

	private Assets assets = Assets.getInstance();
	private AnimatedObject mark;
	private TreasureData data;
	
	public TreasureMark() {
		p_2 atlas = (p_2) assets.get("maps/map_artefacts.atlas");
		
		a_2<s_2> animation = new
			a_2<s_2>(0.041666668f, assets.extractRegions(atlas, "treasure_mark"));
		animation.e(a_2.b_2.LOOP);
		
		mark = new AnimatedObject(animation);
		// Offsets the mark 5 pixels inside this group.
		mark.setPosition(5,5);
		addActor(mark);
	}
	
	public TreasureData getData() {
		return data;
	}
	
	public int getPosition() {
		// Integer.MIN_VALUE stands for "no data". Callers must not treat it as a tile.
		return (null != data) ? data.position : Integer.MIN_VALUE;
	}

	public void setData(TreasureData data) {
		this.data = data;
	}
	
}
