/*
 * Lists the businesses stored in the local database and lets the user open one for editing, choose
 * a primary business, add another behind a subscription check, and pull to sync. Loading and
 * display are split across a Handler that stays registered on MyApplication while the activity
 * exists. queryData reloads companies and transactions, sorts them by access date and posts
 * message 1. handleMessage then reads the cached subscription state from preferences, sets the
 * title and add-business controls, and pushes the list into the adapter. onResume reloads every
 * time, so changes made in the edit and add screens appear on return.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.BusinessAdapter;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.PrimaryCompanyDialog;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DateFormatter;
import app.util.InvoiceHelper;
import app.util.SyncManager;

import app.net.SubscriptionManager;

@Deprecated
public class MyBusinessActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    private MyBusinessActivity activity;
    private MyApplication app;
    private SmartRefreshLayout refreshLayout;
    private ClassicsHeader classicsHeader;
    private boolean dirtyFlag = false;
    private int pageIndex = 0;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ImageView backButton;
    private SwipeRecyclerView businessList;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    private TextView settingPrimary;
    private TextView titleView;
    private LinearLayout addBusinessLayout;
    private ImageView addBusinessProIcon;
    private LinearLayout primaryLayout;
    /**
     * Companies from the database, sorted by access date. displayCompanies is a copy handed to the
     * adapter and indexed by item clicks.
     */
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    private ArrayList<CompanyDao> displayCompanies = new ArrayList<>();
    private BusinessAdapter adapter;
    /**
     * Created during construction, so it uses the main looper; messages 0, 1 and 101 are handled
     * in handleMessage.
     */
    private Handler handler = new Handler(this);
    /**
     * Transactions loaded in queryData. Only element 0 is read, for subscription balance, expiry
     * date and loyalty days.
     */
    ArrayList<TransactionsDao> transactions = new ArrayList<>();
    /**
     * Set to 1 when the invoice limit is reached, else 0. proState does the same for a restricted
     * account; both are passed to the adapter.
     */
    int readState = 0;
    private int proState = 0;
    /**
     * Cached subscription values read from preferences in handleMessage. maxCompanies is the plan
     * category of balanceRemainType.
     */
    int balanceRemainType = 0;
    boolean isExpired = false;
    long expireDate = 0;
    int maxCompanies = 1;
    /**
     * DBID of the current company. It starts from currentCompany_DBID and falls back to the first
     * sorted company when no loaded company matches.
     */
    String companyId = "";

    private void initView(){
        backButton = findViewById(R.id.company_back);
        businessList = findViewById(R.id.business_list);
        titleView = findViewById(R.id.company_title);
        titleView.setTypeface(app.getTypeface());
        addBusinessLayout = findViewById(R.id.add_business);
        addBusinessProIcon = findViewById(R.id.add_business_pro);
        primaryLayout = findViewById(R.id.business_primay_linearLayout);
        primaryLayout.setVisibility(View.GONE);
        settingPrimary = findViewById(R.id.setting_primay);

        settingPrimary.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addBusinessLayout.setOnClickListener(this);

        setSwipeRefreshLayout();
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        businessList.setLayoutManager(layoutManager);
        // The library callback named b gets the row position, which indexes displayCompanies. When
        // AppUtils.isClickAllowed() returns true, that company is passed as the Serializable extra
        // COMPANYDAO to EditBusinessActivity.
        businessList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void b(View view, int position) {
                if(AppUtils.isClickAllowed()) {
                    Intent i = new Intent(activity, EditBusinessActivity.class);
                    i.putExtra("COMPANYDAO", (Serializable) displayCompanies.get(position));
                    startActivity(i);
                }
            }
        });

        // Drag and swipe are disabled, so rows respond only to clicks.
        businessList.setLongPressDragEnabled(false);
        businessList.setItemViewSwipeEnabled(false);
        businessList.setMeasureEnabled(Boolean.TRUE);
    }

    /**
     * Opens NewBusinessActivity1 directly when the first transaction's plan allows more companies
     * than exist and its expiry is in the future. Example: getPlanCategory returning 3 with 2
     * companies and an unexpired date opens it; with 3 companies it falls through. Otherwise, when
     * online, it refreshes the cached subscription preferences and opens the subscription screen;
     * offline it only shows a toast.
     */
    @SuppressLint("SuspiciousIndentation")
    private void startAddBusiness(){
        AppLog.logDebug("isIabServiceAvailable99999999");
        prefs.getInt("transactionsType", 3);
        if (transactions.size() > 0 && transactions.get(0) != null) {
            long curTime = System.currentTimeMillis();
            long expireDate = DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate());
            // Written before the plan check; on the online path below it is rewritten from the
            // expiry date.
            prefs.edit().putBoolean("isexpire", true).commit();
            if (transactions.get(0).getBalanceRemain() != null && SubscriptionManager.getInstance().getPlanCategory(transactions.get(0).getBalanceRemain()) > companies.size() && curTime < expireDate) {
                // Records the current company as the snapshot that the back button in onClick
                // compares against.
                prefsEditor.putString("iscurrentCompany_DBID", prefs.getString("currentCompany_DBID", ""));
                prefsEditor.commit();
                Intent intent_business = new Intent(activity, NewBusinessActivity1.class);
                activity.startActivity(intent_business);
                return;
            }
        }

        // The cached isexpire, expiredate, BalanceRemainType and LoyaltyDays values are rebuilt
        // from the transaction list loaded by queryData, using 0 or false for missing fields.
        // handleMessage reads them on its next run.
        if (AppUtils.isNetworkAvailable(activity)) {
            if (transactions.size() > 0 && transactions.get(0) != null) {
                SyncManager.downloadTransactions(app, prefs);
                long curTime = System.currentTimeMillis();
                long expireDate = DateFormatter.getInstance().parseDateTimeMillis(transactions.get(0).getExpireDate());
                prefs.edit().putLong("expiredate", expireDate).commit();
                // isexpire is stored true while now is before the expiry date and false from then
                // on. With no transaction it is false.
                if (curTime < expireDate) {
                    prefs.edit().putBoolean("isexpire", true).commit();
                } else {
                    prefs.edit().putBoolean("isexpire", false).commit();
                }
                if (transactions.get(0).getBalanceRemain() != null) {
                    prefs.edit().putInt("BalanceRemainType", transactions.get(0).getBalanceRemain()).commit();
                } else {
                    prefs.edit().putInt("BalanceRemainType", 0).commit();
                }
                if (transactions.get(0).getLoyaltyDays() != null) {
                    prefs.edit().putInt("LoyaltyDays", transactions.get(0).getLoyaltyDays()).commit();
                } else {
                    prefs.edit().putInt("LoyaltyDays", 0).commit();
                }
            } else {
                prefs.edit().putBoolean("isexpire", false).commit();

            }
            AnalyticsTracker.getInstance().trackStatusAdd(app.getApplicationContext(), "PAY61_L", "_1ST_SETTING_BUSINESS_ADD");
            AppLog.logDebug("isIabServiceAvailable888888");
            SubscriptionManager.getInstance().openSubscriptionScreen(app, activity, "PAY61_L");
            AppLog.logDebug("isIabServiceAvailable77777");
        } else {
            Toast.makeText(activity, activity.getResources().getText(R.string.notinternet), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Rebuilds displayCompanies from companies and passes that same list to the adapter. The
     * adapter is created once with mode 3; later calls only update its current company, read and
     * pro states.
     */
    private void refreshAdapter(){
        displayCompanies.clear();
        displayCompanies.addAll(companies);
        if(adapter==null){
            adapter = new BusinessAdapter(activity, app,3);
            adapter.setCompanyid(companyId);
            adapter.setRead(readState);
            adapter.setPro(proState);
            adapter.setData1(displayCompanies);
            businessList.setAdapter(adapter);
        }else{
            adapter.setCompanyid(companyId);
            adapter.setRead(readState);
            adapter.setPro(proState);
            adapter.setData1(displayCompanies);
        }
    }

    /**
     * Runs on the calling thread and hands display to handleMessage through message 1 instead of
     * touching views directly.
     */
    private void queryData(){
        companies.clear();
        companies.addAll(app.getDatabaseAccess().getCompanies());
        transactions.clear();
        transactions.addAll(app.getDatabaseAccess().getTransactions());
        if(companies.size()>0){
            // List.sort needs API 24 (N); older devices use the helper's sort by access date.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                companies.sort(InvoiceHelper.getInstance().getAccessDateComparator());
            } else{
                InvoiceHelper.getInstance().sortByAccessDate(companies);
            }
            // Counts the companies whose DBID equals companyId. Zero matches selects the first
            // company after sorting, so the adapter always has a current company when the list is
            // not empty.
            int cur_in = 0;
            for (CompanyDao c: companies) {
                if(companyId.equals(c.getCompanyDBID())){
                    cur_in++;
                }
            }
            if(cur_in==0){
                companyId = companies.get(0).getCompanyDBID();
            }
        }
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    private void setSwipeRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        classicsHeader = findViewById(R.id.class_header);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setDisableContentWhenRefresh(true);//是否在刷新的时候禁止列表的操作
        refreshLayout.setEnableOverScrollDrag(true);//是否启用越界拖动（仿苹果效果）
        // Pull-down refresh is always allowed and load-more never is, whatever the list's scroll
        // position.
        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                return true;
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // The sync starts only when sync is enabled and the gesture really left the layout
                // refreshing; otherwise the header is closed at once.
                if(app.isUploadComplete()&&refreshLayout.isRefreshing()) {
                    AppLog.logDebug("onRefresh");
                    // Sets the shared BaseActivity.count to 3 and starts a sync that is given this
                    // activity's handler.
                    BaseActivity.count = 3;
                    SyncManager.startSyncWithHandler(handler, 0, prefs, app);
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * SwipeRefreshLayout callback. Pulls are handled by the SmartRefreshLayout listener, so this
     * only logs.
     */
    @Override
    public void onRefresh() {
        AppLog.logSecondary("onRefresh:"+app.isUploadComplete());
    }

    @Override
    public void finish() {
        // Applies the enter transition after the activity finishes, matching the exit transition
        // applied in onCreate.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what){
            // Message 0 reloads from the database, which in turn posts message 1.
            case 0:
                AppLog.logSecondary("qure");
                queryData();
                break;
            case 1:
                AppLog.logSecondary("qure11");
                addBusinessLayout.setVisibility(View.VISIBLE);
                if(InvoiceHelper.getInstance().isInvoiceLimitReached(app)){
                    readState = 1;
                }else {
                    readState = 0;
                }

                // The title is plural only with more than one company.
                if(companies.size()>1){
                    titleView.setText(activity.getString(R.string.my_businesses));
                }else {
                    titleView.setText(activity.getString(R.string.my_business));
                }

                // Values written by startAddBusiness; they read as 0, false and 0 when it never
                // ran.
                balanceRemainType=prefs.getInt("BalanceRemainType",0);
                isExpired=prefs.getBoolean("isexpire",false);
                expireDate=prefs.getLong("expiredate",0);
                maxCompanies = SubscriptionManager.getInstance().getPlanCategory(balanceRemainType);

                proState = 0;
                if(InvoiceHelper.getInstance().isAccountRestricted(app)){
                    proState = 1;
                }
                // Fewer than 5 companies keep the add row visible. The pro icon is hidden only
                // when the plan category exceeds the company count and isexpire is true. Example:
                // 3 companies, category 5 and isexpire true hide the icon; with 5 or more
                // companies the whole row is hidden.
                if(companies.size()<2){
                    if(maxCompanies>companies.size()&&isExpired){
                        addBusinessProIcon.setVisibility(View.GONE);
                    }else {
                        addBusinessProIcon.setVisibility(View.VISIBLE);
                    }
                    addBusinessLayout.setVisibility(View.VISIBLE);
                }else if(companies.size()<5){
                    addBusinessLayout.setVisibility(View.VISIBLE);
                    if(maxCompanies>companies.size()&&isExpired){
                        addBusinessProIcon.setVisibility(View.GONE);
                    }else {
                        addBusinessProIcon.setVisibility(View.VISIBLE);
                    }
                }else {
                    addBusinessLayout.setVisibility(View.GONE);
                }
                // The adapter is refreshed before finishRefresh, so the new list is in place when
                // the header closes.
                refreshAdapter();
                refreshLayout.finishRefresh();
                break;
            // Message 101 closes the header and marks the refresh as failed.
            case 101:
                refreshLayout.finishRefresh(false);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.company_back) {
            // If the current company changed since the last snapshot (taken in onCreate or when an
            // add started), four app flags are set before closing.
            if(!prefs.getString("iscurrentCompany_DBID","").equals(companyId)) {
                app.setRenewInvoice(true);
                app.setNoteEnabled(true);
                app.setRenewEstimate(true);
                app.setTabletLayout(true);
            }
            finish();
        } else if (id == R.id.setting_primay) {
            // The dialog gets the companies list, and a primary change reloads the data. It is
            // shown only while the activity is not finishing.
            PrimaryCompanyDialog dialog = new PrimaryCompanyDialog(activity, R.style.Dialog, app, companies);
            dialog.setListener(new PrimaryCompanyDialog.OnPrimaryChangedListener() {
                @Override
                public void onPrimaryChanged() {
                    queryData();
                }
            });
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else if (id == R.id.add_business) {
            if (AppUtils.isClickAllowed()) {
                startAddBusiness();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(activity);
        app = (MyApplication) getApplication();
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Registered so code holding MyApplication can post to this screen; onDestroy clears it.
        app.setMyBusinessHandler(handler);
        // Orientation uses the isPad flag stored by LogoActivity instead of measuring the screen.
        if (!prefs.getBoolean("isPad",false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        }
        setContentView(R.layout.activity_business);

        prefsEditor = prefs.edit();
        // Snapshot of the current company at open, compared with companyId when the back button is
        // pressed.
        prefsEditor.putString("iscurrentCompany_DBID",prefs.getString("currentCompany_DBID",""));
        prefsEditor.commit();
        companyId = prefs.getString("currentCompany_DBID","");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handler registered in onCreate, so the application no longer holds this
        // activity's handler.
        app.setMyBusinessHandler(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, so edits made in
        // EditBusinessActivity or NewBusinessActivity1 show on return.
        queryData();
    }
}
