// Stand-in for Google Play billing: the Play Store cannot run here. It answers unpaid and reports
// no sale. The state is in package-private fields with no setter: only test code in this package
// can set them; nothing in the app can make it paid.
package com.peltera.watchface.roboxic.standins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class BillingStandIn {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean purchased);
    }

    static boolean paid;
    static boolean sale;

    private BillingStandIn() {
    }

    public static boolean isPremiumPurchased() {
        return paid;
    }

    public static boolean isSaleRunning() {
        return sale;
    }

    /** No purchase flow here: reports whether premium is purchased, on the main looper. */
    public static void purchase(Activity activity, final PurchaseListener listener) {
        Log.i("BillingStandIn", "purchase requested; no billing here, paid=" + paid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(isPremiumPurchased());
            }
        });
    }
}
