/*
 * Runs a full backup and restore through the Parse SDK against a LocalApiServer on a free port,
 * with easyhttp.server pointed at it. A signed-up user's client and invoice go up through
 * SyncManager, and a photo file goes up through InvoiceFiles.uploadCoreData. The local rows and
 * the photo are then wiped and the user logs out and back in. After startSettingsSync, the rows
 * and the photo are expected back from the server. The server handle is a field so stopServer can
 * stop it after the test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.ClientDao;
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
import java.nio.file.Files;
import java.util.Date;

import app.db.DatabaseAccess;
import server.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class ParseSyncTest {
    private HttpServer api;

    @After
    public void stopServer() {
        api.stop(0);
    }

    @Test
    public void rowsAndFilesBackedUpFromOneInstallComeDownIntoAFreshOneAfterLogIn() throws Exception {
        // Port 0 lets the system pick a free port, and the temporary directory keeps the server's
        // data apart from other runs.
        api = LocalApiServer.start(0, Files.createTempDirectory("api"));
        System.setProperty("easyhttp.server", "http://127.0.0.1:" + api.getAddress().getPort());
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getAppPreferences();
        ParseUser user = new ParseUser();
        user.setUsername("ann@example.com");
        user.setPassword("secret");
        user.signUp();
        // The current user and company match the username and inCompanys written on the rows
        // below.
        prefs.edit().putString("currentUserName", "ann@example.com").putString("currentCompany_DBID", "c1").commit();
        DatabaseAccess db = app.getDatabaseAccess();
        String now = AppUtils.formatDate(new Date());
        ClientDao client = new ClientDao();
        client.setClientDBID("k1");
        client.setCompany("Acme");
        client.setUsername("ann@example.com");
        client.setAccessDate(now);
        client.setSyncStatus(0);
        client.setUpdataTag(1);
        db.insertClient(client);
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID("i1");
        invoice.setInvoiceNum("INV-7");
        invoice.setInvoiceType("Invoice");
        invoice.setInCompanys("c1");
        invoice.setBelongClientID("k1");
        invoice.setUsername("ann@example.com");
        invoice.setCreateDate(now);
        invoice.setAccessDate(now);
        invoice.setSyncStatus(0);
        invoice.setUpdataTag(1);
        db.saveInvoice(invoice);
        SyncManager.uploadClient(db.getClientById("k1"), app);
        SyncManager.uploadInvoice(prefs, db.getInvoiceById("i1"), app);
        // Waits until the queued uploads have finished and then stops the executors, so the
        // uploads are done before the files are sent and the local data is wiped.
        assertTrue(SyncManager.awaitExecutorTermination());
        SyncManager.stopExecutors();
        // The photo sits under the storage root in TinyInvoice/invoicesPhoto when the core data is
        // uploaded.
        File photo = new File(InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/invoicesPhoto/p1.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        InvoiceFiles.uploadCoreData(app, Robolectric.setupActivity(Activity.class), "ann@example.com");

        // A new install: nothing stored locally, then the same account logs in.
        photo.delete();
        db.deleteUserData("ann@example.com");
        ParseUser.logOut();
        assertNull(db.getClientById("k1"));
        ParseUser.logIn("ann@example.com", "secret");
        // Same wait-then-stop order as the upload, so the assertions run only after the download
        // threads have finished.
        SyncManager.startSettingsSync(prefs, app);
        assertTrue(SyncManager.awaitExecutorTermination());
        SyncManager.stopExecutors();

        // After the sync, a preference keyed by the user name holds a positive long.
        assertTrue(prefs.getLong("ann@example.com", 0) > 0);
        assertEquals("Acme", db.getClientById("k1").getCompany());
        assertEquals("INV-7", db.getInvoiceById("i1").getInvoiceNum());
        // The restored photo is expected in TinyInvoice/download, not in the invoicesPhoto folder
        // it was uploaded from.
        assertTrue(new File(InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/download/p1.jpg").exists());
    }
}
