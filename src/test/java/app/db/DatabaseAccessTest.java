/*
 * Exercises DatabaseAccess against the app's own database under Robolectric. It covers writing and
 * reading back invoices, clients and line rows, the report queries that pick invoices by status,
 * due date, created time and company, and the trash round trip driven by syncStatus. setUp stores
 * the current company "c1" and user "u1" in the app preferences before it takes the
 * DatabaseAccess. The tests expect reads to reflect those values, so they must be in place first.
 * The invoice helper builds and saves a row at once, so a test that changes fields afterwards has
 * to save or update again.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

    private DatabaseAccess db;

    @Before
    public void setUp() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so both values are stored before getDatabaseAccess runs;
        // the first test expects username "u1" on an invoice that never sets one.
        app.getAppPreferences().edit().putString("currentCompany_DBID", "c1").putString("currentUserName", "u1").commit();
        db = app.getDatabaseAccess();
    }

    /**
     * Every row it makes is of type "Invoice", in company "c1" and with syncStatus 0; it is saved
     * before it is returned, and the caller gets the same object back for further edits.
     */
    private InvoiceDao invoice(String id, String status, long created, long due) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(id);
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setSyncStatus(0);
        invoice.setStatus(status);
        invoice.setCreateDatetime(created);
        invoice.setDueDatetime(due);
        db.saveInvoice(invoice);
        return invoice;
    }

    /**
     * Keeps the order the query returned, so the string comparisons below check order as well as
     * membership.
     */
    private static ArrayList<String> ids(ArrayList<InvoiceDao> invoices) {
        ArrayList<String> ids = new ArrayList<>();
        for (InvoiceDao invoice : invoices) {
            ids.add(invoice.getInvoiceID());
        }
        return ids;
    }

    @Test
    public void invoiceIsReadBackWithItsLinesAndClient() {
        ClientDao client = new ClientDao();
        client.setClientDBID("k1");
        client.setCompany("Acme");
        client.setIsDelete(0);
        db.insertClient(client);
        InvoiceDao saved = invoice("i1", "Open", 1000, 0);
        saved.setBelongClientID("k1");
        saved.setTotalMoney("150.00");
        saved.setInvTaxOneTotal(12.5);
        // This second save uses the same id as the save inside invoice(); getClientInvoices("k1")
        // is later expected to hold one row, so saving again is expected to overwrite rather than
        // add.
        db.saveInvoice(saved);
        LogsDao line = new LogsDao();
        line.setLogsID("l1");
        line.setBelongInvoiceID("i1");
        line.setNowQuantity("3");
        line.setCurrentRate("50");
        line.setTaxable(1);
        db.insertLog(line);

        InvoiceDao read = db.getInvoiceById("i1");
        assertEquals("150.00", read.getTotalMoney());
        assertEquals(12.5, read.getInvTaxOneTotal(), 0);
        assertEquals("u1", read.getUsername());
        // getClientMap is looked up by the invoice's client id, which must resolve to the client
        // inserted above.
        assertEquals("Acme", db.getClientMap().get(read.getBelongClientID()).getCompany());
        assertEquals(1, db.getClientInvoices("k1").size());
        LogsDao readLine = db.getLogsForInvoice("i1").get(0);
        assertEquals("3", readLine.getNowQuantity());
        assertEquals(Integer.valueOf(1), readLine.getTaxable());

        // A row built with only its id and a flag (as the sync writes back) changes just that flag.
        InvoiceDao flag = new InvoiceDao();
        flag.setInvoiceID("i1");
        flag.setUpdataTag(0);
        db.updateInvoice(flag);
        assertEquals("150.00", db.getInvoiceById("i1").getTotalMoney());
        assertEquals(Integer.valueOf(0), db.getInvoiceById("i1").getUpdataTag());

        // So does a line's: its discount stays a percent (a new line's starting 0 is not written).
        readLine.setIsUseDiscountPercent(1);
        db.updateLog(readLine);
        LogsDao lineFlag = new LogsDao();
        lineFlag.setLogsID("l1");
        lineFlag.setUpdataTag(0);
        db.updateLog(lineFlag);
        assertEquals(Integer.valueOf(1), db.getLogById("l1").getIsUseDiscountPercent());
        assertEquals(Integer.valueOf(0), db.getLogById("l1").getUpdataTag());
    }

    @Test
    public void reportFiltersSelectByStatusDueDateAndRange() {
        // Due dates are set relative to now, so "open" is always due tomorrow and "late" was due
        // yesterday whenever the test runs; 86400000 ms is one day.
        long now = System.currentTimeMillis();
        invoice("paid", "Paid", 1000, 0);
        invoice("open", "Open", 2000, now + 86400000L);
        invoice("late", "Overdue", 3000, now - 86400000L);
        // "other" is saved in "c1" and then moved to "c2"; both status lists below leave it out
        // even though its status is Open.
        InvoiceDao other = invoice("other", "Open", 2500, 0);
        other.setInCompanys("c2");
        db.saveInvoice(other);

        // Four is the expected count, so this count includes the row in "c2".
        assertEquals(4, db.countUserInvoices());
        // With true the expected rows are those whose status differs from "Paid"; with false only
        // the row whose status is "Overdue". Both lists come back in created-time order, 2000
        // before 3000.
        assertEquals("[open, late]", ids(db.getUnsyncedInvoices("Paid", true)).toString());
        assertEquals("[late]", ids(db.getUnsyncedInvoices("Overdue", false)).toString());
        // Created times 1000 and 2000 fall within 500..2000, so the upper bound is inclusive;
        // "other" at 2500 is outside.
        assertEquals("[paid, open]", ids(db.getInvoicesByDateRange(500, 2000)).toString());
        // With both bounds 0, three of the four rows are expected.
        assertEquals(3, db.getInvoicesByDateRange(0, 0).size());
        assertEquals("[late]", ids(db.getInvoicesFiltered("Invoice", "Invoice", "", 2, 0, 0)).toString());
        // With the last argument 1 the oldest time expected is 1000, from "paid"; with 0 it is
        // 3000, from "late".
        assertEquals(1000, db.getOldestInvoiceTime("Invoice", "Invoice", "", 0, 1));
        assertEquals(3000, db.getOldestInvoiceTime("Invoice", "Invoice", "", 0, 0));
        // Only "open" has status Open and a due date still ahead of now.
        assertEquals("[open]", ids(db.loadDueInvoices("Invoice")).toString());
    }

    @Test
    public void deletedInvoiceGoesToTrashAndComesBack() {
        InvoiceDao invoice = invoice("i1", "Open", 1000, 0);
        // syncStatus 2, written through updateInvoice, is what takes the invoice out of the type
        // list and into the trash list.
        invoice.setSyncStatus(2);
        invoice.setUpdataTag(1);
        db.updateInvoice(invoice);
        assertTrue(db.getInvoicesByType("Invoice").isEmpty());
        assertEquals("[i1]", ids(db.getTrashInvoices("Invoice")).toString());

        InvoiceDao trashed = db.getTrashInvoices("Invoice").get(0);
        // Restoring resets syncStatus to 0 and clears the folder id on the copy read from the
        // trash; the row then shows in the type list again and the trash is empty.
        trashed.setSyncStatus(0);
        trashed.setBelongFolderID("");
        db.updateInvoice(trashed);
        assertEquals("[i1]", ids(db.getInvoicesByType("Invoice")).toString());
        assertTrue(db.getTrashInvoices("Invoice").isEmpty());
    }
}
