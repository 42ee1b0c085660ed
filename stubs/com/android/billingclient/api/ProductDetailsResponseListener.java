// Stand-in for com.android.billingclient.api.ProductDetailsResponseListener (Play Billing).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public interface ProductDetailsResponseListener extends l_2 {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> list);

    default void a(h_2 result, List<k_2> list) {
        onProductDetailsResponse(result, new ArrayList<>(list));
    }
}
