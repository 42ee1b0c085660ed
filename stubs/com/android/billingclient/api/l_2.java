// Stand-in for com.android.billingclient.api.l_2 (Play Billing's ProductDetailsResponseListener under its shortened name).
package com.android.billingclient.api;

public interface l_2 {
    void a(h_2 result, java.util.List<k_2> list);
}
