package com.garririx.platform;

import java.util.Observable;

/**
 * Specific sign-in services -> common logic communication. Observers are notified after a sign-in
 * or sign-out has changed the credentials.
 */

public abstract class LoginManager extends Observable {

	public enum ServiceType {
		GOOGLE,
		VK_ID,
		VKONTAKTE
	}

	public abstract void signIn(ServiceType id);

	public abstract void signOut();
}
