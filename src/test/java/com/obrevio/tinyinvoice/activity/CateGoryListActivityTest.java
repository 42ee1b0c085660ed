/*
 * Checks that restoring the default expense categories in the category picker's edit mode does not
 * add them a second time. A helper inserts two default categories straight into the app database.
 * The picker is opened the way the expense screen opens it, and the test waits until its list has
 * an adapter. It then taps edit and restore default, runs the main looper, and counts the rows
 * again.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseAccess;

/** The expense category picker: Restore default in edit mode lists each default category once. */
@RunWith(RobolectricTestRunner.class)
public class CateGoryListActivityTest {

    /**
     * Inserts one category flagged as a default (isDefault 1) and not yet synced (syncStatus 0),
     * with an empty username, so the picker has known rows to list.
     */
    private static void category(DatabaseAccess db, String id, String name) {
        ExpenseCategoryDao category = new ExpenseCategoryDao();
        category.setExpCategoryID(id);
        category.setExpCategoryName(name);
        category.setUsername("");
        category.setIsDefault(1);
        category.setSyncStatus(0);
        db.insertExpenseCategory(category);
    }

    @Test
    public void restoreDefaultListsEachCategoryOnce() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Two categories go in, so both counts below expect 2.
        category(app.getDatabaseAccess(), "k1", "Travel");
        category(app.getDatabaseAccess(), "k2", "Rent");
        // Opened as the expense screen's category row opens it.
        CateGoryListActivity screen = Robolectric.buildActivity(CateGoryListActivity.class,
                new Intent(app, CateGoryListActivity.class).putExtra("expense_category_string", "")).setup().get();
        RecyclerView list = screen.findViewById(R.id.category_recyclerview);
        // The adapter arrives after the activity is set up, so this polls up to 50 times with 20
        // ms real-time sleeps (about one second), idling the main looper each round so posted work
        // can attach it.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // Edit mode comes first, as in the app, and restore default is then tapped inside it.
        screen.findViewById(R.id.category_edit).performClick();
        screen.findViewById(R.id.category_restore_default).performClick();
        // Runs the work the restore posted to the main looper before the list is counted.
        shadowOf(Looper.getMainLooper()).idle();

        // The count must still be 2: a restore that added the defaults next to the existing rows
        // would give 4.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
