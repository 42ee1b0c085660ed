/*
 * Runs the app's main screen: a bottom navigation bar switches among five list fragments
 * (invoices, estimates, clients, items, reports), which are created on first use and then kept,
 * hidden and shown in one container. onCreate reads the "tinyinvoice" SharedPreferences, loads the
 * companies, and makes sure a current company, a primary company, settings, labels and expense
 * categories exist. It also copies the current company into preference keys that other screens
 * read. A main-thread Handler receives numbered messages to show subscription dialogs, refresh
 * tabs or return to login. The handler is also given to the application object and to the
 * guest-user check, so other code can post to it. onResume calls refreshMainState, which reloads
 * company data through queryCompanyData, gated by needsRefresh.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.CompanyAddressDetailDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.CompanyDetailDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LabelsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.SettingDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.fragment.GuideDiscountDialogFragment;
import com.obrevio.tinyinvoice.fragment.LadderSubscriptionDialogFragment;
import com.obrevio.tinyinvoice.fragment.Main_ClientsFragment;
import com.obrevio.tinyinvoice.fragment.Main_EstimatesFragment;
import com.obrevio.tinyinvoice.fragment.Main_InvoicesFragment;
import com.obrevio.tinyinvoice.fragment.Main_ItemsFragment;
import com.obrevio.tinyinvoice.fragment.Main_ReportsFragment;
import com.obrevio.tinyinvoice.service.InvoiceDueNoticeJobService;
import com.obrevio.tinyinvoice.view.AppRateDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.parse.ParseUser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import app.db.DatabaseAccess;
import app.net.BillingAvailability;
import app.net.SubscriptionManager;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.InvoiceFiles;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * Implements Handler.Callback so that mainHandler sends each of its messages to handleMessage
 * below.
 */
