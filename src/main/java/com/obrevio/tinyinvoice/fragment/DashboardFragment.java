/*
 * Runs the main dashboard screen. A background load reads invoices, companies, clients and payment
 * histories through the application's database access. It counts and sums outstanding and overdue
 * invoices, builds thirteen monthly sales totals and, on pad layouts, sales per client, then sends
 * message 0 to its handler. handleMessage fills the count and total views, the by-client rows and
 * pie chart, and either the pad month chart or the phone bar chart with its recent-invoice list.
 * The `loading` flag and the `loadThread` field keep a single load running, while the "isPad" and
 * "is_long_screen" preferences decide which views initViews binds and which branches run
 * afterwards.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.RateManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.ClientsActivity;
import com.obrevio.tinyinvoice.activity.DashboardSearchActivity;
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity;
import com.obrevio.tinyinvoice.activity.ItemsActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity;
import com.obrevio.tinyinvoice.activity.NotificationActivity;
import com.obrevio.tinyinvoice.activity.OutstandingAndOverdueActivity;
import com.obrevio.tinyinvoice.adpter.BarAdapter;
import com.obrevio.tinyinvoice.adpter.InvoicesAdapter1;
import com.obrevio.tinyinvoice.dao.ChartData;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SalesClientDao;
import com.obrevio.tinyinvoice.dao.TransactionsDao;
import com.obrevio.tinyinvoice.view.PieChartHelper;
import com.obrevio.tinyinvoice.view.MouthStatisticalViewX_pad;
import com.obrevio.tinyinvoice.view.FirstInvoiceDialog;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.flurry.android.FlurryAgent;
import com.parse.ParseUser;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;

/**
 * Serves as the click listener for every button wired in initViews and as the callback of its own
 * handler. Touch handlers, dialog buttons and the background load all reach the UI through these
 * two entry points or through the dialogs they open.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener, Handler.Callback {
    /**
     * Set in onAttach when still null, overwritten with getActivity() in onCreate, and filled
     * again in openNewInvoice if it has become null. Nearly every method reads resources and
     * starts activities through it.
     */
    private Activity activity;

    /**
     * Copied from the static Main_Activity.drawerLayout in onCreate. The menu button toggles it,
     * and the two "see more" links open it before switching fragments.
     */
    private DrawerLayout drawerLayout;
    private ArrayList<CompanyDao> companies = new ArrayList<>();
    /**
     * Filled by countUserInvoices on the load thread. onClick passes it to the purchase-limit
     * check, and a value of zero lets the first-invoice dialog be requested after a load.
     */
    private int invoiceListCount = 0;
    /**
     * Holds every record of type "Invoice" and is refilled in place on each load. On phones it is
     * sorted newest first, which is the order filterRecentInvoices walks.
     */
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    /**
     * Refilled by filterRecentInvoices and handed to the recent-list adapter. Item clicks index
     * into it by adapter position, so it must stay the list the adapter shows.
     */
    private ArrayList<InvoiceDao> recentInvoices = new ArrayList<>();//(近期表单)invoices中的一部分
    private ArrayList<PayHistoryDao> payHistories = new ArrayList<>();//发票对应的付款历史
    /**
     * A TreeSet holds each WhoHas value once, so computeClientSales builds one total per distinct
     * value and visits the values in sorted string order.
     */
    private TreeSet<String> whoHasSet = new TreeSet<String>();//invoice中的WhoHas,用于计算column值
    /**
     * One entry per distinct WhoHas, sorted by total sales from highest to lowest. handleMessage
     * shows the first three, or the first two plus an "other" row.
     */
    private ArrayList<SalesClientDao> salesClients = new ArrayList<SalesClientDao>();
    /**
     * Built in step with pieSeries in handleMessage. The pie chart is rebuilt only when both hold
     * the same number of entries.
     */
    private ArrayList<Integer> colorList = new ArrayList<Integer>();
    private CategorySeries pieSeries = new CategorySeries("Vehicles Chart");

    /**
     * Sum of the per-client totals and the denominator of each pie slice's percent. For example,
     * clients at 300 and 100 give 400, and the slices read 75% and 25%.
     */
    private double totalSales;
    private ArrayList<ClientDao> clients = new ArrayList<ClientDao>();
    private MyApplication myApplication;
    /**
     * Count and sum fields are reset at the start of every load before the status loop fills them
     * again.
     */
    private int unpaidCount = 0;
    private int overdueNum = 0;
    private double outstandingSum = 0;
    private double overdueSum = 0;
    /**
     * Thirteen monthly sales totals. Slot 0 is the current month of last year and slot 12 is the
     * current month, so in March slot 0 is last March and slot 12 is this March.
     */
    private double[] monthlyTotals = new double[13];
    private ArrayList<HashMap<String, ?>> chartDataMaps = new ArrayList<HashMap<String, ?>>();

    /**
     * Set true when a load starts and false when message 0 has been handled. While it is true,
     * loadDataIfVisible starts nothing, so calls made during a load are dropped.
     */
    public boolean loading = false;
    /**
     * When true, the next load shows a progress dialog. onCreate and message 103 set it, and
     * loadDataIfVisible clears it.
     */
    public boolean pendingRefresh = false;
    private ArrayList<InvoiceDao> draftInvoices = new ArrayList<>();
    /**
     * When true, the rate check runs after the next load finishes. Opening a new invoice sets it
     * so the check runs on return.
     */
    public  boolean needRefresh = false;
    /**
     * True from onCreate. It is cleared once the first-invoice dialog has been requested, so this
     * fragment instance asks for that dialog only once.
     */
    private boolean showFirstDialog = false;
    /**
     * Replaced by a fresh list from the database on each load.
     */
    ArrayList<TransactionsDao> transactions = new ArrayList<>();

    /**
     * The private "tinyinvoice" preferences file. Reads and writes all go through this object and
     * its one editor, and each write batch ends in a blocking commit.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Working cursor for computeMonthlyTotals. After that loop it has moved thirteen months
     * forward, so it does not hold the real current month.
     */
    private int currentMonth;
    private int lastYear;
    private TextView byClient1Name;
    private TextView byClient1Total;
    private TextView byClient2Name;
    private TextView byClient2Total;
    private TextView byClient3Name;
    private TextView byClient3Total;

    private TextView byClient1NameLand;
    private TextView byClient1TotalLand;
    private TextView byClient2NameLand;
    private TextView byClient2TotalLand;
    private TextView byClient3NameLand;
    private TextView byClient3TotalLand;

    /**
     * Built with this fragment as its callback, so message 0 from the load thread, and messages
     * posted through the application, reach handleMessage on the thread whose looper the handler
     * was bound to.
     */
    private Handler handler = new Handler(this);
    /**
     * Set in onCreateView and by message 103. The delayed step after a load logs the time elapsed
     * since then.
     */
    public long startTime = 0;


    /**
     * Both maps are cleared and refilled in place on each load rather than replaced, so they stay
     * the same instances that handleMessage passes to the recent-list adapter.
     */
    private HashMap<String, PayHistoryDao> payHistoryMap = new HashMap<String, PayHistoryDao>();
    private HashMap<String, LogsDao> logsMap = new HashMap<>();
    private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();
    /**
     * The body of the background load. It fetches invoices first and may rewrite their status and
     * totals before the counting loop reads them. Pad-only client data and the monthly totals come
     * next, and the runnable ends by sending message 0. That message must always arrive, because
     * handleMessage is the only place that clears loadThread and loading.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            transactions.clear();
            // The old list is cleared and then replaced by a new list from the database rather
            // than refilled.
            transactions = myApplication.getDatabaseAccess().getTransactions();//通过这种方式刷新
            invoiceListCount = myApplication.getDatabaseAccess().countUserInvoices();
            AppLog.logDebug("invoiceListgggg:" + invoiceListCount);
            invoices.clear();
            invoices.addAll(myApplication.getDatabaseAccess().getInvoicesByType("Invoice"));

            // The flag is reset before the update runs, so only one load recalculates invoice
            // status per request.
            if (myApplication.isNeedUpdateInvoiceStatus()){
                myApplication.setNeedUpdateInvoiceStatus(false);
                updateInvoiceStatus();
            }


            payHistoryMap.clear();
            payHistoryMap.putAll(myApplication.getDatabaseAccess().getPayHistoryMap());

            companies.clear();
            companies.addAll( myApplication.getDatabaseAccess().getCompanies());

            clientMap.clear();
            clientMap.putAll(myApplication.getDatabaseAccess().getClientMap());

            AppLog.logDebug("invoiceList:" + invoiceListCount);
            AppLog.logDebug("invoiceList1222:" + invoices.size());
            // The counters and sums are reset before the loop so a reload does not add on top of
            // the previous totals.
            unpaidCount = 0;
            overdueNum = 0;
            outstandingSum = 0;
            overdueSum = 0;
            paidCount = 0;
            AppLog.logDebug("quaryData:DashboardFragment1111111222：" + unpaidCount + ",overdueCount:" + overdueNum);

            // Tallies by status. For example, Open 100, Overdue 50 and Paid 30 give unpaidCount 2,
            // outstandingSum 150, overdueNum 1, overdueSum 50 and paidCount 1. A null or empty
            // status falls into none of the counts.
            for (int i = 0; i < invoices.size(); i++) {
                String status = invoices.get(i).getStatus();
                if (status != null && !"".equals(status)) {
                    if (!"Paid".equals(status)) {
                        unpaidCount++;
                        double be = AppUtils.toDouble(invoices.get(i).getTotalMoney());
                        outstandingSum += be;
                        if ("Overdue".equals(status)) {
                            overdueNum++;
                            overdueSum += be;
                        }
                    }else{
                        paidCount++;
                    }
                } else {
                    AppLog.logDebug("invoiceList1111122255555:" + status);
                }
            }
            AppLog.logDebug("quaryData:DashboardFragment11111113333：" + unpaidCount + ",overdueCount:" + overdueNum + ",overdueTotal:" + overdueSum + ",outstandingTotal:" + outstandingSum);
            AppLog.logDebug("paidcount:" +paidCount);
            // Pads need the client list and sales per client for the by-client rows and pie chart.
            // Phones instead sort invoices newest first so the recent list can take the head of
            // the list.
            if (prefs.getBoolean("isPad", false)) {
                clients.clear();
                clients.addAll(myApplication.getDatabaseAccess().getClients());
                computeClientSales();
            }else {
                sortInvoicesByDate(invoices);
            }

            // Runs on both layouts. Its result does not depend on list order, so the sort above
            // does not change the totals.
            computeMonthlyTotals();

            logsMap.clear();

            // UI work cannot run on this thread, so the results are handed to handleMessage
            // through message 0.
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);

        }
    };

    private RelativeLayout dashboardLayout;
    private TextView titleText;
    private ImageView openDashboardButton;
    private ImageView searchButton;
    private ImageView notificationButton;

    private LinearLayout outstandingLayout;
    private LinearLayout overdueLayout;
    private TextView outstandingCountText;
    private TextView overdueCountText;
    private TextView outstandingTotalText;
    private TextView overdueTotalText;

    private LinearLayout mouthChartLayout;
    private TextView monthText1;
    private TextView monthText2;
    private ImageView chartBackground;
    private LinearLayout chartContainer;
    private GraphicalView chartView;

    private TextView seeReportMore;
    private RelativeLayout recentInvoiceLayout;
    private TextView recentInvoicesTitle;
    private TextView seeInvoiceMore;
    private SwipeMenuRecyclerView invoiceRecyclerView;
    private InvoicesAdapter1 invoicesAdapter;

    private RelativeLayout seeMoreList;
    private LinearLayout seeMoreBackground;
    private LinearLayout seeMoreLayout1;
    private LinearLayout seeMoreLayout2;
    private RelativeLayout addInvoiceLayout;

    private TextView salesTitle;
    private TextView salesTitleLand;
    private View rootView;

    private LinearLayout portraitChartLayout;
    private MouthStatisticalViewX_pad padChartView;
    private LinearLayout landChartLayout;
    private TextView outstandingTitleLand;
    private TextView overdueTitleLand;
    private LinearLayout outstandingLayoutLand;
    private LinearLayout overdueLayoutLand;
    private TextView seeReportMoreLand;
    private TextView outstandingCountLand;
    private TextView overdueCountLand;
    private TextView outstandingTotalLand;
    private TextView overdueTotalLand;
    private LinearLayout chartHolderLand;
    private ImageView chartBackgroundLand;
    private TextView salesYearMonthLand;
    private TextView salesYearMonth1Land;
    private MouthStatisticalViewX_pad padChartViewLand;

    private ImageView clientButton;
    private ImageView itemsButton;
    private LinearLayout byClient1Layout;
    private LinearLayout byClient2Layout;
    private LinearLayout byClient3Layout;

    private LinearLayout byClient1LayoutLand;
    private LinearLayout byClient2LayoutLand;
    private LinearLayout byClient3LayoutLand;

    private TextView outstandingTitle;
    private TextView overdueTitle;
    private ImageView rateStar1;
    private ImageView rateStar2;
    private ImageView rateStar3;
    private ImageView rateStar4;
    private ImageView rateStar5;
    private AlertDialog rateDialog;
    AlertDialog feedbackDialog;
    AlertDialog thanksDialog;

    private RelativeLayout moneyLayout;
    private TextView dengFenMoney1;
    private TextView dengFenMoney2;
    private TextView dengFenMoney3;
    private TextView dengFenMoney4;
    private TextView dengFenMoney5;
    private RelativeLayout dengFenLine;
    private RelativeLayout porsfLayout;

    private TextView tv1Label;
    private TextView tv2Label;
    private TextView tv3Label;
    private TextView tv4Label;
    private View dashedLine;
    private RecyclerView chartRecycler;
    BarAdapter barAdapter;
    List<ChartData> chartDataList;
    float chartMax = 0;
    float chartStep = 0;
    int chartScale = 0;
    private final int msgNewInvoice = 10002;
    boolean h1Unused = true;

    // ProgressDialog
    ProgressDialog progressDialog;


    int paidCount = 0;

    public DashboardFragment() {
    }

    /**
     * Binds views and click listeners. It needs rootView, prefs, myApplication and activity, so it
     * is called from onCreateView after onCreate. The pad branch binds both orientation layouts
     * and the by-client rows. The phone branch binds the bar chart and the recent list from
     * whichever of two layouts matches the screen length.
     */
    private void initViews() {

        openDashboardButton = rootView.findViewById(R.id.open_dashboard);
        titleText = rootView.findViewById(R.id.dashboart_title);
        titleText.setTypeface(myApplication.getTitleTypeface());

        outstandingTitle = rootView.findViewById(R.id.dashboard_outstanding);
        overdueTitle = rootView.findViewById(R.id.dashboard_overdue);
        outstandingTitle.setTypeface(myApplication.getTitleTypeface());
        overdueTitle.setTypeface(myApplication.getTitleTypeface());

        // Titles are upper-cased in code, so the string resources can stay in normal case.
        outstandingTitle.setText(activity.getResources().getString(R.string.outstanding_new).toUpperCase());
        overdueTitle.setText(activity.getResources().getString(R.string.overdue_new).toUpperCase());


        dashboardLayout = rootView.findViewById(R.id.dashborad_relativelayout);
        outstandingLayout = rootView.findViewById(R.id.outstanding_linearlayout);
        overdueLayout = rootView.findViewById(R.id.overdue_linearlayout);
        outstandingCountText = rootView.findViewById(R.id.outstanding_counttext);
        overdueCountText = rootView.findViewById(R.id.overdue_counttext);
        outstandingTotalText = rootView.findViewById(R.id.outstanding_totalmoney);
        overdueTotalText = rootView.findViewById(R.id.overdue_totalmoney);
        mouthChartLayout = rootView.findViewById(R.id.dashboard_mouth);
        chartBackground = rootView.findViewById(R.id.dashbarod_chartbackgroud);
        chartContainer = rootView.findViewById(R.id.linearlayout1);
        seeReportMore = rootView.findViewById(R.id.dashboard_seereportemore);

        // Pad layouts hold a portrait and a landscape copy of the summary, so each count, total
        // and by-client row is bound twice.
        if (prefs.getBoolean("isPad", false)) {
            portraitChartLayout = rootView.findViewById(R.id.dashaboard_chart_portraitlayout);
            padChartView = rootView.findViewById(R.id.dashborad_mouthviewchart_pad);
            landChartLayout = rootView.findViewById(R.id.dashaboard_chart_landlayout);
            outstandingTitleLand = rootView.findViewById(R.id.dashboard_outstanding_land);
            overdueTitleLand = rootView.findViewById(R.id.dashboard_overdue_land);

            outstandingTitleLand.setTypeface(myApplication.getTitleTypeface());
            overdueTitleLand.setTypeface(myApplication.getTitleTypeface());
            outstandingTitleLand.setText(activity.getResources().getString(R.string.outstanding_new).toUpperCase());
            overdueTitleLand.setText(activity.getResources().getString(R.string.overdue_new).toUpperCase());
            outstandingLayoutLand = rootView.findViewById(R.id.outstanding_linearlayout_land);
            overdueLayoutLand = rootView.findViewById(R.id.overdue_linearlayout_land);
            seeReportMoreLand = rootView.findViewById(R.id.dashboard_seereportemore_land);
            outstandingCountLand = rootView.findViewById(R.id.outstanding_counttext_land);
            overdueCountLand = rootView.findViewById(R.id.overdue_counttext_land);
            outstandingTotalLand = rootView.findViewById(R.id.outstanding_totalmoney_land);
            overdueTotalLand = rootView.findViewById(R.id.overdue_totalmoney_land);
            chartBackgroundLand = rootView.findViewById(R.id.dashbarod_chartbackgroud_land);
            salesYearMonthLand = rootView.findViewById(R.id.dashborad_salesyearmouth_land);
            salesYearMonth1Land = rootView.findViewById(R.id.dashborad_salesyearmouth1_land);
            salesTitleLand = rootView.findViewById(R.id.dashborad_sale_textview_land);
            salesTitleLand.setText(activity.getResources().getString(R.string.dashboard_sales).toUpperCase());
            padChartViewLand = rootView.findViewById(R.id.dashborad_mouthviewchart_pad_land);
            byClient1LayoutLand = rootView.findViewById(R.id.dashboard_byclient1layout_land);
            byClient1NameLand = rootView.findViewById(R.id.dashboard_byclient1name_land);
            byClient1TotalLand = rootView.findViewById(R.id.dashboard_byclient1totalsale_land);

            byClient2LayoutLand = rootView.findViewById(R.id.dashboard_byclient2layout_land);
            byClient2NameLand = rootView.findViewById(R.id.dashboard_byclient2name_land);
            byClient2TotalLand = rootView.findViewById(R.id.dashboard_byclient2totalsale_land);

            byClient3LayoutLand = rootView.findViewById(R.id.dashboard_byclient3layout_land);
            byClient3NameLand = rootView.findViewById(R.id.dashboard_byclient3name_land);
            byClient3TotalLand = rootView.findViewById(R.id.dashboard_byclient3totalsale_land);

            chartHolderLand = rootView.findViewById(R.id.linearlayout1_land);

            // The orientation at creation decides which chart layout is visible.
            // onConfigurationChanged swaps them later.
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                portraitChartLayout.setVisibility(View.VISIBLE);
                landChartLayout.setVisibility(View.GONE);
            } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                portraitChartLayout.setVisibility(View.GONE);
                landChartLayout.setVisibility(View.VISIBLE);
            }

            outstandingLayoutLand.setOnClickListener(this);
            overdueLayoutLand.setOnClickListener(this);
            seeReportMoreLand.setOnClickListener(this);

            clientButton = rootView.findViewById(R.id.dashboard_client);
            itemsButton = rootView.findViewById(R.id.dashboard_items);
            clientButton.setOnClickListener(this);
            itemsButton.setOnClickListener(this);
            byClient1Layout = rootView.findViewById(R.id.dashboard_byclient1layout);
            byClient1Name = rootView.findViewById(R.id.dashboard_byclient1name);
            byClient1Total = rootView.findViewById(R.id.dashboard_byclient1totalsale);

            byClient2Layout = rootView.findViewById(R.id.dashboard_byclient2layout);
            byClient2Name = rootView.findViewById(R.id.dashboard_byclient2name);
            byClient2Total = rootView.findViewById(R.id.dashboard_byclient2totalsale);

            byClient3Layout = rootView.findViewById(R.id.dashboard_byclient3layout);
            byClient3Name = rootView.findViewById(R.id.dashboard_byclient3name);
            byClient3Total = rootView.findViewById(R.id.dashboard_byclient3totalsale);
            // An empty pie chart keeps chartView non-null, so onConfigurationChanged and
            // handleMessage can attach it before any client data has been drawn.
            chartView = new PieChartHelper().createChartView(activity, new ArrayList<Integer>(), new CategorySeries(""), 0);
        } else {
            // Binds the bar chart's axis labels, grid lines and horizontal bar recycler that
            // drawBarChart uses on phones.
            initPadViews();

            seeMoreList = rootView.findViewById(R.id.seemore_list);
            seeMoreBackground = rootView.findViewById(R.id.seemore_background);

            seeMoreLayout1 = rootView.findViewById(R.id.seemore_layout1);
            seeMoreLayout2 = rootView.findViewById(R.id.seemore_layout2);
            // A long screen shows the second layout and hides the first. The block below binds the
            // recent-invoice views from the same visible layout.
            if (prefs.getBoolean("is_long_screen", false)) {
                seeMoreLayout1.setVisibility(View.GONE);
                seeMoreLayout2.setVisibility(View.VISIBLE);
            } else {
                seeMoreLayout1.setVisibility(View.VISIBLE);
                seeMoreLayout2.setVisibility(View.GONE);
            }
            AppLog.logInfo("is_long_screen:" + prefs.getBoolean("is_long_screen", false));
            if (prefs.getBoolean("is_long_screen", false)) {
                recentInvoiceLayout = seeMoreLayout2.findViewById(R.id.dashboard_recentinvoice_layout);
                recentInvoicesTitle = seeMoreLayout2.findViewById(R.id.dashboard_recentinvoices);
                recentInvoicesTitle.setText(activity.getResources().getString(R.string.recentinvoices).toUpperCase());
                seeInvoiceMore = seeMoreLayout2.findViewById(R.id.dashboard_seeinvoicemore);

                // The recent-invoice list in the long-screen layout. Its item clicks read
                // recentInvoices by position.
                invoiceRecyclerView = seeMoreLayout2.findViewById(R.id.dashboard_listview_seemore);
                //获取控件recyclerview
                RecyclerView.LayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
                invoiceRecyclerView.setLayoutManager(layoutManager);
                invoiceRecyclerView.setMeasureEnabled(true);
                //添加设置item的点击事件
                invoiceRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, final int position) {
                        // A tap marks the invoice as not a copy and of type "Invoice" in
                        // preferences, then opens EditInvoiceActivity with the tapped entry as the
                        // "INVOICEDAO" extra. isNotFastClick drops rapid repeat taps.
                        if (AppUtils.isNotFastClick()) {
                            prefsEditor.putBoolean("current_invoice_isCopy", false);
                            prefsEditor.putString("invoiceType", "Invoice");
                            prefsEditor.commit();
                            Intent intent = new Intent(activity, EditInvoiceActivity.class);
                            intent.putExtra("INVOICEDAO", (Serializable) recentInvoices.get(position));
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                        }
                    }
                });
                seeInvoiceMore.setOnClickListener(this);
            } else {
                recentInvoiceLayout = seeMoreLayout1.findViewById(R.id.dashboard_recentinvoice_layout);
                recentInvoicesTitle = seeMoreLayout1.findViewById(R.id.dashboard_recentinvoices);
                recentInvoicesTitle.setText(activity.getResources().getString(R.string.recentinvoices).toUpperCase());
                seeInvoiceMore = seeMoreLayout1.findViewById(R.id.dashboard_seeinvoicemore);

                // Same wiring as the long-screen branch, but the views come from the first layout.
                invoiceRecyclerView = seeMoreLayout1.findViewById(R.id.dashboard_listview_seemore);

                //获取控件recyclerview
                RecyclerView.LayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
                invoiceRecyclerView.setLayoutManager(layoutManager);
                invoiceRecyclerView.setMeasureEnabled(true);
                //添加设置item的点击事件
                invoiceRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, final int position) {
                        if (AppUtils.isNotFastClick()) {
                            prefsEditor.putBoolean("current_invoice_isCopy", false);
                            prefsEditor.putString("invoiceType", "Invoice");
                            prefsEditor.commit();
                            Intent intent = new Intent(activity, EditInvoiceActivity.class);
                            intent.putExtra("INVOICEDAO", (Serializable) recentInvoices.get(position));
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                        }
                    }
                });
                seeInvoiceMore.setOnClickListener(this);
            }
            // Both "see more" links get the same text on phones.
            seeInvoiceMore.setText(activity.getResources().getString(R.string.seemore));
            seeReportMore.setText(activity.getResources().getString(R.string.seemore));

        }


        salesTitle = rootView.findViewById(R.id.dashborad_sale_textview);
        salesTitle.setText(activity.getResources().getString(R.string.dashboard_sales).toUpperCase());
        searchButton = rootView.findViewById(R.id.dashboard_search);
        notificationButton = rootView.findViewById(R.id.dashboard_notification);
        monthText1 = rootView.findViewById(R.id.dashborad_salesyearmouth);
        monthText2 = rootView.findViewById(R.id.dashborad_salesyearmouth1);

        // The add-invoice button, search, notifications, the menu button, both summary blocks and
        // the report link exist on every layout, so their listeners are set outside the pad test.
        addInvoiceLayout = rootView.findViewById(R.id.dashboard_addinvoice_relativelayout);

        searchButton.setOnClickListener(this);
        notificationButton.setOnClickListener(this);
        openDashboardButton.setOnClickListener(this);
        outstandingLayout.setOnClickListener(this);
        overdueLayout.setOnClickListener(this);
        addInvoiceLayout.setOnClickListener(this);
        seeReportMore.setOnClickListener(this);
        AppLog.logDebug("invoiceListgggg1111lllldd:" + prefs.getInt("currentFragmentIndex", 0));

    }

    /**
     * A horizontal LinearLayoutManager lays the monthly bars out left to right, and
     * setHasFixedSize tells the recycler its size does not depend on adapter content.
     */
    private void initPadViews() {
        moneyLayout = rootView.findViewById(R.id.money_linear);

        dengFenMoney1 = rootView.findViewById(R.id.dengfenmoney1);
        dengFenMoney2 = rootView.findViewById(R.id.dengfenmoney2);
        dengFenMoney3 = rootView.findViewById(R.id.dengfenmoney3);
        dengFenMoney4 = rootView.findViewById(R.id.dengfenmoney4);
        dengFenMoney5 = rootView.findViewById(R.id.dengfenmoney5);
        dengFenLine = rootView.findViewById(R.id.dengfen_line);
        porsfLayout = rootView.findViewById(R.id.porsf);
        tv1Label = rootView.findViewById(R.id.tv1);
        tv2Label = rootView.findViewById(R.id.tv2);
        tv3Label = rootView.findViewById(R.id.tv3);
        tv4Label = rootView.findViewById(R.id.tv4);
        dashedLine = rootView.findViewById(R.id.xuxian);

        chartRecycler = rootView.findViewById(R.id.rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chartRecycler.setHasFixedSize(true);
        chartRecycler.setLayoutManager(layoutManager);
    }


    /**
     * Forwards the invoice count and fixed keys to AppUtils.checkPurchaseLimit. onClick opens a
     * new invoice right away when this returns true and otherwise relies on the callback, which
     * sends message 10002.
     */
    private boolean checkInvoiceLimit(int invoiceCount, int i, AccessCallback callback) {
        return AppUtils.checkPurchaseLimit(myApplication, activity, invoiceCount, true, "PAY08_A", "_1ST_ADD_DASHBOARD", i, callback);
    }

    /**
     * Updates the title depending on which company is active
     */
    private void updateTitle() {
        // Shows the monthly chart only when at least one invoice exists, and shows the background
        // image otherwise.
        if (invoices.size() == 0) {
            mouthChartLayout.setVisibility(View.GONE);
            chartBackground.setVisibility(View.VISIBLE);
        } else {
            mouthChartLayout.setVisibility(View.VISIBLE);
            chartBackground.setVisibility(View.GONE);
        }
        // Scans every company and keeps the name of the last one whose ID equals the
        // "currentCompany_DBID" preference. No match, or an empty name, falls back to the generic
        // dashboard title.
        if (companies.size() > 0) {
            String companyName = null;
            for (CompanyDao companyDao : companies) {
                if (companyDao.getCompanyDBID().equals(prefs.getString("currentCompany_DBID", ""))) {
                    companyName = companyDao.getCompanyName();
                }
            }

            if (companyName == null || "".equals(companyName)) {
                titleText.setText(activity.getResources().getString(R.string.dashboard));
            } else {
                titleText.setText(companyName);
            }
        } else {
            // The fallback title with no companies at all is set only while the fragment is added.
            if (isAdded()){
                titleText.setText(activity.getResources().getString(R.string.dashboard));
            }

        }
    }

    /**
     * Draws the phone bar chart from index 4 of the label, total and year-flag arrays onward. With
     * thirteen monthly slots that gives nine bars, ending at the current month. The largest of
     * those nine totals sets the rounded axis top chartMax, the step between grid lines and the
     * number of divisions chartScale.
     */
    private void drawBarChart(String[] strings, double[] mouthData1, String currency, String[] str) {
        AppLog.logDebug("strings:" + strings.length + ",mouthData1:" + mouthData1);
        chartDataList = new ArrayList<>();
        chartDataList.clear();
        //根据当前集合中金额最大的往上取
        //先获取集合内的最大值
        double max = mouthData1[4];
        for (int i = 5; i < mouthData1.length; i++) {
            if (mouthData1[i] > max) {
                max = mouthData1[i];
            }
        }

        chartMax = AppUtils.roundUpChartMax((float) max);
        chartStep = AppUtils.getChartStep(chartMax);
        chartScale = AppUtils.getChartDivisions(chartMax);
        int yearT2 = Calendar.getInstance().get(Calendar.YEAR);
        boolean lastYearLabeled = false;
        boolean thisYearLabeled = false;
        // A flag of "1" marks a bar as last year's and tags it 1, otherwise it is tagged 0. Only
        // the first bar of each year gets the year text, so the year appears once at each year
        // boundary.
        for (int i = 4; i < strings.length; i++) {
            ChartData chartData = new ChartData();
            chartData.setName(strings[i]);
            if (str[i].equals("1")) {//去年的数据
                chartData.setTag(1);
                if (!lastYearLabeled) {
                    chartData.setYear(yearT2 - 1 + "");
                    lastYearLabeled = true;
                }
            } else {
                chartData.setTag(0);
                if (!thisYearLabeled) {
                    chartData.setYear(yearT2 + "");
                    thisYearLabeled = true;
                }
            }

            // Bar height as a whole percent of chartMax. For example, with chartMax 1000, a total
            // of 250 gives 25, and a total of 4 gives 0.4, which truncates to 0 and is raised to 1
            // so a nonzero month still shows. chartMax 0 leaves every bar at 0 and avoids dividing
            // by zero.
            int progress = 0;
            if (chartMax != 0) {
                progress = (int) (mouthData1[i] / chartMax * 100);
                if (progress == 0 && mouthData1[i] > 0) {
                    progress = 1;
                }
            }
            chartData.setProgress(progress);//注意一下progress的范围
            chartDataList.add(chartData);

        }
        // Every axis value and grid label starts hidden. The branches below reveal as many as
        // chartScale asks for.
        dengFenMoney1.setVisibility(View.GONE);
        dengFenMoney2.setVisibility(View.GONE);
        dengFenMoney3.setVisibility(View.GONE);
        dengFenMoney4.setVisibility(View.GONE);
        tv1Label.setVisibility(View.GONE);
        tv2Label.setVisibility(View.GONE);
        tv3Label.setVisibility(View.GONE);
        tv4Label.setVisibility(View.GONE);
        if (max > 0) {
            dengFenLine.getHeight();
            int chartHeight = AppUtils.dp2px(activity, 135.0F);
            int labelStep = chartHeight / chartScale;
            int h = moneyLayout.getHeight();
            if (h == 0) {
                h = AppUtils.dp2px(activity, 146.0F);
            }
            int moneyStep = h / chartScale - AppUtils.dp2px(activity, 5.0F);
            RelativeLayout.LayoutParams layoutParams;
            if (chartScale == 1) {
                dengFenMoney1.setVisibility(View.VISIBLE);
                dengFenMoney1.setText(AppUtils.formatAxisValue(chartMax));
                tv1Label.setVisibility(View.VISIBLE);
            } else if (chartScale == 2) {
                dengFenMoney1.setVisibility(View.VISIBLE);
                dengFenMoney2.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) dengFenMoney2.getLayoutParams();
                layoutParams.topMargin = moneyStep;
                dengFenMoney2.setLayoutParams(layoutParams);
                tv1Label.setVisibility(View.VISIBLE);
                tv2Label.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) tv2Label.getLayoutParams();
                layoutParams.topMargin = labelStep;
                tv2Label.setLayoutParams(layoutParams);
                dengFenMoney1.setText(AppUtils.formatAxisValue(chartMax));
                // Each lower label is chartMax minus k steps. For example, chartMax 1000 and step
                // 250 give 1000, 750, 500 and 250 with four divisions.
                dengFenMoney2.setText(AppUtils.formatAxisValue(chartMax * (1 - chartStep / chartMax)));
            } else if (chartScale == 3) {
                dengFenMoney1.setVisibility(View.VISIBLE);
                dengFenMoney2.setVisibility(View.VISIBLE);
                dengFenMoney3.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) dengFenMoney2.getLayoutParams();
                layoutParams.topMargin = moneyStep;
                dengFenMoney2.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) dengFenMoney3.getLayoutParams();
                layoutParams.topMargin = 2 * moneyStep;
                dengFenMoney3.setLayoutParams(layoutParams);
                tv1Label.setVisibility(View.VISIBLE);
                tv2Label.setVisibility(View.VISIBLE);
                tv3Label.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) tv2Label.getLayoutParams();
                layoutParams.topMargin = labelStep;
                tv2Label.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) tv3Label.getLayoutParams();
                layoutParams.topMargin = 2 * labelStep;
                tv3Label.setLayoutParams(layoutParams);
                dengFenMoney1.setText(AppUtils.formatAxisValue(chartMax));
                dengFenMoney2.setText(AppUtils.formatAxisValue(chartMax * (1 - chartStep / chartMax)));
                dengFenMoney3.setText(AppUtils.formatAxisValue(chartMax * (1 - chartStep / chartMax * 2)));
            } else if (chartScale == 4) {
                dengFenMoney1.setVisibility(View.VISIBLE);
                dengFenMoney2.setVisibility(View.VISIBLE);
                dengFenMoney3.setVisibility(View.VISIBLE);
                dengFenMoney4.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) dengFenMoney2.getLayoutParams();
                layoutParams.topMargin = moneyStep;
                dengFenMoney2.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) dengFenMoney3.getLayoutParams();
                layoutParams.topMargin = 2 * moneyStep;
                dengFenMoney3.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) dengFenMoney4.getLayoutParams();
                layoutParams.topMargin = 3 * moneyStep;
                dengFenMoney4.setLayoutParams(layoutParams);
                tv1Label.setVisibility(View.VISIBLE);
                tv2Label.setVisibility(View.VISIBLE);
                tv3Label.setVisibility(View.VISIBLE);
                tv4Label.setVisibility(View.VISIBLE);
                layoutParams = (RelativeLayout.LayoutParams) tv2Label.getLayoutParams();
                layoutParams.topMargin = labelStep;
                tv2Label.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) tv3Label.getLayoutParams();
                layoutParams.topMargin = 2 * labelStep;
                tv3Label.setLayoutParams(layoutParams);
                layoutParams = (RelativeLayout.LayoutParams) tv4Label.getLayoutParams();
                layoutParams.topMargin = 3 * labelStep;
                tv4Label.setLayoutParams(layoutParams);
                dengFenMoney1.setText(AppUtils.formatAxisValue(chartMax));
                dengFenMoney2.setText(AppUtils.formatAxisValue(chartMax * (1 - chartStep / chartMax)));
                dengFenMoney3.setText(AppUtils.formatAxisValue(chartMax * (1 - chartStep / chartMax * 2)));
                dengFenMoney4.setText(AppUtils.formatAxisValue(chartMax * (1 - chartStep / chartMax * 3)));
            }
            // The dashed line marks the actual largest total below the rounded top. Its top margin
            // is (1 - max / chartMax) × chartHeight, so max 800, chartMax 1000 and 405px place it
            // 81px down.
            if (chartDataList.size() > 0) {
                dashedLine.setVisibility(View.VISIBLE);
                int dashTop = (int) ((1 - max / chartMax) * chartHeight);
                layoutParams = (RelativeLayout.LayoutParams) dashedLine.getLayoutParams();
                layoutParams.topMargin = dashTop;
                dashedLine.setLayoutParams(layoutParams);
            } else {
                dashedLine.setVisibility(View.GONE);
            }
        } else {
            dashedLine.setVisibility(View.GONE);
            dengFenMoney1.setVisibility(View.GONE);
            dengFenMoney2.setVisibility(View.GONE);
            dengFenMoney3.setVisibility(View.GONE);
            dengFenMoney4.setVisibility(View.GONE);
            tv1Label.setVisibility(View.GONE);
            tv2Label.setVisibility(View.GONE);
            tv3Label.setVisibility(View.GONE);
            tv4Label.setVisibility(View.GONE);
        }
        AppLog.logDebug("strings1111:" + chartDataList.size() + ",mouthData1:" + mouthData1.length);
        // The adapter is created once and later given the new list through setData. The recycler
        // then scrolls to the last bar so the current month is in view.
        if (barAdapter == null) {
            barAdapter = new BarAdapter(activity, chartDataList);
            chartRecycler.setAdapter(barAdapter);
        } else {
            barAdapter.setData(chartDataList);
        }
        if (chartDataList.size() > 0) {
            chartRecycler.scrollToPosition(chartDataList.size() - 1);
        }

    }


    /**
     * Resets the "invoice_trash_folder" preference to 0 and sets needRefresh so the rate check
     * runs after the next load. It falls back to getActivity() when activity is null. It then
     * writes invoiceType "Invoice" and isClear true and opens NewInvoicesActivity with a slide-up
     * transition.
     */
    private void openNewInvoice() {
        prefsEditor.putInt("invoice_trash_folder", 0);
        prefsEditor.commit();
        needRefresh = true;
        if (activity == null) {
            activity = getActivity();
        }
        if (prefs.getBoolean("isPad", false)) {
            AppLog.logDebug("11112222244444445555primary:");
            if (activity != null) {
                prefsEditor.putString("invoiceType", "Invoice");
                prefsEditor.putBoolean("isClear", true);
                prefsEditor.commit();

                activity.startActivity(new Intent(activity, NewInvoicesActivity.class));//新建发票
                activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
            }
        } else {
            if (activity != null) {
                prefsEditor.putString("invoiceType", "Invoice");
                prefsEditor.putBoolean("isClear", true);
                prefsEditor.commit();

                activity.startActivity(new Intent(activity, NewInvoicesActivity.class));//新建发票
                activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
            }
        }
    }

    /**
     * 计算每个用户的销售总额
     */
    private void computeClientSales() {
        // Gathers each distinct WhoHas, sums the totals of invoices sharing it, names the entry
        // after the last client whose ID matches, sorts the entries by total from highest to
        // lowest, and adds them up into totalSales. A WhoHas with no matching client keeps an
        // unset name.
        whoHasSet.clear();
        salesClients.clear();
        double total;
        for (int i = 0; i < invoices.size(); i++) {
            if (invoices.get(i).getWhoHas() != null) {
                whoHasSet.add(invoices.get(i).getWhoHas());
            }

        }
        //集合中只包含发票对应的唯一str

        for (String whoHas : whoHasSet) {
            total = 0;
            SalesClientDao salesClient = new SalesClientDao();
            for (int i = 0; i < invoices.size(); i++) {
                if (whoHas.equals(invoices.get(i).getWhoHas())) {
                    total += Double.valueOf(invoices.get(i).getTotalMoney());
                }
            }
            for (int i = 0; i < clients.size(); i++) {
                if (whoHas.equals(clients.get(i).getClientDBID())) {
                    salesClient.setClientName(clients.get(i).getCompany());
                }
            }


            // The total is stored as a formatted string. The sort and totalSales parse that string
            // back, so each client is rounded before the grand total is summed.
            salesClient.setClientTotalSales(AppUtils.formatDecimal(total));
            salesClients.add(salesClient);
        }
        // Higher totals come first. For example, client totals 50, 200 and 120 end up ordered 200,
        // 120, 50, and equal totals compare as 0.
        Collections.sort(salesClients, new Comparator<SalesClientDao>() {
            @Override
            public int compare(SalesClientDao left, SalesClientDao right) {//降序
                double leftTotal = Double.valueOf(left.getClientTotalSales());
                double rightTotal = Double.valueOf(right.getClientTotalSales());
                double diff = leftTotal - rightTotal;
                if (diff > 0)
                    return -1;
                else if (leftTotal == rightTotal)
                    return 0;
                return 1;

            }
        });

        //计算总的销售额
        totalSales = 0;
        for (int i = 0; i < salesClients.size(); i++) {
            totalSales += Double.valueOf(salesClients.get(i).getClientTotalSales());
        }
    }

    // 获取评分的要求
    private void checkRateDialog() {
        // The prompt applies only when the user is not in the default logged-in state, is still
        // flagged new, and the prompt counter is still 1. After "remind me later" it also needs
        // the application count at 6 or more and at least 7 whole days since the stored time. Days
        // are whole units of 86,400,000 milliseconds, so day 19000 to day 19007 qualifies. Without
        // a reminder, any saved invoice is enough.
        boolean loginStatus = prefs.getBoolean("defaultLoginState", false);
        boolean ISNEWUSER = prefs.getBoolean("New_User", true);
        int ISSHOWRATE_NUMBER = prefs.getInt("ISSHOWRATE_NUMBER", 1);
        boolean ISCLICKREMINDERMELATER = prefs.getBoolean("ISCLICKREMINDERMELATER", false);

        long CLICKREMINDERMELATERTIME = prefs.getLong("CLICKREMINDERMELATERTIME", 0);
        int getCount = myApplication.getCount();
        long nowday = System.currentTimeMillis() / 3600 / 24 / 1000;
        long oldday = CLICKREMINDERMELATERTIME / 3600 / 24 / 1000;
        AppLog.logDebug("getCount:" + getCount + ",rmelatertime:" + (nowday - oldday) + ",isClickReminderMeLater:" + ISCLICKREMINDERMELATER);
        if (!loginStatus && ISNEWUSER && ISSHOWRATE_NUMBER == 1) {
            if (ISCLICKREMINDERMELATER) {
                if (myApplication.getCount() >= 6 && (System.currentTimeMillis() / 3600 / 24 / 1000 - CLICKREMINDERMELATERTIME / 3600 / 24 / 1000) >= 7) {
                    showRateDialog();
                }
            } else {
                if (myApplication.getDatabaseAccess().countUserInvoices() > 0) {
                    showRateDialog();
                }
            }
        }
    }

    /**
     * Inflates the five-star layout and builds the dialog only while rateDialog is null. A first
     * back press is swallowed. Dismissing the dialog, including the cancel made when a star is
     * released, stores the reminder time and flag, sets "count" to 1 and clears rateDialog so a
     * later prompt builds a new one.
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void showRateDialog() {
        LayoutInflater factory = activity.getLayoutInflater();
        View textEntryView = factory.inflate(R.layout.tinyinvoice_ratedialog, null);
        rateStar1 = (ImageView) textEntryView.findViewById(R.id.imageview_rate1);
        rateStar2 = (ImageView) textEntryView.findViewById(R.id.imageview_rate2);
        rateStar3 = (ImageView) textEntryView.findViewById(R.id.imageview_rate3);
        rateStar4 = (ImageView) textEntryView.findViewById(R.id.imageview_rate4);
        rateStar5 = (ImageView) textEntryView.findViewById(R.id.imageview_rate5);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("").setView(textEntryView);
        if (rateDialog == null) {
            rateDialog = builder.create();
            if (!activity.isFinishing()) {
                rateDialog.show();
            }
            RateManager.getInstance().onRateDialogShown(myApplication);
            rateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    prefsEditor.putLong("CLICKREMINDERMELATERTIME", System.currentTimeMillis());
                    prefsEditor.putBoolean("ISCLICKREMINDERMELATER", true);
                    prefsEditor.putInt("count", 1);
                    prefsEditor.commit();
                    rateDialog = null;
                }
            });
        }


        // Touch-down highlights the stars up to the one touched. Release cancels the rating
        // dialog, submits the score with the Parse username or "not_login", and logs a Flurry
        // event. Scores 1 to 3 go on to the feedback dialog, and scores 4 and 5 go to the thanks
        // dialog.
        rateStar1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rateStar1.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        rateDialog.cancel();
                        if (ParseUser.getCurrentUser() != null) {
                            RateManager.getInstance().submitRating(myApplication, ParseUser.getCurrentUser().getUsername(), 1);
                        } else {
                            RateManager.getInstance().submitRating(myApplication, "not_login", 1);
                        }
                        FlurryAgent.logEvent("1_rate");
                        showFeedbackDialog();
                        break;
                }
                return true;
            }
        });
        rateStar2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        rateDialog.cancel();
                        rateStar1.setSelected(true);
                        if (ParseUser.getCurrentUser() != null) {
                            RateManager.getInstance().submitRating(myApplication, ParseUser.getCurrentUser().getUsername(), 2);
                        } else {
                            RateManager.getInstance().submitRating(myApplication, "not_login", 2);
                        }
                        FlurryAgent.logEvent("2_rate");
                        showFeedbackDialog();
                        break;
                }
                return true;
            }
        });
        rateStar3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        rateStar3.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        rateDialog.cancel();
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        if (ParseUser.getCurrentUser() != null) {
                            RateManager.getInstance().submitRating(myApplication, ParseUser.getCurrentUser().getUsername(), 3);
                        } else {
                            RateManager.getInstance().submitRating(myApplication, "not_login", 3);
                        }
                        FlurryAgent.logEvent("3_rate");
                        showFeedbackDialog();
                        break;
                }
                return true;
            }
        });
        rateStar4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        rateStar3.setSelected(true);
                        rateStar4.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        rateDialog.cancel();
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        rateStar3.setSelected(true);
                        if (ParseUser.getCurrentUser() != null) {
                            RateManager.getInstance().submitRating(myApplication, ParseUser.getCurrentUser().getUsername(), 4);
                        } else {
                            RateManager.getInstance().submitRating(myApplication, "not_login", 4);
                        }
                        FlurryAgent.logEvent("4_rate");
                        showThanksDialog(activity);
                        break;
                }
                return true;
            }
        });
        rateStar5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        rateStar3.setSelected(true);
                        rateStar4.setSelected(true);
                        rateStar5.setSelected(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        rateDialog.cancel();
                        rateStar1.setSelected(true);
                        rateStar2.setSelected(true);
                        rateStar3.setSelected(true);
                        rateStar4.setSelected(true);
                        if (ParseUser.getCurrentUser() != null) {
                            RateManager.getInstance().submitRating(myApplication, ParseUser.getCurrentUser().getUsername(), 5);
                        } else {
                            RateManager.getInstance().submitRating(myApplication, "not_login", 5);
                        }
                        FlurryAgent.logEvent("5_rate");
                        showThanksDialog(activity);
                        break;
                }
                return true;
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showFeedbackDialog() {
        LayoutInflater factory = activity.getLayoutInflater();
        View textEntryView = factory.inflate(
                R.layout.tinyinvoice_rate_editfeedbackdialog, null);
        final EditText feedbackEdit = (EditText) textEntryView
                .findViewById(R.id.ratefeedback_edittext);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("")
                .setView(textEntryView)
                .setPositiveButton(getResources().getText(R.string.textview_button_submit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RateManager.getInstance().onFeedbackSubmitted(myApplication);
                        prefsEditor.putLong("CLICKREMINDERMELATERTIME", System.currentTimeMillis());
                        prefsEditor.putBoolean("ISCLICKREMINDERMELATER", true);
                        prefsEditor.putInt("count", 1);
                        prefsEditor.putInt("ISSHOWRATE_NUMBER", prefs.getInt("ISSHOWRATE_NUMBER", 1) + 1);
                        prefsEditor.commit();
                        dialog.cancel();
                        myApplication.setFeedbackContent(myApplication.getFeedbackContent() + feedbackEdit.getText().toString().trim());

                        DialogUtils.sendFeedback(activity, myApplication);
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        RateManager.getInstance().onFeedbackCancelled(myApplication);
                        prefsEditor.putLong("CLICKREMINDERMELATERTIME", System.currentTimeMillis());
                        prefsEditor.putBoolean("ISCLICKREMINDERMELATER", true);
                        prefsEditor.putInt("count", 1);
                        prefsEditor.putInt("ISSHOWRATE_NUMBER", prefs.getInt("ISSHOWRATE_NUMBER", 1) + 1);
                        prefsEditor.commit();
                        dialog.cancel();
                    }
                });
        // Built and shown only while feedbackDialog is null. The dismiss listener clears the field
        // so the next low score builds a fresh dialog. A first back press is swallowed, but an
        // outside tap still dismisses it.
        if (feedbackDialog == null) {

            feedbackDialog = builder.create();
            feedbackDialog.setCanceledOnTouchOutside(true);
            if (!activity.isFinishing()) {
                feedbackDialog.show();
            }
            feedbackDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            feedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    feedbackDialog = null;
                }
            });
        }


    }


    /**
     * Takes its own activity parameter, which hides the field of the same name inside this method.
     * The OK button increases ISSHOWRATE_NUMBER and opens the rate page.
     */
    private void showThanksDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getText(R.string.textview_title_thanks))
                .setMessage(activity.getResources().getString(R.string.rate_thanks))
                .setPositiveButton(activity.getResources().getText(R.string.textview_button_ok) + "!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        prefsEditor.putInt("ISSHOWRATE_NUMBER", prefs.getInt("ISSHOWRATE_NUMBER", 1) + 1);
                        prefsEditor.commit();
                        dialog.cancel();
                        AppUtils.openRatePage(activity);

                    }
                });
        // Outside taps and a first back press are both ignored, so OK is the normal way out. The
        // dialog is only built while thanksDialog is null.
        if (thanksDialog == null) {

            thanksDialog = builder.create();
            thanksDialog.setCanceledOnTouchOutside(false);
            if (!activity.isFinishing()) {
                thanksDialog.show();
            }
            thanksDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    }
                    return false;
                }
            });
            thanksDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                }
            });
        }
    }

    //表单的排序规则

    private void sortInvoicesByDate(ArrayList<InvoiceDao> items) {

        // Orders invoices newest first by comparing the second creation time to the first. For
        // example, times 100 and 300 put 300 ahead. A null invoice, or one without a creation
        // date, counts as time 0 and sinks to the end.
        Collections.sort(items, new Comparator<InvoiceDao>() {
            @SuppressLint("UseValueOf")
            public int compare(InvoiceDao arg0, InvoiceDao arg1) {
                if (arg0 == null && arg1 == null) {
                    return 0;
                }
                long time0 = 0;
                long time1 = 0;
                if (arg0 != null) {
                    if (arg0.getCreateDate() != null) {
                        Date date0 = AppUtils.parseDate(arg0.getCreateDate());
                        time0 = date0.getTime();
                    }
                }

                if (arg1 != null) {
                    if (arg1.getCreateDate() != null) {
                        Date date1 = AppUtils.parseDate(arg1.getCreateDate());
                        time1 = date1.getTime();
                    }
                }
                Long later = new Long(time1);
                Long earlier = new Long(time0);
                return later.compareTo(earlier);
            }
        });
    }


    /**
     * 更新发票状态
     */
    private void updateInvoiceStatus() {

        // Recomputes total, balance and status for every invoice whose sync status is not 1, then
        // writes each one back through updateInvoice. Tax depends on the tax type: type 1 adds tax
        // one unless it is tax-inclusive, adds tax two when enabled and not inclusive, and takes
        // withholding. Type 2 subtracts the deducted tax. Type 3 adds per-item tax unless it is
        // per-item inclusive.
        double totalMoney = 0.0;

        double subTaxOne = 0;
        double subTaxTwo = 0;
        double balance = 0;
        ArrayList<InvoiceDao> updateInvoices = new ArrayList<InvoiceDao>();
        updateInvoices.clear();
        double useshippingMoney = 0;
        double withHoldingMoney = 0;
        double creditMoney = 0;
        updateInvoices.clear();
        String oldStatus = "";
        String newStatus = "";

        Calendar now = Calendar.getInstance();
        Calendar dueCal = Calendar.getInstance();
        ArrayList<PayHistoryDao> payHistoryDaos = new ArrayList<>();
        for (int i = 0; i < invoices.size(); i++) {

            totalMoney = 0;
            subTaxOne = 0;
            subTaxTwo = 0;
            withHoldingMoney = 0;
            useshippingMoney = 0;
            // Invoices with sync status 1 are left exactly as loaded and are not written back.
            if (invoices.get(i).getSyncStatus() == 1) {

            } else {
                double amountPaid = 0;
                if (invoices.get(i).getPaidNum() != null && !"".equals(invoices.get(i).getPaidNum())) {
                    amountPaid = AppUtils.parseMoney(invoices.get(i).getPaidNum());
                } else {
                    amountPaid = 0;
                }
                if (invoices.get(i).getInvTaxType() == 1) {
                    if (!"YES".equals(invoices.get(i).getFirstInvoiceTaxInclusive())) {
                        subTaxOne = invoices.get(i).getInvTaxOneTotal();
                    } else {
                        subTaxOne = 0;
                    }
                    if (invoices.get(i).getInvUseSubTaxTwo() == 1 && !"YES".equals(invoices.get(i).getSecondInvoiceTaxInclusive())) {
                        subTaxTwo = invoices.get(i).getInvTaxTwoTotal();
                    }

                    if (invoices.get(i).getInvUseWithHolding() == 1 && !(invoices.get(i).getWithHoldingMoney() == null || "".equals(invoices.get(i).getWithHoldingMoney()))) {
                        withHoldingMoney = AppUtils.parseMoney(invoices.get(i).getWithHoldingMoney());
                    } else {
                        withHoldingMoney = 0.0;
                    }

                } else if (invoices.get(i).getInvTaxType() == 2) {
                    subTaxOne = -invoices.get(i).getInvDeductedTaxTotal();
                } else if (invoices.get(i).getInvTaxType() == 3) {

                    if (invoices.get(i).getInvPerItemInclusive() == 0) {
                        subTaxOne = invoices.get(i).getInvPerItemTaxTotal();
                    } else {
                        subTaxOne = 0;
                    }
                }


                if (invoices.get(i).getCreditMoney() == null || "".equals(invoices.get(i).getCreditMoney())) {
                    creditMoney = 0;
                } else {
                    creditMoney = AppUtils.parseMoney(invoices.get(i).getCreditMoney());
                }


                // Shipping counts only when the shipping fields setting is on. Otherwise it stays
                // 0 for every invoice.
                if (prefs.getBoolean("setting_shippingfields", false)) {

                    if (invoices.get(i).getShippingMoney() == null) {
                        useshippingMoney = 0;
                    } else {
                        useshippingMoney = AppUtils.parseMoney(invoices.get(i).getShippingMoney());
                    }

                }

                // For example, subtotal 100, tax 10, discount 5 and no shipping give a total of
                // 105. A payment of 60 with no credit or withholding then leaves a balance of 45.
                totalMoney = AppUtils.parseMoney(invoices.get(i).getSubTotalNum()) + subTaxOne + subTaxTwo
                        - AppUtils.roundDecimal(AppUtils.toDouble(invoices.get(i).getDiscount())) + useshippingMoney;
                oldStatus = invoices.get(i).getStatus();
                balance = totalMoney - withHoldingMoney - creditMoney - amountPaid;

                newStatus = oldStatus;
                // Only records of type "Invoice" have their status changed. Other records still
                // get their total and balance rewritten below.
                if ("Invoice".equals(invoices.get(i).getInvoiceType())) {
                    // A rounded balance above zero turns Paid back to Open and leaves other
                    // statuses alone. Zero or a negative, overpaid balance makes it Paid.
                    if (AppUtils.roundDecimal(balance) > 0) {
                        if ("Paid".equals(oldStatus)) {
                            newStatus = "Open";
                            AppLog.logDebug("InvoiceNum33333:" + invoices.get(i).getInvoiceNum());
                        }
                    } else {
                        newStatus = "Paid";
                    }

                    if (!"Paid".equals(newStatus)) {
                        // Unpaid invoices take their status from the due date. Due now or later
                        // means Open. A past due date on the same local day also means Open.
                        // Otherwise, including exactly one day late, it means Overdue.
                        dueCal.setTime(AppUtils.parseDate(invoices.get(i).getDueDate()));
                        if (dueCal.getTimeInMillis() > now.getTimeInMillis() || dueCal.getTimeInMillis() == now.getTimeInMillis()) {
                            newStatus = "Open";
                        } else {
                            long dayGap = AppUtils.localDay(now.getTimeInMillis()) - AppUtils.localDay(dueCal.getTimeInMillis());
                            if (dayGap == 1) {
                                newStatus = "Overdue";
                            } else if (dayGap == 0) {
                                newStatus = "Open";
                            } else {
                                newStatus = "Overdue";
                            }
                        }
                    }
                }


                // Values are stored as formatted strings, which later readers such as the counting
                // loop and the monthly totals parse back into numbers.
                invoices.get(i).setTotalMoney(AppUtils.formatDecimal(totalMoney));//添加totalMoney
                invoices.get(i).setBalanceDue(AppUtils.formatDecimal(balance));
                invoices.get(i).setStatus(newStatus);//添加修改相关的发票信息

                updateInvoices.add(invoices.get(i));

            }
        }

        // Writes happen after the loop, one update call per processed invoice, whether or not
        // anything changed.
        for (InvoiceDao dao : updateInvoices) {
            myApplication.getDatabaseAccess().updateInvoice(dao);

        }
    }

    /**
     * 将dp转成像素，保持UI间距一致。
     */
    public int dpToPx(float dpValue) {
        // Adds 0.5 before truncating so the result rounds to the nearest pixel. For example, 68dp
        // at density 2.0 is 136.5, which becomes 136.
        float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Hides the progress dialog
     */
    public void hideProgressDialog() {
        // Does nothing once the activity is finishing or the dialog is absent or hidden, so
        // onDestroyView, onDestroy and the post-load step can all call it in turn.
        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                AppLog.logDebug("hideProgressDialog");
                progressDialog.dismiss();
            }
        }

    }


    /**
     * Loads the activity data in the background when the activity is visible on screen.
     */
    public void loadDataIfVisible() {
        // Starts a load only when the "currentFragmentIndex" preference is 0 and no load is
        // running. loadThread is cleared only by message 0, so a thread is never started while the
        // previous one's result is still pending.
        AppLog.logDebug("invoiceListgggg1111:" + prefs.getInt("currentFragmentIndex", 0));
        if (prefs.getInt("currentFragmentIndex", 0) == 0 && !loading) {
            AppLog.logDebug("quaryData:DashboardFragment22222：" + unpaidCount);
            loading = true;

            // A pending refresh shows the loading dialog once. The flag is cleared so later loads
            // run without it.
            if (pendingRefresh) {
                pendingRefresh = false;
                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));

            }
            if (loadThread == null) {
                loadThread = new Thread(loadRunnable);
                loadThread.start();
            }
        }
    }

    private Thread loadThread;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps an activity set earlier, so the cast of the context applies only when none is held
        // yet.
        if (activity == null) {
            activity = (Activity) context;
        }
    }

    Main_Activity mainActivity;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "see more" delayed actions check this for null before switching fragments through
        // it.
        mainActivity = (Main_Activity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the handler with the application, where onDestroy clears it again. It also
        // arms pendingRefresh, showFirstDialog and needRefresh so the first load shows progress,
        // may ask for the first-invoice dialog and runs the rate check.
        activity = getActivity();
        drawerLayout = Main_Activity.drawerLayout;
        myApplication = (MyApplication) activity.getApplication();
        myApplication.setDashboardHandler(handler);
        pendingRefresh = true;
        showFirstDialog = true;
        needRefresh = true;
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * 按月汇总发票金额，用于销售图表
     */
    protected void computeMonthlyTotals() {
        // Starts a cursor at the current month of last year. For each of the thirteen slots it
        // sums the totals of invoices created in the cursor's year and month, stores negative sums
        // as 0, and advances the cursor, wrapping month 13 to 1 and moving the year forward. In
        // November, slot 1 is last December, slot 2 is this January and slot 12 is this November.
        // Every slot rescans all invoices.
        Calendar now = Calendar.getInstance();
        Calendar itemCal = Calendar.getInstance();
        currentMonth = now.get(Calendar.MONTH) + 1; //Calendar.MONTH is zero-based
        lastYear = now.get(Calendar.YEAR) - 1;

        //从去年的本月开始，到当前月结束
        for (int num = 0; num < monthlyTotals.length; num++) {
            double total = 0;

            for (int i = 0; i < invoices.size(); i++) {//遍历全部的条目
                itemCal.setTime(AppUtils.parseDate(invoices.get(i).getCreateDate()));

                if (itemCal.get(Calendar.YEAR) == lastYear && itemCal.get(Calendar.MONTH) + 1 == currentMonth) {
                    total += Double.valueOf(invoices.get(i).getTotalMoney()); //Calendar.MONTH is zero-based
                }
            }

            if (total < 0) {
                monthlyTotals[num] = 0;
            } else {
                monthlyTotals[num] = total;
            }

            currentMonth++;
            if (currentMonth == 13) { //Reached the last month
                currentMonth = 1;
                lastYear++;
            }
        }
    }


    /**
     * Takes, in list order, the first `size` invoices that are not Paid and have a WhoHas. For
     * example, size 3 over Paid, Open, Overdue, Open, Open picks the second, third and fourth.
     * Fewer matches give a shorter list, and size 0 gives an empty one.
     */
    public void filterRecentInvoices(int size) {
        recentInvoices.clear();
        int count = 0;

        for (int i = 0; i < invoices.size(); i++) {
            if (count == size) {
                break;
            }
            if (!"Paid".equals(invoices.get(i).getStatus()) && invoices.get(i).getWhoHas() != null) {
                recentInvoices.add(invoices.get(i));

                count++;

            }
        }
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent, starts the load timer and binds views. Making the root
        // clickable lets it consume taps that would otherwise reach views beneath the fragment.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_dashboard, null);
        startTime = System.currentTimeMillis();
        initViews();
        rootView.setClickable(true);
        return rootView;// 设置当前根节点
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only pads react. The single chartView is detached from both containers before being
        // added to the one for the new orientation, because a view can have one parent at a time.
        // The month chart for that orientation then gets fresh data and size.
        if (prefs.getBoolean("isPad", false)) {
            AppLog.logDebug("setColorPDFsetColorPDFsetColorPD4444666666：" + newConfig.orientation);
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    AppLog.logDebug("setColorPDFsetColorPDFsetColorPD444411111");
                    //竖屏

                    DisplayMetrics metrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    portraitChartLayout.setVisibility(View.VISIBLE);
                    landChartLayout.setVisibility(View.GONE);
                    chartHolderLand.removeAllViews();
                    //移除之前的图形 添加图形控件
                    chartContainer.removeAllViews();
                    chartContainer.setGravity(Gravity.CENTER);
                    chartContainer.addView(chartView);

                    // Portrait chart height is (screen height − 349dp − status bar) / 2 − 68dp
                    // across the full width. For example, 2000px at density 2 with a 50px status
                    // bar gives (2000 − 698 − 50) / 2 − 136 = 490px.
                    int maxHeight = metrics.heightPixels-dpToPx(349)-MyApplication.statusBarHeight;
                    int useHeight = maxHeight / 2-dpToPx(68);
                    int useWidth = metrics.widthPixels;
                    padChartView.setChartData(AppUtils.getMonthLabels(activity, Calendar.getInstance().get(Calendar.MONTH) + 1), monthlyTotals
                            , prefs.getString("setting_currency", "$"), AppUtils.getYearFlags(Calendar.getInstance().get(Calendar.MONTH) + 1), useHeight, useWidth,1);
                    padChartView.invalidate();

                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    AppLog.logDebug("setColorPDFsetColorPDFsetColorPD444422222");
                    //横屏
                    DisplayMetrics metrics2 = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics2);
                    portraitChartLayout.setVisibility(View.GONE);
                    landChartLayout.setVisibility(View.VISIBLE);
                    chartContainer.removeAllViews();
                    //移除之前的图形 添加图形控件
                    chartHolderLand.removeAllViews();
                    chartHolderLand.setGravity(Gravity.CENTER);
                    chartHolderLand.addView(chartView);
                    // Landscape height is screen height − 365dp − status bar − 68dp over half the
                    // screen width, and the final argument is 0 instead of the portrait's 1.
                    int maxHeight2 =  metrics2.heightPixels - dpToPx(365) - MyApplication.statusBarHeight-dpToPx(68);
                    int useWidth2 =  metrics2.widthPixels/2;
                    padChartViewLand.setChartData(AppUtils.getMonthLabels(activity, Calendar.getInstance().get(Calendar.MONTH) + 1), monthlyTotals
                            , prefs.getString("setting_currency", "$"), AppUtils.getYearFlags(Calendar.getInstance().get(Calendar.MONTH) + 1), maxHeight2, useWidth2,0);
                    padChartViewLand.invalidate();
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The menu button opens the left drawer when it is closed and closes it when it is
            // open.
            case R.id.open_dashboard:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }


                break;
            case R.id.dashboard_search:
                if (AppUtils.isNotFastClick()) {
                    activity.startActivity(new Intent(activity, DashboardSearchActivity.class));
                    activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                }


                break;
            case R.id.dashboard_notification:
                if (AppUtils.isNotFastClick()) {
                    activity.startActivity(new Intent(activity, NotificationActivity.class));
                    activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                }
                break;
            // A passing purchase-limit check opens a new invoice at once. Otherwise the callback
            // can later send message 10002, which opens it through the handler.
            case R.id.dashboard_addinvoice_relativelayout:
                if (AppUtils.isNotDoubleClick()) {
                    if (checkInvoiceLimit(invoiceListCount, 0, new AccessCallback() {
                        @Override
                        public void onAction() {
                            handler.sendEmptyMessage(10002);
                        }
                    })) {
                        openNewInvoice();
                    }
                }


                break;
            // Both copies of the outstanding block write 1 to "OutstandingOrOverdueindex" before
            // opening the list screen, and the overdue blocks write 2.
            case R.id.outstanding_linearlayout:
            case R.id.outstanding_linearlayout_land:
                if (AppUtils.isNotFastClick()) {
                    prefsEditor.putInt("OutstandingOrOverdueindex", 1);
                    prefsEditor.commit();
                    activity.startActivity(new Intent(activity, OutstandingAndOverdueActivity.class));
                    activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                }

                break;

            case R.id.overdue_linearlayout:
            case R.id.overdue_linearlayout_land:
                if (AppUtils.isNotFastClick()) {
                    prefsEditor.putInt("OutstandingOrOverdueindex", 2);
                    prefsEditor.commit();
                    activity.startActivity(new Intent(activity, OutstandingAndOverdueActivity.class));
                    activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                }

                break;
            // On pads the clients list opens as a fragment in Main_Activity. Phones set the
            // "dashboardClientDetailActivity_or_addClient" preference to 1 and start
            // ClientsActivity. The items button follows the same pattern.
            case R.id.dashboard_client:
                if (AppUtils.isNotFastClick()) {
                    if (prefs.getBoolean("isPad", false)) {
                        ((Main_Activity) getActivity()).showClientsFragment();
                    } else {
                        prefsEditor.putInt("dashboardClientDetailActivity_or_addClient", 1);
                        prefsEditor.commit();

                        startActivity(new Intent(activity, ClientsActivity.class));
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }
                }

                break;
            case R.id.dashboard_items:
                if (AppUtils.isNotFastClick()) {
                    if (prefs.getBoolean("isPad", false)) {
                        ((Main_Activity) getActivity()).showItemsFragment();
                    } else {
                        prefsEditor.putInt("dashboardItemsDetailActivity_or_addItem", 1);
                        prefsEditor.commit();
                        startActivity(new Intent(activity, ItemsActivity.class));
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }
                }

                break;
            // Opens the drawer, then switches to the reports fragment 500ms later. The null check
            // covers the case where mainActivity has not been set yet.
            case R.id.dashboard_seereportemore:
            case R.id.dashboard_seereportemore_land:
                drawerLayout.openDrawer(Gravity.LEFT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mainActivity != null){
                            mainActivity.showReportsFragment();
                            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                        }

                    }
                }, 500);

                break;
            // Phones only. The drawer opens and the invoices fragment is shown 500ms later.
            case R.id.dashboard_seeinvoicemore:
                if (!prefs.getBoolean("isPad", false)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mainActivity != null){
                                mainActivity.showInvoicesFragment();
                                activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                            }

                        }
                    }, 500);
                }

                break;
            default:
                break;
        }
    }


    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                // Clearing the thread lets loadDataIfVisible start a new one later.
                loadThread = null;
                updateTitle();
                outstandingCountText.setText("" + unpaidCount);
                overdueCountText.setText("" + overdueNum);
                // On phones the narrower count takes the width of the wider one once laid out, so
                // both line up. For example, counts 12 and 3 give overdueCountText the measured
                // width of outstandingCountText. Equal lengths reset both minimum widths to 0.
                if (!prefs.getBoolean("isPad", false)) {
                    // 两个数字控件取较宽者的宽度
                    if (outstandingCountText.getText().length() > overdueCountText.getText().length()) {
                        overdueCountText.post(new Runnable() {
                            @Override
                            public void run() {
                                overdueCountText.setMinWidth(outstandingCountText.getMeasuredWidth());
                            }
                        });

                    } else if (overdueCountText.getText().length() > outstandingCountText.getText().length()) {
                        outstandingCountText.post(new Runnable() {
                            @Override
                            public void run() {
                                outstandingCountText.setMinWidth(overdueCountText.getMeasuredWidth());
                            }
                        });

                    } else {
                        outstandingCountText.setMinWidth(0);
                        overdueCountText.setMinWidth(0);
                    }
                }

                outstandingTotalText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(outstandingSum)));
                overdueTotalText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(overdueSum)));
                if (prefs.getBoolean("isPad", false)) {
                    outstandingCountLand.setText("" + unpaidCount);
                    overdueCountLand.setText("" + overdueNum);
                    outstandingTotalLand.setText(activity.getResources().getString(R.string.toatl) + " " + prefs.getString("setting_currency", "$") + AppUtils.formatMoney(outstandingSum));
                    overdueTotalLand.setText(activity.getResources().getString(R.string.toatl) + " " + prefs.getString("setting_currency", "$") + AppUtils.formatMoney(overdueSum));

                    // All six by-client rows are hidden first. The branches below show only as
                    // many as there are clients.
                    byClient1Layout.setVisibility(View.GONE);
                    byClient2Layout.setVisibility(View.GONE);
                    byClient3Layout.setVisibility(View.GONE);

                    byClient1LayoutLand.setVisibility(View.GONE);
                    byClient2LayoutLand.setVisibility(View.GONE);
                    byClient3LayoutLand.setVisibility(View.GONE);

                    colorList.clear();
                    pieSeries.clear();

                    // With three clients or fewer, each gets its own row, colour and pie slice.
                    // Every slice is labelled with its share of totalSales.
                    if (salesClients.size() <= 3) {

                        for (int i = 0; i < salesClients.size(); i++) {
                            if (i == 0) {
                                byClient1Layout.setVisibility(View.VISIBLE);
                                byClient1Name.setText(salesClients.get(i).getClientName());
                                byClient1Total.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(i).getClientTotalSales()))));
                                if (prefs.getBoolean("isPad", false)) {
                                    byClient1LayoutLand.setVisibility(View.VISIBLE);
                                    byClient1NameLand.setText(salesClients.get(i).getClientName());
                                    byClient1TotalLand.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(i).getClientTotalSales()))));
                                }
                                if (isAdded()) {
                                    colorList.add(activity.getResources().getColor(R.color.draft));
                                }
                            } else if (i == 1) {
                                if (prefs.getBoolean("isPad", false)) {
                                    byClient2LayoutLand.setVisibility(View.VISIBLE);
                                    byClient2NameLand.setText(salesClients.get(i).getClientName());
                                    byClient2TotalLand.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(i).getClientTotalSales()))));
                                }
                                byClient2Layout.setVisibility(View.VISIBLE);
                                byClient2Name.setText(salesClients.get(i).getClientName());
                                byClient2Total.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(i).getClientTotalSales()))));
                                if (isAdded()) {
                                    colorList.add(activity.getResources().getColor(R.color.dashboardbyclient2));
                                }
                            } else if (i == 2) {
                                if (prefs.getBoolean("isPad", false)) {
                                    byClient3LayoutLand.setVisibility(View.VISIBLE);
                                    byClient3NameLand.setText(salesClients.get(i).getClientName());
                                    byClient3TotalLand.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(i).getClientTotalSales()))));
                                }
                                byClient3Layout.setVisibility(View.VISIBLE);
                                byClient3Name.setText(salesClients.get(i).getClientName());
                                byClient3Total.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(i).getClientTotalSales()))));
                                if (isAdded()) {
                                    colorList.add(activity.getResources().getColor(R.color.dashboardbyclient3));
                                }
                            }
                            pieSeries.add(AppUtils.formatDecimal((Double.valueOf(salesClients.get(i).getClientTotalSales()) / totalSales) * 100)+"%", Double.valueOf(salesClients.get(i).getClientTotalSales()));
                        }

                    } else {
                        // With more than three clients, the top two keep their rows and the rest
                        // are summed into an "other" row. For example, 500, 300, 150 and 50 out of
                        // 1000 give slices of 50%, 30% and 20%.
                        byClient1Layout.setVisibility(View.VISIBLE);
                        byClient1Name.setText(salesClients.get(0).getClientName());
                        byClient1Total.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(0).getClientTotalSales()))));

                        byClient2Layout.setVisibility(View.VISIBLE);
                        byClient2Name.setText(salesClients.get(1).getClientName());
                        byClient2Total.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(1).getClientTotalSales()))));

                        double otherTotal = 0;
                        for (int i = 2; i < salesClients.size(); i++) {
                            otherTotal += Double.valueOf(salesClients.get(i).getClientTotalSales());
                        }
                        byClient3Layout.setVisibility(View.VISIBLE);
                        byClient3Name.setText(activity.getResources().getString(R.string.other));
                        byClient3Total.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(otherTotal)));

                        if (prefs.getBoolean("isPad", false)) {
                            byClient1LayoutLand.setVisibility(View.VISIBLE);
                            byClient1NameLand.setText(salesClients.get(0).getClientName());
                            byClient1TotalLand.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(0).getClientTotalSales()))));

                            byClient2LayoutLand.setVisibility(View.VISIBLE);
                            byClient2NameLand.setText(salesClients.get(1).getClientName());
                            byClient2TotalLand.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(Double.valueOf(salesClients.get(1).getClientTotalSales()))));

                            byClient3LayoutLand.setVisibility(View.VISIBLE);
                            byClient3NameLand.setText(activity.getResources().getString(R.string.other));
                            byClient3TotalLand.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(otherTotal)));
                        }

                        if (isAdded()) {
                            colorList.add(ContextCompat.getColor(activity, R.color.draft));
                            colorList.add(ContextCompat.getColor(activity, R.color.dashboardbyclient2));
                            colorList.add(ContextCompat.getColor(activity, R.color.dashboardbyclient3));
                        }
                        pieSeries.add(AppUtils.formatDecimal((Double.valueOf(salesClients.get(0).getClientTotalSales()) / totalSales) * 100)+"%", Double.valueOf(salesClients.get(0).getClientTotalSales()));
                        pieSeries.add(AppUtils.formatDecimal((Double.valueOf(salesClients.get(1).getClientTotalSales()) / totalSales) * 100)+"%", Double.valueOf(salesClients.get(1).getClientTotalSales()));
                        pieSeries.add(AppUtils.formatDecimal((otherTotal / totalSales) * 100)+"%", otherTotal);

                    }
                    // The pie chart is rebuilt only when there is one colour per slice. If the
                    // fragment was not added, no colours were added and any slices leave the
                    // previous chart in place.
                    if (colorList.size() == pieSeries.getItemCount()) {
                        chartView = new PieChartHelper().createChartView(activity, colorList, pieSeries, 0);
                    }


                }

                //显示近一年的销售额
                Calendar c = Calendar.getInstance();
                // The first bar is slot 4, the current month of last year plus four. In March the
                // index is 2 + 5 = 7, July of last year. In October 9 + 5 = 14 wraps to February
                // of this year and switches to the "sent" colour.
                int curMonth = c.get(Calendar.MONTH) + 5;
                int curYear = c.get(Calendar.YEAR) - 1;
                if (curMonth > 12) { //Keep it in valid range
                    curMonth -= 12;
                    curYear += 1;
                    monthText1.setTextColor(activity.getResources().getColor(R.color.sent));
                } else {
                    monthText1.setTextColor(activity.getResources().getColor(R.color.draft));
                }
                salesTitle.setText(activity.getResources().getString(R.string.dashboard_sales, " (" + prefs.getString("setting_currency", "$") + ")").toUpperCase());
                monthText1.setText(" " + AppUtils.getMonthName(activity, curMonth).toUpperCase() + " " + curYear + " ");
                monthText2.setText(" " + AppUtils.getMonthName(activity, c.get(Calendar.MONTH) + 1).toUpperCase() + " " + c.get(Calendar.YEAR));
                if (prefs.getBoolean("isPad", false)) {
                    // On pads the sales title drops the currency, and the landscape range runs
                    // from this month last year to this month this year.
                    salesTitle.setText(activity.getResources().getString(R.string.dashboard_sales, "").toUpperCase());
                    salesTitleLand.setText(activity.getResources().getString(R.string.dashboard_sales, "").toUpperCase());
                    salesYearMonthLand.setText(" " + (c.get(Calendar.YEAR) - 1) + " " + AppUtils.getMonthName(activity, c.get(Calendar.MONTH) + 1).toUpperCase() + " ");

                    salesYearMonth1Land.setText(" " + c.get(Calendar.YEAR) + " " + AppUtils.getMonthName(activity, c.get(Calendar.MONTH) + 1).toUpperCase());
                }
                if (prefs.getBoolean("isPad", false)) {
                    // The pie chart is 320dp square, or 240dp when the device density dpi equals
                    // 213.
                    chartView.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(320), dpToPx(320)));
                    if (myApplication.getDensityDpi() == 213) {
                        chartView.setLayoutParams(new ViewGroup.LayoutParams(dpToPx(240), dpToPx(240)));
                    }

                    // Attaches the chart and month view for the current orientation using the same
                    // sizes as onConfigurationChanged.
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏

                        DisplayMetrics metrics = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        chartHolderLand.removeAllViews();
                        //移除之前的图形 添加图形控件
                        chartContainer.removeAllViews();
                        chartContainer.setGravity(Gravity.CENTER);
                        chartContainer.addView(chartView);


                        int maxHeight = metrics.heightPixels-dpToPx(349)-MyApplication.statusBarHeight;
                        int useHeight = maxHeight / 2-dpToPx(68);
                        int useWidth = metrics.widthPixels;
                        padChartView.setChartData(AppUtils.getMonthLabels(activity, Calendar.getInstance().get(Calendar.MONTH) + 1), monthlyTotals
                                , prefs.getString("setting_currency", "$"), AppUtils.getYearFlags(Calendar.getInstance().get(Calendar.MONTH) + 1), useHeight, useWidth,1);
                        padChartView.invalidate();
                    } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //横屏
                        DisplayMetrics metrics2 = new DisplayMetrics();
                        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics2);

                        chartContainer.removeAllViews();
                        //移除之前的图形 添加图形控件
                        chartHolderLand.removeAllViews();
                        chartHolderLand.setGravity(Gravity.CENTER);
                        chartHolderLand.addView(chartView);
                        int maxHeight2 =  metrics2.heightPixels - dpToPx(365) - MyApplication.statusBarHeight-dpToPx(68);
                        int useWidth2 =  metrics2.widthPixels/2;
                        padChartViewLand.setChartData(AppUtils.getMonthLabels(activity, Calendar.getInstance().get(Calendar.MONTH) + 1), monthlyTotals
                                , prefs.getString("setting_currency", "$"), AppUtils.getYearFlags(Calendar.getInstance().get(Calendar.MONTH) + 1), maxHeight2, useWidth2,0);
                        padChartViewLand.invalidate();
                    }
                } else {
                    drawBarChart(AppUtils.getMonthLabels(activity, Calendar.getInstance().get(Calendar.MONTH) + 1), monthlyTotals, prefs.getString("setting_currency", "$"),
                            AppUtils.getYearFlags(Calendar.getInstance().get(Calendar.MONTH) + 1));

                    // No invoices shows the empty background. One invoice allows up to one recent
                    // entry, and more than two allow up to three. Fewer appear when some invoices
                    // are Paid or lack a WhoHas.
                    recentInvoices.clear();
                    if (invoices.size() == 0) {
                        recentInvoiceLayout.setVisibility(View.GONE);
                        invoiceRecyclerView.setVisibility(View.GONE);
                        seeMoreList.setVisibility(View.GONE);
                        seeMoreBackground.setVisibility(View.VISIBLE);
                    } else if (invoices.size() == 1) {
                        seeMoreList.setVisibility(View.VISIBLE);
                        seeMoreBackground.setVisibility(View.GONE);
                        recentInvoiceLayout.setVisibility(View.VISIBLE);
                        invoiceRecyclerView.setVisibility(View.VISIBLE);
                        filterRecentInvoices(1);

                    } else if (invoices.size() > 1) {
                        seeMoreList.setVisibility(View.VISIBLE);
                        seeMoreBackground.setVisibility(View.GONE);
                        recentInvoiceLayout.setVisibility(View.VISIBLE);
                        invoiceRecyclerView.setVisibility(View.VISIBLE);
                        if (prefs.getBoolean("is_long_screen", false)) {
                            if (invoices.size() > 2) {
                                filterRecentInvoices(3);
                            } else {
                                filterRecentInvoices(2);
                            }
                        } else {
                            if (invoices.size() > 2) {
                                filterRecentInvoices(3);
                            } else {
                                filterRecentInvoices(2);
                            }
                        }

                    }

                    // The adapter is built once with recentInvoices and the two maps. Later loads
                    // refill those same objects and only notify the adapter.
                    if (invoicesAdapter == null) {
                        invoicesAdapter = new InvoicesAdapter1(activity, recentInvoices, clientMap, payHistoryMap,
                                myApplication, prefs);
                        invoiceRecyclerView.setAdapter(invoicesAdapter);
                        invoicesAdapter.setEditMode(false);
                    } else {
                        invoicesAdapter.notifyDataSetChanged();
                    }
                }

                // After 500ms it hides the progress dialog. It requests the first-invoice dialog
                // only if the fragment still allows it, the preference is still true and no
                // invoices exist, and it runs the rate check when needRefresh is set.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //延迟500毫秒执行此处代码
                        AppLog.logDebug("hideProgressDialog:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime));
                        hideProgressDialog();
                        AppLog.logDebug("isdialog1:" + showFirstDialog);
                        if (showFirstDialog && prefs.getBoolean("isfirstInvoiceDialog", true)) {
                            if (invoiceListCount == 0) {
                                showFirstDialog = false;
                                handler.sendEmptyMessage(1001);
                            }
                        }
                        AppLog.logDebug("isdialog12:" + needRefresh);
                        if (needRefresh) {
                            needRefresh = false;
                            checkRateDialog();
                        }
                    }
                }, 500);
                // Cleared right away, before the delayed step runs, so a new load may start during
                // that 500ms wait.
                loading = false;

                break;
            case 1:
                AppLog.logDebug("quaryData:DashboardFragment");
                loadDataIfVisible();
                break;
            case 103:
                // Resets the timer and asks for the progress dialog before loading.
                pendingRefresh = true;
                startTime = System.currentTimeMillis();
                loadDataIfVisible();
                break;
            // Pads pass 1 and phones pass 0 as the dialog's last argument. Its listener opens a
            // new invoice the same way openNewInvoice does. Afterwards the preference is set
            // false, so the dialog is not requested again.
            case 1001:
                if (prefs.getBoolean("isPad", false)) {
                    FirstInvoiceDialog newInvoiceDialog = new FirstInvoiceDialog(activity, myApplication, R.style.Dialog, 1);
                    newInvoiceDialog.setListener(new FirstInvoiceDialog.FirstInvoiceListener() {
                        @Override
                        public void onAddImage() {
                            needRefresh = true;
                            prefsEditor.putString("invoiceType", "Invoice");
                            prefsEditor.putBoolean("isClear", true);
                            prefsEditor.commit();
                            startActivity(new Intent(activity, NewInvoicesActivity.class));
                            activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                        }
                    });
                    newInvoiceDialog.show();
                } else {
                    FirstInvoiceDialog newInvoiceDialog = new FirstInvoiceDialog(activity, myApplication, R.style.Dialog, 0);
                    newInvoiceDialog.setListener(new FirstInvoiceDialog.FirstInvoiceListener() {
                        @Override
                        public void onAddImage() {
                            needRefresh = true;
                            prefsEditor.putString("invoiceType", "Invoice");
                            prefsEditor.putBoolean("isClear", true);
                            prefsEditor.commit();
                            startActivity(new Intent(activity, NewInvoicesActivity.class));
                            activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                        }
                    });
                    newInvoiceDialog.show();
                }

                prefsEditor.putBoolean("isfirstInvoiceDialog", false).commit();
                break;
            case 10002:
                openNewInvoice();
                break;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug("invoiceListggggsss:" + invoiceListCount);
        // Runs a load every time the fragment resumes, subject to the checks in loadDataIfVisible.
        loadDataIfVisible();
    }

    /**
     * Creates an indeterminate, non-cancelable dialog on first use and afterwards reuses it,
     * updating title and message before showing it again.
     */
    public void showProgressDialog(String title, String message) {
        if (!activity.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(activity, title, message, true, false);
            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                } else {
                    progressDialog.setTitle(title);
                    progressDialog.setMessage(message);
                    AppLog.logDebug("ccccccccc66666611111111");
                }
            }
            progressDialog.show();
        }


    }


    @Override
    public void onDestroyView() {
        AppLog.logDebug("dashonDestroyView");
        // The dialog is hidden before the view is torn down.
        hideProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        // Removes the handler that onCreate registered with the application.
        myApplication.setDashboardHandler(null);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
