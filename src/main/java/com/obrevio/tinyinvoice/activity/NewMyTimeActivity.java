/*
 * Drives a form for entering or editing one time entry (hours, minutes, hourly rate, description,
 * client) and shows the billed amount. onCreate copies an optional MyTimeDao from the intent
 * extras into string fields, writes its status to shared preferences under "isstatus", then calls
 * initView. initView wires the listeners and, in edit mode, fills and locks the form. The back key
 * opens a save dialog whose save path inserts a record and uploads it. onResume reads the status
 * back from preferences and takes any client left on the application object. A handler message
 * with code 1001 turns the entry into an invoice line and opens NewInvoicesActivity.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.ChoiceDialog;

import java.util.Date;
import java.util.HashMap;

import app.util.DateFormatter;
import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

@Deprecated
public class NewMyTimeActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private ImageView backButton;
    private TextView actionButton;
    private TextView titleView;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private NewMyTimeActivity activity;
    private MyApplication app;
    private Bundle intentExtras;
    private MyTimeDao myTime;
    /**
     * Replaced in onCreate, either by the incoming entry's id or by a newly generated UUID.
     */
    private String timeId = "";
    private String hourRate = "0.00";
    private String inCompany = "";
    /**
     * Default status for an entry with neither a client nor an invoice number, matching the last
     * branch of the status rule in saveTime.
     */
    private String status = "Waitbilled";
    private String clientId = "";
    private String clientCompanyName = "";
    private String invoiceNum = "";
    private String description = "";
    private String accessDate = "";
    private RelativeLayout clientRow;
    private RelativeLayout dateRow;
    private String minutes = "";
    private String hours = "";
    private TextView dateText;
    private String createDate = "";
    private LinearLayout billedLayout;
    private LinearLayout unbilledLayout;
    private RelativeLayout descriptionRow;
    private TextView descriptionText;
    private TextView hoursText;
    private LinearLayout hoursLayout;
    private TextView minutesText;
    private LinearLayout minutesLayout;
    private TextView statusText;

    private TextView amountText;
    private TextView rateText;
    private TextView billToText;
    private TextView clientNameText;
    private TextView invoiceNumberText;
    private EditText rateEdit;
    private String invoiceId;
    private ClientDao client;
    /**
     * Rebuilt from the database client map on each initView so that clientId can be resolved to a
     * ClientDao.
     */
    private HashMap<String, ClientDao> clientsById=new HashMap<>();
    /**
     * Set when the rate field gains focus and cleared by the watcher's next onTextChanged or by
     * losing focus; while it is set, the watcher skips the amount calculation.
     */
    private Boolean rateFocused=false;
    /**
     * Holds the number of user invoices, read once in initView.
     */
    int selectedIndex = 0;
    private LinearLayout statusLayout;
    private EditText descriptionEdit;
    private Handler handler = new Handler(Looper.myLooper());
    private String currencySymbol = "$";
    /**
     * handleMessage runs convertToInvoice only for a message whose what equals this code.
     */
    private final int invoiceMessageCode = 1001;

    private void initView() {
        clientsById.clear();
        clientsById.putAll(app.getDatabaseAccess().getClientMap());
        // The client is looked up only when there is an id and the map is non-empty; an id missing
        // from the map leaves client unchanged (null on first entry).
        if (null != clientId && clientsById.size() > 0) {
            if (clientsById.get(clientId) != null) {
                client = clientsById.get(clientId);
            }
        }
        selectedIndex = app.getDatabaseAccess().countUserInvoices();
        statusLayout.setVisibility(View.GONE);
        backButton.setOnClickListener(activity);
        actionButton.setOnClickListener(activity);
        dateRow.setOnClickListener(this);
        clientRow.setOnClickListener(this);
        hoursLayout.setOnClickListener(activity);
        minutesLayout.setOnClickListener(activity);
        descriptionRow.setOnClickListener(activity);
        billedLayout.setOnClickListener(activity);
        unbilledLayout.setOnClickListener(activity);
        invoiceNumberText.setOnClickListener(activity);
        statusLayout.setOnClickListener(activity);
        // New entries show today's date in the format chosen by the "Date_formatIndex" preference,
        // falling back to index 5; edit mode overwrites this below with the stored creation date.
        dateText.setText(AppUtils.formatDisplayDate(new Date(), prefs.getInt("Date_formatIndex", 5)));
        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, the trimmed edit text is copied into the label and the label
                // replaces the editor.
                if (!hasFocus) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionEdit.setVisibility(View.GONE);
                    descriptionText.setText(descriptionEdit.getText().toString().trim());
                }
            }
        });
        rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On losing focus, an empty field is refilled from the hint, which holds the value
                // from before focus was gained; if it is still empty, 0.00 is shown and "0"
                // stored, otherwise the value is rounded to cents and shown with the currency
                // symbol.
                if (!hasFocus) {
                    rateFocused=false;
                    rateText.setVisibility(View.VISIBLE);
                    rateEdit.setVisibility(View.GONE);
                    if ("".equals(rateEdit.getText().toString().trim())) {
                        rateEdit.setText(rateEdit.getHint().toString());
                    }
                    if ("".equals(rateEdit.getText().toString().trim())) {
                        rateText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                        rateEdit.setText("0");
                        rateText.setHint(activity.getResources().getString(R.string.rateperhour));
                    }else {
                        rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.toDisplayString(Double.valueOf(AppUtils.roundToCents(Double.valueOf(rateEdit.getText().toString().trim()))))));
                        rateText.setHint("");
                    }
                } else {
                    // On gaining focus, the current value moves into the hint and the field is
                    // cleared so typing starts fresh; leaving without typing restores it from the
                    // hint above.
                    rateFocused=true;
                    if (!rateEdit.getText().toString().trim().equals("")) {
                        rateEdit.setHint(rateEdit.getText().toString());
                    } else {
                        rateEdit.setHint(activity.getResources().getString(R.string.rateperhour));
                    }

                    rateEdit.setText("");
                    // Puts the caret at the end of the now-empty text.
                    rateEdit.setSelection(rateEdit.getText().toString().trim().length());
                }
            }
        });
        // Also configures the field as a decimal amount input through the shared helper.
        AppUtils.setupAmountField(rateEdit, true);
        rateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The first change after focus only clears the flag; non-empty text is cut to its
                // last character, and that nested setText re-enters this method with the flag
                // already false.
                if (rateFocused) {
                    rateFocused=false;
                    if (s.length() > 0) {
                        rateEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                    return;
                }
                // Amount is rate × (hours + minutes / 60); for example rate 30, hours "01",
                // minutes "30" gives 30 × 1.5 = 45.00. limitDecimalInput runs first, with 2 as the
                // decimal-place argument.
                if (s.length() != 0) {
                    AppUtils.limitDecimalInput(rateEdit, s, start, before, count, 2);
                    double rate = 0;
                    if (!rateEdit.getText().toString().trim().isEmpty()) {
                        rate = Double.parseDouble(rateEdit.getText().toString().trim());
                    }
                    // hoursText and minutesText must hold numeric strings here, because
                    // Double.valueOf throws NumberFormatException on anything else.
                    amountText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.toDisplayString(Double.valueOf(AppUtils.roundToCents(rate * (Double.valueOf(hoursText.getText().toString().trim())
                            + Double.valueOf(minutesText.getText().toString().trim()) / 60))))));
                } else {
                    amountText.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the caret to the end after every change.
                Selection.setSelection(s, s.length());
            }
        });
        // Edit mode applies only when a MyTimeDao arrived in the intent extras.
        if (myTime != null) {
            backButton.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.setting_imagebtn_black_back));
            actionButton.setText(activity.getResources().getString(R.string.edit));
            titleView.setText(activity.getResources().getString(R.string.edittime));
            dateText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            statusLayout.setVisibility(View.VISIBLE);
            // An empty or "Waitbilled" status is shown as a blank status label.
            if ("".equals(status) || "Waitbilled".equals(status)) {
                statusText.setText("");
            } else {
                statusText.setText(status);
            }

            // Pads a single digit with a leading zero, so "5" shows as "05"; longer values and
            // empty strings are shown unchanged.
            if (hours.length() == 1) {
                hoursText.setText("0" + hours);
            } else {
                hoursText.setText(hours);
            }
            if (minutes.length() == 1) {
                minutesText.setText("0" + minutes);
            } else {
                minutesText.setText(minutes);
            }
            descriptionText.setText(description);
            descriptionEdit.setText(description);
            rateText.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.toDisplayString(Double.valueOf(AppUtils.roundToCents(Double.valueOf(hourRate))))));
            rateText.setHint("");
            rateEdit.setText(hourRate);
            // Same amount formula as the text watcher, using the stored rate instead of typed
            // input.
            amountText
                    .setText(AppUtils.formatCurrency(currencySymbol, AppUtils.toDisplayString(Double.valueOf(AppUtils.roundToCents(Double.valueOf(rateEdit.getText().toString().trim())
                            * (Double.valueOf(hoursText.getText().toString().trim())
                            + Double.valueOf(minutesText.getText().toString().trim()) / 60))))));

            // In edit mode the client, date, hours, minutes, description, billed row and invoice
            // number are locked; the unbilled and status layouts stay enabled.
            clientRow.setEnabled(false);
            dateRow.setEnabled(false);
            hoursLayout.setEnabled(false);
            minutesLayout.setEnabled(false);
            descriptionRow.setEnabled(false);
            billedLayout.setEnabled(false);
            invoiceNumberText.setEnabled(false);
        }
    }

    /**
     * Builds a new MyTimeDao with a freshly generated id from the form and the copied fields,
     * inserts it, queues an upload and closes the screen.
     */
    private void saveTime() {
        // A rate left empty after focus falls back to the hint, which holds the value from before
        // editing began.
        if("".equals(rateEdit.getText().toString().trim())){
            rateEdit.setText(rateEdit.getHint().toString());
        }
        MyTimeDao myTime = new MyTimeDao();
        myTime.setTimeID(mapp.generateUuid());
        if("".equals(rateEdit.getText().toString().trim())){
            myTime.setTimeHourRate("0.00");
        }else {

            myTime.setTimeHourRate(AppUtils.roundToCents(Double.valueOf(rateEdit.getText().toString().trim())));

        }
        // A blank description is saved as the localized "unknown description" string.
        if (descriptionEdit.getText().toString().trim().equals("")) {
            myTime.setTimeDescription(activity.getResources().getString(R.string.unknowndescription));
        } else {
            myTime.setTimeDescription(descriptionEdit.getText().toString().trim());
        }

        myTime.setTimeHours(hoursText.getText().toString());
        myTime.setTimeMinutes(minutesText.getText().toString());
        myTime.setInCompanys(prefs.getString("currentCompany_DBID", ""));
        // Null ids and names are stored as empty strings.
        if (clientId != null) {
            myTime.setWhichClient(clientId);
        } else {
            myTime.setWhichClient("");
        }
        if (invoiceId != null) {
            myTime.setWhichInvoiceID(invoiceId);
        } else {
            myTime.setWhichInvoiceID("");
        }
        if (invoiceNum != null) {
            myTime.setInvoiceNum(invoiceNum);
        } else {
            myTime.setInvoiceNum("");
        }
        if (clientCompanyName != null) {
            myTime.setTimeClientCompanyName(clientCompanyName);
        } else {
            myTime.setTimeClientCompanyName("");
        }

        myTime.setSyncStatus(0);
        // Status rule: a non-empty invoice number means "Billed", with the company name filled
        // from the client if it is blank; otherwise a non-empty client id means "Unbilled";
        // otherwise "Waitbilled".
        if (!"".equals(invoiceNum)) {
            myTime.setStatus("Billed");
            if ("".equals(myTime.getTimeClientCompanyName())) {
                if (client != null) {
                    myTime.setTimeClientCompanyName(client.getCompany());
                }
            }
        } else if (!"".equals(clientId)) {
            myTime.setStatus("Unbilled");
        } else {
            myTime.setStatus("Waitbilled");
        }

        myTime.setAccessDate(AppUtils.formatDbDate(new Date()));
        // An existing creation date is kept and also parsed to epoch milliseconds; a new entry
        // gets the current time for both.
        if (!"".equals(createDate)) {
            myTime.setCreateDate(createDate);
            myTime.setCreateDatetime(DateFormatter.getInstance().parseDateTimeSeconds(createDate));
        } else {
            myTime.setCreateDate(AppUtils.formatDbDate(new Date()));
            myTime.setCreateDatetime(new Date().getTime());
        }

        myTime.setUpdataTag(1);
        myTime.setDataCreationVersion(AppUtils.getAppVersion(activity));
        // Insert comes before the upload, and finish runs last so the record is stored before the
        // screen closes.
        mapp.getDatabaseAccess().insertTimeMoney(myTime);
        SyncManager.uploadMyTime(myTime, mapp);
        finish();
    }

    /**
     * Offers three outcomes: save (saveTime, which also finishes), don't save (finish without
     * storing), or cancel (stay on the screen).
     */
    private void showSaveDialog() {
        ChoiceDialog dialog = new ChoiceDialog(activity, R.style.Dialog, activity.getResources().getString(R.string.savedialog_title_time));
        dialog.setListener(new ChoiceDialog.SaveConfirmListener() {

            @Override
            public void onSave() {

                saveTime();
            }

            @Override
            public void onDontSave() {

                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Requires myTime to be set (edit mode), since its fields are read without null checks; the
     * hour and minute strings must be integer text for Integer.valueOf.
     */
    private void convertToInvoice() {
        // These flags are committed before NewInvoicesActivity starts so that it can read them.
        editor.putBoolean("isClear", false);
        editor.putString("invoiceType", "Invoice");
        editor.commit();


        LogsDao logs = new LogsDao();
        logs.setLogsID(app.generateUuid());
        logs.setLogDescription(myTime.getTimeDescription());
        // Quantity is in hours, computed as minutes / 60 + hours; for example 1 h 30 min gives 1.5
        // before formatting.
        logs.setNowQuantity(AppUtils.formatHours(Double.valueOf(myTime.getTimeMinutes()) / 60+Double.valueOf(myTime.getTimeHours())));
        logs.setTaxable(1);
        logs.setCreateTime(AppUtils.formatDbDate(new Date()));
        logs.setSyncStatus(0);
        logs.setAccessDate(AppUtils.formatDbDate(new Date()));
        logs.setItemDiscount("0");
        logs.setSortTag("0");
        logs.setCurrentRate(myTime.getTimeHourRate());
        logs.setLogStatus("Time");
        logs.setTimeCreateTime(myTime.getCreateDate());
        logs.setLogHours(Integer.valueOf(myTime.getTimeHours()));
        logs.setLogMinutes(Integer.valueOf(myTime.getTimeMinutes()));
        logs.setExpenseGroup(null);

        ItemsDao items = new ItemsDao();
        // The item carries the time entry's id as its database id.
        items.setItemsDBID(myTime.getTimeID());

        // The log and the item are queued on the application object, which NewInvoicesActivity is
        // launched to use.
        app.newInvoiceLogs.add(logs);
        app.newInvoiceItems.add(items);

        app.setClientDao(client);
        // The entry is marked Billed and updated in the database before navigation.
        myTime.setStatus("Billed");
        mapp.getDatabaseAccess().updateTime(myTime);
        Intent intent = new Intent(activity, NewInvoicesActivity.class);
        intent.putExtra("expense_time_invoice_type", "MyTime");
        intent.putExtra("EXSIT_CLIENTDAO", client);
        startActivity(intent);
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition is applied before super.onCreate.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        this.activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(this.activity);
        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        editor = prefs.edit();
        boolean isPad = prefs.getBoolean("isPad", false);
        if (!isPad) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 手机强制竖屏
        }

        setContentView(R.layout.activity_newtime);
        intentExtras = getIntent().getExtras();
        // Any extras are taken to carry a serialized MyTimeDao under the key "MyTimeDao"; all the
        // edit state is copied from it.
        if (intentExtras != null) {
            myTime = (MyTimeDao) intentExtras.getSerializable("MyTimeDao");
            timeId = myTime.getTimeID();
            hourRate = myTime.getTimeHourRate();
            description = myTime.getTimeDescription();
            minutes = myTime.getTimeMinutes();
            hours = myTime.getTimeHours();
            inCompany = myTime.getInCompanys();
            createDate = myTime.getCreateDate();
            clientId = myTime.getWhichClient();
            invoiceId = myTime.getWhichInvoiceID();
            clientCompanyName = myTime.getTimeClientCompanyName();
            invoiceNum = myTime.getInvoiceNum();
            accessDate = myTime.getAccessDate();
            status = myTime.getStatus();
            // The status is stored in preferences because updateStatusViews reads it back from
            // there rather than from the field.
            editor.putString("isstatus", myTime.getStatus());

        } else {
            editor.putString("isstatus", status);
            timeId = mapp.generateUuid();
        }
        editor.commit();
        // The currency is read before initView, which formats the rate and amount with it.
        currencySymbol = prefs.getString("setting_currency", "$");
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the save dialog instead of reaching super, so the screen closes only
        // through the dialog's choices.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the client hand-off below, so the status views use whatever client was
        // already set.
        updateStatusViews();
        // A client set on the application by another screen is taken once and then cleared, so it
        // is not picked up again on the next resume.
        if (app.getClientDao() != null) {
            client = app.getClientDao();
            app.setClientDao(null);
            clientId = client.getClientDBID();
            billToText.setText(activity.getResources().getString(R.string.billto) + " " + client.getCompany());

        }
    }

    /**
     * Applies only in edit mode; it shows the unbilled layout (with a "bill to" label when a
     * client is known) or the billed layout (client name and invoice number) based on the stored
     * status.
     */
    private void updateStatusViews() {
        if (myTime != null) {
            status = prefs.getString("isstatus", "");
            if (status == null || "".equals(status) || "Waitbilled".equals(status)) {
                unbilledLayout.setVisibility(View.GONE);
                billedLayout.setVisibility(View.GONE);
            } else if ("Unbilled".equals(status)) {
                unbilledLayout.setVisibility(View.VISIBLE);
                billedLayout.setVisibility(View.GONE);
                if (client != null) {
                    Drawable billToDrawable = ContextCompat.getDrawable(activity, R.drawable.assigntoclient_btnbackgroud_selector_top_right_angle_2);
                    billToDrawable.setBounds(0, 0, billToDrawable.getMinimumWidth(),
                            billToDrawable.getMinimumHeight());
                    billToText.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud3);
                    billToText.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    billToText.setText(activity.getResources().getString(R.string.billto) + " " + client.getCompany());
                    billToText.setCompoundDrawables(billToDrawable, null, null, null);
                }
            } else if ("Billed".equals(status)) {
                unbilledLayout.setVisibility(View.GONE);
                billedLayout.setVisibility(View.VISIBLE);

                // The stored company name takes priority over the current client's company.
                if (clientCompanyName == null || "".equals(clientCompanyName)) {
                    if (client != null) {
                        clientNameText.setText(client.getCompany());

                    }
                } else {
                    clientNameText.setText(clientCompanyName);
                }

                invoiceNumberText.setText(invoiceNum);
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
        // The enter transition is applied after super.finish.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (invoiceMessageCode == msg.what) {
            convertToInvoice();
        }
        // Returning false reports the message as unhandled even after convertToInvoice runs.
        return false;
    }

}
