/*
 * Saves two unpaid invoices due in five and six days and delivers a reminder broadcast for each
 * straight to AlarmReceiver.onReceive. It checks that two notifications are posted with a small
 * icon. Each notification's delete intent is then fed back into a new receiver, INV-2's first,
 * showing that each carries its own invoice rather than the last one posted.
 */
package com.obrevio.tinyinvoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import app.util.AppUtils;

/** Two due reminders shown at once: dismissing each marks its own invoice's notification read. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * The due time is kept both as formatted text and as milliseconds.
     */
    private static InvoiceDao invoice(String id, String number, long due) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceNum(number);
        invoice.setInvoiceType("Invoice");
        invoice.setStatus("Unpaid");
        invoice.setSyncStatus(0);
        invoice.setDueDate(AppUtils.formatDate(new Date(due)));
        invoice.setDueDatetime(due);
        return invoice;
    }

    /** The broadcast InvoiceDueNoticeJobService's alarm delivers for an invoice. */
    private static Intent reminder(MyApplication app, String id) {
        Bundle bundle = new Bundle();
        // The invoice is read back by ID, so the bundle carries the saved row rather than the
        // object built in invoice.
        bundle.putSerializable("INVOICEDAO", app.getDatabaseAccess().getInvoiceById(id));
        return new Intent(app, AlarmReceiver.class).putExtra("reminderinvoice", bundle);
    }

    @Test
    public void dismissingEachNotificationMarksItsOwnInvoice() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        long day = 24 * 3600 * 1000L;
        app.getDatabaseAccess().saveInvoice(invoice("i1", "INV-1", System.currentTimeMillis() + 5 * day));
        app.getDatabaseAccess().saveInvoice(invoice("i2", "INV-2", System.currentTimeMillis() + 6 * day));
        new AlarmReceiver().onReceive(app, reminder(app, "i1"));
        new AlarmReceiver().onReceive(app, reminder(app, "i2"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The order of this list is not relied on; the notification for INV-1 is picked out below
        // by its text.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(2, shown.size());
        assertNotNull(shown.get(0).getSmallIcon()); // Android 8+ posts no reminder without one

        // Swiping away INV-2's reminder marks INV-2, not INV-1; then INV-1's marks INV-1.
        Notification first = shown.get(0).extras.getString(Notification.EXTRA_TEXT).contains("INV-1") ? shown.get(0) : shown.get(1);
        // second is whichever of the two notifications is not first.
        Notification second = first == shown.get(0) ? shown.get(1) : shown.get(0);
        // getSavedIntent recovers the intent wrapped in the delete PendingIntent, which is what a
        // swipe would broadcast.
        new AlarmReceiver().onReceive(app, shadowOf(second.deleteIntent).getSavedIntent());
        assertEquals("YES", app.getDatabaseAccess().getInvoiceById("i2").getIsReadNotification());
        // INV-1's flag must not yet be "YES", so the first delete touched only its own invoice.
        assertNotEquals("YES", app.getDatabaseAccess().getInvoiceById("i1").getIsReadNotification());
        new AlarmReceiver().onReceive(app, shadowOf(first.deleteIntent).getSavedIntent());
        assertEquals("YES", app.getDatabaseAccess().getInvoiceById("i1").getIsReadNotification());
    }
}
