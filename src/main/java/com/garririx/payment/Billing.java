/*
 * Registers each bank position from storage as a consumable store offer and installs a purchase
 * observer, sharing one PurchaseManager through a singleton. init must run before getManager is
 * used, since the manager field stays null until then.
 */
package com.garririx.payment;

import com.garririx.storage.Storage;
import com.garririx.storage.bank.BankStorage;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;

import packet.Static;

public class Billing {

	private final static Billing INSTANCE = new Billing();

	private PurchaseManager manager;

	public static Billing getInstance() {
		return INSTANCE;
	}

	/**
	 * Read once when the singleton is built, so Storage must be ready before Billing is first
	 * touched.
	 */
	private BankStorage storage = Storage.getInstance().bank;
	private PurchaseManagerConfig config = new PurchaseManagerConfig();

	public PurchaseManagerConfig getConfig() {
		return config;
	}

	public PurchaseManager getManager() {
		return manager;
	}

	/**
	 * Init billing. Add packages (products) to config, install observer.
	 */
	public void init(PurchaseManager manager_) {
		manager = manager_;
		for (Static.StaticBankPosition bankPosition : storage.getAll()) {
			config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(
					bankPosition.getItemId()));
		}
		// Install purchase observer
		manager.install(new GamePurchaseObserver(this), config, true);
	}

}
