package app.util;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import app.db.DatabaseAccess;

public class ParseSync {

    public static ParseSync instance;
    /**
     * Fixed to Locale.US so amounts stored with "." as the decimal point parse the same on every
     * device locale. DecimalFormat is not thread-safe, so concurrent uploads sharing it may parse
     * incorrectly.
     */
    static DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
    private static int retryCount;
    private static int imageSize = 800;
    private static long lastSyncTime = 0L;
    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();

    int companyRetryCount = 0;
    private boolean fileUploaded = true;

    /**
     * Builds a Logs object from the local row and saves it synchronously, so this must run off the
     * main thread. Optional fields are sent only when non-null, while logUnit and
     * isUseDiscountPercent always get a default so the remote columns exist.
     */
    public static void uploadLog(LogsDao logsDao, DatabaseAccess databaseAccess, MyApplication myApplication) {
        ParseObject log = ParseObject.create("Logs");
        if (logsDao.getLogsID() != null) {
            log.put("logID", logsDao.getLogsID());
        }
        if (logsDao.getCreateTime() != null) {
            log.put("createTime", AppUtils.toParseDate(logsDao.getCreateTime()));
        }
        if (logsDao.getAccessDate() != null) {
            log.put("accessDate", AppUtils.toParseDate( logsDao.getAccessDate()));
        }
        if (logsDao.getNowQuantity() != null) {
            log.put("nowQuantity", Double.valueOf(logsDao.getNowQuantity()));
        }
        if (logsDao.getTaxable() != null) {
            log.put("taxable", logsDao.getTaxable().intValue());
        }
        // Both numbers are parsed with a US-locale format, so "." is the decimal separator; a
        // value that fails to parse skips the remaining field in this block instead of aborting
        // the upload.
        try {
            if (logsDao.getItemDiscount() != null) {
                log.put("itemDiscount", decimalFormat.parse(logsDao.getItemDiscount()));
            }
            if (logsDao.getCurrentRate() != null) {
                log.put("currentRate", decimalFormat.parse(logsDao.getCurrentRate()));
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        if (logsDao.getSortTag() != null) {
            // Integer.valueOf throws NumberFormatException on a non-numeric sort tag, which is not
            // caught here and stops the upload.
            log.put("sortTag", Integer.valueOf(logsDao.getSortTag()));
        }
        if (logsDao.getSyncStatus() != null) {
            log.put("syncStatus",logsDao.getSyncStatus());
        }

        if (logsDao.getLogDescription() != null) {
            log.put("logDescription", logsDao.getLogDescription());
        }

        if (logsDao.getTimeCreateTime() != null) {
            log.put("timeCreateTime", AppUtils.toParseDate(logsDao.getTimeCreateTime()));
        }

        if (logsDao.getBelongInvoiceID() != null) {
            log.put("belongInvoiceID", logsDao.getBelongInvoiceID());
        }

        if (logsDao.getLogStatus() != null) {
            log.put("logStatus",logsDao.getLogStatus());
        }
        if (logsDao.getExpenseGroup() != null) {
            log.put("expenseGroup", logsDao.getExpenseGroup());
        }
        // Empty minutes and hours are left out as well as null ones, so the remote field stays
        // unset rather than holding "".
        if (logsDao.getLogMinutes() != null && !"".equals(logsDao.getLogMinutes())) {
            log.put("logMinutes", logsDao.getLogMinutes());
        }
        if (logsDao.getLogHours() != null && !"".equals(logsDao.getLogHours())) {
            log.put("logHours", logsDao.getLogHours());
        }
        if (logsDao.getDataCreationVersion() != null) {
            log.put("dataCreationVersion", logsDao.getDataCreationVersion());
        }
        log.put("logTaxTotal", logsDao.getLogTaxTotal());
        log.put("logTaxPercent", logsDao.getLogTaxPercent());
        log.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), logsDao.getDataUpdateVersion()));
        log.put("thisLogNeedShow", 1);
        if (logsDao.getLogUnit() != null) {
            log.put("logUnit", logsDao.getLogUnit());
        }else {
            log.put("logUnit", "");
        }
        log.put("itemDiscountPercent", logsDao.getItemDiscountPercent());
        if (logsDao.getIsUseDiscountPercent() != null){
            log.put("isUseDiscountPercent", logsDao.getIsUseDiscountPercent());
        }else {
            log.put("isUseDiscountPercent", 0);
        }

