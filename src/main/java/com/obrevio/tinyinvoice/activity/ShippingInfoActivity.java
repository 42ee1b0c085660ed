/*
 * Lets the user edit one invoice's shipping amount, tracking number, ship date, carrier and FOB
 * terms, starting from a ShippingDao passed in the launching intent. onCreate copies the incoming
 * values into string fields, and initView fills paired views: a TextView shows each value and an
 * EditText replaces it when its row is tapped, then swaps back when focus leaves. The amount
 * editor filters keystrokes through a TextWatcher, and onResume posts message 1 so handleMessage
 * can open that editor straight away when the stored amount is zero. The close button runs
 * saveShippingInfo, which builds a new ShippingDao from the views, stores it on the application
 * object and returns it as the activity result. The back key finishes without saving.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;

import java.util.Calendar;
import java.util.Date;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

public class ShippingInfoActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {
    private ImageView closeButton;
    private TextView titleTextView;
    private ConstraintLayout amountLayout;
    private TextView amountTextView;
    private EditText amountEditText;
    private LinearLayout trackingLayout;
    private EditText trackingEditText;
    private TextView trackingTextView;
    private RelativeLayout shipDateLayout;
    private TextView shipDateTextView;
    private LinearLayout shipViaLayout;
    private EditText shipViaEditText;
    private TextView shipViaTextView;
    private LinearLayout fobLayout;
    private EditText fobEditText;
    private TextView fobTextView;
    private ConstraintLayout shippingAddressLayout;
    private TextView shippingAddressTextView;
    /**
     * Currency symbol from the "setting_currency" preference, defaulting to "$", put in front of
     * every amount shown in amountTextView.
     */
    private String currency;
    private ShippingInfoActivity activity;
    private SharedPreferences prefs;
    private MyApplication app;
    private ShippingDao shippingDao = null;
    /**
     * Values copied from the incoming ShippingDao; after initView, shipDate is held in the user's
     * display date format rather than the storage format.
     */
    private String shippingMoney = "";
    private String shipDate = "";
    private String shipVia = "";
    private String tracking = "";
    private String fob = "";
    /**
     * Set when the amount editor gains focus; the next onTextChanged call clears it and skips the
     * digit filter for that change.
     */
    private boolean amountEditing = false;
    private ClientDao client;
    /**
     * Runs handleMessage on the main thread for the message that onResume posts.
     */
    private Handler handler = new Handler(this);
    /**
     * Preference value passed to the analytics events as their label.
     */
    String invoiceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the screen transition before super.onCreate; finish() applies the matching exit
        // transition.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        shippingDao = null;
        // Without extras neither ShippingDao nor client can be read, so the screen closes before
        // any view is set up.
        if (getIntent().getExtras() == null) {
            this.finish();
            return;
        }
        Bundle b = getIntent().getExtras();
        // May be null; onClick checks for null before opening the address editor.
        client = (ClientDao) b.get("shipping_CLIENTDAO");
        shippingDao = (ShippingDao) getIntent().getExtras().getSerializable("SHIPPINGDAO");
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Phones are locked to portrait, while devices flagged "isPad" keep free rotation.
        boolean ipad = prefs.getBoolean("isPad", false);
        if (!ipad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_shippinginfo);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        if (shippingDao != null) {
            shippingMoney = shippingDao.getShippingMoney();
            shipDate = shippingDao.getShipDate();
            shipVia = shippingDao.getShipVia();
            tracking = shippingDao.getShipTracking();
            fob = shippingDao.getShipFOB();
        } else {
            // finish() does not stop this method, so initView still runs, using the empty-string
            // defaults of the fields.
            this.finish();
        }
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        currency = prefs.getString("setting_currency", "$");
        initView();
    }

    /**
     * Always builds a new ShippingDao from what the views currently show, not from the cached
     * fields, so edits still sitting in an editor that has focus are included.
     */
    private void saveShippingInfo() {
        // An empty editor falls back to its hint, which holds the value from before editing began,
        // so clearing the field keeps the old amount.
        if (amountEditText.getText().toString().trim().equals("")) {
            amountEditText.setText(amountEditText.getHint().toString());
        }
        ShippingDao shippingDao = new ShippingDao();
        // The label text is in display format, so it is parsed with the "Date_formatIndex"
        // preference (default 5) and saved in storage format.
        Date date = AppUtils.parseDate(shipDateTextView.getText().toString(), prefs.getInt("Date_formatIndex", 5));
        ShippingDao dao = shippingDao;
        dao.setShipDate(AppUtils.formatStorageDate(date));
        dao.setShipFOB(fobEditText.getText().toString().trim());
        // Reached only when the hint was empty too; the amount is then saved as "0.00".
        if ("".equals(amountEditText.getText().toString().trim())) {
            dao.setShippingMoney("0.00");
        } else {
            dao.setShippingMoney(AppUtils.formatDecimal(Double.valueOf(amountEditText.getText().toString().trim())));
        }
        dao.setShipTracking(trackingEditText.getText().toString().trim());
        dao.setShipVia(shipViaEditText.getText().toString().trim());
        // The same object goes to the application, to this.shippingDao and to the result intent,
        // so every reader sees the same values.
        app.setShippingDao(shippingDao);
        app.setEditing(true);
        this.shippingDao = shippingDao;
        Intent intent = new Intent();
        intent.putExtra("SHIPPINGDAO", dao);
        // Uses the same "SHIPPINGDAO" key that onCreate reads, so the caller can read the result
        // the same way it passed the input.
        setResult(RESULT_OK, intent);
    }

    private void initView() {
        invoiceType = prefs.getString("invoiceType", "");
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SHIPPING");
        closeButton = findViewById(R.id.shippingInfo_close);
        titleTextView = findViewById(R.id.shippingInfo_title);
        amountLayout = findViewById(R.id.shippingInfo_amount_layout);
        amountEditText = findViewById(R.id.shippingInfo_amount_edittext);
        amountTextView = findViewById(R.id.shippingInfo_amount_textview);
        trackingLayout = findViewById(R.id.shippingInfo_tracking_layout);
        trackingEditText = findViewById(R.id.shippingInfo_tracking_edittext);
        trackingTextView = findViewById(R.id.shippingInfo_tracking_textview);
        trackingEditText.setText(tracking);
        trackingTextView.setText(tracking);
        // A missing or blank amount shows as zero. Otherwise the editor gets the formatDecimal
        // form and the label gets the formatAmount form with the currency prefix.
        if (shippingMoney == null || "".equals(shippingMoney)) {
            amountEditText.setText("0.00");
            amountEditText.setHint("0.00");
            amountTextView.setText(AppUtils.withCurrency(currency, "0.00"));
        } else {
            amountEditText.setText(AppUtils.formatDecimal(Double.valueOf(shippingMoney)));
            amountEditText.setHint(AppUtils.formatDecimal(Double.valueOf(shippingMoney)));
            amountTextView.setText(AppUtils.withCurrency(currency, AppUtils.formatAmount(Double.valueOf(shippingMoney))));
        }
        shipDateLayout = findViewById(R.id.shippingInfo_shipDate_layout);
        shipDateTextView = findViewById(R.id.shippingInfo_shipDate);
        // A stored date is tried in storage format first and then in display format; either way
        // shipDate is rewritten in display format, because showDatePicker parses it with that
        // format. An empty date becomes today.
        if (!"".equals(shipDate)) {
            if(AppUtils.parseStorageDate(shipDate) != null) {
                shipDateTextView.setText(AppUtils.formatDate(AppUtils.parseStorageDate(shipDate),prefs.getInt("Date_formatIndex", 5)));
                shipDate = AppUtils.formatDate(AppUtils.parseStorageDate(shipDate),prefs.getInt("Date_formatIndex", 5));
            } else {
                Date date = AppUtils.parseDate(shipDate,prefs.getInt("Date_formatIndex", 5));
                shipDateTextView.setText(AppUtils.formatDate(date, prefs.getInt("Date_formatIndex", 5)));
                shipDate = AppUtils.formatDate(date,prefs.getInt("Date_formatIndex", 5));
            }
        } else {
            shipDateTextView.setText(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)));
            shipDate = AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5));
        }
        shipViaLayout = findViewById(R.id.shippingInfo_shipVia_layout);
        shipViaEditText = findViewById(R.id.shippingInfo_shipVia_edittext);
        shipViaTextView = findViewById(R.id.shippingInfo_shipVia_textview);
        shipViaEditText.setText(shipVia);
        shipViaTextView.setText(shipVia);
        fobLayout = findViewById(R.id.shippingInfo_fob_layout);
        fobEditText = findViewById(R.id.shippingInfo_fob_edittext);
        fobTextView = findViewById(R.id.shippingInfo_fob_textview);
        fobEditText.setText(fob);
        fobTextView.setText(fob);
        shippingAddressLayout = findViewById(R.id.edit_shippingAddress_layout);
        shippingAddressTextView = findViewById(R.id.edit_shippingAddress_textview);
        closeButton.setOnClickListener(activity);
        amountLayout.setOnClickListener(activity);
        trackingLayout.setOnClickListener(activity);
        shipViaLayout.setOnClickListener(activity);
        fobLayout.setOnClickListener(activity);
        // The date listener sits on the TextView itself, not on its layout, so onClick matches
        // shippingInfo_shipDate.
        shipDateTextView.setOnClickListener(activity);
        shippingAddressLayout.setOnClickListener(activity);
        // Accept only digits and a decimal point, with at most two decimals
        amountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each setText made by this watcher calls onTextChanged again at once, so every
                // shortened string passes back through the filter.
                if (amountEditing) {
                    amountEditing = false;
                    // When the flag is set and the text is not empty, only its last character is
                    // kept and the cursor moves to the end.
                    if (s.length() > 0) {
                        amountEditText.setText(s.subSequence(s.length() - 1,
                                s.length()).toString());
                        amountEditText.setSelection(amountEditText.getText()
                                .toString().length());
                    }
                } else {
                    if (s.length() != 0) {
                        String last = s.subSequence(s.length() - 1, s.length())
                                .toString();
                        if (last.equals("1") || last.equals("2")
                                || last.equals("3") || last.equals("4")
                                || last.equals("5") || last.equals("6")
                                || last.equals("7") || last.equals("8")
                                || last.equals("9") || last.equals("0")
                                || last.equals(".")) {
                            // A leading point becomes "0."; that setText comes back through the
                            // watcher, which then checks "0." as a normal number.
                            if (s.subSequence(0, 1).toString().equals(".")) {
                                amountEditText.setText("0.");
                            } else if (AppUtils.hasValidDecimals(s,  2)) {
                                try {
                                    double d = Double.valueOf(s.toString());
                                    amountTextView.setText(AppUtils.withCurrency(currency, AppUtils.formatAmount(d)));

                                } catch (Exception e) {
                                    amountEditText.setText(s.subSequence(0, s
                                            .length() - 1));
                                    amountEditText.setSelection(amountEditText
                                            .getText().toString().trim()
                                            .length());
                                }
                            } else {
                                // A third decimal is removed, so typing "1.234" leaves "1.23".
                                amountEditText.setText(s.subSequence(0, s.length() - 1));
                                amountEditText.setSelection(amountEditText
                                        .getText().toString().trim().length());
                            }
                        } else {
                            // A character that is not allowed is removed; if it was the only
                            // character, the field is cleared.
                            if (s.length() == 1) {
                                amountEditText.setText("");
                            } else {
                                amountEditText.setText(s.subSequence(0,
                                        s.length() - 1));
                                amountEditText.setSelection(amountEditText
                                        .getText().toString().trim().length());
                            }
                        }

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        amountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus, its current value moves into the hint and the text
                // is cleared so a new amount can be typed. An empty field gets "0.0" as hint. The
                // flag is set first so the clearing change skips the filter.
                if (hasFocus) {
                    amountEditing = true;
                    if (!amountEditText.getText().toString().trim().equals("")) {
                        amountEditText.setHint(amountEditText.getText().toString());
                    } else {
                        amountEditText.setHint("0.0");

                    }
                    amountEditText.setText("");
                    amountEditText.setSelection(amountEditText.getText()
                            .toString().trim().length());
                } else {
                    // When the field loses focus and is still empty, the hint value is put back.
                    // For example, focusing "15.00" and leaving without typing restores "15.00"
                    // and shows it formatted with currency.
                    amountEditing = false;
                    amountEditText.setVisibility(View.GONE);
                    amountTextView.setVisibility(View.VISIBLE);
                    if (amountEditText.getText().toString().trim().equals("")) {
                        amountEditText.setText(amountEditText.getHint().toString());
                    }
                    if (!"".equals(amountEditText.getText().toString().trim())) {
                        amountTextView.setText(AppUtils.withCurrency(currency, AppUtils.formatAmount(Double.valueOf(amountEditText.getText().toString().trim()))));
                    } else {
                        amountTextView.setText(AppUtils.withCurrency(currency, "0.00"));
                    }
                }
            }
        });
        // The same swap is used for the carrier, tracking and FOB fields: on focus the cursor goes
        // to the end, and when focus leaves, the editor hides and the label shows the trimmed
        // text.
        shipViaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    shipViaEditText.setSelection(shipViaEditText.getText()
                            .toString().trim().length());
                } else {
                    shipViaEditText.setVisibility(View.GONE);
                    shipViaTextView.setVisibility(View.VISIBLE);
                    shipViaTextView.setText(shipViaEditText.getText().toString().trim());
                }
            }
        });
        // Tracking number editor; the label is refreshed from the trimmed text when focus leaves.
        trackingEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    trackingEditText.setSelection(trackingEditText.getText()
                            .toString().trim().length());
                } else {
                    trackingEditText.setVisibility(View.GONE);
                    trackingTextView.setVisibility(View.VISIBLE);
                    trackingTextView.setText(trackingEditText.getText().toString().trim());
                }
            }
        });
        // FOB editor; the label is refreshed from the trimmed text when focus leaves.
        fobEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fobEditText.setSelection(fobEditText.getText()
                            .toString().trim().length());
                } else {
                    fobEditText.setVisibility(View.GONE);
                    fobTextView.setVisibility(View.VISIBLE);
                    fobTextView.setText(fobEditText.getText().toString().trim());
                }
            }
        });
        // Makes sure the onResume that follows creation posts the zero-amount check.
        needsAmountCheck = true;
    }


    /**
     * Shows a spinner-style DatePicker in a dialog, starting from shipDate, and on OK writes the
     * chosen date to tv and to shipDate.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(TextView tv) {
        AlertDialog.Builder ab = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        LinearLayout selectDate = (LinearLayout) getLayoutInflater().inflate(
                R.layout.dialog_termslayout, null);
        final TextView dateView = tv;
        final DatePicker datePiker = selectDate
                .findViewById(R.id.terms_datepiker1);
        // The calendar view is hidden, and FOCUS_BLOCK_DESCENDANTS keeps the picker's inner text
        // fields from taking focus and opening the keyboard.
        datePiker.setCalendarViewShown(false);
        datePiker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar c = Calendar.getInstance();
        datePiker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), null);
        String sDate = shipDate;
        // With no date yet, today is used and stored, so the parse below has a value.
        if (sDate == null || "".equals(sDate)) {
            sDate = AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5));
            shipDate = sDate;
        }
        c.setTime(AppUtils.parseDate(sDate,prefs.getInt("Date_formatIndex", 5)));
        // The picker is started again with the parsed date, replacing the today values set just
        // above.
        datePiker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), null);
        ab.setView(selectDate);
        ab.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Calendar c = Calendar.getInstance();
                // DatePicker months run from 0, like Calendar's, so they pass through unchanged;
                // the time of day stays at the current time but is not formatted.
                c.set(datePiker.getYear(), datePiker.getMonth(),
                        datePiker.getDayOfMonth());
                dateView.setText(AppUtils.formatDate(c.getTime(), prefs.getInt("Date_formatIndex", 5)));
                // Copying the label text back keeps shipDate in display format, so reopening the
                // dialog shows the date just picked.
                shipDate = dateView.getText().toString();
            }
        });
        AlertDialog dlg = ab.create();
        dlg.show();
    }

    @Override
    public void finish() {
        // Both the close button and the back key end here, so the exit transition runs on either
        // path.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Cleared by the first onResume, so coming back from the address editor does not open the
     * amount editor again.
     */
    boolean needsAmountCheck = true;
    @Override
    protected void onResume() {
        super.onResume();
        if (needsAmountCheck) {
            needsAmountCheck = false;
            // Posting the message puts the check on a later pass of the main-thread loop, after
            // onResume has returned.
            handler.sendEmptyMessage(1);
        }

    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case 1:
                // The editor opens with the keyboard only when the stored amount parses to zero;
                // any other amount shows the label. A null dao or amount leaves the layout's own
                // visibility.
                if (shippingDao != null && shippingDao.getShippingMoney() != null) {
                    if (Double.valueOf(shippingDao.getShippingMoney()) == 0)  {
                        amountEditText.setVisibility(View.VISIBLE);
                        amountTextView.setVisibility(View.GONE);
                        amountEditText.requestFocus();
                        amountEditText.setSelection(amountEditText.getText().toString().length());
                        DialogUtils.showKeyboard(amountEditText);
                    } else {
                        amountTextView.setVisibility(View.VISIBLE);
                        amountEditText.setVisibility(View.GONE);
                    }
                } else {
                    break;
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shippingInfo_close:
                // The keyboard is hidden before the views are read and the screen closes.
                DialogUtils.hideKeyboard(this, amountEditText);
                saveShippingInfo();
                finish();
                break;
            case R.id.shippingInfo_amount_layout:
                amountEditText.setVisibility(View.VISIBLE);
                amountTextView.setVisibility(View.GONE);
                // requestFocus triggers the focus listener, which clears the text, so the
                // selection below lands at position 0.
                amountEditText.requestFocus();
                amountEditText.setSelection(amountEditText.getText().toString().length());
                DialogUtils.showKeyboard(amountEditText);
                break;
            case R.id.shippingInfo_tracking_layout:
                trackingEditText.setVisibility(View.VISIBLE);
                trackingTextView.setVisibility(View.GONE);
                trackingEditText.requestFocus();
                trackingEditText.setSelection(trackingEditText.getText().toString().length());
                DialogUtils.showKeyboard(trackingEditText);
                break;
            case R.id.shippingInfo_shipVia_layout:
                shipViaEditText.setVisibility(View.VISIBLE);
                shipViaTextView.setVisibility(View.GONE);
                shipViaEditText.requestFocus();
                shipViaEditText.setSelection(shipViaEditText.getText().toString().length());
                DialogUtils.showKeyboard(shipViaEditText);
                break;
            case R.id.shippingInfo_fob_layout:
                fobEditText.setVisibility(View.VISIBLE);
                fobTextView.setVisibility(View.GONE);
                fobEditText.requestFocus();
                fobEditText.setSelection(fobEditText.getText().toString().length());
                DialogUtils.showKeyboard(fobEditText);
                break;
            case R.id.shippingInfo_shipDate:
                showDatePicker(shipDateTextView);
                break;
            case R.id.edit_shippingAddress_layout:
                // The address editor opens only when a client was passed in and
                // AppUtils.isClickAllowed() returns true; the client goes under "EXSIT_CLIENTDAO"
                // with "Client_source" set to 1.
                if (AppUtils.isClickAllowed()) {
                    if(client != null) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_SHIPPING_EDITADDRESS");
                        Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                        intent.putExtra("EXSIT_CLIENTDAO", client);
                        intent.putExtra("Client_source", 1);
                        activity.startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls finish() without saveShippingInfo, so no RESULT_OK is set and the caller gets
        // no new ShippingDao.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
