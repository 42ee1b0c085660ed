package com.obrevio.tinyinvoice.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.LogoActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.db.DatabaseAccess;

/**
 * What the main screen's tab tests share: an owner signed up with one business, and the app
 * started at its launcher.
 */
final class MainScreen {

    static final String USER = "owner@example.com";

    private MainScreen() {
    }

    /** Runs the main looper for two seconds, with real time passing for the app's load threads. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** Signs the owner up with one business, co1, the primary one, and returns the app's database. */
    static DatabaseAccess signedUpWithBusiness() throws Exception {
        ParseUser user = new ParseUser();
        user.setUsername(USER);
        user.setPassword("secret");
        user.signUp();
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername(USER);
        company.setPrimaryCompany(1);
        db.insertCompany(company);
        return db;
    }

    /**
     * Starts the app at its launcher and opens the main screen that it goes on to; a tab id other
     * than 0 is then chosen on its bottom bar.
     */
    static ActivityController<Main_Activity> fromTheLauncher(int tab) throws InterruptedException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        ActivityController<Main_Activity> controller = Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup();
        settle();
        if (tab != 0) {
            ((BottomNavigationView) controller.get().findViewById(R.id.main_bottom_nav)).setSelectedItemId(tab);
            settle();
        }
        return controller;
    }

    /** The main screen's fragment of the given kind. */
    static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Lays the screen out at 1080 x 1920, so that its lists place their rows. */
    static void layOut(Activity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
