// Stand-in for com.android.billingclient.api.r_2 (Play Billing's QueryPurchasesParams under its shortened name).
package com.android.billingclient.api;

public class r_2 {
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b(String productType) {
            return this;
        }

        public r_2 a() {
            return new r_2();
        }
    }
}
