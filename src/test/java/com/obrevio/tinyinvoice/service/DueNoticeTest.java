/*
 * Saves two unpaid invoices, one due in five days and one due yesterday, and sets reminders to
 * three days ahead at 9 o'clock. It then runs the due-notice service's CREATE work and expects
 * exactly one alarm, at 9 two days from now. That alarm's intent, handed to AlarmReceiver, must
 * give one notification naming INV-1. The notification's delete intent, handed to the same
 * receiver, must mark i1's notification read in the app database.
 */
package com.obrevio.tinyinvoice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class DueNoticeTest {

    /**
     * Builds an unpaid, unsynced invoice whose due moment is kept both as formatted date text and
     * as epoch milliseconds.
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

    @Test
    public void anUnpaidInvoiceGetsAReminderBeforeItIsDueAndAnOverdueOneNone() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // 24 × 3600 × 1000 = 86,400,000 ms; the long literal keeps the arithmetic below in long.
        long day = 24 * 3600 * 1000L;
        // Due in five days, so a reminder three days ahead falls two days from now; i2's reminder
        // time has already passed.
        app.getDatabaseAccess().saveInvoice(invoice("i1", "INV-1", System.currentTimeMillis() + 5 * day));
        app.getDatabaseAccess().saveInvoice(invoice("i2", "INV-2", System.currentTimeMillis() - day));
        // "3 Days" picked in the reminder settings (they list the payment terms), at 9 in the morning
        int picked = java.util.Arrays.asList(AppUtils.getTermsOptions(app)).indexOf(app.getString(com.obrevio.tinyinvoice.R.string.days3));
        // commit() writes synchronously, so the service sees both settings when it runs.
        app.getAppPreferences().edit().putInt("setting_reminderdue", picked).putInt("setting_reminderhour", 9).commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        InvoiceDueNoticeJobService service = Robolectric.buildService(InvoiceDueNoticeJobService.class).create().get();
        service.onHandleWork(new Intent().putExtra("Alarmtype", "CREATE"));
        // Polls in 100 ms steps, for at most five seconds, and stops as soon as any alarm is
        // scheduled.
        for (int i = 0; i < 50 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(9, at.get(java.util.Calendar.HOUR_OF_DAY));
        // Both sides go through the same formatDate(…, 0) call; five days to the due date less
        // three days' notice puts the expected day at now + 2 × day.
        assertEquals(AppUtils.formatDate(new Date(System.currentTimeMillis() + 2 * day), 0), AppUtils.formatDate(at.getTime(), 0));

        // The shadow gives back the intent the alarm's PendingIntent would deliver; calling
        // onReceive with it plays the alarm going off.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app, fired);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).extras.getString(Notification.EXTRA_TEXT).contains("INV-1"));

        // Swiping the reminder away marks the invoice's notification read.
        Intent dismissed = shadowOf(shown.get(0).deleteIntent).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), dismissed.getComponent().getClassName());
        new AlarmReceiver().onReceive(app, dismissed);
        assertEquals("YES", app.getDatabaseAccess().getInvoiceById("i1").getIsReadNotification());
    }
}
