// Stand-in for com.android.billingclient.api.g_2 (Play Billing's BillingFlowParams under its shortened name); the stand-in store never starts a flow, so nothing is read back.
package com.android.billingclient.api;

import java.util.List;

public class g_2 {
    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b(String obfuscatedProfileId) {
            return this;
        }

        public a_2 c(String obfuscatedAccountId) {
            return this;
        }

        public a_2 d(List<b_2> productDetailsParams) {
            return this;
        }

        public a_2 e(SkuDetails skuDetails) {
            return this;
        }

        public a_2 f(c_2 subscriptionUpdateParams) {
            return this;
        }

        /**
         * Returns an empty object and keeps no setter's value, whereas Play Billing's builder
         * keeps them and throws when no product details were given.
         */
        public g_2 a() {
            return new g_2();
        }
    }

    public static class b_2 {
        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            public a_2 b(String offerToken) {
                return this;
            }

            public a_2 c(k_2 productDetails) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }

    public static class c_2 {
        public static a_2 a() {
            return new a_2();
        }

        public static class a_2 {
            public a_2 b(String oldPurchaseToken) {
                return this;
            }

            public a_2 c(String oldPurchaseToken) {
                return this;
            }

            public a_2 e(int prorationMode) {
                return this;
            }

            public a_2 f(int prorationMode) {
                return this;
            }

            public c_2 a() {
                return new c_2();
            }
        }
    }
}
