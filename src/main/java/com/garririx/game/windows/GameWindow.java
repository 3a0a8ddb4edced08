/*
 * Dialog base for game windows: each constructor replaces the dialog's touch-down listener via
 * initialize, subclasses fill in content in openHandler, and closeHandler strips all listeners and
 * passes the window to WindowManager. hide disables touch before the dialog's own hide runs.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public abstract class GameWindow extends Dialog {

    public GameWindow(String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        initialize();
    }

    public GameWindow(String title, Window.WindowStyle style) {
        super(title, style);
        initialize();
    }

    public GameWindow(String title, Skin skin) {
        super(title, skin);
        initialize();
    }

    private void initialize() {
        // Replace the dialog's default touch-down listener with a no-op one.
        ignoreTouchDown = new InputListener();
    }

    public abstract void openHandler();

    public void closeHandler() {
        // Listeners go first so outside-touch or button handlers cannot trigger a second close
        // while the window is closing.
        clearListeners();
        WindowManager.getInstance().close(this);
    }

    @Override
    public void hide(Action action) {
        this.setTouchable(Touchable.disabled);
        super.hide(action);
    }

    public void moveToCenter() {
        Stage stage = this.getStage();

        if (stage != null) {
            // Rounding keeps the window on whole pixels: a 301-wide window on an 800-wide stage
            // goes to x 250, from 249.5.
            this.setPosition(
                    Math.round((stage.getWidth() - this.getWidth()) / 2f),
                    Math.round((stage.getHeight() - this.getHeight()) / 2f)
            );
        }
    }

    public void setTitle(String title) {
        this.getTitleLabel().setText(title);
    }
}
