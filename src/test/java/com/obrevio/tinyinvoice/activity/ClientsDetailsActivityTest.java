/*
 * Exercises the client details screen opened with a client read back from the database. One test
 * edits the name and email and then deletes the client through the confirm dialog, checking each
 * step in the stored row. One lays the window out at a phone size and taps the email row to check
 * that its editor shows. One saves three invoices for a client and reads the Balance and Overdue
 * totals, which are summed on a thread and shown through the main looper.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.DatabaseAccess;

/**
 * A client's details: an edit is saved only with a valid email, and a delete keeps the client
 * flagged deleted (for the sync) out of the client list; Balance and Overdue sum what is still due.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsDetailsActivityTest {

    /**
     * The save has to be refused while the email is invalid, and accepted once it is valid, before
     * the delete is tried.
     */
    @Test
    public void savesAnEditWithAValidEmailAndDeletesTheClient() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        db.insertClient(client);
        ClientsDetailsActivity details = Robolectric.buildActivity(ClientsDetailsActivity.class,
                new Intent().putExtra("ClientDao", db.getClientById("c1"))).setup().get();

        // The client_edit tap switches the screen to its editable fields, so the texts below are
        // typed into the edit boxes.
        details.findViewById(R.id.client_edit).performClick();
        ((EditText) details.findViewById(R.id.client_name_edittext)).setText("Acme Ltd");
        ((EditText) details.findViewById(R.id.client_email_edittext)).setText("not-an-email");
        // "not-an-email" is not a valid address, so the save must leave the stored company as
        // "Acme" even though the name box now reads "Acme Ltd".
        details.findViewById(R.id.client_save).performClick();
        assertEquals("Acme", db.getClientById("c1").getCompany());

        ((EditText) details.findViewById(R.id.client_email_edittext)).setText("bill@acme.com");
        // The same screen is saved again with a valid address, and the name typed earlier now
        // reaches the database together with the email.
        details.findViewById(R.id.client_save).performClick();
        assertEquals("Acme Ltd", db.getClientById("c1").getCompany());
        assertEquals("bill@acme.com", db.getClientById("c1").getEmail());

        // Delete asks for confirmation first, and only the dialog's positive button goes ahead.
        details.findViewById(R.id.client_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is still there with isDelete 1 (kept for the sync), yet getClients returns
        // nothing, so the client list leaves out rows flagged deleted.
        assertEquals(1, (int) db.getClientById("c1").getIsDelete());
        assertTrue(db.getClients().isEmpty());
        assertTrue(details.isFinishing());
    }

    @Test
    public void tappingAFieldRowOpensItsEditor() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c2");
        client.setCompany("Acme");
        client.setEmail("bill@acme.com");
        db.insertClient(client);
        ClientsDetailsActivity details = Robolectric.buildActivity(ClientsDetailsActivity.class,
                new Intent().putExtra("ClientDao", db.getClientById("c2"))).setup().get();
        // The decor view is measured and laid out at 1080 x 1920 so that the row's height below
        // comes from a real layout pass rather than the zero a view has before any layout.
        View root = details.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = details.findViewById(R.id.client_email_layout);
        assertTrue(row.getHeight() > 0); // the row holds its texts: a finger can reach it
        // A tap on the whole email row has to swap the read-only text for its edit box: the edit
        // text turns visible and the text view gone.
        row.performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.client_email_edittext).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.client_email_textview).getVisibility());
    }

    /**
     * Saves an invoice of client c3 with the given status, paid amount and balance due, leaving
     * the other fields unset.
     */
    private static void saveInvoice(DatabaseAccess db, String id, String status, String paid, String due) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("");
        invoice.setBelongClientID("c3");
        invoice.setStatus(status);
        invoice.setPaidNum(paid);
        invoice.setBalanceDue(due);
        db.saveInvoice(invoice);
    }

    @Test
    public void balanceAndOverdueShowWhatIsStillDue() throws Exception {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c3");
        client.setCompany("Acme");
        db.insertClient(client);
        // The balance is the sum of every balance due: 14.68 + 40.00 + 0.00 = 54.68. Overdue
        // counts only the Overdue invoice i2, giving 40.00 and not its paid 60.00 or its full
        // 100.00.
        saveInvoice(db, "i1", "Open", "0.00", "14.68");
        saveInvoice(db, "i2", "Overdue", "60.00", "40.00"); // a $100.00 invoice, $60.00 paid on it
        saveInvoice(db, "i3", "Paid", "30.00", "0.00");
        ClientsDetailsActivity details = Robolectric.buildActivity(ClientsDetailsActivity.class,
                new Intent().putExtra("ClientDao", db.getClientById("c3"))).setup().get();
        Thread.sleep(500); // the totals are summed on a thread and shown through the handler
        // After the sleep lets the summing thread finish, idling runs the message it posted that
        // fills the two totals.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("$54.68", ((TextView) details.findViewById(R.id.balance_total_text)).getText().toString());
        assertEquals("$40.00", ((TextView) details.findViewById(R.id.over_total_text)).getText().toString());
    }
}
