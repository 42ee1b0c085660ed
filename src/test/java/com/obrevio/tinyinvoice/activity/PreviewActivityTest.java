/*
 * Checks that opening the preview for an invoice being built in NewInvoicesActivity writes a real
 * PDF file, once for each of two settings styles. Each test puts a client, one item line and an
 * empty ItemsDao into shared state on the application object between starting and resuming the
 * editor, then builds PreviewActivity. It waits in real time for the file to be written and drains
 * the main looper. It then reads the path stored under preview_pdf_path and checks that the file
 * is not empty and starts with the PDF header.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import app.util.InvoiceFiles;

/**
 * The preview writes the invoice being edited as a PDF in the style chosen in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void previewWritesTheEditedInvoiceAsAPdfInTheChosenStyle() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Mode 0 is private mode. "setting_defaultstyle" selects the LINES style for this test.
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice")
                .putString("setting_defaultstyle", "LINES").commit();
        InvoiceFiles.createAppDirectories(app);
        // The editor is only created and started here; it is resumed after the client and line are
        // placed on the application object.
        ActivityController<NewInvoicesActivity> editor = Robolectric.buildActivity(NewInvoicesActivity.class).create().start();
        ClientDao client = new ClientDao();
        client.setCompany("Acme");
        app.setClientDao(client);
        LogsDao line = new LogsDao();
        line.setLogStatus("Item");
        // The one line is rate 50 times quantity 2, taxable, with no discount.
        line.setCurrentRate("50");
        line.setNowQuantity("2");
        line.setTaxable(1);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        app.newInvoiceLogs.add(line);
        app.newInvoiceItems.add(new ItemsDao());
        // clearPreviewFiles is called on the resumed editor before the preview screen is built.
        editor.resume().get().clearPreviewFiles();

        Robolectric.buildActivity(PreviewActivity.class).setup();
        // A real two-second sleep lets background work run; the idle then runs whatever it posted
        // to the main looper.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        // The client's company name set above is expected to reach the preview's draw data as the
        // client name.
        assertEquals("Acme", app.getDrawViewDataDao().getClientName());
        File pdf = new File(app.getSharedPreferences("tinyinvoice", 0).getString("preview_pdf_path", ""));
        assertTrue(pdf.getPath(), pdf.length() > 0);
        // ISO-8859-1 turns each byte into exactly one character, so the first four bytes compare
        // directly to "%PDF".
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
    }

    @Test
    public void theSquaresStyleIsPreviewedWithNoBusinessDetailsSaved() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice")
                .putString("setting_defaultstyle", "SQUARES").commit();
        InvoiceFiles.createAppDirectories(app);
        ActivityController<NewInvoicesActivity> editor = Robolectric.buildActivity(NewInvoicesActivity.class).create().start();
        ClientDao client = new ClientDao();
        client.setCompany("Acme");
        app.setClientDao(client);
        LogsDao line = new LogsDao();
        line.setLogStatus("Item");
        line.setCurrentRate("50");
        line.setNowQuantity("2");
        line.setTaxable(1);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        app.newInvoiceLogs.add(line);
        app.newInvoiceItems.add(new ItemsDao());
        editor.resume().get().clearPreviewFiles();

        Robolectric.buildActivity(PreviewActivity.class).setup();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        File pdf = new File(app.getSharedPreferences("tinyinvoice", 0).getString("preview_pdf_path", ""));
        assertTrue(pdf.getPath(), pdf.length() > 0);
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
    }
}
