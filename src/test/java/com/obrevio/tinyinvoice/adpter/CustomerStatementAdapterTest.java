/*
 * Robolectric test of CustomerStatementAdapter, calling getView directly the way a list recycles
 * rows. Two clients share one 30-day range. The first row is expanded, both rows are rebound with
 * the second last, and a start date is confirmed on the first row. That row's end-date text must
 * still show its own end date, not come from the row bound last.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.SalesClientDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;

/**
 * Customer statement rows: picking a start date on the expanded row keeps that row's end date,
 * whichever row the list bound last.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerStatementAdapterTest {

    /**
     * Builds a client with total sales of 100.00 and its start and end dates stored as
     * AppUtils.formatDate strings.
     */
    private static SalesClientDao client(String id, String name, Date start, Date end) {
        SalesClientDao client = new SalesClientDao();
        client.setReportsAgingClientDBID(id);
        client.setClientName(name);
        client.setClientTotalSales("100.00");
        client.setStartDateStr(AppUtils.formatDate(start));
        client.setEndDateStr(AppUtils.formatDate(end));
        return client;
    }

    @Test
    public void pickingAStartDateOnTheFirstRowKeepsItsEndDate() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Date end = new Date();
        // 30 days of 86,400,000 ms each is 2,592,000,000 ms, more than an int holds, so the
        // literals are long.
        Date start = new Date(end.getTime() - 30L * 86400000L);
        ArrayList<SalesClientDao> clients = new ArrayList<>();
        clients.add(client("c1", "Acme", start, end));
        clients.add(client("c2", "Bolt", start, end));
        // The Handler is on the main looper, which is idled after the picker so that whatever the
        // adapter posts gets run.
        CustomerStatementAdapter adapter = new CustomerStatementAdapter(activity, clients, app, new Handler(Looper.getMainLooper()));
        FrameLayout parent = new FrameLayout(activity);

        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        // Expands the first row; its start-date layout is tapped later.
        first.findViewById(R.id.reports_customerstatement_item_relativelayout_1).performClick();
        // The list binds its rows again, the second one last.
        adapter.getView(0, first, parent);
        adapter.getView(1, second, parent);

        first.findViewById(R.id.reports_customerstatement_item_startdatelayout).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the picker with the date it opened on.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinds row 0 so its texts are drawn again from the client after the pick.
        adapter.getView(0, first, parent);

        // The expected text formats the end date with the "Date_formatIndex" preference, using 5
        // when it is unset.
        int format = AppUtils.prefs(app).getInt("Date_formatIndex", 5);
        assertEquals(AppUtils.formatDate(end, format),
                ((TextView) first.findViewById(R.id.reports_customerstatement_item_enddatetext)).getText().toString());
    }
}
