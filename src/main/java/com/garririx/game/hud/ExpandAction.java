/*
 * A move action that, while sliding its target, inserts each listed button into the target's
 * parent at index 0 once the target's x is at or left of that button's x. Index 0 draws first, so
 * the buttons appear behind their siblings, revealed as the target passes. add must be called
 * before the action runs.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

class ExpandAction extends MoveToAction {
    private Button[] buttons;

    public ExpandAction() {
        super();
    }
    public void add(Button... buttons) {
        this.buttons = buttons;
    }

    @Override
    protected void update(float percent) {
        super.update(percent);
        // attach each button behind the target once the target has moved past it
        for(Actor btn : buttons) {
            // Buttons that already have a parent are skipped, so each one is inserted at most once
            // while it stays attached.
            if (!btn.hasParent()) {
                if (target.getX() <= btn.getX()) {
                    target.getParent().addActorAt(0, btn);
                }
            }
        }
    }
}
