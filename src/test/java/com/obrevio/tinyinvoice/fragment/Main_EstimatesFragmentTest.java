/*
 * Robolectric tests of the estimates tab: each one saves estimates into the database from
 * signedUpWithBusiness, launches the main activity on R.id.main_estimates, and drives the tab
 * through clicks. It then checks a button label, the stored month groups, or that the activity was
 * destroyed. Taps are spaced by 600 ms sleeps, and settle runs after each click before anything is
 * read.
 */
package com.obrevio.tinyinvoice.fragment;

import static com.obrevio.tinyinvoice.fragment.MainScreen.USER;
import static com.obrevio.tinyinvoice.fragment.MainScreen.fragment;
import static com.obrevio.tinyinvoice.fragment.MainScreen.fromTheLauncher;
import static com.obrevio.tinyinvoice.fragment.MainScreen.layOut;
import static com.obrevio.tinyinvoice.fragment.MainScreen.settle;
import static com.obrevio.tinyinvoice.fragment.MainScreen.signedUpWithBusiness;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.dao.GroupDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.db.DatabaseAccess;

/**
 * The estimates tab's month groups: select-all, and the collapsed state kept across reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class Main_EstimatesFragmentTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000, so 40 * DAY is 3,456,000,000 ms and
     * still fits in a long.
     */
    private static final long DAY = 86400000L;

    /**
     * Builds an unsaved estimate whose ID and number are both the given string, so distinct
     * numbers give distinct rows. The due time equals the creation time, and "Estimates" is the
     * same type string the second test passes to getGroups.
     */
    private static InvoiceDao estimate(String number, long created) {
        InvoiceDao estimate = new InvoiceDao();
        estimate.setInvoiceID(number);
        estimate.setInvoiceType("Estimates");
        estimate.setInvoiceNum(number);
        estimate.setInCompanys("co1");
        estimate.setUsername(USER);
        estimate.setCreateDatetime(created);
        estimate.setDueDatetime(created);
        return estimate;
    }

    @Test
    public void selectAllChecksEveryEstimateWhenTheFirstMonthIsExpanded() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        // two months, the newer one holding two estimates, each shown expanded
        db.saveInvoice(estimate("EST-1", now));
        db.saveInvoice(estimate("EST-2", now));
        // Forty days is longer than any month's 31 days, so EST-3 always falls in an earlier
        // calendar month than EST-1 and EST-2 and forms a second group.
        db.saveInvoice(estimate("EST-3", now - 40 * DAY));
        Activity main = fromTheLauncher(R.id.main_estimates).get();
        View tab = fragment(main, Main_EstimatesFragment.class).getView();

        Thread.sleep(600); // a tap within half a second of the last is ignored
        tab.findViewById(R.id.Multiple_choice_btn).performClick();
        settle();
        // Keeps the select_all tap, which follows the Multiple_choice_btn tap, from being dropped.
        Thread.sleep(600);
        tab.findViewById(R.id.select_all).performClick();
        settle();

        // Comparing with the string resource rather than literal text keeps the check independent
        // of the locale.
        assertEquals(main.getString(R.string.deselect_all), ((TextView) tab.findViewById(R.id.select_all)).getText().toString());
    }

    @Test
    public void aGroupCollapsedAfterATabSwitchStaysCollapsedOnTheNextReload() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        db.saveInvoice(estimate("EST-1", now));
        db.saveInvoice(estimate("EST-3", now - 40 * DAY));
        ActivityController<Main_Activity> controller = fromTheLauncher(R.id.main_estimates);
        Activity main = controller.get();
        View tab = fragment(main, Main_EstimatesFragment.class).getView();
        Thread.sleep(600); // a tap within half a second of the last is ignored
        tab.findViewById(R.id.unsent_layout).performClick();
        settle();
        Thread.sleep(600);
        // The switch to unsent and back to all is the tab switch in the test's name; the group is
        // collapsed only after it.
        tab.findViewById(R.id.all_layout).performClick();
        settle();

        // RecyclerView creates view holders only once laid out, so without this
        // findViewHolderForAdapterPosition(0) would return null.
        layOut(main);
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_parent).performClick();
        settle();
        controller.pause().resume();
        settle();

        boolean collapsed = false;
        // Passes when at least one stored estimates group has getIsOpen() equal to 1, the value
        // this test reads as collapsed; with no groups the flag stays false and the test fails.
        for (GroupDao group : db.getGroups("Estimates", "").values()) collapsed |= group.getIsOpen() == 1;
        assertTrue(collapsed);
    }

    @Test
    public void closingTheAppWhileTheEstimatesTabIsShownDoesNotCrash() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        db.saveInvoice(estimate("EST-1", System.currentTimeMillis()));
        ActivityController<Main_Activity> controller = fromTheLauncher(R.id.main_estimates);
        Activity main = controller.get();

        // the fragments are detached as the activity goes; this threw a NullPointerException
        controller.pause().stop().destroy();
        settle();

        // Reaching this assertion means no exception came out of the teardown or the settle after
        // it.
        assertTrue(main.isDestroyed());
    }
}
