// Stand-in for com.android.billingclient.api.p_2 (Play Billing's QueryProductDetailsParams under its shortened name).
package com.android.billingclient.api;

public class p_2 {
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b(java.util.List<b_2> products) {
            return this;
        }

        /**
         * Ignores the product list, whereas Play Billing throws when none is set.
         */
        public p_2 a() {
            return new p_2();
        }
    }

    public static class b_2 {
        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            public a_2 b(String productId) {
                return this;
            }

            public a_2 c(String productType) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }
}
