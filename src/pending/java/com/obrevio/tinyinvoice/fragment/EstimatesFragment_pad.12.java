package com.obrevio.tinyinvoice.fragment;

import app.base.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.DialogUtils2;
import app.util.InvoiceFiles;
import app.util.SyncManager;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.ClientListAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.ItemListAdapter;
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

/**
 * Pad-layout fragment for estimates; its own instance is the callback for clicks, handler messages
 * and swipe-to-refresh, so each of those arrives on the main thread through this object.
 */
public class EstimatesFragment_pad extends Fragment implements
        View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout headerLayout2;
    private TextView  listTitleText;
    private ImageView addButton;
    private TextView  listSubtitleText;
    private LinearLayout firstLayout2,secondLayout2;
    private ListView clientsList;
    private LinearLayout bottomLayout2;
    private ImageView clientAvatar;
    private LinearLayout bottomLayout3;
    private PDFView pdfView;
    private LinearLayout bottomLayout4;
    private ImageView addButton2;
    private ListView itemsList;
    private ImageView addItemIcon;
    private ImageView pageImage;
    private ImageView deleteIcon;
    private ImageView addItemsIcon;
    private TextView  noteView;
    private TextView  invoiceNumView;
    private static MyApplication app;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean isSyncing;
    private String sortDate;
    private static FragmentActivity activity;

    public File publicImageFile;
    private File tempPdfFile;
    private File tempImageFile;

    private File shareFile;
    private File exportDir;
    private static File cacheFile;
    private InvoiceDatabase dbHelper;

    /**
     * Constructed with this fragment as the callback, so messages sent from the save and delete
     * paths are handled by this class's handleMessage.
     */
    private Handler handler = new Handler(this);

    private ItemListAdapter itemsAdapter;
    private InvoiceListAdapter listAdapter;
    private ClientListAdapter invoiceAdapter;

    private String searchQuery="";
    private String filterQuery = "";
    private String listTitle;
    private String draftTitle;
    private String sentTitle;
    private String estimateTitle;
    private String shareMessage;
    public String publicPdfPath;


    private double discountPercent = 0.00;
    private double discount = 0.00;
    private double subTotal = 0.00;
    private String status = "";
    private double balanceDue = 0.00;
    private double totalMoney = 0.00;
    private String hasLogs = "";
    private double paidAmount = 0.00;
    private String invoiceSign="";
    private double creditMoney = 0.00;
    private double withHoldingMoney = 0.00;
    private double withHoldingTax = 0.00;
    private String folderId = "";
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private long constantCreateDate = 0;
    private String smsSentStatus="";
    private String sentStatus="";
    /**
     * Stored on the document as the plain strings "NO" or otherwise, not as booleans, so any new
     * value must match what the reader of the saved record expects.
     */
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    /**
     * Starts at 1; a value of 0 is rewritten to 4 when the document is saved, so 0 never reaches
     * the stored record.
     */
    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0.00;
    private double taxTwoTotal = 0.00;
    private boolean useWithHolding;
    private String deductedAbbr;
    private double deductedTax = 0.00;
    private double deductedTaxTotal = 0.00;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.00;
    private String clientCompanyName="";
    private String clientName2="";
    private double shippingMoney = 0.00;
    private String invoiceDueDate2 = "";
    private String invoiceNote2 = "";

    private String invoiceType;
    private Integer isSent;
    private String invoiceId;
    private String savedInvoiceId;

    private String paymentTerms;
    private String createDate;


    private String clientId;
    private String inCompanys;
    private String dueDate;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private String invoicePhotoDir;
    private String invoiceSignDir;



    private ClientDao client;


    private ArrayList<LogsDao> logs = new ArrayList<>();


    private ArrayList<PayHistoryDao> payHistories;


    private DialogUtils2 actionHelper;


    private ArrayList<ItemsDao> items2 = new ArrayList<>();

    public ArrayList<AttachmentDao> attachments = new ArrayList<>();


    private boolean clientSelected = false;
    private boolean isEditing = false;

    private boolean saveDisabled = false;

    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();
    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs = new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> deletedExpenses = new ArrayList<>();
    private ArrayList<MyTimeDao> deletedTimes = new ArrayList<>();
    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();
    /**
     * Keyed by log ID; saveInvoice treats a log as existing only when its ID is present here, so
     * this map must be filled before saving or every line is inserted again.
     */
    private HashMap<String, LogsDao> logsById = new HashMap<>();
    private HashMap<String, ItemsDao> itemsById = new HashMap<>();
    private double compoundTaxAmount;
    private double singleTaxAmount;


    /**
     * Builds six export and image folders under the app root and creates any that are missing;
     * mkdirs is only attempted when the folder does not exist, and its result is not checked.
     */
    private void initPaths() {

        estimateTitle= InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/download";
        listTitle=InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Invoices_PDF/";
        draftTitle=InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/Estimate_PDF/";
        sentTitle =InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/PurchaseOrders_PDF/";
        shareMessage=InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/PDF/CreditMemos_PDF/";
        publicPdfPath =InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        publicImageFile =  new File(estimateTitle);
        if (!publicImageFile.exists()) {
            publicImageFile.mkdirs();
        }
        tempPdfFile =  new File(listTitle);
        if (!tempPdfFile.exists()) {
            tempPdfFile.mkdirs();
        }
        tempImageFile =  new File(draftTitle);
        if (!tempImageFile.exists()) {
            tempImageFile.mkdirs();
        }
        shareFile =  new File(sentTitle);
        if (!shareFile.exists()) {
            shareFile.mkdirs();
        }
        exportDir =  new File(shareMessage);
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // cacheFile is static, so this path is shared by every instance of the fragment and is
        // overwritten by whichever instance calls initPaths last.
        cacheFile =  new File(publicPdfPath);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
    }


    /**
     * Reloads all clients from the database and sorts them before display; the adapter keeps a
     * reference to the same list, so the list is cleared and refilled in place rather than
     * replaced.
     */
    private void refreshClients() {

        clients.clear();
        clients.addAll(dbHelper.getAllClients());
        sortClientsByAccessDate(clients);

        // The adapter is created once and then only notified, because it holds the clients list
        // passed here; assigning a new list would leave the adapter showing stale rows.
        if(invoiceAdapter == null) {
            invoiceAdapter = new ClientListAdapter(activity,clients,prefs, this,4);
            clientsList.setAdapter(invoiceAdapter);
        }else {
            invoiceAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Same in-place reload as refreshClients, applied to items sorted by name; taxType is read
     * only when the adapter is first created, so a later change to taxType does not reach an
     * existing adapter.
     */
    private void refreshItems() {

        items.clear();
        items.addAll(dbHelper.getAllItems());
        sortItemsByName(items);

        if(itemsAdapter == null) {
            itemsAdapter = new ItemListAdapter(activity,items,prefs, app,actionHelper,taxType);
            itemsList.setAdapter(itemsAdapter);
        }else {
            itemsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the folder of each selected document, marks it changed and unsynced, saves it
     * locally, then sends the whole batch to sync; nothing happens when the selection is empty.
     */
    private void markSelectedInvoicesDeleted() {
        if (selectedInvoices.size()>0){
            for (int i = 0; i < selectedInvoices.size(); i++) {
                selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                selectedInvoices.get(i).setSyncStatus(0);
                selectedInvoices.get(i).setUpdataTag(1);
                selectedInvoices.get(i).setBelongFolderID("");
                dbHelper.updateInvoice(selectedInvoices.get(i));
            }
            SyncManager.uploadInvoices(prefs,selectedInvoices,app);
            // Message 0 is posted only after all updates and the sync call, so the handler sees
            // the final state of every selected document.
            handler.sendEmptyMessage(0);
        }
    }

    // A sync status of 2 saves without requiring a client or any line
    private void saveInvoice(int syncStatus) {
        // Outside the status-2 path, saving requires an open edit that is not disabled; otherwise
        // the call does nothing and shows no alert.
        if(syncStatus == 2 || (!saveDisabled && isEditing)) {

            if (syncStatus == 2 || clientSelected) {

                // Reached with no lines and a status other than 2, the item alert is shown and
                // nothing is written.
                if(syncStatus == 2 || logs.size() !=0) {
                    InvoiceDao invoice = new InvoiceDao();
                    invoice.setInvoiceID(invoiceId);
                    invoice.setObjectId(searchQuery);
                    invoice.setSubTotalNum(AppUtils.formatMoney(subTotal));
                    invoice.setDueDate(dueDate);

                    invoice.setDiscount(AppUtils.formatMoney(discount));
                    invoice.setDiscountPercent(AppUtils.formatMoney(discountPercent));

                    invoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
                    // The display label "Credit Memos" is stored as "CreditMemos"; the prefix
                    // branch below accepts both spellings because invoiceType itself is not
                    // changed.
                    if ("Credit Memos".equals(invoiceType)){
                        invoice.setInvoiceType("CreditMemos");
                    }else {
                        invoice.setInvoiceType(invoiceType);
                    }

                    invoice.setMySingleTaxAbbr(singleTaxAbbr);
                    invoice.setIsSent(isSent);
                    String prefix = "";

                    if ("Invoice".equals(invoiceType)) {
                        prefix = "INV ";
                        // Stays -1 when the current term label matches none of the known terms,
                        // and -1 is passed to toTermCode as is; when several match, the last index
                        // wins.
                        int paymentType = -1;
                        String[] paymentTermArray = AppUtils.getPaymentTerms(activity);
                        for (int k = 0; k < paymentTermArray.length; k++) {
                            if (AppUtils.getTermLabel(activity,paymentTerms).equals(paymentTermArray[k])) {
                                paymentType = k;
                            }
                        }
                        invoice.setInvoiceTerms("" + AppUtils.toTermCode(paymentType));
                        invoice.setStatus(status);
                        // Marks the invoice paid once the paid amount reaches the total as rounded
                        // by formatMoney; for example, a total of 100.004 rounded to 100.00 is
                        // fully covered by a payment of 100.00.
                        if(Double.valueOf(paidAmount)>=Double.valueOf(AppUtils.formatMoney(Double.valueOf(totalMoney)))){
                            invoice.setStatus("Paid");
                        }
                    } else if ("Estimates".equals(invoiceType)) {
                        prefix = "EST ";
                        invoice.setInvoiceTerms("0");
                        invoice.setStatus(status);
                    } else if ("Purchase Orders".equals(invoiceType)) {
                        prefix = "PO ";
                        invoice.setInvoiceTerms("0");
                        invoice.setStatus(status);
                    } else if ("Credit Memos".equals(invoiceType)||"CreditMemos".equals(invoiceType)) {
                        prefix = "CM ";
                        invoice.setInvoiceTerms("0");
                        invoice.setStatus(status);
                    }


                    // The item map is reloaded from the database on every save, so the
                    // insert-or-update choice below reflects rows written by earlier saves.
                    itemsById.clear();
                    itemsById.putAll(dbHelper.getItemsById());
                    deletedItems.clear();
                    deletedLogs.clear();
                    deletedExpenses.clear();
                    deletedTimes.clear();
                    deletedPayHistories.clear();
                    for (int j = 0; j < items2.size(); j++) {
                        // Items with no name or no rate are skipped and neither inserted nor
                        // updated.
                        if(items2.get(j).getItemName()!=null && items2.get(j).getItemRate()!=null){
                            boolean itemExists = itemsById.get(items2.get(j).getItemsDBID()) != null;
                            if(itemExists) {
                                dbHelper.updateItem(items2.get(j));
                            }else  {
                                items2.get(j).setDataCreationVersion(AppUtils.getAppVersion(activity));
                                dbHelper.insertItem(items2.get(j));
                            }
                        }
                    }

                    String logses = "";
                    // Walks logs and items2 with the same index i, so both lists must have the
                    // same length and order; a shorter items2 throws IndexOutOfBoundsException
                    // here.
                    for (int i = 0; i < logs.size(); i++) {
                        // Time and expense lines mark their unbilled source entries as billed to this document
                        if(logs.get(i).getLogStatus()!=null && ("Time".equals(logs.get(i).getLogStatus())||"Expense".equals(logs.get(i).getLogStatus()))){
                            if("Time".equals(logs.get(i).getLogStatus())) {
                                for (int j = 0; j < timeEntries.size(); j++) {
                                    // A time entry is claimed only when it has no client or no
                                    // invoice number, so entries already billed to another
                                    // document are left untouched.
                                    if(items2.get(i).getItemsDBID()!=null && !"".equals(items2.get(i).getItemsDBID()) && timeEntries.get(j).getTimeID().equals(items2.get(i).getItemsDBID())){
                                        if (timeEntries.get(j).getWhichClient()==null||"".equals(timeEntries.get(j).getWhichClient())||timeEntries.get(j).getInvoiceNum()==null||"".equals(timeEntries.get(j).getInvoiceNum())){
                                            timeEntries.get(j).setWhichClient(clientId);
                                            timeEntries.get(j).setTimeClientCompanyName(clientCompanyName);
                                            timeEntries.get(j).setWhichInvoiceID(invoiceId);
                                            timeEntries.get(j).setStatus("Billed");
                                            timeEntries.get(j).setUpdataTag(1);
                                            timeEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                            // The stored number joins the type prefix and the
                                            // on-screen number; for example "EST " and "0012" give
                                            // "EST 0012".
                                            timeEntries.get(j).setInvoiceNum(prefix+invoiceNumView.getText().toString().trim());
                                            dbHelper.updateTime(timeEntries.get(j));
                                            deletedTimes.add(timeEntries.get(j));
                                        }
                                    }
                                }
                            } else if("Expense".equals(logs.get(i).getLogStatus())) {
                                if (items2.get(i).getItemsDBID()!=null&&!"".equals(items2.get(i).getItemsDBID())){
                                    // The item's DB ID can hold several expense IDs separated by
                                    // commas, for example "e1,e2"; blank parts are skipped.
                                    String[] expensesIds = items2.get(i).getItemsDBID().split(",");
                                    for(int m = 0;expensesIds.length>m;m++){
                                        for (int j = 0; j < expenses.size(); j++) {
                                            if(expensesIds[m]!=null && !"".equals(expensesIds[m]) && expenses.get(j).getExpenseID().equals(expensesIds[m])){
                                                if (expenses.get(j).getWhichClient()==null||"".equals(expenses.get(j).getWhichClient())||expenses.get(j).getInvNum()==null||"".equals(expenses.get(j).getInvNum())){
                                                    expenses.get(j).setWhichClient(clientId);
                                                    expenses.get(j).setExpClientCompanyName(clientCompanyName);
                                                    expenses.get(j).setWhichInvoiceID(invoiceId);
                                                    expenses.get(j).setStatus("Billed");
                                                    expenses.get(j).setUpdataTag(1);
                                                    expenses.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                                    expenses.get(j).setInvNum(prefix+invoiceNumView.getText().toString().trim());
                                                    dbHelper.updateExpense(expenses.get(j));
                                                    deletedExpenses.add(expenses.get(j));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }


                        // A log already known to the database is updated and its sort position is
                        // set to its index; a known log with an empty ID is detached and inserted
                        // again under a new ID.
                        boolean updata = logsById.get(logs.get(i).getLogsID()) != null;
                        logs.get(i).setBelongInvoiceID(invoiceId);
                        if (updata) {
                            logs.get(i).setSortTag(i+"");
                            logs.get(i).setSyncStatus(0);
                            logs.get(i).setUpdataTag(1);
                            logs.get(i).setObjectId(null);
                            if (logs.get(i).getLogsID().equals("")) {
                                dbHelper.detachLog(logs.get(i));
                                logs.get(i).setLogsID(app.generateId());
                                logs.get(i).setUpdataTag(1);
                                logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                                dbHelper.insertLog(logs.get(i));
                            } else {
                                dbHelper.updateLog(logs.get(i));
                            }
                        }
                          else  {
                              logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                              dbHelper.insertLog(logs.get(i));
                          }
                        deletedLogs.add(logs.get(i));
                        // Builds a comma-terminated list of IDs; for example two logs "a" and "b"
                        // give "a,b,", with the trailing comma kept.
                        logses = logses + logs.get(i).getLogsID()+",";
                    }

                    // Always true here when the status is not 2; the previous hasLogs value is
                    // kept only for a status-2 save with no lines.
                    if(logs.size() !=0){
                        invoice.setHasLogs(logses);
                    }else {
                        invoice.setHasLogs(hasLogs);
                    }


                    invoice.setCreateDate(createDate);
                    invoice.setInvoiceNum(invoiceNumView.getText().toString().trim());

                    // Attachments are renamed after the invoice ID and their position
                    for (int j = 0; j < attachments.size(); j++) {
                        // Attachments are renamed to "<invoiceID>_<index>_.jpg"; the path is
                        // updated only when the rename target differs and the source exists, and a
                        // failed renameTo is not detected.
                        File uri = new File(attachments.get(j).getImagePath());

                        if(ParseUser.getCurrentUser()==null) {
                            invoicePhotoDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
                        }                        File file = new File(invoicePhotoDir + "/" + invoice.getInvoiceID() + "_" + j + "_.jpg");
                        if(uri.exists()&&!uri.getPath().equals(file.getPath()))
                        {   uri.renameTo(file);
                            attachments.get(j).setImagePath(file.getPath());
                        }                        switch (j) {
                            case 0:
                                invoice.setInvoiceImage0(attachments.get(j).getImagePath());
                                invoice.setImageZeroName(attachments.get(j).getImageName());
                                invoice.setImageZeroDescription(attachments.get(j).getImageDescription());
                                break;
                            case 1:
                                invoice.setInvoiceImage1(attachments.get(j).getImagePath());
                                invoice.setImageOneName(attachments.get(j).getImageName());
                                invoice.setImageOneDescription(attachments.get(j).getImageDescription());
                                break;
                            case 2:
                                invoice.setInvoiceImage2(attachments.get(j).getImagePath());
                                invoice.setImageTwoName(attachments.get(j).getImageName());
                                invoice.setImageTwoDescription(attachments.get(j).getImageDescription());
                                break;
                            case 3:
                                invoice.setInvoiceImage3(attachments.get(j).getImagePath());
                                invoice.setImageThreeName(attachments.get(j).getImageName());
                                invoice.setImageThreeDescription(attachments.get(j).getImageDescription());
                                break;
                            default:
                                break;
                        }
                    }


                    String payHistoryIds = "";
                    // payHistories is never initialised in this class, so it must be assigned
                    // before a save or this loop throws NullPointerException.
                    for (int i = 0; i < payHistories.size(); i++) {
                        payHistoryIds = payHistoryIds + payHistories.get(i).getPayHistoryID() + ",";
                        deletedPayHistories.add(payHistories.get(i));
                    }
                    invoice.setHasPayHistorys(payHistoryIds);


                    invoice.setSyncStatus( syncStatus);
                    invoice.setUpdatedAt(filterQuery);
                    invoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxAmount));
                    invoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxAmount));
                    // The value 4 replaces 0 on the field as well as on the saved record, so later
                    // saves in the same fragment also see 4.
                    if (taxType==0){
                        taxType = 4;
                    }
                    invoice.setInvTaxType(taxType);
                    if (useSubTaxTwo){
                        invoice.setInvUseSubTaxTwo(1);
                    }else {
                        invoice.setInvUseSubTaxTwo(0);
                    }

                    if (useWithHolding){
                        invoice.setInvUseWithHolding(1);
                    }else {
                        invoice.setInvUseWithHolding(0);
                    }

                    if (perItemInclusive){
                        invoice.setInvPerItemInclusive(1);
                    }else {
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
                    invoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
                    invoice.setWithHoldingMoney(AppUtils.formatMoney(withHoldingMoney));
                    invoice.setBelongFolderID(folderId);
                    invoice.setShippingMoney(AppUtils.formatMoney(shippingMoney));
                    invoice.setShipDate(shipDate);
                    invoice.setShipTracking(shipTracking);
                    invoice.setShipVia(shipVia);
                    invoice.setShipFOB(shipFob);

                    invoice.setSortDate(sortDate);
                    invoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
                    invoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);


                    invoice.setNote(noteView.getText().toString().trim());
                    invoice.setBalanceDue(AppUtils.formatMoney(balanceDue));
                    invoice.setPaidNum(AppUtils.formatMoney(paidAmount));
                    invoice.setSentStatus(sentStatus);
                    invoice.setSmsSentStatus(smsSentStatus);
                    invoice.setConstantCreateDate(constantCreateDate);
                    invoice.setInCompanys(inCompanys);
                    invoice.setWhoHas(clientId);
                    invoice.setTotalMoney(AppUtils.formatMoney(totalMoney));

                    invoice.setUpdataTag(1);
                    // The signature image is renamed after the invoice ID
                    if(invoiceSign!=null && !"".equals(invoiceSign)) {
                        File uri = new File(invoiceSign);
                        // contains throws NullPointerException if invoiceSignDir is still null
                        // when a signature path is present.
                        if (!invoiceSign.contains(invoiceSignDir)) {
                            invoiceSignDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
                        }
                        if (ParseUser.getCurrentUser() == null) {
                            invoiceSignDir = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto";
                        }

                        // The signature is renamed to "<invoiceID>_sign.png"; when the source is
                        // missing or already at that path, the stored value stays as it was.
                        File file = new File(invoiceSignDir + "/" + invoice.getInvoiceID() + "_sign.png");
                        if (uri.exists() && !uri.getPath().equals(file.getPath())) {
                            uri.renameTo(file);
                            invoiceSign = file.getPath();
                        }
                    }
                    invoice.setInvoiceSign(invoiceSign);
                    // With no client selected, as on a status-2 save, the client fields on the
                    // document are left unset.
                    if (client!=null) {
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



                    invoice.setDataUpdateVersion(invoiceDueDate2);
                    invoice.setDataCreationVersion(invoiceNote2);
                    // The document is saved locally before the sync call, so sync works from the
                    // stored record together with the lists gathered above.
                    dbHelper.updateInvoice(invoice);

                    SyncManager.uploadInvoiceWithDetails(prefs,invoice, deletedLogs, deletedItems, deletedExpenses, deletedTimes, deletedPayHistories, app);


                    // The working lists are cleared only after the sync call, since deletedLogs
                    // holds the same log objects that were passed to sync.
                    logs.clear();
                    items2.clear();
                    attachments.clear();
                    // Resetting the edit-state flag to 0 marks that no document is being edited;
                    // commit writes it synchronously before the UI changes below.
                    prefsEditor.putInt("currentInvoiceEditStates", 0);
                    prefsEditor.commit();
                    savedInvoiceId = invoice.getInvoiceID();
                    isEditing = false;
                    deleteIcon.setEnabled(false);
                    deleteIcon.setVisibility(View.GONE);
                    openPanel();
                    AppLog.logDebug("Overdue:"+invoice.getStatus());
                    setupFolderView();
                }else {
                    // Shown when a client is selected but the document has no lines.
                    DialogUtils.showAlert(activity, activity.getResources().getString(R.string.item));
                }


            } else {
                // Shown when the document has no client and the status is not 2.
                DialogUtils.showAlert(activity, activity.getResources().getString(R.string.client));
            }
        }

    }


}
