/*
 * Lets the user choose whether a discount is a percentage or a fixed amount, and reports the
 * choice through a DiscountTypeListener. The dialog is its own click handler: initViews points the
 * back, percentage and amount controls at onClick, which tells them apart by view id. onCreate
 * must inflate the layout before initViews, because the lookups there search that layout.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.util.AppLog;

public class DiscountTypeDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageView backButton;
    private TextView percentageButton, amountButton;
    private int bottomSheetMode = 0;
    private DiscountTypeListener listener;

    /**
     * bottomSheetMode 0 turns the window into a full-width sheet at the bottom of the screen; any
     * other value leaves size and position to the theme.
     */
    public DiscountTypeDialog(@NonNull Activity context, int themeResId, MyApplication app, int bottomSheetMode) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        this.bottomSheetMode = bottomSheetMode;
    }

    private void initViews() {
        backButton = findViewById(R.id.type_back);
        percentageButton = findViewById(R.id.percentage_btn);
        amountButton = findViewById(R.id.amount_btn);

        backButton.setOnClickListener(this);
        percentageButton.setOnClickListener(this);
        amountButton.setOnClickListener(this);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        if (bottomSheetMode == 0) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y=0;
            AppLog.logDebug("");
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Percentage and amount dismiss whether or not a listener is set; if a listener is
        // present, it is called before the dismiss. The back control only dismisses.
        switch (v.getId()) {
            case R.id.type_back:
                DiscountTypeDialog.this.dismiss();
                break;
            case R.id.percentage_btn:
                if (listener != null) {
                    listener.onPercentageSelected();
                }
                DiscountTypeDialog.this.dismiss();
                break;
            case R.id.amount_btn:
                if (listener != null) {
                    listener.onAmountSelected();
                }
                DiscountTypeDialog.this.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the app-wide "tinyinvoice" preference file in private mode.
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.dialog_discount_type);
        initViews();
    }

    /**
     * 设置自定义监听器
     *
     * @param listener 自定义监听器
     */
    public void setListener(DiscountTypeListener listener) {
        this.listener = listener;
    }
    /**
     * 自定义监听器
     */
    public interface DiscountTypeListener {
        void onPercentageSelected();
        /**
         * Each selection calls one of these methods and then dismisses the dialog.
         */
        void onAmountSelected();
    }
}
