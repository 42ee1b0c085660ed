/*
 * Takes one stored item, i1 named Widget at rate 10.00, through three steps on the same screen and
 * checks the database after each step. The same text fields carry over between steps, so the rate
 * typed before the refused save is still in place when the named save runs.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.DatabaseAccess;

/**
 * An item's details: an edit without a name is not saved, one with a name stores the name and
 * the rate in the stored amount format, and a delete takes the item out of the item list.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsDetailsActivityTest {

    @Test
    public void savesANamedEditAndDeletesTheItem() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ItemsDao item = new ItemsDao();
        item.setItemsDBID("i1");
        item.setItemName("Widget");
        item.setItemRate("10.00");
        db.insertItem(item);
        ItemsDetailsActivity details = Robolectric.buildActivity(ItemsDetailsActivity.class,
                new Intent().putExtra("ItmeDao", db.getItemByDbId("i1"))).setup().get();

        details.findViewById(R.id.item_edit).performClick();
        ((EditText) details.findViewById(R.id.item_name_edittext)).setText("");
        ((EditText) details.findViewById(R.id.item_rate_edittext)).setText("12.5");
        // The name field is empty here, so the stored name must stay Widget, even though a new
        // rate has been typed.
        details.findViewById(R.id.item_save).performClick();
        assertEquals("Widget", db.getItemByDbId("i1").getItemName());

        ((EditText) details.findViewById(R.id.item_name_edittext)).setText("Widget Pro");
        details.findViewById(R.id.item_save).performClick();
        assertEquals("Widget Pro", db.getItemByDbId("i1").getItemName());
        // The rate typed as 12.5 is stored with two decimals, as 12.50.
        assertEquals("12.50", db.getItemByDbId("i1").getItemRate());

        details.findViewById(R.id.item_delete).performClick();
        // The delete asks for confirmation. Its positive button confirms, and idling the main
        // looper runs whatever that confirmation posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item can still be read back by its id, with isDelete set to 1, so the delete marks
        // the row rather than removing it.
        assertEquals(1, (int) db.getItemByDbId("i1").getIsDelete());
        assertTrue(details.isFinishing());
    }
}
