/*
 * Plays one attacker hitting two targets at once. start clones the attacker into a ghost actor
 * placed in the attacker's parent, then each act call advances a timed prelude that blinks the
 * attacker and moves the ghost out and back. Once the prelude time is used up, act launches the
 * attacker's attack on target1 and the ghost's on target2, then polls four animation-finished
 * flags. When all four are set, it restores the attacker's colour, removes the ghost and runs the
 * callback once. start must run before act, because the prelude updates the ghost.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.battle.units.UnitGhost;

import com.badlogic.gdx.math.Interpolation;

/** Two targets at once: the attacker blinks, a ghost copy rises out of it and sinks back, then attacker and ghost each strike one target. */
public class DoubleTargetAnimationElement extends BattleAnimationElement {

    /**
     * Vertical distance the ghost travels away from the attacker; soulOffsetY sets its sign.
     */
    private static final float SOUL_OFFSET_Y = 46f;
    /**
     * Prelude phase lengths, in the same units as act's delta, run in the order blink, rise
     * (T_SOUL_OUT), pause, sink (T_SOUL_IN).
     */
    private static final float T_SOUL_IN = 0.22f;
    private static final float T_SOUL_OUT = 0.26f;
    private static final float T_PAUSE = 0.08f;
    private static final float T_BLINK = 0.36f;
    /**
     * Tints used for the attack phase; finish puts the attacker's earlier colour back.
     * GHOST_GLOW's alpha of 0.75 also becomes the ghost's render alpha.
     */
    private static final Color ATTACK_GLOW = new Color(1f, 1f, 0.78f, 1f);
    private static final Color GHOST_GLOW = new Color(1f, 1f, 0.78f, 0.75f);
    private static final Color SOUL_GLOW = new Color(1f, 1f, 0.95f, 1f);

    private final Unit attacker;
    private final Unit target1;
    private final Unit target2;
    private final boolean defence1;
    private final boolean defence2;

    /**
     * Created in start and set back to null in finish; act uses the null to stop polling after the
     * callback has run.
     */
    private UnitGhost ghost;
    private Runnable callback;
    private Color attackerColorBefore;
    private Phase phase = Phase.PRELUDE;
    private float preludeTime;

    public DoubleTargetAnimationElement(Unit attacker, Unit target1, Unit target2,
                                        boolean defence1, boolean defence2) {
        this.attacker = attacker;
        this.target1 = target1;
        this.target2 = target2;
        this.defence1 = defence1;
        this.defence2 = defence2;
    }

    /**
     * Total prelude length: 0.36 + 0.26 + 0.08 + 0.22 = 0.92.
     */
    private float preludeDuration() {
        return T_BLINK + T_SOUL_OUT + T_PAUSE + T_SOUL_IN;
    }

    /**
     * Attackers in the BOTTOM state send the ghost downward (-46); all others send it upward
     * (+46).
     */
    private float soulOffsetY() {
        return attacker.unitState == Unit.UnitState.BOTTOM ? -SOUL_OFFSET_Y : SOUL_OFFSET_Y;
    }

    @Override
    public void start(Runnable animationCallback) {
        this.callback = animationCallback;
        // A copy is kept because beginAttacks overwrites the attacker's colour, and finish
        // restores this copy.
        this.attackerColorBefore = attacker.getColor().cpy();
        preludeTime = 0f;
        phase = Phase.PRELUDE;

        Group parent = attacker.getParent();
        // The ghost starts invisible. When the attacker has a parent, the ghost is added to it in
        // front of the other children; without a parent, this class adds it nowhere.
        ghost = UnitGhost.create(attacker.getSkeletonRenderer(), attacker);
        ghost.setColor(SOUL_GLOW);
        ghost.setRenderAlpha(0f);
        if (parent != null) {
            parent.addActor(ghost);
            ghost.toFront();
        }

        attacker.setRenderAlpha(1f);
        // Applying time 0 sets the first blink frame at once, before the first act call.
        updatePrelude(0f);
    }

