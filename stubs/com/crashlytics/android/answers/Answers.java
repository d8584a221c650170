/*
 * Stand-in for the crash-reporting SDK's event log: each event goes to Android's Log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.i(TAG, "StartCheckout");
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "Purchase " + event.getCustomAttributes());
    }
}
