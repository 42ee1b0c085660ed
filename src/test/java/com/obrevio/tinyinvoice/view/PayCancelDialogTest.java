/*
 * Shows PayCancelDialog over a bare activity with a listener that records each chosen option. It
 * taps dialog_later, then checks that the dialog closed and what the listener received.
 */
package com.obrevio.tinyinvoice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The canceled-payment sheet tells its caller which option the user tapped. */
@RunWith(RobolectricTestRunner.class)
public class PayCancelDialogTest {

    @Test
    public void tappingLaterTellsTheCallerOptionTwo() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayCancelDialog dialog = new PayCancelDialog(host, R.style.Dialog, "settings", app);
        List<Integer> chosen = new ArrayList<>();
        // chosen::add records every call, so matching List.of(2) requires exactly one callback,
        // carrying 2.
        dialog.setListener(chosen::add);
        dialog.show();

        dialog.findViewById(R.id.dialog_later).performClick();

        // isShowing being false means the tap also dismissed the sheet.
        assertFalse(dialog.isShowing());
        assertEquals(List.of(2), chosen);
    }
}
