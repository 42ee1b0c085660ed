// Stand-in for com.android.billingclient.api.BillingClient (Play Billing): its response codes.
package com.android.billingclient.api;

public abstract class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }
}
