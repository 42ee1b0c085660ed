package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Recording a payment: the method button tapped is stored with the payment under its name. */
@RunWith(RobolectricTestRunner.class)
public class PaymentInfoActivityTest {

    @Test
    public void paymentKeepsTheMethodTapped() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceDBID", "inv9").commit();
        Intent intent = new Intent(app, PaymentInfoActivity.class).putExtra("newinvoiceTotal", "10.00");
        PaymentInfoActivity activity = Robolectric.buildActivity(PaymentInfoActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_cash).performClick();
        activity.findViewById(R.id.add_payment_btn).performClick();

        ArrayList<PayHistoryDao> payments = app.getDatabaseAccess().getPayHistoryForInvoice("inv9");
        assertEquals(1, payments.size());
        assertEquals(app.getString(R.string.cash), payments.get(0).getPaymentMethod());
    }
}
