package app.util;

import android.content.SharedPreferences;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.parse.PublicSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Moves local records to and from the Parse backend.
public class ParseSync {

    /**
     * Parsing is pinned to Locale.US so "1,234.50" always reads as 1234.5, whatever the device
     * locale. parse() returns a Long for whole values ("12" gives 12L) and a Double otherwise
     * ("12.5" gives 12.5), so the stored number type can differ between records.
     */
    static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    public static ParseSync instance;
    static int invoiceCount = 0;
    private static int lastUploadCount;
    static int downloadCount = 0;
    private static int retryCount;
    static int companySyncCount = 0;
    static int companyDetailSyncCount = 0;
    private static int clientSyncCount = 0;
    private static int addressSyncCount = 0;
    private static int folderSyncCount = 0;
    private static int pendingMyTimeCount = 0;
    private static int clientSyncSlot = 0;
    static int companySyncSlot = 0;
    private static int categorySyncCount = 0;
    private static int expenseCategorySyncSlot = 0;
    private static int expenseCount = 0;
    private static int invoiceFolderRetryCount = 0;
    private static int invoiceFlagA = 0;
    private static int invoiceFlagB = 0;
    private ArrayList<MyTimeDao> myTimeDaos = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();

    private ArrayList<ExpenseCategoryDao> expenseCategories = new ArrayList<>();
    private ArrayList<SettingDao> settings = new ArrayList<>();

