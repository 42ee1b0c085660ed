package com.obrevio.tinyinvoice.fragment;

import shared.base.common.data.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import java.util.ArrayList;
import java.util.Date;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    private static FragmentActivity activity;
    public boolean dataRequested = false;
    private View rootView;
    private BaseActivity baseActivity;
    private InvoiceListAdapter listAdapter;
    private RelativeLayout backLayout;
    private LinearLayout selectionBar;
    private ImageView addButton, addIcon;
    private SwipeMenuRecyclerView recyclerView;
    private TextView clearText, titleText;
    private LinearLayout emptyLayout;
    private DialogUtils2 actionHelper;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public boolean firstLoad = false;
    private InvoiceDatabase dbHelper;
    private Handler handler = new Handler(this);
    public static boolean isActionLocked;
    private DrawerLayout drawerLayout;
    private LinearLayout creditLayout;
    private RelativeLayout estimateLayout,bottomLayout;
    private TextView headerText, amountText3;
    private MyScrollView11 scrollView;
    private String[] dueDayOptions;
    private LinearLayout bottomLayout3,bottomLayout4;
    private String invoiceSign = "";
    private int taxType = 1;
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<ItemsDao> items2 = new ArrayList<>();
    private boolean listEmpty = false;
    private int selectedCount = 0;
    public SwipeRefreshLayout refreshLayout2;
    private int creditScrollHeight = 0;
    private ScrollView clientDetailScroll;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait gives the two panes weights 5 and 4, landscape 5 and 3, so the second pane
            // is relatively narrower in landscape.
            bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,5));
            bottomLayout4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,4));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,5));
            bottomLayout4.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,3));
        }
    }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            activity = this.getActivity();
            baseActivity = (BaseActivity) getActivity();
            drawerLayout = Main_Activity.drawerLayout;
            app = (MyApplication) getActivity().getApplication();
            prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
            prefsEditor = prefs.edit();

            // Opening this screen resets the edit state and copy flag, so onResume starts with no
            // invoice being edited unless another screen sets them again.
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
            dueDayOptions = new String[]{activity.getString(R.string.days3), activity.getString(R.string.days7), activity.getString(R.string.days14), activity.getString(R.string.days21), activity.getString(R.string.days30), activity.getString(R.string.days45), activity.getString(R.string.days60), activity.getString(R.string.days180), activity.getString(R.string.dueonreceipt)};

            AppUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.statusbardraft));
            dbHelper = app.getDatabase();
            // The application handler now points to this fragment; onDestroy clears it so sync
            // messages are not sent to a dead fragment.
            app.setHandler(handler);
            app.setActivity(activity);
            firstLoad = true;

        }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_invoices_pad1, null);
        initViews();
        // The credit area's scroll height is recomputed on every layout pass, as the top of
        // creditLayout plus the list height, e.g. top 300 and height 900 give 1200.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                creditScrollHeight = creditLayout.getTop()+recyclerView.getHeight();
                AppLog.logDebug("creditscroollHeight:"+creditScrollHeight+"，top:"+creditLayout.getTop()+",getHeight:"+recyclerView.getHeight());
            }
        });
        rootView.setClickable(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.setHandler(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public void onRefresh() {

        // Sync starts only when the app allows it and no action holds the lock; otherwise the
        // spinner is stopped at once so it does not spin forever.
        if (app.canSync() && !isActionLocked) {
            AppLog.logDebug("onRefresh");
            SyncManager.startSyncWithHandler(handler, 0, prefs, app);
        }else {
            refreshLayout2.setRefreshing(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        setupFolderView();
        // Index 2 marks this screen as current; on any other index resume does nothing beyond that
        // check.
        if (prefs.getInt("currentFragmentIndex", 0)==2){
            if (prefs.getInt("currentInvoiceEditStates", 0)==1){
                if (prefs.getBoolean("current_invoice_isCopy", false)){
                    invoiceSign = prefs.getString("copyinvoiceSgin", "");
                }else {
                    invoiceSign = prefs.getString("invoiceSgin", "");
                }
            }
            // Coming back from the capture screen: add a log line for the captured item
            if (prefs.getBoolean("is_CaptureActivity", false)) {
                prefsEditor.putBoolean("is_CaptureActivity", false);
                prefsEditor.commit();
                ItemsDao addnewitemsdao;
                // "isitme" means an existing item was picked, so the first selected item is
                // reused; without it a fresh item is made from the scan result, named and coded by
                // it, with rate "0.000".
                if (prefs.getBoolean("isitme", false)){
                    prefsEditor.putBoolean("isitme", false);
                    prefsEditor.commit();
                    app.setAddingNewItem(false);
                    // Assumes app.selectedItems holds at least one entry whenever "isitme" is
                    // true; an empty list throws here.
                    addnewitemsdao = app.selectedItems.get(0);
                }else {
                    app.setAddingNewItem(true);
                    addnewitemsdao = new ItemsDao();
                    addnewitemsdao.setItemsDBID(app.generateId());
                    addnewitemsdao.setHasLogs("");
                    addnewitemsdao.setSyncStatus(0);
                    addnewitemsdao.setAccessDate(AppUtils.formatDate(new Date()));
                    addnewitemsdao.setIsDelete(0);
                    addnewitemsdao.setItemRate("0.000");
                    addnewitemsdao.setNowItemCode(app.getScanResult());
                    addnewitemsdao.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                    addnewitemsdao.setItemName(app.getScanResult());
                    addnewitemsdao.setUpdataTag(1);
                    addnewitemsdao.setItemUnit("");
                    // The selection is replaced, not appended, so after this step it holds exactly
                    // the new item.
                    app.selectedItems.clear();
                    app.selectedItems.add(addnewitemsdao);
                }
                LogsDao addnewlogdao = new LogsDao();
                addnewlogdao.setLogsID(app.generateId());
                addnewlogdao.setNowQuantity("1");
                addnewlogdao.setTaxable(1);
                addnewlogdao.setLogStatus("Item");

                addnewlogdao.setLogDescription(addnewitemsdao.getItemName());
                addnewlogdao.setCreateTime(AppUtils.formatDate(new Date()));
                addnewlogdao.setSyncStatus(0);
                addnewlogdao.setAccessDate(AppUtils.formatDate(new Date()));
                addnewlogdao.setItemDiscount("0.00");
                addnewlogdao.setCurrentRate(addnewitemsdao.getItemRate());
                addnewlogdao.setLogTaxTotal(0.0);
                addnewlogdao.setLogTaxPercent(0.0);
                addnewlogdao.setLogUnit(addnewitemsdao.getItemUnit());
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    if ((app.copyInvoiceLogs).size() >= 1) {
                        // The new line's sort tag is one past the last copy-invoice line's tag;
                        // Integer.valueOf throws NumberFormatException if that tag is not numeric,
                        // e.g. last tag "4" gives "5", and an empty list starts at "0".
                        addnewlogdao.setSortTag(String.valueOf((Integer.valueOf((app.copyInvoiceLogs).get((app.copyInvoiceLogs).size() - 1).getSortTag()) + 1)));
                    }else {
                        addnewlogdao.setSortTag("0");
                    }
                }else {
                    if ((app.invoiceLogs).size() >= 1) {
                        // Same rule for the ordinary invoice: the tag follows the last entry of
                        // app.invoiceLogs, so the list order must already match tag order for the
                        // new line to land at the end.
                        addnewlogdao.setSortTag(String.valueOf((Integer.valueOf((app.invoiceLogs).get((app.invoiceLogs).size() - 1).getSortTag()) + 1)));
                    }else {
                        addnewlogdao.setSortTag("0");
                    }
                }
                addnewlogdao.setUpdataTag(1);
                AppLog.logDebug("index_positionL4444444:");

                ArrayList<LogsDao> loglists = new ArrayList<>();
                loglists.add(addnewlogdao);
                // The new line goes through actionHelper, which is not assigned in the code shown,
                // so it must be set before onResume reaches this branch.
                actionHelper.addLogs(100000, loglists, taxType);
            }
        }
    }

    public void setupFolderView() {

        if (prefs.getInt("currentFragmentIndex", 0)==2) {
            // Folder chrome is set only on the first load; later resumes keep whatever the trash
            // or estimates mode set before.
            if (firstLoad) {
                estimateLayout.setVisibility(View.GONE);
                selectionBar.setVisibility(View.GONE);
                backLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                if (prefs.getInt("estimates_trash_folder", 0) == 1) {
                    clearText.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    addIcon.setVisibility(View.GONE);
                    titleText.setText(activity.getResources().getString(R.string.trash));
                } else if (prefs.getInt("estimates_trash_folder", 0) == 0) {
                    clearText.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                    titleText.setText(activity.getResources().getString(R.string.estimates));
                }
            }

            // dataRequested keeps a second onResume from starting another background load while
            // one is running or done; whoever wants a reload must reset it to false.
            if (!dataRequested) {
                dataRequested = true;
                // The loading dialog shows only on the first load after onCreate, since firstLoad
                // is cleared here and only onCreate sets it true again.
                if (firstLoad) {
                    firstLoad = false;
                    showProgress("", activity.getResources().getString(R.string.textview_loading));
                }

                // loadData runs off the main thread, so it must not touch views directly; results
                // go back through the handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        EstimatesFragment_pad.this.loadData();
                    }
                }).start();
            }
        }
    }

    public void setData() {

        if (logs != null) {
            logs.clear();
        }
        if (items2 != null) {
            items2.clear();
        }

        // The copy flag picks which app-wide lists feed this screen; the local lists are cleared
        // first so repeated calls never duplicate entries.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {
            logs.addAll(app.copyInvoiceLogs);
            items2.addAll(app.copyInvoiceItems);
        } else {
            logs.addAll(app.invoiceLogs);
            items2.addAll(app.invoiceItems);
            // listEmpty is only ever reset to false here, and only for a non-copy invoice that has
            // lines; nothing shown sets it true.
            if (logs.size()>0){
                listEmpty = false;
            }
        }
        AppLog.logDebug("setData111:"+logs.size());
        refreshList();
        refreshInvoiceInfo();
    }

}
