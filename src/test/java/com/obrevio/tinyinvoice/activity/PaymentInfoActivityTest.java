/*
 * Two payment screen tests. The first opens the screen directly, with an invoice id in the
 * tinyinvoice preferences and a total in the intent, then taps a method, adds the payment and
 * reads that invoice's payment history. The second stores a one-line invoice, opens its editor,
 * follows the intent the payment icon starts, and taps export. It then polls until the progress
 * dialog closes and checks the screen is still open.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import app.db.DatabaseAccess;
import app.util.AppUtils;

/**
 * Recording a payment: the method button tapped is stored with the payment under its name; a
 * receipt whose PDF can't be written closes its progress dialog and leaves the screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentInfoActivityTest {

    @Test
    public void paymentKeepsTheMethodTapped() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The payment is filed under invoiceDBID from this preferences file, so inv9 is the id the
        // history is read back by.
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceDBID", "inv9").commit();
        // newinvoiceTotal gives the screen an invoice total of 10.00.
        Intent intent = new Intent(app, PaymentInfoActivity.class).putExtra("newinvoiceTotal", "10.00");
        PaymentInfoActivity activity = Robolectric.buildActivity(PaymentInfoActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_cash).performClick();
        activity.findViewById(R.id.add_payment_btn).performClick();

        ArrayList<PayHistoryDao> payments = app.getDatabaseAccess().getPayHistoryForInvoice("inv9");
        assertEquals(1, payments.size());
        assertEquals(app.getString(R.string.cash), payments.get(0).getPaymentMethod());
    }

    @Test
    public void aReceiptWhosePdfCantBeWrittenLeavesTheScreenOpen() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice").commit();
        // An untaxed, undiscounted item line at rate 50 and quantity 2, tied to inv1 through
        // belongInvoiceID.
        LogsDao line = new LogsDao();
        line.setLogsID("l1");
        line.setBelongInvoiceID("inv1");
        line.setLogStatus("Item");
        line.setCurrentRate("50");
        line.setNowQuantity("2");
        line.setTaxable(0);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        db.insertLog(line);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("inv1");
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum("INV0001");
        // hasLogs lists line ids, each followed by a comma, so l1, links the invoice to the line
        // above.
        invoice.setHasLogs("l1,");
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setInvTaxType(0);
        invoice.setMySingleTaxNum("0");
        invoice.setIsUseDiscountPercent(0);
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setInvPerItemInclusive(0);
        invoice.setIsSent(0);
        invoice.setSyncStatus(0);
        db.saveInvoice(invoice);
        // The editor opens the payment screen; the app's folders were never made, so the PDF can't be written.
        EditInvoiceActivity editor = Robolectric.buildActivity(EditInvoiceActivity.class,
                new Intent().putExtra("INVOICEDAO", db.getInvoiceById("inv1"))).setup().get();
        // Waits out the half-second tap guard before the payment icon is tapped.
        Thread.sleep(600);
        editor.findViewById(R.id.payment_imageview).performClick();
        // The editor starts the payment screen for a result, and the test builds the payment
        // screen from that same intent.
        Intent toPayment = shadowOf(editor).getNextStartedActivityForResult().intent;
        PaymentInfoActivity payment = Robolectric.buildActivity(PaymentInfoActivity.class, toPayment).setup().get();
        app.setClientEmail("client@example.com");

        payment.findViewById(R.id.btn_export).performClick();
        // The latest dialog after the export tap is the progress dialog being watched.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for up to 50 × 100 ms = 5 s, idling the main looper each round so a dismissal
        // posted after the failed write can run. The loop stops as soon as the dialog closes.
        for (int i = 0; i < 50 && progress.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(progress.isShowing());
        assertFalse(payment.isFinishing());
    }
}
