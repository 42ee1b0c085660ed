package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PdfPrintAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.filter.CameraActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class NewInvoicesActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, AppBarLayout.OnOffsetChangedListener {

    private static String imageFileName = "";
    private ClientDao client;
    private ArrayList<Uri> attachmentUris;
    private String invoiceTerms;
    private ArrayList<File> attachmentFileList;
    private String clientDBID;
    private ImageView imageView;
    private double discountValue;
    private double taxValue;
    private String taxOneAbbr;
    private String taxTwoAbbr;
    private String invoiceDate;
    private boolean useWithholding;
    private String sortDate;
    private String deductedAbbr;
    private ProgressDialog progressDialog;
    private NewInvoicesActivity activity;
    private MyApplication app;
    private DatabaseAccess dataManager;
    private RelativeLayout attachmentLayout2;
    private TextView titleView;
    private TextView infoView;
    private TextView labelView;
    private ImageView extraImageView;
    private String invoiceID;
    private String withholdingAbbr;
    private String invoiceSignature;
    private File cameraDir;
    private ArrayList<LogsDao> logs;
    private ArrayList<ItemsDao> items;
    private String dueDate;
    private SharedPreferences prefs;
    private ArrayList<AttachmentDao> attachments;
    private ArrayList<InvoiceDao> clientList3 = new ArrayList<>();
    private double discountPercent2 = 0.0;
    private double discountAmount2 = 0.0;
    private double itemsTotal = 0.0;
    private Integer isSent=0;
    private String invoiceType = "";
    private String invoiceStatus2 = "";
    private double balanceDue = 0.0;
    private double amountPaid = 0.0;
    private double grandTotal = 0.0;
    private String logIds="";
    private double shippingAmount=0.0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking2 = "";
    private String shipFOB2 = "";
    private double adjustment = 0.0;
    private double withholdingPercent = 0.0;
    private double withholdingTax = 0.0;
    private String belongFolderID="";
    private boolean hasClient=false;
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private String clientCompanyName="";
    private String invoiceNumber = "";
    private long constantCreateDate2 = 0L;
    private String smsSentStatus = "";
    private String sentStatus = "";
    int currentTaxType=0;
    private String sourceType = "";
    private String invoiceComment = "";
    private int taxType = 1;
    private String taxOneInclusive="NO";
    private String taxTwoInclusive="NO";
    private boolean useSubTaxTwo=false;
    private double invTaxOneTotal=0.0;
    private double balanceDue2=0.0;
    private double deductedPercent = 0.0;
    private double deductedTaxTotal = 0.0;
    private boolean perItemInclusive=false;
    private double paidPercent=0.0;
    private String poNumber = "";
    boolean isChanged = false;
    // Payment information fields
    private String payPalAddress = "";
    private String chequePayee = "";
    private String bankName = "";
    private String beneficiaryName = "";
    private String beneficiaryAccount = "";
    private String paymentInfoNote = "";
    private String makeChequesAddress = "";
    
    // Display toggle fields
    private int showPayPal = 1;
    private int showBankTransfer = 1;
    private int showCheques = 1;
    
    // Latest payment date
    private long latestPaymentDate = 0L;
    private final int requestCode;
    private int discountType;
    private double taxAmount2;
    private String currencySymbol;
    private ArrayList<MyTimeDao> timeEntries;
    private ArrayList<ExpensesDao> expenseEntries;
    private int selectedIndex;
    private String selectedItemId;
    private Runnable loadRunnable;
    private ActivityResultLauncher<Intent> albumLauncher;
    private ActivityResultLauncher<Intent> attachmentActionLauncher;

    @Override
    public void finish() {
        // The transition is applied after super.finish(), so it replaces the default exit
        // animation.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    @SuppressLint({"NewApi", "DefaultLocale"})
    public boolean handleMessage(Message msg) {
        // Message codes from background work. Code 100 builds the attachments for email or
        // printing, depending on selectedIndex. The unhandled result of false lets other callbacks
        // see the message too.
        switch (msg.what){
            case 0:
                updateTotals();
                refreshFromPreferences();
                break;
            case 1000:
                resetLoadingState();
                break;
            case 1001:
                loadPreviewPdf();
                break;
            case 100:
                // Both lists are rebuilt for every send, so nothing is left over from the last
                // send.
                attachmentFileList = new ArrayList<>();
                attachmentFileList.clear();
                attachmentUris = new ArrayList<>();
                attachmentUris.clear();
                String file4preview_path = prefs.getString("preview_pdf_path", "");
                File file4preview = new File(file4preview_path);
                // The preview PDF is attached only if it exists at the saved path. A missing file
                // means an email without the PDF.
                if (file4preview.exists()){
                    attachmentFileList.add(file4preview);
                }
                for (int i = 0 ; i < attachmentFileList.size() ; i++){
                    attachmentUris.add(AppUtils.toUri(activity,attachmentFileList.get(i)));
                }

                switch (selectedIndex){
                    case 1:
                        // Photo attachments go into the email only when this preference is on. The
                        // default is on.
                        if (prefs.getBoolean("isemail_photos",true)){
                            for (int i = 0; i < attachments.size(); i++) {
                                File file_att = new File(attachments.get(i).getImagePath());
                                attachmentUris.add(AppUtils.toUri(activity,file_att));
                            }
                        }
                        hideProgressDialog();
                        sendInvoiceEmail();
                        break;
                    case 2:
                        hideProgressDialog();
                        // Any failure while starting the print job only shows a toast, so the
                        // activity keeps running.
                        try {
                            PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
                            printManager.print(prefs.getString("invoiceType_and_Number",""), new PdfPrintAdapter(prefs),
                                    null);
                        } catch (Exception e) {
                            Toast.makeText(activity,activity.getResources().getString(R.string.printingerror),Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                break;
            case 102:
                hideProgressDialog();
                break;
            case 101:
                Toast.makeText(activity,app.getPdfMessage(),Toast.LENGTH_SHORT).show();
                break;
            case 2: {
                hideProgressDialog();
                break;
            }
        }
        return false;
    }

    public void openCameraAlbum(){
        Intent intent = new Intent(activity , CameraActivity.class) ;
        // Both camera paths write to the same cameraDir/imageFileName target. Only the source-type
        // extra and the launcher differ: 1 is the album here and 0 is the camera below.
        intent.putExtra("Image_PATH", (new File(cameraDir, imageFileName)).getAbsolutePath());
        intent.putExtra("camera_source_type", 1);
        albumLauncher.launch(intent);
    }

    public void openCamera(){
        Intent intent = new Intent(activity , CameraActivity.class) ;
        intent.putExtra("Image_PATH", (new File(cameraDir, imageFileName)).getAbsolutePath());
        intent.putExtra("camera_source_type", 0);
        attachmentActionLauncher.launch(intent);
    }

    public void hideProgressDialog() {
        // This is safe to call when no dialog was ever created or it is already dismissed.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void clearPreviewFiles(){
        // The analytics event name is the invoice type with "_PREVIEW" added. The draw data is
        // built before the loading state is shown.
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType, "_PREVIEW");
        buildDrawViewData();
        showLoadingState();
    }

    // Saves the invoice together with its logs, times, expenses and payment history
    protected void saveInvoice(int syncStatus,final int intent_flag) {
        // Saving needs a client first and then at least one log line. Failing either check shows a
        // "please add" dialog and writes nothing.
        if (hasClient) {
            if (logs.size() != 0) {
                InvoiceDao invoice = new InvoiceDao();
                invoice.setInvoiceID(invoiceID);
                invoice.setSubTotalNum(AppUtils.formatAmount(itemsTotal));
                invoice.setWithHoldingMoney(AppUtils.formatAmount(withholdingPercent));
                invoice.setWithHoldingTax(AppUtils.formatPercent(withholdingTax));
                invoice.setWithHoldingName(withholdingAbbr);
                invoice.setCreditMoney(AppUtils.formatAmount(adjustment));
                // The folder is kept only when saving from the list with index 1 and the trash
                // setting is 2. Setting 0 and every other fragment clear the folder. Any other
                // setting leaves belongFolderID at its earlier value.
                int currentFragmentIndex = prefs.getInt("currentFragmentIndex", 0);
                if (currentFragmentIndex == 1) {
                    int indext = prefs.getInt("invoice_trash_folder", 0);
                    if (indext == 0) {
                        belongFolderID = "";
                    }else if (indext == 2) {
                        belongFolderID = prefs.getString("invoice_folder_id", "");
                    }
                } else {
                    belongFolderID = "";
                }
                invoice.setBelongFolderID(belongFolderID);
                invoice.setDueDate(dueDate);
                invoice.setDueDatetime(AppUtils.toDatetime(dueDate));
                invoice.setIsSent(isSent);
                invoice.setDiscount(AppUtils.formatAmount(discountAmount2));
                invoice.setDiscountPercent(AppUtils.formatAmount(discountPercent2));
                invoice.setMyCompoundTaxAbbr(taxTwoAbbr);
                invoice.setInvoiceType(invoiceType);
                invoice.setMySingleTaxAbbr(taxOneAbbr);

                String invoice_Str = "";
                int invoice_term_position = -1;

                // The loop keeps the last option equal to the selected term. The position stays -1
                // if nothing matches, and -1 is then passed on as is.
                for (int i = 0; i < AppUtils.getTermsOptions(activity).length; i++) {
                    if (AppUtils.getSelectedTerm(activity, invoiceTerms).equals(AppUtils.getTermsOptions(activity)[i])) {
                        invoice_term_position = i;
                    }
                }

                // Only invoices carry a term value. Estimates, purchase orders and credit memos
                // always store "0".
                if ("Invoice".equals(invoiceType)) {
                    invoice_Str = "INV ";
                    invoice.setInvoiceTerms(AppUtils.termValueAt(invoice_term_position) + "");
                } else if ("Estimates".equals(invoiceType)) {
                    invoice_Str = "EST ";
                    invoice.setInvoiceTerms(0 + "");
                } else if ("Purchase Orders".equals(invoiceType)) {
                    invoice_Str = "PO ";
                    invoice.setInvoiceTerms(0 + "");
                } else if ("CreditMemos".equals(invoiceType)) {
                    invoice_Str = "CM ";
                    invoice.setInvoiceTerms(0 + "");
                }
                ArrayList<ItemsDao> itemsSync = new ArrayList<>();
                ArrayList<MyTimeDao> timesSync = new ArrayList<>();
                ArrayList<ExpensesDao> expensesSync = new ArrayList<>();
                ArrayList<LogsDao> logsSync = new ArrayList<>();
                ArrayList<PayHistoryDao> payHistorySync = new ArrayList<>();
                logsSync.clear();
                timesSync.clear();
                expensesSync.clear();
                itemsSync.clear();
                payHistorySync.clear();
                int final_position = -1;
                // The log index i is also used to read items, so the code treats logs and items as
                // parallel lists of equal order. Item logs change nothing here but still get the
                // shared log bookkeeping below.
                for (int i = 0; i < logs.size(); i++) {
                    if (logs.get(i).getLogStatus() != null) {
                        if ("Item".equals(logs.get(i).getLogStatus())) {

                        } else if ("Time".equals(logs.get(i).getLogStatus())) {
                            for (int j = 0; j < timeEntries.size(); j++) {
                                if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                                    if (timeEntries.get(j) != null && timeEntries.get(j).getTimeID() != null) {
                                        if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())) {
                                            // A time entry is billed only if it has no client or
                                            // no invoice number yet. Entries already billed to an
                                            // invoice keep their old client and number.
                                            if (timeEntries.get(j).getWhichClient() == null || "".equals(timeEntries.get(j).getWhichClient()) || timeEntries.get(j).getInvoiceNum() == null || "".equals(timeEntries.get(j).getInvoiceNum())) {
                                                timeEntries.get(j).setWhichClient(clientDBID);
                                                timeEntries.get(j).setTimeClientCompanyName(clientCompanyName);
                                                timeEntries.get(j).setWhichInvoiceID(invoiceID);
                                                timeEntries.get(j).setStatus("Billed");
                                                timeEntries.get(j).setUpdataTag(1);
                                                // The stored invoice number is the type prefix plus
                                                // the number. For example, "INV " and "0042" give
                                                // "INV 0042". An unknown type leaves the prefix
                                                // empty.
                                                timeEntries.get(j).setInvoiceNum(invoice_Str + invoiceNumber);
                                                timeEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                                dataManager.updateTime(timeEntries.get(j));
                                                timesSync.add(timeEntries.get(j));

                                                // The match position is remembered so the detail
                                                // screen for the entry that opened this activity can
                                                // be shown after saving.
                                                if (selectedItemId.equals(timeEntries.get(j).getTimeID())) {
                                                    final_position = j;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                            if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                                // An expense log can point at several expenses as a
                                // comma-separated ID list. Empty pieces, such as those from a
                                // trailing comma, are skipped.
                                String[] expenseIDs = items.get(i).getItemsDBID().split(",");
                                for (int k = 0; expenseIDs.length > k; k++) {
                                    for (int j = 0; j < expenseEntries.size(); j++) {
                                        if (expenseIDs[k] != null && !"".equals(expenseIDs[k])) {
                                            if (expenseEntries.get(j) != null && expenseEntries.get(j).getExpenseID() != null) {
                                                if (expenseEntries.get(j).getExpenseID().equals(expenseIDs[k])) {
                                                    // The same rule as for time entries applies: only
                                                    // expenses with no client or no invoice number are
                                                    // claimed by this invoice.
                                                    if (expenseEntries.get(j).getWhichClient() == null || "".equals(expenseEntries.get(j).getWhichClient()) || expenseEntries.get(j).getInvNum() == null || "".equals(expenseEntries.get(j).getInvNum())) {
                                                        // final_position is shared with the time branch. Its
                                                        // value is a position in either timeEntries or
                                                        // expenseEntries, and sourceType decides which list
                                                        // is read later.
                                                        if (selectedItemId.equals(expenseEntries.get(j).getExpenseID())) {
                                                            final_position = j;
                                                        }
                                                        expenseEntries.get(j).setWhichClient(clientDBID);
                                                        expenseEntries.get(j).setExpClientCompanyName(clientCompanyName);
                                                        expenseEntries.get(j).setWhichInvoiceID(invoiceID);
                                                        expenseEntries.get(j).setStatus("Billed");
                                                        expenseEntries.get(j).setUpdataTag(1);
                                                        expenseEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                                        expenseEntries.get(j).setAccessDatetime(System.currentTimeMillis());
                                                        expenseEntries.get(j).setInvNum(invoice_Str + invoiceNumber);
                                                        dataManager.updateExpense(expenseEntries.get(j));
                                                        expensesSync.add(expenseEntries.get(j));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Every log gets a fresh ID on each save, and its position becomes the sort
                    // tag. For example, the third log gets sort tag "2".
                    logs.get(i).setLogsID(app.generateUuid());
                    logs.get(i).setSyncStatus(0);
                    logs.get(i).setSortTag("" + i);
                    logs.get(i).setBelongInvoiceID(invoiceID);
                    logs.get(i).setUpdataTag(1);
                    logs.get(i).setDataCreationVersion(AppUtils.getDataCreationVersion(activity));
                    dataManager.updateLog(logs.get(i));
                    logsSync.add(logs.get(i));
                    // logIds is a field and is never reset in this method. A second save in the
                    // same activity would append the new IDs after the earlier ones. Each ID ends
                    // with a comma.
                    logIds = logIds
                            + logs.get(i).getLogsID() + ",";
                }
                invoice.setHasLogs(logIds);
                invoice.setCreateDate(invoiceDate);
                invoice.setCreateDatetime(AppUtils.toDatetime(invoiceDate));
                invoice.setInvoiceNum(invoiceNumber);
                invoice.setPONumber(poNumber);

                String att_name = null;
                String att_description = null;
                for (int i = 0; i < attachments.size(); i++) {
                    File old_file = new File(attachments.get(i).getImagePath());
                    String dirPath = null;
                    // Signed-in users keep images in the download folder, others in invoicesPhoto
                    if (ParseUser.getCurrentUser() != null) {
                        dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download/";
                    } else {
                        dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                    }
                    // Attachments are renamed to "<invoiceID>_<position>_.jpg" in the user's
                    // folder. If the file is missing or already at that path, the stored path is
                    // left alone. The result of renameTo is not checked.
                    File new_file = new File(dirPath + invoice.getInvoiceID() + "_" + i + "_.jpg");
                    if (old_file.exists() && !old_file.getPath().equals(new_file.getPath())) {
                        old_file.renameTo(new_file);
                        attachments.get(i).setImagePath(new_file.getPath());
                    }
                    // Only the first four attachments fill the image slots, and any further ones
                    // are left out of the slots. All attachments still go into the joined name and
                    // description strings.
                    switch (i) {
                        case 0:
                            invoice.setInvoiceImage0(attachments.get(i).getImagePath());
                            invoice.setImageZeroName(attachments.get(i).getImageName());
                            invoice.setImageZeroDescription(attachments.get(i).getImageDescription());
                            break;
                        case 1:
                            invoice.setInvoiceImage1(attachments.get(i).getImagePath());
                            invoice.setImageOneName(attachments.get(i).getImageName());
                            invoice.setImageOneDescription(attachments.get(i).getImageDescription());
                            break;
                        case 2:
                            invoice.setInvoiceImage2(attachments.get(i).getImagePath());
                            invoice.setImageTwoName(attachments.get(i).getImageName());
                            invoice.setImageTwoDescription(attachments.get(i).getImageDescription());
                            break;
                        case 3:
                            invoice.setInvoiceImage3(attachments.get(i).getImagePath());
                            invoice.setImageThreeName(attachments.get(i).getImageName());
                            invoice.setImageThreeDescription(attachments.get(i).getImageDescription());
                            break;
                    }
                    // Names and descriptions are joined with '|' after each entry. Two attachments
                    // give "a|b|". With no attachments, both values stay null rather than empty.
                    if (i == 0) {
                        att_name = attachments.get(i).getImageName() + "|";
                        att_description = attachments.get(i).getImageDescription() + "|";
                    } else {
                        att_name = att_name + attachments.get(i).getImageName() + "|";
                        att_description = att_description + attachments.get(i).getImageDescription() + "|";
                    }
                }
                invoice.setInvAttachmentName(att_name);
                invoice.setInvAttachmentDescription(att_description);
                String payDaoStr = "";
                // The payment history IDs are joined with a trailing comma, like the log IDs.
                for (int i=0;i<payHistories.size();i++){
                    payDaoStr=payDaoStr+payHistories.get(i).getPayHistoryID()+",";
                    payHistorySync.add(payHistories.get(i));
                }
                invoice.setHasPayHistorys(payDaoStr);
                invoice.setSyncStatus(syncStatus);
                // A tax type of 0 is stored as 4. The field is changed too, so later code sees 4.
                if(taxType==0){
                    taxType = 4;
                }
                invoice.setInvTaxType(taxType);
                if (useSubTaxTwo){
                    invoice.setInvUseSubTaxTwo(1);
                }else{
                    invoice.setInvUseSubTaxTwo(0);
                }
                if (useWithholding){
                    invoice.setInvUseWithHolding(1);
                }else{
                    invoice.setInvUseWithHolding(0);
                }
                if (perItemInclusive){
                    invoice.setInvPerItemInclusive(1);
                }else{
                    invoice.setInvPerItemInclusive(0);
                }
                invoice.setInvTaxOneTotal(AppUtils.formatTotal(invTaxOneTotal));
                invoice.setInvTaxTwoTotal(AppUtils.formatTotal(balanceDue2));
                invoice.setInvDeductedAbbr(deductedAbbr);
                invoice.setInvDeductedTax(AppUtils.formatDeducted(deductedPercent));
                invoice.setInvDeductedTaxTotal(AppUtils.formatTotal(deductedTaxTotal));
                invoice.setInvPerItemTaxTotal(AppUtils.formatTotal(paidPercent));
                invoice.setMySingleTaxNum(AppUtils.formatPercent(discountValue));
                invoice.setMycompoundTaxNum(AppUtils.formatPercent(taxValue));
                invoice.setAccessDate(AppUtils.formatDate(new Date()));
                invoice.setNote(invoiceComment);
                invoice.setStatus(invoiceStatus2);
                invoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
                invoice.setIsReadNotification("NO");
                invoice.setPaidNum(AppUtils.formatAmount(amountPaid));
                invoice.setFirstInvoiceTaxInclusive(taxOneInclusive);
                invoice.setSecondInvoiceTaxInclusive(taxTwoInclusive);
                invoice.setShippingMoney(AppUtils.formatAmount(shippingAmount));
                invoice.setShipDate(shipDate);
                invoice.setShipDatetime(AppUtils.toDatetime(shipDate));
                invoice.setShipFOB(shipFOB2);
                invoice.setShipTracking(shipTracking2);
                invoice.setShipVia(shipVia);
                invoice.setWhoHas(clientDBID);
                invoice.setTotalMoney(AppUtils.formatAmount(grandTotal));
                invoice.setUpdataTag(1);
                invoice.setSortDate(sortDate);
                invoice.setSortDatetime(AppUtils.toDatetime(sortDate));
                if (invoiceSignature != null) {
                    if (!"".equals(invoiceSignature)) {
                        File old_file = new File(invoiceSignature);
                        String dirPath = null;
                        if (ParseUser.getCurrentUser() != null) {
                            dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download/";
                        } else {
                            dirPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/";
                        }
                        // The signature is moved next to the attachments as
                        // "<invoiceID>_sign.png". A null or empty signature path is stored
                        // unchanged.
                        File new_file = new File(dirPath + invoice.getInvoiceID() + "_sign.png");
                        if (old_file.exists() && !old_file.getPath().equals(new_file.getPath())) {
                            old_file.renameTo(new_file);
                            invoiceSignature = new_file.getPath();
                        }
                    }
                }
                invoice.setInvoiceSign(invoiceSignature);
                invoice.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                invoice.setBelongClientID(client.getClientDBID());
                invoice.setInvoiceClientCompanyName(clientCompanyName);
                invoice.setInvoiceClientContactName(client.getContactName());
                invoice.setInvoiceClientPhoneStr(client.getNowPhone());
                invoice.setInvoiceClientMobileStr(client.getNowMobile());
                invoice.setInvoiceClientFaxStr(client.getFax());
                invoice.setInvoiceClientWebsiteStr(client.getWebsite());
                invoice.setInvoiceClientEmailStr(client.getEmail());
                invoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                invoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                invoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
                invoice.setInvoiceClientShippingName(client.getShippingTo());
                invoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                invoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                invoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                invoice.setInvoiceClientNoteStr(client.getNote());
                invoice.setInvoiceClientDefaultTerms(client.getTerms());
                invoice.setConstantCreateDate(constantCreateDate2);
                invoice.setSmsSentStatus(smsSentStatus);
                invoice.setSentStatus(sentStatus);
                invoice.setDataCreationVersion(AppUtils.getDataCreationVersion(activity));
                // Save payment information
                invoice.setInvPayPalAddress(payPalAddress);
                invoice.setInvMakeChequesName(chequePayee);
                invoice.setInvBankName(bankName);
                invoice.setInvBeneficiaryName(beneficiaryName);
                invoice.setInvBeneficiaryAccountNumber(beneficiaryAccount);
                invoice.setInvMakeChequesAddress(makeChequesAddress);
                invoice.setInvPaymentInfoNote(paymentInfoNote);
                invoice.setInvIsShowPayPalOn(showPayPal);
                invoice.setInvIsShowBankTransferOn(showBankTransfer);
                invoice.setInvIsShowChequesOn(showCheques);
                // Save latest payment date
                invoice.setLatestPaymentDate(latestPaymentDate);
                invoice.setIsCreateInv(1);
                invoice.setIsUseDiscountPercent(discountType);
                invoice.setBalanceDueOriginal(AppUtils.formatAmount(taxAmount2));
                // The invoice counts as partial whenever any payment history is attached, whatever
                // the amounts.
                if (payHistories.size()>0){
                    invoice.setIsPartialInv(1);
                }else {
                    invoice.setIsPartialInv(0);
                }
                // A return value of -1 from the save is only reported to analytics. Syncing,
                // navigation and finishing still go ahead.
                Long result = dataManager.saveInvoice(invoice);
                if (result.longValue() == -1L){
                    String email = "";
                    if (ParseUser.getCurrentUser() != null){
                        email = ParseUser.getCurrentUser().getUsername();
                    }
                    AnalyticsTracker.getInstance().trackSqlErrorInvoice(app.getApplicationContext(), email, new Date());
                }
                logSaveEvents();
                // The sync lists are built fresh for each save. itemsSync is always sent empty
                // from here.
                SyncManager.uploadInvoice(prefs, invoice, logsSync, itemsSync, expensesSync, timesSync, payHistorySync, app);

                // The detail screen opens only if a claimed entry matched selectedItemId. With any
                // sourceType other than "Expenses" or "MyTime", nothing opens.
                if (final_position != -1) {
                    if ("Expenses".equals(sourceType)) {
                        Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                        intent.putExtra("ExpenseDao", expenseEntries.get(final_position));
                        startActivity(intent);
                    }else if("MyTime".equals(sourceType)){
                        Intent intent = new Intent(activity, TimeDetailActivity.class);
                        intent.putExtra("TimeDao", timeEntries.get(final_position));
                        startActivity(intent);
                    }
                }
                if (currentTaxType == 0) {
                    ParseUser.getCurrentUser();
                }

                // These lists must be cleared only after uploadInvoice has received them.
                logsSync.clear();
                timesSync.clear();
                expensesSync.clear();
                itemsSync.clear();
                payHistorySync.clear();

                // The shared deleted-log, deleted-item and attachment lists on the application are
                // cleared once this save is done.
                app.deletedLogDaos.clear();
                app.deletedItemDaos.clear();
                app.attachmentDaos.clear();
                // Flag 1 opens the editor with the saved invoice before this screen finishes. Any
                // other flag just finishes.
                if (intent_flag == 1) {
                    Intent intent = new Intent(activity, EditInvoiceActivity.class);
                    intent.putExtra("INVOICEDAO", invoice);
                    startActivity(intent);
                }

                finish();
            } else {
                DialogUtils.showPleaseAddDialog(activity, activity.getResources().getString(R.string.item));
            }
        }else {
            DialogUtils.showPleaseAddDialog(activity, activity.getResources().getString(R.string.client));
        }
    }
}
