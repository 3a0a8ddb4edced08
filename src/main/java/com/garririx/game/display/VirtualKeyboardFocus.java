/*
 * Moves the stage viewport up when a soft keyboard would hide the focused text field, and puts it
 * back when the keyboard goes away. Size changes from the platform decide whether a keyboard is
 * shown, and they store its height in heightDiff. focus uses that height. Off desktop, a focus
 * listener also calls focus whenever a text field gains focus.
 */
package com.garririx.game.display;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.platform.SizeChangeListener;

public class VirtualKeyboardFocus implements SizeChangeListener {

    public static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;
    private static final int INDENT = 10;

    private float heightDiff = 0;
    private int originalViewportY = 0;
    private Vector2 vector = new Vector2();
    private Stage stage;

    public VirtualKeyboardFocus(Stage stage) {
	this.stage = stage;
	// The viewport's screen Y at construction is the value that unfocus restores.
	originalViewportY = stage.getViewport().getScreenY();

	if (!ScaleScreen.isDesktop()) {
	    stage.addListener(new FocusListener() {
		@Override
		public void keyboardFocusChanged (FocusEvent event, Actor actor, boolean focused) {
		    super.keyboardFocusChanged(event, actor, focused);
		    if (actor instanceof TextField && focused) {
			triggerFocus(VirtualKeyboardFocus.this);
		    }
		}
	    });
	}
    }

    static void triggerFocus (VirtualKeyboardFocus vkf) {
	vkf.focus();
    }

    private void focus() {
	Actor focusActor = stage.getKeyboardFocus();

	// Nothing moves until a size change has recorded a keyboard height, so focusing a field with
	// no keyboard open leaves the viewport where it is.
	if (focusActor instanceof TextField && heightDiff > 0) {
	    Actor root = stage.getRoot();
	    focusActor.getParent().localToStageCoordinates(vector.set(focusActor.getX(), focusActor.getY()));
	    Vector2 newCords = new Vector2(0, heightDiff);
	    this.stage.screenToStageCoordinates(newCords);
	    // shift the viewport when the focused field would end up under the keyboard
	    if (newCords.y > vector.y - root.getY()) {
		newCords.y = (int) (newCords.y + vector.y + root.getY());
		this.stage.stageToScreenCoordinates(newCords);
		this.stage.getViewport().setScreenY((int) newCords.y);
	    }
	}
    }

    private void unfocus() {
	if (this.stage.getKeyboardFocus() instanceof TextField) {
	    this.stage.setKeyboardFocus(null);
	}
	this.stage.getViewport().setScreenY(originalViewportY);
	heightDiff = 0;
    }

    @Override
    public void onSizeChange(float width, float height) {
	float windowHeight = Gdx.graphics.getHeight();

	// With a 1000-pixel window and a reported height of 600, heightDiff is 400, which is above the
	// 150 threshold, so the field is refocused. A reported height of 900 gives 100, which
	// unfocuses.
	heightDiff = windowHeight - height;

	// the keyboard counts as shown when the height shrinks by more than the given ratio
	if (heightDiff > windowHeight * KEYBOARD_MIN_HEIGHT_RATIO) {
	    this.focus();
	} else {
	    this.unfocus();
	}
    }
}
