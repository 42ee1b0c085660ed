// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Play Billing).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener extends t_2 {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list);

    default void d(h_2 result, List<SkuDetails> list) {
        onSkuDetailsResponse(result, list);
    }
}
