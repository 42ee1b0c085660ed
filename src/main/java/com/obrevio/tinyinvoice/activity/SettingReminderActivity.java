/*
 * Lets the user switch invoice-due reminders on or off and choose a terms option plus an hour,
 * minute and AM/PM for them. Each picker writes its selected index straight into the "tinyinvoice"
 * shared preferences as it changes, and loadSettings reads those indexes back to fill the labels
 * and pickers. Saving sends a CREATE or DELETE request to InvoiceDueNoticeJobService, stores the
 * switch state, copies every reminder preference into the company's SettingDao through
 * persistSettings, and then finishes. From API 26, saving first needs exact-alarm permission;
 * without it a dialog sends the user to system settings, and the answer (request code 332 or an
 * AlarmReceiver broadcast) either retries saveReminder or forces the switch off and closes.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.service.InvoiceDueNoticeJobService;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Objects;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;

public class SettingReminderActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleView;
    private TextView saveView;


    private TextView switchNameView;
    private SwitchMaterial reminderSwitch;

    private TextView termsView;
    private NumberPicker termsPicker;

    private RelativeLayout timeRow;
    private TextView timeNameView;
    private TextView timeView;

    private LinearLayout timePickerLayout;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker amPmPicker;

    /**
     * Display texts of the current hour, minute and AM/PM choices. They are kept so each picker
     * listener can rebuild the whole "hour:minute ampm" label while changing only its own part.
     */
    private String selectedHour;
    private String selectedMinute;
    private String selectedAmPm;

    private ImageView backButton;

    private LinearLayout termsLayout;
    /**
     * Track whether the user opened each picker, so turning the switch back on reopens only the
     * pickers that were open before.
     */
    private boolean termsExpanded = false;
    private boolean timeExpanded = false;
    private SettingReminderActivity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private SettingDao settingDao;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * this screen exists.
     */
    AlarmReceiver alarmReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(activity);
        app = ((MyApplication)getApplication());
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // May yield null when no setting record is found for the current company id;
        // persistSettings then returns without writing.
        settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
        boolean pad=prefs.getBoolean("isPad",false);
        if (!pad) {//手机
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_setting_reminder);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity,R.color.color_ffEDEDED));
        alarmReceiver=new AlarmReceiver();
        // Covers API 34 and up, where apps targeting that level have to say whether a
        // runtime-registered receiver is exported; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT>33){
            registerReceiver(alarmReceiver
                    , new IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(alarmReceiver
                    , new IntentFilter("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED"));
        }
        // initView has to run first, because loadSettings and the setup methods use the views it
        // looks up.
        initView();
        loadSettings();
    }

    /**
     * 加载设置
     */
    private void loadSettings() {
        // 根据保存的索引值获取对应的NumberPicker的值
        selectedHour = AppUtils.getHourOptions()[prefs.getInt("setting_reminderhour",0)];
        // Each stored value is an index into its option array, not the text shown, so it has to
        // stay within that array's length.
        selectedMinute = AppUtils.getMinuteOptions()[prefs.getInt("setting_reminderminute",0)];
        selectedAmPm = AppUtils.getAmPmOptions(activity)[prefs.getInt("setting_reminderishours",0)];

        termsView.setText(AppUtils.getTermsOptions(activity)[prefs.getInt("setting_reminderdue",0)]);
        timeView.setText(selectedHour + ":" + selectedMinute + " " + selectedAmPm);
        // The stored switch value is shown only while system notifications are allowed; otherwise
        // the switch shows off, and the preference keeps its old value until something saves it.
        if (isNotificationEnabled()){
            AppLog.logDebug("reminder_switchreminder_switch");
            reminderSwitch.setChecked(prefs.getBoolean("reminder_switch",false));
        }else {
            reminderSwitch.setChecked(false);
        }
        if (!reminderSwitch.isChecked()){
            termsLayout.setVisibility(View.GONE);
            timePickerLayout.setVisibility(View.GONE);
        }
        // Attached after the initial setChecked calls, so loading the screen does not run this
        // handler.
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    if (isNotificationEnabled()){
                        termsLayout.setVisibility(View.VISIBLE);
                        if (termsExpanded) {
                            termsPicker.setVisibility(View.VISIBLE);
                        }
                        if (timeExpanded) {
                            timePickerLayout.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // Unchecking runs this handler again with false, which hides the sections;
                        // the settings screen's result comes back under request code 333.
                        reminderSwitch.setChecked(false);
                        openNotificationSettings();
                    }

                }else {
                    termsLayout.setVisibility(View.GONE);
                    timePickerLayout.setVisibility(View.GONE);
                }
            }
        });
        setupTermsPicker();
        setupHourPicker();
        setupMinutePicker();
        setupAmPmPicker();
    }

    /**
     * Issues the alarm request before committing the switch, and commits before persistSettings
     * because persistSettings reads the switch back from preferences. On API 26 and up, nothing is
     * saved until exact alarms are allowed.
     */
    private void saveReminder(){
        int version=Build.VERSION.SDK_INT;
        AppLog.logDebug("clearnotification:"+version);
        // Below API 26 the service is started directly; from API 26 the same extras are enqueued
        // through JobIntentService, always with job id 100 for this service class.
        if (version < Build.VERSION_CODES.O) {
            Intent intent = null;
            if (!reminderSwitch.isChecked()) {
                timePickerLayout.setVisibility(View.GONE);
                termsLayout.setVisibility(View.GONE);
                intent = new Intent(activity, InvoiceDueNoticeJobService.class);
                intent.putExtra("Alarmtype","DELETE");
                startService(intent);
            }else {
                app.setReminderAlarmsIdle(false);
                intent = new Intent(activity, InvoiceDueNoticeJobService.class);
                intent.putExtra("Alarmtype","CREATE");
                startService(intent);
            }
            prefsEditor.putBoolean("reminder_switch", reminderSwitch.isChecked());
            prefsEditor.commit();

            persistSettings();
            finish();
        } else {
            AppLog.logDebug("isShutdown:clearnotification22222");
            // Without the permission nothing is stored here; the dialog's outcome comes back
            // through onActivityResult (332) or AlarmReceiver, and both call this method again
            // once exact alarms are allowed.
            if (canScheduleExactAlarm()){
                Intent intent = new Intent();
                if (!reminderSwitch.isChecked()) {
                    AppLog.logDebug("isShutdown:clearnotification222221111");
                    timePickerLayout.setVisibility(View.GONE);
                    termsLayout.setVisibility(View.GONE);
                    intent.putExtra("Alarmtype","DELETE");
                    JobIntentService.enqueueWork(activity, InvoiceDueNoticeJobService.class, 100, intent);
                }else {
                    AppLog.logDebug("isShutdown:clearnotification2222233333");
                    app.setReminderAlarmsIdle(false);
                    intent.putExtra("Alarmtype","CREATE");
                    JobIntentService.enqueueWork(activity, InvoiceDueNoticeJobService.class, 100, intent);
                }
                prefsEditor.putBoolean("reminder_switch", reminderSwitch.isChecked());
                prefsEditor.commit();
                persistSettings();
                finish();
            }else {
                showExactAlarmPermissionDialog();
            }
        }
    }

    /**
     * Copies the four picker indexes and the switch (stored as 1 or 0) from preferences into
     * settingDao and writes it through updateSetting. Callers commit their preference edits first
     * so the values read here are current.
     */
    private void persistSettings() {
        if(settingDao == null){
            return;
        }
        settingDao.setReminderdue(prefs.getInt("setting_reminderdue",0));
        settingDao.setReminderhour(prefs.getInt("setting_reminderhour",0));
        settingDao.setReminderminute(prefs.getInt("setting_reminderminute",0));
        settingDao.setReminderishours(prefs.getInt("setting_reminderishours",0));

        if(prefs.getBoolean("reminder_switch",false)){
            settingDao.setReminder_switch(1);
        }else {
            settingDao.setReminder_switch(0);
        }
        app.getDatabaseAccess().updateSetting(settingDao);
    }


    /**
     * Every picker setup follows this pattern: it blocks focus on the picker's inner text field,
     * shows the option texts, sets the range to 0 through length minus 1, turns off wrapping and
     * selects the stored index. Each change is committed at once, so a choice stays in preferences
     * even if the user leaves without saving, though the database only gets it through
     * persistSettings.
     */
    private void setupTermsPicker() {
        int selected_Index = prefs.getInt("setting_reminderdue",0);

        termsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        termsPicker.setDisplayedValues(AppUtils.getTermsOptions(activity));
        termsPicker.setMaxValue(AppUtils.getTermsOptions(activity).length - 1);
        termsPicker.setMinValue(0);
        termsPicker.setWrapSelectorWheel(false);
        termsPicker.setValue(selected_Index);
        termsPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                termsView.setText(AppUtils.getTermsOptions(activity)[picker.getValue()]);

                prefsEditor.putInt("setting_reminderdue", picker.getValue());
                prefsEditor.commit();
            }
        });
    }

    /**
     * A change rebuilds the label from all three saved parts; for example, hour text 9 with minute
     * text 30 and AM/PM text PM shows "9:30 PM".
     */
    private void setupHourPicker() {
        int selected_Index = prefs.getInt("setting_reminderhour",0);

        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setDisplayedValues(AppUtils.getHourOptions());
        hourPicker.setMaxValue(AppUtils.getHourOptions().length - 1);
        hourPicker.setMinValue(0);
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setValue(selected_Index);
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedHour = AppUtils.getHourOptions()[picker.getValue()];
                timeView.setText(selectedHour + ":" + selectedMinute + " " + selectedAmPm);
                prefsEditor.putInt("setting_reminderhour", picker.getValue());
                prefsEditor.commit();
            }
        });
    }

    /**
     * Same pattern as the hour picker, for the minute part and its "setting_reminderminute" index.
     */
    private void setupMinutePicker() {
        int selected_Index = prefs.getInt("setting_reminderminute",0);

        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDisplayedValues(AppUtils.getMinuteOptions());
        minutePicker.setMaxValue(AppUtils.getMinuteOptions().length - 1);
        minutePicker.setMinValue(0);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setValue(selected_Index);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedMinute = AppUtils.getMinuteOptions()[picker.getValue()];
                timeView.setText(selectedHour + ":" + selectedMinute + " " + selectedAmPm);
                prefsEditor.putInt("setting_reminderminute", picker.getValue());
                prefsEditor.commit();
            }
        });
    }

    /**
     * Same pattern as the hour picker, for the AM/PM part and its "setting_reminderishours" index.
     */
    private void setupAmPmPicker() {
        int selected_Index = prefs.getInt("setting_reminderishours",0);

        amPmPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        amPmPicker.setDisplayedValues(AppUtils.getAmPmOptions(activity));
        amPmPicker.setMaxValue(AppUtils.getAmPmOptions(activity).length - 1);
        amPmPicker.setMinValue(0);
        amPmPicker.setWrapSelectorWheel(false);
        amPmPicker.setValue(selected_Index);
        amPmPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                selectedAmPm = AppUtils.getAmPmOptions(activity)[picker.getValue()];
                timeView.setText(selectedHour + ":" + selectedMinute + " " + selectedAmPm);
                prefsEditor.putInt("setting_reminderishours", picker.getValue());
                prefsEditor.commit();
            }
        });
    }

    /**
     * Looks up every view, applies the application typeface to the labels, and sends clicks from
     * the time row, time text, terms text, save and back views to onClick.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        titleView = findViewById(R.id.reminder_title);
        titleView.setTypeface(app.getTypeface());
        saveView = findViewById(R.id.reminder_save);
        saveView.setTypeface(app.getTypeface());

        backButton = findViewById(R.id.reminder_back);

        switchNameView = findViewById(R.id.switch_name);
        switchNameView.setTypeface(app.getTypeface());
        reminderSwitch = findViewById(R.id.reminder_switch);

        termsLayout = findViewById(R.id.ll_terms);
        termsView = findViewById(R.id.reminder_terms_tv);
        termsPicker = findViewById(R.id.reminder_terms);

        timeRow = findViewById(R.id.rl_time);
        timeNameView = findViewById(R.id.time_name);
        timeNameView.setTypeface(app.getTypeface());
        timeView = findViewById(R.id.reminder_time_tv);
        timePickerLayout = findViewById(R.id.reminder_time);
        hourPicker = findViewById(R.id.reminder_time_hour);
        minutePicker = findViewById(R.id.reminder_time_minute);
        amPmPicker = findViewById(R.id.reminder_time_isHour);


        timeRow.setOnClickListener(this);
        termsView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user has to choose. Refusing
     * forces reminders off, stores that and closes; proceeding opens the exact-alarm settings, and
     * the result comes back under request code 332.
     */
    public void showExactAlarmPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.invoice_reminder_title);
        builder.setMessage(R.string.invoice_reminder_text);
        builder.setNegativeButton(R.string.dont_allow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                reminderSwitch.setChecked(false);
                prefsEditor.putBoolean("reminder_switch", reminderSwitch.isChecked());
                prefsEditor.commit();
                persistSettings();
                closeScreen();
            }
        });
        builder.setPositiveButton(R.string.proceed_to_set, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent();
                // On API 31 and up, the request-exact-alarm settings screen is targeted at this
                // package through a "package:" URI.
                if (Build.VERSION.SDK_INT >= 31) {
                    intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                }
                startActivityForResult(intent, 332);
            }
        });
        builder.setCancelable(false);
        // Keeps the dialog from being shown on a window that is already going away.
        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Opens the app's notification settings; below API 26 the package and uid are passed under
     * plain extra names. The result comes back under request code 333.
     */
    public void openNotificationSettings() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        }else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
            }
        startActivityForResult(intent,333);
    }
    public boolean isNotificationEnabled() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(activity);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Exact-alarm permission exists only from API 31; on earlier releases scheduling is treated as
     * allowed.
     */
    public boolean canScheduleExactAlarm(){
        if (Build.VERSION.SDK_INT >= 31) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();
        }else {
            return true;
        }
    }
    /**
     * Every exit path (save, back key, back button, dialog) ends here, so each one gets the enter
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 332){
            AppLog.logDebug("iscanScheduleExactAlarms111");
            if (!canScheduleExactAlarm()){
                AppLog.logDebug("iscanScheduleExactAlarms2222");
                reminderSwitch.setChecked(false);
                prefsEditor.putBoolean("reminder_switch", reminderSwitch.isChecked());
                prefsEditor.commit();
                persistSettings();
                closeScreen();
            }else {
                AppLog.logDebug("iscanScheduleExactAlarms333333");
                saveReminder();
            }
        }else if (requestCode ==333){
            if (!isNotificationEnabled()){
                reminderSwitch.setChecked(false);
            }else {
                reminderSwitch.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The time row and the time text both toggle the time picker. The terms text toggles the
        // terms picker and marks its own background while that picker is open.
        switch (view.getId()) {
            case R.id.reminder_back:
                closeScreen();
                break;
            case R.id.reminder_save:
                saveReminder();
                break;
            case R.id.rl_time:
            case R.id.reminder_time_tv:
                if (!timeExpanded) {
                    timePickerLayout.setVisibility(View.VISIBLE);
                    timeExpanded = true;
                } else {
                    timePickerLayout.setVisibility(View.GONE);
                    timeExpanded = false;
                }
                break;



            case R.id.reminder_terms_tv:
                if (!termsExpanded) {
                    termsView.setBackgroundColor(getResources().getColor(R.color.newinvoice_companyname3));
                    termsPicker.setVisibility(View.VISIBLE);
                    termsExpanded = true;
                } else {
                    termsView.setBackgroundColor(getResources().getColor(R.color.white));
                    termsPicker.setVisibility(View.GONE);
                    termsExpanded = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alarmReceiver!=null){
            unregisterReceiver(alarmReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeScreen();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inner (non-static) receiver, so it works directly on this activity's switch, preferences and
     * DAO. For the exact-alarm permission change it does the same as request code 332 in
     * onActivityResult.
     */
    public class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (Objects.equals(action, "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED")) {
                if (!canScheduleExactAlarm()){
                    AppLog.logDebug("iscanScheduleExactAlarms2222");
                    reminderSwitch.setChecked(false);
                    prefsEditor.putBoolean("reminder_switch", reminderSwitch.isChecked());
                    prefsEditor.commit();
                    persistSettings();
                    closeScreen();
                }else {
                    AppLog.logDebug("iscanScheduleExactAlarms333333");
                    saveReminder();
                }
            }
        }
    }

}
