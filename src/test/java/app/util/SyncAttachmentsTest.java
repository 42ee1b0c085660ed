package app.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obrevio.tinyinvoice.activity.LogInDownDataActivity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Stream;

import app.db.DatabaseAccess;
import server.LocalApiServer;

/**
 * An invoice's signature and photo and an expense's receipt photo come back as files after Sync,
 * sign-out, a wiped device and log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAttachmentsTest {
    private HttpServer api;

    @After
    public void stopServer() {
        api.stop(0);
    }

    private static File picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void signaturePhotoAndReceiptComeBack() throws Exception {
        api = LocalApiServer.start(0, Files.createTempDirectory("api"));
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
        String root = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/";
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("c1");
        company.setCompanyName("Ann Ltd");
        company.setSyncStatus(0);
        company.setPrimaryCompany(1);
        company.setIsActiveBusiness("1");
        company.setAccessDate(now);
        company.setAccessDatetime(System.currentTimeMillis());
        company.setUpdataTag(1);
        db.insertCompany(company);
        ClientDao client = new ClientDao();
        client.setClientDBID("k1");
        client.setCompany("Acme");
        client.setAccessDate(now);
        client.setSyncStatus(0);
        client.setUpdataTag(1);
        db.insertClient(client);
        // Signature and photo where the signature and attachment screens put them for a signed-in user.
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceNum("INV-7");
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setBelongClientID("k1");
        invoice.setCreateDate(now);
        invoice.setDueDate(now);
        invoice.setAccessDate(now);
        invoice.setInvoiceSign(picture(root + "download/i1_sign.png").getPath());
        invoice.setInvoiceImage0(picture(root + "download/i1_0_.jpg").getPath());
        invoice.setInvAttachmentName("Photo|");
        invoice.setInvAttachmentDescription("Shop|");
        invoice.setSyncStatus(0);
        invoice.setUpdataTag(1);
        db.saveInvoice(invoice);
        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID("e1");
        expense.setInCompanys("c1");
        expense.setStatus("");
        expense.setCreateDate(now);
        expense.setAccessDate(now);
        expense.setExpenseTotalAmount("12.00");
        expense.setExpenseImage(picture(root + "Expenses/e1.jpg").getPath());
        expense.setSyncStatus(0);
        expense.setUpdataTag(1);
        db.insertExpense(expense);
        SyncManager.uploadCompany(db.getCompanyByDbId("c1"), app, prefs);
        SyncManager.uploadClient(db.getClientById("k1"), app);
        SyncManager.uploadInvoice(prefs, db.getInvoiceById("i1"), app);
        SyncManager.uploadExpense(db.getExpenseById("e1"), app);
        assertTrue(SyncManager.awaitExecutorTermination());
        SyncManager.stopExecutors();

        // Sign-out (with the backup archive it uploads), then a new install (no rows, prefs or
        // files) where the same account logs in.
        InvoiceFiles.uploadCoreData(app, Robolectric.setupActivity(Activity.class), "ann@example.com");
        ParseUser.logOut();
        db.deleteUserData("ann@example.com");
        prefs.edit().clear().commit();
        try (Stream<Path> files = Files.walk(new File(root).toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        ParseUser.logIn("ann@example.com", "secret");
        LogInDownDataActivity download = Robolectric.buildActivity(LogInDownDataActivity.class,
                new Intent().putExtra("accountActivity_Or_loginAndSignUpMainActivity", 2)).setup().get();
        for (int i = 0; i < 100 && !download.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }

        // Each restored path, named after the server's file, points at a picture.
        assertTrue(download.isFinishing());
        InvoiceDao back = db.getInvoiceById("i1");
        assertTrue(new File(back.getInvoiceSign()).length() > 0);
        assertTrue(new File(back.getInvoiceImage0()).length() > 0);
        assertTrue(new File(db.getExpenseById("e1").getExpenseImage()).length() > 0);
    }
}
