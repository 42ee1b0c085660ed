package app.util;

import android.content.SharedPreferences;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.dao.TransactionsHistoryAndroidDao;
import com.obrevio.tinyinvoice.parse.CompanyAddressDetail;
import com.obrevio.tinyinvoice.parse.PublicSettings;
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

/**
 * Syncs local records with Parse. Uploads look up the server copy first and fall back to creating
 * a new object; downloads merge server rows into the local database. Instance fields collect
 * downloaded rows during syncAll and are cleared at its start.
 */
public class ParseSync {

    public static ParseSync instance;

    private static int imageSize = 800;
    private static int lastUploadCount = 0;
    private static int pendingSyncCount;
    /**
     * Pinned to Locale.US so amounts always parse with '.' as the decimal separator, e.g.
     * "1,234.50" parses to 1234.5 whatever the device locale is.
     */
    static DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    private static long lastSyncTime = 0L;
    static int downloadCount = 0;
    static int companyDetailSyncCount = 0;
    private static int clientSyncCount = 0;
    private static int addressSyncCount = 0;
    static int companySyncSlot = 0;
    private ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();
    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<SettingDao> settings = new ArrayList<>();

    int companyRetryCount = 0;
    int skippedClientCount = 0;
    private boolean syncEnabled = true;

    public void uploadMyTimesSince(DatabaseAccess databaseAccess, long since, MyApplication myApplication){

        ArrayList<MyTimeDao> list = databaseAccess.getTimes();
        for (int i = 0; i < list.size(); i++) {
            MyTimeDao myTimeDao = list.get(i);
            AppLog.logSecondary("myTimeDao"+i+":"+myTimeDao.toString());
            long accessTime = AppUtils.timeInMillis(myTimeDao.getAccessDate());
            // Only entries whose access time is strictly later than since are uploaded. An entry
            // stamped exactly at since is skipped.
            if (accessTime > since) {
                AppLog.logInfo("upMyTimeData===" + myTimeDao.toString());
                uploadTimeEntry(databaseAccess, myTimeDao, myApplication);
            }
        }
    }

    public void uploadMyTime(DatabaseAccess databaseAccess, MyTimeDao myTimeDao, MyApplication myApplication){
        // A null or empty time ID is ignored. Only rows tagged 1, meaning a local change is
        // waiting to upload, are sent.
        if (myTimeDao != null &&  myTimeDao.getTimeID() != null && !myTimeDao.getTimeID().equals("")){
            AppLog.logInfo("upMyTimeData===" + myTimeDao.toString());
            if (myTimeDao.getUpdataTag() != null && myTimeDao.getUpdataTag() == 1) {
                uploadTimeEntry(databaseAccess, myTimeDao, myApplication);
            }
        }

    }

    public void uploadMyTimeList(DatabaseAccess databaseAccess, ArrayList<MyTimeDao> myTimeDaos, MyApplication myApplication){

        if (myTimeDaos != null){
            for (int i = 0; i < myTimeDaos.size(); i++) {
                MyTimeDao myTimeDao = myTimeDaos.get(i);
                AppLog.logInfo("upMyTimeData===" + myTimeDao.toString());
                if (myTimeDao.getUpdataTag() != null && myTimeDao.getUpdataTag() == 1) {
                    uploadTimeEntry(databaseAccess, myTimeDao, myApplication);
                }
            }
        }

    }

