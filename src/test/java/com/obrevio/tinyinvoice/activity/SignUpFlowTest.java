/*
 * Walks a fresh install through sign-up against a local API server started on a free port. The
 * static helpers open each screen from the intent the previous screen started, with open, next and
 * settle. tap waits out the app's half-second tap limit, and texts flattens the visible text under
 * a view. The test checks the class of each screen in order, waits for the data download to
 * finish, and checks the business on the main screen. It does this both right after sign-up and
 * after a fresh launch, and the server is stopped after each test.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.time.Duration;

import server.LocalApiServer;

/**
 * A new install signs up from the first screen: style, business, the subscription guide, the
 * account form and the download, ending on the main screen with the business typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpFlowTest {

    /** Opens the screen the intent names and lets its delayed work run (as AppStartTest). */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws Exception {
        // The screen class is loaded from the intent's component name, so the intent must name an
        // Activity in this app.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The package's launch intent starts whichever screen the app declares as its launcher.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Intent next(Activity from) {
        // Each call takes the next started intent off the queue; a second call returns the one
        // started after it.
        return shadowOf(from).getNextStartedActivity();
    }

    static void settle() throws InterruptedException {
        // Ten rounds of 200 ms of looper time and 50 ms of real sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Taps the view as a finger would, after the half second the app asks between taps. */
    static void tap(Activity screen, int id) throws Exception {
        Thread.sleep(600);
        screen.findViewById(id).performClick();
        settle();
    }

    /**
     * Invisible subtrees are skipped entirely, and only non-empty texts are added, each as a space
     * and the text in brackets, such as " [Acme Bakery]".
     */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private HttpServer api;

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges to finish.
        api.stop(0);
    }

    private static void assertBusinessListed(Activity main) throws Exception {
        ((Main_Activity) main).openBusinessList();
        String shown = texts(open(next(main)).getWindow().getDecorView());
        assertTrue(shown, shown.contains("[Acme Bakery]"));
    }

    @Test
    public void aNewUserWhoSignsUpLandsOnTheMainScreenWithTheBusiness() throws Exception {
        // Port 0 lets the system pick a free port; the server keeps its data in a new temporary
        // folder.
        api = LocalApiServer.start(0, Files.createTempDirectory("api"));
        // The app's HTTP client reads its base address from the "easyhttp.server" system property,
        // which here points at the local server.
        System.setProperty("easyhttp.server", "http://127.0.0.1:" + api.getAddress().getPort());
        Activity first = open(next(launch()));
        assertEquals(LoginAndSignUpMainActivity.class, first.getClass());
        tap(first, R.id.signup_textview);
        Activity style = open(next(first));
        tap(style, R.id.template_next);
        Activity business = open(next(style));
        assertEquals(BusinessinfoActivity.class, business.getClass());
        ((EditText) business.findViewById(R.id.main_businessnameedittext)).setText("Acme Bakery");
        tap(business, R.id.save_business);
        Activity guide = open(next(business));
        assertEquals(GuideSubscriptionActivity.class, guide.getClass());
        tap(guide, R.id.close_iv);
        Activity signUp = open(next(guide));
        assertEquals(SignUp_Activity.class, signUp.getClass());
        ((EditText) signUp.findViewById(R.id.login_email)).setText("new@example.com");
        ((EditText) signUp.findViewById(R.id.login_password)).setText("secret1");
        tap(signUp, R.id.login_button);
        Activity download = open(next(signUp)); // on top of the main screen, created once it closes
        assertEquals(LogInDownDataActivity.class, download.getClass());
        // Up to 30 settle rounds, about half a second of real time each, give the download time to
        // finish.
        for (int i = 0; i < 30 && !download.isFinishing(); i++) settle();
        assertTrue(download.isFinishing());
        // the business form (its back arrow deletes the business) and the style screen are closed
        assertTrue(business.isFinishing() && style.isFinishing());
        // The second intent from the sign-up screen opens the main screen.
        Activity main = open(next(signUp));
        assertEquals(Main_Activity.class, main.getClass());
        assertBusinessListed(main);
        // Launching the app again must go straight to the main screen and still list the business.
        main = open(next(launch())); // the app opened again
        assertEquals(Main_Activity.class, main.getClass());
        assertBusinessListed(main);
    }
}
