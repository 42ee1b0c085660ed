// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing): a subscription the store offers (the stand-in store offers none).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    String productId;
    List<k_2.d_2> offers = new ArrayList<>();

    public String getProductId() {
        return productId;
    }

    public String b() {
        return productId;
    }

    /**
     * Always a list, empty unless offers were filled in; Play Billing gives null here for a
     * product that is not a subscription.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return new ArrayList<>(offers);
    }

    public List<k_2.d_2> d() {
        return offers;
    }

    public static class SubscriptionOfferDetails {
        String basePlanId;
        String offerId;
        String offerToken;
        k_2.c_2 phases = new k_2.c_2();

        public PricingPhases getPricingPhases() {
            return phases;
        }

        public String a() {
            return basePlanId;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String b() {
            return offerId;
        }

        public String c() {
            return offerToken;
        }

        public k_2.c_2 d() {
            return phases;
        }
    }

    public static class PricingPhases {
        List<k_2.b_2> list = new ArrayList<>();

        public List<PricingPhase> getPricingPhaseList() {
            return new ArrayList<>(list);
        }

        public List<k_2.b_2> a() {
            return list;
        }
    }

    public static class PricingPhase {
        String formattedPrice;
        long priceAmountMicros;
        String priceCurrencyCode;

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String a() {
            return formattedPrice;
        }

        public long b() {
            return priceAmountMicros;
        }
    }
}
