/*
 * Saves a paid, untaxed invoice of 100 for company c1, created one second after midnight on the
 * first of this month, and opens ProfitLossActivity. It picks the This Month preset in the report
 * filter and closes it. It then binds every row of the report list by hand and expects the cash
 * row to read $100.00.
 */
package com.obrevio.tinyinvoice.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.ProfitLossActivity;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** The report filter's presets cover whole days. */
@RunWith(RobolectricTestRunner.class)
public class ReportFilterDialogTest {

    @Test
    public void thisMonthCountsAnInvoiceMadeEarlyOnTheFirst() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The current company matches the invoice's setInCompanys value.
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, 0);
        first.set(Calendar.MINUTE, 0);
        // Milliseconds keep their current value, so the moment is 1.000 to 1.999 s after midnight;
        // a range starting even two seconds into the day would miss it.
        first.set(Calendar.SECOND, 1);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setStatus("Paid");
        invoice.setSubTotalNum("100");
        invoice.setInvTaxType(4); // no tax
        invoice.setCreateDatetime(first.getTimeInMillis());
        invoice.setSyncStatus(0);
        app.getDatabaseAccess().saveInvoice(invoice);
        ProfitLossActivity activity = Robolectric.buildActivity(ProfitLossActivity.class).setup().get();
        settle();

        activity.findViewById(R.id.iv_sort).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.tv_this_month).performClick();
        // The list is read only after the filter is closed and the report has settled again.
        filter.findViewById(R.id.iv_close).performClick();
        settle();

        RecyclerView list = activity.findViewById(R.id.profit_loss_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        String cash = null;
        // Creates and binds a view holder per position, with view type 0 for all; the row whose
        // second cell reads the cash label gives its third cell. No such row leaves cash null and
        // fails the check.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            ViewGroup cells = (ViewGroup) ((ViewGroup) row.itemView).getChildAt(0);
            if (app.getString(R.string.cash).equals(((TextView) cells.getChildAt(1)).getText().toString())) {
                cash = ((TextView) cells.getChildAt(2)).getText().toString();
            }
        }
        assertEquals("$100.00", cash);
    }

    /** Lets the report's worker thread finish and a second pass on the main looper show its rows. */
    private static void settle() throws InterruptedException {
        // 50 rounds of 20 ms real sleep and 20 ms of looper time: about a second of each.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
