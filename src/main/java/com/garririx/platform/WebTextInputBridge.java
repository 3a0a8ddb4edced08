/*
 * Forwards text input requests to one installed WebTextInput held in a static field; without one,
 * show and hide do nothing.
 */
package com.garririx.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Мост игрового кода к установленной реализации {@link WebTextInput}.
 */
public final class WebTextInputBridge{

	private static WebTextInput implementation;

	private WebTextInputBridge(){
	}

	public static void install(WebTextInput webTextInput){
		// Installing null removes the current implementation, and isInstalled then reports false.
		implementation = webTextInput;
	}

	public static boolean isInstalled(){
		return implementation != null;
	}

	public static void show(TextField source){
		if(implementation != null){
			implementation.show(source);
		}
	}

	public static void hide(){
		if(implementation != null){
			implementation.hide();
		}
	}

	public static void hideOnscreenKeyboard(){
		if(implementation != null){
			implementation.hide();
		}else{
			// Without an installed implementation, Gdx.input.setOnscreenKeyboardVisible(false) is called instead.
			Gdx.input.setOnscreenKeyboardVisible(false);
		}
	}

}
