/*
 * Plays one attack of unit1 on unit2, then calls its callback in each frame where both units
 * report their animations finished.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.garririx.game.battle.units.Unit;

public class UnitAnimationElement extends Actor {

	public UnitAnimationElement(Unit unit1, Unit unit2, boolean deffence) {
		this.unit1 = unit1;
		this.unit2 = unit2;
		this.defence = deffence;
	}

	private Unit unit1;
	private Unit unit2;
	private Runnable callback;

	@Override
	public void act(float delta) {
		if (unit1.isAnimationFinished && unit2.isAnimationFinished) {
			callback.run();
		}
	}

	private boolean defence;

	public void start(Runnable callback) {
		this.callback = callback;
		// Index example: unit1.index 2 and unit2.index 1 give 1 - 2 + 3 = 2, so unit1 plays
		// "attack_2".
		unit1.attack(unit2.index - unit1.index + 3, unit2, defence);
	}
}
