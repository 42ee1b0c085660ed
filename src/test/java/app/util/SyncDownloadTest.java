/*
 * Backs up a business, a client, an invoice line, a payment and an invoice through SyncManager to
 * a LocalApiServer. It then wipes local rows and preferences, logs the same account in again and
 * runs LogInDownDataActivity. The test drives the main looper until that screen finishes, and then
 * expects the invoice's stored figures and its line to be back. It also expects no Crashlytics log
 * lines during the run. The figures agree with one another: one line of 10.00 × 3 gives 30.00
 * subtotal and total, and a 5.00 payment leaves 25.00 due. The server handle is a field so
 * stopServer can stop it after the test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.obrevio.tinyinvoice.activity.LogInDownDataActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import app.db.DatabaseAccess;
import server.LocalApiServer;

/**
 * An invoice synced from one install comes back on a new one, after log-in and the download
 * screen, with the figures and lines it was saved with.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDownloadTest {
    private HttpServer api;

    @After
    public void stopServer() {
        api.stop(0);
    }

    @Test
    public void downloadedInvoicesKeepTheirTotalsAndLines() throws Exception {
        api = LocalApiServer.start(0, Files.createTempDirectory("api"));
        // Points the app's HTTP calls at the local server before any request is made.
        System.setProperty("easyhttp.server", "http://127.0.0.1:" + api.getAddress().getPort());
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getAppPreferences();
        ParseUser user = new ParseUser();
        user.setUsername("ann@example.com");
        user.setPassword("secret");
        user.signUp();
        prefs.edit().putString("currentUserName", "ann@example.com").putString("currentCompany_DBID", "c1").commit();
        DatabaseAccess db = app.getDatabaseAccess();
        String now = AppUtils.formatDate(new Date());
        // The business, client, line, payment and invoice as the app's screens save them.
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("c1");
        company.setCompanyName("Ann Ltd");
        company.setSyncStatus(0);
        company.setPrimaryCompany(1);
        company.setIsActiveBusiness("1");
        company.setAccessDate(now);
        company.setAccessDatetime(System.currentTimeMillis());
        company.setUpdataTag(1);
        // Company "c1" is the primary, active business and matches currentCompany_DBID set above.
        db.insertCompany(company);
        ClientDao client = new ClientDao();
        client.setClientDBID("k1");
        client.setCompany("Acme");
        client.setAccessDate(now);
        client.setSyncStatus(0);
        client.setUpdataTag(1);
        db.insertClient(client);
        LogsDao line = new LogsDao();
        line.setLogsID("l1");
        // The line is tied to the invoice both by belongInvoiceID and by the invoice's hasLogs
        // list "l1,".
        line.setBelongInvoiceID("i1");
        line.setLogDescription("Bread");
        line.setLogStatus("Item");
        line.setCurrentRate("10.00");
        line.setNowQuantity("3");
        line.setItemDiscount("0.00");
        line.setTaxable(0);
        line.setSortTag("0");
        line.setCreateTime(now);
        line.setAccessDate(now);
        line.setSyncStatus(0);
        line.setUpdataTag(1);
        db.insertLog(line);
        PayHistoryDao pay = new PayHistoryDao();
        pay.setPayHistoryID("p1");
        // The payment's 5.00 is the amount carried as paidNum on the invoice below.
        pay.setBelongInvoiceID("i1");
        pay.setCurrentAmount("5.00");
        pay.setPayDate(now);
        pay.setAccessDate(now);
        pay.setSyncStatus(0);
        pay.setUpdataTag(1);
        db.insertPayHistory(pay);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceNum("INV-7");
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setBelongClientID("k1");
        invoice.setHasLogs("l1,");
        invoice.setCreateDate(now);
        invoice.setDueDate(now);
        invoice.setAccessDate(now);
        invoice.setInvPerItemInclusive(0);
        invoice.setSubTotalNum("30.00");
        invoice.setTotalMoney("30.00");
        invoice.setPaidNum("5.00");
        invoice.setBalanceDue("25.00");
        invoice.setSyncStatus(0);
        invoice.setUpdataTag(1);
        db.saveInvoice(invoice);
        SyncManager.uploadCompany(db.getCompanyByDbId("c1"), app, prefs);
        SyncManager.uploadClient(db.getClientById("k1"), app);
        // The invoice goes up together with its lines and every stored payment; the four empty
        // lists send nothing for those arguments.
        SyncManager.uploadInvoiceWithDetails(prefs, db.getInvoiceById("i1"), new ArrayList<>(db.getLogsForInvoice("i1")),
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(db.getAllPayHistory()), app);
        // Uploads must finish before the local data is wiped below.
        assertTrue(SyncManager.awaitExecutorTermination());
        SyncManager.stopExecutors();

        // Signed out, then a new install (nothing stored locally) where the same account logs in.
        ParseUser.logOut();
        db.deleteUserData("ann@example.com");
        // The preferences are cleared too, including the current user and company, so the download
        // screen starts as on a new install.
        prefs.edit().clear().commit();
        ParseUser.logIn("ann@example.com", "secret");
        LogInDownDataActivity download = Robolectric.buildActivity(LogInDownDataActivity.class,
                new Intent().putExtra("accountActivity_Or_loginAndSignUpMainActivity", 2)).setup().get();
        // Each round moves the main looper forward 200 ms and sleeps 50 ms of real time so
        // background threads can progress, for at most 100 rounds, about 5 seconds of real time.
        for (int i = 0; i < 100 && !download.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }

        // Checked first, so a download that never ends fails here rather than on a missing row.
        assertTrue(download.isFinishing());
        InvoiceDao back = db.getInvoiceById("i1");
        assertEquals("30.00", back.getSubTotalNum());
        assertEquals("30.00", back.getTotalMoney());
        assertEquals("25.00", back.getBalanceDue());
        assertEquals("Bread", db.getLogsForInvoice("i1").get(0).getLogDescription());
        // ShadowLog keeps what was logged during the test; an empty list for the "Crashlytics" tag
        // means nothing was logged under it.
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }
}
