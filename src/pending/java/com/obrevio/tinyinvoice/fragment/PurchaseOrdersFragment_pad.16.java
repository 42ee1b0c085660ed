package com.obrevio.tinyinvoice.fragment;

import common.base.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener,Handler.Callback,
                                                          SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    private static FragmentActivity activity;
    public static File exportFile;
    private String dueDate;
    private Integer sentFlag;
    private String invoiceType;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout headerLayout;
    private TextView invoiceNumberView;
    private String invoiceTerms;
    private TextView dueView;
    private String clientDbId;
    private String createDate;
    private String sortDate;
    private TextView statusText;
    private String whoHas;
    private String invoiceId;
    private LinearLayout withholdingLayout;
    private TextView dateView;
    private TextView emptyTextView;
    private String inCompanys;
    private TextView discountTotalView;
    private String savedInvoiceId;
    private TextView dateRangeView;
    private ImageView clientImage;
    private TextView summaryNumberView;
    private TextView companyNameView;
    private TextView totalText;
    private TextView billingAreaView;
    private TextView creditAmountText;
    private TextView billingCityView;
    private ImageView signatureImage;
    private TextView billingCountryView;
    private RelativeLayout creditLayout2;
    private ClientDao client;
    private TextView balanceDueLabelView;
    private LinearLayout itemsLayout;
    private RelativeLayout itemEditContainer;
    private ProgressBar progressBar2;
    private TextView dueDateLabel;
    private InvoiceListAdapter invoiceAdapter;
    private LinearLayout bottomLayout3;
    private TextView totalView;
    private TextView balanceView2;
    private SwipeMenuRecyclerView invoiceRecycler;
    private TextView balanceDueView;
    private SwipeMenuRecyclerView estimateRecycler;
    private LinearLayout clientBillingLayout;
    private InvoiceDatabase database;
    private SharedPreferences prefs;
    private ImageView backgroundImage;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    private Integer fieldIndex = 0;
    private String status = "";
    private double balanceDue = 0.0;
    private double totalMoney = 0.0;
    private double paidAmount = 0.0;
    private String invoiceSign = "";
    private double creditMoney = 0.0;
    private double withHoldingMoney = 0.0;
    private String clientCompanyName2 = "";
    private String clientAddress1 = "";
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String invoicePrefix2 = "";
    private String clientShippingArea = "";
    private String clientShippingCity = "";
    private String clientShippingCountry = "";
    private double shippingMoney = 0.0;
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private boolean hasClient = false;
    private boolean isLoading = false;
    private int pageIndex = 1;
    public boolean isBatchMode = false;
    private ArrayList<PayHistoryDao> payHistories;
    boolean isFocusedForEdit;


    public void updateInvoiceViews() {
        if (prefs.getBoolean("current_invoice_isCopy",false)){
            sortDate = prefs.getString("copySortDate","");
            invoiceSign = prefs.getString("copyinvoiceSgin", "");
            invoiceNumberView.setText(prefs.getString("copyInvoice_info_number",""));
        }else {
            sortDate = prefs.getString("sortDate","");
            invoiceSign = prefs.getString("invoiceSgin", "");
            invoiceNumberView.setText(prefs.getString("invoice_info_number",""));
        }

        payHistories.clear();

        if("Invoice".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }

            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));
            // Compare the due date with now in whole days
            Calendar createCal = Calendar.getInstance();
            createCal.setTime(AppUtils.parseDate(dueDate));
            Calendar todayCal = Calendar.getInstance();
            // The first branch covers due times later than now. Because whole days are compared, a
            // due time later today gives l = 0 and shows "today", and the status stays Draft.
            if (createCal.getTimeInMillis()>todayCal.getTimeInMillis()){
                // Day numbers come from dividing epoch millis by 86,400,000 (3600*24*1000), so
                // both sides are whole UTC days since the epoch. A due date of 10:00 tomorrow
                // against 09:00 today gives l = 1, which shows "tomorrow".
                long l =(createCal.getTimeInMillis()/3600)/24/1000-(todayCal.getTimeInMillis()/3600)/24/1000;
                if (l==1){
                    dueView.setText(activity.getResources().getString(R.string.textview_tomorrow));
                }else if (l==0){
                    dueView.setText(activity.getResources().getString(R.string.textview_today));
                }else {
                    dueView.setText(activity.getResources().getString(R.string.textview_duein)+" " +l+" "+activity.getResources().getString(R.string.textview_days));
                }
                status = "Draft";
            }else if (createCal.getTimeInMillis()==todayCal.getTimeInMillis()){
                dueView.setText(activity.getResources().getString(R.string.textview_today));
                status = "Draft";
            }else if ((todayCal.getTimeInMillis() / 3600) / 24/1000 - (createCal.getTimeInMillis() / 3600) / 24/1000 == 1) {
                dueView.setText(activity.getResources().getString(R.string.textview_yesterday));
                status = "Overdue";
            } else if ((todayCal.getTimeInMillis() / 3600) / 24/1000 - (createCal.getTimeInMillis() / 3600) / 24/1000 == 0) {
                dueView.setText(activity.getResources().getString(R.string.textview_today));
                status = "Draft";
            } else {
                // The day gap is at least 2 here. For example, a due date three UTC days back
                // shows "overdue by 3 days".
                long l = (todayCal.getTimeInMillis() / 3600) / 24/1000 - (createCal.getTimeInMillis() / 3600) / 24/1000;
                dueView.setText(activity.getResources().getString(R.string.textview_overdueby)+" " +l+" "+activity.getResources().getString(R.string.textview_days));
                status = "Overdue";
            }

            payHistories.clear();
            payHistories.addAll(database.getPayHistories(invoiceId));
            // This local sum shadows the field this.paidAmount. The field still holds the previous
            // total, so the comparison below can spot a changed payment sum.
            double paidAmount = 0;
            for (int i = 0; i < payHistories.size(); i++) {
                paidAmount = paidAmount + Double.valueOf(payHistories.get(i).getCurrentAmount());
            }
            // When the summed payments differ from the last known total, pageIndex goes back to 1
            // and isLoading is set, so paging starts over from the first page.
            if (Double.valueOf(this.paidAmount) != paidAmount) {
                isLoading = true;
                pageIndex = 1;
            }
            if (paidAmount>0){
                creditLayout2.setVisibility(View.VISIBLE);
            }else {
                creditLayout2.setVisibility(View.GONE);
            }

            // The field is stored at formatDecimal precision, so both balanceDue and the progress
            // ratio below use the rounded paid amount, not the raw sum.
            this.paidAmount = Double.valueOf(AppUtils.formatDecimal(Double.valueOf(paidAmount)));
            balanceView2.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount((Double.valueOf(paidAmount)))));
            double withHolding = 0;
            // Withholding only counts toward the balance while its row is shown. A hidden
            // withholding layout means the stored withHoldingMoney is ignored.
            if(withholdingLayout.getVisibility()==View.GONE){
                withHolding = 0;
            }else {
                withHolding = AppUtils.roundAmount(withHoldingMoney);
            }
            // Net amount due = total - withholding - credit. For example, total 100.00,
            // withholding 5.00 and credit 10.00 give 85.00; with 30.00 paid, balanceDue is 55.00.
            double withhol=   Double.valueOf(AppUtils.formatDecimal(Double.valueOf(totalMoney))) - withHolding - Double.valueOf(creditMoney);
            balanceDue = withhol - this.paidAmount;

            // The rounded balance decides the branch, so a tiny leftover such as 0.004 counts as
            // nothing outstanding.
            if (AppUtils.roundAmount(balanceDue) > 0) {
                balanceDueView.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
                balanceDueLabelView.setVisibility(View.VISIBLE);
                // Store the recalculated status when the application flags the invoice as changed
                if (app.isInvoiceChanged()){
                    app.setInvoiceChanged(false);
                    InvoiceDao invoiceDao =new InvoiceDao();
                    invoiceDao.setInvoiceID(invoiceId);
                    // Any sentFlag other than 1 is stored as 0 here. The Paid branch below stores
                    // sentFlag as it is.
                    if (sentFlag==1){
                        invoiceDao.setIsSent(1);
                    }else {
                        invoiceDao.setIsSent(0);
                    }
                    invoiceDao.setStatus(status);
                    invoiceDao.setPaidNum(AppUtils.formatDecimal(this.paidAmount));
                    invoiceDao.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                    // Update tag 1 marks the row for upload by the sync step that follows.
                    invoiceDao.setUpdataTag(1);
                    database.updateInvoice(invoiceDao);
                    SyncManager.syncInvoice(prefs, invoiceDao, app);

                    // savedInvoiceId is cleared before updateFolderViews so that the folder lists
                    // are rebuilt with the new status.
                    savedInvoiceId = "";
                    updateFolderViews();
                }

            } else {
                // With no balance left, the invoice is shown as Paid only when logs has entries.
                // Otherwise the Draft/Overdue status from the date check stays in place.
                if (logs.size() > 0) {
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.backgroud_paid));
                    balanceDueView.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(balanceDue))));
                    balanceDueLabelView.setVisibility(View.GONE);
                    status = "Paid";

                    if (app.isInvoiceChanged()){
                        app.setInvoiceChanged(false);
                        InvoiceDao invoiceDao =new InvoiceDao();
                        invoiceDao.setInvoiceID(invoiceId);
                        invoiceDao.setIsSent(sentFlag);
                        invoiceDao.setStatus("Paid");
                        invoiceDao.setPaidNum(AppUtils.formatDecimal(this.paidAmount));
                        invoiceDao.setBalanceDue(AppUtils.formatDecimal(balanceDue));
                        invoiceDao.setUpdataTag(1);
                        database.updateInvoice(invoiceDao);
                        SyncManager.syncInvoice(prefs, invoiceDao, app);

                        savedInvoiceId = "";
                        updateFolderViews();
                    }
                }

            }
            // This is the paid share of the net amount in percent, capped at 100. For example, 30
            // paid of 85 gives 35. If the net amount is 0, the division gives Infinity or NaN, and
            // the int cast turns these into Integer.MAX_VALUE (capped to 100) or 0.
            int i = (int) ((Double.valueOf(this.paidAmount) / withhol) * 100);
            if (i > 100) {
                progressBar2.setProgress(100);
            } else {
                progressBar2.setProgress(i);
            }

        }else if ("Estimates".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }
            dueView.setText("");
            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));

            // For estimates, purchase orders and credit memos, the terms string is used as the
            // status, and no due-date text is shown.
            status = invoiceTerms;

        }else if ("Purchase Orders".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }
            dueView.setText("");

            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));

            status = invoiceTerms;

        }else if ("Credit Memos".equals(invoiceType)||"CreditMemos".equals(invoiceType)){
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                createDate = prefs.getString("copyInvoiceDate","");
                dueDate = prefs.getString("copyInvoiceDue","");
                invoiceTerms=prefs.getString("copyInvoiceTerms","");
            }else {
                createDate = prefs.getString("invoiceDate","");
                dueDate = prefs.getString("invoiceDue","");
                invoiceTerms=prefs.getString("invoiceTerms","");
            }
            dueView.setText("");

            dateView.setText(AppUtils.formatDate(AppUtils.parseDate(createDate), prefs.getInt("Date_formatIndex", 5)));

            status = invoiceTerms;
        }

        statusText.setText(AppUtils.getStatusText(activity, status));

        // The summary row is filled only in batch mode or when a copy is being edited. It reuses
        // text already set on the detail views, so it must run after them.
        if (isBatchMode||prefs.getBoolean("current_invoice_isCopy",false)){
            if (hasClient){
                totalText.setText(companyNameView.getText());
            }else {
                totalText.setText(activity.getResources().getString(R.string.unknowname));
            }
            summaryNumberView.setText(invoiceNumberView.getText());
            // An empty due text, as set for non-invoice types, shows only the date and no range.
            if ("".equals(dueView.getText())){
                dateRangeView.setText(dateView.getText());
            }else {
                dateRangeView.setText(dateView.getText()+" - "+dueView.getText());
            }
            emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            discountTotalView.setText(totalView.getText());
            emptyTextView.setText(AppUtils.getStatusText(activity, status));
            if ("Overdue".equals(status)){
                emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.overdue));
                discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.overdue));
            }else if ("Draft".equals(status)||"Open".equals(status)){
                emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
                discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.draft));
            }else if ("Paid".equals(status)){
                emptyTextView.setTextColor(ContextCompat.getColor(activity, R.color.paid));
                discountTotalView.setTextColor(ContextCompat.getColor(activity, R.color.paid));
            }
        }

    }


    /**
     * This keeps the chosen client's billing and shipping fields and shows the billing lines. The
     * shipping name is overwritten only when the client has one. When refresh is true, the invoice
     * views are recomputed.
     */
    public void setClient(ClientDao clientDao, boolean refresh){
        this.clientDbId =clientDao.getClientDBID();
        client = clientDao;
        hasClient = true;
        this.clientCompanyName2 = clientDao.getCompany();
        this.clientAddress1 = clientDao.getBillingAreaAddress();
        this.clientAddress2 = clientDao.getBillingCityAddress();
        this.clientAddress3 = clientDao.getBillingCountryAddress();
        if (clientDao.getShippingTo()!=null){
            this.invoicePrefix2 = clientDao.getShippingTo();
        }

        this.clientShippingArea = clientDao.getShippingAreaAddress();
        this.clientShippingCity = clientDao.getShippingCityAddress();
        this.clientShippingCountry = clientDao.getShippingCounrtyAddress();

        // Only invoices in batch mode with refresh set take the client's terms and move the due
        // date to the creation date plus the terms' days. The result goes to the copy keys when a
        // copy is being edited.
        if ("Invoice".equals(invoiceType)&&(refresh&&isBatchMode)){
            Calendar createCal = Calendar.getInstance();
            createCal.setTime(AppUtils.parseDate(createDate));
            invoiceTerms = AppUtils.normalizeTerms(clientDao.getTerms());
            // If the terms text matches no option, j stays -1 and is passed to getTermsDays as it
            // is. When several options match, the last match wins.
            int j = -1;
            for (int k = 0; k < AppUtils.getTermsOptions(activity).length; k++) {
                if (AppUtils.getTermsText(activity, invoiceTerms).equals(AppUtils.getTermsOptions(activity)[k])) {
                    j = k;
                }
            }
            int a = AppUtils.getTermsDays(j);
            // Calendar is lenient by default, so a day-of-month past the end of the month rolls
            // into the next month. For example, 28 January + 30 becomes 27 February.
            createCal.set(Calendar.DAY_OF_MONTH, createCal.get(Calendar.DAY_OF_MONTH) + a);
            if (prefs.getBoolean("current_invoice_isCopy",false)){
                prefsEditor.putString("copyInvoiceTerms", invoiceTerms);
                prefsEditor.putString("copyInvoiceDue", AppUtils.dateToString(createCal.getTime()));
            }else {
                prefsEditor.putString("invoiceTerms", invoiceTerms);
                prefsEditor.putString("invoiceDue", AppUtils.dateToString(createCal.getTime()));
            }

            // commit writes synchronously, so updateInvoiceViews, which runs later in this method,
            // reads the new due date.
            prefsEditor.commit();
        }

        app.setClientEmail(clientDao.getEmail());

        companyNameView.setText(clientDao.getCompany());
        companyNameView.setTextSize(20);

        // The empty-string check runs before the null check, but "".equals(null) is false, so a
        // null address also falls to the hidden branch.
        if (!"".equals(clientDao.getBillingAreaAddress())&&clientDao.getBillingAreaAddress()!=null){
            billingAreaView.setVisibility(View.VISIBLE);
            billingAreaView.setText(clientDao.getBillingAreaAddress());
        }else {
            billingAreaView.setVisibility(View.GONE);
           billingAreaView.setText("");
        }

        if (!"".equals(clientDao.getBillingCityAddress())&&clientDao.getBillingCityAddress()!=null){
            billingCityView.setVisibility(View.VISIBLE);
            billingCityView.setText(clientDao.getBillingCityAddress());
        }else {
            billingCityView.setVisibility(View.GONE);
            billingCityView.setText("");
        }

        if (!"".equals(clientDao.getBillingCountryAddress())&&clientDao.getBillingCountryAddress()!=null){
            billingCountryView.setVisibility(View.VISIBLE);
            billingCountryView.setText(clientDao.getBillingCountryAddress());
        }else {
            billingCountryView.setVisibility(View.GONE);
            billingCountryView.setText("");
        }

        clientImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.invoiceclient_you_pad));

        if (refresh){
            // Only the first ClientDao seen for a given DB id is kept in the map. Later objects
            // with the same id do not replace it.
            if (!clientMap.containsKey(clientDao.getClientDBID())){
                clientMap.put(clientDao.getClientDBID(), clientDao);
            }
            updateInvoiceViews();
        }
    }

    public void closeSwipeMenus() {
        if (invoiceRecycler != null) {
            invoiceRecycler.h();
        }
        if (estimateRecycler != null) {
            estimateRecycler.h();
        }
    }

    @SuppressLint("InflateParams")
    public void showCreditDialog(){
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.newinvoice_creditrate_dialog, null);

        final EditText rateEdit = (EditText) view.findViewById(R.id.creditrate_edittext);
        rateEdit.setHint("0.00");
        if (Double.valueOf(creditMoney) != 0) {
            rateEdit.setText(AppUtils.formatDecimal(creditMoney));
        }
        rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the current value moves into the hint and the field is cleared, so the
                // first key typed replaces the value. If the field is left empty, the hint is
                // copied back as the value.
                if (hasFocus){
                    isFocusedForEdit = true;

                    if (!rateEdit.getText().toString().trim().equals("")){
                        rateEdit.setHint(rateEdit.getText().toString());
                    }else {
                        rateEdit.setHint("0.0");
                    }
                    rateEdit.setText("");
                    rateEdit.setSelection(rateEdit.getText().toString().trim().length());
                }else {
                    isFocusedForEdit = false;
                    if (rateEdit.getText().toString().trim().equals("")) {
                        rateEdit.setText(rateEdit.getHint().toString());
                    }
                }
            }
        });


        rateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // The first change after focus keeps only the last character typed, so the old
                // text never gets added to. The flag is cleared first because setText calls this
                // watcher again.
                if (isFocusedForEdit){
                    isFocusedForEdit = false;
                    if(arg0.length()>0){
                        rateEdit.setText(arg0.subSequence(arg0.length()-1, arg0.length()).toString());
                        rateEdit.setSelection(rateEdit.getText().toString().length());
                    }
                }else {
                    if (arg0.length() == 0) {
                        return;
                    }
                    // Only digits and a decimal point are accepted
                    String s = arg0.subSequence(arg0.length() - 1, arg0.length()).toString();
                    if (s.equals("1") || s.equals("2") || s.equals("3") || s.equals("4")
                            || s.equals("5") || s.equals("6")
                            || s.equals("7") || s.equals("8")
                            || s.equals("9") || s.equals("0")
                            || s.equals(".")) {
                        // A leading "." is turned into "0.". That setText calls this watcher
                        // again, this time with valid text.
                        if (arg0.subSequence(0, 1).toString().equals(".")) {
                            rateEdit.setText("0.");
                        } else {
                            // Input with too many decimals, or input that does not parse, such as
                            // a second ".", loses its last character. The setText calls this
                            // watcher again on the shorter text.
                            if (AppUtils.hasValidDecimals(arg0, 2)) {
                                try {
                                    Double.parseDouble(arg0.toString());
                                } catch (Exception ex) {
                                    rateEdit.setText(arg0.subSequence(0,arg0.length() - 1));
                                }
                            } else {
                                rateEdit.setText(arg0.subSequence(0,arg0.length() - 1));
                            }
                        }
                    } else {
                        // A disallowed character is removed. If it was the only character, the
                        // field becomes empty.
                        if (arg0.length() == 1) {
                            rateEdit.setText("");
                        } else {
                            rateEdit.setText(arg0.subSequence(0,arg0.length() - 1));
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
                // The cursor is kept at the end after every change, including the setText
                // corrections above.
                Selection.setSelection(s, s.length());
            }
        });
        rateEdit.requestFocus();
        DialogUtils.showKeyboard(rateEdit);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.credits)).setView(view).setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An empty field takes the hint value, which is the last value or "0.0". So
                // confirming without typing keeps the previous credit.
                if (rateEdit.getText().toString().trim().equals("")){
                    rateEdit.setText(rateEdit.getHint().toString());
                }
                if (rateEdit.getText().toString().trim().equals("")){
                    creditMoney = 0;
                    creditAmountText.setText(AppUtils.addCurrency(prefs.getString("setting_currency","$"),"0.00"));
                }else {
                    creditMoney = Double.valueOf(rateEdit.getText().toString()
                            .trim());
                    creditAmountText.setText(AppUtils.addCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatAmount(Double.valueOf(creditMoney))));
                }

                // The total is recalculated before the views, because updateInvoiceViews uses
                // totalMoney together with the new creditMoney.
                updateTotal();
                updateInvoiceViews();
                dialog.cancel();
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

}
