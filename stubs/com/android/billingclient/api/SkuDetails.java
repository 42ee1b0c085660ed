// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing): a product offered by the store (the stand-in store offers none).
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    public String a() {
        return json.optString("original_price");
    }

    public String b() {
        return json.optString("price");
    }

    public long c() {
        return json.optLong("original_price_micros");
    }

    public String d() {
        return json.optString("productId");
    }
}
