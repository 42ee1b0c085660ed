/*
 * Shows the account choices and routes a tap to the sign-up or log-in screen. A static field
 * points at the live screen from onCreate until that same screen's onDestroy, so other code can
 * reach it. Transitions are applied around creation and finishing.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

import app.util.AppUtils;
import app.util.InvoiceHelper;

/**
 * Account screen of a user working without a cloud account: it offers to create one or to log in
 * to one. Both open with source 1, so the data made so far joins the account.
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

    private static AccountActivity instance;

    /**
     * Returns null before the first onCreate and after the tracked screen is destroyed.
     */
    public static AccountActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        instance = this;
        MyApplication.activityStack.add(this);
        SharedPreferences prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Phones are locked to portrait; only a device flagged isPad in the "tinyinvoice"
        // preferences may rotate.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main_loginandsignup1);
        ((TextView) findViewById(R.id.signuplogin_textview1)).setText(R.string.manage_your_account);
        TextView signUpText = findViewById(R.id.signup_textview);
        signUpText.setText(R.string.signup_account);
        signUpText.setOnClickListener(this);
        findViewById(R.id.login_textview).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isClickAllowed()) {
            return;
        }
        // Every click other than the sign-up text, that is the login text, opens the log-in
        // screen.
        Intent intent = new Intent(this, v.getId() == R.id.signup_textview ? SignUp_Activity.class : LogIn_Activity.class);
        intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the field only if it still points here, so a newer screen created before this
        // one's onDestroy stays reachable.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
