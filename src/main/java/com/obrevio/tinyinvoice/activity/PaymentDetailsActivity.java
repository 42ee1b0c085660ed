/*
 * Shows one payment record that the caller passes as a serialized PayHistoryDao under
 * "PAYHISTORYDAO". onCreate finishes at once when the extras or the record are missing. Otherwise
 * it sets up preferences and the database access object, and initViews fills the date, amount,
 * method and note fields. onClick either closes the screen or runs the delete path, which updates
 * the record locally, uploads it through SyncManager and returns the paid amount to the caller.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import app.db.DatabaseAccess;

import java.util.Calendar;
import java.util.Date;

import app.util.SyncManager;
import app.util.InvoiceHelper;
import app.util.AppUtils;

public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener {

    private MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private PaymentDetailsActivity activity;
    private DatabaseAccess payHistoryManager;

    private PayHistoryDao payHistory;
    private ImageView backButton, deleteButton;
    private TextView dateText, paidAmountText, methodText, noteText;

    private String currencySymbol = "$";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);

        // These early exits come before the activityStack registration, so a screen closed here is
        // never added to it.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        payHistory = (PayHistoryDao) getIntent().getExtras().getSerializable("PAYHISTORYDAO");
        if (payHistory == null) {
            finish();
            return;
        }

        MyApplication.activityStack.add(this);

        app = (MyApplication) getApplication();
        activity = this;
        app.setCurrentActivity(this);

        payHistoryManager = app.getDatabaseAccess();

        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        if (!(preferences.getBoolean("isPad", false))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_paymentdetail);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.statusbarnewclient));
        // When no currency setting is stored, "$" is used.
        currencySymbol = preferences.getString("setting_currency", "$");
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.payment_back);
        deleteButton = findViewById(R.id.payment_delete);

        dateText = findViewById(R.id.payment_datetext);
        paidAmountText = findViewById(R.id.payment_paidmoneytext);
        methodText = findViewById(R.id.payment_method);
        noteText = findViewById(R.id.payment_note);
        // The delete button starts hidden.
        deleteButton.setVisibility(View.GONE);

        Calendar calendar = Calendar.getInstance();

        // The stored date string is parsed and then reformatted with the "Date_formatIndex"
        // preference, which defaults to 5.
        calendar.setTime(AppUtils.parseDate(payHistory.getPayDate()));
        dateText.setText(AppUtils.formatDate( calendar.getTime(), preferences.getInt("Date_formatIndex",5)));
        // The amount is kept as a string and parsed to a double; a non-numeric value throws
        // NumberFormatException here.
        paidAmountText.setText(AppUtils.formatAmountWithSymbol(currencySymbol,  AppUtils.formatAmount(Double.parseDouble(payHistory.getCurrentAmount()))));
        methodText.setText(payHistory.getPaymentMethod());
        noteText.setText(payHistory.getNote());

        backButton.setOnClickListener(activity);
        deleteButton.setOnClickListener(activity);
    }


    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.payment_back:
                finish();
                break;

            case R.id.payment_delete:
                // mark the payment as deleted and push it to sync
                payHistory.setSyncStatus(1);
                payHistory.setAccessDate(AppUtils.formatDbDate(new Date()));
                payHistory.setUpdataTag(1);
                payHistoryManager.updatePayHistory(payHistory);
                SyncManager.uploadPayHistory(payHistory, app);
                Intent intent = new Intent();
                // The caller gets RESULT_OK with the amount as a double under "Amount". The back
                // path sets no result, so it returns the default canceled result.
                intent.putExtra("Amount", Double.parseDouble(payHistory.getCurrentAmount()));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

        }
    }
}
