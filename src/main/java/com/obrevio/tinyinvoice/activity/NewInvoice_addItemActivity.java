/*
 * Lets the user pick catalogue items, unbilled time entries or unbilled expenses to add to the
 * invoice being edited, in one of three modes switched by the tab images. Each onResume calls
 * queryData, which starts a worker thread running runnable; that thread loads and sorts the three
 * data sets from the database and posts LOAD_DATA_SUCCESS, and handleMessage then copies them into
 * the adapter-bound lists on the main thread, grouping time and expenses by day. The save button
 * acts by mode. Item mode hands the selected items to app.itemDaos and opens
 * Invoice_ItemsAmountActivity. Time and expense modes turn each checked entry into a LogsDao, add
 * it to the application's invoice lists, and mark the source entry Billed in the database. The
 * lists are shared between the loader thread and the handler, and isloading keeps a second load
 * from starting while one is still running.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ExpensesAdapter;
import com.obrevio.tinyinvoice.adpter.ItemNameAdapter;
import com.obrevio.tinyinvoice.adpter.MyTimesAdapter;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;

import app.db.DatabaseAccess;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

/**
 * Screen controller for adding invoice lines; it is its own click listener and its own Handler
 * callback, so the view listeners and loader messages all land in onClick and handleMessage.
 */