public class Main_Activity
        extends BaseActivity implements Handler.Callback {

    /**
     * The tab fragment now on screen, or null before the first tab is selected. Each tab switch
     * hides it before showing the new one, and refreshCurrentFragment reloads only this one.
     */
    private Fragment currentFragment = null;
    /**
     * The side drawer of the older drawer-based screens; this screen navigates with the bottom bar
     * and has none, so it stays null.
     */
    public static DrawerLayout drawerLayout;
    private BottomNavigationView bottomNav;
    /**
     * Each tab fragment is created when its tab is first selected and then reused, so all five can
     * be null until then; updateBusinessState and refreshFragmentsAfterChange check for null
     * before using them.
     */
    Main_InvoicesFragment invoicesFragment;
    Main_EstimatesFragment estimatesFragment;
    Main_ClientsFragment clientsFragment;
    Main_ItemsFragment itemsFragment;
    Main_ReportsFragment reportsFragment;
    ProgressDialog progressDialog;
    /**
     * Reloaded from the database by initCompanies (then sorted newest access first) and by
     * loadCompanyInfo (database order); the handler's 5001 case reuses whatever list the last load
     * left here.
     */
    private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
    private CompanyDao activeCompany;
    /**
     * Fetched or created in initCompanies and also stored on the application object; onCreate,
     * refreshMainState and checkRateDialog read its expire date, so initCompanies must run before
     * them.
     */
    TransactionsDao transactionsDao;
    private ArrayList<CompanyDetailDao> companyDetails = new ArrayList<CompanyDetailDao>();
    private ArrayList<CompanyAddressDetailDao> companyAddresses = new ArrayList<CompanyAddressDetailDao>();
    AlertDialog sessionDialog;
    AppRateDialog rateDialog;
    /**
     * The same object as app.getDatabaseAccess(), assigned in onCreate; the methods below use both
     * forms for the same database.
     */
    private DatabaseAccess dbManager;

    private MyApplication app;

    private Main_Activity activity;
    /**
     * One editor is shared by every method and callback here; commit() writes synchronously and
     * apply() asynchronously, and any change still pending is written by whichever of the two
     * comes next. Both fields are null until onCreate assigns them.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private boolean newUser;
    private String deviceInfo;
    private int rateShowCount;
    private boolean rateLaterClicked;
    private int inAndOutTimes;



    private boolean defaultLoginState;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * leaves the screen.
     */
    private long lastBackPressTime = 0;
    private int companyCount = 0;
    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();

    /**
     * One-shot flag that the items-tab branch consumes: when true, that branch clears it and sets
     * itemsFragment.isSwitchItem before reloading.
     */
    private boolean isItemSwitchPending = false;




    /**
     * Handler(Callback) binds to the looper of the constructing thread, which is the main thread
     * for an activity, so handleMessage always runs on the UI thread.
     */
    private Handler mainHandler = new Handler(this);

    private Integer[] tabIcons = { R.drawable.main_invoice_icon,
            R.drawable.main_estimate_icon, R.drawable.main_client_icon,
            R.drawable.main_item_icon, R.drawable.main_report_icon };

    /**
     * Gate for queryCompanyData. It starts true and is set again by onCreate, the business-list
     * result and updateBusinessState. Because loadCompanyInfo ends in updateBusinessState, the
     * flag is true again after every load.
     */
    boolean needsRefresh=true;
    /**
     * Position in companies of the current company; loadCompanyInfo recomputes it and uses it for
     * every preference it writes about the current company.
     */
    private int activeCompanyIndex = 0;
    /**
     * Registered in a field initializer because the Activity Result API needs registration before
     * the activity is started. openBusinessList sets IsMainbusiness before launching, and this
     * callback clears it only on RESULT_OK with data. With business_main_type 1 it sets
     * isRestSetting so loadCompanyInfo reapplies the current company's settings, forces a reload,
     * and refreshes the visible tab.
     */
    private ActivityResultLauncher<Intent> businessLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result != null && result.getResultCode() == RESULT_OK){
                if (result.getData() == null) return;
                int business_main_type = result.getData().getIntExtra("business_main_type", 0);
                editor.putBoolean("IsMainbusiness",false).commit();
                AppLog.logDebug("IsMainbusiness1111:"+prefs.getBoolean("IsMainbusiness",false));
                if (business_main_type == 1){
                    editor.putBoolean("isRestSetting",true).commit();
                    needsRefresh = true;
                    queryCompanyData();
                    refreshFragmentsAfterChange(false);
                }
            }
        }
    });

    /**
     * Number of companies whose isActiveBusiness parses to 1, counted by loadCompanyInfo and
     * passed to updateBusinessState, including from the 5001 message.
     */
    int activeBusinessCount = 0;
    /**
     * specialTimerTask and specialHandler form a one-second polling loop. refreshMainState starts
     * it, onPause stops it, and the handler stops it itself once the special-offer time window has
     * run out.
     */
    Runnable specialTimerTask;
    private Handler specialHandler;
    private long lastThrottleTime = 0;
    private long lastThrottleTimeNow = 0;
    private final long sessionTimeout = 30 * 60 * 1000;

    /**
     * The runnable and the handler refer to each other, so both are built here. The handler reads
     * prefs, which is null until onCreate, but messages only arrive after refreshMainState posts
     * the runnable, which happens after onCreate.
     */
    public Main_Activity() {
        specialTimerTask = new Runnable() {
            @Override
            public void run() {
                // The message is queued before the runnable is reposted, so when the handler
                // decides to stop, removeCallbacks also removes the copy posted here and the loop
                // ends.
                specialHandler.sendEmptyMessage(0);
                specialHandler.postDelayed(this, 1* 1000);
            }
        };
        specialHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 0){
                    long show_special_start_time = prefs.getLong("show_special_start_time", 0);
                    // 90 * 60 * 1000 = 5,400,000 ms; Math.abs makes a start time set in the future
                    // count as well. For example, with a start time of T, the check at T +
                    // 5,400,001 clears the start time and the icon flag and refreshes the visible
                    // tab.
                    if (Math.abs(System.currentTimeMillis() - show_special_start_time) > 90 * 60 * 1000){
                        specialHandler.removeCallbacks(specialTimerTask);
                        editor.putLong("show_special_start_time", 0);
                        editor.putBoolean("show_special_icon", false);
                        editor.apply();
                        refreshCurrentFragment();
                    }
                }
                // Returning false lets the Handler also call its own handleMessage, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }


    /**
     * Shifts the previous call's time into lastThrottleTime and records now, so the result
     * compares two consecutive calls. The first call compares against 0 and returns false. Every
     * call updates the time, including rejected ones, so taps at 0, 600 and 1200 ms are accepted
     * only at 0.
     */
    private boolean isFastClick() {
        lastThrottleTime = lastThrottleTimeNow;
        lastThrottleTimeNow = System.currentTimeMillis();

        // 如果连续点击事件时间间隔小于 1 秒，跳过
        return (lastThrottleTimeNow - lastThrottleTime) < 1000;
    }

    /**
     * Copies setting_shippingfields into isshipping when they differ and returns TRUE so that
     * loadCompanyInfo raises the app's renewal flags; returns FALSE when they already match. The
     * result is never null.
     */
    private Boolean syncShippingSetting() {
        boolean isShipping = prefs.getBoolean("isshipping", false);
        boolean setting_shippingfields = prefs.getBoolean("setting_shippingfields", false);
        if (isShipping != setting_shippingfields){
            editor.putBoolean("isshipping", setting_shippingfields);
            editor.commit();
            return Boolean.TRUE;
        }else {
            return Boolean.FALSE;
        }
    }

    @SuppressLint("DefaultLocale")
    private void queryCompanyData(){
        AppLog.logDebug("queryCompanyData");
        if (needsRefresh){
            needsRefresh=false;
            loadCompanyInfo(true);
        }

    }

    /**
     * NEW_TASK | CLEAR_TASK starts this screen as the root of a fresh task, removing the task's
     * other activities. It also lets a non-activity context start it. The restart flag on app is
     * cleared after the start.
     */
    public static void launch(Context context , MyApplication app){
        Intent intent = new Intent(context, Main_Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        app.setRestartRequired(false);
    }

    /**
     * Reloads only the fragment now on screen; hidden tabs reload when they are next selected.
     */
    private void refreshCurrentFragment(){
        if (currentFragment != null){
            if (currentFragment instanceof Main_InvoicesFragment){
                Main_InvoicesFragment invoicesFragment = (Main_InvoicesFragment) currentFragment;
                invoicesFragment.queryData();
            }
            if (currentFragment instanceof Main_EstimatesFragment){
                Main_EstimatesFragment estimatesFragment = (Main_EstimatesFragment) currentFragment;
                estimatesFragment.queryData();
            }
            if (currentFragment instanceof Main_ClientsFragment){
                Main_ClientsFragment clientsFragment = (Main_ClientsFragment) currentFragment;
                clientsFragment.queryData();
            }
            if (currentFragment instanceof Main_ItemsFragment){
                Main_ItemsFragment itemsFragment = (Main_ItemsFragment) currentFragment;
                itemsFragment.queryData();
            }
            if (currentFragment instanceof Main_ReportsFragment){
                Main_ReportsFragment reportsFragment = (Main_ReportsFragment) currentFragment;
                reportsFragment.quaryData();
            }
        }
    }

    /**
     * Runs once from onCreate. It copies subscription data into prefs, then ensures a current and
     * a primary company, then loads or creates the settings and labels for the current company, in
     * that order, since each step reads keys the one before committed.
     */
    private void initCompanies(){
        companies.clear();
        companies.addAll(dbManager.getCompanies());
        // Newest access first, so the fallbacks below that use companies.get(0) pick the most
        // recently accessed company.
        sortByAccessDate(companies);

        transactionsDao = InvoiceHelper.getInstance().getOrCreateTransactions(app);
        app.setTransactionsDao(transactionsDao);

        if (transactionsDao != null){
            // Stores loyalty level, remaining balance and the parsed expire time, plus isexpire,
            // which is true while that time is still later than now. For example, an expire date
            // one day ahead gives isexpire true.
            editor.putInt("transactionsType", transactionsDao.getLoyaltyLevel());
            editor.putInt("BalanceRemainType", transactionsDao.getBalanceRemain());
            long currentTimeMillis = System.currentTimeMillis();
            long expandDate = DateFormatter.getInstance().parseDateTimeMillis(transactionsDao.getExpireDate()) ;
            editor.putLong("expiredate", expandDate);
            boolean isexpire = expandDate > currentTimeMillis;
            editor.putBoolean("isexpire",isexpire);
            editor.commit();
            // When SubscriptionManager reports the pro plan expired for these values, each company
            // not already marked 1 is passed through markCompanyActive and saved. Integer.parseInt
            // requires the stored value to be numeric when not null.
            if (SubscriptionManager.getInstance().isProPlanExpired(isexpire, transactionsDao.getBalanceRemain())){
                for (CompanyDao company : companies) {
                    if (company.getIsActiveBusiness()==null|| Integer.parseInt(company.getIsActiveBusiness())!=1) {
                        CompanyDao updatedCompany = SyncManager.getInstance().markCompanyActive(company,transactionsDao);
                        app.getDatabaseAccess().updateCompany(updatedCompany);
                    }
                }
            }
        }

        if (InvoiceHelper.getInstance().isEarlyAdopter()){
            editor.putInt("olduser_or_newuser", 1).commit();
        }else {
            editor.putInt("olduser_or_newuser", 0).commit();
        }

        // The new count is left pending here and is written by whichever commit below runs; each
        // branch of the company check commits. In the empty case it records 0, although one
        // company is inserted just below.
        if (prefs.getInt("Add_Business_Count",0) != companies.size()){
            editor.putInt("Add_Business_Count",companies.size());
        }

        boolean isFindCurrentCompany=false;
        boolean isFindPrimaryCompany = false;
        // With no companies, a default "Business Name" company is created and marked primary and
        // active. Its id is the not_registered_users preference when no user name is stored, and a
        // new UUID otherwise or when that id is empty.
        if (companies.size() == 0){
            CompanyDao company = new CompanyDao();
            if ("".equals(prefs.getString("currentUserName", ""))){
                company.setCompanyDBID(prefs.getString("not_registered_users", ""));
            }else {
                company.setCompanyDBID(app.generateUuid());
            }

            if("".equals(company.getCompanyDBID())){
                company.setCompanyDBID(app.generateUuid());
            }
            company.setCompanyFax("");
            company.setAddressArea("");
            company.setAddressCity("");
            company.setAddressCountry("");
            company.setAddressWebsite("");
            company.setCompanyPhoneNum("");
            company.setCompanyMobileNum("");
            company.setCompanyName("Business Name");
            company.setSyncStatus(0);
            company.setPrimaryCompany(1);
            company.setCompanyContactName("");
            company.setIsActiveBusiness("1");//新建的公司是激活状态
            company.setAccessDate(AppUtils.formatDate(new Date()));
            company.setAccessDatetime(System.currentTimeMillis());
            if (AppUtils.getAccountEmail(activity) != null) {
                company.setCompanyEmail(AppUtils.getAccountEmail(activity));
            } else {
                company.setCompanyEmail("");
            }
            company.setUpdataTag(1);
            company.setDataCreationVersion(AppUtils.getCreationVersion(activity));
            // Inserted first, then recorded as the current company in prefs so the settings lookup
            // below finds its id.
            app.getDatabaseAccess().insertCompany(company);

            editor.putString("currentCompany_DBID", company.getCompanyDBID());
            editor.putString("currentCompany_Name", company.getCompanyName());
            editor.putString("currentContact_Name",company.getCompanyContactName());
            editor.putInt("PrimaryType", company.getPrimaryCompany());
            editor.commit();


        }

        else {
            // For the company matching the stored current id, prefs are refreshed and a blank name
            // becomes "Business Name". Any company flagged primary sets isFindPrimaryCompany.
            // Companies with a null or empty active value are passed through markCompanyActive and
            // the list entry is saved.
            for (int i = 0; i < companies.size(); i++) {
                if (companies.get(i).getCompanyDBID()
                        .equals(prefs.getString("currentCompany_DBID", ""))) {
                    isFindCurrentCompany = true;
                    if ("".equals(companies.get(i).getCompanyName())){
                        CompanyDao companyDao = companies.get(i);
                        companyDao.setCompanyName("Business Name");
                        companyDao.setAccessDate(AppUtils.formatDate(new Date()));
                        companyDao.setAccessDatetime(System.currentTimeMillis());
                        companyDao.setUpdataTag(1);
                        app.getDatabaseAccess().updateCompany(companyDao);
                    }
                    editor.putInt("PrimaryType", companies.get(i).getPrimaryCompany());
                    editor.putString("currentCompany_DBID", companies.get(i).getCompanyDBID());
                    editor.putString("currentCompany_Name", companies.get(i).getCompanyName());
                    editor.putString("currentContact_Name",companies.get(i).getCompanyContactName());
                    editor.commit();
                }

                // getPrimaryCompany() must be non-null here, since intValue() is called on it.
                if (companies.get(i).getPrimaryCompany().intValue() == 1) {
                    isFindPrimaryCompany = true;
                }
                if(companies.get(i).getIsActiveBusiness()==null||companies.get(i).getIsActiveBusiness().length()==0){
                    activeCompany = SyncManager.getInstance().markCompanyActive(companies.get(i),transactionsDao);

                    app.getDatabaseAccess().updateCompany(companies.get(i));
                }
            }
            // With no primary company, the first (most recently accessed) one becomes primary.
            // Several primaries are left as they are.
            if (isFindPrimaryCompany == false) { // 一个主要公司
                companies.get(0).setPrimaryCompany(1);
                app.getDatabaseAccess().updateCompany(companies.get(0));
            }
            // A stored current id that matches no company, including an empty one, falls back to
            // the first company in the sorted list.
            if (isFindCurrentCompany == false){
                editor.putInt("PrimaryType", companies.get(0).getPrimaryCompany());
                editor.putString("currentCompany_DBID", companies.get(0).getCompanyDBID());
                editor.putString("currentCompany_Name", companies.get(0).getCompanyName());
                editor.putString("currentContact_Name",companies.get(0).getCompanyContactName());
                editor.commit();
            }
        }


        // Looks up settings by the current id committed just above. When none exist, each of the
        // four per-document comment keys still equal to the localized thank-you text (or unset,
        // since that text is the default) takes the general setting_defaultcomment value. Default
        // settings are then created. For example, an unset estimate comment with a general comment
        // of "Paid with thanks" becomes "Paid with thanks".
        SettingDao settingDao = app.getDatabaseAccess().getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
        if (settingDao == null){
            if (activity.getResources().getString(R.string.thankyou)
                    .equals(prefs.getString("setting_defaultcomment_invocie",
                            activity.getResources().getString(R.string.thankyou)))){
                editor.putString("setting_defaultcomment_invocie", prefs.getString("setting_defaultcomment",
                        activity.getResources().getString(R.string.thankyou)));
            }

            if (activity.getResources().getString(R.string.thankyou)
                    .equals(prefs.getString("setting_defaultcomment_estimate",
                            activity.getResources().getString(R.string.thankyou)))){
                editor.putString("setting_defaultcomment_estimate", prefs.getString("setting_defaultcomment",
                        activity.getResources().getString(R.string.thankyou)));
            }

            if (activity.getResources().getString(R.string.thankyou)
                    .equals(prefs.getString("setting_defaultcomment_purchaseorder",
                            activity.getResources().getString(R.string.thankyou)))){
                editor.putString("setting_defaultcomment_purchaseorder", prefs.getString("setting_defaultcomment",
                        activity.getResources().getString(R.string.thankyou)));
            }

            if (activity.getResources().getString(R.string.thankyou)
                    .equals(prefs.getString("setting_defaultcomment_creditmemo",
                            activity.getResources().getString(R.string.thankyou)))){
                editor.putString("setting_defaultcomment_creditmemo", prefs.getString("setting_defaultcomment",
                        activity.getResources().getString(R.string.thankyou)));
            }

            editor.commit();
            AppUtils.createDefaultSetting(prefs,activity,app);
        }else{
            // Existing settings are copied into prefs, then the labels for that setting are
            // copied, or default labels are created for that setting id.
            AppUtils.applySettingToPrefs(prefs, settingDao, app);
            LabelsDao labelsDao =app.getDatabaseAccess().getLabelBySettingId(settingDao.getSettingID());
            if (labelsDao != null) {

                AppUtils.applyLabelsToPrefs(prefs, labelsDao);
            } else {
                AppUtils.createDefaultLabels(prefs, activity, app, settingDao.getSettingID());
            }

        }


    }

    /**
     * Reloads companies in database order, picks the current one, fills missing joined detail
     * strings, and counts active companies. It then copies the current company into prefs and onto
     * app, reloads its details and addresses, reapplies settings if requested, refreshes the
     * currency statics, ensures a template, syncs the shipping flag and updates the business
     * warning.
     */
    private void loadCompanyInfo(boolean loadAddress){
        companies.clear();
        companies.addAll(dbManager.getCompanies());

        int invoicesizefirst = app.getDatabaseAccess().countUserInvoices();
        activeBusinessCount = 0;
        editor.putInt("InvoiceSize",invoicesizefirst).apply();

        if (companies.size() > 0) {
            activeCompanyIndex = 0;
            for (int i = 0; i < companies.size(); i++) {

                // With a stored current id, the index ends at the matching company or stays 0 when
                // none matches. With an empty id, the index follows i while the company at the
                // current index has a non-empty id. For example, three companies that all have ids
                // end at index 2, the last one.
                if(!"".equals(prefs.getString("currentCompany_DBID", ""))) {
                    if ( prefs.getString("currentCompany_DBID", "")
                            .equals(companies.get(i).getCompanyDBID())) {
                        activeCompanyIndex = i;
                    }
                }else{
                    if(companies.get(activeCompanyIndex).getCompanyDBID()!=null&&!"".equals(companies.get(activeCompanyIndex).getCompanyDBID())) {
                        activeCompanyIndex = i;
                    }
                }
                fillCompanyDetails(companies.get(i));

                if (companies.get(i).getIsActiveBusiness() != null && Integer.parseInt(companies.get(i).getIsActiveBusiness()) == 1) {
                    activeBusinessCount++;
                }
            }
            if(activeCompanyIndex>=companies.size()){
                activeCompanyIndex =0;
            }
            // A null active value is stored as 0; any other value must parse as an integer.
            if(companies.get(activeCompanyIndex).getIsActiveBusiness()!=null) {
                editor.putInt("isActiveBusiness", Integer.parseInt(companies.get(activeCompanyIndex).getIsActiveBusiness()));
            }else{
                editor.putInt("isActiveBusiness", 0);
            }
            editor.putInt("PrimaryType", companies.get(activeCompanyIndex).getPrimaryCompany());
            editor.putString("currentCompany_DBID", companies.get(activeCompanyIndex).getCompanyDBID());
            if(companies.get(activeCompanyIndex).getImageInLocalpath()!=null){
                editor.putString("currentCompany_logoPath",companies.get(activeCompanyIndex).getImageInLocalpath());
            }else {
                editor.putString("currentCompany_logoPath","");
            }
            editor.putString("currentCompany_Name", companies.get(activeCompanyIndex).getCompanyName());
            editor.putString("currentContact_Name",companies.get(activeCompanyIndex).getCompanyContactName());
            editor.commit();

            // The application object holds the current company for other screens; it is set to
            // null when the database has no companies.
            app.setCompanyDao(companies.get(activeCompanyIndex));

        }else {
            app.setCompanyDao(null);
        }
        // Both lists are reloaded for whatever id is now stored, even when there were no companies
        // and the stored id comes from an earlier run.
        companyDetails.clear();
        companyDetails.addAll(dbManager.getCompanyDetails(prefs.getString("currentCompany_DBID", "")));
        companyAddresses.clear();
        companyAddresses.addAll(dbManager.getAddressDetailsByCompany(prefs.getString("currentCompany_DBID", "")));

        // Re-read from the database; refreshMainState reads it after this load.
        companyCount = 0;
        companyCount = dbManager.getCompanyCount();

        // isRestSetting is a one-shot request from the business-list result. It is committed false
        // before settings are reapplied, so a second load does not repeat the work.
        if (prefs.getBoolean("isRestSetting",false)){
            editor.putBoolean("isRestSetting",false).commit();
            SettingDao settingDao = dbManager.getSettingByCompanyId(prefs.getString("currentCompany_DBID", ""));
            if (settingDao != null){

                AppUtils.applySettingToPrefs(prefs, settingDao, app);
                LabelsDao labelsDao =dbManager.getLabelBySettingId(settingDao.getSettingID());

                if (labelsDao != null) {
                    AppUtils.applyLabelsToPrefs(prefs, labelsDao);
                } else {
                    AppUtils.createDefaultLabels(prefs, activity, app, settingDao.getSettingID());
                }

            }else{
                AppUtils.createDefaultSetting(prefs,activity,app);
            }

        }


        // Static currency fields on AppUtils are refreshed from prefs on every load, defaulting to
        // "USD", 1 and 1, so code that reads them sees the current company's values.
        AppUtils.currencyCode = prefs.getString("currencyCode", "USD");
        AppUtils.useCurrencySymbol = prefs.getInt("isUseCurrencySymbol", 1);
        AppUtils.placedBeforehand = prefs.getInt("isPlacedBeforehand", 1);
        // A default template is created only when the current company has none.
        if (dbManager.getTemplateByBusiness(prefs.getString("currentCompany_DBID", "")) == null){
            AppUtils.createDefaultTemplate(app , prefs);
        }

        if (syncShippingSetting()){
            app.setRenewInvoice(true);
            app.setNoteEnabled(true);
            app.setRenewEstimate(true);
            app.setTabletLayout(true);
            app.setReadOnly(true);
        }

        // Uses the list and count from this call; updateBusinessState also sets needsRefresh back
        // to true.
        updateBusinessState(companies,activeBusinessCount);

    }

    /**
     * Seeds categories only when the table is empty, so this happens once per database. Each name
     * from AppUtils becomes a row with a new UUID, isDefault 1 and syncStatus 0.
     */
    private void initExpenseCategories() {
        if (dbManager.countExpenseCategories() == 0) {
            String[] Expense_Categories = AppUtils.getExpenseCategoryNames();
            for (int i = 0; i < Expense_Categories.length; i++) {
                ExpenseCategoryDao newexpense = new ExpenseCategoryDao();
                newexpense.setExpCategoryID(app.generateUuid());
                newexpense.setCreateDate(AppUtils.formatDate(new Date()));
                newexpense.setAccessDate(AppUtils.formatDate(new Date()));
                newexpense.setExpCategoryName(Expense_Categories[i]);
                newexpense.setIsDefault(1);
                newexpense.setSyncStatus(0);
                app.getDatabaseAccess().insertExpenseCategory(newexpense);
            }
        }
    }

    // fills the joined address and field strings from the detail tables when they are missing
    private void fillCompanyDetails(CompanyDao company) {
        // isChanged makes the company save once at the end, and only if at least one joined string
        // was built.
        boolean isChanged = false;
        if (company.getCompanyAddressDetail()==null||"".equals(company.getCompanyAddressDetail())) {
            ArrayList<CompanyAddressDetailDao> companyAddressDetails = new ArrayList<>();
            companyAddressDetails.clear();
            companyAddressDetails.addAll(dbManager.getAddressDetailsByCompany(company.getCompanyDBID()));
            if (companyAddressDetails.size() > 0){
                String addressDetail = "";
                for (CompanyAddressDetailDao companyAddressDetailDao : companyAddressDetails) {
                    // The accumulator's emptiness decides which value comes first, so an empty
                    // first detail is replaced by the next one. For example, "A" then "B" gives
                    // "A|B", but "" then "B" gives "B".
                    if ("".equals(addressDetail)){
                        addressDetail = companyAddressDetailDao.getAddressDetail();
                    }else {
                        addressDetail = addressDetail + "|" + companyAddressDetailDao.getAddressDetail();
                    }
                }
                company.setUpdataTag(1);
                company.setCompanyAddressDetail(addressDetail);
                isChanged = true;
            }

        }
        // Names and contents are joined in parallel with "|". Like the address loop, the
        // first-element test looks at the content, so for contents "" then "X" only the second
        // name and content survive.
        if (company.getCompanyFieldContent()==null||"".equals(company.getCompanyFieldContent())) {
            ArrayList<CompanyDetailDao> companyDetailDaos = new ArrayList<>();
            companyDetailDaos.clear();
            companyDetailDaos.addAll(dbManager.getCompanyDetails(company.getCompanyDBID()));
            if (companyDetailDaos.size() > 0){
                String fieldName = "";
                String fieldContent = "";
                for (CompanyDetailDao companyDetailDao : companyDetailDaos) {
                    if ("".equals(fieldContent)){
                        fieldName = companyDetailDao.getDetailName();
                        fieldContent = companyDetailDao.getFieldContent();
                    }else {
                        fieldName = fieldName + "|" + companyDetailDao.getDetailName();
                        fieldContent = fieldContent + "|" + companyDetailDao.getFieldContent();
                    }
                }
                company.setCompanyFieldContent(fieldContent);
                // An existing field-name string is kept; only a missing one is filled from the
                // detail names.
                if (company.getCompanyFieldName()==null||"".equals(company.getCompanyFieldName())){
                    company.setCompanyFieldName((fieldName));
                }
                company.setUpdataTag(1);
                isChanged = true;
            }
        }

        if (isChanged){

            dbManager.updateCompany(company);
        }
    }

    /**
     * At most one rating dialog exists; dismissing it resets the field so a later call can build a
     * new one. It is shown only while the activity is not finishing.
     */
    private void showRateDialog() {
        if (rateDialog == null) {
            rateDialog = new AppRateDialog(activity,
                    R.style.Dialog,app,2);
            rateDialog.setListener(new AppRateDialog.AppRateListener() {
                @Override
                public void onNotReally() {
                    // "Not really" records the time, sets remind-later and resets count to 1.
                    // checkRateDialog then waits for count to reach 10 and at least 3 days to
                    // pass.
                    editor.putLong(
                            "CLICKREMINDERMELATERTIME",
                            System.currentTimeMillis());
                    editor.putBoolean("ISCLICKREMINDERMELATER", true);
                    editor.putInt("count", 1);
                    editor.putBoolean("First_Invoice_Rate", false);
                    editor.commit();
                }
                @Override
                public void onLoveIt() {
                    // Increasing New_ISSHOWRATE_NUMBER past 1 stops checkRateDialog from ever
                    // offering the dialog again except by the tertiaryEnabled path; the store page
                    // opens afterwards.
                    editor.putInt(
                            "New_ISSHOWRATE_NUMBER",
                            prefs.getInt(
                                    "New_ISSHOWRATE_NUMBER", 1) + 1);
                    editor.putBoolean("First_Invoice_Rate", false);
                    editor.commit();
                    AppUtils.openRatePage(activity);
                }
            });
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    rateDialog = null;
                }
            });
            if (!activity.isFinishing()) {
                rateDialog.show();
            }

        }
    }

    /**
     * Runs on every resume and configuration change. A recorded special start time starts the
     * polling loop while there is no expire date and is cleared once there is one. With no start
     * time but the icon flag still set, the visible tab is refreshed. Company data and the rating
     * check follow.
     */
    private void refreshMainState(){

        if (prefs.getLong("show_special_start_time", 0) != 0){
            if (transactionsDao.getExpireDate() == null){
                specialHandler.post(specialTimerTask);
            }else {
                editor.putLong("show_special_start_time", 0);
                editor.putBoolean("show_special_icon", false);
                editor.apply();
            }
        }else {
            if (prefs.getBoolean("show_special_icon",false)){
                refreshCurrentFragment();
            }
        }

        queryCompanyData();
        checkRateDialog();

        if ("".equals(prefs.getString("USERNAME", ""))) {
            if (companyCount >= 2) {
                boolean isShowTips = prefs.getBoolean("SignUp_Tips", true);

            }
        }

        // Message 300 opens LoginAndSignUpMainActivity and finishes this screen; it is sent only
        // when no Parse user is logged in, the stored user name equals this literal and the app is
        // not processing.
        if (ParseUser.getCurrentUser() == null && "!not_registered_users".equals(((prefs.getString("currentUserName", "")))) && !app.isProcessing()) {
            mainHandler.sendEmptyMessage(300);
        }

    }

    /**
     * Builds a text block of device model, Android release and app version, stored on app. When
     * OldVersionCode is not its default 36.0, the version line shows "old->current", for example
     * "App : 5.1->" followed by the current name.
     */
    public void buildDeviceInfo() {
        final String oldVersionName = prefs.getString("OldVersionName", "5.1");
        final float oldVersionCodeFloat = prefs.getFloat("OldVersionCode", 36.0f);
        deviceInfo = "";
        deviceInfo += "Model : " + Build.MODEL + "\n";
        deviceInfo += "Release : " + Build.VERSION.RELEASE + "\n";
        if (oldVersionCodeFloat == 36.0f) {
            deviceInfo += "App : " + AppUtils.getVersionName(activity) + "\n";
        } else {
            deviceInfo += "App : " + oldVersionName + "->"
                    + AppUtils.getVersionName(activity) + "\n";
        }
        app.setDeviceInfo(deviceInfo);
    }

    /**
     * Sets the five renewal flags, then notifies only the tab recorded in currentFragmentIndex
     * with message 103 on that tab's handler from app. The indexes match those the tab listener
     * writes: 1 invoices, 2 estimates, 4 clients, 5 items, 8 reports. The invoices and estimates
     * tabs also get setChangeBusiness(true) before the message.
     */
    public void refreshFragmentsAfterChange(boolean after) {
        app.setNoteEnabled(true);
        app.setRenewEstimate(true);
        app.setRenewInvoice(true);
        app.setTabletLayout(true);
        app.setReadOnly(true);

        int fragmentIndex = prefs.getInt("currentFragmentIndex", 0);
        if (fragmentIndex == 4 && app.getClientsTabHandler() != null) {
            Message msg = new Message();
            msg.what = 103;
            app.getClientsTabHandler().sendMessage(msg);
        }

        if (fragmentIndex == 5 && app.getItemsTabHandler() != null) {
            Message msg = new Message();
            msg.what = 103;
            app.getItemsTabHandler().sendMessage(msg);
        }
        if (fragmentIndex == 1 && app.getInvoicesTabHandler() != null) {
            if (invoicesFragment != null){
                invoicesFragment.setChangeBusiness(true);
            }
            app.getInvoicesTabHandler().sendEmptyMessage(103);
        }
        if (fragmentIndex == 2 && app.getEstimatesTabHandler() != null) {
            if (estimatesFragment != null){
                estimatesFragment.setChangeBusiness(true);
            }
            Message msg = new Message();
            msg.what = 103;
            app.getEstimatesTabHandler().sendMessage(msg);
        }
        if (fragmentIndex == 8 && app.getReportsTabHandler() != null) {
            Message msg = new Message();
            msg.what = 103;
            app.getReportsTabHandler().sendMessage(msg);
        }
    }

    /**
     * Each opens its tab as a tap on the bottom bar does.
     */
    public void showInvoicesFragment() {
        bottomNav.setSelectedItemId(R.id.main_invoices);
    }

    public void showClientsFragment() {
        bottomNav.setSelectedItemId(R.id.main_clients);
    }

    public void showItemsFragment() {
        bottomNav.setSelectedItemId(R.id.main_items);
    }

    public void showReportsFragment() {
        bottomNav.setSelectedItemId(R.id.main_reports);
    }

    /**
     * Throttled by isFastClick. It sends 10011 with a non-null obj, so handleMessage gives the
     * dialog type 1; the onCreate path sends 10011 without obj, which gives type 0.
     */
    public void requestSubscriptionDialog(){
        if (!isFastClick()) {
            Message message = new Message();
            message.what = 10011;
            message.obj = 1;
            mainHandler.sendMessage(message);
        }
    }

    public void openBusinessList(){
        // IsMainbusiness is committed true before launching; businessLauncher's callback sets it
        // false again when a result with data comes back.
        if (AppUtils.isBusinessListAvailable()) {
            editor.putBoolean("IsMainbusiness",true).commit();
            Intent intent = new Intent(activity, MainBusinessListActivity.class);
            businessLauncher.launch(intent);
        }
    }

    /**
     * The first back press shows a toast and records the time; another press within 2000 ms
     * leaves. For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms show the
     * toast twice.
     */
    public void exit() {

        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(
                            R.string.pressagaintoexit),
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Sync executors stop before leaving. With reminders on, InvoiceDueNoticeJobService is
            // asked to "CREATE" again: through startService below Android O, where background
            // service starts are not limited, and through its enqueue method from O on.
            SyncManager.stopExecutors();
            boolean isOpenReminder = prefs.getBoolean("reminder_switch", false);
            if (isOpenReminder){
                app.setReminderScheduled(false);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Intent st = new Intent(activity, InvoiceDueNoticeJobService.class);
                    st.putExtra("Alarmtype", "CREATE");
                    startService(st);
                }else {
                    Intent st = new Intent(activity, InvoiceDueNoticeJobService.class);
                    st.putExtra("Alarmtype", "CREATE");
                    InvoiceDueNoticeJobService.enqueue(activity, st);
                }
            }
            app.setRestartRequired(false);
            MyApplication.isFirstLaunch = false;
            finish();
        }
    }

    /**
     * Removes this screen from InvoiceHelper's list, pairing the addActivity call at the start of
     * onCreate; exit() and the session and login paths all end here.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().removeActivity(this);
    }

    /**
     * Asks InvoiceHelper whether the business is unavailable for this company count and active
     * count. It commits the answer as is_business_warning, passes it to each fragment created so
     * far, and sets needsRefresh so the next queryCompanyData reloads.
     */
    public void updateBusinessState(ArrayList<CompanyDao> companies, int activeBusinessCount) {
        Boolean isActiveBusinessBoo = InvoiceHelper.getInstance().isBusinessUnavailable(app, companies.size(), activeBusinessCount);
        editor.putBoolean("is_business_warning",isActiveBusinessBoo).commit();
        if (invoicesFragment != null){
            invoicesFragment.setBusiness(isActiveBusinessBoo);
        }
        if (estimatesFragment != null){
            estimatesFragment.setBusiness(isActiveBusinessBoo);
        }
        if (clientsFragment != null){
            clientsFragment.setBusiness(isActiveBusinessBoo);
        }
        if (itemsFragment != null){
            itemsFragment.setBusiness(isActiveBusinessBoo);
        }
        if (reportsFragment != null){
            reportsFragment.setBusiness(isActiveBusinessBoo);
        }
        AppLog.logDebug("Business_IsActiveType:" + isActiveBusinessBoo);
        needsRefresh = true;
    }

    @Override
    public void handleInvalidSessionToken() {
        AppLog.logDebug("handleInvalidSessionToken1111");
        if ((sessionDialog == null)
                || ((sessionDialog != null) && !sessionDialog.isShowing())) {
            AnalyticsTracker.getInstance().trackSessionToken(app.getApplicationContext());

            AppLog.logDebug("handleInvalidSessionToken222222");
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(activity.getResources().getString(R.string.warning))
                    .setMessage(activity.getResources().getString(R.string.invalidsessiontoken));
            dialog.setCancelable(false);
            dialog.setPositiveButton(
                    activity.getResources().getString(R.string.textview_button_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            // This local editor comes from app.getAppPreferences() and hides the
                            // field editor; the user name it copies is read from the field prefs.
                            SharedPreferences.Editor editor = app.getAppPreferences().edit();

                            AnalyticsTracker.getInstance().trackSessionTokenOk(app.getApplicationContext());

                            editor.putString("PreviousUserName",
                                    prefs.getString("currentUserName", ""));
                            editor.putBoolean("isINVALID_SESSION_TOKEN", true);
                            if (ParseUser.getCurrentUser() != null) {
                                editor.putString("currentUserID",ParseUser.getCurrentUser().getObjectId());
                            }
                            editor.commit();
                            app.setLoggedIn(false);
                            ParseUser.logOut();
                            app.setRetryCount(2);
                            Intent intent = new Intent(activity,LogIn_Activity.class);
                            intent.putExtra("accountActivity_Or_loginAndSignUpMainActivity", 3);
                            activity.startActivity(intent);
                            finish();
                        }
                    });
            sessionDialog = dialog.create();
            if (!activity.isFinishing()) {
                sessionDialog.show();
            }
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            case 100:
                if (app.getEstimatesTabHandler() != null) {
                    Message msg1 = new Message();
                    msg1.what = 0;
                    app.getEstimatesTabHandler().sendMessage(msg1);
                }
                AppLog.logTertiary("555555555222222");
                editor.putBoolean("islogin", false);
                editor.commit();

                hideProgressDialog();
                refreshFragmentsAfterChange(true);
                AppLog.logTertiary("555555555333");
                AppLog.logTertiary("555555555=====");
                break;
            case 5001:
                updateBusinessState(companies, activeBusinessCount);
                break;
            case 209:
                handleInvalidSessionToken();
                break;
            case 300:
                Intent intent = new Intent(activity, LoginAndSignUpMainActivity.class);
                startActivity(intent);
                finish();

                break;
            case 10010:

                if (activity != null && !activity.isFinishing()) {
                    GuideDiscountDialogFragment dialog = new GuideDiscountDialogFragment();
                    dialog.show(getSupportFragmentManager(), "");
                }
                break;
            case 10011:
                if (activity != null && !activity.isFinishing()) {
                    // Any non-null obj selects type 1; requestSubscriptionDialog sends 1 and
                    // onCreate sends none, which gives type 0.
                    boolean ignoreCheck = msg.obj == null ? false : true;
                    LadderSubscriptionDialogFragment dialog = new LadderSubscriptionDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", ignoreCheck ? 1 : 0);
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "");
                }
                break;
        }
        return false;
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both setters title bottom-bar menu items by zero-based position: index 1 for the estimate
     * title and index 3 for the item title.
     */
    public void setEstimateMenuTitle(String text){
        AppLog.logDebug("ChangeEstMenu:" +text);
        bottomNav.getMenu().getItem(1).setTitle(text);
    }
    public void setItemMenuTitle(String text){
        AppLog.logDebug("ChangeItemMenu:" +text);
        bottomNav.getMenu().getItem(3).setTitle(text);
    }

    public void setBottomNavVisible(boolean isShow){
       if (isShow){
           bottomNav.setVisibility(View.VISIBLE);
       }else {
           bottomNav.setVisibility(View.GONE);
       }
    }

    /**
     * With the tertiaryEnabled flag set, the flag is consumed and the dialog shows at once.
     * Otherwise, while New_ISSHOWRATE_NUMBER is 1 and the expire date parses to non-zero, the
     * first pass only records a remind-later time and resets count. Later passes show the dialog
     * once app.getCount() is at least 10 and 3 days have passed.
     */
    public void checkRateDialog() {
        long subexpireDate = DateFormatter.getInstance().parseDateTimeMillis(app.getTransactionsDao().getExpireDate()) ;
        int showrateNumber = prefs.getInt("New_ISSHOWRATE_NUMBER", 1);
        boolean clickReminderMeLater = prefs.getBoolean(
                "ISCLICKREMINDERMELATER", false);
        long clickReminderMeLaterTime = prefs.getLong(
                "CLICKREMINDERMELATERTIME", 0);
        int countNumber = prefs.getInt("count", 1);
        boolean isfirstInvoice = prefs.getBoolean("First_Invoice_Rate",true);

        // First_Invoice_Rate is cleared once the expire date parses to a non-zero time.
        if (isfirstInvoice && subexpireDate != 0){
            editor.putBoolean("First_Invoice_Rate",false).commit();
        }

        if (AppLog.tertiaryEnabled) {
            AppLog.tertiaryEnabled = false;
            showRateDialog();
        } else {
            if (showrateNumber == 1 && subexpireDate != 0) {
                if (clickReminderMeLater == true) {
                    int destoryCount = app.getCount(); //未超过十次不请求
                    // Each timestamp is first cut to whole days since the epoch, so this counts
                    // UTC day boundaries crossed. For example, a reminder at 23:59 on day D and a
                    // check at 00:01 on day D + 3 give 3, though only about two days have passed.
                    long tempTime = System.currentTimeMillis() / 3600 / 24 / 1000
                            - clickReminderMeLaterTime / 3600 / 24 / 1000;
                    if (destoryCount >= 10 && tempTime >= 3) {
                        showRateDialog();
                    }
                } else {
                    editor.putLong("CLICKREMINDERMELATERTIME",
                            System.currentTimeMillis());
                    editor.putBoolean("ISCLICKREMINDERMELATER", true);
                    editor.putInt("count", 1);
                    editor.putBoolean("First_Invoice_Rate", false);
                    editor.commit();
                }
            }
        }
    }

    /**
     * A configuration change reruns the same state refresh as a resume.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        refreshMainState();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle arg0) {
        // Registered with InvoiceHelper before anything else; finish() removes it again.
        InvoiceHelper.getInstance().addActivity(this);
        super.onCreate(arg0);
        AppLog.logDebug("onCreate:");

        // prefs and editor come first because nearly every step below, and every callback of this
        // class, uses them.
        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        editor = prefs.edit();

        // Phones are locked to portrait; when isPad is set, rotation stays free and the window
        // pans for the soft keyboard.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        defaultLoginState = prefs.getBoolean("defaultLoginState", false);
        newUser = prefs.getBoolean("New_User", false);
        rateShowCount = prefs.getInt("New_ISSHOWRATE_NUMBER", 1);
        rateLaterClicked = prefs.getBoolean("ISCLICKREMINDERMELATER", false);
        inAndOutTimes = prefs.getInt("INANDOUTTIMES", 1);

        // Also pushed onto MyApplication's shared activity stack.
        MyApplication.activityStack.add(this);
        activity = this;

        app = (MyApplication) getApplication();
        dbManager = app.getDatabaseAccess();
        // A counter that rises on every creation of this screen from a default of 1, so the first
        // creation stores 2.
        editor.putLong("1_NewUser",prefs.getLong("1_NewUser",1l)+1l);
        editor.commit();
        setContentView(R.layout.activity_main);
        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));

        // The application object holds the handler so other components can post here; onDestroy
        // sets it back to null.
        app.setMainActivityHandler(mainHandler);
        app.setCurrentActivity(activity);

        DisplayMetrics dm2 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // Height divided by width; 2 or more marks a long screen. For example, 1080 x 2340 gives
        // about 2.17 (true) and 1080 x 1920 gives about 1.78 (false).
        double y = dm2.heightPixels * 1f / dm2.widthPixels;
        if (y >= 2f) {
            editor.putBoolean("is_long_screen", true);
            editor.commit();
        }else {
            editor.putBoolean("is_long_screen", false);
            editor.commit();
        }

        AppLog.logVerbose("www==============" + android.os.Build.MODEL + " ,"
                + android.os.Build.BRAND + "," + dm2.widthPixels + "  , "
                + dm2.heightPixels + " ,  " + dm2.densityDpi);

        app.setDensityDpi(dm2.densityDpi);

        companyCount = dbManager.getCompanyCount();

        buildDeviceInfo();
        // initCompanies must run before the subscription check below, which reads transactionsDao.
        initCompanies();

        // count is the number of earlier creations since the last reset, because it is raised only
        // later in onCreate; app.getCount() therefore holds the value before this launch.
        int countNumber = prefs.getInt("count", 1);
        app.setCount(countNumber);
        if (countNumber == 1) {
            editor.putBoolean("newversion_1.2.7_20_currency", true);
            editor.putBoolean("olderuser_lastdate_0", true);
            editor.commit();
        }

        // Subscription prompts run only when there is no expire date and billing is available. New
        // users get the discount guide while show_guide_special is set, otherwise the ladder
        // dialog after their first launch. Other users get the ladder dialog. Both arrive through
        // the message queue, so they show after onCreate returns.
        if (transactionsDao.getExpireDate() == null && BillingAvailability.isBillingServiceAvailable(this)){
            if (prefs.getBoolean("is_new_user", false)) {
                if (prefs.getBoolean("show_guide_special", true)) {
                    mainHandler.sendEmptyMessage(10010);
                }else {
                    if (prefs.getBoolean("show_ladder_subscription", true) && countNumber > 1){
                        editor.putBoolean("show_special_icon", true);
                        mainHandler.sendEmptyMessage(10011);
                    }
                }
            } else {
                if (prefs.getBoolean("show_ladder_subscription", true)) {
                    editor.putBoolean("show_special_icon", true);
                    mainHandler.sendEmptyMessage(10011);
                }
            }
            editor.apply();
        }

        // A one-time pass: logDescription_first is committed false before any work, so it does not
        // run again even if interrupted.
        if (!prefs.getBoolean("newversion_1.2.7_20_logDescription", false)
                && prefs.getBoolean("logDescription_first", true)) {

            editor.putBoolean("logDescription_first", false);
            editor.commit();

            logs.clear();
            logs.addAll(dbManager.getUnsyncedLogs());
            items.clear();
            items.addAll(dbManager.getAllItems());
            // logs without a description take the name of the item that lists them
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getHasLogs() != null ) {
                    // hasLogs holds comma-separated log ids, for example "a,b" splits into "a" and
                    // "b".
                    String[] logIDarray = items.get(i).getHasLogs()
                            .split("[,]");
                    if (logIDarray != null) {
                        for (int j = 0; j < logIDarray.length; j++) {
                            for (int k = 0; k < logs.size(); k++) {
                                // The in-memory logs are never updated, so a log listed under two
                                // items is written twice and the last item's name wins.
                                if (logs.get(k).getLogDescription() == null || "".equals(logs.get(k).getLogDescription())){
                                    if (logIDarray[j].equals(logs.get(k).getLogsID())) {
                                        LogsDao logsDao = new LogsDao() ;
                                        logsDao.setLogsID(logs.get(k).getLogsID());
                                        logsDao.setLogDescription(items.get(i).getItemName());
                                        logsDao.setUpdataTag(1);
                                        logsDao.setAccessDate(
                                                AppUtils.formatDate(new Date()));
                                        // The update is built from a fresh object carrying only
                                        // the id, description, update tag and access date, and the
                                        // same object is uploaded.
                                        dbManager.updateLog(logsDao);
                                        SyncManager.uploadLog(logsDao,app);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        long lastdate = prefs.getLong("CLICKREMINDERMELATERTIME", 0);

        // Raised only after its old value was used above, making the next launch see one more.
        editor.putInt("count", countNumber + 1);
        editor.commit();

        bottomNav = findViewById(R.id.main_bottom_nav);

        Set<Integer> topLevelDestinations = new HashSet<>();
        topLevelDestinations.add(R.id.main_invoices);
        topLevelDestinations.add(R.id.main_estimates);
        topLevelDestinations.add(R.id.main_clients);
        topLevelDestinations.add(R.id.main_items);
        topLevelDestinations.add(R.id.main_reports);
        // Reselecting the invoices tab creates and adds the invoices fragment only when it does
        // not exist yet; otherwise reselection does nothing.
        bottomNav.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                AppLog.logDebug("onNavigationItemReselected:" + item.getTitle());
                if (item.getItemId() == R.id.main_invoices) {
                    if (invoicesFragment == null) {
                        editor.putInt("currentFragmentIndex", 1);
                        editor.putInt("currentFragmentScrollTo", 0);
                        editor.commit();
                        invoicesFragment = new Main_InvoicesFragment();
                        currentFragment = invoicesFragment;
                        if (!invoicesFragment.isAdded()) {
                            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, invoicesFragment).commit();
                        }
                    }


                }
            }
        });
        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));
        // Each branch records the tab index (1, 2, 4, 5, 8) for refreshFragmentsAfterChange, then
        // creates the fragment or reloads the existing one and adds it if needed. It hides the
        // previous tab, shows the new one, stores it as currentFragment and starts a sync. Hiding
        // rather than replacing keeps each tab's state; returning true marks the item selected.
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                AppLog.logDebug("main_invoices111:"+item.getTitle());
                bottomNav.getMenu().findItem(item.getItemId()).setChecked(true);
                switch (item.getItemId()){
                    case R.id.main_invoices:
                        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));
                        editor.putInt("currentFragmentIndex", 1);
                        editor.putInt("currentFragmentScrollTo", 0);
                        editor.commit();
                        if (invoicesFragment == null) {
                            invoicesFragment = new Main_InvoicesFragment();
                        } else {
                            // When the app's invoice renewal flag is set, the fragment is marked
                            // isSwitchInvoiceEstimates; without that mark, a running
                            // pull-to-refresh is finished before reloading.
                            if (app.isRenewInvoice()) {
                                invoicesFragment.isSwitchInvoiceEstimates = true;
                            }
                            if (!invoicesFragment.isSwitchInvoiceEstimates) {
                                if (invoicesFragment.swipeRefreshLayout != null)
                                    invoicesFragment.swipeRefreshLayout
                                            .finishRefresh(true); // 关闭下拉刷新
                            }
                            invoicesFragment.queryData();
                        }
                        if (currentFragment != null) {
                            if (!invoicesFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, invoicesFragment).commit();
                            }
                            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                        } else {
                            if (!invoicesFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, invoicesFragment).commit();
                            }
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(invoicesFragment)
                                .commit();
                        currentFragment = invoicesFragment;

                        SyncManager.startSyncIfAllowed(app, prefs);

                        AppLog.logDebug("main_invoices");
                        return true;
                    case R.id.main_estimates:
                        AppLog.logDebug("main_estimates");
                        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));
                        editor.putInt("currentFragmentIndex", 2);
                        editor.putInt("currentFragmentScrollTo", 0);
                        editor.commit();
                        if (estimatesFragment == null) {
                            AppLog.logDebug("main_estimates111");
                            estimatesFragment = new Main_EstimatesFragment();
                        } else {
                            // Same pattern as invoices, using the estimate renewal flag.
                            if (app.isRenewEstimate()) {

                                estimatesFragment.isSwitchInvoiceEstimates = true;
                            }
                            if (!estimatesFragment.isSwitchInvoiceEstimates) {
                                if (estimatesFragment.swipeRefreshLayout != null)
                                    estimatesFragment.swipeRefreshLayout
                                            .closeHeaderOrFooter(); // 关闭下拉刷新
                            }
                            estimatesFragment.queryData();
                        }
                        if (currentFragment != null) {
                            if (!estimatesFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, estimatesFragment).commit();
                            }
                            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                        } else {
                            if (!estimatesFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, estimatesFragment).commit();
                            }
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(estimatesFragment)
                                .commit();
                        currentFragment = estimatesFragment;

                        SyncManager.startSyncIfAllowed(app, prefs);
                        return true;
                    case R.id.main_clients:
                        AppLog.logDebug("main_clients");
                        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));
                        editor.putInt("currentFragmentIndex", 4);
                        editor.commit();
                        if (clientsFragment == null) {
                            clientsFragment = new Main_ClientsFragment();
                        }else {
                            // Clients have no renewal flag here; a running pull-to-refresh is
                            // closed unless isSwitchClients is set.
                            if (!clientsFragment.isSwitchClients) {
                                if (clientsFragment.swipeRefreshLayout != null)
                                    clientsFragment.swipeRefreshLayout
                                            .closeHeaderOrFooter(); // 关闭下拉刷新
                            }
                            clientsFragment.queryData();
                        }
                        if (currentFragment != null) {
                            if (!clientsFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, clientsFragment).commit();
                            }
                            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                        } else {
                            if (!clientsFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, clientsFragment).commit();
                            }
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(clientsFragment)
                                .commit();
                        currentFragment = clientsFragment;

                        SyncManager.startSyncIfAllowed(app, prefs);
                        return true;
                    case R.id.main_items:
                        AppLog.logDebug("main_items");
                        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));
                        editor.putInt("currentFragmentIndex", 5);
                        editor.commit();
                        if (itemsFragment == null) {
                            itemsFragment = new Main_ItemsFragment();
                        } else {
                            // Consumes the pending items flag so it affects only one selection.
                            if (isItemSwitchPending) {
                                isItemSwitchPending = false;
                                itemsFragment.isSwitchItem = true;
                            }
                            if (!itemsFragment.isSwitchItem) {
                                if (itemsFragment.swipeRefreshLayout != null)
                                    itemsFragment.swipeRefreshLayout
                                            .closeHeaderOrFooter(); // 关闭下拉刷新
                            }
                            itemsFragment.queryData();
                        }
                        if (currentFragment != null) {
                            if (!itemsFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, itemsFragment).commit();
                            }
                            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                        } else {
                            if (!itemsFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, itemsFragment).commit();
                            }
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(itemsFragment)
                                .commit();
                        currentFragment = itemsFragment;

                        SyncManager.startSyncIfAllowed(app, prefs);
                        return true;
                    case R.id.main_reports:
                        AppLog.logDebug("main_reports");
                        AppUtils.setStatusBarColor(activity,activity.getColor(R.color.color_ffEDEDED));
                        editor.putInt("currentFragmentIndex", 8);
                        editor.commit();
                        // Unless the app is offline, the current network state is committed as
                        // isConnected before the reports tab loads.
                        if (!app.isOffline()) {
                            boolean netState = AppUtils
                                    .isNetworkConnected(activity);
                            if (netState == true) {
                                editor.putBoolean("isConnected", true);
                            } else {
                                editor.putBoolean("isConnected", false);
                            }

                            editor.commit();
                        }

                        if (reportsFragment == null) {
                            reportsFragment = new Main_ReportsFragment();
                        } else {
                            // Reports use the invoice renewal flag to set isReportsCreateLoading
                            // before reloading.
                            if (app.isRenewInvoice()) {

                                reportsFragment.isReportsCreateLoading = true;
                            }
                            reportsFragment.quaryData();
                        }
                        if (currentFragment != null) {
                            if (!reportsFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, reportsFragment).commit();
                            }
                            getSupportFragmentManager().beginTransaction().hide(currentFragment).commit();
                        } else {
                            if (!reportsFragment.isAdded()) {
                                getSupportFragmentManager().beginTransaction().add(R.id.nav_host_container, reportsFragment).commit();
                            }
                        }
                        getSupportFragmentManager()
                                .beginTransaction()
                                .show(reportsFragment)
                                .commit();
                        currentFragment = reportsFragment;

                        SyncManager.startSyncIfAllowed(app, prefs);
                        return true;
                }
                return false;
            }
        });

        // Tab titles follow the stored fragment types 0, 1 and 2; any other value leaves the
        // menu's own title.
        int esttype = prefs.getInt("estimate_fragment_type", 0);
        switch (esttype) {
            case 0:
                setEstimateMenuTitle(activity.getString(R.string.estimates));
                break;
            case 1:
                setEstimateMenuTitle(activity.getString(R.string.pos));
                break;
            case 2:
                setEstimateMenuTitle(activity.getString(R.string.cms));
                break;
        }

        int itemtype = prefs.getInt("item_fragment_type", 0);
        switch (itemtype) {
            case 0:
                setItemMenuTitle(activity.getString(R.string.items));
                break;
            case 1:
                setItemMenuTitle(activity.getString(R.string.expenses));
                break;
            case 2:
                setItemMenuTitle(activity.getString(R.string.time));
                break;
        }

        // Makes the first onResume, through refreshMainState and queryCompanyData, run
        // loadCompanyInfo.
        needsRefresh = true;
        initExpenseCategories();

        app.setNoteEnabled(true);
        app.setRenewEstimate(true);
        app.setRenewInvoice(true);
        app.setTabletLayout(true);
        app.setReadOnly(true);

        // The saved tab id comes from onSaveInstanceState. BottomNavigationView ignores an id
        // missing from its menu, such as the default 0, and selecting a different item fires the
        // selection listener above, which adds the first fragment.
        if (arg0 != null) {
            AppLog.logDebug("setSelectedItemId:22222");
            int i = arg0.getInt("selectedItemId", 0);
            bottomNav.setSelectedItemId(i);
        }else {
            AppLog.logDebug("setSelectedItemId:111");
            bottomNav.setSelectedItemId(R.id.main_invoices);
        }


        // File cleanup runs on a background thread so that disk I/O does not block the UI thread:
        // it deletes zero-length .jpg files under the app folder, deletes the original-image
        // folder recursively, and then prints the photo directories.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InvoiceFiles.deleteZeroLengthFiles(activity,
                        InvoiceFiles.getStorageRoot(app)
                                + "/TinyInvoice/", ".jpg", true);
                InvoiceFiles.deleteRecursively(activity,
                        new File(InvoiceFiles.getStorageRoot(app)
                                + "/TinyInvoice/invoicesPhoto/InvoiceOriginalImage/"));
                InvoiceFiles.printDirectories(InvoiceFiles.getStorageRoot(app)
                        + "/TinyInvoice/invoicesPhoto/");
            }
        }).start();

        SyncManager.startSyncIfAllowed(app, prefs);


        // With no Parse user and a creation counter other than 1, the guest check gets mainHandler
        // so it can post results back to handleMessage.
        if (ParseUser.getCurrentUser() == null && prefs.getLong("1_NewUser", 1l) != 1l){
            SubscriptionManager.getInstance().checkGuestUser(app, activity, mainHandler);
        } else {
            AppLog.logDebug("count:"+prefs.getLong("1_NewUser", 1l));
        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler from app stops further posts through it from reaching this
        // destroyed screen; the sync executors are then awaited and stopped.
        app.setMainActivityHandler(null);
        SyncManager.awaitAndStopExecutors();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the app is not processing, back goes to exit() and super.onKeyDown is skipped;
        // during processing the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!app.isProcessing()) {
                exit();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the special-offer polling while paused; refreshMainState starts it again on resume
        // when a start time is still recorded.
        specialHandler.removeCallbacks(specialTimerTask);
    }

    @Override
    protected void onRestart() {
        AppLog.logDebug("onRestart:");
        super.onRestart();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.logDebug("invoiceDaogetIsSent2222:" + prefs.getInt("currentFragmentIndex", 20));
        refreshMainState();
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected tab id so onCreate can select it again after recreation.
        outState.putInt("selectedItemId", bottomNav.getSelectedItemId());
    }

    @Override
    protected void onStart() {
        AppLog.logDebug("onStart:");
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppLog.logSecondary("onStop");

        super.onStop();
    }


    /**
     * Sorts newest access first by comparing the second company's time to the first's. For
     * example, access times of 1000 and 5000 ms put the 5000 company first.
     */
    private void sortByAccessDate(final ArrayList<CompanyDao> list) {
        Collections.sort(list, new Comparator<CompanyDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(final CompanyDao object1,
                               final CompanyDao object2) {
                long seq1 = AppUtils.parseDateToMillis(object1.getAccessDate());
                long seq2 = AppUtils.parseDateToMillis(object2.getAccessDate());
                return new Long(seq2).compareTo(new Long(seq1));
            }
        });
    }

}
