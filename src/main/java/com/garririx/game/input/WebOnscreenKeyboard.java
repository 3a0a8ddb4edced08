package com.garririx.game.input;

import com.badlogic.gdx.c_2;
import com.badlogic.gdx.i_2;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.platform.WebTextInputBridge;

public final class WebOnscreenKeyboard implements TextField.OnscreenKeyboard {

    private final TextField owner;

    public WebOnscreenKeyboard(TextField owner) {
        this.owner = owner;
    }

    @Override
    public void show(boolean visible) {
        // Outside WebGL visibility goes to i_2.d.o. On WebGL desktop nothing is shown, so only
        // mobile browsers use the bridge.
        if (i_2.a.getType() != c_2.a_2.WebGL) {
            i_2.d.o(visible);
            return;
        }
        if (ScaleScreen.isDesktop()) {
            return;
        }
        if (visible) {
            WebTextInputBridge.show(owner);
        } else {
            WebTextInputBridge.hide();
        }
    }
}
