/*
 * Collects one billable time entry (hours, minutes, hourly rate, date, description and an optional
 * client), keeps a running total on screen, and saves the result as a MyTimeDao. Each value sits
 * in a TextView that tapping swaps for an EditText. When that field loses focus, its text is
 * copied back and the total is recomputed as rate × (hours + minutes / 60). The client comes back
 * from ChooseClientActivity through the application object, and the date picker writes createDate.
 * On save, blank fields are filled from their hints or defaults, the entry is inserted into the
 * local database, SyncManager.uploadMyTime is called on it, and the screen finishes.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * Screen for adding a new time entry to be billed for a client,
 * including hourly rate, duration, date and description.
 * The entry can be assigned to a client.
 */

public class NewTimeActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    // View elements

    private ImageView closeButton;
    private TextView titleTextView,saveTextView;
    private TextView dateTitle, unitPerTitle, totalTitle, descriptionTitle,durationTitle,hourTitle,minuteTitle;
    /**
     * Each editable value has a display TextView and an EditText that replace each other on
     * screen; the EditText text is what saveTime and the total calculations read, while the
     * TextView shows the formatted copy.
     */
    private TextView dateTextView, unitPerTextView,hourTextView,minuteTextView,assignTextView,descriptionTextView,totalRateTextView;
    private ConstraintLayout dateLayout,  unitPerLayout, descriptionLayout,assignLayout,durationLayout;
    private RelativeLayout hourLayout, minuteLayout;
    private LinearLayout totalLayout;
    private EditText unitPerEditText,descriptionEditText,hourEditText,minuteEditText;
    private ImageView unitPerCancel, descriptionCancel;


    private NewTimeActivity activity;
    private MyApplication app;

    //Default values
    private double amount = 0.0;
    private String timeId = "";
    private String defaultAmount = "0.00";
    private String unusedTextA = "";
    private String unusedTextB = "";
    /**
     * Stays empty until a client is chosen; saveTime marks an entry without an invoice number as
     * "Unbilled" only when this is non-empty.
     */
    private String clientDbId = "";
    private String clientCompany = "";
    /**
     * A non-empty value makes saveTime store the entry with status "Billed" instead of deriving
     * status from the client.
     */
    private String invoiceNumber = "";
    /**
     * Starts as null; saveTime stores an empty string for it in that case.
     */
    private String invoiceId;
    private String unusedTextC = "";
    private String unusedTextD = "";
    private String unusedTextE = "";
    private String unusedTextF = "";
    /**
     * Date chosen in the picker, in AppUtils.formatDate's storage format; when empty, saveTime
     * uses the current moment as the creation date.
     */
    private String createDate = "";


    private HashMap<String, ClientDao> clientCache = new HashMap<>();
    //client cache

    private Boolean rateFocused = false;
    //set when the rate field gains focus, so the first typed character replaces the old value

    private ClientDao selectedClient;
    /**
     * Opened in onCreate from the "tinyinvoice" file and read for the date format index, currency
     * symbol and current company id, so it must be set before initView runs.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;   //Shared preferences used

    int counter = 0;
    /**
     * Built with this activity as its callback, so messages sent to it are delivered to
     * handleMessage on the thread that created the activity.
     */
    private Handler handler = new Handler(this);


    /**
     * Replaced from the "setting_currency" preference in onCreate before initView, so every amount
     * label uses the stored symbol rather than this default.
     */
    private String currencySymbol="$";

    /**
     * Registered as a field initializer so registration happens before the activity reaches
     * STARTED, as the Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> chooseClientLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only an OK result carrying an Intent is handled; a cancelled chooser leaves the
            // current assignment and label untouched.
            if (result!=null&&result.getResultCode() == Activity.RESULT_OK) {

                if (result.getData()==null){
                    return;
                }
                // The extra only decides which branch runs; in both branches the client details
                // come from the application's stored ClientDao.
                ClientDao dao = (ClientDao) result.getData().getSerializableExtra("ChooseClient");
                if (dao != null) {
                    dao = app.getClientDao();
                    // Clearing the stored client after reading it means each selection is consumed
                    // once and cannot leak into a later screen.
                    app.setClientDao(null);
                    clientDbId = dao.getClientDBID();
                    clientCompany = dao.getCompany();
                    assignTextView.setText(activity.getResources().getString(R.string.assign_to, clientCompany));
                } else {                                            //Otherwise get previously stored client details
                    if (app.getClientDao() != null) {
                        // Only this branch records selectedClient, which saveTime later uses to
                        // fill in a missing company name for billed entries.
                        selectedClient = app.getClientDao();
                        app.setClientDao(null);
                        clientCompany = selectedClient.getCompany();
                        clientDbId = selectedClient.getClientDBID();
                        assignTextView.setText(activity.getResources().getString(R.string.assign_to, clientCompany));             //Set label with assigned text
                    }
                }

            }
        }
    });

    private final int requestCode;

    public NewTimeActivity() {
        requestCode = 1001;
    }


    /**
     * Save Entered time details
     * HOURS,MINUTES,HOURLY RATE,DESCRIPTION, DATE and associated client if assigned etc
     *
     */

    private void saveTime() {


        // An empty rate falls back to its hint, which the rate focus listener sets to the last
        // value or "0.0" while editing, so the parseDouble below gets text.
        if ("".equals(unitPerEditText.getText().toString().trim())) {
            unitPerEditText.setText(unitPerEditText.getHint().toString());
        }

        // Hours and minutes also fall back to their hints, and to "0" when the hint is empty, so
        // the stored duration never holds an empty string.
        if ("".equals(hourEditText.getText().toString().trim())) {
            if (hourEditText.getHint().toString().equals("")){
                hourEditText.setHint("0");
            }
            hourEditText.setText(hourEditText.getHint().toString());

        }

        if ("".equals(minuteEditText.getText().toString().trim())) {
            if (minuteEditText.getHint().toString().equals("")){
                minuteEditText.setHint("0");
            }
            minuteEditText.setText(minuteEditText.getHint().toString());

        }


        MyTimeDao myTimeDao = new MyTimeDao();

        // The saved entry receives its own fresh UUID from mapp.
        myTimeDao.setTimeID(mapp.generateUuid());
        // The rate is parsed, then normalised through formatDecimal before storage; hours and
        // minutes are stored as the raw field text.
        myTimeDao.setTimeHourRate(AppUtils.formatDecimal(Double.parseDouble(unitPerEditText.getText().toString().trim())));

        if (descriptionEditText.getText().toString().trim().equals("")) {
            myTimeDao.setTimeDescription(activity.getResources().getString(R.string.unknowndescription));
        } else {
            myTimeDao.setTimeDescription(descriptionEditText.getText().toString().trim());
        }


        myTimeDao.setTimeHours(hourEditText.getText().toString());

        myTimeDao.setTimeMinutes(minuteEditText.getText().toString());

        // The entry is tied to whichever company id is current in preferences, or an empty id if
        // none is stored.
        myTimeDao.setInCompanys(preferences.getString("currentCompany_DBID", ""));
        // Each nullable link field is replaced by an empty string so the record never holds null
        // for client, invoice id, invoice number or company name.
        if (clientDbId != null) {
            myTimeDao.setWhichClient(clientDbId);
        } else {
            myTimeDao.setWhichClient("");
        }

        if (invoiceId != null) {
            myTimeDao.setWhichInvoiceID(invoiceId);
        } else {
            myTimeDao.setWhichInvoiceID("");
        }

        if (invoiceNumber != null) {
            myTimeDao.setInvoiceNum(invoiceNumber);
        } else {
            myTimeDao.setInvoiceNum("");
        }

        if (clientCompany != null) {
            myTimeDao.setTimeClientCompanyName(clientCompany);
        } else {
            myTimeDao.setTimeClientCompanyName("");
        }
        myTimeDao.setSyncStatus(0);

        // Status rule: an invoice number gives "Billed", otherwise an assigned client gives
        // "Unbilled", otherwise status is empty; for example, a client chosen with no invoice
        // yields "Unbilled".
        if (!"".equals(invoiceNumber)) {
            myTimeDao.setStatus("Billed");
            if ("".equals(myTimeDao.getTimeClientCompanyName())){
                if (selectedClient!=null) {
                    myTimeDao.setTimeClientCompanyName(selectedClient.getCompany());
                }
            }
        } else if (!"".equals(clientDbId)) {
            myTimeDao.setStatus("Unbilled");
        } else {
            myTimeDao.setStatus("");
        }

        // Access date and time both come from the moment of saving, unlike the creation date,
        // which can come from the picker.
        myTimeDao.setAccessDate(AppUtils.formatDate(new Date()));
        myTimeDao.setAccessDatetime(new Date().getTime());

        // A picked date is stored both as text and as a timestamp parsed by DateFormatter, so the
        // two creation fields describe the same day.
        if (!"".equals(createDate)) {
            myTimeDao.setCreateDate(createDate);
            myTimeDao.setCreateDatetime(DateFormatter.getInstance().parseDateTimeSeconds(createDate));
        } else {
            myTimeDao.setCreateDate(AppUtils.formatDate(new Date()));
            myTimeDao.setCreateDatetime(new Date().getTime());
        }

        // The entry is marked with sync status 0 and update tag 1 before it is written.
        myTimeDao.setUpdataTag(1);

        myTimeDao.setDataCreationVersion(AppUtils.getVersionName(activity));

        // The local insert happens before SyncManager.uploadMyTime, and finish comes last, so the
        // screen closes only after both calls return.
        mapp.getDatabaseAccess().insertTimeMoney(myTimeDao);
        SyncManager.uploadMyTime(myTimeDao, app);
        finish();
    }




    private void setupListeners() {

        // Tapping the hour or minute area swaps in the EditText, focuses it with the cursor at the
        // end and opens the keyboard; gaining focus then triggers the focus listener below.
        hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hourEditText.setVisibility(View.VISIBLE);
                hourTextView.setVisibility(View.INVISIBLE);
                hourEditText.requestFocus();
                hourEditText.setSelection(hourEditText.getText().toString().length());
                DialogUtils.showKeyboard(hourEditText);

            }
        });

        minuteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minuteEditText.setVisibility(View.VISIBLE);
                minuteTextView.setVisibility(View.INVISIBLE);
                minuteEditText.requestFocus();
                minuteEditText.setSelection(minuteEditText.getText().toString().length());
                DialogUtils.showKeyboard(minuteEditText);


            }
        });

        hourEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus an empty field takes back its hint (or "0"), so the value shown
                // before editing returns if nothing was typed.
                if (!hasFocus){
                    hourEditText.setVisibility(View.GONE);
                    hourTextView.setVisibility(View.VISIBLE);
                    if (hourEditText.getText().length() == 0){
                        if (hourEditText.getHint().toString().equals("")){
                            hourEditText.setHint("0");
                        }
                        hourEditText.setText(hourEditText.getHint().toString());
                    }
                    hourTextView.setText(hourEditText.getText().toString());

                    //Recompute the total
                    if (!unitPerEditText.getText().toString().trim().equals(""))
                        totalRateTextView.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatDecimal(Double.valueOf(unitPerEditText.getText().toString().trim()) *
                                (Double.valueOf(hourEditText.getText().toString().trim()) + (Double.valueOf(minuteEditText.getText().toString().trim())/60.0)) )))));
                } else {
                    // On gaining focus the current value moves into the hint and the text is
                    // cleared, so typing starts fresh while the old number stays visible.
                    hourEditText.setHint(hourEditText.getText().toString());
                    hourEditText.setText("");
                }
            }
        });

        minuteEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    minuteEditText.setVisibility(View.GONE);
                    minuteTextView.setVisibility(View.VISIBLE);
                    if (minuteEditText.getText().length() == 0){
                        if (minuteEditText.getHint().toString().equals("")){
                            minuteEditText.setHint("0");
                        }
                        minuteEditText.setText(minuteEditText.getHint().toString());
                    }
                    minuteTextView.setText(minuteEditText.getText().toString());

                    if (!unitPerEditText.getText().toString().trim().equals(""))
                        totalRateTextView.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatDecimal(Double.valueOf(unitPerEditText.getText().toString().trim()) *
                                (Double.valueOf(hourEditText.getText().toString().trim()) + (Double.valueOf(minuteEditText.getText().toString().trim())/60.0)) )))));
                } else {
                    minuteEditText.setHint(minuteEditText.getText().toString());
                    minuteEditText.setText("");
                }
            }
        });

        // Caps hours at 199; typing "250" becomes "199". The replacement re-enters this watcher
        // once, and "199" is not above the cap, so it stops.
        hourEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

              if (s.length() > 0) {
                  if (Double.parseDouble(s.toString()) > 199) {
                      hourEditText.setText("199");
                      hourEditText.setSelection(hourEditText.getText().toString().length());
                  }
              }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Caps minutes at 59 the same way, so the duration fraction minutes / 60 stays below one
        // hour.
        minuteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    if (Double.parseDouble(s.toString()) > 59) {
                        minuteEditText.setText("59");
                        minuteEditText.setSelection(minuteEditText.getText().toString().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Done on the keyboard clears focus, which runs the focus-loss branch that writes the
        // value back and updates the total. Returning false leaves the action unconsumed.
        hourEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hourEditText.clearFocus();
                }
                return false;
            }
        });

        minuteEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    minuteEditText.clearFocus();
                }
                return false;
            }
        });



    }


    @SuppressLint ("InflateParams")
    private void showDatePicker(final TextView textview) {

        // The date dialog is built around a DatePicker from the terms layout and uses a light,
        // no-action-bar dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        final DatePicker datePicker;

        LinearLayout datechangelayouts = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
        datePicker = (DatePicker) datechangelayouts.findViewById(R.id.terms_datepiker1);
        // Hiding the calendar view leaves the spinner form, and blocking descendant focus stops
        // the spinner text fields from taking keyboard input.
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        Calendar c = Calendar.getInstance();

        // The picker starts from the date stored in createDate, parsed by AppUtils.parseDate.
        c.setTime(AppUtils.parseDate(createDate));


        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), null);

        builder.setView(datechangelayouts);
        builder.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new Calendar takes the picked year, month and day while keeping the current
                // time of day. The label gets the display format (index 5 by default), while
                // createDate gets the storage format that saveTime reads.
                Calendar c = Calendar.getInstance();
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                textview.setText(AppUtils.formatDisplayDate(c.getTime(), preferences.getInt("Date_formatIndex", 5)));
                createDate = AppUtils.formatDate(c.getTime());
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        // Dismissing by touching outside keeps the previous createDate and label.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }



   //initialize view elements from layout
    private void initView() {

        closeButton = (ImageView) findViewById(R.id.time_close);
        titleTextView = (TextView) findViewById(R.id.time_title);
        titleTextView.setTypeface(app.getTitleTypeface());
        saveTextView = (TextView) findViewById(R.id.time_save);

        durationLayout = (ConstraintLayout) findViewById(R.id.time_duration_layout);
        durationTitle = (TextView) findViewById(R.id.time_duration_title_textview);

        hourLayout = findViewById(R.id.time_duration_hour_rl);
        hourTextView = findViewById(R.id.time_duration_hour_textview);
        hourEditText = findViewById(R.id.time_duration_hour_edittext);
        hourTitle = findViewById(R.id.time_duration_hour_title);




        minuteLayout = findViewById(R.id.time_duration_min_rl);
        minuteTextView = findViewById(R.id.time_duration_min_textview);
        minuteEditText = findViewById(R.id.time_duration_min_edittext);

        minuteTitle = findViewById(R.id.time_duration_min_title);

        // The duration starts at 0 hours and "00" minutes in both the display and edit views, so
        // the total calculations always have numbers to parse.
        hourTextView.setText("0");
        hourEditText.setText("0");
        minuteTextView.setText("00");
        minuteEditText.setText("00");

        dateLayout = (ConstraintLayout) findViewById(R.id.time_date_layout);
        dateTitle = (TextView) findViewById(R.id.time_date_title_textview);
        dateTextView = findViewById(R.id.time_date_textview);


        unitPerLayout = (ConstraintLayout) findViewById(R.id.time_unit_per_layout);
        unitPerTitle = (TextView) findViewById(R.id.time_unit_per_title_textview);

        unitPerTextView = findViewById(R.id.time_unit_per_textview);
        unitPerEditText = findViewById(R.id.time_unit_per_edittext);
        unitPerCancel = findViewById(R.id.time_unit_per_cancel);


        // The rate starts at "0.00" with the currency symbol on display, and the total starts at
        // the same default amount.
        unitPerTextView.setText(AppUtils.withCurrency(currencySymbol, defaultAmount));

        unitPerEditText.setText(defaultAmount);

        totalLayout = findViewById(R.id.time_total_relativelayout);


        totalTitle = findViewById(R.id.time_total_title);
        totalRateTextView = findViewById(R.id.time_totalRate);
        totalTitle.setText(activity.getResources().getString(R.string.total) + " : ");
        totalRateTextView.setText(AppUtils.withCurrency(currencySymbol, defaultAmount));

        descriptionLayout = (ConstraintLayout) findViewById(R.id.time_description_layout);
        descriptionTitle =  (TextView) findViewById(R.id.time_description_title_textview);
        descriptionEditText = findViewById(R.id.time_description_edittext);
        descriptionTextView = findViewById(R.id.time_description_textview);
        descriptionCancel = findViewById(R.id.time_description_cancel);
        descriptionTextView.setText("");
        descriptionEditText.setText("");

        assignLayout = (ConstraintLayout) findViewById(R.id.assign_layout);
        assignTextView = (TextView) findViewById(R.id.assign_textview);



        // These views route to this activity's onClick, which switches on the view id; the hour
        // and minute areas get their own listeners in setupListeners.
        closeButton.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        unitPerLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        descriptionCancel.setOnClickListener(this);
        assignLayout.setOnClickListener(this);

        // The date label starts at today in the user's chosen display format. createDate stays
        // empty until the picker confirms a date.
        dateTextView.setText(AppUtils.formatDisplayDate(new Date(),
                preferences.getInt("Date_formatIndex", 5)));


        setupListeners();


        // Losing focus swaps the description back to its TextView, which shows the trimmed text,
        // and hides the clear button.
        descriptionEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    descriptionCancel.setVisibility(View.GONE);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    descriptionEditText.setVisibility(View.GONE);
                    descriptionTextView.setText(descriptionEditText.getText().toString().trim());
                }
            }
        });


        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the description has text; clearing it
                // through onClick fires this watcher and hides the button again.
                if (s.length() > 0) {
                    descriptionCancel.setVisibility(View.VISIBLE);
                } else {
                    descriptionCancel.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // While a finger is down or moving, the parent is told not to intercept touches, so the
        // description can scroll inside a scrolling container; lifting the finger releases the
        // parent. Returning false still lets the EditText handle the touch.
        descriptionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                if(event.getAction() == MotionEvent.ACTION_MOVE)
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                if(event.getAction() == MotionEvent.ACTION_UP)
                    v.getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });


        AppUtils.setupDecimalInput(unitPerEditText, true );


        unitPerEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the current rate becomes the hint ("0.0" when empty) and the
                // text is cleared. That setText("") reaches the rate watcher after rateFocused has
                // been set to true.
                if(hasFocus){
                    rateFocused = true;
                    if (!unitPerEditText.getText().toString().trim().equals("")) {
                        unitPerEditText.setHint(unitPerEditText.getText().toString());
                    } else {
                        unitPerEditText.setHint("0.0");
                    }
                    unitPerEditText.setText("");
                    unitPerEditText.setSelection(unitPerEditText.getText().toString().trim().length());
                }else {
                    rateFocused = false;
                    // On losing focus an empty rate takes back its hint; if that is also empty,
                    // the label shows the default amount and the field is set to "0".
                    unitPerEditText.setVisibility(View.GONE);;
                    unitPerTextView.setVisibility(View.VISIBLE);
                    if ("".equals(unitPerEditText.getText().toString().trim())) {
                        unitPerEditText.setText( unitPerEditText.getHint().toString());
                    }
                    if ("".equals(unitPerEditText.getText().toString().trim())) {
                        unitPerTextView.setText(AppUtils.withCurrency(currencySymbol, defaultAmount));
                        unitPerEditText.setText("0");
                    } else {
                        unitPerTextView.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatDecimal(Double.valueOf(unitPerEditText.getText().toString().trim()))));
                    }

                }
            }
        });

        unitPerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // While rateFocused is true, the watcher clears it and, if there is text, keeps
                // only the last character; that setText re-enters the watcher with the flag
                // already false.
                if (rateFocused) {
                    rateFocused = false;
                    if (s.length() > 0)
                        unitPerEditText.setText(s.subSequence(s.length() - 1, s.length()).toString());
                } else {

                    // An emptied rate shows the default total without computing anything, since
                    // there is no rate to parse.
                    if (s.length() == 0) {
                        totalRateTextView.setText(AppUtils.withCurrency(currencySymbol, defaultAmount));
                    } else {

                        // limitDecimals works on the field with a limit of 2 decimal places, so
                        // the text is read again afterwards rather than relying on s.
                        AppUtils.limitDecimals(unitPerEditText,
                                s,
                                start, before, count, 2);

                        double val1 = 0.0;
                        if (!unitPerEditText.getText().toString().trim().isEmpty()) {
                            val1 = Double.parseDouble(unitPerEditText.getText().toString().trim());
                        }
                        // Example: rate 40 with 2 hours and 15 minutes gives 40 × (2 + 15/60) = 90
                        // as the displayed total.
                        totalRateTextView.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatDecimal(val1 *
                                (Double.parseDouble(hourEditText.getText().toString().trim()) + (Double.parseDouble(minuteEditText.getText().toString().trim())/60.0)) )))));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void finish() {
        // Every path out of the screen, including save and the close button, goes through here, so
        // the transition is applied once the activity is finishing.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A message with what 1000 carries hours in arg1 and minutes in arg2. Hours are shown
        // unpadded in both branches, and minutes are padded to two digits, so 7 becomes "07".
        if(msg.what == 1000) {
            int chour = msg.arg1;
            int cminute = msg.arg2;

            if (chour < 10) {

                hourTextView.setText("" + chour);


            } else {

                hourTextView.setText(""+chour);
            }
            if (cminute < 10) {

                minuteTextView.setText("0"+cminute);


            } else {

                minuteTextView.setText(""+cminute);
            }



            // Only the display views and the total change here; the hour and minute EditTexts,
            // which saveTime reads, keep their earlier text. Example: rate 30 with 1 hour 20
            // minutes gives 30 × (1 + 20/60) = 40.
            if (!unitPerEditText.getText().toString().trim().equals(""))
                totalRateTextView.setText(AppUtils.withCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.formatDecimal(Double.parseDouble(unitPerEditText.getText().toString().trim()) *
                        (chour + (cminute/60.0)) )))));
        }
        // Returning false reports the message as not handled by this callback.
        return false;
    }

      @Override
      public void onClick(View v) {

        switch (v.getId()){
            case R.id.time_close:    //Close button
                // The keyboard is hidden using the description field before closing, and nothing
                // is saved on this path.
                DialogUtils.hideKeyboard(activity,descriptionEditText);
                finish();
                break;

            case R.id.time_save:    //Save time entry
                saveTime();
                break;

            case R.id.time_date_layout:
                showDatePicker(dateTextView);
                break;

            case R.id.time_unit_per_layout:
                unitPerTextView.setVisibility(View.GONE);
                unitPerEditText.setVisibility(View.VISIBLE);
                unitPerEditText.requestFocus();
                // Opening the rate for editing mirrors the hour and minute areas: the EditText is
                // shown, focused with the cursor at the end, and the keyboard is opened.
                unitPerEditText.setSelection(unitPerEditText.getText().toString().length());
                DialogUtils.showKeyboard(unitPerEditText);
                break;

            case R.id.time_description_layout:
                descriptionCancel.setVisibility(View.GONE);;
                descriptionTextView.setVisibility(View.GONE);;
                descriptionEditText.setVisibility(View.VISIBLE);

                descriptionEditText.requestFocus();
                descriptionEditText.setSelection(descriptionEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(descriptionEditText);

                break;

            case R.id.time_description_cancel:
                descriptionEditText.setText("");
                break;

            case R.id.assign_layout:
                // The client chooser opens only when AppUtils.isClickAllowed returns true; its
                // result arrives in chooseClientLauncher.
                if( AppUtils.isClickAllowed()){
                    Intent intent = new Intent(activity, ChooseClientActivity.class);
                    chooseClientLauncher.launch(intent);
                }
                break;
        }

    }

      @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);

        // activity, app and preferences must be assigned before initView, which uses the app's
        // title typeface and the stored date format.
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Portrait orientation is locked unless the stored "isPad" flag is true.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_newtime);
          AppUtils.setStatusBarColor(this,getColor(R.color.color_ffEDEDED));

        timeId = mapp.generateUuid();

        currencySymbol = preferences.getString("setting_currency", "$");

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is reported as not handled here and is not passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
