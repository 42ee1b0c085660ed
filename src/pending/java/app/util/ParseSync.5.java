package app.util;

import android.graphics.Bitmap;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.parse.Expense;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the lists and maps that cache synced database rows, the method that
 * clears them, the conversion of a parsed expense into a database row, and
 * the JPEG compression helper.
 */
public class ParseSync {

    private ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();
    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao> companyAddressDetailDaos = new ArrayList<>();
    private ArrayList<ItemsDao> itemsDaos = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<ExpensesDao> expensesDaos = new ArrayList<>();
    private ArrayList<MyTimeDao> myTimeDaos = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<ExpenseCategoryDao> expenseCategories = new ArrayList<>();
    private ArrayList<SettingDao> settings = new ArrayList<>();
    private HashMap<String, LogsDao> logsByKey = new HashMap<>();

    /**
     * Nulls every cache rather than just emptying it, so any later use of these fields without a
     * null check throws. The checks make a repeated call harmless.
     */
    private void clearAll() {
        if (invoiceDaos != null) {
            invoiceDaos.clear();
            invoiceDaos = null;
        }
        if (invoiceFolders != null) {
            invoiceFolders.clear();
            invoiceFolders = null;
        }
        if (clients != null) {
            clients.clear();
            clients = null;
        }
        if (companies != null) {
            companies.clear();
            companies = null;
        }
        if (companyDetails != null) {
            companyDetails.clear();
            companyDetails = null;
        }
        if (companyAddressDetailDaos != null) {
            companyAddressDetailDaos.clear();
            companyAddressDetailDaos = null;
        }
        if (itemsDaos != null) {
            itemsDaos.clear();
            itemsDaos = null;
        }
        if (logs != null) {
            logs.clear();
            logs = null;
        }
        if (payHistories != null) {
            payHistories.clear();
            payHistories = null;
        }
        if (expensesDaos != null) {
            expensesDaos.clear();
            expensesDaos = null;
        }
        if (myTimeDaos != null) {
            myTimeDaos.clear();
            myTimeDaos = null;
        }
        if (invoices != null) {
            invoices.clear();
            invoices = null;
        }
        if (expenseCategories != null) {
            expenseCategories.clear();
            expenseCategories = null;
        }
        if (settings != null) {
            settings.clear();
            settings = null;
        }
        if (logsByKey != null) {
            logsByKey.clear();
            logsByKey = null;
        }
    }

