/*
 * Checks that the sales journal opens on the "this month" range and that tapping an invoice row
 * starts EditInvoiceActivity with that invoice. One invoice created now is saved, and the screen
 * is built and left to load for about a second. The first adapter row is bound by hand and
 * clicked, and the started intent is inspected.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.util.AppUtils;

/** Sales journal: its date ranges are labelled; tapping an invoice's row opens that invoice in the editor. */
@RunWith(RobolectricTestRunner.class)
public class SalesJournalActivityTest {

    @Test
    public void tappingAnInvoiceRowOpensItInTheEditor() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum("INV-1");
        // The company id is left empty, and this test writes no current company to preferences.
        invoice.setInCompanys("");
        invoice.setCreateDatetime(System.currentTimeMillis());
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setSubTotalNum("80.00");
        invoice.setInvTaxType(4);
        app.getDatabaseAccess().saveInvoice(invoice);

        SalesJournalActivity report = Robolectric.buildActivity(SalesJournalActivity.class).setup().get();
        // Twenty rounds of 50 ms real sleep and a full looper idle, so the list can load off the
        // main thread and show its rows.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.report_this_month), ((TextView) report.findViewById(R.id.reports_thismonth_textview)).getText().toString());
        RecyclerView rows = report.findViewById(R.id.RecyclerView_left);
        // Position 0 is bound into a fresh holder of view type 0, which the test expects to be the
        // saved invoice's row.
        RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();

        Intent opened = shadowOf(report).getNextStartedActivity();
        assertEquals(EditInvoiceActivity.class.getName(), opened.getComponent().getClassName());
        // The invoice travels as a Serializable extra under "INVOICEDAO", the same key PdfLogoTest
        // uses to open the editor.
        assertEquals("INV-1", ((InvoiceDao) opened.getSerializableExtra("INVOICEDAO")).getInvoiceNum());
    }
}
