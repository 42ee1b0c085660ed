/*
 * Builds one invoice in the app database, with one taxable item line of 22.75 and a single tax
 * rate of 8.75, opens it in EditInvoiceActivity and taps the email button. It waits for the
 * chooser the editor starts, takes the first PDF Uri from the send intent inside it and reads page
 * 1 of that file with iText. The page must show the subtotal, tax and total each with one dollar
 * sign, and no Credit line.
 */
package com.obrevio.tinyinvoice.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.InvoiceFiles;

/** The PDF of an invoice shows each total with one currency sign, and no credit row without credit. */
@RunWith(RobolectricTestRunner.class)
public class PdfTotalsTest {

    @Test
    public void anInvoicesPdfShowsItsTotalsWithOneCurrencySign() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice").commit();
        // Gives the package manager one activity that accepts a multi-file PDF send, so such an
        // intent resolves.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf"), mail);
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static; clearing it makes FileProvider build its roots again from
        // this test's folders.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        InvoiceFiles.createAppDirectories(app);
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        db.insertClient(client);
        // The item line ties to the invoice both ways: belongInvoiceID here, and the comma-ended
        // list in setHasLogs below. It is one unit at 22.75, taxable, with no discount.
        LogsDao line = new LogsDao();
        line.setLogsID("l1");
        line.setBelongInvoiceID("inv1");
        line.setLogStatus("Item");
        line.setCurrentRate("22.75");
        line.setNowQuantity("1");
        line.setTaxable(1);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        db.insertLog(line);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("inv1");
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum("INV0001");
        invoice.setBelongClientID("c1");
        invoice.setHasLogs("l1,");
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setInvTaxType(1);
        invoice.setMySingleTaxNum("8.75");
        invoice.setIsUseDiscountPercent(0);
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setInvPerItemInclusive(0);
        invoice.setIsSent(0);
        invoice.setSyncStatus(0);
        db.saveInvoice(invoice);
        // The invoice read back from the database goes in as the INVOICEDAO extra.
        EditInvoiceActivity editor = Robolectric.buildActivity(EditInvoiceActivity.class,
                new Intent().putExtra("INVOICEDAO", db.getInvoiceById("inv1"))).setup().get();
        Thread.sleep(600);

        editor.findViewById(R.id.email_imageview).performClick();
        Intent chooser = null;
        // Polls up to 50 times, 100 ms apart, idling the main looper each time so posted work
        // runs, until the editor has started an activity.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(editor).getNextStartedActivity();
        }
        Uri pdf = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The Uri path, less its "/app_files/" part, names the file under the external files
        // folder.
        String page = PdfTextExtractor.getTextFromPage(new PdfReader(
                new File(app.getExternalFilesDir(null), pdf.getPath().replace("/app_files/", "")).getPath()), 1);

        // $22.75 at 8.75% tax is $1.99, a total of $24.74
        for (String total : new String[]{"$22.75", "$1.99", "$24.74"}) {
            // 22.75 × 0.0875 = 1.990625, which rounds to 1.99; the page is the failure message, so
            // a miss prints the whole text.
            assertTrue(page, page.contains(total));
        }
        assertFalse(page, page.contains("$$"));
        // No credit is set on this invoice, so no Credit row may appear.
        assertFalse(page, page.contains("Credit"));
    }
}
