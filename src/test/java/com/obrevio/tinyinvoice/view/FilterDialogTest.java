/*
 * Opens the document filter over a bare activity, switches to a custom range and confirms today's
 * date in the start-date picker. It then closes the filter and reads back the start date saved in
 * the "tinyinvoice" preferences.
 */
package com.obrevio.tinyinvoice.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/** The document filter saves the range the user picks. */
@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    @Test
    public void aStartDatePickedByHandStartsAtTheBeginningOfThatDay() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // Both ends of the range begin at the present moment.
        FilterDialog filter = new FilterDialog(host, R.style.Dialog, app, now, now, 0);
        filter.show();

        filter.findViewById(R.id.custom_btn).performClick();
        filter.findViewById(R.id.start_date_layout).performClick();
        // The date picker opens as its own AlertDialog, the latest one shown.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        ((DatePicker) picker.findViewById(R.id.terms_datepiker1)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the confirm click posted to the main looper before the filter is closed.
        shadowOf(Looper.getMainLooper()).idle();
        filter.findViewById(R.id.filter_close).performClick();

        // Expected value: today with every time field cleared, so a pick made at 14:35 must be
        // saved as 00:00:00.000; the -1 default fails the check if nothing was saved.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // so an invoice made earlier today stays in the list
        assertEquals(day.getTimeInMillis(),
                app.getSharedPreferences("tinyinvoice", 0).getLong("Filter_startDate_invoice", -1));
    }
}
