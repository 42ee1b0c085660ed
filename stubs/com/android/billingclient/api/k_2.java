// Stand-in for com.android.billingclient.api.k_2 (Play Billing's ProductDetails under its shortened name).
package com.android.billingclient.api;

public class k_2 extends ProductDetails {
    public static class b_2 extends PricingPhase {
    }

    public static class c_2 extends PricingPhases {
    }

    public static class d_2 extends SubscriptionOfferDetails {
    }
}
