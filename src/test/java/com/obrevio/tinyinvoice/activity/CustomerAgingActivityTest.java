/*
 * Builds customer aging and customer statement reports from invoices of one client saved straight
 * into the database, then drives each report through its screen. For aging, it opens the export
 * options, picks the grid item that writes a CSV, and reads that file from the path kept in
 * preferences. For the statement, it expands the client's row, chooses all time and creates the
 * statement, then looks at the invoices the application holds. Each step sleeps and then idles the
 * main looper so that background work and the results it posts are both done before the next step.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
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

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Customer aging: a client's open invoices (after their discount) fall into the current and the
 * overdue columns by due date, paid ones are left out, and the CSV export writes the client's row.
 * A customer statement over all time takes in the client's last open invoice.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerAgingActivityTest {

    /**
     * Builds an unsaved invoice of client c1, discounted by a percentage of its subtotal, with tax
     * type 0, created today and due dueInDays from now. One day is 86400000 ms, and the L suffix
     * keeps the product in long arithmetic: -45 gives a due date 45 days ago.
     */
    private static InvoiceDao invoice(String id, String status, String subTotal, String discountPercent, int dueInDays) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("");
        invoice.setBelongClientID("c1");
        invoice.setStatus(status);
        invoice.setSubTotalNum(subTotal);
        invoice.setIsUseDiscountPercent(1);
        invoice.setDiscountPercent(discountPercent);
        invoice.setInvTaxType(0);
        invoice.setCreateDate(AppUtils.formatDate(new java.util.Date()));
        invoice.setDueDate(AppUtils.formatDate(new java.util.Date(System.currentTimeMillis() + dueInDays * 86400000L)));
        return invoice;
    }

    @Test
    public void agesTheOpenInvoicesByDueDateAndExportsTheRowAsCsv() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Creates the app's folders first, so the CSV export has somewhere to write.
        InvoiceFiles.createAppDirectories(app);
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        app.getDatabaseAccess().insertClient(client);
        // "late" is 100.00 at 0% and 45 days overdue, so it falls in the 31-60 days column. "due"
        // is 50.00 less 10%, which is 45.00, due in 5 days, so it counts as current. "paid" is
        // left out, so the client's total is 100.00 + 45.00 = 145.00.
        app.getDatabaseAccess().saveInvoice(invoice("late", "Unpaid", "100.00", "0", -45));
        app.getDatabaseAccess().saveInvoice(invoice("due", "Unpaid", "50.00", "10", 5));
        app.getDatabaseAccess().saveInvoice(invoice("paid", "Paid", "70.00", "0", -45));

        CustomerAgingActivity report = Robolectric.buildActivity(CustomerAgingActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Opens the bottom dialog of export choices, and the item at position 5 of its grid is the
        // one that writes the CSV this test reads.
        report.findViewById(R.id.sales_preview_function).performClick();
        GridView exports = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_gridview);
        exports.performItemClick(null, 5, 5);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // The export records the written file's path under preview_csv_path, which is read back
        // here.
        String csv = new String(Files.readAllBytes(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath()),
                StandardCharsets.UTF_8);
        // Expected row is client, total 145.00, current 45.00, 1-30 days 0.00, 31-60 days 100.00,
        // and zero in the last two columns. The CSV is passed as the message so a failure shows
        // the whole file.
        assertTrue(csv, csv.contains("Acme,145.00,45.00,0.00,100.00,0.00,0.00"));
    }

    /** An open invoice due earlier today is past due by less than a day: it is aged 1-30 days. */
    @Test
    public void anInvoiceDueEarlierTodayIsAgedOneToThirtyDays() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InvoiceFiles.createAppDirectories(app);
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        app.getDatabaseAccess().insertClient(client);
        InvoiceDao today = invoice("today", "Unpaid", "100.00", "0", 0);
        // Rounds the current time down to a whole number of days, which is the start of the day
        // counted in UTC and already past, so the invoice is due today but overdue by less than
        // one day.
        today.setDueDate(AppUtils.formatDate(new java.util.Date(System.currentTimeMillis() / 86400000L * 86400000L)));
        app.getDatabaseAccess().saveInvoice(today);

        CustomerAgingActivity report = Robolectric.buildActivity(CustomerAgingActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.sales_preview_function).performClick();
        GridView exports = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_gridview);
        exports.performItemClick(null, 5, 5);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        String csv = new String(Files.readAllBytes(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath()),
                StandardCharsets.UTF_8);
        // Total 100.00, nothing current, and the whole 100.00 in the 1-30 days column, the third
        // value.
        assertTrue(csv, csv.contains("Acme,100.00,0.00,100.00,0.00,0.00,0.00"));
    }

    @Test
    public void statementOverAllTimeTakesInTheLastInvoice() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        app.getDatabaseAccess().insertClient(client);
        InvoiceDao open = invoice("open", "Unpaid", "100.00", "0", 5);
        // Gives the open invoice a total and a balance due of 100.00 on top of the fields the
        // helper sets.
        open.setTotalMoney("100.00");
        open.setBalanceDue("100.00");
        app.getDatabaseAccess().saveInvoice(open);

        CustomerStatementActivity report = Robolectric.buildActivity(CustomerStatementActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        ListView clients = report.findViewById(R.id.reports_customerstatement_listview);
        // The first tap expands the client's row. Each later step asks the adapter for row 0
        // again, so that each tap lands on a view built after the previous tap changed the row's
        // state.
        clients.getAdapter().getView(0, null, clients).findViewById(R.id.reports_customerstatement_item_relativelayout_1).performClick();
        View row = clients.getAdapter().getView(0, null, clients);
        row.findViewById(R.id.reports_customerstatement_item_alltime_textview).performClick();
        // With the all time range chosen, this tap creates the statement, and the idle, sleep and
        // idle that follow let its background work and posted results finish.
        clients.getAdapter().getView(0, null, clients).findViewById(R.id.reports_customerstatement_item_createstatement_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        // The statement leaves its invoices in the application's invoiceDaos list, and the
        // client's single open invoice must be the first of them.
        assertEquals("open", app.invoiceDaos.get(0).getInvoiceID());
    }
}
