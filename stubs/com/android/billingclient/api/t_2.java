// Stand-in for com.android.billingclient.api.t_2 (Play Billing's SkuDetailsResponseListener under its shortened name).
package com.android.billingclient.api;

public interface t_2 {
    void d(h_2 result, java.util.List<SkuDetails> list);
}
