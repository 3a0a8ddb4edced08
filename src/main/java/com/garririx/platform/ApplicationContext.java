package com.garririx.platform;

import com.garririx.domain.Credentials;
import com.garririx.net.PushService;

import o1.j_2;

/**
 * Specific runtime -> common logic communication.
 */

public class ApplicationContext {

	/**
	 * Credentials and view are fixed at construction.
	 */
	private final Credentials credentials;

	private final View view;

	/**
	 * The managers and push service stay null until their setters are called; callers must check.
	 */
	private LoginManager loginManager;
	private j_2 purchaseManager;
	private PushService pushService;

	public ApplicationContext(Credentials credentials, View view) {
		this.credentials = credentials;
		this.view = view;
	}

	public Credentials getCredentials() {
		return credentials;
	}

	public LoginManager getLoginManager() {
		return loginManager;
	}

	public j_2 getPurchaseManager() {
		return purchaseManager;
	}

	public PushService getPushService() {
		return pushService;
	}

	public View getView() {
		return view;
	}

	public void setLoginManager(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	public void setPurchaseManager(j_2 purchaseManager) {
		this.purchaseManager = purchaseManager;
	}

	public void setPushService(PushService pushService) {
		this.pushService = pushService;
	}
}
