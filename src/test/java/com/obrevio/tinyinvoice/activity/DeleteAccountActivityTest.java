/*
 * Runs account deletion end to end against a local API server started for each test. Before each
 * test, a user is signed up through ParseUser and given a primary business in the app database.
 * deleteWith walks from the launcher through the business list and the account screen to the
 * delete screen, types a password and taps Delete. logsIn then tries that password on the log-in
 * screen. The two tests cover a wrong password, after which everything stays, and the right one,
 * after which the account and its business are gone.
 */
package com.obrevio.tinyinvoice.activity;

import static com.obrevio.tinyinvoice.activity.SignUpFlowTest.launch;
import static com.obrevio.tinyinvoice.activity.SignUpFlowTest.next;
import static com.obrevio.tinyinvoice.activity.SignUpFlowTest.open;
import static com.obrevio.tinyinvoice.activity.SignUpFlowTest.settle;
import static com.obrevio.tinyinvoice.activity.SignUpFlowTest.tap;
import static com.obrevio.tinyinvoice.activity.SignUpFlowTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.parse.ParseUser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

import app.db.DatabaseAccess;
import server.LocalApiServer;

/**
 * A signed-up user with a business deletes the account from the business list's account screen:
 * a wrong password is refused and the account stays; the right one deletes it, and it no longer
 * logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountActivityTest {
    private static final String USER = "owner@example.com";
    private HttpServer api;
    private DatabaseAccess db;

    @Before
    public void signUpWithABusiness() throws Exception {
        // Port 0 lets the system pick a free port, and the easyhttp.server property points the
        // app's HTTP calls at that port on the loopback address.
        api = LocalApiServer.start(0, Files.createTempDirectory("api"));
        System.setProperty("easyhttp.server", "http://127.0.0.1:" + api.getAddress().getPort());
        ParseUser user = new ParseUser();
        user.setUsername(USER);
        user.setPassword("secret");
        // The account is created on the local server with the password "secret", which later
        // counts as the right password.
        user.signUp();
        db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setCompanyName("Acme Bakery");
        company.setUsername(USER);
        // The business belongs to the signed-up user and is marked primary, so it shows up in the
        // business list reached below.
        company.setPrimaryCompany(1);
        db.insertCompany(company);
    }

    @After
    public void stopServer() {
        api.stop(0);
    }

    /** From the launcher to the delete screen, where the password is typed and Delete tapped. */
    private static Activity deleteWith(String password) throws Exception {
        // The shared sign-up flow helpers take the launcher to the main screen, from which the
        // business list is opened explicitly.
        Main_Activity main = (Main_Activity) open(next(launch()));
        main.openBusinessList();
        Activity list = open(next(main));
        // Each tap is followed by opening the screen it started: the account row, then the delete
        // account link, then the delete screen.
        tap(list, R.id.account_rl);
        Activity account = open(next(list));
        tap(account, R.id.tv_delete_account);
        Activity delete = open(next(account));
        ((EditText) delete.findViewById(R.id.delete_account_password)).setText(password);
        tap(delete, R.id.delete_account_button);
        // Lets the delete request and the results it posts finish before the caller inspects the
        // screen.
        settle();
        return delete;
    }

    /** Logs in on the log-in screen; true when it goes on to download the account's data. */
    private static boolean logsIn(String password) throws Exception {
        // The log-in screen is built directly with the extra it reads to know where it was opened
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogIn_Activity.class)
                .putExtra("accountActivity_Or_loginAndSignUpMainActivity", 2);
        Activity login = Robolectric.buildActivity(LogIn_Activity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(USER);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        tap(login, R.id.login_button);
        Intent started = next(login);
        // Success is judged only by the next started screen. A null means nothing was started,
        // which counts as a failed log-in.
        return started != null && LogInDownDataActivity.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheAccountStays() throws Exception {
        Activity delete = deleteWith("wrong-one");
        String shown = texts(delete.getWindow().getDecorView());
        // The refusal shows the failed log-in message as its own text view, bracketed by the texts
        // helper.
        assertTrue(shown, shown.contains("[" + delete.getString(R.string.missing_login_failed) + "]"));
        // No screen is started after a refused delete.
        assertNull(next(delete));
        assertEquals(USER, ParseUser.getCurrentUser().getUsername());
        assertEquals("Acme Bakery", db.getCompanyByDbId("co1").getCompanyName());
        // Logging out first makes the log-in below a real check that the old password still works
        // on the server.
        ParseUser.logOut();
        assertTrue(logsIn("secret"));
    }

    @Test
    public void theRightPasswordDeletesTheAccount() throws Exception {
        Activity delete = deleteWith("secret");
        // The right password leads back to the log-in and sign-up screen with DeleteAccount set to
        // true.
        Intent first = next(delete);
        assertEquals(LoginAndSignUpMainActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("DeleteAccount", false));
        assertNull(ParseUser.getCurrentUser());
        // The server no longer accepts the account, so the log-in screen does not go on to
        // download data.
        assertFalse(logsIn("secret"));
        assertNull("the account's business is gone from the device", db.getCompanyByDbId("co1"));
    }
}
