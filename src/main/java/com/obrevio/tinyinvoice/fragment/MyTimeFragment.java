/*
 * Shows the user's logged time entries in a grouped, searchable, pull-to-refresh list, and lets
 * the user open, add or delete entries. Entries are read from the database on a worker thread,
 * sorted newest first, copied into a search cache, and then handed to the list through a message
 * to the fragment's own handler. Message 0 reloads from the database and message 1 rebuilds the
 * date groups and the adapter. Deleting an entry writes a flag to the database, uploads it and
 * triggers a reload. A static search flag and the drawer lock change how the list and the refresh
 * gesture behave while the search bar is open.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.SyncManager;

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

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewMyTimeActivity;
import com.obrevio.tinyinvoice.adpter.MyTimeAdapter1;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * The fragment is its own click listener, handler callback and refresh listener, so every button,
 * every message and the pull gesture are routed to the switch statements below.
 */
public class MyTimeFragment extends Fragment implements View.OnClickListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    public SwipeRefreshLayout refreshLayout;
    private ImageView openTimesButton, addButton;
    private DatabaseAccess timeDatabase;
    private RecyclerView recyclerView;
    private MyTimeAdapter1 adapter;
    private TextView titleView;
    private MyApplication application;
    private FragmentActivity activity;
    private SharedPreferences preferences;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Filled only by the reload path's rewrite of allTimes, cachedTimes and filteredTimes below.
     */
    private ArrayList<CompanyDao> companyList = new ArrayList<CompanyDao>();
    /**
     * Full result of the last database read, sorted newest first by sortTimes; updateAdapter
     * copies it into filteredTimes.
     */
    private ArrayList<MyTimeDao> allTimes = new ArrayList<>();
    /**
     * The list passed to the adapter when it is built; both the search watcher and the delete
     * handlers mutate it in place and then notify the adapter.
     */
    private ArrayList<MyTimeDao> filteredTimes = new ArrayList<>();
    /**
     * Snapshot of allTimes taken on each load; the search watcher filters from this copy, so
     * clearing the query restores every loaded entry.
     */
    private ArrayList<MyTimeDao> cachedTimes = new ArrayList<>();
    private View rootView;
    private ImageView backgroundView, searchButton, backButton;
    private EditText searchEditText;
    ProgressDialog progressDialog;
    private ImageView cancelButton;
    private DrawerLayout drawerLayout;
    /**
     * Static, so its value is shared by every instance of this fragment; long-press menus and
     * swipe are disabled while it is true.
     */
    public static boolean isSearching = false;
    /**
     * Maps each formatted group date to the entries created on that date, rebuilt from scratch on
     * every updateAdapter call.
     */
    private HashMap<String, ArrayList<MyTimeDao>> groupedTimes = new HashMap<>();
    /**
     * Sorted set of the distinct group dates; it is emptied again while updateAdapter walks it.
     */
    private TreeSet<String> dateKeys = new TreeSet<>();
    /**
     * Guards loadTimes against starting a second database read before message 1 from the current
     * one has been handled.
     */
    public boolean isLoading = false;
    /**
     * When true, the next loadTimes call shows the loading dialog; it is set in onCreate and by
     * message 103, and cleared once the dialog is requested.
     */
    public boolean needsLoad = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; handleMessage runs there,
     * and the application also receives this handler in onCreate.
     */
    private Handler handler = new Handler((Handler.Callback) this);
    /**
     * Per-instance search state checked by onRefresh so a pull cannot start a sync while the
     * search bar is open.
     */
    private boolean searchOpen = false;

    /**
     * Must run after rootView is inflated and after onCreate has set application and activity,
     * since the title typeface and the layout manager depend on them.
     */
    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);

        openTimesButton = (ImageView) rootView.findViewById(R.id.open_times);
        titleView = (TextView) rootView.findViewById(R.id.times_title);
        titleView.setTypeface(application.getTitleTypeface());
        searchButton = (ImageView) rootView.findViewById(R.id.times_imagesearch);
        backButton = (ImageView) rootView.findViewById(R.id.times_imageback);
        searchEditText = (EditText) rootView.findViewById(R.id.times_edittextsearch);
        cancelButton = (ImageView) rootView.findViewById(R.id.times_cancel);
        searchEditText.setHint(getResources().getString(R.string.search_time));
        backgroundView = (ImageView) rootView.findViewById(R.id.times_backgroud);
        addButton = (ImageView) rootView.findViewById(R.id.times_add);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.times_listview);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query copies every cached entry back, so the list shows the whole last
                // load again and the clear button is hidden.
                if (TextUtils.isEmpty(s)) {
                    cancelButton.setVisibility(View.INVISIBLE);
                    filteredTimes.clear();
                    for (int m = 0; m < cachedTimes.size(); m++) {
                        filteredTimes.add(cachedTimes.get(m));
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    filteredTimes.clear();
                    for (int m = 0; m < cachedTimes.size(); m++) {
                        // Case-insensitive substring match on the description against the default
                        // locale; for example the query "Meet" keeps an entry described "Team
                        // meeting".
                        if (cachedTimes.get(m).getTimeDescription().toLowerCase().contains(s.toString().toLowerCase())) {
                            filteredTimes.add(cachedTimes.get(m));
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        openTimesButton.setOnClickListener((View.OnClickListener) this);
        addButton.setOnClickListener((View.OnClickListener) this);
        searchButton.setOnClickListener((View.OnClickListener) this);
        backButton.setOnClickListener((View.OnClickListener) this);
        cancelButton.setOnClickListener((View.OnClickListener) this);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Any scroll state change closes an open swipe menu on a row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setOpenMenu(null);
            }
        });

        // The listener set here is separate from the one added above, so both receive every scroll
        // event.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean loadMore = false; // 是否触发加载事件

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Growing the page only once scrolling has settled avoids raising the limit
                // repeatedly during one fling; each time the bottom is reached, 15 more rows are
                // allowed, for example 15 becomes 30.
                if (loadMore && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.maxItems += 15; // 加载更多
                    adapter.notifyDataSetChanged();
                    loadMore = false; // 重置加载标志
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                int visibleItemCount = layoutManager.getChildCount(); // 可见项数量
                int totalItemCount = layoutManager.getItemCount(); // 总项数
                // Returns -1 when no row is fully visible, which then fails both the bottom check
                // and the top check below.
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

                // 检查是否滑动到底部
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && totalItemCount > 0) {
                    loadMore = true; // 触发加载更多数据
                }

                // Pull-to-refresh is re-enabled only when the first row is fully visible and its
                // top sits exactly at 0; any other first position disables it so a pull inside the
                // list scrolls instead.
                if (firstVisibleItemPosition == 0) {
                    View firstChild = MyTimeFragment.this.recyclerView.getChildAt(0);
                    if (firstChild != null && firstChild.getTop() == 0) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Called from message 1 after a load; it resets filteredTimes to the full loaded list, so an
     * active search filter is re-applied afterwards by handleMessage.
     */
    private void updateAdapter() {
        filteredTimes.clear();

        for (int i = 0; i < allTimes.size(); i++) {
            filteredTimes.add(allTimes.get(i));
        }

        // Both collections are cleared so groups from a previous load cannot survive into this
        // one.
        dateKeys.clear();
        groupedTimes.clear();
        for (int i = 0; i < filteredTimes.size(); i++) {
            dateKeys.add(AppUtils.formatGroupDate(AppUtils.parseDate(filteredTimes.get(i).getCreateDate())));
        }

        // For each distinct date, every entry is scanned again and matched on the same formatted
        // date string, so each group keeps the newest-first order of allTimes; with 3 dates and 20
        // entries that is 60 comparisons.
        Iterator<String> dateIterator = dateKeys.iterator();
        while (dateIterator.hasNext()) {
            String date = dateIterator.next();
            // Removing each key while iterating leaves dateKeys empty once the loop ends; only
            // groupedTimes keeps the dates.
            dateIterator.remove();
            ArrayList<MyTimeDao> tempList = new ArrayList<>();
            for (int i = 0; i < filteredTimes.size(); i++) {
                if (date.equals(AppUtils.formatGroupDate(AppUtils.parseDate(filteredTimes.get(i).getCreateDate())))) {
                    tempList.add(filteredTimes.get(i));
                }
            }
            groupedTimes.put(date, tempList);
        }
        // The adapter and its listeners are built once, on the first load; later loads only
        // re-notify it over the same list objects.
        if (adapter == null) {
            // The current RecyclerView width is passed at construction and is not updated by later
            // loads.
            adapter = new MyTimeAdapter1(activity, preferences, filteredTimes, groupedTimes, 1, recyclerView.getWidth());
            recyclerView.setAdapter(adapter);
            adapter.setOnClickListener(new SlidingMenu.OnItemActionListener() {
                @Override
                public void onDeleteClick(RecyclerView.ViewHolder holder) {
                    // The holder position is read at click time, so it reflects earlier removals
                    // from filteredTimes.
                    int pos = holder.getAdapterPosition();
                    filteredTimes.get(pos).setSyncStatus(1);
                    filteredTimes.get(pos).setAccessDate(AppUtils.formatAccessDate(new Date()));
                    filteredTimes.get(pos).setUpdataTag(1);
                    timeDatabase.updateTime(filteredTimes.get(pos));
                    SyncManager.uploadMyTime(filteredTimes.get(pos), application);
                    // The entry is only flagged and saved, not deleted from the database here; it
                    // leaves the list locally and message 0 then reloads from the database.
                    filteredTimes.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onItemClick(RecyclerView.ViewHolder holder) {
                    // AppUtils.canClick gates the launch so rapid taps do not open the editor
                    // twice.
                    if (AppUtils.canClick()){
                        Intent intent = new Intent(activity, NewMyTimeActivity.class);
                        intent.putExtra("MyTimeDao", (Serializable) filteredTimes.get(holder.getAdapterPosition()));
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }

                }
            });
            adapter.setOnItemLongClickListener(new MyTimeAdapter1.LongClickListener() {
                @Override
                public void onItemLongClick(View v, final int position) {
                    // The edit/delete menu is offered only outside search.
                    if (!isSearching) {
                        Dialog timeDialog = new AlertDialog.Builder(activity)
                                .setItems(new String[]{activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)},
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case 0:
                                                        if (AppUtils.canClick()) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(activity, NewMyTimeActivity.class);
                                                            intent.putExtra("MyTimeDao", (Serializable) filteredTimes.get(position));
                                                            startActivity(intent);
                                                            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                                                        }
                                                        break;
                                                    case 1:
                                                        // Same flag-save-upload-remove sequence as
                                                        // onDeleteClick, using the position captured when
                                                        // the long press started.
                                                        filteredTimes.get(position).setSyncStatus(1);
                                                        filteredTimes.get(position).setAccessDate(AppUtils.formatAccessDate(new Date()));
                                                        filteredTimes.get(position).setUpdataTag(1);
                                                        timeDatabase.updateTime(filteredTimes.get(position));
                                                        SyncManager.uploadMyTime(filteredTimes.get(position), application);
                                                        filteredTimes.remove(position);
                                                        adapter.notifyItemRemoved(position);
                                                        handler.sendEmptyMessage(0);
                                                        dialog.dismiss();
                                                        break;
                                                }
                                            }
                                        }).create();
                        timeDialog.setCanceledOnTouchOutside(true);
                        timeDialog.show();
                    }
                }
            });

        } else {
            // Swipe is turned back on only when no search is active; the search button turned it
            // off.
            if (!isSearching) {
                adapter.setSwipeEnabled(true);
            }
            adapter.notifyDataSetChanged();
        }
        // Each rebuild scrolls smoothly back to the newest entry.
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Sorts allTimes in place by parsed creation time.
     */
    private void sortTimes() {
        // newest first
        Collections.sort(allTimes, new Comparator<MyTimeDao>() {
            @Override
            public int compare(MyTimeDao mylist1, MyTimeDao mylist2) {
                String credate1 = mylist1.getCreateDate();
                String credate2 = mylist2.getCreateDate();

                // The difference of the two times decides the order: 1000 against 2000 gives
                // -1000, so it returns 1 and the older entry goes after the newer one; equal times
                // return 0.
                return (AppUtils.parseDate(credate1).getTime() - AppUtils.parseDate(credate2).getTime()) < 0
                        ? 1 : (AppUtils.parseDate(credate1).getTime() - AppUtils.parseDate(credate2).getTime()) > 0 ? -1 : 0;
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                loadTimes();
                break;
            case 1:
                updateAdapter();
                // updateAdapter showed every entry, so setting the field to its own text fires the
                // search watcher again and restores the filtered view; the cursor is then moved to
                // the end.
                if (searchEditText.getVisibility() == View.VISIBLE) {
                    String text = searchEditText.getText().toString();
                    searchEditText.setText(text);
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                }
                // A non-empty list hides the empty-state image; the progress dialog is dismissed
                // after 500 ms rather than at once.
                if (filteredTimes.size() > 0) {
                    backgroundView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    if (refreshLayout.isRefreshing()) {
                        recyclerView.scrollToPosition(0);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    }, 500);
                } else {
                    // During search an empty result keeps the list visible instead of showing the
                    // empty-state image.
                    if (!isSearching) {
                        backgroundView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    hideProgress();
                }
                // Clearing isLoading here is what lets the next loadTimes call start another read.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                break;
            case 101:
                refreshLayout.setRefreshing(false);
                break;
            // Setting needsLoad first makes loadTimes show the loading dialog for this reload.
            case 103:
                needsLoad = true;
                loadTimes();
                break;
        }
        return false;
    }

    @Override
    @SuppressLint("RtlHardcoded")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_times:
                // Opening the drawer also re-notifies the adapter.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.times_add:
                // canClick guards only the launch; the transition animation is applied either way.
                if (AppUtils.canClick()){
                    startActivity(new Intent(activity, NewMyTimeActivity.class));
                }
                activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                break;
            case R.id.times_imagesearch:
                // Entering search hides the title bar controls, disables swipe on rows, locks the
                // drawer closed and disables pull-to-refresh until closeSearch runs.
                isSearching = true;
                backButton.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                openTimesButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                searchEditText.requestFocus();
                DialogUtils.showKeyboard(searchEditText);
                addButton.setVisibility(View.GONE);
                if (adapter != null) {
                    adapter.setSwipeEnabled(false);
                    adapter.notifyDataSetChanged();
                }
                searchOpen = true;
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                refreshLayout.setEnabled(false);
                break;
            case R.id.times_imageback:
                closeSearch();
                refreshLayout.setEnabled(true);
                break;
            case R.id.times_cancel:
                // Clearing the text fires the watcher, which restores the full cached list, and
                // message 0 then reloads from the database.
                searchEditText.setText("");
                handler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        application = (MyApplication) activity.getApplication();
        // The drawer comes from a static field of Main_Activity, so that field must already be set
        // when this fragment is created.
        drawerLayout = Main_Activity.drawerLayout;
        timeDatabase = application.getDatabaseAccess();
        // Registering the handler lets the application deliver messages to this fragment;
        // onDestroy clears it again.
        application.setHandler(handler);
        application.setCurrentActivity(activity);
        preferences = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Makes the first load show the loading dialog.
        needsLoad = true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then filled by initViews; making the root clickable stops
        // taps from reaching views behind the fragment.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_mytime, null);
        initViews();
        rootView.setClickable(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        application.setHandler(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // A sync starts only when the application reports its upload finished and the search bar
        // is closed; otherwise the spinner is stopped at once.
        if (application.isUploadComplete() && !searchOpen) {
            AppLog.logDebug("onRefresh");
            BaseActivity.count = 3;
            SyncManager.startSyncWithHandler(handler, 0, preferences, application);
        }else{
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTimes();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reverses the search button's UI changes, unlocks the drawer and sends message 0 to reload
     * the full list; clearing the text also refilters from the cache right away.
     */
    public void closeSearch() {
        isSearching = false;
        searchEditText.setText("");
        DialogUtils.hideKeyboard(activity, searchEditText);
        backButton.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        openTimesButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        searchOpen = false;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        handler.sendEmptyMessage(0);
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One shared runnable; a new Thread is started with it on each load.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the database on a worker thread, then rewrites allTimes and cachedTimes on
            // the main thread, where the adapter and the search watcher read them. The
            // RecyclerView only learns of the change once message 1 runs updateAdapter.
            final ArrayList<MyTimeDao> loaded = new ArrayList<MyTimeDao>(timeDatabase.getTimes());
            // Posting back through the handler moves the list writes onto the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    allTimes.clear();
                    allTimes.addAll(loaded);
                    sortTimes();
                    cachedTimes.clear();
                    for (int i = 0; i < allTimes.size(); i++) {
                        cachedTimes.add(allTimes.get(i));
                    }
                    // Sent after the lists are rewritten, so updateAdapter sees the new data.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
    };

    public void loadTimes() {
        // Reads the stored fragment index and loads only when it equals 7 and no read is already
        // in flight; otherwise the call does nothing.
        int selection = preferences.getInt("currentFragmentIndex", 0);
        if (selection == 7 && !isLoading) {
            isLoading = true;
            if (needsLoad) {
                needsLoad = false;
                showProgress("", activity.getResources().getString(R.string.textview_loading));
            }
            // The database read runs off the handler's thread; completion is signalled by message
            // 1.
            new Thread(loadRunnable).start();
        }
    }

    public void showProgress(String title, String message) {
        // The dialog is created once, indeterminate and not cancelable; later calls reuse it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }
}
