/*
 * Binds a tablet invoice row for one paid invoice whose client is looked up in a map keyed by
 * client id. It compares the row's number, client company, status and total texts.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;

/**
 * A tablet invoice row shows the invoice's number, its client's company, its status and its total.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesAdapter_pad1Test {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPaidInvoiceRowShowsItsNumberClientStatusAndTotal() {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceType("Invoice");
        invoice.setStatus("Paid");
        invoice.setInvoiceNum("INV-7");
        // c1 is also the key used in the client map below, so the row is expected to show that
        // client's company, Acme Ltd.
        invoice.setWhoHas("c1");
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setTotalMoney("100.00");
        invoice.setBalanceDue("0");
        invoice.setIsSent(1);
        ArrayList<InvoiceDao> invoices = new ArrayList<>();
        invoices.add(invoice);
        ClientDao client = new ClientDao();
        client.setCompany("Acme Ltd");
        HashMap<String, ClientDao> clients = new HashMap<>();
        clients.put("c1", client);

        InvoicesAdapter_pad1 adapter = new InvoicesAdapter_pad1(app, invoices, clients,
                new HashMap<String, PayHistoryDao>(), AppUtils.prefs(app));
        assertEquals(1, adapter.getItemCount());
        // View type 0 is passed directly; the item count of 1 asserted above confirms that
        // position 0 is the only one to bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);

        View row = holder.itemView;
        assertEquals("INV-7", text(row, R.id.invoices_number_pad));
        assertEquals("Acme Ltd", text(row, R.id.invoices_client_pad));
        assertEquals(app.getString(R.string.paid), text(row, R.id.invoices_status_pad));
        // The expected text comes from the same formatMoney call on the same 100.00 string, so the
        // check does not hard-code a currency format.
        assertEquals(AppUtils.formatMoney("$", "100.00"), text(row, R.id.invoices_salesprice_pad));
    }
}
