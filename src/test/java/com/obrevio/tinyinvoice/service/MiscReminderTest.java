package com.obrevio.tinyinvoice.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MiscReminderTest {

    /** "3 Days" picked in the reminder settings sets the reminder three days before the due date. */
    @Test
    public void theReminderFallsAsManyDaysBeforeTheDueDateAsThePickedTerm() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 10);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceNum("INV-1");
        invoice.setInvoiceType("Invoice");
        invoice.setStatus("Unpaid");
        invoice.setSyncStatus(0);
        invoice.setDueDate(AppUtils.formatDate(due.getTime()));
        invoice.setDueDatetime(due.getTimeInMillis());
        app.getDatabaseAccess().saveInvoice(invoice);
        // the index the reminder picker stores for the "3 Days" it shows
        int picked = Arrays.asList(AppUtils.getTermsOptions(app)).indexOf(app.getString(R.string.days3));
        app.getAppPreferences().edit().putInt("setting_reminderdue", picked).putInt("setting_reminderhour", 9).commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        InvoiceDueNoticeJobService service = Robolectric.buildService(InvoiceDueNoticeJobService.class).create().get();
        service.onHandleWork(new Intent().putExtra("Alarmtype", "CREATE"));
        for (int i = 0; i < 50 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        due.add(Calendar.DATE, -3);
        assertEquals(AppUtils.formatDate(due.getTime(), 0), AppUtils.formatDate(new Date(at.getTimeInMillis()), 0));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
    }
}
