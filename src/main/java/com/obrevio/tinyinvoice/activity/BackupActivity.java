/*
 * Settings screen for backing up and syncing data. A backup runs the upload on a worker thread
 * behind a progress dialog and reports back through Handler messages. Code 1002 records
 * BACKUP_SYNCTIME and shows a success dialog, while 1000 only closes the progress dialog. A sync
 * asks for confirmation, then stops the sync executors and opens LogInDownDataActivity. onResume
 * refreshes both "last" labels from preferences through timeString. A broadcast receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tinyinvoice.R;
import com.parse.ParseUser;

import java.util.Date;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * Implements Handler.Callback so the handler field, created on the main thread during
 * construction, delivers the worker thread's results to handleMessage on the UI thread.
 */
@Deprecated
public class BackupActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private BackupActivity      activity;

    private MyApplication       application;
    private SharedPreferences   preferences;
    private SharedPreferences.Editor editor;

    private TextView            titleView;
    private ImageView           backButton;
    private TextView            syncTitle;
    private TextView            backupTitle;
    private RelativeLayout      syncLayout;
    private RelativeLayout      backupLayout;
    private RelativeLayout      recoveryLayout;
    private TextView            syncText;
    private TextView            backupText;
    private TextView            recoveryText;

    private TextView            syncLastSyncedView;
    private TextView            backupLastSyncedView;

    /**
     * Instance used only for the "data is syncing" info dialog.
     */
    private DialogUtils         syncHelper;

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any code other than 1002 or 1000 is ignored, but the method still returns true.
        switch (msg.what) {
            case 1002:
                hideProgressDialog();
                // The timestamp is stored before showSuccess, so the dialog's OK handler reads the
                // new value when it updates the label.
                preferences.edit().putLong("BACKUP_SYNCTIME", System.currentTimeMillis()).commit();
                showSuccess();
                break;
            case 1000:
                hideProgressDialog();
                break;
        }
        return true;
    }

    public void hideProgressDialog() {
        // Does nothing while the activity is finishing or when no dialog is showing.
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void init() {
        titleView = findViewById(R.id.backup_sync_title);
        backButton = findViewById(R.id.backup_sync_back);
        syncTitle = findViewById(R.id.sync_tilte);
        backupTitle = findViewById(R.id.backup_tilte);
        syncLayout = findViewById(R.id.sync_relativelayout);
        backupLayout = findViewById(R.id.backup_relativelayout);
        recoveryLayout = findViewById(R.id.recovery_service_relativelayout);
        syncText = findViewById(R.id.sync_text);
        syncLastSyncedView = findViewById(R.id.sync_lastsynced);
        backupText = findViewById(R.id.backup_text);
        backupLastSyncedView = findViewById(R.id.backup_lastsynced);
        recoveryText = findViewById(R.id.recovery_service_text);

        titleView.setText(activity.getString(R.string.setting_backup));
        syncTitle.setText(activity.getString(R.string.sync).toUpperCase());
        backupTitle.setText(activity.getString(R.string.backup).toUpperCase());

        backButton.setOnClickListener(this);
        syncLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        recoveryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backup_relativelayout:
                setBackup();
                break;
            case R.id.backup_sync_back:
                finish();
                break;
            case R.id.recovery_service_relativelayout:
                DialogUtils.sendFeedbackEmail(activity, application);
                break;
            case R.id.sync_relativelayout:
                // A new sync can start only while the application reports sync as idle; otherwise
                // an info dialog is shown.
                if (application.isSyncIdle()) {
                    setSysnc();
                } else {
                    syncHelper.showInfoDialog(activity, "", getResources().getString(R.string.dataissyncing));
                }
                break;
             default:
                 break;
        }
    }

    /**
     * Without network only a toast appears. With network, the upload runs synchronously inside the
     * worker thread and message 1002 is sent after it returns. If there is no logged-in Parse
     * user, message 1000 closes the dialog without any notice.
     */
    private void setBackup() {
        if(AppUtils.isNetworkAvailable(activity)) {
            showProgressDialog("", activity.getResources().getString(R.string.backup_load), 0);
            new Thread(new Runnable() {
                public void run() {

                    if (ParseUser.getCurrentUser() != null) {
                        AnalyticsTracker.getInstance().trackSettingSet12(application.getApplicationContext(),
                                "_BACKUPSYNC_BACKUP");
                        // Data is uploaded under the current Parse user's username.
                        InvoiceFiles.uploadCoreData(application, activity, ParseUser.getCurrentUser().getUsername());
                        handler.sendEmptyMessage(1002);
                    }else{
                        handler.sendEmptyMessage(1000);
                    }

                }

            }).start();
        }else{
            Toast.makeText(activity,getResources().getText(R.string.notinternet),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * In the confirmation dialog, the positive button is labelled cancel and only dismisses. The
     * negative button, labelled OK, starts the sync.
     */
    private void setSysnc() {
        if(AppUtils.isNetworkAvailable(activity)) {
            // A custom TextView is used as the dialog body so the message is centred. Padding is
            // 50 horizontal and 10 vertical in pixels, and the text size is 16 sp.
            TextView textView = new TextView(activity);
            textView.setText(activity.getResources().getString(R.string.sysnc_title));
            textView.setPadding(50, 10, 50, 10);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setTextColor(activity.getColor(R.color.upgrade_text1));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getResources().getString(R.string.textview_title_tips)).setView(textView).setPositiveButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setNegativeButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // If no user is logged in, OK only dismisses the dialog.
                    if (ParseUser.getCurrentUser() != null) {
                        AnalyticsTracker.getInstance().trackSettingSet12(application.getApplicationContext(),
                                "_BACKUPSYNC_SYNC");
                        // Running sync executors are stopped before LogInDownDataActivity opens,
                        // and it receives the int 4 under the key on the next lines.
                        SyncManager.forceStopExecutors();
                        Intent intent = new Intent(activity, LogInDownDataActivity.class);
                        intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 4);
                        startActivity(intent);
                    }
                }
            });
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        }else{
            Toast.makeText(activity,getResources().getText(R.string.notinternet),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created lazily on first use and then reused for every later backup.
     */
    ProgressDialog progressDialog;

    /**
     * The first call creates an indeterminate, non-cancelable dialog through ProgressDialog.show.
     * Later calls change the title and message only if the dialog is currently showing; a hidden
     * dialog is re-shown with its previous text.
     */
    public void showProgressDialog(String title, String message, int progressStyle){
        if (!activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(activity, title, message, true, false);
            } else if (progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
            }
            progressDialog.show();
        }
    }
    private Handler handler = new Handler(this);

    private void showSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The message text is looked up with getText rather than getString.
        builder.setTitle("").setMessage(activity.getResources().getText(R.string.backup_successful))
                .setNegativeButton(activity.getResources().getString(R.string.upgraded_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This label uses the plain formatted date from Date_formatIndex (default
                        // 5), not the today/yesterday wording from timeString.
                        backupLastSyncedView.setText(activity.getResources().getString(R.string.setting_lastbackupde)
                                + " "
                                + AppUtils.formatDate(new Date(preferences.getLong("BACKUP_SYNCTIME", 0)),
                                preferences.getInt("Date_formatIndex", 5)));
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    class SyncReceiver extends BroadcastReceiver {
        public String tag = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Date lastsynce = new Date(bundle.getLong("LASTSYNCED"));
            ParseUser currentUser = ParseUser.getCurrentUser();
        }
    }

    private SyncReceiver syncReceiver;

    // broadcast action handled by SyncReceiver
    private String       syncedAction = "com.obrevio.settingactivity_SYNCED";

    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        application = (MyApplication) getApplication();
        preferences = activity.getSharedPreferences("tinyinvoice", Activity.MODE_PRIVATE);
        editor = preferences.edit();
        if (!preferences.getBoolean("isPad", false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_backup);
        syncReceiver = new SyncReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(syncedAction);
        // Registered here and unregistered in onDestroy; the two calls have to stay paired.
        activity.registerReceiver(syncReceiver, filter);
        syncHelper = new DialogUtils();
        AnalyticsTracker.getInstance().trackSettingSet12(application.getApplicationContext(), "_BACKUPSYNC");
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(syncReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        query();
    }

    public void query() {
        // If SYNCTIME was never stored, it defaults to the current time, so the label reads as
        // today.
        syncLastSyncedView.setText(activity.getResources().getString(R.string.setting_lastsynced1) + " "
                + timeString(preferences.getLong("SYNCTIME", System.currentTimeMillis())));
        long backup_long = preferences.getLong("BACKUP_SYNCTIME", 0);
        // A BACKUP_SYNCTIME of 0 means no backup has been recorded, and the label is cleared.
        if (backup_long != 0) {
            backupLastSyncedView.setText(activity.getResources().getString(R.string.setting_lastbackupde) + " "
                    + timeString(backup_long));
        } else {
            backupLastSyncedView.setText("");
        }
    }

    /**
     * Both times are converted to whole-day counts since the epoch by integer division by
     * 1000·3600·24, so day boundaries fall at midnight UTC. A difference of 1 gives "yesterday,
     * time" and 0 gives "today, time"; any other difference keeps the formatted date. For example,
     * a time exactly 86,400,000 ms before now has a day index one lower, so it shows as yesterday.
     */
    private String timeString(long time) {
        String date = AppUtils.formatDate(new Date(time), preferences.getInt("Date_formatIndex", 5));
        long today = System.currentTimeMillis() / 3600 / 24 / 1000;
        long olddaty = (time) / 3600 / 24 / 1000;
        if (today - olddaty == 1) {
            date = activity.getResources().getString(R.string.textview_yesterday) + ", "
                    + AppUtils.formatTime(new Date(time));
        } else if (System.currentTimeMillis() / 3600 / 24 / 1000 - olddaty == 0) {
            date = activity.getResources().getString(R.string.textview_today) + ", "
                    + AppUtils.formatTime(new Date(time));
        }
        return date;

    }

}
