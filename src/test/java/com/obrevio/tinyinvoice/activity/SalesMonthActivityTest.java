package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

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
 * leaves out other years, and its CSV export writes that row.
 */
@RunWith(RobolectricTestRunner.class)
public class SalesMonthActivityTest {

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
        return invoice;
    }

    @Test
    public void monthRowSumsTheYearsInvoicesAndTheirPaymentsAndIsExportedAsCsv() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InvoiceFiles.createAppDirectories(app);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        app.getDatabaseAccess().saveInvoice(invoice("paid", new Date(), "100.00", "100.00"));
        app.getDatabaseAccess().saveInvoice(invoice("open", new Date(), "50.00", "0.00"));
        app.getDatabaseAccess().saveInvoice(invoice("old", lastYear.getTime(), "70.00", "70.00"));

        SalesMonthActivity report = Robolectric.buildActivity(SalesMonthActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        report.findViewById(R.id.sales_month_preview_function).performClick();
        GridView exports = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_gridview);
        exports.performItemClick(null, 5, 5);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        String csv = new String(Files.readAllBytes(new File(AppUtils.prefs(app).getString("preview_csv_path", "")).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains(",150.00,0.00,150.00,100.00,50.00"));
        assertTrue(csv, !csv.contains("70.00"));
    }
}
