/*
 * Robolectric tests for the invoice editor. Each test seeds client c1, line items belonging to
 * invoice inv1 and the invoice itself through DatabaseAccess, and opens EditInvoiceActivity with
 * the stored invoice under "INVOICEDAO". It then drives the editor by taps and checks either the
 * invoice read back after the close-and-save dialog, or the intent or print document the editor
 * hands on. Sub-screens opened for a result are built from their recorded intents. Delayed work is
 * awaited by polling with sleeps and main-looper idling, and shadows replace PrintManager.print
 * and PdfRenderer so that what the editor hands on can be inspected.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * The invoice editor: an invoice opened with its stored lines, given another client and a
 * discount, is saved back under its id with the new client, its lines and the discounted total;
 * its tax is charged on the taxable lines after their share of a percentage discount; its email
 * button hands a mail app the invoice's PDF through the app's file provider; a number changed on
 * the details screen is saved; "Mark as sent" from its More menu is saved; Print from its More
 * menu hands the print service the invoice's PDF; its share button hands on images of the PDF.
 */
@RunWith(RobolectricTestRunner.class)
public class EditInvoiceActivityTest {
    /**
     * setUp assigns these fields again before every test, from that test's application.
     */
    private MyApplication app;
    private DatabaseAccess db;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        db = app.getDatabaseAccess();
        // The "tinyinvoice" preferences get invoiceType "Invoice" before any screen opens,
        // matching the type of the seeded invoice.
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", "Invoice").commit();
    }

    /**
     * Returns the stored client object itself, so a test can also set it on the application as the
     * newly chosen client.
     */
    private ClientDao client(String id, String name) {
        ClientDao client = new ClientDao();
        client.setClientDBID(id);
        client.setCompany(name);
        db.insertClient(client);
        return client;
    }

    /**
     * Rate and quantity are strings and taxable is a 0/1 flag; with the line discount off, a
     * line's amount is rate times quantity, for example 50 × 2 = 100.
     */
    private void line(String id, String rate, String quantity, int taxable) {
        LogsDao line = new LogsDao();
        line.setLogsID(id);
        line.setBelongInvoiceID("inv1");
        line.setLogStatus("Item");
        line.setCurrentRate(rate);
        line.setNowQuantity(quantity);
        line.setTaxable(taxable);
        line.setIsUseDiscountPercent(0);
        line.setItemDiscount("0.00");
        db.insertLog(line);
    }

    /** A stored invoice of client c1 with the given lines, tax type and percentage discount. */
    private ActivityController<EditInvoiceActivity> openInvoice(String lines, int taxType, String taxRate, String discountPercent) {
        client("c1", "Acme");
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("inv1");
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum("INV0001");
        invoice.setBelongClientID("c1");
        // The invoice links its lines through a comma-terminated list of line ids, for example
        // "l1,l2,"; each line is stored separately by line().
        invoice.setHasLogs(lines);
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setInvTaxType(taxType);
        invoice.setMySingleTaxNum(taxRate);
        // A null discountPercent turns the percentage discount off; otherwise the flag is 1 and
        // the value is stored exactly as given.
        invoice.setIsUseDiscountPercent(discountPercent == null ? 0 : 1);
        invoice.setDiscountPercent(discountPercent);
        // The remaining flags are 0, so the totals depend only on the lines, the single tax rate
        // and the discount.
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setInvPerItemInclusive(0);
        invoice.setIsSent(0);
        invoice.setSyncStatus(0);
        db.saveInvoice(invoice);
        // The editor gets the invoice as read back from the database, not the object built above.
        return Robolectric.buildActivity(EditInvoiceActivity.class,
                new Intent().putExtra("INVOICEDAO", db.getInvoiceById("inv1"))).setup();
    }

    private void makeAppFolders() throws Exception {
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // Clearing the static sCache map makes FileProvider read its path roots again, this time
        // for this test's folders.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Creates the folders that the email, print and share tests write the invoice's PDF into.
        InvoiceFiles.createAppDirectories(app);
    }

    /**
     * Opens the More popup and clicks one menu row. The dialog's list has no size in the test, so
     * it is measured and laid out at 1080×1920 first; without a layout,
     * findViewHolderForAdapterPosition finds no row.
     */
    private static void tapMoreMenuItem(EditInvoiceActivity editor, int position) {
        editor.findViewById(R.id.more_imageview).performClick();
        com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView menu =
                ShadowDialog.getLatestDialog().findViewById(R.id.menuRecyclerView);
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1920);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the button, then waits up to tries tenths of a second for the chooser it starts. */
    private static Intent chooserAfterTapping(EditInvoiceActivity editor, int button, int tries) throws InterruptedException {
        editor.findViewById(button).performClick();
        Intent chooser = null;
        // The loop stops at the first recorded start, or after tries rounds, in which case null is
        // returned; for example, 50 tries is about five seconds.
        for (int i = 0; i < tries && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(editor).getNextStartedActivity();
        }
        return chooser;
    }

    /**
     * Saving goes through the close button, whose dialog has the save button that writes the
     * invoice.
     */
    private static void save(EditInvoiceActivity editor) {
        editor.findViewById(R.id.close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save).performClick();
    }

    @Test
    public void savesTheEditedClientLinesAndTotalsUnderTheInvoicesId() {
        line("l1", "50", "2", 1);
        // The controller is paused right after setup so that client c2 can be put on the
        // application before the editor resumes and picks it up.
        ActivityController<EditInvoiceActivity> controller = openInvoice("l1,", 0, "0", null).pause();
        app.setClientDao(client("c2", "Beta"));
        EditInvoiceActivity editor = controller.resume().get();
        editor.findViewById(R.id.discount_rl).performClick();
        // The discount row starts its screen for a result; the recorded intent is used to build
        // that screen and later to match the returned result.
        Intent toDiscount = shadowOf(editor).getNextStartedActivityForResult().intent;
        InvoiceDiscountActivity discount = Robolectric.buildActivity(InvoiceDiscountActivity.class, toDiscount).setup().get();
        ((EditText) discount.findViewById(R.id.discount_edit)).setText("10");
        // Closing the discount screen sets its result intent carrying the entered 10.
        discount.findViewById(R.id.discount_close).performClick();
        shadowOf(editor).receiveResult(toDiscount, Activity.RESULT_OK, shadowOf(discount).getResultIntent());
        save(editor);

        InvoiceDao saved = db.getInvoiceById("inv1");
        assertEquals("c2", saved.getBelongClientID());
        assertEquals("INV0001", saved.getInvoiceNum());
        assertEquals("l1,", saved.getHasLogs());
        // The single line gives a subtotal of 50 × 2 = 100.00, and 10% off with a tax rate of 0
        // leaves 90.00.
        assertEquals("100.00", saved.getSubTotalNum());
        assertEquals("90.00", saved.getTotalMoney());
    }

    @Test
    public void taxesTheTaxableLinesAfterTheirShareOfAPercentageDiscount() {
        line("l1", "50", "2", 1);
        line("l2", "20", "1", 0);
        // This invoice uses tax type 1 at rate "10", with a 10% invoice discount over one taxable
        // and one untaxed line.
        save(openInvoice("l1,l2,", 1, "10", "10").get());

        // 120 less 10% is 108; the tax is 10% of the taxable 100 less its share of the discount.
        InvoiceDao saved = db.getInvoiceById("inv1");
        // The subtotal is 100 + 20 = 120, and the discount of 12 leaves 108. The taxable 100 bears
        // 10 of that discount, so the tax is 10% of 90 = 9, and 108 + 9 = 117.
        assertEquals("120.00", saved.getSubTotalNum());
        assertEquals("117.00", saved.getTotalMoney());
    }

    @Test
    public void emailHandsAMailAppTheInvoicesPdf() throws Exception {
        // Registers a mail activity for ACTION_SEND_MULTIPLE with a PDF type, so that such an
        // intent resolves in the test package manager.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf"), mail);
        makeAppFolders();
        line("l1", "50", "2", 1);
        EditInvoiceActivity editor = openInvoice("l1,", 0, "0", null).get();
        // Waits past half a second after opening before the first tap.
        Thread.sleep(600);
        // 50 tries gives the PDF up to about five seconds to be written before the chooser is
        // started.
        Intent chooser = chooserAfterTapping(editor, R.id.email_imageview, 50);

        // The chooser wraps the actual send intent in EXTRA_INTENT, and its EXTRA_STREAM list
        // carries the attachments.
        Intent toMail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = toMail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A content scheme shows that the PDF was shared through the file provider, not as a file:
        // URI.
        assertEquals("content", files.get(0).getScheme());
    }

    @Test
    public void aNumberChangedOnTheDetailsScreenIsSaved() throws Exception {
        line("l1", "50", "2", 1);
        ActivityController<EditInvoiceActivity> controller = openInvoice("l1,", 0, "0", null);
        Thread.sleep(600);
        controller.get().findViewById(R.id.number_date_cl).performClick();
        Intent toDetails = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        InvoiceTimeSelect details = Robolectric.buildActivity(InvoiceTimeSelect.class, toDetails).setup().get();
        EditText number = details.findViewById(R.id.invoice_number_edittext);
        // The details screen has to start from the stored number before it is changed.
        assertEquals("INV0001", number.getText().toString());
        number.setText("INV0042");
        // Unlike the discount screen, no result is delivered back here; the editor is only paused
        // and resumed before saving, and the new number is still expected in the database.
        details.findViewById(R.id.invoice_detail_close).performClick();
        save(controller.pause().resume().get());

        assertEquals("INV0042", db.getInvoiceById("inv1").getInvoiceNum());
    }

    @Test
    public void markAsSentFromTheMoreMenuIsSaved() throws Exception {
        line("l1", "50", "2", 1);
        EditInvoiceActivity editor = openInvoice("l1,", 0, "0", null).get();
        Thread.sleep(600);
        tapMoreMenuItem(editor, 1); // Mark as sent
        save(editor);

        // isSent goes from the seeded 0 to 1.
        assertEquals(1, (int) db.getInvoiceById("inv1").getIsSent());
    }

    /** Stands in for the system print service: keeps the job name and document handed to it. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * The fields are static so that the test can read them after the editor calls print; they
         * outlive a single test.
         */
        static String job;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            job = printJobName;
            document = documentAdapter;
            // No PrintJob is created; only the arguments handed over are checked.
            return null;
        }
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printFromTheMoreMenuHandsThePrintServiceTheInvoicesPdf() throws Exception {
        // Clearing the static document makes the loop below wait for this test's own print call
        // rather than for one left from an earlier test.
        PrintService.document = null;
        makeAppFolders();
        line("l1", "50", "2", 1);
        EditInvoiceActivity editor = openInvoice("l1,", 0, "0", null).get();
        Thread.sleep(600);
        tapMoreMenuItem(editor, 5); // Print
        // Polls for up to about five seconds, because the PDF is written before print is called.
        for (int i = 0; i < 50 && PrintService.document == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // What the print service is handed writes out the invoice's PDF.
        File pdf = new File(AppUtils.prefs(app).getString("preview_pdf_path", ""));
        // The preview PDF path stored in preferences is checked to name the file after the invoice
        // number.
        assertTrue(pdf.getName(), pdf.getName().contains("INV0001"));
        File printed = new File(app.getCacheDir(), "printed.pdf");
        // The adapter is made to write every page into a new file in the cache folder; the empty
        // callback ignores the outcome, so the byte comparison below is the check.
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        PrintService.document.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() { });
        out.close();
        // Byte-for-byte equality shows that the adapter writes out the preview PDF unchanged.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
        // The print job is named after the "invoiceType_and_Number" preference.
        assertEquals(AppUtils.prefs(app).getString("invoiceType_and_Number", null), PrintService.job);
    }

    /**
     * Stands in for the device's PDF renderer (pdfium, which Robolectric lacks): reads the page
     * count and page sizes with iText and leaves each rendered page as the caller filled it.
     */
    @Implements(PdfRenderer.class)
    public static class PdfRendererHost {
        /**
         * Holds one size per page in page order, filled by the constructor and used by
         * getPageCount and openPage.
         */
        final ArrayList<com.itextpdf.text.Rectangle> pages = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws java.io.IOException {
            com.itextpdf.text.pdf.PdfReader reader = new com.itextpdf.text.pdf.PdfReader(
                    new java.io.FileInputStream(input.getFileDescriptor()));
            // iText numbers pages from 1, so page i lands at list index i - 1, which matches
            // PdfRenderer's 0-based openPage index.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                pages.add(reader.getPageSize(i));
            }
            reader.close();
        }

        @Implementation
        protected int getPageCount() {
            return pages.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // A real Page is made through its (PdfRenderer, int) constructor, which PdfPageHost
            // turns into a no-op, and its shadow is then given the page size.
            PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ReflectionHelpers.ClassParameter.from(PdfRenderer.class, null),
                    ReflectionHelpers.ClassParameter.from(int.class, index));
            ((PdfPageHost) Shadow.extract(page)).size = pages.get(index);
            return page;
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class PdfPageHost {
        com.itextpdf.text.Rectangle size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // Page sizes are float points and the cast truncates them; for example, an A4 page of
            // 595.0 × 842.0 gives 595 × 842.
            return (int) size.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) size.getHeight();
        }

        /**
         * Draws nothing, so each bitmap stays as the caller created it; the test checks only the
         * number and type of the images handed on.
         */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = {PdfRendererHost.class, PdfPageHost.class})
    public void shareHandsOnImagesOfThePdfsPages() throws Exception {
        makeAppFolders();
        line("l1", "50", "2", 1);
        EditInvoiceActivity editor = openInvoice("l1,", 0, "0", null).get();
        Thread.sleep(600);
        // Allows 100 tries, about ten seconds, because the pages are turned into images before the
        // chooser starts.
        Intent chooser = chooserAfterTapping(editor, R.id.sms_imageview, 100);

        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        ArrayList<Uri> images = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A single invoice line is expected to produce a one-page PDF, and so exactly one PNG
        // image.
        assertEquals(1, images.size());
        assertTrue(images.get(0).getPath(), images.get(0).getPath().endsWith(".png"));
    }
}