@Deprecated
public class NewInvoice_addItemActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Built during construction on the main thread, so the handler uses the main looper and
     * handleMessage runs there even when the worker thread sends the message.
     */
    private Handler handler = new Handler(this);
    private NewInvoice_addItemActivity activity;
    private MyApplication app;
    private TextView titleTextView;
    private ImageView backImageView, itemImageView, timeImageView, expenseImageView;
    private TextView saveTextView;
    private ImageView addImageView;
    private RecyclerView recyclerView;
    private ListView itemListView, timeListView, expenseListView;
    private TextView itemTextView, timeTextView, expenseTextView;
    private ItemNameAdapter mItemAdapter;
    private MyTimesAdapter mTimeAdapter;
    private ExpensesAdapter mExpenseAdapter;


    private EditText searchEditText;
    private RelativeLayout searchRelativeLayout;
    private TextView searchTextView;

    private LinearLayout itemLinearLayout;
    private LinearLayout expenseLinearLayout;
    private TextView noDataTextView;
    private RelativeLayout group;
    private Switch switchGrouping;


    private DatabaseAccess database;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;


    /**
     * ItemsList is the full catalogue sorted by name, ItemsList_Temp is the list the item adapter
     * shows (filtered by the search text), and arrusei is an unfiltered copy that the filter reads
     * from.
     */
    private ArrayList<ItemsDao> ItemsList = new ArrayList<ItemsDao>();
    private ArrayList<ItemsDao> ItemsList_Temp = new ArrayList<ItemsDao>();
    private ArrayList<ItemsDao> arrusei = new ArrayList<ItemsDao>();
    /**
     * Maps an item name to its item for exact-match lookups from the search box; with duplicate
     * names, the last item put for that name wins.
     */
    private HashMap<String, ItemsDao> indexItemsList = new HashMap<>();


    /**
     * TimesList holds the raw load, TimesListUserI the unbilled entries sorted newest first,
     * TimesListUserII the copy bound to the time adapter, and currentmap the same entries keyed by
     * day string.
     */
    private ArrayList<MyTimeDao> TimesList = new ArrayList<MyTimeDao>();
    private ArrayList<MyTimeDao> TimesListUserI = new ArrayList<MyTimeDao>();
    private ArrayList<MyTimeDao> TimesListUserII = new ArrayList<MyTimeDao>();
    private ArrayList<MyTimeDao> currentTimeList = new ArrayList<MyTimeDao>();
    private HashMap<String, ArrayList<MyTimeDao>> currentmap = new HashMap<>();
    private TreeSet<String> currentdatelist = new TreeSet<String>();

    /**
     * Same layering as the time lists: raw load, unbilled and sorted, adapter copy, and a
     * day-keyed map for ExpensesAdapter.
     */
    private ArrayList<ExpensesDao> ExpensesList = new ArrayList<ExpensesDao>();
    private ArrayList<ExpensesDao> ExpensesListUserI = new ArrayList<ExpensesDao>();
    private ArrayList<ExpensesDao> ExpensesListUserII = new ArrayList<ExpensesDao>();
    private ArrayList<ExpensesDao> currentexpenseList = new ArrayList<ExpensesDao>();
    private HashMap<String, ArrayList<ExpensesDao>> exprensemap = new HashMap<>();
    private TreeSet<String> expresndatelist = new TreeSet<String>();
    /**
     * Set by queryData and cleared only at the end of the LOAD_DATA_SUCCESS branch, so a queryData
     * call made while a load is running starts no second thread.
     */
    private boolean isloading = false;

    private ArrayList<ExpensesDao> uniqueExpenseList = new ArrayList<ExpensesDao>();

    private ArrayList<ItemsDao> uniqueItemList = new ArrayList<ItemsDao>();
    private ArrayList<MyTimeDao> uniqueTimeList = new ArrayList<MyTimeDao>();
    private ArrayList<LogsDao> uniqueLogDaoList = new ArrayList<LogsDao>();

    /**
     * The same list instance is handed to Myadapter, so every change to it must be followed by a
     * notify call on selectadapter.
     */
    private ArrayList<ItemsDao> selectItemsList = new ArrayList<ItemsDao>();
    private Myadapter selectadapter;


    /**
     * Current tab; the save button branches on it, and it starts in item mode to match the item
     * tab shown first.
     */
    private int mode = NORMAL_ITEMS;
    private static final int NORMAL_ITEMS = 0x01;
    private static final int UNBILLED_TIME = 0x02;
    private static final int UNBILLED_EXPENSES = 0x03;
    /**
     * Message codes handled by handleMessage: one after a background load, one for removing the
     * last selected item.
     */
    private static final int LOAD_DATA_SUCCESS = 1;
    private static final int REMOVE_DATA_SUCCESS = 2;


    /**
     * Runs on the worker thread started by queryData and only reads the database and fills lists;
     * every view update waits for the LOAD_DATA_SUCCESS message.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            ItemsList.clear();
            ItemsList.addAll(database.getItems());
            Collections.sort(ItemsList, new Comparator<ItemsDao>() {
                public int compare(ItemsDao arg0, ItemsDao arg1) {
                    String lhsname = arg0.getItemName();
                    String rhsname = arg1.getItemName();

                    // Compares names with a US-locale Collator and maps the result to -1, 0 or 1,
                    // giving a case-aware alphabetical order rather than raw char order.
                    Collator cmp = Collator.getInstance(java.util.Locale.US);
                    return cmp.compare(lhsname, rhsname) < 0 ? -1
                            : (cmp.compare(lhsname, rhsname) > 0 ? 1 : 0);

                }
            });
            // Rebuilt after sorting, so when two items share a name the map keeps the one that
            // sorts last.
            indexItemsList.clear();
            for (ItemsDao item : ItemsList) {
                indexItemsList.put(item.getItemName(), item);
            }


            TimesList.clear();
            TimesList.addAll(database.getUnbilledTimeMoney());
            TimesListUserI.clear();
            for (int i = 0; i < TimesList.size(); i++) {
                // Keeps an entry when its status is null or any value other than exactly "Billed".
                if (TimesList.get(i).getStatus() == null || !"Billed".equals(TimesList.get(i).getStatus()))
                    TimesListUserI.add(TimesList.get(i));
            }
            Collections.sort(TimesListUserI, new Comparator<MyTimeDao>() {//排序

                public int compare(MyTimeDao arg0, MyTimeDao arg1) {

                    String cn = arg0.getCreateDate();
                    String cn1 = arg1.getCreateDate();

                    // Difference of the two parsed creation times in milliseconds; a negative
                    // result (arg0 older) returns 1, so newer entries sort first. Example: arg0 at
                    // 1000 ms and arg1 at 2000 ms gives -1000, returns 1, and arg1 is placed
                    // ahead.
                    long result = (AppUtils.parseDate(cn)).getTime() - (AppUtils.parseDate(cn1)).getTime();

                    return result < 0 ? 1 : (result > 0 ? -1 : 0);
                }
            });


            ExpensesList.clear();
            ExpensesList.addAll(database.getExpenses());
            ExpensesListUserI.clear();
            for (int i = 0; i < ExpensesList.size(); i++) {
                if (ExpensesList.get(i).getStatus() == null || !"Billed".equals(ExpensesList.get(i).getStatus()))
                    ExpensesListUserI.add(ExpensesList.get(i));
            }
            // Same filter and newest-first order as for time entries, applied to expenses.
            Collections.sort(ExpensesListUserI, new Comparator<ExpensesDao>() {
                public int compare(ExpensesDao arg0, ExpensesDao arg1) {

                    String cn = arg0.getCreateDate();
                    String cn1 = arg1.getCreateDate();

                    long result = (AppUtils.parseDate(cn)).getTime() - (AppUtils.parseDate(cn1)).getTime();

                    return result < 0 ? 1 : (result > 0 ? -1 : 0);
                }
            });

            // Sent only after all three lists are filled, so the handler never sees a half-loaded
            // set.
            Message msg = new Message();
            msg.what = LOAD_DATA_SUCCESS;
            handler.sendMessage(msg);

        }


    };

    @Override
    public boolean handleMessage(Message arg0) {
        switch (arg0.what) {
            case LOAD_DATA_SUCCESS:
                // Both display lists are reset to the full catalogue, so any search filter showing
                // before the reload is not reapplied until the text changes again.
                ItemsList_Temp.clear();
                ItemsList_Temp.addAll(ItemsList);
                arrusei.clear();
                arrusei.addAll(ItemsList);
                // The adapter is created once and keeps a reference to ItemsList_Temp, so later
                // loads only need a refresh.
                if (mItemAdapter != null) {
                    mItemAdapter.notifyDataSetChanged();
                } else {
                    mItemAdapter = new ItemNameAdapter(ItemsList_Temp, activity);
                    itemListView.setAdapter(mItemAdapter);
                }

                TimesListUserII.clear();
                TimesListUserII.addAll(TimesListUserI);
                currentdatelist.clear();
                currentmap.clear();
                // formatDate(parseDate(...)) cuts each timestamp down to its day string; the
                // TreeSet drops repeated days and keeps them in string order.
                for (int i = 0; i < TimesListUserII.size(); i++) {
                    currentdatelist.add(AppUtils.formatDate(AppUtils.parseDate(TimesListUserII.get(i).getCreateDate())));
                }

                // group the time entries by their creation day
                Iterator<String> iterator1 = currentdatelist.iterator();
                // Each day key is removed from the set as it is read, so currentdatelist ends
                // empty. For each day, the full list is scanned for matching entries. Example:
                // five entries over two days give a map of two lists whose sizes add up to five.
                while (iterator1.hasNext()) {
                    String datekey = iterator1.next();
                    iterator1.remove();
                    ArrayList<MyTimeDao> dayTimeList = new ArrayList<MyTimeDao>();
                    for (int i = 0; i < TimesListUserII.size(); i++) {
                        if (datekey.equals(AppUtils.formatDate(AppUtils.parseDate(TimesListUserII.get(i).getCreateDate())))) {
                            dayTimeList.add(TimesListUserII.get(i));
                        }
                    }
                    currentmap.put(datekey, dayTimeList);
                }
                if (mTimeAdapter != null) {
                    mTimeAdapter.notifyDataSetChanged();
                } else {
                    // The adapter receives both the flat list (which click positions index into)
                    // and the day map built above.
                    mTimeAdapter = new MyTimesAdapter(activity, prefs, TimesListUserII, currentmap, 2);
                    timeListView.setAdapter(mTimeAdapter);
                }


                ExpensesListUserII.clear();
                ExpensesListUserII.addAll(ExpensesListUserI);
                expresndatelist.clear();
                exprensemap.clear();
                for (int i = 0; i < ExpensesListUserII.size(); i++) {
                    expresndatelist.add(AppUtils.formatDate(AppUtils.parseDate(ExpensesListUserII.get(i).getCreateDate())));
                }

                // group the expenses by their creation day
                Iterator<String> iterator2 = expresndatelist.iterator();
                // Builds the expense day map the same way as the time map, leaving expresndatelist
                // empty.
                while (iterator2.hasNext()) {
                    String datekey = iterator2.next();
                    iterator2.remove();
                    ArrayList<ExpensesDao> dayExpenseList = new ArrayList<ExpensesDao>();
                    for (int i = 0; i < ExpensesListUserII.size(); i++) {
                        if (datekey.equals(AppUtils.formatDate(AppUtils.parseDate(ExpensesListUserII.get(i).getCreateDate())))) {
                            dayExpenseList.add(ExpensesListUserII.get(i));
                        }
                    }
                    exprensemap.put(datekey, dayExpenseList);
                }

                if (mExpenseAdapter != null) {
                    mExpenseAdapter.notifyDataSetChanged();
                } else {
                    mExpenseAdapter = new ExpensesAdapter(activity, prefs, ExpensesListUserII, exprensemap, 2, false);
                    expenseListView.setAdapter(mExpenseAdapter);
                }

                // Cleared only here, after a finished load has been pushed to the adapters, which
                // lets the next queryData start a new load.
                isloading = false;

                break;

            case REMOVE_DATA_SUCCESS:
                // Removes only the last selected item. Example: with three selected, index 2 is
                // removed and row 2 is notified. The size check covers the case where the list was
                // emptied between sending and handling the message.
                if (selectItemsList.size() > 0) {
                    int end = selectItemsList.size() - 1;
                    selectItemsList.remove(end);
                    selectadapter.notifyItemRemoved(end);
                }
                break;

            default:
                break;
        }

        // Returning false lets Handler go on to its own handleMessage, which does nothing here.
        return false;
    }


    /**
     * Turns one expense into one pending invoice line: quantity 1, rate equal to the expense
     * total, not taxable, status "Expense", and the expense category as its group so mergeExpense
     * can find it. It appends the log to logs and an ItemsDao holding the expense id plus a
     * trailing comma to itemDbIds at the same index. It also marks the expense Billed and writes
     * that to the database right away.
     */
    private void billExpense(ExpensesDao expensesDao) {
        LogsDao addLogsDao = new LogsDao();
        addLogsDao.setLogsID(app.generateUuid());
        addLogsDao.setLogDescription(expensesDao.getExpenseVondernName());
        addLogsDao.setNowQuantity("1");
        addLogsDao.setTaxable(0);
        addLogsDao.setCreateTime(AppUtils.formatDateTime(new java.util.Date()));
        addLogsDao.setSyncStatus(0);
        addLogsDao.setAccessDate(AppUtils.formatDateTime(new java.util.Date()));
        addLogsDao.setItemDiscount("0");
        addLogsDao.setCurrentRate(expensesDao.getExpenseTotalAmount());
        addLogsDao.setLogStatus("Expense");
        addLogsDao.setBelongInvoiceID(prefs.getString("invoiceDBID", ""));
        addLogsDao.setExpenseGroup(expensesDao.getExpenseCategroy());
        addLogsDao.setIsUseDiscountPercent(0);
        addLogsDao.setItemDiscountPercent(0.0);
        logs.add(addLogsDao);
        ItemsDao itemsDao = new ItemsDao();
        itemsDao.setItemsDBID(expensesDao.getExpenseID() + ",");
        itemDbIds.add(itemsDao);
        expensesDao.setStatus("Billed");
        database.updateExpense(expensesDao);
    }

    /**
     * Parallel lists for the expense save: logs.get(i) and itemDbIds.get(i) always describe the
     * same line, and mergeExpense and saveLogs rely on that index pairing.
     */
    public ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    public ArrayList<ItemsDao> itemDbIds = new ArrayList<ItemsDao>();


    /**
     * Pushes every pending expense log into the application's invoice lists. When the logs are
     * also stored in the database, each one gets a sort tag one above the last log in the target
     * list. Because the log is appended before the next one is tagged, tags run on: if the last
     * existing tag is 4, the new logs get 5, 6 and so on.
     */
    private void saveLogs() {


        for (int i = 0; logs.size() > i; i++) {

            // The database is written only outside the new-invoice editor (newOrEditInvoice not 0).
            // In the new-invoice editor (0), the logs are only kept in the app lists.
            if (app.getNewOrEditInvoice() != 0) {
                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                    if (app.editInvoiceLogs.size() >= 1) {
                        logs.get(i).setSortTag("" + (Integer.valueOf(app.editInvoiceLogs.get(app.editInvoiceLogs.size() - 1).getSortTag()) + 1));
                    } else {
                        logs.get(i).setSortTag("0");
                    }
                } else {
                    if (app.newInvoiceLogs.size() >= 1) {
                        logs.get(i).setSortTag("" + (Integer.valueOf(app.newInvoiceLogs.get(app.newInvoiceLogs.size() - 1).getSortTag()) + 1));
                    } else {
                        logs.get(i).setSortTag("0");
                    }
                }
                logs.get(i).setUpdataTag(1);
                logs.get(i).setDataCreationVersion(AppUtils.getVersionName(activity));
                database.insertLog(logs.get(i));
            }

            // The same copy flag decides the target in both places: a copy invoice uses the
            // edit-invoice lists, otherwise the new-invoice lists. Sort tags and storage therefore
            // stay in step.
            if (prefs.getBoolean("current_invoice_isCopy", false)) {

                app.editInvoiceItems.add(itemDbIds.get(i));
                app.editInvoiceLogs.add(logs.get(i));
            } else {
                app.newInvoiceItems.add(itemDbIds.get(i));
                app.newInvoiceLogs.add(logs.get(i));
            }
        }
    }


    /**
     * Appends without checking for duplicates, so the same item can be selected twice; the scroll
     * keeps the newest selection visible.
     */
    private void addSelectedItem(ItemsDao itemsDao) {

        selectItemsList.add(itemsDao);
        selectadapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(selectadapter.getItemCount() - 1);

    }


    /**
     * When the grouping switch is on, folds the expense into an already pending Expense log of the
     * same category. The vendor names are joined with commas, the amounts are summed, and the
     * expense id is appended to the paired itemDbIds entry. Example: a log "Taxi" at 10.00 in
     * Travel plus expense "Hotel" at 5.50 in Travel becomes "Taxi,Hotel" at 15.50 with ids
     * "id1,id2,". Returns false once merged so the caller skips billExpense; with the switch off,
     * isNew comes back unchanged.
     */
    private boolean mergeExpense(ExpensesDao expensesDao, boolean isNew) {

        if (switchGrouping.isChecked()) {
            for (int i = 0; logs.size() > i; i++) {
                if (logs.get(i).getLogStatus().equals("Expense") && logs.get(i).getExpenseGroup().equals(expensesDao.getExpenseCategroy())) {
                    String des = logs.get(i).getLogDescription();
                    logs.get(i).setLogDescription(des + "," + expensesDao.getExpenseVondernName());
                    double lastrate = Double.valueOf(logs.get(i).getCurrentRate());
                    double nowrate = Double.valueOf(expensesDao.getExpenseTotalAmount());
                    logs.get(i).setCurrentRate(AppUtils.formatDecimal(lastrate + nowrate));
                    database.updateLog(logs.get(i));

                    String itemIds = itemDbIds.get(i).getItemsDBID();
                    itemDbIds.get(i).setItemsDBID(itemIds + expensesDao.getExpenseID() + ",");

                    expensesDao.setStatus("Billed");
                    database.updateExpense(expensesDao);
                    isNew = false;
                }
            }
        }
        return isNew;
    }



    /**
     * Binds every view and listener used by onClick and handleMessage, then sets up the
     * selected-item list; it must run after setContentView and before queryData fills any adapter.
     */
    private void initView() {
        backImageView = (ImageView) findViewById(R.id.additem_back);
        titleTextView = (TextView) findViewById(R.id.additem_title);
        titleTextView.setTypeface(app.getTypeface());
        saveTextView = (TextView) findViewById(R.id.additem_save);
        searchEditText = (EditText) findViewById(R.id.additem_edittext_serach);
        addImageView = (ImageView) findViewById(R.id.additem_haveadd_addimage);
        addImageView.setVisibility(View.GONE);
        searchEditText.requestFocus();
        searchEditText.setSelection(searchEditText.getText().toString().trim().length());
        recyclerView = (RecyclerView) findViewById(R.id.additem_haveadd_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        itemLinearLayout = (LinearLayout) findViewById(R.id.additem_item_layout);
        itemListView = (ListView) findViewById(R.id.additem_listview);
        addImageView.setOnClickListener(activity);
        backImageView.setOnClickListener(activity);
        saveTextView.setOnClickListener(activity);

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty query restores the full catalogue from arrusei. Otherwise, names are
                // matched with a case-sensitive substring test: "Desk" matches "Standing Desk" but
                // not "desk lamp".
                if (TextUtils.isEmpty(s)) {
                    searchTextView.setVisibility(View.VISIBLE);
                    addImageView.setVisibility(View.GONE);
                    ItemsList_Temp.clear();
                    ItemsList_Temp.addAll(arrusei);
                    if (mItemAdapter != null) {
                        mItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    searchTextView.setVisibility(View.GONE);
                    addImageView.setVisibility(View.VISIBLE);
                    ItemsList_Temp.clear();
                    for (int i = 0; i < arrusei.size(); i++) {
                        if ((arrusei.get(i) != null)
                                && (arrusei.get(i).getItemName() != null)) {
                            if (arrusei.get(i).getItemName().contains(s.toString())) {
                                ItemsList_Temp.add(arrusei.get(i));
                            }
                        }
                    }
                    if (mItemAdapter != null) {
                        mItemAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchRelativeLayout = (RelativeLayout) findViewById(R.id.additem_serachlayout);
        searchTextView = (TextView) findViewById(R.id.additems_textview_serach);
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The click position indexes ItemsList_Temp, the same list the adapter shows, so
                // it stays correct while a filter is active.
                addSelectedItem(ItemsList_Temp.get(arg2));
            }
        });

        itemListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean ready = false;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                AppLog.logDebug("onScrollStateChanged");
                // More rows are revealed only after the list has been scrolled to its end at least
                // once; ready is never reset, so after that every idle state adds another 15.
                if (ready && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    // show 15 more rows once the end of the list was reached
                    mItemAdapter.maxCount += 15;
                    mItemAdapter.notifyDataSetChanged();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    ready = true;
                }
            }

        });


        itemImageView = (ImageView) findViewById(R.id.additem_item_imageview);
        timeImageView = (ImageView) findViewById(R.id.additem_time_imageview);
        expenseImageView = (ImageView) findViewById(R.id.additem_expense_imageview);
        itemTextView = (TextView) findViewById(R.id.additem_item_textview);
        timeTextView = (TextView) findViewById(R.id.additem_time_textview);
        expenseTextView = (TextView) findViewById(R.id.additem_expense_textview);
        expenseLinearLayout = (LinearLayout) findViewById(R.id.additem_expense_rl);
        group = (RelativeLayout) findViewById(R.id.expense_grouping);
        switchGrouping = (Switch) findViewById(R.id.expense_switch);
        noDataTextView = (TextView) findViewById(R.id.notdata);
        timeListView = (ListView) findViewById(R.id.additem_time_listview);
        expenseListView = (ListView) findViewById(R.id.additem_expense_listview);

        searchEditText.setOnClickListener(activity);
        searchRelativeLayout.setOnClickListener(activity);
        itemImageView.setOnClickListener(activity);
        timeImageView.setOnClickListener(activity);
        expenseImageView.setOnClickListener(activity);
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag on the shared MyTimeDao object; TimesListUserI holds the same
                // objects, which is how the time save loop sees the check.
                if (TimesListUserII.get(position).getIschecked()) {
                    TimesListUserII.get(position).setIschecked(false);
                } else {
                    TimesListUserII.get(position).setIschecked(true);

                }
                mTimeAdapter.notifyDataSetChanged();

            }
        });


        expenseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // currentexpenseList mirrors the checked expenses. The grouping row is shown only
                // when two or more are checked, since one expense has nothing to merge with.
                // Example: checking one keeps it hidden, checking a second shows it.
                if (ExpensesListUserII.get(position).getIschecked()) {
                    ExpensesListUserII.get(position).setIschecked(false);
                    currentexpenseList.remove(ExpensesListUserII.get(position));
                } else {
                    ExpensesListUserII.get(position).setIschecked(true);
                    currentexpenseList.add(ExpensesListUserII.get(position));
                }
                if (currentexpenseList.size() >= 2) {
                    group.setVisibility(View.VISIBLE);
                } else {
                    group.setVisibility(View.GONE);
                }
                mExpenseAdapter.notifyDataSetChanged();

            }
        });
        setupSelectedList();

    }


    /**
     * Called from every onResume, so the lists reload whenever the screen comes back to the front;
     * the isloading test drops overlapping calls.
     */
    private void queryData() {

        if (!isloading) {
            isloading = true;
            new Thread(runnable).start();
        }
    }

    /**
     * The first call builds Myadapter over selectItemsList itself; later calls only refresh it.
     */
    private void setupSelectedList(){
        if(selectadapter==null){
            selectadapter = new Myadapter(activity,prefs,selectItemsList);
            recyclerView.setAdapter(selectadapter);
            selectadapter.setOnClickListener(new ViewHolderClickListener() {
                @Override
                public void onHolderClick(RecyclerView.ViewHolder holder) {
                    // tapping a selected item removes it from the selection
                    int position = holder.getAdapterPosition();
                    if (position>=0&&selectItemsList.size() > 0) {
                        AppLog.logDebug("onBindViewHolder1111:"+position);
                        AppLog.logDebug("onBindViewHolder1111:"+position+",KK:"+selectItemsList.size());
                        selectadapter.notifyItemRemoved(position);
                        selectItemsList.remove(position);

                    }
                }

            });

        }else {
            selectadapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.additem_back:
                finish();
                break;


            case R.id.additem_expense_imageview:

                // Re-entering the expense tab clears every check, the tracked selection and the
                // grouping switch, so a new visit starts with nothing selected; an empty expense
                // list shows the no-data text instead.
                if (mode != UNBILLED_EXPENSES) {
                    mode = UNBILLED_EXPENSES;
                    DialogUtils.hideKeyboard(activity, searchEditText);

                    itemTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    timeTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                    expenseTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.light));

                    currentexpenseList.clear();
                    switchGrouping.setChecked(false);

                    for (int i = 0; i < ExpensesListUserII.size(); i++) {
                        ExpensesListUserII.get(i).setIschecked(false);
                    }
                    if (mExpenseAdapter != null) {
                        mExpenseAdapter.notifyDataSetChanged();
                    }

                    noDataTextView.setVisibility(View.GONE);
                    expenseLinearLayout.setVisibility(View.VISIBLE);
                    expenseListView.setVisibility(View.VISIBLE);

                    if (ExpensesListUserII.size() == 0) {
                        expenseLinearLayout.setVisibility(View.GONE);
                        noDataTextView.setVisibility(View.VISIBLE);
                    }

                    group.setVisibility(View.GONE);
                    itemLinearLayout.setVisibility(View.GONE);
                    timeListView.setVisibility(View.GONE);
                }
                break;
            case R.id.additem_save:
                switch (mode) {
                    case NORMAL_ITEMS:
                        // If the search box holds the exact name of a known item, that item is
                        // added to the selection before saving, even if it is already selected.
                        if (indexItemsList.size() > 0 && indexItemsList.get(searchEditText.getText().toString().trim()) != null) {
                            selectItemsList.add(indexItemsList.get(searchEditText.getText().toString().trim()));
                            AppLog.logDebug("currentClientDaoList:" + selectItemsList.size());
                        }

                        // With nothing selected, empty text shows a warning. Otherwise a new item
                        // is built from the typed name with zero rate and cost, processing is
                        // flagged true, and it is handed over as the only entry in app.itemDaos.
                        if (selectItemsList.size() == 0) {

                            if (searchEditText.getText().toString().trim() == null || "".equals(searchEditText.getText().toString().trim())) {
                                DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.textview_itemdescription));
                            } else {
                                ItemsDao itemsDao = new ItemsDao();
                                itemsDao.setItemsDBID(app.generateUuid());
                                itemsDao.setHasLogs("");
                                itemsDao.setSyncStatus(0);
                                itemsDao.setAccessDate(AppUtils.formatDateTime(new Date()));
                                itemsDao.setIsDelete(0);
                                itemsDao.setItemRate("0.000");
                                itemsDao.setNowItemCode("00000000");
                                itemsDao.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                                itemsDao.setItemName(searchEditText.getText().toString().trim());
                                itemsDao.setUpdataTag(1);
                                itemsDao.setItemCost("0.00");
                                itemsDao.setItemUnit("");
                                app.setProcessing(true);
                                app.itemDaos.clear();
                                app.itemDaos.add(itemsDao);
                                prefsEditor.putInt("logsPosition", 100000);
                                prefsEditor.commit();
                                Intent intent = new Intent(activity, Invoice_ItemsAmountActivity.class);
                                startActivity(intent);
                                finish();

                            }
                        } else {
                            // Existing items are handed over as they are, with processing false,
                            // and the screen closes so the amount screen replaces it.
                            app.itemDaos.clear();
                            app.itemDaos.addAll(selectItemsList);
                            prefsEditor.putInt("logsPosition", 100000);
                            prefsEditor.commit();
                            app.setProcessing(false);
                            Intent intent = new Intent(activity, Invoice_ItemsAmountActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        break;

                    case UNBILLED_TIME:
                        uniqueExpenseList.clear();
                        uniqueItemList.clear();
                        uniqueTimeList.clear();
                        uniqueLogDaoList.clear();
                        boolean flagforTime = false;
                        // Loops over TimesListUserI, which holds the same objects the user checked
                        // in TimesListUserII. Quantity is minutes/60 plus hours: 1 hour 30 minutes
                        // gives 30/60 + 1 = 1.5.
                        for (int i = 0; i < TimesListUserI.size(); i++) {

                            if (TimesListUserI.get(i).getIschecked()) {

                                flagforTime = true;
                                LogsDao logsDao = new LogsDao();
                                logsDao.setLogsID(app.generateUuid());
                                logsDao.setLogDescription(TimesListUserI.get(i).getTimeDescription());
                                logsDao.setNowQuantity(AppUtils.formatQuantity(
                                        Double.valueOf(TimesListUserI.get(i).getTimeMinutes()) / 60 + Double.valueOf(TimesListUserI.get(i).getTimeHours())));
                                logsDao.setTaxable(1);
                                logsDao.setCreateTime(AppUtils.formatDateTime(new java.util.Date()));
                                logsDao.setSyncStatus(0);
                                logsDao.setAccessDate(AppUtils.formatDateTime(new java.util.Date()));
                                logsDao.setItemDiscount("0");
                                logsDao.setCurrentRate(TimesListUserI.get(i).getTimeHourRate());
                                logsDao.setLogStatus("Time");
                                logsDao.setTimeCreateTime(TimesListUserI.get(i).getCreateDate());
                                logsDao.setLogHours(Integer.valueOf(TimesListUserI.get(i).getTimeHours()));
                                logsDao.setLogMinutes(Integer.valueOf(TimesListUserI.get(i).getTimeMinutes()));
                                logsDao.setExpenseGroup(null);
                                logsDao.setBelongInvoiceID(prefs.getString("invoiceDBID", ""));
                                logsDao.setItemDiscountPercent(0.0);
                                logsDao.setIsUseDiscountPercent(0);

                                // Same sort-tag and storage rule as saveLogs, applied inline for
                                // each time log.
                                if (app.getNewOrEditInvoice() != 0) {
                                    if (prefs.getBoolean("current_invoice_isCopy", false)) {
                                        if (app.editInvoiceLogs.size() >= 1) {
                                            logsDao.setSortTag("" + (Integer.valueOf(app.editInvoiceLogs.get(app.editInvoiceLogs.size() - 1).getSortTag()) + 1));
                                        } else {
                                            logsDao.setSortTag("0");
                                        }
                                    } else {
                                        if (app.newInvoiceLogs.size() >= 1) {
                                            logsDao.setSortTag("" + (Integer.valueOf(app.newInvoiceLogs.get(app.newInvoiceLogs.size() - 1).getSortTag()) + 1));
                                        } else {
                                            logsDao.setSortTag("0");
                                        }
                                    }
                                    logsDao.setUpdataTag(1);
                                    logsDao.setDataCreationVersion(AppUtils.getVersionName(activity));
                                    database.insertLog(logsDao);
                                }

                                // The paired ItemsDao carries the time entry id so that the
                                // invoice line points back to its source entry.
                                ItemsDao itemsDao = new ItemsDao();
                                itemsDao.setItemsDBID(TimesListUserI.get(i).getTimeID());
                                if (prefs.getBoolean("current_invoice_isCopy", false)) {
                                    app.editInvoiceLogs.add(logsDao);
                                    app.editInvoiceItems.add(itemsDao);
                                } else {
                                    app.newInvoiceLogs.add(logsDao);
                                    app.newInvoiceItems.add(itemsDao);
                                }


                                // Each checked entry is marked Billed in the database at once, so
                                // it drops out of the unbilled list on the next load.
                                TimesListUserI.get(i).setStatus("Billed");
                                database.updateTime(TimesListUserI.get(i));

                            }

                        }
                        // Time mode closes without setting a result, unlike expense mode, which
                        // returns the image list.
                        if (flagforTime) {

                            finish();
                        } else {
                            DialogUtils.showWarning(activity, activity.getResources().getString(R.string.noentriesselected));
                        }
                        break;

                    case UNBILLED_EXPENSES:

                        uniqueExpenseList.clear();
                        uniqueItemList.clear();
                        uniqueTimeList.clear();
                        uniqueLogDaoList.clear();

                        // Cleared so that the pending lines, and any merging, cover only the
                        // expenses checked in this save.
                        logs.clear();
                        itemDbIds.clear();
                        ArrayList<String> images = new ArrayList<String>();
                        boolean flagForExpense = false;
                        for (int i = 0; i < ExpensesListUserI.size(); i++) {
                            if (ExpensesListUserI.get(i).getIschecked()) {
                                flagForExpense = true;
                                // Image paths are collected from every checked expense, whether it
                                // becomes its own line or is merged into another.
                                if (ExpensesListUserI.get(i).getExpenseImage()!=null&&!ExpensesListUserI.get(i).getExpenseImage().isEmpty()){
                                    images.add(ExpensesListUserI.get(i).getExpenseImage());
                                }

                                // A checked expense gets its own line only when mergeExpense found
                                // no same-category line to join. With grouping on, two Travel
                                // expenses produce one combined line.
                                if (mergeExpense(ExpensesListUserI.get(i), true)) {
                                    billExpense(ExpensesListUserI.get(i));
                                }
                            }
                        }
                        // Runs even when nothing was checked; logs is then empty and the loop does
                        // nothing.
                        saveLogs();

                        if (flagForExpense) {
                            Intent intent1 = new Intent();
                            intent1.putStringArrayListExtra("expenseimages",images);
                            setResult(RESULT_OK, intent1);
                            finish();
                        } else {
                            DialogUtils.showWarning(activity, activity.getResources().getString(R.string.noentriesselected));
                        }
                        break;
                }


                break;
            case R.id.additem_haveadd_addimage:
                AppLog.logDebug("additem_haveadd_addimage111111");
                // Adds the typed item to the selection. A known name reuses the catalogue item;
                // any other name creates an in-memory item flagged new. The new item is inserted
                // into ItemsList and the name index, and the display lists are rebuilt sorted.
                if (!"".equals(searchEditText.getText().toString().trim())) {
                    if (indexItemsList.size() > 0 && indexItemsList.get(searchEditText.getText().toString().trim()) != null) {
                        addSelectedItem(indexItemsList.get(searchEditText.getText().toString().trim()));
                        searchEditText.setText("");

                    } else {
                        ItemsDao itemsItem = new ItemsDao();
                        itemsItem.setItemsDBID(app.generateUuid());
                        itemsItem.setHasLogs("");
                        itemsItem.setSyncStatus(0);
                        itemsItem.setAccessDate(AppUtils.formatDateTime(new java.util.Date()));
                        itemsItem.setIsDelete(0);
                        itemsItem.setItemRate("0.000");
                        itemsItem.setNowItemCode("00000000");
                        itemsItem.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                        itemsItem.setItemName(searchEditText.getText().toString().trim());
                        itemsItem.setUpdataTag(1);
                        itemsItem.setItemUnit("");
                        itemsItem.setNew(true);

                        addSelectedItem(itemsItem);
                        // Clearing the text fires the TextWatcher, which briefly restores the old
                        // arrusei; the lines below then rebuild both display lists with the new
                        // item included.
                        searchEditText.setText("");
                        ItemsList.add(itemsItem);
                        indexItemsList.put(itemsItem.getItemName(), itemsItem);
                        Collections.sort(ItemsList, new Comparator<ItemsDao>() {
                            public int compare(ItemsDao arg0, ItemsDao arg1) {
                                String lhsname = arg0.getItemName();
                                String rhsname = arg1.getItemName();

                                Collator cmp = Collator.getInstance(java.util.Locale.US);
                                return cmp.compare(lhsname, rhsname) < 0 ? -1
                                        : (cmp.compare(lhsname, rhsname) > 0 ? 1 : 0);

                            }
                        });
                        ItemsList_Temp.clear();
                        ItemsList_Temp.addAll(ItemsList);
                        arrusei.clear();
                        arrusei.addAll(ItemsList);
                        if (mItemAdapter != null) {
                            mItemAdapter.notifyDataSetChanged();
                        } else {
                            mItemAdapter = new ItemNameAdapter(ItemsList_Temp, activity);
                            itemListView.setAdapter(mItemAdapter);
                        }

                    }
                }
                break;

            // Switching to the item tab always empties the current selection.
            case R.id.additem_item_imageview:
                mode = NORMAL_ITEMS;
                selectItemsList.clear();
                selectadapter.notifyDataSetChanged();
                itemTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.light));
                timeTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                expenseTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                timeListView.setVisibility(View.GONE);
                noDataTextView.setVisibility(View.GONE);

                expenseLinearLayout.setVisibility(View.GONE);
                expenseListView.setVisibility(View.GONE);

                itemLinearLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.additem_time_imageview:
                // Unlike the expense tab, this runs even when time mode is already active,
                // clearing all checks each time.
                mode = UNBILLED_TIME;
                DialogUtils.hideKeyboard(activity, searchEditText);

                itemTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
                timeTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.light));
                expenseTextView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

                currentTimeList.clear();
                for (int i = 0; i < TimesListUserII.size(); i++) {
                    TimesListUserII.get(i).setIschecked(false);
                }

                if (mTimeAdapter != null) {
                    mTimeAdapter.notifyDataSetChanged();
                }


                noDataTextView.setVisibility(View.GONE);

                timeListView.setVisibility(View.VISIBLE);

                if (TimesListUserII.size() == 0) {
                    timeListView.setVisibility(View.GONE);
                    noDataTextView.setVisibility(View.VISIBLE);
                }

                expenseLinearLayout.setVisibility(View.GONE);
                expenseListView.setVisibility(View.GONE);

                itemLinearLayout.setVisibility(View.GONE);
                break;
            // Tapping the search area or the field itself reveals and focuses the input and opens
            // the keyboard with the cursor at the end of the trimmed text.
            case R.id.additem_serachlayout:
                AppLog.logDebug("additem_serachlayout111111");
                addImageView.setVisibility(View.GONE);
                searchTextView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                DialogUtils.showKeyboard(searchEditText);
                searchEditText.setSelection(searchEditText.getText().toString().trim().length());
                break;
            case R.id.additem_edittext_serach:
                AppLog.logDebug("additem_serachlayout2222222");
                addImageView.setVisibility(View.GONE);
                searchTextView.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                DialogUtils.showKeyboard(searchEditText);
                searchEditText.setSelection(searchEditText.getText().toString().trim().length());
                break;
            default:
                break;

        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, the one call here made before the activity is
        // initialised.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        AppLog.logDebug("additemonCreate");
        // Registers this screen in the application's activity stack.
        MyApplication.activityStack.add(this);
        activity = this;
        app = (MyApplication) getApplication();
        database = app.getDatabaseAccess();
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        selectItemsList.clear();

        // Only screens not flagged as a pad in preferences are locked to portrait.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        setContentView(R.layout.activity_newinvoice_additem);
        initView();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the unbilled lists current after entries are billed or
        // edited elsewhere.
        queryData();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every finish path, including saves and back, gets the
        // same transition.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                // The delete key removes the last selected item by message, so the removal runs
                // through handleMessage; the key still goes on to the default handling.
                if (KeyEvent.KEYCODE_DEL == keyCode) {
                    if (selectItemsList.size() > 0) {
                        handler.sendEmptyMessage(REMOVE_DATA_SUCCESS);
                    }
                }
                break;

        }

        return super.onKeyDown(keyCode, event);
    }



    /**
     * RecyclerView adapter for the selected items. It shows each item's name and forwards name
     * taps to a single listener; it reads the list passed to its constructor, not a copy.
     */
    public static class Myadapter extends RecyclerView.Adapter {
        private ArrayList<ItemsDao> items = new ArrayList<>();
        private Context context;
        private SharedPreferences prefs;
        private LayoutInflater inflater;
        //声明一个ViewHolderClickListener 接口回调对象
        public ViewHolderClickListener clickListener;


        public Myadapter(Context context,SharedPreferences prefs,ArrayList<ItemsDao> arr) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = arr;
            this.prefs = prefs;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            //为holder设置值
            Myadapter.ViewHolder vh = (Myadapter.ViewHolder) holder;
            String name;
            // A negative position falls back to the first item; a row whose name is null gets no
            // text or click listener set here.
            if (position < 0&&items.size()>0) {
                name = items.get(0).getItemName();
            } else {
                name = items.get(position).getItemName();
            }

            if (name != null) {

                vh.nameView.setText(name);

                //item  的点击事件
                vh.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果不为null,就会调用实现类里面的onHolderClick
                        if (clickListener != null) {
                            // Passes the holder rather than the bound position so the listener can
                            // read the position current at tap time.
                            clickListener.onHolderClick(holder);
                        }
                    }
                });

            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(
                    R.layout.additem_haveadd_item, parent, false));
        }


        @Override
        public int getItemCount() {
            // Reports zero when no list is set.
            return items == null ? 0 : items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.additem_haveadd_name);
            }
        }

        //  设置 ViewHolder 的点击事件,在Activity中声明
        public void setOnClickListener(ViewHolderClickListener listener) {
            clickListener = listener;
        }

    }



    //  设置ViewHolder 的点击事件的接口， 在Activity中实现
    public interface ViewHolderClickListener {
        void onHolderClick(RecyclerView.ViewHolder holder);   //  称之为接口中的回调方法
    }

}
