/*
 * Keeps invoice due-date reminder alarms in step with the database as queued background work.
 * onHandleWork reads the "Alarmtype" extra and then does one of four things: reschedules all
 * reminders, cancels all of them, cancels one invoice's alarm and notification, or sets short test
 * alarms. The schedule and cancel-all tasks run on a fresh single-thread executor that
 * onHandleWork shuts down and waits on, so each job's task finishes before onHandleWork returns.
 * Every alarm targets AlarmReceiver. The preferences and application fields are set at the start
 * of each job and read by the tasks.
 */
package com.obrevio.tinyinvoice.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.AppLog;
import app.util.AppUtils;

/**
 * Schedules, cancels and clears invoice due-date reminder alarms; each invoice's alarm and
 * notification share the request code AppUtils.toRequestCode(invoiceID), so the same ID always
 * finds the same PendingIntent.
 */
public class InvoiceDueNoticeJobService extends JobIntentService implements Handler.Callback {
    /**
     * Assigned in onHandleWork from the "tinyinvoice" file and null until the first job, so the
     * tasks rely on being run from there.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Set for each job; the tasks use it for database queries and for the reminder-alarms-idle
     * flag.
     */
    private MyApplication app;

    private boolean enabled=true;

    /**
     * Dispatches to handleMessage on this object; a message with what 1 posts the fixed
     * notification.
     */
    private Handler handler = new Handler(this);
    /**
     * Replaced by renewExecutor for each CREATE or DELETE job; the one made here is shut down at
     * the first renewal.
     */
    private ExecutorService executor;

    public InvoiceDueNoticeJobService() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds a PendingIntent that matches the scheduled one. PendingIntent matching uses the
     * request code and the intent's target but ignores extras, so a bare intent to AlarmReceiver
     * with the same request code finds the alarm set by scheduleAlarmsTask. The notification ID is
     * that same request code, so a shown reminder for the invoice is removed too.
     */
    private void cancelInvoiceAlarm(String invoiceID){
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(this,
                AppUtils.toRequestCode(invoiceID), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        alarm.cancel(operation);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(AppUtils.toRequestCode(invoiceID));
    }

    /**
     * Cancels, by request code, the alarm and notification of each invoice in the deleted and
     * local lists. It is the first step of scheduleAlarmsTask, so alarms of deleted invoices do
     * not survive a reschedule.
     */
    private void cancelAllAlarms(){
        ArrayList<InvoiceDao> invoiceDeleteddaos = app.getDatabaseAccess().queryDeletedDaos("Invoice");
        ArrayList<InvoiceDao> invoiceLocaldaos = app.getDatabaseAccess().queryLocalDaos("Invoice");
        // invoices is the deleted list itself, so addAll appends the local invoices into that
        // returned list.
        ArrayList<InvoiceDao> invoices = invoiceDeleteddaos;
        invoices.addAll(invoiceLocaldaos);
        AppLog.logDebug("reset:" +invoices.size());
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        for (int i = 0; i < invoices.size(); i++) {
            InvoiceDao invoicedao = invoices.get(i);
            PendingIntent operation = PendingIntent.getBroadcast(this,
                    AppUtils.toRequestCode(invoicedao.getInvoiceID()), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
             alarm.cancel(operation);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(AppUtils.toRequestCode(invoicedao.getInvoiceID()));
       }
    }

    /**
     * Posts a fixed notification that opens Main_Activity and clears itself when tapped; because
     * its ID is 0, each call replaces the previous one.
     */
    private void showNotification() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), 2131231214);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(2131231214)
                .setContentTitle("5 new message")
                .setContentText("twain@android.com");

