/*
 * Abstract battle unit: a Spine skeleton driven by an AnimationState on track 0 at 0.75 time
 * scale, plus child actors for the stats panel, selection circle, artefact slot and floating
 * damage number. attack, damage and defence each play a one-shot animation, queue a looping
 * "stand" and clear isAnimationFinished. The unit is its own state listener, and end sets that
 * flag again; UnitAnimationElement polls it to sequence attacks. Selection is reference-counted,
 * and activate and deactivate toggle the stats panel and the mouseEnabled flag.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.game.battle.SkeletonDisplayObject;
import com.garririx.game.display.DisplaySkeletonBounds;
import com.garririx.game.maps.entity.AnimatedObject;
import com.garririx.game.screens.shaker.ScreenShaker;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.LocalSettings;
import com.garririx.sound.SoundSystem;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

public abstract class Unit extends SkeletonDisplayObject implements AnimationState.AnimationStateListener {

	private static final String TAG = Unit.class.getSimpleName();
	protected final LocalSettings settings = LocalSettings.getInstance();
	protected final Assets assets = Assets.getInstance();
	protected final SoundSystem soundSystem = SoundSystem.getInstance();
	protected ScreenShaker screenShaker;
	protected final TextureAtlas atlas = assets.get("units/battle_elements.atlas");
	public boolean isDead = false;
	public int lineIndex = -1;
	public boolean mouseEnabled = true;
	/**
	 * Counts outstanding select calls; the circle stays shown until unselect brings the count back
	 * to zero.
	 */
	private int numSelected = 0;
	public UnitData unitData;
	protected Skeleton skeleton;
	protected DisplaySkeletonBounds bounds;
	protected AnimationStateData stateData;
	protected AnimationState state;
	protected UnitParameters parametrs;
	protected AnimatedObject selectionCircle;

	public UnitArtefactSlot artefactSlot;

	public enum UnitState {
		TOP,
		BOTTOM
	}

	public boolean isDieAnimationFinished;

	public boolean isAnimationFinished;
	public int index;
	public UnitState unitState;
	private ArtefactData artefact;

	/**
	 * Each unit builds its own Skeleton, state data and state from t, so poses and timing are per
	 * unit.
	 */
	public Unit(SkeletonRenderer skeletonRenderer, SkeletonData t) {
		super(skeletonRenderer);
		skeleton = new Skeleton(t);
		bounds = new DisplaySkeletonBounds();
		stateData = new AnimationStateData(t);
		state = new AnimationState(stateData);

		state.setTimeScale(0.75f);

		parametrs = new UnitParameters();
		parametrs.pack();
		this.addActor(parametrs);

		Array selectionCircleRegions = assets.extractRegions(atlas, "unit_select");
		// Each frame lasts 0.0417 s, about 24 frames a second, and the animation loops while the
		// circle is attached.
		Animation animation = new Animation<>(0.041666668f, selectionCircleRegions);
		animation.setPlayMode(Animation.PlayMode.LOOP);
		selectionCircle = new AnimatedObject(animation);
		selectionCircle.setPosition(-50, -30);

		artefactSlot = new UnitArtefactSlot();
		artefactSlot.pack();
		artefactSlot.setTouchable(Touchable.enabled);
		artefactSlot.setPosition(50, 86);

		// Actor size comes from the skeleton's bounds at construction; contains and getSize
		// recompute the bounds later.
		bounds.update(skeleton, getX(), getY());
		setSize(bounds.getWidth(), bounds.getHeight());

		// This class implements AnimationStateListener; start() and end() below read the animation name from the
		// entries they are handed.
		state.addListener(this);

		// Both flags start true, so a fresh unit does not hold up an animation element that waits
		// on it.
		isDieAnimationFinished = true;
		isAnimationFinished = true;

		LabelStyle damageLabelStyle = new LabelStyle();
		damageLabelStyle.font = assets.getFont().arialBold25Numbers;
		damage = new Label("", damageLabelStyle);

	}

	@Override
	public void act(float delta) {
		// Advances the Spine state by the frame time; drawSekeleton only applies it.
		state.update(delta);
		super.act(delta);
	}

	public void activate() {
		updateParameters();
		parametrs.setVisible(true);
		mouseEnabled = true;
	}

	/**
	 * The target reacts at once, alongside the attack: defence() when defence is true, otherwise
	 * damage(). Both of these also clear the target's isAnimationFinished.
	 */
	public void attack(int attackIndex, Unit opponent, boolean defence) {
		state.setAnimation(0, "attack_" + attackIndex, false);
		state.addAnimation(0, "stand", true, 0);

		if (defence) {
			opponent.defence();
		}
		else {
			opponent.damage();
		}

		isAnimationFinished = false;
	}

	@Override
	public void complete(AnimationState.TrackEntry entry) {
	}

	/**
	 * Bounds are refreshed from the current pose and position first, so hit tests follow the
	 * animation.
	 */
	public boolean contains(float x, float y) {
		bounds.update(skeleton, getX(), getY());
		return bounds.contains(x, y);
	}

	public void damage() {
		state.setAnimation(0, "damage", false);
		state.addAnimation(0, "stand", true, 0);
		isAnimationFinished = false;
	}

	/**
	 * Also clears the selection count and lineIndex through reset.
	 */
	public void deactivate() {
		reset();
		parametrs.setVisible(false);
		mouseEnabled = false;
	}

	public void defence() {
		// Prefers a "defence" animation and falls back to the "deffence" spelling when the
		// skeleton has none by that name.
		String defAnim = stateData.getSkeletonData().findAnimation("defence") == null ? "deffence" : "defence";
		state.setAnimation(0, defAnim, false);
		state.addAnimation(0, "stand", true, 0);
		isAnimationFinished = false;

		soundSystem.fx.play("sound/fx/11. Hit_into_shield.mp3");
	}

	/**
	 * Queues no "stand" afterwards, and sets isAnimationFinished at once so a waiting animation
	 * element is not held by the death animation.
	 */
	public void die() {
		state.setAnimation(0, "die", false);
		soundSystem.fx.play("sound/fx/12. Unit_death.mp3");
		isAnimationFinished = true;
		isDead = true;
	}

	@Override
	public void dispose(AnimationState.TrackEntry entry) {
	}

	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		// Children are drawn first, so the skeleton appears over the stats panel, circle, slot and
		// damage label.
		super.draw(spriteBatch, parentAlpha);
		drawSekeleton(spriteBatch, state, skeleton);
		// Restores standard alpha blending after the skeleton draw, so later actors do not inherit
		// the blend function it left on the batch.
		spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void end(AnimationState.TrackEntry entry) {
		// Tests animationName, the name recorded by the latest start call, not the name of the
		// entry passed in here.
		if (animationName.equals("stand")) {
			isAnimationFinished = true;
		}
		else if (animationName.equals("die")) {
			isDieAnimationFinished = true;
		}

	}

	@Override
	public void event(AnimationState.TrackEntry entry, Event event) {
		Gdx.app.log(TAG, entry.toString() + " \n " + event.getString() + "  \n " + event.getData().getName());
	}

	/**
	 * @return the artefact
	 */
	public ArtefactData getArtefact() {
		return artefact;
	}

	public DisplaySkeletonBounds getSize() {
		bounds.update(skeleton, getX(), getY());
		return bounds;
	}

	public SkeletonData getSkeletonData() {
		return skeleton.getData();
	}

	public void hideArtefactSlot() {
		artefactSlot.remove();
	}

	@Override
	public void interrupt(AnimationState.TrackEntry entry) {
	}

	/**
	 * Detaches the slot, and clears both the stored artefact data and the slot icon.
	 */
	public void removeArtefact() {
		hideArtefactSlot();
		artefact = null;
		artefactSlot.setArtefact(null);
	}

	/**
	 * Drops every pending selection at once, unlike unselect.
	 */
	public void reset() {
		numSelected = 0;
		lineIndex = -1;
		selectionCircle.remove();
		selectionCircle.stop();
	}

	/**
	 * Each call restarts the circle animation from its first frame and plays the select sound,
	 * even if the unit is already selected.
	 */
	public void select() {
		numSelected++;
		addActor(selectionCircle);
		selectionCircle.stop();
		selectionCircle.play();

		soundSystem.fx.play("sound/fx/13. Select_Unit (train_unit).mp3");
	}

	/**
	 * @param artefact the artefact to set
	 */
	public void setArtefact(ArtefactData artefact) {
		// artefact must be non-null; use removeArtefact to clear it. The slot is not attached
		// here; showArtefactSlot does that.
		artefactSlot.setArtefact(artefact.getType());
		this.artefact = artefact;
	}

	public void setScreenShaker(ScreenShaker screenShaker) {
		this.screenShaker = screenShaker;
	}

	public void showArtefactSlot() {
		addActor(artefactSlot);
	}

	private Label damage;
	public void showDamage(int damagValue) {
		// Cancels any running fade so a new hit restarts the effect; the same label is reused each
		// time.
		damage.clearActions();
		damage.setText(String.valueOf(damagValue));
		// Centres the label on the unit's right edge at y 100; for example, unit width 96 and
		// label width 20 give x 86.
		damage.setPosition(this.getWidth() - damage.getWidth() / 2, 100);
		damage.getColor().a = 1;
		float x = damage.getX();
		float y = damage.getY() + 8;
		// The label rises 8 px over 2 s while fading over 2.2 s. The removal runs after the longer
		// fade ends.
		SequenceAction sequenceAction = Actions.sequence(Actions.parallel(Actions.moveTo(x, y,
				2f, Interpolation.pow4Out), Actions.fadeOut(2.2f,
				Interpolation.pow4Out)), Actions.run(new Runnable() {

			@Override
			public void run() {
				damage.remove();
			}
		}));
		damage.addAction(sequenceAction);
		addActor(damage);
	}

	public void stand() {
		state.setAnimation(0, "stand", true);
	}

	private String animationName;

	@Override
	public void start(AnimationState.TrackEntry entry) {
		animationName = entry.getAnimation().getName();
	}

	@Override
	public String toString() {
		return "Unit [index=" + index + ", positionState=" + unitState + "]";
	}

	public void unselect() {
		numSelected--;
		// Only the unselect that brings the count to zero hides the circle; two selects followed
		// by one unselect leave it shown.
		if (numSelected == 0) {
			selectionCircle.remove();
			selectionCircle.stop();
		}
	}

	public void updateParameters() {
		// Without unitData, the labels keep their previous text.
		if (unitData != null) {
			parametrs.setArmor(unitData.armor);
			parametrs.setDamage(unitData.damage);
			parametrs.setHealth(unitData.health);
		}
	}
}
