/*
 * Wires a Stage so that its text fields use the web text input bridge. A focus listener gives each
 * newly focused TextField a WebOnscreenKeyboard and hides the bridge when a field loses focus. A
 * capture listener drops keyboard focus when the primary pointer touches outside the focused
 * field. attach does nothing unless the bridge reports itself installed, and each call adds both
 * listeners again.
 */
package com.garririx.game.input;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.garririx.platform.WebTextInputBridge;

public final class WebTextFieldFocus {

    private WebTextFieldFocus() {
    }

    public static void attach(Stage stage) {
        if (!WebTextInputBridge.isInstalled()) {
            return;
        }

        stage.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                if (!(actor instanceof TextField)) {
                    return;
                }
                TextField field = (TextField) actor;
                if (focused) {
                    // The keyboard is replaced only when it is not already a WebOnscreenKeyboard,
                    // so refocusing keeps the existing instance.
                    if (!(field.getOnscreenKeyboard() instanceof WebOnscreenKeyboard)) {
                        field.setOnscreenKeyboard(new WebOnscreenKeyboard(field));
                    }
                } else {
                    // Losing focus hides the bridge no matter which actor receives focus next.
                    WebTextInputBridge.hide();
                }
            }
        });

        // The capture phase runs before the touched actor's own listeners, and every path returns
        // false, so the touch is never claimed and still reaches its target.
        stage.addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Only the first pointer with the primary button clears focus
                if (pointer != 0 || button != 0) {
                    return false;
                }
                Stage stage = event.getStage();
                if (stage == null) {
                    return false;
                }
                Actor keyboardFocus = stage.getKeyboardFocus();
                if (!(keyboardFocus instanceof TextField)) {
                    return false;
                }
                // Touches on the focused field itself, or on any actor whose parent chain reaches
                // it, keep focus.
                if (containsActor((TextField) keyboardFocus, event.getTarget())) {
                    return false;
                }
                stage.setKeyboardFocus(null);
                WebTextInputBridge.hide();
                return false;
            }
        });
    }

    static boolean containsActor(TextField field, Actor actor) {
        return isSameOrDescendant(field, actor);
    }

    /**
     * Walks up the parent chain from actor; a null actor, or reaching the root without meeting
     * field, gives false.
     */
    private static boolean isSameOrDescendant(TextField field, Actor actor) {
        Actor current = actor;
        while (current != null) {
            if (current == field) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }
}
