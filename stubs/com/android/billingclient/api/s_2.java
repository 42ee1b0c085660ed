// Stand-in for com.android.billingclient.api.s_2 (Play Billing's SkuDetailsParams under its shortened name).
package com.android.billingclient.api;

import java.util.List;

public class s_2 {
    public static a_2 c() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b(List<String> skus) {
            return this;
        }

        public a_2 c(String type) {
            return this;
        }

        public s_2 a() {
            return new s_2();
        }
    }
}
