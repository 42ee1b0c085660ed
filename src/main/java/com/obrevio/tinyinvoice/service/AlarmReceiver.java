/*
 * Turns reminder alarm broadcasts into invoice-due notifications and records when such a
 * notification is dismissed. An alarm broadcast carries the invoice in a "reminderinvoice" bundle.
 * onReceive builds a notification that opens EditInvoiceActivity with that invoice, plus a delete
 * intent that targets this same receiver with the delete action. When that delete broadcast
 * arrives, the invoice is marked as read and saved. Each PendingIntent and the notification share
 * one id from AppUtils.toNotificationId(invoiceID), which lets the service cancel a specific
 * reminder.
 */
package com.obrevio.tinyinvoice.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import notification.NotificationChannelHelper;

import app.util.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {
    private  SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Shared across receiver instances and created lazily. It stays null below Android O, where
     * the NotificationCompat path is used instead.
     */
    private static NotificationChannelHelper notificationHelper;

    private MyApplication application;

    private static NotificationChannelHelper getNotificationHelper(Context context) {
        if (notificationHelper == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper = new NotificationChannelHelper(context);
        }
        return notificationHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dismissal path: the invoice comes back under the same bundle key the notification was
        // built with, and its read flag set to "YES" is persisted through the database access
        // object.
        if(intent.getAction() != null&& intent.getAction().equals("com.tiny.invoice.activenotifications.delete")){
            Bundle bundle = intent.getBundleExtra("reminderinvoice");
            InvoiceDao info = (InvoiceDao) bundle.getSerializable("INVOICEDAO");
            info.setIsReadNotification("YES");
            MyApplication.fromContext(context).getDatabaseAccess().saveInvoice(info);
        }else {
            preferences = context.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
            preferencesEditor = preferences.edit();
            application = MyApplication.fromContext(context);
            // Skips the notification whenever any activity is counted as started, so reminders
            // show only while the app has no started activity.
            if(application.getStartedActivityCount()!=0){
                return;
            }

            Bundle bundle = intent.getBundleExtra("reminderinvoice");
            InvoiceDao info = (InvoiceDao) bundle.getSerializable("INVOICEDAO");

            Intent resultIntent = new Intent();
            // Create the TaskStackBuilder and add the intent, which inflates the back stack
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Either screen size opens EditInvoiceActivity with its declared parent stack; the
            // "receive" source type is passed along with the invoice.
            if(!isLargeScreen(context)) {
                resultIntent.setClass(context, EditInvoiceActivity.class);
                stackBuilder.addParentStack(EditInvoiceActivity.class);
            }else{
                resultIntent.setClass(context, EditInvoiceActivity.class);
                stackBuilder.addParentStack(EditInvoiceActivity.class);
            }
            resultIntent.putExtra("INVOICEDAO", info);
            resultIntent.putExtra("invoice_source_type","receive");
            stackBuilder.addNextIntent(resultIntent);

            // Get the PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(AppUtils.toNotificationId(info.getInvoiceID()), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);


            // Tapping the notification opens the back stack, and swiping it away fires this
            // broadcast. Request codes equal the notification id, so FLAG_UPDATE_CURRENT refreshes
            // rather than duplicates the PendingIntent for the same invoice.
            Intent deleteIntent = new Intent("com.tiny.invoice.activenotifications.delete").setClass(context, AlarmReceiver.class);
            Bundle bundle_return = new Bundle();
            bundle_return.putSerializable("INVOICEDAO", info);
            deleteIntent.putExtra("reminderinvoice", bundle_return);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, AppUtils.toNotificationId(info.getInvoiceID()), deleteIntent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);

            // The message joins the notification name, the invoice number, the due word and the
            // formatted due date, with spaces around the due word.
            String info_dueMessage = context.getResources().getString(R.string.notification_name)+
                    info.getInvoiceNum()+" "+ context.getResources().getString(R.string.notification_due) +" "+ AppUtils.formatDueDate(context,info.getDueDate());

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // On Android O and later the helper builds the notification for its channel with
                // an empty title and shows it under the invoice's id.
                Notification.Builder nb = getNotificationHelper(context).createBuilder("",info_dueMessage,resultPendingIntent,deletePendingIntent);
                getNotificationHelper(context).showNotification(AppUtils.toNotificationId(info.getInvoiceID()), nb);
            }else{
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.setBigContentTitle("");
                bigTextStyle.bigText("");
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.tinyinvoice_icon);

                NotificationCompat.Builder notification2 = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.tinyinvoice_icon)
                        .setContentTitle("").setContentText(info_dueMessage)
                        .setPriority(NotificationCompat.PRIORITY_LOW)
                        .setWhen(0)
                        .setStyle(bigTextStyle)
                        .setContentIntent(resultPendingIntent)
                        .setAutoCancel(true)
                        .setLargeIcon(bitmap)
                        .setDeleteIntent(deletePendingIntent);

                Notification mNotification2 = notification2.build();
                // Below O there are no channels, so vibration and the default notification sound
                // are added to the built notification directly.
                mNotification2.defaults |= Notification.DEFAULT_VIBRATE;
                mNotification2.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mNotification2.defaults |= Notification.DEFAULT_SOUND;

                // Issue the notification
                NotificationManager nManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nManager2.notify(AppUtils.toNotificationId(info.getInvoiceID()), mNotification2);
            }
        }
    }

    // Checks whether the device has a large or bigger screen
    private boolean isLargeScreen(Context context) {
        // Keeps only the size bits of screenLayout, so large and extra-large sizes both count as
        // large.
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
