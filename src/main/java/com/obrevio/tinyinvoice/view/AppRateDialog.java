/*
 * Shows a two-button prompt whose answer goes to an optional AppRateListener after the dialog has
 * closed. The constructor only stores its arguments. onCreate loads the database access and the
 * "tinyinvoice" preferences before it inflates the layout and calls initViews, and it must keep
 * that order because initViews reads the preferences. Both buttons are routed through onClick by
 * view id, and each one dismisses the dialog before calling back.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.db.DatabaseAccess;
import app.util.AppUtils;

/**
 * The dialog is its own click listener for both buttons and its own Handler callback.
 */
public class AppRateDialog extends Dialog implements Handler.Callback , View.OnClickListener {
    private TextView titleView;
    private TextView textView;
    private TextView loveItButton;
    private TextView notReallyButton;

    private Activity activity;
    private int mode;
    private Handler handler;
    private AppRateListener listener;
    private MyApplication application;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private DatabaseAccess dataManager;

    public AppRateDialog(@NonNull Activity activity, int themeResId, MyApplication application, int mode) {
        super(activity, themeResId);
        handler = new Handler(this);
        this.activity = activity;
        this.application = application;
        this.mode = mode;
    }

    /**
     * 初始化数据
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.apprate_title);
        textView = (TextView)findViewById(R.id.apprate_text);
        loveItButton = (TextView)findViewById(R.id.love_it_btn);
        notReallyButton = (TextView)findViewById(R.id.not_really_btn);

        loveItButton.setOnClickListener(this);
        notReallyButton.setOnClickListener(this);

        // Back and outside touches are both disabled, so the user can close the dialog only by
        // tapping one of its two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // "isPad" defaults to false when it was never stored, so phones and installs without the
        // key get the full-width bottom sheet, while tablets keep the placement the theme gives
        // them.
        boolean isPad = preferences.getBoolean("isPad", false);
        if (!isPad) {
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // With bottom gravity, y = 0 pins the window to the bottom edge of the screen, and
            // MATCH_PARENT stretches it across the whole width.
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.love_it_btn:
                // The dialog closes before the optional callback runs, so with no listener set the
                // tap only dismisses it.
                dismiss();
                if (listener != null) {
                    listener.onLoveIt();
                }
                break;
            case R.id.not_really_btn:
                // Only this button is gated by AppUtils.canClick(); when that returns false the
                // tap is ignored entirely and the dialog stays open.
                if (AppUtils.canClick()) {
                    dismiss();
                    if (listener != null) {
                        listener.onNotReally();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = application.getDatabaseAccess();
        preferences = application.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.dialog_appreta);
        initViews();
    }

    /**
     * The listener is read at click time, so it can be set before or after show(); a null listener
     * means a click only closes the dialog.
     */
    public void setListener(AppRateListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

        }
        return false;
    }

    /**
     * Each method is called at most once per button tap, always after dismiss().
     */
    public interface AppRateListener {
        void onNotReally();
        void onLoveIt();
    }
}
