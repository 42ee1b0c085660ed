/*
 * Asks the user whether to apply a changed setting and shows the old and new values in a formatted
 * message, then reports the answer to an optional ApplySettingListener. The constructor stores the
 * setting key and both values. onCreate loads the database access and the "tinyinvoice"
 * preferences, inflates the layout, and then initViews fills in the text and wires up the buttons.
 * Each button calls the listener first and dismisses afterwards. Back and outside touches also
 * close the dialog, and neither of those calls a callback.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.db.DatabaseAccess;

public class ApplySettingDialog extends Dialog implements Handler.Callback {
    private TextView titleView;
    private TextView text1View;
    private TextView applyButton;
    private TextView doNotApplyButton;

    private Activity activity;
    private int mode = 0;
    private Handler handler;
    private ApplySettingListener listener;
    private MyApplication application;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private DatabaseAccess dataManager;

    /**
     * Stored here but never passed to the callbacks, so the listener has to know which setting it
     * was created for.
     */
    private String settingKey;
    private String oldValue;
    private String newValue;

    public ApplySettingDialog(@NonNull Activity activity, int themeResId, MyApplication application, String settingKey, String oldValue, String newValue) {
        super(activity, themeResId);
        handler = new Handler(this);
        this.activity = activity;
        this.application = application;
        this.settingKey = settingKey;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.applySetting_title);
        text1View = (TextView)findViewById(R.id.applySetting_text1);
        applyButton = (TextView)findViewById(R.id.applySetting_btn);
        doNotApplyButton = (TextView)findViewById(R.id.do_not_apply_btn);

        // oldValue and newValue fill the resource's format arguments in that order, so the
        // placeholders in apply_setting_text must expect old first and new second.
        text1View.setText(activity.getString(R.string.apply_setting_text, oldValue, newValue));

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still showing, and dismiss() comes
                // afterwards whether or not a listener is set.
                if (listener != null) {
                    listener.onApply();
                }
                dismiss();
            }
        });
        doNotApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNotApply();
                }
                dismiss();
            }
        });

        // Closing through back or an outside touch calls neither onApply nor onNotApply, so
        // callers must treat that case as no answer.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // mode starts at 0 and nothing in this class changes it, so this branch runs every time
        // and the window always spans the full screen width.
        if (mode == 0) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = application.getDatabaseAccess();
        preferences = application.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.dialog_apply_setting);
        initViews();
    }

    public void setListener(ApplySettingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

        }
        return false;
    }

    /**
     * Exactly one of these fires per button tap. Cancelling the dialog fires neither.
     */
    public interface ApplySettingListener {
        void onApply();
        void onNotApply();
    }
}
