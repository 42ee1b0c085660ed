/*
 * Checks the profit and loss report against invoices and expenses saved for company "c1". Two
 * helpers save rows with chosen amounts and creation times, and a settle loop waits for the
 * report's worker thread. rows() binds each adapter position and maps each category label to its
 * amount. One test picks "this month" in the filter dialog and checks every derived figure. The
 * other exports the report as CSV and checks both the started screen and a line in the written
 * file.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.InvoiceFiles;

@RunWith(RobolectricTestRunner.class)
public class ProfitLossActivityTest {

    /**
     * A year of 366 days in milliseconds, 31,622,400,000, which is too large for an int; the 366L
     * literal keeps the multiplication in long. Going back by this amount always lands at least
     * one year earlier, so it never falls in the current month of the current year.
     */
    private static final long YEAR = 366L * 24 * 3600 * 1000;

    /**
     * Saves an invoice for "c1", the company the tests write as current in preferences, with a
     * chosen status, subtotal and creation time.
     */
    private static void invoice(DatabaseAccess db, String id, String status, String amount, long created) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setStatus(status);
        invoice.setSubTotalNum(amount);
        invoice.setInvTaxType(4); // no tax
        invoice.setCreateDatetime(created);
        invoice.setSyncStatus(0);
        db.saveInvoice(invoice);
    }

    /**
     * Saves a "Rent" expense for "c1" with a chosen total and creation time.
     */
    private static void expense(DatabaseAccess db, String id, String amount, long created) {
        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID(id);
        expense.setExpenseCategroy("Rent");
        expense.setInCompanys("c1");
        expense.setExpenseTotalAmount(amount);
        expense.setCreateDatetime(created);
        expense.setSyncStatus(0);
        db.insertExpense(expense);
    }

    /** Lets the report's worker thread finish and a second pass on the main looper show its rows. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of 20 ms real sleep followed by 20 ms of looper time, about one second in
        // all.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The amount shown against each category of the report. */
    private static Map<String, String> rows(ProfitLossActivity activity) {
        RecyclerView list = activity.findViewById(R.id.profit_loss_recycler_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        Map<String, String> amounts = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            ViewGroup cells = (ViewGroup) ((ViewGroup) row.itemView).getChildAt(0);
            amounts.put(((TextView) cells.getChildAt(1)).getText().toString(), ((TextView) cells.getChildAt(2)).getText().toString());
        }
        return amounts;
    }

    @Test
    public void thisMonthsReportSumsOnlyTheInvoicesAndExpensesOfThisMonth() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        DatabaseAccess db = app.getDatabaseAccess();
        long now = System.currentTimeMillis();
        // Only i1, i2 and e1 fall in this month; i3 (500) and e2 (70) are a year back.
        invoice(db, "i1", "Paid", "100", now);
        invoice(db, "i2", "Unpaid", "40", now);
        invoice(db, "i3", "Paid", "500", now - YEAR);
        expense(db, "e1", "30", now);
        expense(db, "e2", "70", now - YEAR);
        ProfitLossActivity activity = Robolectric.buildActivity(ProfitLossActivity.class).setup().get();
        settle();

        // The sort icon opens the filter dialog; the dialog is then taken as the latest one shown.
        activity.findViewById(R.id.iv_sort).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.report_this_month), ((TextView) filter.findViewById(R.id.tv_this_month)).getText().toString());
        filter.findViewById(R.id.tv_this_month).performClick();
        // The range is chosen first and then the dialog is closed, and settle lets the report
        // reload.
        filter.findViewById(R.id.iv_close).performClick();
        settle();

        Map<String, String> rows = rows(activity);
        // Worked figures: cash is the paid 100 and accrued is 100 + 40 = 140. Receivables are the
        // unpaid 40 and expenses are 30. Cash profit is 100 − 30 = 70 and accrued profit is 140 −
        // 30 = 110.
        assertEquals("$100.00", rows.get(app.getString(R.string.cash)));
        assertEquals("$140.00", rows.get(app.getString(R.string.accrued)));
        assertEquals("$40.00", rows.get(app.getString(R.string.accounts_receivables)));
        assertEquals("$30.00", rows.get(app.getString(R.string.total_expenses)));
        assertEquals("$70.00", rows.get(app.getString(R.string.cash_profit)));
        assertEquals("$110.00", rows.get(app.getString(R.string.accrued_profit)));
    }

    @Test
    public void theReportIsExportedAsCsvAndPreviewed() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app directories are created so the CSV export has a folder to write to.
        InvoiceFiles.createAppDirectories(app);
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        long now = System.currentTimeMillis();
        invoice(app.getDatabaseAccess(), "i1", "Paid", "100", now);
        expense(app.getDatabaseAccess(), "e1", "30", now);
        ProfitLossActivity activity = Robolectric.buildActivity(ProfitLossActivity.class).setup().get();
        settle();

        // The share icon opens a dialog, and its CSV option is tapped.
        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_export_csv).performClick();
        settle();

        // getNextStartedActivity takes the started intent off the queue, so it can be read only
        // once.
        assertEquals(PreViewCSVActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String csv = new String(Files.readAllBytes(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath()),
                StandardCharsets.UTF_8);
        // The CSV is read from the path saved under preview_csv_path. It must contain the cash
        // profit label followed by $70.00, which is 100 paid minus 30 in expenses.
        assertTrue(csv, csv.contains(app.getString(R.string.cash_profit) + ",$70.00"));
    }
}
