// Stand-in for the desktop's purchase manager: the desktop has no store, so every purchase is answered as cancelled.
package desktopstubs;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

/**
 * Installs at once and knows no offers; no purchase is ever paid and there is nothing to restore.
 */
public class UnpaidPurchaseManager implements PurchaseManager {

	private PurchaseObserver observer;

	public String storeName() {
		return "none";
	}

	public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		observer.handleInstall();
	}

	public boolean installed() {
		return observer != null;
	}

	public void dispose() {
		observer = null;
	}

	public void purchase(String identifier) {
		observer.handlePurchaseCanceled();
	}

	public void purchaseRestore() {
		observer.handleRestore(new Transaction[0]);
	}

	public Information getInformation(String identifier) {
		// No product information: the bank shows its tiles without a price.
		return null;
	}
}
