package com.garririx.platform;

import com.badlogic.gdx.i_2;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Мост игрового кода к установленной реализации {@link WebTextInput}.
 */
public final class WebTextInputBridge{

	/**
	 * Null until install() is called. Until then, show and hide do nothing.
	 */
	private static WebTextInput implementation;

	private WebTextInputBridge(){
	}

	public static void install(WebTextInput webTextInput){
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
			// Without an installed implementation, i_2.d.o(false) is called instead.
			i_2.d.o(false);
		}
	}

}
