/*
 * Robolectric tests for the CSV preview screen. Each test stores a file path and a display name in
 * preferences, then starts the activity with a csv_display extra. It waits until the title shows
 * that name, then checks either the error toast for a file that does not exist or the number of
 * rows in the visible list.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PreViewCSVActivityTest {

    /** Lets the loader thread finish and runs what it handed to the main thread. */
    private static void settle(TextView title, String expected) throws InterruptedException {
        // Polls at most 100 times, about two seconds in all, and stops once the title equals the
        // expected text. Each round sleeps 20 ms of real time and advances the main looper 20 ms.
        // The closing 600 ms idle then runs main-thread tasks posted with a delay, before the
        // caller asserts.
        for (int i = 0; i < 100 && !expected.contentEquals(title.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static PreViewCSVActivity open(MyApplication app, int displayType) {
        Intent intent = new Intent(app, PreViewCSVActivity.class).putExtra("csv_display", displayType);
        // setup() takes the activity through create, start and resume, so its loading has begun by
        // the time open returns.
        return Robolectric.buildActivity(PreViewCSVActivity.class, intent).setup().get();
    }

    @Test
    public void missingPreviewFileShowsTheErrorAndRefreshesTheTitle() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The file is named but never written, so the path does not exist; commit() stores the
        // values synchronously, before open() starts the activity.
        AppUtils.prefs(app).edit().putString("preview_csv_path", new File(app.getCacheDir(), "gone.csv").getPath())
                .putString("csv_name", "Sales.csv").commit();

        PreViewCSVActivity activity = open(app, 5);
        TextView title = activity.findViewById(R.id.preview_csv_invoiceandnumber);
        settle(title, "Sales.csv");

        assertEquals("Sales.csv", title.getText().toString());
        assertEquals(app.getString(R.string.openthefileerror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void threeColumnReportShowsItsRowsInTheVisibleCsvList() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        File csv = new File(app.getCacheDir(), "three.csv");
        // The file holds two lines, a header and one data row, and the list count of 2 asserted
        // below matches them.
        Files.write(csv.toPath(), "NAME,QTY,TOTAL\nPen,2,$4.00\n".getBytes(StandardCharsets.UTF_8));
        app.csvHeaders = new String[]{"NAME", "QTY", "TOTAL"};
        AppUtils.prefs(app).edit().putString("preview_csv_path", csv.getPath()).putString("csv_name", "Three.csv").commit();

        PreViewCSVActivity activity = open(app, 3);
        settle(activity.findViewById(R.id.preview_csv_invoiceandnumber), "Three.csv");

        ListView list = activity.findViewById(R.id.csvlistview);
        assertTrue(list.isShown());
        assertEquals(2, list.getCount());
    }
}
