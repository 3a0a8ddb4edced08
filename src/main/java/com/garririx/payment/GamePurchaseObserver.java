/*
 * Receives store callbacks. Each purchase that has an order id is saved locally as unprocessed for
 * the current player, then sent to the server on the render thread. A purchase error triggers a
 * restore through the shared Billing manager, and restored transactions go back through the same
 * purchase path.
 */
package com.garririx.payment;

import com.badlogic.gdx.Gdx;
import com.garririx.domain.Model;
import com.garririx.game.utils.LocalSettings;
import com.garririx.net.Commander;

import io.netty.util.internal.StringUtil;

import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

public class GamePurchaseObserver implements PurchaseObserver {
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
	public void handlePurchase(final Transaction transaction) {
		// Transactions without an order id are logged and dropped, never saved or sent.
		if (StringUtil.isNullOrEmpty(transaction.getOrderId())) {
			Gdx.app.error(TAG, "handlePurchase orderId of transaction  is empty");
			return;
		}
		// The save and the send run later on the render thread, not on the callback's thread.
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
		// A failed purchase asks the store to restore, which feeds owned transactions back through
		// handleRestore.
		billing.getManager().purchaseRestore();
	}

	@Override
	public void handleRestore(Transaction[] transactions) {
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
