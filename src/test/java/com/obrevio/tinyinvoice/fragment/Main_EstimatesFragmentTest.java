package com.obrevio.tinyinvoice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.LogoActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.GroupDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.db.DatabaseAccess;

/**
 * The estimates tab's month groups: select-all, and the collapsed state kept across reloads.
 */
@RunWith(RobolectricTestRunner.class)
public class Main_EstimatesFragmentTest {

    private static final String USER = "owner@example.com";
    private static final long DAY = 86400000L;

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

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

    /** A signed-up user whose business "co1" is the primary one. */
    private static DatabaseAccess signedUpWithBusiness() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(USER);
        user.setPassword("secret");
        user.signUp();
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername(USER);
        company.setPrimaryCompany(1);
        db.insertCompany(company);
        return db;
    }

    /** From the launcher to the main screen, with its estimates tab shown. */
    private static ActivityController<Main_Activity> estimatesTab() throws InterruptedException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup();
        settle();
        ((BottomNavigationView) controller.get().findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.main_estimates);
        settle();
        return controller;
    }

    @Test
    public void selectAllChecksEveryEstimateWhenTheFirstMonthIsExpanded() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        // two months, the newer one holding two estimates, each shown expanded
        db.saveInvoice(estimate("EST-1", now));
        db.saveInvoice(estimate("EST-2", now));
        db.saveInvoice(estimate("EST-3", now - 40 * DAY));
        Activity main = estimatesTab().get();
        View tab = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Main_EstimatesFragment) tab = fragment.getView();
        }

        Thread.sleep(600); // a tap within half a second of the last is ignored
        tab.findViewById(R.id.Multiple_choice_btn).performClick();
        settle();
        Thread.sleep(600);
        tab.findViewById(R.id.select_all).performClick();
        settle();

        assertEquals(main.getString(R.string.deselect_all), ((TextView) tab.findViewById(R.id.select_all)).getText().toString());
    }

    @Test
    public void aGroupCollapsedAfterATabSwitchStaysCollapsedOnTheNextReload() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        db.saveInvoice(estimate("EST-1", now));
        db.saveInvoice(estimate("EST-3", now - 40 * DAY));
        ActivityController<Main_Activity> controller = estimatesTab();
        Activity main = controller.get();
        View tab = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Main_EstimatesFragment) tab = fragment.getView();
        }
        Thread.sleep(600); // a tap within half a second of the last is ignored
        tab.findViewById(R.id.unsent_layout).performClick();
        settle();
        Thread.sleep(600);
        tab.findViewById(R.id.all_layout).performClick();
        settle();

        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_parent).performClick();
        settle();
        controller.pause().resume();
        settle();

        boolean collapsed = false;
        for (GroupDao group : db.getGroups("Estimates", "").values()) collapsed |= group.getIsOpen() == 1;
        assertTrue(collapsed);
    }

    @Test
    public void closingTheAppWhileTheEstimatesTabIsShownDoesNotCrash() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        db.saveInvoice(estimate("EST-1", System.currentTimeMillis()));
        ActivityController<Main_Activity> controller = estimatesTab();
        Activity main = controller.get();

        // the fragments are detached as the activity goes; this threw a NullPointerException
        controller.pause().stop().destroy();
        settle();

        assertTrue(main.isDestroyed());
    }
}
