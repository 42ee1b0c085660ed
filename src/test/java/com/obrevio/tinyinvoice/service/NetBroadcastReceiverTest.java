/*
 * Registers a test screen with NetBroadcastReceiver, broadcasts a connectivity change and expects
 * one status to reach it. After unregistering, a second broadcast must not reach it. The plain
 * Application in the config keeps the app's own application class from starting.
 */
package com.obrevio.tinyinvoice.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen in front hears every connectivity change (the offline notice and auto-sync rest on it),
 * and stops hearing them once it has left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetBroadcastReceiverTest {

    /**
     * Both a Context and a ConnectivityListener, it records every status heard, in order.
     */
    static class Screen extends ContextWrapper implements NetBroadcastReceiver.ConnectivityListener {
        final List<Boolean> heard = new ArrayList<>();

        Screen() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onChangeListener(Boolean status) {
            heard.add(status);
        }
    }

    private static void connectivityChanges() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRegisteredScreenHearsConnectivityUntilItLeaves() {
        Screen screen = new Screen();
        NetBroadcastReceiver.register(screen);
        connectivityChanges();
        assertEquals(1, screen.heard.size());

        NetBroadcastReceiver.unregister(screen);
        connectivityChanges();
        assertEquals(1, screen.heard.size());
    }
}
