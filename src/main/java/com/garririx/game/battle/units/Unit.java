package com.garririx.game.battle.units;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

import s1.b_2;
import s1.c_2;
import s1.g_2;
import s1.m_2;
import s1.n_2;
import s1.p_2;

/**
 * Base for battle units. isAnimationFinished stays false from attack, damage or defence until the
 * "stand" animation ends.
 */
public abstract class Unit extends SkeletonDisplayObject implements b_2.c_2 {

	private static final String TAG = Unit.class.getSimpleName();
	protected final LocalSettings settings = LocalSettings.getInstance();
	protected final Assets assets = Assets.getInstance();
	protected final SoundSystem soundSystem = SoundSystem.getInstance();
	protected ScreenShaker screenShaker;
	protected final TextureAtlas atlas = assets.get("units/battle_elements.atlas");
	public boolean isDead = false;
	public int lineIndex = -1;
	public boolean mouseEnabled = true;
	private int numSelected = 0;
	public UnitData unitData;
	protected m_2 skeleton;
	protected DisplaySkeletonBounds bounds;
	protected c_2 stateData;
	protected b_2 state;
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

	public Unit(p_2 skeletonRenderer, n_2 t) {
		super(skeletonRenderer);
		skeleton = new m_2(t);
		bounds = new DisplaySkeletonBounds();
		stateData = new c_2(t);
		state = new b_2(stateData);

		state.n(0.75f);

		parametrs = new UnitParameters();
		parametrs.pack();
		this.addActor(parametrs);

		// 0.041666668 s per frame is 24 frames per second.
		Array selectionCircleRegions = assets.extractRegions(atlas, "unit_select");
		Animation animation = new Animation<>(0.041666668f, selectionCircleRegions);
		animation.setPlayMode(Animation.PlayMode.LOOP);
		selectionCircle = new AnimatedObject(animation);
		selectionCircle.setPosition(-50, -30);

		artefactSlot = new UnitArtefactSlot();
		artefactSlot.pack();
		artefactSlot.setTouchable(Touchable.enabled);
		artefactSlot.setPosition(50, 86);

		bounds.update(skeleton, getX(), getY());
		setSize(bounds.getWidth(), bounds.getHeight());

		// This class implements b_2.c_2; start() and end() below read the animation name from the
		// entries they are handed.
		state.c(this);

		isDieAnimationFinished = true;
		isAnimationFinished = true;

		LabelStyle damageLabelStyle = new LabelStyle();
		damageLabelStyle.font = assets.getFont().arialBold25Numbers;
		damage = new Label("", damageLabelStyle);

	}

	@Override
	public void act(float delta) {
		state.p(delta);
		super.act(delta);
	}

	public void activate() {
		updateParameters();
		parametrs.setVisible(true);
		mouseEnabled = true;
	}

	/**
	 * attackIndex picks the "attack_N" animation. The target's defence or damage reaction starts
	 * at the same moment as the attack.
	 */
	public void attack(int attackIndex, Unit opponent, boolean defence) {
		state.k(0, "attack_" + attackIndex, false);
		state.a(0, "stand", true, 0);

		if (defence) {
			opponent.defence();
		}
		else {
			opponent.damage();
		}

		isAnimationFinished = false;
	}

	@Override
	public void complete(b_2.f_2 arg0) {
	}

	public boolean contains(float x, float y) {
		bounds.update(skeleton, getX(), getY());
		return bounds.contains(x, y);
	}

	public void damage() {
		state.k(0, "damage", false);
		state.a(0, "stand", true, 0);
		isAnimationFinished = false;
	}

	public void deactivate() {
		reset();
		parametrs.setVisible(false);
		mouseEnabled = false;
	}

	public void defence() {
		// Skeletons may spell this animation either way; "deffence" is used when the lookup for
		// "defence" yields null.
		String defAnim = stateData.b().a("defence") == null ? "deffence" : "defence";
		state.k(0, defAnim, false);
		state.a(0, "stand", true, 0);
		isAnimationFinished = false;

		soundSystem.fx.play("sound/fx/11. Hit_into_shield.mp3");
	}

	/**
	 * Marks the animation finished at once, so a waiting UnitAnimationElement does not wait for
	 * the death animation.
	 */
	public void die() {
		state.k(0, "die", false);
		soundSystem.fx.play("sound/fx/12. Unit_death.mp3");
		isAnimationFinished = true;
		isDead = true;
	}

	@Override
	public void dispose(b_2.f_2 arg0) {
	}

	/**
	 * super.draw renders children first, so the skeleton appears over the parameters, selection
	 * circle and damage label. Afterwards the blend function is put back to standard alpha
	 * blending for whatever draws next.
	 */
	@Override
	public void draw(Batch spriteBatch, float parentAlpha) {
		super.draw(spriteBatch, parentAlpha);
		drawSekeleton(spriteBatch, state, skeleton);
		spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void end(b_2.f_2 arg0) {
		// animationName is the name last recorded by start().
		if (animationName.equals("stand")) {
			isAnimationFinished = true;
		}
		else if (animationName.equals("die")) {
			isDieAnimationFinished = true;
		}

	}

	@Override
	public void event(b_2.f_2 arg0, g_2 arg1) {
		Gdx.app.log(TAG, arg0.toString() + " \n " + arg1.b() + "  \n " + arg1.a().c());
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

	public void hideArtefactSlot() {
		artefactSlot.remove();
	}

	@Override
	public void interrupt(b_2.f_2 arg0) {
	}

	public void removeArtefact() {
		hideArtefactSlot();
		artefact = null;
		artefactSlot.setArtefact(null);
	}

	/**
	 * Drops every selection count and hides the circle, however many select() calls came before.
	 */
	public void reset() {
		numSelected = 0;
		lineIndex = -1;
		selectionCircle.remove();
		selectionCircle.stop();
	}

	/**
	 * numSelected counts overlapping selections, and the circle hides only when unselect() brings
	 * it back to 0. Example: two select() calls need two unselect() calls.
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
		// artefact must be non-null; clear it with removeArtefact() instead.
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
	/**
	 * The same Label is reused. Text and alpha are reset here, then the label drifts for 2 s,
	 * fades over 2.2 s and removes itself.
	 */
	public void showDamage(int damagValue) {
		damage.setText(String.valueOf(damagValue));
		damage.setPosition(this.getWidth() - damage.getWidth() / 2, 100);
		damage.getColor().a = 1;
		float x = damage.getX();
		float y = damage.getY() + 8;
		SequenceAction sequenceAction = Actions.sequence(Actions.parallel(Actions.moveBy(x, y,
				2f, l1.g_2.t), Actions.fadeOut(2.2f,
				l1.g_2.t)), Actions.run(new Runnable() {

			@Override
			public void run() {
				damage.remove();
			}
		}));
		damage.addAction(sequenceAction);
		addActor(damage);
	}

	public void stand() {
		state.k(0, "stand", true);
	}

	private String animationName;

	@Override
	public void start(b_2.f_2 arg0) {
		animationName = arg0.a().d();
	}

	@Override
	public String toString() {
		return "Unit [index=" + index + ", positionState=" + unitState + "]";
	}

	public void unselect() {
		numSelected--;
		if (numSelected == 0) {
			selectionCircle.remove();
			selectionCircle.stop();
		}
	}

	/**
	 * Leaves the shown values unchanged while unitData is null.
	 */
	public void updateParameters() {
		if (unitData != null) {
			parametrs.setArmor(unitData.armor);
			parametrs.setDamage(unitData.damage);
			parametrs.setHealth(unitData.health);
		}
	}
}
