/*
 * Checks that the expense-by-category report puts its categories into a PDF. Two expenses are
 * stored for company c1, the report screen is built, and its preview entry is picked from the
 * bottom menu dialog. The PDF written to the path kept under preview_pdf_path is then read back
 * with iText, and the test looks for the heading, each category line and the total. settle runs
 * between steps so the screen's loading and file writing can finish before the next tap or read.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.InvoiceFiles;

@RunWith(RobolectricTestRunner.class)
public class ExpenseByCategoryActivityTest {

    /**
     * Fifty rounds, each a 20 ms real sleep and then a 20 ms advance of the main looper's clock.
     * That gives about one second of both real and looper time, so work on other threads and
     * delayed posts on the main thread can run.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** An expense as the expense screen saves it. */
    private static void expense(DatabaseAccess db, String id, String category, String amount) {
        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID(id);
        expense.setExpenseCategroy(category);
        expense.setExpenseTotalAmount(amount);
        expense.setExpenseTax("0.00");
        expense.setExpenseTip("0.00");
        // Uses company c1, the same id the test stores as currentCompany_DBID before building the
        // screen.
        expense.setInCompanys("c1");
        expense.setSyncStatus(0);
        expense.setCreateDate(AppUtils.formatDate(new Date()));
        expense.setCreateDatetime(System.currentTimeMillis());
        db.insertExpense(expense);
    }

    @Test
    public void thePdfListsTheCategoriesWithTheirAmountsAndTotal() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The app folders are made first so the preview PDF has a place to be written.
        InvoiceFiles.createAppDirectories(app);
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        CompanyDao company = new CompanyDao();
        company.setCompanyName("Acme");
        app.setCompanyDao(company);
        expense(app.getDatabaseAccess(), "e1", "Rent", "30.00");
        expense(app.getDatabaseAccess(), "e2", "Travel", "12.50");
        ExpenseByCategoryActivity activity = Robolectric.buildActivity(ExpenseByCategoryActivity.class).setup().get();
        settle();

        activity.findViewById(R.id.expense_by_category_preview_function).performClick();
        // The preview button opens a dialog whose grid is the menu, and position 0 is its Preview
        // entry.
        GridView menu = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_gridview);
        menu.performItemClick(null, 0, 0); // Preview
        settle();

        // With an empty default, a missing path fails the endsWith check, and the path itself is
        // the failure message.
        String path = AppUtils.prefs(app).getString("preview_pdf_path", "");
        assertTrue(path, path.endsWith("/ExpenseByCategory.pdf"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(path), 1);
        assertTrue(text, text.contains(app.getString(R.string.expensecategory).toUpperCase()));
        // Worked total: 30.00 + 12.50 = 42.50, so each expense must be counted exactly once.
        assertTrue(text, text.contains("Rent $30.00") && text.contains("Travel $12.50") && text.contains("Total $42.50"));
    }
}
