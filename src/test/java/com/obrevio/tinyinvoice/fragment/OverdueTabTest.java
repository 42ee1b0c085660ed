/*
 * Robolectric tests of the invoices tab: each saves invoices for the signed-up user, launches the
 * main activity, clicks through the tab, and inspects what it shows or starts. The Overdue test
 * gathers all visible text in the window through texts and checks which invoice numbers appear.
 * The select-all test checks the button label. The pad test, run with the large screen qualifier,
 * checks that two quick row taps each start EditInvoiceActivity.
 */
package com.obrevio.tinyinvoice.fragment;

import static com.obrevio.tinyinvoice.fragment.MainScreen.USER;
import static com.obrevio.tinyinvoice.fragment.MainScreen.fragment;
import static com.obrevio.tinyinvoice.fragment.MainScreen.fromTheLauncher;
import static com.obrevio.tinyinvoice.fragment.MainScreen.layOut;
import static com.obrevio.tinyinvoice.fragment.MainScreen.settle;
import static com.obrevio.tinyinvoice.fragment.MainScreen.signedUpWithBusiness;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.db.DatabaseAccess;

/**
 * The invoices tab's Overdue filter lists the invoices whose rows show them overdue: unpaid and
 * due before today, whatever status was stored when they were saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OverdueTabTest {

    private static final long DAY = 86400000L;

    /**
     * Walks the view tree depth first and appends each visible, non-empty TextView's text as "
     * [text]". A view that is not VISIBLE is skipped along with its whole subtree. The brackets
     * let callers match a whole label, so "[INV-1]" does not match " [INV-10]". For a visible
     * layout holding "INV-1" and an empty TextView, the result is " [INV-1]".
     */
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

    /**
     * Builds an unsaved invoice with the number as both ID and invoice number, the given stored
     * status and due time, and a creation time 40 days back. That creation time puts it in an
     * earlier month group than anything created now.
     */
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

    private static View invoicesTab(Activity main) {
        return fragment(main, Main_InvoicesFragment.class).getView();
    }

    /** Two open invoices made today, so that the newest month group holds both. */
    private static void saveTwoInvoicesOfThisMonth(DatabaseAccess db) {
        // Both are due three days ahead, so neither is overdue.
        long now = System.currentTimeMillis();
        for (String number : new String[] {"INV-1", "INV-2"}) {
            InvoiceDao invoice = invoice(number, "Open", now + 3 * DAY);
            invoice.setCreateDatetime(now);
            db.saveInvoice(invoice);
        }
    }

    @Test
    public void anInvoiceDueBeforeTodayIsOnTheOverdueTab() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        long now = System.currentTimeMillis();
        // saved while still due (stored status Open); its due date has passed since
        db.saveInvoice(invoice("INV-LATE", "Open", now - 3 * DAY));
        // INV-COMING is not yet due and INV-PAID is past due but paid; both must stay off the
        // Overdue list.
        db.saveInvoice(invoice("INV-COMING", "Open", now + 3 * DAY));
        db.saveInvoice(invoice("INV-PAID", "Paid", now - 3 * DAY));
        Activity main = fromTheLauncher(0).get();

        Thread.sleep(600); // a tap within half a second of the last is ignored
        main.findViewById(R.id.overdue_layout).performClick();
        settle();

        // Starting from the decor view covers everything in the window, not only the tab.
        String shown = texts(main.getWindow().getDecorView(), new StringBuilder());
        // shown doubles as the failure message, so a failed check prints all visible text.
        assertTrue(shown, shown.contains("[INV-LATE]"));
        assertFalse(shown, shown.contains("[INV-COMING]"));
        assertFalse(shown, shown.contains("[INV-PAID]"));
    }

    @Test
    public void selectAllChecksEveryInvoiceWhenTheFirstMonthIsExpanded() throws Exception {
        DatabaseAccess db = signedUpWithBusiness();
        // two months, the newer one holding two invoices, each shown expanded
        saveTwoInvoicesOfThisMonth(db);
        // INV-3 keeps invoice's creation time 40 days back, so it sits in an older month group
        // than INV-1 and INV-2.
        db.saveInvoice(invoice("INV-3", "Open", System.currentTimeMillis() + 3 * DAY));
        Activity main = fromTheLauncher(0).get();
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
        saveTwoInvoicesOfThisMonth(db);
        // a large screen, which LogoActivity stores as "isPad"
        Activity main = fromTheLauncher(0).get();
        assertTrue(main.getSharedPreferences("tinyinvoice", 0).getBoolean("isPad", false));
        View tab = invoicesTab(main);
        layOut(main);
        RecyclerView list = tab.findViewById(R.id.mRecyclerView);
        // Drains every activity start queued during launch, so the loop below sees only starts
        // caused by the two taps.
        while (shadowOf(main).getNextStartedActivity() != null) { }

        // the pad shows the list alone, so each tapped row opens its invoice, as on a phone
        Thread.sleep(600);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.invoices_layout).performClick();
        // No sleep separates this tap from the one before, so it lands inside the half-second
        // window.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.invoices_layout).performClick();

        // Both taps must have started EditInvoiceActivity, checked in the order the starts were
        // queued.
        for (int tap = 0; tap < 2; tap++) {
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertNotNull("tap " + (tap + 1) + " opened nothing", opened);
            assertEquals(EditInvoiceActivity.class.getName(), opened.getComponent().getClassName());
        }
    }
}
