/*
 * Signs up a user with a primary company, Acme Bakery, and one invoice, and stores PDF colour
 * index 3 in preferences. It launches the app through its launch intent, renames the first label
 * on the labels screen and saves. It then launches the app a second time before previewing the
 * invoice from its editor. The preview PDF is read back with iText twice: once as plain page text
 * for the title and business name, and once through a content parser that records the fill colour
 * of the title text.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * The invoice PDF keeps its title (renamed on the labels screen, in the picked colour) and the
 * business name after the app is reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfLabelsTest {

    /**
     * Each of twenty rounds advances the main looper by 200 ms and then sleeps 50 ms of real time.
     * That is four seconds of looper time and about one second of real time.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Starts the app as its launcher icon does, through to the main screen. */
    private static void openApp(MyApplication app) throws Exception {
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        // Only the intent the logo screen started is used to build the main screen, and the built
        // main screen is not kept.
        Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup();
        settle();
    }

    @Test
    public void theReopenedAppsInvoicePdfShowsTheRenamedTitleAndTheBusinessName() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InvoiceFiles.createAppDirectories(app);
        ParseUser user = new ParseUser();
        user.setUsername("owner@example.com");
        user.setPassword("secret");
        user.signUp();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setCompanyName("Acme Bakery");
        company.setUsername("owner@example.com");
        company.setPrimaryCompany(1);
        company.setSyncStatus(0);
        app.getDatabaseAccess().insertCompany(company);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("inv1");
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum("INV0001");
        invoice.setInCompanys("co1");
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setInvTaxType(0);
        invoice.setIsUseDiscountPercent(0);
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setInvPerItemInclusive(0);
        invoice.setIsSent(0);
        invoice.setSyncStatus(0);
        app.getDatabaseAccess().saveInvoice(invoice);
        // Colour index 3 is stored under the key as it is spelled, and the title is later expected
        // in the pdfcolor_3 colour resource.
        AppUtils.prefs(app).edit().putInt("DEFULAT_PDFCOLOR", 3).commit();
        // The first launch comes before the labels screen, so the rename is made in a running app
        // and must still hold after the second launch.
        openApp(app);
        // the labels screen: the invoice title (its first label) renamed and saved
        LabelsActivity labels = Robolectric.buildActivity(LabelsActivity.class).setup().get();
        ((EditText) ((ViewGroup) ((ViewGroup) labels.findViewById(R.id.labels_list)).getChildAt(0)).getChildAt(0)).setText("Bill");
        // The list's first child is the title row, and its first child is the title's text field,
        // which now holds Bill before saving.
        labels.findViewById(R.id.labels_save).performClick();

        openApp(app); // reopened
        EditInvoiceActivity editor = Robolectric.buildActivity(EditInvoiceActivity.class,
                new Intent().putExtra("INVOICEDAO", app.getDatabaseAccess().getInvoiceById("inv1"))).setup().get();
        Thread.sleep(600); // taps closer than half a second apart are dropped
        // The preview writes the PDF and stores its path under preview_pdf_path, which is read
        // after settle.
        editor.findViewById(R.id.preview).performClick();
        settle();

        PdfReader pdf = new PdfReader(AppUtils.prefs(app).getString("preview_pdf_path", ""));
        String page = PdfTextExtractor.getTextFromPage(pdf, 1);
        // The title is expected as BILL, the typed Bill in upper case, while the business name
        // keeps its own case.
        assertTrue(page, page.contains("BILL") && page.contains("Acme Bakery"));
        BaseColor[] title = new BaseColor[1];
        // A second pass over page 1 keeps the fill colour of the last text chunk that contains
        // BILL. If no chunk does, title stays null and the equality check fails.
        new PdfReaderContentParser(pdf).processContent(1, new SimpleTextExtractionStrategy() {
            @Override
            public void renderText(TextRenderInfo text) {
                if (text.getText().contains("BILL")) title[0] = text.getFillColor();
            }
        });
        // getColor returns the resource's ARGB int, and BaseColor wraps it so it can be compared
        // with the colour read from the page.
        assertEquals(new BaseColor(app.getColor(R.color.pdfcolor_3)), title[0]); // the colour picked
    }
}
