package com.obrevio.tinyinvoice.fragment;

import app.base.common.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils2;
import app.util.AppLog;
import app.util.SyncManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.adpter.invoiceLogslistAdapter_pad1;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.InvoiceFolderDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.MyScrollView11;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.DiscountTextView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class EstimatesFragment_pad  extends Fragment implements View.OnClickListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener{

    private static FragmentActivity activity;
    private TextView titleText;

    private static MyApplication app;
    private InvoiceDatabase dbHelper;
    private ArrayList<InvoiceDao> invoices=new ArrayList<>();
    private ArrayList<InvoiceDao> invoices2=new ArrayList<>();
    private HashMap<String,ClientDao> clientMap=new HashMap<>();
    private HashMap<String, LogsDao> logsById = new HashMap<>();

    private ArrayList<InvoiceDao> allInvoices=new ArrayList<>();
    private SharedPreferences prefs;

    private InvoiceListAdapter listAdapter;

    private TextView emptyText,overdueLabel,contentLabel,clientEmailText,overdueSubText;
    private TextView amountText3,amountText4,countText;
    private TextView balanceView2,invoiceNumView;
    private EditText shipping1Edit;
    private SwipeMenuRecyclerView recyclerView,recyclerView2;
    private RelativeLayout bottomLayout,bottomLayout4,dateLayout;
    private ImageView addButton;
    private ImageView addButton2;
    private MyScrollView11 scrollView;
    private LinearLayout bottomLayout2,previewLayout;
    private SharedPreferences.Editor prefsEditor;
    private ProgressBar progressBar;

    private invoiceLogslistAdapter_pad1 logsAdapter;
    private LinearLayout editLayout2;

    private Handler handler=new Handler(this);
    public boolean firstLoad = false;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    private LinearLayout editLayout;
    public static File tempFile;
    private boolean  isEditing=false;
    private int currentPage = 1;
    public boolean editable = false;
    private int selectedCount=0;
    private double perdeductedTax=0;
    public static boolean isActionLocked;
    private long invoiceSeq;
    private DialogUtils2 actionHelper;

    private ArrayList<MyTimeDao> timeEntries=new ArrayList<>();
    private ArrayList<ExpensesDao> expenses=new ArrayList<>();

    private ArrayList<InvoiceFolderDao> folderList=new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories=new ArrayList<>();
    private int currentEstimateId = 0;
    private String invoiceStatue = "";
    private TextView amountText2_1;

    protected double totalAmount = 0.0;
    private int taxType = 1;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private double singleTaxAmount;
    private double compoundTaxAmount;
    private double withHoldingTax = 0.0;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private boolean useSubTaxTwo = false;
    private boolean useWithHolding;
    private String deductedAbbr;
    private double deductedTax = 0.0;
    private boolean perItemInclusive = false;
    private ArrayList<String> selectedIds = new ArrayList<>();

    private void initRecyclerView(){

        recyclerView.setFocusable(false);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setMeasureEnabled(true);
        recyclerView.setItemAnimator(null);

        recyclerView.setSwipeMenuCreator(AppUtils.createSwipeMenuCreator(activity));

        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Dragging is allowed only between rows of the same view type. Returning false
                // keeps a log row from swapping with a header or footer row.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }

                // 得到当拖拽的viewHolder的Position
                int fromPosition = srcHolder.getAdapterPosition()- recyclerView.getHeaderItemCount();
                // 拿到当前拖拽到的item的Position
                int toPosition = targetHolder.getAdapterPosition()- recyclerView.getHeaderItemCount();

                // Positions are shifted by the header count so that they index the data lists
                // rather than the adapter, which counts header views first.
                Collections.swap(logs, fromPosition, toPosition);
                // The on-screen list and the application-wide list must be swapped the same way so
                // they stay in step. A copied invoice keeps its rows in copyLogsList, and any
                // other invoice keeps them in logsList.
                if (prefs.getBoolean("current_invoice_isCopy",false)){
                    Collections.swap(app.copyLogsList, fromPosition,toPosition);
                }else {
                    Collections.swap(app.logsList, fromPosition,toPosition);
                }
                // The move is reported to the adapter only after all backing lists are swapped, so
                // the rebound rows read the new order.
                logsAdapter.notifyItemMoved(fromPosition,toPosition);

                return true;// 返回true表示处理了并可以换位置

            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
            }
        });

        recyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    // The scroll view is told a drag is in progress. The item click listener
                    // checks this flag, so a drag does not also open an editor.
                    scrollView.setIsmove(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.itemView.setElevation(30);
                    }
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.invoice_details_biao));
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    // 在手松开的时候还原背景
                    scrollView.setIsmove(false);
                    // The totals are recalculated once, when the drag ends, rather than on every
                    // intermediate swap.
                    updateLogsTotal();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        viewHolder.itemView.setElevation(0);
                    }
                    ViewCompat.setBackground(viewHolder.itemView, ContextCompat.getDrawable(activity, R.color.white));
                }
            }
        });

        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {

            @Override
            public void c(SwipeMenuBridge menuBridge, final int position) {
                menuBridge.a();
                int menuPosition = menuBridge.b();
                int direction = menuBridge.c();

                // Only a menuPosition of -1 takes the delete path. Any other menu position does
                // nothing here.
                if (menuPosition == -1) {
                    if (editable) {//pad的编辑状态下的删除

                        for (int i = 0; i < app.logsList.size(); i++) {

                            if (app.logsList.get(i).getLogStatus() != null && !"Item".equals(app.logsList.get(i).getLogStatus())) {
                                if ("Time".equals(app.logsList.get(i).getLogStatus())) {
                                    for (int j = 0; j < timeEntries.size(); j++) {
                                        // Time and Expense logs are matched to their source
                                        // records through the items entry at the same index.
                                        // logsList and itemsList are therefore expected to be
                                        // parallel lists of equal length.
                                        if (app.itemsList.get(i).getItemsDBID() != null && !"".equals(app.itemsList.get(i).getItemsDBID())) {
                                            if (timeEntries.get(j).getTimeID().equals(app.itemsList.get(i).getItemsDBID())) {
                                                // A time entry or expense released from the estimate
                                                // becomes "Unbilled" when it is tied to a client.
                                                // With no client it becomes "Waitbilled".
                                                if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                                    timeEntries.get(j).setStatus("Unbilled");
                                                    dbHelper.updateTime(timeEntries.get(j));
                                                } else {
                                                    timeEntries.get(j).setStatus("Waitbilled");
                                                    dbHelper.updateTime(timeEntries.get(j));
                                                }

                                            }
                                        }
                                    }

                                } else if ("Expense".equals(app.logsList.get(i).getLogStatus())) {
                                    if (app.itemsList.get(i).getItemsDBID() != null && !"".equals(app.itemsList.get(i).getItemsDBID())){
                                        // An expense log can bundle several expenses, so its items
                                        // DB id is a comma-separated list. Empty pieces, such as
                                        // one left by a trailing comma, are skipped.
                                        String[] ids = app.itemsList.get(i).getItemsDBID().split(",");
                                        for (int k = 0;ids.length>k;k++){
                                            for (int j = 0; j < expenses.size(); j++) {
                                                if (ids[k] != null && !"".equals(ids[k])) {
                                                    if (expenses.get(j).getExpenseID().equals(ids[k])) {
                                                        if (expenses.get(j).getWhichClient() != null && !"".equals(expenses.get(j).getWhichClient())) {
                                                            expenses.get(j).setStatus("Unbilled");
                                                            dbHelper.updateExpense(expenses.get(j));
                                                        } else {
                                                            expenses.get(j).setStatus("Waitbilled");
                                                            dbHelper.updateExpense(expenses.get(j));
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }

                        // The log and its matching item are removed together so the two lists stay
                        // aligned by index.
                        app.logsList.remove(position);
                        app.itemsList.remove(position);
                        setData();
                    }else {//pad隐藏编辑状态下的删除

                        // In this branch, logs and items2 back the visible rows, so position
                        // indexes them directly.
                        if (logs.get(position).getLogStatus() != null && !"Item".equals(logs.get(position).getLogStatus())) {
                            if ("Time".equals(logs.get(position).getLogStatus())) {
                                for (int j = 0; j < timeEntries.size(); j++) {
                                    if (items2.get(position).getItemsDBID() != null && !"".equals(items2.get(position).getItemsDBID())) {
                                        if (timeEntries.get(j).getTimeID().equals(items2.get(position).getItemsDBID())) {
                                            if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                                timeEntries.get(j).setStatus("Unbilled");
                                                dbHelper.updateTime(timeEntries.get(j));
                                            } else {
                                                timeEntries.get(j).setStatus("Waitbilled");
                                                dbHelper.updateTime(timeEntries.get(j));
                                            }

                                        }
                                    }
                                }

                            } else if ("Expense".equals(logs.get(position).getLogStatus())) {
                                if (items2.get(position).getItemsDBID() != null && !"".equals(items2.get(position).getItemsDBID())){
                                    String[] ids = items2.get(position).getItemsDBID().split(",");
                                    for (int k=0;ids.length>k;k++){
                                        for (int j = 0; j < expenses.size(); j++) {
                                            if (ids[k] != null && !"".equals(ids[k])){
                                                if (expenses.get(j).getExpenseID().equals(ids[k])) {
                                                    if (expenses.get(j).getWhichClient() != null&&!"".equals(expenses.get(j).getWhichClient())) {
                                                        expenses.get(j).setStatus("Unbilled");
                                                        dbHelper.updateExpense(expenses.get(j));
                                                    } else {
                                                        expenses.get(j).setStatus("Waitbilled");
                                                        dbHelper.updateExpense(expenses.get(j));
                                                    }
                                                }
                                            }

                                        }


                                    }

                                }
                            }
                        }
                        // A copied invoice's log is deleted from the database outright. Otherwise
                        // the log is only stamped and flagged for sync, and is not deleted here.
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            dbHelper.deleteLog(logs.get(position));
                        }else {
                            // The access date, sync status and update tag are set before
                            // updateLog, so the stored row carries the sync markers that
                            // SyncManager.syncLog reads.
                            logs.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                            logs.get(position).setSyncStatus(1);
                            logs.get(position).setUpdataTag(1);//同步标签标识为true
                            dbHelper.updateLog(logs.get(position));
                            SyncManager.uploadLog(logs.get(position), app);
                        }
                        // The id is read from logs before logs.remove runs, since the lookup needs
                        // the entry that is about to go.
                        logsById.remove(logs.get(position).getLogsID());
                        // All four lists drop the same index. logs, items2 and the app-level log
                        // and item lists must keep the same length and order for later swipe
                        // positions to stay valid.
                        logs.remove(position);
                        items2.remove(position);
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            app.copyLogsList.remove(position);
                            app.copyItemsList.remove(position);
                        } else {
                            app.logsList.remove(position);
                            app.itemsList.remove(position);
                        }
                        // setData runs after every list has been trimmed, so the rebuild sees
                        // consistent sizes.
                        setData();
                    }

            }
            }
        });
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A click is ignored while a drag is active, or when AppUtils.isClickAllowed
                // refuses it.
                if (!scrollView.getIsmove() && AppUtils.isClickAllowed()) {
                    String type = logs.get(position).getLogStatus();

                    // A null or empty status is treated the same as "Item" and opens the item
                    // editor.
                    if (type == null || "".equals(type) || "Item".equals(type)) {
                        ArrayList<LogsDao> logsDaos = new ArrayList<>();
                        LogsDao daos = logs.get(position);
                        logsDaos.add(daos);
                        // The editor receives a one-element list holding the clicked log, along
                        // with its position and the current tax type.
                        actionHelper.editItemLog(position, logsDaos, taxType);
                    } else if ("Time".equals(type)) {
                        ArrayList<LogsDao> logsDaos = new ArrayList<>();
                        LogsDao daos = logs.get(position);
                        logsDaos.add(daos);
                        actionHelper.editTimeLog(position, logsDaos);
                    } else if ("Expense".equals(type)) {
                        // expense logs open no editor here
                    }
                }
            }
        });



    }

    /**
     * Margins are applied only when the layout params support them. Other params are left
     * untouched, with no error.
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom){

        if( view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }

    }

    private ArrayList<LogsDao> logs=new ArrayList<>();
    private ArrayList<ItemsDao> items2=new ArrayList<>();
    /**
     * Reloads every cached collection from the database, then posts message 1 to the handler,
     * which does the view work on the handler's thread.
     */
    private void loadData() {
        // The estimate id is taken from the settings before anything else is loaded.
        currentEstimateId = app.getSettings().getEstimateId();
        logsById.clear();
        // logsById is cleared before it is refilled, so entries for deleted logs do not survive a
        // reload.
        logsById.putAll(dbHelper.getLogsMap());
        // The pending-status flag is cleared before updateInvoiceStatuses runs, so the update
        // happens once per flag set.
        if (app.needsStatusUpdate()){
            app.setNeedsStatusUpdate(false);
            updateInvoiceStatuses();
        }

        timeEntries.clear();
        timeEntries.addAll(dbHelper.getTimes());
        expenses.clear();
        expenses.addAll(dbHelper.getExpenses());

        // The dialog helper is created on the first load only and reused after that.
        if (actionHelper == null){
            actionHelper=new DialogUtils2(activity,app,prefs,this,4);
            AppLog.logDebug("padUtilsDialog444444:");
        }

        clientMap.clear();
        clientMap.putAll(dbHelper.getClientsMap());
        folderList.clear();
        folderList.addAll(dbHelper.getInvoiceFolders());
        // Folders are sorted by name right after loading.
        sortFoldersByName(folderList);
        // When the estimates_trash_folder preference is 1, estimates are loaded from the trash.
        // Any other value loads the active estimates.
        if (prefs.getInt("estimates_trash_folder",0) == 1){
            invoices.clear();
            invoices.addAll(dbHelper.getTrashInvoices("Estimates"));
        }else {
            invoices.clear();
            new ArrayList<InvoiceDao>().clear();
            invoices.addAll(dbHelper.getInvoices("Estimates"));
        }
        // fillSortedInvoices always receives the freshly loaded list, whichever source it came
        // from.
        fillSortedInvoices(invoices);
        Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    private double taxableAmount;
    /**
     * Opens the tax dialog pre-filled with the current tax settings. The values chosen there are
     * written back into the fragment when the user saves.
     */
    private void showEditDialog(int position) {
        DiscountTextView discountDialog=new DiscountTextView(activity,app, 0);
        discountDialog.setTaxValues(
                position,
                taxType,
                singleTaxAbbr,
                compoundTaxAbbr,
                singleTaxAmount,
                compoundTaxAmount,
                withHoldingTax,
                firstTaxInclusive,
                secondTaxInclusive,
                useSubTaxTwo,
                useWithHolding,
                deductedAbbr,
                deductedTax,
                perItemInclusive);
        discountDialog.setOnSaveListener(new DiscountTextView.ItemEditListener() {
            @Override
            public void onSave(int taxType, String name1, String name2, String tax1, String tax2, String tax3, boolean is1Inclusive, boolean is2Inclusive, boolean useSubTaxTwo, boolean useWithHolding, String deductedAbbreviation,String deductedTaxValue, boolean perItemTaxInclusive) {
                    EstimatesFragment_pad.this.taxType = taxType;
                    singleTaxAbbr = name1;
                    compoundTaxAbbr = name2;
                    // Double.valueOf throws NumberFormatException on an empty or non-numeric
                    // string, so the dialog must return numeric text for tax1, tax2, tax3 and the
                    // deducted value.
                    singleTaxAmount = Double.valueOf(tax1);
                    compoundTaxAmount = Double.valueOf(tax2);
                    withHoldingTax = Double.valueOf(tax3);
                    // The inclusive flags are stored as the strings "YES" and "NO" rather than as
                    // booleans.
                    if (is1Inclusive) {
                        firstTaxInclusive = "YES";
                    } else {
                        firstTaxInclusive = "NO";
                    }
                    if (is2Inclusive) {
                        secondTaxInclusive = "YES";
                    } else {
                        secondTaxInclusive = "NO";
                    }
                    EstimatesFragment_pad.this.useSubTaxTwo = useSubTaxTwo;
                    EstimatesFragment_pad.this.useWithHolding = useWithHolding;

                    // The fragment fields are qualified with EstimatesFragment_pad.this because
                    // the onSave parameters share their names.
                    EstimatesFragment_pad.this.deductedAbbr = deductedAbbreviation;
                    EstimatesFragment_pad.this.deductedTax = Double.valueOf(deductedTaxValue);
                    EstimatesFragment_pad.this.perItemInclusive = perItemTaxInclusive;
                    // The line totals are recomputed first, and refreshInvoiceInfo runs after them
                    // so it displays the new figures.
                    updateLogsTotal();
                    refreshInvoiceInfo();

            }
        });

        // The dialog is shown only while the activity is not finishing. Showing a dialog on a
        // finishing activity can fail with a window error.
        if (!activity.isFinishing()) {
            discountDialog.show();
        }

    }

}
