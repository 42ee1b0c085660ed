/*
 * Tests SyncManager.refreshInvoiceStatus on invoices as they arrive from a sync. Each test first
 * saves an invoice through the application's DatabaseAccess. It then passes that invoice in a
 * one-element list, together with the application and its preferences, and reads the row back by
 * ID to check what the refresh wrote. Both tests put currentUserName in the preferences before the
 * call. The second test also replaces the JVM default time zone and restores it in a finally
 * block.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SyncManagerTest {

    /** A downloaded invoice of a business with no settings row takes the payment details kept in the preferences and is saved. */
    @Test
    public void anInvoiceOfABusinessWithoutSettingsIsRefreshedAndSaved() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getAppPreferences();
        // commit() writes synchronously, so both values are already in the preferences when
        // refreshInvoiceStatus reads them later on this thread.
        prefs.edit().putString("currentUserName", "u1").putString("bank_name", "First Bank").commit();
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setSyncStatus(0);
        invoice.setThisINVIsUpdated(1);
        invoice.setTotalMoney("100.00");
        invoice.setStatus("Draft");
        // The due date is five days ahead: 5 × 24 × 3600 = 432,000, then × 1000L gives 432,000,000
        // ms as a long. The due date alone therefore gives no reason to mark the invoice overdue.
        invoice.setDueDate(AppUtils.formatDate(new Date(System.currentTimeMillis() + 5 * 24 * 3600 * 1000L)));
        app.getDatabaseAccess().saveInvoice(invoice);
        ArrayList<InvoiceDao> downloaded = new ArrayList<>();
        downloaded.add(invoice);

        SyncManager.getInstance().refreshInvoiceStatus(downloaded, app, prefs);

        InvoiceDao saved = app.getDatabaseAccess().getInvoiceById("i1");
        // The bank name can only come from the bank_name preference set above. With nothing paid,
        // the expected balance due equals the 100.00 total.
        assertEquals("First Bank", saved.getInvBankName());
        assertEquals("100.00", saved.getBalanceDue());
    }

    /** East of UTC, an invoice due at today's local midnight is saved as Draft, not Overdue. */
    @Test
    public void anInvoiceDueTodayEastOfUtcStaysDraft() {
        TimeZone zone = TimeZone.getDefault();
        // East of UTC by half of what is left of the UTC day, so today's local midnight falls on
        // the UTC day before, whatever the time the test runs.
        long day = 24 * 3600 * 1000L;
        // The offset is half of the milliseconds left in the current UTC day, and it is never more
        // than 12 h, so it fits the int cast. Example: at 18:00 UTC, 6 h remain, so the offset is
        // 3 h. Local time is then 21:00 on the same UTC date, and local midnight is 21:00 UTC on
        // the previous day.
        TimeZone.setDefault(new SimpleTimeZone((int) ((day - System.currentTimeMillis() % day) / 2), "EastOfUtc"));
        try {
            MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
            SharedPreferences prefs = app.getAppPreferences();
            prefs.edit().putString("currentUserName", "u1").commit();
            // Calendar.getInstance() uses the default zone just set, so after the four fields are
            // cleared this is today's local midnight, which falls on yesterday in UTC.
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            InvoiceDao invoice = new InvoiceDao();
            invoice.setInvoiceID("i2");
            invoice.setInvoiceType("Invoice");
            invoice.setInCompanys("c1");
            invoice.setSyncStatus(0);
            invoice.setThisINVIsUpdated(1);
            invoice.setTotalMoney("100.00");
            invoice.setStatus("Draft");
            invoice.setDueDate(AppUtils.formatDate(midnight.getTime()));
            app.getDatabaseAccess().saveInvoice(invoice);
            ArrayList<InvoiceDao> downloaded = new ArrayList<>();
            downloaded.add(invoice);

            SyncManager.getInstance().refreshInvoiceStatus(downloaded, app, prefs);

            assertEquals("Draft", app.getDatabaseAccess().getInvoiceById("i2").getStatus());
        } finally {
            // TimeZone.setDefault changes the whole JVM, so the original zone must come back even
            // when an assertion fails, or later tests would run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }
}
