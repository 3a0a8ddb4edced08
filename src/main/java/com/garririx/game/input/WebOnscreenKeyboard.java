package com.garririx.game.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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
        // Outside WebGL visibility goes to Gdx.input.setOnscreenKeyboardVisible. On WebGL desktop nothing is shown, so only
        // mobile browsers use the bridge.
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            Gdx.input.setOnscreenKeyboardVisible(visible);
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
