/*
 * Stand-in for the in-app billing library: no store is reached. It answers unpaid: nothing is ever
 * owned, and a purchase reports a billing error to the handler.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class BillingProcessor {
    /** Response code of the store for a billing service that is not available. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String TAG = "BillingProcessor";

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private IBillingHandler eventHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        eventHandler = handler;
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public boolean purchase(Activity activity, String productId) {
        Log.i(TAG, "No store: purchase of " + productId + " refused");
        if (eventHandler != null) {
            eventHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
        return false;
    }

    public boolean consumePurchase(String productId) {
        Log.i(TAG, "No store: nothing to consume for " + productId);
        return false;
    }

    /** No purchase flow is ever started, so no result belongs to this processor. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public List<String> listOwnedProducts() {
        return Collections.emptyList();
    }

    public List<String> listOwnedSubscriptions() {
        return Collections.emptyList();
    }

    public void release() {
        eventHandler = null;
    }
}
