/*
 * Window that shows one avatar's card using the plain AvatarSlot, so the card has no action
 * buttons and lists the unit count rather than experience.
 */
package com.garririx.game.windows.action;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.sound.SoundSystem;

public class AttackWindow extends DefaultWindow {

	private final Model model = Model.getInstance();
	private final SoundSystem soundSystem = SoundSystem.getInstance();

	private AvatarSlot slot;
	private AvatarData avatarData;


	public AttackWindow(AvatarData avatarData) {
		super("");
		this.avatarData = avatarData;
	}

	/**
	 * Stops the effects channel after the base close, so an effect still playing does not continue
	 * once the window is gone.
	 */
	@Override
	public void closeHandler() {
		super.closeHandler();
		this.soundSystem.fx.stop();
	}

	@Override
	public void openHandler() {

		setTitle(model.lang.get("window.attack"));

		Table content = new Table();
		content.defaults().space(10);
		getContentTable().add(content).expand().fillX().top().pad(20, 10, 20, 10);

		// --- Slot
		slot = new AvatarSlot(avatarData, false);
		content.add(slot).width(160f);
	}
}
