/*
 * Checks the sales-by-month and sales-by-year reports against invoices created now, earlier this
 * year or last year. invoice() builds an untaxed, undiscounted invoice whose subtotal and total
 * are the same amount. rows() and texts() flatten a list's bound rows into bracketed text for
 * simple contains or equals checks. The tests cover the CSV export row and the drill-down from the
 * total row into OutstandingAndOverdueActivity. They also cover the year list and the PDF export
 * starting PreviewActivity. Export options are chosen by their position in the dialog's grid.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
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
import java.util.Calendar;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Sales by month: the month of this year sums its invoices' sales and what was paid on them,
 * leaves out other years, and its CSV export writes that row; its total row opens the year's
 * invoices. Sales by year shows a row per year.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesMonthActivityTest {

    /**
     * The total is used as both subtotal and total money, and tax type 4 is used throughout. All
     * option flags are zero, and the company is empty.
     */
    private static InvoiceDao invoice(String id, Date created, String total, String paid) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("");
        invoice.setCreateDate(AppUtils.formatDate(created));
        invoice.setSubTotalNum(total);
        invoice.setTotalMoney(total);
        invoice.setPaidNum(paid);
        invoice.setInvTaxType(4);
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setIsUseDiscountPercent(0);
        invoice.setDiscount("0");
        invoice.setIsSent(0);
        return invoice;
    }

    @Test
    public void monthRowSumsTheYearsInvoicesAndTheirPaymentsAndIsExportedAsCsv() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InvoiceFiles.createAppDirectories(app);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // This year there is a paid 100.00 invoice and an open 50.00 invoice with nothing paid;
        // last year there is a fully paid 70.00 invoice.
        app.getDatabaseAccess().saveInvoice(invoice("paid", new Date(), "100.00", "100.00"));
        app.getDatabaseAccess().saveInvoice(invoice("open", new Date(), "50.00", "0.00"));
        app.getDatabaseAccess().saveInvoice(invoice("old", lastYear.getTime(), "70.00", "70.00"));

        SalesMonthActivity report = Robolectric.buildActivity(SalesMonthActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.sales_month_preview_function).performClick();
        GridView exports = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_gridview);
        // The grid item at position 5, with id 5, is the option this test relies on to write the
        // CSV.
        exports.performItemClick(null, 5, 5);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        String csv = new String(Files.readAllBytes(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath()),
                StandardCharsets.UTF_8);
        // In the expected row, 150.00 is 100.00 + 50.00 of sales this year, 100.00 is what was
        // paid, and 50.00 is 150.00 − 100.00.
        assertTrue(csv, csv.contains(",150.00,0.00,150.00,100.00,50.00"));
        // No "70.00" may appear anywhere, so last year's invoice contributes to no cell of the
        // export.
        assertTrue(csv, !csv.contains("70.00"));
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms real sleep followed by a full idle of the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of every row the list's adapter binds. */
    @SuppressWarnings("unchecked")
    private static String rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            texts(row.itemView, out);
        }
        return out.toString();
    }

    /**
     * Walks the view tree depth first, wrapping each TextView's text in brackets; subclasses such
     * as buttons and edit fields are included.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) out.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void totalRowOpensAllOfTheYearsInvoices() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Calendar otherMonth = Calendar.getInstance();
        // Uses January, or February when it is January now, so the invoice is in another month of
        // the same year. Even when a lenient date rolls past the end of February it lands in
        // March, never back in January.
        otherMonth.set(Calendar.MONTH, otherMonth.get(Calendar.MONTH) == 0 ? 1 : 0);
        for (InvoiceDao invoice : new InvoiceDao[]{invoice("now", new Date(), "100.00", "0.00"), invoice("early", otherMonth.getTime(), "50.00", "0.00")}) {
            invoice.setInvoiceNum("INV-" + invoice.getInvoiceID());
            app.getDatabaseAccess().saveInvoice(invoice);
        }

        SalesMonthActivity report = Robolectric.buildActivity(SalesMonthActivity.class).setup().get();
        settle();
        RecyclerView months = report.findViewById(R.id.RecyclerView_left);
        RecyclerView.ViewHolder total = months.getAdapter().createViewHolder(months, 0);
        // The last adapter position is taken as the total row and bound into a holder of view type
        // 0.
        months.getAdapter().bindViewHolder(total, months.getAdapter().getItemCount() - 1);
        total.itemView.performClick();
        Intent opened = shadowOf(report).getNextStartedActivity();
        // The intent the report started is passed straight to OutstandingAndOverdueActivity, which
        // shows the year's invoices.
        OutstandingAndOverdueActivity invoices = Robolectric.buildActivity(OutstandingAndOverdueActivity.class, opened).setup().get();
        settle();

        String shown = rows(invoices.findViewById(R.id.outstatanding_listview));
        assertTrue(shown, shown.contains("[INV-now]") && shown.contains("[INV-early]"));
    }

    @Test
    public void yearReportShowsARowForEachYear() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        app.getDatabaseAccess().saveInvoice(invoice("now", new Date(), "100.00", "0.00"));
        app.getDatabaseAccess().saveInvoice(invoice("old", lastYear.getTime(), "70.00", "70.00"));

        SalesYearActivity report = Robolectric.buildActivity(SalesYearActivity.class).setup().get();
        settle();

        String shown = rows(report.findViewById(R.id.RecyclerView_left));
        // The current year comes first, then last year, then Total, and each label is followed by
        // ">" as shown.
        assertEquals("[" + Calendar.getInstance().get(Calendar.YEAR) + ">][" + lastYear.get(Calendar.YEAR) + ">][Total>]", shown);
    }

    @Test
    public void monthReportIsPreviewedAsPdf() throws Exception {
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InvoiceFiles.createAppDirectories(app);
        app.getDatabaseAccess().saveInvoice(invoice("now", new Date(), "100.00", "0.00"));
        com.obrevio.tinyinvoice.dao.CompanyDao company = new com.obrevio.tinyinvoice.dao.CompanyDao();
        company.setCompanyName("Acme");
        // A company named Acme is set on the application object before the report is opened.
        app.setCompanyDao(company);

        SalesMonthActivity report = Robolectric.buildActivity(SalesMonthActivity.class).setup().get();
        settle();
        report.findViewById(R.id.sales_month_preview_function).performClick();
        GridView exports = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_gridview);
        // Grid position 0 is the export that leads to the PDF preview.
        exports.performItemClick(null, 0, 0);
        settle();

        assertEquals(PreviewActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
