/*
 * Stores three unpaid 10.00 invoices, due five days ahead, one second ago and ten days ago. It
 * then opens the outstanding and overdue list twice through listed, once for each aging column,
 * and checks which invoice numbers appear. listed commits the column's preferences before building
 * the screen, waits for loading, and flattens every row's text views into one bracketed string.
 * The assertions search that string with contains.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The invoices behind a column of the customer aging report, for all clients: the current column
 * lists what is not yet due, and the 1-30 days column takes in an invoice due earlier today, as
 * the report's totals do.
 */
@RunWith(RobolectricTestRunner.class)
public class OutstandingAndOverdueActivityTest {

    /**
     * Saves an unpaid 10.00 invoice with nothing paid, no discount and not sent. The given number
     * is used as both its id and its invoice number, and its due date is the given epoch
     * milliseconds passed through formatDate.
     */
    private static void unpaid(MyApplication app, String number, long due) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(number);
        invoice.setInvoiceNum(number);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("");
        invoice.setStatus("Unpaid");
        invoice.setSubTotalNum("10.00");
        invoice.setTotalMoney("10.00");
        invoice.setPaidNum("0.00");
        invoice.setInvTaxType(4);
        invoice.setIsUseDiscountPercent(0);
        invoice.setDiscount("0");
        invoice.setIsSent(0);
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date(due)));
        app.getDatabaseAccess().saveInvoice(invoice);
    }

    /** The texts of the rows listed for an aging column, as CustomerAgingActivity opens it. */
    @SuppressWarnings("unchecked")
    private static String listed(MyApplication app, int column) throws InterruptedException {
        // These preferences are committed before the screen is built, so the list opens on the
        // given column for the total of all clients. The test passes columns 2 and 3.
        AppUtils.prefs(app).edit().putInt("OutstandingOrOverdueindex", 6).putString("reportAgingClientName", "total")
                .putInt("reportAgingstate", column).commit();
        OutstandingAndOverdueActivity list = Robolectric.buildActivity(OutstandingAndOverdueActivity.class).setup().get();
        // Twenty rounds of a 50 ms sleep and a main looper idle, about one second, give the
        // loading time to post its rows.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView rows = list.findViewById(R.id.outstatanding_listview);
        // Each position gets its own holder, created and bound directly on the adapter, so row
        // texts are read without any layout. A null adapter gives an empty string.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts(row.itemView, out);
        }
        return out.toString();
    }

    /**
     * Walks the views depth first and wraps each TextView's text in brackets. A check for
     * [INV-late] therefore matches only a text that is exactly that number.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void currentListsOnlyWhatIsNotDueYetAndOneDueEarlierTodayIsPastDue() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // One day is 86,400,000 ms, so the three due dates are 5 days ahead, 1 second ago and 10
        // days ago.
        unpaid(app, "INV-ahead", now + 5 * 86400000L);
        unpaid(app, "INV-today", now - 1000);
        unpaid(app, "INV-late", now - 10 * 86400000L);

        String current = listed(app, 2);
        assertTrue(current, current.contains("[INV-ahead]"));
        assertFalse(current, current.contains("[INV-late]"));
        String pastDue = listed(app, 3);
        assertTrue(pastDue, pastDue.contains("[INV-today]") && pastDue.contains("[INV-late]"));
    }
}
