package com.obrevio.tinyinvoice.fragment;

import lib.core.base.db.InvoiceDatabase;
import app.util.DialogUtils;
import app.util.SyncManager;
import app.util.InvoiceFiles;
import app.util.AppUtils;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.github.barteksc.pdfviewer.PDFView;
import com.parse.ParseUser;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener , Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static FragmentActivity activity;
    private SharedPreferences prefs;
    private LinearLayout editLayout;

    private RelativeLayout pdfLayout;
    private LinearLayout bottomLayout4;
    private InvoiceDatabase dbHelper;
    private PDFView pdfView;
    private ImageView deleteIcon;

    private TextView noteView; //note
    private String invoiceId;

    private LinearLayout bottomLayout2;
    private ImageView addButton2;
    private ArrayList<PayHistoryDao> payHistories;

    private static MyApplication app;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLayout3;

    private TextView balanceView2;
    private String paymentTerms;
    private String dueDate;    //保存发票时用
    private ClientDao client;  //保存发票时用
    private String clientId;
    private InvoiceDao currentInvoice;

    private String savedInvoiceId;

    private HashMap<String, LogsDao> logsById = new HashMap<>();
    private double discountPercent = 0.00;
    private double discount = 0.00;
    private double singleTaxAmount;                 //发票税相关
    private double compoundTaxAmount;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private double subTotal = 0.00;
    private String status = "";
    private double balanceDue = 0.00;
    private double totalMoney = 0.00;
    private double paidAmount = 0.00;
    private String invoiceType;
    private String invoicePhotoDir;
    private String invoiceSign = ""; //发票签名地址
    private String invoiceSignDir;
    private double creditMoney = 0.00;
    private double withHoldingMoney = 0.00;
    private double withHoldingTax = 0.00;
    private String folderId = "";
    private String clientName;
    private boolean useWithHolding;

    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";


    private int taxType = 1;


    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.00;
    private double taxTwoTotal = 0.00;
    private String deductedAbbr;
    private double deductedTax = 0.00;
    private double deductedTaxTotal = 0.00;

    private int selectedPosition = 0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.00;

    private String clientCompanyName = "";


    private double shippingMoney = 0.00;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    private long constantCreateDate = 0;
    private String smsSentStatus = "";

    private String sentStatus = "";

    private Integer isSent ;

    private String invoicePrefix = "";


    private TextView invoiceNumView;
    private String sortDate;
    private String createDate;

    private ArrayList<LogsDao> logs = new ArrayList<>();

    private ArrayList<ItemsDao> items2 = new ArrayList<>();//保存items
    public ArrayList<AttachmentDao> attachments = new ArrayList<>(); //保存附件

    private boolean clientSelected = false;

    private boolean isEditing = false;

    private boolean bottomExpanded = false;

    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();

    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs = new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> deletedExpenses =new ArrayList<>();
    private ArrayList<MyTimeDao> deletedTimes=new ArrayList<>();
    /**
     * Builds an InvoiceDao from the fragment's editing state, saves it, marks billed time and
     * expense entries, hands the changed rows to sync, then clears the editor. value is stored as
     * the invoice's sync status. Nothing is saved unless a client is chosen and at least one log
     * line exists.
     */
    protected void saveInvoice2(int value) {
        if (!clientSelected) {
            DialogUtils.showMessage(activity, activity.getResources().getString(R.string.client));
        } else if (this.logs.size() == 0) {
            DialogUtils.showMessage(activity, activity.getResources().getString(R.string.item));
        } else {
            // The edit panel is hidden before saving starts, so it is already gone by the time
            // openPanel and loadInvoice run at the end.
            editLayout.setVisibility(View.GONE);


            InvoiceDao invoice = new InvoiceDao();
            invoice.setInvoiceID(invoiceId);
            invoice.setSubTotalNum(AppUtils.formatMoney(subTotal));
            invoice.setDueDate(dueDate);
            invoice.setSortDate(sortDate);
            invoice.setDiscount(AppUtils.formatMoney(discount));
            invoice.setDiscountPercent(AppUtils.formatMoney(discountPercent));
            invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
            invoice.setInvoiceType(invoiceType);
            invoice.setMySingleTaxAbbr(singleTaxAbbr);

            // prefix put before the invoice number on billed time and expense entries
            String prefix;
                // Only real invoices keep their sent flag, payment terms and savedInvoiceId.
                // Estimates, purchase orders and credit memos are saved with isSent 0, terms "0"
                // and an empty savedInvoiceId.
                if ("Invoice".equals(invoiceType)) {
                    invoice.setIsSent(isSent);
                    // If the terms text matches no entry in the terms array, selecteditem stays -1
                    // and that is what gets passed to getTermsValue.
                    int selecteditem = -1;
                    for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++)
                        if (AppUtils.getTermsText(activity, paymentTerms).equals
                                (AppUtils.getTermsArray(activity)[i])) {
                            selecteditem = i;
                        }
                    invoice.setInvoiceTerms("" + AppUtils.getTermsValue(selecteditem));
                    // Paid is compared against the total after formatMoney, so rounding of the
                    // total decides the edge case. This "Paid" is overwritten later by
                    // setStatus(status) before the save, so the stored status always comes from
                    // the status field.
                    if ((Double.valueOf(paidAmount)) >= (Double.valueOf(AppUtils.formatMoney(totalMoney)))) {
                        invoice.setStatus("Paid");
                    }
                    this.savedInvoiceId = invoice.getInvoiceID();
                    prefix = "INV ";

                } else if ("Estimates".equals(invoiceType)) {
                    invoice.setIsSent(0);
                    invoice.setInvoiceTerms("0");
                    this.savedInvoiceId = "";
                    prefix = "EST ";
                } else if ("Purchase Orders".equals(invoiceType)) {
                    invoice.setIsSent(0);
                    invoice.setInvoiceTerms("0");
                    this.savedInvoiceId = "";
                    prefix = "PO ";
                } else if ("CreditMemos".equals(invoiceType)) {
                    invoice.setIsSent(0);
                    invoice.setInvoiceTerms("0");
                    this.savedInvoiceId = "";
                    prefix = "CM ";
                } else {
                    // Any other type gets an empty prefix and leaves isSent, terms and
                    // savedInvoiceId unset on the new invoice object.
                    prefix = "";
                }



            // These lists collect the rows that go to SyncManager for this save only, so they are
            // emptied first to keep earlier saves out.
            this.deletedExpenses.clear();
            this.deletedTimes.clear();
            this.deletedLogs.clear();
            this.deletedItems.clear();
            this.deletedPayHistories.clear();

            String logsIdStrs = "";

            // logs and items2 are walked by the same index i, so both lists must stay the same
            // length and in the same order.
            for (int i = 0; i < this.logs.size(); i++) {
                if(logs.get(i).getLogStatus() != null){
                    if("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus())){
                        if("Time".equals(logs.get(i).getLogStatus())){
                            for(int n = 0; n < timeEntries.size(); n++){
                                if(items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID()) && timeEntries.get(n).getTimeID().equals(items2.get(i).getItemsDBID())){


                                    // A time entry is claimed only if it has no client or no
                                    // invoice number yet, so entries already billed to another
                                    // invoice are left alone.
                                    if(timeEntries.get(n).getWhichClient() == null || "".equals(timeEntries.get(n).getWhichClient()) || timeEntries.get(n).getInvoiceNum() == null || "".equals(timeEntries.get(n).getInvoiceNum())){
                                        timeEntries.get(n).setWhichClient(clientId);
                                        timeEntries.get(n).setTimeClientCompanyName(clientCompanyName);
                                        timeEntries.get(n).setWhichInvoiceID(invoiceId);
                                        timeEntries.get(n).setStatus("Billed");
                                        timeEntries.get(n).setUpdataTag(1);
                                        timeEntries.get(n).setAccessDate(AppUtils.formatDate(new Date()));
                                        // Example: prefix "INV " and invoice number "0012" store
                                        // "INV 0012" on the entry.
                                        timeEntries.get(n).setInvoiceNum(prefix + invoiceNumView.getText().toString().trim());
                                        dbHelper.updateTime(timeEntries.get(n));
                                        deletedTimes.add(timeEntries.get(n));
                                    }

                                }


                            }
                        }else if("Expense".equals(logs.get(i).getLogStatus())){
                            if(items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())){
                                // An expense line may bill several expenses, and their ids are
                                // held in one comma-separated string. Empty pieces, such as after
                                // a trailing comma, are skipped.
                                String[] expenseId = items2.get(i).getItemsDBID().split(",");  //拿到每个Expense的id

                                for(int j = 0; expenseId.length > j; j++){
                                    for(int n = 0; n < expenses.size(); n++){
                                        if(expenseId[j] != null && !"".equals(expenseId[j]) && expenses.get(n).getExpenseID().equals(expenseId[j])){


                                            // The same unbilled-only rule used for time entries
                                            // applies here.
                                            if(expenses.get(n).getWhichClient() == null || "".equals(expenses.get(n).getWhichClient()) || expenses.get(n).getInvNum() == null || "".equals(expenses.get(n).getInvNum())){
                                                expenses.get(n).setWhichClient(clientId);
                                                expenses.get(n).setExpClientCompanyName(clientCompanyName);
                                                expenses.get(n).setWhichInvoiceID(invoiceId);
                                                expenses.get(n).setStatus("Billed");
                                                expenses.get(n).setUpdataTag(1);
                                                expenses.get(n).setAccessDate(AppUtils.formatDate(new Date()));
                                                expenses.get(n).setInvNum(prefix + invoiceNumView.getText().toString().trim());
                                                dbHelper.updateExpense(expenses.get(n));
                                                deletedExpenses.add(expenses.get(n));
                                            }

                                        }
                                    }
                                }

                            }
                        }
                    }
                }

                // sortTag keeps the on-screen order. objectId is cleared and syncStatus reset so
                // the line is uploaded again.
                logs.get(i).setSortTag(i+"");
                logs.get(i).setSyncStatus(0);
                logs.get(i).setUpdataTag(1);
                logs.get(i).setObjectId(null);
                logs.get(i).setBelongInvoiceID(invoiceId);
                // A line already loaded for this invoice is updated in place. The exception is a
                // stored line with an empty id: it is deleted, given a fresh id and inserted
                // again, so hasLogs never holds a blank id.
                boolean isExist = this.logsById.get(this.logs.get(i).getLogsID()) != null;
                if (isExist) {
                    if (logs.get(i).getLogsID().equals("")) {
                        dbHelper.deleteLog(logs.get(i));
                        logs.get(i).setLogsID(app.generateId());
                        logs.get(i).setUpdataTag(1);
                        logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                        dbHelper.insertLog(logs.get(i));
                    } else {
                        dbHelper.updateLog(logs.get(i));
                    }

                } else {
                    logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                    dbHelper.insertLog(logs.get(i));
                }
                this.deletedLogs.add(logs.get(i));

                // The id list always ends with a comma. Example: lines a and b give "a,b,".
                logsIdStrs = logsIdStrs + logs.get(i).getLogsID() + ",";
            }

            invoice.setHasLogs(logsIdStrs);
            invoice.setCreateDate(createDate);


            // Attachments are renamed to <invoiceId>_<index>_.jpg. Only indexes 0 to 3 are copied
            // onto the invoice, and any attachment past index 3 is renamed but not saved on it.
            for (int i = 0; i < this.attachments.size(); i++) {
                File oldFile = new File(this.attachments.get(i).getImagePath());
                // With no logged-in Parse user, photos always go under the local root path instead
                // of invoicePhotoDir.
                if (ParseUser.getCurrentUser() == null) {
                    this.invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                File newFile = new File(this.invoicePhotoDir + "/" + invoice.getInvoiceID() + "_" +
                        i + "_.jpg");
                // The stored path is changed only when the file exists and actually moves. The
                // result of renameTo is not checked.
                if (oldFile.exists() && !oldFile.getPath().equals(newFile.getPath())) {
                    oldFile.renameTo(newFile);
                    this.attachments.get(i).setImagePath(newFile.getPath());
                }
                switch (i) {
                    case 0:
                        invoice.setInvoiceImage0(this.attachments.get(i).getImagePath());
                        invoice.setImageZeroName(this.attachments.get(i).getImageName());
                        invoice.setImageZeroDescription(this.attachments.get(i).getImageDescription());

                        break;
                    case 1:
                        invoice.setInvoiceImage1(this.attachments.get(i).getImagePath());
                        invoice.setImageOneName(this.attachments.get(i).getImageName());
                        invoice.setImageOneDescription(this.attachments.get(i).getImageDescription());

                        break;
                    case 2:
                        invoice.setInvoiceImage2(this.attachments.get(i).getImagePath());
                        invoice.setImageTwoName(this.attachments.get(i).getImageName());
                        invoice.setImageTwoDescription(this.attachments.get(i).getImageDescription());
                        break;
                    case 3:
                        invoice.setInvoiceImage3(this.attachments.get(i).getImagePath());
                        invoice.setImageThreeName(this.attachments.get(i).getImageName());
                        invoice.setImageThreeDescription(this.attachments.get(i).getImageDescription());
                        break;
                }

            }

            // Every payment record is listed on the invoice and also sent to sync, using the same
            // trailing-comma format as hasLogs.
            String payHistoryIDStrs = "";
            for (int i = 0; i < payHistories.size(); i++) {
                payHistoryIDStrs = payHistoryIDStrs + payHistories.get(i).getPayHistoryID() + ",";
                this.deletedPayHistories.add(payHistories.get(i));
            }


            invoice.setHasPayHistorys(payHistoryIDStrs);
            invoice.setPaidNum(AppUtils.formatMoney(paidAmount));
            invoice.setSyncStatus(value);

            invoice.setMySingleTaxNum(AppUtils.formatTaxRate(singleTaxAmount));
            invoice.setMycompoundTaxNum(AppUtils.formatTaxRate(compoundTaxAmount));

            // A tax type of 0 is stored as 4.
            if (taxType == 0) {
                taxType = 4;
            }

            invoice.setInvTaxType(taxType);

            // Boolean settings are stored as 1 or 0.
            if (useSubTaxTwo) {
                invoice.setInvUseSubTaxTwo(1);
            } else {
                invoice.setInvUseSubTaxTwo(0);
            }

            if (useWithHolding) {
                invoice.setInvUseWithHolding(1);
            } else {
                invoice.setInvUseWithHolding(0);
            }

            if (perItemInclusive) {
                invoice.setInvPerItemInclusive(1);
            } else {
                invoice.setInvPerItemInclusive(0);
            }

            invoice.setInvTaxOneTotal(taxOneTotal);
            invoice.setInvTaxTwoTotal(taxTwoTotal);

            invoice.setInvDeductedAbbr(deductedAbbr);
            invoice.setInvDeductedTax(deductedTax);
            invoice.setInvDeductedTaxTotal(deductedTaxTotal);

            invoice.setInvPerItemTaxTotal(perItemTaxTotal);

            invoice.setAccessDate(AppUtils.formatDate(new Date()));

            invoice.setCreditMoney(AppUtils.formatMoney(creditMoney));
            invoice.setWithHoldingTax(AppUtils.formatTaxRate(withHoldingTax));
            invoice.setWithHoldingMoney(AppUtils.formatMoney(withHoldingMoney));
            invoice.setBelongFolderID(folderId);

            invoice.setShippingMoney(AppUtils.formatMoney(shippingMoney));
            invoice.setShipDate(shipDate);
            invoice.setShipTracking(shipTracking);
            invoice.setShipVia(shipVia);
            invoice.setShipFOB(shipFob);

            invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
            invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

            invoice.setNote(noteView.getText().toString().trim());
            invoice.setStatus(status);
            invoice.setBalanceDue(AppUtils.formatMoney(balanceDue));
            invoice.setInvoiceNum(invoiceNumView.getText().toString().trim());
            invoice.setInCompanys(clientName);
            invoice.setWhoHas(clientId);
            invoice.setTotalMoney(AppUtils.formatMoney(totalMoney));
            invoice.setUpdataTag(1);
            if (invoiceSign != null && !"".equals(invoiceSign)) {
                File oldFile = new File(this.invoiceSign);

                // If the signature does not already sit in invoiceSignDir, it is moved to the
                // local photo root.
                if(!this.invoiceSign.contains(invoiceSignDir)){
                    invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }

                if (ParseUser.getCurrentUser() == null) {
                    this.invoiceSignDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // The signature is renamed to <invoiceId>_sign.png.
                File newFile = new File(this.invoiceSignDir + "/" + invoice.getInvoiceID() + "_sign" + ".png");
                if (oldFile.exists() && !oldFile.getPath().equals(newFile.getPath())) {
                    oldFile.renameTo(newFile);
                    this.invoiceSign = newFile.getPath();
                }
            }
            invoice.setInvoiceSign(this.invoiceSign);
            // The client's contact and address fields are copied onto the invoice when a client
            // object is present, so the saved invoice keeps them even if the client changes later.
            if (client != null) {
                invoice.setBelongClientID(client.getClientDBID());
                invoice.setInvoiceClientCompanyName(client.getCompany());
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
            }
            invoice.setSentStatus(sentStatus);
            invoice.setSmsSentStatus(smsSentStatus);
            invoice.setConstantCreateDate(constantCreateDate);
            invoice.setDataCreationVersion(AppUtils.getAppVersion(activity));
            // The invoice row is written before sync runs, so SyncManager works on data that is
            // already stored.
            dbHelper.saveInvoice(invoice);

            SyncManager.uploadInvoiceWithDetails(this.prefs, invoice, this.deletedLogs, this.deletedItems, this.deletedExpenses, this.deletedTimes, this.deletedPayHistories, app);

            // Once a copied invoice has been saved, it no longer counts as a copy.
            if (prefs.getBoolean("current_invoice_isCopy", false)) {
                prefsEditor.putBoolean("current_invoice_isCopy", false);
                prefsEditor.commit();
            }

            // The editor lists are cleared after sync has taken the deleted* lists. Those lists
            // themselves are kept until the next save clears them.
            this.logs.clear();
            this.items2.clear();
            this.attachments.clear();
            deleteIcon.setEnabled(false);
            deleteIcon.setVisibility(View.GONE);

            openPanel();

            // A new invoice resets the edit state. An edited one reloads currentInvoice, and
            // savedInvoiceId is set to that invoice's id, replacing the value chosen earlier.
            if (!isEditing) {
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();
            } else {
                this.savedInvoiceId = currentInvoice.getInvoiceID();
                loadInvoice(currentInvoice, false);

            }
            setupFolderView();
        }
    }

}
