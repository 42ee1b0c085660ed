package com.obrevio.tinyinvoice.fragment;

import core.app.base.data.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.DialogUtils;
import app.util.SyncManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private static FragmentActivity activity;
    private SwipeMenuRecyclerView swipeRecyclerView;
    private TextView selectedCountText;
    private TextView titleText;
    private ImageView addClientIcon2;
    private LinearLayout emptyLayout;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout3;
    private TextView dateText;
    private ImageView backIcon;
    private ProgressBar progressBar;
    private EstimatesAdapter_pad1 estimatesAdapter2;
    private InvoiceListAdapter listAdapter;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private ArrayList<InvoiceDao> invoices3 = new ArrayList<>();
    private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();
    private HashMap<String, LogsDao> logsById=new HashMap<>();


    private HashMap<String, ItemsDao> itemsById= new HashMap<>();;
    private String savedInvoiceId;
    private Handler handler = new Handler(this);
    private boolean isEditing = false;
    public static File tempFile;
    private boolean isDataLoaded = false;
    private int editState = 1;
    private InvoiceDatabase dbHelper;
    private int selectedPosition = 0; // 记录选中的位置
    private ArrayList<ItemsDao> deletedItems = new ArrayList<ItemsDao>();
    private ArrayList<LogsDao> deletedLogs = new ArrayList<LogsDao>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<PayHistoryDao>();
    private ArrayList<InvoiceDao> deletedInvoices = new ArrayList<InvoiceDao>();
    private static MyApplication app;
    private TextView emptyText;
    private boolean isEditMode = false;
    public static boolean isActionLocked;
    public static String attachmentName = "";
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    public SwipeRefreshLayout refreshLayout2;
    private TextView contactNameText, emailText;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;

    /**
     * Wires the estimate list: a two-item swipe menu per row, a long-press dialog offering the
     * same two actions, tap-to-open, and paging that grows the adapter's display limit by 15 rows
     * each time the list comes to rest at its end.
     */
    private void setupRecyclerView() {
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        swipeRecyclerView.setLayoutManager(layoutManager);
        SwipeMenuCreator mSwipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void d(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Both menu items share this width, so the revealed swipe area is always two of
                // these wide.
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

                // Menu index 0 is recover and index 1 is delete; the click listener below relies
                // on this order, so adding or reordering items changes which branch runs.
                SwipeMenuItem arch = new SwipeMenuItem(activity)
                        .k(R.color.newinvoice_companyname3)
                        .n(getResources().getString(R.string.recover))
                        .o(Color.WHITE)
                        .p(width)
                        .m(Color.WHITE);

                rightMenu.a(arch);
                SwipeMenuItem del = new SwipeMenuItem(activity)
                        .k(R.color.red)
                        .n(getResources().getString(R.string.delete))
                        .o(Color.WHITE)
                        .p(width)
                        .m(Color.WHITE);
                rightMenu.a(del);

            }
        };
        swipeRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator);

        // 菜单点击监听
        SwipeMenuItemClickListener mMenuItemClickListener = new SwipeMenuItemClickListener() {
            @Override
            public void c(SwipeMenuBridge menuBridge, int position) {
                menuBridge.a(); // close the open menu
                int direction = menuBridge.b(); // menu side
                int menuPosition = menuBridge.c(); // index of the tapped menu item
                // Only the right-side menu is handled (-1 is the right side here); a left-side tap
                // just closes the menu and does nothing else.
                if (direction == -1){
                    // While edit state 1 is stored in preferences, the row currently open in the
                    // editor cannot be recovered or deleted; the user gets a hint instead.
                    if (prefs.getInt("currentInvoiceEditStates", 0) ==1  && position ==selectedPosition){
                        DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                    }else {
                        if (menuPosition == 1) {
                            // The four pending lists are shared fields, so they are emptied before
                            // each action; otherwise records from an earlier delete would be sent
                            // to sync again.
                            deletedInvoices.clear();
                            deletedItems.clear();
                            deletedLogs.clear();
                            deletedPayHistories.clear();
                            // Attached images and the signature are removed from disk before the
                            // database rows are marked, so files are gone even if a later step
                            // throws.
                            if (invoices3.get(position).getInvoiceImage0() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage0()));
                            }
                            if (invoices3.get(position).getInvoiceImage1() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage1()));
                            }
                            if (invoices3.get(position).getInvoiceImage2() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage2()));
                            }
                            if (invoices3.get(position).getInvoiceImage3() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceImage3()));
                            }
                            if (invoices3.get(position).getInvoiceSign() != null) {
                                AppUtils.deleteFile(new File(invoices3.get(position).getInvoiceSign()));
                            }
                            // Both id lists are read before markInvoiceUpdated runs on this row.
                            String payhistoryids = invoices3.get(position).getHasPayHistorys();
                            String logids = invoices3.get(position).getHasLogs();
                            markInvoiceUpdated(invoices3, position);
                            // This split has no null check, unlike the log ids below, so a null
                            // pay history string throws here; an empty string gives one empty id,
                            // which is still written and queued.
                            String[] phids = payhistoryids.split(",");
                            // Each linked pay history becomes a bare record holding only its id,
                            // sync status 1 and update tag 1, written to the database and queued
                            // for the deleted-records sync.
                            for (int i = 0; i < phids.length; i++) {
                                PayHistoryDao payHistoryDao = new PayHistoryDao();
                                payHistoryDao.setPayHistoryID(phids[i]);
                                payHistoryDao.setSyncStatus(1);
                                payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                payHistoryDao.setUpdataTag(1);
                                dbHelper.updatePayHistory(payHistoryDao);
                                deletedPayHistories.add(payHistoryDao);
                            }
                            // Log ids are optional: null or empty means no logs, and nothing is
                            // written for them.
                            if (logids != null && !"".equals(logids)) {
                                String[] lids = logids.split(",");
                                for (int i = 0; i < lids.length; i++) {
                                    LogsDao logsDao = new LogsDao();
                                    logsDao.setLogsID(lids[i]);
                                    logsDao.setSyncStatus(1);
                                    logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                    logsDao.setUpdataTag(1);
                                    dbHelper.updateLogs(logsDao);
                                    deletedLogs.add(logsDao);
                                }
                            }
                            // One sync call sends the invoice together with its pay history and
                            // log records; the items list is cleared above and nothing here adds
                            // to it, so it goes out empty.
                            SyncManager.syncDeletedRecords(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs, app);
                        } else {
                            deletedInvoices.clear();
                            // Recover path: only the invoice is marked and synced; images, logs
                            // and pay histories are left as they are.
                            markForSync(invoices3, position);
                            SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                        }

                        // The row is removed from the local list whichever action ran, and the
                        // adapter is told about that one position so it can animate the removal.
                        invoices3.remove(position);
                        estimatesAdapter2.notifyItemRemoved(position);
                        selectedCountText.setText(invoices3.size() + " " + activity.getResources().getString(R.string.estimates));
                        if (invoices3.size() == 0) {
                            // With no estimates left, the view switches to the folder layout.
                            setupFolderView();
                        }
                        // Keeps selectedPosition pointing at the same estimate after the removal.
                        if (position == selectedPosition) {
                            // the removed estimate was the one being edited
                            prefsEditor.putInt("currentInvoiceEditStates", 0);
                            prefsEditor.commit();
                            selectedPosition = 0;
                            savedInvoiceId = "";

                            handler.sendEmptyMessage(0);
                        } else {
                            // Moves the selection up by one whenever any other row is removed,
                            // even rows below it; it is clamped so it never drops below 0.
                            selectedPosition--;
                            if (selectedPosition < 0){
                                selectedPosition = 0;
                            }
                        }
                    }
                }
            }
        };
        swipeRecyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener);
        swipeRecyclerView.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void a(View itemView, int adapterPosition) {
                // Long-press is ignored while actions are locked or edit mode is on.
                if (isActionLocked ||isEditMode){
                    return;
                }
                if (prefs.getInt("currentInvoiceEditStates", 0) ==1  && adapterPosition ==selectedPosition){
                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_estimate_hint_pad));

                }else {
                    // The dialog order must match the switch below: 0 recovers and 1 deletes.
                    String[] propertiesList = new String[]{
                            activity.getResources().getString(R.string.recover),
                            activity.getResources().getString(R.string.delete)
                    };
                    // 构建对话框
                    Dialog dialog = new AlertDialog.Builder(activity)
                            .setItems(propertiesList, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {

                                        case 0:
                                            deletedInvoices.clear();
                                            markForSync(invoices3, adapterPosition);
                                            SyncManager.uploadInvoices(prefs, deletedInvoices, app);
                                            break;
                                        case 1:
                                            deletedInvoices.clear();
                                            deletedItems.clear();
                                            deletedLogs.clear();
                                            deletedPayHistories.clear();
                                            if (invoices3.get(adapterPosition).getInvoiceImage0() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage0()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceImage1() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage1()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceImage2() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage2()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceImage3() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceImage3()));
                                            }
                                            if (invoices3.get(adapterPosition).getInvoiceSign() != null) {
                                                AppUtils.deleteFile(new File(invoices3.get(adapterPosition).getInvoiceSign()));
                                            }
                                            String payhistoryids = invoices3.get(adapterPosition).getHasPayHistorys();
                                            String logids = invoices3.get(adapterPosition).getHasLogs();
                                            markInvoiceUpdated(invoices3, adapterPosition);
                                            String[] phids = payhistoryids.split(",");
                                            for (int i = 0; i < phids.length; i++) {
                                                PayHistoryDao payHistoryDao = new PayHistoryDao();
                                                payHistoryDao.setPayHistoryID(phids[i]);
                                                payHistoryDao.setSyncStatus(1);
                                                payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
                                                payHistoryDao.setUpdataTag(1);
                                                dbHelper.updatePayHistory(payHistoryDao);
                                                deletedPayHistories.add(payHistoryDao);
                                            }
                                            if (logids != null && !"".equals(logids)) {
                                                String[] lids = logids.split(",");
                                                for (int i = 0; i < lids.length; i++) {
                                                    LogsDao logsDao = new LogsDao();
                                                    logsDao.setLogsID(lids[i]);
                                                    logsDao.setSyncStatus(1);
                                                    logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                                    logsDao.setUpdataTag(1);
                                                    dbHelper.updateLogs(logsDao);
                                                    deletedLogs.add(logsDao);
                                                }
                                            }
                                            SyncManager.syncDeletedRecords(prefs, deletedInvoices, deletedPayHistories, deletedItems, deletedLogs, app);
                                            break;
                                    }

                                    // Same post-action bookkeeping as the swipe menu: remove the
                                    // row, update the count, fix the selection, and dismiss the
                                    // dialog.
                                    invoices3.remove(adapterPosition);
                                    estimatesAdapter2.notifyItemRemoved(adapterPosition);
                                    selectedCountText.setText(invoices3.size() + " " + activity.getResources().getString(R.string.estimates));
                                    if (invoices3.size() == 0) {
                                        setupFolderView();
                                    }
                                    if (adapterPosition == selectedPosition) {
                                        // the removed estimate was the one being edited
                                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                                        prefsEditor.commit();
                                        selectedPosition = 0;
                                        savedInvoiceId = "";

                                        handler.sendEmptyMessage(0);
                                    } else {
                                        selectedPosition--;
                                        if (selectedPosition < 0){
                                            selectedPosition = 0;
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }

            }

        });
        swipeRecyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void b(View itemView, int adapterPosition) {
                // The stored int is turned into a string only to compare it with "1"; this is the
                // same lock as the other two listeners, but it applies to every row, not just the
                // selected one.
                String editSates = prefs.getInt("currentInvoiceEditStates", 0)+"";
                if (editSates.equals("1")) {

                    DialogUtils.showMessageDialog(activity, activity.getResources().getString(R.string.hint),activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                    return;
                }
                // Edit state 0 is written before the estimate loads, so the new selection starts
                // out unlocked.
                prefsEditor.putInt("currentInvoiceEditStates", 0);
                prefsEditor.commit();
                // Opening an existing estimate sets editState to 2.
                editState = 2;
                selectedPosition = adapterPosition;
                // The estimate loads before the adapter is told the new selection, and the whole
                // list is redrawn so the old highlight is cleared.
                loadInvoice(invoices3.get(selectedPosition), true);
                createDirectories();
                estimatesAdapter2.setSelectedPosition(selectedPosition);
                estimatesAdapter2.notifyDataSetChanged();
            }
        });
        // Row dragging and swipe-to-dismiss are turned off; the swipe menu is the only swipe
        // action.
        swipeRecyclerView.setLongPressDragEnabled(false);
        swipeRecyclerView.setItemViewSwipeEnabled(false);
        swipeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean reachedEnd=false;
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                // The end is reached when the visible count plus the first fully visible index
                // equals the total, e.g. 15 + 5 == 20. An empty list never counts as the end.
                if (visibleItemCount + firstCompletelyVisibleItemPosition == totalItemCount && totalItemCount > 0) {
                    // scrolled to the bottom
                    reachedEnd = true;
                }
                // Pull-to-refresh is enabled only when the first row is fully visible and its top
                // sits at 0, and is disabled as soon as the first row scrolls away. If row 0 is
                // fully visible but not at the top, the refresh setting stays as it was.
                if (firstCompletelyVisibleItemPosition == 0) {
                    // first item fully visible: allow pull-to-refresh only when it is aligned to the top
                    View firstView = swipeRecyclerView.getChildAt(0);
                    if (firstView != null && firstView.getTop() == 0) {
                        refreshLayout2.setEnabled(true);
                    }
                } else {
                    refreshLayout2.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Paging waits until scrolling stops at the end, so one fling adds 15 rows only
                // once; the flag is then reset so the next page needs a new arrival at the end.
                if (reachedEnd && newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (estimatesAdapter2 !=  null){
                        estimatesAdapter2.displayLimit += 15;
                        estimatesAdapter2.notifyDataSetChanged();
                    }
                    reachedEnd = false;
                }
            }
        });

    }
}
