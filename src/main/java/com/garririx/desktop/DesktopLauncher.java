/*
 * Starts the game in a 1024x576 desktop window. It builds Credentials and an AndroidView of the
 * same size, wraps them in an ApplicationContext with LocalLoginManager, UnpaidPurchaseManager and
 * PushServiceImpl, and hands that context to Teleports. The anonymous Teleports subclass passes
 * each window resize on to the view, so the view's size listeners follow the window.
 */
package com.garririx.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.garririx.Teleports;
import com.garririx.android.AndroidView;
import com.garririx.android.PushServiceImpl;
import com.garririx.domain.Credentials;
import com.garririx.platform.ApplicationContext;

import desktopstubs.LocalLoginManager;
import desktopstubs.UnpaidPurchaseManager;

public class DesktopLauncher {

	public static void main(String[] args) {
		Credentials credentials = new Credentials();
		// Final so the anonymous subclass below can reach it; its starting size matches
		// setWindowedMode.
		final AndroidView view = new AndroidView(1024, 576);
		ApplicationContext context = new ApplicationContext(credentials, view);
		context.setPurchaseManager(new UnpaidPurchaseManager());
		context.setLoginManager(new LocalLoginManager(credentials));
		context.setPushService(new PushServiceImpl());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Teleports");
		config.setWindowedMode(1024, 576);
		new Lwjgl3Application(new Teleports(context) {
			public void resize(int width, int height) {
				super.resize(width, height);
				view.onSizeChange(width, height);
			}
		}, config);
	}
}
