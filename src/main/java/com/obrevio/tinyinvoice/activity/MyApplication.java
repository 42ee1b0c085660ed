/*
 * Holds the process-wide state of the app and sets it up when the process starts. onCreate records
 * the instance first, then prepares the utilities and the locale provider, reads the status bar
 * height, builds the currency tables, creates the billing client, configures EasyHttp and
 * registers lifecycle callbacks. Those callbacks count the started screens and drop destroyed
 * screens from the four static screen lists, which finishAllActivities and its siblings close
 * together. After that, screens read and write the rest through plain fields, getters and setters:
 * the objects and lists handed from one screen to the next, the sync and account flags, and the
 * Handlers that other code posts to. Billing outcomes reach a screen only through the listener it
 * set last.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hjq.http.EasyConfig;
import com.obrevio.tinyinvoice.api.HistroySever;
import com.obrevio.tinyinvoice.api.model.RequestHandler;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.CustomerStatementDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.ShippingDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import app.db.DatabaseAccess;
import app.net.BillingAvailability;
import okhttp3.OkHttpClient;

/**
 * The application: the database, the preferences, the open screens, and the state that screens
 * hand each other (the client or business being edited, the document being drawn, the lines and
 * attachments of the document being edited) and the flags of the background sync.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate before any other setup, so getInstance returns null only while the
     * Application has not been created yet.
     */
    private static MyApplication instance;

    // Open screens, so that flows can close them together.
    public static ArrayList<Activity> activityStack = new ArrayList<>();
    /**
     * The four lists are separate groups so a flow can close one group without the others. The
     * destroy callback in onCreate removes a screen from all four, and finish() empties a list
     * after finishing its screens.
     */
    public static ArrayList<Activity> secondaryActivities = new ArrayList<>();
    public static ArrayList<Activity> pendingActivities = new ArrayList<>();
    public static ArrayList<Activity> tertiaryActivities = new ArrayList<>();

    /**
     * Pixel height of the system status bar, read once in onCreate; it stays 0 when the platform
     * has no such dimension.
     */
    public static int statusBarHeight;
    /** Side of the square a cropped logo is scaled to, and the largest side of an attached image. */
    public static int logoSize = 512;
    public static int maxImageSize = 1024;

    // Steps of the download after a login: each is set when its records are stored.
    public static boolean clientsDownloaded = true;
    public static boolean companyDetailsDownloaded = true;
    public static boolean companiesDownloaded = true;
    public static boolean invoiceFoldersDownloaded = true;
    public static boolean itemsDownloaded = true;
    public static boolean logsDownloaded = true;
    /**
     * Starts true and is not touched by the lifecycle callbacks below; startedActivityCount is the
     * counter those callbacks keep.
     */
    public static boolean isInForeground = true;
    public static boolean expensesDownloaded = true;
    /**
     * Starts true, like the download flags above, so nothing reads as idle until some code clears
     * it.
     */
    public static boolean isUploading = true;
    public static boolean invoicesDownloaded = true;

    /**
     * Plain static flags default to false; unlike the download flags they start cleared.
     */
    public static boolean askPasscodeOnResume;
    public static boolean isFirstLaunch = true;
    /** Set while a screen opens the camera or a picker, so coming back does not ask for the passcode. */
    public static boolean isLocked;
    /**
     * Set true when the billing client reports it is ready and back to false only on the
     * disconnect code -1 in initBillingClient.
     */
    public static boolean isBillingConnected;
    /** Set when the document being edited changes, so leaving asks whether to save. */
    public static boolean dataChanged;
    /** Set on sign-out: each list reloads from the database the next time it shows. */
    public static boolean refreshInvoices, refreshEstimates, refreshClients, refreshItems, refreshExpenses,
            refreshPayments, refreshReports, refreshCompanies, refreshSettings;

    // State handed between screens.
    public String[] csvHeaders;
    /**
     * Filled by loadCurrencies in onCreate: one "code - symbol - name" string per currency, sorted
     * and without duplicates.
     */
    public String[] currencyList;
    /**
     * Filled by loadCurrencies: each row is {currency string, country display name}, with rows
     * ordered by country name.
     */
    public String[][] countryCurrencies;
    /**
     * Four bundled logo resources, indexed from 0 to 3.
     */
    public int[] companyLogos = {com.obrevio.tinyinvoice.R.raw.company_logo_1, com.obrevio.tinyinvoice.R.raw.company_logo_2, com.obrevio.tinyinvoice.R.raw.company_logo_3, com.obrevio.tinyinvoice.R.raw.company_logo_4};
    /**
     * The lists from here down are shared, mutable, unsynchronized ArrayLists: any screen that
     * holds the Application sees and changes the same instance, and this class never clears them
     * itself.
     */
    public ArrayList<CompanyDetailDao> companyDetailDaos = new ArrayList<>();
    public ArrayList<CompanyDao> companies = new ArrayList<>();
    public ArrayList<InvoiceDao> invoiceDaos = new ArrayList<>();
    public ArrayList<AttachmentDao> pdfAttachmentDaos = new ArrayList<>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    public ArrayList<AttachmentDao> copyAttachments = new ArrayList<>();
    public ArrayList<AttachmentDao> pendingAttachments = new ArrayList<>();
    public ArrayList<AttachmentDao> editImages = new ArrayList<>();
    public ArrayList<AttachmentDao> tempImages = new ArrayList<>();
    public ArrayList<AttachmentDao> attachmentDaos = new ArrayList<>();
    public ArrayList<AttachmentDao> editInvoiceAttachments = new ArrayList<>();
    public ArrayList<AttachmentDao> currentAttachments = new ArrayList<>();
    public ArrayList<AttachmentDao> drawAttachments = new ArrayList<>();
    /**
     * Keyed and valued by strings; the name is used as it stands elsewhere, so renaming it means
     * renaming every caller.
     */
    public HashMap<String, String> multipleExensesImageMap = new HashMap<>();
    public ArrayList<String> selectedIds = new ArrayList<>();
    public ArrayList<String> copySelectedIds = new ArrayList<>();
    public ArrayList<MyTimeDao> timeList = new ArrayList<>();
    public ArrayList<ExpensesDao> expenseList = new ArrayList<>();
    public ArrayList<String> attachmentList = new ArrayList<>();
    public ArrayList<String> copyAttachmentList = new ArrayList<>();
    public ArrayList<LogsDao> logs = new ArrayList<>();
    public ArrayList<LogsDao> invoiceLogs = new ArrayList<>();
    public ArrayList<LogsDao> copyLogs = new ArrayList<>();
    public ArrayList<LogsDao> copyInvoiceLogs = new ArrayList<>();
    public ArrayList<LogsDao> newInvoiceLogs = new ArrayList<>();
    public ArrayList<LogsDao> editInvoiceLogs = new ArrayList<>();
    public ArrayList<LogsDao> pdfLogDaos = new ArrayList<>();
    public ArrayList<LogsDao> pendingLogs = new ArrayList<>();
    public ArrayList<LogsDao> allLogs = new ArrayList<>();
    public ArrayList<LogsDao> cachedLogs = new ArrayList<>();
    public ArrayList<LogsDao> tempLogs = new ArrayList<>();
    public ArrayList<LogsDao> logsList = new ArrayList<>();
    public ArrayList<LogsDao> currentLogs = new ArrayList<>();
    public ArrayList<LogsDao> copyLogsList = new ArrayList<>();
    public ArrayList<LogsDao> drawLogs = new ArrayList<>();
    public ArrayList<ItemsDao> items = new ArrayList<>();
    public ArrayList<ItemsDao> invoiceItems = new ArrayList<>();
    public ArrayList<ItemsDao> copyItems = new ArrayList<>();
    public ArrayList<ItemsDao> copyInvoiceItems = new ArrayList<>();
    public ArrayList<ItemsDao> itemDaos = new ArrayList<>();
    public ArrayList<ItemsDao> newInvoiceItems = new ArrayList<>();
    public ArrayList<ItemsDao> editInvoiceItems = new ArrayList<>();
    public ArrayList<ItemsDao> pendingItems = new ArrayList<>();
    public ArrayList<ItemsDao> scannedItems = new ArrayList<>();
    public ArrayList<ItemsDao> cachedItems = new ArrayList<>();
    public ArrayList<ItemsDao> itemsList = new ArrayList<>();
    public ArrayList<ItemsDao> currentItems = new ArrayList<>();
    public ArrayList<ItemsDao> copyItemsList = new ArrayList<>();
    /**
     * String-to-string maps handed between screens; a put with an existing key replaces the
     * earlier value.
     */
    public HashMap<String, String> settingsMap = new HashMap<>();
    public HashMap<String, String> editCache = new HashMap<>();
    public HashMap<String, String> editExtras = new HashMap<>();
    /**
     * These lists keep View objects in the Application, so the views stay referenced until whoever
     * filled the list removes them.
     */
    public ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
    public ArrayList<TextView> titleViews = new ArrayList<>();
    public ArrayList<TextView> subtitleViews = new ArrayList<>();
    public ArrayList<TextView> totalViews = new ArrayList<>();
    public ArrayList<TextView> labelViews = new ArrayList<>();
    public ArrayList<TextView> amountViews = new ArrayList<>();
    public ArrayList<CheckBox> checkBoxes = new ArrayList<>();

    /**
     * The single object of each kind being worked on, handed from one screen to the next; each is
     * null until a screen sets it.
     */
    private ClientDao clientDao;
    private CompanyDao companyDao;
    private DrawViewDataDao drawViewDataDao;
    private TransactionsDao transactionsDao;
    private ShippingDao shippingDao;
    private AttachmentDao attachmentDao;
    private CustomerStatementDao customerStatementDao;
    private SettingDao settings;
    private Fragment estimatesFragment;
    private Activity currentActivity;
    private Uri imageUri;
    private Uri logoUri;
    /**
     * These strings start as "" rather than null, so their getters return "" until a setter is
     * given something else.
     */
    private String addressArea = "";
    private String addressCity = "";
    private String addressCountry = "";
    private String scanCode = "";
    private String clientEmail = "";
    private String pdfMessage = "";
    private String feedbackContent = "";
    /**
     * Unlike the strings above, these two start as null and are only ever written here.
     */
    private String callNumber;
    private String deviceInfo;
    /**
     * One random id fixed for the life of the process; generateUuid, by contrast, makes a new id
     * on every call.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Zero until a sync records its time through setLastSyncTime.
     */
    private long lastSyncTime;
    private int cameraCaller;
    private int permissionType;
    private int newOrEditInvoice;
    private int selectedIndex;
    private int requestCode;
    private int selectedLogoIndex;
    private int retryCount;
    private int count;
    private int densityDpi;
    private int filterType;
    /**
     * Raised in onActivityStarted and lowered in onActivityStopped, so it is above 0 while some
     * screen of the app is visible. For example, A starts (1), A opens B so B starts (2), then A
     * stops (1); pressing home stops B (0).
     */
    private int startedActivityCount;

    // The background sync: idle and running states, and what the screens ask it for.
    private boolean syncIdle = true;
    /**
     * Idle flags start true so that the first sync or company sync is free to begin.
     */
    private boolean companySyncIdle = true;
    private boolean uploadComplete = true;
    private boolean settingUploadEnabled = true;
    private boolean syncRunning;
    /**
     * Automatic sync is on by default; setAutoSync turns it off.
     */
    private boolean autoSync = true;
    /**
     * online starts false, so isOffline() returns true until some code calls setOnline(true).
     */
    private boolean online;
    private boolean loggedIn;
    private boolean licensed;
    private boolean readOnly;
    private boolean processing;
    private boolean signingOut;
    private boolean editing;
    private boolean gridView;
    private boolean refreshPending;
    private boolean reminderAlarmsIdle = true;
    private boolean renewInvoice;
    private boolean renewEstimate;
    private boolean noteEnabled;
    private boolean tabletLayout;
    private boolean restartRequired;
    private boolean reminderScheduled;
    private boolean refreshNeeded;
    private boolean newItem;
    private boolean enoughFreeSpace;
    private boolean hasBackKey;
    private boolean hasHomeKey;
    private boolean resetPw;
    private boolean pull;
    private boolean invoiceChanged;
    private boolean shippingUpdated;
    private boolean needsStatusRefresh;
    private boolean recalculateNeeded;
    private boolean recalculateTotals;
    private boolean totalsUpdateNeeded;
    private boolean needUpdateInvoiceStatus;

    // Handlers of the screens that the sync and the main screen tell to reload.
    private Handler handler;
    /**
     * Each Handler is null until its screen registers it, so code that posts to one has to check
     * for null first.
     */
    private Handler loginDownloadHandler;
    private Handler mainActivityHandler;
    private Handler clientsTabHandler;
    private Handler itemsTabHandler;
    private Handler uploadHandler;
    private Handler emailHandler;
    private Handler timesActivityHandler;
    private Handler myBusinessHandler;
    private Handler invoicesTabHandler;
    private Handler estimatesTabHandler;
    private Handler itemHandler;
    private Handler deleteHandler;
    private Handler reportsTabHandler;
    private Handler outstandingAndOverdueHandler;
    private Handler expenseActivityHandler;
    private Handler dashboardHandler;
    private Handler homeHandler;
    private Handler settingActivityHandler;
    private Handler workerHandler;
    private Handler purchaseOrdersHandler;
    private Handler expenseHandler;
    private Handler settingHandler;

    @Override
    public void onCreate() {
        // The platform requires super.onCreate to be called before the Application does its own
        // setup.
        super.onCreate();
        // Assigned before the calls below so that any code they run can already reach the app
        // through getInstance.
        instance = this;
        app.util.AppUtils.init(this);
        // The screens' resources take the language picked in the settings.
        app.util.LocaleManager.setLocaleProvider(app.util.LanguageHelper::getSelectedLocale);
        // getIdentifier returns 0 when the framework has no dimension of that name, which the next
        // line turns into a height of 0 instead of a resource lookup failure.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        // The tables are built once per process in the default locale at that moment, so later
        // locale changes do not rebuild them here.
        loadCurrencies();
        // The client is created at start, while its listeners are read only when a callback fires;
        // a screen may therefore set its listener later and still hear the outcomes that follow.
        initBillingClient();
        // The app's server requests (api/) go through EasyHttp with these defaults.
        EasyConfig.with(new OkHttpClient()).setServer(new HistroySever()).setHandler(new RequestHandler(this)).into();
        // The callbacks below see every activity of this app; only started, stopped and destroyed
        // do any work.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
                // Paired with the decrement in onActivityStopped; see startedActivityCount for a
                // worked sequence.
                startedActivityCount++;
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
                // Removing an activity that a list does not contain is a no-op, so each destroyed
                // screen can be removed from all four lists without checking which list holds it.
                activityStack.remove(activity);
                secondaryActivities.remove(activity);
                pendingActivities.remove(activity);
                tertiaryActivities.remove(activity);
            }
        });
    }

    /**
     * The currencies the settings offer ("USD - $ - US Dollar") and each country with its
     * currency, both in the device's language.
     */
    private void loadCurrencies() {
        // The TreeSet sorts the strings and drops exact duplicates. Since each string begins with
        // the ISO code, the order is by code: "EUR - € - Euro" comes before "USD - $ - US Dollar".
        // Symbols and names follow the default locale, so the USD symbol can show as "US$" in some
        // locales.
        TreeSet<String> currencies = new TreeSet<>();
        for (Currency c : Currency.getAvailableCurrencies()) {
            currencies.add(c.getCurrencyCode() + " - " + c.getSymbol() + " - " + c.getDisplayName());
        }
        // Passing new String[0] lets toArray allocate a String[] of the right size.
        currencyList = currencies.toArray(new String[0]);
        // Keyed by the localized country name, so the map iterates in name order. If two codes
        // share a display name, the later put replaces the earlier one.
        TreeMap<String, String> countries = new TreeMap<>();
        for (String code : Locale.getISOCountries()) {
            // An empty language with only a region code, which is all that Currency.getInstance
            // needs.
            Locale locale = new Locale("", code);
            try {
                // Currency.getInstance returns null for a region that has no currency and throws
                // IllegalArgumentException for a code it does not support. The null check and the
                // catch handle these two cases, and in both the country is left out.
                Currency c = Currency.getInstance(locale);
                if (c != null) {
                    countries.put(locale.getDisplayCountry(), c.getCurrencyCode() + " - " + c.getSymbol() + " - " + c.getDisplayName());
                }
            } catch (IllegalArgumentException e) {
                // a region without a currency of its own
            }
        }
        // Row i holds the i-th country in name order, with the currency string first and the
        // country name second.
        countryCurrencies = new String[countries.size()][];
        int i = 0;
        for (String country : countries.keySet()) {
            countryCurrencies[i++] = new String[]{countries.get(country), country};
        }
    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public static MyApplication fromContext(Context context) {
        // The cast throws ClassCastException if the context's application is not a MyApplication.
        return (MyApplication) context.getApplicationContext();
    }

    public DatabaseAccess getDatabaseAccess() {
        return DatabaseAccess.getInstance(this);
    }

    public SharedPreferences getAppPreferences() {
        // Every call opens the same private preferences file named "tinyinvoice", so all callers
        // share one set of values.
        return getSharedPreferences("tinyinvoice", MODE_PRIVATE);
    }

    // ---- billing ----

    /** The subscriptions the store offers (ProductDetails), and the same from its older query. */
    public ArrayList<ProductDetails> purchaseList = new ArrayList<>();
    /**
     * Filled by other code; like purchaseList, it starts empty.
     */
    public ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
    private BillingAvailability billingClient;
    private PurchaseUpdateListener purchaseListener;
    /**
     * Only one listener of each kind is held; setting a new one replaces the old, and null means
     * callbacks are dropped.
     */
    private BillingErrorListener billingErrorListener;

    /** The screen that launched a purchase hears its outcome here. */
    public interface PurchaseUpdateListener {
        void onPurchaseUpdated(List<Purchase> purchases, BillingResult billingResult);
    }

    public interface BillingErrorListener {
        /**
         * Receives the response code together with the source value that BillingAvailability
         * passes along with it.
         */
        void onBillingError(int responseCode, int source);
    }

    public void setPurchaseListener(PurchaseUpdateListener listener) {
        // The screen that sets its listener last is the one that hears later purchase updates.
        purchaseListener = listener;
    }

    public void setBillingErrorListener(BillingErrorListener listener) {
        billingErrorListener = listener;
    }

    /**
     * The app's one billing client, made and connected on first use (from onCreate). Purchase
     * updates and errors go to the listeners the subscription screens set.
     */
    public BillingAvailability initBillingClient() {
        // The null check makes later calls return the same client instead of making a new
        // connection.
        if (billingClient == null) {
            billingClient = new BillingAvailability(this, new BillingAvailability.BillingListener() {
                @Override
                public void onBillingReady() {
                    isBillingConnected = true;
                }

                @Override
                public void onBillingError(int responseCode, int source) {
                    // -1 is the service disconnecting (see BillingAvailability.connect)
                    if (responseCode == -1) {
                        // Any other error code leaves isBillingConnected as it was and is only
                        // passed on to the listener.
                        isBillingConnected = false;
                    }
                    // The error is forwarded whether or not it was a disconnect; if no screen has
                    // set a listener, it goes no further.
                    if (billingErrorListener != null) {
                        billingErrorListener.onBillingError(responseCode, source);
                    }
                }

                @Override
                public void onPurchasesUpdated(List<Purchase> purchases, BillingResult billingResult) {
                    // With no listener set, the purchase update is dropped at this point.
                    if (purchaseListener != null) {
                        purchaseListener.onPurchaseUpdated(purchases, billingResult);
                    }
                }

                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> records) {
                }
            });
        }
        return billingClient;
    }

    /** A new id for a record. */
    public String generateUuid() {
        // A random type 4 UUID in its 36-character text form, new on every call.
        return UUID.randomUUID().toString();
    }

    public Typeface getTypeface() {
        // Plain system typefaces, with no font loaded from assets.
        return Typeface.DEFAULT;
    }

    public Typeface getTitleTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean hasNetwork() {
        // getActiveNetworkInfo returns null when there is no default network, and the null
        // ConnectivityManager case is checked as well.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // For example, no active network gives null and so false; a network that is still
        // connecting gives a non-null info whose isConnected() is false, which also gives false.
        return info != null && info.isConnected();
    }

    /** A thread for the app's network work, when one is set up; none is, so callers go without. */
    private Thread networkHelper;

    public Thread getNetworkHelper() {
        return networkHelper;
    }

    // ------------------------------------------------------------ open screens

    public Activity getCurrentActivity() {
        // Whatever a screen last passed to setCurrentActivity; null until one does.
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public int getStartedActivityCount() {
        return startedActivityCount;
    }

    private static void finish(ArrayList<Activity> activities) {
        // Iterates over a copy because finishing a screen leads the destroy callback to remove it
        // from this same list, which would break iteration over the original.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared right away, without waiting for the destroy callbacks, so the list is empty as
        // soon as this returns.
        activities.clear();
    }

    /** Closes every screen the app opened, and the current one too if asked. */
    public void finishAllActivities(boolean current) {
        // The lists are finished in a fixed order; currentActivity is finished only when asked,
        // and it may already have been finished if it is also in one of the lists.
        finish(activityStack);
        finish(secondaryActivities);
        finish(pendingActivities);
        finish(tertiaryActivities);
        if (current && currentActivity != null) {
            currentActivity.finish();
        }
    }

    public void finishSecondaryActivities() {
        // Only the secondary list is closed; the screens in the other lists stay open.
        finish(secondaryActivities);
    }

    public void finishPendingActivities() {
        finish(pendingActivities);
    }

    public void setEstimatesFragment(Fragment estimatesFragment) {
        this.estimatesFragment = estimatesFragment;
    }

    // ------------------------------------------------------------ state handed between screens

    public ClientDao getClientDao() {
        // Returns the object last passed to setClientDao, or null if none has been set.
        return clientDao;
    }

    public void setClientDao(ClientDao clientDao) {
        this.clientDao = clientDao;
    }

    public CompanyDao getCompanyDao() {
        return companyDao;
    }

    public void setCompanyDao(CompanyDao companyDao) {
        this.companyDao = companyDao;
    }

    public DrawViewDataDao getDrawViewDataDao() {
        return drawViewDataDao;
    }

    public void setDrawViewDataDao(DrawViewDataDao drawViewDataDao) {
        this.drawViewDataDao = drawViewDataDao;
    }

    public TransactionsDao getTransactionsDao() {
        return transactionsDao;
    }

    public void setTransactionsDao(TransactionsDao transactionsDao) {
        this.transactionsDao = transactionsDao;
    }

    public ShippingDao getShippingDao() {
        return shippingDao;
    }

    public void setShippingDao(ShippingDao shippingDao) {
        this.shippingDao = shippingDao;
    }

    public void setAttachmentDao(AttachmentDao attachmentDao) {
        this.attachmentDao = attachmentDao;
    }

    public CustomerStatementDao getCustomerStatementDao() {
        return customerStatementDao;
    }

    public void setCustomerStatementDao(CustomerStatementDao customerStatementDao) {
        this.customerStatementDao = customerStatementDao;
    }

    public void setSettings(SettingDao settings) {
        this.settings = settings;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }

    // The address lines of a business being added.

    public String getAddressArea() {
        return addressArea;
    }

    public void setAddressArea(String addressArea) {
        this.addressArea = addressArea;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    /** The code the barcode scanner read last. */
    public String getScanCode() {
        return scanCode;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    /** The client address that mails of the current document go to. */
    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String[] getEmailRecipients() {
        // Always a one-element array, even when no address is set: with the default clientEmail
        // the result is {""}.
        return new String[]{clientEmail};
    }

    /** What a PDF generator reports when it could not draw a document ("" if it could). */
    public String getPdfMessage() {
        // Starts as "" and keeps the last value set until it is set again.
        return pdfMessage;
    }

    public void setPdfMessage(String pdfMessage) {
        this.pdfMessage = pdfMessage;
    }

    public String getFeedbackContent() {
        return feedbackContent;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public int getCameraCaller() {
        return cameraCaller;
    }

    public void setCameraCaller(int cameraCaller) {
        this.cameraCaller = cameraCaller;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public int getNewOrEditInvoice() {
        return newOrEditInvoice;
    }

    public void setNewOrEditInvoice(int newOrEditInvoice) {
        this.newOrEditInvoice = newOrEditInvoice;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Which screen asked for the camera, a picture, a contact or a purchase. */
    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getSelectedLogoIndex() {
        return selectedLogoIndex;
    }

    public void setSelectedLogoIndex(int selectedLogoIndex) {
        this.selectedLogoIndex = selectedLogoIndex;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** How many times the app has been opened. */
    public int getCount() {
        // 0 until setCount is called; this class never increments it.
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public int getFilterType() {
        return filterType;
    }

    // ------------------------------------------------------------ sync and account flags

    public boolean isSyncIdle() {
        return syncIdle;
    }

    public void setSyncIdle(boolean syncIdle) {
        this.syncIdle = syncIdle;
    }

    public boolean isCompanySyncIdle() {
        return companySyncIdle;
    }

    public void setCompanySyncIdle(boolean companySyncIdle) {
        this.companySyncIdle = companySyncIdle;
    }

    /** No download or upload is under way, so a pull to refresh may start one. */
    public boolean isUploadComplete() {
        return uploadComplete;
    }

    public void setUploadComplete(boolean uploadComplete) {
        this.uploadComplete = uploadComplete;
    }

    public boolean isSettingUploadEnabled() {
        return settingUploadEnabled;
    }

    public boolean isSyncRunning() {
        return syncRunning;
    }

    public void setSyncRunning(boolean syncRunning) {
        this.syncRunning = syncRunning;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public void setAutoSync(Boolean autoSync) {
        // Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed
        // into the primitive field.
        this.autoSync = autoSync;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isOffline() {
        // Always the opposite of isOnline.
        return !online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Starts false, so the app counts as unlicensed until setLicensed(true).
     */
    public boolean isLicensed() {
        return licensed;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public boolean isSigningOut() {
        return signingOut;
    }

    public void setSigningOut(boolean signingOut) {
        this.signingOut = signingOut;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isGridView() {
        return gridView;
    }

    public void setGridView(boolean gridView) {
        this.gridView = gridView;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    /** Off while the due-date reminders are being set or cleared. */
    public void setReminderAlarmsIdle(boolean reminderAlarmsIdle) {
        this.reminderAlarmsIdle = reminderAlarmsIdle;
    }

    // After a change of business each list reloads once: invoices, estimates, clients, items, trash.

    public boolean isRenewInvoice() {
        // These reload flags start false and are only changed through their setters.
        return renewInvoice;
    }

    public void setRenewInvoice(boolean renewInvoice) {
        this.renewInvoice = renewInvoice;
    }

    public boolean isRenewEstimate() {
        return renewEstimate;
    }

    public void setRenewEstimate(boolean renewEstimate) {
        this.renewEstimate = renewEstimate;
    }

    public void setNoteEnabled(boolean noteEnabled) {
        this.noteEnabled = noteEnabled;
    }

    public void setTabletLayout(boolean tabletLayout) {
        this.tabletLayout = tabletLayout;
    }

    public void setRestartRequired(boolean restartRequired) {
        this.restartRequired = restartRequired;
    }

    public void setReminderScheduled(boolean reminderScheduled) {
        this.reminderScheduled = reminderScheduled;
    }

    public void setRefreshNeeded(boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }

    public void setNewItem(boolean newItem) {
        this.newItem = newItem;
    }

    public void setEnoughFreeSpace(boolean enoughFreeSpace) {
        this.enoughFreeSpace = enoughFreeSpace;
    }

    public void setHasBackKey(boolean hasBackKey) {
        this.hasBackKey = hasBackKey;
    }

    public void setHasHomeKey(boolean hasHomeKey) {
        this.hasHomeKey = hasHomeKey;
    }

    public boolean isResetPw() {
        return resetPw;
    }

    public void setResetPw(boolean resetPw) {
        this.resetPw = resetPw;
    }

    public boolean isPull() {
        return pull;
    }

    public void setPull(boolean pull) {
        this.pull = pull;
    }

    public boolean isInvoiceChanged() {
        return invoiceChanged;
    }

    public void setInvoiceChanged(boolean invoiceChanged) {
        this.invoiceChanged = invoiceChanged;
    }

    public boolean isShippingUpdated() {
        return shippingUpdated;
    }

    public void setShippingUpdated(boolean shippingUpdated) {
        this.shippingUpdated = shippingUpdated;
    }

    /**
     * Named without the "is" prefix, unlike the other flag getters.
     */
    public boolean needsStatusRefresh() {
        return needsStatusRefresh;
    }

    public void setNeedsStatusRefresh(boolean needsStatusRefresh) {
        this.needsStatusRefresh = needsStatusRefresh;
    }

    public boolean isRecalculateNeeded() {
        return recalculateNeeded;
    }

    public void setRecalculateNeeded(boolean recalculateNeeded) {
        this.recalculateNeeded = recalculateNeeded;
    }

    public boolean isRecalculateTotals() {
        return recalculateTotals;
    }

    public void setRecalculateTotals(boolean recalculateTotals) {
        this.recalculateTotals = recalculateTotals;
    }

    public boolean isTotalsUpdateNeeded() {
        return totalsUpdateNeeded;
    }

    public void setTotalsUpdateNeeded(boolean totalsUpdateNeeded) {
        this.totalsUpdateNeeded = totalsUpdateNeeded;
    }

    public boolean isNeedUpdateInvoiceStatus() {
        return needUpdateInvoiceStatus;
    }

    public void setNeedUpdateInvoiceStatus(boolean needUpdateInvoiceStatus) {
        this.needUpdateInvoiceStatus = needUpdateInvoiceStatus;
    }

    // ------------------------------------------------------------ handlers

    public Handler getHandler() {
        // A general Handler with no fixed screen; null until setHandler is called.
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getLoginDownloadHandler() {
        return loginDownloadHandler;
    }

    public void setLoginDownloadHandler(Handler loginDownloadHandler) {
        this.loginDownloadHandler = loginDownloadHandler;
    }

    public Handler getMainActivityHandler() {
        return mainActivityHandler;
    }

    public void setMainActivityHandler(Handler mainActivityHandler) {
        this.mainActivityHandler = mainActivityHandler;
    }

    public Handler getClientsTabHandler() {
        return clientsTabHandler;
    }

    public void setClientsTabHandler(Handler clientsTabHandler) {
        this.clientsTabHandler = clientsTabHandler;
    }

    public Handler getItemsTabHandler() {
        return itemsTabHandler;
    }

    public void setItemsTabHandler(Handler itemsTabHandler) {
        this.itemsTabHandler = itemsTabHandler;
    }

    public Handler getUploadHandler() {
        return uploadHandler;
    }

    public void setUploadHandler(Handler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public Handler getEmailHandler() {
        return emailHandler;
    }

    public void setEmailHandler(Handler emailHandler) {
        this.emailHandler = emailHandler;
    }

    public Handler getTimesActivityHandler() {
        return timesActivityHandler;
    }

    public void setTimesActivityHandler(Handler timesActivityHandler) {
        this.timesActivityHandler = timesActivityHandler;
    }

    public Handler getMyBusinessHandler() {
        return myBusinessHandler;
    }

    public void setMyBusinessHandler(Handler myBusinessHandler) {
        this.myBusinessHandler = myBusinessHandler;
    }

    public Handler getInvoicesTabHandler() {
        return invoicesTabHandler;
    }

    public void setInvoicesTabHandler(Handler invoicesTabHandler) {
        this.invoicesTabHandler = invoicesTabHandler;
    }

    public Handler getEstimatesTabHandler() {
        return estimatesTabHandler;
    }

    public void setEstimatesTabHandler(Handler estimatesTabHandler) {
        this.estimatesTabHandler = estimatesTabHandler;
    }

    public Handler getItemHandler() {
        return itemHandler;
    }

    public void setItemHandler(Handler itemHandler) {
        this.itemHandler = itemHandler;
    }

    public Handler getDeleteHandler() {
        return deleteHandler;
    }

    public void setDeleteHandler(Handler deleteHandler) {
        this.deleteHandler = deleteHandler;
    }

    public Handler getReportsTabHandler() {
        return reportsTabHandler;
    }

    public void setReportsTabHandler(Handler reportsTabHandler) {
        this.reportsTabHandler = reportsTabHandler;
    }

    public Handler getOutstandingAndOverdueHandler() {
        return outstandingAndOverdueHandler;
    }

    public void setOutstandingAndOverdueHandler(Handler outstandingAndOverdueHandler) {
        this.outstandingAndOverdueHandler = outstandingAndOverdueHandler;
    }

    public Handler getExpenseActivityHandler() {
        return expenseActivityHandler;
    }

    public void setExpenseActivityHandler(Handler expenseActivityHandler) {
        this.expenseActivityHandler = expenseActivityHandler;
    }

    public Handler getDashboardHandler() {
        return dashboardHandler;
    }

    public void setDashboardHandler(Handler dashboardHandler) {
        this.dashboardHandler = dashboardHandler;
    }

    public void setHomeHandler(Handler homeHandler) {
        this.homeHandler = homeHandler;
    }

    public Handler getSettingActivityHandler() {
        return settingActivityHandler;
    }

    public void setSettingActivityHandler(Handler settingActivityHandler) {
        this.settingActivityHandler = settingActivityHandler;
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    public void setPurchaseOrdersHandler(Handler purchaseOrdersHandler) {
        this.purchaseOrdersHandler = purchaseOrdersHandler;
    }

    public void setExpenseHandler(Handler expenseHandler) {
        this.expenseHandler = expenseHandler;
    }

    public void setSettingHandler(Handler settingHandler) {
        this.settingHandler = settingHandler;
    }
    public BaseActivity getBaseActivity() {
        // A null currentActivity casts to null; a current screen that is not a BaseActivity makes
        // this throw ClassCastException.
        return (BaseActivity) currentActivity;
    }
}
