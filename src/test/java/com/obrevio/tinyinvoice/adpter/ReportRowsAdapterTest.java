/*
 * Robolectric tests of the report table adapters that share ReportRowsAdapter.RowHolder. Each test
 * binds rows made by row() into a new holder and reads cells by index from the holder's inner
 * LinearLayout. Two rows are used, "Acme" and "Total". The tests check the left half's name column
 * and bold totals, the right half's five cells, and the aging half's click flag.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevio.tinyinvoice.dao.ReportShowDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The two halves of a report table on phones show the same rows: the first column on the left,
 * the others on the right, the totals row in bold; an aging amount reports its own column.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportRowsAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * String1 holds the name and String2 to String7 hold amounts from 10.00 to 60.00 in steps of
     * 10, so each amount shows which field a cell came from.
     */
    private static ReportShowDao row(String name) {
        ReportShowDao dao = new ReportShowDao();
        dao.setString1(name);
        dao.setString2("10.00");
        dao.setString3("20.00");
        dao.setString4("30.00");
        dao.setString5("40.00");
        dao.setString6("50.00");
        dao.setString7("60.00");
        return dao;
    }

    private static ArrayList<ReportShowDao> rows() {
        ArrayList<ReportShowDao> rows = new ArrayList<>();
        rows.add(row("Acme"));
        rows.add(row("Total"));
        return rows;
    }

    /**
     * itemView is a LinearLayout whose first child is the LinearLayout of cells, indexed from 0.
     */
    private static TextView cell(ReportRowsAdapter.RowHolder holder, int column) {
        return (TextView) ((LinearLayout) ((LinearLayout) holder.itemView).getChildAt(0)).getChildAt(column);
    }

    private ReportRowsAdapter.RowHolder bind(ReportRowsAdapter adapter, int position) {
        ReportRowsAdapter.RowHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void leftShowsTheFirstColumnRightTheRestAndTheTotalsRowIsBold() {
        SalesDateLeftAdapter left = new SalesDateLeftAdapter(context, null);
        SalesDateRightAdapter right = new SalesDateRightAdapter(context, null);
        left.setData(rows());
        right.setData(rows());
        assertEquals(2, right.getItemCount());
        ReportRowsAdapter.RowHolder first = bind(left, 0);
        assertEquals("Acme", cell(first, 0).getText().toString());
        assertEquals(Typeface.NORMAL, cell(first, 0).getTypeface().getStyle());
        assertEquals(Typeface.BOLD, cell(bind(left, 1), 0).getTypeface().getStyle());
        ReportRowsAdapter.RowHolder rightRow = bind(right, 0);
        // The sales right half has five cells, String2 to String6, so cell 0 is 10.00 and cell 4
        // is 50.00.
        assertEquals(5, ((LinearLayout) ((LinearLayout) rightRow.itemView).getChildAt(0)).getChildCount());
        assertEquals("10.00", cell(rightRow, 0).getText().toString());
        assertEquals("50.00", cell(rightRow, 4).getText().toString());
    }

    @Test
    public void agingAmountTapReportsItsColumnAsFlag() {
        SalesAgingRightAdapter right = new SalesAgingRightAdapter(context, null);
        right.setData(rows());
        // A two-slot array lets the lambda record the index and flag, since it cannot assign local
        // variables.
        final int[] clicked = new int[2];
        right.setOnClickListener((view, index, flag) -> {
            clicked[0] = index;
            clicked[1] = flag;
        });
        ReportRowsAdapter.RowHolder holder = bind(right, 0);
        // The aging right half shows a sixth cell, String7's 60.00.
        assertEquals("60.00", cell(holder, 5).getText().toString());
        cell(holder, 2).performClick();
        // Cell index 2 holds String4 (30.00), and its tap reports flag 3.
        assertEquals(3, clicked[1]);
    }
}
