package com.obrevio.tinyinvoice.fragment;

import shared.app.core.database.InvoiceDatabase;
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

/**
 * Pad-layout list of purchase orders with an editor for the current order's line items;
 * Handler.Callback receives the message that loadData posts when its caches are filled.
 */
public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * These are static, so they are shared by every instance and outlive any one fragment.
     */
    private static FragmentActivity activity;
    private static MyApplication app;
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<PayHistoryDao>();
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    private InvoiceDatabase database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private boolean useSubTaxTwo = false;
    private boolean useWithHolding;
    private String deductedAbbr;
    private double deductedTax = 0.0;
    private boolean perItemInclusive = false;
    private String invoicePrefix2 = "";
    private double shippingMoney = 0.0;
    private ArrayList<InvoiceDao> allInvoices = new ArrayList<InvoiceDao>();
    private ArrayList<InvoiceDao> invoices = new ArrayList<InvoiceDao>();
    private ArrayList<LogsDao> logs2 = new ArrayList<LogsDao>();
    private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();
    private HashMap<String, LogsDao> logsById = new HashMap<String, LogsDao>();
    /**
     * The handler is bound to the looper of the thread that creates the fragment and delivers
     * messages to this class's callback.
     */
    private Handler handler = new Handler(this);
    public boolean initPending = false;
    protected double discountApplied = 0.0;
    private TextView emptyTextView;

    private ProgressBar progressBar;
    private LinearLayout progressLayout;
    private EditText searchEdit;
    private ImageView addImage;
    private LinearLayout itemsLayout;
    private SwipeMenuRecyclerView recyclerView;
    private double withHoldingTax = 0.0;
    private String firstTaxInclusive = "NO";
    private String secondTaxInclusive = "NO";
    private int taxType = 1;
    private String singleTaxAbbr;
    private String compoundTaxAbbr;
    private double singleTaxRate;
    private double compoundTaxRate;
    private double taxableTotal;
    private TextView discountNameText;
    private TextView discountText;
    private TextView taxText;
    private ArrayList<String> invoiceIds = new ArrayList<String>();
    private ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();
    private InvoiceListAdapter invoiceAdapter;
    private invoiceLogslistAdapter_pad1 logsAdapter;
    private DialogUtils2 attachmentDialog;
    public static boolean isAttachmentEditing;
    private MyScrollView11 scrollView;
    private TextView amountView;
    private boolean isLoading = false;
    private int pageIndex2 = 1;
    public boolean isBatchMode = false;
    private LinearLayout attachmentLayout;
    private ImageView closeImage;
    private TextView miscEditTitle;
    private RelativeLayout contentLayout;

    private TextView clientNameText;
    private TextView clientDetailEmail;
    private LinearLayout bottomLayout;
    private TextView invoiceNumberView;
    private int itemCount = 0;
    private int invoiceId = 0;
    private RelativeLayout bottomBar;
    private TextView dueDateLabel;

    private RelativeLayout mainFrame;
    public static File exportFile;

    private boolean isLoading2;
    private SwipeMenuRecyclerView itemsRecyclerView;
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<MyTimeDao>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<ExpensesDao>();
    private ArrayList<InvoiceFolderDao> folders = new ArrayList<InvoiceFolderDao>();

    private TextView shippingText;

    private TextView totalView2;

    private long invoiceTimeSeed;

    private void slideMenuOut() {
        isLoading2 = true;
        // The offset uses integer arithmetic, so itemCount 100 gives a left margin of -80 and
        // itemCount 7 gives -5.
        setViewMargins(attachmentLayout, -itemCount * 4 / 5, 0, 0, 0);
    }

    private void initRecyclerView() {
        recyclerView.setFocusable(false);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager); // 布局管理器。
        recyclerView.setLongPressDragEnabled(true); // 长按拖拽。
        recyclerView.setMeasureEnabled(true);
        recyclerView.setItemAnimator(null); // 不使用Item增加、移除动画。
        recyclerView.setSwipeMenuCreator(AppUtils.createSwipeMenuCreator(activity));
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Here the "positions" are view types; the real indices are worked out below.
                int fromPosition = srcHolder.getItemViewType();
                int toPosition = targetHolder.getItemViewType();
                // Items of different view types may never change places; returning false leaves
                // both rows where they are.
                if (fromPosition != toPosition) return false; // 不支持不同的Item互相拖。
                // Adapter positions count header rows, so subtract the header count to get indices
                // into logs and the app-level lists.
                int fromPosition2 = srcHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
                int toPosition2 = targetHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
                // logs and the app's log list must stay in the same order, so the swap is made in
                // both; the copy flag picks copyInvoiceLogs or invoiceLogs.
                Collections.swap(logs, fromPosition2, toPosition2);
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    Collections.swap(app.copyInvoiceLogs, fromPosition2, toPosition2);
                } else {
                    Collections.swap(app.invoiceLogs, fromPosition2, toPosition2);
                }
                // Notify with the header-free indices, the same ones used for the swaps above.
                logsAdapter.notifyItemMoved(fromPosition2, toPosition2);

                return true;// 返回true表示处理了并可以换位置，返回false表示你没有处理并不能换位置。
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });
        recyclerView.setOnItemStateChangedListener(new OnItemStateChangedListener() {
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int state) {
                // While dragging, the row is raised and tinted, and scrollView is flagged so taps
                // are ignored.
                if (state == OnItemStateChangedListener.ACTION_STATE_DRAG) {
                    // 拖拽的时候背景就透明了，这里我们可以添加一个特殊背景。
                    scrollView.setIsmove(true);
                    // View.setElevation exists only from API 21 (Lollipop).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        srcHolder.itemView.setElevation(30);
                    }
                    srcHolder.itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.invoice_details_biao));
                } else if (state == OnItemStateChangedListener.ACTION_STATE_SWIPE) {

                } else if (state == OnItemStateChangedListener.ACTION_STATE_IDLE) {
                    // 复位。
                    scrollView.setIsmove(false);
                    // On returning to idle, the invoice is recomputed from the reordered lists and
                    // the row's look is reset.
                    refreshInvoice();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        srcHolder.itemView.setElevation(0);
                    }
                    ViewCompat.setBackground(srcHolder.itemView, ContextCompat.getDrawable(activity, R.color.white));
                }
            }
        });
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.a(); // 关闭菜单
                int menuPositon = menuBridge.b();
                menuBridge.c();
                // Only menu position -1 is acted on; any other value does nothing.
                if (menuPositon == -1) {
                    // In batch mode every non-"Item" row of app.invoiceLogs is walked and its
                    // linked records reset, not only the swiped row; only the swiped row is then
                    // removed.
                    if (isBatchMode) {
                        // 把关联的时间和费用记录恢复为未开票状态
                        for (int i = 0; i < app.invoiceLogs.size(); i++) {
                            // app.invoiceItems is read at the same index i as app.invoiceLogs, so
                            // both lists must be equally long and aligned.
                            if (app.invoiceLogs.get(i).getLogStatus() != null
                                    && !"Item".equals(app.invoiceLogs.get(i).getLogStatus())) {
                                if ("Time".equals(app.invoiceLogs.get(i).getLogStatus())) {
                                    for (int j = 0; j < timeEntries.size(); j++) {
                                        // A time row links to exactly one time entry: its
                                        // ItemsDBID must equal the entry's TimeID. Rows with a
                                        // null or empty id reset nothing.
                                        if (app.invoiceItems.get(i).getItemsDBID() != null
                                                && !"".equals(app.invoiceItems.get(i).getItemsDBID())
                                                && timeEntries.get(j).getTimeID().equals(app.invoiceItems.get(i).getItemsDBID())) {
                                            // Entries that have a client go back to "Unbilled";
                                            // entries without one go to "Waitbilled".
                                            if (timeEntries.get(j).getWhichClient() != null
                                                    && !"".equals(timeEntries.get(j).getWhichClient())) {
                                                timeEntries.get(j).setStatus("Unbilled");
                                                database.updateTime(timeEntries.get(j));
                                            } else {
                                                timeEntries.get(j).setStatus("Waitbilled");
                                                database.updateTime(timeEntries.get(j));
                                            }
                                        }
                                    }
                                } else if ("Expense".equals(app.invoiceLogs.get(i).getLogStatus())
                                        && app.invoiceItems.get(i).getItemsDBID() != null
                                        && !"".equals(app.invoiceItems.get(i).getItemsDBID())) {
                                    // An expense row can link several expenses as a
                                    // comma-separated id list. For example "e1,,e2" resets e1 and
                                    // e2, and the empty piece is skipped.
                                    String[] ss = app.invoiceItems.get(i).getItemsDBID().split(",");
                                    for (int j = 0; ss.length > j; j++) {
                                        for (int h = 0; h < expenses.size(); h++) {
                                            if (ss[j] != null && !"".equals(ss[j])
                                                    && expenses.get(h).getExpenseID().equals(ss[j])) {
                                                if (expenses.get(h).getWhichClient() != null
                                                        && !"".equals(expenses.get(h).getWhichClient())) {
                                                    expenses.get(h).setStatus("Unbilled");
                                                    database.updateExpense(expenses.get(h));
                                                } else {
                                                    expenses.get(h).setStatus("Waitbilled");
                                                    database.updateExpense(expenses.get(h));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Log and item are removed at the same position so the two lists stay
                        // paired.
                        app.invoiceLogs.remove(position);
                        app.invoiceItems.remove(position);
                        refreshLogList();
                    } else {
                        // 把该条目关联的时间和费用记录恢复为未开票状态
                        if (logs.get(position).getLogStatus() != null
                                && !"Item".equals(logs.get(position).getLogStatus())) {
                            if ("Time".equals(logs.get(position).getLogStatus())) {
                                for (int j = 0; j < timeEntries.size(); j++) {
                                    if (items.get(position).getItemsDBID() != null
                                            && !"".equals(items.get(position).getItemsDBID())
                                            && timeEntries.get(j).getTimeID().equals(items.get(position).getItemsDBID())) {
                                        if (timeEntries.get(j).getWhichClient() != null
                                                && !"".equals(timeEntries.get(j).getWhichClient())) {
                                            timeEntries.get(j).setStatus("Unbilled");
                                            database.updateTime(timeEntries.get(j));
                                        } else {
                                            timeEntries.get(j).setStatus("Waitbilled");
                                            database.updateTime(timeEntries.get(j));
                                        }
                                    }
                                }
                            } else if ("Expense".equals(logs.get(position).getLogStatus())
                                    && items.get(position).getItemsDBID() != null
                                    && !"".equals(items.get(position).getItemsDBID())) {
                                String[] ss = items.get(position).getItemsDBID().split(",");
                                for (int j = 0; ss.length > j; j++) {
                                    for (int h = 0; h < expenses.size(); h++) {
                                        if (ss[j] != null && !"".equals(ss[j])
                                                && expenses.get(h).getExpenseID().equals(ss[j])) {
                                            if (expenses.get(h).getWhichClient() != null
                                                    && !"".equals(expenses.get(h).getWhichClient())) {
                                                expenses.get(h).setStatus("Unbilled");
                                                database.updateExpense(expenses.get(h));
                                            } else {
                                                expenses.get(h).setStatus("Waitbilled");
                                                database.updateExpense(expenses.get(h));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // A copied invoice's log is deleted outright. Otherwise it is stamped with
                        // the access date, marked with sync status 1 and update tag 1, saved, and
                        // sent to sync.
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            database.deleteLog(logs.get(position));
                        } else {
                            logs.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                            logs.get(position).setSyncStatus(1);
                            logs.get(position).setUpdataTag(1);
                            database.updateLog(logs.get(position));
                            SyncManager.uploadLog(logs.get(position), app);
                        }
                        // The map key is read from the entry, so this must run before the entry is
                        // removed from logs.
                        logsById.remove(logs.get(position).getLogsID());
                        // logs, items and the chosen app-level pair are all cut at the same index
                        // to keep them aligned.
                        logs.remove(position);
                        items.remove(position);
                        if (prefs.getBoolean("current_invoice_isCopy", false)) {
                            app.copyInvoiceLogs.remove(position);
                            app.copyInvoiceItems.remove(position);
                        } else {
                            app.invoiceLogs.remove(position);
                            app.invoiceItems.remove(position);
                        }
                        refreshLogList();
                    }
                }
            }

        });
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Taps are ignored while a row is being dragged and when AppUtils.isClickAllowed
                // refuses rapid repeats.
                if (!scrollView.getIsmove() && AppUtils.isClickAllowed()) {
                    String Dbid = logs.get(position).getLogStatus();
                    // This local list shadows the field logs2 and holds only the tapped log.
                    ArrayList<LogsDao> logs2 = new ArrayList<LogsDao>();
                    logs2.add(logs.get(position));
                    // A null, empty or "Item" status opens the item editor, "Time" opens the time
                    // editor, and "Expense" opens nothing.
                    if (Dbid != null && !"".equals(Dbid) && !"Item".equals(Dbid)) {
                        if ("Time".equals(Dbid)) {
                            attachmentDialog.showTimeEditDialog(position, logs2);
                        } else if ("Expense".equals(Dbid)) {
                        }
                    } else {
                        attachmentDialog.showItemEditDialog(position, logs2, taxType);
                    }
                }
            }
        });
    }

    /**
     * Margins are applied only when the view's layout params support them; otherwise nothing
     * changes.
     */
    private void setViewMargins(View target, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        if (target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
            p.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            target.requestLayout();
        }
    }

    /**
     * Reloads every cache from the database, then posts what=1 so the handler callback updates the
     * UI.
     */
    private void loadData() {

        invoiceId = app.getCurrentInvoice().getInvoiceDbId();

        logsById.clear();
        logsById.putAll(database.getLogsMap());

        // The flag is cleared before the refresh, so the status refresh runs once per request.
        if (app.needsStatusRefresh()) {
            app.setNeedsStatusRefresh(false);
            refreshInvoiceStatuses();
        }

        timeEntries.clear();
        timeEntries.addAll(database.getAllTimes());

        expenses.clear();
        expenses.addAll(database.getAllExpenses());
        // The dialog helper is created once and reused by later loads.
        if (attachmentDialog == null) {
            attachmentDialog = new DialogUtils2(activity, app, prefs, this, 6);
        }
        AppLog.logDebug("padUtilsDialog44444411111:");
        clientMap.clear();
        clientMap.putAll(database.getClientMap());

        folders.clear();
        folders.addAll(database.getAllFolders());
        sortFolders(folders);

        // Preference value 1 shows trashed purchase orders; any other value, including the default
        // 0, shows the active ones.
        if (prefs.getInt("purchaseorders_trash_folder",0)==1){
            allInvoices.clear();
            allInvoices.addAll(database.getTrashInvoices("Purchase Orders"));
        }else {
            allInvoices.clear();
            ArrayList<InvoiceDao> invoices2 = new ArrayList<InvoiceDao>();
            invoices2.clear();
            allInvoices.addAll(database.getInvoices("Purchase Orders"));
        }
        // Both branches are sorted the same way, by create date.
        sortByCreateDate(allInvoices);

        Message message = new Message();
        message.what = 1;

        handler.sendMessage(message);

    }

    /**
     * The dialog starts from the current tax settings. Its callback writes the edited values back
     * into the fields, then recomputes and redraws.
     */
    private void showEditDialog(final int position) {
        DiscountTextView editItemDialog = new DiscountTextView(activity, app, 0);
        editItemDialog.setTaxValues(position, taxType, singleTaxAbbr, compoundTaxAbbr, singleTaxRate, compoundTaxRate, withHoldingTax, firstTaxInclusive, secondTaxInclusive, useSubTaxTwo, useWithHolding, deductedAbbr, deductedTax, perItemInclusive);
        editItemDialog.setOnItemEditListener(new DiscountTextView.ItemEditListener() {
            @Override
            public void onItemEdited(int taxType, String singleTaxAbbr, String compoundTaxAbbr, String singleTaxRate, String compoundTaxRate, String withHoldingTax, boolean firstTaxInclusive, boolean secondTaxInclusive, boolean useSubTaxTwo, boolean useWithHolding, String deductedAbbr, String deductedTax, boolean perItemInclusive) {
                PurchaseOrdersFragment_pad.this.taxType = taxType;
                PurchaseOrdersFragment_pad.this.singleTaxAbbr = singleTaxAbbr;
                PurchaseOrdersFragment_pad.this.compoundTaxAbbr = compoundTaxAbbr;
                // Rates arrive as strings. Double.valueOf throws NumberFormatException on
                // non-numeric text and NullPointerException on null.
                PurchaseOrdersFragment_pad.this.singleTaxRate = Double.valueOf(singleTaxRate).doubleValue();
                PurchaseOrdersFragment_pad.this.compoundTaxRate = Double.valueOf(compoundTaxRate).doubleValue();
                PurchaseOrdersFragment_pad.this.withHoldingTax = Double.valueOf(withHoldingTax).doubleValue();
                // The inclusive flags are kept as the strings "YES" and "NO", not as booleans.
                if (firstTaxInclusive) {
                    PurchaseOrdersFragment_pad.this.firstTaxInclusive = "YES";
                } else {
                    PurchaseOrdersFragment_pad.this.firstTaxInclusive = "NO";
                }
                if (secondTaxInclusive) {
                    PurchaseOrdersFragment_pad.this.secondTaxInclusive = "YES";
                } else {
                    PurchaseOrdersFragment_pad.this.secondTaxInclusive = "NO";
                }
                PurchaseOrdersFragment_pad.this.useSubTaxTwo = useSubTaxTwo;
                PurchaseOrdersFragment_pad.this.useWithHolding = useWithHolding;
                PurchaseOrdersFragment_pad.this.deductedAbbr = deductedAbbr;
                PurchaseOrdersFragment_pad.this.deductedTax = Double.valueOf(deductedTax).doubleValue();
                PurchaseOrdersFragment_pad.this.perItemInclusive = perItemInclusive;
                // Recompute first, so the views show the new totals.
                refreshInvoice();
                updateInvoiceViews();
            }
        });

        // Showing a dialog on a finishing activity would attach a window to an activity that is
        // going away, so the dialog is skipped then.
        if (!activity.isFinishing()) {
            editItemDialog.show();
        }
    }

}
