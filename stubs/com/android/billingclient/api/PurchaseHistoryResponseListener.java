// Stand-in for com.android.billingclient.api.PurchaseHistoryResponseListener (Play Billing).
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener extends m_2 {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> list);

    default void a(h_2 result, List<PurchaseHistoryRecord> list) {
        onPurchaseHistoryResponse(result, list);
    }
}
