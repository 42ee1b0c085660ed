// Stand-in for com.android.billingclient.api.PurchaseHistoryRecord (Play Billing): a past purchase read from the store's JSON.
package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Unlike the library, a Purchase subclass here.
 */
public class PurchaseHistoryRecord extends Purchase {
    public PurchaseHistoryRecord(String originalJson, String signature) throws JSONException {
        super(originalJson, signature);
    }
}
