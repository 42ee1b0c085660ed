/*
 * Each test stores records with fixed ids through the application's DatabaseAccess, opens a screen
 * with Robolectric, drives it by performing clicks on its views, and then checks the database or
 * the intents the screen started or returned. Confirmations go through Robolectric's dialog
 * shadows, and the main looper is idled after them so work they post runs before the checks.
 * Pickers and the invoice editor are built from intents read off the screen under test, so they
 * receive what that screen passed on.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * An expense's details: an edited amount is saved in the stored format (a blank vendor as the
 * unknown vendor) and the expense keeps its date for the date-range reports; a delete takes it
 * out of the expense list; billing it to its client opens the invoice editor with its line.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseDetailActivityTest {

    /** Expense e1: Travel, 12.50, in no business, made today; each case adds its own fields. */
    private static ExpensesDao travelExpense() {
        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID("e1");
        expense.setExpenseCategroy("Travel");
        expense.setExpenseTotalAmount("12.50");
        expense.setInCompanys("");
        // Today's date in the app's format, so the one-day range query in the first test is
        // expected to include it.
        expense.setCreateDate(AppUtils.formatDate(new Date()));
        return expense;
    }

    /** Saves the expense and opens its details screen. */
    private static ExpenseDetailActivity detailsOf(DatabaseAccess db, ExpensesDao expense) {
        // Stores the expense, then passes the expense read back by id e1 as the ExpenseDao extra,
        // so the expense given must have that id.
        db.insertExpense(expense);
        return Robolectric.buildActivity(ExpenseDetailActivity.class,
                new Intent().putExtra("ExpenseDao", db.getExpenseById("e1"))).setup().get();
    }

    @Test
    public void savesAnEditedAmountAndDeletesTheExpense() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ExpenseDetailActivity details = detailsOf(db, travelExpense());

        // Enters editing before the amount is typed, as a user would.
        details.findViewById(R.id.expense_edit).performClick();
        ((EditText) details.findViewById(R.id.expense_amount_edittext)).setText("25");
        details.findViewById(R.id.expense_save).performClick();
        // The typed 25 is stored with two decimals.
        assertEquals("25.00", db.getExpenseById("e1").getExpenseTotalAmount());
        assertEquals(details.getString(R.string.unknownvendorname), db.getExpenseById("e1").getExpenseVondernName());
        // The range runs from 86400000 ms, one day, before now up to now.
        assertEquals(1, db.getExpensesByDateRange(System.currentTimeMillis() - 86400000L, System.currentTimeMillis()).size());

        details.findViewById(R.id.delete_layout).performClick();
        // Confirms the delete dialog through its positive button; idling runs what the
        // confirmation posts to the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.getExpenses().isEmpty());
        // Besides emptying the expense list, the delete closes the screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void removingTheBillLinkAndSavingLeavesNoInvoice() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        db.insertClient(client);
        ExpensesDao expense = travelExpense();
        // Starts the expense as billed to client c1 on invoice inv1, numbered INV0001.
        expense.setWhichClient("c1");
        expense.setInvNum("INV0001");
        expense.setWhichInvoiceID("inv1");
        expense.setStatus("Billed");
        ExpenseDetailActivity details = detailsOf(db, expense);

        details.findViewById(R.id.expense_edit).performClick();
        // Remove-bill is tapped while editing and confirmed; the save after it writes the change.
        details.findViewById(R.id.remove_bill_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.findViewById(R.id.expense_save).performClick();

        ExpensesDao saved = db.getExpenseById("e1");
        // Status goes back to Unbilled, and both invoice links are stored as empty strings rather
        // than null.
        assertEquals("Unbilled", saved.getStatus());
        assertEquals("", saved.getInvNum());
        assertEquals("", saved.getWhichInvoiceID());
    }

    /** Taps the row that shows the text, as a user's finger does: the row's tappable layout. */
    private static void tapRow(Activity screen, String text) {
        // Lays the window out at a fixed 1080 by 1920 so lists get a size and create their rows
        // before the text search.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match is used; with no match, get(0) throws and the test fails.
        View row = found.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }

    @Test
    public void theCategoryAndClientPickersHandBackTheTappedRow() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ExpenseCategoryDao category = new ExpenseCategoryDao();
        category.setExpCategoryID("k1");
        category.setExpCategoryName("Travel");
        category.setUsername("");
        db.insertExpenseCategory(category);
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        client.setUsername("");
        db.insertClient(client);

        // The picker is opened with an empty current category; idling lets its list fill before
        // the tap.
        Activity categories = Robolectric.buildActivity(CateGoryListActivity.class,
                new Intent().putExtra("expense_category_string", "")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(categories, "Travel");
        // The tapped category's name comes back in the same extra the picker was opened with.
        assertEquals("Travel", shadowOf(categories).getResultIntent().getStringExtra("expense_category_string"));

        Activity clients = Robolectric.buildActivity(ChooseClientActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(clients, "Acme");
        // The client picker hands back the whole ClientDao as a serializable extra; its id shows
        // which row was tapped.
        assertEquals("c1", ((ClientDao) shadowOf(clients).getResultIntent().getSerializableExtra("ChooseClient")).getClientDBID());
    }

    @Test
    public void billingTheExpenseToItsClientOpensTheEditorWithItsLine() throws Exception {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        db.insertClient(client);
        ExpensesDao expense = travelExpense();
        // The vendor name is the text the test later looks for among the editor's views.
        expense.setExpenseVondernName("Taxi Co");
        expense.setWhichClient("c1");
        ExpenseDetailActivity details = detailsOf(db, expense);

        Thread.sleep(600); // a tap within half a second of the last is ignored
        details.findViewById(R.id.assign_layout).performClick();
        // The intent the detail screen started is used to build a real editor, so the line comes
        // from what the detail screen sent.
        NewInvoicesActivity editor = Robolectric.buildActivity(NewInvoicesActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();

        ArrayList<View> line = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(line, "Taxi Co", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view shows the vendor, so the expense became one line.
        assertEquals(1, line.size());
        // The subtotal equals the expense's 12.50, shown with a dollar sign.
        assertEquals("$12.50", ((TextView) editor.findViewById(R.id.subtotal_textview)).getText().toString());
    }

    @Test
    public void discardingAPickedPhotoKeepsTheSavedOne() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        // A photo this screen saved earlier is named after the expense id.
        File saved = new File(InvoiceFiles.getStorageRoot(app), "TinyInvoice/Expenses/e1.jpg");
        saved.getParentFile().mkdirs();
        // Known content lets the last check tell whether the saved photo was overwritten.
        Files.write(saved.toPath(), "old".getBytes());
        ExpensesDao expense = travelExpense();
        expense.setExpenseImage(saved.getAbsolutePath());
        ExpenseDetailActivity details = detailsOf(db, expense);

        details.findViewById(R.id.expense_edit).performClick();
        // Removes the current image, then opens the add-image popup and picks from the gallery.
        details.findViewById(R.id.attachment_image_remove).performClick();
        details.findViewById(R.id.add_attached_image_layout).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo_textview).performClick();
        Intent toGallery = shadowOf(details).getNextStartedActivityForResult().intent;
        // Returns a content uri as the gallery's OK result; the screen responds by starting a crop
        // that names a photo_path.
        shadowOf(details).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent toCrop = shadowOf(details).getNextStartedActivityForResult().intent;
        // Writes new bytes where the crop request says the cropped photo goes.
        Files.write(new File(toCrop.getStringExtra("photo_path")).toPath(), "new".getBytes());
        shadowOf(details).receiveResult(toCrop, Activity.RESULT_OK, new Intent());

        details.findViewById(R.id.expense_close).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_textview).performClick(); // "Don't save"
        shadowOf(Looper.getMainLooper()).idle();

        // After Don't save, the expense still points at e1.jpg and that file still holds old.
        assertEquals(saved.getAbsolutePath(), db.getExpenseById("e1").getExpenseImage());
        assertEquals("old", new String(Files.readAllBytes(saved.toPath())));
    }
}
