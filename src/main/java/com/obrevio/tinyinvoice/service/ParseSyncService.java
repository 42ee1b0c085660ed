/*
 * Android service that runs a full data sync each time it is started. On Android 8 and later,
 * onCreate makes it a foreground service with ID 1, using a notification built by
 * NotificationChannelHelper. onCreate also loads the shared "tinyinvoice" preferences and the
 * application object. onStartCommand then passes both to SyncManager.startFullSync before
 * returning the default start result.
 */
package com.obrevio.tinyinvoice.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.SyncManager;
import notification.NotificationChannelHelper;

@Deprecated
public class ParseSyncService extends Service {
    private String syncedAction = "com.obrevio.settingactivity_SYNCED";
    private ExecutorService executor;
    private ArrayList<LogsDao> logs;
    private ArrayList<ItemsDao> items;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private MyApplication application;

    public ParseSyncService() {
        this.executor = Executors.newSingleThreadExecutor();
        this.logs = new ArrayList();
        this.items = new ArrayList();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground is called only from Android 8 on, where the channel-based notification
        // from the helper is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationChannelHelper(this).createBuilder("", "", null, null).build();
            this.startForeground(1, notification);
        }
        preferences = this.getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        editor = preferences.edit();
        application = (MyApplication) this.getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, so each start begins a new sync.
        SyncManager.startFullSync(preferences,application);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bind requests get no binder.
        return null;
    }
}
