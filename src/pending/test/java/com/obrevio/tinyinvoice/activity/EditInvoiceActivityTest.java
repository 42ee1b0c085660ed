package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.db.DatabaseAccess;
import app.util.AppUtils;

/**
 * The invoice editor: an invoice opened with its stored line, given another client and a
 * discount, is saved back under its id with the new client, its line and the discounted total.
 */
@RunWith(RobolectricTestRunner.class)
public class EditInvoiceActivityTest {

    private static ClientDao client(DatabaseAccess db, String id, String name) {
        ClientDao client = new ClientDao();
        client.setClientDBID(id);
        client.setCompany(name);
        db.insertClient(client);
        return client;
    }

    @Test
    public void savesTheEditedClientLinesAndTotalsUnderTheInvoicesId() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        client(db, "c1", "Acme");
        ClientDao beta = client(db, "c2", "Beta");
        LogsDao line = new LogsDao();
        line.setLogsID("l1");
        line.setBelongInvoiceID("inv1");
        line.setLogStatus("Item");
        line.setCurrentRate("50");
        line.setNowQuantity("2");
        line.setTaxable(1);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        db.insertLog(line);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("inv1");
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum("INV0001");
        invoice.setBelongClientID("c1");
        invoice.setHasLogs("l1,");
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setInvTaxType(0);
        invoice.setIsUseDiscountPercent(0);
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setInvPerItemInclusive(0);
        invoice.setIsSent(0);
        invoice.setSyncStatus(0);
        db.saveInvoice(invoice);
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice").commit();

        ActivityController<EditInvoiceActivity> controller = Robolectric.buildActivity(EditInvoiceActivity.class,
                new Intent().putExtra("INVOICEDAO", db.getInvoiceById("inv1"))).setup().pause();
        app.setClientDao(beta);
        EditInvoiceActivity editor = controller.resume().get();
        editor.findViewById(R.id.discount_rl).performClick();
        Intent toDiscount = shadowOf(editor).getNextStartedActivityForResult().intent;
        InvoiceDiscountActivity discount = Robolectric.buildActivity(InvoiceDiscountActivity.class, toDiscount).setup().get();
        ((EditText) discount.findViewById(R.id.discount_edit)).setText("10");
        discount.findViewById(R.id.discount_close).performClick();
        shadowOf(editor).receiveResult(toDiscount, Activity.RESULT_OK, shadowOf(discount).getResultIntent());
        editor.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();

        InvoiceDao saved = db.getInvoiceById("inv1");
        assertEquals("c2", saved.getBelongClientID());
        assertEquals("l1,", saved.getHasLogs());
        assertEquals("100.00", saved.getSubTotalNum());
        assertEquals("90.00", saved.getTotalMoney());
    }
}
