package com.garririx.platform;

import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/**
 * Нативный ввод текста в браузере.
 */
public interface WebTextInput{

	/**
	 * Called with the game text field that native input should edit.
	 */
	void show(TextField source);

	void hide();

}
