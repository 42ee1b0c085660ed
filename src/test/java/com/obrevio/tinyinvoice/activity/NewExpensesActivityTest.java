/*
 * Both tests take the new expense screen through to a save. Each first stores a Travel category so
 * the category list has a row to pick. The pick is replayed by hand: the picker intent the screen
 * started is built as a CateGoryListActivity, its Travel row is tapped with tapRow, and that
 * activity's result intent is handed back to the expense screen with receiveResult. The database
 * must then hold exactly one expense, and the test checks its amount or its image field.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.db.DatabaseAccess;

/**
 * A new expense on the default phone screen: the amount typed into the amount field, once its row
 * is tapped, is the amount saved.
 */
@RunWith(RobolectricTestRunner.class)
public class NewExpensesActivityTest {

    @Test
    public void savesTheAmountTypedIntoTheAmountField() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ExpenseCategoryDao category = new ExpenseCategoryDao();
        category.setExpCategoryID("k1");
        category.setExpCategoryName("Travel");
        category.setUsername("");
        db.insertExpenseCategory(category);
        // Opened as the expense list's add button opens it: no extras.
        NewExpensesActivity screen = Robolectric.buildActivity(NewExpensesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewExpensesActivity.class)).setup().get();

        // Idling the main looper after the tap lets any posted step that shows or focuses the
        // amount field run before it is checked.
        screen.findViewById(R.id.expense_amount_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText amount = screen.findViewById(R.id.expense_amount_edittext);
        // The keyboard types into the field that holds the cursor, so it must be shown and focused.
        assertTrue("the amount field shows and takes the typing", amount.getHeight() > 0 && amount.isFocused());
        amount.setText("42.50");

        screen.findViewById(R.id.expense_category_textview).performClick();
        // The picker intent is taken off the screen's started list and passed back unchanged in
        // receiveResult, so the result is matched to that request.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        Activity categories = Robolectric.buildActivity(CateGoryListActivity.class, picker).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(categories, "Travel");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(categories).getResultIntent());

        screen.findViewById(R.id.expense_save).performClick();
        // The count is checked first so get(0) is the one expense the save made.
        assertEquals(1, db.getExpenses().size());
        assertEquals("42.50", db.getExpenses().get(0).getExpenseTotalAmount());
    }

    @Test
    public void removingTheAttachedImageSavesTheExpenseWithoutIt() throws Exception {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ExpenseCategoryDao category = new ExpenseCategoryDao();
        category.setExpCategoryID("k1");
        category.setExpCategoryName("Travel");
        category.setUsername("");
        db.insertExpenseCategory(category);
        NewExpensesActivity screen = Robolectric.buildActivity(NewExpensesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewExpensesActivity.class)).setup().get();

        // Attach a picture from the gallery, through its crop, then remove it again.
        screen.findViewById(R.id.add_attached_image_layout).performClick();
        // The add-image tap shows a popup, and the application's latest popup is taken to reach
        // its choose-photo entry.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.choose_photo_textview).performClick();
        // The gallery request is answered with a content URI. The screen then starts a crop
        // request, which is answered with an empty intent.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The remove tap comes after the crop result, so an image has been attached before it is
        // taken off.
        screen.findViewById(R.id.attachment_image_remove).performClick();

        Thread.sleep(600); // a tap within half a second of the last is ignored
        screen.findViewById(R.id.expense_category_textview).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        Activity categories = Robolectric.buildActivity(CateGoryListActivity.class, picker).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(categories, "Travel");
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(categories).getResultIntent());

        screen.findViewById(R.id.expense_save).performClick();
        assertEquals(1, db.getExpenses().size());
        // After removal the stored image field is the empty string.
        assertEquals("", db.getExpenses().get(0).getExpenseImage());
    }

    /** Taps the row that shows the text: the nearest layout around it that takes taps. */
    private static void tapRow(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view showing the text is taken. If no view shows it, found is empty and get(0)
        // throws.
        View row = found.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
    }
}
