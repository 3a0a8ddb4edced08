package com.garririx.payment;

import com.garririx.storage.Storage;
import com.garririx.storage.bank.BankStorage;

import o1.h_2;
import o1.i_2;
import o1.j_2;
import o1.k_2;

import packet.Static;

/**
 * Process-wide singleton; the bank storage is read when this class is first loaded.
 */
public class Billing {

	private final static Billing INSTANCE = new Billing();

	private j_2 manager;

	public static Billing getInstance() {
		return INSTANCE;
	}

	private BankStorage storage = Storage.getInstance().bank;
	private k_2 config = new k_2();

	public k_2 getConfig() {
		return config;
	}

	public j_2 getManager() {
		return manager;
	}

	/**
	 * Init billing. Add packages (products) to config, install observer.
	 */
	public void init(j_2 manager_) {
		manager = manager_;
		for (Static.StaticBankPosition bankPosition : storage.getAll()) {
			config.a(new h_2().e(i_2.CONSUMABLE).d(
					bankPosition.getItemId()));
		}
		// Install purchase observer
		manager.install(new GamePurchaseObserver(this), config, true);
	}

}
