// Stand-in for com.android.billingclient.api.m_2 (Play Billing's PurchaseHistoryResponseListener under its shortened name).
package com.android.billingclient.api;

public interface m_2 {
    void a(h_2 result, java.util.List<PurchaseHistoryRecord> list);
}
