/*
 * Sets up a notification channel and posts reminders on it. Each new instance registers the
 * channel invoice_due, named after the app's label, with default importance and vibration.
 * createBuilder prepares a notification for that channel, and showNotification posts it under an
 * id the caller chooses.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * The due-date reminder channel (Android 8 and later) and the notifications posted on it.
 */
@RequiresApi(api = Build.VERSION_CODES.O)
public class NotificationChannelHelper {
    public static final String CHANNEL_ID = "invoice_due";
    private final Context context;
    private final NotificationManager manager;

    public NotificationChannelHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering an existing channel id again does not fail; Android keeps the settings the
        // user has already changed.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT);
        channel.enableVibration(true);
        manager.createNotificationChannel(channel);
    }

    /** A reminder that opens contentIntent when tapped and sends deleteIntent when swiped away. */
    public Notification.Builder createBuilder(String title, String text, PendingIntent contentIntent, PendingIntent deleteIntent) {
        // Uses the app's own icon from ApplicationInfo, and setAutoCancel removes the reminder
        // once it is tapped.
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setAutoCancel(true);
    }

    public void showNotification(int id, Notification.Builder builder) {
        // Posting again with an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }
}
