package com.obrevio.tinyinvoice.fragment;

import base.app.core.data.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceFiles;
import app.util.SyncManager;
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
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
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

/**
 * Pad screen for editing a purchase order or other invoice type. It also listens for clicks,
 * handler messages and swipe-to-refresh. saveInvoice writes the edited document, its logs, billed
 * times and expenses to the local database, then hands them to SyncManager for upload.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    private static MyApplication app;
    private static FragmentActivity activity;
    public File downloadDir2;
    public boolean isBatchMode = false;
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private PDFView pdfView;
    private InvoiceDatabase database;
    private TextView statusText2;
    private TextView totalView2;
    private TextView invoiceNumberView;
    private TextView noteView;
    private int taxType = 1;
    private ImageView actionIcon;
    private LinearLayout progressLayout;
    private LinearLayout bottomLayout3;
    private LinearLayout attachmentLayout;
    private LinearLayout itemsLayout;
    private RelativeLayout bottomBar;
    private double subTotal = 0.0;
    private String dueDate;
    private String status = "";
    private double balanceDue = 0.0;
    private double totalMoney = 0.0;
    private String hasLogs = "";
    private String invoiceId2;
    private String whoHas;
    private String createDate;
    private String sortDate;
    private String invoiceType;
    private String invoiceTerms;
    private boolean isLoading = false;
    private invoiceLogslistAdapter_pad1 logsAdapter;

    private double singleTaxRate;
    private double compoundTaxRate;
    private String compoundTaxAbbr;
    private double creditMoney = 0.0;
    private double withHoldingMoney = 0.0;
    private double withHoldingTax = 0.0;
    private String folderId = "";
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private String singleTaxAbbr;
    private String invoicePhotoDir;
    private String photoPath;
    private boolean useSubTaxTwo = false;
    private Integer sentFlag;
    private double taxOneTotal = 0.0;
    private double taxTwoTotal = 0.0;
    private double deductedTax = 0.0;
    private String deductedAbbr;
    private double deductedTaxTotal = 0.0;
    private boolean hasClient = false;
    private boolean hasClient2 = false;
    private boolean useWithHolding;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0.0;
    private double shippingMoney = 0.0;
    private double paidAmount = 0.0;
    private String invoiceSign = "";

    private double discount = 0.0;
    private double discountPercent = 0.0;

    private String searchQuery = "";
    private String keyword = "";
    private String clientCompanyName2 = "";
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private long constantCreateDate = 0L;
    private String smsSentStatus = "";
    private String sentStatus = "";

    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();
    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<>();
    private ArrayList<ExpensesDao> billedExpenses = new ArrayList<>();
    private ArrayList<MyTimeDao> billedTimes = new ArrayList<>();

    private String savedInvoiceId;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ClientDao client;

    private ArrayList<PayHistoryDao> payHistories;

    /**
     * Flags one invoice in the list for upload. Sync status 2 and updataTag 1 are set before
     * updateInvoice so the stored row carries them. The invoice is also queued in deletedInvoices.
     * Despite the parameter name, the list holds InvoiceDao entries, and i must be a valid index.
     */
    private void markInvoiceForUpload(ArrayList<InvoiceDao> payHistories, int i) {
        payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
        payHistories.get(i).setSyncStatus(2);
        payHistories.get(i).setUpdataTag(1);
        app.getDatabase().updateInvoice(payHistories.get(i));
        deletedInvoices.add(payHistories.get(i));
    }

    /**
     * Saves the document being edited. The argument is stored unchanged as the invoice's sync
     * status. Nothing is written unless a client is chosen and at least one log line exists;
     * otherwise a toast is shown and the method returns. Each log at index j is read together with
     * items.get(j), so items must be at least as long as logs.
     */
    private void saveInvoice(int i) {
        if (!hasClient) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.client));
            return;
        } else if (logs.size() == 0) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.item));
            return;
        } else {
            progressLayout.setVisibility(View.GONE);
            isBatchMode = false;
            //如果本地图片的文件夹为空则删除该文件夹
            if (downloadDir2.exists()) {
                File[] files = downloadDir2.listFiles();
                if (files == null || files.length == 0) {
                    downloadDir2.delete();
                }
            }
            InvoiceDao invoices = new InvoiceDao();
            invoices.setInvoiceID(searchQuery);
            invoices.setSubTotalNum(AppUtils.roundMoney(subTotal));
            invoices.setDueDate(dueDate);
            invoices.setIsSent(sentFlag);
            invoices.setDiscount(AppUtils.roundMoney(discount));
            invoices.setDiscountPercent(AppUtils.roundMoney(discountPercent));
            invoices.setMyCompoundTaxAbbr(compoundTaxAbbr);
            invoices.setInvoiceType(invoiceType);
            // prefix put before the invoice number on billed times and expenses
            String invoiceNum = "";
            invoices.setMySingleTaxAbbr(singleTaxAbbr);
            if ("Invoice".equals(prefs.getString("invoiceType", ""))) {
                // Holds -1 when the term label matches no entry. If several entries match, the
                // last one wins. The index, not the label, is what termDays receives.
                int index1 = -1;
                for (int i2 = 0; i2 < AppUtils.getTermsArray(activity).length; i2++) {
                    if (AppUtils.getTermLabel(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[i2])) {
                        index1 = i2;
                    }
                }
                invoices.setInvoiceTerms("" + AppUtils.termDays(index1));
                // Compares the paid amount against the total rounded to money precision. A payment
                // equal to the rounded total counts as paid.
                if (Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.roundMoney(Double.valueOf(totalMoney)))) {
                    invoices.setStatus("Paid");
                }
                invoiceNum = "INV ";
            } else if ("Estimates".equals(prefs.getString("invoiceType", ""))) {
                invoices.setInvoiceTerms("0");
                invoiceNum = "EST ";
            } else if ("Purchase Orders".equals(prefs.getString("invoiceType", ""))) {
                invoices.setInvoiceTerms("0");
                invoiceNum = "PO ";
            } else if ("CreditMemos".equals(prefs.getString("invoiceType", ""))) {
                invoices.setInvoiceTerms("0");
                invoiceNum = "CM ";
            }
            // These lists are cleared here and refilled below because they are passed to
            // uploadInvoice for this save only. Leftovers from an earlier save would be uploaded
            // again.
            billedExpenses.clear();
            billedTimes.clear();
            deletedLogs2.clear();
            deletedItems.clear();
            deletedPayHistories.clear();
            for (int j = 0; j < logs.size(); j++) {
                // Logs with a null, empty or "Item" status need no billing. They still get an ID
                // and are inserted below.
                if (logs.get(j).getLogStatus() != null && !"".equals(logs.get(j).getLogStatus()) &&
                        !"Item".equals(logs.get(j).getLogStatus())) {
                    if ("Time".equals(logs.get(j).getLogStatus())) {
                        for (int k = 0; k < timeEntries.size(); k++) {
                            // A Time log links to exactly one time entry through the matching
                            // item's DB ID. If that ID is blank, no entry is billed.
                            if (items.get(j).getItemsDBID() != null && !"".equals(items.get(j).getItemsDBID())) {
                                if (timeEntries.get(k).getTimeID().equals(items.get(j).getItemsDBID())) {
                                    // A time entry is billed only when its client or its invoice
                                    // number is blank. An entry that already has both keeps its
                                    // existing client and number.
                                    if (!(timeEntries.get(k).getWhichClient() != null && !"".equals(timeEntries.get(k).getWhichClient())) ||
                                            !(timeEntries.get(k).getInvoiceNum() != null && !"".equals(timeEntries.get(k).getInvoiceNum()))) {
                                        timeEntries.get(k).setWhichClient(whoHas);
                                        timeEntries.get(k).setTimeClientCompanyName(clientCompanyName2);
                                        timeEntries.get(k).setWhichInvoiceID(invoiceId2);
                                        timeEntries.get(k).setStatus("Billed");
                                        timeEntries.get(k).setUpdataTag(1);
                                        timeEntries.get(k).setAccessDate(AppUtils.formatDate(new Date()));
                                        // The billed number is the type prefix plus the trimmed
                                        // number field. For example, "PO " and "17" give "PO 17".
                                        timeEntries.get(k).setInvoiceNum(invoiceNum + invoiceNumberView.getText().toString().trim());
                                        database.updateTime(timeEntries.get(k));
                                        billedTimes.add(timeEntries.get(k));
                                    }
                                }
                            }

                        }
                    } else if ("Expense".equals(logs.get(j).getLogStatus())) {
                        if (items.get(j).getItemsDBID() != null && !"".equals(items.get(j).getItemsDBID())) {
                            // An Expense item can reference several expenses as a comma-separated
                            // ID list. Empty pieces are skipped, so "a,,b" bills a and b.
                            String[] expDBIDs = items.get(j).getItemsDBID().split(",");
                            for (int m = 0; expDBIDs.length > m; m++) {
                                for (int k = 0; k < expenses.size(); k++) {
                                    if (expDBIDs[m] != null && !"".equals(expDBIDs[m])) {
                                        if (expenses.get(k).getExpenseID().equals(expDBIDs[m])) {
                                            // Same rule as for time entries: an expense that
                                            // already has both a client and an invoice number is
                                            // left untouched.
                                            if (!(expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) ||
                                                    !(expenses.get(k).getInvNum() != null && !"".equals(expenses.get(k).getInvNum()))) {
                                                expenses.get(k).setWhichClient(whoHas);
                                                expenses.get(k).setExpClientCompanyName(clientCompanyName2);
                                                expenses.get(k).setWhichInvoiceID(invoiceId2);
                                                expenses.get(k).setStatus("Billed");
                                                expenses.get(k).setUpdataTag(1);
                                                expenses.get(k).setAccessDate(AppUtils.formatDate(new Date()));
                                                expenses.get(k).setInvNum(invoiceNum + invoiceNumberView.getText().toString().trim());
                                                database.updateExpense(expenses.get(k));
                                                billedExpenses.add(expenses.get(k));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Every save gives each log a fresh ID and inserts it as a new row. The sort tag
                // records the log's position in the list, starting at "0".
                logs.get(j).setLogsID(app.createId());
                logs.get(j).setSyncStatus(0);
                logs.get(j).setSortTag(j + "");
                logs.get(j).setUpdataTag(1);
                logs.get(j).setBelongInvoiceID(searchQuery);
                logs.get(j).setDataCreationVersion(AppUtils.getAppVersion(activity));
                database.insertLog(logs.get(j));
                deletedLogs2.add(logs.get(j));
                // IDs are joined with a trailing comma, for example "id1,id2,". hasLogs is
                // appended to here, not reset, before it is stored on the invoice.
                hasLogs = hasLogs + logs.get(j).getLogsID() + ",";
            }
            invoices.setHasLogs(hasLogs);

            invoices.setCreateDate(createDate);
            invoices.setSortDate(sortDate);
            for (int j = 0; j < attachments.size(); j++) {
                File dir = new File(attachments.get(j).getImagePath());
                // With no signed-in Parse user, photos go to the invoicesPhoto folder under the
                // storage root instead of the field's current value.
                if (ParseUser.getCurrentUser() == null) {
                    invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // Attachments are renamed to <invoiceID>_<position>_.jpg. The stored path changes
                // only when the source file exists and is not already at that path.
                File dir2 = new File(invoicePhotoDir + "/" + invoices.getInvoiceID() + "_" + j + "_.jpg");
                if (dir.exists()) {
                    if (!dir.getPath().equals(dir2.getPath())) {
                        dir.renameTo(dir2);
                        attachments.get(j).setImagePath(dir2.getPath());
                    }
                }
                // Only the first four attachments (positions 0 to 3) are recorded on the invoice.
                // Any further ones are renamed but not stored.
                switch (j) {
                    case 0:
                        invoices.setInvoiceImage0(attachments.get(j).getImagePath());
                        invoices.setImageZeroName(attachments.get(j).getImageName());
                        invoices.setImageZeroDescription(attachments.get(j).getImageDescription());
                        break;
                    case 1:
                        invoices.setInvoiceImage1(attachments.get(j).getImagePath());
                        invoices.setImageOneName(attachments.get(j).getImageName());
                        invoices.setImageOneDescription(attachments.get(j).getImageDescription());
                        break;
                    case 2:
                        invoices.setInvoiceImage2(attachments.get(j).getImagePath());
                        invoices.setImageTwoName(attachments.get(j).getImageName());
                        invoices.setImageTwoDescription(attachments.get(j).getImageDescription());
                        break;
                    case 3:
                        invoices.setInvoiceImage3(attachments.get(j).getImagePath());
                        invoices.setImageThreeName(attachments.get(j).getImageName());
                        invoices.setImageThreeDescription(attachments.get(j).getImageDescription());
                        break;
                }
            }
            String paydbID = "";
            for (int j = 0; j < payHistories.size(); j++) {
                // Payment IDs are joined with a trailing comma, in the same format as hasLogs.
                // Each payment is also queued for upload.
                paydbID = paydbID + payHistories.get(j).getPayHistoryID() + ",";
                deletedPayHistories.add(payHistories.get(j));
            }
            invoices.setHasPayHistorys(paydbID);
            invoices.setSyncStatus(i);
            invoices.setMySingleTaxNum(AppUtils.roundRate(singleTaxRate));
            invoices.setMycompoundTaxNum(AppUtils.roundRate(compoundTaxRate));
            // A tax type of 0 is saved as 4. The field itself is changed too, so later reads of
            // taxType see 4.
            if (taxType == 0) {
                taxType = 4;
            }
            invoices.setInvTaxType(taxType);
            // Boolean settings are stored as 1 or 0.
            if (useSubTaxTwo) {
                invoices.setInvUseSubTaxTwo(1);
            } else {
                invoices.setInvUseSubTaxTwo(0);
            }
            if (useWithHolding) {
                invoices.setInvUseWithHolding(1);
            } else {
                invoices.setInvUseWithHolding(0);
            }
            if (perItemInclusive) {
                invoices.setInvPerItemInclusive(1);
            } else {
                invoices.setInvPerItemInclusive(0);
            }
            invoices.setInvTaxOneTotal(taxOneTotal);
            invoices.setInvTaxTwoTotal(taxTwoTotal);
            invoices.setInvDeductedAbbr(deductedAbbr);
            invoices.setInvDeductedTax(deductedTax);
            invoices.setInvDeductedTaxTotal(deductedTaxTotal);
            invoices.setInvPerItemTaxTotal(perItemTaxTotal);
            invoices.setAccessDate(AppUtils.formatDate(new Date()));
            invoices.setNote(noteView.getText().toString().trim());
            invoices.setStatus(status);
            invoices.setBalanceDue(AppUtils.roundMoney(balanceDue));
            invoices.setInvoiceNum(invoiceNumberView.getText().toString().trim());
            invoices.setPaidNum(AppUtils.roundMoney(paidAmount));
            invoices.setCreditMoney(AppUtils.roundMoney(creditMoney));
            invoices.setWithHoldingTax(AppUtils.roundRate(withHoldingTax));
            invoices.setWithHoldingMoney(AppUtils.roundMoney(withHoldingMoney));
            // Which folder is chosen depends on the current list screen and the trash/folder
            // selection in preferences.
            if (prefs.getInt("currentFragmentIndex", 0) == 1) {
                if (prefs.getInt("invoice_trash_folder", 0) == 0) {
                    folderId = "";
                } else if (prefs.getInt("invoice_trash_folder", 0) == 2) {
                    folderId = prefs.getString("invoice_folder_id", "");
                }
            } else if (prefs.getInt("currentFragmentIndex", 0) == 2) {
                folderId = "";
            } else if (prefs.getInt("currentFragmentIndex", 0) == 3) {
                folderId = "";
            } else if (prefs.getInt("currentFragmentIndex", 0) == 9) {
                folderId = "";
            }
            invoices.setShippingMoney(AppUtils.roundMoney(shippingMoney));
            invoices.setShipDate(shipDate);
            invoices.setShipFOB(shipFob);
            invoices.setShipTracking(shipTracking);
            invoices.setShipVia(shipVia);
            invoices.setFirstInvoiceTaxInclusive(firstTaxInclusive);
            invoices.setSecondInvoiceTaxInclusive(secondTaxInclusive);
            invoices.setWhoHas(whoHas);
            invoices.setTotalMoney(AppUtils.roundMoney(totalMoney));
            invoices.setUpdataTag(1);
            if (invoiceSign != null && !"".equals(invoiceSign)) {
                File dir = new File(invoiceSign);
                if (ParseUser.getCurrentUser() == null) {
                    photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
                }
                // The signature file is renamed to <invoiceID>_sign.png, following the same
                // directory fallback and same-path check as attachments.
                File dir2 = new File(photoPath + "/" + invoices.getInvoiceID() + "_sign.png");
                if (dir.exists()) {
                    if (!dir.getPath().equals(dir2.getPath())) {
                        dir.renameTo(dir2);
                        invoiceSign = dir2.getPath();
                    }
                }
            }
            invoices.setInvoiceSign(invoiceSign);
            invoices.setInCompanys(prefs.getString("currentCompany_DBID", ""));
            // The invoice is placed in a folder only when screen 1 is showing folder mode 2 with a
            // non-empty folder ID.
            if (prefs.getInt("currentFragmentIndex", 0) == 1 &&
                    prefs.getInt("invoice_trash_folder", 0) == 2 &&
                    !prefs.getString("invoice_folder_id", "").equals("")) {
                invoices.setBelongFolderID(prefs.getString("invoice_folder_id", ""));
            }
            // client is read without a null check. hasClient is what guards this point.
            invoices.setBelongClientID(client.getClientDBID());
            invoices.setInvoiceClientCompanyName(client.getCompany());
            invoices.setInvoiceClientContactName(client.getContactName());
            invoices.setInvoiceClientPhoneStr(client.getNowPhone());
            invoices.setInvoiceClientMobileStr(client.getNowMobile());
            invoices.setInvoiceClientFaxStr(client.getFax());
            invoices.setInvoiceClientWebsiteStr(client.getWebsite());
            invoices.setInvoiceClientEmailStr(client.getEmail());
            invoices.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
            invoices.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
            invoices.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
            invoices.setInvoiceClientShippingName(client.getShippingTo());
            invoices.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
            invoices.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
            invoices.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
            invoices.setInvoiceClientNoteStr(client.getNote());
            invoices.setSentStatus(sentStatus);
            invoices.setSmsSentStatus(smsSentStatus);
            invoices.setConstantCreateDate(constantCreateDate);
            invoices.setDataCreationVersion(AppUtils.getAppVersion(activity));
            // The local insert comes before the upload. The upload receives the invoice and every
            // list built above.
            database.insertInvoice(invoices);

            SyncManager.uploadInvoiceWithDetails(prefs, invoices, deletedLogs2, deletedItems, billedExpenses,
                    billedTimes, deletedPayHistories, app);

            //如果本地图片的文件夹为空则删除该文件夹
            if (downloadDir2.exists()) {
                File[] files = downloadDir2.listFiles();
                if (files == null || files.length == 0) {
                    downloadDir2.delete();
                }
            }
            // Clears the shared app caches and local lists so the next edit starts empty. The
            // uploaded lists are deliberately not cleared here.
            app.cachedLogs.clear();
            app.cachedItems.clear();
            attachments.clear();
            logs.clear();
            items.clear();
            // commit writes the edit-state flag synchronously, so it is already on disk when the
            // layout is reset below.
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.commit();
            isLoading = false;
            // The saved ID is kept after the edit buffers are cleared, so later code can find the
            // new invoice.
            savedInvoiceId = invoices.getInvoiceID();
            actionIcon.setEnabled(false);
            actionIcon.setVisibility(View.GONE);
            resetLayout();
            updateFolderViews();
        }
    }

    /**
     * Marks one invoice as synced by setting sync status 1, stores it, and queues it in
     * deletedInvoices. i must be a valid index.
     */
    private void markInvoiceSynced(ArrayList<InvoiceDao> invoices, int i) {
        invoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
        invoices.get(i).setSyncStatus(1);
        invoices.get(i).setUpdataTag(1);
        app.getDatabase().updateInvoice(invoices.get(i));
        deletedInvoices.add(invoices.get(i));
    }
}
