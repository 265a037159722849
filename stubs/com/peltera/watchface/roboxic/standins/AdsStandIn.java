// Stand-in for the ad network (rewarded and interstitial ads): no ad network can run here, so it
// never has an ad to show and grants no reward. The last rewarded-ad listener is kept in a
// package-private field so test code in this package can deliver a reward.
package com.peltera.watchface.roboxic.standins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AdsStandIn {

    private static final String TAG = "AdsStandIn";

    public interface RewardListener {
        void onRewarded();

        void onAdUnavailable();
    }

    static RewardListener pendingListener;
    private static int interstitialRequests;

    private AdsStandIn() {
    }

    public static boolean isRewardedAdReady() {
        return false;
    }

    /** There is no ad: reports onAdUnavailable on the main looper. */
    public static void showRewardedAd(Activity activity, final RewardListener listener) {
        Log.i(TAG, "rewarded ad requested; no ad to show");
        pendingListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdUnavailable();
            }
        });
    }

    /** There is no ad: returns false (no ad shown). */
    public static boolean showInterstitialAd(Activity activity) {
        interstitialRequests++;
        Log.i(TAG, "interstitial ad requested (" + interstitialRequests + "); no ad to show");
        return false;
    }

    public static int interstitialRequests() {
        return interstitialRequests;
    }
}
