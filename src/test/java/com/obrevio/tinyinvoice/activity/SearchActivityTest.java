/*
 * Checks that the invoice search matches on the client's company name, ignoring case. Two invoices
 * for company "c1" with different clients are saved, and SearchActivity is opened with source type
 * 0. The test waits until the binding adapter exists, types a lowercase query and expects only the
 * matching invoice among the adapter's models.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Saves an invoice for company "c1", which the test writes as current in preferences, with the
     * given number and client company name.
     */
    private static void invoice(MyApplication app, String id, String number, String client) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceNum(number);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setInvoiceClientCompanyName(client);
        invoice.setSyncStatus(0);
        app.getDatabaseAccess().saveInvoice(invoice);
    }

    @Test
    public void invoiceSearchFindsAnInvoiceByItsClientsName() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").commit();
        invoice(app, "i1", "INV-1", "Acme Ltd");
        invoice(app, "i2", "INV-2", "Bolt Inc");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("Search_Source_Type", 0)).setup().get();
        // the invoices load on a worker thread, which hands over to the main looper
        for (int i = 0; i < 100 && activity.getBindingAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ((EditText) activity.findViewById(R.id.search_edittext)).setText("acme");

        // The models are read with no looper idle after setText, so the filtering is expected to
        // finish within the setText call itself.
        List<Object> found = activity.getBindingAdapter().getModels();
        assertEquals(1, found.size());
        assertEquals("i1", ((InvoiceDao) found.get(0)).getInvoiceID());
    }
}
