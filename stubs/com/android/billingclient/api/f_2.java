// Stand-in for com.android.billingclient.api.f_2 (Play Billing's BillingClientStateListener under its shortened name).
package com.android.billingclient.api;

public interface f_2 {
    void a(h_2 result);

    void b();
}
