/*
 * Shows a full-width dialog saying a business cannot be used, with three actions: open the
 * business picker, open the subscription screen, or close. onCreate has to run its steps in order.
 * It reads the stored "isexpire" flag, may overwrite usedCount, inflates the layout, and only then
 * calls initViews. initViews reads usedCount and limitCount to pick the message text and wires the
 * buttons. The payFrom string is passed unchanged to both the picker activity and the subscription
 * screen.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.BusinessSelectActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.net.SubscriptionManager;
import app.db.DatabaseAccess;

public class BusinessUnavailableDialog extends Dialog implements Handler.Callback{
    private BaseActivity activity;
    private MyApplication app;
    private DatabaseAccess appSettings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView titleText, messageText, detailText, selectNowButton, upgradeButton, laterButton;
    private Handler handler = new Handler(this);
    private int widthMode = 0;
    private String payFrom;
    boolean isExpired = false;

    int usedCount, limitCount;

    /**
     * The activity serves as the dialog's context and launches screens. usedCount and limitCount
     * are read only in initViews, after onCreate may have reset usedCount.
     */
    public BusinessUnavailableDialog(@NonNull BaseActivity context, int themeResId, MyApplication app, String payFrom, int usedCount, int limitCount) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        this.payFrom = payFrom;
        this.usedCount = usedCount;
        this.limitCount = limitCount;
    }
    /**
     * Launches the business picker with payFrom under the "payfrom" extra, so the next screen gets
     * the same origin string.
     */
    private void startBusinessSelect() {
        Intent it = new Intent(activity, BusinessSelectActivity.class);
        it.putExtra("payfrom", payFrom);
        activity.startActivity(it);
    }
    private void initViews() {
        titleText = findViewById(R.id.business_title);
        messageText = findViewById(R.id.business_text1);
        detailText = findViewById(R.id.business_text2);
        selectNowButton = findViewById(R.id.select_now_btn);
        upgradeButton = findViewById(R.id.upgrade_pro_btn);
        laterButton = findViewById(R.id.later_btn);

        // The second text needs both counts above 1. Example: usedCount 3 and limitCount 2 with
        // "isexpire" true give text 2. With the flag false, onCreate has already set usedCount to
        // 1, so text 1 is shown.
        if (usedCount > 1 && limitCount > 1) {
            messageText.setText(activity.getString(R.string.business_unavailable_dialog_text_2));
        } else {
            messageText.setText(activity.getString(R.string.business_unavailable_dialog_text_1));
        }

        selectNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBusinessSelect();
                BusinessUnavailableDialog.this.dismiss();
            }
        });

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpgrade();
                BusinessUnavailableDialog.this.dismiss();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUnavailableDialog.this.dismiss();
            }
        });


        messageText.getPaint().setFakeBoldText(true);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // widthMode starts at 0 and nothing here changes it, so the window is stretched to full
        // screen width.
        if (widthMode == 0) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = app.getDatabaseAccess();
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.dialog_business_unavailable);
        // Defaults to false when the key was never written, which leads to the first message.
        isExpired = prefs.getBoolean("isexpire",false);
        if (!isExpired){
            // When not expired, the caller's usedCount is discarded, so the first message is shown
            // whatever counts were passed in.
            usedCount = 1;
        }
        initViews();
    }
    private void openUpgrade() {
        SubscriptionManager.getInstance().openSubscriptionScreen(app, activity, payFrom);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {

        }
        return false;
    }
}
