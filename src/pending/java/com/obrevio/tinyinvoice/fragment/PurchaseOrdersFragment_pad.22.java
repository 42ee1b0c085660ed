package com.obrevio.tinyinvoice.fragment;

import tiny.invoice.core.data.InvoiceDatabase;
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

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    private static FragmentActivity activity;

    private static MyApplication app;

    private LinearLayout progressLayout;
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private RelativeLayout monthTaskLayout;

    private ImageView actionIcon;
    private TextView invoiceNumberView;
    private TextView noteView;
    private PDFView pdfView;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private InvoiceDatabase database;
    private InvoiceDao currentInvoice;
    private HashMap<String, LogsDao> logsById = new HashMap<>();
    private double discountPercent = 0;
    private double discount = 0;
    private double subTotal = 0;
    private String status = "";
    private double balanceDue = 0;
    private double totalMoney = 0;
    private double paidAmount=0;
    private String invoiceSign = "";

    private double creditMoney=0;

    private double withHoldingMoney = 0;
    private double withHoldingTax = 0;
    private String whoHas;
    private String folderId = "";
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive="NO";

    private int taxType = 1;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0;
    private double taxTwoTotal = 0;
    private double deductedTax = 0;
    private double deductedTaxTotal = 0;
    private boolean perItemInclusive = false;
    private double perItemTaxTotal = 0;
    private String invoicePrefix2 = "";
    private String clientCompanyName2 = "";

    private double shippingMoney = 0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";
    private long constantCreateDate =0;

    private String invoiceId2;
    private String invoiceType;
    private String createDate;
    private String dueDate;
    private String sortDate;
    private Integer sentFlag;
    private String invoiceTerms;
    private String compoundTaxAbbr;
    private double compoundTaxRate;
    private String singleTaxAbbr;
    private double singleTaxRate;
    private String deductedAbbr;
    private boolean useWithHolding;
    private String smsSentStatus = "";
    private String sentStatus = "";

    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();

    private boolean hasClient = false;
    private ClientDao client;
    private boolean isLoading = false;
    private boolean mLogEditor = false;

    private TextView monthTextView;
    private ImageView monthTaskImage;

    private String inCompanys;
    private int selectedPosition = 0;

    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();

    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> billedExpenses = new ArrayList<>();
    private ArrayList<MyTimeDao> billedTimes = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories;

    private String invoicePhotoDir;
    private String photoPath;

    private String savedInvoiceId;

    /**
     * Builds an InvoiceDao from the fragment's fields, writes it and its lines to the database and
     * hands everything to SyncManager. The value passed in is stored as the invoice's sync status.
     * Nothing is saved without a client and at least one line; those cases only show a toast.
     */
    protected void saveInvoice2(final int deleteStatus) {

        if (!hasClient) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.client));
            return;
        } else if (logs.size() == 0) {
            DialogUtils.showToast(activity, activity.getResources().getString(R.string.item));
            return;
        }

        progressLayout.setVisibility(View.GONE);

        InvoiceDao newInvoice = new InvoiceDao();
        newInvoice.setInvoiceID(invoiceId2);

        newInvoice.setSubTotalNum(AppUtils.formatAmount(subTotal));

        newInvoice.setDueDate(dueDate);

        newInvoice.setSortDate(sortDate);

        newInvoice.setDiscount(AppUtils.formatAmount(discount));
        newInvoice.setDiscountPercent(AppUtils.formatAmount(discountPercent));

        newInvoice.setMyCompoundTaxAbbr(compoundTaxAbbr);
        newInvoice.setInvoiceType(invoiceType);

        newInvoice.setMySingleTaxAbbr(singleTaxAbbr);

        String invoiceCode = "";

        if ("Invoice".equals(invoiceType)) {
            newInvoice.setIsSent(sentFlag);
            int i = -1;
            // The loop keeps the last index whose translated terms match, and -1 if none match.
            // That index is passed to getTermsDays as it stands.
            for (int j = 0; j < AppUtils.getTermsArray(activity).length; j++) {
                if (AppUtils.translateTerms(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[j])) {
                    i = j;
                }
            }
            newInvoice.setInvoiceTerms("" + AppUtils.getTermsDays(i));

            // Fully paid invoices are marked as paid
            if (Double.valueOf(paidAmount) >= Double.valueOf(AppUtils.formatAmount(totalMoney))) {
                newInvoice.setStatus("Paid");
            }
            // Only invoices keep their own id here. The other types clear it, and it is set again
            // at the end when an invoice is being reloaded.
            savedInvoiceId = newInvoice.getInvoiceID();
            invoiceCode = "INV ";

        } else if ("Estimates".equals(invoiceType)) {
            newInvoice.setIsSent(0);
            newInvoice.setInvoiceTerms("0");
            savedInvoiceId = "";

            invoiceCode = "EST ";

        } else if ("Purchase Orders".equals(invoiceType)) {
            newInvoice.setIsSent(0);
            newInvoice.setInvoiceTerms("0");
            savedInvoiceId = "";

            invoiceCode = "PO ";

        } else if ("CreditMemos".equals(invoiceType)) {

            newInvoice.setIsSent(0);
            newInvoice.setInvoiceTerms("0");
            savedInvoiceId = "";

            invoiceCode = "CM ";

        }

        // These lists collect what this save touched and are passed to SyncManager. They are cleared
        // first so an earlier save's entries are not sent again.
        billedExpenses.clear();
        billedTimes.clear();
        deletedLogs2.clear();
        deletedItems.clear();
        deletedPayHistories.clear();

        String hasLogs = "";

        // logs and items are read at the same index i. The two lists must stay the same length and
        // order, or lines get matched to the wrong item's DB id.
        for (int i = 0; i < logs.size(); i++) {

            // Time entries and expenses linked to a line are marked as billed to this invoice
            if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus())
                    || "Expense".equals(logs.get(i).getLogStatus()))) {
                if ("Time".equals(logs.get(i).getLogStatus())) {

                    for (int j = 0; j < timeEntries.size(); j++) {
                        // A time entry is billed only if its id equals the line's item DB id. It
                        // must also lack a client or an invoice number, so one already billed to
                        // an invoice is left as it is.
                        if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                            if (timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())
                                    && (timeEntries.get(j).getWhichClient() == null || "".equals(timeEntries.get(j).getWhichClient())
                                    || timeEntries.get(j).getInvoiceNum() == null || "".equals(timeEntries.get(j).getInvoiceNum()))) {

                                timeEntries.get(j).setWhichClient(whoHas);
                                timeEntries.get(j).setTimeClientCompanyName(clientCompanyName2);
                                timeEntries.get(j).setWhichInvoiceID(invoiceId2);
                                timeEntries.get(j).setStatus("Billed");
                                timeEntries.get(j).setUpdataTag(1);
                                timeEntries.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                // The stored invoice number is the type code plus the trimmed
                                // number shown on screen, e.g. "INV " + "0012" gives "INV 0012".
                                // The code is empty when invoiceType matches none of the four
                                // known types.
                                timeEntries.get(j).setInvoiceNum(invoiceCode + invoiceNumberView.getText().toString().trim());
                                database.updateTime(timeEntries.get(j));
                                billedTimes.add(timeEntries.get(j));
                            }
                        }
                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                    if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())) {
                        // An expense line's item DB id can hold several expense ids joined by
                        // commas. For example "e1,e2," splits into "e1" and "e2", and empty pieces
                        // are skipped below.
                        String[] expenseIDs = items.get(i).getItemsDBID().split(",");
                        for (int l = 0; expenseIDs.length > l; l++) {
                            for (int j = 0; j < expenses.size(); j++) {
                                if (expenseIDs[l] != null && !"".equals(expenseIDs[l]) && expenses.get(j).getExpenseID().equals(expenseIDs[l])
                                        && (expenses.get(j).getWhichClient() == null || "".equals(expenses.get(j).getWhichClient())
                                        || expenses.get(j).getInvNum() == null || "".equals(expenses.get(j).getInvNum()))) {

                                    expenses.get(j).setWhichClient(whoHas);
                                    expenses.get(j).setExpClientCompanyName(clientCompanyName2);
                                    expenses.get(j).setWhichInvoiceID(invoiceId2);
                                    expenses.get(j).setStatus("Billed");
                                    expenses.get(j).setUpdataTag(1);
                                    expenses.get(j).setAccessDate(AppUtils.formatDate(new Date()));
                                    expenses.get(j).setInvNum(invoiceCode + invoiceNumberView.getText().toString().trim());
                                    database.updateExpense(expenses.get(j));
                                    billedExpenses.add(expenses.get(j));
                                }
                            }
                        }
                    }
                }
            }
            // Lines already known are updated, new ones inserted
            boolean hasLog = logsById.get(logs.get(i).getLogsID()) != null;
            logs.get(i).setSortTag(i + "");
            logs.get(i).setSyncStatus(0);
            logs.get(i).setUpdataTag(1);
            logs.get(i).setObjectId(null);
            logs.get(i).setBelongInvoiceID(invoiceId2);

            if (hasLog) {
                // An existing line with an empty id is deleted, given a fresh generated id and
                // inserted again. This keeps an empty id from being stored.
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

            // Every saved line goes into deletedLogs2 for the sync, whether it was inserted or
            // updated.
            deletedLogs2.add(logs.get(i));
            // hasLogs lists the line ids in order with a trailing comma, e.g. "a,b,". That order
            // matches the sortTag set above.
            hasLogs = hasLogs + logs.get(i).getLogsID() + ",";
        }

        newInvoice.setHasLogs(hasLogs);
        newInvoice.setCreateDate(createDate);

        // Each attachment file is renamed to "<invoiceID>_<index>_.jpg" in the photo folder. Only
        // the first four attachments go into the invoice's image slots, and any beyond index 3 are
        // ignored.
        for (int i = 0; i < attachments.size(); i++) {
            File file = new File(attachments.get(i).getImagePath());

            // With no Parse user logged in, the photo folder is always the local
            // TinyInvoice/invoicesPhoto directory under the storage dir.
            if (ParseUser.getCurrentUser() == null){
                invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
            File file2 = new File(invoicePhotoDir + "/" + newInvoice.getInvoiceID() + "_" + i + "_" + ".jpg");
            // The file is moved only if it exists and is not already at the target path. If
            // renameTo fails, the stored path still changes, because its result is not checked.
            if (file.exists() && !file.getPath().equals(file2.getPath())) {
                file.renameTo(file2);
                attachments.get(i).setImagePath(file2.getPath());
            }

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
                default:
                    break;
            }
        }

        String hasPayHistorys = "";
        // payHistories must be non-null here, since it is iterated without a check. Its ids are
        // joined like hasLogs, e.g. "p1,p2,".
        for (int i = 0; i < payHistories.size(); i++) {
            hasPayHistorys = hasPayHistorys + payHistories.get(i).getPayHistoryID() + ",";
            deletedPayHistories.add(payHistories.get(i));
        }
        newInvoice.setHasPayHistorys(hasPayHistorys);
        newInvoice.setPaidNum(AppUtils.formatAmount(paidAmount));
        newInvoice.setSyncStatus(deleteStatus);

        newInvoice.setMySingleTaxNum(AppUtils.formatRate(singleTaxRate));
        newInvoice.setMycompoundTaxNum(AppUtils.formatRate(compoundTaxRate));

        // A tax type of 0 is stored as 4
        if (taxType == 0)taxType = 4;
        newInvoice.setInvTaxType(taxType);

        if (useSubTaxTwo) newInvoice.setInvUseSubTaxTwo(1);
        else newInvoice.setInvUseSubTaxTwo(0);

        if (useWithHolding) newInvoice.setInvUseWithHolding(1);
        else newInvoice.setInvUseWithHolding(0);

        if (perItemInclusive) newInvoice.setInvPerItemInclusive(1);
        else newInvoice.setInvPerItemInclusive(0);

        newInvoice.setInvTaxOneTotal(taxOneTotal);
        newInvoice.setInvTaxTwoTotal(taxTwoTotal);

        newInvoice.setInvDeductedAbbr(deductedAbbr);
        newInvoice.setInvDeductedTax(deductedTax);
        newInvoice.setInvDeductedTaxTotal(deductedTaxTotal);
        newInvoice.setInvPerItemTaxTotal(perItemTaxTotal);

        newInvoice.setAccessDate(AppUtils.formatDate(new Date()));

        newInvoice.setCreditMoney(AppUtils.formatAmount(creditMoney));

        newInvoice.setWithHoldingTax(AppUtils.formatRate(withHoldingTax));
        newInvoice.setWithHoldingMoney(AppUtils.formatAmount(withHoldingMoney));
        newInvoice.setBelongFolderID(folderId);

        newInvoice.setShippingMoney(AppUtils.formatAmount(shippingMoney));
        newInvoice.setShipDate(shipDate);
        newInvoice.setShipTracking(shipTracking);
        newInvoice.setShipVia(shipVia);
        newInvoice.setShipFOB(shipFob);
        newInvoice.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        newInvoice.setSecondInvoiceTaxInclusive(secondTaxInclusive);

        newInvoice.setNote(noteView.getText().toString().trim());
        newInvoice.setStatus(status);
        newInvoice.setBalanceDue(AppUtils.formatAmount(balanceDue));
        newInvoice.setInvoiceNum(invoiceNumberView.getText().toString().trim());
        newInvoice.setInCompanys(inCompanys);
        newInvoice.setWhoHas(whoHas);
        newInvoice.setTotalMoney(AppUtils.formatAmount(totalMoney));
        newInvoice.setUpdataTag(1);

        // Move the signature image next to the invoice photos
        if (invoiceSign != null && !"".equals(invoiceSign)) {
            File file = new File(invoiceSign);
            // The signature is moved into the photo folder when it is outside the current
            // photoPath, or when no user is logged in. It is renamed to "<invoiceID>_sign.png".
            if (!invoiceSign.contains(photoPath)) {
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }

            if (ParseUser.getCurrentUser() == null){
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }

            File file2 = new File(photoPath + "/" + newInvoice.getInvoiceID() + "_sign.png");
            if (file.exists() && !file.getPath().equals(file2.getPath())) {
                file.renameTo(file2);
                invoiceSign = file2.getPath();
            }

        }

        newInvoice.setInvoiceSign(invoiceSign);

        // Client contact and address fields are copied onto the invoice so it keeps them as they
        // were at save time. With a null client these fields stay unset.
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

        newInvoice.setSentStatus(sentStatus);
        newInvoice.setSmsSentStatus(smsSentStatus);
        newInvoice.setConstantCreateDate(constantCreateDate);

        newInvoice.setDataCreationVersion(AppUtils.getAppVersion(activity));

        // The invoice row is saved before the sync call, so the sync sees the stored record along
        // with the collected lines, items, billed entries and payments.
        database.saveInvoice(newInvoice);
        SyncManager.uploadInvoiceWithDetails(prefs, newInvoice, deletedLogs2,
                deletedItems, billedExpenses, billedTimes, deletedPayHistories, app);

        // The copy flag is cleared after the first save, so later saves of the same invoice are
        // not treated as copies.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {

            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }

        // The working lists are emptied only after the database write and the sync call have
        // received them.
        logs.clear();
        items.clear();
        attachments.clear();

        resetLayout();
        actionIcon.setEnabled(false);
        actionIcon.setVisibility(View.GONE);

        // When not loading, the edit state is reset to 0. Otherwise currentInvoice is reloaded and
        // must not be null.
        if (!isLoading) {
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.commit();
        } else {
            savedInvoiceId = currentInvoice.getInvoiceID();
            loadInvoice(currentInvoice, false);
        }

        updateFolderViews();
    }

}
