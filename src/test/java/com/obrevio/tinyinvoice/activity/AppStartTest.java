/*
 * Drives the app from its launcher intent through its screens the way a user would. launch
 * resolves the package's launch intent. open builds and sets up the named activity, and settle
 * pumps the main looper and sleeps so background queries can finish. next reads the intent the
 * last screen started, so tests chain calls as open(next(launch())). Tests that need data sign up
 * a ParseUser and insert rows through DatabaseAccess before launching; mainOn does this for one
 * business and selects a tab. tap, layout and find give text-based taps on a window laid out at
 * 1080×1920, and print returns the visible texts as bracketed strings for assertions to search.
 */
package com.obrevio.tinyinvoice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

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
        // The intent names its activity as a string, so the class is loaded by name. Class.forName
        // throws if that class does not exist, which open passes on through throws Exception.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // settle runs its delayed work.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        print(activity);
        return activity;
    }

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns the manifest's launcher activity, so start-up routes
        // exactly as it does on a device.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Intent next(Activity from) {
        // getNextStartedActivity removes the intent it returns. Each call yields the next intent
        // not yet read, or null when there is none, and the passcode test depends on that null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Prints the screen's class and the texts it shows, and returns that line. */
    private static String print(Activity activity) {
        // The output looks like "PasswordLoginActivity: [Cancel] [1111]". Tests search for
        // "[text]" so that a text matching only part of a longer one does not count.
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
        // A hidden or gone view is skipped along with its whole subtree. Because the walk starts
        // at the decor view, no text under a hidden ancestor is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is a TextView, so typed field contents appear in the output too.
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
        // A successful signUp leaves this user signed in, and that is what makes the launcher
        // route past the login screen in the tests below.
        user.signUp();
    }

    @Test
    public void aNewInstallOpensLoginAndSignUp() throws Exception {
        // With no signed-in user, the launcher starts LoginAndSignUpMainActivity.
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
        company.setSyncStatus(0); // as each screen that makes a business stores it
        db.insertCompany(company);
        // One row is saved for each type, numbered type-7, so the Invoices tab should show
        // Invoice-7 and the Estimates tab Estimates-7.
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
        // tab[i] pairs with row[i]: selecting each tab must show the text at the same index. The
        // Reports tab is matched by its title string.
        int[] tab = {R.id.main_invoices, R.id.main_estimates, R.id.main_clients, R.id.main_items, R.id.main_reports};
        String[] row = {"Invoice-7", "Estimates-7", "Acme Bakery", "Bread", main.getString(R.string.reports)};
        for (int i = 0; i < tab.length; i++) {
            tabs.setSelectedItemId(tab[i]);
            // Each tab loads its list after selection, so the screen is settled before it is
            // printed.
            settle();
            String shown = print(main);
            assertTrue(shown, shown.contains("[" + row[i] + "]"));
        }
        main.findViewById(R.id.report_journal).performClick();
        assertEquals(ExpenseJournalActivity.class.getName(), next(main).getComponent().getClassName());
        // The walk climbs from the title to the nearest ancestor that has a click listener, where
        // a finger's tap on the card would be handled.
        View card = main.findViewById(R.id.tv_unpaid_title); // the Unpaid card, tapped on its title
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        assertEquals(OutstandingAndOverdueActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void aPasscodeStopsAtTheLockScreenUntilItIsEntered() throws Exception {
        signUp();
        // The PASSWORD value in the tinyinvoice preferences file is the passcode that sends
        // start-up to the lock screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
                .edit().putString("PASSWORD", "1234").commit();
        Activity lock = open(next(launch()));
        assertEquals(PasswordLoginActivity.class, lock.getClass());
        EditText code = lock.findViewById(R.id.passedit11);
        // The code is checked as it is typed, with no button press. A wrong four-digit code starts
        // nothing, so next returns null, while the right one starts Main_Activity.
        code.setText("1111");
        settle();
        assertNull(next(lock));
        code.setText("1234");
        settle();
        assertEquals(Main_Activity.class.getName(), next(lock).getComponent().getClassName());
    }

    @Test
    public void anUpgradeShowsWhatIsNewThenTheMainScreen() throws Exception {
        signUp();
        RuntimeEnvironment.getApplication().getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
                .edit().putFloat("VersionCode", 0).commit();
        Activity update = open(next(launch()));
        assertEquals(AppUpdateActivity.class, update.getClass());
        Activity whatNew = open(next(update));
        String shown = print(whatNew);
        for (int text : new int[]{R.string.what_new_1_text, R.string.what_new_1_text1, R.string.continue1}) {
            assertTrue(shown, shown.contains("[" + whatNew.getString(text) + "]"));
        }
        whatNew.findViewById(R.id.continue_btn).performClick();
        assertEquals(Main_Activity.class.getName(), next(whatNew).getComponent().getClassName());
    }

    @Test
    public void aScannedCodeFillsTheNewItemsCode() throws Exception {
        signUp();
        ActivityController<NewItemsActivity> screen = Robolectric.buildActivity(NewItemsActivity.class).setup();
        NewItemsActivity newItem = screen.get();
        newItem.findViewById(R.id.scan_code_layout).performClick();
        // Reports the camera permission as granted: grant result 0 equals
        // PackageManager.PERMISSION_GRANTED. The request code passed is 0.
        newItem.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // BEEP_ENABLED false is added to the scanner intent before that screen is built.
        Intent scan = next(newItem).putExtra(Intents.Scan.BEEP_ENABLED, false);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        DecoratedBarcodeView camera = scanner.findViewById(R.id.zxing_barcode_scanner);
        // The barcode view keeps its decode callback in a private field named callback. It is read
        // by reflection and called with an EAN-13 result, as the decoder calls it after a
        // successful scan.
        BarcodeCallback decoded = ReflectionHelpers.getField(camera.getBarcodeView(), "callback");
        decoded.barcodeResult(new BarcodeResult(new Result("4006381333931", null, null, BarcodeFormat.EAN_13), null));
        settle();
        assertTrue(scanner.isFinishing());
        // A pause then resume brings the item screen back to the front, as returning from the
        // scanner would, before the code field is read.
        screen.pause().resume();
        assertEquals("4006381333931", ((EditText) newItem.findViewById(R.id.item_code_edittext)).getText().toString());
    }

    /** Signs up with one business, opens the main screen on the tab and returns it. */
    private static Activity mainOn(int tab, Object... rows) throws Exception {
        signUp();
        DatabaseAccess db = ((MyApplication) RuntimeEnvironment.getApplication()).getDatabaseAccess();
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID("co1");
        company.setUsername(USER);
        company.setPrimaryCompany(1);
        company.setSyncStatus(0); // as each screen that makes a business stores it
        db.insertCompany(company);
        // Rows may be InvoiceDao, ExpensesDao or ClientDao. Any other type reaches the ClientDao
        // cast and throws ClassCastException.
        for (Object row : rows) {
            if (row instanceof InvoiceDao) db.saveInvoice((InvoiceDao) row);
            else if (row instanceof ExpensesDao) db.insertExpense((ExpensesDao) row);
            else db.insertClient((ClientDao) row);
        }
        Activity main = open(next(launch()));
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(tab);
        settle();
        return main;
    }

    private static InvoiceDao invoice(String number, String client, long created) {
        InvoiceDao invoice = new InvoiceDao();
        invoice.setInvoiceID(number);
        invoice.setInvoiceType("Invoice");
        invoice.setInvoiceNum(number);
        invoice.setInvoiceClientCompanyName(client);
        invoice.setBalanceDue("10");
        invoice.setInCompanys("co1");
        invoice.setUsername(USER);
        invoice.setCreateDatetime(created);
        invoice.setDueDatetime(created);
        return invoice;
    }

    /** Taps the view of the given id in the shown row (or dialog) that shows the text. */
    private static void tap(View root, String text, int id) throws Exception {
        Thread.sleep(600); // taps closer than half a second apart are dropped
        // Measuring and laying out the root lets list views build their rows before find searches
        // them.
        layout(root);
        View row = find(root, text);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        row.findViewById(id).performClick();
        settle();
    }

    private static void layout(View root) {
        // Both sizes are EXACTLY, giving a fixed phone-sized 1080×1920 window whatever the content
        // asks for.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static View find(View view, String text) {
        // isShown is false when the view or any ancestor is not visible, so hidden matches are
        // skipped. The search is depth-first and returns the first match.
        if (!view.isShown()) return null;
        // contentEquals compares characters, so styled or spanned text matches its plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theBusinessListsEditTargetOpensTheBusinessEditor() throws Exception {
        Activity main = mainOn(R.id.main_invoices);
        ((Main_Activity) main).openBusinessList();
        Activity list = open(next(main));
        tap(list.getWindow().getDecorView(), list.getString(R.string.edit), R.id.business_info_text);
        assertEquals(EditBusinessActivity1.class.getName(), next(list).getComponent().getClassName());
    }

    @Test
    public void theClientsTabLeavesDeletedClientsOut() throws Exception {
        ClientDao kept = new ClientDao();
        kept.setClientDBID("c1");
        kept.setCompany("Acme Bakery");
        kept.setUsername(USER);
        ClientDao deleted = new ClientDao();
        deleted.setClientDBID("c2");
        deleted.setCompany("Old Mill");
        deleted.setUsername(USER);
        // This client is marked deleted (isDelete 1, syncStatus 1). The Clients tab must leave it
        // out while still showing the kept client.
        deleted.setIsDelete(1);
        deleted.setSyncStatus(1);
        String shown = print(mainOn(R.id.main_clients, kept, deleted));
        assertTrue(shown, shown.contains("[Acme Bakery]"));
        assertFalse(shown, shown.contains("[Old Mill]"));
    }

    @Test
    public void anInvoiceMarkedPaidFromTheListIsPaidToday() throws Exception {
        Activity main = mainOn(R.id.main_invoices, invoice("INV-1", "Acme Bakery", System.currentTimeMillis()));
        View screen = main.getWindow().getDecorView();
        // The taps come in a user's order: the multiple-choice button, then the invoice row to
        // select it, then mark paid on the selection.
        tap(screen, "INV-1", R.id.Multiple_choice_btn);
        tap(screen, "INV-1", R.id.invoices_layout);
        tap(screen, "INV-1", R.id.multiple_mark_paid);
        InvoiceDao paid = ((MyApplication) main.getApplication()).getDatabaseAccess().getInvoiceById("INV-1");
        assertEquals("Paid", paid.getStatus());
        // The latest payment date is read as epoch milliseconds and must fall within the last
        // minute.
        assertTrue(System.currentTimeMillis() - paid.getLatestPaymentDate() < 60000);
    }

    @Test
    public void theInvoicesSortByClientName() throws Exception {
        long now = System.currentTimeMillis();
        // INV-2 is created a minute after INV-1, and under the default order Zest Cafe is listed
        // before Acme Bakery.
        Activity main = mainOn(R.id.main_invoices, invoice("INV-1", "Acme Bakery", now - 60000), invoice("INV-2", "Zest Cafe", now));
        String before = print(main);
        assertTrue(before, before.indexOf("[Zest Cafe]") < before.indexOf("[Acme Bakery]"));
        // The climb from INV-1 stops at the first ancestor holding the sort button, so this taps
        // the screen's sort button.
        tap(main.getWindow().getDecorView(), "INV-1", R.id.sort_btn);
        View sort = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(sort, main.getString(R.string.name), R.id.name_btn);
        tap(sort, main.getString(R.string.name), R.id.sort_close);
        // The window is laid out again so the list rebuilds its rows in the new order before the
        // screen is printed.
        layout(main.getWindow().getDecorView());
        String after = print(main);
        assertTrue(after, after.indexOf("[Acme Bakery]") < after.indexOf("[Zest Cafe]"));
    }

    @Test
    public void invoicesPickedFromTheListMoveToAFolder() throws Exception {
        InvoiceFolderDao folder = new InvoiceFolderDao();
        folder.setFolderID("f1");
        folder.setFolderName("Shop");
        folder.setWhichCompany("co1");
        Activity main = mainOn(R.id.main_invoices, invoice("INV-1", "Acme Bakery", System.currentTimeMillis()));
        DatabaseAccess db = ((MyApplication) main.getApplication()).getDatabaseAccess();
        // The folder is saved after the main screen is up, and the move dialog opened later must
        // still list it.
        db.saveInvoiceFolder(folder);
        View screen = main.getWindow().getDecorView();
        tap(screen, "INV-1", R.id.Multiple_choice_btn);
        tap(screen, "INV-1", R.id.invoices_layout);
        tap(screen, "INV-1", R.id.multiple_move);
        View shop = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shop");
        while (!shop.hasOnClickListeners()) shop = (View) shop.getParent(); // the row a finger taps
        shop.performClick();
        settle();
        assertEquals("f1", db.getInvoiceById("INV-1").getBelongFolderID());
    }

    @Test
    public void theItemsTabSwitchesToTheExpenses() throws Exception {
        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID("e1");
        expense.setExpenseCategroy("Travel");
        expense.setExpenseTotalAmount("12.50");
        expense.setInCompanys("co1");
        expense.setCreateDatetime(System.currentTimeMillis());
        expense.setCreateDate(app.util.AppUtils.formatDate(new java.util.Date()));
        Activity main = mainOn(R.id.main_items, expense);
        // This click is made directly rather than through tap, so it needs tap's half-second wait
        // as well.
        Thread.sleep(600);
        main.findViewById(R.id.title_layout).performClick();
        settle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap(sheet, main.getString(R.string.expenses), R.id.fragment_switch_btn2);
        View close = sheet.findViewById(R.id.fragment_switch_close);
        assertTrue(close.getWidth() > 0); // the choice is kept on close: a finger must reach it
        close.performClick();
        settle();
        layout(main.getWindow().getDecorView());
        String shown = print(main);
        // The 12.50 total must appear formatted as $12.50 once the list has switched to expenses.
        assertTrue(shown, shown.contains("[$12.50]"));
    }

    @Test
    public void theReportsTabScrollsDownToProfitAndLoss() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE)
                .edit().putBoolean("First_business_guide", false).commit(); // the first-run guide was seen
        Activity main = mainOn(R.id.main_reports);
        View screen = main.getWindow().getDecorView();
        View tile = find(screen, main.getString(R.string.profit_loss));
        assertNotNull("Profit and loss is offered", tile);
        tile.requestRectangleOnScreen(new Rect(0, 0, tile.getWidth(), tile.getHeight()), true); // scrolls the tab to it
        int[] at = new int[2];
        tile.getLocationInWindow(at);
        Thread.sleep(600); // taps closer than half a second apart are dropped
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and the tile's centre, and they are dispatched from the
        // decor view. The touch therefore travels through the whole view hierarchy, including any
        // scroll container, as a real tap would.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a finger on the tile's middle
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + tile.getWidth() / 2f, at[1] + tile.getHeight() / 2f, 0));
        settle();
        // next returns null when the tap starts no screen, which the assertNotNull below reports
        // with its message.
        Intent started = next(main);
        assertNotNull("tapping Profit and loss opens a screen", started);
        assertEquals(ProfitLossActivity.class.getName(), started.getComponent().getClassName());
    }
}
