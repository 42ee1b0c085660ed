/*
 * Checks that a business logo saved for the current company shows up as a drawn image in the
 * preview PDF. The test writes a small PNG into the app's logo folder. It points the preferences
 * and a saved company row at that PNG and saves one invoice for that company. It opens the main
 * screen so the default template exists, then taps preview in the invoice editor. Finally it
 * parses page one of the PDF written to preview_pdf_path and looks for an image drawn at a visible
 * size.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/** The business logo shows in the invoice PDF made with the default template. */
@RunWith(RobolectricTestRunner.class)
public class PdfLogoTest {

    /**
     * Twenty rounds, each advancing the main looper's clock by 200 ms and then sleeping 50 ms of
     * real time. That gives about 4 s of posted and delayed work and about 1 s for background
     * threads to make progress.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    @Test
    public void theDefaultTemplatesInvoicePdfShowsTheBusinessLogo() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app directories are created first so that the logo folder exists; the mkdirs call
        // below covers the case where it still does not.
        InvoiceFiles.createAppDirectories(app);
        File logo = new File(InvoiceFiles.getLogoDir(app), "logo_1.png");
        logo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(logo)) {
            // A blank 40 by 20 pixel bitmap is enough, because the check is on the size the image
            // is drawn at, not on what it contains.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the business and its logo as the business editor stores them
        AppUtils.prefs(app).edit().putString("currentUserName", "owner@example.com").putString("currentCompany_DBID", "co1")
                .putString("currentCompany_logoPath", logo.getPath()).putBoolean("default_isshow_logo", true).commit();
        // The company row uses the same id "co1" and logo path as the preferences above, so both
        // sources agree on which business and logo are current.
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setCompanyName("Acme Bakery");
        company.setPrimaryCompany(1);
        company.setSyncStatus(0);
        company.setImageInLocalpath(logo.getPath());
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
        // The invoice belongs to "co1" through setInCompanys, and all its tax, discount and sent
        // flags are zero.
        app.getDatabaseAccess().saveInvoice(invoice);
        // the app opened: the main screen makes the default template
        Robolectric.buildActivity(Main_Activity.class).setup();
        settle();
        // The editor is given the invoice as read back from the database, not the object built
        // above.
        EditInvoiceActivity editor = Robolectric.buildActivity(EditInvoiceActivity.class,
                new Intent().putExtra("INVOICEDAO", app.getDatabaseAccess().getInvoiceById("inv1"))).setup().get();
        // The pause has to come before the click; otherwise the preview tap can fall inside the
        // half-second window and be dropped.
        Thread.sleep(600); // taps closer than half a second apart are dropped
        editor.findViewById(R.id.preview).performClick();
        settle();

        // the logo image on page one, at a visible size (its drawn width and height in points)
        List<float[]> images = new ArrayList<>();
        // Only page 1 is parsed, and only renderImage is overridden, so text is ignored. Entries 0
        // and 4 of the image's 3x3 transformation matrix are its horizontal and vertical scale,
        // which is its drawn size when the image is not rotated.
        new PdfReaderContentParser(new PdfReader(AppUtils.prefs(app).getString("preview_pdf_path", ""))).processContent(1, new SimpleTextExtractionStrategy() {
            @Override
            public void renderImage(ImageRenderInfo image) {
                images.add(new float[]{image.getImageCTM().get(0), image.getImageCTM().get(4)});
            }
        });
        // Passes if any image is wider than 10 and taller than 5 points, so other images on the
        // page do not matter. For example, a logo drawn at 40 by 20 passes.
        assertTrue(images.stream().anyMatch(s -> s[0] > 10 && s[1] > 5));
    }
}
