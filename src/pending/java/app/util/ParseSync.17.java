package app.util;

import android.content.SharedPreferences;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.parse.InvoiceFolder;
import com.obrevio.tinyinvoice.parse.Items;
import com.obrevio.tinyinvoice.service.InvocieDueNoticeService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParseSync {
    public static ParseSync instance;  //定义该类的对象

    static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

    private static int imageSize = 800;
    private static int retryCount;

    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();

    public void syncCompany(final DatabaseAccess databaseAccess, CompanyDao thisDao, MyApplication myApplication) {
        // A company without a DBID cannot be looked up locally, so nothing is uploaded.
        if (thisDao == null || thisDao.getCompanyDBID() == null || ("".equals(thisDao.getCompanyDBID()))) {
            return;
        }
        // The row is reloaded by DBID so the flag check sees the current database state rather
        // than the caller's copy.
        CompanyDao companyDao = databaseAccess.getCompanyByDbId(thisDao.getCompanyDBID());
        AppLog.logInfo("upCompanyData11111===" + companyDao.toString());
        // updataTag 1 marks a company with local changes waiting to be uploaded. Any other value,
        // or null, means there is nothing to send.
        if (companyDao.getUpdataTag() != null && companyDao.getUpdataTag().intValue() == 1) {
            saveCompanyToParse(companyDao, databaseAccess, myApplication);
        }
    }

    public void downloadInvoiceFolders(final DatabaseAccess mAppDatabase, final long timeStamp, final long switchA, final MyApplication myApplication) {
        final ParseQuery<InvoiceFolder> query = ParseQuery.getQuery(InvoiceFolder.class);
        query.whereGreaterThan("updatedAt", new Date(timeStamp));
        // When switchA is 0, only rows with syncStatus 0 are fetched. Any other value fetches
        // every row changed after timeStamp.
        if (switchA == 0L) {
            query.whereEqualTo("syncStatus", 0);
        }
        // Results are limited to rows whose _wperm matches the current user's objectId. There must
        // be a logged-in ParseUser here, or this line throws.
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        // Ascending updatedAt order is what makes the last row of a full page a valid starting
        // point for the next page.
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<InvoiceFolder> invoiceFolders = new ArrayList<InvoiceFolder>();
        try {
            invoiceFolders = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            if (!myApplication.isAutoSync()){
                if (myApplication.getMainHandler()!=null){
                    Message message =new Message();
                    message.what=102;
                    myApplication.getMainHandler().sendMessage(message);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1,myApplication);
        }
        List<String> invoices = new ArrayList<>();
        for (int i = 0; i < invoiceFolders.size(); i++) {
            // Rows without an ACL, or unreadable by the current user, are skipped. They still
            // count toward the 1000-row page check below.
            if (invoiceFolders.get(i).getACL() != null && invoiceFolders.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                // Rows with no folderID cannot be matched to a local folder, so they are ignored.
                if (invoiceFolders.get(i).getString("folderID")!=null){
                    try {
                        InvoiceFolderDao invoiceFolderDao = toInvoiceFolderDao((InvoiceFolder) invoiceFolders.get(i));
                        boolean invoiceFlag = false;
                        InvoiceFolderDao thisDao = mAppDatabase.getInvoiceFolder(invoiceFolderDao.getFolderID());
                        if (null != thisDao) {
                            invoiceFlag = true;
                            // The server row wins only if it is strictly newer by updatedAt and
                            // not older by accessDate. The server time is formatted and then
                            // parsed, so it is truncated to the stored date precision before it is
                            // compared with the local millis.
                            if (AppUtils.parseDate(AppUtils.formatDate(invoiceFolders.get(i).getUpdatedAt())).getTime() > AppUtils.toMillis(thisDao.getUpdatedAt())
                                    && AppUtils.parseDate(AppUtils.formatDate(invoiceFolders.get(i).getAccessDate())).getTime() >= AppUtils.toMillis(thisDao.getAccessDate())){
                                // The local row is left alone if it is unsynced (syncStatus is not
                                // 0) or has a pending upload (updataTag equal to 1). This keeps
                                // offline edits from being overwritten.
                                if (thisDao.getSyncStatus() == 0 && (null == thisDao.getUpdataTag() || thisDao.getUpdataTag()!=1)){
                                    mAppDatabase.updateInvoiceFolder(invoiceFolderDao);
                                }
                            }else if(AppUtils.parseDate(AppUtils.formatDate(invoiceFolders.get(i).getAccessDate())).getTime() >= AppUtils.toMillis(thisDao.getAccessDate())){
                                if (thisDao.getSyncStatus() == 0 && (null == thisDao.getUpdataTag() || thisDao.getUpdataTag()!=1)) {
                                    mAppDatabase.updateInvoiceFolder(invoiceFolderDao);
                                }
                            }
                        }
                        // No local folder has this folderID, so the row is inserted as new.
                        if (!invoiceFlag) {
                            mAppDatabase.saveInvoiceFolder(invoiceFolderDao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLog.logDebug("invoicedata:" + e.toString());
                    }
                }
            }
            // The query is capped at 1000 rows, so a full page means more rows may exist. The next
            // page starts after the last row's updatedAt. Rows that share that exact timestamp but
            // were not returned are skipped, because the filter is strictly greater-than.
            if (i == 999) {
                downloadInvoiceFolders(mAppDatabase, invoiceFolders.get(i).getUpdatedAt().getTime(), switchA, myApplication);
            }
        }
    }



    /**
     * Each listed company is reloaded by DBID, and only those still flagged with updataTag 1 are
     * uploaded. A null list does nothing.
     */
    public void syncCompanies(DatabaseAccess databaseAccess, ArrayList<CompanyDao> companyDaoArrayList, MyApplication mMyApplication) {
        if (null == companyDaoArrayList) {
            return;
        }
        for (int i = 0; i < companyDaoArrayList.size(); i++) {
            CompanyDao companyDao = databaseAccess.getCompanyByDbId(companyDaoArrayList.get(i).getCompanyDBID());
            if (null != companyDao && null!=companyDao.getUpdataTag() && companyDao.getUpdataTag()==1) {
                AppLog.logInfo("upCompanyData===:" + i);
                saveCompanyToParse(companyDao, databaseAccess, mMyApplication);
            }
        }
    }

    /**
     * This builds a new Invoice ParseObject from the local row, attaches any attachments,
     * restricts the ACL to the current user, and saves synchronously. Only a successful save
     * clears the local upload flag.
     */
    public void uploadInvoice(final InvoiceDao invoiceData, final DatabaseAccess mAppDatabase, SharedPreferences setting, MyApplication myApplication) {
        final ParseObject invoice = ParseObject.create("Invoice");

        if (invoiceData.getHasLogs() != null && !"".equals(invoiceData.getHasLogs())) {
            ArrayList<String> logIds = new ArrayList<String>();
            // The list is comma-separated, and empty segments are dropped. For example, "a,,b,"
            // uploads ["a", "b"].
            String[] logsStringIds = invoiceData.getHasLogs().split(",");
            for (int i = 0; i < logsStringIds.length; i++) {
                if (!"".equals(logsStringIds[i])) {
                    logIds.add(logsStringIds[i]);
                }
            }
            invoice.put("hasLogs", logIds);
        }
        if (invoiceData.getHasPayHistorys() != null && !"".equals(invoiceData.getHasPayHistorys())) {
            ArrayList<String> logIds = new ArrayList<String>();
            String[] logsStringIds = invoiceData.getHasPayHistorys().split(",");
            for (int i = 0; i < logsStringIds.length; i++) {
                if (!"".equals(logsStringIds[i])) {
                    logIds.add(logsStringIds[i]);
                }
            }
            invoice.put("hasPayHistorys", logIds);
        }
        if (null != invoiceData.getSyncStatus()) {
            invoice.put("syncStatus", invoiceData.getSyncStatus());
        }
        // Numeric strings are parsed with a US-locale format, so "1,234.50" becomes 1234.5. A
        // parse error stops the remaining fields from being set, but the save below still runs
        // with whatever was set before it.
        try {
            if (null != invoiceData.getDiscountPercent()) {
                invoice.put("discountPercent", decimalFormat.parse(invoiceData.getDiscountPercent()));
            }
            if (null != invoiceData.getDiscount()) {
                invoice.put("discount", decimalFormat.parse(invoiceData.getDiscount()));
            }
            if (null != invoiceData.getIsSent()) {
                invoice.put("isSent", invoiceData.getIsSent().intValue());
            }
            if (null != invoiceData.getSubTotalNum()) {
                invoice.put("subTotalNum", decimalFormat.parse(invoiceData.getSubTotalNum()));
            }
            if (null != invoiceData.getCreateDate()) {
                invoice.put("createDate", AppUtils.parseDate(invoiceData.getCreateDate()));
            }
            if (null != invoiceData.getDueDate()) {
                invoice.put("dueDate", AppUtils.parseDate(invoiceData.getDueDate()));
            }
            if (null != invoiceData.getAccessDate()) {
                invoice.put("accessDate", AppUtils.parseDate(invoiceData.getAccessDate()));
            }
            if (null != invoiceData.getInvoiceID()) {
                invoice.put("invoiceID", invoiceData.getInvoiceID());
            }
            if (null != invoiceData.getInvoiceType()) {
                invoice.put("invoiceType", invoiceData.getInvoiceType());
            }
            if (null != invoiceData.getWhoHas()) {
                invoice.put("whoHas", invoiceData.getWhoHas());
            }
            if (null != invoiceData.getInCompanys()) {
                invoice.put("inCompanys", invoiceData.getInCompanys());
            }

            if (null != invoiceData.getNote()) {
                invoice.put("note", invoiceData.getNote());
            }
            if (null != invoiceData.getTotalMoney()) {
                invoice.put("totalMoney", decimalFormat.parse(invoiceData.getTotalMoney()));
            }
            if (null != invoiceData.getInvoiceTerms()) {
                invoice.put("invoiceTerms", invoiceData.getInvoiceTerms());
            }
            if (null != invoiceData.getPaidNum()) {
                invoice.put("paidNum", decimalFormat.parse(invoiceData.getPaidNum()));
            }
            if (null != invoiceData.getInvoiceNum()) {
                invoice.put("invoiceNum", invoiceData.getInvoiceNum());
            }
            if (null != invoiceData.getBalanceDue()) {
                invoice.put("balanceDue", decimalFormat.parse(invoiceData.getBalanceDue()));
            }
            if (null != invoiceData.getStatus()) {
                invoice.put("status", invoiceData.getStatus());
            }
            if (null != invoiceData.getMycompoundTaxNum()) {
                invoice.put("myCompoundTaxNum", decimalFormat.parse(invoiceData.getMycompoundTaxNum()));
            }
            if (null != invoiceData.getMySingleTaxNum()) {
                invoice.put("mySingleTaxNum", decimalFormat.parse(invoiceData.getMySingleTaxNum()));
            }
            if (null != invoiceData.getMySingleTaxAbbr()) {
                invoice.put("mySingleTaxAbbr", invoiceData.getMySingleTaxAbbr());
            }
            if (null != invoiceData.getMyCompoundTaxAbbr()) {
                invoice.put("myCompoundTaxAbbr", invoiceData.getMyCompoundTaxAbbr());
            }
            // A missing or empty folder ID is uploaded as the literal "Empty" rather than omitted.
            if (null != invoiceData.getBelongFolderID() && !"".equals(invoiceData.getBelongFolderID())) {
                invoice.put("belongFolderID", invoiceData.getBelongFolderID());
            } else {
                invoice.put("belongFolderID", "Empty");
            }
            if (null != invoiceData.getSortDate() && !"".equals(invoiceData.getSortDate())) {
                invoice.put("sortDate", AppUtils.parseDate(invoiceData.getSortDate()));
            }
            if (null != invoiceData.getCreditMoney() && !"".equals(invoiceData.getCreditMoney())) {
                invoice.put("creditMoney", decimalFormat.parse(invoiceData.getCreditMoney()));
            }
            if (null != invoiceData.getWithHoldingMoney() && !"".equals(invoiceData.getWithHoldingMoney())) {
                invoice.put("withHoldingMoney", decimalFormat.parse(invoiceData.getWithHoldingMoney()));
            }
            if (null != invoiceData.getWithHoldingTax() && !"".equals(invoiceData.getWithHoldingTax())) {
                invoice.put("withHoldingTax", decimalFormat.parse(invoiceData.getWithHoldingTax()));
            }
            if (null != invoiceData.getSentStatus()) {
                invoice.put("sentStatus", invoiceData.getSentStatus());
            }
            // The shipping fields always get a value. A missing amount becomes 0.00 and missing
            // text becomes an empty string.
            if (null != invoiceData.getShippingMoney() && !"".equals(invoiceData.getShippingMoney())) {
                invoice.put("shippingMoney", decimalFormat.parse(invoiceData.getShippingMoney()));
            } else {
                invoice.put("shippingMoney", 0.00);
            }
            if (null != invoiceData.getShipVia()) {
                invoice.put("shipVia", invoiceData.getShipVia());
            } else {
                invoice.put("shipVia", "");
            }
            if (null != invoiceData.getShipDate() && !"".equals(invoiceData.getShipDate())) {
                // The ship date is parsed with the user's settings, not with the shared date
                // parser used for the other dates.
                invoice.put("shipDate", AppUtils.parseShipDate(invoiceData.getShipDate(), setting));
            }
            if (null != invoiceData.getShipTracking()) {
                invoice.put("shipTracking", invoiceData.getShipTracking());
            }else{
                invoice.put("shipTracking", "");
            }
            if (null != invoiceData.getShipFOB()) {
                invoice.put("shipFOB", invoiceData.getShipFOB());
            }else{
                invoice.put("shipFOB", "");
            }
            if (null != invoiceData.getFirstInvoiceTaxInclusive()) {
                invoice.put("firstInvoiceTaxInclusive", invoiceData.getFirstInvoiceTaxInclusive());
            } else {
                invoice.put("firstInvoiceTaxInclusive", "NO");
            }
            if (null != invoiceData.getSecondInvoiceTaxInclusive()) {
                invoice.put("secondInvoiceTaxInclusive", invoiceData.getSecondInvoiceTaxInclusive());
            } else {
                invoice.put("secondInvoiceTaxInclusive", "NO");
            }
            if (null != invoiceData.getBelongClientID()) {
                invoice.put("belongClientID", invoiceData.getBelongClientID());
            }
            if (null != invoiceData.getInvoiceClientCompanyName()) {
                invoice.put("invoiceClientCompanyName", invoiceData.getInvoiceClientCompanyName());
            }
            if (null != invoiceData.getInvoiceClientContactName()) {
                invoice.put("invoiceClientContactName", invoiceData.getInvoiceClientContactName());
            }
            if (null != invoiceData.getInvoiceClientPhoneStr()) {
                invoice.put("invoiceClientPhone", invoiceData.getInvoiceClientPhoneStr());
            }
            if (null != invoiceData.getInvoiceClientMobileStr()) {
                invoice.put("invoiceClientMobile", invoiceData.getInvoiceClientMobileStr());
            }
            if (null != invoiceData.getInvoiceClientFaxStr()) {
                invoice.put("invoiceClientFax", invoiceData.getInvoiceClientFaxStr());
            }
            if (null != invoiceData.getInvoiceClientWebsiteStr()) {
                invoice.put("invoiceClientWebsite", invoiceData.getInvoiceClientWebsiteStr());
            }
            if (null != invoiceData.getInvoiceClientNoteStr()) {
                invoice.put("invoiceClientNotes", invoiceData.getInvoiceClientNoteStr());
            }
            if (null != invoiceData.getInvoiceClientDefaultTerms()) {
                invoice.put("invoiceClientDefaultTerms", invoiceData.getInvoiceClientDefaultTerms());
            }
            if (null != invoiceData.getInvoiceClientEmailStr()) {
                invoice.put("invoiceClientEmailStr", invoiceData.getInvoiceClientEmailStr());
            }
            if (null != invoiceData.getInvoiceClientBillingAreaAddress()) {
                invoice.put("invoiceClientBillingAreaAddress", invoiceData.getInvoiceClientBillingAreaAddress());
            }
            if (null != invoiceData.getInvoiceClientBillingCityAddress()) {
                invoice.put("invoiceClientBillingCityAddress", invoiceData.getInvoiceClientBillingCityAddress());
            }
            if (null != invoiceData.getInvoiceClientBillingCountryAddress()) {
                invoice.put("invoiceClientBillingCountryAddress", invoiceData.getInvoiceClientBillingCountryAddress());
            }
            if (null != invoiceData.getInvoiceClientShippingName()) {
                invoice.put("invoiceClientShippingName", invoiceData.getInvoiceClientShippingName());
            }
            if (null != invoiceData.getInvoiceClientShippingCounrtyAddress()) {
                invoice.put("invoiceClientShippingCounrtyAddress", invoiceData.getInvoiceClientShippingCounrtyAddress());
            }
            if (null != invoiceData.getInvoiceClientShippingCityAddress()) {
                invoice.put("invoiceClientShippingCityAddress", invoiceData.getInvoiceClientShippingCityAddress());
            }
            if (null != invoiceData.getInvoiceClientShippingAreaAddress()) {
                invoice.put("invoiceClientShippingAreaAddress", invoiceData.getInvoiceClientShippingAreaAddress());
            }
            if (null != invoiceData.getSmsSentStatus()) {
                invoice.put("smsSentStatus", invoiceData.getSmsSentStatus());
            }
            // A constantCreateDate of 0 means it was never set, so the field is left off.
            if (invoiceData.getConstantCreateDate() != 0) {
                invoice.put("constantCreateDate", new Date(invoiceData.getConstantCreateDate()));
            }
            if (null != invoiceData.getDataCreationVersion()) {
                invoice.put("dataCreationVersion", invoiceData.getDataCreationVersion());
            }
            if (null != invoiceData.getInvTaxType()) {
                invoice.put("invTaxType", invoiceData.getInvTaxType());
            } else {
                invoice.put("invTaxType", 1);
            }
            if (null != invoiceData.getInvUseSubTaxTwo()) {
                invoice.put("invUseSubTaxTwo", invoiceData.getInvUseSubTaxTwo());
            } else {
                invoice.put("invUseSubTaxTwo", 0);
            }
            // These totals are put unconditionally, so a null from the getter is sent as is.
            invoice.put("invTaxOneTotal", invoiceData.getInvTaxOneTotal());
            invoice.put("invTaxTwoTotal", invoiceData.getInvTaxTwoTotal());
            invoice.put("invTaxOneTotal", invoiceData.getInvTaxOneTotal());

            if (null != invoiceData.getInvUseWithHolding()) {
                invoice.put("invUseWithHolding", invoiceData.getInvUseWithHolding());
            } else {
                invoice.put("invUseWithHolding", 0);
            }
            invoice.put("invDeductedTax", invoiceData.getInvDeductedTax());
            if (null != invoiceData.getInvDeductedAbbr()) {
                invoice.put("invDeductedAbbr", invoiceData.getInvDeductedAbbr());
            }
            invoice.put("invDeductedTaxTotal", invoiceData.getInvDeductedTaxTotal());


            if (null != invoiceData.getInvPerItemInclusive()) {
                invoice.put("invPerItemInclusive", invoiceData.getInvPerItemInclusive());
            } else {
                invoice.put("invPerItemInclusive", 0);
            }
            invoice.put("invPerItemTaxTotal", invoiceData.getInvPerItemTaxTotal());
            // Every uploaded invoice is marked as shown.
            invoice.put("thisINVNeedShow", 1);
            if (null != invoiceData.getThisINVIsUpdated()) {
                invoice.put("thisINVIsUpdated", invoiceData.getThisINVIsUpdated());
            } else {
                invoice.put("thisINVIsUpdated", 1);
            }
            if (invoiceData.getPONumber() != null) {
                invoice.put("PONumber", invoiceData.getPONumber());
            }
            if (null != invoiceData.getInvPayPalAddress()) {
                invoice.put("invPayPalAddress", invoiceData.getInvPayPalAddress());
            }
            if (null != invoiceData.getInvBankName()) {
                invoice.put("invBankName", invoiceData.getInvBankName());
            }
            if (null != invoiceData.getInvBeneficiaryName()) {
                invoice.put("invBeneficiaryName", invoiceData.getInvBeneficiaryName());
            }
            if (null != invoiceData.getInvBeneficiaryAccountNumber()) {
                invoice.put("invBeneficiaryAccountNumber", invoiceData.getInvBeneficiaryAccountNumber());
            }
            if (null != invoiceData.getInvPaymentInfoNote()) {
                invoice.put("invPaymentInfoNote", invoiceData.getInvPaymentInfoNote());
            }
            if (null != invoiceData.getInvMakeChequesName()) {
                invoice.put("invMakeChequesName", invoiceData.getInvMakeChequesName());
            }
            if (null != invoiceData.getInvMakeChequesAddress()) {
                invoice.put("invMakeChequesAddress", invoiceData.getInvMakeChequesAddress());
            }
            if (null != invoiceData.getThisPaymentIsUpdated()) {
                invoice.put("thisPaymentIsUpdated", invoiceData.getThisPaymentIsUpdated());
            } else {
                invoice.put("thisPaymentIsUpdated", 1);
            }
            if (null != invoiceData.getIsUseDiscountPercent()) {
                invoice.put("isUseDiscountPercent", invoiceData.getIsUseDiscountPercent());
            } else {
                invoice.put("isUseDiscountPercent", 0);
            }
            if (null != invoiceData.getWithHoldingName()) {
                invoice.put("withHoldingName", invoiceData.getWithHoldingName());
            }
            // The stored version is passed through AppUtils.getDataUpdateVersion before upload
            // rather than sent as is.
            invoice.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), invoiceData.getDataUpdateVersion()));


            if (null != invoiceData.getInvAttachmentName()) {
                invoice.put("invAttachmentName", invoiceData.getInvAttachmentName());
            }
            if (null != invoiceData.getInvAttachmentDescription()) {
                invoice.put("invAttachmentDescription", invoiceData.getInvAttachmentDescription());
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        uploadInvoiceAttachments(invoiceData, invoice, myApplication, setting);
        // The ACL grants read and write access to the current user only.
        ParseACL acl = new ParseACL(ParseUser.getCurrentUser());
        invoice.setACL(acl);
        String autoId = invoice.getObjectId();
        try {
            // save() blocks, so this must run off the main thread.
            invoice.save();
            //modi 更新标记
            InvoiceDao modiDao = new InvoiceDao();
            modiDao.setInvoiceID(invoiceData.getInvoiceID());
            // The pending-upload flag is cleared only after a successful save, so a failed upload
            // is retried on the next sync.
            modiDao.setUpdataTag(0);
            mAppDatabase.updateInvoice( modiDao);
            // syncStatus 1 cancels the invoice's due-date alarm once the upload succeeds.
            if (invoiceData.getSyncStatus()!=null&&invoiceData.getSyncStatus().intValue() == 1) {
                InvocieDueNoticeService.cancelDueAlarm(myApplication,modiDao.getInvoiceID());
            }
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e,myApplication);
        }
    }

    public void downloadItems(final DatabaseAccess mAppDatabase, final long timeStamp, final long switchA, final MyApplication myApplication) {
        final ParseQuery<Items> query = ParseQuery.getQuery(Items.class);
        query.whereGreaterThan("updatedAt", new Date(timeStamp));
        // This follows the same switchA rule as downloadInvoiceFolders: 0 restricts the download
        // to syncStatus 0 rows.
        if (switchA == 0L) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<Items> invoiceList = new ArrayList<Items>();
        try {
            invoiceList = query.find();
        } catch (ParseException e1) {
            AppLog.logDebug("downloadItemsDataParseException:" + e1.toString() + ",Code:" + e1.getCode());
            e1.printStackTrace();
            if (!myApplication.isAutoSync()){
                if (myApplication.getMainHandler()!=null){
                    Message message =new Message();
                    message.what=102;
                    myApplication.getMainHandler().sendMessage(message);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1,myApplication);
        }
        AppLog.logInfo("downloadItemsData===" + invoiceList.size());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < invoiceList.size(); i++) {
            if (invoiceList.get(i).getACL() != null) {
                if (invoiceList.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    boolean invoiceFlag = false;
                    // Items are matched locally by itemsDBID. Rows lacking it are skipped.
                    if (invoiceList.get(i).getString("itemsDBID") != null) {
                        try {
                            ItemsDao itemDao = toItemsDao((Items) invoiceList.get(i));
                            ItemsDao thisDao = mAppDatabase.getItemByDbId(itemDao.getItemsDBID());
                            if (thisDao != null) {
                                invoiceFlag = true;
                                // Unlike the folder download, both sides of this comparison come
                                // from converted DAO strings rather than the raw ParseObject
                                // dates.
                                if (AppUtils.parseDate(itemDao.getUpdatedAt()).getTime() > AppUtils.toMillis(thisDao.getUpdatedAt())
                                        && AppUtils.parseDate(itemDao.getAccessDate()).getTime() >= AppUtils.toMillis(thisDao.getAccessDate())) {
                                    // Offline edits are protected here. An item with a pending
                                    // upload (updataTag 1) or a nonzero syncStatus is never
                                    // replaced by the downloaded copy.
                                    if (thisDao.getSyncStatus() == 0 && ((null == thisDao.getUpdataTag() || thisDao.getUpdataTag() != 1))) { //处理离线数据
                                        mAppDatabase.updateItem(itemDao);
                                    }
                                } else if (AppUtils.parseDate(itemDao.getAccessDate()).getTime() >= AppUtils.toMillis(thisDao.getAccessDate()) ) {
                                    if (thisDao.getSyncStatus() == 0 && ( null == thisDao.getUpdataTag() || thisDao.getUpdataTag() != 1)) {
                                        mAppDatabase.updateItem(itemDao);
                                    }
                                }
                            }
                            if (!invoiceFlag) {
                                mAppDatabase.insertItem(itemDao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }

                    }
                } else {
                    // This counts rows that have an ACL but are not readable by the current user.
                    // Rows without an ACL are not counted.
                    retryCount++;
                }
            }
            // This pages like downloadInvoiceFolders: when the 1000th row is reached, it recurses
            // from that row's updatedAt. The rest of the loop then runs after the deeper pages
            // have already been written.
            if (i == 999) {
                downloadItems(mAppDatabase, invoiceList.get(i).getUpdatedAt().getTime(), switchA, myApplication);
            }
        }
    }
}
