package com.garririx.game.battle.units;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.screens.shaker.ShakeAction;
import com.garririx.game.screens.shaker.ShakeHit;

import l1.n_2;

import s1.b_2;
import s1.g_2;
import s1.p_2;

public class UnitHamer extends Unit {

	/**
	 * One horizontal offset per attackIndex 1..5, in steps of 6 * 48 = 288 px. Index 3 stays in
	 * place; index 1 moves 576 px left.
	 */
	private static final Array<n_2> attackAnimationOffset = new Array<n_2>(5);

	static {
		attackAnimationOffset.add(new n_2(-12 * 48, 0));
		attackAnimationOffset.add(new n_2(-6 * 48, 0));
		attackAnimationOffset.add(new n_2(0 * 48, 0));
		attackAnimationOffset.add(new n_2(6 * 48, 0));
		attackAnimationOffset.add(new n_2(12 * 48, 0));
	}

	private static final String TAG = UnitHamer.class.getSimpleName();
	private int attackIndex;
	private n_2 originalPosition;

	private boolean targetDefence;

	private Unit unitTarget;

	private ShakeAction attackShaker = new ShakeHit(new n_2(0.2f, 1), 3, 0.9f);

	public UnitHamer(p_2 skeletonRenderer, s1.n_2 t) {
		super(skeletonRenderer, t);
		originalPosition = new n_2();

		parametrs.setPosition(-96 - 4, 20);
	}

	/**
	 * Unlike the base class, the target's reaction waits until the "attack" animation starts. The
	 * chain ends in a looping "stand".
	 */
	@Override
	public void attack(int attackIndex, Unit unitTarget, boolean defence) {
		soundSystem.fx.play("sound/fx/8. Striker_Hit.mp3");
		this.unitTarget = unitTarget;
		this.targetDefence = defence;
		this.attackIndex = attackIndex;
		state.k(0, "up", false);
		state.a(0, "fly_f_" + attackIndex, false, 0);
		state.a(0, "attack", false, 0);
		state.a(0, "fly_b_" + attackIndex, false, 0);
		state.a(0, "down", false, 0);
		state.a(0, "stand", true, 0);
		isAnimationFinished = false;
	}

	/**
	 * Finishes when "stand" completes rather than when it ends, since end() is left empty here.
	 */
	@Override
	public void complete(b_2.f_2 arg0) {
		if (arg0.a().d().equals("stand")) {
			isAnimationFinished = true;
		}
	}

	@Override
	public void dispose(b_2.f_2 arg0) {
	}

	@Override
	public void end(b_2.f_2 arg0) {
	}

	@Override
	public void event(b_2.f_2 arg0, g_2 arg1) {
		Gdx.app.log(TAG, arg0.toString() + " \n " + arg1.b() + "  \n " + arg1.a().c());
	}

	@Override
	public void interrupt(b_2.f_2 arg0) {
		// Puts the unit back at the position saved when "attack" began.
		if (arg0.a().d().equals("attack")) {
			setPosition(originalPosition.a, originalPosition.b);
		}
	}

	@Override
	public void start(b_2.f_2 arg0) {
		// attackIndex must be 1..5 or get() throws. The position is saved first so interrupt() can
		// restore it.
		if (arg0.a().d().equals("attack")) {
			originalPosition.h(getX(), getY());
			setX(getX() + attackAnimationOffset.get(attackIndex - 1).a);
			setY(getY() + attackAnimationOffset.get(attackIndex - 1).b);
			if (targetDefence) {
				unitTarget.defence();
			}
			else {
				unitTarget.damage();
			}
			attackShaker.reset();
			this.screenShaker.shake(attackShaker);
			if (settings.vibrationInBattle()) {
				Gdx.input.vibrate(100);
			}
		}
	}
}
