// Stand-in for com.android.billingclient.api.d_2 (Play Billing's BillingClient under its shortened name): no store here, so nothing is sold and nothing is owned; only a test's own call adds a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<PurchaseHistoryRecord> testHistory = new ArrayList<>();
    private int state;

    /** For tests only: the store answers this purchase as owned from now on. */
    public static void addTestPurchase(Purchase purchase, PurchaseHistoryRecord record) {
        testPurchases.add(purchase);
        testHistory.add(record);
    }

    public static a_2 f(Context context) {
        return new a_2();
    }

    public static class a_2 {
        public a_2 b() {
            return this;
        }

        public a_2 c(o_2 listener) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }

    /**
     * Every query here answers OK, even before m connects or after a() closes.
     */
    private static h_2 ok() {
        return new h_2(BillingClient.BillingResponseCode.OK);
    }

    /** Connects at once (state 2, connected). */
    public void m(f_2 listener) {
        state = 2;
        listener.a(ok());
    }

    public void a() {
        state = 3;
    }

    public int b() {
        return state;
    }

    public boolean d() {
        return state == 2;
    }

    /**
     * Only "subscriptions" counts as supported here, whatever the device.
     */
    public h_2 c(String feature) {
        return new h_2("subscriptions".equals(feature) ? BillingClient.BillingResponseCode.OK : BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** No product is for sale here, so no purchase flow starts. */
    public h_2 e(Activity activity, g_2 params) {
        return new h_2(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
    }

    public void g(p_2 params, l_2 listener) {
        listener.a(ok(), new ArrayList<>());
    }

    public void h(q_2 params, m_2 listener) {
        listener.a(ok(), new ArrayList<>(testHistory));
    }

    public void i(String type, m_2 listener) {
        listener.a(ok(), new ArrayList<>(testHistory));
    }

    public void j(r_2 params, n_2 listener) {
        listener.a(ok(), new ArrayList<>(testPurchases));
    }

    public void k(String type, n_2 listener) {
        listener.a(ok(), new ArrayList<>(testPurchases));
    }

    public void l(s_2 params, t_2 listener) {
        listener.d(ok(), new ArrayList<>());
    }
}
