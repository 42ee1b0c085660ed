/*
 * Robolectric test that stores a billed time entry, opens its detail screen by id, removes the
 * bill and saves, then reads the row back from the database to check its status and invoice links.
 * The steps must run in this order: edit mode, remove bill, confirm the dialog, drain the main
 * looper, save.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.MyTimeDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppUtils;

/** A time entry whose bill is removed is saved unbilled and linked to no invoice. */
@RunWith(RobolectricTestRunner.class)
public class TimeDetailActivityTest {

    @Test
    public void removingTheBillSavesTheEntryWithoutItsInvoice() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        MyTimeDao time = new MyTimeDao();
        time.setTimeID("t1");
        time.setTimeDescription("Design");
        time.setTimeHours("3");
        time.setTimeMinutes("0");
        time.setTimeHourRate("10");
        time.setWhichClient("c1");
        time.setTimeClientCompanyName("Acme");
        // The entry starts linked to an invoice id and number and marked Billed, so each of the
        // three assertions checks a value the save has to change.
        time.setWhichInvoiceID("inv-1");
        time.setInvoiceNum("INV1");
        time.setStatus("Billed");
        time.setCreateDate(AppUtils.formatDate(new java.util.Date()));
        app.getDatabaseAccess().insertTimeMoney(time);
        // The detail screen is given the entry through the "TimeDao_Id" extra, which must equal
        // the id stored above.
        Intent intent = new Intent(app, TimeDetailActivity.class).putExtra("TimeDao_Id", "t1");
        TimeDetailActivity detail = Robolectric.buildActivity(TimeDetailActivity.class, intent).setup().get();

        detail.findViewById(R.id.time_edit).performClick();
        detail.findViewById(R.id.remove_bill_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the confirmation posted to the main looper before the save click reads the
        // screen's state.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.time_save).performClick();

        MyTimeDao saved = app.getDatabaseAccess().getTimeById("t1");
        assertEquals("Unbilled", saved.getStatus());
        // An unlinked entry is expected to hold empty strings, not null, for both invoice fields.
        assertEquals("", saved.getInvoiceNum());
        assertEquals("", saved.getWhichInvoiceID());
    }
}
