package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.db.DatabaseAccess;

/**
 * The app starts as Android starts it: MyApplication from the manifest, then the manifest's
 * launcher screen, which routes by the signed-in user and the passcode. Each screen reached is
 * printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Opens the screen the intent names, lets its delayed work run, and prints it. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Prints the screen's class and the texts it shows, and returns that line. */
    private static String print(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(':');
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
        return out.toString();
    }

    /** Lets the main thread and the screens' query threads finish what they started. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static final String USER = "owner@example.com";

    private static void signUp() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(USER);
        user.setPassword("secret");
        user.signUp();
    }

    @Test
    public void aNewInstallOpensLoginAndSignUp() throws Exception {
        assertEquals(LoginAndSignUpMainActivity.class, open(next(launch())).getClass());
    }

    @Test
    public void aSignedUpUserReachesTheMainScreenAndEachTabShowsItsList() throws Exception {
        signUp();
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername(USER);
        company.setPrimaryCompany(1);
        db.insertCompany(company);
        for (String type : new String[]{"Invoice", "Estimates"}) {
            InvoiceDao document = new InvoiceDao();
            document.setInvoiceID(type);
            document.setInvoiceType(type);
            document.setInvoiceNum(type + "-7");
            document.setInCompanys("co1");
            document.setUsername(USER);
            document.setCreateDatetime(System.currentTimeMillis());
            document.setDueDatetime(System.currentTimeMillis());
            db.saveInvoice(document);
        }
        ClientDao client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme Bakery");
        client.setUsername(USER);
        db.insertClient(client);
        ItemsDao item = new ItemsDao();
        item.setItemsDBID("i1");
        item.setItemName("Bread");
        item.setInCompanys("co1");
        db.insertItem(item);

        Activity main = open(next(launch()));
        assertEquals(Main_Activity.class, main.getClass());
        BottomNavigationView tabs = main.findViewById(R.id.main_bottom_nav);
        int[] tab = {R.id.main_invoices, R.id.main_estimates, R.id.main_clients, R.id.main_items, R.id.main_reports};
        String[] row = {"Invoice-7", "Estimates-7", "Acme Bakery", "Bread", main.getString(R.string.reports)};
        for (int i = 0; i < tab.length; i++) {
            tabs.setSelectedItemId(tab[i]);
            settle();
            String shown = print(main);
            assertTrue(shown, shown.contains("[" + row[i] + "]"));
        }
        main.findViewById(R.id.report_journal).performClick();
        assertEquals(ExpenseJournalActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void aPasscodeStopsAtTheLockScreenUntilItIsEntered() throws Exception {
        signUp();
        RuntimeEnvironment.getApplication().getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
                .edit().putString("PASSWORD", "1234").commit();
        Activity lock = open(next(launch()));
        assertEquals(PasswordLoginActivity.class, lock.getClass());
        EditText code = lock.findViewById(R.id.passedit11);
        code.setText("1111");
        settle();
        assertNull(next(lock));
        code.setText("1234");
        settle();
        assertEquals(Main_Activity.class.getName(), next(lock).getComponent().getClassName());
    }
}
