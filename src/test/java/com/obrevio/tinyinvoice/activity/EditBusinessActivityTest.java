/*
 * Robolectric tests for the settings-side business screens. Each test seeds company co1 through
 * DatabaseAccess, drives views by id, and then reads the company back from the database. Screens
 * that are opened for a result are chained by hand: the recorded intent is taken from the shadow
 * activity, the target screen is built from it, and its result intent is fed back with
 * receiveResult. Work that finishes later is awaited by idling the main looper in a bounded
 * polling loop. The language test restores the language in a finally block, because it changes the
 * application's own configuration.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Locale;

import app.db.DatabaseAccess;
import app.util.InvoiceFiles;

/**
 * Business info in the settings: a name and an address typed on the address screen are saved to
 * the business, but not while its email is invalid; a designed logo and a picked language.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBusinessActivityTest {

    @Test
    public void savesTheNameAndAddressOnlyWithAValidEmail() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setCompanyName("Old Name");
        db.insertCompany(company);
        // The controller is kept so that the editor can be paused and resumed around the address
        // screen.
        ActivityController<EditBusinessActivity> controller = Robolectric.buildActivity(EditBusinessActivity.class,
                new Intent().putExtra("COMPANYDAO", db.getCompanyByDbId("co1"))).setup();
        EditBusinessActivity business = controller.get();

        // The first press of company_save switches the screen into editing; the later presses in
        // this test save.
        business.findViewById(R.id.company_save).performClick();
        ((EditText) business.findViewById(R.id.company_companyname)).setText("New Name");
        business.findViewById(R.id.editcompany_addresslayout).performClick();
        // Robolectric records the address screen's intent instead of launching it, so the intent
        // is taken here and replayed below.
        ShadowActivity.IntentForResult toAddress = shadowOf(business).getNextStartedActivityForResult();
        // The editor stays paused while the address screen runs and resumes only after
        // receiveResult, in the order a device would follow.
        controller.pause();
        CompanyAddressActivity address = Robolectric.buildActivity(CompanyAddressActivity.class, toAddress.intent).setup().get();
        ((EditText) address.findViewById(R.id.address_edit1)).setText("1 Main St");
        address.findViewById(R.id.address_save).performClick();
        // Idling the main looper runs whatever the address save posted, so that its result intent
        // is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(business).receiveResult(toAddress.intent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        controller.resume();
        ((EditText) business.findViewById(R.id.companyemail_edit)).setText("not-an-email");
        // With an invalid email the save is refused, so the stored name is still the seeded "Old
        // Name".
        business.findViewById(R.id.company_save).performClick();
        assertEquals("Old Name", db.getCompanyByDbId("co1").getCompanyName());

        ((EditText) business.findViewById(R.id.companyemail_edit)).setText("me@newname.com");
        // With a valid email, both the typed name and the address line from the other screen reach
        // the database.
        business.findViewById(R.id.company_save).performClick();
        assertEquals("New Name", db.getCompanyByDbId("co1").getCompanyName());
        assertEquals("1 Main St", db.getCompanyByDbId("co1").getAddressArea());
    }

    /** Business info: a designed logo taken off again with the logo's cancel button is not saved. */
    @Test
    public void aLogoTakenOffWithItsCancelButtonIsNotSaved() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseAccess db = app.getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setCompanyName("Acme");
        db.insertCompany(company);
        ActivityController<EditBusinessActivity> controller = Robolectric.buildActivity(EditBusinessActivity.class,
                new Intent().putExtra("COMPANYDAO", db.getCompanyByDbId("co1"))).setup();
        EditBusinessActivity business = controller.get();
        // Puts the screen into editing before the logo state changes.
        business.findViewById(R.id.company_save).performClick();
        // back from the logo designer, which leaves this flag for the screen it returns to
        app.getAppPreferences().edit().putBoolean("isDesignCustomLogo", true).commit();
        // The pause and resume let the screen pick up the flag on resume, as it would on returning
        // from the designer, which shows the logo's cancel button.
        controller.pause().resume();

        business.findViewById(R.id.companylogocancel).performClick();
        business.findViewById(R.id.company_save).performClick();
        String path = db.getCompanyByDbId("co1").getImageInLocalpath();
        // The path doubles as the assertion message; an unset path can come back as either null or
        // empty, so both count as no logo.
        assertTrue(path, path == null || path.isEmpty());
    }

    /** Settings, edit logo, design one: a built-in logo picked on the grid is saved as the business logo. */
    @Test
    public void aDesignedLogoBecomesTheBusinessLogo() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        app.getDatabaseAccess().insertCompany(company);
        // The designer is built without an intent, so the company it saves to can only come from
        // these preferences, set as the settings screen would leave them.
        app.getAppPreferences().edit().putString("currentCompany_DBID", "co1").putInt("editCompany_add_designCustomLogo", 5).commit();
        // the settings' edit-logo row makes the logo folder before it offers the designs
        new File(InvoiceFiles.getStorageRoot(app) + "/TinyInvoice/logo/").mkdirs();
        DesignCustomLogoActivity design = Robolectric.buildActivity(DesignCustomLogoActivity.class).setup().get();
        GridView grid = design.findViewById(R.id.designcustonlogo_gridview);
        // With a null view, the grid reports a click on position 2 with id 2.
        grid.performItemClick(null, 2, 2);
        design.findViewById(R.id.designcustomlogo_next).performClick();
        // The next button only records the logo screen's intent, and that intent is used to build
        // the logo screen here.
        YourCompanyLogoActivity logo = Robolectric.buildActivity(YourCompanyLogoActivity.class,
                shadowOf(design).getNextStartedActivity()).setup().get();
        // The logo is saved after this tap returns, so the path is polled up to 50 times at 100
        // ms, which is about five seconds, with the main looper idled each round.
        logo.findViewById(R.id.addcompany_logo_nextbtn).performClick();
        String path = null;
        for (int i = 0; i < 50 && path == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            path = app.getDatabaseAccess().getCompanyByDbId("co1").getImageInLocalpath();
        }
        // A non-empty file at the stored path shows that an image was written, not only a path
        // recorded.
        assertTrue(path, path != null && new File(path).length() > 0);
    }

    /** Settings, language: the language picked and saved is the one the app's resources use. */
    @Test
    public void aPickedLanguageIsTheOneTheScreensUse() {
        // LanguageActivity needs no intent; the assertion shows that list position 4 is expected
        // to select Locale.GERMANY.
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ((ListView) language.findViewById(R.id.languagelist)).performItemClick(null, 4, 4);
        language.findViewById(R.id.language_save).performClick();
        try {
            // Only the first locale is checked, because it is the one resource lookups try first.
            assertEquals(Locale.GERMANY, RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0));
        } finally {
            // Being in finally, the reset runs even when the assertion fails, so the changed
            // locale does not carry into later tests.
            app.util.LanguageHelper.setLanguage(RuntimeEnvironment.getApplication(), 0);
        }
    }

    /** Business info, add field: the row is tapped where its label shows, as a finger does, and opens the field editor. */
    @Test
    public void tappingTheAddFieldLabelOpensTheFieldEditor() {
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        db.insertCompany(company);
        EditBusinessActivity business = Robolectric.buildActivity(EditBusinessActivity.class,
                new Intent().putExtra("COMPANYDAO", db.getCompanyByDbId("co1"))).setup().get();
        business.findViewById(R.id.company_save).performClick(); // edit mode shows the add-field row
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The label is found by its string resource text, as a user sees it, rather than by view
        // id.
        business.getWindow().getDecorView().findViewsWithText(found, business.getString(R.string.missing_new_field),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        // The first match is the label itself; if it has no click listener, the loop climbs its
        // parents to the clickable row and clicks that.
        android.view.View row = found.get(0);
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent(); // the row under the label
        row.performClick();
        // The tap's started intent is recorded, not run, and its component names the screen it
        // would open.
        assertEquals(NewFieldActivity.class.getName(),
                shadowOf(business).getNextStartedActivity().getComponent().getClassName());
    }
}
