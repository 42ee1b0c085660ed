/*
 * Shows the saved expenses as a list grouped by creation date, with search by category, editing,
 * deleting, paging and pull-to-refresh. loadExpenses starts loadTask on a new thread. loadTask
 * sorts the expenses newest first, refills allExpenses and expenseCopy on the main thread and
 * sends message 1. handleMessage then calls refreshList, which rebuilds shownExpenses and the date
 * groups and creates or refreshes the adapter. Search text filters shownExpenses from expenseCopy,
 * while deletes, the cancel button and closing search send message 0 to reload. The handler is
 * also given to the application object in onCreate and to SyncManager on pull-to-refresh; message
 * 101 stops the spinner and 103 forces a reload with the progress dialog.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.DialogUtils;
import app.util.SyncManager;
import app.util.AppLog;
import app.util.AppUtils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewExpensesActivity;
import com.obrevio.tinyinvoice.adpter.ExpensesAdapter1;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Acts as its own Handler.Callback, so every message sent to the handler field, from this class or
 * from the objects it is handed to, lands in handleMessage on the handler's thread.
 */
public class ExpenseFragment extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout swipeRefresh;
    /**
     * Static, so the flag is shared by every instance. It is set when the search bar opens and
     * cleared in closeSearch. While set, long-click menus are blocked, adapter swipe stays off and
     * the empty background is not shown.
     */
    public static boolean searching = false;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    ProgressDialog progressDialog;
    private DatabaseAccess dataHelper;
    private RecyclerView recyclerView;
    private ImageView addButton;
    private FragmentActivity activity;
    private MyApplication app;
    private ExpensesAdapter1 adapter;
    private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
    /**
     * Result of the latest load, sorted newest first; refreshList copies it into shownExpenses.
     */
    private ArrayList<ExpensesDao> allExpenses = new ArrayList<ExpensesDao>();
    /**
     * The same list object is handed to the adapter when it is created, so it is only ever cleared
     * and refilled, never reassigned; position-based clicks index into it.
     */
    private ArrayList<ExpensesDao> shownExpenses = new ArrayList<ExpensesDao>();
    /**
     * Unfiltered snapshot of the last load; the search watcher always filters from this, so
     * narrowing then widening a query still finds every item.
     */
    private ArrayList<ExpensesDao> expenseCopy = new ArrayList<ExpensesDao>();
    /**
     * Maps each formatted group date to the expenses created on it; passed to the adapter by
     * reference like shownExpenses.
     */
    private HashMap<String, ArrayList<ExpensesDao>> expensesByDate = new HashMap<String, ArrayList<ExpensesDao>>();
    private TreeSet<String> dates = new TreeSet<String>();
    private SharedPreferences prefs;
    /**
     * True from the start of loadExpenses until message 1 is handled, so overlapping loads are
     * dropped.
     */
    public boolean loading = false;
    /**
     * When true, the next load shows the progress dialog and resets the flag; set in onCreate and
     * on message 103.
     */
    public boolean needsReload = false;
    /**
     * Built with the looper of the thread that creates the fragment, so loadTask's posts and the
     * messages below run there rather than on the worker thread.
     */
    private Handler handler = new Handler(this);
    private ImageView openButton;
    private TextView titleView;
    private ImageView searchButton;
    /**
     * Mirrors the search bar state for this instance; onRefresh refuses to sync while it is true.
     */
    private boolean searchOpened = false;
    private ImageView cancelButton;
    private EditText searchEdit;
    private ImageView backButton;
    private ImageView background;
    private View rootView;
    private DrawerLayout drawerLayout;
    /**
     * Runs on a worker thread, so it only reads the expenses; the lists are filled on the main
     * thread, which then gets message 1. The adapter and views are touched later in handleMessage.
     */
    private Runnable loadTask = new Runnable() {

        @Override
        public void run() {
            // The database is read and sorted off the main thread; only the copy, not the shared
            // fields, is touched here.
            final ArrayList<ExpensesDao> loaded = new ArrayList<ExpensesDao>(dataHelper.getExpenses());
            sortByDate(loaded);
            // The shared lists are mutated only inside this posted runnable, so the search watcher
            // and adapter never see a half-filled list.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    allExpenses.clear();
                    allExpenses.addAll(loaded);
                    expenseCopy.clear();
                    for (int i = 0; i < allExpenses.size(); i++) {
                        expenseCopy.add(allExpenses.get(i));
                    }
                    // Message 1 makes handleMessage rebuild the groups and the adapter from the
                    // lists just filled.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    };

    /**
     * Called from onCreateView once rootView exists; it needs app from onCreate for the title
     * typeface.
     */
    private void initViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
        swipeRefresh.setColorSchemeColors(Color.GREEN);
        swipeRefresh.setOnRefreshListener(this);
        openButton = (ImageView) rootView.findViewById(R.id.open_expenses);
        titleView = (TextView) rootView.findViewById(R.id.expenses_title);
        titleView.setTypeface(app.getTypeface());
        searchButton = (ImageView) rootView.findViewById(R.id.expenses_imagesearch);
        backButton = (ImageView) rootView.findViewById(R.id.expenses_imageback);
        searchEdit = (EditText) rootView.findViewById(R.id.expenses_edittextsearch);
        cancelButton = (ImageView) rootView.findViewById(R.id.expenses_cancel);
        searchEdit.setHint(getResources().getString(R.string.search_expenses));
        background = (ImageView) rootView.findViewById(R.id.expenses_backgroud);
        addButton = (ImageView) rootView.findViewById(R.id.expenses_add);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.expenses_listview);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // An empty query restores every expense from expenseCopy and hides the cancel
                // button.
                if (TextUtils.isEmpty(arg0)) {
                    cancelButton.setVisibility(View.INVISIBLE);
                    shownExpenses.clear();
                    for (int i = 0; i < expenseCopy.size(); i++) {
                        shownExpenses.add(expenseCopy.get(i));
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    shownExpenses.clear();
                    for (int i = 0; i < expenseCopy.size(); i++) {
                        // Case-insensitive substring match on the category; entries or categories
                        // that are null never match. For example, the query "Fu" keeps an expense
                        // whose category is "fuel".
                        if (expenseCopy.get(i) != null && expenseCopy.get(i).getExpenseCategroy() != null && expenseCopy.get(i).getExpenseCategroy().toLowerCase().contains(arg0.toString().toLowerCase())) {
                            shownExpenses.add(expenseCopy.get(i));
                        }
                    }
                    if (adapter != null) {

                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        openButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The touch helper is attached with swipe and drag both disabled.
        SlidingMenu.RecycleItemTouchHelper recycleItemTouchHelper = new SlidingMenu.RecycleItemTouchHelper();
        recycleItemTouchHelper.setSwipeEnabled(false);
        recycleItemTouchHelper.setDragEnabled(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(recycleItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // Any change in scroll state closes whichever item's slide menu is open.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setOpenMenu(null);

            }
        });
        // This listener is separate from the one added above, so both run. When the list reaches
        // its end, loadMore is set, and once scrolling stops (state 0) the adapter's maxItems
        // grows by 15.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (loadMore && newState == 0) {
                    adapter.maxItems += 15;
                    adapter.notifyDataSetChanged();
                    loadMore = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                int childCount = layoutManager.getChildCount();
                int itemCount = layoutManager.getItemCount();

                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int firstVisibleItem = linearManager.findFirstCompletelyVisibleItemPosition();

                // End test: for example, 10 laid-out children, first fully visible position 30 and
                // 40 items gives 10 + 30 == 40, so more rows are allowed. An empty list never
                // triggers it.
                if (childCount + firstVisibleItem == itemCount && itemCount > 0) {
                    loadMore = true;
                }
                if (firstVisibleItem == 0) // 如果当前显示的第一个item的位置，说明当前数据
                { // 的第一条数据已经显示出来
                    // Pull-to-refresh is enabled only when the first row's top sits exactly at the
                    // list top, so the refresh gesture does not compete with ordinary scrolling.
                    View firstView = ExpenseFragment.this.recyclerView.getChildAt(0);
                    if (firstView != null && firstView.getTop() == 0) {
                        swipeRefresh.setEnabled(true);
                    }
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
    }

    /**
     * Resets shownExpenses to the full load. Any active search filter is applied again afterwards
     * by handleMessage.
     */
    private void refreshList() {
        shownExpenses.clear();
        shownExpenses.addAll(allExpenses);
        dates.clear();
        expensesByDate.clear();

        for (int i = 0; i < shownExpenses.size(); i++) {
            // Each creation date is parsed and reformatted into a group key; the TreeSet drops
            // duplicate keys.
            dates.add(AppUtils.formatGroupDate(AppUtils.parseDate(shownExpenses.get(i).getCreateDate())));
        }
        // Each key is removed as it is read, so dates ends empty. Each key scans all expenses, so
        // the cost is keys times expenses.
        for (Iterator<String> iter = dates.iterator(); iter.hasNext(); ) {
            String date = iter.next();
            iter.remove();
            ArrayList<ExpensesDao> forCurrentDate = new ArrayList<ExpensesDao>();
            for (int i = 0; i < shownExpenses.size(); i++) {
                if (date.equals(AppUtils.formatGroupDate(AppUtils.parseDate(shownExpenses.get(i).getCreateDate())))) {
                    forCurrentDate.add(shownExpenses.get(i));
                }
            }
            expensesByDate.put(date, forCurrentDate);
        }
        // The adapter is built only on the first call, using the recycler's width at that moment;
        // later calls only re-enable swipe and notify.
        if (adapter == null) {
            adapter = new ExpensesAdapter1(activity, prefs, shownExpenses,expensesByDate, 1, recyclerView.getWidth(), false);
            recyclerView.setAdapter(adapter);
            adapter.setOnClickListener(new SlidingMenu.OnItemActionListener() {

                @Override
                public void onContentClick(RecyclerView.ViewHolder mHolder) {
                    if(AppUtils.isClickAllowed()){
                        int position = mHolder.getAdapterPosition();
                        Intent intent = new Intent(activity, NewExpensesActivity.class);
                        // The expense at the clicked adapter position is passed to the edit screen
                        // as a Serializable extra.
                        intent.putExtra("ExpenseDao", (Serializable) shownExpenses.get(position));
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }

                }

                @Override
                public void onMenuClick(RecyclerView.ViewHolder mHolder) {
                    int position = mHolder.getAdapterPosition();
                    // Deletion marks the row with sync status 1 and update tag 1, stores it,
                    // uploads it, then removes its image file if one exists.
                    shownExpenses.get(position).setSyncStatus(1);
                    shownExpenses.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                    shownExpenses.get(position).setUpdataTag(1);
                    dataHelper.updateExpense(shownExpenses.get(position));
                    SyncManager.uploadExpense(shownExpenses.get(position), app);
                    if (shownExpenses.get(position).getExpenseImage() != null &&!"".equals(shownExpenses.get(position).getExpenseImage())){
                        File file = new File(shownExpenses.get(position).getExpenseImage());
                        if (file.exists()){
                            file.delete();
                        }
                    }
                    // The item is removed only from the shown list. Message 0 then reloads
                    // everything from the database.
                    shownExpenses.remove(position);
                    adapter.notifyItemRemoved(position);
                    handler.sendEmptyMessage(0);
                }

            });
            adapter.setItemEventListener(new ExpensesAdapter1.ItemEventListener() {

                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onItemLongClick(View view, final int position) {
                    // The long-click menu is offered only while not searching; entry 0 edits and
                    // entry 1 deletes.
                    if (!searching) {
                        Dialog actionDialog = new AlertDialog.Builder(activity).setItems(new String[]{activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if(AppUtils.isClickAllowed()){
                                            dialog.dismiss();
                                            Intent intent = new Intent(activity, NewExpensesActivity.class);
                                            intent.putExtra("ExpenseDao", (Serializable) shownExpenses.get(position));
                                            startActivity(intent);
                                            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                                        }

                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        shownExpenses.get(position).setSyncStatus(1);
                                        shownExpenses.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                                        shownExpenses.get(position).setUpdataTag(1);
                                        dataHelper.updateExpense(shownExpenses.get(position));
                                        SyncManager.uploadExpense(shownExpenses.get(position), app);
                                        if (shownExpenses.get(position).getExpenseImage() != null && !"".equals(shownExpenses.get(position).getExpenseImage())) {
                                            File file = new File(shownExpenses.get(position).getExpenseImage());
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }
                                        shownExpenses.remove(position);
                                        // Same delete steps as onMenuClick, but the reload is
                                        // started directly instead of through message 0.
                                        adapter.notifyDataSetChanged();
                                        loadExpenses();
                                        break;
                                }

                            }
                        }).create();
                        actionDialog.setCanceledOnTouchOutside(true);
                        actionDialog.show();
                    }
                }

            });
        } else {
            // Swipe is turned back on after each refresh unless a search is active.
            if (!searching) {
                adapter.setSwipeEnabled(true);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts in place, newest creation date first. If the first expense is later, the difference is
     * positive and -1 is returned, so it is placed first; equal times return 0.
     */
    private void sortByDate(ArrayList<ExpensesDao> allExpenses2) {
        Collections.sort(allExpenses2, new Comparator<ExpensesDao>() {

            @Override
            public int compare(ExpensesDao expense_1, ExpensesDao expense_2) {
                String firstDate = expense_1.getCreateDate();
                String secondDate = expense_2.getCreateDate();
                if (AppUtils.parseDate(firstDate).getTime() - AppUtils.parseDate(secondDate).getTime() < 0) {
                    return 1;
                } else if (AppUtils.parseDate(firstDate).getTime() - AppUtils.parseDate(secondDate).getTime() > 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            case 0:
                loadExpenses();
                break;
            case 1:
                refreshList();
                if (searchEdit.getVisibility() == View.VISIBLE) {
                    // Setting the same text again fires onTextChanged, so the current query is
                    // re-applied to the freshly loaded expenseCopy, and the cursor is moved back
                    // to the end.
                    searchEdit.setText(searchEdit.getText().toString());
                    searchEdit.setSelection(searchEdit.getText().toString().length());
                }
                if (shownExpenses.size() > 0) {
                    background.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The list jumps to the top only when the load came from pull-to-refresh.
                    if (swipeRefresh.isRefreshing()) {
                        recyclerView.scrollToPosition(0);
                    }
                    // With rows to show, the dialog closes 500 ms later; with none it closes at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 500);
                } else {
                    if (!searching) {
                        background.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    dismissProgress();
                }
                // Clearing the flag lets the next loadExpenses call start a new thread.
                loading = false;
                swipeRefresh.setRefreshing(false);
                break;
            case 103:
                needsReload = true;
                loadExpenses();
                break;
            case 101:
                swipeRefresh.setRefreshing(false);
                break;
        }
        return false;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_expenses:
                // If the drawer reference was not available in onCreate, the first click only
                // picks it up from Main_Activity, and a later click toggles the drawer.
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    drawerLayout = Main_Activity.drawerLayout;
                }

                break;
            case R.id.expenses_add:

                if(AppUtils.isClickAllowed()){
                    Intent intent = new Intent(activity,NewExpensesActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                }

                break;
            case R.id.expenses_imagesearch:
                // Entering search hides the title, menu, search and add buttons, turns off adapter
                // swipe, locks the drawer closed and disables pull-to-refresh.
                searching = true;
                backButton.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchEdit.requestFocus();
                if (adapter != null) {
                    adapter.setSwipeEnabled(false);
                    adapter.notifyDataSetChanged();
                }
                searchOpened = true;
                addButton.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                swipeRefresh.setEnabled(false);
                break;
            case R.id.expenses_cancel:
                // Clearing the text makes the watcher restore the full list; message 0 then
                // reloads from the database.
                searchEdit.setText("");
                handler.sendEmptyMessage(0);
                break;
            case R.id.expenses_imageback:
                // Pull-to-refresh is re-enabled here, although the scroll listener may disable it
                // again when the list is not at the top.
                closeSearch();
                swipeRefresh.setEnabled(true);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = (MyApplication) activity.getApplication();
        drawerLayout = Main_Activity.drawerLayout;
        dataHelper = app.getDatabaseAccess();
        app.setHandler(handler);
        app.setCurrentActivity(activity);
        prefs = activity.getSharedPreferences("tinyinvoice",
                Context.MODE_PRIVATE);
        needsReload = true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is kept clickable, so touches on its empty areas are consumed rather than
        // reaching views behind the fragment.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_expense, null);
        initViews();
        rootView.setClickable(true);
        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Clears the handler from the application so it is no longer held after this fragment is
        // gone.
        app.setHandler(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        if (app.isUploadComplete() && !searchOpened) {
            AppLog.logDebug("onRefresh");
            BaseActivity.count = 3;
            SyncManager.startSyncWithHandler(handler, 0, prefs, app);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, such as on return from the edit or add screen.
        loadExpenses();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses what opening search did, hides the keyboard and unlocks the drawer. Message 0 then
     * reloads the list.
     */
    public void closeSearch() {
        searching = false;
        searchEdit.setText("");
        DialogUtils.hideKeyboard(activity, searchEdit);
        backButton.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        searchOpened = false;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        handler.sendEmptyMessage(0);
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void loadExpenses() {
        // Loads only while the saved currentFragmentIndex is 6. A call made during a running load
        // is dropped, not queued.
        if (prefs.getInt("currentFragmentIndex", 0) == 6) {
            if (!loading) {
                loading = true;
                if (needsReload) {
                    needsReload = false;

                    showProgress("",activity.getResources()
                            .getString(
                                    R.string.textview_loading));
                }
                // Each accepted call runs loadTask on a new thread.
                new Thread(loadTask).start();
            }
        }
    }

    /**
     * On first use, creates a dialog that is indeterminate and cannot be cancelled. Later calls
     * change the title and message only while it is showing, and then show it.
     */
    public void showProgress(String title, String msg) {
        if (null == progressDialog) {
            progressDialog = ProgressDialog.show(activity, title, msg, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

}
