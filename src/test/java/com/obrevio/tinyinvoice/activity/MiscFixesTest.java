/*
 * Four screen checks share the application instance and the settle helper. They cover opening a
 * new business as an unpaid signed-up user, the file names of the profit and loss and time journal
 * CSV exports, and the text of a notification row. Each test stores its data in the database or
 * preferences, builds the screen with Robolectric and lets posted work run. It then reads the
 * outcome from the next started intent, from the preferences the export writes, or from a row view
 * built straight from the list adapter.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

@RunWith(RobolectricTestRunner.class)
public class MiscFixesTest {

    /**
     * JUnit builds a new test instance for each test, so this field holds the application of the
     * test that is running.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * About one second in fifty steps, each a 20 ms real sleep followed by a 20 ms main looper
     * advance, so delayed posts and work on other threads can finish.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** An unpaid user's "Add a business" in the business list opens the plans, not the new business screen. */
    @Test
    public void addingABusinessUnpaidOpensThePlans() throws Exception {
        // The signed-up user and a primary company under the same username are what the app meets
        // on launch in this test.
        ParseUser user = new ParseUser();
        user.setUsername("owner@example.com");
        user.setPassword("secret");
        user.signUp();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername("owner@example.com");
        company.setPrimaryCompany(1);
        app.getDatabaseAccess().insertCompany(company);
        Activity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
        settle();
        // The logo screen's next started intent is used to build the main screen, as launching the
        // app would.
        Intent toMain = shadowOf(logo).getNextStartedActivity();
        Main_Activity main = Robolectric.buildActivity(Main_Activity.class, toMain).setup().get();
        settle();
        // Opening the business list starts an activity, and its intent is taken from the main
        // screen and built in turn.
        main.openBusinessList();
        Intent toList = shadowOf(main).getNextStartedActivity();
        MainBusinessListActivity list = Robolectric.buildActivity(MainBusinessListActivity.class, toList).setup().get();
        settle();
        Thread.sleep(600); // taps closer than half a second apart are dropped
        list.findViewById(R.id.new_business).performClick();
        // a user who never subscribed gets the plans screen SubscriptionManager names for them
        assertEquals(SubscriptionAdsActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** The profit and loss CSV is named with the dates the screen shows, written readably. */
    @Test
    public void theProfitAndLossCsvNameShowsItsDatesReadably() throws Exception {
        InvoiceFiles.createAppDirectories(app);
        ProfitLossActivity activity = Robolectric.buildActivity(ProfitLossActivity.class).setup().get();
        settle();
        // The range shown as start - end in the chosen display format is split on " - " into its
        // two dates.
        String[] shown = ((TextView) activity.findViewById(R.id.sort_date_text)).getText().toString().split(" - ");
        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_export_csv).performClick();
        settle();

        // Falls back to index 5 when no date format has been stored, and uses it to parse the
        // dates just as they were shown.
        int format = AppUtils.prefs(app).getInt("Date_formatIndex", 5);
        // The expected name is the report title followed by each shown date, parsed from the
        // display format and rewritten by formatShortDate, joined with " - ".
        String name = app.getString(R.string.profit_loss) + " - " + AppUtils.formatShortDate(AppUtils.parseDisplayDate(shown[0], format))
                + " - " + AppUtils.formatShortDate(AppUtils.parseDisplayDate(shown[1], format));
        assertEquals(name, AppUtils.prefs(app).getString("csv_name", ""));
        // The written file carries the same name with .csv added.
        assertEquals(name + ".csv", new File(AppUtils.prefs(app).getString("preview_csv_path", "")).getName());
    }

    /** The time journal CSV is named with its range's dates written readably, not the stored timestamps. */
    @Test
    public void theTimeJournalCsvNameShowsItsDatesReadably() throws Exception {
        InvoiceFiles.createAppDirectories(app);
        TimeJournalActivity activity = Robolectric.buildActivity(TimeJournalActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_export_csv).performClick();
        settle();
        String name = AppUtils.prefs(app).getString("csv_name", "");
        // Rebuilding the name from the title and its second and third " - " parts only gives back
        // the name when it has exactly those three parts.
        assertEquals(name, app.getString(R.string.time_journal) + " - " + name.split(" - ")[1] + " - " + name.split(" - ")[2]);
        // Stripping every hh:mm time leaves the name unchanged only if no clock time appears in
        // it.
        assertEquals(name, name.replaceAll("[0-9]{2}:[0-9]{2}", ""));
    }

    /** A row of the notification list reads "Invoice number INV-302". */
    @Test
    public void aNotificationRowSeparatesTheLabelFromTheNumber() throws Exception {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceNum("INV-302");
        invoice.setInvoiceType("Invoice");
        invoice.setStatus("Unpaid");
        invoice.setSyncStatus(0);
        // Due two days ahead: 2 × 24 × 3600 = 172,800, times 1000L gives 172,800,000 ms in long
        // arithmetic.
        invoice.setDueDate(AppUtils.formatDate(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L)));
        app.getDatabaseAccess().saveInvoice(invoice);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.notification_listview);
        // The row for position 0 is built straight from the adapter, so the check does not wait on
        // the list laying out its rows.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.notification_name);
        // trim drops whitespace around the text, so the check covers only the single space between
        // the label and the number.
        assertEquals(app.getString(R.string.invoice_number) + " INV-302", name.getText().toString().trim());
    }
}
