/*
 * Runs the screen shown after login: it displays download progress, merges local records into the
 * signed-in account, and then closes itself along with the earlier login screens. onResume posts
 * message 200, which resets the bar and calls loadUserData; that method rewrites per-user
 * preferences, clears the static download flags on MyApplication and calls completeLogin to start
 * the settings sync. Stage messages 0 to 6 and the check message 100 arrive through the handler
 * that onCreate registers with the application. Each stage jumps the bar forward and starts
 * animateProgress, whose thread creeps toward the next stage by posting 105. Message 100 runs
 * saveDownloadedData once every flag is set, which ends in 103 (finish the login and move on); 102
 * and 104 abort.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.util.ArrayList;

import app.util.SyncManager;
import app.util.InvoiceFiles;
import app.util.AppLog;
import app.util.DateFormatter;
import app.util.InvoiceHelper;
import app.util.AppUtils;

import app.net.SubscriptionManager;

/**
 * The activity is its own handler callback, so every stage, progress and completion message runs
 * in handleMessage on the handler's looper thread, one at a time and in the order it was posted.
 */
public class LogInDownDataActivity extends BaseActivity implements Handler.Callback {

    private LogInDownDataActivity activity;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView messageText;
    private MyApplication app;
    /**
     * All flags and user data live in the private "tinyinvoice" preferences file. Most writes go
     * through the single editor below and only take effect at the next commit.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Bound to the looper that is current when the activity is constructed, which is the main
     * thread. Values that workerThread posts as 105 are therefore applied on the thread that may
     * touch the views.
     */
    private Handler handler = new Handler(Looper.myLooper(), this);
    private DatabaseAccess database;
    /**
     * True from completeLogin until 103, 102 or 104. onResume checks it so that resuming the
     * screen does not start a second load.
     */
    private boolean isDownloading = false;
    private Context context;
    /**
     * Snapshot of the guest's local records. loadUserData fills it only when loginSource is 1 and
     * the stored user is the not-registered placeholder; saveDownloadedData then stamps the
     * signed-in username on these records. For other sources the lists stay empty and the loops
     * over them do nothing.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    private ArrayList<ClientDao> clients = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();
    private ArrayList<ExpenseCategoryDao> expenseCategories = new ArrayList<>();
    private ArrayList<MyTimeDao> myTimes = new ArrayList<>();
    private ArrayList<InvoiceFolderDao> invoiceFolders = new ArrayList<>();
    /**
     * Companies read from the database in saveDownloadedData, after the download, and sorted by
     * access date to pick the default company. Unlike companies, this list is not the guest
     * snapshot.
     */
    private ArrayList<CompanyDao> companyRecords = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<>();
    private ArrayList<CompanyDetailDao> companyDetailList = new ArrayList<>();
    private ArrayList<CompanyAddressDetailDao> companyAddresses = new ArrayList<>();

    /**
     * Set in loadUserData to whether the signed-in username was newly appended to the stored
     * USERNAME list.
     */
    private boolean isNewUserAdded = false;
    /**
     * Read from the intent extra; a missing extra gives 0. 1 merges guest data, 2 clears most
     * preferences and picks the next screen, 3 stops both the back-key block and the automatic
     * load, and 4 runs a forced sync that skips the preference rewrite.
     */
    private int loginSource = 0;

    /**
     * Created lazily from the helper, either for a guest in loadUserData or in saveTransactionInfo
     * when the account has no stored transaction.
     */
    private TransactionsDao transactionsDao;
    /**
     * The one animation thread currently tracked. Each stage message interrupts it before starting
     * a new one, so only one thread normally posts 105 values.
     */
    private Thread workerThread;

