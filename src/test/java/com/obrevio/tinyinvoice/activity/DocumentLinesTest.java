/*
 * Builds invoices, estimates and a billed time entry through the app's own screens, as a user
 * would, and checks what comes out. The main test helper signs up a user with a business and a
 * client, then reaches the main screen from the launcher. It adds three lines through the item
 * picker and amount screens, saves, finds the new document's row in its tab's list by its number
 * and reopens it. It then checks the visible texts, the e-mail chooser's body and the attached
 * PDF's first page. Small helpers walk the view tree for texts and rows, and they advance the main
 * looper and real time together so both looper tasks and background threads finish.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceFiles;

/**
 * Lines of a new document: an invoice and an estimate made in the editor with three lines show
 * those lines and their totals when reopened from their lists, and the lines reach the PDF and the
 * total the e-mail body; a time entry billed from its details opens the editor with its line.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentLinesTest {

    private static final String USER = "owner@example.com";

    /**
     * Ten rounds, each moving the main looper's clock on by 200 ms and sleeping 50 ms of real
     * time: delayed messages about two seconds ahead run, and background threads get time to post
     * their results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first and appends each visible TextView's non-empty text as " [text]".
     * A view that is not VISIBLE stops the walk of its whole subtree. Texts of one row sit next to
     * each other, which the contains checks below rely on.
     */
    private static String texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out.toString();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out.toString();
    }

    /**
     * Returns the first shown TextView, in depth-first order, whose text equals the given string,
     * or null. isShown also requires every ancestor to be visible, so hidden tabs are skipped.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Pops every started screen the application shadow still holds, so the next
     * getNextStartedActivity returns one started after this call.
     */
    private static void drainStartedScreens() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // already handled
        }
    }

    /** Taps as a person does: not within half a second of the last tap, which the app ignores. */
    private static void tap(View view) throws InterruptedException {
        Thread.sleep(600);
        view.performClick();
    }

    /** Adds a line as a user does: Add item, a new item's name, then its rate and quantity. */
    private static void addLine(ActivityController<NewInvoicesActivity> editor, String name, String rate, String quantity) throws InterruptedException {
        tap(editor.get().findViewById(R.id.additem_textview));
        Intent toPicker = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
        editor.pause();
        Invoice_AddItemActivity picker = Robolectric.buildActivity(Invoice_AddItemActivity.class, toPicker).setup().get();
        ((EditText) picker.findViewById(R.id.search_edittext)).setText(name);
        // The add icon next to the search box makes a new item with the typed name, which
        // selected_layout then picks.
        picker.findViewById(R.id.search_add_imageview).performClick();
        tap(picker.findViewById(R.id.selected_layout));
        Invoice_ItemsAmountActivity amount = Robolectric.buildActivity(Invoice_ItemsAmountActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        ((EditText) amount.findViewById(R.id.amount_rate)).setText(rate);
        ((EditText) amount.findViewById(R.id.amount_quantity)).setText(quantity);
        amount.findViewById(R.id.amount_save).performClick();
        editor.resume();
    }

    private MyApplication app;
    private ClientDao client;
    private ActivityController<Main_Activity> mainScreen;

    /** A signed-up user with a business and a client, on the main screen the app opens. */
    private void openMainScreen() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        ParseUser user = new ParseUser();
        user.setUsername(USER);
        user.setPassword("secret");
        user.signUp();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername(USER);
        company.setPrimaryCompany(1);
        app.getDatabaseAccess().insertCompany(company);
        client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        client.setUsername(USER);
        app.getDatabaseAccess().insertClient(client);
        Activity logo = Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        settle();
        mainScreen = Robolectric.buildActivity(Main_Activity.class, shadowOf(logo).getNextStartedActivity()).setup();
        settle();
    }

    /**
     * Makes a document of the type with three lines in the editor, reopens it from its tab's list
     * and checks the lines and totals it shows, its e-mail body and the lines in its PDF.
     */
    private void madeInTheEditorShowsItsLinesWhenReopened(String type, int tab) throws Exception {
        openMainScreen();
        // Registers a mail app that answers ACTION_SEND_MULTIPLE for PDFs, so e-mailing the
        // document has a target to offer.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf"), mail);
        // FileProvider keeps the folders of the first test that used it, and each test has its own.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to make it accessible before the cache can be
        // cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        InvoiceFiles.createAppDirectories(app);

        // The editor reads the document type from the invoiceType preference, so this has to be
        // written before the editor is built.
        app.getSharedPreferences("tinyinvoice", 0).edit().putString("invoiceType", type).commit();
        mainScreen.pause();
        ActivityController<NewInvoicesActivity> editor = Robolectric.buildActivity(NewInvoicesActivity.class).setup();
        addLine(editor, "Bread", "2", "3");
        addLine(editor, "Cake", "10", "1");
        addLine(editor, "Tea", "1.5", "2");
        editor.pause();
        // The client is set on the application while the editor is paused, and picked up when the
        // editor resumes and saves.
        app.setClientDao(client);
        tap(editor.resume().get().findViewById(R.id.save));
        // The newest document of the type is the one just saved, and its number is the text looked
        // for in the list.
        String number = app.getDatabaseAccess().getLastInvoice(type).getInvoiceNum();

        Activity main = mainScreen.resume().get();
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(tab);
        settle();
        View row = find(main.getWindow().getDecorView(), number);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        drainStartedScreens(); // the screens the editor opened after saving: the list is back
        tap(row);
        EditInvoiceActivity reopened = Robolectric.buildActivity(EditInvoiceActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        // 3 x $2.00 + 1 x $10.00 + 2 x $1.50 = $19.00, and the default 8.75% tax on it
        String shown = texts(reopened.getWindow().getDecorView(), new StringBuilder());
        // The tax is 19.00 x 0.0875 = 1.6625, which rounds to 1.66, so the total is 19.00 + 1.66 =
        // 20.66.
        for (String text : new String[]{"[Bread] [3 x ] [$2.00] [$6.00]", "[Cake] [1 x ] [$10.00] [$10.00]",
                "[Tea] [2 x ] [$1.50] [$3.00]", "[Subtotal] [$19.00]", "[Total] [$20.66]"}) {
            assertTrue(shown, shown.contains(text));
        }

        tap(reopened.findViewById(R.id.email_imageview));
        // The share intent comes after the PDF is written, so this polls up to 50 times, every 100
        // ms, for the chooser the reopened screen starts.
        Intent chooser = null;
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(reopened).getNextStartedActivity();
        }
        // The chooser carries the actual send intent in EXTRA_INTENT, and that intent holds the
        // e-mail body and the attachments.
        Intent toMail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(toMail.getStringExtra(Intent.EXTRA_TEXT), toMail.getStringExtra(Intent.EXTRA_TEXT).contains("$20.66"));
        Uri pdf = toMail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // the mail app's file, read where the app's file provider keeps it
        PdfReader reader = new PdfReader(new File(app.getExternalFilesDir(null), pdf.getPath().replace("/app_files/", "")).getPath());
        String page = PdfTextExtractor.getTextFromPage(reader, 1);
        // The line names, the subtotal and the total must all be on the PDF's first page.
        for (String text : new String[]{"Bread", "Cake", "Tea", "19.00", "20.66"}) {
            assertTrue(page, page.contains(text));
        }
    }

    @Test
    public void anInvoiceMadeInTheEditorShowsItsLinesWhenReopened() throws Exception {
        madeInTheEditorShowsItsLinesWhenReopened("Invoice", R.id.main_invoices);
    }

    @Test
    public void anEstimateMadeInTheEditorShowsItsLinesWhenReopened() throws Exception {
        madeInTheEditorShowsItsLinesWhenReopened("Estimates", R.id.main_estimates);
    }

    @Test
    public void aTimeEntryBilledFromItsDetailsOpensTheEditorWithItsLine() throws Exception {
        // No sign-up or main screen is needed here: the time details screen is opened directly
        // with the entry's id.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        client = new ClientDao();
        client.setClientDBID("c1");
        client.setCompany("Acme");
        app.getDatabaseAccess().insertClient(client);
        MyTimeDao time = new MyTimeDao();
        time.setTimeID("t1");
        time.setTimeDescription("Design");
        time.setTimeHours("2");
        time.setTimeMinutes("15");
        time.setTimeHourRate("40");
        time.setWhichClient("c1");
        time.setTimeClientCompanyName("Acme");
        time.setStatus("Unbilled");
        time.setCreateDate(AppUtils.formatDate(new Date()));
        app.getDatabaseAccess().insertTimeMoney(time);
        TimeDetailActivity details = Robolectric.buildActivity(TimeDetailActivity.class,
                new Intent().putExtra("TimeDao_Id", "t1")).setup().get();

        // Tapping assign starts the editor for a result, and the editor is built from that intent
        // with the time entry's line in it.
        tap(details.findViewById(R.id.assign_layout));
        NewInvoicesActivity editor = Robolectric.buildActivity(NewInvoicesActivity.class,
                shadowOf(details).getNextStartedActivityForResult().intent).setup().get();

        // 2 h 15 min at $40.00 an hour
        String shown = texts(editor.getWindow().getDecorView(), new StringBuilder());
        // 2 h 15 min is 2.25 h, and 2.25 x 40.00 = 90.00, shown after the "2h 15m x " quantity and
        // the rate.
        assertTrue(shown, shown.contains("[Design]") && shown.contains("[2h 15m x ] [$40.00] [$90.00]"));
    }
}