    // Converts a parsed expense into an ExpensesDao row
    private ExpensesDao toExpenseDao(Expense expense) {
        // inCompanys, status, createDate, accessDate and updatedAt are read without null checks,
        // so the expense must carry all of them or this method throws.
        ExpensesDao expensesDao = new ExpensesDao();
        expensesDao.setExpenseID(expense.getString("expenseID"));
        expensesDao.setObjectId(expense.getObjectId());
        // The same timestamp is stored twice: formatted here and as epoch milliseconds at line
        // 183. The three date fields follow the same pattern.
        expensesDao.setUpdatedAt(AppUtils.format(expense.getUpdatedAt()));
        // A missing optional string is stored as "" so the row never holds null for these text
        // fields.
        if (expense.getString("expenseVondernName") != null) {
            expensesDao.setExpenseVondernName(expense.getString("expenseVondernName").toString());
        } else {
            expensesDao.setExpenseVondernName("");
        }
        if (expense.getString("expenseCategroy") != null) {
            expensesDao.setExpenseCategroy(expense.getString("expenseCategroy").toString());
        } else {
            expensesDao.setExpenseCategroy("");
        }
        if (expense.getNumber("expenseTotalAmount") != null) {
            // A present number becomes its double's string, so 12 is stored as "12.0", while a
            // missing one gets "0.00". Readers of this field must accept both forms. The same
            // applies to expenseTax and expenseTips.
            expensesDao.setExpenseTotalAmount(expense.getNumber("expenseTotalAmount").doubleValue() + "");
        } else {
            expensesDao.setExpenseTotalAmount("0.00");
        }
        expensesDao.setInCompanys((expense.getString("inCompanys").toString()));
        if (expense.getString("expenseDescription") != null) {
            expensesDao.setExpenseDescription(expense.getString("expenseDescription").toString());
        } else {
            expensesDao.setExpenseDescription("");
        }
        if (expense.getString("whichClient") != null) {
            expensesDao.setWhichClient(expense.getString("whichClient").toString());
        } else {
            expensesDao.setWhichClient("");
        }
        if (expense.getString("whichInvoiceID") != null) {
            expensesDao.setWhichInvoiceID(expense.getString("whichInvoiceID").toString());
        } else {
            expensesDao.setWhichInvoiceID("");
        }
        if (expense.getNumber("expenseTax") != null) {
            expensesDao.setExpenseTax(expense.getNumber("expenseTax").doubleValue() + "");
        } else {
            expensesDao.setExpenseTax("0.00");
        }
        if (expense.getString("invNum") != null) {
            expensesDao.setInvNum(expense.getString("invNum").toString());
        } else {
            expensesDao.setInvNum("");
        }
        if (expense.getString("expClientCompanyName") != null) {
            expensesDao.setExpClientCompanyName(expense.getString("expClientCompanyName").toString());
        } else {
            expensesDao.setExpClientCompanyName("");
        }
        expensesDao.setStatus(expense.getString("status").toString());
        expensesDao.setCreateDate(AppUtils.format(expense.getDate("createDate")));
        // A missing syncStatus is stored as 0.
        if (expense.getNumber("syncStatus") == null) {
            expensesDao.setSyncStatus(0);
        } else {
            expensesDao.setSyncStatus(expense.getNumber("syncStatus").intValue());
        }
        expensesDao.setAccessDate(AppUtils.format(expense.getDate("accessDate")));

        // Unlike the other strings, a missing version is not replaced with "" and the row keeps
        // whatever ExpensesDao starts with.
        if (expense.getString("dataCreationVersion") != null) {
            expensesDao.setDataCreationVersion(expense.getString("dataCreationVersion").toString());
        }
        if (expense.getString("dataUpdateVersion") != null) {
            expensesDao.setDataUpdateVersion(expense.getString("dataUpdateVersion").toString());
        }
        // The source key is "expenseTips" but the setter is setExpenseTip. The two names differ
        // and both must stay as they are.
        if (expense.getNumber("expenseTips") != null) {
            expensesDao.setExpenseTip(expense.getNumber("expenseTips").doubleValue() + "");
        } else {
            expensesDao.setExpenseTip("0.00");
        }

        expensesDao.setCreateDatetime(expense.getDate("createDate").getTime());
        expensesDao.setUpdatedAttime(expense.getUpdatedAt().getTime());
        expensesDao.setAccessDatetime(expense.getDate("accessDate").getTime());
        return expensesDao;
    }


    /**
     * Compresses a bitmap to JPEG bytes, lowering the quality until the result
     * is at most 100 KB (or the quality floor of 10 is reached).
     *
     * @param bmp bitmap
     * @return the JPEG bytes, or null if bmp is null
     */
    public static byte[] compressBitmap(Bitmap bmp) {

        ByteArrayOutputStream bos = null;
        if (null != bmp) {
            bos = new ByteArrayOutputStream();
            // The first pass at full quality lets small images skip the loop entirely.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            int options = 100;
            // Integer division means the loop only stops once the output is under 101 KB: 103,424
            // bytes gives 101 and keeps compressing, while 103,423 gives 100 and stops.
            while (bos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                // compress() appends to the stream, so it must be emptied before each retry or the
                // sizes would add up.
                bos.reset();// 重置baos即清空baos
                // Qualities tried are 100 (line 201), 100 again, then 90 down to 10. When options
                // reaches 0, this branch runs a final pass at quality 10 and returns that result
                // even if it is still over the limit.
                if (options < 10) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 10, bos);
                    break;
                }
                bmp.compress(Bitmap.CompressFormat.JPEG, options, bos);
                options -= 10;// 每次都减少10
            }

            return bos.toByteArray();
        } else {
            return null;
        }

    }
}
