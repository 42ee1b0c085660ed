/*
 * Lets the user edit a notes text and hands it back to the screen that opened it. onCreate reads
 * the starting text from the "invoice_Notes" extra, or closes at once when the intent carries no
 * extras. initView then shows that text with the cursor at the end and the keyboard open. Tapping
 * close hides the keyboard, records an analytics event and returns the trimmed text under the same
 * extra key with RESULT_OK.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class InvoiceNotesActivity extends BaseActivity implements View.OnClickListener {
    private InvoiceNotesActivity activity;
    private ImageView closeButton;
    private EditText notesEditText;
    private TextView titleView;
    private String notes;
    private MyApplication app;
    private SharedPreferences prefs;

    String invoiceType = "";

    /**
     * Reports the notes action for the current invoice type, then returns the trimmed text, so "
     * Paid in full \n" comes back as "Paid in full".
     */
    private void saveAndClose() {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_NOTES");
        Intent intent = new Intent();
        intent.putExtra("invoice_Notes", notesEditText.getText().toString().trim());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        invoiceType = prefs.getString("invoiceType", "");
        closeButton = (ImageView) findViewById(R.id.notes_close);
        notesEditText = (EditText) findViewById(R.id.notes_edittext);
        notesEditText.setText(notes);
        titleView = (TextView) findViewById(R.id.notes_title);
        // Places the cursor after the last character, so typing adds to the end of the existing
        // notes.
        notesEditText.setSelection(notesEditText.getText().toString().length());
        notesEditText.requestFocus();
        DialogUtils.showKeyboard(notesEditText);
        closeButton.setOnClickListener(activity);
    }

    /**
     * Every exit passes through here, including the early one in onCreate and the back key, so the
     * screen transition is applied each time.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.notes_close:
                DialogUtils.hideKeyboard(activity, notesEditText);
                saveAndClose();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();

        prefs = getSharedPreferences("tinyinvoice",
                Context.MODE_PRIVATE);
        Boolean isPad = prefs.getBoolean("isPad", false);

        // Only devices whose stored "isPad" preference is true may rotate; all others stay in
        // portrait.
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_invoice_notes);
        AppUtils.setStatusBarColor(this, getColor( R.color.color_ffEDEDED ));
        if (getIntent().getExtras() != null) {

            notes = getIntent().getExtras().getString("invoice_Notes");
            initView();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. This path finishes without calling setResult, so
        // the caller gets RESULT_CANCELED and the edited text is not returned.
        if (keyCode == 4) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
