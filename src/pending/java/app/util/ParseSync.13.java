package app.util;

import android.content.SharedPreferences;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LastSyncTimeDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.parse.CompanyAddressDetail;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uploads local invoice folders, item logs and time entries to Parse and downloads company address
 * details. Every Parse call here is blocking (find, save, delete, get), so the methods must run
 * off the main thread.
 */
public class ParseSync {
    public static ParseSync instance;
    static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    private static int folderSyncCount = 0;
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao> companyAddressDetailDaos = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();

    public void uploadInvoiceFolder(DatabaseAccess dbAccess, InvoiceFolderDao invoiceFolderDao, MyApplication myApplication) {
        ParseObject invoiceFolderObject = null;
        AppLog.logInfo("upInvocieFolderData====" + (invoiceFolderDao.toString()));
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("InvoiceFolder");
            try {
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("folderID", invoiceFolderDao.getFolderID());
                query.orderByDescending("updatedAt");

                // If find fails, the error handler runs and invoiceFolderObject stays null, so the
                // code below falls through to creating a new object. That can add another
                // duplicate, which the next upload removes.
                List<ParseObject> folderList = query.find();
                if (folderList != null && folderList.size() > 0) {
                    // Keep the newest matching object and delete the duplicates
                    for (int i = 0; i < folderList.size(); i++) {
                        // The first match in updatedAt-descending order is kept, so the newest
                        // server copy survives. Every later row, and any row whose folderID does
                        // not equal the local one, is deleted. A null local folderID keeps nothing
                        // and deletes every row the query returned.
                        if (invoiceFolderObject == null && invoiceFolderDao.getFolderID() != null && invoiceFolderDao.getFolderID().equals(folderList.get(i).getString("folderID"))) {
                            invoiceFolderObject = folderList.get(i);
                        } else {
                            folderList.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionInvocieFolder==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }

            // Fields that are null locally are skipped, so the server keeps its previous value for
            // them instead of being cleared.
            if (invoiceFolderObject != null) {
                if (invoiceFolderDao.getFolderID() != null) {
                    invoiceFolderObject.put("folderID", invoiceFolderDao.getFolderID());
                }
                if (invoiceFolderDao.getCreateDate() != null) {
                    invoiceFolderObject.put("createDate", AppUtils.toParseDate(invoiceFolderDao.getCreateDate()));
                }
                if (invoiceFolderDao.getAccessDate() != null) {
                    invoiceFolderObject.put("accessDate", AppUtils.toParseDate(invoiceFolderDao.getAccessDate()));
                }
                if (invoiceFolderDao.getSyncStatus() != null) {
                    invoiceFolderObject.put("syncStatus", invoiceFolderDao.getSyncStatus());
                }
                if (invoiceFolderDao.getFolderType() != null) {
                    invoiceFolderObject.put("folderType", invoiceFolderDao.getFolderType());
                }
                if (invoiceFolderDao.getWhichCompany() != null) {
                    invoiceFolderObject.put("whichCompany", invoiceFolderDao.getWhichCompany());
                }
                if (invoiceFolderDao.getFolderName() != null) {
                    invoiceFolderObject.put("folderName", invoiceFolderDao.getFolderName());
                }
                if (invoiceFolderDao.getDataCreationVersion() != null) {
                    invoiceFolderObject.put("dataCreationVersion", invoiceFolderDao.getDataCreationVersion());
                }
                AppLog.logDebug("invoiceFolderObjectdataUpdateVersion:" + invoiceFolderDao.getDataUpdateVersion());
                // dataUpdateVersion is always written, even when the local value is null;
                // resolveUpdateVersion decides what null becomes.
                invoiceFolderObject.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), invoiceFolderDao.getDataUpdateVersion()));
                try {
                    invoiceFolderObject.save();
                    // Only after a successful save is the local updataTag reset to 0. If the save
                    // fails, the row stays marked dirty and is retried on the next sync.
                    InvoiceFolderDao temp = new InvoiceFolderDao();
                    temp.setFolderID(invoiceFolderDao.getFolderID());
                    temp.setUpdataTag(0);
                    dbAccess.updateInvoiceFolder(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);

                }
            } else {
                // No server object matched, so a new one is created instead of updating one.
                uploadNewInvoiceFolder(invoiceFolderDao, dbAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    /**
     * Pages through CompanyAddressDetail rows newer than offset, oldest first, 1000 at a time.
     * Each id's address strings are joined with "|" into addressMap. For example, a second address
     * "B" for an id already mapped to "A" gives "A|B".
     */
    public void downloadAddressDetails(long offset, long is_Server_Default, MyApplication application, Map<String, String> addressMap) {
        ParseQuery<CompanyAddressDetail> query = ParseQuery.getQuery(CompanyAddressDetail.class);
        query.whereGreaterThan("updatedAt", new Date(offset));

        // An is_Server_Default of 0 limits the query to rows with syncStatus 0. Any other value
        // fetches every row.
        if (is_Server_Default == 0) {
            query.whereEqualTo("syncStatus", 0);
        }

        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<CompanyAddressDetail> results;
        try {
            results = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            results = new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }

        AppLog.logInfo("downAddressDetail===" + results.size());

        for (int i = 0; i < results.size(); i++) {
            CompanyAddressDetail item = results.get(i);

            // A row is converted only if its ACL grants the current user read access and it
            // carries an addressDetailID. Rows that fail conversion are logged and skipped.
            if (item.getACL() != null &&
                    item.getACL().getReadAccess(ParseUser.getCurrentUser()) &&
                    item.getString("addressDetailID") != null) {
                try {
                    CompanyAddressDetailDao dao = toCompanyAddressDetailDao(item);
                    companyAddressDetailDaos.add(dao);
                } catch (Exception e) {
                    AppLog.logDebug("invoicedata:" + e.toString());
                    e.printStackTrace();
                }
            }

            // Index 999 is the last row of a full page. Its updatedAt becomes the strict lower
            // bound for the next page. Rows that share that exact timestamp but fall past the page
            // boundary are not fetched again.
            if (i == 999) {
                offset = results.get(i).getUpdatedAt().getTime();
            }
        }

        // A full page means more results may follow; fetch the next page from the last timestamp
        if (results.size() >= 1000) {
            // Merging into addressMap happens only here, before the next page. On the last page,
            // which has fewer than 1000 rows, the DAOs stay in companyAddressDetailDaos and are
            // not merged.
            for (CompanyAddressDetailDao dao : companyAddressDetailDaos) {
                if (addressMap.containsKey(dao.getWhichCompanyID())) {
                    String combined = addressMap.get(dao.getWhichCompanyID()) + "|" + dao.getAddressDetail();
                    addressMap.put(dao.getWhichCompanyID(), combined);
                } else {
                    addressMap.put(dao.getWhichCompanyID(), dao.getAddressDetail());
                }
            }
            // Cleared so the next page does not merge the same rows twice.
            companyAddressDetailDaos.clear();

            downloadAddressDetails(offset, is_Server_Default, application, addressMap);
        }
    }

    /**
     * Uploads only the folders whose accessDate, in milliseconds, is strictly after updatedSince.
     * A folder touched exactly at updatedSince is skipped.
     */
    public void uploadInvoiceFoldersSince(DatabaseAccess dbAccess, long updatedSince, MyApplication myApplication) {

        ArrayList<InvoiceFolderDao> invoiceFolderList = dbAccess.getFoldersMarkedUpdated();
        for (int i = 0; i < invoiceFolderList.size(); i++) {
            InvoiceFolderDao invoiceFolderDao = invoiceFolderList.get(i);
            if (AppUtils.toMillis(invoiceFolderDao.getAccessDate()) > updatedSince) {
                uploadInvoiceFolder(dbAccess, invoiceFolderDao, myApplication);
                AppLog.logInfo("upInvocieFolderData====" + (invoiceFolderList.get(i).toString()));
            }
        }
    }

    /**
     * Uploads a single folder only if it has a non-empty folderID and updataTag is exactly 1. A
     * null tag counts as clean.
     */
    public void uploadInvoiceFolderIfDirty(DatabaseAccess dbAccess, InvoiceFolderDao dirtyInvoiceFolderDao, MyApplication myApplication) {
        AppLog.logInfo("upInvocieFolderData====" + (dirtyInvoiceFolderDao.toString()));
        if (dirtyInvoiceFolderDao.getFolderID() != null && !dirtyInvoiceFolderDao.getFolderID().equals("")) {
            if (dirtyInvoiceFolderDao.getUpdataTag() != null && dirtyInvoiceFolderDao.getUpdataTag() == 1) {
                uploadInvoiceFolder(dbAccess, dirtyInvoiceFolderDao, myApplication);
            }
        }
    }

    /**
     * A null list is ignored. Null entries and entries whose tag is not 1 are skipped.
     */
    public void uploadInvoiceFolderList(DatabaseAccess dbAccess, ArrayList<InvoiceFolderDao> foldersMarkedUpdated, MyApplication myApplication) {
        if (foldersMarkedUpdated != null) {
            for (int i = 0; i < foldersMarkedUpdated.size(); i++) {
                InvoiceFolderDao invoiceFolderList = foldersMarkedUpdated.get(i);
                AppLog.logInfo("upInvocieFolderData====" + (foldersMarkedUpdated.get(i)).toString());
                if (invoiceFolderList != null && invoiceFolderList.getUpdataTag() != null && invoiceFolderList.getUpdataTag() == 1) {
                    uploadInvoiceFolder(dbAccess, invoiceFolderList, myApplication);

                }
            }
        }
    }

    /**
     * updatedSince is not used here. Every invoice the database marks as updated is uploaded.
     */
    public void uploadInvoicesSince(DatabaseAccess dbAccess, SharedPreferences sharedPreferences, long updatedSince, MyApplication myApplication) {
        AppLog.logInfo("upInvoiceData==");
        ArrayList<InvoiceDao> invoiceMarkedUpdated = dbAccess.getInvoicesMarkedUpdated();
        AppLog.logInfo("upInvoiceData==1111==" + (invoiceMarkedUpdated.size()));
        for (int i = 0; i < invoiceMarkedUpdated.size(); i++) {
            InvoiceDao invoiceDao = invoiceMarkedUpdated.get(i);
            if (invoiceDao != null) {
                uploadInvoice(dbAccess, sharedPreferences, invoiceDao, myApplication);
            }
        }
    }

    public void uploadInvoiceIfDirty(DatabaseAccess dbAccess, SharedPreferences sharedPreferences, InvoiceDao dirtyInvoiceDao, MyApplication myApplication) {
        AppLog.logInfo("upInvoiceData222222==");
        if (dirtyInvoiceDao != null && dirtyInvoiceDao.getInvoiceID() != null && !dirtyInvoiceDao.getInvoiceID().equals("")) {
            InvoiceDao invoiceDao = dbAccess.getInvoiceById(dirtyInvoiceDao.getInvoiceID());
            // The stored row is only checked for existence and a non-null tag. The tag that
            // decides the upload, and the object that is uploaded, both come from the passed-in
            // invoice.
            if (invoiceDao != null && invoiceDao.getUpdataTag() != null && dirtyInvoiceDao.getUpdataTag() == 1) {
                AppLog.logInfo("upInvoiceData222==" + (invoiceDao.toString()));
                uploadInvoice(dbAccess, sharedPreferences, dirtyInvoiceDao, myApplication);

            }
        }
    }

    public void uploadInvoiceList(DatabaseAccess dbAccess, SharedPreferences sharedPreferences, ArrayList<InvoiceDao> invoiceMarkedUpdated, MyApplication myApplication) {
        if (invoiceMarkedUpdated != null) {
            AppLog.logInfo("upInvoiceData==2222==" + (invoiceMarkedUpdated.size()));
            for (int i = 0; i < invoiceMarkedUpdated.size(); i++) {
                InvoiceDao invoiceDao = invoiceMarkedUpdated.get(i);
                AppLog.logInfo("upInvoiceData2221111==" + (invoiceDao.toString()));
                // Entries are not null-checked, so a null entry in the list throws at the log call
                // above.
                if (invoiceDao.getUpdataTag() != null && invoiceDao.getUpdataTag() == 1) {
                    AppLog.logInfo("upInvoiceData222==" + (invoiceDao.toString()));
                    uploadInvoice(dbAccess, sharedPreferences, invoiceDao, myApplication);

                }
            }
        }
    }

    /**
     * Same accessDate-after-updatedSince filter as folders, applied to the items the database
     * reports as needing an update.
     */
    public void uploadItemsSince(DatabaseAccess dbAccess, long updatedSince, MyApplication myApplication) {
        ArrayList<ItemsDao> itemsList = dbAccess.getItemsNeedingUpdate();
        for (int i = 0; i < itemsList.size(); i++) {
            ItemsDao itemsDao = itemsList.get(i);
            AppLog.logSecondary("itemsDao:" + i);
            if (AppUtils.toMillis(itemsDao.getAccessDate()) > updatedSince) {
                saveItemToParse(itemsDao, dbAccess, myApplication);
            }
        }
    }

    /**
     * Requires a non-empty itemsDBID and an updataTag of exactly 1.
     */
    public void uploadItemIfDirty(DatabaseAccess dbAccess, ItemsDao dirtyItemsDao, MyApplication myApplication) {
        AppLog.logInfo("upItemData===" + (dirtyItemsDao.toString()));
        if (dirtyItemsDao.getItemsDBID() != null && !"".equals(dirtyItemsDao.getItemsDBID())) {
            if (dirtyItemsDao.getUpdataTag() != null && dirtyItemsDao.getUpdataTag() == 1) {
                saveItemToParse(dirtyItemsDao, dbAccess, myApplication);
            }
        }
    }

    public void uploadItemList(DatabaseAccess dbAccess, ArrayList<ItemsDao> itemsList, MyApplication myApplication) {
        if (itemsList != null) {
            for (int i = 0; i < itemsList.size(); i++) {
                ItemsDao itemsDao = itemsList.get(i);
                if (itemsDao != null && itemsDao.getUpdataTag() != null && itemsDao.getUpdataTag() == 1) {
                    AppLog.logInfo("upItemData===" + (i));
                    if (itemsDao.getItemsDBID() != null && !itemsDao.getItemsDBID().equals("")) {
                        saveItemToParse(itemsDao, dbAccess, myApplication);
                    }
                }
            }
        }
    }

    /**
     * Stamps the current time on each stored Parse_Last_SyncTime object by its objectId. If none
     * are stored locally, a new one is uploaded instead. A failed get or save for one entry is
     * handled and the loop continues.
     */
    public void updateLastSyncTimes(DatabaseAccess dbAccess, MyApplication myApplication) {
        ArrayList<LastSyncTimeDao> lastSyncTimeDaos = dbAccess.getLastSyncTimes();
        if (lastSyncTimeDaos.size() > 0) {
            for (int k = 0; k < lastSyncTimeDaos.size(); k++) {
                LastSyncTimeDao lastSyncTimeDao = lastSyncTimeDaos.get(k);
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Parse_Last_SyncTime");
                try {
                    ParseObject newParseObject = query.get(lastSyncTimeDao.getObjectId());
                    newParseObject.put("Parse_Last_SyncTime", new Date());
                    newParseObject.save();
                } catch (ParseException e) {
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
            }
        } else {
            uploadLastSyncTime(new Date(), myApplication);
        }
    }

    /**
     * Same keep-newest, delete-duplicates, then update-or-create flow as the folder upload, keyed
     * on logID in the Logs class.
     */
    public void uploadLog(DatabaseAccess dbAccess, LogsDao logsDao, MyApplication myApplication) {
        ParseObject logsObject = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Logs");
            try {
                AppLog.logDebug("ParseExceptionLogs==22222:" + ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("logID", logsDao.getLogsID());
                query.orderByDescending("updatedAt");
                List<ParseObject> logsList = query.find();
                if (logsList != null && logsList.size() > 0) {
                    for (int i = 0; i < logsList.size(); i++) {
                        if (logsObject == null && logsDao.getLogsID() != null && logsDao.getLogsID().equals(logsList.get(i).getString("logID"))) {
                            logsObject = logsList.get(i);
                        } else {
                            logsList.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionLogs==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (logsObject != null) {
                AppLog.logDebug("logsObject:");
                if (logsDao.getLogsID() != null) {
                    logsObject.put("logID", logsDao.getLogsID());
                }
                if (logsDao.getCreateTime() != null) {
                    logsObject.put("createTime", AppUtils.toParseDate(logsDao.getCreateTime()));
                }
                if (logsDao.getAccessDate() != null) {
                    logsObject.put("accessDate", AppUtils.toParseDate(logsDao.getAccessDate()));
                }
                if (logsDao.getNowQuantity() != null) {
                    // getNowQuantity is parsed with Double.valueOf. A non-numeric string throws
                    // NumberFormatException, and the outer catch then abandons this log's upload.
                    logsObject.put("nowQuantity", Double.valueOf(logsDao.getNowQuantity()));
                }
                if (logsDao.getTaxable() != null) {
                    logsObject.put("taxable", logsDao.getTaxable().intValue());
                }
                if (logsDao.getItemDiscount() != null) {
                    // decimalFormat uses Locale.US, so a '.' decimal separator is expected. With a
                    // ',' separator, as in "1,5", the value parses as 15. Parsing stops at the
                    // first character it cannot read, and ParseException goes to the outer catch.
                    logsObject.put("itemDiscount", decimalFormat.parse(logsDao.getItemDiscount()));
                }
                if (logsDao.getCurrentRate() != null) {
                    logsObject.put("currentRate", decimalFormat.parse(logsDao.getCurrentRate()));
                }
                if (logsDao.getSortTag() != null) {
                    logsObject.put("sortTag", Integer.valueOf(logsDao.getSortTag()));
                }

                if (logsDao.getSyncStatus() != null) {
                    logsObject.put("syncStatus", logsDao.getSyncStatus());
                }
                if (logsDao.getBelongInvoiceID() != null) {
                    logsObject.put("belongInvoiceID", logsDao.getBelongInvoiceID());
                }
                if (logsDao.getLogDescription() != null) {
                    logsObject.put("logDescription", logsDao.getLogDescription());
                }
                if (logsDao.getTimeCreateTime() != null) {
                    logsObject.put("timeCreateTime", AppUtils.toParseDate(logsDao.getTimeCreateTime()));
                }

                if (logsDao.getLogStatus() != null) {
                    logsObject.put("logStatus", logsDao.getLogStatus());
                }
                if (logsDao.getExpenseGroup() != null) {
                    logsObject.put("expenseGroup", logsDao.getExpenseGroup());
                }
                if (logsDao.getLogMinutes() != null && !"".equals(logsDao.getLogMinutes())) {
                    logsObject.put("logMinutes", logsDao.getLogMinutes());
                }
                if (logsDao.getLogHours() != null && !"".equals(logsDao.getLogHours())) {
                    logsObject.put("logHours", logsDao.getLogHours());
                }
                if (logsDao.getDataCreationVersion() != null) {
                    logsObject.put("dataCreationVersion", logsDao.getDataCreationVersion());
                }
                // The tax fields, the discount percent and thisLogNeedShow=1 are written on every
                // update, null or not. logUnit and isUseDiscountPercent fall back to "" and 0.
                logsObject.put("logTaxTotal", logsDao.getLogTaxTotal());
                logsObject.put("logTaxPercent", logsDao.getLogTaxPercent());
                logsObject.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), logsDao.getDataUpdateVersion()));
                logsObject.put("thisLogNeedShow", 1);
                if (logsDao.getLogUnit() != null) {
                    logsObject.put("logUnit", logsDao.getLogUnit());
                } else {
                    logsObject.put("logUnit", "");
                }
                logsObject.put("itemDiscountPercent", logsDao.getItemDiscountPercent());
                if (logsDao.getIsUseDiscountPercent() != null) {
                    logsObject.put("isUseDiscountPercent", logsDao.getIsUseDiscountPercent());
                } else {
                    logsObject.put("isUseDiscountPercent", 0);
                }

                try {
                    logsObject.save();
                    LogsDao temp = new LogsDao();
                    temp.setLogsID(logsDao.getLogsID());
                    temp.setUpdataTag(0);
                    // The local updataTag is reset to 0 only after the save succeeds.
                    dbAccess.updateLog(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);

                }
            } else {
                AppLog.logDebug("uploadLogsDataToParse:");
                uploadNewLog(logsDao, dbAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    /**
     * Uses the same strict accessDate-after-updatedSince filter as the other *Since methods.
     */
    public void uploadLogsSince(DatabaseAccess dbAccess, long updatedSince, MyApplication myApplication) {
        ArrayList<LogsDao> noteTimeList = dbAccess.getLogsNeedingUpdate();
        for (int i = 0; i < noteTimeList.size(); i++) {
            LogsDao logsDao = noteTimeList.get(i);
            if (AppUtils.toMillis(logsDao.getAccessDate()) > updatedSince) {
                AppLog.logSecondary("logsDao" + i + ":" + (i));
                uploadLog(dbAccess, logsDao, myApplication);
            }
        }
    }

    public void uploadLogIfDirty(DatabaseAccess dbAccess, LogsDao dirtyLogsDao, MyApplication myApplication) {
        AppLog.logInfo("upLogsData===" + (dirtyLogsDao.toString()));
        // Unlike folders and items, a log with a null updataTag is treated as dirty and uploaded.
        if (dirtyLogsDao.getLogsID() != null && !dirtyLogsDao.getLogsID().equals("") && (dirtyLogsDao.getUpdataTag() == null || dirtyLogsDao.getUpdataTag() == 1)) {
            uploadLog(dbAccess, dirtyLogsDao, myApplication);
        }
    }

    public void uploadLogList(DatabaseAccess dbAccess, ArrayList<LogsDao> logsMarkedUpdated, MyApplication myApplication) {
        if (logsMarkedUpdated != null) {
            for (int i = 0; i < logsMarkedUpdated.size(); i++) {
                LogsDao logsDao = logsMarkedUpdated.get(i);
                // A null tag also counts as dirty here. Null entries are skipped.
                if (logsDao != null && (logsDao.getUpdataTag() == null || logsDao.getUpdataTag() == 1)) {
                    AppLog.logInfo("upLogsData===" + (i));
                    AppLog.logInfo("upLogsData===" + (logsDao.toString()));
                    uploadLog(dbAccess, logsDao, myApplication);
                }
            }
        }
    }

    /**
     * Same keep-newest, delete-duplicates, then update-or-create flow as the folder upload, keyed
     * on timeID in the TimeMoney class.
     */
    public void uploadTimeEntry(DatabaseAccess dbAccess, MyTimeDao updateTimeEntry, MyApplication myApplication) {
        ParseObject newTimeEntry = null;
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("TimeMoney");
            try {
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("timeID", updateTimeEntry.getTimeID());
                query.orderByDescending("updatedAt");

                List<ParseObject> timeMoneyList = query.find();
                if (timeMoneyList != null && timeMoneyList.size() > 0) {
                    for (int i = 0; i < timeMoneyList.size(); i++) {
                        if (newTimeEntry == null && updateTimeEntry.getTimeID() != null && updateTimeEntry.getTimeID().equals(timeMoneyList.get(i).getString("timeID"))) {
                            newTimeEntry = timeMoneyList.get(i);
                        } else {
                            timeMoneyList.get(i).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionMyTime==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (newTimeEntry != null) {
                if (updateTimeEntry.getTimeID() != null) {
                    newTimeEntry.put("timeID", updateTimeEntry.getTimeID());
                }
                if (updateTimeEntry.getCreateDate() != null) {
                    newTimeEntry.put("createDate", AppUtils.toParseDate(updateTimeEntry.getCreateDate()));
                }
                if (updateTimeEntry.getAccessDate() != null) {
                    newTimeEntry.put("accessDate", AppUtils.toParseDate(updateTimeEntry.getAccessDate()));
                }
                if (updateTimeEntry.getSyncStatus() != null) {
                    newTimeEntry.put("syncStatus", updateTimeEntry.getSyncStatus());
                }
                // Empty strings are skipped for the rate, minutes and hours. Otherwise
                // Integer.valueOf throws on text like "1.5", and the outer catch abandons this
                // entry.
                if (updateTimeEntry.getTimeHourRate() != null && !"".equals(updateTimeEntry.getTimeHourRate())) {
                    newTimeEntry.put("timeHourRate", decimalFormat.parse(updateTimeEntry.getTimeHourRate()));
                }
                if (updateTimeEntry.getTimeDescription() != null) {
                    newTimeEntry.put("timeDescription", updateTimeEntry.getTimeDescription());
                }
                if (updateTimeEntry.getTimeMinutes() != null && !"".equals(updateTimeEntry.getTimeMinutes())) {
                    newTimeEntry.put("timeMinutes", Integer.valueOf(updateTimeEntry.getTimeMinutes()));
                }
                if (updateTimeEntry.getTimeHours() != null && !"".equals(updateTimeEntry.getTimeHours())) {
                    newTimeEntry.put("timeHours", Integer.valueOf(updateTimeEntry.getTimeHours()));
                }
                if (updateTimeEntry.getInvoiceNum() != null) {
                    newTimeEntry.put("invoiceNum", updateTimeEntry.getInvoiceNum());
                }
                if (updateTimeEntry.getTimeClientCompanyName() != null) {
                    newTimeEntry.put("timeClientCompanyName", updateTimeEntry.getTimeClientCompanyName());
                }
                if (updateTimeEntry.getWhichClient() != null) {
                    newTimeEntry.put("whichClient", updateTimeEntry.getWhichClient());
                }
                if (updateTimeEntry.getInCompanys() != null) {
                    newTimeEntry.put("inCompanys", updateTimeEntry.getInCompanys());
                }
                if (updateTimeEntry.getStatus() != null) {
                    newTimeEntry.put("status", updateTimeEntry.getStatus());
                }
                if (updateTimeEntry.getWhichInvoiceID() != null) {
                    newTimeEntry.put("whichInvoiceID", updateTimeEntry.getWhichInvoiceID());
                }
                if (updateTimeEntry.getDataCreationVersion() != null) {
                    newTimeEntry.put("dataCreationVersion", updateTimeEntry.getDataCreationVersion());
                }
                newTimeEntry.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), updateTimeEntry.getDataUpdateVersion()));
                try {
                    newTimeEntry.save();
                    MyTimeDao temp = new MyTimeDao();
                    temp.setTimeID(updateTimeEntry.getTimeID());
                    temp.setUpdataTag(0);
                    // The local tag is cleared only after a successful save, so a failed entry
                    // stays pending.
                    dbAccess.updateTime(temp);
                } catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
            } else {
                uploadTimeData(updateTimeEntry, dbAccess, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }
}
