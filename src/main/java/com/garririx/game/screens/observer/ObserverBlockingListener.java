/*
 * Blocks touches on a scene2d stage while no window is open and offers a confirmation window for
 * leaving observer mode instead. Window-opened and window-closed events from the shared window
 * manager toggle one flag. While it is false, touchDown and touchUp cancel the event, and
 * touchDown also opens the confirmation window. Its confirming click sends the exit command
 * through the shared commander.
 */
package com.garririx.game.screens.observer;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.events.EventListener;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.events.GameEvents;

public class ObserverBlockingListener extends InputListener {

	private final WindowManager windowManager;
	private final Commander commander;
	private boolean enableTouch;

	public ObserverBlockingListener() {
		windowManager = WindowManager.getInstance();
		commander = Commander.getInstance();
		// Every touch is blocked until WINDOW_OPENED fires.
		enableTouch = false;

		// Opening any window enables touch and closing any window disables it, so the flag follows
		// the latest event and does not count how many windows are open.
		windowManager.addListener(GameEvents.WINDOW_OPENED,
				new EventListener<GameWindow>() {
					@Override
					public void onEvent(int id, GameWindow item) {
						enableTouch = true;
					}
				});
		windowManager.addListener(GameEvents.WINDOW_CLOSED,
				new EventListener<GameWindow>() {
					@Override
					public void onEvent(int id, GameWindow item) {
						enableTouch = false;
					}
				});
	}

	private void showBlockWindow() {
		final WarningWindow wnd = new WarningWindow(WarningWindow.Type.WARNING,
				"Подтверждение",
				"Вы уверены что хотите покинуть режим наблюдения?", "Да");
		wnd.setActionlistener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Confirming sends the exit command, detaches this click listener from the stage's
				// capture listeners and closes the window.
				commander.BattleActionExit();
				event.getStage().removeCaptureListener(this);
				wnd.closeHandler();
			}
		});
		windowManager.open(wnd, true);
	}

	@Override
	public boolean touchDown(InputEvent event, float x, float y, int pointer,
			int button) {
		// A blocked press is cancelled and also opens the confirmation window. super.touchDown
		// still runs, and its result is returned.
		if (!enableTouch) {
			event.cancel();
			showBlockWindow();
		}
		return super.touchDown(event, x, y, pointer, button);
	}

	@Override
	public void touchUp(InputEvent event, float x, float y, int pointer,
			int button) {
		// Releases are cancelled under the same flag, so a blocked press is not followed by a
		// release that gets through.
		if (!enableTouch) {
			event.cancel();
		}
		super.touchUp(event, x, y, pointer, button);
	}

}