        // Access is limited to the current user; a log saved while no user is signed in would not
        // be readable by a later account.
        log.setACL(new ParseACL(ParseUser.getCurrentUser()));

        try {
            log.save();
            // Only the ID and a cleared update tag are written back, marking the row as synced;
            // this step is reached only after a successful save, so a failed save leaves the row
            // pending for the next run.
            LogsDao logsDao1 = new LogsDao();
            logsDao1.setLogsID(logsDao.getLogsID());
            logsDao1.setUpdataTag(0);
            databaseAccess.updateLog(logsDao1);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(parseException);
            // The listener is cleared before handling so session errors from this background
            // upload do not call back into a screen that set a listener earlier.
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Same pattern as uploadLog: optional fields are sent only when set, and the local row is
     * marked synced only after a successful save.
     */
    public static void uploadExpenseCategory(ExpenseCategoryDao expenseCategoryDao, DatabaseAccess databaseAccess, MyApplication myApplication) {
        AppLog.logDebug("upExpenseCategoryDataToParse===" + expenseCategoryDao.toString());
        ParseObject category = ParseObject.create("ExpenseCategory");
        if (expenseCategoryDao.getExpCategoryID() != null) {
            category.put("expCategoryID", expenseCategoryDao.getExpCategoryID());
        }
        if (expenseCategoryDao.getCreateDate() != null) {
            category.put("createDate", AppUtils.toParseDate( expenseCategoryDao.getCreateDate()));
        }
        if (expenseCategoryDao.getAccessDate() != null) {
            category.put("accessDate", AppUtils.toParseDate( expenseCategoryDao.getAccessDate()));
        }
        if (expenseCategoryDao.getSyncStatus() != null) {
            category.put("syncStatus", expenseCategoryDao.getSyncStatus());
        }
        if (expenseCategoryDao.getExpCategoryName() != null) {
            category.put("expCategoryName", expenseCategoryDao.getExpCategoryName());
        }
        if (expenseCategoryDao.getIsDefault() != null) {
            category.put("isDefault",expenseCategoryDao.getIsDefault());
        }
        if (expenseCategoryDao.getDataCreationVersion() != null) {
            category.put("dataCreationVersion", expenseCategoryDao.getDataCreationVersion());
        }
        category.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), expenseCategoryDao.getDataUpdateVersion()));
        category.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            category.save();
            ExpenseCategoryDao expenseCategoryDao1 = new ExpenseCategoryDao();
            expenseCategoryDao1.setExpCategoryID(expenseCategoryDao.getExpCategoryID());
            expenseCategoryDao1.setUpdataTag(0);
            databaseAccess.updateExpenseCategory(expenseCategoryDao1);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            AppLog.logInfo("uploadExpenseCategoryDataToParse===" + parseException.toString());
            FirebaseCrashlytics.getInstance().recordException(parseException);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Uploads an expense and, when one exists, its receipt image; the image is saved before the
     * expense so the expense can reference it.
     */
    public static void uploadExpense(ExpensesDao expensesDao, DatabaseAccess myAccess, MyApplication myApplication) {
        ParseObject expenses = ParseObject.create("Expense");
        if (expensesDao.getExpenseID() != null) {
            expenses.put("expenseID", expensesDao.getExpenseID());
        }
        if (expensesDao.getCreateDate() != null) {
            expenses.put("createDate", AppUtils.toParseDate(expensesDao.getCreateDate()));
        }
        if (expensesDao.getAccessDate() != null) {
            expenses.put("accessDate", AppUtils.toParseDate(expensesDao.getAccessDate()));
        }
        if (expensesDao.getSyncStatus() != null) {
            expenses.put("syncStatus", expensesDao.getSyncStatus());
        }
        if (expensesDao.getExpenseDescription() != null) {
            expenses.put("expenseDescription", expensesDao.getExpenseDescription());
        }
        if ( expensesDao.getWhichClient() != null) {
            expenses.put("whichClient", expensesDao.getWhichClient());
        }
        if (expensesDao.getInvNum() != null) {
            expenses.put("invNum",expensesDao.getInvNum());
        }
        if (expensesDao.getExpClientCompanyName() != null) {
            expenses.put("expClientCompanyName", expensesDao.getExpClientCompanyName());
        }
        if (expensesDao.getExpenseVondernName() != null) {
            expenses.put("expenseVondernName", expensesDao.getExpenseVondernName());
        }
        if (expensesDao.getExpenseCategroy() != null) {
            expenses.put("expenseCategroy",expensesDao.getExpenseCategroy());
        }
        // An empty total is skipped because parsing "" would throw and only log; a failed parse
        // leaves the field unset.
        if (expensesDao.getExpenseTotalAmount() != null && !"".equals(expensesDao.getExpenseTotalAmount())) {
            try {
                expenses.put("expenseTotalAmount", decimalFormat.parse(expensesDao.getExpenseTotalAmount()));
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }
        if (expensesDao.getExpenseTax() != null) {
            try {
                expenses.put("expenseTax", decimalFormat.parse(expensesDao.getExpenseTax()));
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        }

        if (expensesDao.getInCompanys() != null) {
            expenses.put("inCompanys",expensesDao.getInCompanys());
        }
        if (expensesDao.getStatus() != null) {
            expenses.put("status",expensesDao.getStatus());
        }
        if (expensesDao.getWhichInvoiceID() != null) {
            expenses.put("whichInvoiceID", expensesDao.getWhichInvoiceID());
        }
        if (expensesDao.getDataCreationVersion() != null) {
            expenses.put("dataCreationVersion", expensesDao.getDataCreationVersion());
        }
        try {
            if (expensesDao.getExpenseTip() != null) {
                expenses.put("expenseTips", decimalFormat.parse(expensesDao.getExpenseTip()));
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        expenses.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), expensesDao.getDataUpdateVersion()));
        AppLog.logDebug("expenseParseException1111111222222:" + expensesDao.getExpenseImage());
        if (expensesDao.getExpenseImage() != null && !"".equals(expensesDao.getExpenseImage())) {
            String representingImg = expensesDao.getExpenseImage();
            // When the copy preference is set the image lives in app data, so the stored external
            // path is rewritten before the file is checked.
            if (myApplication.getAppPreferences().getBoolean("iscopyexpenseimage", false)) {
                representingImg = representingImg.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(myApplication));
            }
            File represtextImgfile = new File(representingImg);
            if (represtextImgfile.exists() && represtextImgfile.length() > 0){
                // The last path segment becomes the remote file name, e.g. ".../receipts/r1.jpg"
                // gives "r1.jpg".
                String[] invoiceIDabcs = representingImg.split("/");
                // The image is decoded at up to 800 by 800 to limit memory and upload size.
                Bitmap SignbitmapExpen = BitmapUtils.decodeBitmap(representingImg, imageSize,imageSize);
                ParseFile signFileExpen = new ParseFile(invoiceIDabcs[invoiceIDabcs.length-1], ParseSync.compressBitmap(SignbitmapExpen));
                try {
                    signFileExpen.save();
                    expenses.put("expenseImage", signFileExpen);
                    if (SignbitmapExpen != null && (!SignbitmapExpen.isRecycled())) {
                        SignbitmapExpen.recycle();
                        System.gc();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    myApplication.getBaseActivity().connectDialog();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                    AppLog.logDebug("expenseParseException:" + e.toString());
                }
            }
        }else {
            AppLog.logDebug("expenseParseException1111111:");
        }

        expenses.setACL(new ParseACL(ParseUser.getCurrentUser()));

        try {
            expenses.save();
            ExpensesDao expensesDao1 = new ExpensesDao();
            expensesDao1.setExpenseID(expensesDao.getExpenseID());
            expensesDao1.setUpdataTag(0);
            myAccess.updateExpense(expensesDao1);
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(parseException);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Uploads a folder row; dataUpdateVersion is always sent, other fields only when present.
     */
    public static void uploadInvoiceFolder(InvoiceFolderDao invoiceFolderDao2, DatabaseAccess databaseAccess, MyApplication myApplication) {
        ParseObject folder = ParseObject.create("InvoiceFolder");
        if (invoiceFolderDao2.getFolderID() != null) {
            folder.put("folderID",invoiceFolderDao2.getFolderID());
        }
        if (invoiceFolderDao2.getCreateDate() != null) {
            folder.put("createDate", AppUtils.toParseDate( invoiceFolderDao2.getCreateDate()));
        }
        if (invoiceFolderDao2.getAccessDate() != null) {
            folder.put("accessDate", AppUtils.toParseDate( invoiceFolderDao2.getAccessDate()));
        }
        if (invoiceFolderDao2.getSyncStatus() != null) {
            folder.put("syncStatus",invoiceFolderDao2.getSyncStatus());
        }
        if (invoiceFolderDao2.getFolderType() != null) {
            folder.put("folderType", invoiceFolderDao2.getFolderType());
        }
        if (invoiceFolderDao2.getWhichCompany() != null) {
            folder.put("whichCompany",invoiceFolderDao2.getWhichCompany());
        }
        if (invoiceFolderDao2.getFolderName() != null) {
            folder.put("folderName",invoiceFolderDao2.getFolderName());
        }

        if (invoiceFolderDao2.getDataCreationVersion() != null) {
            folder.put("dataCreationVersion", invoiceFolderDao2.getDataCreationVersion());
        }

        folder.put("dataUpdateVersion", AppUtils.getDataUpdateVersion(myApplication.getApplicationContext(), invoiceFolderDao2.getDataUpdateVersion()));
        folder.setACL(new ParseACL(ParseUser.getCurrentUser()));
        try {
            folder.save();
            InvoiceFolderDao invoiceFolderDao = new InvoiceFolderDao();
            invoiceFolderDao.setFolderID(invoiceFolderDao2.getFolderID());
            invoiceFolderDao.setUpdataTag(0);
            databaseAccess.updateInvoiceFolder(invoiceFolderDao);

        } catch (ParseException parseException) {
            parseException.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(parseException);
            SessionErrorHandler.setListener(null);
            SessionErrorHandler.handleParseError(parseException, myApplication);
        }
    }

    /**
     * Adds signature and attachment files to the given invoice object; it does not save the
     * invoice itself, so callers must save it afterwards. Each file is saved on its own first,
     * because a ParseFile must exist remotely before the object referencing it is saved.
     */
    private void uploadInvoiceAttachments(InvoiceDao invoiceDao2, ParseObject invoices, MyApplication myApplication, SharedPreferences preferences) {

        // fileUploaded is reset on every call and ends false only when the signature file is
        // missing or empty, or its upload fails; placeholder and attachment uploads never change
        // it.
        fileUploaded = true;

        // A signature path containing "Empty" is treated like a missing signature and takes the
        // placeholder branch below.
        if (invoiceDao2.getInvoiceSign() != null && !"".equals(invoiceDao2.getInvoiceSign()) && !invoiceDao2.getInvoiceSign().contains("Empty")) {
            String representingImg = invoiceDao2.getInvoiceSign();
            // With the copy preference set, images are read from the app data folder instead of
            // external storage, so the stored external path is rewritten before the file is
            // opened.
            if (preferences.getBoolean("iscopyinvoiceimage", false)) {
                representingImg = representingImg.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(myApplication));
            }
            File represtextImgfile = new File(representingImg);

            // An empty or missing signature file is not uploaded and leaves invoiceSign unset on
            // the object, marking the attempt as failed.
            if (represtextImgfile.exists() && represtextImgfile.length() > 0){
                String[] invoiceIDabcs = representingImg.split("/");
                Bitmap Signbitmap = BitmapUtils.decodeBitmap(representingImg,imageSize,imageSize);
                ParseFile signFile = new ParseFile(invoiceIDabcs[invoiceIDabcs.length-1], ParseSync.compressBitmapToBytes(Signbitmap));
                try {
                    signFile.save();
                    invoices.put("invoiceSign", signFile);
                    fileUploaded = true;
                } catch (ParseException e) {
                    myApplication.getBaseActivity().connectDialog();
                    AppLog.logInfo("ParseException=222=" + e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                    fileUploaded = false;
                }
                // The bitmap is recycled whether or not the upload succeeded, since the decoded
                // copy is not needed after the bytes are compressed.
                if (Signbitmap != null && (!Signbitmap.isRecycled())) {
                    Signbitmap.recycle();
                    System.gc();
                }
                AppLog.logInfo("ParseException=Sign=");
            }else {
                fileUploaded = false;
            }
        }else {
            // No signature: upload a placeholder file instead
            AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceSignEmpty.bin");
            // The placeholder is written and then read back; if the write did not produce the
            // file, invoiceSign stays unset and no error is reported.
            File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceSignEmpty.bin");
            if (file.exists()) {
                ParseFile signFile = new ParseFile("invoiceSignEmpty.bin", AppUtils.readFileBytes(file));
                try {
                    signFile.save();
                    invoices.put("invoiceSign", signFile);
                } catch (ParseException e) {
                    AppLog.logInfo("ParseException=3333=" + e.toString() + ",code:" + e.getCode());
                    e.printStackTrace();
                    SessionErrorHandler.setListener(null);
                    SessionErrorHandler.handleParseError(e, myApplication);
                }
                AppLog.logInfo("ParseException=SignEmpty=");
            }
        }

        String[] AttachmentNames = {};
        if (invoiceDao2.getInvAttachmentName() != null && invoiceDao2.getInvAttachmentName().length() > 0) {

            AttachmentNames = invoiceDao2.getInvAttachmentName().trim().split("[|]");
            AppLog.logInfo("getInvAttachmentName:" + invoiceDao2.getInvAttachmentName());
        }

        AppLog.logInfo("AttachmentNames:" + AttachmentNames.length);
        if (AttachmentNames.length > 0) {
            String Dirpath = InvoiceFiles.getStorageRoot(myApplication) + "/TinyInvoice/download";
            if (invoiceDao2.getInvoiceImage0() != null) {
                String[] invoiceIDabcs = invoiceDao2.getInvoiceImage0().split("/");
                // Dirpath becomes the folder of the first image, keeping the trailing "/", so the
                // attachment file name can be appended directly; if that file name also occurs
                // earlier in the path, replace removes those occurrences too.
                Dirpath = invoiceDao2.getInvoiceImage0().replace(invoiceIDabcs[invoiceIDabcs.length - 1], "");
                AppLog.logInfo("getInvoiceImage0:" + invoiceDao2.getInvoiceImage0());
            } else {
                AppLog.logInfo("getInvoiceImage0111:" + invoiceDao2.getInvoiceNum());
            }

            // The same path rewrite as for the signature is applied, so attachments are read from
            // the app data copy whenever the copy preference is set.
            if (preferences.getBoolean("iscopyinvoiceimage", false)) {
                Dirpath = Dirpath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(myApplication));
            }
            AppLog.logInfo("Dirpath:" + Dirpath);
            int AttachmentNamesSize = 0;
            // A trailing "|" in the name list splits into a final empty entry (e.g. "a|b|" gives
            // three parts), so the empty last entry is not counted as an attachment; with "a|b"
            // both entries are uploaded.
            if (AttachmentNames[AttachmentNames.length - 1].isEmpty()) {
                AttachmentNamesSize = AttachmentNames.length - 1;
            }else {
                AttachmentNamesSize = AttachmentNames.length;
            }
            for (int i = 0; i < AttachmentNamesSize; i++) {
                // Attachment files are looked up by position, not by the stored names: slot i maps
                // to "<invoiceID>_<i>_.jpg" in Dirpath and to the Parse key "invoiceImage" + i, so
                // the order of names in the list must match the file numbering on disk.
                String filesPath = Dirpath + invoiceDao2.getInvoiceID() + "_" + i + "_" + ".jpg";
                AppLog.logInfo("AttachmentNames1111:" + AttachmentNames[i]);

                uploadFile(filesPath,invoices,"invoiceImage" + i, myApplication);


                // Only slots 0 to 3 have name and description fields; for higher indexes the file
                // is still uploaded but no metadata is written. Null values are sent as "" so the
                // remote fields are always present.
                switch (i) {
                    case 0:
                        if (invoiceDao2.getImageZeroName() != null) {
                            invoices.put("imageZeroName", invoiceDao2.getImageZeroName());
                        }else{
                            invoices.put("imageZeroName", "");
                        }
                        if (invoiceDao2.getImageZeroDescription() != null) {
                            invoices.put("imageZeroDescription", invoiceDao2.getImageZeroDescription());
                        }else {
                            invoices.put("imageZeroDescription", "");
                        }
                        break;
                    case 1:
                        if (invoiceDao2.getImageOneDescription() != null) {
                            invoices.put("imageOneDescription", invoiceDao2.getImageOneDescription());
                        }else {
                            invoices.put("imageOneDescription", "");
                        }
                        if (invoiceDao2.getImageOneName() != null) {
                            invoices.put("imageOneName", invoiceDao2.getImageOneName());
                        }else {
                            invoices.put("imageOneName", "");
                        }
                        break;
                    case 2:
                        if (invoiceDao2.getImageTwoName() != null) {
                            invoices.put("imageTwoName", invoiceDao2.getImageTwoName());
                        }else {
                            invoices.put("imageTwoName", "");
                        }
                        if (invoiceDao2.getImageTwoDescription() != null) {
                            invoices.put("imageTwoDescription", invoiceDao2.getImageTwoDescription());
                        }else {
                            invoices.put("imageTwoDescription", "");
                        }
                        break;
                    case 3:
                        if (invoiceDao2.getImageThreeName() != null) {
                            invoices.put("imageThreeName", invoiceDao2.getImageThreeName());
                        }else {
                            invoices.put("imageThreeName", "");
                        }
                        if (invoiceDao2.getImageThreeDescription() != null) {
                            invoices.put("imageThreeDescription", invoiceDao2.getImageThreeDescription());
                        }else {
                            invoices.put("imageThreeDescription", "");
                        }
                        break;
                    default:
                        break;
                }
            }
        }


        // With more than four attachments, missing image slots get a placeholder file
        if (AttachmentNames.length > 4) {

            if (invoiceDao2.getInvoiceImage0() == null || "".equals(invoiceDao2.getInvoiceImage0()) || invoiceDao2.getInvoiceImage0().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage0", signFile);
                        AppLog.logInfo("ParseException=Image0Empty=");
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=666=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }

                }
            }

            if (invoiceDao2.getInvoiceImage1() == null || "".equals(invoiceDao2.getInvoiceImage1()) || invoiceDao2.getInvoiceImage1().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage1", signFile);
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=8888=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }
                    AppLog.logInfo("ParseException=Image1Empty=");
                }
            }

            if (invoiceDao2.getInvoiceImage2() == null || "".equals(invoiceDao2.getInvoiceImage2()) || invoiceDao2.getInvoiceImage2().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage2", signFile);
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=1010=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }
                    AppLog.logInfo("ParseException=Image2Empty=");
                }
            }

            if (invoiceDao2.getInvoiceImage3() == null || "".equals(invoiceDao2.getInvoiceImage3()) || invoiceDao2.getInvoiceImage3().contains("Empty")) {
                AppUtils.writeTextFile("1234567890qwertreyrtyrtyrturturtytryrtyrtyrtyrtyrty", InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/", ".invoiceImageEmpty.bin");
                File file = new File(InvoiceFiles.getStorageRoot(myApplication)+"/TinyInvoice/.invoiceImageEmpty.bin");
                if (file.exists()) {
                    ParseFile signFile = new ParseFile("invoiceImageEmpty.bin", AppUtils.readFileBytes(file));
                    try {
                        signFile.save();
                        invoices.put("invoiceImage3", signFile);
                    } catch (ParseException e) {
                        AppLog.logInfo("ParseException=121212=" + e.toString());
                        e.printStackTrace();
                        SessionErrorHandler.setListener(null);
                        SessionErrorHandler.handleParseError(e, myApplication);
                    }
                    AppLog.logInfo("ParseException=Image3Empty=");
                }
            }
        }

    }


}
