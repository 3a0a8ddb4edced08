/*
 * A table that shows a slot background with one artefact icon inside. The icons are built once
 * from the atlas regions named icon_artefact, and setArtefact picks one of them by the artefact
 * type's code string.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.utils.Assets;
import com.garririx.storage.avatar.ArtefactType;

public class UnitArtefactSlot extends Table {

	private final Assets assets = Assets.getInstance();

	private final TextureAtlas atlas = this.assets.get("units/battle_elements.atlas");
	/**
	 * setArtefact indexes this list in the order extractRegions returns the regions; the four
	 * known codes map to positions 0 to 3.
	 */
	private Array<Drawable> icons = new Array<Drawable>();
	/**
	 * Иконка отображаемого артифейкта
	 */
	private Image currentIcon;

	public UnitArtefactSlot() {
		super();
		this.setBackground(new TextureRegionDrawable(atlas.findRegion("unit_artefact_slot0001")));
		Array<TextureRegion> regions = assets.extractRegions(atlas, "icon_artefact");
		for (TextureRegion region : regions) {
			this.icons.add(new TextureRegionDrawable(region));
		}
		currentIcon = new Image();
		// The icon ignores touches, so hits land on the slot table itself.
		currentIcon.setTouchable(Touchable.disabled);
		this.add(currentIcon);
	}

	/**
	 * Установить артифейкт
	 */
	public void setArtefact(ArtefactType artefactData) {
		// Null clears the icon; an unrecognised code leaves the previous icon in place.
		if (artefactData == null) {
			this.currentIcon.setDrawable(null);
			return;
		}

		switch (artefactData.code) {
		case "dynamic_shield":
			this.currentIcon.setDrawable(this.icons.get(0));
			break;
		case "double_power":
			this.currentIcon.setDrawable(this.icons.get(1));
			break;
		case "heal":
			this.currentIcon.setDrawable(this.icons.get(2));
			break;
		case "dead_ray":
			this.currentIcon.setDrawable(this.icons.get(3));
			break;
		}
	}
}
