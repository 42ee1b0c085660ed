package com.obrevio.tinyinvoice.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.BindingAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.LogoActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.Group1Model;
import com.obrevio.tinyinvoice.dao.Group1Model_C;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.Map;

import app.db.DatabaseAccess;
import app.util.AppUtils;

/**
 * The clients and items tabs' letter side bars while their lists reload in the background: the
 * side bar scrolls by the positions of the list that is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LetterSideBarTest {

    private static final String USER = "owner@example.com";

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Signs the owner up with one business, co1, and returns the app's database. */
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

    /** Starts the app at its launcher and opens the main screen's tab of the given kind. */
    private static <T extends Fragment> T tab(int navigationId, Class<T> type) throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        Activity main = Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        settle();
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(navigationId);
        settle();
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** The name of the group header that the side bar scrolls to for B, in the list shown. */
    private static String headerForB(Fragment tab, Map<String, Integer> sideBar) {
        RecyclerView list = tab.requireView().findViewById(R.id.mRecyclerView);
        Object header = ((BindingAdapter) list.getAdapter()).getModels().get(sideBar.get("B"));
        return header instanceof Group1Model_C ? ((Group1Model_C) header).getName()
                : header instanceof Group1Model ? ((Group1Model) header).getName() : String.valueOf(header);
    }

    /** Waits until the load thread is done and its result waits for the main thread. */
    private static void awaitLoadedButNotShown() throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
    }

    private static ClientDao client(String id, String company) {
        ClientDao client = new ClientDao();
        client.setClientDBID(id);
        client.setCompany(company);
        client.setUsername(USER);
        return client;
    }

    private static ItemsDao item(String id, String name) {
        ItemsDao item = new ItemsDao();
        item.setItemsDBID(id);
        item.setItemName(name);
        item.setAccessDate(AppUtils.formatDate(new Date()));
        item.setInCompanys("co1");
        return item;
    }

    @Test
    public void theClientsSideBarKeepsTheShownListsPositionsUntilAReloadIsShown() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        db.insertClient(client("c1", "Acme"));
        db.insertClient(client("c2", "Beta"));
        Main_ClientsFragment tab = tab(R.id.main_clients, Main_ClientsFragment.class);
        assertEquals("B", headerForB(tab, tab.getGroupindex()));

        // a new "A" client moves B down one row once the reload is shown
        db.insertClient(client("c3", "Alpha"));
        tab.queryData();
        awaitLoadedButNotShown();
        assertEquals("B", headerForB(tab, tab.getGroupindex()));

        settle();
        assertEquals(3, (int) tab.getGroupindex().get("B"));
        assertEquals("B", headerForB(tab, tab.getGroupindex()));
    }

    @Test
    public void theItemsSideBarKeepsTheShownListsPositionsUntilAReloadIsShown() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        db.insertItem(item("i1", "Apple"));
        db.insertItem(item("i2", "Bread"));
        Main_ItemsFragment tab = tab(R.id.main_items, Main_ItemsFragment.class);
        assertEquals("B", headerForB(tab, tab.getGroupindex()));

        // a new "A" item moves B down one row once the reload is shown
        db.insertItem(item("i3", "Avocado"));
        tab.queryData();
        awaitLoadedButNotShown();
        assertEquals("B", headerForB(tab, tab.getGroupindex()));

        settle();
        assertEquals(3, (int) tab.getGroupindex().get("B"));
        assertEquals("B", headerForB(tab, tab.getGroupindex()));
    }
}
