/*
 * Passes network-connectivity changes on to registered listeners. One lazily created receiver,
 * held by InstanceHolder, owns the listener list. register adds a Context that is also a listener
 * and registers that shared receiver for the connectivity action, and unregister undoes both
 * steps. Each broadcast becomes one availability check, which goes to every listener in the order
 * they were added.
 */
package com.obrevio.tinyinvoice.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

public class NetBroadcastReceiver extends BroadcastReceiver {

    /**
     * Receives true or false from AppUtils.isNetworkAvailable on every connectivity change.
     */
    public interface ConnectivityListener {
        void onChangeListener(Boolean status);
    }
    /**
     * Kept on the shared instance; the static methods always reach it through InstanceHolder.
     */
    private List<ConnectivityListener> listeners = new ArrayList<>();
    private void notifyListeners(Boolean status) {
        for (ConnectivityListener l : listeners) {
            l.onChangeListener(status);
        }
    }
    /**
     * Null is ignored and a listener already present is not added twice, so each listener is told
     * once per broadcast.
     */
    public static void addListener(ConnectivityListener listener) {
        if (listener == null) return;
        if (!InstanceHolder.instance.listeners.contains(listener)) {
            InstanceHolder.instance.listeners.add(listener);
        }
    }
    public static void removeListener(ConnectivityListener listener) {
        if (listener == null) return;
        if (InstanceHolder.instance.listeners == null) return;
        InstanceHolder.instance.listeners.remove(listener);
    }
    /**
     * Registers the holder instance, the one that keeps the listeners, for connectivity broadcasts
     * while the activity is in front, and adds the activity as a listener.
     */
    public static <A extends Context & ConnectivityListener> void register(A activity) {
        addListener(activity);
        activity.registerReceiver(InstanceHolder.instance, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static <A extends Context & ConnectivityListener> void unregister(A activity) {
        removeListener(activity);
        activity.unregisterReceiver(InstanceHolder.instance);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the connectivity action triggers a check; other actions are ignored.
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Boolean s = AppUtils.isNetworkAvailable(context);
            notifyListeners(s);
        }
    }
    /**
     * The nested holder class defers creating the instance until first use, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final NetBroadcastReceiver instance = new NetBroadcastReceiver();
    }
}
