package app.util;
import android.os.Message;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.parse.Company;
import com.obrevio.tinyinvoice.parse.Expense;
import com.obrevio.tinyinvoice.parse.Invoice;
import com.obrevio.tinyinvoice.parse.InvoiceFolder;
import com.obrevio.tinyinvoice.parse.Items;
import com.obrevio.tinyinvoice.parse.Logs;
import com.obrevio.tinyinvoice.parse.MyTime;
import com.obrevio.tinyinvoice.parse.PayHistory;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import app.db.DatabaseAccess;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseSync {

    public static ParseSync instance;
    private static int deniedLogsCount = 0;
    private static int deniedItemsCount = 0;
    private static long lastSyncTime = 0;
    static  int invoiceCount=0;
    static  int downloadCount=0;
    static  int companySyncSlot=0;
    private static int categorySyncCount = 0;
    private static int expenseCount = 0;
    private static int invoiceFolderRetryCount = 0;
    private static int invoiceFlagA = 0;
    private static int invoiceFlagB = 0;

    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao> companyAddressDetailDaos = new ArrayList<>();
    private ArrayList<ItemsDao> itemsDaos = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();
    private ArrayList<MyTimeDao> myTimeDaos = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private HashMap<String,LogsDao> logsByKey=new HashMap<>();
    int companyRetryCount = 0;


    private void downloadExpenses(long lastExpendeSyncDate, Long trigger,MyApplication myApplication, DatabaseAccess databaseAccess) {
        ParseQuery<Expense> query = ParseQuery.getQuery(Expense.class);
        // The strict greater-than bound means rows sharing the exact updatedAt of the previous
        // page's last row are not fetched again.
        query.whereGreaterThan("updatedAt", new Date(lastExpendeSyncDate));
        // With trigger 0 only rows whose syncStatus is 0 are requested; any other trigger value
        // fetches rows of every status.
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        // Rows are limited to those whose _wperm field equals the current user's object ID, so
        // this call needs a logged-in user.
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<Expense> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            // On a query failure the page is treated as empty, so the loop does nothing and no
            // further page is fetched.
            results=new ArrayList<>();
            // The listener is cleared before the error is handed on, so handleParseError runs with
            // no callback attached.
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }
        AppLog.logInfo("downloadExpenseData=222=" + results.size());
        for(int i = 0; i < results.size(); i++)
        {
            // Rows with no ACL, or that the current user cannot read, are skipped without being
            // counted.
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    // A row without an expenseID is never turned into a local record.
                    if (!(results.get(i).getString("expenseID") == null)) {
                        try {
                            ExpensesDao b1 = toExpenseDao(results.get(i));
                            b1.setExpenseImagefile((ParseFile) results.get(i).get("expenseImage"));
                            ParseFile pf1 = (ParseFile) results.get(i).get("expenseImage");
                            if (pf1 != null) {
                                String fileName = pf1.getName();

                                if (fileName != null) {
                                    // File names containing "Empty", or blank names, leave the
                                    // local image path unset. Otherwise the path is the download
                                    // folder plus the server file name, for example root +
                                    // "/TinyInvoice/download/" + "a.jpg".
                                    if (!fileName.contains("Empty") && !fileName.equals("")) {
                                        String pathName = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
                                        b1.setExpenseImage(pathName + fileName);
                                    }
                                }
                            }
                            expensesDaos.add(b1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            // The thousandth row is the newest one in this page because results are sorted by
            // ascending updatedAt, so its timestamp becomes the lower bound for the next page's
            // query.
            if (i == 999) {
                lastExpendeSyncDate = results.get(i).getUpdatedAt().getTime();
            }
        }
        // A full page means more rows may follow: store this page, then fetch the next one
        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (ExpensesDao expensesDao : expensesDaos) {
                databaseAccess.saveExpense(expensesDao);
            }

            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            expensesDaos.clear();
            // Each full page recurses once more, so the call depth grows with the number of
            // 1000-row pages on the server.
            downloadExpenses(lastExpendeSyncDate, trigger,myApplication,databaseAccess);

        }
    }

    /**
     * Returns true only after a full page of 1000 rows has been saved, so the caller can tell
     * whether another page may exist. Rows from a shorter page remain in this.invoices.
     */
    private boolean downloadInvoices(int serverStatus, long lastToSyncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadInvoiceData22222==" + serverStatus);
        ParseQuery<Invoice> query = ParseQuery.getQuery(Invoice.class);
        query.whereGreaterThan("updatedAt", new Date(lastToSyncDate));

        // Unlike the other downloads, syncStatus is always filtered here, using the serverStatus
        // passed in rather than the trigger.
        query.whereEqualTo("syncStatus", serverStatus);
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<Invoice> results = null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("resdowndownloadInvoiceData==" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("invoiceID") == null)) {
                        try {
                            // An invoice whose whoHas and belongClientID are both null or empty is
                            // skipped before it is converted or counted.
                            if((results.get(i).getString("whoHas") == null || (results.get(i).getString("whoHas") != null && results.get(i).getString("whoHas").length() < 1)) &&  (results.get(i).getString("belongClientID") == null || (results.get(i).getString("belongClientID") != null && results.get(i).getString("belongClientID").length() < 1))){
                                continue;
                            }
                            InvoiceDao invoice=buildInvoiceDao(results.get(i));
                            String pathName = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
                                ParseFile pf1 = (ParseFile) results.get(i).get("invoiceSign");
                                if (pf1 != null) {
                                    String fileName = pf1.getName();
                                    if (fileName != null) {
                                        if (!fileName.contains("Empty") && !fileName.equals("")) {
                                            invoice.setInvoiceSign(pathName + fileName);
                                        }
                                    }
                                }

                            // The server holds up to four images, invoiceImage0 to invoiceImage3,
                            // and each is mapped to the matching local field by index.
                            for (int j = 0; j < 4; j++) {
                                ParseFile pf11 = (ParseFile) results.get(i).get("invoiceImage" + j);
                                if (pf11 != null) {
                                    String fileName = pf11.getName();
                                    if (fileName != null) {
                                        if (!fileName.contains("Empty") && !fileName.equals("")) {


                                            if (j == 0) {
                                                invoice.setInvoiceImage0(pathName + fileName);
                                            } else if (j == 1) {
                                                invoice.setInvoiceImage1(pathName + fileName);
                                            } else if (j == 2) {
                                                invoice.setInvoiceImage2(pathName + fileName);
                                            } else if (j == 3) {
                                                invoice.setInvoiceImage3(pathName + fileName);
                                            }
                                        }
                                    }
                                }
                            }


                            // The attachment name and description only overwrite what
                            // buildInvoiceDao produced when the server value is not null.
                            if (results.get(i).getString("invAttachmentName") != null) {
                                invoice.setInvAttachmentName(results.get(i).getString("invAttachmentName"));
                            }

                            if (results.get(i).getString("invAttachmentDescription") != null) {
                                invoice.setInvAttachmentDescription(results.get(i).getString("invAttachmentDescription"));
                            }
                            if ((invoice.getInvAttachmentName() == null || invoice.getInvAttachmentName() != null && invoice.getInvAttachmentName().length() < 0)) {
                                invoice = SyncManager.getInstance().fillAttachmentFields(invoice);
                            }
                            this.invoices.add(invoice);
                            invoiceCount++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                } else {
                    downloadCount++;
                }
            }
            if (i == 999) {
                // The page's last timestamp goes to the shared static lastSyncTime, not to the
                // lastToSyncDate parameter, so the caller has to read it to request the next page.
                lastSyncTime = results.get(i).getUpdatedAt().getTime();
            }

        }

        // The same 1000-row threshold that sets lastSyncTime decides the return value, so both
        // must change together.
        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (InvoiceDao invoiceDao : this.invoices) {
                databaseAccess.saveInvoiceBasic(invoiceDao);
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            this.invoices.clear();
            return true;
        } else {
            return false;
        }

    }

    /**
     * Pages through folders by updatedAt in the same way as downloadExpenses, recursing while a
     * page is full.
     */
    private void downloadInvoiceFolders(long syncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadInvoiceFolderData222222==");
        ParseQuery<InvoiceFolder> query = ParseQuery.getQuery(InvoiceFolder.class);
        query.whereGreaterThan("updatedAt", new Date(syncDate));
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        List<InvoiceFolder> results = null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("downloadInvoiceFolderData==" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("folderID") == null)) {
                        try {
                            InvoiceFolderDao invoiceFolder=toInvoiceFolderDao(results.get(i));

                            invoiceFolders.add(invoiceFolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            if (i == 999) {
                syncDate = results.get(i).getUpdatedAt().getTime();
            }

        }

        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (InvoiceFolderDao invoiceFolder : invoiceFolders) {
                databaseAccess.saveInvoiceFolder(invoiceFolder);
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            invoiceFolders.clear();
            downloadInvoiceFolders( syncDate, trigger,myApplication,databaseAccess);

        }
    }
    /**
     * Returns true after committing a full page of 1000 items. The caller drives the next page
     * using lastSyncTime.
     */
    private boolean downloadItems( long syncDate, long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadItemsData11111q===");
        ParseQuery<Items> query = ParseQuery.getQuery(Items.class);
        AppLog.logInfo("downloadItemsData11111w===");
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        AppLog.logInfo("downloadItemsData11111e===");
        query.whereGreaterThan("updatedAt", new Date(syncDate));
        if (trigger == 0) {
            query.whereEqualTo("syncStatus", 0);
        }
        AppLog.logInfo("downloadItemsData11111r===");
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        AppLog.logInfo("downloadItemsData11111===");
        List<Items> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            AppLog.logDebug("downloadItemsDataParseException:"+e1.toString()+",Code:"+e1.getCode());
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("downloadItemsData===" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("itemsDBID") == null)) {
                        try {
                            ItemsDao itemsDao=toItemsDao(results.get(i));
                            itemsDaos.add(itemsDao);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata1111:" + results.get(i).get("accessdate"));
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                } else {
                    // Unreadable rows and rows with no ACL both add to deniedItemsCount.
                    deniedItemsCount++;
                }
            } else {
                deniedItemsCount++;
            }

            if (i == 999) {
                lastSyncTime = results.get(i).getUpdatedAt().getTime();
            }

        }

        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (ItemsDao itemsDao : itemsDaos) {
                databaseAccess.saveItem(itemsDao);
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            itemsDaos.clear();
            return true;
        } else {
            return false;
        }

    }
    /**
     * Unlike the other downloads this one walks backwards: it takes rows at or before syncDate,
     * newest first. The thousandth row is therefore the oldest in the page.
     */
    private boolean downloadLogs( long syncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadLogsData222222===");
        ParseQuery<Logs> query = ParseQuery.getQuery(Logs.class);
        // Because the bound is inclusive, the row whose time was stored as lastSyncTime is
        // returned again on the next page. The map keyed by log ID absorbs that repeat.
        query.whereLessThanOrEqualTo("updatedAt", new Date(syncDate));
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.orderByDescending("updatedAt");
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.setLimit(1000);

        List<Logs> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }

        AppLog.logInfo("downloadLogsData===" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    // Log IDs containing "logs" are excluded along with null IDs.
                    if (!(results.get(i).getString("logID") == null) && !results.get(i).getString("logID").contains("logs")) {
                        try {
                            LogsDao logsDao=toLogsDao(results.get(i));

                            // Keep one log per ID, preferring the one linked to an invoice
                            if(logsByKey.containsKey(logsDao.getLogsID())){
                                if(logsDao.getBelongInvoiceID()!=null && !"".equals(logsDao.getBelongInvoiceID())){
                                    LogsDao old=logsByKey.get(logsDao.getLogsID());
                                    if(old.getBelongInvoiceID()==null || "".equals(old.getBelongInvoiceID())){
                                        logsByKey.put(logsDao.getLogsID(),logsDao);
                                    }
                                }
                            }else{
                                logsByKey.put(logsDao.getLogsID(),logsDao);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata1111:" + e.toString());
                        }
                    }
                } else {
                    deniedLogsCount++;
                }
            } else {
                deniedLogsCount++;
            }
            if (i == 999) {
                lastSyncTime = results.get(i).getUpdatedAt().getTime();
            }

        }

        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            // Logs are saved from the deduplicated map, so each log ID is written at most once per
            // page. The map is cleared only after a full page.
            for(Map.Entry<String,LogsDao> entry:logsByKey.entrySet()){
                databaseAccess.saveLog(entry.getValue());
            }
            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            logsByKey.clear();
            return true;
        }
        return false;
    }
    /**
     * Pages through time entries like downloadExpenses, recursing while a page holds 1000 rows.
     */
    private void downloadMyTimes( long lastExpendeSyncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        ParseQuery<MyTime> query = ParseQuery.getQuery(MyTime.class);
        query.whereGreaterThan("updatedAt", new Date(lastExpendeSyncDate));
        if (trigger==0) {
            query.whereEqualTo("syncStatus", 0);
        }
        query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
        query.orderByAscending("updatedAt");
        query.setLimit(1000);
        List<MyTime> results=null;
        try {
            results = query.find();
        } catch (ParseException e1) {
            e1.printStackTrace();
            results=new ArrayList<>();
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(e1, myApplication);
        }
        AppLog.logInfo("downloadMyTimeData===" + results.size());
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).getACL() != null) {
                if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                    if (!(results.get(i).getString("timeID") == null)) {
                        try {
                           MyTimeDao myTimeDao=convertTime(results.get(i));
                            myTimeDaos.add(myTimeDao);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLog.logDebug("invoicedata:" + e.toString());
                        }
                    }
                }
            }
            if (i == 999) {
                lastExpendeSyncDate = results.get(i).getUpdatedAt().getTime();
            }
        }
        if (results.size() >= 1000) {
            databaseAccess.getDatabase().beginTransaction();
            for (MyTimeDao myTimeDao : myTimeDaos) {
                databaseAccess.saveMyTime(myTimeDao);
            }

            databaseAccess.getDatabase().setTransactionSuccessful();
            databaseAccess.getDatabase().endTransaction();
            myTimeDaos.clear();
            results.clear();
            // The finished query is cancelled and its results cleared before recursing, since the
            // recursive call builds a new query.
            query.cancel();
            downloadMyTimes( lastExpendeSyncDate, trigger,myApplication,databaseAccess);
        }

    }


    private boolean downloadPayHistories( long lastExpendeSyncDate, Long trigger, MyApplication myApplication, DatabaseAccess databaseAccess) {
        AppLog.logInfo("downloadPayHistoryData2222===");
            ParseQuery<PayHistory> query = ParseQuery.getQuery(PayHistory.class);
            query.whereGreaterThan("updatedAt", new Date(lastExpendeSyncDate));
            if (trigger==0) {
                query.whereEqualTo("syncStatus", 0);
            }
            query.whereEqualTo("_wperm", ParseUser.getCurrentUser().getObjectId());
            query.orderByAscending("updatedAt");
            // Pay histories use pages of 500, so the last-row index (499) and the full-page check
            // below must match this limit.
            query.setLimit(500);
            List<PayHistory> results=null;
            try {
                results = query.find();
            } catch (ParseException e1) {
                e1.printStackTrace();
                results=new ArrayList<>();
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e1, myApplication);
            }

            AppLog.logInfo("downloadPayHistoryData===" + results.size());
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getACL() != null) {
                    if (results.get(i).getACL().getReadAccess(ParseUser.getCurrentUser())) {
                        if (!(results.get(i).getString("payHistoryID") == null)) {
                            try {
                                PayHistoryDao p1 = toPayHistoryDao(results.get(i));
                                payHistories.add(p1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppLog.logDebug("invoicedata:" + e.toString());
                            }
                        }
                    } else {
                        // Rows the user cannot read, or that have no ACL, add to companySyncSlot.
                        companySyncSlot++;
                    }
                } else {
                    companySyncSlot++;
                }

                if (i == 499) {
                    lastSyncTime = results.get(i).getUpdatedAt().getTime();
                }
            }
            if (results.size() >= 500) {
                    databaseAccess.getDatabase().beginTransaction();
                    for (PayHistoryDao payHistoryDao : payHistories) {
                        databaseAccess.savePayHistory(payHistoryDao);
                    }
                    databaseAccess.getDatabase().setTransactionSuccessful();
                    databaseAccess.getDatabase().endTransaction();
                    payHistories.clear();
                return true;

            }else {
                return false;
            }

    }

    /**
     * Downloads company k's logo into local storage and points sCurrentCompany at it, or clears
     * the path and deletes the old file when the server has no usable image.
     */
    private void syncCompanyImage(List<Company> company, int k, CompanyDao sCurrentCompany, MyApplication myApplication, CompanyDao oldCurrentCompany) {

        String path = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
        // A previous logo stored outside the download folder moves the target to the logo folder
        // instead.
        if (oldCurrentCompany != null && oldCurrentCompany.getImageInLocalpath() != null) {
            if (!oldCurrentCompany.getImageInLocalpath().contains(path)) {
                path = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/logo/";
            }
        }

        String companyPath = path;
        // Only rows with syncStatus 0 download an image. Any other status just deletes the old
        // local file.
        if (company.get(k).getNumber("syncStatus").intValue() == 0) {
            InvoiceFiles.createAppDirectories(myApplication);
            ParseFile parCompanyImg = (ParseFile) company.get(k).get("companyImage");
            try {
                if (parCompanyImg != null) {
                    // An image with no data, a placeholder name, or no file at all sets the local
                    // path to null and deletes the old file.
                    if (parCompanyImg.getData().length > 0) {
                        if (!parCompanyImg.getName().contains("Empty") && !parCompanyImg.getName().equals("")) {
                            saveFile(parCompanyImg.getData(), companyPath, parCompanyImg.getName());
                            sCurrentCompany.setImageInLocalpath(companyPath + parCompanyImg.getName());
                        } else {
                            sCurrentCompany.setImageInLocalpath(null);
                            if (oldCurrentCompany != null)
                                deleteFile(oldCurrentCompany.getImageInLocalpath());
                        }
                    } else {
                        sCurrentCompany.setImageInLocalpath(null);
                        if (oldCurrentCompany != null)
                            deleteFile(oldCurrentCompany.getImageInLocalpath());
                    }
                } else {
                    sCurrentCompany.setImageInLocalpath(null);
                    if (oldCurrentCompany != null)
                        deleteFile(oldCurrentCompany.getImageInLocalpath());
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // When not auto-syncing, the main handler is sent message 102 if one exists.
                // Otherwise up to three attempts are made, each showing the connect dialog, before
                // the counter is reset and the method gives up.
                if (!myApplication.isAutoSync()) {
                    if (myApplication.getMainHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApplication.getMainHandler().sendMessage(message);
                        return;
                    } else {
                        if (++companyRetryCount >= 3) {
                            companyRetryCount = 0;
                            return;
                        } else {
                            myApplication.getBaseActivity().connectDialog();
                            // The retry is a recursive call, and companyRetryCount is shared by
                            // the instance, so it is only reset after the third failure.
                            syncCompanyImage(company, k, sCurrentCompany, myApplication, oldCurrentCompany);
                        }
                    }

                }
                // This runs after a failed download during auto-sync, and after the retry branch
                // returns.
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
        } else {
            if (oldCurrentCompany != null)
                deleteFile(oldCurrentCompany.getImageInLocalpath());
        }
    }

    /**
     * Expense counterpart of syncCompanyImage. Here the download runs for any syncStatus other
     * than 1, and a missing image sets an empty string rather than null.
     */
    private void syncExpenseImage(List<Expense> results, int i, ExpensesDao expensesDao, MyApplication myApplication, ExpensesDao oldExpense) {
        String downLoadPath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download/";
        if (oldExpense != null && oldExpense.getExpenseImage() != null) {
            // When the previous image already lies in the download folder, the new file goes to
            // the Expenses folder instead.
            if (oldExpense.getExpenseImage().contains(downLoadPath)) {
                downLoadPath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/Expenses/";
            }
        }
        String imagePath = downLoadPath;
        if (results.get(i).getNumber("syncStatus").intValue() != 1) {
            InvoiceFiles.createAppDirectories(myApplication);
            ParseFile parseFile = (ParseFile) results.get(i).get("expenseImage");
            try {
                if (parseFile != null) {
                    if (!parseFile.getName().contains("Empty") && !parseFile.getName().equals("")) {
                        saveFile(parseFile.getData(), imagePath, parseFile.getName());
                        expensesDao.setExpenseImage(imagePath + parseFile.getName());
                    } else {
                        expensesDao.setExpenseImage("");
                        if (oldExpense != null)
                            deleteFile(oldExpense.getExpenseImage());
                    }
                } else {
                    expensesDao.setExpenseImage("");
                    if (oldExpense != null)
                        deleteFile(oldExpense.getExpenseImage());
                }
            } catch (ParseException e) {
                e.printStackTrace();
                AppLog.logDebug(" expenses:" + e.toString());
                if (!myApplication.isAutoSync()) {
                    if (myApplication.getMainHandler() != null) {
                        Message message = new Message();
                        message.what = 102;
                        myApplication.getMainHandler().sendMessage(message);
                        return;
                    } else {
                        // Expense image retries use the static categorySyncCount with a limit of
                        // five, so this limit applies across all instances.
                        if (++categorySyncCount >= 5) {
                            categorySyncCount = 0;
                            return;
                        } else {
                            myApplication.getBaseActivity().connectDialog();
                            syncExpenseImage(results, i, expensesDao, myApplication, oldExpense);
                        }
                    }
                }
                SessionErrorHandler.setListener(null);
                SessionErrorHandler.handleParseError(e, myApplication);
            }
        } else {
            if (oldExpense != null)
                deleteFile(oldExpense.getExpenseImage());
        }
    }
}
