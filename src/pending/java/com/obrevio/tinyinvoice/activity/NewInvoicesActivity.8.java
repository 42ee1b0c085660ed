package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.google.android.material.appbar.AppBarLayout;
import com.google.zxing.client.android.CaptureActivity;

import app.db.DatabaseAccess;
import util.ActivityConfigurator;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.RequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen that builds a new invoice, estimate, purchase order or credit memo; which one comes from
 * the "invoiceType" preference read in onCreate.
 */
public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * Static handle to the live screen so other screens can reach it; onDestroy sets it back to
     * null.
     */
    public static NewInvoicesActivity currentInstance;
    private static String imageFileName = "";
    private ClientDao client;
    private TextView byCheckTextView;
    private ArrayList<Uri> attachmentUris;
    private TextView byChequeTextView;
    private String invoiceTerms;
    private double vatValue;
    private double taxValue;
    private String taxOneAbbr;
    private String taxTwoAbbr;
    private RelativeLayout shippingLayout;
    private TextView invoiceTitle;
    private TextView shippingTextView;
    private String estimateTerms;
    private RelativeLayout attachmentLayout;
    private boolean withholdingEnabled;
    private TextView numberTextView;
    private String deductedAbbr;
    private MyScrollView11 scrollView;
    private ConstraintLayout clientLayout;
    private TextView attachmentTextView;
    private NewInvoicesActivity activity;
    private MyApplication app;
    private DatabaseAccess dataManager;
    private TextView paidText;
    private RelativeLayout secondaryLayout;
    private TextView noteTextView;
    private String invoiceId;
    private String withholdingName;
    private String invoiceSignature;
    private File cameraDir;
    private ArrayList<LogsDao> logs;
    private ArrayList<ItemsDao> items;
    private SharedPreferences prefs;
    private ArrayList<AttachmentDao> attachments;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<InvoiceDao> invoiceList = new ArrayList<>();
    private String pendingText = "";
    private double discountPercent = 0.0;
    private double discountAmount = 0.0;
    private String invoiceType = "";
    private double balanceDue = 0.0;
    private double paidAmount = 0.0;
    private double shippingAmount = 0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private double adjustment = 0.0;
    private double withholdingPercent = 0.0;
    private boolean hasUnsavedEdits = false;
    private ArrayList<String> clientNames = new ArrayList<>();
    private ArrayList<Long> selectedIds = new ArrayList<>();
    private long lastInvoiceNumber = 0L;
    private String invoiceNumber = "";
    private String generatedNumber = "INV";
    int invoiceCount = 0;
    private boolean isClear = true;
    private String sourceType = "";
    private boolean isInvoiceType = true;
    private String invoiceTypeLabel = "";
    private String invoiceComment = "";
    private int taxType = 1;
    private String taxOneInclusive = "NO";
    private String taxTwoInclusive = "NO";
    private boolean taxShown = false;
    private double deductedPercent = 0.0;
    private boolean perItemInclusive = false;
    private String poNumber = "";
    boolean isChanged = false;
    private String payPalAddress = "";
    private String chequePayee = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    private int payPalShown = 1;
    private int bankTransferShown = 1;
    private int chequesShown = 1;
    private long startTime = 0L;
    private int pageIndex = 0;
    private int discountType;
    private String currencySymbol;
    private String titleText;
    private ArrayList<MyTimeDao> timeEntries;
    private ArrayList<ExpensesDao> expenseEntries;
    private Handler handler;
    private String expenseTimeSource;
    private boolean isEditing;
    private ActivityResultLauncher<Intent> timeSelectLauncher;
    int clientLayoutWidth;
    private ActivityResultLauncher<Intent> addItemLauncher;
    private ActivityResultLauncher<Intent> discountLauncher;
    private ActivityResultLauncher<Intent> shippingLauncher;
    private ActivityResultLauncher<Intent> creditLauncher;
    private ActivityResultLauncher<Intent> paymentLauncher;
    private ActivityResultLauncher<Intent> notesLauncher;
    private ActivityResultLauncher<Intent> signatureLauncher;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scancode:
                if(AppUtils.canScanCode())
                {
                    // Saved with commit() before the scanner starts, so the flag is on disk before
                    // CaptureActivity can read it.
                    prefsEditor.putInt("is_newitem", 2);
                    prefsEditor.commit();
                    Intent captureIntent = new Intent(this, CaptureActivity.class);
                    captureIntent.putExtra("new_or_edit_invoice", 0);
                    captureIntent.putExtra("invoice_or_item", 1);
                    // Start the scanner at once when the camera check already passed; otherwise
                    // the start runs in the permission callback.
                    if (isrequestCheck2){
                        startActivity(captureIntent);
                    }else {
                        // View mode 9 is set before the permission request so the shared
                        // permission flow knows which screen asked.
                        app.setViewMode(9);
                        setRequestPermissions(new RequestCallback() {
                            @Override
                            public void Request() {
                                startActivity(captureIntent);

                            }
                        });
                        // Passes 2 to the permission request, matching the isrequestCheck2 flag
                        // checked above.
                        requstPermisstion(2);
                    }

                }


                break;

            case R.id.client_cl:
                if(AppUtils.canEdit()) {
                    // Client panel width is stored before the picker opens; later layout code can
                    // use it after the screen comes back.
                    clientLayoutWidth = clientLayout.getWidth();
                    activity.startActivity(new Intent(activity, Invoice_AddClientActivity.class));
                }

                break;
            case R.id.client_layout:
                if(AppUtils.canEdit()) {
                    // Only an existing client can be edited; when no client is chosen yet the tap
                    // does nothing.
                    if (client != null) {
                        Intent intent = new Intent(activity, Invoice_EditClientActivity.class);
                        intent.putExtra("EXSIT_CLIENTDAO", client);
                        activity.startActivity(intent);
                    }

                }
                break;
            case R.id.number_date_ll:
            case R.id.number_rl:
                if(AppUtils.canEdit()) {
                    timeSelectLauncher.launch(new Intent(activity, InvoiceTimeSelect.class));
                }
                break;
            case R.id.additem_textview:
                if(AppUtils.canEdit()) {
                    Intent intent = new Intent(activity, Invoice_AddItemActivity.class);
                    intent.putExtra("new_or_edit_invoice", 0);
                    addItemLauncher.launch(intent);
                }

                break;
            case R.id.vat_rl:
                // Taxes, credit, discount, shipping and payments all need at least one item; with
                // an empty list a warning shows and nothing opens.
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                // openTaxDialog gets 1 for tax one, 2 for tax two, 3 for withholding, 4 for
                // deducted and 5 for per-item tax, in the order of these cases.
                openTaxDialog(1);
                break;
            case R.id.tax_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(2);
                break;
            case R.id.withholding_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(3);
                break;
            case R.id.deducted_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(4);
                break;
            case R.id.perItem_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                openTaxDialog(5);
                break;
            case R.id.credit_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                Intent intent = new Intent(activity,
                        InvoiceCreditActivity.class);
                intent.putExtra("Credit", adjustment);
                creditLauncher.launch(intent);
                break;
            case R.id.discount_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                Intent intent2 = new Intent(activity,
                        InvoiceDiscountActivity.class);
                intent2.putExtra("Discount", discountAmount);
                intent2.putExtra("DiscountPercent", discountPercent);
                // Sends the current discount kind so the discount screen opens on the same mode,
                // amount or percent, that was used last.
                intent2.putExtra("IsUseDiscountPercent",discountType);
                discountLauncher.launch(intent2);


                break;
            case R.id.shipping_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                if(AppUtils.canEdit()) {
                    // Shipping fields go into one ShippingDao, kept on the app and also sent in
                    // the intent, so the shipping screen sees the current values either way.
                    ShippingDao dao = new ShippingDao();
                    dao.setShipDate(shipDate);
                    dao.setShipFOB(shipFob);
                    // The amount is sent as formatted money text, not as a raw double.
                    dao.setShippingMoney(AppUtils.formatMoney(shippingAmount));
                    dao.setShipTracking(shipTracking);
                    dao.setShipVia(shipVia);
                    app.setShippingDao(dao);

                    Intent intent3 = new Intent(activity,
                            ShippingInfoActivity.class);
                    intent3.putExtra("SHIPPINGDAO", dao);
                    intent3.putExtra("shipping_CLIENTDAO", client);
                    shippingLauncher.launch(intent3);
                }
                break;
            case R.id.add_attachment_textview:
            case R.id.attachment_imageview:
                // The attachment dialog opens only when exportPdf passes for the current
                // attachment count.
                if(exportPdf(attachments.size(),"","")) {
                    showAttachmentDialog();
                }

                break;
            case R.id.note_textview:
                if(AppUtils.canEdit()) {
                    Intent noteIntent = new Intent(activity, InvoiceNotesActivity.class);
                    noteIntent.putExtra("invoice_Notes", invoiceComment);
                    notesLauncher.launch(noteIntent);
                }
                break;

            case R.id.preview:
                // A preview needs a client first, then at least one logged line; either one
                // missing shows a notice and stops.
                if (client == null) {
                    DialogUtils.getInstance().showNoticeDialog(activity, activity.getString(R.string.add_client_first));
                    return;
                }
                if (logs != null && logs.size() > 0) {
                    // Old preview files are cleared before a new preview is built.
                    clearPreviewFiles();
                } else {
                    DialogUtils.getInstance().showNoticeDialog(activity, activity.getString(R.string.add_item_first));
                    return;
                }


                break;
            case R.id.close:
                showDeleteDialog();
                break;
            case R.id.save:
                // The save button calls saveInvoice with the arguments 0 and 1.
                saveInvoice(0,1);
                break;
            case R.id.via_payPal_cl:
                if(AppUtils.canEdit()) {
                    // openPaymentInfo gets 0 for PayPal, 1 for bank transfer and 2 for cheque.
                    openPaymentInfo(0);
                }
                break;
            case R.id.bank_transfer_cl:
                if(AppUtils.canEdit()) {
                    openPaymentInfo(1);
                }
                break;
            case R.id.by_cheque_cl:
                if(AppUtils.canEdit()) {
                    openPaymentInfo(2);
                }
                break;
            case R.id.addPayment_textview:
            case R.id.paid_rl:
                if(app.itemList.size() == 0){
                    DialogUtils.showChooseItemWarning(activity);
                    break;
                }
                if(AppUtils.canEdit()) {
                    // buildDrawViewData runs first so balanceDue is current before it goes to the
                    // payment screen as the invoice total.
                    buildDrawViewData();
                    Intent intent4 = new Intent(activity,
                            PaymentInfoActivity.class);
                    intent4.putExtra("newinvoiceTotal", AppUtils.formatMoney(Double.valueOf(balanceDue)));
                    paymentLauncher.launch(intent4);
                }

                break;
            case R.id.remove_signature_textview:
                AnalyticsTracker.getInstance().trackFunctionEvent(
                        app.getApplicationContext(),
                        invoiceType,
                        "_SIGN_REMOVE");
                // Removing the signature clears the stored value and the preview together, so the
                // two stay the same.
                invoiceSignature = "";
                loadImagePreview("");
                break;
            case R.id.signature_cl:
                if(AppUtils.canEdit()) {
                    Intent intent6 = new Intent(activity,
                            Invoice_SignatureActivity.class);
                    intent6.putExtra("sign_invoiceType", invoiceType);
                    intent6.putExtra("sign_invoiceSign", invoiceSignature);
                    intent6.putExtra("sign_invoiceNumber", invoiceNumber);
                    intent6.putExtra("sign_invoiceID", invoiceId);
                    // A source of 0 tells the signature screen the request comes from a new
                    // document.
                    intent6.putExtra("sign_source", 0);
                    signatureLauncher.launch(intent6);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The configurator runs before super.onCreate, so its settings are in place before the
        // window is set up.
        ActivityConfigurator.getInstance().configure(this);
        super.onCreate(savedInstanceState);
        activity = this;
        currentInstance = this;
        // Added to the shared activity stack so the app can close this screen together with the
        // others.
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        dataManager = app.getDataManager();
        app.setCurrentActivity(activity);
        prefs = getSharedPreferences("tinyinvoice", 0);
        prefsEditor = prefs.edit();
        // The data-changed flag is reset, so only changes made after this screen opens count.
        MyApplication.dataChanged = false;
        // Phones get orientation 1, portrait; tablets flagged "isPad" can rotate.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.activity_invoice_new);
        AppUtils.setStatusBarColor(this, getColor(R.color.white));
        app.setEditState(0);
        invoiceCount = dataManager.countUserInvoices();
        InvoiceDao lastInvoice;
        invoiceType = prefs.getString("invoiceType", "");
        // Each document type sets its own title, number prefix, terms, dates and default note. An
        // unknown type matches no branch, so lastInvoice is null and the defaults "INV" and ""
        // stay.
        if ("Invoice".equals(invoiceType)) {
            titleText = activity.getString(R.string.new_invoice).toUpperCase();
            invoiceType = "Invoice";
            generatedNumber = "INV";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("Invoice");
            invoiceTerms = prefs.getString("setting_defaultterms", "30 Days");
            isClear = prefs.getBoolean("isClear", true);
            isInvoiceType = true;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", invoiceTerms);
            prefsEditor.putString("PO_number", poNumber);
            // The match is checked against every entry in the terms list. If the stored terms
            // match none, termIndex stays -1 and goes to getTermDays as it is.
            int termIndex = -1;
            for (int index = 0; index < AppUtils.getTermsArray(activity).length; index++) {
                if (AppUtils.localizeTerms(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[index])) {
                    termIndex = index;
                }
            }
            // due date is the invoice date plus the days of the default terms
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + AppUtils.getTermDays(termIndex));
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type1);
            invoiceComment = prefs.getString("setting_defaultcomment_invocie",
                    activity.getResources().getString(R.string.thankyou));
            payPalAddress = prefs.getString("paypal_address", "");
            chequePayee = prefs.getString("make_cheques", "");
            paymentInfoNote = prefs.getString("paymentinfo_other", "");
            bankName = prefs.getString("bank_name", "");
            beneficiaryName = prefs.getString("beneficiary_name", "");
            beneficiaryAccount = prefs.getString("beneficiary_account_number", "");
            makeChequesAddress = prefs.getString("address", "");
            payPalShown = prefs.getInt("setIsShowPayPalOn", 1);
            bankTransferShown = prefs.getInt("setIsShowBankTransferOn", 1);
            chequesShown = prefs.getInt("setIsShowChequesOn", 1);
        } else if ("Estimates".equals(invoiceType)) {
            invoiceType = "Estimates";
            titleText = activity.getString(R.string.new_estimate).toUpperCase();
            generatedNumber = "EST";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("Estimates");
            estimateTerms = prefs.getString("estimates_terms", "Issued");
            // Estimates, purchase orders and credit memos get no due offset: due date equals the
            // invoice date, and terms come from "estimates_terms".
            isInvoiceType = true;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", estimateTerms);
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type2);
            invoiceComment = prefs.getString("setting_defaultcomment_estimate",
                    activity.getResources().getString(R.string.thankyou));
        } else if ("Purchase Orders".equals(invoiceType)) {
            invoiceType = "Purchase Orders";
            titleText = activity.getString(R.string.new_purchase_order).toUpperCase();
            generatedNumber = "PO";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("Purchase Orders");
            estimateTerms = prefs.getString("estimates_terms", "Issued");
            isInvoiceType = true;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", estimateTerms);
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type3);
            invoiceComment = prefs.getString("setting_defaultcomment_purchaseorder",
                    activity.getResources().getString(R.string.thankyou));
        } else if ("CreditMemos".equals(invoiceType)) {
            invoiceType = "CreditMemos";
            titleText = activity.getString(R.string.new_credit_memo).toUpperCase();
            generatedNumber = "CM";
            invoiceList.clear();
            lastInvoice = dataManager.getLastInvoice("CreditMemos");
            estimateTerms = prefs.getString("estimates_terms", "Issued");
            // Credit memos are the only type that sets isInvoiceType to false.
            isInvoiceType = false;
            Calendar calendar = Calendar.getInstance();
            prefsEditor.putString("invoiceDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("sortDate", AppUtils.formatDate(calendar.getTime()));
            prefsEditor.putString("invoiceTerms", estimateTerms);
            prefsEditor.putString("invoiceDue", AppUtils.formatDate(calendar.getTime()));
            invoiceTypeLabel = activity.getResources().getString(R.string.invoice_type4);
            invoiceComment = prefs.getString("setting_defaultcomment_creditmemo",
                    activity.getResources().getString(R.string.thankyou));
        } else {
            lastInvoice = null;
        }
        selectedIds.clear();
        clientNames.clear();
        AnalyticsTracker.getInstance().trackFunctionEvent(
                app.getApplicationContext(),
                invoiceType,
                "_ADD");
        if (lastInvoice != null) {
            // The next number is derived from the last saved document of this type. When none
            // exists, the prefix gets lastInvoiceNumber + 1; with the starting 0 that gives
            // "INV1", "EST1" and so on.
            generatedNumber = AppUtils.nextInvoiceNumber(lastInvoice);
        } else {
            generatedNumber = generatedNumber + (lastInvoiceNumber + 1L);
        }
        // Clears any signature left in preferences by an earlier document.
        prefsEditor.putString("invoiceSgin", "");
        prefsEditor.apply();
        taxType = prefs.getInt("taxcalcuation", 1);
        vatValue = AppUtils.parseDouble(prefs.getString("setting_vat_value", "8.75"));
        taxValue = AppUtils.parseDouble(prefs.getString("setting_tax_value", "0.00"));
        taxShown = prefs.getBoolean("istaxshow", false);
        taxOneAbbr = prefs.getString("setting_vat_title", "Tax1");
        taxTwoAbbr = prefs.getString("setting_tax_title", "Tax2");
        withholdingEnabled = prefs.getBoolean("setting_withholding", false);
        withholdingName = prefs.getString("setting_withdolding_name", "Withholding Tax");
        withholdingPercent = AppUtils.parseDouble(prefs.getString("setting_withdolding_value", "0.00"));
        // Inclusive flags are stored as booleans but kept here as "YES"/"NO" strings.
        if (prefs.getBoolean("ISFIRSTINCLUSIVE", false)) {
            taxOneInclusive = "YES";
        } else {
            taxOneInclusive = "NO";
        }
        if (prefs.getBoolean("ISSECONDINCLUSIVE", false)) {
            taxTwoInclusive = "YES";
        } else {
            taxTwoInclusive = "NO";
        }
        deductedAbbr = prefs.getString("deducted_title", "Deducted");
        deductedPercent = AppUtils.parseDouble(prefs.getString("deducted_value", "0.00"));
        perItemInclusive = prefs.getBoolean("isPerInclusive", false);
        app.setClientDao(null);
        // isClear is set only in the Invoice branch and starts as true, so other types always
        // clear the shared time, item and expense lists. With isClear false, the screen keeps the
        // lists and takes a preselected client from the intent.
        if (isClear) {
            app.timeList.clear();
            app.itemList.clear();
            app.expenseList.clear();
        } else {
            expenseTimeSource = getIntent().getStringExtra("Invoice_to_ExpenseAndTime");
            // getExtras() is read without a null check here, so a caller that turns isClear off
            // has to send these extras.
            ClientDao selectedClient = (ClientDao) getIntent().getExtras().get("EXSIT_CLIENTDAO");
            sourceType = getIntent().getExtras().getString("expense_time_invoice_type");
            app.setClientDao(selectedClient);
        }
        // A leftover copy flag is cleared, because this screen always starts a fresh document.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }
        isEditing = false;
        isChanged = false;
        prefsEditor.putInt("currenttaxtype", taxType);
        // A new database id is made for each new document and stored in preferences so the screens
        // it opens can link to it.
        invoiceId = app.generateInvoiceId();
        prefsEditor.putInt("currentFragmentScrollTo", 0);
        prefsEditor.putString("invoiceDBID", invoiceId);
        prefsEditor.putBoolean("isCredit", false);
        prefsEditor.commit();
        currencySymbol = prefs.getString("setting_currency", "$");
        initView();
        if (AppUtils.hasSdCard()) {
            makefolder();
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT)
                    .show();
        }
        String chequeTitle = activity.getResources().getString(R.string.by_check_title);
        // Some locales use the "Cheque" spelling; then the English label replaces the resource
        // string in both places.
        if (AppUtils.useChequeSpelling(activity)) {
            chequeTitle = "By Cheque";
        }
        byCheckTextView.setText(chequeTitle);
        byChequeTextView.setText(chequeTitle);
        invoiceTitle.setText(titleText);
        // The displayed number is written to preferences with commit(), so other screens read the
        // same number.
        invoiceNumber = generatedNumber;
        numberTextView.setText("#" + invoiceNumber);
        prefsEditor.putString("invoice_info_number", invoiceNumber).commit();
        noteTextView.setText(invoiceComment);
        if (prefs.getBoolean("setting_shippingfields", false)) {
            shippingLayout.setVisibility(View.VISIBLE);
            shippingTextView.setVisibility(View.VISIBLE);
        } else {
            shippingLayout.setVisibility(View.GONE);
            shippingTextView.setVisibility(View.GONE);
        }
        // Credit memos never show shipping, whatever the shipping setting is.
        if ("CreditMemos".equals(invoiceType)) {
            shippingLayout.setVisibility(View.GONE);
            shippingTextView.setVisibility(View.GONE);
        }
        paidText.setText(
                AppUtils.formatCurrency(
                        currencySymbol,
                        AppUtils.formatNumber(Double.valueOf(paidAmount))
                )
        );
        // A new document starts with no attachments, so the attachment section stays hidden until
        // one is added.
        attachments = new ArrayList<>();
        attachmentLayout.setVisibility(View.GONE);
        attachmentTextView.setVisibility(View.GONE);
        prepareViews();
        refreshSections();
        loadImagePreview(invoiceSignature);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentInstance = null;
        // imageFileName is static, so it is cleared here to keep a path from reaching the next
        // instance.
        imageFileName = null;
        cameraDir = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the discard dialog and is consumed, so unsaved work is never dropped without
        // asking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDeleteDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppLog.logDebug("onNewIntent被调用");
        super.onNewIntent(intent);
        // The new intent replaces the old one, so later getIntent() calls see the newest extras.
        setIntent(intent);
        if(getIntent().getExtras() != null){
             getIntent().getIntExtra("logsPosition",0);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The type is written back on every resume, because other screens may change the shared
        // "invoiceType" preference.
        prefsEditor.putString("invoiceType", invoiceType);
        prefsEditor.commit();
        // When the screen is not in edit mode, each resume reloads unbilled time and expenses,
        // applies a client picked elsewhere, then refreshes logs, totals and preference values.
        // Totals are computed after the logs, so they use the refreshed lines.
        if(!isEditing) {
            timeEntries.clear();
            timeEntries.addAll(
                    dataManager.getUnbilledTimeMoney()
            );
            expenseEntries.clear();
            expenseEntries.addAll(
                    dataManager.loadUnbilledExpenses()
            );
            applyPendingClient();
            refreshLogs();
            updateTotals();
            refreshFromPreferences();
        }
    }
}
