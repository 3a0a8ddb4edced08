/*
 * Moves its target like MoveToAction and, on each step, removes every listed button that is still
 * attached and whose x the target has reached.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

class RollUpAction extends MoveToAction {
    private Button[] buttons;

    public RollUpAction() {}

    public void add(Button... buttons) {
        // Replaces any earlier list. It must be called before the action runs, or update has no
        // array to loop over.
        this.buttons = buttons;
    }

    @Override
    protected void update(float percent) {
        super.update(percent);

        for(Button btn:buttons){
            if(btn.hasParent() && target.getX() >= btn.getX()){
                btn.remove();
            }
        }
    }
}
