package com.garririx.payment;

import com.badlogic.gdx.Gdx;
import com.garririx.domain.Model;
import com.garririx.game.utils.LocalSettings;
import com.garririx.net.Commander;

import io.netty.util.internal.StringUtil;

import o1.l_2;
import o1.m_2;

public class GamePurchaseObserver implements l_2 {
	private final static String TAG = "GamePurchaseObserver";
	private Commander commander = Commander.getInstance();
	private Model model = Model.getInstance();
	private LocalSettings settings = LocalSettings.getInstance();
	private Billing billing;

	public GamePurchaseObserver(Billing billing) {
		this.billing = billing;
	}

	@Override
	public void handleInstall() {
		Gdx.app.log(TAG, "handleInstall");
	}

	@Override
	public void handleInstallError(Throwable e) {
		Gdx.app.error(TAG, "handleInstallError: " + e.getMessage());
	}

	@Override
	public void handlePurchase(final m_2 transaction) {
		if (StringUtil.isNullOrEmpty(transaction.b())) {
			Gdx.app.error(TAG, "handlePurchase orderId of transaction  is empty");
			return;
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				// Save state of transaction
				settings.saveTransaction(new PlayerTransaction(Long.valueOf(model.player.id), transaction, false));
				commander.sendTransaction(transaction);
			}
		});
	}

	@Override
	public void handlePurchaseCanceled() {
		Gdx.app.error(TAG, "handlePurchaseCanceled");
	}

	@Override
	public void handlePurchaseError(Throwable e) {
		Gdx.app.error(TAG, "handlePurchaseError: " + e.getMessage());
		// Requires init to have run, or getManager returns null.
		billing.getManager().purchaseRestore();
	}

	@Override
	public void handleRestore(m_2[] transactions) {
		Gdx.app.log(TAG, "handleRestore");
		for (int i = 0; i < transactions.length; i++) {
			handlePurchase(transactions[i]);
		}
	}

	@Override
	public void handleRestoreError(Throwable e) {
		Gdx.app.error(TAG, "handleRestoreError: " + e.getMessage());
	}

}
