package com.garririx.game.battle.units;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.c_2;
import com.garririx.game.battle.SkeletonDisplayObject;

import k1.n_2;

import r1.b_2;
import r1.g_2;
import r1.m_2;
import r1.p_2;

/**
 * Skeleton copy of a unit that acts as a second attacker in double-target animations.
 */
public class UnitGhost extends SkeletonDisplayObject implements b_2.c_2 {

    /**
     * Indexed by attack index - 1. Indexes 1..5 shift x by -576, -288, 0, 288, 576; index 3 stays
     * in place.
     */
    private static final c_2<n_2> HAMER_ATTACK_OFFSET = new c_2<>(5);

    private final m_2 skeleton;
    private final r1.c_2 stateData;
    private final b_2 state;
    private final boolean hamerStyle;

    private String animationName;
    private int hamerAttackIndex;
    private Unit hamerTarget;
    private boolean hamerTargetDefence;
    private n_2 originalPosition = new n_2();
    public boolean isAnimationFinished = true;

    static {
        HAMER_ATTACK_OFFSET.add(new n_2(-576, 0));
        HAMER_ATTACK_OFFSET.add(new n_2(-288, 0));
        HAMER_ATTACK_OFFSET.add(new n_2(0, 0));
        HAMER_ATTACK_OFFSET.add(new n_2(288, 0));
        HAMER_ATTACK_OFFSET.add(new n_2(576, 0));
    }

    public UnitGhost(p_2 renderer, Unit unit) {
        super(renderer);
        r1.n_2 data = unit.getSkeletonData();
        this.skeleton = new m_2(data);
        this.skeleton.k();
        this.stateData = new r1.c_2(data);
        this.state = new b_2(stateData);
        this.state.o(unit.state.j());
        // The state reports to this object, so start, complete, end and interrupt drive
        // isAnimationFinished and the hamer hit.
        this.state.c(this);

        // Skeletons that have "fly_f_1" take the hamer path.
        this.hamerStyle = data.a("fly_f_1") != null;

        setPosition(unit.getX(), unit.getY());
        stand();
    }

    public static UnitGhost create(p_2 renderer, Unit copy) {
        UnitGhost spine = new UnitGhost(renderer, copy);
        return spine;
    }

    @Override
    public void act(float delta) {
        state.q(delta);
        super.act(delta);
    }

    public void stand() {
        state.l(0, "stand", true);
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
        String anim = "attack_" + index;
        // When attack_<index> is missing it falls back to "attack", or to "attack_3" if that is
        // missing too.
        if (stateData.b().a(anim) == null) {
            anim = stateData.b().a("attack") != null ? "attack" : "attack_3";
        }
        state.l(0, anim, false);
        state.a(0, "stand", true, 0);
        // Standard style hits the target immediately; hamer style waits until its "attack" entry
        // starts.
        applyTargetHit(target, defence);
        isAnimationFinished = false;
    }

    private void attackHamer(int index, Unit target, boolean defence) {
        this.hamerAttackIndex = index;
        this.hamerTarget = target;
        this.hamerTargetDefence = defence;
        state.l(0, "up", false);
        state.a(0, "fly_f_" + index, false, 0);
        state.a(0, "attack", false, 0);
        state.a(0, "fly_b_" + index, false, 0);
        state.a(0, "down", false, 0);
        state.a(0, "stand", true, 0);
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
    public void dispose(b_2.f_2 entry) {
    }

    @Override
    public void complete(b_2.f_2 entry) {
        // "stand" loops, so the flag is set when its first loop completes.
        if (hamerStyle && "stand".equals(entry.a().d())) {
            isAnimationFinished = true;
        }
    }

    @Override
    public void start(b_2.f_2 entry) {
        animationName = entry.a().d();
        if (hamerStyle && "attack".equals(animationName)) {
            // Saved so interrupt() can undo the shift when the queued "fly_b" replaces "attack".
            originalPosition.h(getX(), getY());
            n_2 offset = HAMER_ATTACK_OFFSET.get(hamerAttackIndex - 1);
            setPosition(getX() + offset.a, getY() + offset.b);
            applyTargetHit(hamerTarget, hamerTargetDefence);
        }
    }

    @Override
    public void end(b_2.f_2 entry) {
        if (!hamerStyle && "stand".equals(animationName)) {
            isAnimationFinished = true;
        }
    }

    @Override
    public void event(b_2.f_2 entry, g_2 event) {
    }

    @Override
    public void interrupt(b_2.f_2 entry) {
        if (hamerStyle && "attack".equals(entry.a().d())) {
            setPosition(originalPosition.a, originalPosition.b);
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.b_2 batch, float parentAlpha) {
        Color color = getColor();
        // For example, GHOST_GLOW alpha 0.75 times render alpha 0.75 at parent alpha 1 draws at
        // 0.5625.
        float alpha = renderAlpha * color.a * parentAlpha;
        super.draw(batch, parentAlpha);
        drawSekeleton(batch, state, skeleton, alpha);
        // Resets the batch tint so actors drawn later are not affected.
        batch.setColor(Color.WHITE);
    }
}
