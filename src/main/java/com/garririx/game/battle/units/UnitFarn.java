/*
 * A unit that plays the base attack, then a shot sound, restarts its screen shake and, when
 * enabled in settings, vibrates for 100 ms.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.Gdx;
import com.garririx.game.screens.shaker.ShakeAction;
import com.garririx.game.screens.shaker.ShakeHit;

import com.badlogic.gdx.math.Vector2;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class UnitFarn extends Unit {

	private ShakeAction attackShaker = new ShakeHit(new Vector2(0.2f, 1), 3, 0.9f);

	public UnitFarn(SkeletonRenderer skeletonRenderer, SkeletonData t) {
		super(skeletonRenderer, t);
		// Places the stats panel at x -94, y 20 relative to the unit.
		parametrs.setPosition(-96 + 2, 20);
	}

	@Override
	public void attack(int attackIndex, Unit opponent, boolean defence) {
		super.attack(attackIndex, opponent, defence);
		soundSystem.fx.play("sound/fx/9. Blaser_Shot.mp3");
		attackShaker.reset();
		// setScreenShaker must be called before any attack, because screenShaker is used here
		// without a check.
		this.screenShaker.shake(attackShaker);
		if (settings.vibrationInBattle()) {
			Gdx.input.vibrate(100);
		}
	}
}