    /**
     * Called from message 100 once every download flag is set. The transaction state is refreshed
     * first. Only loginSource 1 then merges the guest snapshot into the account; every other
     * source goes straight to 103. With loginSource 1 and no Parse user signed in, no message is
     * sent and the screen stays as it is.
     */
    private void saveDownloadedData() {
        saveTransactionInfo();
        if(loginSource == 1){
            companyRecords.clear();
            // This read happens after the download has written its rows and before the guest
            // companies in companies are deleted below.
            companyRecords.addAll(database.getCompanies());
            companyDetailList.clear();
            companyDetailList.addAll(database.getAllCompanyDetails());
            if (ParseUser.getCurrentUser() != null) {
                // When at least one company exists, the guest companies are removed, and the
                // guest's invoices, items, expenses, times and folders move into the account's
                // default company. Otherwise the guest companies are kept and only get the new
                // username.
                if (companyRecords.size() >= 1) {
                    // List.sort is available from API 24; older versions fall back to the helper's
                    // sort by access date.
                    if (Build.VERSION.SDK_INT >= 24) {
                        companyRecords.sort(InvoiceHelper.getInstance().getAccessDateComparator());
                    } else {
                        InvoiceHelper.getInstance().sortByAccessDate(companyRecords);
                    }
                    for (int i = 0; i < companies.size(); i++) {
                        CompanyDao company3 = companies.get(i);
                        database.deleteCompany(company3);
                    }
                    // The default is the first record whose isActiveBusiness parses to 1, or index
                    // 0 (the first in access-date order) if none does. For values null, "0", "1"
                    // the loop stops at index 2. A non-empty value that is not a number makes
                    // parseInt throw.
                    int default_company_position = 0;
                    for (int i = 0; i < companyRecords.size(); i++) {
                        if (companyRecords.get(i).getIsActiveBusiness() != null && companyRecords.get(i).getIsActiveBusiness().length() > 0 && Integer.parseInt(companyRecords.get(i).getIsActiveBusiness()) == 1) {
                            default_company_position = i;
                            break;
                        }
                    }
                    // A company without an id gets a fresh UUID. The update call receives the new
                    // id together with the old null or empty one, and the new id becomes the
                    // default.
                    String default_DBID = companyRecords.get(default_company_position).getCompanyDBID();
                    if (default_DBID == null || "".equals(default_DBID)) {
                        CompanyDao company2 = new CompanyDao();
                        company2.setCompanyDBID(app.generateUuid());
                        database.updateCompanyDbIdAndTag(company2, default_DBID);
                        default_DBID = company2.getCompanyDBID();
                    }
                    // Put into the editor now but committed only together with the name, contact
                    // and active flag below.
                    preferencesEditor.putString("currentCompany_DBID", default_DBID);

                    String default_CompanyName = companyRecords.get(default_company_position).getCompanyName();
                    if (default_CompanyName != null) {
                        preferencesEditor.putString("currentCompany_Name", default_CompanyName);
                    }
                    String default_ContactName = companyRecords.get(default_company_position).getCompanyContactName();
                    if (default_ContactName != null) {
                        preferencesEditor.putString("currentContact_Name", default_ContactName);
                    }
                    // isActiveBusiness is checked for null and empty here, so parseInt only sees a
                    // non-empty value.
                    int is_active = 0;
                    if (companyRecords.get(default_company_position).getIsActiveBusiness() != null && companyRecords.get(default_company_position).getIsActiveBusiness().length() > 0) {
                        is_active = Integer.parseInt(companyRecords.get(default_company_position).getIsActiveBusiness());
                    }
                    preferencesEditor.putInt("isActiveBusiness", is_active);
                    preferencesEditor.commit();
                    // Invoices, items, expenses, times and folders get both the username and the
                    // default company id. Clients, logs, pay histories and expense categories only
                    // get the username.
                    for (int i = 0; i < invoices.size(); i++) {
                        invoices.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        invoices.get(i).setInCompanys(default_DBID);
                        database.updateInvoiceCompany(invoices.get(i));
                    }
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        items.get(i).setInCompanys(default_DBID);
                        database.updateItem(items.get(i));
                    }
                    for (int i = 0; i < clients.size(); i++) {
                        clients.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateClient(clients.get(i));
                    }
                    for (int i = 0; i < logs.size(); i++) {
                        logs.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateLog(logs.get(i));
                    }
                    for (int i = 0; i < payHistories.size(); i++) {
                        payHistories.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updatePayHistory(payHistories.get(i));
                    }
                    for (int i = 0; i < expenses.size(); i++) {
                        expenses.get(i).setInCompanys(default_DBID);
                        expenses.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateExpense(expenses.get(i));
                    }
                    for (int i = 0; i < myTimes.size(); i++) {
                        myTimes.get(i).setInCompanys(default_DBID);
                        myTimes.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateTime(myTimes.get(i));
                    }
                    for (int i = 0; i < invoiceFolders.size(); i++) {
                        invoiceFolders.get(i).setWhichCompany(default_DBID);
                        invoiceFolders.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateInvoiceFolder(invoiceFolders.get(i));
                    }

                    for(int i = 0 ; i <expenseCategories.size();i++){
                        expenseCategories.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateExpenseCategory(expenseCategories.get(i));
                    }


                } else {
                    // No company is stored: guest companies, company details and addresses keep
                    // their ids and only get the signed-in username. The two detail lists are
                    // touched only in this branch.
                    for (int i = 0; i < companies.size(); i++) {
                        companies.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateCompany(companies.get(i));
                    }
                    for (int i = 0; i < invoices.size(); i++) {
                        invoices.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateInvoice(invoices.get(i));
                    }
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateItem(items.get(i));
                    }
                    for (int i = 0; i < companyDetails.size(); i++) {
                        companyDetails.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateCompanyDetail(companyDetails.get(i));
                    }
                    for (int i = 0; i < companyAddresses.size(); i++) {
                        companyAddresses.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateAddressDetail(companyAddresses.get(i));
                    }
                    for (int i = 0; i < clients.size(); i++) {
                        clients.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateClient(clients.get(i));
                    }
                    for (int i = 0; i < logs.size(); i++) {
                        logs.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateLog(logs.get(i));
                    }
                    for (int i = 0; i < payHistories.size(); i++) {
                        payHistories.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updatePayHistory(payHistories.get(i));
                    }
                    for (int i = 0; i < expenses.size(); i++) {
                        expenses.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateExpense(expenses.get(i));
                    }

                    for (int i = 0; i < expenseCategories.size(); i++) {
                        expenseCategories.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateExpenseCategory(expenseCategories.get(i));
                    }

                    for (int i = 0; i < myTimes.size(); i++) {
                        myTimes.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateTime(myTimes.get(i));
                    }
                    for (int i = 0; i < invoiceFolders.size(); i++) {
                        invoiceFolders.get(i).setUsername(ParseUser.getCurrentUser().getUsername());
                        database.updateInvoiceFolder(invoiceFolders.get(i));
                    }
                }
                // Runs after either branch. Settings are looked up for the company id now in
                // preferences; in the no-company branch that is the value kept from before login.
                // A missing setting row or label row is created with defaults.
                SyncManager.startSyncIfAllowed(app, preferences);
                SettingDao setting = database.getSettingByCompanyId(preferences.getString("currentCompany_DBID", ""));
                if (setting != null) {
                    AppUtils.applySettings(preferences, setting, app);
                    LabelsDao label = database.getLabelBySettingId(setting.getSettingID());
                    if (label != null) {
                        AppUtils.applyLabels(preferences, label);
                    } else {
                        AppUtils.createDefaultLabel(preferences, activity, app, setting.getSettingID());
                    }
                } else {
                    AppUtils.createDefaultSettings(preferences, activity, app);
                }
                // The static copies are refreshed only after settings are applied, so they reflect
                // the chosen company. They default to USD, 1 and 1 when the keys are absent.
                AppUtils.currencyCode = preferences.getString("currencyCode", "USD");
                AppUtils.useCurrencySymbol = preferences.getInt("isUseCurrencySymbol", 1);
                AppUtils.placedBeforehand = preferences.getInt("isPlacedBeforehand", 1);

                handler.sendEmptyMessage(103);
            }
        } else{
            handler.sendEmptyMessage(103);
        }

    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        percentText = (TextView) findViewById(R.id.loginseek);
        messageText = (TextView) findViewById(R.id.loading_filedtext);
        // Progress is kept in percent, matching the text beside the bar. No stage or animation
        // goes past 99, so 100 appears only in 103.
        progressBar.setMax(100);
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 拦截触摸事件，防止拖动
            }
        });

        messageText.setText(activity.getResources().getString(R.string.textview_downloadingsetting));
        progressBar.setProgress(0);
        percentText.setText("0%");

    }

    /**
     * Reached at the end of every loadUserData path that does not abort. Storage directories are
     * created only when external storage is present; otherwise a toast is shown and login goes on.
     * Setting isDownloading here stops onResume from posting another 200.
     */
    private void completeLogin() {
        if(AppUtils.isSdCardAvailable()){
            prepareStorage();
        }else{
            Toast.makeText(context, activity.getResources().getString(R.string.textview_toastnosdcard), Toast.LENGTH_SHORT).show();
        }

        isDownloading = true;
        // The key is the stored current username, so this resets a per-user long to 0.
        // loadUserData has just set that name to the Parse username, except for loginSource 4,
        // which skips that step.
        preferencesEditor.putLong(preferences.getString( "currentUserName", "" ),0);
        preferencesEditor.commit();

        // SYNCTIME is committed before the settings sync starts, so the value is already stored
        // when startSettingsSync runs.
        preferencesEditor.putLong("SYNCTIME",System.currentTimeMillis());
        preferencesEditor.commit();

        SyncManager.startSettingsSync(preferences,app);

    }

    private void prepareStorage() {
        InvoiceFiles.createAppDirectories(app);
    }


    /**
     * Copies the first stored transaction of the signed-in user into preferences. When there is
     * none, a transaction is created (or the one made in loadUserData is reused), inserted locally
     * and uploaded. Does nothing when no Parse user is signed in.
     */
    private void saveTransactionInfo() {

        if (ParseUser.getCurrentUser() != null) {
            ArrayList<TransactionsDao> trans_servers = new ArrayList<>();
            trans_servers.clear();
            trans_servers.addAll(database.getTransactionsByUser(ParseUser.getCurrentUser().getUsername()));
            // Only index 0 is used, and only when the query returned a non-null first entry.
            if (trans_servers.size() != 0 && trans_servers.get(0) != null) {
                int type = trans_servers.get(0).getLoyaltyLevel();
                preferencesEditor.putInt("transactionsType", type);
                long date_today;
                date_today = System.currentTimeMillis();
                long expiredate;
                String expire_date = trans_servers.get(0).getExpireDate();
                DateFormatter dateFormatter = DateFormatter.getInstance();
                // The expiry string is parsed to epoch milliseconds and compared with the current
                // time.
                long exdate = dateFormatter.parseDateTimeMillis(expire_date);
                expiredate = exdate;
                preferencesEditor.putLong("expiredate", expiredate).commit();
                // isexpire is stored as false once the current time has reached the expiry time,
                // and true while the expiry is still ahead. For example, an expiry one day away
                // gives true.
                if (date_today >= expiredate) {
                    preferencesEditor.putBoolean("isexpire", false).commit();
                } else {
                    preferencesEditor.putBoolean("isexpire", true).commit();

                }
                // A null balance or null loyalty days are stored as 0 rather than left unset.
                if (trans_servers.get(0).getBalanceRemain() != null) {
                    int exchange = trans_servers.get(0).getBalanceRemain();
                    preferencesEditor.putInt("BalanceRemainType", exchange).commit();
                } else {
                    preferencesEditor.putInt("BalanceRemainType", 0).commit();
                }

                if (trans_servers.get(0).getLoyaltyDays() != null) {
                    int loyaltydays = trans_servers.get(0).getLoyaltyDays();
                    preferencesEditor.putInt("LoyaltyDays", loyaltydays).commit();
                } else {
                    preferencesEditor.putInt("LoyaltyDays", 0).commit();
                }
                preferencesEditor.commit();
            } else {
                // The transaction made in loadUserData for a guest is reused here; otherwise one
                // is fetched or created now.
                if (transactionsDao == null) {
                    transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(app);
                }
                app.getDatabaseAccess().insertTransaction(transactionsDao);
                SyncManager.uploadTransactions(app,transactionsDao);
            }
        }
    }

    /**
     * Every close path, including activity.finish in 103 and 104, runs through this override, so
     * the helper's transition is applied after each close.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Always returns true, marking every message as handled, including codes that match no case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                // Interrupting wakes the old thread from its sleep so it leaves its loop. A thread
                // caught between sleeps keeps the flag and exits at its next sleep or when it
                // reaches its end. The field is then cleared and animateProgress installs the new
                // thread.
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(0);
                percentText.setText("0%");
                // The animation starts before loadUserData, but loadUserData runs on this same
                // thread. The posted 105 updates are therefore only drawn after it returns.
                animateProgress(0, 5);
                loadUserData();
                break;

            // Each stage shows its label, stops the current animation, jumps the bar to its start
            // and animates toward the next stage's start: 0 goes 5 to 15, 1 goes 15 to 20, 2 goes
            // 20 to 45, 3 goes 45 to 55, 4 goes 55 to 65, 5 goes 65 to 95, 6 goes 95 to 99.
            case 0:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadingsetting));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(5);
                percentText.setText("5%");
                animateProgress(5, 15);
                break;
            case 1:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadingclient));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(15);
                percentText.setText("15%");
                animateProgress(15, 20);
                break;
            case 2:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadingcompany));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(20);
                percentText.setText("20%");
                animateProgress(20, 45);
                break;
            case 3:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadingitems));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(45);
                percentText.setText("45%");
                animateProgress(45, 55);
                break;
            case 4:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadingitems));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(55);
                percentText.setText("55%");
                animateProgress(55, 65);
                break;
            case 5:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadinginvoice));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(65);
                percentText.setText("65%");
                animateProgress(65, 95);
                break;
            case 6:
                messageText.setText(activity.getResources().getString(R.string.textview_downloadinginvoice));
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                progressBar.setProgress(95);
                percentText.setText("95%");
                animateProgress(95, 99);
                break;

            // Runs saveDownloadedData only when all ten static flags are true, including
            // isInForeground and isUploading. loadUserData set every one of them to false, so each
            // must be set again during this download. Any flag still false aborts through 102.
            case 100:
                if(MyApplication.clientsDownloaded && MyApplication.companyDetailsDownloaded && MyApplication.companiesDownloaded
                    && MyApplication.invoiceFoldersDownloaded && MyApplication.itemsDownloaded && MyApplication.logsDownloaded
                        && MyApplication.isInForeground && MyApplication.expensesDownloaded && MyApplication.isUploading
                            && MyApplication.invoicesDownloaded){
                    saveDownloadedData();
                }else{
                    handler.sendEmptyMessage(102);
                }
                break;
            case 105:
                // msg.obj carries a boxed Integer from animateProgress; the cast unboxes it.
                int progressValue = (int) msg.obj;
                progressBar.setProgress(progressValue);
                percentText.setText(progressValue + "%");
                break;

            // Completion: stores login state and the version in preferences, then moves to the
            // next screen and closes the login screens. Needs a signed-in Parse user, because its
            // username is read for Crashlytics below.
            case 103:
                SubscriptionManager.getInstance().queryPurchaseHistory(app,LogInDownDataActivity.this,null);
                isDownloading = false;
                progressBar.setProgress(100);
                percentText.setText("100%");
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                // All preference writes in this case are committed once, further down.
                float currentversion = AppUtils.getVersionCode(activity);
                preferencesEditor.putFloat("VersionCode",currentversion);
                preferencesEditor.putBoolean("islogin",true);
                preferencesEditor.putBoolean("is_showLogo",true);
                // Crashlytics reports are tagged with this username from here on.
                FirebaseCrashlytics.getInstance().setUserId(ParseUser.getCurrentUser().getUsername());
                if (loginSource == 4){
                    SyncManager.applyCurrentCompanySettings(app,preferences);
                }
                // olduser_or_newuser records whether the helper reports the account as upgradable:
                // 1 if so, 0 otherwise.
                if(InvoiceHelper.getInstance().isLoyaltyUpgradable(app)){
                    preferencesEditor.putInt("olduser_or_newuser",1);
                }else{
                    preferencesEditor.putInt("olduser_or_newuser",0);
                }
                preferencesEditor.commit();
                AppLog.logDebug("66666666");
                // Only loginSource 2 starts a next screen. A stored PASSWORD of exactly 4
                // characters leads to the password screen. Anything else (empty, null or another
                // length) leads to the main screen with the logo extra.
                if (loginSource == 2) {

                    String password = preferences.getString("PASSWORD", "");
                    if (password != null && password.length() == 4) {
                        mapp.setOnline(true);
                        startActivity(new Intent(activity, PasswordLoginActivity.class));
                    } else {
                        Intent intent = new Intent(activity, Main_Activity.class);
                        intent.putExtra("logo", true);
                        startActivity(intent);
                    }
                }
                // Earlier login screens are closed through their static instances when those still
                // exist, so going back after login does not return to them.
                if (LoginAndSignUpMainActivity.getInstance() != null) {

                    AppLog.logDebug("1031031031031032222222");
                    LoginAndSignUpMainActivity.getInstance().finish();
                }
                if (AccountActivity.getInstance() != null) {
                    AppLog.logDebug("103103103103103444444");
                    AccountActivity.getInstance().finish();
                }
                if (LogIn_Activity.getInstance() != null) {
                    AppLog.logDebug("103103103103103333333");
                    LogIn_Activity.getInstance().finish();
                }
                // The handler is removed from the application before finishing, so no stage
                // message reaches this closing activity that way.
                app.setLoginDownloadHandler(null);
                activity.finish();
                break;
            // Abort path: stops the animation and the sync executors, marks sync as idle, forwards
            // 102 to the application's worker handler if one is set, and closes. It is sent when a
            // download flag is missing at 100 or when no Parse user is signed in.
            case 102:
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                AppLog.logDebug("102102102102");
                // Executors are stopped before the worker handler is told about the abort.
                SyncManager.forceStopExecutors();
                isDownloading = false;
                app.setSyncIdle(true);
                if(app.getWorkerHandler()!=null){
                    AppLog.logDebug("sendEmptyMessage:" + msg.obj);
                    app.getWorkerHandler().sendEmptyMessage(102);
                }
                finish();
                break;
            // Same as 102, except that 104 is what gets forwarded to the worker handler.
            case 104:
                if (workerThread != null && !workerThread.isInterrupted()) {
                    workerThread.interrupt();
                }
                workerThread = null;
                AppLog.logDebug("104104104104104");
                SyncManager.forceStopExecutors();
                isDownloading = false;
                app.setSyncIdle(true);
                if(app.getWorkerHandler()!=null){
                    app.getWorkerHandler().sendEmptyMessage(104);
                }
                activity.finish();
                break;

        }
        return true;
    }

    /**
     * Prepares local state for the signed-in user, then calls completeLogin. loginSource 4 only
     * resets the download flags and starts a forced sync. Every other source may snapshot guest
     * data, rewrite preferences for a newly seen username, delete stale data for a recreated
     * account and bump the per-user counter.
     */
    protected void loadUserData() {
        AppLog.logDebug("user22222:loadingData:"+loginSource);
        if (loginSource == 4 ) {
            MyApplication.clientsDownloaded = false;
            MyApplication.itemsDownloaded = false;
            MyApplication.logsDownloaded = false;
            MyApplication.companiesDownloaded = false;
            MyApplication.companyDetailsDownloaded = false;
            MyApplication.invoicesDownloaded = false;
            MyApplication.isInForeground = false;
            MyApplication.expensesDownloaded = false;
            MyApplication.isUploading = false;
            MyApplication.invoiceFoldersDownloaded = false;
            SyncManager.startForcedSync(app,preferences);
            completeLogin();
        } else {
            // Guest data is snapshotted only for loginSource 1 while the stored user is the
            // placeholder name. The guest's company id is also kept under iscurrentCompany_DBID.
            if (loginSource == 1 && "not_registered_users".equals(preferences.getString( "currentUserName", "" ))) {
                transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(app);
                companies.clear();
                invoices.clear();
                items.clear();
                companyDetails.clear();
                companyAddresses.clear();
                clients.clear();
                logs.clear();
                payHistories.clear();
                expenses.clear();
                myTimes.clear();
                invoiceFolders.clear();
                expenseCategories.clear();
                companies.addAll(database.getCompanies());
                invoices.addAll(database.getAllInvoices());
                items.addAll(database.getAllItems());
                companyDetails.addAll(database.getAllCompanyDetails());
                // Addresses and logs come from the unsynced queries; the other types take every
                // stored row.
                companyAddresses.addAll(database.getUnsyncedAddressDetails());
                clients.addAll(database.getAllClients());
                logs.addAll(database.getUnsyncedLogs());
                payHistories.addAll(database.getAllPayHistory());
                expenses.addAll(database.getExpenses());
                expenseCategories.addAll(database.getExpenseCategories());
                myTimes.addAll(database.getTimes());
                invoiceFolders.addAll(database.getInvoiceFolders());
                preferencesEditor.putString("iscurrentCompany_DBID", preferences.getString( "currentCompany_DBID", "" ));
                preferencesEditor.commit();
            }
            // The app is marked logged in before the Parse user is checked. With no user, the load
            // aborts through 102.
            app.setLoggedIn(true);
            if (ParseUser.getCurrentUser() == null) {
                handler.sendEmptyMessage(102);

                return;
            }

            // Add_Business_Count is committed only by a later commit in this method.
            preferencesEditor.putInt("Add_Business_Count", 1);
            // USERNAME is a comma-joined list of the names seen so far, checked by substring. With
            // "user12," stored, user1 counts as already present and takes the else branch.
            if (!preferences.getString( "USERNAME", "" ).contains(ParseUser.getCurrentUser().getUsername())) {
                // Committed first, so the read just below returns the list that includes the new
                // name.
                preferencesEditor.putString("USERNAME",preferences.getString( "USERNAME", "") + ParseUser.getCurrentUser().getUsername() + ",");
                preferencesEditor.commit();
                String USERNAME = preferences.getString( "USERNAME", "" );
                String DefaultDBID = preferences.getString( "currentCompany_DBID", "" );
                String DefaultCompanyName = preferences.getString( "currentCompany_Name", "" );

                String DefaultContactName = preferences.getString( "currentContact_Name", "" );

                long New_User = preferences.getLong( "1_NewUser", 1L);
                int lan = preferences.getInt( "language_select", 0);
                int leffirstsendinvoice = preferences.getInt( "skipfirstsendinvoice", 0);
                int firstsendinvoice = preferences.getInt( "firstsendinvoice", 0);
                boolean checkstate_payrate;
                checkstate_payrate = preferences.getBoolean( "payrate", true);
                // Defaults apply when a key is absent; for example, VersionCode then reads 36.
                float versionCode = preferences.getFloat( "VersionCode", 36);
                float oldversionCode =preferences.getFloat( "OldVersionCode", 36);
                long signup=preferences.getLong( "SignUp_count", 0);

                String oldversionName =preferences.getString( "OldVersionName", "5.1");
                int New_ISSHOWRATE_NUMBER = preferences.getInt( "New_ISSHOWRATE_NUMBER", 1);
                boolean isclickreminder = preferences.getBoolean("ISCLICKREMINDERMELATER", false);
                long cilckreminder = preferences.getLong("CLICKREMINDERMELATERTIME", 0);
                int count = preferences.getInt("count", 1);
                boolean isFirstInvoiceRate= preferences.getBoolean("First_Invoice_Rate",true);

                boolean is_new_user_subscription = false;
                boolean init_multi_select = false;
                boolean multiSelect_guide = false;
                // Only loginSource 2 clears the whole file, keeping three onboarding flags plus
                // the values read above. Other sources write those values back, which stores the
                // defaults for any keys that were absent.
                if(loginSource == 2){
                    is_new_user_subscription = preferences.getBoolean("is_new_user",false);
                    init_multi_select = preferences.getBoolean("init_multi_select",false);
                    multiSelect_guide = preferences.getBoolean("multi_select_guide",false);
                    preferencesEditor.clear();
                    preferencesEditor.commit();
                    preferencesEditor.putBoolean("is_new_user",is_new_user_subscription);
                    preferencesEditor.putBoolean("show_guide_subscription",false);
                    preferencesEditor.putBoolean("init_multi_select",init_multi_select);
                    preferencesEditor.putBoolean("multi_select_guide",multiSelect_guide);
                }
                preferencesEditor.putLong("SignUp_count",signup);
                preferencesEditor.putInt("language_select", lan);
                preferencesEditor.putString("USERNAME",USERNAME);
                preferencesEditor.putString("currentCompany_DBID",DefaultDBID);
                preferencesEditor.putString("currentCompany_Name",DefaultCompanyName);
                preferencesEditor.putString("currentContact_Name",DefaultContactName);
                preferencesEditor.putLong( "1_NewUser",New_User);
                preferencesEditor.putInt("skipfirstsendinvoice",leffirstsendinvoice);
                preferencesEditor.putInt("firstsendinvoice", firstsendinvoice);
                preferencesEditor.putBoolean("payrate", checkstate_payrate);
                preferencesEditor.putFloat("VersionCode", versionCode);
                preferencesEditor.putFloat("OldVersionCode", oldversionCode);
                preferencesEditor.putString("OldVersionName", oldversionName);
                preferencesEditor.putInt("New_ISSHOWRATE_NUMBER", New_ISSHOWRATE_NUMBER);

                preferencesEditor.putBoolean("ISCLICKREMINDERMELATER", isclickreminder);
                preferencesEditor.putLong("CLICKREMINDERMELATERTIME", cilckreminder);
                preferencesEditor.putInt("count", count);

                preferencesEditor.putBoolean("First_Invoice_Rate", isFirstInvoiceRate);

                preferencesEditor.commit();

                isNewUserAdded = true;
            } else {
                isNewUserAdded = false;
            }


            String currentUserID = preferences.getString( "currentUserID", "" );
            String currentUserName = preferences.getString( "currentUserName", "" );

            // The stored user with this name has a different object id than the signed-in one, so
            // the data stored under that name is deleted before the name is rebound.
            if (currentUserName.equals( ParseUser.getCurrentUser().getUsername() )&& !currentUserID.equals( ParseUser.getCurrentUser().getObjectId() )) {
                database.deleteUserData( currentUserName );

            }
            // defaultLoginState and New_User are set on every non-forced load, whether or not the
            // name was new.
            preferencesEditor.putBoolean( "defaultLoginState", true );
            preferencesEditor.putBoolean( "New_User", false );
            preferencesEditor.putString( "currentUserName", ParseUser.getCurrentUser().getUsername() );
            preferencesEditor.commit();

            // Per-user counter stored under the username followed by "Tiny": 0 becomes 1 on the
            // first load. The new value is also passed to setLastSyncTime.
            long last_time = preferences.getLong( preferences.getString( "currentUserName", "" ) + "Tiny", 0L);
            preferencesEditor.putLong( preferences.getString( "currentUserName", "" ) + "Tiny", last_time + 1L);
            app.setLastSyncTime(last_time + 1L);
            preferencesEditor.commit();


            // Cleared so that message 100 passes only after this download sets every flag again.
            MyApplication.clientsDownloaded = false;
            MyApplication.itemsDownloaded = false;
            MyApplication.logsDownloaded = false;
            MyApplication.companiesDownloaded = false;
            MyApplication.companyDetailsDownloaded = false;
            MyApplication.invoicesDownloaded = false;
            MyApplication.isInForeground = false;
            MyApplication.expensesDownloaded = false;
            MyApplication.isUploading = false;
            MyApplication.invoiceFoldersDownloaded = false;
            // loginSource 2 drops the application's references to the other screens' handlers.
            if(loginSource == 2) {
                app.setHomeHandler(null);
                app.setInvoicesTabHandler(null);
                app.setItemsTabHandler(null);
                app.setEmailHandler(null);
                app.setEstimatesTabHandler(null);
                app.setUploadHandler(null);
                app.setDeleteHandler(null);
                app.setTimesActivityHandler(null);
            }
            completeLogin();
        }
    }

    /**
     * The helper's transition runs before super.onCreate. The handler is registered with the
     * application so stage messages can reach this activity. loginSource is read here, before
     * onResume depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(LogInDownDataActivity.this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        activity = this;
        context = activity;
        app = (MyApplication) getApplication();
        app.setLoginDownloadHandler(handler);
        app.setCurrentActivity(activity);
        database = app.getDatabaseAccess();
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The screen is locked to portrait unless the isPad flag is set.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        // A missing extra gives 0, which takes the general path in loadUserData.
        loginSource = intent.getIntExtra("accountActivity_Or_loginAndSignUpMainActivity", 0);
        setContentView(R.layout.activity_logindatadown);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.white));  
        isDownloading = false;
        initView();
    }

    /**
     * Removes the application's reference to this handler once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.setLoginDownloadHandler(null);
    }
    /**
     * Back is swallowed unless loginSource is 3, so the back key cannot leave a download halfway.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode ==KeyEvent.KEYCODE_BACK)) {
            if (loginSource != 3) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * loginSource 3 never starts a load here. For other sources a load starts only when none is
     * running; completeLogin sets isDownloading during the 200 message, so a later resume does not
     * start another.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (loginSource != 3) {
            if (!isDownloading) {
                handler.sendEmptyMessage(200);
            }
        }
        AppLog.logDebug("user22222:onResume");
    }


    // Advances the progress display one percent at a time from start to end, slowing down as it goes.
    public void animateProgress(int start, int end) {
        // Each step sleeps according to its band, then increments and posts the new value as 105.
        // Each band applies only when end minus start is wide enough: the first 5 values wait 500
        // ms, the next 5 wait 1000 ms, the next 10 wait 2000 ms, and the rest wait 5000 ms. For 65
        // to 95 that is 5 x 0.5 s, 5 x 1 s, 10 x 2 s and 10 x 5 s, about 77.5 s in total. end must
        // exceed start; otherwise current never equals end and only an interrupt stops the loop.
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int current = start;
                boolean isDownload = true;
                while (isDownload) {
                    try {
                        // For 15 to 20 the span is 5, so only the first band applies and each of
                        // the five steps waits 500 ms.
                        if ((end - start) >= 4 && (start <= current && current < start + 5)) {
                            Thread.sleep(500);
                        } else if ((end - start) >= 10 && ((start + 5) <= current && current < start + 10)) {
                            Thread.sleep(1000);
                        } else if ((end - start) >= 15 && ((start + 10) <= current && current < start + 20)) {
                            Thread.sleep(2000);
                        } else if ((end - start) >= 20 && ((start + 20) <= current && current < end)) {
                            Thread.sleep(5000);

                        }
                        // The increment comes before the post, so the first value shown is start
                        // plus 1 and the last is end.
                        current++;
                        if (current == end) {
                            isDownload = false;
                        }
                        Message msg = LogInDownDataActivity.this.handler.obtainMessage();
                        msg.what = 105;
                        msg.obj = current;
                        handler.sendMessage(msg);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });
        workerThread.start();
    }




}
