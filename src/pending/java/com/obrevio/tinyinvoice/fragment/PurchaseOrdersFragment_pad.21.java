package com.obrevio.tinyinvoice.fragment;

import lib.base.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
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

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static MyApplication app;
    private InvoiceDatabase database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout bottomBarLayout, emptyLayout, footerLayout;
    private LinearLayout bottomLayout2, creditLayout, bottomLayout3, bottomPanel;
    private SwipeMenuRecyclerView recyclerView;
    private ImageView addImage, addIcon;
    private TextView titleView, clearButton;
    private InvoiceListAdapter invoiceAdapter;
    private static FragmentActivity activity;
    private BaseActivity baseActivity;
    private DrawerLayout drawerLayout;
    private View rootView;
    private MyScrollView11 scrollView;
    private int taxType = 1;
    private TextView dueDateLabel, headerLabel;
    private String[] dueDayOptions;
    public static boolean isAttachmentEditing;
    public SwipeRefreshLayout refreshLayout;
    public boolean isRefreshing = false;
    private Handler handler = new Handler(this);
    public boolean initPending = false;
    private LinearLayout attachmentLayout;
    private String invoiceSign = "";
    private DialogUtils2 attachmentPresenter;
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    private boolean hasLogs2 = false;
    private ScrollView clientDetailScroll2;
    private int itemCount = 0;
    private int listOffset = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations keep weight 5 for the bottom bar; only the attachment panel changes,
        // weight 3 in landscape and 4 in portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape orientation
            bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 5));
            attachmentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 3));
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait orientation
            bottomBarLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 5));
            attachmentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1, 4));
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = getActivity();
        baseActivity = (BaseActivity) getActivity();
        drawerLayout = Main_Activity.drawerLayout;
        app = (MyApplication) getActivity().getApplication();
        prefs = activity.getSharedPreferences("tinyinvoice",
                0);
        // Edit state and copy flag are reset and committed here so onResume and setData start from
        // a non-copy, non-editing state.
        prefsEditor = prefs.edit(); // 获取编辑器
        prefsEditor.putInt("currentInvoiceEditStates", 0);
        prefsEditor.putBoolean("current_invoice_isCopy", false);
        prefsEditor.commit();
        dueDayOptions = new String[]{activity.getString(R.string.days3),
                activity.getString(R.string.days7),
                activity.getString(R.string.days14),
                activity.getString(R.string.days21),
                activity.getString(R.string.days30),
                activity.getString(R.string.days45),
                activity.getString(R.string.days60),
                activity.getString(R.string.days180),
                activity.getString(R.string.dueonreceipt)};
        AppUtils.setStatusBarColor(getActivity(), getResources().getColor(R.color.statusbardraft));
        database = app.getDatabase();
        // The application routes sync messages to this fragment's handler; onDestroy clears it
        // again so no messages reach a destroyed fragment.
        app.setHandler(handler);

        app.setActivity(activity);
        // Tells the next updateFolderViews to set up the header and show the loading dialog.
        initPending = true;


    }

    @SuppressLint("InflateParams")

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_invoices_pad1, null);
        initViews();
        // listOffset is recomputed on every layout pass as the credit panel's top plus the list
        // height.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listOffset = creditLayout.getTop()+recyclerView.getHeight();
            }
        });
        // Makes the root consume clicks so touches don't fall through to views underneath.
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

        // Pull-to-refresh syncs only when the app allows it and no attachment is being edited;
        // otherwise the spinner is stopped at once.
        if (app.canSync() == true && !isAttachmentEditing) {

            AppLog.logInfo("onRefresh");

            SyncManager.startSyncWithHandler(handler, 0, prefs, app);

        } else {

            refreshLayout.setRefreshing(false);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        updateFolderViews();
        // Index 3 marks this purchase-order screen as current; on other tabs resume does nothing
        // beyond updateFolderViews.
        if (prefs.getInt("currentFragmentIndex", 0) == 3) {
            // The edit state 1 means an invoice is open, so its sign is read from the copy key or
            // the normal key depending on the copy flag.
            if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    invoiceSign = prefs.getString("copyinvoiceSgin", "");
                } else {
                    invoiceSign = prefs.getString("invoiceSgin", "");
                }
            }
            // This flag is cleared and committed before the item is built, so a later resume does
            // not add the same scanned line a second time.
            if (prefs.getBoolean("is_CaptureActivity", false)) {
                prefsEditor.putBoolean("is_CaptureActivity", false);
                prefsEditor.commit();
                ItemsDao itemsDao=null;
                // When "isitme" is set, the first entry of app.scannedItems is reused as an
                // existing item, so that list must hold at least one item here or get(0) throws.
                if (prefs.getBoolean("isitme", false)) {
                    prefsEditor.putBoolean("isitme", false);
                    prefsEditor.commit();
                    app.setNewItem(false);
                    itemsDao = app.scannedItems.get(0);
                } else {
                    app.setNewItem(true);
                    itemsDao = new ItemsDao();

                    itemsDao.setItemsDBID(app.newId());
                    itemsDao.setHasLogs("");

                    itemsDao.setSyncStatus(0);
                    itemsDao.setAccessDate(AppUtils.formatDate(new Date()));
                    itemsDao.setIsDelete(0);
                    itemsDao.setItemRate("0.000");
                    itemsDao.setNowItemCode(app.getScannedCode());
                    itemsDao.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                    itemsDao.setItemName(app.getScannedCode());

                    itemsDao.setUpdataTag(1);
                    itemsDao.setItemUnit("");
                    app.scannedItems.clear();
                    app.scannedItems.add(itemsDao);
                }
                LogsDao log = new LogsDao();
                log.setLogsID(app.newId());
                log.setNowQuantity("1");
                log.setTaxable(1);
                log.setLogStatus("Item");
                log.setLogDescription(itemsDao.getItemName());
                log.setCreateTime(AppUtils.formatDate(new Date()));
                log.setSyncStatus(0);
                log.setAccessDate(AppUtils.formatDate(new Date()));
                log.setItemDiscount("0.00");
                log.setCurrentRate(itemsDao.getItemRate());
                log.setLogTaxTotal(0.0);
                log.setLogTaxPercent(0.0);
                log.setLogUnit(itemsDao.getItemUnit());
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    if (app.copyLogs.size() >= 1) {
                        // The next sort tag is one more than the last copy log's tag, parsed as an
                        // integer, so tags only increase while the list stays in insertion order;
                        // a non-numeric tag makes Integer.valueOf throw. Example: last tag "4"
                        // gives "5"; an empty list starts at "0".
                        log.setSortTag("" + (Integer.valueOf(app.copyLogs.get(app.copyLogs.size() - 1).getSortTag()) + 1));
                    } else {
                        log.setSortTag("0");
                    }
                } else {
                    if (app.invoiceLogs.size() >= 1) {
                        // Same rule against the invoice's own logs: last tag "2" gives "3", and an
                        // empty list starts at "0".
                        log.setSortTag("" + (Integer.valueOf(app.invoiceLogs.get(app.invoiceLogs.size() - 1).getSortTag()) + 1));
                    } else {
                        log.setSortTag("0");
                    }
                }

                log.setUpdataTag(1);
                ArrayList<LogsDao> mList = new ArrayList<>();
                mList.add(log);
                AppLog.logDebug("index_positionL222222:");
                // The new line is passed as a one-element list with the current tax type; 100000
                // is passed through unchanged.
                attachmentPresenter.addLogs(100000, mList, taxType);

            }

        }
    }

    public void updateFolderViews() {
        if (prefs.getInt("currentFragmentIndex", 0) == 3) {
            // The folder header and visibility are only set up on the first pass after onCreate;
            // later resumes leave them as they are.
            if (initPending) {
                footerLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.VISIBLE);
                // Trash folder (1) shows the clear button and hides the add controls; the normal
                // folder (0) does the reverse, and any other value leaves them unchanged.
                if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
                    clearButton.setVisibility(View.VISIBLE);
                    addImage.setVisibility(View.GONE);
                    addIcon.setVisibility(View.GONE);
                    titleView.setText(activity.getResources().getString(R.string.trash));
                } else if (prefs.getInt("purchaseorders_trash_folder", 0) == 0) {

                    clearButton.setVisibility(View.GONE);
                    addImage.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.VISIBLE);
                    titleView.setText(activity.getResources().getString(R.string.purchase_orders));
                }
            }
            // isRefreshing keeps a second loader thread from starting while one is still running;
            // it is reset outside this method.
            if (!isRefreshing) {
                isRefreshing = true;
                // The loading dialog appears only on the first load after onCreate, not on every
                // resume.
                if (initPending) {
                    initPending = false;
                    showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
                }
                // loadData runs off the UI thread, so it must not touch views directly.
                new Thread(new Runnable() {
                    public void run() {
                        loadData();
                    }
                }).start();
            }
        }
    }

    public void setData() {
        if (logs != null)
            logs.clear();
        if (items != null)
            items.clear();
        // The copy lists are used when the copy flag is set, otherwise the invoice's own logs and
        // items.
        if (prefs.getBoolean("current_invoice_isCopy", false)) {
            logs.addAll(app.copyLogs);
            items.addAll(app.copyItems);
        } else {
            logs.addAll(app.invoiceLogs);
            items.addAll(app.invoiceItems);
            // hasLogs2 is only cleared here and never set true in this method.
            if (logs.size() > 0) {
                hasLogs2 = false;
            }
        }
        AppLog.logDebug("setData111:" + logs.size());
        updateList();
        updateInvoiceViews();
    }
}