    /**
     * Uploads one time entry as a new "TimeMoney" object. Null fields are left out of the object
     * rather than sent as null. The local upload tag is cleared only after the save succeeds, so a
     * failed save leaves the row tagged for the next pass.
     */
    public static void uploadTimeData(MyTimeDao timeDao, DatabaseAccess databaseAccess, MyApplication application) {
        final ParseObject testObjetc = ParseObject.create("TimeMoney");
        if (timeDao.getTimeID() != null) {
            testObjetc.put("timeID", timeDao.getTimeID());
        }
        if (timeDao.getCreateDate() != null) {
            testObjetc.put("createDate", AppUtils.parseDate(timeDao.getCreateDate()));
        }
        if (timeDao.getAccessDate() != null) {
            testObjetc.put("accessDate", AppUtils.parseDate(timeDao.getAccessDate()));
        }
        if (timeDao.getSyncStatus() != null) {
            testObjetc.put("syncStatus", timeDao.getSyncStatus());
        }
        // An empty rate is skipped. A rate that does not parse is logged and dropped, and the
        // object is still saved without it.
        if (timeDao.getTimeHourRate() != null) {
            if (!"".equals(timeDao.getTimeHourRate())) {
                try {
                    testObjetc.put("timeHourRate", decimalFormat.parse(timeDao.getTimeHourRate()));
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (timeDao.getTimeDescription() != null) {
            testObjetc.put("timeDescription", timeDao.getTimeDescription());
        }
        // Minutes and hours must be plain integers, such as "90". Any other non-empty text throws
        // NumberFormatException out of this method before anything is saved.
        if (timeDao.getTimeMinutes() != null) {
            if (!"".equals(timeDao.getTimeMinutes())) {
                testObjetc.put("timeMinutes", Integer.valueOf(timeDao.getTimeMinutes()));
            }
        }
        if (timeDao.getTimeHours() != null) {
            if (!"".equals(timeDao.getTimeHours())) {
                testObjetc.put("timeHours", Integer.valueOf(timeDao.getTimeHours()));
            }
        }
        if (timeDao.getInvoiceNum() != null) {
            testObjetc.put("invoiceNum", timeDao.getInvoiceNum());
        }
        if (timeDao.getTimeClientCompanyName() != null) {
            testObjetc.put("timeClientCompanyName", timeDao.getTimeClientCompanyName());
        }
        if (timeDao.getWhichClient() != null) {
            testObjetc.put("whichClient", timeDao.getWhichClient());
        }
        if (timeDao.getInCompanys() != null) {
            testObjetc.put("inCompanys", timeDao.getInCompanys());
        }
        if (timeDao.getStatus() != null) {
            testObjetc.put("status", timeDao.getStatus());
        }
        if (timeDao.getWhichInvoiceID() != null) {
            testObjetc.put("whichInvoiceID", timeDao.getWhichInvoiceID());
        }
        if (timeDao.getDataCreationVersion() != null) {
            testObjetc.put("dataCreationVersion", timeDao.getDataCreationVersion());
        }

        // The update version is always written, even when the record's own value is null; AppUtils
        // decides what to send in that case.
        String dataUpdateVersion = AppUtils.getDataUpdateVersion(application.getApplicationContext(), timeDao.getDataUpdateVersion());
        testObjetc.put("dataUpdateVersion", dataUpdateVersion);
        // Read and write access goes only to the current user. This needs a logged-in user at call
        // time.
        testObjetc.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            testObjetc.save();
            // Only the ID and tag are set on this fresh object, so the database update is keyed on
            // the time ID and changes nothing else.
            MyTimeDao timeDao1 = new MyTimeDao();
            timeDao1.setTimeID(timeDao.getTimeID());
            timeDao1.setUpdataTag(0);
            databaseAccess.updateTime(timeDao1);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // The listener is cleared before the session error handler runs, so no earlier caller
            // is notified about this failure.
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }

    /**
     * Uploads one payment as a new "PayHistory" object. The local tag is reset to 0 only after a
     * successful save.
     */
    public static void uploadPayHistory(PayHistoryDao ph, DatabaseAccess db, MyApplication application) {
        final ParseObject testObjetc = ParseObject.create("PayHistory");
        try {
            if (ph.getPayHistoryID() != null) {
                testObjetc.put("payHistoryID", ph.getPayHistoryID());
            }
            if (ph.getNote() != null) {
                testObjetc.put("note", ph.getNote());
            }

            if (ph.getBelongInvoiceID() != null) {
                testObjetc.put("belongInvoiceID", ph.getBelongInvoiceID());
            }
            if (ph.getSyncStatus() != null) {
                testObjetc.put("syncStatus", ph.getSyncStatus());
            }
            if (ph.getAccessDate() != null) {
                testObjetc.put("accessDate", AppUtils.parseDate(ph.getAccessDate()));
            }
            if (ph.getPayDate() != null) {
                testObjetc.put("payDate", AppUtils.parseDate(ph.getPayDate()));
            }
            // An empty or non-numeric amount makes parse throw. The amount is then left out, but
            // the payment is still saved.
            if (ph.getCurrentAmount() != null) {
                try {
                    testObjetc.put("currentAmount", decimalFormat.parse(ph.getCurrentAmount()));
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }
            if (ph.getDataCreationVersion() != null) {
                testObjetc.put("dataCreationVersion", ph.getDataCreationVersion());
            }

            String dataUpdateVersion = AppUtils.getDataUpdateVersion(application.getApplicationContext(), ph.getDataUpdateVersion());

            testObjetc.put("dataUpdateVersion", dataUpdateVersion);

            // Every uploaded payment is sent with thisPayNeedShow set to 1, whatever its local
            // state.
            testObjetc.put("thisPayNeedShow", 1);
            if (ph.getPaymentMethod() != null) {
                testObjetc.put("paymentMethod", ph.getPaymentMethod());
            }
            testObjetc.setACL(new ParseACL(ParseUser.getCurrentUser()));

            testObjetc.save();

            PayHistoryDao payHistoryDao = new PayHistoryDao();
            payHistoryDao.setPayHistoryID(ph.getPayHistoryID());
            payHistoryDao.setUpdataTag(0);
            db.updatePayHistory(payHistoryDao);
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }


    /**
     * Builds one PublicSettings object from three sources in a fixed order: settings, then labels,
     * then template. If two steps put the same key, the later step's value wins.
     */
    public static void uploadSettings(SettingDao pus, LabelsDao labelsDao, TemplateDao dao, DatabaseAccess databaseAccess, MyApplication application) {
        AppLog.logDebug("uploadSettingDataToParse===" + pus.toString());
        PublicSettings publicSettings = ParseObject.create(PublicSettings.class);
        publicSettings = copySettings(publicSettings, pus, application);
        publicSettings = fillLabelSettings(publicSettings, labelsDao);
        publicSettings = copyTemplate(publicSettings, dao);

        if (pus.getDataCreationVersion() != null) {
            publicSettings.put("dataCreationVersion", pus.getDataCreationVersion());
        }

        // The update version is written after the copy helpers run, so it overrides any value they
        // set.
        publicSettings.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(application.getApplicationContext(), pus.getDataUpdateVersion()));

        publicSettings.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            publicSettings.save();
            SettingDao settingDao = new SettingDao();
            settingDao.setSettingID(pus.getSettingID());
            settingDao.setUpdataTag(0);
            databaseAccess.updateSetting(settingDao);
        } catch (ParseException e) {
            e.printStackTrace();
            AppLog.logInfo("uploadPublic_SettingDataToParse===" + e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, application);
        }
    }

    /**
     * Only categories whose tag is exactly 1 are uploaded. Null lists, null entries and null tags
     * are skipped.
     */
    public void uploadExpenseCategories(DatabaseAccess db, ArrayList<ExpenseCategoryDao> expenseCategoryDaos, MyApplication application) {
        if (expenseCategoryDaos != null) {
            for (int i = 0; i < expenseCategoryDaos.size(); i++) {
                ExpenseCategoryDao expenseCategoryDao = expenseCategoryDaos.get(i);
                if (expenseCategoryDao != null) {
                    if (expenseCategoryDao.getUpdataTag() != null && expenseCategoryDao.getUpdataTag() == 1) {
                        uploadExpenseCategory(expenseCategoryDao, db, application);
                    }
                }

            }
        }
    }

    /**
     * Uploads every expense whose access date is strictly later than lastSyncTime. An expense
     * stamped exactly at lastSyncTime is not sent. The local upload tag is not checked here.
     */
    public void uploadExpensesSince(DatabaseAccess db, long lastSyncTime, MyApplication application) {
        ArrayList<ExpensesDao> expensesDaos = db.getExpenses();
        for (int i = 0; i < expensesDaos.size(); i++) {
            ExpensesDao e = expensesDaos.get(i);
            AppLog.logSecondary("expensesDao:" + i);
            long datatime = AppUtils.dateToMillis(e.getAccessDate());
            if (datatime > lastSyncTime) {
                uploadExpense(db, e, application);
            }
        }
    }

    public void uploadTransactionHistory(TransactionsHistoryAndroidDao ed, MyApplication application) {
        final ParseObject obj = ParseObject.create("TransactionHistoryAndroid");
        obj.put("email", ParseUser.getCurrentUser());

        try {
            obj.save();
        } catch (ParseException e1) {
            e1.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e1);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, application);
        }
    }

    /**
     * The expense needs a non-empty ID and a tag of 1; otherwise nothing happens.
     */
    public void uploadChangedExpense(DatabaseAccess db, ExpensesDao baseExpenseAndroid, MyApplication application) {
        if (baseExpenseAndroid != null) {
            if (baseExpenseAndroid.getExpenseID() != null && !baseExpenseAndroid.getExpenseID().equals("")) {
                if (baseExpenseAndroid.getUpdataTag() != null && baseExpenseAndroid.getUpdataTag() == 1) {
                    uploadExpense(db, baseExpenseAndroid, application);
                }
            }
        }

    }


    /**
     * Same filter as the category upload: tag exactly 1, with null entries skipped.
     */
    public void uploadExpenses(DatabaseAccess db, ArrayList<ExpensesDao> baseExpenseAndroids, MyApplication application) {
        if (baseExpenseAndroids != null) {
            for (int i = 0; i < baseExpenseAndroids.size(); i++) {
                ExpensesDao e = baseExpenseAndroids.get(i);
                if (e != null) {
                    if (e.getUpdataTag() != null && e.getUpdataTag() == 1) {
                        AppLog.logInfo("upExpenseData===" + e.toString());
                        AppLog.logInfo("upExpenseData==getWhichInvoiceID=" + e.getWhichInvoiceID());
                        uploadExpense(db, e, application);
                    }
                }

            }
        }
    }

    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao> companyAddressDetailDaos = new ArrayList<>();
    private ArrayList<ItemsDao> itemsDaos = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();

    /**
     * Logs are keyed so that a later record with the same key replaces an earlier one. Only one
     * log per key is saved.
     */
    private HashMap<String, LogsDao> logsByKey = new HashMap<>();
    int skippedClientCount = 0;

    /**
     * Runs a full download in a fixed order and posts progress codes 0 to 6 to the main handler;
     * 102 is posted only when auto sync is off. Each entity is gathered into its list first, then
     * written in a single database transaction, then the list is cleared.
     */
    public void syncAll(final MyApplication application, DatabaseAccess db, long lastsynctime, SharedPreferences prefs) throws IOException {
        clearAllDaos();
        long syncallStart = System.currentTimeMillis();
        long start;

        if (!application.isAutoSync()) {
            if (application.getMainHandler() != null) {
                Message msg = new Message();
                msg.what = 102;
                application.getMainHandler().sendMessage(msg);
            }
        }
        // Transactions are downloaded before anything else and before progress code 0 is posted.
        downloadTransactions(db, application);
        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 0;
            application.getMainHandler().sendMessage(msg);
        }

        clients.clear();
        skippedClientCount = 0;
        downloadClients(lastsynctime, 0L, application, db);

        // setTransactionSuccessful must come before endTransaction; without it, endTransaction
        // rolls back every replaced client.
        db.getDatabase().beginTransaction();
        for (ClientDao clientDao : clients) {
            db.insertClient(clientDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        clients.clear();

        MyApplication.isNetworkAvailable = true;

        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 1;
            application.getMainHandler().sendMessage(msg);
        }

        // Company details and addresses are collected before companies are downloaded, because
        // they are merged into the company rows below.
        companyDetails.clear();
        Map<String, CompanyDetailDao> companyDetailDaoMap = new HashMap<>();
        companyDetailDaoMap.clear();
        downloadCompanyDetails(lastsynctime, 0, application, companyDetailDaoMap);
        for (CompanyDetailDao companyDetailDao : companyDetails) {
            // Several details for one company are joined with "|". For example, names "Tax" and
            // "VAT" become "Tax|VAT", and their contents are joined the same way, so the two
            // joined strings stay aligned by position.
            if (companyDetailDaoMap.containsKey(companyDetailDao.getBelongComID())) {
                // This edits the first DAO stored for the company in place, so that entry in
                // companyDetails is changed too.
                String detailname = companyDetailDaoMap.get(companyDetailDao.getBelongComID()).getDetailName() + "|" + companyDetailDao.getDetailName();
                String fieldContent = companyDetailDaoMap.get(companyDetailDao.getBelongComID()).getFieldContent() + "|" + companyDetailDao.getFieldContent();
                companyDetailDaoMap.get(companyDetailDao.getBelongComID()).setDetailName(detailname);
                companyDetailDaoMap.get(companyDetailDao.getBelongComID()).setFieldContent(fieldContent);
            } else {
                companyDetailDaoMap.put(companyDetailDao.getBelongComID(), companyDetailDao);
            }
        }

        Map<String, String> companyAddressMap = new HashMap<>();
        companyAddressDetailDaos.clear();
        companyAddressMap.clear();
        downloadAddressDetails(lastsynctime, 0, application, companyAddressMap);

        // Addresses for the same company are joined with "|" in download order. For example,
        // "Line1" then "City" gives "Line1|City".
        for (CompanyAddressDetailDao addressDetailDao : companyAddressDetailDaos) {
            if (companyAddressMap.containsKey(addressDetailDao.getWhichCompanyID())) {
                String address = companyAddressMap.get(addressDetailDao.getWhichCompanyID()) + "|" + addressDetailDao.getAddressDetail();
                companyAddressMap.put(addressDetailDao.getWhichCompanyID(), address);
            } else {
                companyAddressMap.put(addressDetailDao.getWhichCompanyID(), addressDetailDao.getAddressDetail());
            }
        }

        MyApplication.isDirty = true;
        companies.clear();
        downloadCompanies(lastsynctime, 0, application);

        db.getDatabase().beginTransaction();
        for (CompanyDao companyDao : companies) {
            // Merged address or detail data is used only when the company's own field is null or
            // empty. A company that takes merged data is tagged 1, which marks it for upload.
            if (companyDao.getCompanyAddressDetail() == null || "".equals(companyDao.getCompanyAddressDetail())) {
                if (companyAddressMap.containsKey(companyDao.getCompanyDBID())) {
                    companyDao.setCompanyAddressDetail(companyAddressMap.get(companyDao.getCompanyDBID()));
                    companyDao.setUpdataTag(1);
                }
            }
            if (companyDao.getCompanyFieldName() == null || "".equals(companyDao.getCompanyFieldName())) {
                if (companyDetailDaoMap.containsKey(companyDao.getCompanyDBID())) {
                    companyDao.setCompanyFieldName(companyDetailDaoMap.get(companyDao.getCompanyDBID()).getDetailName());
                    companyDao.setCompanyFieldContent(companyDetailDaoMap.get(companyDao.getCompanyDBID()).getFieldContent());
                    companyDao.setUpdataTag(1);
                }
            }
            db.insertCompany(companyDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        companies.clear();
        companyDetailDaoMap.clear();
        companyAddressMap.clear();
        MyApplication.isLoading = true;
        downloadSettings(db, lastsynctime, 0, application);
        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            application.getMainHandler().sendMessage(msg);
        }

        retryCount = 0;
        itemsDaos.clear();
        // Downloads that page by calling repeatedly read the static lastSyncTime. It must be set
        // before each loop, and each loop runs until the call returns false.
        lastSyncTime = lastsynctime;
        boolean canLoadMore = downloadItems(lastSyncTime, 0, application, db);
        while (canLoadMore) {
            canLoadMore = downloadItems(lastSyncTime, 0, application, db);
        }

        db.getDatabase().beginTransaction();
        for (ItemsDao itemsDao : itemsDaos) {
            db.insertItem(itemsDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        itemsDaos.clear();

        MyApplication.isSyncEnabled = true;
        if (!application.isAutoSync()) {
            if (application.getMainHandler() != null) {
                Message msg = new Message();
                msg.what = 102;
                application.getMainHandler().sendMessage(msg);
            }
        }

        lastUploadCount = 0;
        logs.clear();
        logsByKey.clear();
        // Unlike the other entities, logs are fetched against the current time rather than the
        // caller's lastsynctime.
        lastSyncTime = Calendar.getInstance().getTimeInMillis();


        start = System.currentTimeMillis();
        boolean hasmore = downloadLogs(lastSyncTime, 0L, application, db);
        while (hasmore) {
            hasmore = downloadLogs(lastSyncTime, 0L, application, db);
        }
        db.getDatabase().beginTransaction();
        // Logs are saved from the keyed map, not from the logs list, so duplicates are collapsed
        // before writing.
        for (Map.Entry<String, LogsDao> logsDaoEntry : logsByKey.entrySet()) {
            db.insertLog(logsDaoEntry.getValue());
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        logs.clear();
        logsByKey.clear();
        MyApplication.isDialogShowing = true;
        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 3;
            application.getMainHandler().sendMessage(msg);
        }

        myTimeDaos.clear();
        downloadMyTimes(lastsynctime, 0L, application, db);
        db.getDatabase().beginTransaction();
        for (MyTimeDao timeDao : myTimeDaos) {
            db.insertTimeMoney(timeDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        myTimeDaos.clear();

        MyApplication.isUploading = true;

        expensesDaos.clear();
        downloadExpenses(lastsynctime, 0L, application, db);
        expenseCount = 0;

        db.getDatabase().beginTransaction();
        for (ExpensesDao expensesDao : expensesDaos) {
            db.insertExpense(expensesDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        expensesDaos.clear();

        expenseCategories.clear();
        downloadExpenseCategories(lastsynctime, 0L, application, db);

        db.getDatabase().beginTransaction();
        for (ExpenseCategoryDao expenseCategoryDao : expenseCategories) {
            db.insertExpenseCategory(expenseCategoryDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        expenseCategories.clear();

        MyApplication.hasPendingSync = true;
        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 4;
            application.getMainHandler().sendMessage(msg);
        }
        companySyncSlot = 0;
        payHistories.clear();

        // lastSyncTime was overwritten for the logs, so it is reset to the caller's value before
        // payments are fetched.
        lastSyncTime = lastsynctime;
        boolean canContinue = downloadPayHistories(lastSyncTime, 0L, application, db);
        while (canContinue) {
            canContinue = downloadPayHistories(lastSyncTime, 0L, application, db);
        }
        db.getDatabase().beginTransaction();
        for (PayHistoryDao payHistoryDao : payHistories) {
            db.insertPayHistory(payHistoryDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        payHistories.clear();

        MyApplication.isInForeground = true;
        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 5;
            application.getMainHandler().sendMessage(msg);
        }

        start = System.currentTimeMillis();
        invoices.clear();
        lastSyncTime = lastsynctime;
        // Invoices are fetched in two passes, with mode 0 and then mode 2. Both passes add to the
        // same invoices list, and the counters are reset between passes so each pass counts from
        // zero.
        invoiceCount = 0;
        downloadCount = 0;
        boolean invoicehasmore = downloadInvoices(0, lastSyncTime, 0L, application, db);
        while (invoicehasmore) {
            invoicehasmore = downloadInvoices(0, lastSyncTime, 0L, application, db);
        }
        AppLog.logDebug("invoiceslist0:" + invoiceCount);
        lastSyncTime = lastsynctime;
        invoiceCount = 0;
        downloadCount = 0;
        start = System.currentTimeMillis();
        invoicehasmore = downloadInvoices(2, lastSyncTime, 0L, application, db);
        while (invoicehasmore) {
            invoicehasmore = downloadInvoices(2, lastSyncTime, 0L, application, db);
        }

        expenseCategorySyncSlot = 0;
        expenseCount = 0;
        invoiceFlagA = 0;
        invoiceFlagB = 0;

        AppLog.logDebug("invoiceslist:" + invoiceCount);

        db.getDatabase().beginTransaction();
        for (InvoiceDao invoiceDao : invoices) {
            db.saveInvoice(invoiceDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        invoices.clear();


        // Recalculation runs only after all invoices and payments are stored, so it works from the
        // downloaded data.
        downloadLastSyncTime(db, application);

        SyncManager.getInstance().recalculateInvoices(application, prefs, 0);
        AppLog.logDebug("Invoicestiems3333111111:" + AppUtils.formatDuration(System.currentTimeMillis() - syncallStart));

        // This needs a logged-in user; getCurrentUser() returning null would throw here.
        InvoiceFiles.downloadImage(application, ParseUser.getCurrentUser().getUsername());
        MyApplication.isInitialized = true;
        if (application.getMainHandler() != null) {
            Message msg = new Message();
            msg.what = 6;
            application.getMainHandler().sendMessage(msg);
        }
        // Invoice folders are fetched after progress code 6 has been posted.
        invoiceFolders.clear();
        downloadInvoiceFolders(lastsynctime, 0L, application, db);

        db.getDatabase().beginTransaction();
        for (InvoiceFolderDao invoiceFolderDao : invoiceFolders) {
            db.saveInvoiceFolder(invoiceFolderDao);
        }
        db.getDatabase().setTransactionSuccessful();
        db.getDatabase().endTransaction();

        invoiceFolders.clear();
        MyApplication.isRefreshing = true;
        clearAll();
        AppLog.logDebug("Invoicestiems3333:" + AppUtils.formatDuration(System.currentTimeMillis() - syncallStart));
    }

    private static long lastSyncTime = 0;

}
