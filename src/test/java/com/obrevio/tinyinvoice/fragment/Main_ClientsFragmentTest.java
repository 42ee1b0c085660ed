package com.obrevio.tinyinvoice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.LogoActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.Group1Model_C;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.db.DatabaseAccess;

/**
 * The clients tab's letter side bar while the list reloads in the background.
 */
@RunWith(RobolectricTestRunner.class)
public class Main_ClientsFragmentTest {

    private static final String USER = "owner@example.com";

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static ClientDao client(String id, String company) {
        ClientDao client = new ClientDao();
        client.setClientDBID(id);
        client.setCompany(company);
        client.setUsername(USER);
        return client;
    }

    /** The position the side bar scrolls to for the letter, checked against the shown list. */
    private static void assertLetterLeadsToItsHeader(Main_ClientsFragment tab, String letter) {
        List<Object> shown = tab.getBindingAdapter().getModels();
        Object header = shown.get(tab.getGroupindex().get(letter));
        assertTrue(header instanceof Group1Model_C);
        assertEquals(letter, ((Group1Model_C) header).getName());
    }

    @Test
    public void theSideBarKeepsTheShownListsPositionsUntilAReloadIsShown() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(USER);
        user.setPassword("secret");
        user.signUp();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername(USER);
        company.setPrimaryCompany(1);
        db.insertCompany(company);
        db.insertClient(client("c1", "Acme"));
        db.insertClient(client("c2", "Beta"));

        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        Activity main = Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        settle();
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(R.id.main_clients);
        settle();
        Main_ClientsFragment tab = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Main_ClientsFragment) tab = (Main_ClientsFragment) fragment;
        }
        assertLetterLeadsToItsHeader(tab, "B");

        // a new "A" client moves B down one row once the reload is shown
        db.insertClient(client("c3", "Alpha"));
        tab.queryData();
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        // the load thread is done and its result waits for the main thread: the list still shows
        // the old rows, and a drag on the side bar must find B where it is shown
        assertLetterLeadsToItsHeader(tab, "B");

        settle();
        assertEquals(3, (int) tab.getGroupindex().get("B"));
        assertLetterLeadsToItsHeader(tab, "B");
    }
}
