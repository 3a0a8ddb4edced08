// Stand-in for gdx-pay's Google Play Billing purchase manager (gdx-pay-android-googlebilling), which is not to be had here.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

/**
 * There is no store here: it installs at once, knows no product, answers every purchase with an error and
 * restores nothing. No purchase is ever paid.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {

    private PurchaseObserver observer;

    public PurchaseManagerGoogleBilling(Activity activity) {
    }

    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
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
        observer.handlePurchaseError(new GdxPayException("Google Play Billing is not part of this build: " + identifier + " is not bought"));
    }

    public void purchaseRestore() {
        observer.handleRestore(new Transaction[0]);
    }

    public Information getInformation(String identifier) {
        // No product information: the bank shows its tiles without a price.
        return null;
    }
}
