/*
 * Shows the prompt for a first invoice: a preview thumbnail of the user's default invoice style
 * and an add-image button. onCreate has to load the "tinyinvoice" preferences before calling
 * initViews, which reads the style and "isPad" flags from them and writes "isfirstinvoice" as
 * true. initViews then sizes the window according to layoutMode, wires up the cancel and add
 * buttons, and installs a dismiss listener that records an analytics event every time the dialog
 * closes. It also draws one of five style views into a bitmap for the preview. Taps on the add
 * button are reported through the optional FirstInvoiceListener.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;

public class FirstInvoiceDialog extends Dialog {
    private ImageView cancelButton;
    private ImageView pdfImageView;
    private TextView textView;
    private ImageView addImageView;
    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private FirstInvoiceListener listener;
    /**
     * 0 selects a full-width sheet docked at the bottom; any other value selects a centred window
     * of fixed size.
     */
    private int layoutMode = 0;
    private MyApplication application;

    public FirstInvoiceDialog(@NonNull Activity context, MyApplication application, int themeResId, int layoutMode) {
        super(context, themeResId);
        this.activity = context;
        this.layoutMode = layoutMode;
        this.application = application;
    }

    /**
     * Created when the dialog is constructed and bound to that thread's looper. No message codes
     * are handled.
     */
    private Handler handler = new Handler() {
        @SuppressLint("WrongCall")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }

        }
    };

    /**
     * 初始化数据
     */
    private void initViews() {
        cancelButton = findViewById(R.id.cancel);
        pdfImageView = findViewById(R.id.pdfviewiamge);
        textView = findViewById(R.id.text);
        addImageView = findViewById(R.id.add_image);
        // Back and outside touches are disabled, so the dialog closes only through the cancel icon
        // or the add button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (layoutMode == 0) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        } else {
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            // The window is a fixed 500 by 540 dp, converted through AppUtils.dpToPx and centred
            // on screen.
            params.width = AppUtils.dpToPx(activity,500f);
            params.height = AppUtils.dpToPx(activity,540f);
            window.setAttributes(params);

        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap dismisses the dialog, but the analytics event and the callback happen
                // only when a listener is set.
                dismiss();
                if (listener != null) {
                    AnalyticsTracker.getInstance().trackGsAdd(application.getApplicationContext());
                    listener.onAddImage();
                }

            }
        });
        // This listener fires on every close, including the cancel icon and the add button. So
        // trackRateCancel is logged for each dismissal, not only for a cancel.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                AppLog.logDebug("onDismiss");
                AnalyticsTracker.getInstance().trackRateCancel(application.getApplicationContext());

            }
        });
        String styleName = preferences.getString("setting_defaultstyle", "CLASSIC");
        // The flag is written with commit(), which is synchronous, every time the views are built
        // and before the user makes any choice.
        preferences.edit().putBoolean("isfirstinvoice",true).commit();
        // The "CLASSIC" default applies only when the key is missing. A stored name outside these
        // five leaves drawView as null, and that null is then passed to getViewBitmap.
        if ("CLASSIC".equals(styleName)) {
            drawView = new DrawView_classic(activity);
        } else if ("TYPEWRITER".equals(styleName)) {
            drawView = new DrawView_typewriter(activity);
        } else if ("SQUARES".equals(styleName)) {
            drawView = new DrawView_squares(activity);
        } else if ("LINES".equals(styleName)) {
            drawView = new DrawView_lines(activity);
        } else if ("SIMPLE".equals(styleName)) {
            drawView = new DrawView_simple(activity);
        }
        // The tablet preview is 120 by 186 dp and the phone preview 79 by 120 dp, so both keep a
        // width-to-height ratio of about 0.65.
        if (preferences.getBoolean("isPad", false)) {
            int imageWidth = AppUtils.dpToPx(activity, 120);
            int imageHeight = AppUtils.dpToPx(activity, 186);
            pdfImageView.setImageBitmap(AppUtils.getViewBitmap(drawView, imageWidth, imageHeight));
        } else {
            int imageWidth = AppUtils.dpToPx(activity, 79);
            int imageHeight = AppUtils.dpToPx(activity, 120);
            pdfImageView.setImageBitmap(AppUtils.getViewBitmap(drawView, imageWidth, imageHeight));
        }

    }
    /**
     * Holds the style view drawn into the preview bitmap. It is assigned only in initViews.
     */
    View drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = application.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.dialog_firstinvoice);
        initViews();
    }

    public void setListener(FirstInvoiceListener listener) {
        this.listener = listener;
    }

    /**
     * Called once, after dismiss(), when the add button is tapped and a listener is set.
     */
    public interface FirstInvoiceListener {
        void onAddImage();
    }
}
