/*
 * A unit that plays the base attack, then a beam sound, restarts its ShakePower screen shake and,
 * when enabled in settings, vibrates for 100 ms.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.Gdx;
import com.garririx.game.screens.shaker.ShakeAction;
import com.garririx.game.screens.shaker.ShakePower;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class UnitHavy extends Unit {

	private ShakeAction attackShaker = new ShakePower(4, 0.9f);

	public UnitHavy(SkeletonRenderer skeletonRenderer, SkeletonData t) {
		super(skeletonRenderer, t);
		// Places the stats panel at x -106, y 20 relative to the unit.
		parametrs.setPosition(-96 - 10, 20);
	}

	@Override
	public void attack(int attackIndex, Unit opponent, boolean defence) {
		super.attack(attackIndex, opponent, defence);
		soundSystem.fx.play("sound/fx/10. Hummer_Beam.mp3");
		attackShaker.reset();
		this.screenShaker.shake(attackShaker);
		if (settings.vibrationInBattle()) {
			Gdx.input.vibrate(100);
		}
	}

}
