/*
 * Feeds the dashboard adapter two HashMap entries, a group heading and an invoice. It binds a
 * holder of each position's own view type and compares the displayed texts with resource strings
 * and AppUtils formatting.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppUtils;

/**
 * The dashboard list shows a group heading and, under it, an invoice row with its client, number,
 * status and total.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboradListViewAdapterTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View row(DashboradListViewAdapter adapter, int position) {
        // Passing getItemViewType(position) inflates each position with the layout its type calls
        // for, so the heading's and the invoice's views are found by their ids.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void aHeadingAndAPaidInvoiceRowShowTheirTexts() {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceType("Invoice");
        invoice.setStatus("Paid");
        invoice.setInvoiceNum("INV-7");
        invoice.setInvoiceClientCompanyName("Acme Ltd");
        invoice.setLatestPaymentDate(System.currentTimeMillis());
        invoice.setBalanceDue("0");
        // Paid 100.00 with a balance due of 0; the total expected below is 100.0, formatted as
        // currency with the $ sign.
        invoice.setPaidNum("100.00");
        invoice.setIsSent(1);
        HashMap<String, String> heading = new HashMap<>();
        // The heading entry is a one-key map, key 1 with an empty value, and position 0 is
        // expected to show the uppercased invoice string.
        heading.put("1", "");
        HashMap<String, InvoiceDao> invoiceRow = new HashMap<>();
        // The invoice entry maps the key Invoice, the same text as the invoice type, to the
        // InvoiceDao.
        invoiceRow.put("Invoice", invoice);
        ArrayList<HashMap<String, ?>> items = new ArrayList<>();
        items.add(heading);
        items.add(invoiceRow);

        DashboradListViewAdapter adapter = new DashboradListViewAdapter(app, items, app, AppUtils.prefs(app));
        // count is assigned directly to the number of entries, and getItemCount is expected to
        // report that value, 2.
        adapter.count = items.size();
        assertEquals(2, adapter.getItemCount());

        assertEquals(app.getString(R.string.invoice).toUpperCase(), text(row(adapter, 0), R.id.dashborad_listview_grouptext));
        View invoiceView = row(adapter, 1);
        assertEquals("Acme Ltd", text(invoiceView, R.id.tv_clientName));
        assertEquals("INV-7", text(invoiceView, R.id.tv_number));
        assertEquals(app.getString(R.string.paid), text(invoiceView, R.id.tv_status));
        assertEquals(AppUtils.formatCurrency("$", AppUtils.formatAmount(100.0)), text(invoiceView, R.id.tv_total_price_text));
    }
}