        builder.setTicker("New message");
        builder.setNumber(12);
        builder.setLargeIcon(bmp);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);

        Intent intent = new Intent(getApplicationContext(), Main_Activity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(0, builder.build());

    }
    /**
     * Runs on the single-thread executor; the reminder-alarms-idle flag is switched off for the
     * duration of the loop and back on afterwards, even if a query or cancel throws.
     */
    private Runnable cancelAlarmsTask = new Runnable() {
        @Override
        public void run() {
            app.setReminderAlarmsIdle(false);
            try {
            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(InvoiceDueNoticeJobService.this, AlarmReceiver.class);
            // Walks every invoice loaded here, not only those with alarms; cancelling a
            // PendingIntent that has no alarm set does nothing.
            ArrayList<InvoiceDao> invoices = app.getDatabaseAccess().loadInvoices("Invoice");
            for (int i = 0; i < invoices.size(); i++) {
                InvoiceDao invoicedao = invoices.get(i);
                PendingIntent operation = PendingIntent.getBroadcast(InvoiceDueNoticeJobService.this,
                        AppUtils.toRequestCode(invoicedao.getInvoiceID()), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                alarm.cancel(operation);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.cancel(AppUtils.toRequestCode(invoicedao.getInvoiceID()));
            }
            } finally {
                app.setReminderAlarmsIdle(true);
            }
        }
    };

    /**
     * Cancels every known alarm first, then sets one exact alarm per invoice still due a reminder;
     * on Android 12 and later it stops after cancelling when exact alarms are not permitted,
     * and the reminder-alarms-idle flag is switched back on.
     */
    private Runnable scheduleAlarmsTask = new Runnable() {
        @Override
        public void run() {
            app.setReminderAlarmsIdle(false);
            try {
            // Clearing first means an invoice that is no longer due, or whose reminder time has
            // passed, keeps no old alarm.
            cancelAllAlarms();
            ArrayList<InvoiceDao> mList = app.getDatabaseAccess().loadDueInvoices("Invoice");
            AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            boolean result;
            // canScheduleExactAlarms exists from Android 12; earlier versions treat exact alarms
            // as allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                result = mAlarmManager.canScheduleExactAlarms();
            }else {
                result = true;
            }
            // Returning here still runs the finally block, so the idle flag is restored.
            if (!result){
                return;
            }
            Intent intent = new Intent(InvoiceDueNoticeJobService.this, AlarmReceiver.class);
            // reminderTime is reused for each invoice and reset from the due date on every pass,
            // while currentTime stays fixed for the whole loop.
            Calendar reminderTime = Calendar.getInstance();
            Calendar currentTime = Calendar.getInstance();
            // Each setting is stored as an int defaulting to 0 and converted by AppUtils;
            // reminderishours is used raw as AM_PM, where 0 is AM and 1 is PM.
            int reminderdue = preferences.getInt("setting_reminderdue",0);
            reminderdue = AppUtils.toReminderDays(reminderdue);
            int reminderhour = preferences.getInt("setting_reminderhour",0);
            reminderhour = AppUtils.toReminderHour(reminderhour);
            int reminderminute = preferences.getInt("setting_reminderminute",0);
            reminderminute = AppUtils.toReminderMinute(reminderminute);
            int reminderishours = preferences.getInt("setting_reminderishours",0);
            for (int i = 0; i < mList.size(); i++) {
                InvoiceDao invoicedao = mList.get(i);
                if("INV64".equals(invoicedao.getInvoiceNum())){
                }
                reminderTime.setTimeInMillis(AppUtils.parseDateMillis(invoicedao.getDueDate()));
                // Calendar is lenient by default, so going back past a month start rolls over. A
                // due date of the 10th with reminderdue 2 gives the 8th. A due date of the 1st
                // with reminderdue 2 gives DATE -1, the second-to-last day of the previous month.
                reminderTime.set(Calendar.DATE, reminderTime.get(Calendar.DATE)-reminderdue);
                reminderTime.set(Calendar.AM_PM,reminderishours);
                // HOUR is the 12-hour field (0 to 11), read together with AM_PM; for example AM_PM
                // 1, HOUR 9 and MINUTE 30 give 21:30. Seconds and milliseconds stay as parsed from
                // the due date.
                reminderTime.set(Calendar.HOUR,reminderhour);
                reminderTime.set(Calendar.MINUTE,reminderminute);
                // Reminder times already in the past are skipped rather than fired late.
                if(reminderTime.getTimeInMillis() >= currentTime.getTimeInMillis()){
                    Bundle bundle = new Bundle();
                    // The invoice goes into a Bundle under "reminderinvoice" for AlarmReceiver.
                    // The one Intent object is reused, so its extra is overwritten on each pass
                    // before getBroadcast.
                    bundle.putSerializable("INVOICEDAO",invoicedao);
                    intent.putExtra("reminderinvoice",bundle);
                    PendingIntent operation = PendingIntent.getBroadcast(InvoiceDueNoticeJobService.this,
                            AppUtils.toRequestCode(invoicedao.getInvoiceID()), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                    // Type 0 is AlarmManager.RTC_WAKEUP: the time is wall-clock milliseconds and
                    // the device wakes to deliver the alarm. Because the request code is derived
                    // from the invoice, a new call for the same invoice replaces its earlier
                    // alarm.
                    mAlarmManager.setExact(0,reminderTime.getTimeInMillis(),operation);
                }
            }
            } finally {
                app.setReminderAlarmsIdle(true);
            }
        }
    };

    /**
     * Sets exact alarms 30 seconds from now for at most the first five loaded invoices. They use
     * the same extras and request codes as real reminders, so they replace any real alarm for
     * those invoices.
     */
    private void scheduleTestAlarms(){
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(InvoiceDueNoticeJobService.this, AlarmReceiver.class);
        ArrayList<InvoiceDao> mList = app.getDatabaseAccess().loadInvoices("Invoice");
        // j counts the alarms set; the loop still walks the whole list after five.
        int j = 0;
        for (int i = 0; i < mList.size(); i++) {
            InvoiceDao invoicedao = mList.get(i);
            if(j<5){
                Calendar currentTime = Calendar.getInstance();
                j++;
                Bundle bundle = new Bundle();
                bundle.putSerializable("INVOICEDAO",invoicedao);
                intent.putExtra("reminderinvoice",bundle);
                PendingIntent operation = PendingIntent.getBroadcast(InvoiceDueNoticeJobService.this,
                        AppUtils.toRequestCode(invoicedao.getInvoiceID()), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                mAlarmManager.setExact(0,currentTime.getTimeInMillis()+30*1000,operation);
            }
        }
    }

    /**
     * Stops a running executor with shutdownNow, which interrupts its task, and then installs a
     * new single-thread executor in every case. Callers submit one task and then shut the executor
     * down so that awaitExecutor can return.
     */
    public ExecutorService renewExecutor() {
        if (this.executor != null) {
            if (!this.executor.isShutdown()) {
                this.executor.shutdownNow();
            }
            this.executor = Executors.newSingleThreadExecutor();
        } else {
            this.executor = Executors.newSingleThreadExecutor();
        }
        return this.executor;
    }

    private void awaitExecutor() {
        try {
            // Waits until the submitted task ends. With Long.MAX_VALUE it returns early only on
            // interrupt, and then sets the interrupt flag again for the caller.
            this.executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Returning false lets Handler also run its own handleMessage.
        if (msg.what == 1) {
            showNotification();
        }
        return false;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if(intent!=null){
            preferences = this.getSharedPreferences("tinyinvoice", MODE_PRIVATE);
            editor = preferences.edit();
            app = (MyApplication) this.getApplication();
            // A missing or unrecognised "Alarmtype" extra makes the job do nothing.
            String tag = intent.getStringExtra("Alarmtype");
            if(tag!=null){
                if ("CREATE".equals(tag)){
                    // shutdown only stops new submissions; onHandleWork then waits for the
                    // queued task to run to completion before returning.
                    renewExecutor().execute(scheduleAlarmsTask);
                    this.executor.shutdown();
                    awaitExecutor();
                } else if("DELETE".equals(tag)) {
                    renewExecutor().execute(cancelAlarmsTask);
                    this.executor.shutdown();
                    awaitExecutor();
                } else if ("CANCEL".equals(tag)){//reminder单次取消
                    // The ID is passed as-is to derive the same request code that
                    // scheduleAlarmsTask used for that invoice.
                    String invoiceid = intent.getStringExtra("INVOICEID");
                    cancelInvoiceAlarm(invoiceid);
                }else if(tag.equals("ceshi")){
                    scheduleTestAlarms();
                }
            }
        }
    }

    /**
     * JobIntentService requires the same job ID, here 100, for all work enqueued to this class;
     * each call queues one intent for onHandleWork.
     */
    public static void enqueue(Context mContext, Intent work) {
        enqueueWork(mContext, InvoiceDueNoticeJobService.class,100, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    
}
