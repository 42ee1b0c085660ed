package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.db.DatabaseAccess;

/**
 * A client's details: an edit is saved only with a valid email, and a delete keeps the client
 * flagged deleted (for the sync) out of the client list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsDetailsActivityTest {

    @Test
    public void savesAnEditWithAValidEmailAndDeletesTheClient() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        db.insertClient(client);
        ClientsDetailsActivity details = Robolectric.buildActivity(ClientsDetailsActivity.class,
                new Intent().putExtra("ClientDao", db.getClientById("c1"))).setup().get();

        details.findViewById(R.id.client_edit).performClick();
        ((EditText) details.findViewById(R.id.client_name_edittext)).setText("Acme Ltd");
        ((EditText) details.findViewById(R.id.client_email_edittext)).setText("not-an-email");
        details.findViewById(R.id.client_save).performClick();
        assertEquals("Acme", db.getClientById("c1").getCompany());

        ((EditText) details.findViewById(R.id.client_email_edittext)).setText("bill@acme.com");
        details.findViewById(R.id.client_save).performClick();
        assertEquals("Acme Ltd", db.getClientById("c1").getCompany());
        assertEquals("bill@acme.com", db.getClientById("c1").getEmail());

        details.findViewById(R.id.client_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
        View root = details.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = details.findViewById(R.id.client_email_layout);
        assertTrue(row.getHeight() > 0); // the row holds its texts: a finger can reach it
        row.performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.client_email_edittext).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.client_email_textview).getVisibility());
    }
}
