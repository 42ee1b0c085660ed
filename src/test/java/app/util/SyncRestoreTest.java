/*
 * Runs a full sync against a local HTTP server and checks that files attached to records come back
 * after a sign-out and a fresh log-in. LocalApiServer starts on a free port, and the
 * easyhttp.server system property points the client at it. The test signs up a ParseUser and saves
 * a business, a client, an invoice and an expense whose picture paths point at PNG files written
 * by picture. Main_Activity and SyncManager then upload them. After the core data is uploaded, the
 * rows, preferences and files are wiped, and the same account logs back in. LogInDownDataActivity
 * restores the data, and the test compares the result with the template captured before the wipe
 * and with the picture files.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import com.obrevio.tinyinvoice.activity.LogInDownDataActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.TemplateDao;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
 * A business's PDF template and logo picture, an invoice's signature and photo and an expense's
 * receipt photo come back on a new install after Sync, sign-out and log-in, as SyncDownloadTest
 * walks it.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRestoreTest {
    private HttpServer api;

    @After
    public void stopServer() {
        // A delay of 0 makes HttpServer.stop return at once, without waiting for exchanges still
        // in progress.
        api.stop(0);
    }

    /**
     * Each round moves the main looper's clock forward 200 ms and runs whatever falls due. It then
     * sleeps 50 ms of real time so background threads can post their results back. Ten rounds
     * therefore give 2 s of looper time.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * Creates the parent directories, then writes a 40×20 ARGB_8888 bitmap as PNG. The file has
     * non-zero length and decodes as an image, and its path is what the records store.
     */
    private static File picture(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void theTemplateAndThePicturesComeBack() throws Exception {
        // Port 0 asks the OS for any free port; getAddress() on the next line reads the port that
        // was actually bound.
        api = LocalApiServer.start(0, Files.createTempDirectory("api"));
        System.setProperty("easyhttp.server", "http://127.0.0.1:" + api.getAddress().getPort());
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getAppPreferences();
        ParseUser user = new ParseUser();
        user.setUsername("ann@example.com");
        user.setPassword("secret");
        // signUp runs synchronously, so the account exists when the same credentials are used for
        // logIn after the wipe.
        user.signUp();
        // currentCompany_DBID makes the business c1, inserted below, the current one.
        prefs.edit().putString("currentUserName", "ann@example.com").putString("currentCompany_DBID", "c1").commit();
        DatabaseAccess db = app.getDatabaseAccess();
        String now = AppUtils.formatDate(new Date());
        // The invoice and expense pictures are written under this root, and the whole tree is
        // deleted later to mimic a new install.
        String root = InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/";
        // The business with a logo picture, as the business screen stores it.
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("c1");
        company.setCompanyName("Ann Ltd");
        company.setSyncStatus(0);
        company.setPrimaryCompany(1);
        company.setIsActiveBusiness("1");
        company.setImageInLocalpath(picture(InvoiceFiles.getLogoDir(app) + "/logo_1.png").getPath());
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
        // The main screen makes the business's setting and default template; then Sync.
        Robolectric.buildActivity(Main_Activity.class).setup();
        // The ten idle rounds give the main screen time to create the business's setting and
        // default template. That template is read back as made, the reference for the comparison
        // after the restore.
        idle(10);
        TemplateDao made = db.getTemplateByBusiness("c1");
        // The sync executors must report termination (true) before they are stopped, so the upload
        // is complete before the data is wiped.
        SyncManager.startSyncIfAllowed(app, prefs);
        assertTrue(SyncManager.awaitExecutorTermination());
        SyncManager.stopExecutors();

        // Sign-out (with the backup archive it uploads), then a new install (no rows, prefs or
        // files) where the same account logs in.
        InvoiceFiles.uploadCoreData(app, Robolectric.setupActivity(Activity.class), "ann@example.com");
        ParseUser.logOut();
        db.deleteUserData("ann@example.com");
        prefs.edit().clear().commit();
        try (Stream<Path> files = Files.walk(new File(root).toPath())) {
            // Sorting the paths in reverse puts every file ahead of its directory, because
            // File.delete does not remove a directory that still has entries.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        ParseUser.logIn("ann@example.com", "secret");
        LogInDownDataActivity download = Robolectric.buildActivity(LogInDownDataActivity.class,
                new Intent().putExtra("accountActivity_Or_loginAndSignUpMainActivity", 2)).setup().get();
        // Waits at most 100 idle rounds, about 20 s of looper time, for the download screen,
        // opened with the extra set to 2, to finish itself.
        for (int i = 0; i < 100 && !download.isFinishing(); i++) {
            idle(1);
        }

        assertTrue(download.isFinishing());
        // No message may be logged under the SQLiteDatabase tag at any point in the run.
        assertTrue(ShadowLog.getLogsForTag("SQLiteDatabase").isEmpty());
        TemplateDao back = db.getTemplateByBusiness("c1");
        // The restored template must be the same row, with the same portrait logo position and
        // size, the same logo box (exact match, delta 0) and the same show-logo flag.
        assertEquals(made.getTemplateID(), back.getTemplateID());
        assertArrayEquals(new float[]{made.getLogopdf_x_PORTRAIT(), made.getLogopdf_y_PORTRAIT(), made.getLogopdfwidth_PORTRAIT(), made.getLogopdfheight_PORTRAIT(), made.getLogoleft(), made.getLogotop(), made.getLogoright(), made.getLogobottom()},
                new float[]{back.getLogopdf_x_PORTRAIT(), back.getLogopdf_y_PORTRAIT(), back.getLogopdfwidth_PORTRAIT(), back.getLogopdfheight_PORTRAIT(), back.getLogoleft(), back.getLogotop(), back.getLogoright(), back.getLogobottom()}, 0f);
        assertEquals(made.getIsshowLogo(), back.getIsshowLogo());
        // Each restored picture path, named after the server's file, points at a picture.
        assertTrue(new File(db.getCompanyByDbId("c1").getImageInLocalpath()).length() > 0);
        InvoiceDao backInvoice = db.getInvoiceById("i1");
        assertTrue(new File(backInvoice.getInvoiceSign()).length() > 0);
        assertTrue(new File(backInvoice.getInvoiceImage0()).length() > 0);
        assertTrue(new File(db.getExpenseById("e1").getExpenseImage()).length() > 0);
    }
}
