/*
 * Builds an independent Spine skeleton and animation state from a Unit's skeleton data, copies its
 * time scale, and listens to its own animation state. attack picks one of two styles fixed at
 * construction. The hammer style, chosen when the data has a fly_f_1 animation, queues a fly-out,
 * strike and return sequence, then applies the hit and a sideways jump when the strike starts. The
 * standard style plays one attack clip and applies the hit at once. Listener callbacks set
 * isAnimationFinished once the looping stand is reached, and act advances the state while draw
 * renders at a combined alpha.
 */
package com.garririx.game.battle.units;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.battle.SkeletonDisplayObject;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Skeleton copy of a unit that acts as a second attacker in double-target animations.
 */
public class UnitGhost extends SkeletonDisplayObject implements AnimationState.AnimationStateListener {

    /**
     * Horizontal jumps for the hammer strike, chosen by attack index minus 1: index 3 leaves the
     * ghost in place, 1 moves it 576 left and 5 moves it 576 right.
     */
    private static final Array<Vector2> HAMER_ATTACK_OFFSET = new Array<>(5);

    private final Skeleton skeleton;
    private final AnimationStateData stateData;
    private final AnimationState state;
    private final boolean hamerStyle;

    /**
     * Name of the most recently started animation; the standard style's end check reads it.
     */
    private String animationName;
    private int hamerAttackIndex;
    private Unit hamerTarget;
    private boolean hamerTargetDefence;
    /**
     * Position held before the hammer strike's jump, restored when the strike entry is
     * interrupted.
     */
    private Vector2 originalPosition = new Vector2();
    /**
     * Polled by callers; it is false from an attack call until the listener sees the sequence
     * reach stand.
     */
    public boolean isAnimationFinished = true;

    static {
        HAMER_ATTACK_OFFSET.add(new Vector2(-576, 0));
        HAMER_ATTACK_OFFSET.add(new Vector2(-288, 0));
        HAMER_ATTACK_OFFSET.add(new Vector2(0, 0));
        HAMER_ATTACK_OFFSET.add(new Vector2(288, 0));
        HAMER_ATTACK_OFFSET.add(new Vector2(576, 0));
    }

    public UnitGhost(SkeletonRenderer renderer, Unit unit) {
        super(renderer);
        SkeletonData data = unit.getSkeletonData();
        // A separate Skeleton and AnimationState built from the unit's data let the ghost pose and
        // play without moving the unit.
        this.skeleton = new Skeleton(data);
        this.skeleton.setToSetupPose();
        this.stateData = new AnimationStateData(data);
        this.state = new AnimationState(stateData);
        this.state.setTimeScale(unit.state.getTimeScale());
        // The listener is registered before stand(), so it also sees the first stand animation
        // start.
        this.state.addListener(this);

        this.hamerStyle = data.findAnimation("fly_f_1") != null;

        setPosition(unit.getX(), unit.getY());
        stand();
    }

    public static UnitGhost create(SkeletonRenderer renderer, Unit copy) {
        UnitGhost spine = new UnitGhost(renderer, copy);
        return spine;
    }

    @Override
    public void act(float delta) {
        state.update(delta);
        super.act(delta);
    }

    public void stand() {
        state.setAnimation(0, "stand", true);
        // Setting the loop directly counts as finished, without waiting for a listener event.
        isAnimationFinished = true;
    }

    public void attack(int index, Unit target, boolean defence) {
        if (hamerStyle) {
            attackHamer(index, target, defence);
        } else {
            attackStandard(index, target, defence);
        }
    }

    private void attackStandard(int index, Unit target, boolean defence) {
        // Fallback order is attack_<index>, then attack, otherwise attack_3.
        String anim = "attack_" + index;
        if (stateData.getSkeletonData().findAnimation(anim) == null) {
            anim = stateData.getSkeletonData().findAnimation("attack") != null ? "attack" : "attack_3";
        }
        state.setAnimation(0, anim, false);
        // Stand is queued to loop after the clip, and the hit on the target is applied now, when
        // the clip starts.
        state.addAnimation(0, "stand", true, 0);
        applyTargetHit(target, defence);
        isAnimationFinished = false;
    }

    /**
     * Index, target and defence flag are stored because the jump and hit happen later, in start,
     * when the queued attack entry begins.
     */
    private void attackHamer(int index, Unit target, boolean defence) {
        this.hamerAttackIndex = index;
        this.hamerTarget = target;
        this.hamerTargetDefence = defence;
        state.setAnimation(0, "up", false);
        // fly_f_ and fly_b_ share the same index, so the skeleton needs both animations for that
        // index.
        state.addAnimation(0, "fly_f_" + index, false, 0);
        state.addAnimation(0, "attack", false, 0);
        state.addAnimation(0, "fly_b_" + index, false, 0);
        state.addAnimation(0, "down", false, 0);
        state.addAnimation(0, "stand", true, 0);
        isAnimationFinished = false;
    }

    private void applyTargetHit(Unit target, boolean defence) {
        if (defence) {
            target.defence();
        } else {
            target.damage();
        }
    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {
    }

    @Override
    public void complete(AnimationState.TrackEntry entry) {
        // The hammer style is done when stand completes its first loop, which comes only after the
        // whole queued sequence.
        if (hamerStyle && "stand".equals(entry.getAnimation().getName())) {
            isAnimationFinished = true;
        }
    }

    @Override
    public void start(AnimationState.TrackEntry entry) {
        animationName = entry.getAnimation().getName();
        // Example: index 1 saves the current position, shifts the ghost 576 left for the strike,
        // then hits the stored target with the stored defence flag.
        if (hamerStyle && "attack".equals(animationName)) {
            originalPosition.set(getX(), getY());
            Vector2 offset = HAMER_ATTACK_OFFSET.get(hamerAttackIndex - 1);
            setPosition(getX() + offset.x, getY() + offset.y);
            applyTargetHit(hamerTarget, hamerTargetDefence);
        }
    }

    @Override
    public void end(AnimationState.TrackEntry entry) {
        // The standard style is done on an end event that arrives while the last started animation
        // is stand.
        if (!hamerStyle && "stand".equals(animationName)) {
            isAnimationFinished = true;
        }
    }

    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {
    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {
        // The strike entry is interrupted when another entry takes its track, for example the next
        // queued one, which returns the ghost to its position before the jump.
        if (hamerStyle && "attack".equals(entry.getAnimation().getName())) {
            setPosition(originalPosition.x, originalPosition.y);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        Color color = getColor();
        // Combined alpha: with the render alpha 0.75 and colour alpha 0.75 set by
        // DoubleTargetAnimationElement, and a parent alpha of 1, the skeleton draws at 0.5625.
        float alpha = renderAlpha * color.a * parentAlpha;
        super.draw(batch, parentAlpha);
        drawSekeleton(batch, state, skeleton, alpha);
        // The batch colour goes back to white after the skeleton draw, ready for whatever is drawn
        // next.
        batch.setColor(Color.WHITE);
    }
}
