// Stand-in for com.android.billingclient.api.h_2 (Play Billing's BillingResult under its shortened name).
package com.android.billingclient.api;

public class h_2 extends BillingResult {
    h_2(int responseCode) {
        super(responseCode);
    }
}
