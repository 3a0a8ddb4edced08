/*
 * Places a battle marker image on the map: the battle's map index becomes a grid cell and then
 * pixels, 10 pixels in from the cell corner, with priority 6 where avatars use 10.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.garririx.domain.avatar.BattleMarkData;
import com.garririx.game.maps.Tpmap;

import com.badlogic.gdx.math.GridPoint2;

public class BattleFlag extends TpmapEntity {

	public BattleMarkData battle;

	public BattleFlag(BattleMarkData battle, TextureRegion textureRegion) {
		this.battle = battle;
		Image shadow = new Image(textureRegion);
		addActor(shadow);
		GridPoint2 position = Tpmap.getPosition(battle.position);
		setPosition(position.x * Tpmap.TILE_WIDTH + 10, position.y * Tpmap.TILE_HEIGHT + 10);
		setPriority(6);
	}
}
