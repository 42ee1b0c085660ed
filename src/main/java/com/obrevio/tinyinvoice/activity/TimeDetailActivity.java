/*
 * Shows one time entry, lets the user edit, save, delete or bill it, and keeps the on-screen total
 * equal to rate × (hours + minutes / 60). onCreate loads the entry from the intent, either as a
 * serialized object or by id from the database. initView and bindListeners wire the views.
 * populateFields copies the entry into the string fields and views, then calls setEditMode(false).
 * In edit mode each value is a TextView that swaps with an EditText on tap; its focus listeners
 * commit the typed value and recompute the total. saveTimeEntry builds a fresh MyTimeDao from the
 * views, writes and uploads it, and repopulates from it. The assign button either opens the client
 * picker (edit mode) or starts invoice creation through billTimeEntry (view mode).
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.UnsavedChangesDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.util.AccessCallback;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * Detail screen for a single time entry. Shows rate, duration, date, description
 * and the bill-to client. Users can edit the entry, save changes or discard
 * them, delete the record, assign/remove billing to a client, or bill the entry
 * to create an invoice.
 */
public class TimeDetailActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private TimeDetailActivity activity;// 对象
    /**
     * Preferences file "tinyinvoice": read for "isPad", "setting_currency" and "Date_formatIndex"
     * (default 5), and written through prefsEditor.
     */
    private SharedPreferences prefs;// 数据
    /**
     * Edits queued here, such as "isstatus" from populateFields, are only committed by the
     * commit() call in billTimeEntry.
     */
    private SharedPreferences.Editor prefsEditor;
    private MyApplication app;
    /**
     * Overwritten from "setting_currency" in onCreate before initView runs, because initView
     * already formats the total with it.
     */
    private String currencySymbol = "$";
    private MyTimeDao timeDao;// 本界面数据对象
    private double totalAmount = 0;
    private String timeNote = "";
    /**
     * Rate kept as the stored string; populateFields parses it with Double.valueOf for both the
     * rate display and the total.
     */
    private String hourRate = "0.00";
    private String companyList = "";
    /**
     * Billing state compared against "", "Waitbilled", "Unbilled" and "Billed"; "" and
     * "Waitbilled" are treated alike as having no client.
     */
    private String timeStatus = "";
    private String clientId = "";
    private String clientName = "";
    private String invoiceNumber = "";
    private String description = "";
    private String accessDate = "";
    private String minutesText = "";
    private String hoursText = "";
    private String createDate = "";
	/**
	 * Client id to ClientDao, reloaded from the database in initView; populateFields uses it to
	 * resolve client from clientId.
	 */
	private HashMap<String, ClientDao> clientMap = new HashMap<>();
    /**
     * Raised when the rate field gains focus so that the rate TextWatcher skips the change caused
     * by clearing the field.
     */
    private Boolean rateEditing = false;
     /**
      * Number of user invoices, counted once in initView and passed to checkBillingAllowed.
      */
     int billingCount = 0;
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * True while the screen is read-only; decides whether the assign button bills the entry or
     * opens the client picker, and hides the description clear icon.
     */
    private boolean viewMode = true;



    private ConstraintLayout durationLayout, dateLayout, rateLayout, descriptionLayout, billToLayout, removeBillLayout, assignLayout;

    private ImageView closeButton,  rateCancel, descriptionCancel, billToArrow;
    private TextView titleText, editButton, saveButton, deleteButton, billedText, durationTitle, hourText,  hourTitle, minText,  minTitle, dateText, dateTitle, rateText, rateTitle, totalText, totalTitle, descriptionText, descriptionTitle, billToText, removeBillText, assignText, billToInvoiceNum, billToTitle;
    Drawable assignIconActive, assignIconIdle;
    private LinearLayout totalLayout;
    private RelativeLayout hourLayout, minLayout, billToTextLayout;
    private EditText hourEdit, minEdit, rateEdit, descriptionEdit;


    /**
     * Set by populateFields and the invoice result; setEditMode uses it to show either the
     * remove-bill row or the assign row.
     */
    private boolean billed = false;
    private String invoiceId;// invoice的主键

	/**
	 * Resolved, in order of use, from clientMap in populateFields, from the database in onResume,
	 * or from the client picker result.
	 */
	private ClientDao client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate, paired with the enter transition
        // applied in finish().
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        // An intent without extras has no entry to show, so the screen closes at once.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }

        timeDao = (MyTimeDao) getIntent().getExtras().getSerializable("TimeDao");
        // Falls back to a database lookup by "TimeDao_Id" when no serialized entry was passed; app
        // must be assigned here because it is otherwise set only further down.
        if (timeDao == null&&getIntent().getExtras().getString("TimeDao_Id")!=null) {
	        app = (MyApplication) getApplication();
	        String timeDaoID = getIntent().getExtras().getString("TimeDao_Id");
	        timeDao = app.getDatabaseAccess().getTimeById(timeDaoID);


        }
		// finish() does not stop onCreate, so setup continues; the null check before
		// populateFields keeps the missing entry from being read.
		if (timeDao == null) {
			finish();

		}



        activity = this;
        // Registers this screen in the application-wide activity stack and as the current
        // activity.
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Phones are locked to portrait; when "isPad" is true the orientation is left free.
        if (!prefs.getBoolean("isPad", false))// 判断是否是平板
		{
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_time_detail);
		AppUtils.setStatusBarColor(this, getColor(com.obrevio.tinyinvoice.R.color.color_ffEDEDED));
        currencySymbol = prefs.getString("setting_currency", "$");
        // 初始化界面
        initView();
        // Starts read-only; populateFields then hides the edit controls through
        // setEditMode(false).
        viewMode = true;

        if (timeDao != null) {
            populateFields(timeDao);

        } else {
            finish();
        }




    }
    @Override
    protected void onResume() {
        super.onResume();
        if (client==null){
			if (this.clientId!=null&&!"".equals(this.clientId)) {
                client =  app.getDatabaseAccess().getClientById(this.clientId);
			}
        }
    }
    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed, before it is started, as the Activity Result API requires.
     */
    private ActivityResultLauncher<Intent> clientPickerLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
            if (o!=null&&o.getResultCode()==RESULT_OK){
                if (o.getData()==null){
                    return;
                }
                // The picker may return the client as the "ChooseClient" extra; otherwise the
                // client left on the application object is used. Either way the shared slot is set
                // back to null so it cannot be picked up again.
                ClientDao chosenClient = (ClientDao)o.getData().getSerializableExtra("ChooseClient");
                if (chosenClient!=null){
                    client = chosenClient;
                    app.setClientDao(null);
                    clientName=client.getCompany();
                    clientId=client.getClientDBID();
                    // Only the label and the clientId/clientName fields change here; the status
                    // becomes "Unbilled" when saveTimeEntry derives it from the non-empty
                    // clientId.
                    assignText.setText(activity.getResources().getString(R.string.assign_to, clientName));



                }
                else {
                    if (app.getClientDao()!=null){
                        client =  app.getClientDao();
                        app.setClientDao(null);
                        clientName=client.getCompany();
                        clientId=client.getClientDBID();
                        assignText.setText(activity.getResources().getString(R.string.assign_to, clientName));



                    }
                }
            }
        }
    });
    /**
     * Receives the invoice the entry was billed to and records its number, id, client and client
     * name on the current entry, marked "Billed".
     */
    private ActivityResultLauncher<Intent> invoicePickerLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null&&result.getResultCode() == RESULT_OK) {
				if (result.getData()==null){
					return;
                }


				invoiceNumber = result.getData().getStringExtra("Expense_Time_InvoiceNumber");
                invoiceId = result.getData().getStringExtra("Expense_Time_whichInvoiceID");
                clientId = result.getData().getStringExtra("Expense_Time_WhichClient");

                clientName = result.getData().getStringExtra("Expense_Time_ClientName");
                timeStatus = "Billed";
                billed = true;
				// These view changes are repeated by populateFields below, which rebuilds the
				// whole screen from the updated timeDao.
				assignLayout.setVisibility(View.GONE);
				billToLayout.setVisibility(View.VISIBLE);
				billToText.setText(clientName);
				billToInvoiceNum.setText(invoiceNumber);

                timeDao.setInvoiceNum(invoiceNumber);
                timeDao.setWhichClient(clientId);
                timeDao.setWhichInvoiceID(invoiceId);
                timeDao.setTimeClientCompanyName(clientName);
                timeDao.setStatus(timeStatus);
				populateFields(timeDao);

            }
        }

    });

	/**
	 * The enter transition is applied after super.finish(), so every exit path, including those in
	 * the dialogs, gets the same animation.
	 */
	@Override
	public void finish() {
		super.finish();
		InvoiceHelper.getInstance().applyEnterTransition(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键，让他无任何操作
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown is not called for the back key.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

    // 初始化
    private void initView() {
        // Data lookups run before any view lookups; populateFields later relies on clientMap being
        // filled.
        billingCount = app.getDatabaseAccess().countUserInvoices();
		clientMap.clear();
		clientMap.putAll(app.getDatabaseAccess().getClientMap());
        assignIconIdle = ContextCompat.getDrawable(activity, R.drawable.icon_assignclient);
        assignIconActive= ContextCompat.getDrawable(activity,R.drawable.icon_assigntoclient);

        // setCompoundDrawables uses each drawable's own bounds, so they are set here to the
        // minimum size; without bounds the icons would draw at zero size.
        assignIconIdle.setBounds(0, 0, assignIconIdle.getMinimumWidth(), assignIconIdle.getMinimumHeight());
        assignIconActive.setBounds(0,0,assignIconActive.getMinimumWidth(), assignIconActive.getMinimumHeight());
        closeButton = (ImageView) findViewById(R.id.time_close);
        titleText = (TextView) findViewById(R.id.time_title);
        titleText.setTypeface(app.getTypeface());
        editButton = (TextView) findViewById(R.id.time_edit);
        saveButton = (TextView) findViewById(R.id.time_save);
        deleteButton = (TextView) findViewById(R.id.time_delete);
        billedText = (TextView) findViewById(R.id.billed_text);
        durationLayout = (ConstraintLayout) findViewById(R.id.time_duration_layout);
        durationTitle = (TextView) findViewById(R.id.time_duration_title_textview);
        hourLayout = (RelativeLayout) findViewById(R.id.time_duration_hour_rl);
        hourText = (TextView) findViewById(R.id.time_duration_hour_textview);
        hourEdit = (EditText) findViewById(R.id.time_duration_hour_edittext);
        hourTitle = (TextView) findViewById(R.id.time_duration_hour_title);
        minLayout = (RelativeLayout) findViewById(R.id.time_duration_min_rl);
        minText = (TextView) findViewById(R.id.time_duration_min_textview);
        minEdit = (EditText) findViewById(R.id.time_duration_min_edittext);
        minTitle = (TextView) findViewById(R.id.time_duration_min_title);
        dateLayout = (ConstraintLayout) findViewById(R.id.time_date_layout);
        dateTitle = (TextView) findViewById(R.id.time_date_title_textview);
        dateText = (TextView) findViewById(R.id.time_date_textview);
        rateLayout = (ConstraintLayout) findViewById(R.id.time_unit_per_layout);
        rateTitle = (TextView) findViewById(R.id.time_unit_per_title_textview);
        rateText = (TextView) findViewById(R.id.time_unit_per_textview);
        rateEdit = (EditText) findViewById(R.id.time_unit_per_edittext);
        rateCancel = (ImageView) findViewById(R.id.time_unit_per_cancel);
        totalLayout = (LinearLayout) findViewById(R.id.time_total_relativelayout);
        totalTitle = (TextView) findViewById(R.id.time_total_title);
        totalText = (TextView) findViewById(R.id.time_totalRate);
        totalTitle.setText(activity.getResources().getString(R.string.total) + " : ");
        totalText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
        descriptionLayout = (ConstraintLayout) findViewById(R.id.time_description_layout);
        descriptionTitle = (TextView) findViewById(R.id.time_description_title_textview);
        descriptionEdit = (EditText) findViewById(R.id.time_description_edittext);
        descriptionText = (TextView) findViewById(R.id.time_description_textview);

        descriptionCancel = (ImageView) findViewById(R.id.time_description_cancel);
        billToLayout = (ConstraintLayout) findViewById(R.id.time_bill_layout);
        billToTitle = (TextView) findViewById(R.id.time_bill_to_title_textview);
        billToTextLayout = (RelativeLayout) findViewById(R.id.time_bill_to_text_layout);
        billToText = (TextView) findViewById(R.id.time_bill_to_textview);
        billToInvoiceNum = (TextView) findViewById(R.id.time_bill_to_invoiceNum);
        billToArrow = (ImageView) findViewById(R.id.time_bill_to_arrow);
        removeBillLayout = (ConstraintLayout) findViewById(R.id.remove_bill_layout);
        removeBillText = (TextView) findViewById(R.id.remove_bill_text);
        assignLayout = (ConstraintLayout) findViewById(R.id.assign_layout);

        assignText = (TextView) findViewById(R.id.assign_textview);
        closeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        durationLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        descriptionCancel.setOnClickListener(this);
        billToTextLayout.setOnClickListener(this);
        removeBillLayout.setOnClickListener(this);
        assignLayout.setOnClickListener(this);
        // Placeholder date of today; populateFields replaces it with the entry's createDate.
        dateText.setText(AppUtils.formatDisplayDate(new Date(),prefs.getInt("Date_formatIndex", 5)));
        // 描述文本变化监听
        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    descriptionCancel.setVisibility(View.GONE);
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionEdit.setVisibility(View.GONE);
                    descriptionText.setText(descriptionEdit.getText().toString().trim());
                }
            }
        });

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while editing and while there is text to clear.
                if (s.length() > 0 && !viewMode)//!viewMode代表处于编辑审核
                {
                    descriptionCancel.setVisibility(View.VISIBLE);
                } else {
                    descriptionCancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 时薪变化监听
        rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rateEditing = true;

                    if (!rateEdit.getText().toString().trim().equals("")) {
                        rateEdit.setHint(rateEdit.getText().toString());
                    } else {
                        rateEdit.setHint("0.0");
                    }
                    rateEdit.setText("");
                    rateEdit.setSelection(rateEdit.getText().toString().trim().length());// 将光标设置在Text后面
                } else {
                    rateEditing = false;
                    rateEdit.setVisibility(View.GONE);
                    rateText.setVisibility(View.VISIBLE);
                    if ("".equals(rateEdit.getText().toString().trim())) {
                        rateEdit.setText(rateEdit.getHint().toString());
                    }
                    // Only reached empty when the hint was empty too; the rate then becomes "0"
                    // and shows as "0.00".
                    if ("".equals(rateEdit.getText().toString().trim())) {
                        rateText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                        rateEdit.setText("0");
                    } else {
                        rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.roundTwoDecimals(Double.valueOf(rateEdit.getText().toString().trim()))));
                    }
                }
            }
        });
        // Recomputes the total on each rate change, using the hour and minute fields as they
        // currently read.
        rateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first change after focus gain is the setText("") from the focus listener; it
                // only clears the flag. A non-empty sequence here is cut to its last character,
                // and that setText calls this watcher again with the flag already off.
                if (rateEditing) {
                    rateEditing = false;
                    if (s.length() > 0) {
                        rateEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                    return;
                }
                if (s.length() == 0) {
                    totalText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                    return;
                }
                // AppUtils.limitDecimalInput is applied to rateEdit before its text is read back
                // for the rate.
                AppUtils.limitDecimalInput(rateEdit, s, start, before, count, 2, 16);
                double rates = 0;
                if(!rateEdit.getText().toString().trim().isEmpty()) {
                    rates = Double.parseDouble(rateEdit.getText().toString().trim());
                }

                double hours = Double.parseDouble(hourEdit.getText().toString().trim());
                double minutes = Double.parseDouble(minEdit.getText().toString().trim());
                // Minutes count as a fraction of an hour, e.g. rate 30, hours "01" and minutes
                // "30" give 30 × 1.5 = 45.00.
                double amountTotal = rates * (hours + minutes / 60);
                totalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.roundTwoDecimals(amountTotal)))));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 小时变化监听
        hourEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    hourEdit.setVisibility(View.GONE);
                    hourText.setVisibility(View.VISIBLE);
                    if (hourEdit.getText().length() == 0) {
                        if (hourEdit.getHint().toString().equals("")) {
                            hourEdit.setHint("0");
                        }
                        hourEdit.setText(hourEdit.getHint().toString());
                    }
                    // The display takes the value before padding, so "5" shows as 5 while the
                    // field itself becomes "05".
                    hourText.setText(hourEdit.getText().toString());
                    if (hourEdit.length() == 1) {
                        hourEdit.setText("0" + hourEdit.getText().toString());
                    }

                    // The total is recomputed only when a rate is present, from the committed hour
                    // and minute text.
                    if (!rateEdit.getText().toString().trim().equals("")) {
                        totalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.roundTwoDecimals(Double.valueOf(rateEdit.getText().toString().trim()) * (Double.valueOf(hourEdit.getText().toString().trim()) + Double
                                .valueOf(minEdit.getText().toString().trim()) / 60))))));
                    }

                } else {

                    hourEdit.setHint(hourEdit.getText().toString());
                    hourEdit.setText("");

                }
            }
        });

        // Same commit-and-recompute rules as the hour field, applied to minutes.
        minEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    minEdit.setVisibility(View.GONE);
                    minText.setVisibility(View.VISIBLE);
                    if (minEdit.getText().length() == 0) {
                        if (minEdit.getHint().toString().equals("")) {
                            minEdit.setHint("0");
                        }
                        minEdit.setText(minEdit.getHint().toString());
                    }
                    minText.setText(minEdit.getText().toString());
                    if (minEdit.length() == 1) {
                        minEdit.setText("0" + minEdit.getText().toString());
                    }

                    if (!rateEdit.getText().toString().trim().equals("")) {
                        // 赋给总支出值
                        totalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.roundTwoDecimals(Double.valueOf(rateEdit.getText().toString().trim()) * (Double.valueOf(hourEdit.getText().toString().trim()) + Double
                                .valueOf(minEdit.getText().toString().trim()) / 60))))));
                    }

                } else {

                    minEdit.setHint(minEdit.getText().toString());
                    minEdit.setText("");

                }
            }
        });

        // 取消默认滚动
        descriptionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if ((event.getAction() == MotionEvent.ACTION_MOVE)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        bindListeners();
    }

    /**
     * Adds the tap handlers that open the hour and minute editors, their input caps, and the
     * keyboard Done handling.
     */
    private void bindListeners() {
        hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hourEdit.setVisibility(View.VISIBLE);
                hourText.setVisibility(View.INVISIBLE);
                // requestFocus fires the focus listener, which empties the field, so the caret is
                // then placed at position 0 of an empty field.
                hourEdit.requestFocus();
                hourEdit.setSelection(hourEdit.getText().toString().length());
                DialogUtils.showKeyboard(hourEdit);
            }
        });
        minLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minEdit.setVisibility(View.VISIBLE);
                minText.setVisibility(View.INVISIBLE);
                minEdit.requestFocus();
                minEdit.setSelection(minEdit.getText().toString().length());
                DialogUtils.showKeyboard(minEdit);
            }
        });

        // 小时变化监听
        hourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any value above 999 is replaced with "99", e.g. typing "1000" leaves "99";
                // setText calls this watcher again, where the value passes.
                if (s.length() > 0 && Double.parseDouble(s.toString()) > 999) {
                    hourEdit.setText("99");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        minEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Minutes are capped at 59, e.g. "75" becomes "59".
                if (s.length() > 0 && Double.parseDouble(s.toString()) > 59) {
                    minEdit.setText("59");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        hourEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clearing focus on Done runs the focus-loss handler, which commits the value and
                // recomputes the total; returning false leaves the keyboard's own Done handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hourEdit.clearFocus();
                }
                return false;
            }
        });
        minEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    minEdit.clearFocus();
                }
                return false;
            }
        });
    }

    // 加载数据
    private void populateFields(MyTimeDao myTimeDao) {
		timeDao = myTimeDao;
        // 费率
        AppLog.logDebug("getTimeHourRate:" + myTimeDao.getTimeHourRate());
        hourRate = myTimeDao.getTimeHourRate();
        // 备注
        description = myTimeDao.getTimeDescription();
        // 分钟
        minutesText = myTimeDao.getTimeMinutes();
        hoursText = myTimeDao.getTimeHours();
        // 公司
        companyList = myTimeDao.getInCompanys();
        // 创建日期
        createDate = myTimeDao.getCreateDate();
        // client的id
        clientId = myTimeDao.getWhichClient();

        // invoiceId
        invoiceId = myTimeDao.getWhichInvoiceID();

        clientName = myTimeDao.getTimeClientCompanyName();

        invoiceNumber = myTimeDao.getInvoiceNum();

        accessDate = myTimeDao.getAccessDate();

        timeStatus = myTimeDao.getStatus();
        // Queued on the editor only; it reaches storage when a later commit() runs.
        prefsEditor.putString("isstatus", myTimeDao.getStatus());

		// The client is looked up only when clientMap has entries and contains this id; onResume
		// covers the remaining cases.
		if (clientId!=null&&clientMap.size()>0){
			if (clientMap.get(clientId)!=null){
				client = clientMap.get(clientId);
            }
        }

        // 填写内容
        titleText.setText(description);// title
        dateText.setText(AppUtils.formatDisplayDate(AppUtils.parseStorageDate(createDate), prefs.getInt("Date_formatIndex", 5)));// createDate
        // Single-digit stored values are shown zero-padded, e.g. hours "3" becomes "03".
        if (hoursText.length() == 1) {
            hourEdit.setText("0" + hoursText);// hour时间
        } else {
            hourEdit.setText(hoursText);
        }
        hourText.setText(hourEdit.getText().toString());// hourText
        if (minutesText.length() == 1) {
            minEdit.setText("0" + minutesText);// minute分钟
        } else {
            minEdit.setText(minutesText);
        }
        minText.setText(minEdit.getText().toString());// minText

        // 费率
        rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.roundTwoDecimals(Double.valueOf(hourRate))))));
        rateText.setHint("");
        rateEdit.setText(hourRate);

        // Resets to the no-bill layout first, so a previous Billed state does not stay visible
        // after a reload.
        removeBillLayout.setVisibility(View.GONE);
        billToLayout.setVisibility(View.GONE);



        assignLayout.setVisibility(View.VISIBLE);
        billed = false;



        // Any status other than "" or "Waitbilled" has a client. "Billed" shows the client and
        // invoice number; other values, such as "Unbilled", show the assign row in its active
        // style with the client name.
        if (!"".equals(timeStatus) && !"Waitbilled".equals(timeStatus))
        {


            // If the stored client name is missing, the company of the client resolved from
            // clientMap is used instead.
            if(clientName==null||"".equals(clientName)) {
                if(client != null) {
                    clientName = client.getCompany();
                }
            }
            if ("Billed".equals(timeStatus)) {
            	billed = true;
				assignLayout.setVisibility(View.GONE);
				billToLayout.setVisibility(View.VISIBLE);
				billToText.setText(clientName);
				billToInvoiceNum.setText(invoiceNumber);

            } else {
				assignLayout.setBackgroundResource(R.drawable.solid_00a600_8);
				assignText.setTextColor(ContextCompat.getColor(activity, R.color.color_fff8f8f8));
				assignText.setCompoundDrawables(assignIconActive, null, null, null);
				assignText.setText(activity.getResources().getString(R.string.assign_to, clientName));

				billedText.setTextColor(activity.getColor(R.color.color_ff909090));
				billedText.setBackgroundResource(R.drawable.solid_26909090_6);

			}
            billedText.setVisibility(View.VISIBLE);
			billedText.setText(InvoiceHelper.getInstance().getBilledLabel(activity,timeStatus));
			
        } else {// "" 或 "Waitbilled"
            billedText.setText("");
            billedText.setVisibility(View.GONE);
			assignLayout.setBackgroundResource(R.drawable.solid_ffffff_8);
			assignText.setTextColor(ContextCompat.getColor(activity, R.color.color_ff222222));
			assignText.setCompoundDrawables(assignIconIdle, null, null, null);
            assignText.setText(activity.getResources().getString(R.string.assigntoclient));
        }

        // 描述
        descriptionText.setText(description);// 文本
        descriptionEdit.setText(description);// 编辑

        // Computed from the stored strings rather than the views, e.g. rate "20", hours "2",
        // minutes "15" give 20 × 2.25 = 45.00.
        double totalPer = Double.valueOf(hourRate) * (Double.valueOf(hoursText) + Double.valueOf(minutesText) / 60);

        // 费用总计
        totalText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(AppUtils.roundTwoDecimals(Double.valueOf(totalPer))))));
        setEditMode(false);



    }

    // 改变查看和编辑模式
    private void setEditMode(boolean editable) {
        if (editable) {
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);

            if (billed) {
                removeBillLayout.setVisibility(View.VISIBLE);
            } else {
                assignLayout.setVisibility(View.VISIBLE);
                // An "Unbilled" entry shows the assign row in idle style while editing, still
                // labelled with its client.
                if ("Unbilled".equals(timeStatus)) {
	                assignLayout.setBackgroundResource(R.drawable.solid_ffffff_8);
				    assignText.setTextColor(ContextCompat.getColor(activity, R.color.color_ff222222));
				    assignText.setCompoundDrawables(assignIconIdle, null, null, null);
				    assignText.setText(activity.getResources().getString(R.string.assign_to, clientName));
					
                }
            }

        } else {
            // Entries without a client hide the assign row while read-only, since billing is
            // started from it only when a client is known.
            if ("".equals(timeStatus) || "Waitbilled".equals(timeStatus)) {
                assignLayout.setVisibility(View.GONE);
            }
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);


            removeBillLayout.setVisibility(View.GONE);
            rateText.setVisibility(View.VISIBLE);
            rateEdit.setVisibility(View.GONE);
            hourText.setVisibility(View.VISIBLE);
            hourEdit.setVisibility(View.GONE);
            minText.setVisibility(View.VISIBLE);
            minEdit.setVisibility(View.GONE);
        }
        // The enabled flags are set in both modes, so taps on the value rows only open editors
        // while editing.
        hourLayout.setEnabled(editable);
        minLayout.setEnabled(editable);
        durationLayout.setEnabled(editable);
        dateLayout.setEnabled(editable);
        rateLayout.setEnabled(editable);
        descriptionLayout.setEnabled(editable);


    }

	/**
	 * Asks what to do with unsaved edits. "Don't save" reloads the untouched timeDao, "Save" saves
	 * and closes, and cancel keeps editing. The dialog is skipped if the activity is already
	 * finishing.
	 */
	private void showUnsavedDialog() {
		UnsavedChangesDialog unsavedDialog = new UnsavedChangesDialog(activity,R.style.Dialog, 0);
		unsavedDialog.setListener(new UnsavedChangesDialog.Listener() {
			@Override
			public void onDontSave() {
				viewMode = true;
                populateFields(timeDao);

			}

			@Override
			public void onSave() {
				viewMode = true;
				saveTimeEntry();
				finish();
			}

			@Override
			public void onCancel() { }
		});
		if (!activity.isFinishing()) {
			unsavedDialog.show();
		}

	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.time_close:// 界面关闭

                // The save button is visible only in edit mode, so its visibility decides between
                // closing at once and asking about unsaved changes.
                if(saveButton.getVisibility() == View.GONE) {
                    finish();
                } else {
                	// Clearing focus runs the description focus-loss handler, so the typed text is
                	// committed before the dialog decides what to keep.
                	DialogUtils.hideKeyboard(activity, descriptionEdit);
                    descriptionEdit.clearFocus();
                	showUnsavedDialog();
                }

                break;
            case R.id.time_edit:// 编辑界面
	             viewMode = false;
                setEditMode(true);
                break;
            case R.id.time_save:// 保存
            	 // Clearing focus first copies the description into its display view;
            	 // saveTimeEntry then reads the values from the edit fields.
            	 DialogUtils.hideKeyboard(activity, descriptionEdit);
	             descriptionEdit.clearFocus();
            	 viewMode = true;
                saveTimeEntry();
                break;
            case R.id.time_delete:// 删除
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.areyoudeletetime))
                        .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
	                        // On confirmation the entry is rewritten with sync status 1, update
	                        // tag 1 and today's access date, stored with insertTimeMoney,
	                        // uploaded, and the screen closes.
	                        if (timeDao!=null) {
		                        timeDao.setSyncStatus(1);
                                timeDao.setUpdataTag(1);
		                        timeDao.setAccessDate(AppUtils.formatStorageDate(new Date()));
		                        mapp.getDatabaseAccess().insertTimeMoney(timeDao);
		                        SyncManager.uploadMyTime(timeDao,mapp);

		                        finish();
                            }
                            }
                        })
                        .setNeutralButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dialog mAlertDialog = builder.create();
                mAlertDialog.setCanceledOnTouchOutside(true);
                mAlertDialog.show();
                break;
            case R.id.time_date_layout:
                showDatePicker( dateText);
                break;
            // Shows the rate editor; its focus listener moves the current value into the hint.
            case R.id.time_unit_per_layout:
                rateText.setVisibility(View.GONE);
                rateEdit.setVisibility(View.VISIBLE);
                rateEdit.requestFocus();
                rateEdit.setSelection(rateEdit.getText().toString().length());
                DialogUtils.showKeyboard(rateEdit);

                break;
            case R.id.time_description_layout:
                descriptionCancel.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionEdit.requestFocus();
                descriptionEdit.setSelection(descriptionEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(descriptionEdit);


                break;
            case R.id.time_description_cancel:
                descriptionEdit.setText("");
                break;
            // Unlinking only changes in-memory state: status "Unbilled" with invoice number and id
            // cleared while the client is kept. Nothing is stored until saveTimeEntry, which then
            // derives "Unbilled" from the empty invoice number and the kept clientId.
            case R.id.remove_bill_layout: {//移除账单
            			AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
						builder1.setMessage(activity.getResources().getString(R.string.areyoudeletenumber))
							.setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
                                        //不设置同步状态
                                        billToLayout.setVisibility(View.GONE);
										removeBillLayout.setVisibility(View.GONE);
										assignLayout.setVisibility(View.VISIBLE);
										timeStatus = "Unbilled";
										invoiceNumber = "";
										invoiceId = "";
										assignLayout.setBackgroundResource(R.drawable.solid_ffffff_8);
										assignText.setTextColor(ContextCompat.getColor(activity, R.color.color_ff222222));
										assignText.setCompoundDrawables(assignIconIdle, null, null, null);
										assignText.setText(activity.getResources().getString(R.string.assign_to,clientName));

								}
							})
							.setNeutralButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
								}
							});
						Dialog dialog = builder1.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
                    	}
                    

                break;
            case R.id.assign_layout: {//分配billto
            	// Assigning needs a network connection. In read-only mode the entry is billed once
            	// checkBillingAllowed passes; in edit mode a client is chosen.
            	if(AppUtils.isConnected()) {
					if(viewMode){
						if (checkBillingAllowed(billingCount,true,0, new AccessCallback() {})) {
							billTimeEntry();
						}
						
					}else{
						Intent intent = new Intent(activity, ChooseClientActivity.class);
						clientPickerLauncher.launch(intent);
					}
                }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to AppUtils.checkFeatureAllowed with the application, this activity, isTimerBill,
     * two fixed keys and billingCount.
     */
    private boolean checkBillingAllowed(int billingCount, boolean isTimerBill, int wtBillID, AccessCallback accessCallback) {
		return AppUtils.checkFeatureAllowed(app,activity,isTimerBill, "PAY61_J","_1ST_TIME_BILLTO",billingCount);
	}


    /**
     * Opens a spinner-style date picker set to createDate. OK writes the chosen date to the given
     * view in display format and to createDate in storage format; touching outside closes the
     * dialog without changes.
     */
    @SuppressLint("InflateParams")
	private void showDatePicker(TextView textView) {
	AlertDialog.Builder builder1;
	builder1 = new AlertDialog.Builder(activity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
	final LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
	final DatePicker datePicker = (DatePicker) linearLayout.findViewById(R.id.terms_datepiker1);
	datePicker.setCalendarViewShown(false);
	// Blocking descendant focus keeps the picker's spinner fields from taking keyboard input.
	datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

	Calendar cal = Calendar.getInstance();
    Date date = AppUtils.parseStorageDate(createDate);
	cal.setTime(date);
	datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);

	builder1.setView(linearLayout);
	builder1.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Calendar selectCal = Calendar.getInstance();
			selectCal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			textView.setText(AppUtils.formatDisplayDate(selectCal.getTime(),prefs.getInt("Date_formatIndex", 5)));
                createDate = AppUtils.formatStorageDate(selectCal.getTime());
			dialog.cancel();
		}
	});
	Dialog dialog = builder1.create();
	dialog.setCanceledOnTouchOutside(true);
	dialog.show();
}

	/**
	 * Saves the edited values as a new MyTimeDao built from the views, then shows it read-only.
	 * Identity, company, versions and updatedAt are copied from the current timeDao; null client
	 * and invoice fields are stored as "".
	 */
	private void saveTimeEntry() {
        // An empty rate falls back to its hint, unless the hint is the rate-per-hour placeholder
        // text.
        if ("".equals(rateEdit.getText().toString().trim())&&!rateEdit.getHint().toString().equals(activity.getResources().getString(R.string.rateperhour))) {
            rateEdit.setText(rateEdit.getHint().toString());
        }
        // Empty hour or minute fields fall back to their hint, or to "0" when the hint is empty
        // too.
        if ("".equals(hourEdit.getText().toString().trim()) ) {
			if (hourEdit.getHint().toString().equals("")){
				hourEdit.setHint("0");
            }
            hourEdit.setText(hourEdit.getHint().toString());
        }
        if ("".equals(minEdit.getText().toString().trim()) ) {
			if (minEdit.getHint().toString().equals("")){
				minEdit.setHint("0");
            }
            minEdit.setText(minEdit.getHint().toString());
        }
		MyTimeDao timeDao1 = new MyTimeDao();
		timeDao1.setTimeID(timeDao.getTimeID());
		timeDao1.setObjectId(timeDao.getObjectId());
		if ("".equals(rateEdit.getText().toString().trim())) {
			timeDao1.setTimeHourRate("0.00");


		} else {
			timeDao1.setTimeHourRate(AppUtils.roundTwoDecimals(Double.valueOf(rateEdit.getText().toString().trim())));
		}
		timeDao1.setInCompanys(timeDao.getInCompanys());// 对应公司
		if (descriptionEdit.getText().toString().trim().equals("")) {
			timeDao1.setTimeDescription(activity.getResources().getString(R.string.unknowndescription));
		} else {
			timeDao1.setTimeDescription(descriptionEdit.getText().toString().trim());
		}
		timeDao1.setTimeHours(hourEdit.getText().toString().trim());
		timeDao1.setTimeMinutes(minEdit.getText().toString().trim());
		if (clientId != null) {
			timeDao1.setWhichClient(clientId);
		} else {
			timeDao1.setWhichClient("");
		}
		if (invoiceId != null) {
			timeDao1.setWhichInvoiceID(invoiceId);
		} else {
			timeDao1.setWhichInvoiceID("");
		}
		if (invoiceNumber != null) {
			timeDao1.setInvoiceNum(invoiceNumber);
		} else {
			timeDao1.setInvoiceNum("");
		}

		timeDao1.setUpdatedAt(timeDao.getUpdatedAt());
		timeDao1.setSyncStatus(0);
		if (null != clientName) {
			timeDao1.setTimeClientCompanyName(clientName);
		} else {
			timeDao1.setTimeClientCompanyName("");
		}

		// 与账单相关
		if (!"".equals(timeDao1.getInvoiceNum())) {
			timeDao1.setStatus("Billed");

			if ("".equals(timeDao1.getTimeClientCompanyName())) {
				if (client!=null) {
					timeDao1.setTimeClientCompanyName(client.getCompany());
                }
            }
		} else {
			if (!"".equals(clientId)) {
				timeDao1.setStatus("Unbilled");
			} else {
				timeDao1.setStatus("");
            }
		}


			// The access date is stamped with now; the create date is parsed back from the
			// displayed date text with the same format index used to show it.
			timeDao1.setAccessDate(AppUtils.formatStorageDate(new Date()));
            timeDao1.setAccessDatetime(new Date().getTime());
			timeDao1.setCreateDate(AppUtils.formatStorageDate(AppUtils.parseDisplayDate(dateText.getText().toString(),prefs.getInt("Date_formatIndex", 5))));
        // The numeric create time is derived from the storage-format date just set.
        timeDao1.setCreateDatetime(DateFormatter.getInstance().parseDateTimeSeconds(timeDao1.getCreateDate()));
			timeDao1.setUpdataTag(1);
        timeDao1.setDataUpdateVersion(timeDao.getDataUpdateVersion());
        timeDao1.setDataCreationVersion(timeDao.getDataCreationVersion());
        // Stored and uploaded before populateFields, so the screen then shows exactly what was
        // written.
        mapp.getDatabaseAccess().insertTimeMoney(timeDao1);
		SyncManager.uploadMyTime(timeDao1,mapp);

		populateFields(timeDao1);


    }

	/**
	 * Builds a one-line invoice draft from the entry and opens the new-invoice screen. The line
	 * goes into the application-wide newInvoiceLogs and newInvoiceItems lists for that screen to
	 * pick up, and the entry is marked "Billed" and stored before launching.
	 */
	private void billTimeEntry() {
        // These preference changes are written by commit() before the invoice screen reads them.
        prefsEditor.putBoolean("isClear", false);
        prefsEditor.putString("invoiceType", "Invoice");
        prefsEditor.commit();


        LogsDao item = new LogsDao();
        item.setLogsID(app.generateUuid());
        item.setLogDescription(timeDao.getTimeDescription());
        // Quantity is hours plus minutes over 60, e.g. "01" hours and "30" minutes give 1.5 passed
        // to calculateQuantity.
        item.setNowQuantity(AppUtils.calculateQuantity(Double.valueOf(timeDao.getTimeMinutes())/60+Double.valueOf(timeDao.getTimeHours())));
        item.setTaxable(1);
        item.setCreateTime(AppUtils.formatStorageDate(new Date()));
        item.setCreateDatetime(System.currentTimeMillis());
		item.setAccessDatetime(System.currentTimeMillis());
		item.setSyncStatus(0);
        item.setAccessDate(AppUtils.formatStorageDate(new Date()));
        item.setItemDiscount("0");
        item.setSortTag("0");
        item.setCurrentRate(timeDao.getTimeHourRate());
        item.setLogStatus("Time");
        item.setTimeCreateTime(timeDao.getCreateDate());
        // Integer.valueOf needs whole-number text, e.g. "05" parses to 5.
        item.setLogHours(Integer.valueOf(timeDao.getTimeHours()));
        item.setLogMinutes(Integer.valueOf(timeDao.getTimeMinutes()));
		item.setExpenseGroup(null);
		ItemsDao pItem= new ItemsDao();
		// The item carries the time entry's id, linking the invoice line back to this entry.
		pItem.setItemsDBID(timeDao.getTimeID());



        app.newInvoiceLogs.add(item);
        app.newInvoiceItems.add(pItem);


        // The client is handed over both on the application object and as the "EXSIT_CLIENTDAO"
        // extra.
        app.setClientDao(client);
		timeDao.setStatus("Billed");
		mapp.getDatabaseAccess().insertTimeMoney(timeDao);



        Intent intent = new Intent(activity,NewInvoicesActivity.class);
        intent.putExtra("expense_time_invoice_type", "MyTime");
        intent.putExtra("EXSIT_CLIENTDAO", client);
        intent.putExtra("Invoice_to_ExpenseAndTime", timeDao.getTimeID());
        invoicePickerLauncher.launch(intent);
        finish();
    }

	/**
	 * Message code that triggers billTimeEntry through handleMessage.
	 */
	private final int billMessageWhat = 1001;
    @Override
    public boolean handleMessage(Message msg) {
        if (billMessageWhat == msg.what) {
			billTimeEntry();
        }
        return false;
    }
}