    public void uploadPayHistory(DatabaseAccess databaseAccess, PayHistoryDao payHistoryDao, MyApplication myApplication){
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("PayHistory");
            ParseObject ParsepayHistoryObject = null;
            try {
                // Restricts the query to objects this user can write. Parse equality on an array
                // field matches when the array contains the value.
                query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("payHistoryID", payHistoryDao.getPayHistoryID());
                // Newest first, so the copy that is kept is the most recently updated one.
                query.orderByDescending("updatedAt");
                List<ParseObject> list = query.find();
               if (list != null && list.size() > 0) {
                   // keep the first matching object, delete duplicates
                   for (int i = 0 ; i < list.size();i++){
                       // The first object whose payHistoryID matches is kept and every other
                       // result is deleted on the server. If a delete throws, the catch below
                       // drops the kept object, and a new one is then created instead of updated.
                       if (ParsepayHistoryObject == null && payHistoryDao.getPayHistoryID() !=null && payHistoryDao.getPayHistoryID().equals(list.get(i).getString("payHistoryID"))) {
                           ParsepayHistoryObject = list.get(i) ;
                       }else {
                           list.get(i).delete();
                       }
                   }
               }


            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionPayHistory==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
                // Forces the create path below when the lookup failed.
                ParsepayHistoryObject = null;
            }
            if (ParsepayHistoryObject!= null){
                if (payHistoryDao.getPayHistoryID() !=null){
                    ParsepayHistoryObject.put("payHistoryID",payHistoryDao.getPayHistoryID());
                }
                if (payHistoryDao.getNote() !=null){
                    ParsepayHistoryObject.put("note",payHistoryDao.getNote());
                }
                if (payHistoryDao.getBelongInvoiceID() !=null){
                    ParsepayHistoryObject.put("belongInvoiceID",payHistoryDao.getBelongInvoiceID());
                }
                if (payHistoryDao.getSyncStatus() != null){
                    ParsepayHistoryObject.put("syncStatus", payHistoryDao.getSyncStatus());
                }
                if (payHistoryDao.getAccessDate() != null) {
                    ParsepayHistoryObject.put("accessDate",AppUtils.toStorageDate(payHistoryDao.getAccessDate()));
                }

                if (payHistoryDao.getPayDate() != null) {
                    ParsepayHistoryObject.put("payDate",AppUtils.toStorageDate(payHistoryDao.getPayDate()));
                }
                if (payHistoryDao.getCurrentAmount() != null){
                    // df.parse can throw java.text.ParseException. The outer catch handles it, so
                    // nothing is saved and the local tag stays 1.
                    ParsepayHistoryObject.put("currentAmount", df.parse(payHistoryDao.getCurrentAmount()));
                }
                if (payHistoryDao.getDataCreationVersion() !=null){
                    ParsepayHistoryObject.put("dataCreationVersion",payHistoryDao.getDataCreationVersion());
                }
                ParsepayHistoryObject.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), payHistoryDao.getDataUpdateVersion()));

                // Always set to 1 on update, whatever the local row holds.
                ParsepayHistoryObject.put("thisPayNeedShow",1);
                if (payHistoryDao.getPaymentMethod() !=null){
                    ParsepayHistoryObject.put("paymentMethod",payHistoryDao.getPaymentMethod());
                }

                try {
                    // The local tag is reset to 0 only after the server save succeeds. A failed
                    // save leaves the row tagged for the next pass.
                    ParsepayHistoryObject.save();
                    PayHistoryDao resultDao = new PayHistoryDao();
                    resultDao.setPayHistoryID(payHistoryDao.getPayHistoryID());
                    resultDao.setUpdataTag(0);
                    databaseAccess.updatePayHistory(resultDao);
                }catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }

            }else{
                uploadNewPayHistory(payHistoryDao, databaseAccess, myApplication);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }

    }

    public void uploadPayHistoriesSince(DatabaseAccess databaseAccess, long since, MyApplication myApplication){

        ArrayList<PayHistoryDao> list = databaseAccess.getPayHistoryNeedingUpdate();
        for (int i = 0; i < list.size(); i++) {
            PayHistoryDao payHistoryDao = list.get(i);
            AppLog.logSecondary("payHistoryDao"+i+":"+payHistoryDao.toString());

            long accessTime = AppUtils.timeInMillis(payHistoryDao.getAccessDate());
            // Same strict-after cutoff as the time entries, applied to the rows the database
            // reports as needing an update.
            if (accessTime > since) {
                AppLog.logInfo("upPayHistoryData===" + payHistoryDao.toString());
                uploadPayHistory(databaseAccess, payHistoryDao, myApplication);
            }
        }
    }

    public void uploadPayHistoryIfTagged(DatabaseAccess databaseAccess, PayHistoryDao payHistoryDao, MyApplication myApplication){

        if (payHistoryDao != null && payHistoryDao.getPayHistoryID() != null && !payHistoryDao.getPayHistoryID().equals("")) {
            if (payHistoryDao.getUpdataTag() != null && payHistoryDao.getUpdataTag() == 1) {
                uploadPayHistory(databaseAccess, payHistoryDao, myApplication);
            }
        }
    }

    public void syncAll(MyApplication myApplication, DatabaseAccess databaseAccess, long accessTime, Long initialCount, SharedPreferences sharedPreferences) {

        // Order matters. Each collection is cleared right before the download that fills it, so
        // the steps that follow see only rows from this run: activateCompanies uses companies, the
        // settings check uses settings, and refreshInvoiceStatus uses invoiceDaos.
        clearAllDaos();
        downloadInvoiceFolders(databaseAccess, accessTime, initialCount, myApplication);
        skippedClientCount = 0;
        downloadClients(databaseAccess, accessTime, initialCount,myApplication);
        companies.clear();
        downloadCompanies(databaseAccess, accessTime, initialCount, myApplication);
        SyncManager.getInstance().activateCompanies(myApplication,companies);
        settings.clear();
        downloadSettings(databaseAccess, accessTime, initialCount, myApplication);
        // Company settings are applied only when this run downloaded at least one setting.
        if (settings.size() > 0){
            SyncManager.applyCurrentCompanySettings(myApplication, sharedPreferences);
        }
        downloadCompanyDetails(databaseAccess, accessTime, initialCount, myApplication);
        downloadAddressDetails(databaseAccess, accessTime, initialCount,myApplication);
        downloadItems(databaseAccess, accessTime, initialCount,myApplication);
        lastUploadCount = 0;
        downloadLogs(databaseAccess, accessTime, initialCount,myApplication);
        companySyncSlot = 0;
        downloadPayHistories(databaseAccess, accessTime, initialCount,myApplication);
        downloadExpenses(databaseAccess, accessTime, initialCount, myApplication);
        downloadExpenseCategories(databaseAccess, accessTime, initialCount, myApplication);
        downloadMyTimes(databaseAccess, accessTime, initialCount, myApplication);
        invoiceDaos.clear();
        // Invoices are downloaded last, after folders, clients, companies and settings already
        // exist locally.
        downloadInvoices(0, databaseAccess, accessTime, initialCount,myApplication);
        downloadLastSyncTime(databaseAccess, myApplication);
        SyncManager.getInstance().refreshInvoiceStatus(invoiceDaos, myApplication, sharedPreferences);
        clearAll();
    }

   public void uploadPayHistoryList(DatabaseAccess databaseAccess, ArrayList<PayHistoryDao> payHistoryDaos, MyApplication myApplication){

        if (payHistoryDaos != null){
            for (int i = 0; i < payHistoryDaos.size(); i++) {
                PayHistoryDao payHistoryDao = payHistoryDaos.get(i);
                if (payHistoryDao != null){
                    if (payHistoryDao.getUpdataTag() != null && payHistoryDao.getUpdataTag() == 1) {
                        AppLog.logInfo("upPayHistoryData===" + payHistoryDao.toString());
                        uploadPayHistory(databaseAccess, payHistoryDao, myApplication);
                    }
                }
            }
        }
    }

    public void uploadSettingsSince(DatabaseAccess databaseAccess, long since, MyApplication myApplication){

        ArrayList<SettingDao> list = databaseAccess.getUpdatedSettings();
        for (int i = 0; i < list.size(); i++) {
            SettingDao settingDao = list.get(i);
            AppLog.logSecondary("upSettingData:" + i);
            long accessTime = AppUtils.timeInMillis(settingDao.getAccessDate());
            if (accessTime > since) {
                // Uses getLabelBySettingId here, while uploadSetting uses getLatestLabel.
                uploadPublicSetting(settingDao, databaseAccess.getLabelBySettingId(settingDao.getSettingID()),
                        databaseAccess.getTemplateBySettingId(settingDao.getSettingID()), databaseAccess, myApplication);
            }
        }
    }

    public void uploadSetting(DatabaseAccess databaseAccess, SettingDao settingDao, MyApplication myApplication){
        if (settingDao != null) {
            if (settingDao.getSettingID() != null && !"".equals(settingDao.getSettingID())) {
                AppLog.logInfo("upPublicSettingData==getWhichInvoiceID=:" + settingDao.toString());
                // Re-reads the stored row so the tag check and the upload use the current local
                // state, not the caller's copy.
                SettingDao settingDao1 = databaseAccess.getSettingById(settingDao.getSettingID());
                if (settingDao1 != null) {
                    if (settingDao1.getUpdataTag() != null  && settingDao1.getUpdataTag() == 1) {
                        AppLog.logInfo("upPublicSettingData==getWhichInvoiceID11111=:" + settingDao1.toString());
                        uploadPublicSetting(settingDao1, databaseAccess.getLabelBySettingId(settingDao1.getSettingID()),
                                databaseAccess.getTemplateBySettingId(settingDao1.getSettingID()), databaseAccess, myApplication);
                    }
                }
            }
        }
    }

    public void uploadPublicSetting(SettingDao settingDao, LabelsDao labelsDao, TemplateDao templateDao, DatabaseAccess databaseAccess, MyApplication myApplication){
        try {
            ParseQuery<PublicSettings> query = ParseQuery.getQuery(PublicSettings.class);
            PublicSettings setting = null;
            try {
                query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("settingUUID", settingDao.getSettingID());
                query.orderByDescending("updatedAt");
                List<PublicSettings> list = query.find();
                AppLog.logDebug("upPublic_Settinglist:" + list.size());
                if (list.size() > 0) {
                    // keep the first matching object, delete duplicates
                    for (int i = 0 ; i < list.size();i++){
                        // Same keep-newest and delete-the-rest rule as pay histories. A null
                        // settingID throws here and ends in the outer catch.
                        if (setting == null && settingDao.getSettingID().equals(list.get(i).getString("settingUUID"))) {
                            setting = list.get(i) ;
                        }else {
                            list.get(i).delete();
                        }
                    }
                }


            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionSetting==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
                setting = null;
            }
            if (setting!= null){
                // Fields are layered in order: base settings, then labels, then template. Each
                // step returns the object the next step uses.
                PublicSettings tempsetting = copySettings(setting,settingDao, myApplication);
                tempsetting = fillLabelSettings(tempsetting,labelsDao);
                tempsetting = copyTemplate(tempsetting,templateDao);
                if (settingDao.getDataCreationVersion() !=null){
                    tempsetting.put("dataCreationVersion",settingDao.getDataCreationVersion());
                }
                tempsetting.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(), settingDao.getDataUpdateVersion()));
                AppLog.logInfo("settingObject==" + tempsetting.toString());
                try {
                    tempsetting.save();
                    SettingDao dao = new SettingDao();
                    dao.setSettingID(settingDao.getSettingID());
                    dao.setUpdataTag(0);
                    databaseAccess.updateSetting(dao);
                }catch (ParseException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }

            }else{
                AppLog.logInfo("upPublic_Setting===+uploadPublic_SettingDataToParse");
                uploadSettings(settingDao,labelsDao,templateDao,databaseAccess, myApplication);
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());

        }

    }

    public void uploadTransaction(DatabaseAccess databaseAccess, TransactionsDao transactionsDao, MyApplication myApplication){
        try {
            AppLog.logSecondary("upTransaction===" + transactionsDao.toString());
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Transactions");
            ParseObject ParseTransactionObject = null;
            try {
                // A known objectId is fetched directly and no duplicates are cleaned up. Without
                // one, the lookup goes by UUID.
                if (transactionsDao.getObjectId() != null && !"".equals(transactionsDao.getObjectId())) {
                    ParseTransactionObject = query.get(transactionsDao.getObjectId());
                }else {
                    query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
                    query.whereEqualTo("transactionsUUID", transactionsDao.getTransactionsUUID());
                    List<ParseObject> list = query.find();
                    if (list != null && list.size() > 0) {
                        for (int i = 0 ; i < list.size();i++){
                            // No results are deleted here. If several match, the last one in list
                            // order is used.
                            if ( transactionsDao.getTransactionsUUID() != null && transactionsDao.getTransactionsUUID().equals(list.get(i).getString("transactionsUUID"))) {
                                ParseTransactionObject = list.get(i) ;
                            }
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
            if (ParseTransactionObject!= null){
                if (transactionsDao.getTransactionsUUID() !=null){
                    ParseTransactionObject.put("transactionsUUID",transactionsDao.getTransactionsUUID());
                }
                if (transactionsDao.getUsername() !=null){
                    ParseTransactionObject.put("userName",transactionsDao.getUsername());
                }
                if (transactionsDao.getCurrentTransactionID() !=null){
                    ParseTransactionObject.put("currentTransactionID",transactionsDao.getCurrentTransactionID());
                }
                if (transactionsDao.getLoyaltyLevel() !=null){
                    ParseTransactionObject.put("loyaltyLevel",transactionsDao.getLoyaltyLevel());
                }
                if (transactionsDao.getLoyaltyDays() != null){
                    ParseTransactionObject.put("loyaltyDays", transactionsDao.getLoyaltyDays());
                }
                if (transactionsDao.getDaysRemain() != null) {
                    ParseTransactionObject.put("daysRemain", transactionsDao.getDaysRemain());
                }

                if (transactionsDao.getBalanceRemain() != null) {
                    ParseTransactionObject.put("balanceRemain",transactionsDao.getBalanceRemain());
                }
                if (transactionsDao.getStartDate() != null){
                    ParseTransactionObject.put("startDate", DateFormatter.getInstance().formatIsoDate(transactionsDao.getStartDate()));
                }
                if (transactionsDao.getExpireDate() !=null){
                    ParseTransactionObject.put("expireDate",DateFormatter.getInstance().formatIsoDate(transactionsDao.getExpireDate()));
                }
                if (transactionsDao.getAccessDate() !=null){
                    ParseTransactionObject.put("accessDate",DateFormatter.getInstance().formatIsoDate(transactionsDao.getAccessDate()));
                }
                if (transactionsDao.getCreateDate() !=null){
                    ParseTransactionObject.put("createDate",DateFormatter.getInstance().formatIsoDate(transactionsDao.getCreateDate()));
                }
                if (transactionsDao.getPlatform() !=null){
                    ParseTransactionObject.put("platform",transactionsDao.getPlatform());
                }
                if (transactionsDao.getIsPaused() !=null){
                    ParseTransactionObject.put("isPaused",transactionsDao.getIsPaused());
                }
                if (transactionsDao.getPurchaseToken() != null){
                    ParseTransactionObject.put("currentPurchaseToken",transactionsDao.getPurchaseToken());
                }
                // This save sits outside an inner catch, so a failure reaches the outer catch and
                // the local tag stays 1.
                ParseTransactionObject.save();
                TransactionsDao transDao = new TransactionsDao();
                transDao.setTransactionsUUID(transactionsDao.getTransactionsUUID());
                transDao.setUpdataTag(0);
                databaseAccess.updateTransaction(transDao);


            }else{
                uploadNewTransaction(transactionsDao,databaseAccess, myApplication);
            }

        } catch (Exception e) {
            AppLog.logDebug("invoicedata:" + e.toString());
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void uploadFirstTransaction(DatabaseAccess databaseAccess, MyApplication myApplication){
        ArrayList<TransactionsDao> list = databaseAccess.getTransactions();
        if (list != null && list.size() > 0) {
            // Only the first stored transaction is considered.
            TransactionsDao transactionsDao = databaseAccess.getTransactions().get(0);
            AppLog.logSecondary("upTransaction22222===" + transactionsDao.toString());
            if (transactionsDao.getUpdataTag() != null && transactionsDao.getUpdataTag() == 1) {
                uploadTransaction(databaseAccess,transactionsDao, myApplication);
            }
        }

    }

    public void uploadTransactionByUUID(DatabaseAccess databaseAccess, TransactionsDao transactionsDao, MyApplication myApplication){
        AppLog.logSecondary("upTransaction222223333===" + transactionsDao.toString());
        if (transactionsDao.getTransactionsUUID() != null){
            TransactionsDao transactionsDao1 = databaseAccess.getTransactionByUuid(transactionsDao.getTransactionsUUID());
            AppLog.logSecondary("upTransaction22222===" + transactionsDao1.toString());
            // The stored row, not the argument, decides whether an upload happens.
            if (transactionsDao1.getUpdataTag() != null && transactionsDao1.getUpdataTag() == 1) {
                uploadTransaction(databaseAccess,transactionsDao1, myApplication);
            }
        }
    }

    public void downloadAddressDetails(DatabaseAccess databaseAccess, long accessTime, long initialCount, MyApplication myApplication){

        ParseQuery<CompanyAddressDetail> query = ParseQuery.getQuery(CompanyAddressDetail.class);
        query.whereGreaterThan("updatedAt",new Date(accessTime));
        // On an initial sync (initialCount 0), only server rows with syncStatus 0 are downloaded.
        if (initialCount == 0L){
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm",ParseUser.getCurrentUser().getObjectId());
        // Ascending updatedAt with a limit of 1000 returns the oldest changes first.
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<CompanyAddressDetail> addressDetails = null;
        try {
            addressDetails = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            SessionErrorHandler.handleParseError(e, myApplication);
            addressDetails = new ArrayList<>();

            // When auto sync is off, a failed query posts message 102 to the main handler and
            // stops this download. When it is on, the error is handled and the loop runs over an
            // empty list.
            if (!myApplication.isAutoSync()) {
                if (myApplication.getMainHandler() != null){
                    Message ms = new Message();
                    ms.what = 102;
                    myApplication.getMainHandler().sendMessage(ms);
                }
                return;
            }
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }
        AppLog.logInfo("downAddressDetail===" + addressDetails.size());

        for (int i = 0; i < addressDetails.size(); i++) {

            // Rows are skipped unless the current user has read access and the row has an
            // addressDetailID.
            if (addressDetails.get(i).getACL() != null && addressDetails.get(i).getACL().getReadAccess(ParseUser.getCurrentUser()) && addressDetails.get(i).getString("addressDetailID") != null) {
                try {
                    CompanyAddressDetailDao addressDetailDao = toCompanyAddressDetailDao(addressDetails.get(i));
                    boolean isExit = false;
                    CompanyAddressDetailDao localAddressDetailDao = databaseAccess.getAddressDetailById(addressDetailDao.getAddressDetailID());
                    if (localAddressDetailDao != null) {
                        isExit = true;
                        // The server access date goes through display and storage formats, so both
                        // sides are compared as epoch millis at the same precision.
                        Long pUpdatetime = AppUtils.toStorageDate(AppUtils.toDisplayDate(addressDetails.get(i).getAccessDate())).getTime();
                        Long localUpdatetime = AppUtils.toEpochMillisSafe(localAddressDetailDao.getAccessDate());
                        // A local row is overwritten only when the server copy is at least as new,
                        // the local syncStatus is 0, and no local change is pending (tag not 1).
                        // Equal timestamps favour the server.
                        if (pUpdatetime >= localUpdatetime && localAddressDetailDao.getSyncStatus() == 0 && (localAddressDetailDao.getUpdataTag() == null || localAddressDetailDao.getUpdataTag() != 1)) {
                            databaseAccess.updateAddressDetail(addressDetailDao);
                        }
                    }
                    if (!isExit){
                        databaseAccess.saveAddressDetail(addressDetailDao);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logDebug("invoicedata:" + e.toString());
                }
            }
            // A full page of 1000 rows triggers another call with the same arguments, after the
            // current page finishes.
            if (i == 999) {
                downloadAddressDetails(databaseAccess, accessTime, initialCount, myApplication);
            }
        }

    }

    public void uploadTransactionHistory2(TransactionsHistoryAndroidDao transactionsHistoryAndroidDao, MyApplication myApplication){

        // This if has no braces, so it guards the whole try block. A null argument does nothing.
        if (transactionsHistoryAndroidDao != null)
        try {
            // With an objectId, the existing server object gets only its email updated. Without
            // one, a new history entry is uploaded.
            if (transactionsHistoryAndroidDao.getObjectId() != null) {
                AppLog.logSecondary("upTransactionsHistoryAndroidDao===" + transactionsHistoryAndroidDao.toString());
                ParseQuery<ParseObject> query = ParseQuery.getQuery("TransactionHistoryAndroid");
                ParseObject ParseTransactionAndroidHistoryObject = null;
                try {
                    ParseTransactionAndroidHistoryObject = query.get(transactionsHistoryAndroidDao.getObjectId());
                } catch (ParseException e) {
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }

                if (ParseTransactionAndroidHistoryObject != null) {
                    // Stores the current Parse username in the email field.
                    ParseTransactionAndroidHistoryObject.put("email", ParseUser.getCurrentUser().getUsername());
                    ParseTransactionAndroidHistoryObject.save();
                }
            }else {
                uploadTransactionHistory(transactionsHistoryAndroidDao, myApplication);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

}
