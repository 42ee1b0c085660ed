/*
 * Shows a two-pane screen of the current items: a swipeable list on the left and a detail, edit or
 * add form on the right. A worker thread reads the database in loadRunnable and fills items and
 * allItems. It then sends message 1, and handleMessage runs refreshList, which copies items into
 * filteredItems, the one list the adapter shows and that every row position and selectedIndex
 * refer to. The int mode is 1 while browsing, 2 while editing the selected item and 3 while adding
 * one, and most navigation is refused with a hint dialog outside mode 1. Deleting flags the row,
 * saves and uploads it, then removes it from filteredItems. Typing in the search box filters
 * allItems by name.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.obrevio.tinyinvoice.adpter.ItemsAdapter_pad;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.activity.CaptureActivity;
import com.mcxtzhang.indexlib.suspension.b_2;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("deprecation")
public class ItemsFragment_pad extends Fragment implements View.OnClickListener,
        Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated in onCreateView; initViews looks up every view inside it, so initViews can only run
     * after the inflation.
     */
    private View rootView;

    /**
     * Taken from the application in onCreate. It is read on the load thread (getCompanies,
     * getItems) and written on the main thread (insertItem, updateItem).
     */
    private DatabaseAccess itemsRepository;

    private MyApplication application;

    /**
     * The "tinyinvoice" preferences file, read for the currency symbol, currentFragmentIndex,
     * currentCompany_DBID and is_newitem; the editor below only writes is_newitem before a scan.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Copied from the static field on Main_Activity in onCreate; search locks it closed and
     * closeSearch unlocks it.
     */
    private DrawerLayout drawerLayout;

    private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
    /**
     * Reassigned in loadRunnable to whatever b_2.a returns, so code must read this field fresh
     * rather than keep an older reference to the list.
     */
    private ArrayList<ItemsDao> items = new ArrayList<ItemsDao>();
    /**
     * Handed to the adapter by reference when the adapter is created, and only ever cleared,
     * refilled or shrunk in place, never reassigned, so the adapter keeps seeing it. All positions
     * from the list listeners, and selectedIndex, index into this list.
     */
    private ArrayList<ItemsDao> filteredItems = new ArrayList<ItemsDao>();
    /**
     * Copy of items that search filters from. Deletes remove rows from filteredItems only, so this
     * list keeps a deleted row until the next load rebuilds it.
     */
    private ArrayList<ItemsDao> allItems = new ArrayList<ItemsDao>();

    private EditText searchEdit;
    private ImageView searchBackButton;
    private LinearLayout deleteLayout;
    private ImageView detailBackButton;
    private TextView editButton;
    private ImageView cancelButton, scanCodeButton;
    private EditText rateEdit;
    private EditText costEdit;
    private EditText codeEdit;
    private EditText unitEdit;
    private EditText descriptionEdit;
    private ImageView searchButton;
    private ImageView openButton;
    private ImageView addButton;
    private TextView titleText;
    private LinearLayout editDetailLayout;
    private TextView entryText;
    private TextView rateText;
    private TextView costText;
    private TextView nameText;
    private TextView codeText;
    private TextView unitText;
    private LinearLayout detailSaveLayout;
    private SwipeMenuRecyclerView recyclerView;
    private RelativeLayout backgroundLayout;
    private LinearLayout mobanLayout;
    private LinearLayout rightBackground;
    private LinearLayout rightLayout;
    private RecyclerViewNoBugLinearLayoutManager layoutManager;

    /**
     * Static, so its value is shared by every instance. It is set when search opens and cleared in
     * closeSearch, and while it is true long-press delete and pull-to-refresh are ignored.
     */
    public static boolean searchMode = false;
    private FragmentActivity hostActivity;
    public  SwipeRefreshLayout swipeRefresh;


    /**
     * Stays null until the first refreshList, which is why the search watcher and the scroll
     * listener check it before use.
     */
    private ItemsAdapter_pad adapter;

    private TextView costTitle;
    private TextView codeTitle;
    private TextView unitTitle;
    private TextView descriptionTitle;
    private RelativeLayout leftLayout;
    private LinearLayout rightLayout2;
    /**
     * Created on the first showProgress call and reused after that.
     */
    ProgressDialog progressDialog;
    /**
     * Guard so that only one load thread runs at a time; loadItems sets it and only message 1 in
     * handleMessage clears it.
     */
    public boolean loading = false;
    /**
     * Makes the next loadItems show the loading dialog; onCreate sets it, message 103 sets it, and
     * loadItems clears it again.
     */
    public boolean pendingLoad = false;
    /**
     * Built with this fragment as its Callback and no explicit Looper, so it uses the Looper of
     * the thread that creates the fragment. Runnables posted from the load thread therefore run on
     * that thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Position in filteredItems of the row shown in the right pane; 0 by default.
     */
    private int selectedIndex = 0;
    /**
     * Set just before the field is cleared on focus. The first onTextChanged after that, normally
     * the one fired by the clearing, resets it and skips the digit check.
     */
    private Boolean rateFocused = false;
    private Boolean costFocused = false;
    /**
     * 1 while browsing, 2 while editing the selected item, 3 while adding a new item.
     */
    private int mode = 1;
    /**
     * Database id that refreshList looks for after a reload, so the same item stays selected. An
     * empty string means selectedIndex is kept as it is.
     */
    private String selectedItemId = "";
    /**
     * Scratch list that showItemDetail refills each time to build the initials.
     */
    private ArrayList<String> nameParts = new ArrayList<String>();
    /**
     * Runs on a worker thread and only reads the database there; the lists are refilled on the
     * main thread, which then gets message 1 so that refreshList and all view changes happen there.
     */
    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // Both reads are copied into new lists here on the worker thread; the shared fields
            // are touched only inside the Runnable posted below, which runs on the handler's
            // thread.
            final ArrayList<CompanyDao> loadedCompanies = new ArrayList<CompanyDao>(itemsRepository.getCompanies());
            final ArrayList<ItemsDao> loadedItems = new ArrayList<ItemsDao>(itemsRepository.getItems());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    companies.clear();
                    items.clear();
                    companies.addAll(loadedCompanies);
                    items.addAll(loadedItems);
                    // The cast needs b_2.a to hand back an ArrayList.
                    items = (ArrayList<ItemsDao>) b_2.a(items);
                    // allItems is rebuilt from the new items, so the next search filters the fresh
                    // data rather than the old rows.
                    allItems.clear();
                    for (int a = 0;a< items.size();a++){
                        allItems.add(items.get(a));
                    }

                    // refreshList and the view updates run in handleMessage case 1, which also
                    // clears loading and stops the refresh spinner.
                    Message msg = new Message();
                    msg.what = 1;

                    handler.sendMessage(msg);
                }
            });
        }
    };


    /**
     * Looks up the views in rootView and sets the pane weights for the current orientation. It
     * then attaches the search filter, the paging scroll listener, the swipe delete menu, the row
     * click and long-press handlers, and the digit filters on rate and cost. It reads application,
     * prefs and hostActivity, so onCreate must have run first.
     */
    @SuppressLint("InlinedApi")
    private void initViews() {

        leftLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_items_left_linearlayout2);
        rightLayout2 = (LinearLayout) rootView.findViewById(R.id.fragment_items_right_linearlayout2);
        Configuration cfg = getResources().getConfiguration();
        // Portrait gives the panes weights 5 and 4, landscape gives 5 and 3;
        // onConfigurationChanged repeats the same numbers when the device is rotated.
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,5.0f));
            rightLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,4.0f));
        }else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE){
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,5.0f));
            rightLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,3.0f));
        }


        // Pulling the list down calls onRefresh on this fragment.
        swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swrl);
        swipeRefresh.setColorSchemeColors(Color.GREEN);
        swipeRefresh.setOnRefreshListener(this);

        openButton = (ImageView) rootView.findViewById(R.id.open_items_pad);
        titleText = (TextView) rootView.findViewById(R.id.items_title_pad);
        titleText.setTypeface(application.getTitleTypeface());
        searchButton = (ImageView) rootView.findViewById(R.id.items_imagesearch_pad);
        searchBackButton = (ImageView) rootView.findViewById(R.id.items_imageback_pad);
        searchEdit = (EditText) rootView.findViewById(R.id.items_edittextsearch_pad);
        cancelButton = (ImageView) rootView.findViewById(R.id.items_cancel_pad);
        backgroundLayout = (RelativeLayout) rootView
                .findViewById(R.id.itemsfragemnt_backgroud_pad);
        addButton = (ImageView) rootView.findViewById(R.id.items_add_pad);
        recyclerView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.fragment_items_listview_pad);
        mobanLayout = (LinearLayout) rootView.findViewById(R.id.items_moban_linearlayout1);
        // Hidden here; it is shown only when the add button starts mode 3, and hidden again on
        // save or back.
        mobanLayout.setVisibility(View.GONE);


        // Each change rebuilds filteredItems from allItems with a case-insensitive substring match
        // on the item name. For example, "PEN" keeps "Ballpen" and "pencil". On a match the
        // selection goes to row 0 and its details are shown; with no match the right pane gives
        // way to the empty background. Before the first load, adapter is null, so only the list is
        // rebuilt.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Empty text restores every row; closeSearch and the cancel button reach this
                // branch by setting the text to "".
                if (TextUtils.isEmpty(s)) {
                    cancelButton.setVisibility(View.INVISIBLE);
                    filteredItems.clear();
                    for (int a = 0; a < allItems.size(); a++) {

                        filteredItems.add(allItems.get(a));
                    }
                    if (adapter != null) {
                        if (filteredItems.size() > 0) {
                            rightLayout.setVisibility(View.VISIBLE);
                            rightBackground.setVisibility(View.GONE);

                            selectedIndex = 0;
                            adapter.setSelectedPosition(selectedIndex);

                            showItemDetail(filteredItems.get(0));
                        } else {
                            rightLayout.setVisibility(View.GONE);
                            rightBackground.setVisibility(View.VISIBLE);

                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    filteredItems.clear();
                    for (int j = 0; j < allItems.size(); j++) {
                        if (allItems.get(j).getItemName()
                                .toLowerCase()
                                .contains(s.toString().toLowerCase())) {
                            filteredItems.add(allItems.get(j));
                        }

                    }
                    if (adapter != null) {
                        if (filteredItems.size() > 0) {
                            rightLayout.setVisibility(View.VISIBLE);
                            rightBackground.setVisibility(View.GONE);
                            selectedIndex = 0;
                            adapter.setSelectedPosition(selectedIndex);
                            showItemDetail(filteredItems.get(0));
                        } else {
                            rightLayout.setVisibility(View.GONE);
                            rightBackground.setVisibility(View.VISIBLE);

                        }
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        openButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(hostActivity);
        recyclerView.setLayoutManager(layoutManager); // 布局管理器。
        // The empty-state layout is inflated against the list so it gets the right layout params,
        // but it is not attached at this point.
        View mEmptyView = getLayoutInflater().inflate(
                R.layout.food_null,recyclerView,false);


        recyclerView.b(mEmptyView);

        // Drag and swipe-to-dismiss are off, so swiping a row only opens its menu.
        recyclerView.setLongPressDragEnabled(false);
        recyclerView.setItemViewSwipeEnabled(false);

        // Paging: onScrolled marks the end of the list, and once scrolling then stops, the
        // adapter's maxItems grows by 15 and the list redraws.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean atBottom = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (adapter != null) {
                    if (atBottom && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // show 15 more rows once the list has been scrolled to the end
                        adapter.maxItems += 15;
                        adapter.notifyDataSetChanged();
                        atBottom = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastItemCount = layoutManager.findFirstCompletelyVisibleItemPosition();

                // The end is detected by exact equality. For example, 30 rows with row 22 the
                // first fully visible and 8 child views gives 22 + 8 = 30.
                if (visibleItemCount + pastItemCount == totalItemCount && totalItemCount > 0) {
                    atBottom = true;
                }

                // Pull-to-refresh is enabled only when row 0 is fully visible with its top at 0.
                // Any other first position, including -1 when no row is fully visible, disables
                // it.
                if (pastItemCount == 0) {
                    View firstVisibleItemView = recyclerView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        swipeRefresh.setEnabled(true);
                    }
                } else {
                    swipeRefresh.setEnabled(false);
                }

            }
        });

        // Every row gets a single right-side delete item, dp_70 wide and as tall as the row.
        recyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {

                int width = getResources().getDimensionPixelSize(R.dimen.dp_70);


                SwipeMenuItem deleteItem = new SwipeMenuItem(hostActivity)
                        .k(R.color.red)
                        .n(getResources().getString(R.string.delete)).o(Color.WHITE).p(width).m(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.a(deleteItem);

            }
        });

        // Only direction -1 is handled. Deleting is refused in mode 3, and in mode 2 for the row
        // being edited; otherwise the row is soft-deleted and selectedIndex is corrected.
        recyclerView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void c(SwipeMenuBridge menuBridge, int position) {
                menuBridge.a();

                int direction = menuBridge.b();
                menuBridge.c();

                if (direction == -1) {
                    if (mode == 3 || (mode != 1 && position == selectedIndex)) {
                        DialogUtils.showHintDialog(hostActivity, hostActivity.getResources().getString(R.string.hint), hostActivity.getResources().getString(R.string.fragment_items_hint_pad));
                    } else {

                        // The flags are set, saved and uploaded while position still points at the
                        // row, because remove shifts every later row up by one.
                        filteredItems.get(position).setIsDelete(1);
                        filteredItems.get(position).setSyncStatus(1);
                        filteredItems.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                        filteredItems.get(position).setUpdataTag(1);
                        itemsRepository.updateItem(filteredItems.get(position));
                        SyncManager.uploadItem(filteredItems.get(position), application);

                        filteredItems.remove(position);

                        adapter.notifyItemRemoved(position);

                        // When the selected row is deleted, the selection resets and a reload
                        // (message 0) picks a new detail item. Deleting a row above it moves
                        // selectedIndex down by one.
                        if (position == selectedIndex) {
                            selectedIndex = 0;
                            selectedItemId = "";

                            // Message 0 runs loadItems, and the refreshList that follows shows row
                            // 0 because selectedItemId is now empty.
                            handler.sendEmptyMessage(0);

                        } else {
                            if (position < selectedIndex) {
                                selectedIndex--;
                            }
                        }

                    }
                }
            }
        });
        // In mode 1 a tap selects the row and fills the right pane. In the other modes it only
        // shows the hint, so an open form cannot be left by tapping another row.
        recyclerView.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void b(View itemView, int position) {
                if (mode != 1) {
                    DialogUtils.showHintDialog(hostActivity, hostActivity.getResources().getString(R.string.hint), hostActivity.getResources().getString(R.string.fragment_items_hint_pad));
                } else {
                    selectedIndex = position;
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyDataSetChanged();

                    showItemDetail(filteredItems.get(position));
                }
            }
        });
        // Ignored while searching. The mode rules are the same as for the swipe menu, and the
        // one-entry dialog runs the same delete and index correction.
        recyclerView.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
            @Override
            public void a(View itemView, final int position) {
                if (!searchMode) {
                    if (mode == 3 || (mode != 1 && position == selectedIndex)) {
                        DialogUtils.showHintDialog(hostActivity, hostActivity.getResources().getString(R.string.hint), hostActivity.getResources().getString(R.string.fragment_items_hint_pad));
                    } else {
                        Dialog alertDialog = new AlertDialog.Builder(hostActivity).setItems(new String[]{hostActivity.getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int selection) {

                                switch (selection) {
                                    case 0:
                                        // delete

                                        filteredItems.get(position).setIsDelete(1);
                                        filteredItems.get(position).setSyncStatus(1);
                                        filteredItems.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                                        filteredItems.get(position).setUpdataTag(1);
                                        itemsRepository.updateItem(filteredItems.get(position));
                                        SyncManager.uploadItem(filteredItems.get(position), application);

                                        filteredItems.remove(position);



                                        adapter.notifyItemRemoved(position);
                                        if (position == selectedIndex) {
                                            selectedIndex = 0;
                                            selectedItemId = "";

                                            handler.sendEmptyMessage(0);

                                        } else {
                                            if (position < selectedIndex) {
                                                selectedIndex--;
                                            }
                                        }

                                        // The dialog is dismissed only after the row has been
                                        // saved, removed and the selection corrected.
                                        arg0.dismiss();
                                        break;
                                }

                            }
                        }).create();
                        alertDialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
                        alertDialog.show();
                    }
                }

            }
        });

        deleteLayout = (LinearLayout) rootView
                .findViewById(R.id.fragment_item_deletelayout);

        detailBackButton = (ImageView) rootView
                .findViewById(R.id.itemsdetail_back_pad);
        editButton = (TextView) rootView.findViewById(R.id.itemsdetail_edit_pad);
        // Upper-cased because the edit handler in onClick tells edit from save by comparing this
        // exact upper-case text.
        editButton.setText(hostActivity.getResources().getString(R.string.edit)
                .toUpperCase());
        detailBackButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editButton.setTypeface(application.getTitleTypeface());

        deleteLayout.setOnClickListener(this);

        rightLayout = (LinearLayout) rootView.findViewById(R.id.fragment_items_right_linearlayout);

        rightBackground = (LinearLayout) rootView.findViewById(R.id.fragment_items_right_backgroud);
        detailSaveLayout = (LinearLayout) rootView.findViewById(R.id.itemsdetail_save_layout_pad);
        descriptionTitle = (TextView) rootView.findViewById(R.id.itemdetails_descriptiontitle_pad);
        costTitle = (TextView) rootView.findViewById(R.id.itemdetails_costtitle_pad);
        codeTitle = (TextView) rootView.findViewById(R.id.itemdetails_codetitle_pad);
        unitTitle = (TextView) rootView.findViewById(R.id.itemdetails_unittitle_pad);
        entryText = (TextView) rootView.findViewById(R.id.itemsdetail_entry_pad);
        rateText = (TextView) rootView.findViewById(R.id.itemsdetail_itemsrate_pad);
        nameText = (TextView) rootView.findViewById(R.id.itemsdetail_itemsname_pad);
        costText = (TextView) rootView.findViewById(R.id.itemsdetail_itemscost_pad);
        codeText = (TextView) rootView.findViewById(R.id.itemsdetail_itemscode_pad);
        unitText = (TextView) rootView.findViewById(R.id.itemsdetail_itemsunit_pad);
        editDetailLayout = (LinearLayout) rootView.findViewById(R.id.items_editdetail_layout_pad);
        TextView descripTitleEdit = (TextView) rootView.findViewById(R.id.items_editdetail_descriptiontitle_pad);

        TextView rateTitleEdit = (TextView) rootView.findViewById(R.id.items_editdetail_ratetitle_pad);

        TextView costTitleEdit = (TextView) rootView.findViewById(R.id.items_editdetail_costtitle_pad);

        TextView codeTitleEdit = (TextView) rootView.findViewById(R.id.items_editdetail_codetitle_pad);


        descriptionEdit = (EditText) rootView.findViewById(R.id.items_editdetail_description_pad);
        rateEdit = (EditText) rootView.findViewById(R.id.items_editdetail_rate_Pad);
        // The hint is the currency symbol from prefs, "$" if none is set, followed by 0.00; the
        // focus listener later overwrites the hint with the field's old value.
        rateEdit.setHint(prefs.getString("setting_currency", "$")
                + "0.00");
        // A phone keypad is requested, but the watcher below still removes any final character
        // that is not a digit or '.'.
        rateEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        costEdit = (EditText) rootView.findViewById(R.id.items_editdetail_cost_Pad);
        costEdit.setHint(prefs.getString("setting_currency", "$")
                + "0.00");
        costEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit = (EditText) rootView.findViewById(R.id.items_editdetail_code_pad);
        scanCodeButton = (ImageView) rootView.findViewById(R.id.items_editdetail_scancode);
        scanCodeButton.setOnClickListener(this);
        unitEdit = (EditText) rootView.findViewById(R.id.items_editdetail_unit_Pad);
        unitEdit.setHint(hostActivity.getString(R.string.none));
        // On focus, the current value moves into the hint and the text is cleared so typing starts
        // fresh. On blur, an empty field gets the hint back, so leaving without typing keeps the
        // old value. Example: "12.5" becomes hint "12.5" and text "", and is "12.5" again if
        // nothing is typed. An empty field gets hint "0.0" instead.
        rateEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    rateFocused = false;

                    if (rateEdit.getText().toString().trim()
                            .equals("")) {
                        rateEdit.setText(rateEdit.getHint()
                                .toString());
                    }

                    // If the restored hint was itself blank, the field falls back to "0".
                    if ("".equals(rateEdit.getText().toString().trim())) {
                        rateEdit.setText("0");
                    }
                    AppLog.logDebug("rate222:" + rateEdit.getText().toString());
                } else {
                    rateFocused = true;

                    if (!rateEdit.getText().toString().trim().equals("")) {
                        rateEdit.setHint(rateEdit.getText().toString());
                    } else {
                        rateEdit.setHint("0.0");
                    }
                    rateEdit.setText("");

                    AppLog.logDebug("rate333333"
                            + rateEdit.getText().toString());

                    rateEdit.setSelection(rateEdit.getText()
                            .toString().trim().length());
                }
            }
        });
        // Checks only the last character typed. Each rewrite calls setText from inside
        // onTextChanged, which runs this watcher again on the shorter text until it passes.
        rateEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Consumes the flag set by the focus listener, so the clearing setText("") there
                // is not checked as input.
                if (rateFocused) {
                    rateFocused = false;
                    if (s.length() > 0) {
                        rateEdit.setText(s.subSequence(s.length() - 1,
                                s.length()).toString());
                    }
                } else {
                    if (s.length() != 0) {

                        String temp = s.subSequence(s.length() - 1, s.length())
                                .toString();

                        // Example: "12a" is cut back to "12", and a lone "a" becomes "".
                        if (temp.equals("1") || temp.equals("2")
                                || temp.equals("3") || temp.equals("4")
                                || temp.equals("5") || temp.equals("6")
                                || temp.equals("7") || temp.equals("8")
                                || temp.equals("9") || temp.equals("0")
                                || temp.equals(".")) {
                            // Text that starts with '.' is replaced by "0.". Otherwise the last
                            // character is dropped if AppUtils.isValidDecimal with 2 rejects the
                            // text, or if Double.parseDouble fails; "1.2." loses its final '.'
                            // either way.
                            if (!s.subSequence(0, 1).toString().equals(".")) {
                                if (AppUtils.isValidDecimal(s, 2)) {
                                    try {
                                        Double.parseDouble(s.toString());
                                    } catch (Exception e) {
                                        rateEdit.setText(s.subSequence(0,
                                                s.length() - 1));
                                    }
                                } else {
                                    rateEdit.setText(s.subSequence(0,
                                            s.length() - 1));
                                }
                            } else {
                                rateEdit.setText("0.");
                            }
                        } else {
                            if (s.length() == 1) {
                                rateEdit.setText("");
                            } else {
                                rateEdit.setText(s.subSequence(0,
                                        s.length() - 1));
                            }
                        }

                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText calls inside the watcher move the cursor, so after every change it is
                // put back at the end of the text.
                Selection.setSelection(s, s.length());
            }
        });

        // Same hint swap as the rate field: the old value is kept in the hint while focused and
        // restored if nothing is typed.
        costEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    costFocused = false;
                    if (costEdit.getText().toString().trim()
                            .equals("")) {
                        costEdit.setText(costEdit.getHint()
                                .toString());
                    }

                    if ("".equals(costEdit.getText().toString().trim())) {
                        costEdit.setText("0");
                    }
                    AppLog.logDebug("rate222:" + costEdit.getText().toString());
                } else {
                    costFocused = true;

                    if (!costEdit.getText().toString().trim().equals("")) {
                        costEdit.setHint(costEdit.getText().toString());
                    } else {
                        costEdit.setHint("0.0");
                    }
                    costEdit.setText("");

                    AppLog.logDebug("rate333333"
                            + costEdit.getText().toString());

                    costEdit.setSelection(costEdit.getText()
                            .toString().trim().length());
                }
            }
        });

        // Same last-character filter as the rate field, with costFocused as the one-shot skip
        // flag.
        costEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (costFocused) {
                    costFocused = false;
                    if (s.length() > 0) {
                        costEdit.setText(s.subSequence(s.length() - 1,
                                s.length()).toString());
                    }
                } else {
                    if (s.length() != 0) {

                        String temp = s.subSequence(s.length() - 1, s.length())
                                .toString();

                        if (temp.equals("1") || temp.equals("2")
                                || temp.equals("3") || temp.equals("4")
                                || temp.equals("5") || temp.equals("6")
                                || temp.equals("7") || temp.equals("8")
                                || temp.equals("9") || temp.equals("0")
                                || temp.equals(".")) {
                            if (!s.subSequence(0, 1).toString().equals(".")) {
                                if (AppUtils.isValidDecimal(s, 2)) {
                                    try {
                                        Double.parseDouble(s.toString());
                                    } catch (Exception e) {
                                        costEdit.setText(s.subSequence(0,
                                                s.length() - 1));
                                    }
                                } else {
                                    costEdit.setText(s.subSequence(0,
                                            s.length() - 1));
                                }
                            } else {
                                costEdit.setText("0.");
                            }
                        } else {
                            if (s.length() == 1) {
                                costEdit.setText("");
                            } else {
                                costEdit.setText(s.subSequence(0,
                                        s.length() - 1));
                            }
                        }

                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Selection.setSelection(s, s.length());
            }
        });
    }

    /**
     * Copies items into filteredItems, which drops any search filter, and finds selectedItemId
     * again if one is set. It creates the adapter on the first call. In mode 1 only, it shows the
     * selected row's details, so a reload does not overwrite an open edit or add form.
     */
    private void refreshList() {
        filteredItems.clear();
        filteredItems.addAll(items);
        // The loop keeps the last matching position. If the id is not found, selectedIndex stays
        // as it was.
        if (selectedItemId != null && !"".equals(selectedItemId)) {
            for (int a = 0; a < filteredItems.size(); a++) {
                if (selectedItemId.equals(filteredItems.get(a)
                        .getItemsDBID())) {
                    selectedIndex = a;
                }
            }
        }


        if (adapter == null) {
            adapter = new ItemsAdapter_pad(hostActivity, filteredItems, prefs
            );
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


        if (mode == 1) {
            recyclerView.h();


            if (filteredItems.size() > 0) {


                detailSaveLayout.setVisibility(View.VISIBLE);

                // An index beyond the end is clamped to the last row; for example, 3 rows with
                // selectedIndex 5 selects row 2.
                if(filteredItems.size()>selectedIndex){
                    showItemDetail(filteredItems.get(selectedIndex));
                }else{
                    selectedIndex = filteredItems.size()-1;
                    showItemDetail(filteredItems.get(selectedIndex));
                }

                recyclerView.scrollToPosition(selectedIndex);
                adapter.setSelectedPosition(selectedIndex);
                adapter.notifyDataSetChanged();
            } else {
                detailSaveLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads an item into the form. Setting rate and cost runs their text watchers, so stored
     * values pass the same last-character filter. With blank set (the new-item form), both hints
     * become "0.0", which a save with empty fields then uses as the value.
     */
    private void fillEditFields(ItemsDao itemsDao, boolean blank) {

        descriptionEdit.setText(itemsDao.getItemName());
        rateEdit.setText(itemsDao.getItemRate());
        costEdit.setText(itemsDao.getItemCost());
        unitEdit.setText(itemsDao.getItemUnit());
        if (blank) {
            rateEdit.setHint("0.0");
            costEdit.setHint("0.0");
        }
        codeEdit.setText(itemsDao.getNowItemCode());
    }

    /**
     * Fills the right pane from one item. The initials come from the first letters of the first
     * two words when AppUtils.isLetter accepts both, else from the first word alone; for example,
     * "blue pen" gives "BP" and "3 pens" gives "3". A name with no words leaves the initials as
     * they were.
     */
    private void showItemDetail(ItemsDao itemsDao) {
        String[] temp = itemsDao.getItemName().toString().split(" ");
        nameParts.clear();
        // Splitting on single spaces leaves empty pieces for runs of spaces; for example, "a  b"
        // gives "a", "", "b", and the empty piece is skipped.
        for (int a = 0; a < temp.length; a++) {
            if (!"".equals(temp[a].trim()) && temp[a].trim() != null) {
                nameParts.add(temp[a].trim());
            }
        }
        if (nameParts.size() == 1) {
            entryText.setText(nameParts.get(0).substring(0, 1).toUpperCase());
        } else if (nameParts.size() > 1) {
            if (AppUtils.isLetter(nameParts.get(0).substring(0,1)) && AppUtils.isLetter(nameParts.get(1).substring(0,1))){
                entryText.setText(nameParts.get(0).substring(0, 1).toUpperCase() + nameParts.get(1).substring(0, 1).toUpperCase());
            }else {
                entryText.setText(nameParts.get(0).substring(0, 1).toUpperCase());
            }
        }

        if (itemsDao.getItemRate() != null) {
            // A comma is turned into a dot before parsing, so a stored "12,5" is shown as 12.5
            // after the currency symbol; a null rate is shown as 0.00.
            if (itemsDao.getItemRate().toString().contains(",")) {
                String rateString = itemsDao.getItemRate().toString().replace(",", ".");
                rateText.setText(prefs.getString("setting_currency", "$")
                        + AppUtils.formatAmount(Double.valueOf(rateString)));
            } else {
                rateText.setText(prefs.getString("setting_currency", "$")
                        + AppUtils.formatAmount(Double.valueOf(itemsDao.getItemRate().toString())));
            }

        } else {

            rateText.setText(prefs.getString("setting_currency", "$")
                    + AppUtils.formatAmount(Double.valueOf("0.00")));
        }

        if (itemsDao.getItemCost() != null) {
            if (itemsDao.getItemCost().toString().contains(",")) {
                String costString = itemsDao.getItemCost().toString().replace(",", ".");
                costText.setText(prefs.getString("setting_currency", "$")
                        + AppUtils.formatAmount(Double.valueOf(costString)));
            } else {
                costText.setText(prefs.getString("setting_currency", "$")
                        + AppUtils.formatAmount(Double.valueOf(itemsDao.getItemCost().toString())));
            }

        } else {

            costText.setText(prefs.getString("setting_currency", "$")
                    + AppUtils.formatAmount(Double.valueOf("0.00")));
        }


        nameText.setText(itemsDao.getItemName());

        String unit = "";
        // A null or empty unit is shown as the none string.
        if (itemsDao.getItemUnit() == null || "".equals(itemsDao.getItemUnit())) {
            unit = hostActivity.getString(R.string.none);
        } else {
            unit = itemsDao.getItemUnit();
        }
        unitText.setText(unit);
        codeText.setText(itemsDao.getNowItemCode());
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until initViews has set recyclerView.
     */
    public void refreshRecyclerView() {
        if (recyclerView != null) {
            recyclerView.h();
        }
    }

    /**
     * Leaves search mode. Clearing the text runs the search watcher's empty branch, which shows
     * every row; the header, swipe menu, pull-to-refresh and drawer come back, and message 0
     * reloads the list.
     */
    public void closeSearch() {
        searchMode = false;

        searchEdit.setText("");
        DialogUtils.hideKeyboard(hostActivity, searchEdit);
        searchBackButton.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        recyclerView.setSwipeItemMenuEnabled(true);
        swipeRefresh.setEnabled(true);
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(android.view.View v) {
        // Dispatches on view id; the open, search and add buttons only act in mode 1 and show the
        // hint dialog otherwise.
        switch (v.getId()) {
            case R.id.fragment_item_deletelayout:
                // The delete button acts on the row at selectedIndex after a yes/no confirmation.
                AlertDialog alertDialog = new AlertDialog.Builder(hostActivity, R.style.DeleteDialog_titleStyle).setMessage(hostActivity.getResources().getString(R.string.deletethisitem)).setPositiveButton(hostActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        // Sets the same flags, saves and uploads before removing the row, as the
                        // swipe and long-press deletes do, then resets the selection and reloads.
                        filteredItems.get(selectedIndex).setIsDelete(1);
                        filteredItems.get(selectedIndex).setSyncStatus(1);
                        filteredItems.get(selectedIndex).setAccessDate(AppUtils.formatDate(new Date()));
                        filteredItems.get(selectedIndex).setUpdataTag(1);
                        itemsRepository.updateItem(filteredItems.get(selectedIndex));
                        SyncManager.uploadItem(filteredItems.get(selectedIndex), application);

                        filteredItems.remove(selectedIndex);

                        adapter.notifyItemRemoved(selectedIndex);

                        if (selectedIndex == selectedIndex) {
                            selectedIndex = 0;
                            selectedItemId = "";


                            handler.sendEmptyMessage(0);

                        } else {
                            if (selectedIndex > 0) {
                                selectedIndex--;
                            }
                        }


                    }
                }).setNeutralButton(hostActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                alertDialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
                alertDialog.show();
                break;
            case R.id.open_items_pad:
                if (mode != 1) {
                    DialogUtils.showHintDialog(hostActivity, hostActivity.getResources().getString(R.string.hint), hostActivity.getResources().getString(R.string.fragment_items_hint_pad));
                } else {
                    // Toggles the left drawer.
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    }else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
                break;
            case R.id.items_imagesearch_pad:
                if (mode != 1) {
                    DialogUtils.showHintDialog(hostActivity, hostActivity.getResources().getString(R.string.hint), hostActivity.getResources().getString(R.string.fragment_items_hint_pad));
                } else {
                    // Search mode hides the title and buttons and turns off the swipe menu and
                    // pull-to-refresh. It also locks the drawer closed until closeSearch runs.
                    searchMode = true;
                    searchBackButton.setVisibility(View.VISIBLE);
                    searchEdit.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    openButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    recyclerView.setSwipeItemMenuEnabled(false);
                    addButton.setVisibility(View.GONE);
                    searchEdit.requestFocus();
                    DialogUtils.showKeyboard(searchEdit);
                    swipeRefresh.setEnabled(false);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                break;
            case R.id.items_imageback_pad:
                closeSearch();
                break;
            case R.id.items_cancel_pad:
                // Clearing the text restores all rows through the watcher, and message 0 then
                // reloads from the database.
                searchEdit.setText("");

                handler.sendEmptyMessage(0);


                break;
            // Leaves edit or add without saving and goes back to mode 1. The typed values stay in
            // the form until fillEditFields refills it. The selection cleared to -1 by add is
            // restored, and the right pane or the empty background is shown depending on whether
            // any rows exist.
            case R.id.itemsdetail_back_pad:
                mobanLayout.setVisibility(View.GONE);
                DialogUtils.hideKeyboard(hostActivity, descriptionEdit);

                adapter.setSelectedPosition(selectedIndex);
                adapter.notifyDataSetChanged();

                addButton.setVisibility(View.VISIBLE);
                mode = 1;
                detailBackButton.setVisibility(View.GONE);
                editButton.setText(getResources().getString(R.string.edit)
                        .toUpperCase());
                detailSaveLayout.setVisibility(View.VISIBLE);
                editDetailLayout.setVisibility(View.GONE);
                if (filteredItems.size() > 0) {
                    rightLayout.setVisibility(View.VISIBLE);
                    rightBackground.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);
                } else {
                    rightLayout.setVisibility(View.GONE);
                    rightBackground.setVisibility(View.VISIBLE);
                    backgroundLayout.setVisibility(View.VISIBLE);
                }


                break;
            case R.id.itemsdetail_edit_pad:
                // The button text works as the state: the upper-case edit string opens mode 2 with
                // the selected item; any other text saves the form.
                if (editButton
                        .getText()
                        .toString()
                        .equals(hostActivity.getResources()
                                .getString(R.string.edit).toUpperCase())) {
                    mode = 2;
                    addButton.setVisibility(View.GONE);

                    editButton.setText(getResources().getString(R.string.save)
                            .toUpperCase());
                    detailBackButton.setVisibility(View.VISIBLE);
                    detailSaveLayout.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    editDetailLayout.setVisibility(View.VISIBLE);
                    fillEditFields(
                            filteredItems.get(selectedIndex), false);

                } else {
                    DialogUtils.hideKeyboard(hostActivity, descriptionEdit);

                    // Empty rate and cost take their hints, which hold the old value or "0.0" from
                    // the focus listener or fillEditFields.
                    if (rateEdit.getText().toString().trim()
                            .equals("")) {
                        rateEdit.setText(rateEdit.getHint()
                                .toString());
                    }
                    if (costEdit.getText().toString().trim()
                            .equals("")) {
                        costEdit.setText(costEdit.getHint()
                                .toString());
                    }

                    // A description is required first, then a rate; a missing one shows its
                    // message, and nothing is saved while the form stays open.
                    if (descriptionEdit.getText().toString().trim() == null || "".equals(descriptionEdit.getText().toString().trim())) {

                        DialogUtils.showMessage(hostActivity, hostActivity.getResources().getString(R.string.textview_itemdescription));
                    } else if (rateEdit.getText().toString().trim() == null || "".equals(rateEdit.getText().toString().trim())) {

                        DialogUtils.showMessage(hostActivity, hostActivity.getResources().getString(R.string.textview_itemrate));

                    } else {
                        if (costEdit.getText().toString().trim().equals("")) {
                            costEdit.setText("0.0");
                        }
                        mobanLayout.setVisibility(View.GONE);

                        // A new ItemsDao is built rather than changing the list entry. Rate and
                        // cost are parsed with Double.parseDouble and then formatted by
                        // AppUtils.formatDecimal. Fields set here, such as taxable 0, apply to
                        // both insert and update.
                        ItemsDao itemsDao = new ItemsDao();
                        itemsDao.setTaxAble(0);
                        itemsDao.setSyncStatus(0);
                        itemsDao.setAccessDate(AppUtils.formatDate(new Date()));
                        itemsDao.setIsDelete(0);
                        itemsDao.setItemRate(AppUtils.formatDecimal(Double.parseDouble(rateEdit
                                .getText().toString().trim())));
                        itemsDao.setItemCost(AppUtils.formatDecimal(Double.parseDouble(costEdit
                                .getText().toString().trim())));

                        // An empty code field falls back to the code field's hint text.
                        if (codeEdit.getText().toString().trim() == null || "".equals(codeEdit.getText().toString().trim())) {
                            itemsDao.setNowItemCode(codeEdit.getHint().toString());
                        } else {
                            itemsDao.setNowItemCode(codeEdit.getText().toString().trim());
                        }


                        itemsDao.setItemName(descriptionEdit.getText()
                                .toString().trim());
                        itemsDao.setUpdataTag(1);

                        itemsDao
                                .setItemUnit(unitEdit.getText().toString().trim());

                        // In mode 3 the item gets a new id from generateUuid, the company id from
                        // prefs and the current version name, and is inserted; otherwise it takes
                        // the id and sync metadata of the selected entry, so the update hits the
                        // same record.
                        if (mode == 3) {

                            itemsDao.setItemsDBID(application.generateUuid());
                            itemsDao.setHasLogs("");
                            itemsDao.setInCompanys(prefs.getString(
                                    "currentCompany_DBID", ""));
                            itemsDao.setDataCreationVersion(AppUtils.getVersionName(hostActivity));
                            itemsRepository.insertItem(itemsDao);
                            SyncManager.uploadItem(itemsDao, application);

                        } else {

                            itemsDao.setItemsDBID(filteredItems.get(selectedIndex)
                                    .getItemsDBID());
                            itemsDao.setObjectId(filteredItems.get(selectedIndex)
                                    .getObjectId());
                            itemsDao.setUpdatedAt(filteredItems.get(selectedIndex)
                                    .getUpdatedAt());
                            itemsDao.setHasLogs(filteredItems.get(selectedIndex)
                                    .getHasLogs());

                            itemsDao.setInCompanys(filteredItems.get(selectedIndex)
                                    .getInCompanys());
                            itemsDao.setDataUpdateVersion(filteredItems.get(selectedIndex).getDataUpdateVersion());
                            itemsDao.setDataCreationVersion(filteredItems.get(selectedIndex).getDataCreationVersion());
                            itemsRepository.updateItem(itemsDao);
                            SyncManager.uploadItem(itemsDao, application);
                        }
                        // Remembering the saved id lets the refreshList after loadItems select
                        // this item wherever it ends up in the reloaded list.
                        selectedItemId = itemsDao.getItemsDBID();

                        addButton.setVisibility(View.VISIBLE);
                        editButton.setText(getResources().getString(R.string.edit)
                                .toUpperCase());
                        detailBackButton.setVisibility(View.GONE);

                        detailSaveLayout.setVisibility(View.VISIBLE);
                        editDetailLayout.setVisibility(View.GONE);
                        // mode goes back to 1 before loadItems, so refreshList's mode-1 branch
                        // shows the saved item's details.
                        mode = 1;
                        loadItems();
                    }

                }

                break;
            case R.id.items_editdetail_scancode:
                // is_newitem set to 1 makes onResume copy the application's scan code into the
                // code field when this fragment resumes.
                prefsEditor.putInt("is_newitem", 1);
                prefsEditor.commit();


                // On API 23 and later the scanner opens only if the host's isrequestCheck2 is
                // true. Otherwise request code 9 is stored and the host's permission request 2 is
                // started; the cast requires the host to be a BaseActivity.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    if (((BaseActivity)hostActivity).isrequestCheck2){
                        Intent intent = new Intent(hostActivity, CaptureActivity.class);
                        startActivity(intent);
                    }else {
                        application.setRequestCode(9);
                        ((BaseActivity)hostActivity).requstPermisstion(2);
                    }
                }else{
                    Intent intent = new Intent(hostActivity, CaptureActivity.class);
                    startActivity(intent);
                }

                break;

            // Starts mode 3. The list selection is cleared with -1, mobanLayout is shown, and the
            // form is filled from an empty item with "0.0" hints, so saving without a rate stores
            // 0.
            case R.id.items_add_pad:
                if (mode != 1) {
                    DialogUtils.showHintDialog(hostActivity, hostActivity.getResources().getString(R.string.hint), hostActivity.getResources().getString(R.string.fragment_items_hint_pad));
                } else {
                    rightLayout.setVisibility(View.VISIBLE);
                    rightBackground.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.GONE);

                    mobanLayout.setVisibility(View.VISIBLE);


                    adapter.setSelectedPosition(-1);
                    adapter.notifyDataSetChanged();

                    recyclerView.h();


                    mode = 3;
                    editButton.setText(getResources().getString(R.string.save)
                            .toUpperCase());
                    detailBackButton.setVisibility(View.VISIBLE);

                    detailSaveLayout.setVisibility(View.GONE);

                    editDetailLayout.setVisibility(View.VISIBLE);

                    addButton.setVisibility(View.GONE);

                    deleteLayout.setVisibility(View.GONE);
                    ItemsDao itemsDao = new ItemsDao();
                    itemsDao.setItemRate("");
                    itemsDao.setItemCost("");
                    itemsDao.setNowItemCode("");
                    itemsDao.setItemName("");
                    itemsDao.setItemUnit("");


                    fillEditFields(itemsDao, true);


                }
                break;

            default:
                break;
        }
    }


    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a background load only when the preference currentFragmentIndex is 5 and no load is
     * running. A call that fails this check is dropped, not queued.
     */
    public void loadItems() {
        if (prefs.getInt("currentFragmentIndex", 0) == 5 && !loading) {

            loading = true;
            // Only the load that follows a set pendingLoad shows the loading dialog; later loads
            // run without it.
            if (pendingLoad) {
                pendingLoad = false;

                showProgress("", hostActivity.getResources().getString(R.string.textview_loading));
            }
            new Thread(loadRunnable).start();
        }
    }

    /**
     * ProgressDialog.show creates it as indeterminate and not cancelable. Title and message are
     * updated only while it is showing; otherwise the existing dialog is shown again with its
     * earlier text.
     */
    public void showProgress(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(hostActivity, title, message,
                    true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    /**
     * Message 0 reloads; 1 finishes a load; 101 stops the refresh spinner; 103 reloads with the
     * progress dialog. Returning false lets Handler's own handleMessage run as well, and the plain
     * Handler here does nothing there.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                loadItems();
                break;
            case 1:
                refreshList();
                // Outside mode 1 only the dialog is dismissed, so an open form keeps its panes.
                if (mode == 1) {
                    if (filteredItems.size() > 0) {
                        deleteLayout.setVisibility(View.VISIBLE);
                        rightLayout.setVisibility(View.VISIBLE);
                        rightBackground.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        backgroundLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // When the load came from pull-to-refresh, the list jumps back to the top.
                        if (swipeRefresh.isRefreshing()){
                            recyclerView.scrollToPosition(0);
                        }

                        // With rows present, the dialog is closed 500 ms later through a new
                        // Handler on this thread; with none, it closes at once.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                dismissProgress();

                            }
                        }, 500);

                    } else {
                        dismissProgress();
                        rightLayout.setVisibility(View.GONE);
                        rightBackground.setVisibility(View.VISIBLE);
                        backgroundLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // refreshList replaced filteredItems with every row, so writing the search
                    // text back to itself runs the search watcher again and reapplies the active
                    // filter.
                    if (searchEdit.getVisibility() == View.VISIBLE) {
                        searchEdit.setText(searchEdit.getText().toString());
                        searchEdit
                                .setSelection(searchEdit.getText().toString().length());
                    }
                } else {
                    dismissProgress();
                }
                // This is the only place loading is reset, so a load that never reaches message 1
                // blocks all later loadItems calls.
                loading = false;
                swipeRefresh.setRefreshing(false);

                break;
            case 101:
                swipeRefresh.setRefreshing(false);
                break;
            case 103:
                pendingLoad = true;
                loadItems();
                break;
            default:
                break;
        }
        return false;
    }
    /**
     * Reads everything initViews and loadItems need: the host activity, the application, the
     * database access, the static drawer and the prefs. It also gives the application this
     * fragment's handler, and sets pendingLoad so the first load shows progress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = getActivity();
        application = (MyApplication) hostActivity.getApplication();
        drawerLayout = Main_Activity.drawerLayout;
        itemsRepository = application.getDatabaseAccess();
        application.setHandler(handler);
        application.setCurrentActivity(hostActivity);

        prefs = hostActivity.getSharedPreferences("tinyinvoice",
                android.content.Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        pendingLoad = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so that messages sent through the application no longer reach
        // this destroyed fragment.
        application.setHandler(null);
    }

    /**
     * Inflates with a null parent, so the root's layout_ attributes are not applied. A clickable
     * root keeps taps from passing through to views underneath.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = LayoutInflater.from(hostActivity).inflate(
                R.layout.fragment_items_pad, null);

        initViews();
        rootView.setClickable(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, subject to loadItems' checks.
        loadItems();

        // Picks up a scan result: when a scan was started from this form and the application holds
        // a non-empty code, it goes into the code field; the stored code is then cleared.
        if (prefs.getInt("is_newitem", 0) == 1) {
            if (!"".equals(application.getScanCode()))
                codeEdit.setText(application.getScanCode());
            application.setScanCode("");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A sync starts, with this fragment's handler and 0, only when application.isUploadComplete()
     * is true and search is off; otherwise the spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (application.isUploadComplete() && !searchMode){
            AppLog.logInfo("onRefresh");
            SyncManager.startSyncWithHandler(handler, 0, prefs, application);
        }
        else
            swipeRefresh.setRefreshing(false);
    }

    /**
     * Reapplies the same pane weights as initViews when the orientation changes without the
     * fragment being recreated.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,5.0f));
            rightLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,4.0f));
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,5.0f));
            rightLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,3.0f));
        }
    }
}
