package com.obrevio.tinyinvoice.fragment;

import common.base.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils;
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

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener{

    private String invoiceId2;
    private String inCompanys;

    private LinearLayout mPOItem;
    private ImageView mActionIcon;
    private ImageView addItemButton;
    private LinearLayout itemsLayout;
    private RelativeLayout bottomBar;
    private LinearLayout attachmentLayout;
    private ImageView attachButton;
    private ImageView addLogButton;
    private ImageView addExpenseButton;
    private LinearLayout actionLayout;
    private ImageView actionIcon;
    private LinearLayout bottomLayout3;
    private ListView itemListView;
    private ListView clientListView;
    private TextView amountText;
    private ImageView addClientButton;
    private TextView invoiceNumberView;
    private TextView noteView;
    private TextView totalView2;

    private static FragmentActivity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private static MyApplication app;
    private DialogUtils2 attachmentPresenter;
    public File downloadDir2;
    public String invoiceOriginalImagePath;
    private String downloadPath;
    private String invoicesPdfPath;
    private String estimatesPdfPath;
    private String purchaseOrdersPdfPath;
    private String creditMemosPdfPath;
    private File invoicesPdfDir;
    private File estimatesPdfDir;
    private File purchaseOrdersPdfDir;
    private File creditMemosPdfDir;
    private InvoiceListAdapter invoiceAdapter;
    private String photoPath;
    private PDFView pdfView;

    private ClientListAdapter clientAdapter;
    private ClientDao client;

    private ItemListAdapter itemAdapter;
    private InvoiceDatabase database;
    private Handler handler = new Handler(this);
    private String objectId = "";
    private String updatedAt2 = "";

    private String whoHas;
    private String createDate;
    private String invoiceType;
    private String invoiceTerms;
    private String dueDate;
    private String invoicePhotoDir;
    private double discountPercent = 0;
    private double discount = 0;
    private double subTotal = 0;
    private String status = "";
    private Integer sentFlag;
    private double balanceDue = 0;
    private double totalMoney = 0 ;
    private double paidAmount = 0 ;
    private String invoiceSign = "";
    private double shippingMoney = 0;
    private double creditMoney = 0;
    private double withHoldingMoney = 0;
    private double withHoldingTax = 0;
    private String folderId = "";
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private String sortDate;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private String savedInvoiceId;
    private String deductedAbbr;
    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0;
    private double taxTwoTotal = 0;
    private double deductedTax = 0;
    private double deductedTaxTotal = 0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0;
    private String clientCompanyName2 = "";
    private String invoicePrefix2Value = "";
    private String smsSentStatus = "";
    private String sentStatus = "";
    private String dataUpdateVersion = "";
    private String dataCreationVersion = "";
    private long constantCreateDate = 0;

    private double singleTaxRate;
    private double compoundTaxRate;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private boolean useWithHolding;
    private HashMap<String, LogsDao> logsById = new HashMap<String, LogsDao>();
    private HashMap<String, ItemsDao> itemsById = new HashMap<String, ItemsDao>();

    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();
    private ArrayList<PayHistoryDao> payHistories;
    private boolean hasClient = false;
    private boolean isSaving = false;
    private boolean isLoading = false;

    private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
    private ArrayList<ItemsDao> itemList = new ArrayList<ItemsDao>();
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<MyTimeDao>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<ExpensesDao>();
    private ArrayList<ItemsDao> deletedItems = new ArrayList<ItemsDao>();
    private ArrayList<LogsDao> deletedLogs2 = new ArrayList<LogsDao>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<PayHistoryDao>();
    private static File cacheDir;
    private ArrayList<ExpensesDao> billedExpenses = new ArrayList<ExpensesDao>();
    private ArrayList<MyTimeDao> billedTimes = new ArrayList<MyTimeDao>();
    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<InvoiceDao>();
    private  boolean  dualPane;

    /**
     * All paths are built under InvoiceFiles.getStorageRoot(app). Each folder is created only when it is
     * missing, and the result of mkdirs is not checked.
     */
    private void createStorageDirectories() {
        downloadPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download";
        invoicesPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Invoices_PDF/";
        estimatesPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/Estimate_PDF/";
        purchaseOrdersPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/PurchaseOrders_PDF/";

        creditMemosPdfPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/PDF/CreditMemos_PDF/";
        invoiceOriginalImagePath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/";
        downloadDir2 = new File(downloadPath);
        if (!downloadDir2.exists()) {
            downloadDir2.mkdirs();
        }
        invoicesPdfDir = new File(invoicesPdfPath);
        if (!invoicesPdfDir.exists()) {
            invoicesPdfDir.mkdirs();
        }
        estimatesPdfDir = new File(estimatesPdfPath);
        if (!estimatesPdfDir.exists()) {
            estimatesPdfDir.mkdirs();
        }
        purchaseOrdersPdfDir = new File(purchaseOrdersPdfPath);
        if (!purchaseOrdersPdfDir.exists()) {
            purchaseOrdersPdfDir.mkdirs();
        }
        creditMemosPdfDir = new File(creditMemosPdfPath);
        if (!creditMemosPdfDir.exists()) {
            creditMemosPdfDir.mkdirs();
        }
        cacheDir = new File(invoiceOriginalImagePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The same list instance is cleared and refilled instead of replaced. The adapter is built
     * once with this list, and later refreshes only notify it.
     */
    private void refreshClientList() {
        clients.clear();
        clients.addAll(database.getAllClients());
        sortClientsByName(clients);
        if (clientAdapter == null) {
            clientAdapter = new ClientListAdapter(activity, clients, prefs, this, 6);
            clientListView.setAdapter(clientAdapter);
        } else {
            clientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is built with the taxType in effect at that time. Later refreshes reuse it and
     * do not pass a new taxType.
     */
    private void refreshItemList() {
        itemList.clear();
        itemList.addAll(database.getAllItems());
        sortItemsByName(itemList);
        if (itemAdapter == null) {
            itemAdapter = new ItemListAdapter(activity, itemList, prefs, app, attachmentPresenter, taxType);
            itemListView.setAdapter(itemAdapter);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Nothing happens when no invoices are selected. Each selected invoice is removed from its
     * folder, marked unsynced (status 0, update tag 1) and saved. Only then is the batch synced
     * and message 0 sent.
     */
    private void markInvoicesForSync() {
        if (selectedInvoices.size() > 0) {
            for (int i = 0; i < selectedInvoices.size(); i++) {
                selectedInvoices.get(i).setAccessDate(AppUtils.formatAccessDate(new Date()));
                selectedInvoices.get(i).setSyncStatus(0);
                selectedInvoices.get(i).setUpdataTag(1);
                selectedInvoices.get(i).setBelongFolderID("");
                database.updateInvoice(selectedInvoices.get(i));
            }

            SyncManager.uploadInvoices(prefs, selectedInvoices, app);

            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Saves the document being edited and queues it for sync. A syncStatus of 2 skips every gate:
     * the saving/loading check, the client check and the empty-lines check. Any other status saves
     * only while loading and not saving, and only when a client and at least one line exist.
     */
    private void saveInvoice3(int syncStatus) {
        if (syncStatus == 2 || (!isSaving && isLoading)) {
            if (syncStatus != 2 && !hasClient) {
                DialogUtils.showMissingFieldDialog(activity,
                        activity.getResources().getString(R.string.client));
            } else if (syncStatus == 2 || logs.size() != 0) {
                InvoiceDao newInvoice = new InvoiceDao();
                newInvoice.setInvoiceID(invoiceId2);
                newInvoice.setObjectId(objectId);

                newInvoice.setSubTotalNum(AppUtils.formatAmount(subTotal));

                newInvoice.setDueDate(dueDate);

                newInvoice.setDiscount(AppUtils.formatAmount(discount));

                newInvoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));

                newInvoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
                // "Credit Memos" is stored as "CreditMemos". The type checks below accept either
                // spelling.
                if ("Credit Memos".equals(invoiceType)) {
                    newInvoice.setInvoiceType("CreditMemos");
                } else {
                    newInvoice.setInvoiceType(invoiceType);
                }
                newInvoice.setMySingleTaxAbbr(singleTaxAbbr);

                newInvoice.setIsSent(sentFlag);
                String indicate = "";
                if ("Invoice".equals(invoiceType)) {
                    int termIndex = -1;
                    // The loop keeps the last matching index. If no term label matches, termIndex
                    // stays -1, and that value is passed to getTermDays.
                    for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
                        if (AppUtils.getTermLabel(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[i])) {
                            termIndex = i;
                        }
                    }
                    newInvoice.setInvoiceTerms("" + AppUtils.getTermDays(termIndex));
                    newInvoice.setStatus(status);
                    // Both sides are parsed from numbers, and the total is first formatted. A paid
                    // amount equal to or above the formatted total forces the status "Paid",
                    // whatever status held before.
                    if (Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.formatAmount(totalMoney))) {
                        newInvoice.setStatus("Paid");
                    }
                    indicate = "INV ";
                } else if ("Estimates".equals(invoiceType)) {
                    newInvoice.setInvoiceTerms("0");
                    newInvoice.setStatus(status);
                    indicate = "EST ";
                } else if ("Purchase Orders".equals(invoiceType)) {
                    newInvoice.setInvoiceTerms("0");
                    newInvoice.setStatus(status);
                    indicate = "PO ";
                } else if ("Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
                    newInvoice.setInvoiceTerms("0");
                    newInvoice.setStatus(status);
                    indicate = "CM ";
                }
                // The item map is reloaded from the database on each save, so the insert-or-update
                // choice below reflects the rows stored now.
                itemsById.clear();
                itemsById.putAll(database.getItemsMap());
                deletedItems.clear();
                deletedLogs2.clear();
                billedExpenses.clear();
                billedTimes.clear();
                deletedPayHistories.clear();

                // Lines without a name or rate are not written as items. They still go through the
                // log loop below.
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getItemName() != null && items.get(i).getItemRate() != null) {
                        boolean hasItem = itemsById.get(items.get(i).getItemsDBID()) != null;
                        if (hasItem) {
                            database.updateItem(items.get(i));
                        } else {
                            items.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                            database.insertItem(items.get(i));
                        }
                    }
                }

                // Time and expense entries referenced by the lines are marked as billed to this document
                String logIdString = "";
                // logs and items are read by the same index i, so items must hold at least as many
                // entries as logs, in the same order. The item at position i supplies the time or
                // expense IDs for the log at position i.
                for (int i = 0; i < logs.size(); i++) {
                    if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus()))) {
                        if ("Time".equals(logs.get(i).getLogStatus())) {
                            for (int t = 0; t < timeEntries.size(); t++) {
                                // A time entry is billed only when its ID equals the line's item
                                // ID and it has no client or no invoice number yet. This keeps an
                                // entry already billed to another document from being taken over.
                                if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())
                                        && (timeEntries.get(t).getTimeID().equals(items.get(i).getItemsDBID()))
                                        && (timeEntries.get(t).getWhichClient() == null || "".equals(timeEntries.get(t).getWhichClient()) || timeEntries.get(t).getInvoiceNum() == null || "".equals(timeEntries.get(t).getInvoiceNum()))
                                        ) {

                                    timeEntries.get(t).setWhichClient(whoHas);
                                    timeEntries.get(t).setTimeClientCompanyName(clientCompanyName2);
                                    timeEntries.get(t).setWhichInvoiceID(invoiceId2);
                                    timeEntries.get(t).setStatus("Billed");
                                    timeEntries.get(t).setUpdataTag(1);
                                    timeEntries.get(t).setAccessDate(AppUtils.formatAccessDate(new Date()));
                                    // The stored invoice number is the type prefix plus the
                                    // trimmed number, for example "PO " + "0012" gives "PO 0012".
                                    // The prefix stays empty for any type not matched above.
                                    timeEntries.get(t).setInvoiceNum(indicate + invoiceNumberView.getText().toString().trim());
                                    database.updateTime(timeEntries.get(t));
                                    billedTimes.add(timeEntries.get(t));

                                }
                            }
                        } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                            if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                                // For an expense line, the item ID holds comma-separated expense
                                // IDs. For example, "a,b" bills both expense a and expense b.
                                // Empty pieces, such as the one from a trailing comma, are
                                // skipped.
                                String[] exp = items.get(i).getItemsDBID().split(",");
                                for (int n = 0; exp.length > n; n++) {
                                    for (int e = 0; e < expenses.size(); e++) {
                                        if (exp[n] != null
                                                && !"".equals(exp[n])
                                                && (expenses.get(e).getExpenseID().equals(exp[n]))
                                                && (expenses.get(e).getWhichClient() == null || "".equals(expenses.get(e).getWhichClient()) || expenses.get(e).getInvNum() == null || "".equals(expenses.get(e).getInvNum()))) {
                                            expenses.get(e).setWhichClient(whoHas);
                                            expenses.get(e).setExpClientCompanyName(clientCompanyName2);
                                            expenses.get(e).setWhichInvoiceID(invoiceId2);
                                            expenses.get(e).setStatus("Billed");
                                            expenses.get(e).setUpdataTag(1);
                                            expenses.get(e).setAccessDate(AppUtils.formatAccessDate(new Date()));
                                            expenses.get(e).setInvNum(indicate + invoiceNumberView.getText().toString().trim());
                                            database.updateExpense(expenses.get(e));
                                            billedExpenses.add(expenses.get(e));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // logsById is only read here, never filled. Whether a log counts as existing
                    // depends on what the map held before this call.
                    boolean hasLog = logsById.get(logs.get(i).getLogsID()) != null;
                    logs.get(i).setBelongInvoiceID(invoiceId2);

                    if (hasLog) {
                        // The sort tag is the line's current position, so saving keeps the
                        // on-screen order of the lines.
                        logs.get(i).setSortTag(i + "");
                        logs.get(i).setAccessDate(AppUtils.formatAccessDate(new Date()));
                        logs.get(i).setUpdataTag(1);

                        // A stored log with an empty ID is deleted and inserted again under a
                        // newly generated ID. This happens before the ID is added to logIdString,
                        // so the invoice never lists an empty log ID.
                        if (logs.get(i).getLogsID().equals("")) {
                            database.deleteLog(logs.get(i));
                            logs.get(i).setLogsID(app.generateId());
                            logs.get(i).setUpdataTag(1);
                            logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                            database.insertLog(logs.get(i));
                        } else {
                            database.updateLog(logs.get(i));
                        }
                    } else {
                        logs.get(i).setDataCreationVersion(AppUtils.getAppVersion(activity));
                        database.insertLog(logs.get(i));
                    }
                    deletedLogs2.add(logs.get(i));
                    // Each log ID is followed by a comma, so the list ends with one. For example,
                    // IDs x and y give "x,y,".
                    logIdString = logIdString + logs.get(i).getLogsID() + ",";
                }
                newInvoice.setHasLogs(logIdString);
                newInvoice.setCreateDate(createDate);
                newInvoice.setInvoiceNum(invoiceNumberView.getText().toString().trim());

                for (int i = 0; i < attachments.size(); i++) {
                    File original = new File(attachments.get(i).getImagePath());
                    if (ParseUser.getCurrentUser() == null) {
                        invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                    }
                    // Attachments are renamed to <invoiceID>_<index>_.jpg inside the photo
                    // directory. When no Parse user is signed in, the directory is reset to the
                    // local invoicesPhoto folder. A file already at the target path is left alone.
                    File actual = new File(invoicePhotoDir + "/" + newInvoice.getInvoiceID() + "_" + i + "_" + ".jpg");

                    if (original.exists() && !original.getPath().equals(actual.getPath())) {
                        original.renameTo(actual);
                        attachments.get(i).setImagePath(actual.getPath());
                    }
                    // Only the first four attachments are copied onto the invoice's image fields.
                    // Any attachments after those are renamed but not recorded here.
                    switch (i) {
                        case 0:
                            newInvoice.setInvoiceImage0(attachments.get(i).getImagePath());
                            newInvoice.setImageZeroName(attachments.get(i).getImageName());
                            newInvoice.setImageZeroDescription(attachments.get(i).getImageDescription());
                            break;
                        case 1:
                            newInvoice.setInvoiceImage1(attachments.get(i).getImagePath());
                            newInvoice.setImageOneName(attachments.get(i).getImageName());
                            newInvoice.setImageOneDescription(attachments.get(i).getImageDescription());
                            break;
                        case 2:
                            newInvoice.setInvoiceImage2(attachments.get(i).getImagePath());
                            newInvoice.setImageTwoName(attachments.get(i).getImageName());
                            newInvoice.setImageTwoDescription(attachments.get(i).getImageDescription());
                            break;
                        case 3:
                            newInvoice.setInvoiceImage3(attachments.get(i).getImagePath());
                            newInvoice.setImageThreeName(attachments.get(i).getImageName());
                            newInvoice.setImageThreeDescription(attachments.get(i).getImageDescription());
                            break;
                    }
                }
                String payString = "";
                // Every payment history ID is joined with a trailing comma. Each history is also
                // passed to the sync call.
                for (int i = 0; i < payHistories.size(); i++) {
                    payString = payString + payHistories.get(i).getPayHistoryID() + ",";
                    deletedPayHistories.add(payHistories.get(i));
                }
                newInvoice.setHasPayHistorys(payString);
                newInvoice.setSyncStatus(syncStatus);
                newInvoice.setUpdatedAt(updatedAt2);
                newInvoice.setMySingleTaxNum(AppUtils.formatTaxRate(singleTaxRate));
                newInvoice.setMycompoundTaxNum(AppUtils.formatTaxRate(compoundTaxRate));
                // A tax type of 0 is saved as 4. The field itself is changed, so the rest of this
                // fragment sees 4 from now on.
                if (taxType == 0) {
                    taxType = 4;
                }
                newInvoice.setInvTaxType(taxType);
                if (useSubTaxTwo) {
                    newInvoice.setInvUseSubTaxTwo(1);
                } else {
                    newInvoice.setInvUseSubTaxTwo(0);
                }
                if (useWithHolding) {
                    newInvoice.setInvUseWithHolding(1);
                } else {
                    newInvoice.setInvUseWithHolding(0);
                }
                if (perItemInclusive) {
                    newInvoice.setInvPerItemInclusive(1);
                } else {
                    newInvoice.setInvPerItemInclusive(0);
                }
                newInvoice.setInvTaxOneTotal(taxOneTotal);
                newInvoice.setInvTaxTwoTotal(taxTwoTotal);
                newInvoice.setInvDeductedAbbr(deductedAbbr);
                newInvoice.setInvDeductedTax(deductedTax);
                newInvoice.setInvDeductedTaxTotal(deductedTaxTotal);
                newInvoice.setInvPerItemTaxTotal(perItemTaxTotal);
                newInvoice.setAccessDate(AppUtils.formatAccessDate(new Date()));
                newInvoice.setCreditMoney(AppUtils.formatAmount(creditMoney));
                newInvoice.setWithHoldingTax(AppUtils.formatTaxRate(withHoldingTax));
                newInvoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
                newInvoice.setBelongFolderID(folderId);
                newInvoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
                newInvoice.setShipDate(shipDate);
                newInvoice.setShipTracking(shipTracking);
                newInvoice.setShipVia(shipVia);
                newInvoice.setShipFOB(shipFob);
                newInvoice.setSortDate(sortDate);
                newInvoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
                newInvoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);
                newInvoice.setNote(noteView.getText().toString().trim());
                newInvoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
                newInvoice.setPaidNum(AppUtils.formatAmount(paidAmount));
                newInvoice.setSentStatus(sentStatus);
                newInvoice.setSmsSentStatus(smsSentStatus);
                newInvoice.setConstantCreateDate(constantCreateDate);
                newInvoice.setInCompanys(inCompanys);
                newInvoice.setWhoHas(whoHas);
                newInvoice.setTotalMoney(AppUtils.formatAmount(totalMoney));

                newInvoice.setUpdataTag(1);
                if (invoiceSign != null && !"".equals(invoiceSign)) {
                    File original = new File(invoiceSign);
                    // The signature is moved into photoPath unless its path already contains
                    // photoPath. With no signed-in user, the local invoicesPhoto folder is used
                    // either way. The file becomes <invoiceID>_sign.png.
                    if (!(invoiceSign.contains(photoPath))) {
                        photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                    }
                    if (ParseUser.getCurrentUser() == null) {
                        photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                    }
                    File actual = new File(photoPath + "/" + newInvoice.getInvoiceID() + "_sign.png");
                    if (original.exists() && !original.getPath().equals(actual.getPath())) {
                        original.renameTo(actual);
                        invoiceSign = actual.getPath();
                    }
                }
                newInvoice.setInvoiceSign(invoiceSign);
                // Client contact and address fields are copied onto the invoice only when a client
                // object is held. Otherwise those fields keep their defaults.
                if (client != null) {
                    newInvoice.setBelongClientID(client.getClientDBID());
                    newInvoice.setInvoiceClientCompanyName(client.getCompany());
                    newInvoice.setInvoiceClientContactName(client.getContactName());
                    newInvoice.setInvoiceClientPhoneStr(client.getNowPhone());
                    newInvoice.setInvoiceClientMobileStr(client.getNowMobile());
                    newInvoice.setInvoiceClientFaxStr(client.getFax());
                    newInvoice.setInvoiceClientWebsiteStr(client.getWebsite());
                    newInvoice.setInvoiceClientEmailStr(client.getEmail());
                    newInvoice.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
                    newInvoice.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
                    newInvoice.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
                    newInvoice.setInvoiceClientShippingName(client.getShippingTo());
                    newInvoice.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
                    newInvoice.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
                    newInvoice.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
                    newInvoice.setInvoiceClientNoteStr(client.getNote());
                }
                newInvoice.setDataUpdateVersion(dataUpdateVersion);
                newInvoice.setDataCreationVersion(dataCreationVersion);
                // The invoice is written through updateInvoice, even for one built fresh here. It
                // is then sent for sync together with the logs, items, billed entries and payment
                // histories collected above.
                database.updateInvoice(newInvoice);
                SyncManager.uploadInvoiceWithDetails(prefs, newInvoice, deletedLogs2, deletedItems, billedExpenses, billedTimes, deletedPayHistories, app);

                // The in-memory lines and attachments are cleared, and the edit state in
                // preferences goes back to 0, only after the database write and the sync call.
                logs.clear();
                items.clear();
                attachments.clear();
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();
                // Clearing isLoading blocks any later save with a status other than 2 until
                // loading sets it again.
                isLoading = false;
                resetLayout();

                savedInvoiceId = newInvoice.getInvoiceID();
                // The action icon is disabled and hidden once the document is saved.
                mActionIcon.setEnabled(false);
                mActionIcon.setVisibility(View.GONE);
                updateFolderViews();

            } else {
                DialogUtils.showMissingFieldDialog(activity,
                        activity.getResources().getString(R.string.item));
            }
        }
    }

}
