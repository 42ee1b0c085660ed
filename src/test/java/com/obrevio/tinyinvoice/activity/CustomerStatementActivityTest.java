/*
 * Checks that a customer statement's PDF lists paid invoices only while the row's "Include paid
 * invoices" box is ticked. A paid and an unpaid invoice of one client are saved, the client's row
 * is expanded, and the statement is created twice, once ticked and once unticked. runStatement
 * creates the statement and reads the text of its first PDF page from the path kept in
 * preferences.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Customer statement: with "Include paid invoices" ticked the client's paid invoice is listed,
 * unticked it is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerStatementActivityTest {

    /**
     * Builds a complete invoice of client c1 whose number is also its id. Total and subtotal are
     * equal, there is no discount, credit or shipping, tax type is 4, and it is created and due
     * today. The invoice name printed in the PDF is therefore the number passed in.
     */
    private static InvoiceDao invoice(String number, String status, String total, String paid, String due) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(number);
        invoice.setInvoiceNum(number);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("");
        invoice.setWhoHas("c1");
        invoice.setBelongClientID("c1");
        invoice.setInvoiceClientCompanyName("Acme");
        invoice.setStatus(status);
        invoice.setSubTotalNum(total);
        invoice.setTotalMoney(total);
        invoice.setPaidNum(paid);
        invoice.setBalanceDue(due);
        invoice.setCreditMoney("0.00");
        invoice.setShippingMoney("0.00");
        invoice.setIsUseDiscountPercent(0);
        invoice.setDiscount("0.00");
        invoice.setDiscountPercent("0.00");
        invoice.setInvTaxType(4);
        invoice.setInvUseSubTaxTwo(0);
        invoice.setInvUseWithHolding(0);
        invoice.setCreateDate(AppUtils.formatDate(new Date()));
        invoice.setCreateDatetime(System.currentTimeMillis());
        invoice.setDueDate(AppUtils.formatDate(new Date()));
        invoice.setSyncStatus(0);
        return invoice;
    }

    /**
     * Expects the client's row to be expanded already. It taps create statement on a freshly built
     * row 0, idles, sleeps one second, idles again, and extracts page 1 of the PDF whose path the
     * statement stored under preview_pdf_path.
     */
    private static String runStatement(MyApplication app, ListView clients) throws Exception {
        clients.getAdapter().getView(0, null, clients).findViewById(R.id.reports_customerstatement_item_createstatement_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        return PdfTextExtractor.getTextFromPage(new PdfReader(AppUtils.prefs(app).getString("preview_pdf_path", "")), 1);
    }

    @Test
    public void includePaidTickedListsThePaidInvoiceAndUntickedLeavesItOut() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The PDF is written into the app's folders, so they must exist first.
        InvoiceFiles.createAppDirectories(app);
        // Sets a business on the application with the name "Shop" before the statement is made.
        CompanyDao company = new CompanyDao();
        company.setCompanyName("Shop");
        app.setCompanyDao(company);
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        app.getDatabaseAccess().insertClient(client);
        // The paid invoice is 120.00, paid in full. The open one is 260.00, with 50.00 paid and
        // 210.00 still due, so only the paid one depends on the checkbox.
        app.getDatabaseAccess().saveInvoice(invoice("INV-PAID", "Paid", "120.00", "120.00", "0.00"));
        app.getDatabaseAccess().saveInvoice(invoice("INV-OPEN", "Unpaid", "260.00", "50.00", "210.00"));

        CustomerStatementActivity report = Robolectric.buildActivity(CustomerStatementActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        ListView clients = report.findViewById(R.id.reports_customerstatement_listview);
        // Expanding the row shows its options, including the checkbox read next.
        clients.getAdapter().getView(0, null, clients).findViewById(R.id.reports_customerstatement_item_relativelayout_1).performClick();
        CheckBox includePaid = clients.getAdapter().getView(0, null, clients).findViewById(R.id.reports_customerstatement_item_checkbox);
        // The box starts ticked, so the first statement includes paid invoices.
        assertTrue(includePaid.isChecked());

        String ticked = runStatement(app, clients);
        assertTrue(ticked, ticked.contains("INV-PAID") && ticked.contains("INV-OPEN"));

        // The checkbox is fetched again from a new row view, so the tap toggles the row's current
        // state and the next statement runs unticked.
        includePaid = clients.getAdapter().getView(0, null, clients).findViewById(R.id.reports_customerstatement_item_checkbox);
        includePaid.performClick();
        String unticked = runStatement(app, clients);
        assertFalse(unticked, unticked.contains("INV-PAID"));
        assertTrue(unticked, unticked.contains("INV-OPEN"));
    }
}
