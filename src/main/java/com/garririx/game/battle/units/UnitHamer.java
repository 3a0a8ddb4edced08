/*
 * A unit whose attack is a chained flight: up, fly_f_N, attack, fly_b_N, down, then a looping
 * stand, where N is the attack index. It replaces the base listener methods. The target's defence
 * or damage starts only when the "attack" animation starts; at that moment the unit jumps sideways
 * by a per-index offset. It returns to its saved position when the next animation interrupts
 * "attack". isAnimationFinished becomes true when a stand loop completes.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.screens.shaker.ShakeAction;
import com.garririx.game.screens.shaker.ShakeHit;

import com.badlogic.gdx.math.Vector2;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public class UnitHamer extends Unit {

	/**
	 * Holds one x offset for each attack index from 1 to 5, in steps of 6 * 48 = 288: -576, -288,
	 * 0, 288 and 576.
	 */
	private static final Array<Vector2> attackAnimationOffset = new Array<Vector2>(5);

	static {
		attackAnimationOffset.add(new Vector2(-12 * 48, 0));
		attackAnimationOffset.add(new Vector2(-6 * 48, 0));
		attackAnimationOffset.add(new Vector2(0 * 48, 0));
		attackAnimationOffset.add(new Vector2(6 * 48, 0));
		attackAnimationOffset.add(new Vector2(12 * 48, 0));
	}

	private static final String TAG = UnitHamer.class.getSimpleName();
	private int attackIndex;
	private Vector2 originalPosition;

	private boolean targetDefence;

	private Unit unitTarget;

	private ShakeAction attackShaker = new ShakeHit(new Vector2(0.2f, 1), 3, 0.9f);

	public UnitHamer(SkeletonRenderer skeletonRenderer, SkeletonData t) {
		super(skeletonRenderer, t);
		originalPosition = new Vector2();

		parametrs.setPosition(-96 - 4, 20);
	}

	@Override
	public void attack(int attackIndex, Unit unitTarget, boolean defence) {
		soundSystem.fx.play("sound/fx/8. Striker_Hit.mp3");
		this.unitTarget = unitTarget;
		this.targetDefence = defence;
		this.attackIndex = attackIndex;
		state.setAnimation(0, "up", false);
		state.addAnimation(0, "fly_f_" + attackIndex, false, 0);
		state.addAnimation(0, "attack", false, 0);
		state.addAnimation(0, "fly_b_" + attackIndex, false, 0);
		state.addAnimation(0, "down", false, 0);
		state.addAnimation(0, "stand", true, 0);
		// The target is not touched here, so its isAnimationFinished may stay true until "attack"
		// starts.
		isAnimationFinished = false;
	}

	@Override
	public void complete(AnimationState.TrackEntry entry) {
		// A looping entry completes at the end of each loop, so this first fires after one full
		// stand cycle.
		if (entry.getAnimation().getName().equals("stand")) {
			isAnimationFinished = true;
		}
	}

	@Override
	public void dispose(AnimationState.TrackEntry entry) {
	}

	@Override
	public void end(AnimationState.TrackEntry entry) {
	}

	@Override
	public void event(AnimationState.TrackEntry entry, Event event) {
		Gdx.app.log(TAG, entry.toString() + " \n " + event.getString() + "  \n " + event.getData().getName());
	}

	@Override
	public void interrupt(AnimationState.TrackEntry entry) {
		if (entry.getAnimation().getName().equals("attack")) {
			// Undoes the sideways jump made in start.
			setPosition(originalPosition.x, originalPosition.y);
		}
	}

	@Override
	public void start(AnimationState.TrackEntry entry) {
		if (entry.getAnimation().getName().equals("attack")) {
			originalPosition.set(getX(), getY());
			// attackIndex must be 1 to 5; for example, index 5 shifts the unit 576 px right, and
			// index 3 does not move it.
			setX(getX() + attackAnimationOffset.get(attackIndex - 1).x);
			setY(getY() + attackAnimationOffset.get(attackIndex - 1).y);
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
