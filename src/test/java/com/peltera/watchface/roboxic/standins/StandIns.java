package com.peltera.watchface.roboxic.standins;

/**
 * Test-only control of the billing and ads stand-ins: the app itself can never make a purchase
 * paid or deliver a reward; only tests do, through here.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void reset() {
        BillingStandIn.paid = false;
        BillingStandIn.sale = false;
        AdsStandIn.pendingListener = null;
    }

    public static void setPaid(boolean paid) {
        BillingStandIn.paid = paid;
    }

    public static void setSale(boolean sale) {
        BillingStandIn.sale = sale;
    }

    /** Delivers the reward of the last rewarded ad the app asked for. */
    public static void deliverReward() {
        AdsStandIn.pendingListener.onRewarded();
    }
}
