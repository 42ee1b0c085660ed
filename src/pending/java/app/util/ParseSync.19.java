package app.util;
import android.graphics.Bitmap;
import android.os.Message;

import app.db.DatabaseAccess;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LastSyncTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.obrevio.tinyinvoice.parse.Parse_Last_SyncTime;
import com.obrevio.tinyinvoice.parse.PublicSettings;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ParseSync {
    public static ParseSync instance;

    private static int imageSize = 800;

    private static int pendingCount;

    static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);

    private static long lastSyncMillis = 0L;

    static int invoiceCount = 0;

    static int downloadCount = 0;
    private static int categorySyncCount = 0;

    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<SettingDao> settings = new ArrayList<>();
    int uploadCount = 0;

    public void syncExpense(DatabaseAccess databaseAccess, ExpensesDao expensesDao, MyApplication application){
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Expense");
            ParseObject expenseData = null;

            try {

                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("expenseID", expensesDao.getExpenseID());

                query.orderByDescending("updatedAt");
                List<ParseObject> objects = query.find();

                if (objects != null && objects.size() > 0) {
                    for (int k = 0; k < objects.size(); k++) {


                        // The first row whose expenseID matches is kept, and since results are
                        // newest first that is the most recently updated copy. Every other row for
                        // the same ID is deleted, so duplicates on the server shrink to one. If
                        // the local ID is null, no row is kept and all returned rows are deleted.
                        if (expenseData == null && expensesDao.getExpenseID() != null && expensesDao.getExpenseID().equals(objects.get(k).getString("expenseID"))) {
                            expenseData = objects.get(k);
                        } else {
                            objects.get(k).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionExpense==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
                // A failed lookup falls through to a fresh upload, which can create a duplicate
                // that a later sync then removes through the dedupe loop.
                expenseData = null;
            }
            // When no server row exists, or the lookup failed, a new object is uploaded instead of
            // updating one.
            if (expenseData != null) {
                if (expensesDao.getExpenseID() != null) {

                    expenseData.put("expenseID", expensesDao.getExpenseID());

                }
                if (expensesDao.getCreateDate() != null) {

                    expenseData.put("createDate", AppUtils.toServerDate(expensesDao.getCreateDate()));

                }
                if (expensesDao.getAccessDate() != null) {


                    expenseData.put("accessDate", AppUtils.toServerDate(expensesDao.getAccessDate()));

                }
                if (expensesDao.getSyncStatus() != null) {

                    expenseData.put("syncStatus", expensesDao.getSyncStatus());

                }

                if (expensesDao.getExpenseDescription() != null) {

                    expenseData.put("expenseDescription", expensesDao.getExpenseDescription());

                }

                if (expensesDao.getWhichClient() != null) {


                    expenseData.put("whichClient", expensesDao.getWhichClient());


                }

                if (expensesDao.getInvNum() != null) {

                    expenseData.put("invNum", expensesDao.getInvNum());

                }

                if (expensesDao.getExpClientCompanyName() != null) {


                    expenseData.put("expClientCompanyName", expensesDao.getExpClientCompanyName());

                }

                if (expensesDao.getExpenseVondernName() != null) {


                    expenseData.put("expenseVondernName", expensesDao.getExpenseVondernName());


                }

                if (expensesDao.getExpenseCategroy() != null) {


                    expenseData.put("expenseCategroy", expensesDao.getExpenseCategroy());


                }


                // Amounts are parsed with the US DecimalFormat, so "1,234.5" becomes 1234.5. A
                // locale comma decimal such as "12,5" parses as 125. An empty total is skipped
                // here, but an empty tax or tip makes parse throw, which aborts the whole expense
                // upload.
                if (expensesDao.getExpenseTotalAmount() != null && !"".equals(expensesDao.getExpenseTotalAmount())) {


                    expenseData.put("expenseTotalAmount", ParseSync.decimalFormat.parse(expensesDao.getExpenseTotalAmount()));
                }


                if (expensesDao.getExpenseTax() != null) {


                    expenseData.put("expenseTax", ParseSync.decimalFormat.parse(expensesDao.getExpenseTax()));

                }


                if (expensesDao.getInCompanys() != null) {


                    expenseData.put("inCompanys", expensesDao.getInCompanys());


                }

                if (expensesDao.getStatus() != null) {
                    expenseData.put("status", expensesDao.getStatus());
                }

                if (expensesDao.getWhichInvoiceID() != null) {
                    expenseData.put("whichInvoiceID", expensesDao.getWhichInvoiceID());
                }

                if (expensesDao.getDataCreationVersion() != null) {

                    expenseData.put("dataCreationVersion", expensesDao.getDataCreationVersion());

                }
                if (expensesDao.getExpenseTip() != null) {

                        expenseData.put("expenseTips", ParseSync.decimalFormat.parse(expensesDao.getExpenseTip()));
                }

                // dataUpdateVersion is always written, even when the local value is null, and
                // resolveUpdateVersion decides the stored value.
                expenseData.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(application.getApplicationContext(),expensesDao.getDataUpdateVersion()));


                // Any path containing "Empty" counts as no image, and so does a null or empty
                // path.
                if (expensesDao.getExpenseImage() != null && !"".equals(expensesDao.getExpenseImage()) && !expensesDao.getExpenseImage().contains("Empty")) {


                    String imagePath = expensesDao.getExpenseImage();
                    // When images were copied into app storage, the external path prefix is
                    // swapped for the app data path so the file is read from its current location.
                    if (application.getAppPreferences().getBoolean("iscopyexpenseimage", false)){
                        imagePath = imagePath.replace(InvoiceFiles.getExternalAppPath(),InvoiceFiles.getAppDataPath(application));
                    }
                    File file = new File(imagePath);
                    if (file.exists()&&file.length()>0L){
                        AppLog.logDebug("expenseParseException22222:"+file.exists());
                        String[] s =imagePath.split("/");
                        AppLog.logDebug("expenseParseException4444:"+s.length);

                        byte[] logoimage = null;
                        Bitmap bitmap = null;
                        try {
                            // The image is decoded to at most 800 by 800 before compression. If
                            // decoding fails, the bitmap stays null and is still handed to
                            // compressBitmap.
                            bitmap = BitmapUtils.decodeFile(imagePath,imageSize,imageSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        logoimage =compressBitmap(bitmap);

                        // The uploaded file is named after the last path segment, so
                        // "/a/b/receipt.jpg" is uploaded as "receipt.jpg".
                        final ParseFile logoParsefile = new ParseFile(s[s.length-1], logoimage);
                        try {
                            // If the file save fails, the expense is still saved below, but
                            // without an updated image field.
                            logoParsefile.save();
                            expenseData.put("expenseImage", logoParsefile);
                            if (bitmap != null && !bitmap.isRecycled()){
                                bitmap.recycle();
                                System.gc();
                            }
                        } catch (ParseException e) {
                            application.getBaseActivity().connectDialog();
                            AppLog.logDebug("expenseParseException:"+e.toString()+",code:"+e.getCode());
                            e.printStackTrace();
                            SessionErrorHandler.setListener(null);
                            SessionErrorHandler.handleParseError(e, application);

                        }

                    }

                } else {
                    String test = "1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty";
                    // When there is no image, a placeholder file is written and uploaded, so the
                    // server field always gets a file rather than being left unchanged.
                    String filePath = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/";
                    AppUtils.writeMarkerFile(test, filePath, ".expenseImageEmpty.bin");
                    String imagePath45 = InvoiceFiles.getStorageRoot(application) + "/TinyInvoice/" + ".expenseImageEmpty.bin";
                    File file = new File(imagePath45);
                    if (file.exists()) {
                        byte[] logoimage = null;

                        logoimage =AppUtils.readFileBytes(file);


                        final ParseFile logoParsefile;
                        logoParsefile = new ParseFile("expenseImageEmpty.bin", logoimage);
                        try {
                            logoParsefile.save();
                            expenseData.put("expenseImage", logoParsefile);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            SessionErrorHandler.setListener(null);
                            SessionErrorHandler.handleParseError(e, application);
                            AppLog.logDebug("expenseParseException11111:"+e.toString()+",code:"+e.getCode());
                        }


                    }


                }



                // The local upload flag is cleared only after a successful server save. A failed
                // save leaves updataTag set, so the expense is retried on the next sync.
                try {
                    expenseData.save();
                    ExpensesDao expensesDao1 = new ExpensesDao();
                    expensesDao1.setExpenseID(expensesDao.getExpenseID());
                    expensesDao1.setUpdataTag(0);
                    // Only the ID and updataTag are set on this row, so the update relies on
                    // databaseAccess writing just those fields.
                    databaseAccess.updateExpense(expensesDao1);
                } catch (ParseException e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, application);

                }


            } else {
                AppLog.logInfo("upExpenseData===+uploadExpenseDataToParse");
                uploadExpense(expensesDao, databaseAccess, application);


            }

        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }
    }

    public void downloadSettings(DatabaseAccess databaseAccess, long startdatetime, long isfirst, MyApplication application) {
        final ParseQuery<PublicSettings> query = ParseQuery.getQuery(PublicSettings.class);

        query.whereGreaterThan("updatedAt", new Date(startdatetime));
        // When isfirst is 0, only rows with syncStatus 0 are fetched. Any other value fetches
        // every status.
        if (isfirst == 0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());

        // Define the sorting order
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        // Execute a find query to fetch sorted Parse objects
        List<PublicSettings> parseSettings = null;

        try {
            parseSettings = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            parseSettings = new ArrayList<PublicSettings>();
            // On a failed query during a manual sync, the main handler gets message 102 and the
            // download stops. During auto sync the error goes to the session handler instead, and
            // the loop then runs over an empty list.
            if (!application.isAutoSync()){
                if (application.getMainHandler()!=null){
                    Message msg = new Message();
                    msg.what = 102;
                    application.getMainHandler().sendMessage(msg);
                }
                return;
            }else {
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, application);
            }

        }



        AppLog.logInfo("downloadSettingData=222=" + parseSettings.size());
        for (int i = 0; i < parseSettings.size(); i++) {
            // Only rows readable by the current user and carrying a setting UUID are applied. An
            // exception on one row is logged and the loop moves on to the next row.
            if (parseSettings.get(i).getACL() != null && parseSettings.get(i).getACL().getReadAccess(ParseUser.getCurrentUser()) && parseSettings.get(i).getSettingUUID() != null) {

            try {

                SettingDao settingDao = toSettingDao(parseSettings, i, application);
                LabelsDao labelsDao = toLabelsDao(parseSettings, i, application);
                TemplateDao templateDao = toTemplateDao(parseSettings, i, application);

                if (parseSettings.get(i).getSyncStatus() == null) {
                    settingDao.setSyncStatus(0);
                } else {
                    settingDao.setSyncStatus(parseSettings.get(i).getSyncStatus().intValue());
                }
                settingDao.setAccessDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate()));

                if(parseSettings.get(i).getString("dataCreationVersion")!=null){
                    settingDao.setDataCreationVersion(parseSettings.get(i).getString("dataCreationVersion").toString());
                }
                if(parseSettings.get(i).getString("dataUpdateVersion")!=null){
                    settingDao.setDataUpdateVersion(parseSettings.get(i).getString("dataUpdateVersion").toString());
                }


                // The category counter is reset for every setting row that is processed.
                ParseSync.categorySyncCount=0;
                labelsDao.setWhichsettingID(settingDao.getSettingID());
                templateDao.setWhichBusinessID(settingDao.getWhichBusinessID());
                templateDao.setWhichSettingID(settingDao.getSettingID());

                boolean isSettingUpdate = false;
                SettingDao settingDBDao = databaseAccess.getSettingById(settingDao.getSettingID());
                if (settingDBDao != null) {
                    // A local row is overwritten only when the server copy is strictly newer by
                    // updatedAt and not older by accessDate, and only when the local row is synced
                    // (syncStatus 0) and not marked for upload (updataTag not 1). That keeps
                    // pending local edits from being replaced by the download.
                    if (AppUtils.toServerDate(AppUtils.toLocalDate(parseSettings.get(i).getUpdatedAt())).getTime() > AppUtils.toEpochMillis(settingDBDao.getUpdatedAt()) && AppUtils.toServerDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate())).getTime() >= AppUtils.toEpochMillis(settingDBDao.getAccessDate())) {
                        if (settingDBDao.getSyncStatus() == 0 && (settingDBDao.getUpdataTag() == null || settingDBDao.getUpdataTag() != 1)) {
                            databaseAccess.updateSetting(settingDao);
                            databaseAccess.updateLabel(labelsDao);
                            databaseAccess.updateTemplate(templateDao);
                            settings.add(settingDao);
                        }
                    } else {
                        // Even when the server updatedAt is not newer, a server accessDate at
                        // least as recent as the local one still wins, under the same rule that
                        // pending local edits are kept.
                        if (AppUtils.toServerDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate())).getTime() >= AppUtils.toEpochMillis(settingDBDao.getAccessDate())) {
                            if (settingDBDao.getSyncStatus() == 0 && (settingDBDao.getUpdataTag() == null || settingDBDao.getUpdataTag() != 1)) {
                                databaseAccess.updateSetting(settingDao);
                                databaseAccess.updateLabel(labelsDao);
                                databaseAccess.updateTemplate(templateDao);
                                settings.add(settingDao);
                            }
                        }
                    }
                    // A setting found locally is never inserted again, whether or not it was
                    // updated.
                    isSettingUpdate = true;
                }
                // Settings, labels and templates are inserted together, so all three rows share
                // the setting ID set above.
                if (!isSettingUpdate) {
                    databaseAccess.insertSetting(settingDao);
                    AppLog.logDebug("labelsDao:" + labelsDao.toString());
                    AppLog.logDebug("templateDao:" + templateDao.toString());
                    databaseAccess.insertLabel(labelsDao);
                    databaseAccess.insertTemplate(templateDao);
                    settings.add(settingDao);
                }


            } catch (Exception e) {

                e.printStackTrace();
            }
            }

            // Paging: the query is capped at 1000 rows, so a full page ends at index 999 and the
            // method recurses with that row's updatedAt as the new lower bound. Because the bound
            // is strictly greater than, rows sharing that exact timestamp with row 999 are not
            // fetched again. Recursion happens inside the loop, so the remaining work of this page
            // is finished only after the deeper pages return.
            if (i == 999) {
                // 将已下载的创建时间最后一条传输过去多请求数据
                downloadSettings(databaseAccess, parseSettings.get(i).getUpdatedAt().getTime(), isfirst, application);

            }
        }

    }
    public void uploadExpenseCategory2(ExpenseCategoryDao expenseCategoryDao, DatabaseAccess databaseAccess, MyApplication myApplication){

        AppLog.logDebug("upExpenseCategory===" + expenseCategoryDao.toString());
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("ExpenseCategory");
            ParseObject categoryData = null;

            try {
                query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
                query.whereEqualTo("expCategoryID", expenseCategoryDao.getExpCategoryID());

                query.orderByDescending("updatedAt");
                List<ParseObject> objects = query.find();

                if (objects != null && objects.size() > 0) {
                    for (int k = 0; k < objects.size(); k++) {


                        // Same rule as for expenses: keep the newest matching row and delete older
                        // duplicates. Unlike the expense path, a null category ID is not guarded
                        // here and throws, which the outer catch swallows.
                        if (categoryData == null && expenseCategoryDao.getExpCategoryID().equals(objects.get(k).getString("expCategoryID"))) {
                            categoryData = objects.get(k);
                        } else {
                            objects.get(k).delete();
                        }
                    }
                }
            } catch (ParseException e) {
                AppLog.logInfo("ParseExceptionExpense==" + e.toString() + ": e.getCode():" + e.getCode());
                e.printStackTrace();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }

            if (categoryData != null) {

                if (expenseCategoryDao.getExpCategoryID() != null) {

                    categoryData.put("expCategoryID", expenseCategoryDao.getExpCategoryID());
                }
                if (expenseCategoryDao.getCreateDate() != null) {

                    categoryData.put("createDate", AppUtils.toServerDate(expenseCategoryDao.getCreateDate()));
                }
                if (expenseCategoryDao.getAccessDate() != null) {

                    categoryData.put("accessDate", AppUtils.toServerDate(expenseCategoryDao.getAccessDate()));
                }
                if (expenseCategoryDao.getSyncStatus() != null) {

                    categoryData.put("syncStatus", expenseCategoryDao.getSyncStatus());

                }
                if (expenseCategoryDao.getExpCategoryName() != null) {


                    categoryData.put("expCategoryName", expenseCategoryDao.getExpCategoryName());


                }

                if (expenseCategoryDao.getIsDefault() != null) {


                    categoryData.put("isDefault", expenseCategoryDao.getIsDefault());

                }

                if (expenseCategoryDao.getDataCreationVersion() != null) {


                    categoryData.put("dataCreationVersion", expenseCategoryDao.getDataCreationVersion());

                }

                categoryData.put("dataUpdateVersion", AppUtils.resolveUpdateVersion(myApplication.getApplicationContext(),expenseCategoryDao.getDataUpdateVersion()));

                // The local dirty flag is cleared only once the server save has succeeded.
                try {
                    categoryData.save();
                    ExpenseCategoryDao expenseCategoryDao1 = new ExpenseCategoryDao();
                    expenseCategoryDao1.setExpCategoryID(expenseCategoryDao.getExpCategoryID());
                    expenseCategoryDao1.setUpdataTag(0);
                    databaseAccess.updateExpenseCategory(expenseCategoryDao1);
                } catch (ParseException e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);

                }


            } else {
                AppLog.logInfo("upExpenseData===+uploadExpenseCategoryDataToParse");
                uploadExpenseCategory(expenseCategoryDao, databaseAccess, myApplication);


            }

        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            AppLog.logDebug("invoicedata:" + e.toString());
        }




    }

    public ArrayList<SettingDao> getUnsyncedSettings(DatabaseAccess databaseAccess, MyApplication myApplication) {
        ArrayList<SettingDao> leaveDaos = new ArrayList<>();
        leaveDaos.clear();
        final ParseQuery<PublicSettings> query = ParseQuery.getQuery(PublicSettings.class);

        // A lower bound of epoch 0 matches every row. Unlike downloadSettings, this method does
        // not page, so it returns at most 1000 settings.
        query.whereGreaterThan("updatedAt", new Date(0));

        query.whereEqualTo("syncStatus", 0);
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());

        // Define the sorting order
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        // Execute a find query to fetch sorted Parse objects
        List<PublicSettings> parseSettings = null;

        try {
            parseSettings = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            parseSettings = new ArrayList<PublicSettings>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }

        for (int i = 0; i < parseSettings.size(); i++) {

            if (parseSettings.get(i).getACL() != null && parseSettings.get(i).getACL().getReadAccess(ParseUser.getCurrentUser()) && parseSettings.get(i).getSettingUUID() != null) {
            try {


                SettingDao settingDao = toSettingDao(parseSettings, i, myApplication);

                LabelsDao labelsDao = toLabelsDao(parseSettings, i, myApplication);

                TemplateDao templateDao = toTemplateDao(parseSettings, i, myApplication);

                if (parseSettings.get(i).getSyncStatus() == null) {
                    settingDao.setSyncStatus(0);
                } else {
                    settingDao.setSyncStatus(parseSettings.get(i).getSyncStatus().intValue());
                }

                settingDao.setAccessDate(AppUtils.toLocalDate(parseSettings.get(i).getAccessDate()));
                labelsDao.setWhichsettingID(settingDao.getSettingID());
                templateDao.setWhichBusinessID(settingDao.getWhichBusinessID());
                templateDao.setWhichSettingID(settingDao.getSettingID());

                // Rows are always inserted and never checked against existing local settings
                // first.
                databaseAccess.insertSetting(settingDao);
                databaseAccess.insertLabel(labelsDao);
                databaseAccess.insertTemplate(templateDao);
                leaveDaos.add(settingDao);


            } catch (Exception e) {

                e.printStackTrace();
            }
            }

        }

        return leaveDaos;
    }
    public void uploadChangedExpenseCategories(DatabaseAccess databaseAccess, long lastSyncTime, MyApplication myApplication) {
        ArrayList<ExpenseCategoryDao> localExpenseCategories = databaseAccess.getExpenseCategories();

        for (int i = 0; i < localExpenseCategories.size(); i++) {
            ExpenseCategoryDao localExpenseCategoryDao = localExpenseCategories.get(i);
            // A category is uploaded only when its accessDate is later than lastSyncTime. A
            // missing date counts as 0 and so is never uploaded.
            if (AppUtils.toEpochMillisOrZero(localExpenseCategoryDao.getAccessDate())> lastSyncTime) {
                uploadExpenseCategory2(localExpenseCategoryDao, databaseAccess, myApplication);

            }

        }

    }

    public void downloadLastSyncTime(DatabaseAccess databaseAccess, MyApplication myApplication) {
        final ParseQuery<Parse_Last_SyncTime> query = ParseQuery.getQuery(Parse_Last_SyncTime.class);

        // The newest sync time is taken from the first row. When the query returns nothing, local
        // state is left unchanged.
        query.orderByDescending("Parse_Last_SyncTime");

        // Execute a find query to fetch sorted Parse objects
        List<Parse_Last_SyncTime> laySyncTimeDaos = null;

        try {
            laySyncTimeDaos = query.find();
        } catch (ParseException e) {
            e.printStackTrace();
            laySyncTimeDaos = new ArrayList<Parse_Last_SyncTime>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e, myApplication);
        }

        if (laySyncTimeDaos.size() > 0) {
            ArrayList<LastSyncTimeDao> localAllSyncTimeDaos = databaseAccess.getLastSyncTimes();

            LastSyncTimeDao lastSyncTimeDao = new LastSyncTimeDao();
            lastSyncTimeDao.setObjectId(laySyncTimeDaos.get(0).getObjectId());
            lastSyncTimeDao.setSynctime(AppUtils.toLocalDate(laySyncTimeDaos.get(0).getDate("Parse_Last_SyncTime")));
            lastSyncTimeDao.setUpdatedAt(AppUtils.toLocalDate(laySyncTimeDaos.get(0).getUpdatedAt()));
            // A missing Parse_Last_SyncTime date on the newest row throws here.
            lastSyncTimeDao.setSyncDatetime(laySyncTimeDaos.get(0).getDate("Parse_Last_SyncTime").getTime());
            lastSyncTimeDao.setUpdatedAttime(laySyncTimeDaos.get(0).getUpdatedAt().getTime());
            // Only one local sync time row is kept: it is inserted the first time and updated by
            // its existing ID after that.
            if (localAllSyncTimeDaos.size() == 0) {
                databaseAccess.insertLastSyncTime(lastSyncTimeDao);
            } else {

                lastSyncTimeDao.setLastSyncTime_Id(localAllSyncTimeDaos.get(0).getLastSyncTime_Id());
                databaseAccess.updateLastSyncTime(lastSyncTimeDao);

            }
        }

    }

    public void uploadDirtyExpenseCategory(DatabaseAccess databaseAccess, ExpenseCategoryDao expenseCategoryDao,  MyApplication myApplication) {

        // Only categories with a non-empty ID that are flagged for upload (updataTag 1) are sent.
        if (expenseCategoryDao != null && expenseCategoryDao.getExpCategoryID() != null && !expenseCategoryDao.getExpCategoryID().equals("")) {


            if (expenseCategoryDao.getUpdataTag() != null && expenseCategoryDao.getUpdataTag() == 1) {
                uploadExpenseCategory2(expenseCategoryDao, databaseAccess, myApplication);
            }


        }


    }


}
