/*
 * Edits the header details of the current document: its number, date, terms, due date and PO
 * number, with labels and visible rows chosen by the "invoiceType" preference. onCreate loads
 * every value from the private "tinyinvoice" preferences into member fields, reading the
 * "copy"-prefixed keys when "current_invoice_isCopy" is set and the plain keys otherwise. The date
 * and terms dialogs rewrite those fields and their rows, and the invoice date and invoice terms
 * pickers also recompute the due date. saveDetails is reached from both the close button and the
 * back key. It writes the fields back under the same key set, logs analytics for changed fields,
 * and finishes only when the number is not blank.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.Invoice;

import java.util.Calendar;
import java.util.Date;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

/**
 * Serves as the click listener for every tappable row and clear icon wired in initView, and
 * onClick dispatches on the view id. The number and PO rows each pair a TextView with a hidden
 * EditText: tapping the row swaps in the editor, and losing focus swaps it back.
 */
public class InvoiceTimeSelect extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    private ImageView closeButton;
    private TextView invoiceNumberTitle;
    private ConstraintLayout invoiceNumberLayout;
    private TextView invoiceNumberText;
    private EditText invoiceNumberEdit;
    private ImageView invoiceNumberCancelButton;
    private ConstraintLayout invoiceDateLayout;
    private TextView invoiceDateTitle;
    private TextView invoiceDateText;
    private ConstraintLayout termsLayout;
    private TextView termsTitle;
    private TextView termsText;
    private ConstraintLayout dueLayout;
    private TextView dueTitle;
    private TextView dueText;
    private ConstraintLayout poNumberLayout;
    private TextView poNumberTitle;
    private TextView poNumberText;
    private EditText poNumberEdit;
    private ImageView poNumberCancelButton;
    /**
     * Number as loaded in initView; saveDetails compares the edited number against it to decide
     * whether the sort date is refreshed.
     */
    private String invoiceNumber = "";
    /**
     * Loaded PO number; saveDetails overwrites it with the trimmed editor text.
     */
    private String poNumber = "";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Invoice date in the string form written by AppUtils.formatDate and read by
     * AppUtils.parseDate; the invoice date picker replaces it and saveDetails stores it.
     */
    private String invoiceDate;
    /**
     * Due date string in the same form as invoiceDate. It is set by both date pickers, by the
     * invoice terms picker and by the fallback to the invoice date.
     */
    private String dueDate;
    /**
     * Stored terms value rather than the shown label; labels are converted by
     * AppUtils.getInvoiceTermsValue or getEstimateTermsValue.
     */
    private String terms;
    /**
     * Both millisecond fields are set only inside the date dialogs, and dueDateMillis also by the
     * fallback to the invoice date. Until one of those runs, they keep the field default of zero.
     */
    private long invoiceDateMillis;
    private long dueDateMillis;
    /**
     * Self reference used as context, as the click listener and inside the anonymous listeners.
     */
    private InvoiceTimeSelect activity;
    /**
     * Layout, wheel and builder for the terms dialogs. Each terms picker call replaces all three,
     * and the OK handler reads numberPicker from this field.
     */
    private RelativeLayout pickerLayout;
    private AlertDialog.Builder dialogBuilder;
    private NumberPicker numberPicker;
    /**
     * Read from preferences in initView. It picks the titles, which rows show, which terms list is
     * used and which analytics events fire, and credit memos match either "Credit Memos" or
     * "CreditMemos".
     */
    String invoiceType = "";
    /**
     * Application object, used only for its context when logging analytics events.
     */
    private MyApplication app;

    /**
     * Applies the helper's enter transition right after super.finish; every successful save ends
     * here.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Applies the helper's exit transition before super.onCreate, then sets up preferences and the
     * layout. setContentView must come before initView, because initView looks up views in that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;

        // Registers this activity in the application-wide stack held by MyApplication.
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        preferences = activity.getSharedPreferences("tinyinvoice", activity.MODE_PRIVATE);
        // One editor is created here and reused by every save; its puts reach the preferences only
        // on commit.
        editor = preferences.edit();

        // Portrait is locked unless the stored "isPad" flag is true; with no stored flag the
        // default false applies and portrait is locked.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_timeselect);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        initView();
    }

    /**
     * Binds every view, sets the type-specific titles, loads the stored values into fields and
     * views, hides rows that do not apply and installs the listeners.
     */
    private void initView() {
        invoiceType = preferences.getString("invoiceType", "");
        closeButton = (ImageView) findViewById(R.id.invoice_detail_close);
        titleText = (TextView) findViewById(R.id.invoice_detail_title);
        invoiceNumberTitle = (TextView) findViewById(R.id.invoice_number_title_textview);
        invoiceNumberLayout = (ConstraintLayout) findViewById(R.id.invoice_number_layout);
        invoiceNumberText = (TextView) findViewById(R.id.invoice_number_textview);
        invoiceNumberEdit = (EditText) findViewById(R.id.invoice_number_edittext);
        invoiceNumberCancelButton = (ImageView) findViewById(R.id.invoice_number_cancel);
        invoiceDateLayout = (ConstraintLayout) findViewById(R.id.invoice_date_layout);
        invoiceDateTitle = (TextView) findViewById(R.id.invoice_date_title_textview);
        invoiceDateText = (TextView) findViewById(R.id.invoice_date_textview);
        termsLayout = (ConstraintLayout) findViewById(R.id.invoice_terms_layout);
        termsTitle = (TextView) findViewById(R.id.invoice_terms_title_textview);
        termsText = (TextView) findViewById(R.id.invoice_terms_textview);
        dueLayout = (ConstraintLayout) findViewById(R.id.invoice_due_layout);
        dueTitle = (TextView) findViewById(R.id.invoice_due_title_textview);
        dueText = (TextView) findViewById(R.id.invoice_due_textview);
        poNumberTitle = (TextView) findViewById(R.id.po_number_title_textview);
        poNumberLayout = (ConstraintLayout) findViewById(R.id.po_number_layout);
        poNumberText = (TextView) findViewById(R.id.po_number_textview);
        poNumberEdit = (EditText) findViewById(R.id.po_number_edittext);
        poNumberCancelButton = (ImageView) findViewById(R.id.po_number_cancel);
        // Titles switch on invoiceType; any value outside the four known types leaves the layout's
        // own title texts in place.
        if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
            titleText.setText(activity.getResources().getString(R.string.creditmemo_detail));
            invoiceNumberTitle.setText(activity.getResources().getString(R.string.creditmemo_number_1));
            invoiceDateTitle.setText(activity.getResources().getString(R.string.creditmemo_date));
        } else if ("Invoice".equals(invoiceType)) {
            titleText.setText(activity.getResources().getString(R.string.invoice_detail));
            invoiceNumberTitle.setText(activity.getResources().getString(R.string.invoice_number));
            invoiceDateTitle.setText(activity.getResources().getString(R.string.invoice_date));
        } else if ("Estimates".equals(invoiceType)) {
            titleText.setText(activity.getResources().getString(R.string.estimate_detail));
            invoiceNumberTitle.setText(activity.getResources().getString(R.string.estimate_number_1));
            invoiceDateTitle.setText(activity.getResources().getString(R.string.estimate_date));
        } else if ("Purchase Orders".equals(invoiceType)) {
            titleText.setText(activity.getResources().getString(R.string.purchaseorder_detail));
            invoiceNumberTitle.setText(activity.getResources().getString(R.string.po_number));
            invoiceDateTitle.setText(activity.getResources().getString(R.string.purchaseorder_date));
        }

        // The copy flag chooses between two parallel key sets, and saveDetails reads the same
        // flag, so values return to the set they came from.
        if (preferences.getBoolean("current_invoice_isCopy", false)) {
            poNumber = preferences.getString("copyPO_number", "");
            invoiceNumber = preferences.getString("copyInvoice_info_number", "");
            invoiceDate = preferences.getString("copyInvoiceDate", "");
            terms = preferences.getString("copyInvoiceTerms", "");
            dueDate = preferences.getString("copyInvoiceDue", "");
            // Both the display text and the hidden editor get the stored number, so the editor
            // already holds it if the user saves without opening it.
            invoiceNumberText.setText(preferences.getString("copyInvoice_info_number", ""));
            invoiceNumberEdit.setText(preferences.getString("copyInvoice_info_number", ""));
            // The date format index defaults to 5 when none is stored; the same default is used
            // wherever a date is shown or parsed back from shown text.
            invoiceDateText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(invoiceDate), preferences.getInt("Date_formatIndex", 5)));
            // Only the "Invoice" type maps terms through the invoice label list; every other type,
            // including an unrecognised one, uses the estimate list.
            if ("Invoice".equals(preferences.getString("invoiceType", ""))) {
                termsText.setText(AppUtils.getInvoiceTermsLabel(activity, terms));
            } else {
                termsText.setText(AppUtils.getEstimateTermsLabel(activity, terms));
            }
            dueText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(dueDate), preferences.getInt("Date_formatIndex", 5)));
        } else {
            poNumber = preferences.getString("PO_number", "");
            invoiceNumber = preferences.getString("invoice_info_number", "");
            invoiceDate = preferences.getString("invoiceDate", "");
            terms = preferences.getString("invoiceTerms", "");
            dueDate = preferences.getString("invoiceDue", "");
            invoiceNumberText.setText(preferences.getString("invoice_info_number", ""));
            invoiceNumberEdit.setText(preferences.getString("invoice_info_number", ""));
            invoiceDateText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(invoiceDate), preferences.getInt("Date_formatIndex", 5)));
            if ("Invoice".equals(preferences.getString("invoiceType", ""))) {
                termsText.setText(AppUtils.getInvoiceTermsLabel(activity, terms));
            } else {
                termsText.setText(AppUtils.getEstimateTermsLabel(activity, terms));
            }
            dueText.setText(AppUtils.formatDisplayDate(AppUtils.parseDate(dueDate), preferences.getInt("Date_formatIndex", 5)));
        }
        // The PO number is filled from either key set before the type check below may hide its
        // row.
        poNumberText.setText(poNumber);
        poNumberEdit.setText(poNumber);
        // Estimates, purchase orders and credit memos show no due date or PO rows; "Invoice" and
        // any unrecognised type keep both.
        if ("Estimates".equals(invoiceType) || "Purchase Orders".equals(invoiceType) || "Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
            dueLayout.setVisibility(View.GONE);
            poNumberLayout.setVisibility(View.GONE);
        }


        closeButton.setOnClickListener(activity);
        invoiceDateLayout.setOnClickListener(activity);
        termsLayout.setOnClickListener(activity);
        dueLayout.setOnClickListener(activity);
        invoiceNumberLayout.setOnClickListener(activity);
        invoiceNumberCancelButton.setOnClickListener(activity);
        // Losing focus folds the editor back into the display text, trimmed. The dialog rows in
        // onClick clear focus before opening, which triggers this.
        invoiceNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    invoiceNumberText.setVisibility(View.VISIBLE);
                    invoiceNumberEdit.setVisibility(View.GONE);
                    invoiceNumberCancelButton.setVisibility(View.GONE);
                    invoiceNumberText.setText(invoiceNumberEdit.getText().toString().trim());
                }
            }
        });
        // The clear icon is visible only while the editor holds text, so clearing the text through
        // that icon hides it again.
        invoiceNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    invoiceNumberCancelButton.setVisibility(View.VISIBLE);
                } else {
                    invoiceNumberCancelButton.setVisibility(View.GONE);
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
        poNumberLayout.setOnClickListener(activity);
        poNumberCancelButton.setOnClickListener(activity);
        // Same fold-back and clear-icon behaviour as the number editor, applied to the PO editor.
        poNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    poNumberText.setVisibility(View.VISIBLE);
                    poNumberEdit.setVisibility(View.GONE);
                    poNumberCancelButton.setVisibility(View.GONE);
                    poNumberText.setText(poNumberEdit.getText().toString().trim());
                }
            }
        });
        poNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    poNumberCancelButton.setVisibility(View.VISIBLE);
                } else {
                    poNumberCancelButton.setVisibility(View.GONE);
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
    }

    /**
     * The dialog rows open only when AppUtils.isClickAllowed returns true; the editor rows and
     * clear icons act without that check.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invoice_detail_close:
                saveDetails();
                break;
            case R.id.invoice_date_layout:
                if (AppUtils.isClickAllowed()) {
                    // Clearing both editors' focus first commits any open edit to its display
                    // text, and the keyboard is hidden before a dialog appears.
                    invoiceNumberEdit.clearFocus();
                    poNumberEdit.clearFocus();
                    DialogUtils.hideKeyboard(activity, invoiceNumberEdit);
                    showInvoiceDatePicker(invoiceDateText);
                }
                break;
            case R.id.invoice_terms_layout:
                if (AppUtils.isClickAllowed()) {
                    invoiceNumberEdit.clearFocus();
                    poNumberEdit.clearFocus();
                    DialogUtils.hideKeyboard(activity, invoiceNumberEdit);
                    // "Invoice" opens the invoice terms list and the other known types open the
                    // estimate list; an unrecognised type opens nothing.
                    if ("Invoice".equals(invoiceType)) {
                        showInvoiceTermsPicker();
                    } else if ("Estimates".equals(invoiceType) || "Purchase Orders".equals(invoiceType) ||
                            "Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                        showEstimateTermsPicker();
                    }
                }
                break;
            case R.id.invoice_due_layout:
                if (AppUtils.isClickAllowed()) {
                    invoiceNumberEdit.clearFocus();
                    poNumberEdit.clearFocus();
                    DialogUtils.hideKeyboard(activity, invoiceNumberEdit);
                    showDueDatePicker(dueText);
                }
                break;
            case R.id.invoice_number_layout:
                // Clearing the PO editor first folds any PO edit back into its row, so only one
                // editor is open at a time.
                poNumberEdit.clearFocus();
                invoiceNumberText.setVisibility(View.GONE);
                invoiceNumberEdit.setVisibility(View.VISIBLE);
                // The editor is reloaded from the display text, so it starts from the last
                // folded-back value; the cursor goes to the end of the trimmed text.
                invoiceNumberEdit.setText(invoiceNumberText.getText().toString());
                invoiceNumberEdit.requestFocus();
                invoiceNumberEdit.setSelection(invoiceNumberEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(invoiceNumberEdit);
                break;
            case R.id.invoice_number_cancel:
                // Setting empty text fires the watcher, which hides the clear icon.
                invoiceNumberEdit.setText("");
                break;
            case R.id.po_number_cancel:
                poNumberEdit.setText("");
                break;
            case R.id.po_number_layout:
                // Mirror of the number row: the number editor is folded back first, then the PO
                // editor opens with the row's text.
                invoiceNumberEdit.clearFocus();
                poNumberText.setVisibility(View.GONE);
                poNumberEdit.setVisibility(View.VISIBLE);
                poNumberEdit.setText(poNumberText.getText().toString());
                poNumberEdit.requestFocus();
                poNumberEdit.setSelection(poNumberEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(poNumberEdit);
                break;
        }
    }


    /**
     * Validates the number, writes every field back under the key set chosen by the copy flag, and
     * finishes. A blank or whitespace-only number shows a warning instead and leaves both the
     * preferences and the screen unchanged.
     */
    private void saveDetails() {
        // Takes the PO number straight from the editor, so a value typed but never folded back
        // into its row still counts.
        poNumber = poNumberEdit.getText().toString().trim();
        // Collects the trimmed number and PO, the millisecond dates and the terms in an
        // InvoiceDetailDao. The sort date is added only when the number changed.
        Invoice.InvoiceDetailDao invoiceinfo = new Invoice.InvoiceDetailDao();
        if (preferences.getBoolean("current_invoice_isCopy", false)) {
            if (invoiceNumberEdit.getText() != null && !"".equals(invoiceNumberEdit.getText().toString().trim())) {
                // The sort date is refreshed only when the trimmed number differs from the loaded
                // one. For example, loading "A-1" and saving "A-2" stamps the current date, while
                // saving "A-1" again leaves the stored sort date alone.
                if (!invoiceNumber.equals(invoiceNumberEdit.getText().toString().trim())) {
                    editor.putString("copySortDate", AppUtils.formatDate(new Date()));
                    invoiceinfo.setSortDate(new Date().getTime());
                }
                invoiceinfo.setInvoice_number(invoiceNumberEdit.getText().toString().trim());
                invoiceinfo.setInvoice_date(invoiceDateMillis);
                invoiceinfo.setInvoice_due(dueDateMillis);
                invoiceinfo.setInvoice_Terms(terms);
                invoiceinfo.setPo_number(poNumberEdit.getText().toString().trim());
                // Analytics reads the old values from preferences before commit; after commit the
                // same keys would return the new values and no change would be seen.
                trackFieldChanges(preferences.getString("copyInvoice_info_number", ""),
                        preferences.getString("copyInvoiceDate", ""),
                        preferences.getString("copyInvoiceTerms", ""),
                        preferences.getString("copyInvoiceDue", ""),
                        preferences.getString("copyPO_number", ""));
                editor.putString("copyInvoice_info_number", invoiceNumberEdit.getText().toString().trim());
                editor.putString("copyInvoiceDate", invoiceDate);
                editor.putString("copyInvoiceDue", dueDate);
                editor.putString("copyInvoiceTerms", terms);
                editor.putString("copyPO_number", poNumberEdit.getText().toString().trim());
                // commit writes synchronously, so anything that reads these keys after this screen
                // closes sees the new values.
                editor.commit();
                // The copy path finishes without setting a result, unlike the plain path below.
                finish();
            } else {
                DialogUtils.showNumberNotNullWarning(activity);
            }
        } else {
            // Same flow as the copy branch, applied to the plain keys and with "sortDate" as the
            // sort key.
            if (invoiceNumberEdit.getText() != null && !"".equals(invoiceNumberEdit.getText().toString().trim())) {
                if (!invoiceNumber.equals(invoiceNumberEdit.getText().toString().trim())) {
                    editor.putString("sortDate", AppUtils.formatDate(new Date()));
                    invoiceinfo.setSortDate(new Date().getTime());
                }
                invoiceinfo.setInvoice_number(invoiceNumberEdit.getText().toString().trim());
                invoiceinfo.setInvoice_date(invoiceDateMillis);
                invoiceinfo.setInvoice_due(dueDateMillis);
                invoiceinfo.setInvoice_Terms(terms);
                invoiceinfo.setPo_number(poNumberEdit.getText().toString().trim());
                trackFieldChanges(preferences.getString("invoice_info_number", ""),
                        preferences.getString("invoiceDate", ""),
                        preferences.getString("invoiceTerms", ""),
                        preferences.getString("invoiceDue", ""),
                        preferences.getString("PO_number", ""));
                editor.putString("invoice_info_number", invoiceNumberEdit.getText().toString().trim());
                editor.putString("invoiceDate", invoiceDate);
                editor.putString("invoiceDue", dueDate);
                editor.putString("invoiceTerms", terms);
                editor.putString("PO_number", poNumberEdit.getText().toString().trim());
                editor.commit();
                // Only this path reports RESULT_OK to the caller.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                DialogUtils.showNumberNotNullWarning(activity);
            }

        }
    }

    /**
     * Compares the values stored before the save with the current fields and sends one analytics
     * event per changed field, tagged with invoiceType. A terms change is logged for every type,
     * and number and date changes use type-specific suffixes. Due date and PO changes are checked
     * only for "Invoice", and an unrecognised type logs at most the terms event.
     */
    private void trackFieldChanges(String oldInvoiceNumber,
                                   String oldInvoiceDate,
                                   String oldTerms,
                                   String oldDueDate,
                                   String oldPONumber) {
        // The number is compared trimmed, as it is saved; for example, a stored "7" and an editor
        // holding " 7 " count as unchanged.
        boolean isInvoiceNumberChanged = !oldInvoiceNumber.equals(invoiceNumberEdit.getText().toString().trim());
        boolean isInvoiceDateChanged = !oldInvoiceDate.equals(invoiceDate);
        boolean isTermsChanged = !oldTerms.equals(terms);
        if (isTermsChanged) {
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_TERMS");
        }
        if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
            if (isInvoiceNumberChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_CMNUMBER");
            }
            if (isInvoiceDateChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_CMTDATE");
            }
        } else if ("Invoice".equals(invoiceType)) {
            if (isInvoiceNumberChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_INVNUMBER");
            }
            if (isInvoiceDateChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_INVDATE");
            }
            // Due date and PO are compared only for invoices, matching the rows that initView
            // leaves visible for them.
            boolean isDueDateChanged = !oldDueDate.equals(dueDate);
            if (isDueDateChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_DUEDATE");
            }
            boolean isPONumberChanged = !oldPONumber.equals(poNumberEdit.getText().toString().trim());
            if (isPONumberChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_PONUMBER");
            }
        } else if ("Estimates".equals(invoiceType)) {
            if (isInvoiceNumberChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_ESTNUMBER");
            }
            if (isInvoiceDateChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_ESTTDATE");
            }

        } else if ("Purchase Orders".equals(invoiceType)) {
            // A purchase order's number change uses the "_DETAILS_PONUMBER" suffix, which an
            // invoice's PO change also uses; the invoiceType argument tells the two apart.
            if (isInvoiceNumberChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_PONUMBER");
            }
            if (isInvoiceDateChanged) {
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_DETAILS_POTDATE");
            }
        }
    }

    /**
     * Shows a spinner-style date dialog that starts at invoiceDate. On OK it updates the invoice
     * date text, string and millis, then adjusts the due date. Invoices recompute the due date
     * from the current terms, while other types only move it forward when it would fall before the
     * new date. There is no cancel button, and dismissing the dialog any other way changes
     * nothing.
     */
    @SuppressLint("InflateParams")
    private void showInvoiceDatePicker(TextView v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder
                (activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().
                inflate(R.layout.dialog_termslayout, null);
        final TextView v1 = v;
        final DatePicker datePicker = (DatePicker) linearLayout
                .findViewById(R.id.terms_datepiker1);
        // Hiding the calendar view leaves only the spinners, and blocking descendant focus keeps
        // their text fields from taking focus and raising the keyboard.
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar dd = Calendar.getInstance();
        dd.setTime(AppUtils.parseDate(invoiceDate));
        datePicker.init(dd.get(Calendar.YEAR), dd.get(Calendar.MONTH),
                dd.get(Calendar.DAY_OF_MONTH), null);

        alertDialog.setView(linearLayout);
        alertDialog.setPositiveButton
                (activity.getResources().getString(R.string.textview_button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Calendar.getInstance starts at the current time and only year,
                                // month and day are replaced, so the stored millis carry the
                                // current time of day.
                                Calendar custom = Calendar.getInstance();
                                custom.set(datePicker.getYear(), datePicker.getMonth(),
                                        datePicker.getDayOfMonth());
                                v1.setText(AppUtils.formatDisplayDate(custom.getTime(), preferences.getInt("Date_formatIndex", 5)));
                                invoiceDate = AppUtils.formatDate(custom.getTime());
                                invoiceDateMillis = custom.getTimeInMillis();

                                if ("Invoice".equals(preferences.getString("invoiceType", ""))) {
                                    Calendar ddc = Calendar.getInstance();
                                    ddc.set(datePicker.getYear(), datePicker.getMonth(),
                                            datePicker.getDayOfMonth());
                                    // Finds the index of the shown terms label in the invoice
                                    // terms list, with the last match winning. When no label
                                    // matches, the index stays -1 and is passed on as is.
                                    int terms = -1;
                                    for (int i = 0; i < AppUtils.getInvoiceTerms(activity).length; i++) {
                                        if (termsText.getText().toString()
                                                .equals(AppUtils.getInvoiceTerms(activity)[i])) {
                                            terms = i;
                                        }
                                    }
                                    // Calendar is lenient by default, so adding days past the
                                    // month end rolls over; for example, 25 January plus 30 days
                                    // gives 24 February.
                                    ddc.set(Calendar.DAY_OF_MONTH, ddc.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(terms));
                                    dueText.setText(AppUtils.formatDisplayDate(ddc.getTime(), preferences.getInt("Date_formatIndex", 5)));
                                    dueDate = AppUtils.formatDate(ddc.getTime());
                                    dueDateMillis = ddc.getTimeInMillis();
                                } else if ("Estimates".equals(preferences.getString("invoiceType", ""))
                                        || "Purchase Orders".equals(preferences.getString("invoiceType", ""))
                                        || "Credit Memos".equals(preferences.getString("invoiceType", ""))
                                        || "CreditMemos".equals(preferences.getString("invoiceType", ""))) {
                                    Calendar ddc = Calendar.getInstance();
                                    ddc.set(datePicker.getYear(), datePicker.getMonth(),
                                            datePicker.getDayOfMonth());

                                    // For these types the due row is hidden, but dueDate is still
                                    // kept at or after the invoice date. The current due date is
                                    // parsed back from its display text using the same format
                                    // index.
                                    String dueString = dueText.getText().toString();
                                    Calendar termsDate = Calendar.getInstance();
                                    termsDate.setTime(AppUtils.parseDisplayDate(dueString, preferences.getInt("Date_formatIndex", 5)));
                                    // Only a due date earlier than the new invoice date is
                                    // replaced. For example, a new date of 10 March with a due
                                    // date of 5 March moves the due date to 10 March, while a due
                                    // date of 20 March stays.
                                    if (ddc.getTimeInMillis() > termsDate.getTimeInMillis()) {
                                        dueText.setText(AppUtils.formatDisplayDate(custom.getTime(), preferences.getInt("Date_formatIndex", 5)));
                                        dueDate = AppUtils.formatDate(custom.getTime());
                                        dueDateMillis = custom.getTimeInMillis();
                                    }
                                }
                                dialog.cancel();
                            }
                        });
        AlertDialog ad = alertDialog.create();
        ad.show();
    }

    /**
     * Shows the same date dialog starting at dueDate. On OK, picking a date other than the one it
     * opened with switches the terms to the last entry of the type's terms list. The chosen date
     * then becomes the due date unless it falls before the invoice date.
     */
    @SuppressLint("InflateParams")
    private void showDueDatePicker(TextView v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder
                (activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LinearLayout linearLayout = (LinearLayout) getLayoutInflater().
                inflate(R.layout.dialog_termslayout, null);
        final TextView v1 = v;
        final DatePicker datePicker = (DatePicker) linearLayout
                .findViewById(R.id.terms_datepiker1);
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar dd = Calendar.getInstance();
        dd.setTime(AppUtils.parseDate(dueDate));
        // This is a reference to the opening date, not a copy; nothing changes dd afterwards, so
        // it still holds the opening date when OK is tapped.
        final Calendar originalDate = dd;
        datePicker.init(dd.get(Calendar.YEAR), dd.get(Calendar.MONTH),
                dd.get(Calendar.DAY_OF_MONTH), null);

        alertDialog.setView(linearLayout);
        alertDialog.setPositiveButton(getResources().getString(R.string.textview_button_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if ("Invoice".equals(preferences.getString("invoiceType", ""))) {
                            Calendar custom = Calendar.getInstance();
                            custom.set(datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth());
                            // Compares year, month and day only, so confirming the same date the
                            // dialog opened with keeps the current terms.
                            if (!(datePicker.getYear() == originalDate.get(Calendar.YEAR) &&
                                    datePicker.getMonth() == originalDate.get(Calendar.MONTH) &&
                                    datePicker.getDayOfMonth() == originalDate.get(Calendar.DAY_OF_MONTH))) {
                                // The label becomes the last entry of the invoice terms list, and
                                // terms becomes that entry's stored value.
                                termsText.setText(AppUtils.getInvoiceTerms(activity)[AppUtils.getInvoiceTerms(activity).length - 1]);
                                terms = AppUtils.getInvoiceTermsValue(activity, AppUtils.getInvoiceTerms(activity)[AppUtils.getInvoiceTerms(activity).length - 1]);
                            }
                            Calendar newdate = Calendar.getInstance();
                            newdate.set(datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth());

                            Calendar originalss = Calendar.getInstance();
                            originalss.setTime(AppUtils.parseDate(invoiceDate));
                            // a due date before the invoice date falls back to the invoice date
                            if ((newdate.getTimeInMillis() <= originalss.getTimeInMillis())
                                    && newdate.getTimeInMillis() != originalss.getTimeInMillis()) {
                                // The two conditions amount to a strict less-than, e.g. invoice
                                // date 10 April and a picked 3 April; the fallback copies the
                                // invoice date's text, string and millis together so all three
                                // stay in step.
                                v1.setText(invoiceDateText.getText().toString());
                                dueDate = invoiceDate;
                                dueDateMillis = invoiceDateMillis;
                            } else {
                                v1.setText(AppUtils.formatDisplayDate(custom.getTime(), preferences.getInt("Date_formatIndex", 5)));
                                dueDate = AppUtils.formatDate(custom.getTime());
                                dueDateMillis = custom.getTimeInMillis();
                            }
                        } else if ("Estimates".equals(preferences.getString("invoiceType", ""))
                                || "Purchase Orders".equals(preferences.getString("invoiceType", ""))
                                || "Credit Memos".equals(preferences.getString("invoiceType", ""))
                                || "CreditMemos".equals(preferences.getString("invoiceType", ""))) {
                            // Same rules as the invoice branch, using the estimate terms list and
                            // its stored values.
                            Calendar custom = Calendar.getInstance();
                            custom.set(datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth());
                            if (!(datePicker.getYear() == originalDate.get(Calendar.YEAR) &&
                                    datePicker.getMonth() == originalDate.get(Calendar.MONTH) &&
                                    datePicker.getDayOfMonth() == originalDate.get(Calendar.DAY_OF_MONTH))) {
                                termsText.setText(AppUtils.getEstimateTerms(activity)[AppUtils.getEstimateTerms(activity).length - 1]);
                                terms = AppUtils.getEstimateTermsValue(activity, AppUtils.getEstimateTerms(activity)[AppUtils.getEstimateTerms(activity).length - 1]);
                            }
                            Calendar newdate = Calendar.getInstance();
                            newdate.set(datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth());

                            Calendar originalss = Calendar.getInstance();
                            originalss.setTime(AppUtils.parseDate(invoiceDate));
                            if ((newdate.getTimeInMillis() <= originalss.getTimeInMillis())
                                    && newdate.getTimeInMillis() != originalss.getTimeInMillis()) {
                                v1.setText(invoiceDateText.getText().toString());
                                dueDate = invoiceDate;
                                dueDateMillis = invoiceDateMillis;
                            } else {
                                v1.setText(AppUtils.formatDisplayDate(custom.getTime(), preferences.getInt("Date_formatIndex", 5)));
                                dueDate = AppUtils.formatDate(custom.getTime());
                                dueDateMillis = custom.getTimeInMillis();
                            }
                        }
                        dialog.cancel();
                    }
                });
        AlertDialog ad = alertDialog.create();
        ad.show();
    }

    /**
     * Shows a wheel of estimate terms labels with the currently shown label preselected. On OK it
     * stores the chosen label and its value and leaves the due date alone; only the invoice terms
     * picker recomputes it.
     */
    @SuppressLint("InflateParams")
    public void showEstimateTermsPicker() {
        // The last match wins. If no label matches, -1 reaches setValue, and with wrapping off the
        // picker clamps it to the first entry.
        int selectedIndex = -1;
        for (int i = 0; i < AppUtils.getEstimateTerms(activity).length; i++) {
            if (AppUtils.getEstimateTerms(activity)[i].equals(termsText.getText().toString())) {
                selectedIndex = i;
            }
        }
        pickerLayout = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.setting_month_1, null);
        numberPicker = (NumberPicker) pickerLayout
                .findViewById(R.id.number_sound_1);
        numberPicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setDisplayedValues(AppUtils.getEstimateTerms(activity));
        // The wheel runs from 0 to the list length minus one, so getValue indexes straight into
        // the same label list.
        numberPicker.setMaxValue(AppUtils.getEstimateTerms(activity).length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(selectedIndex);
        // A new builder replaces the field on every open, and the OK handler reads the
        // numberPicker field, which holds the wheel of the latest dialog.
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(getResources().getString(R.string.terms));
        dialogBuilder.setIcon(null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(pickerLayout);
        dialogBuilder
                .setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(
                        getResources().getString(R.string.textview_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Label and stored value both come from the selected index,
                                // keeping termsText and terms in step.
                                termsText
                                        .setText(AppUtils.getEstimateTerms(activity)[numberPicker
                                                .getValue()]);

                                terms = AppUtils.getEstimateTermsValue(activity, AppUtils.getEstimateTerms(activity)[numberPicker.getValue()]);


                                dialog.cancel();
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Invoice counterpart of the estimate terms picker; on OK it also recomputes the due date as
     * the invoice date plus the chosen term's days.
     */
    @SuppressLint("InflateParams")
    public void showInvoiceTermsPicker() {
        int selectedIndex = -1;
        for (int i = 0; i < AppUtils.getInvoiceTerms(activity).length; i++) {
            if (AppUtils.getInvoiceTerms(activity)[i].equals(termsText.getText().toString())) {
                selectedIndex = i;
            }
        }
        pickerLayout = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.setting_month_1, null);
        numberPicker = (NumberPicker) pickerLayout
                .findViewById(R.id.number_sound_1);
        numberPicker
                .setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setDisplayedValues(AppUtils.getInvoiceTerms(activity));
        numberPicker.setMaxValue(AppUtils.getInvoiceTerms(activity).length - 1);
        numberPicker.setMinValue(0);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(selectedIndex);
        dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(getResources().getString(R.string.terms));
        dialogBuilder.setIcon(null);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(pickerLayout);
        dialogBuilder
                .setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(
                        getResources().getString(R.string.textview_button_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                termsText
                                        .setText(AppUtils.getInvoiceTerms(activity)[numberPicker
                                                .getValue()]);
                                // The wheel index doubles as the term index for getTermDays, and
                                // the base date is the stored invoiceDate string, not the shown
                                // text.
                                terms = AppUtils.getInvoiceTermsValue(activity, AppUtils.getInvoiceTerms(activity)[numberPicker.getValue()]);
                                Calendar customTerms = Calendar.getInstance();
                                customTerms.setTime(AppUtils.parseDate(invoiceDate));
                                // Lenient Calendar rolls day overflow into later months and years;
                                // for example, 20 December plus 15 days gives 4 January of the
                                // next year.
                                customTerms.set(Calendar.DAY_OF_MONTH,
                                        customTerms.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(numberPicker.getValue()));


                                // Copies only year, month and day into a fresh Calendar, which
                                // keeps the current time of day, before formatting the display
                                // text and the stored string.
                                Calendar ddc = Calendar.getInstance();
                                ddc.set(customTerms.get(Calendar.YEAR), customTerms.get(Calendar.MONTH),
                                        customTerms.get(Calendar.DAY_OF_MONTH));
                                dueText.setText(AppUtils.formatDisplayDate(ddc.getTime(), preferences.getInt("Date_formatIndex", 5)));
                                dueDate = AppUtils.formatDate(ddc.getTime());
                                dialog.cancel();
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves through the same path as the close button, which finishes only when
        // saving succeeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDetails();
            // Returning true consumes the key, so the default back handling never closes the
            // screen; only a successful save does.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
