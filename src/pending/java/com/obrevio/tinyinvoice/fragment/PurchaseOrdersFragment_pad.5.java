package com.obrevio.tinyinvoice.fragment;

import app.base.common.database.InvoiceDatabase;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.InvoiceFiles;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * The fragment is its own Handler.Callback, so messages such as 1004 are handled on the thread
     * that created the fragment.
     */
    private Handler handler = new Handler(PurchaseOrdersFragment_pad.this);

    private String invoiceId2;

    private TextView discountRateText;
    private TextView discountNameText;
    private boolean useSubTaxTwo = false;
    private double taxOneTotal = 0;
    private double taxTwoTotal = 0;
    public ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();
    private LinearLayout addClientOrItemsLayout;
    private String[] itemIds = new String[0];

    private ArrayList<LogsDao> logs = new ArrayList<>();
    private HashMap<String, LogsDao> logsById = new HashMap<>();

    private ArrayList<ClientDao> clients = new ArrayList<>();
    private String clientAddress2 = "";
    private String clientAddress3 = "";
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private String invoiceType;

    private String invoiceTerms;
    private String dueDate;
    private double discountPercent = 0;
    private double singleTaxRate;
    private double compoundTaxRate;
    private double discount = 0;
    private double subTotal = 0;

    private String status = "";
    private double balanceDue = 0;
    private double totalMoney = 0;
    private double paidAmount = 0;


    private double creditMoney = 0;
    private double withHoldingMoney = 0;
    private double withHoldingTax = 0;

    private int taxType = 1;
    private boolean useWithHolding;
    private String deductedAbbr;
    private double deductedTax = 0;
    private double deductedTaxTotal = 0;
    private double perItemTaxTotal = 0;
    public static File exportFile;
    private static MyApplication app;
    public static String defaultText = "";
    private TextView downLabel;
    private String savedInvoiceId;


    private ArrayList<PayHistoryDao> payHistories;//付款历史

    private Integer sentFlag;

    private static FragmentActivity activity;
    private SharedPreferences prefs;
    private InvoiceDatabase database;
    protected String dateFilter = "";


    private String invoiceSign = "";


    private double shippingMoney = 0;
    private String shipDate = "";
    private String shipVia = "";
    private String shipTracking = "";
    private String shipFob = "";

    private long constantCreateDate = 0;
    private String smsSentStatus = "";
    private String sentStatus = "";
    private InvoiceListAdapter invoiceAdapter;
    private TextView dateView;
    private TextView subTotalView;
    private TextView invoiceNumberView;
    private LinearLayout discountLayout;
    private LinearLayout vatLayout;
    private TextView tax1Label;
    private TextView tax1Amount;
    private LinearLayout tax2Layout;
    private TextView tax2Label;
    private TextView tax2Amount;
    private TextView totalView;
    private TextView balanceView2;
    private TextView balanceDueView;
    private TextView creditAmountText;
    private TextView noteView;
    private TextView shippingView;
    private RelativeLayout paidLayout;
    private LinearLayout creditLayout;
    private LinearLayout withholdingLayout;
    private TextView invoiceEditText;
    private LinearLayout deductedLayout;
    private TextView deductedAbbrView;
    private TextView deductedRateText;
    private LinearLayout perItemLayout;
    private TextView perItemRateText;
    private TextView secondTaxAmount;
    private String invoiceNote = "";
    private TextView dateRangeView;


    private String whoHas;
    private String clientCompanyName = "";
    private String clientAddress1 = "";

    private String folderId = "";

    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private String invoicePrefix2 = "";
    private String clientShippingArea = "";
    private String clientShippingCity = "";
    private String clientShippingCountry = "";
    private String invoicePhotoDir;
    private String photoPath;
    private boolean perItemInclusive = false;
    private String invoiceNumber = "";
    private String sortDate;
    private ClientDao client;
    private int usageCount = 0;
    boolean noDiscount;
    boolean noTax;


    /**
     * Gathers the on-screen invoice into a DrawViewDataDao and hands it to the application object
     * together with its attachments and logs for drawing.
     */
    private void saveDrawViewData() {
        DrawViewDataDao data = new DrawViewDataDao();
        if (invoiceType != null) {
            data.setInvoiceType(invoiceType);
        } else {
            data.setInvoiceType("Invoice");
        }

        data.setInvoiceID(invoiceId2);
        data.setCompanyName(prefs.getString("currentCompany_Name", ""));
        data.setBillToName(activity.getResources().getString(com.obrevio.tinyinvoice.R.string.billto));
        data.setClientName(clientCompanyName);
        data.setClientAddress1(clientAddress1);
        data.setClientAddress2(clientAddress2);
        data.setClientAddress3(clientAddress3);

        data.setStatus(status);


        if (invoiceNumberView.getText().toString().trim() != null) {
            invoiceNumber = invoiceNumberView.getText().toString().trim();
        }

        data.setInvoiceNumber(invoiceNumber);

        if (dateView.getText().toString().trim() != null) {
            data.setInvoiceDate(dateView.getText().toString().trim());
        } else {
            data.setInvoiceDate("");
        }

        if (invoiceTerms != null) {
            data.setInvoiceTerms(invoiceTerms);
        } else {
            data.setInvoiceTerms("");
        }
        // The due date is also kept as the date filter.
        dateFilter = dueDate;
        if (dueDate != null) {
            // A missing due date is shown as today's date in the user's chosen date format; format
            // index 5 is the default when none is saved.
            data.setInvoiceDuedate(AppUtils.formatDate(AppUtils.parseDate(dueDate), prefs.getInt("Date_formatIndex", 5)));
        } else {
            data.setInvoiceDuedate(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)));
        }

        invoiceNote = noteView.getText().toString().trim();
        if (invoiceNote != null) {
            data.setInvocieNote(invoiceNote);
        } else {
            data.setInvocieNote("");
        }

        if (subTotalView.getText().toString().trim() != null) {
            data.setSubTotal(subTotalView.getText().toString().trim());
        } else {
            data.setSubTotal(prefs.getString("setting_currency", "$") + "0.00");
        }


        // Optional rows such as discount, taxes, withholding, credit and deductions are copied
        // only when their row is visible; hidden rows are passed as empty strings so nothing is
        // drawn for them.
        if (discountLayout.getVisibility() == View.VISIBLE && discountNameText.getText().toString().trim() != null && discountRateText.getText().toString().trim() != null) {
            data.setDiscountPercent(discountPercent + "");
            data.setDiscount(discountRateText.getText().toString().trim());
        } else {
            data.setDiscountPercent("");
            data.setDiscount("");
        }


        if (vatLayout.getVisibility() == View.VISIBLE && tax1Label.getText().toString().trim() != null && tax1Amount.getText().toString().trim() != null) {
            data.setVatStr(tax1Label.getText().toString().trim());
            data.setVatstrSales(tax1Amount.getText().toString().trim());
        } else {
            data.setVatStr("");
            data.setVatstrSales("");
        }


        if (tax2Layout.getVisibility() == View.VISIBLE && tax2Label.getText().toString().trim() != null && tax2Amount.getText().toString().trim() != null) {
            data.setTax2(tax2Label.getText().toString().trim());
            data.setTax2Sales(tax2Amount.getText().toString().trim());
        } else {
            data.setTax2("");
            data.setTax2Sales("");
        }


        if (totalView.getText().toString().trim() != null) {
            data.setTotal(totalView.getText().toString().trim());
        } else {
            data.setTotal(prefs.getString("setting_currency", "$") + "0.00");
        }


        if (balanceView2.getText().toString().trim() != null) {
            data.setPaid(balanceView2.getText().toString().trim());
        } else {
            data.setPaid(prefs.getString("setting_currency", "$") + "0.00");
        }


        if (balanceDueView.getText().toString().trim() != null) {
            data.setBalanceDue(balanceDueView.getText().toString().trim());
        } else {
            data.setBalanceDue(prefs.getString("setting_currency", "$") + "0.00");
        }

        if (shippingView.getText().toString().trim() != null) {
            data.setShippingMoney(shippingView.getText().toString().trim());
        } else {
            data.setShippingMoney(prefs.getString("setting_currency", "$") + "0.00");
        }

        if (withholdingLayout.getVisibility() == View.VISIBLE && invoiceEditText.getText().toString().trim() != null && secondTaxAmount.getText().toString().trim() != null) {
            data.setWithholdingtaxName(invoiceEditText.getText().toString().trim());
            data.setWithholdingMoney(secondTaxAmount.getText().toString().trim());
        } else {
            data.setWithholdingtaxName("");
            data.setWithholdingMoney("");
        }


        if (creditLayout.getVisibility() == View.VISIBLE && creditAmountText.getText().toString().trim() != null) {
            data.setCreditMoney(creditAmountText.getText().toString().trim());
        } else {
            data.setCreditMoney("");
        }

        data.setTaxtype(taxType);
        data.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        data.setSecondInvoiceTaxInclusive(secondTaxInclusive);
        data.setInvUseSubTaxTwo(useSubTaxTwo);
        // Tax totals are rounded for drawing, while fillInvoiceDao stores them unrounded.
        data.setInvTaxOneTotal(AppUtils.roundMoney(taxOneTotal));
        data.setInvTaxTwoTotal(AppUtils.roundMoney(taxTwoTotal));
        data.setInvUseWithHolding(useWithHolding);

        if (deductedLayout.getVisibility() == View.VISIBLE && deductedAbbrView.getText().toString().trim() != null && deductedRateText.getText().toString().trim() != null) {
            data.setInvDeductedAbbr(deductedAbbrView.getText().toString().trim());
            data.setInvDeductedTaxTotal(deductedRateText.getText().toString().trim());
        } else {
            data.setInvDeductedAbbr("");
            data.setInvDeductedTaxTotal("");
        }

        data.setInvPerItemInclusive(perItemInclusive);

        if (perItemLayout.getVisibility() == View.VISIBLE && perItemRateText.getText().toString().trim() != null) {
            data.setInvPerItemTaxTotal(perItemRateText.getText().toString().trim());
        } else {
            data.setInvPerItemTaxTotal("");
        }

        data.setShowItemDiscount(noDiscount);
        data.setShowItemTax(noTax);

        data.setPayDate(AppUtils.latestPayDate(payHistories));
        data.setShipTo_name(invoicePrefix2);
        data.setShipTo_Address1(clientShippingArea);
        data.setShipTo_Address2(clientShippingCity);
        data.setShipTo_Address3(clientShippingCountry);
        data.setShipTrackingNumber(shipTracking);
        data.setShipFob(shipFob);
        data.setShipVia(shipVia);
        data.setInvoiceSign(invoiceSign);


        // The ship date is first parsed in the default way; if that fails it is parsed with the
        // user's own date format, and either way it is written back in that format. An empty or
        // null date is passed through unchanged.
        if (shipDate != null && !shipDate.equals("")) {
            if (AppUtils.parseDate(shipDate) != null) {
                data.setShipDate(AppUtils.formatDate(AppUtils.parseDate(shipDate), prefs.getInt("Date_formatIndex", 5)));
            } else {
                data.setShipDate(AppUtils.formatDate(AppUtils.parseDateByFormat(shipDate, prefs.getInt("Date_formatIndex", 5)), prefs.getInt("Date_formatIndex", 5)));
            }
        } else {
            data.setShipDate(shipDate);

        }
        // The shared pending lists are cleared before filling, so data from an earlier invoice
        // never stays mixed in.
        app.pendingAttachments.clear();
        app.pendingAttachments.addAll(attachments);
        app.pendingLogs.clear();
        app.pendingLogs.addAll(logs);

        // The draw data is set last, after the pending lists are filled.
        app.setDrawViewData(data);

    }


    /**
     * Copies the file in 5 KB blocks; an existing target file is overwritten.
     */
    public static void copyFile(File oldPath, File newPath) throws IOException {
        FileInputStream inputStream = new FileInputStream(oldPath);
        BufferedInputStream in = new BufferedInputStream(inputStream);
        FileOutputStream outputStream = new FileOutputStream(newPath);
        BufferedOutputStream out = new BufferedOutputStream(outputStream);
        int len = -1;
        byte[] data = new byte[1024 * 5];
        while ((len = in.read(data)) != -1) {
            out.write(data, 0, len);
        }

        // The output is flushed before the streams are closed so the last partial block is
        // written.
        out.flush();
        in.close();
        out.close();
        outputStream.close();

        inputStream.close();

    }


    /**
     * Copies the editor state into the given InvoiceDao, writes the invoice's logs to the database
     * and moves attachment and signature files to names based on the invoice ID. The ID must
     * already be set on invoiceDao, because the file names depend on it.
     */
    private void fillInvoiceDao(InvoiceDao invoiceDao) {
        // Money values are rounded to money precision and tax rates to rate precision before
        // storing.
        invoiceDao.setSubTotalNum(AppUtils.roundMoney(subTotal));
        invoiceDao.setDueDate(dueDate);
        invoiceDao.setDiscount(AppUtils.roundMoney(discount));
        invoiceDao.setDiscountPercent(AppUtils.roundMoney(discountPercent));
        invoiceDao.setMyCompoundTaxAbbr(compoundTaxAbbr);

        // The display label "Credit Memos" is stored without the space; the branch below accepts
        // both spellings.
        if ("Credit Memos".equals(invoiceType)) {
            invoiceDao.setInvoiceType("CreditMemos");
        } else {
            invoiceDao.setInvoiceType(invoiceType);
        }
        invoiceDao.setMySingleTaxAbbr(singleTaxAbbr);
        invoiceDao.setIsSent(sentFlag);

        // Only invoices carry payment terms; the other document types always store "0" days.
        if ("Invoice".equals(invoiceType)) {
            int termIndex = -1;
            // The loop keeps the last matching label; with no match the index stays -1 and is
            // passed on to getTermsDays as it is.
            for (int i = 0; i < AppUtils.getTermsArray(activity).length; i++) {
                if (AppUtils.getTermsLabel(activity, invoiceTerms).equals(AppUtils.getTermsArray(activity)[i])) {
                    termIndex = i;
                }
            }
            invoiceDao.setInvoiceTerms(AppUtils.getTermsDays(termIndex) + "");
            invoiceDao.setStatus(status);
            // A payment equal to or above the rounded total marks the invoice Paid and overrides
            // the status picked on screen.
            if (paidAmount >= Double.valueOf(AppUtils.roundMoney(totalMoney))) {
                invoiceDao.setStatus("Paid");
            }

        } else if ("Estimates".equals(invoiceType) || "Purchase Orders".equals(invoiceType) || "Credit Memos".equals(invoiceType) || "CreditMemos".equals(invoiceType)) {
            invoiceDao.setInvoiceTerms("0");
            invoiceDao.setStatus(status);
        }

        String hasLogs = "";
        for (int i = 0; i < logs.size(); i++) {
            boolean hasLog = false;
            // A log counts as already stored only when its ID is non-null and is found in
            // logsById; every other log is inserted as new.
            if (logs.get(i).getLogsID() != null && logsById.get(logs.get(i).getLogsID()) != null) {
                hasLog = true;
            }
            // Every log is re-pointed at this invoice before it is written, so logs carried over
            // from elsewhere end up owned by it.
            logs.get(i).setBelongInvoiceID(invoiceId2);
            if (hasLog) {
                // The sort tag is the log's list position, so the stored order matches the
                // on-screen order after a reorder.
                logs.get(i).setSortTag(i + "");
                logs.get(i).setAccessDate(AppUtils.formatDateTime(new Date()));
                logs.get(i).setUpdataTag(1);
                // A stored log with an empty ID is deleted and inserted again under a fresh object
                // ID, because the ID is what the invoice's log list below refers to.
                if (logs.get(i).getLogsID().equals("")) {
                    database.deleteLog(logs.get(i));
                    logs.get(i).setLogsID(app.createObjectId());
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
            // The log IDs are joined with a trailing comma, for example "a1,b2,"; an empty list
            // gives "".
            hasLogs = hasLogs + logs.get(i).getLogsID() + ",";
        }
        invoiceDao.setHasLogs(hasLogs);

        invoiceDao.setInvoiceNum(invoiceNumberView.getText().toString().trim());
        for (int i = 0; i < attachments.size(); i++) {
            File oldfile = new File(attachments.get(i).getImagePath());
            // With no signed-in user, attachments always go under the local storage root, whatever
            // folder was set before.
            if (ParseUser.getCurrentUser() == null) {
                invoicePhotoDir = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";

            }
            // The target name is built from the invoice ID and the list index, so an attachment's
            // file name follows its position; for an invoice ID "abc", the second attachment
            // becomes "abc_1_.jpg" in the photo folder.
            File newfile = new File(invoicePhotoDir + "/" + invoiceDao.getInvoiceID() + "_" + i + "_" + ".jpg");
            if (oldfile.exists()) {
                // A rename happens only when the path differs, so saving twice in a row leaves an
                // already moved file in place and keeps its stored path unchanged.
                if (!oldfile.getPath().equals(newfile.getPath())) {
                    oldfile.renameTo(newfile);
                    attachments.get(i).setImagePath(newfile.getPath());
                }
            }
            // Only the first four attachments are copied into the invoice's image fields; any
            // further entries are renamed on disk but get no slot here.
            switch (i) {
                case 0:
                    invoiceDao.setInvoiceImage0(attachments.get(i).getImagePath());
                    invoiceDao.setImageZeroName(attachments.get(i).getImageName());
                    invoiceDao.setImageZeroDescription(attachments.get(i).getImageDescription());
                    break;
                case 1:
                    invoiceDao.setInvoiceImage1(attachments.get(i).getImagePath());
                    invoiceDao.setImageOneName(attachments.get(i).getImageName());
                    invoiceDao.setImageOneDescription(attachments.get(i).getImageDescription());
                    break;

                case 2:
                    invoiceDao.setInvoiceImage2(attachments.get(i).getImagePath());
                    invoiceDao.setImageTwoName(attachments.get(i).getImageName());
                    invoiceDao.setImageTwoDescription(attachments.get(i).getImageDescription());
                    break;

                case 3:
                    invoiceDao.setInvoiceImage3(attachments.get(i).getImagePath());
                    invoiceDao.setImageThreeName(attachments.get(i).getImageName());
                    invoiceDao.setImageThreeDescription(attachments.get(i).getImageDescription());
                    break;
            }
        }

        String hasPayHistorys = "";
        for (int i = 0; i < payHistories.size(); i++) {
            // Payment history IDs use the same comma-ended format as the log list.
            hasPayHistorys = hasPayHistorys + payHistories.get(i).getPayHistoryID() + ",";
        }
        invoiceDao.setHasPayHistorys(hasPayHistorys);
        invoiceDao.setMySingleTaxNum(AppUtils.roundRate(singleTaxRate));
        invoiceDao.setMycompoundTaxNum(AppUtils.roundRate(compoundTaxRate));
        invoiceDao.setInvTaxType(taxType);
        // Boolean options are stored as 1 or 0.
        if (useSubTaxTwo) {
            invoiceDao.setInvUseSubTaxTwo(1);
        } else {
            invoiceDao.setInvUseSubTaxTwo(0);
        }

        if (useWithHolding) {
            invoiceDao.setInvUseWithHolding(1);
        } else {
            invoiceDao.setInvUseWithHolding(0);
        }
        if (perItemInclusive) {
            invoiceDao.setInvPerItemInclusive(1);
        } else {
            invoiceDao.setInvPerItemInclusive(0);
        }
        invoiceDao.setInvTaxOneTotal(taxOneTotal);
        invoiceDao.setInvTaxTwoTotal(taxTwoTotal);
        invoiceDao.setInvDeductedAbbr(deductedAbbr);
        invoiceDao.setInvDeductedTax(deductedTax);
        invoiceDao.setInvDeductedTaxTotal(deductedTaxTotal);
        invoiceDao.setInvPerItemTaxTotal(perItemTaxTotal);
        invoiceDao.setCreditMoney(AppUtils.roundMoney(creditMoney));
        invoiceDao.setWithHoldingTax(AppUtils.roundRate(withHoldingTax));
        invoiceDao.setWithHoldingMoney(AppUtils.roundMoney(withHoldingMoney));
        invoiceDao.setBelongFolderID(folderId);
        invoiceDao.setShippingMoney(AppUtils.roundMoney(shippingMoney));
        invoiceDao.setShipDate(shipDate);
        invoiceDao.setShipTracking(shipTracking);
        invoiceDao.setShipVia(shipVia);
        invoiceDao.setShipFOB(shipFob);
        invoiceDao.setSortDate(sortDate);
        invoiceDao.setSmsSentStatus(smsSentStatus);
        invoiceDao.setSentStatus(sentStatus);
        invoiceDao.setConstantCreateDate(constantCreateDate);
        invoiceDao.setFirstInvoiceTaxInclusive(firstTaxInclusive);
        invoiceDao.setSecondInvoiceTaxInclusive(secondTaxInclusive);
        invoiceDao.setNote(noteView.getText().toString().trim());
        invoiceDao.setBalanceDue(AppUtils.roundMoney(balanceDue));
        invoiceDao.setPaidNum(AppUtils.roundMoney(paidAmount));
        invoiceDao.setWhoHas(whoHas);
        invoiceDao.setTotalMoney(AppUtils.roundMoney(totalMoney));
        // The update tag of 1 marks the invoice as changed.
        invoiceDao.setUpdataTag(1);

        if (invoiceSign != null && !"".equals(invoiceSign)) {
            File oldfile = new File(invoiceSign);
            // The signature is moved into the invoice photo folder when its current path lies
            // outside that folder, and always when no user is signed in, so it ends up named
            // "<invoiceID>_sign.png".
            if (!invoiceSign.contains(photoPath)) {
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
            if (ParseUser.getCurrentUser() == null) {
                photoPath = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto";
            }
            // The signature path is updated only when the file exists and actually moved; a
            // missing file keeps its old path in the invoice.
            File newfile = new File(photoPath + "/" + invoiceDao.getInvoiceID() + "_sign.png");
            if (oldfile.exists()) {
                if (!oldfile.getPath().equals(newfile.getPath())) {
                    oldfile.renameTo(newfile);
                    invoiceSign = newfile.getPath();
                }
            }
        }
        invoiceDao.setInvoiceSign(invoiceSign);

        // Client details are copied into the invoice only when a client is chosen; otherwise the
        // client fields already on invoiceDao are left as they were.
        if (client != null) {
            invoiceDao.setBelongClientID(client.getClientDBID());
            invoiceDao.setInvoiceClientCompanyName(client.getCompany());
            invoiceDao.setInvoiceClientContactName(client.getContactName());
            invoiceDao.setInvoiceClientPhoneStr(client.getNowPhone());
            invoiceDao.setInvoiceClientMobileStr(client.getNowMobile());
            invoiceDao.setInvoiceClientFaxStr(client.getFax());
            invoiceDao.setInvoiceClientWebsiteStr(client.getWebsite());
            invoiceDao.setInvoiceClientEmailStr(client.getEmail());
            invoiceDao.setInvoiceClientBillingAreaAddress(client.getBillingAreaAddress());
            invoiceDao.setInvoiceClientBillingCityAddress(client.getBillingCityAddress());
            invoiceDao.setInvoiceClientBillingCountryAddress(client.getBillingCountryAddress());
            invoiceDao.setInvoiceClientShippingName(client.getShippingTo());
            invoiceDao.setInvoiceClientShippingAreaAddress(client.getShippingAreaAddress());
            invoiceDao.setInvoiceClientShippingCityAddress(client.getShippingCityAddress());
            invoiceDao.setInvoiceClientShippingCounrtyAddress(client.getShippingCounrtyAddress());
            invoiceDao.setInvoiceClientNoteStr(client.getNote());
        }

    }

    private void sendMessageAfterCheck(final String tag) {

        // The copy is made only when exportInvoice returns true; otherwise the callback posts
        // message 1004 with the same tag to this fragment's handler.
        if (!exportInvoice(usageCount, "PAY08_H", "_1ST_DUPLICATE", 0, new AccessCallback() {
            @Override
            public void onAction() {
                Message msg = handler.obtainMessage();
                msg.what = 1004;
                msg.obj = tag;
                handler.sendMessage(msg);
            }
        })) {
            return;
        }

        // Runs only after the export check passed.
        createDocumentCopy(tag);
    }

}
