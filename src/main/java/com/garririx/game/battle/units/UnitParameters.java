/*
 * A three-row stats panel for a unit, where each row is a number label followed by its icon:
 * damage, then armor, then health. The setters replace a label's text with the given int, and Unit
 * fills them from its UnitData.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.garririx.game.utils.Assets;

public class UnitParameters extends Table {

	private final Assets assets = Assets.getInstance();

	private Label damage;
	private Label armor;
	private Label health;
	private final TextureAtlas atlas = assets.get("units/battle_elements.atlas");

	public UnitParameters() {
		// A nine-patch with 3 px fixed borders on each side, so only the centre stretches with the
		// table.
		NinePatch background = new NinePatch(atlas.findRegion("parameters_bg"), 3, 3, 3, 3);
		this.setBackground(new NinePatchDrawable(background));
		LabelStyle labelStyle = new LabelStyle(assets.get("Verdana-Bold_14.ttf", BitmapFont.class), Color.WHITE);
		// Labels start as "00", and Unit packs the panel with this text, so its initial size fits
		// two digits.
		damage = new Label("00", labelStyle);
		add(damage).pad(4);
		Image damageIcon = new Image(new TextureRegionDrawable(atlas.findRegion("damage_icon")));
		// row() ends each label-and-icon pair, which stacks the three pairs vertically.
		add(damageIcon).row();
		armor = new Label("00", labelStyle);
		add(armor).pad(4);
		Image armorIcon = new Image(new TextureRegionDrawable(atlas.findRegion("armor_icon")));
		add(armorIcon).row();
		health = new Label("00", labelStyle);
		add(health).pad(4);
		Image healthIcon = new Image(new TextureRegionDrawable(atlas.findRegion("health_icon")));
		add(healthIcon);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Sets standard alpha blending before drawing, since an earlier skeleton draw may have
		// left another blend function on the batch.
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		super.draw(batch, parentAlpha);
	}

	public void setArmor(int armor) {
		this.armor.setText(String.valueOf(armor));
	}

	public void setDamage(int damage) {
		this.damage.setText(String.valueOf(damage));
	}

	public void setHealth(int health) {
		this.health.setText(String.valueOf(health));
	}

}
