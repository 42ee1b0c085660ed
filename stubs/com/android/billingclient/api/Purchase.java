// Stand-in for com.android.billingclient.api.Purchase (Play Billing): a purchase read from the store's JSON (only a test makes one here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String a() {
        return json.optString("orderId");
    }

    public ArrayList<String> c() {
        return g();
    }

    public long d() {
        return json.optLong("purchaseTime");
    }

    public String e() {
        return json.optString("purchaseToken");
    }

    public String f() {
        return g().get(0);
    }

    /**
     * Always one "productId" entry, empty text if absent; Play Billing reads a "productIds" array
     * first, and otherwise may give none.
     */
    public ArrayList<String> g() {
        ArrayList<String> products = new ArrayList<>();
        products.add(json.optString("productId"));
        return products;
    }

    public boolean h() {
        return json.optBoolean("autoRenewing");
    }

    public boolean i() {
        return json.optBoolean("acknowledged", true);
    }
}
