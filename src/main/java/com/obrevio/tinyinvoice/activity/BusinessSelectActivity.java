/*
 * Lets the user choose which stored businesses stay active, up to a limit, and confirm the choice
 * with a long press. onCreate reads the plan and expiry preferences into a first limit. onResume
 * starts a one-time background load that fills the shared companies list and posts message 0. The
 * handler then sets the final limit and binds the adapter. Each list tap toggles a selection and
 * posts message 1 to enable or disable the press bar. Finishing the long press posts message 100,
 * which writes every company's active flag to the database and hands the list to SyncManager.
 */
package com.obrevio.tinyinvoice.activity;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.BusinessAdapter;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.view.BusinessSelectProgressView;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import app.db.DatabaseAccess;
import app.net.SubscriptionManager;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

import java.util.ArrayList;
import java.util.Date;

public class BusinessSelectActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private BusinessSelectActivity activity;
    private MyApplication app;
    private SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    private DatabaseAccess companyService;

    private TextView titleView; // Interface name, set title
    private ImageView closeButton;// Close button
    private SwipeRecyclerView businessList; // business list
    private BusinessAdapter adapter; // business list adapter
    protected LinearLayoutManager layoutManager;

    private ConstraintLayout selectedBusinessLayout; // Lower action bar
    private TextView keepText;  // Lower action bar title
    private TextView confirmedText; // Lower action bar title
    private ImageView selectedImage;
    private TextView confirmButton; // confirm
    private BusinessSelectProgressView progressView;

    /**
     * The handler is built while the activity is constructed, on that thread's looper, so
     * handleMessage and its view changes run there. The loader thread only fills data and sends
     * messages through it.
     */
    private Handler handler = new Handler(this);
    private String payFrom = "";

    /**
     * Shared between the loader thread and the handler. Each CompanyDao's select flag is the
     * selection state: taps change it and message 100 reads it.
     */
    private ArrayList<CompanyDao> companies = new ArrayList<>(); //business list data

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // The list is refilled in place rather than replaced, so the field keeps pointing at
            // the one list the handler and adapter are given.
            companies.clear();
            companies.addAll(companyService.getCompanies());
            // sort the business list
            if (Build.VERSION.SDK_INT >= 24){
                companies.sort(InvoiceHelper.getInstance().getAccessDateComparator());
            } else {
                InvoiceHelper.getInstance().sortByAccessDate(companies);
            }
            // activeCount is stored for the handler, which may overwrite it with the log level.
            activeCount = InvoiceHelper.getInstance().countActiveBusinesses(companies);
            handler.sendEmptyMessage(0);
        }
    };
    /**
     * dataLoaded makes onResume start the loader only once per activity instance. selectedCount
     * tracks how many companies carry the select flag.
     */
    private boolean dataLoaded = false;
    private int selectedCount = 0;
    private int activeCount = 0;
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate; finish below applies the enter
        // transition after closing.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);

        MyApplication.activityStack.add(this);
        activity = this;
        app = (MyApplication) getApplication();
        companyService = app.getDatabaseAccess();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Devices without the stored isPad flag are locked to portrait.
        boolean isPad = preferences.getBoolean("isPad",false);
        if (!isPad){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        // payFrom is null when the intent carries no payfrom extra.
        payFrom = intent.getStringExtra("payfrom");

        setContentView(R.layout.activity_business_select);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity,R.color.white));
        dataLoaded = false;
        selectedCount = 0;
        balanceRemainType = preferences.getInt("BalanceRemainType", 0);
        isExpired = preferences.getBoolean("isexpire", false);
        expireDate = preferences.getLong("expiredate", 0L);
        // The plan category for the stored balance type gives the limit, but it is kept only when
        // the isexpire preference is true; otherwise the limit becomes 1. The handler narrows it
        // again once the list is loaded.
        maxBusiness = SubscriptionManager.getInstance().getPlanCategory(balanceRemainType);
        if (!isExpired) {
            maxBusiness = 1;
        }
        initView();

    }

    private void initView() {
        // Interface name, set title
        closeButton = findViewById(R.id.business_select_close);
        titleView = findViewById(R.id.business_select_title);
        // business list
        businessList = findViewById(R.id.business_list);
        // Lower action bar
        selectedBusinessLayout = findViewById(R.id.selected_business_btn);
        keepText = findViewById(R.id.selected_business_keep_text);
        confirmedText = findViewById(R.id.selected_business_confirmed_text);
        selectedImage = findViewById(R.id.selected_imageview);
        confirmButton = findViewById(R.id.selected_confirm);
        progressView = findViewById(R.id.btn_long_click_finish);
        keepText.setVisibility(View.VISIBLE);
        confirmedText.setVisibility(View.GONE);
        selectedImage.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        //business list
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        businessList.setLayoutManager(layoutManager);
        businessList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void b(View view, int position) {
                // A tap on a selected company always deselects it. An unselected one is selected
                // only while selectedCount has not reached the limit, so with a limit of 2 a third
                // selection is ignored.
                if (companies.get(position).isSelect()){
                    selectedCount--;
                    companies.get(position).setSelect(false);
                } else {
                    if (selectedCount != maxBusiness) {
                        selectedCount++;
                        companies.get(position).setSelect(true);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Message 1 carries whether the limit is reached. With a limit of 2, selecting A
                // and then B sends true and shows the confirm button; deselecting A drops the
                // count to 1 and sends false.
                Message message = handler.obtainMessage();
                message.what = 1;
                if (selectedCount == maxBusiness) {
                    confirmButton.setVisibility(View.VISIBLE);
                    message.obj = true;
                } else {
                    confirmButton.setVisibility(View.INVISIBLE);
                    message.obj = false;
                }
                handler.sendMessage(message);
            }
        });
        businessList.setLongPressDragEnabled(false);
        businessList.setItemViewSwipeEnabled(false);

        businessList.setMeasureEnabled(true);

        closeButton.setOnClickListener(this);

        // The press bar starts disabled and grey until message 1 enables it.
        progressView.setISClick(false);
        progressView.setBgColor(ContextCompat.getColor(activity,R.color.color_ffdadada));
        progressView.setProgressColor(ContextCompat.getColor(activity,R.color.color_ff008cd8));

        progressView.setOnLongClickStateListener(new BusinessSelectProgressView.OnLongClickStateListener() {
            @Override
            public void onFinish() {
                // Message 100 is sent first, so the database writes run through the handler. The
                // views then show the confirmed text and the selected image, and the bar is
                // disabled with the blue background.
                handler.sendEmptyMessage(100);
                confirmedText.setVisibility(View.VISIBLE);
                confirmedText.setText(R.string.selected_confirmed);
                selectedImage.setVisibility(View.VISIBLE);

                progressView.setISClick(false);
                progressView.setBgColor(ContextCompat.getColor(activity,R.color.color_ff008cd8));

            }

            @Override
            public void onProgress(float percentage) {
                // While the press is held, the keep-pressing prompt replaces the keep text.
                confirmedText.setText(R.string.keep_pressing_to_confirm);
                keepText.setVisibility(View.INVISIBLE);
                confirmedText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                // A released press posts message 2, which brings the keep text back.
                handler.sendEmptyMessage(2);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!dataLoaded) {
            dataLoaded = true;
            new Thread(loadRunnable).start();
        }
    }

    private void setAdapter() {
        // The adapter is created once, in mode 2, and attached; later loads only pass it the list
        // again.
        if (adapter == null) {
            adapter = new BusinessAdapter(activity, app, 2);
            adapter.setData1(companies);
            businessList.setAdapter(adapter);
        } else {
            adapter.setData1(companies);
        }
    }

    private void updateProgressButton(boolean enable) {
        if (enable) {
            progressView.setISClick(true);
            progressView.setBgColor(ContextCompat.getColor(activity,R.color.color_ff222222));
        } else {
            progressView.setISClick(false);
            progressView.setBgColor(ContextCompat.getColor(activity,R.color.color_ffdadada));
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0: {
                // When verbose logging is on with a nonzero log level, that level replaces both
                // the limit and activeCount.
                if (AppLog.verboseEnabled && AppLog.logLevel != 0){
                    maxBusiness = AppLog.logLevel;
                    activeCount = AppLog.logLevel;
                }
                // The limit is capped at the number of companies, and one company or a limit of 1
                // always gives 1. A limit of 3 with 2 companies becomes 2; a limit of 2 with 1
                // company becomes 1. The prompt text follows the same split.
                if (maxBusiness > 1 && companies.size() > 1) {
                    maxBusiness = Math.min(maxBusiness, companies.size());
                    keepText.setText(activity.getString(R.string.selected_2business_keep));
                } else {
                    maxBusiness = 1;
                    keepText.setText(activity.getString(R.string.selected_business_keep));
                }
                setAdapter();
            }
            break;

            case 1: {
                boolean enabled = (boolean) msg.obj;
                updateProgressButton(enabled);
            }
            break;

            case 2:{
                keepText.setVisibility(View.VISIBLE);
                confirmedText.setVisibility(View.INVISIBLE);
            }
            break;

            case 100:{
                // Every company, selected or not, gets its active flag ("1" if selected, "0"
                // otherwise), a new access date and time, and update tag 1 before it is written
                // back.
                for (CompanyDao companyDao : companies) {
                    if (companyDao.isSelect()){
                        companyDao.setIsActiveBusiness("1");
                    } else {
                        companyDao.setIsActiveBusiness("0");
                    }
                    companyDao.setAccessDate(AppUtils.formatDate(new Date()));
                    long newmilltime= System.currentTimeMillis();
                    companyDao.setAccessDatetime(newmilltime);
                    companyDao.setUpdataTag(1);
                    app.getDatabaseAccess().updateCompany(companyDao);
                }
                // The whole list goes to the upload, not only the selected rows.
                SyncManager.uploadCompanyList(companies,app,app.getAppPreferences());

            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * These plan fields are filled from preferences in onCreate. maxBusiness is the selection
     * limit shared by the handler and the tap listener.
     */
    int balanceRemainType = 0;
    boolean isExpired = false;
    long expireDate = 0;
    int maxBusiness = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing only finishes the activity; no selection is written.
            case R.id.business_select_close: {
                finish();
            }
            break;
            default:
                break;
        }
    }
}
