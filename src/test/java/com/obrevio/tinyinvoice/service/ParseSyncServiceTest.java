/*
 * Creates ParseSyncService through Robolectric and takes the last notification it passed to
 * startForeground. It checks that the notification names a channel, that the channel is registered
 * with NotificationManager, and that it has a small icon.
 */
package com.obrevio.tinyinvoice.service;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseSyncServiceTest {

    /** Android 8+ rejects a foreground notification without an existing channel or a small icon. */
    @Test
    public void foregroundNotificationHasAChannelAndAnIcon() {
        ParseSyncService service = Robolectric.buildService(ParseSyncService.class).create().get();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shown.getChannelId());
        // A channel ID alone is not enough; the channel must also exist in the manager.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertNotNull(shown.getSmallIcon());
    }
}
