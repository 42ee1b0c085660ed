// Stand-in for com.android.billingclient.api.n_2 (Play Billing's PurchasesResponseListener under its shortened name).
package com.android.billingclient.api;

public interface n_2 {
    void a(h_2 result, java.util.List<Purchase> list);
}
