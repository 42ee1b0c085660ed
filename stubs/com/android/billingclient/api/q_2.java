// Stand-in for com.android.billingclient.api.q_2 (Play Billing's QueryPurchaseHistoryParams under its shortened name).
package com.android.billingclient.api;

public class q_2 {
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b(String productType) {
            return this;
        }

        public q_2 a() {
            return new q_2();
        }
    }
}
