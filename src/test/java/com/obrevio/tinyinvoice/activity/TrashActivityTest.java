/*
 * Robolectric tests for the trash screen. Each test saves invoices of company "c1" with sync
 * status 2, opens TrashActivity and polls until its adapter exists. It then taps row buttons or
 * multi-select controls and checks sync status or button visibility. Going by the assertions, 2
 * marks a trashed invoice, 0 one put back and 1 one deleted for good. tap finds rows by invoice
 * id, so only the multi-select test depends on row order.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drake.brv.BindingAdapter;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.Group2Model;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.DatabaseAccess;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TrashActivityTest {

    /**
     * Saves an unpaid invoice of company "c1", due now, with sync status 2, the state in which the
     * trash screen lists it.
     */
    private static void trashed(DatabaseAccess db, String id) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setStatus("Unpaid");
        invoice.setCreateDatetime(System.currentTimeMillis());
        invoice.setDueDate(AppUtils.formatDate(new java.util.Date()));
        invoice.setDueDatetime(System.currentTimeMillis());
        invoice.setSyncStatus(2);
        db.saveInvoice(invoice);
    }

    /** Taps the swipe button of the invoice's row, as the row's menu does. */
    private static void tap(RecyclerView rv, String invoiceId, int button) throws InterruptedException {
        Thread.sleep(600); // the buttons take one tap in half a second
        // Measures and lays out the list at a fixed 1080 by 1920 so its rows have view holders;
        // without layout, findViewHolderForAdapterPosition has nothing to return.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        BindingAdapter adapter = (BindingAdapter) rv.getAdapter();
        // Walks the adapter's models, skipping any that are not Group2Model, such as month
        // headers. It clicks the button in the first row whose invoice id matches, then returns.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object model = adapter.getModel(i);
            if (model instanceof Group2Model && invoiceId.equals(((Group2Model) model).getInvoiceDao().getInvoiceID())) {
                rv.findViewHolderForAdapterPosition(i).itemView.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError(invoiceId + " is not listed");
    }

    @Test
    public void aTrashedInvoiceIsPutBackAndAnotherDeletedForGood() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        DatabaseAccess db = app.getDatabaseAccess();
        trashed(db, "i1");
        trashed(db, "i2");
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        // Polls at most 100 times, 20 ms apart (about two seconds), idling the main looper each
        // time, until the screen has set its adapter.
        for (int i = 0; i < 100 && activity.getBindingAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView rv = activity.findViewById(R.id.mRecyclerView);

        // Recover on i1, then delete on i2. Because tap sleeps first, the two taps fall more than
        // half a second apart.
        tap(rv, "i1", R.id.btnRecover);
        tap(rv, "i2", R.id.btnDelete);

        // i1 is back at 0 and i2 is at 1, each set by its own row's button.
        assertEquals(0, (int) db.getInvoiceById("i1").getSyncStatus());
        assertEquals(1, (int) db.getInvoiceById("i2").getSyncStatus());
    }

    @Test
    public void deletingTwoOfThreeCheckedInvoicesDeletesJustThose() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        DatabaseAccess db = app.getDatabaseAccess();
        trashed(db, "i1");
        trashed(db, "i2");
        trashed(db, "i3");
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        for (int i = 0; i < 100 && activity.getBindingAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With multiple choice on, a tap on a row's cl_layout checks that row.
        activity.findViewById(R.id.Multiple_choice_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.mRecyclerView);
        BindingAdapter adapter = (BindingAdapter) rv.getAdapter();
        // the month's header, then its three rows: the last two are checked
        String kept = ((Group2Model) adapter.getModel(1)).getInvoiceDao().getInvoiceID();
        String second = ((Group2Model) adapter.getModel(2)).getInvoiceDao().getInvoiceID();
        String third = ((Group2Model) adapter.getModel(3)).getInvoiceDao().getInvoiceID();
        // The rows are found again by the ids read from positions 2 and 3, not by their positions.
        tap(rv, second, R.id.cl_layout);
        tap(rv, third, R.id.cl_layout);
        activity.findViewById(R.id.multiple_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The unchecked invoice keeps status 2, which shows the bulk delete changed only the two
        // checked ones.
        assertEquals(2, (int) db.getInvoiceById(kept).getSyncStatus());
        assertEquals(1, (int) db.getInvoiceById(second).getSyncStatus());
        assertEquals(1, (int) db.getInvoiceById(third).getSyncStatus());
    }

    @Test
    public void theRecoverAndDeleteButtonsShowOnlyInSelectMode() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        trashed(app.getDatabaseAccess(), "i1");
        TrashActivity activity = Robolectric.buildActivity(TrashActivity.class).setup().get();
        for (int i = 0; i < 100 && activity.getBindingAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View recover = activity.findViewById(R.id.multiple_put_back);
        View delete = activity.findViewById(R.id.multiple_delete);
        // Both bulk buttons are hidden before select mode is entered.
        assertFalse(recover.isShown());
        assertFalse(delete.isShown());

        activity.findViewById(R.id.Multiple_choice_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The buttons are expected to show only after select mode is on and a row is checked.
        tap(activity.findViewById(R.id.mRecyclerView), "i1", R.id.cl_layout);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recover.isShown());
        assertTrue(delete.isShown());
    }
}
