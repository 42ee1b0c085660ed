/*
 * Shows the stored items in an alphabetically sorted, indexed list that can be searched, edited
 * and deleted, inside a fragment that has its own toolbar. A load runs from loadItems to
 * loadRunnable on a worker thread, then to message 1 on the main-thread handler, which calls
 * sortItems and updateAdapter. The same handler is registered with the application and also takes
 * message 0 (load), 101 (stop the spinner) and 103 (load with a progress dialog), including the
 * ones sent from the delete paths, exitSearch and pull-to-refresh sync. Three lists are shared:
 * allItems holds the last load, itemsBackup is the copy the search filters, and displayedItems is
 * the list the adapter, the SuspensionDecoration and the index bar all read. Search mode, entered
 * by the search button and left through exitSearch, turns off swipe, pull-to-refresh and the
 * drawer.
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
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.ItemsDetailsActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewItemsActivity;
import com.obrevio.tinyinvoice.adpter.ItemsAdapter1;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.view.SlidingMenu;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own click, handler-callback and refresh listener, so toolbar clicks, handler
 * messages and pull-to-refresh events all land in the methods below.
 */
public class ItemsFragment extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The list on screen. It is only cleared and refilled, never reassigned, because the adapter,
     * the SuspensionDecoration and the index bar are all given this same list object and would
     * keep reading a stale one otherwise.
     */
    private ArrayList<ItemsDao> displayedItems = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private FragmentActivity activity;
    private SharedPreferences preferences;
    private ImageView openItemsButton;
    private TextView titleView;
    private LinearLayoutManager layoutManager;
    private ImageView backgroundView;
    private RecyclerView recyclerView;
    private ImageView addButton;
    private ImageView searchButton;
    private View rootView;
    private ImageView backButton;
    private EditText searchEditText;
    private ImageView cancelButton;
    private DatabaseAccess dataHelper;
    /**
     * Static, so every instance of this fragment shares it; the long-press dialog, both delete
     * paths and updateAdapter read it to decide whether to offer editing, reload on an empty list,
     * or re-enable swipe.
     */
    public static boolean isSearchMode = false;
    private MyApplication application;
    /**
     * Sorted result of the most recent load, refilled only by message 1; both delete paths also
     * remove the deleted entry from it.
     */
    private ArrayList<ItemsDao> allItems = new ArrayList<>();
    /**
     * Copy of allItems taken right after sorting; the search watcher filters from it, so clearing
     * the search brings back the full last-loaded list.
     */
    private ArrayList<ItemsDao> itemsBackup = new ArrayList<>();
    private ItemsAdapter1 adapter;
    private IndexBar indexBar;
    private SuspensionDecoration suspensionDecoration;
    public SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;
    private TextView sideBarHint;
    /**
     * Set by loadItems and cleared only at the end of message 1, so while a load is running,
     * further loadItems calls do nothing.
     */
    public boolean isLoading = false;
    /**
     * When true, the next load that starts shows the progress dialog and resets the flag; onCreate
     * and message 103 set it, so ordinary resumes and refreshes load without a dialog.
     */
    public boolean needsReload = false;

    /**
     * Created with this fragment as its callback on the thread that builds the fragment, so
     * messages sent from loadRunnable's worker thread are handled by handleMessage on that thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Inflated against the RecyclerView without attaching it, then handed to the adapter through
     * setEmptyView in updateAdapter.
     */
    private View createEmptyView(Context context, RecyclerView parent) {
        return LayoutInflater.from(context).inflate(R.layout.food_null, parent, false);
    }

    /**
     * Looks up every view in rootView, so it must run after onCreateView inflates the layout; the
     * index bar gets the same layout manager that updateAdapter later gives the RecyclerView.
     */
    @SuppressLint("InlinedApi")
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swrl);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        openItemsButton = rootView.findViewById(R.id.open_items);
        titleView = rootView.findViewById(R.id.items_title);
        titleView.setTypeface(application.getTypeface());
        searchButton = rootView.findViewById(R.id.items_imagesearch);
        backButton = rootView.findViewById(R.id.items_imageback);
        searchEditText = rootView.findViewById(R.id.items_edittextsearch);
        cancelButton = rootView.findViewById(R.id.items_cancel);
        backgroundView = rootView.findViewById(R.id.itemsfragemnt_backgroud);
        addButton = rootView.findViewById(R.id.items_add);
        recyclerView = rootView.findViewById(R.id.items_listview);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        indexBar = rootView.findViewById(R.id.indexBar);
        sideBarHint = rootView.findViewById(R.id.tvSideBarHint);
        indexBar.setmPressedShowTextView(sideBarHint);
        indexBar.setNeedRealIndex(false).setmLayoutManager(layoutManager);
        // Any change in scroll state, including the start of a drag, calls setOpenMenu(null) on
        // the adapter.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setOpenMenu(null);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Empty text, including the empty string set by the cancel button and by
                // exitSearch, restores every entry of itemsBackup in its sorted order.
                if (TextUtils.isEmpty(text)) {
                    cancelButton.setVisibility(View.INVISIBLE);
                    displayedItems.clear();
                    for (int i = 0; i < itemsBackup.size(); i++) {
                        displayedItems.add(itemsBackup.get(i));
                    }
                    // adapter stays null until the first load finishes, so text typed before then
                    // only refills the list.
                    if (adapter != null) {
                        AppLog.logDebug("itemsList1:" + displayedItems.size());
                        indexBar.setmSourceDatas(displayedItems).invalidate();
                        adapter.notifyDataSetChanged();
                    } else {
                        AppLog.logDebug("itemsList1tttt:" + displayedItems.size());
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    displayedItems.clear();
                    // Case-insensitive substring match on the item name: typing "pen" keeps
                    // "Pencil" and "Open box" but not "Paper"; null entries and entries without a
                    // name are skipped.
                    for (int i = 0; i < itemsBackup.size(); i++) {
                        if (itemsBackup.get(i) != null) {
                            if (itemsBackup.get(i).getItemName() != null) {
                                if (itemsBackup.get(i).getItemName().toLowerCase().contains(text.toString().toLowerCase())) {
                                    displayedItems.add(itemsBackup.get(i));
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        AppLog.logDebug("itemsList1222222:" + displayedItems.size());
                        indexBar.setmSourceDatas(displayedItems).invalidate();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Every toolbar button reports to onClick, which switches on the view id.
        openItemsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Builds one entry for the right-hand swipe menu from the red colour, the delete string and
     * the dp_70 width.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            int width = getResources().getDimensionPixelSize(R.dimen.dp_70); // 侧滑菜单的宽度

            // 删除按钮
            SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                    .k(R.color.red) // 背景。
                    .n(getResources().getString(R.string.delete))
                    .o(Color.WHITE) // 文字。
                    .p(width) // 侧滑宽度。
                    .m(-1);
            swipeRightMenu.a(deleteItem);

        }
    };

    /**
     * Copies allItems into displayedItems and refreshes the list. The first call builds the
     * adapter with the RecyclerView's width at that moment, attaches the SuspensionDecoration and
     * layout manager, and sets the long-press, tap and swipe-delete listeners; later calls only
     * re-enable swipe outside search and notify the adapter.
     */
    private void updateAdapter() {
        displayedItems.clear();
        displayedItems.addAll(allItems);
        AppLog.logDebug("itemsList_adapterList:" + displayedItems.size());
        if (adapter == null) {
            adapter = new ItemsAdapter1<>(activity, preferences, displayedItems, recyclerView.getWidth());
            recyclerView.setAdapter(adapter);
            suspensionDecoration = new SuspensionDecoration(activity, displayedItems);
            recyclerView.addItemDecoration(suspensionDecoration);
            recyclerView.setLayoutManager(layoutManager);
            suspensionDecoration.setmDatas(displayedItems);
            adapter.setOnItemLongClickListener(new ItemsAdapter1.OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View v, final int position) {
                    // Long-press does nothing in search mode, so the edit/delete dialog is only
                    // offered on the unfiltered list.
                    if (!isSearchMode) {
                        Dialog dialog;
                        dialog = new AlertDialog.Builder(activity).setItems(new String[]{activity.getResources().getString(R.string.edit),
                                activity.getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // Edit opens ItemsDetailsActivity with the item object
                                        // itself, not its index, as the serialized POSITION extra.
                                        if (AppUtils.isClickAllowed()) {
                                            Intent items_intent = new Intent(activity, ItemsDetailsActivity.class);
                                            items_intent.putExtra("POSITION", (Serializable) displayedItems.get(position));
                                            startActivity(items_intent);
                                            dialog.dismiss();
                                            activity.overridePendingTransition(R.anim.base_slide_right_in,
                                                    R.anim.base_slide_remain_right);
                                        }
                                        break;
                                    case 1:
                                        // The item is marked rather than removed: isDelete,
                                        // syncStatus and updataTag are set to 1, the access date
                                        // is set to now, and the item is written back through
                                        // updateItem.
                                        displayedItems.get(position).setIsDelete(1);
                                        displayedItems.get(position).setSyncStatus(1);
                                        displayedItems.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                                        displayedItems.get(position).setUpdataTag(1);
                                        dataHelper.updateItem(displayedItems.get(position));
                                        if (allItems.size() > 0) {
                                            // remove(Object) drops the first entry of allItems
                                            // equal to this item; it has to run before the
                                            // index-based removal from displayedItems below, after
                                            // which position would point at a different item.
                                            allItems.remove(displayedItems.get(position));
                                        }
                                        displayedItems.remove(position);
                                        indexBar.setmSourceDatas(displayedItems).invalidate();
                                        adapter.notifyDataSetChanged();
                                        // When the last visible item is deleted outside search,
                                        // message 0 starts loadItems, so the empty background is
                                        // shown after a fresh read.
                                        if (!isSearchMode) {
                                            if (displayedItems.size() == 0) {
                                                handler.sendEmptyMessage(0);
                                            }
                                        }
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });
            adapter.setOnClickListener(new SlidingMenu.OnItemActionListener() {
                @Override
                public void onDeleteClick(RecyclerView.ViewHolder itemHolder) {
                    // Uses the holder's adapter position at the time of the click. This path also
                    // calls SyncManager.syncItem at once, which the dialog delete path does not.
                    int adapterPosition = itemHolder.getAdapterPosition();
                    displayedItems.get(adapterPosition).setIsDelete(1);
                    displayedItems.get(adapterPosition).setAccessDate(AppUtils.formatDate(new Date()));
                    displayedItems.get(adapterPosition).setSyncStatus(1);
                    displayedItems.get(adapterPosition).setUpdataTag(1);
                    application.getDatabaseAccess().updateItem(displayedItems.get(adapterPosition));
                    SyncManager.uploadItem(displayedItems.get(adapterPosition), application);
                    if (allItems.size() > 0) {
                        allItems.remove(displayedItems.get(adapterPosition));
                    }
                    displayedItems.remove(displayedItems.get(adapterPosition));
                    indexBar.setmSourceDatas(displayedItems).invalidate();
                    adapter.notifyDataSetChanged();
                    if (!isSearchMode) {
                        if (displayedItems.size() == 0) {
                            handler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onItemClick(RecyclerView.ViewHolder itemHolder) {
                    if (AppUtils.isClickAllowed()) {
                        Intent clients_intent = new Intent(activity, ItemsDetailsActivity.class);
                        // A tap uses the holder's layout position to pick the item and, like the
                        // edit choice, passes the item itself as the POSITION extra.
                        clients_intent.putExtra("POSITION", (Serializable) displayedItems.get(itemHolder.getLayoutPosition()));
                        startActivity(clients_intent);
                        activity.overridePendingTransition(R.anim.base_slide_right_in,
                                R.anim.base_slide_remain_right);
                    }
                }
            });

            adapter.setEmptyView(createEmptyView(activity, recyclerView));
        } else {
            if (!isSearchMode) {
                // Swipe is turned off when search starts; the reload that follows exitSearch turns
                // it back on here.
                adapter.setSwipeEnabled(true);
            }
            adapter.notifyDataSetChanged();
        }
        // Every call ends by handing the refilled list to the index bar.
        indexBar.setmSourceDatas(displayedItems).invalidate();
    }

    /**
     * Dispatches the message codes this fragment uses: 0 starts a load, 1 applies a finished load,
     * 101 only stops the refresh spinner, and 103 forces a load that shows the progress dialog.
     * Returning false lets the Handler go on to its own handleMessage, which does nothing for a
     * plain Handler.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
                loadItems();
                break;
            case 1:
                // Message 1 runs on the main thread after loadRunnable has read the items, and
                // refills allItems from them here.
                // updateAdapter copies allItems into the displayed list and builds the adapter on
                // first use.
                if (msg.obj != null) {
                    allItems.clear();
                    allItems.addAll((ArrayList<ItemsDao>) msg.obj);
                    // Sorting happens before the backup copy, so both a search result and a
                    // cleared search show items in sorted order.
                    sortItems();
                    itemsBackup.clear();
                    itemsBackup.addAll(allItems);
                }
                updateAdapter();
                addButton.setVisibility(View.VISIBLE);
                // With items, the list and index bar are shown and the progress dialog closes 500
                // ms later; with none, the background image replaces the list and index bar and
                // the dialog closes at once.
                if (displayedItems.size() > 0) {
                    AppLog.logDebug("itemsList_adapterList:" + displayedItems.size());
                    refreshLayout.setVisibility(View.VISIBLE);
                    indexBar.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // A pull-to-refresh that ended in this reload jumps back to the top; the
                    // spinner itself is stopped only at the end of this case.
                    if (refreshLayout.isRefreshing()) {
                        recyclerView.scrollToPosition(0);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 500);
                } else {
                    AppLog.logDebug("itemsList_adapterList1111:" + displayedItems.size());
                    backgroundView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    indexBar.setVisibility(View.GONE);
                    dismissProgress();
                }
                // If the user is still searching, the add button and index bar stay hidden over
                // the reloaded list.
                if (searchEditText.getVisibility() == View.VISIBLE) {
                    addButton.setVisibility(View.GONE);
                    indexBar.setVisibility(View.GONE);
                    // re-setting the text re-runs the search filter on the reloaded list
                    searchEditText.setText(searchEditText.getText().toString());
                    // Puts the cursor back at the end of the re-set text.
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                }
                // Clearing isLoading here, after the UI has been updated, is what lets the next
                // loadItems call run.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                break;
            case 101:
                refreshLayout.setRefreshing(false);
                break;
            case 103:
                needsReload = true;
                loadItems();
                break;
        }
        return false;
    }

    /**
     * The menu button toggles the left drawer, add opens NewItemsActivity, the search button
     * enters search mode, back leaves it, and cancel clears the query.
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_items:
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.items_add:
                // isClickAllowed guards each activity launch in this class, here and in the edit
                // and tap paths.
                if (AppUtils.isClickAllowed()) {
                    Intent intent = new Intent(activity, NewItemsActivity.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.base_slide_top_in,
                            R.anim.base_slide_remain_top);
                }
                break;
            case R.id.items_imagesearch:
                // Search mode hides the title, menu, add button and index bar, turns off swipe and
                // pull-to-refresh, and locks the drawer closed so it cannot be swiped open while
                // typing.
                isSearchMode = true;
                backButton.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                openItemsButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                indexBar.setVisibility(View.GONE);
                searchEditText.requestFocus();
                // The adapter is only notified if a load has already built it; the list itself is
                // not filtered until text is typed.
                if (adapter != null) {
                    adapter.setSwipeEnabled(false);
                    indexBar.setmSourceDatas(displayedItems).invalidate();
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setEnabled(false);
                DialogUtils.showKeyboard(searchEditText);
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                break;
            case R.id.items_imageback:
                // exitSearch restores the rest of the toolbar; the index bar and pull-to-refresh,
                // which it leaves alone, are restored here.
                exitSearch();
                indexBar.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(true);
                break;
            case R.id.items_cancel:
                // Setting empty text fires the watcher, which restores the full list and hides
                // this button.
                searchEditText.setText("");
                break;


        }
    }

    /**
     * Sorts allItems in place by item name with a US-locale Collator, so the order follows
     * alphabet rules, not raw character codes: "apple" sorts before "Banana", where
     * String.compareTo would put "Banana" first.
     */
    private void sortItems() {
        Collections.sort(allItems, new Comparator<ItemsDao>() {
            @Override
            public int compare(ItemsDao o1, ItemsDao o2) {
                String col1 = o1.getItemName();
                String col2 = o2.getItemName();
                // A null item name sorts before any non-null name.
                if (col1 == null || col2 == null) {
                    // Traced: (null, "Pen") gives -1, ("Pen", null) gives 1, and two nulls compare
                    // as 0.
                    return col1 == null ? (col2 == null ? 0 : -1) : 1;
                }
                Collator instance = Collator.getInstance(Locale.US);
                // The Collator result is reduced to -1, 0 or 1.
                return instance.compare(col1, col2) < 0 ? -1 : instance.compare(col1, col2) > 0 ? 1 : 0;
            }
        });
    }

    // Loads the items off the main thread, then posts message 1 to refresh the list
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on a plain worker thread, and only loadItems starts it. The items are read
            // into a separate list here; allItems and itemsBackup are refilled on the main thread.
            // isLoading, which loadItems checks, keeps a second load from overlapping this one.
            ArrayList<ItemsDao> loaded = new ArrayList<>(dataHelper.getAllItems());

            // The loaded list travels in msg.obj; case 1 of handleMessage casts it back and treats
            // a null obj as no new data.
            Message msg = new Message();
            msg.what = 1;
            msg.obj = loaded;
            handler.sendMessage(msg);
        }
    };

    /**
     * Reads the host activity, the application and the drawer from Main_Activity's static field,
     * so the drawer field is null if Main_Activity has not set it. The handler is registered with
     * the application so code holding the application can send it messages until onDestroy clears
     * it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        application = (MyApplication) activity.getApplication();
        drawerLayout = Main_Activity.drawerLayout;
        dataHelper = application.getDatabaseAccess();
        application.setItemsTabHandler(handler);
        application.setCurrentActivity(activity);
        // Mode 0 is Context.MODE_PRIVATE; loadItems reads currentFragmentIndex from this same
        // file.
        preferences = activity.getSharedPreferences("tinyinvoice", 0);
        // Makes the first load after creation show the progress dialog.
        needsReload = true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container; initViews
        // needs rootView to be set first.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_items, null);
        initViews();
        // A clickable root consumes touches, so they do not reach views behind the fragment.
        rootView.setClickable(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so the application no longer holds this fragment's handler once
        // the fragment is destroyed.
        application.setItemsTabHandler(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on hiding: the list is refreshed and scrolled back to the top, so it starts at the
        // top when shown again.
        if (hidden) {
            if (adapter != null) {
                AppLog.logDebug("onHiddenChanged");
                indexBar.setmSourceDatas(displayedItems).invalidate();
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * Refreshes the list and index bar; it does nothing until initViews and the first load have
     * set the index bar and the adapter.
     */
    public void onMenuClosed() {
        if (indexBar != null && adapter != null) {
            AppLog.logDebug("closeMenu");
            indexBar.setmSourceDatas(displayedItems).invalidate();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Without sync permission, the spinner is stopped at once. Otherwise SyncManager.startSync
        // is given this handler for its replies, with message code 0.
        if (application.isUploadComplete()) {
            AppLog.logInfo("onRefresh");
            BaseActivity.count = 3;
            SyncManager.startSyncWithHandler(handler, 0, preferences, application);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Leaves search mode. Clearing the text restores the full list through the watcher, the
     * keyboard is hidden, the toolbar and drawer are restored, and message 0 starts a reload whose
     * updateAdapter call re-enables swipe.
     */
    public void exitSearch() {
        isSearchMode = false;
        searchEditText.setText("");
        DialogUtils.hideKeyboard(activity, searchEditText);
        backButton.setVisibility(View.GONE);
        searchEditText.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        openItemsButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for a load, so the list is read from the database again whenever
        // loadItems' conditions hold.
        loadItems();
    }

    /**
     * Does nothing when no dialog has been created or it is already closed.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Starts a background load only when the stored currentFragmentIndex is 5 and no load is
     * running; otherwise the call is dropped, not queued, and the running load's result is the one
     * shown.
     */
    public void loadItems() {
        int currentFragmentIndex = preferences.getInt("currentFragmentIndex", 0);
        if (currentFragmentIndex == 5 && !isLoading) {
            isLoading = true;

            if (needsReload == true) {
                needsReload = false;
                showProgress("", activity.getResources().getString(R.string.textview_loading));
            }

            // A new Thread is started for each load; it reports back through message 1.
            new Thread(loadRunnable).start();
        }
    }

    /**
     * The first call creates and shows an indeterminate, non-cancelable dialog. Later calls reuse
     * it, update its title and message only if it is already showing, and then show it.
     */
    public void showProgress(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }

        progressDialog.show();
    }

}
