/*
 * Schedules and cancels per-invoice due reminders with AlarmManager, driven by the "Alarmtype"
 * extra of each start intent. CREATE and DELETE hand scheduleAlarmsTask or cancelAlarmsTask to a
 * freshly made single-thread executor, so a new request interrupts any bulk run still going.
 * CANCEL clears one invoice inline, and "ceshi" sets alarms for up to five invoices thirty seconds
 * ahead. Every alarm is a broadcast to AlarmReceiver whose request code is
 * AppUtils.toNotificationId(invoiceID), the same number used as the notification id, so one cancel
 * per invoice removes both the pending alarm and any shown notification.
 */
package com.obrevio.tinyinvoice.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.AppLog;
import app.util.AppUtils;

public class InvocieDueNoticeService extends IntentService implements Handler.Callback{
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private MyApplication application;
    private boolean running = true;
    private Handler handler = new Handler(this);
    /**
     * Replaced by renewExecutor before each bulk task; this initial instance is only shut down by
     * that replacement.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();


    public InvocieDueNoticeService() {
        super("InvocieDueNoticeService");
    }
    /**
     * Message 1 posts the fixed sample notification; other codes are ignored, and false is
     * returned so the Handler's own handleMessage also runs.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what){
            case 1:
                showTestNotification();
                break;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Runs on the IntentService worker thread for each start intent. The preferences and
        // application references are refreshed here because the executor tasks read them.
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        application = (MyApplication) getApplication();
        if(intent!=null) {
            String action = intent.getStringExtra("Alarmtype");
            if(action != null){
                if("CREATE".equals(action)){
                    // Calling shutdown right after execute lets the submitted task finish but
                    // refuses new work. A later CREATE or DELETE reaches renewExecutor, whose
                    // shutdownNow interrupts an unfinished task.
                    renewExecutor().execute(scheduleAlarmsTask);
                    executor.shutdown();
                }
                else if("DELETE".equals(action)){
                    renewExecutor().execute(cancelAlarmsTask);
                    executor.shutdown();
                }else if("CANCEL".equals(action)){
                    // CANCEL runs on this worker thread rather than the executor and touches only
                    // the one invoice.
                    String invoiceID = intent.getStringExtra("INVOICEID");
                    cancelInvoiceAlarm(invoiceID);
                }else if(action.equals("ceshi")){
                    scheduleTestAlarms();
                }
            }
        }
    }

    /**
     * 取消单个invoice的提醒
     */
    private void cancelInvoiceAlarm(String invoiceID){
        // The intent carries no extras, which is enough to match the scheduled alarm:
        // PendingIntent matching ignores extras, so the receiver class plus the invoice's request
        // code identify it.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentReceiver = new Intent(this, AlarmReceiver.class);

        PendingIntent sender = PendingIntent.getBroadcast(this, AppUtils.toNotificationId(invoiceID), intentReceiver,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        //移除已有通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(AppUtils.toNotificationId(invoiceID));
    }

    /**
     * 取消单个invoice的提醒
     */
    public static void cancelAlarm(MyApplication context, String invoiceID){
        // Static form of cancelInvoiceAlarm for callers outside the service, taking the
        // application as the Context.
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intentReceiver = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        PendingIntent sender =PendingIntent.getBroadcast(context.getApplicationContext(), AppUtils.toNotificationId(invoiceID), intentReceiver,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        //移除已有通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(AppUtils.toNotificationId(invoiceID));
    }
    /**
     * 取消单个invoice的提醒
     */
    public static void cancelDueAlarm(MyApplication context, String invoiceID){
        // Does the same as cancelAlarm: cancels the broadcast alarm keyed by the invoice's id and
        // removes its notification.
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);

        PendingIntent sender =PendingIntent.getBroadcast(context.getApplicationContext(), AppUtils.toNotificationId(invoiceID), intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        //移除已有通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(AppUtils.toNotificationId(invoiceID));
    }
    /**
     * Cancels alarms and shown notifications for every invoice; the reminder-alarms-idle flag is
     * off while it runs and turned back on at the end. An interrupted run stops early and leaves it
     * off.
     */
    private Runnable cancelAlarmsTask = new Runnable() {
        @Override
        public void run() {
            application.setReminderAlarmsIdle(false);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(InvocieDueNoticeService.this, AlarmReceiver.class);

            // Loads via loadInvoices("Invoice") rather than the due list, and checks for
            // interruption before each invoice so that renewExecutor's shutdownNow can stop it
            // mid-list.
            ArrayList<InvoiceDao> invoices = application.getDatabaseAccess().loadInvoices("Invoice");
            for (int i = 0; i <invoices.size() ; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                InvoiceDao info = (InvoiceDao) invoices.get(i);
                PendingIntent sender =PendingIntent.getBroadcast(InvocieDueNoticeService.this, AppUtils.toNotificationId(info.getInvoiceID()), intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(sender);
                //移除已有通知
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(AppUtils.toNotificationId(info.getInvoiceID()));
            }
            application.setReminderAlarmsIdle(true);
        }
    };

    /**
     * Clears existing reminders through resetAlarms, then sets one exact wake-up alarm for each
     * due invoice whose reminder time is still in the future. The idle flag is false during the
     * run and stays false if an interruption ends it early.
     */
    private Runnable scheduleAlarmsTask = new Runnable() {
        @Override
        public void run() {
            application.setReminderAlarmsIdle(false);
            resetAlarms();
            ArrayList<InvoiceDao> dueInvoices = application.getDatabaseAccess().loadDueInvoices("Invoice");

            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(InvocieDueNoticeService.this, AlarmReceiver.class);

            // cal is read once as the current time; caldue is reused and reset from each invoice's
            // due date.
            Calendar caldue = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();

            // Reminder time comes from stored setting indexes that AppUtils converts to days,
            // hour and minute.
            int reminderDue = AppUtils.reminderDays(preferences.getInt("setting_reminderdue", 0));
            int hourOfDue = AppUtils.reminderHour(preferences.getInt("setting_reminderhour", 0));
            int minuteOfDue = AppUtils.reminderMinute(preferences.getInt("setting_reminderminute", 0));
            int isHoursMin = preferences.getInt("setting_reminderishours", 0);

            for (int i = 0; i <dueInvoices.size() ; i++) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                InvoiceDao info = (InvoiceDao) dueInvoices.get(i);

                caldue.setTimeInMillis(AppUtils.toMillis(info.getDueDate()));

                // Calendar is lenient by default, so going past the first of the month rolls back:
                // a due date of 3 March with reminderDue 5 sets day -2, which normalises to 26
                // February in a 28-day year.
                caldue.set(Calendar.DAY_OF_MONTH, caldue.get(Calendar.DAY_OF_MONTH) - reminderDue);

                // AM_PM takes the stored 0 or 1, and HOUR counts within that half-day, so hour 9
                // with isHoursMin 1 gives 21:00 plus minuteOfDue minutes.
                caldue.set(Calendar.AM_PM, isHoursMin);
                caldue.set(Calendar.HOUR, hourOfDue);
                caldue.set(Calendar.MINUTE, minuteOfDue);
                // Reminders whose time has already passed are skipped, leaving those invoices with
                // no alarm.
                if (caldue.getTimeInMillis()<cal.getTimeInMillis()){
                    continue;
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("INVOICEDAO",info);

                // A PendingIntent stores the intent as it is at creation, so each alarm keeps the
                // bundle of the invoice current on that pass. setExact replaces any alarm already
                // held by the same PendingIntent.
                intent.putExtra("reminderinvoice",bundle);
                PendingIntent sender =PendingIntent.getBroadcast(InvocieDueNoticeService.this, AppUtils.toNotificationId(info.getInvoiceID()), intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                am.setExact(AlarmManager.RTC_WAKEUP,  caldue.getTimeInMillis(),sender);
            }
            application.setReminderAlarmsIdle(true);
        }
    };
    /**
     * Ends the current executor with shutdownNow unless it has already terminated, which
     * interrupts a running task and drops queued ones. It then stores a new single-thread executor
     * in the field and returns it.
     */
    public ExecutorService renewExecutor(){
        if(this.executor!=null){
            if(!this.executor.isTerminated()){
                this.executor.shutdownNow();
            }
            this.executor = Executors.newSingleThreadExecutor();
        }else {
            this.executor = Executors.newSingleThreadExecutor();
        }
        return this.executor;
    }
    /**
     * 取消所有未付和已付invoice的提醒及已有通知
     */
    private void resetAlarms(){
        // addAll appends the paid list to the list returned for unpaid invoices; an invoice
        // present in both lists is simply cancelled twice, with no further effect.
        ArrayList<InvoiceDao> invoicesUnpaid = application.getDatabaseAccess().loadUnpaidInvoices("Invoice");
        ArrayList<InvoiceDao> invoicePaid = application.getDatabaseAccess().loadPaidInvoices("Invoice");
        invoicesUnpaid.addAll(invoicePaid);
        AppLog.logDebug("reset:"+invoicesUnpaid.size());


        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        for (int i = 0; i <invoicesUnpaid.size() ; i++) {
            InvoiceDao info = (InvoiceDao) invoicesUnpaid.get(i);

            PendingIntent sender =PendingIntent.getBroadcast(this, AppUtils.toNotificationId(info.getInvoiceID()), intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(sender);
            //移除已有通知
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(AppUtils.toNotificationId(info.getInvoiceID()));
        }
    }

    /***
     * 通知栏提醒
     */
    private void showTestNotification(){
        // Shows a notification with fixed text, the number 12 and all default sound, light and
        // vibration, opening Main_Activity on tap. It uses notification id 0 and request code 0,
        // so it replaces its own previous copy.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.insync_icon);

        NotificationCompat.Builder nb = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.insync_icon)
                .setContentTitle("5 new message")
                .setContentText("sample@mail.example");

        //7、设置摘要
        nb.setTicker("New message");
        nb.setNumber(12);//显示数字
        //8、设置大图标
        nb.setLargeIcon(bitmap);

        //9、设置自动清除
        nb.setAutoCancel(true);

        //10、设置声音/指示灯/震动
        nb.setDefaults(Notification.DEFAULT_ALL);

        //点击动作
        Intent intent = new Intent(getApplicationContext(),Main_Activity.class);
        PendingIntent activity = PendingIntent.getActivity(getApplicationContext(), 0, intent,PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(activity);

        //5、构建
        Notification notification = nb.build();
        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //6、发送通知
        nManager.notify(0,notification);

    }

    /**
     * Counts with i so that only the first five invoices from loadInvoices get an alarm, each
     * thirty seconds after its own Calendar read. The loop still walks the rest of the list
     * without scheduling anything.
     */
    private void scheduleTestAlarms() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        int i =0;

        ArrayList<InvoiceDao> invoices = application.getDatabaseAccess().loadInvoices("Invoice");
        for (int j = 0; j <invoices.size() ; j++) {
            InvoiceDao info = (InvoiceDao) invoices.get(j);
            if(i< 5) {
                i++;
                Bundle bundle = new Bundle();
                bundle.putSerializable("INVOICEDAO", info);

                intent.putExtra("reminderinvoice", bundle);
                PendingIntent sender = PendingIntent.getBroadcast(this, AppUtils.toNotificationId(info.getInvoiceID()), intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);

                Calendar cal = Calendar.getInstance();
                // 设置闹钟将在当前时间30秒后运行。
                am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 30000, sender);
            }
        }
    }
}
