/*
 * Binds one item line of the new-invoice editor, using a 10 percent discount and tax type 1. It
 * then checks the line's name, rate, discounted total and tax marker views.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.util.AppUtils;

/**
 * A line of the new-invoice editor shows its description, rate and discounted total, with the
 * tax marker for a taxed document's untaxable line.
 */
@RunWith(RobolectricTestRunner.class)
public class invoiceLogslistAdapter1Test {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anItemLineShowsItsRateAndDiscountedTotal() {
        LogsDao log = new LogsDao();
        log.setLogDescription("Widget");
        log.setLogStatus("Item");
        log.setCurrentRate("12.5");
        log.setNowQuantity("20");
        // Percent discount on, at 10: 12.5 times 20 is 250, and 10 percent off leaves 225, the
        // total expected below.
        log.setIsUseDiscountPercent(1);
        log.setItemDiscountPercent(10);
        log.setTaxable(0);
        ArrayList<LogsDao> logs = new ArrayList<>();
        logs.add(log);
        app.setNewOrEditInvoice(0);

        invoiceLogslistAdapter1 adapter = new invoiceLogslistAdapter1(app, app, logs, AppUtils.prefs(app), new SwipeRecyclerView(app));
        // The tax type is set after construction but before binding, so the bound row is drawn
        // under tax type 1 with the untaxable line above.
        adapter.setTaxType(1);
        assertEquals(1, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);

        View row = holder.itemView;
        assertEquals("Widget", text(row, R.id.newcinvoice_additemname));
        assertEquals(AppUtils.formatCurrency("$", AppUtils.formatAmount(12.5)), text(row, R.id.newcinvoice_additemrate));
        assertEquals(AppUtils.formatCurrency("$", AppUtils.formatAmount(225.0)), text(row, R.id.newcinvoice_additemtotalrate));
        assertEquals(View.VISIBLE, row.findViewById(R.id.newcinvoice_istax).getVisibility());
    }
}
