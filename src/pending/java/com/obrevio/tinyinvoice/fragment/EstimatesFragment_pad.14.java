package com.obrevio.tinyinvoice.fragment;

import lib.base.core.data.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Pad screen for the document list and the currently open document. Document type, dates, terms
 * and number are read from SharedPreferences, under the "copy..." keys when
 * "current_invoice_isCopy" is set and the plain keys otherwise.
 */
public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    private InvoiceDatabase dbHelper;
    private static FragmentActivity activity;
    private static MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();
    private boolean clientSelected = false;
    private ClientDao client;

    private LinearLayout taxLayout;
    private LinearLayout billingLayout;
    private RelativeLayout balanceLayout;
    private TextView billingAddress1Text;
    private TextView billingAddress2Text;
    private TextView billingAddress3Text;
    private ImageView avatarImage;
    private LinearLayout headerLayout;

    private String invoiceType;
    private TextView companyNameText;

    public boolean editable = false;
    private Integer flag = 0;
    private String status = "";
    private double balanceDue = 0d;
    private ImageView imageView;
    private TextView balanceDueText;
    private TextView headerText;
    private TextView amountValueText;
    private ProgressBar loadingBar;
    private boolean isEditing = false;
    private ArrayList<PayHistoryDao> payHistories;
    private int editState = 1;
    private double totalMoney = 0d;
    private double paidAmount = 0d;
    private TextView amountPaidText;
    private String invoiceSign = "";
    private double creditMoney = 0d;
    private double withHoldingMoney = 0d;
    private String clientCompanyName = "";
    private String billingArea = "";
    private String billingCity = "";
    private String billingCountry = "";
    private TextView dateSummaryText;
    private TextView clientSummaryText;
    private String clientName2 = "";
    private String clientCountry = "";
    private String clientCompany = "";
    private String clientNotes = "";
    private TextView emptyText;
    private RelativeLayout emptyView;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout3;
    private TextView addItemText;
    private TextView statusText;
    private String savedInvoiceId;
    private String sortDate;
    private TextView addClientText;
    private ImageView clientImage;
    private TextView dueText;
    private TextView invoiceNumView;
    private TextView totalText;
    private TextView clientText;
    private String paymentTerms;
    private Integer isSent;
    private String createDate;
    private String dueDate;
    private double shippingMoney = 0d;

    private String clientName;
    private String clientId;

    private String invoiceId;
    private SwipeMenuRecyclerView estimatesList;
    private SwipeMenuRecyclerView extraList;
    private EstimatesAdapter_pad1 estimatesAdapter;

    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    private InvoiceListAdapter listAdapter;
    private TextView balanceText2;
    public static File tempFile;



    public void refreshInvoiceInfo() {
        if (prefs.getBoolean("current_invoice_isCopy", false)){
            sortDate = prefs.getString("copySortDate", "");
            invoiceSign = prefs.getString("copyinvoiceSgin", "");
            invoiceNumView.setText(prefs.getString("copyInvoice_info_number", ""));
        }else {
            sortDate = prefs.getString("sortDate", "");
            invoiceSign = prefs.getString("invoiceSgin", "");
            invoiceNumView.setText(prefs.getString("invoice_info_number", ""));
        }

        payHistories.clear();
        if ("Invoice".equals(invoiceType)) {

            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");

            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }
            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate),
                    prefs.getInt("Date_formatIndex", 5)));

            // Compare due date with today in whole days
            Calendar duecal = Calendar.getInstance();
            duecal.setTime(AppUtils.parseDate(dueDate));
            Calendar today = Calendar.getInstance();
            if (duecal.getTimeInMillis() > today.getTimeInMillis()) {

                // Both times are turned into whole days since the epoch by integer division (ms /
                // 3600 / 24 / 1000), and the day counts are subtracted. For example, a due time 30
                // hours ahead of now gives 1 when now is late in the day, but can give 2 when the
                // two instants fall on different day boundaries. Days are counted in UTC, not in
                // local time.
                if (duecal.getTimeInMillis() / 3600 / 24 / 1000
                        - today.getTimeInMillis() / 3600 / 24 / 1000 == 1) {

                    clientText.setText(activity.getResources().getString(R.string.textview_tomorrow));

                } else if (duecal.getTimeInMillis() / 3600 / 24 / 1000
                        - today.getTimeInMillis() / 3600 / 24 / 1000 == 0) {

                    clientText.setText(activity.getResources().getString(R.string.textview_today));

                } else {

                    clientText.setText(activity.getResources().getString(R.string.textview_duein) + " "
                            + (duecal.getTimeInMillis() / 3600 / 24 / 1000
                            - today.getTimeInMillis() / 3600 / 24 / 1000) + " "
                            + activity.getResources().getString(R.string.textview_days));

                }

                status = "Draft";
            } else if (duecal.getTimeInMillis() == today.getTimeInMillis()) {
                clientText.setText(activity.getResources().getString(R.string.textview_today));
                status = "Draft";
            } else {
                // Past due: a day difference of 1 shows "yesterday" and marks the invoice Overdue.
                // A difference of 0 means earlier the same UTC day, so the invoice stays Draft.
                if (today.getTimeInMillis() / 3600 / 24 / 1000 - duecal.getTimeInMillis() / 3600 / 24 / 1000 == 1) {
                    clientText.setText(activity.getResources().getString(R.string.textview_yesterday));
                    status = "Overdue";
                } else if (today.getTimeInMillis() / 3600 / 24 / 1000 - duecal.getTimeInMillis() / 3600 / 24 / 1000
                        == 0) {
                    clientText.setText(activity.getResources().getString(R.string.textview_today));
                    status = "Draft";
                } else {
                    clientText.setText(activity.getResources().getString(R.string.textview_overdueby) + " "
                            + (today.getTimeInMillis() / 3600 / 24 / 1000 - duecal.getTimeInMillis() / 3600 / 24 / 1000)
                            + " " + activity.getResources().getString(R.string.textview_days));
                    status = "Overdue";

                }
            }
            payHistories.clear();
            // Paid amount is the sum of this invoice's payment records. Each currentAmount string
            // must parse as a double, or Double.valueOf throws.
            payHistories.addAll(dbHelper.getPayHistoryByInvoiceId(invoiceId));

            double payhistorymoney = 0d;
            for (int i = 0; i < payHistories.size(); i++) {

                payhistorymoney = payhistorymoney + Double.valueOf(payHistories.get(i).getCurrentAmount());
            }
            // If the stored paid amount no longer matches the payment records, the screen goes
            // into edit mode (editState 1).
            if (Double.valueOf(paidAmount) != payhistorymoney) {
                isEditing = true;
                editState = 1;
            }
            if (payhistorymoney > 0) {
                balanceLayout.setVisibility(View.VISIBLE);
            }else {
                balanceLayout.setVisibility(View.GONE);
            }
            paidAmount = Double.valueOf(AppUtils.formatDecimal(payhistorymoney));
            balanceText2.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(payhistorymoney)));

            double taxfloat = 0d;
            if (taxLayout.getVisibility() != View.GONE) {
                // When taxLayout is visible, the rounded shipping amount is subtracted from the
                // total below, as taxfloat.
                taxfloat = AppUtils.roundAmount(shippingMoney);
            }
            // Amount that should be paid = formatted total - shipping (when taxLayout is shown) -
            // credit. For example, 100.00 - 5.00 - 10.00 = 85.00. A payment of 40 then leaves a
            // balance due of 45.
            double finallyShouldPaid = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - Double.valueOf(taxfloat)
                    - Double.valueOf(creditMoney);

            balanceDue = finallyShouldPaid - Double.valueOf(paidAmount);
            // The balance is rounded before the test, so tiny floating-point leftovers don't keep
            // an invoice open.
            if (AppUtils.roundAmount(balanceDue) > 0) {
                balanceDueText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(balanceDue)));

                dueText.setVisibility(View.VISIBLE);
                // The status is written back at most once per app.isNeedUpdateStatus request, and
                // only when currentInvoiceEditStates is 0. The flag is cleared first, so the
                // setupFolderView refresh below can't write the status again.
                if (app.isNeedUpdateStatus() && prefs.getInt("currentInvoiceEditStates", 0) == 0){
                    app.setNeedUpdateStatus(false);
                    InvoiceDao invoicelastewf = new InvoiceDao();
                    invoicelastewf.setInvoiceID(invoiceId);
                    // isSent is an Integer and is unboxed here, so it must not be null at this
                    // point.
                    if (isSent == 1) {
                        invoicelastewf.setIsSent(1);
                    } else {
                        invoicelastewf.setIsSent(0);
                    }
                    invoicelastewf.setStatus(status);
                    invoicelastewf.setPaidNum(AppUtils.formatDecimal(paidAmount));
                    invoicelastewf.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                    invoicelastewf.setUpdataTag(1);
                    dbHelper.updateInvoiceStatus(invoicelastewf);
                    // The row is saved locally with updataTag 1 before it is pushed to the server.
                    SyncManager.uploadInvoices(prefs, invoicelastewf, app);
                    savedInvoiceId = "";
                    setupFolderView();
                }
            } else {
                // A zero or negative balance is treated as Paid only when logs is not empty.
                // Otherwise the header, text and status are left as they were.
                if (logs.size() > 0) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.backgroud_paid));
                    balanceDueText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(balanceDue)));

                    dueText.setVisibility(View.GONE);
                    if (app.isNeedUpdateStatus() && prefs.getInt("currentInvoiceEditStates", 0) == 0){
                        app.setNeedUpdateStatus(false);
                        InvoiceDao invoicelastewf = new InvoiceDao();
                        invoicelastewf.setInvoiceID(invoiceId);
                        invoicelastewf.setIsSent(isSent);
                        invoicelastewf.setStatus("Paid");
                        invoicelastewf.setPaidNum(AppUtils.formatDecimal(paidAmount));
                        invoicelastewf.setUpdataTag(1);
                        invoicelastewf.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                        dbHelper.updateInvoiceStatus(invoicelastewf);
                        SyncManager.uploadInvoices(prefs, invoicelastewf, app);
                        savedInvoiceId = "";
                        setupFolderView();
                    }
                    status = "Paid";
                }
            }

            // Progress percentage is paid / should-pay * 100, capped at 100. For example, 40 / 85
            // gives 47. When should-pay is 0, the double division gives Infinity or NaN, and the
            // int cast turns these into Integer.MAX_VALUE (capped to 100) or 0.
            int payprogess = (int) (Double.valueOf(paidAmount) / finallyShouldPaid * 100);
            if (payprogess > 100) {
                loadingBar.setProgress(100);
            } else {
                loadingBar.setProgress(payprogess);
            }

        } else if ("Estimates".equals(invoiceType)) {
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");

            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            // Non-invoice types have no due-date logic. Their status label is taken from the
            // payment terms string.
            status = paymentTerms;

        } else if ("Purchase Orders".equals(invoiceType)) {
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");
            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            status = paymentTerms;
        } else if ("Credit Memos".equals(invoiceType)) {
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");

            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            status = paymentTerms;

        }else if("CreditMemos".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                createDate = prefs.getString("copyInvoiceDate", "");
                dueDate = prefs.getString("copyInvoiceDue", "");
                paymentTerms = prefs.getString("copyInvoiceTerms", "");
            }else {
                createDate = prefs.getString("invoiceDate", "");
                dueDate = prefs.getString("invoiceDue", "");
                paymentTerms = prefs.getString("invoiceTerms", "");
            }

            clientText.setText("");

            addItemText.setText(AppUtils.formatDateByIndex(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            status = paymentTerms;
        }
            statusText.setText(AppUtils.getStatusLabel(activity, status));



        // The summary header is only updated while editing or when viewing a copy.
        if (editable||prefs.getBoolean("current_invoice_isCopy", false)){
            if (clientSelected) {
                clientSummaryText.setText(companyNameText.getText());
            } else {
                clientSummaryText.setText(activity.getResources().getString(R.string.unknowname));
            }

            headerText.setText(invoiceNumView.getText());
            // clientText is empty for non-invoice types, so there the summary shows only the date.
            if ("".equals(clientText.getText())) {
                dateSummaryText.setText(addItemText.getText());
            } else {
                dateSummaryText.setText(addItemText.getText() + " - " + clientText.getText());
            }
            emptyText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            amountValueText.setText(totalText.getText());
            emptyText.setText(AppUtils.getStatusLabel(activity, status));
            if ("Overdue".equals(status)) {
                emptyText.setTextColor(ContextCompat.getColor(activity, R.color.overdue));
                amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.overdue));

            } else if ("Draft".equals(status) || "Open".equals(status)) {
                emptyText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
                amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            } else if ("Paid".equals(status)) {
                emptyText.setTextColor(ContextCompat.getColor(activity, R.color.paid));
                amountValueText.setTextColor(ContextCompat.getColor(activity, R.color.paid));
            }
        }
    }


    /**
     * Copies the client's billing and shipping fields into the screen state and shows the billing
     * lines. When ischangeClient is true, it also caches the client and refreshes the invoice
     * info.
     */
    public void showClient(ClientDao client, boolean ischangeClient) {

        clientId = client.getClientDBID();
        this.client = client;
        clientSelected = true;
        clientCompanyName = client.getCompany();
        billingArea = client.getBillingAreaAddress();
        billingCity = client.getBillingCityAddress();
        billingCountry = client.getBillingCountryAddress();
        // clientName2 keeps its earlier value when the client has no shipping-to name.
        if (client.getShippingTo() != null) {
            clientName2 = client.getShippingTo();
        }
        clientCountry = client.getShippingAreaAddress();
        clientCompany = client.getShippingCityAddress();
        clientNotes = client.getShippingCounrtyAddress();

        // Recompute the due date from the client's payment terms
        if ("Invoice".equals(invoiceType) && ischangeClient && editable) {
            Calendar duedate = Calendar.getInstance();
            duedate.setTime(AppUtils.parseDate(createDate));
            paymentTerms = AppUtils.normalizeTerms(client.getTerms());
            int clienttermsindex = -1;
            // The index of the client's terms label in the terms array is found by string match.
            // It stays -1 if no label matches, and -1 is what gets passed to getTermsDays.
            for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
                if (AppUtils.getTermsLabel(activity, paymentTerms).equals(AppUtils.getTermsArray(activity)[i])){
                    clienttermsindex = i;
                }
            }
            // Adding days past the end of the month through DAY_OF_MONTH relies on lenient
            // Calendar rolling. For example, Jan 25 + 30 days becomes Feb 24.
            duedate.set(Calendar.DAY_OF_MONTH, duedate.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermsDays(clienttermsindex));
            if (prefs.getBoolean("current_invoice_isCopy", false)){
                prefsEditor.putString("copyInvoiceTerms", paymentTerms);
                prefsEditor.putString("copyInvoiceDue", AppUtils.formatDate(duedate.getTime()));
            }else {
                prefsEditor.putString("invoiceTerms", paymentTerms);
                prefsEditor.putString("invoiceDue", AppUtils.formatDate(duedate.getTime()));
            }

            // commit() writes synchronously, so refreshInvoiceInfo, which reads these keys, sees
            // the new due date.
            prefsEditor.commit();
        }

        app.setClientEmail(client.getEmail());
        companyNameText.setText(client.getCompany());
        companyNameText.setTextSize(20);

        // Each billing line is hidden and cleared when it is empty or null. The equals check is
        // done on the literal, so a null value does not throw.
        if ("".equals(client.getBillingAreaAddress()) || client.getBillingAreaAddress() == null) {
            billingAddress1Text.setVisibility(View.GONE);
            billingAddress1Text.setText("");
        } else {
            billingAddress1Text.setVisibility(View.VISIBLE);
            billingAddress1Text.setText(client.getBillingAreaAddress());
        }

        if ("".equals(client.getBillingCityAddress()) || client.getBillingCityAddress() == null) {
            billingAddress2Text.setVisibility(View.GONE);
            billingAddress2Text.setText("");
        } else {

            billingAddress2Text.setVisibility(View.VISIBLE);
            billingAddress2Text.setText(client.getBillingCityAddress());
        }

        if ("".equals(client.getBillingCountryAddress()) || client.getBillingCountryAddress() == null) {
            billingAddress3Text.setVisibility(View.GONE);
            billingAddress3Text.setText("");
        } else {

            billingAddress3Text.setVisibility(View.VISIBLE);
            billingAddress3Text.setText(client.getBillingCountryAddress());
        }



        clientImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.invoiceclient_you_pad));

        if (ischangeClient) {
            // Only the first ClientDao seen for an id is cached; later objects with the same id do
            // not replace it.
            if (!clientMap.containsKey(client.getClientDBID())){
                clientMap.put(client.getClientDBID(), client);
            }
            refreshInvoiceInfo();
        }

    }




    /**
     * Calls h() on each swipe list that exists. Either list may be null.
     */
    public void closeSwipeMenus() {
        if (estimatesList != null) {
            estimatesList.h();
        }
        if (extraList != null) {
            extraList.h();
        }
    }


    /**
     * True right after the credit field gains focus, so that the next keystroke replaces the old
     * text instead of appending to it.
     */
    boolean creditFocused;
    @SuppressLint("InflateParams")
    public void showCreditDialog() {

        View creditRate_View = activity.getLayoutInflater().inflate(R.layout.newinvoice_creditrate_dialog, null);
        final EditText creditEdit = (EditText) creditRate_View.findViewById(R.id.creditrate_edittext);

        creditEdit.setHint("0.00");
        if (Double.valueOf(creditMoney) != 0) {
            creditEdit.setText(AppUtils.formatDecimal(creditMoney));
        }

        creditEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the current value moves into the hint and the field is cleared. On
                // blur, an empty field gets the hint back, so leaving the field without typing
                // keeps the old value.
                if (hasFocus) {
                    creditFocused = true;
                    if (!"".equals(creditEdit.getText().toString().trim())) {
                        creditEdit.setHint(creditEdit.getText().toString());
                    } else {
                        creditEdit.setHint("0.0");
                    }
                    creditEdit.setText("");
                    creditEdit.setSelection(creditEdit.getText().toString().trim().length());
                } else {
                    creditFocused = false;
                    if ("".equals(creditEdit.getText().toString().trim())) {
                        creditEdit.setText(creditEdit.getHint().toString());
                    }
                }
            }
        });

        creditEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

                // The cursor is kept at the end, because the filter below only ever looks at and
                // removes the last character.
                Selection.setSelection(arg0, arg0.length());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

                if (creditFocused) {
                    // First key after focus replaces the previous value
                    creditFocused = false;
                    if (paramCharSequence.length() > 0) {
                        // The last character is assumed to be the newly typed key. Changing the
                        // text fires this watcher again, now with creditFocused false.
                        String newStr = paramCharSequence.subSequence(paramCharSequence.length() - 1,
                                paramCharSequence.length()).toString();

                        creditEdit.setText(newStr);
                        creditEdit.setSelection(creditEdit.getText().toString().length());
                    }
                } else {
                    if (paramCharSequence.length() != 0) {
                        // Accept only digits and a decimal point
                        String newStr = paramCharSequence.subSequence(paramCharSequence.length() - 1,
                                paramCharSequence.length()).toString();
                        if (newStr.equals("1") || newStr.equals("2") || newStr.equals("3")
                                || newStr.equals("4") || newStr.equals("5") || newStr.equals("6")
                                || newStr.equals("7") || newStr.equals("8") || newStr.equals("9")
                                || newStr.equals("0") || newStr.equals(".")) {

                            // A leading "." becomes "0.".
                            if (paramCharSequence.subSequence(0, 1).toString().equals(".")) {

                                creditEdit.setText("0.");
                            } else {

                                // Input with more than 2 decimal places, or input that doesn't
                                // parse (for example "1.2."), loses its last character.
                                if (AppUtils.checkDecimalPlaces(paramCharSequence, 2)) {
                                    try {
                                        Double.parseDouble(paramCharSequence.toString());

                                    } catch (Exception e) {

                                        CharSequence substring = paramCharSequence.subSequence(0,
                                                paramCharSequence.length() - 1);
                                        creditEdit.setText(substring);
                                    }

                                } else {
                                    CharSequence substring = paramCharSequence.subSequence(0,
                                            paramCharSequence.length() - 1);
                                    creditEdit.setText(substring);
                                }
                            }

                        } else {
                            // A non-numeric character is dropped. If it is the only character, the
                            // field is cleared.
                            if (paramCharSequence.length() == 1) {
                                creditEdit.setText("");
                            } else {
                                creditEdit.setText(paramCharSequence.subSequence(0, paramCharSequence.length() - 1));
                            }
                        }
                    }
                }

            }
        });
        creditEdit.requestFocus();
        DialogUtils.showKeyboard(creditEdit);
        AlertDialog.Builder editNameDialog = new AlertDialog.Builder(activity);
        editNameDialog.setTitle(activity.getResources().getString(R.string.credits)).setView(creditRate_View)
                .setPositiveButton(activity.getResources().getString(R.string.textview_button_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty field falls back to the hint, which holds either the
                                // previous value or a placeholder. The field is therefore normally
                                // not empty when it is parsed below.
                                if (creditEdit.getText().toString().trim().equals("")) {
                                    creditEdit.setText(creditEdit.getHint().toString());
                                }
                                if ((creditEdit.getText().toString().trim()).equals("")) {
                                    creditMoney = 0d;
                                    amountPaidText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), "0.00"));
                                } else {
                                    // Double.valueOf will throw if the text is just "." or
                                    // otherwise does not parse.
                                    creditMoney = Double.valueOf(creditEdit.getText().toString().trim());
                                    amountPaidText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                            AppUtils.formatAmount(creditMoney)));
                                }
                                // Totals are recomputed before the invoice info, because the
                                // balance there reads creditMoney and totalMoney.
                                updateTotals();
                                refreshInvoiceInfo();
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        Dialog editNameDl = editNameDialog.create();
        editNameDl.show();

    }

}
