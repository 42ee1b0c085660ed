// Stand-in for com.android.billingclient.api.o_2 (Play Billing's PurchasesUpdatedListener under its shortened name).
package com.android.billingclient.api;

public interface o_2 {
    void a(h_2 result, java.util.List<Purchase> list);
}
