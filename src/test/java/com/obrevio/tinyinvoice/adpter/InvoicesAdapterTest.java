/*
 * Robolectric tests that bind one InvoiceDao into a fresh InvoicesAdapter and read the row's
 * status, overdue, total and paid texts. row builds the invoice from a status, a due offset in
 * whole days from a start time, a sent flag, a balance and a paid amount. The second test shifts
 * the default time zone to probe the due-today boundary, then restores it.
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
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.util.AppUtils;

/**
 * A row of the invoices list shows the invoice's state from its due date, sent flag and balance:
 * overdue by whole days, sent, or paid (overpaid by the excess), with the total as balance plus
 * paid.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesAdapterTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private View row(String status, long dueInDays, int sent, String balance, String paid) {
        return row(status, dueInDays, sent, balance, paid, System.currentTimeMillis());
    }

    private View row(String status, long dueInDays, int sent, String balance, String paid, long from) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setStatus(status);
        // Adds the offset in whole days; with -5, the due time lands 432,000,000 ms (five days)
        // before from.
        long due = from + dueInDays * 86400000L;
        invoice.setDueDatetime(due);
        invoice.setDueDate(AppUtils.formatDate(new java.util.Date(due)));
        invoice.setLatestPaymentDate(System.currentTimeMillis());
        invoice.setIsSent(sent);
        invoice.setIsPartialInv(0);
        invoice.setBalanceDue(balance);
        invoice.setPaidNum(paid);
        ArrayList<InvoiceDao> rows = new ArrayList<>();
        rows.add(invoice);
        InvoicesAdapter adapter = new InvoicesAdapter(app, app, AppUtils.prefs(app), 0, rows);
        // The holder is created and bound directly, with a bare FrameLayout as parent and no
        // RecyclerView.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidRowsAreOverdueByDaysOrSentAndPaidRowsShowTheOverpayment() {
        // Due five days ago and never sent, so the row should read overdue by 5 days with the
        // unsent marker. Balance 40.00 plus paid 60.00 gives the expected total of 100.00.
        View overdue = row("Open", -5, 0, "40.00", "60.00");
        assertEquals(app.getString(R.string.overdue), text(overdue, R.id.invoices_status));
        assertEquals(app.getString(R.string.overdue_new) + " 5 " + app.getString(R.string.textview_days), text(overdue, R.id.overdue_text));
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.overdue_unsent).getVisibility());
        assertEquals(AppUtils.formatCurrency("$", "100.00"), text(overdue, R.id.total_price_text));

        // Due in three days and sent, so the status is sent and the overdue text is gone.
        View sent = row("Open", 3, 1, "40.00", "0.00");
        assertEquals(app.getString(R.string.sent), text(sent, R.id.invoices_status));
        assertEquals(View.GONE, sent.findViewById(R.id.overdue_text).getVisibility());

        // A balance of -15.00 with 115.00 paid makes the paid line read overpaid by, showing the
        // 15.00 excess.
        View overpaid = row("Paid", -5, 1, "-15.00", "115.00");
        assertEquals(app.getString(R.string.paid), text(overpaid, R.id.invoices_status));
        assertEquals(app.getString(R.string.overpaid_by), text(overpaid, R.id.paid_price_title));
        assertEquals(AppUtils.formatCurrency("$", "15.00"), text(overpaid, R.id.paid_price_text));
    }

    @Test
    public void anInvoiceDueTodayEastOfUtcIsNotOverdue() {
        TimeZone saved = TimeZone.getDefault();
        // East of UTC by less than what is left of the UTC day, so today's local midnight falls
        // on the previous UTC day.
        long now = System.currentTimeMillis();
        // The offset is half of what is left of the current UTC day. For example, at 18:00 UTC six
        // hours remain, giving UTC+3, so local midnight is 21:00 UTC on the previous day. The
        // value stays below 43,200,000 ms, so the int cast is exact.
        TimeZone.setDefault(new SimpleTimeZone((int) ((86400000L - now % 86400000L) / 2), "EastOfUtc"));
        try {
            // Calendar.getInstance now uses the shifted default zone, so this is today's local
            // midnight.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            // Due exactly at local midnight today and unsent, the row must show draft rather than
            // overdue.
            View dueToday = row("Open", 0, 0, "40.00", "0.00", midnight.getTimeInMillis());
            assertEquals(app.getString(R.string.draft), text(dueToday, R.id.invoices_status));
            assertEquals(View.GONE, dueToday.findViewById(R.id.overdue_text).getVisibility());
        } finally {
            // Restores the zone so later tests run in the usual default.
            TimeZone.setDefault(saved);
        }
    }
}
