/*
 * Robolectric test that stores one 3-hour entry for company "c1", opens the time journal, previews
 * its shared PDF and reads page one back with iText to find "03:00". Between steps, settle lets
 * background work finish: once after the journal opens and once after the preview is tapped.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/** The time journal's PDF shows a 3 hour entry as 03:00, as the screen does. */
@RunWith(RobolectricTestRunner.class)
public class TimeJournalPdfTest {

    /**
     * Lets other threads and the main looper take turns for about a second. Each of 50 rounds
     * sleeps 20 ms of real time, then runs main-looper tasks due within 20 ms of emulated time, so
     * results posted from a worker thread get delivered.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void thePdfShowsHoursAndMinutesWithTwoDigits() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app's directories must exist before a PDF can be written into them.
        InvoiceFiles.createAppDirectories(app);
        // The current company id is stored as "c1", the same id the entry is filed under below.
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        CompanyDao company = new CompanyDao();
        company.setCompanyName("Acme");
        app.setCompanyDao(company);
        MyTimeDao time = new MyTimeDao();
        time.setTimeID("t1");
        time.setInCompanys("c1");
        time.setTimeDescription("Design");
        time.setTimeHours("3");
        time.setTimeMinutes("0");
        time.setTimeHourRate("10");
        time.setCreateDatetime(System.currentTimeMillis());
        time.setSyncStatus(0);
        app.getDatabaseAccess().insertTimeMoney(time);
        TimeJournalActivity activity = Robolectric.buildActivity(TimeJournalActivity.class).setup().get();
        settle();

        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_preview).performClick();
        settle();

        // The empty default leaves PdfReader with no file to open, so the test errors if the
        // preview stored no path.
        PdfReader pdf = new PdfReader(AppUtils.prefs(app).getString("preview_pdf_path", ""));
        String text = PdfTextExtractor.getTextFromPage(pdf, 1);
        // Hours "3" and minutes "0" are expected with two digits each; the extracted text is the
        // failure message, so a failed run shows what the page held.
        assertTrue(text, text.contains("03:00"));
    }
}
