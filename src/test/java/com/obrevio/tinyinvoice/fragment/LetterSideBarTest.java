package com.obrevio.tinyinvoice.fragment;

import static com.obrevio.tinyinvoice.fragment.MainScreen.USER;
import static com.obrevio.tinyinvoice.fragment.MainScreen.fragment;
import static com.obrevio.tinyinvoice.fragment.MainScreen.fromTheLauncher;
import static com.obrevio.tinyinvoice.fragment.MainScreen.settle;
import static com.obrevio.tinyinvoice.fragment.MainScreen.signedUpWithBusiness;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.BindingAdapter;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.Group1Model;
import com.obrevio.tinyinvoice.dao.Group1Model_C;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    /** The name of the group header that the side bar scrolls to for B, in the list shown. */
    private static String headerForB(Fragment tab, Map<String, Integer> sideBar) {
        RecyclerView list = tab.requireView().findViewById(R.id.mRecyclerView);
        Object header = ((BindingAdapter) list.getAdapter()).getModels().get(sideBar.get("B"));
        return header instanceof Group1Model_C ? ((Group1Model_C) header).getName()
                : header instanceof Group1Model ? ((Group1Model) header).getName() : String.valueOf(header);
    }

    /**
     * Runs a reload that adds a row under A: until the reload is shown, B leads to its header in
     * the list on screen; once it is, B has moved down one row, to 3.
     */
    private static void assertBFollowsTheShownList(Fragment tab, Map<String, Integer> sideBar, Runnable reload)
            throws InterruptedException {
        assertEquals("B", headerForB(tab, sideBar));

        reload.run();
        // wait until the load thread is done and its result waits for the main thread
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        assertEquals("B", headerForB(tab, sideBar));

        settle();
        assertEquals(3, (int) sideBar.get("B"));
        assertEquals("B", headerForB(tab, sideBar));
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
        Main_ClientsFragment tab = fragment(fromTheLauncher(R.id.main_clients).get(), Main_ClientsFragment.class);

        assertBFollowsTheShownList(tab, tab.getGroupindex(), () -> {
            db.insertClient(client("c3", "Alpha"));
            tab.queryData();
        });
    }

    @Test
    public void theItemsSideBarKeepsTheShownListsPositionsUntilAReloadIsShown() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        db.insertItem(item("i1", "Apple"));
        db.insertItem(item("i2", "Bread"));
        Main_ItemsFragment tab = fragment(fromTheLauncher(R.id.main_items).get(), Main_ItemsFragment.class);

        assertBFollowsTheShownList(tab, tab.getGroupindex(), () -> {
            db.insertItem(item("i3", "Avocado"));
            tab.queryData();
        });
    }
}