    private void updatePrelude(float t) {
        float offset = soulOffsetY();
        float duration = preludeDuration();

        float baseX = attacker.getX();
        float baseY = attacker.getY();

        // Blink: cos(p·6π) runs three full cycles, so attacker alpha swings between 1 and 0.38.
        // For example, at t = 0.06, p = 1/6 and cos π = −1, giving alpha 0.38.
        if (t < T_BLINK) {
            float p = t / T_BLINK;
            float flicker = 0.5f + 0.5f * (float) Math.cos(p * Math.PI * 6f);
            attacker.setRenderAlpha(0.38f + 0.62f * flicker);
            ghost.setRenderAlpha(0f);
            ghost.setPosition(baseX, baseY);
            return;
        }

        if (t < T_BLINK + T_SOUL_OUT) {
            // Progress through the rise runs from 0 to 1 and is passed through Interpolation.pow4In.apply.
            float p = Interpolation.pow4In.apply((t - T_BLINK) / T_SOUL_OUT);
            // pow4In keeps the ghost close to the attacker early on. Halfway through the rise p =
            // 0.5⁴ = 0.0625, so with offset 46 the ghost sits 2.875 away and its alpha is about
            // 0.20.
            ghost.setPosition(baseX, baseY + offset * p);
            ghost.setRenderAlpha(0.15f + 0.85f * p);
            attacker.setRenderAlpha(1f - 0.35f * p);
            return;
        }

        // The pause holds the ghost at full offset with both actors partly transparent.
        if (t < T_BLINK + T_SOUL_OUT + T_PAUSE) {
            ghost.setPosition(baseX, baseY + offset);
            ghost.setRenderAlpha(0.95f);
            attacker.setRenderAlpha(0.65f);
            return;
        }

        // The sink mirrors the rise: the ghost returns to the base position and fades to 0 while
        // the attacker regains alpha 1. Times at or past the total change nothing here;
        // beginAttacks sets the final state.
        if (t < duration) {
            float p = Interpolation.pow4In.apply((t - (T_BLINK + T_SOUL_OUT + T_PAUSE)) / T_SOUL_IN);
            ghost.setPosition(baseX, baseY + offset * (1f - p));
            ghost.setRenderAlpha(0.95f * (1f - p));
            attacker.setRenderAlpha(0.65f + 0.35f * p);
        }
    }

    private void beginAttacks() {
        phase = Phase.ATTACK;
        float baseX = attacker.getX();
        float baseY = attacker.getY();
        ghost.setPosition(baseX, baseY);
        attacker.setRenderAlpha(1f);
        attacker.setColor(ATTACK_GLOW);
        ghost.setColor(GHOST_GLOW);
        ghost.setRenderAlpha(GHOST_GLOW.a);

        // Each target becomes a relative slot in which 3 means the attacker's own index; for
        // example, attacker 2 and target 4 give 5. Hammer-style ghosts look this value up in a
        // five-entry table, so the ghost's value must be 1 to 5.
        int index1 = target1.index - attacker.index + 3;
        int index2 = target2.index - attacker.index + 3;

        // Both attacks start in the same frame; the ghost applies defence or damage to target2
        // inside its own attack.
        attacker.attack(index1, target1, defence1);
        ghost.attack(index2, target2, defence2);
    }

    private void finish() {
        attacker.setRenderAlpha(1f);
        attacker.setColor(attackerColorBefore);
        if (ghost != null) {
            ghost.remove();
            ghost = null;
        }
        // The callback is cleared before it runs, so a repeated finish cannot invoke it twice.
        if (callback != null) {
            Runnable r = callback;
            callback = null;
            r.run();
        }
    }

    /**
     * Prelude time is advanced before the check, so the attacks begin on the first frame the total
     * reaches 0.92, even when a large delta overshoots it.
     */
    @Override
    public void act(float delta) {
        if (phase == Phase.PRELUDE) {
            preludeTime += delta;
            updatePrelude(preludeTime);
            if (preludeTime >= preludeDuration()) {
                beginAttacks();
            }
            return;
        }

        // After finish the ghost is null, so later act calls do nothing.
        if (ghost == null) return;
        // All four flags are required, so the targets' own hit animations are waited for as well
        // as the two attackers.
        if (attacker.isAnimationFinished && ghost.isAnimationFinished
                && target1.isAnimationFinished && target2.isAnimationFinished) {
            finish();
        }
    }

    private enum Phase {
        PRELUDE, ATTACK
    }
}
