/*
 * Lets the user edit one tax record for the document being edited and hands it back to the caller.
 * onCreate reads the TaxDao from the intent, and TaxForm fills its fields from it. On save,
 * TaxForm writes the fields back into that same object, which is returned as the result; cancel
 * returns no data.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.TaxDao;
import com.obrevio.tinyinvoice.view.TaxForm;

import app.util.AppUtils;
import app.util.InvoiceHelper;

/**
 * Tax of the document being edited: it gets the document's tax as the TaxDao extra "TaxDao" and,
 * on save, hands the changed TaxDao back under the same key with RESULT_OK.
 */
public class InvoiceTaxSelectActivity extends BaseActivity implements View.OnClickListener {

    protected MyApplication app;
    protected SharedPreferences prefs;
    /**
     * The object read from the intent. The form both loads from it and stores into it, so the
     * result carries the caller's record with the user's changes.
     */
    private TaxDao tax;
    private TaxForm form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.missing_activity_tax);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_ffEDEDED));
        ((TextView) findViewById(R.id.tax_title)).setText(R.string.tax);
        TextView cancelText = findViewById(R.id.tax_cancel);
        cancelText.setText(R.string.cancel);
        cancelText.setOnClickListener(this);
        TextView saveText = findViewById(R.id.tax_save);
        saveText.setText(R.string.save);
        saveText.setOnClickListener(this);
        tax = loadTax();
        form = new TaxForm(this, app, findViewById(android.R.id.content));
        form.load(tax);
    }

    protected TaxDao loadTax() {
        return (TaxDao) getIntent().getSerializableExtra("TaxDao");
    }

    protected void saveTax(TaxDao tax) {
        Intent data = new Intent();
        data.putExtra("TaxDao", tax);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        // Cancel only finishes, so the caller sees the default RESULT_CANCELED and keeps its own
        // tax.
        if (v.getId() == R.id.tax_save) {
            form.store(tax);
            saveTax(tax);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
