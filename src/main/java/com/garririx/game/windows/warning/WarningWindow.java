/*
 * Shows a 400 by 240 message window with an icon picked by severity, a wrapping text label and one
 * action button. The constructors only store the texts, the type and the optional listener, and
 * openHandler builds the widgets from them, so getActionButton returns null until openHandler has
 * run. The static create treats each text as a language key first, and the button closes the
 * window unless a caller's listener replaces that behaviour.
 */
package com.garririx.game.windows.warning;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.DefaultWindow;

public class WarningWindow extends DefaultWindow {

	private final Assets assets = Assets.getInstance();
	private TextureAtlas atlas = assets.get("ui/common.atlas");

	private Type type;
	private String title;
	private String message;
	private String answer;
	private ClickListener listener;

	private Image icon;
	private Label textLabel;
	private TextButton actionButton;

	public WarningWindow(Type type, String title, String message, String answer) {
		this(type, title, message, answer, null);
	}

	public WarningWindow(Type type, String title, String message, String answer,
		ClickListener listener) {
		super(400, 240);

		this.type = type;
		this.title = title;
		this.message = message;
		this.answer = answer;
		this.listener = listener;
	}

	public TextButton getActionButton() {
		return actionButton;
	}

	@Override
	public void openHandler() {
		setTitle(title);

		// Each severity maps to its own atlas region, and the icon takes the first content cell,
		// to the left of the text.
		switch (type) {
			case INFO:
				icon = Component.getImage(atlas, "warning_icon0003");
				break;
			case ERROR:
				icon = Component.getImage(atlas, "warning_icon0002");
				break;
			case WARNING:
				icon = Component.getImage(atlas, "warning_icon0001");
				break;
		}

		getContentTable().add(icon).expand().pad(10);

		Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial16, Color.WHITE);
		// Turns on color markup for the font object the assets return, so color tags inside
		// message are parsed; any other label that draws with that same font object is affected
		// too.
		assets.getFont().arial16.getData().markupEnabled = true;
		textLabel = new Label(message, labelStyle);
		textLabel.setWrap(true);
		getContentTable().add(textLabel).width(260).padRight(10);

		actionButton = new TextButton(answer, getSkin(), "yellow-btn");
		// Makes hits on the caption resolve to the button itself.
		actionButton.getLabel().setTouchable(Touchable.disabled);
		getButtonTable().add(actionButton);
		getButtonTable().padBottom(6);

		// A supplied listener replaces the default close, so it has to call closeHandler itself if
		// the window should disappear on click.
		if (listener != null) actionButton.addListener(listener);
		else actionButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				WarningWindow.this.closeHandler();
			}
		});
	}

	@Deprecated
	public WarningWindow setActionlistener(ClickListener listener) {
		this.listener = listener;
		return this;
	}

	public enum Type {
		INFO, WARNING, ERROR
	}

	/**
	 * Each string argument is a language key, replaced by its translation before the window is
	 * constructed.
	 */
	public static WarningWindow create(Type type, String title, String message, String answer)  {
		Model model = Model.getInstance();
		title   = model.lang.get(title);
		message = model.lang.get(message);
		answer  = model.lang.get(answer);
		return new WarningWindow(type, title, message, answer);
	}

}
