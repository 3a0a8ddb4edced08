/*
 * Carries platform-supplied services into shared game code. Credentials and the view are fixed at
 * construction, while the login manager, purchase manager and push service are set afterwards and
 * stay null until their setters run.
 */
package com.garririx.platform;

import com.garririx.domain.Credentials;
import com.garririx.net.PushService;

import com.badlogic.gdx.pay.PurchaseManager;

/**
 * Specific runtime -> common logic communication.
 */

public class ApplicationContext {

	private final Credentials credentials;

	private final View view;

	private LoginManager loginManager;
	private PurchaseManager purchaseManager;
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

	/**
	 * Returns null until setPurchaseManager has run, so callers must wait for the platform to set
	 * it.
	 */
	public PurchaseManager getPurchaseManager() {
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

	public void setPurchaseManager(PurchaseManager purchaseManager) {
		this.purchaseManager = purchaseManager;
	}

	public void setPushService(PushService pushService) {
		this.pushService = pushService;
	}
}
