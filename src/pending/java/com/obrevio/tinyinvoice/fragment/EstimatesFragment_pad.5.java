package com.obrevio.tinyinvoice.fragment;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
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
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {


    /**
     * activity and app are static, so all instances share them. The last value assigned is the one
     * every instance uses.
     */
    private static FragmentActivity activity;
    private TextView titleText;
    private TextView headerText;
    private ImageView addClientIcon2;
    protected RecyclerViewNoBugLinearLayoutManager logslayoutManager;
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private ArrayList<InvoiceDao> masterAllInvoices = new ArrayList<>();
    private SwipeMenuRecyclerView estimatesList;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private EstimatesAdapter_pad1 draftAdapter;
    private Handler handler = new Handler(this);
    private TextView clientSummaryText;
    private ScrollView clientDetailScroll;
    private SharedPreferences prefs;
    private int selectedPosition = 0;
    private SharedPreferences.Editor prefsEditor;
    private String savedInvoiceId;
    public boolean editable = false;
    private SwipeMenuRecyclerView editList;
    private LinearLayout bottomLayout2;
    private boolean isEditing = false;
    private TextView selectedCountText;
    private int editState = 1;
    public static File tempFile;
    public SwipeRefreshLayout refreshLayout2;
    private int currentPage = 1;
    private TextView emailText;
    private ImageView backIcon;
    private InvoiceListAdapter listAdapter;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private String invoiceId2 = "";
    private ArrayList<InvoiceDao> invoices3 = new ArrayList<>();
    private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();
    private boolean isEditMode = false;
    private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<>();
    private HashMap<String, LogsDao> logsMap = new HashMap<>();
    private HashMap<String, ItemsDao> itemsMap = new HashMap<>();
    private ArrayList<String> keyList = new ArrayList<>();
    private ArrayList<String> valueList = new ArrayList<>();
    public static boolean isActionLocked;
    private Runnable runnable;


    private static MyApplication app;
    public static String attachmentName = "" ;

    private void setupLogsList() {
        logslayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        editList.setLayoutManager(logslayoutManager);
        editList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Tapping a row toggles its checked flag and keeps selectedInvoices in step with
                // it. A row is added when checked and removed when unchecked, so it is never
                // listed twice.
                if (invoices3.get(position).getIschecked()){
                    invoices3.get(position).setIschecked(false);
                    selectedInvoices.remove(invoices3.get(position));
                }else {
                    invoices3.get(position).setIschecked(true);
                    selectedInvoices.add(invoices3.get(position));
                }
                selectedCountText.setText(activity.getResources().getString(R.string.selected)+ selectedInvoices.size());
                draftAdapter.notifyDataSetChanged();

            }
        });
        editList.setLongPressDragEnabled(false);
        editList.setItemViewSwipeEnabled(false);
        editList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem;

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                firstVisibleItem = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                // The same end-of-list test as in the estimates list, but paging here grows
                // draftAdapter.showCount.
                if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }

                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = editList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        refreshLayout2.setEnabled(true);
                    }
                } else {
                    refreshLayout2.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    draftAdapter.showCount += 15;
                    draftAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }
        });
    }

    /**
     * Sorts the given list in place, newest createDate first, then copies it into
     * masterAllInvoices. The comparator compares time2 against time1, which reverses the order.
     * Every createDate must parse, or the sort fails.
     */
    private void fillSortedInvoices(ArrayList<InvoiceDao> invoicesByRefCustomerID2) {
        Collections.sort(invoicesByRefCustomerID2, new Comparator<InvoiceDao>() {
            @Override
            @SuppressLint("UseValueOf")
            public int compare(InvoiceDao o1, InvoiceDao o2) {

                long time1 = AppUtils.parseDate(o1.getCreateDate()).getTime();
                long time2 = AppUtils.parseDate(o2.getCreateDate()).getTime();
                Long timel = new Long(time2);
                return timel.compareTo(new Long(time1));
            }
        });
        // masterAllInvoices is cleared first so a repeated call replaces its contents rather than
        // appending to them.
        masterAllInvoices.clear();
        for (int i = 0; i <invoicesByRefCustomerID2.size(); i++) {
            masterAllInvoices.add(invoicesByRefCustomerID2.get(i));
        }
    }

    private void setupEstimatesList(){
        logslayoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        estimatesList.setLayoutManager(logslayoutManager);

        // The empty-state layout is inflated with the list as parent but not attached, and the
        // list itself takes it.
        final View emptyView = getLayoutInflater().inflate(R.layout.food_null, estimatesList, false);
        estimatesList.b(emptyView);

        estimatesList.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

                // The delete button is 70dp wide and fills the row height.
                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity).
                        k(R.color.red).
                        n(getResources().getString(R.string.delete)).
                        o(Color.WHITE).
                        p(width).
                        m(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.a(deleteItem);// 添加一个按钮到右侧侧菜单。
            }
        });

        // 菜单点击监听。
        estimatesList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
                menuBridge.a();

                int menuPosition = menuBridge.b();
                menuBridge.c();
                // Only menu position -1 is handled; any other value does nothing. While the detail
                // pane has unsaved edits (editable), the save dialog is shown instead of deleting.
                if (menuPosition == -1) {
                    if (editable){
                        showSaveDialog();
                    }else {
                        int value = prefs.getInt("currentInvoiceEditStates", 0);
                        // The row open in the detail pane cannot be deleted while
                        // currentInvoiceEditStates is 1.
                        if (value == 1&&position == selectedPosition) {
                            DialogUtils.showHintDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                            return;
                        }else {
                            // invoices2 is cleared and passed to syncInvoices, so the sync call
                            // receives only what markInvoiceSynced adds for this row. This must
                            // run before the row is removed from invoices3, while position still
                            // points at it.
                            invoices2.clear();
                            markInvoiceSynced(invoices3, position);
                            SyncManager.uploadInvoices(prefs, invoices2,app);
                            invoices3.remove(position);
                            estimatesAdapter.notifyItemRemoved(position);
                            selectedCountText.setText(invoices3.size()+" "+activity.getResources().getString(R.string.estimates));
                            // Deleting the open row clears the edit state and the saved id, resets
                            // the selection to 0, and posts message 0 to the handler.
                            if (position == selectedPosition) {
                                prefsEditor.putInt("currentInvoiceEditStates", 0);
                                prefsEditor.commit();
                                selectedPosition = 0;
                                savedInvoiceId = "";
                                handler.sendEmptyMessage(0);
                                return;
                            }
                            // Deleting another row moves selectedPosition back by one, kept at 0
                            // or more. This happens whether the deleted row was above or below the
                            // selection.
                            selectedPosition = selectedPosition-1;
                            if (selectedPosition<0){
                                selectedPosition = 0;
                            }

                        }

                    }

                }

            }
        });

        estimatesList.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {

                // Long press does nothing while isActionLocked is set or multi-select edit mode is
                // on.
                if (isActionLocked||isEditMode){
                    return;
                }
                if (editable){
                    showSaveDialog();
                }else {
                    int value = prefs.getInt("currentInvoiceEditStates", 0);
                    if (value == 1&&position == selectedPosition) {
                        DialogUtils.showHintDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                        return;
                    }else {
                        // The one-item dialog offers only delete, at index 0. It follows the same
                        // delete and reselect steps as the swipe menu.
                        String[] values = new String[]{activity.getResources().getString(R.string.delete)};
                        Dialog alertDialog = new AlertDialog.Builder(activity).setItems(values, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    invoices2.clear();
                                    markInvoiceSynced(invoices3, position);
                                    SyncManager.uploadInvoices(prefs, invoices2,app);
                                    invoices3.remove(position);
                                    estimatesAdapter.notifyItemRemoved(position);
                                    selectedCountText.setText(invoices3.size()+" "+activity.getResources().getString(R.string.estimates));
                                    if (position == selectedPosition) {
                                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                                        prefsEditor.commit();
                                        selectedPosition = 0;
                                        savedInvoiceId = "";
                                        handler.sendEmptyMessage(0);
                                        dialog.dismiss();
                                        return;
                                    } else {
                                        selectedPosition = selectedPosition-1;
                                        if (selectedPosition<0){
                                            selectedPosition=0;
                                        }
                                    }
                                    dialog.dismiss();
                                }

                            }
                        }).create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        alertDialog.show();
                    }

                }
            }

        });

        estimatesList.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {

                if (editable){
                    showSaveDialog();
                }else {
                    int value = prefs.getInt("currentInvoiceEditStates", 0);
                    // Unlike delete, opening any row is blocked while currentInvoiceEditStates is
                    // 1, not only the current row.
                    if (value == 1) {
                        DialogUtils.showHintDialog(activity, activity.getResources().getString(R.string.hint), activity.getResources().getString(R.string.fragment_estimate_hint_pad));
                        return;
                    }
                    // The edit state is reset and editState set to 2 before loading. startLoading
                    // then treats 2 as a request to reload and moves it to 3.
                    prefsEditor.putInt("currentInvoiceEditStates", 0);
                    prefsEditor.commit();
                    editState = 2;
                    selectedPosition = position;
                    loadInvoice(invoices3.get(selectedPosition),true);
                    createDirectories();
                    estimatesAdapter.setSelectedPosition(selectedPosition);
                    estimatesAdapter.notifyDataSetChanged();
                }

            }
        });

        estimatesList.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder vh, int state) {
                if (state == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    AppLog.logDebug("ACTION_STATE_SWIPEACTION_STATE_SWIPE");
                }
            }
        });

        estimatesList.setLongPressDragEnabled(false);
        estimatesList.setItemViewSwipeEnabled(false);
        estimatesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem;

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                int visibleItemCount = manager.getChildCount();
                int totalItemCount = manager.getItemCount();
                firstVisibleItem = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
                // The end of the list is taken as visible children plus the first completely
                // visible position reaching the item count. For example, 5 children from position
                // 10 of 15 items. An empty list (0 items) never asks for more.
                if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
                    loadMore = true;
                }

                // Pull-to-refresh is enabled only when row 0 is fully visible and its top sits at
                // 0. Otherwise a downward swipe inside the list would start a refresh.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = estimatesList.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        refreshLayout2.setEnabled(true);
                    }
                } else {
                    refreshLayout2.setEnabled(false);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // More rows are added only once scrolling settles, not on every scroll callback.
                // showCount grows by 15 each time, and the flag is cleared so one fling adds one
                // page.
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    estimatesAdapter.showCount += 15;
                    estimatesAdapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }
        });

    }

    /**
     * Only editState 1, 2 or 3 starts a background load; 1 becomes 0 and 2 becomes 3 before the
     * thread starts, so one state change triggers one load. Any other state, 0 included, skips the
     * load and posts message 100 to the handler instead.
     */
    private void startLoading(int currentpaged) {
        currentPage = currentpaged;
        if (editState == 1||editState == 2||editState == 3) {
            if (editState == 1){
                editState = 0;
            }else if (editState ==2){
                editState =3;
            }

            showProgress("", activity.getResources().getString(R.string.textview_loading));
            new Thread(runnable).start();
        }else {
            Message message = new Message();
            message.what=100;
            handler.sendMessage(message);
        }
    }

}
