package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.db.DatabaseAccess;

/**
 * The document's client editor: a client stored without a company name is saved under the name
 * typed for it.
 */
@RunWith(RobolectricTestRunner.class)
public class Invoice_EditClientActivityTest {

    /**
     * The app ignores a tap within half a second of the last, on any screen: the next test's
     * first tap waits that out.
     */
    @After
    public void letTheLastTapExpire() throws InterruptedException {
        Thread.sleep(600);
    }

    @Test
    public void aClientWithoutACompanyNameIsSavedUnderTheTypedName() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setUsername("");
        // Stored with no company name, only an id and an empty username.
        db.insertClient(client);
        Intent toClient = new Intent(app, Invoice_EditClientActivity.class)
                .putExtra("EXSIT_CLIENTDAO", db.getClientById("c1"));
        Invoice_EditClientActivity editor =
                Robolectric.buildActivity(Invoice_EditClientActivity.class, toClient).setup().get();

        ((EditText) editor.findViewById(R.id.client_name_edittext)).setText("Acme");
        Thread.sleep(600); // a tap within half a second of the last is ignored
        editor.findViewById(R.id.client_save).performClick();

        // RESULT_OK shows the save went through rather than being refused for the missing name.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ArrayList<String> names = new ArrayList<>();
        // The typed name is looked for across all stored clients.
        for (ClientDao saved : db.getClients()) names.add(saved.getCompany());
        assertTrue(names.toString(), names.contains("Acme"));
    }
}
