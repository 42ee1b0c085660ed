package com.obrevio.tinyinvoice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity;
import com.obrevio.tinyinvoice.activity.LogoActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.db.DatabaseAccess;

/**
 * The invoices tab's Overdue filter lists the invoices whose rows show them overdue: unpaid and
 * due before today, whatever status was stored when they were saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OverdueTabTest {

    private static final String USER = "owner@example.com";
    private static final long DAY = 86400000L;

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static String texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out.toString();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out.toString();
    }

    private static InvoiceDao invoice(String number, String status, long due) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(number);
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum(number);
        invoice.setStatus(status);
        invoice.setInCompanys("co1");
        invoice.setUsername(USER);
        invoice.setCreateDatetime(System.currentTimeMillis() - 40 * DAY);
        invoice.setDueDatetime(due);
        return invoice;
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

    /** Starts the app at its launcher and opens the main screen that it goes on to. */
    private static Activity mainScreenFromTheLauncher() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        Activity main = Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
        settle();
        return main;
    }

    private static View invoicesTab(Activity main) {
        View tab = null;
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Main_InvoicesFragment) tab = fragment.getView();
        }
        return tab;
    }

    @Test
    public void anInvoiceDueBeforeTodayIsOnTheOverdueTab() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        // saved while still due (stored status Open); its due date has passed since
        db.saveInvoice(invoice("INV-LATE", "Open", now - 3 * DAY));
        db.saveInvoice(invoice("INV-COMING", "Open", now + 3 * DAY));
        db.saveInvoice(invoice("INV-PAID", "Paid", now - 3 * DAY));
        Activity main = mainScreenFromTheLauncher();

        Thread.sleep(600); // a tap within half a second of the last is ignored
        main.findViewById(R.id.overdue_layout).performClick();
        settle();

        String shown = texts(main.getWindow().getDecorView(), new StringBuilder());
        assertTrue(shown, shown.contains("[INV-LATE]"));
        assertFalse(shown, shown.contains("[INV-COMING]"));
        assertFalse(shown, shown.contains("[INV-PAID]"));
    }

    @Test
    public void selectAllChecksEveryInvoiceWhenTheFirstMonthIsExpanded() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        // two months, the newer one holding two invoices, each shown expanded
        for (String number : new String[] {"INV-1", "INV-2"}) {
            InvoiceDao invoice = invoice(number, "Open", now + 3 * DAY);
            invoice.setCreateDatetime(now);
            db.saveInvoice(invoice);
        }
        db.saveInvoice(invoice("INV-3", "Open", now + 3 * DAY));
        Activity main = mainScreenFromTheLauncher();
        View tab = invoicesTab(main);

        Thread.sleep(600); // a tap within half a second of the last is ignored
        tab.findViewById(R.id.Multiple_choice_btn).performClick();
        settle();
        Thread.sleep(600);
        tab.findViewById(R.id.select_all).performClick();
        settle();

        assertEquals(main.getString(R.string.deselect_all), ((TextView) tab.findViewById(R.id.select_all)).getText().toString());
    }

    @Test
    @Config(qualifiers = "large")
    public void onAPadEachInvoiceTappedOpensInTheEditorEvenRightAfterAnotherTap() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        for (String number : new String[] {"INV-1", "INV-2"}) {
            InvoiceDao invoice = invoice(number, "Open", now + 3 * DAY);
            invoice.setCreateDatetime(now);
            db.saveInvoice(invoice);
        }
        // a large screen, which LogoActivity stores as "isPad"
        Activity main = mainScreenFromTheLauncher();
        assertTrue(main.getSharedPreferences("tinyinvoice", 0).getBoolean("isPad", false));
        View tab = invoicesTab(main);
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        while (shadowOf(main).getNextStartedActivity() != null) { }

        // the pad shows the list alone, so each tapped row opens its invoice, as on a phone
        Thread.sleep(600);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invoices_layout).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.invoices_layout).performClick();

        for (int tap = 0; tap < 2; tap++) {
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertNotNull("tap " + (tap + 1) + " opened nothing", opened);
            assertEquals(EditInvoiceActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
