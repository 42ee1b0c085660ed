/*
 * Shows the user's clients as a sorted, searchable, lettered list, with pull-to-refresh, a search
 * bar and several ways to soft-delete a client. loadData starts loadRunnable on a new thread,
 * which reads and sorts the clients. It then posts back to the handler's thread to refill
 * allClients and backupClients and sends message 1. handleMessage answers that message by calling
 * updateList, which copies allClients into displayedClients, the list the adapter, decoration and
 * index bar are built on. Typing in the search box filters backupClients into displayedClients.
 * The handler is registered with the application in onCreate and cleared in onDestroy, so code
 * holding it can send the message codes handled below.
 */
package com.obrevio.tinyinvoice.fragment;

import app.util.AccessCallback;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.ClientsDetailsActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewClientsActivity;
import com.obrevio.tinyinvoice.adpter.ClientsAdapter2;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.SlidingMenu;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ClientsFragment extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private ArrayList<LogsDao> logs = new ArrayList<>();

    private RecyclerView clientsList;

    /**
     * Full result of the last load, sorted newest access date first; updateList copies it into
     * displayedClients.
     */
    private ArrayList<ClientDao> allClients = new ArrayList<>();
    /**
     * The list object handed to the adapter, the suspension decoration and the index bar, so every
     * path refills or trims it in place and then calls notifyDataSetChanged instead of replacing
     * it.
     */
    private ArrayList<ClientDao> displayedClients = new ArrayList<>();
    /**
     * Copy of allClients made on each load and used as the source for search filtering; the slide
     * and long-press deletes also remove their client from it so a later filter does not bring it
     * back.
     */
    private ArrayList<ClientDao> backupClients = new ArrayList<>();
    /**
     * Handler(Callback) binds to the looper of the thread that constructs the fragment and routes
     * each message to handleMessage below.
     */
    private Handler handler = new Handler(this);

    private View rootView;
    private ClientsAdapter2 adapter;
    private ImageView openClientsButton;
    private ImageView addButton;

    private TextView titleView;
    private ImageView searchButton;
    private ImageView backButton;
    private EditText searchEdit;

    private LinearLayoutManager layoutManager;
    private SuspensionDecoration suspensionDecoration;
    private IndexBar indexBar;
    private TextView sideBarHint;
    private ImageView cancelButton;

    private ImageView emptyBackground;


	private FragmentActivity activity;
	private MyApplication app;
    private SharedPreferences prefs;
	ProgressDialog progressDialog;
	/**
	 * Static, so the value is shared by every instance of this class; it is set when search opens
	 * and cleared in exitSearch, and it blocks long-press menus, swipe re-enabling and the reload
	 * after the last item is deleted.
	 */
	public static boolean isSearching;
	public SwipeRefreshLayout refreshLayout;

    private DrawerLayout drawerLayout;

	/**
	 * True from the moment loadData starts a thread until message 1 is handled, so loadData calls
	 * in between return without starting a second load.
	 */
	public  boolean isLoading = false;
	/**
	 * When true, the next loadData shows the loading dialog and clears the flag; it is set in
	 * onCreate and by message 103, so ordinary onResume reloads run without a dialog.
	 */
	public  boolean pendingLoad = false;
	
	/**
	 * Tracks the search toolbar separately from isSearching; onRefresh checks it and refuses to
	 * sync while search is open.
	 */
	private boolean searchMode = false;
	
	/**
	 * Runs on a worker thread. It loads and sorts the clients, then on the handler's thread fills
	 * allClients and backupClients and posts message 1 so the adapter list is rebuilt.
	 */
	private Runnable loadRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs off the main thread; the clients are copied into a local list and sorted here
			// so the shared lists are never touched from this thread.
			final ArrayList<ClientDao> loaded = new ArrayList<>(app.getDatabaseAccess().getAllClients());
			sortByAccessDate(loaded);
			// The shared lists are only changed inside this posted block on the handler's thread,
			// where the adapter also reads them.
			handler.post(new Runnable() {
				@Override
				public void run() {
					allClients.clear();
					allClients.addAll(loaded);
					backupClients.clear();
					for (int i = 0; i < allClients.size(); i++) {
						backupClients.add(allClients.get(i));
					}
					// Message 1 makes handleMessage call updateList and reset the visibility,
					// refresh and loading state.
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			});
		}
	};

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
            // The dp_70 dimension converted to pixels gives the width of the swipe button.
            int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

            SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
                    .k(R.color.red)
                    .n(getResources().getString(R.string.delete))
                    .o(Color.WHITE)
                    .p(width)
                    .m(-1);
            // Only the right-hand menu gets an item; the left menu stays empty.
            rightMenu.addMenuItem(deleteItem);
        }
    };

    private SwipeMenuItemClickListener swipeDeleteListener = new SwipeMenuItemClickListener() {
        @Override
        public void c(SwipeMenuBridge menuBridge, int menuPosition) {
            menuBridge.a();
            menuBridge.b();
            menuBridge.c();
            // Soft delete: the record is flagged, stamped with the current time and marked for
            // sync rather than removed from the database, then saved and uploaded.
            displayedClients.get(menuPosition).setIsDelete(1);
            displayedClients.get(menuPosition).setAccessDate(AppUtils.formatDate(new Date()));
            displayedClients.get(menuPosition).setSyncStatus(1);
            displayedClients.get(menuPosition).setUpdataTag(1);
            app.getDatabaseAccess().updateClient(displayedClients.get(menuPosition));
            SyncManager.uploadClient(displayedClients.get(menuPosition),
                    app);
            // Removes by object, so the client fetched at menuPosition must still be at that index
            // when this runs; the flags above are all set on that same object first.
            displayedClients.remove(displayedClients.get(menuPosition));
            indexBar.setmSourceDatas(displayedClients).invalidate();
            adapter.notifyDataSetChanged();
            // Toggles the list and the empty background directly here instead of reloading through
            // the handler.
            if (displayedClients.size() > 0) {
                clientsList.setVisibility(View.VISIBLE);
                emptyBackground.setVisibility(View.GONE);
            } else {
                clientsList.setVisibility(View.GONE);
                emptyBackground.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Inflated with attachToRoot false so the RecyclerView only supplies layout parameters; the
     * adapter takes the view as its empty view.
     */
    private View createEmptyView(Context context, RecyclerView recyclerView) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.food_null, recyclerView, false);
        return emptyView;
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swrl);
        refreshLayout.setColorSchemeColors(Color.GREEN);
        refreshLayout.setOnRefreshListener(this);
        openClientsButton = rootView.findViewById(R.id.open_clients);
        addButton = rootView.findViewById(R.id.clients_add);
        titleView = rootView.findViewById(R.id.clients_title);
        titleView.setTypeface(app.getTitleTypeface());
        searchButton = rootView.findViewById(R.id.clients_imagesearch);
        backButton = rootView.findViewById(R.id.clients_imageback);
        searchEdit = rootView.findViewById(R.id.clients_edittextsearch);
        cancelButton = rootView.findViewById(R.id.clients_cancel);
        emptyBackground = rootView.findViewById(R.id.clientfragemnt_backgroud);
        clientsList = rootView.findViewById(R.id.clients_listview);
        // Created once here and attached to the list in the first updateList call, together with
        // the index bar.
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        indexBar = rootView.findViewById(R.id.indexBar);
        sideBarHint = rootView.findViewById(R.id.tvSideBarHint);
        indexBar.setmPressedShowTextView(sideBarHint);

        openClientsButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // On every scroll state change the adapter's open menu is set to null.
        clientsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                adapter.setOpenMenu(null);
            }
        });
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, as after the cancel button or exitSearch, restores every client from
                // backupClients and hides the cancel button.
                if (TextUtils.isEmpty(s)) {
                    cancelButton.setVisibility(View.INVISIBLE);
                    displayedClients.clear();
                    for (int i = 0; i < backupClients.size(); i++) {
                        displayedClients.add(backupClients.get(i));
                    }
                    // The adapter is created only by the first updateList, so text typed before
                    // the first load finishes filters the list without redrawing.
                    if (adapter != null) {
                        indexBar.setmSourceDatas(displayedClients).invalidate();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    displayedClients.clear();
                    for (int i = 0; i < backupClients.size(); i++) {
                        // Case-insensitive substring match on company or contact name; a null
                        // client is skipped and a null field just fails its own check. Example:
                        // typing "ac" keeps a client whose company is "Acme", since both sides are
                        // lowercased to "acme" and "ac".
                        if (backupClients.get(i) != null && ((backupClients.get(i)
                                .getCompany()!= null &&
                                backupClients.get(i).getCompany()
                                        .toLowerCase().contains(s.toString().toLowerCase())) ||
                                (backupClients.get(i).getContactName() != null &&
                                        backupClients.get(i).getContactName().toLowerCase().
                                                contains(s.toString().toLowerCase())))) {
                            displayedClients.add(backupClients.get(i));
                        }
                    }
                    if (adapter != null) {
                        indexBar.setmSourceDatas(displayedClients).invalidate();
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Returns true when the caller may go ahead right away. A stored transactionsType of 0 allows
     * it directly; any other value, including the default 3 when the key is absent, goes to
     * AppUtils.checkPaidFeature with the current client count and the callback to run later.
     */
    private boolean showPayDialogIfNeeded(ArrayList<ClientDao> tempList, int j, final AccessCallback action) {
        boolean result = false;
        int isDialong = prefs.getInt("transactionsType", 3);
        AppLog.logDebug("isDialong:" + isDialong);
        if (isDialong == 0) {
            result = true;
        } else {
            result = AppUtils.checkPaidFeature(app, activity, isDialong, true, tempList.size(), 0, "PAY08_F", "_1ST_ADD_CLIENTS", j, action);
        }
        return result;
    }

    private void updateList() {
        // Refilled in place from allClients, so any active filter is dropped here; handleMessage
        // reapplies it afterwards by resetting the search text.
        displayedClients.clear();
        displayedClients.addAll(allClients);
        if (adapter == null) {
            // The adapter is created once, on the first load after the view exists; it receives
            // the list's width as measured at that moment.
            adapter = new ClientsAdapter2<ClientDao>(activity, prefs, displayedClients, clientsList.getWidth());
            clientsList.setAdapter(adapter);
            adapter.setSwipeEnabled(true);
            suspensionDecoration = new SuspensionDecoration(activity, displayedClients);
            clientsList.addItemDecoration(suspensionDecoration);
            clientsList.setLayoutManager(layoutManager);
            // The decoration, the index bar and the adapter all read the same displayedClients
            // list, so the later in-place edits reach each of them.
            suspensionDecoration.setmDatas(displayedClients);
            adapter.setOnClickListener(new SlidingMenu.OnItemActionListener() {
                @Override
                public void onDeleteClick(RecyclerView.ViewHolder viewHolder) {
                    // Every displayedClients.get(position) below must run before
                    // displayedClients.remove(position); after removal that index points to the
                    // next client.
                    int position = viewHolder.getLayoutPosition();
                    displayedClients.get(position).setIsDelete(1);
                    displayedClients.get(position).setAccessDate(AppUtils.formatDate(new Date()));
                    displayedClients.get(position).setSyncStatus(1);
                    displayedClients.get(position).setUpdataTag(1);
                    app.getDatabaseAccess().updateClient(displayedClients.get(position));
                    SyncManager.uploadClient(displayedClients.get(position),
                            app);
                    // backupClients is trimmed by object equality so that clearing the search does
                    // not show the deleted client again.
                    if (backupClients.size() > 0) {
                        backupClients.remove(displayedClients.get(position));
                    }
                    displayedClients.remove(position);
                    indexBar.setmSourceDatas(displayedClients).invalidate();
                    adapter.notifyDataSetChanged();
                    // When the last visible client is deleted outside search, message 0 reloads,
                    // and that load's message 1 switches to the empty background.
                    if (!isSearching && displayedClients.size() == 0) {
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                    if (AppUtils.isClickAllowed()) {
                        Intent intent = new Intent(activity, ClientsDetailsActivity.class);
                        // The whole client object is passed as a Serializable extra under the key
                        // "POSITION".
                        intent.putExtra("POSITION", (Serializable) displayedClients.get(viewHolder.getAdapterPosition()));
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new ClientsAdapter2.ItemLongClickListener() {
                @Override
                public void onItemLongClick(View v, final int position) {
                    if (!isSearching) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The index of each label is the value of which in the switch below: 0
                        // opens details, 1 deletes.
                        String[] items = {activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)};
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        if (AppUtils.isClickAllowed()) {
                                            Intent intent = new Intent(activity, ClientsDetailsActivity.class);
                                            intent.putExtra("POSITION", (Serializable) displayedClients.get(position));
                                            startActivity(intent);
                                            dialog.dismiss();
                                            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                                        }

                                        break;
                                    case 1:
                                        // Same soft-delete flags and timestamp as the slide
                                        // delete, set before the client is taken out of either
                                        // list.
                                        displayedClients.get(position).setIsDelete(1);
                                        displayedClients.get(position).setAccessDate(AppUtils.formatDate
                                                (new Date()));
                                        displayedClients.get(position).setSyncStatus(1);
                                        displayedClients.get(position).setUpdataTag(1);
                                        app.getDatabaseAccess().updateClient(displayedClients.get(position));
                                        // This delete path updates the database but does not call
                                        // SyncManager.syncClient, unlike the swipe and slide
                                        // deletes.
                                        if (backupClients.size() > 0) {
                                            backupClients.remove(displayedClients.get(position));
                                        }
                                        displayedClients.remove(position);
                                        indexBar.setmSourceDatas(displayedClients).invalidate();
                                        adapter.notifyDataSetChanged();
                                        if (!isSearching && displayedClients.size() == 0) {
                                            handler.sendEmptyMessage(0);
                                        }
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });

                        Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });
            // The index bar is told not to compute a real index and is linked to the same layout
            // manager so touching a letter can scroll the list.
            indexBar.setNeedRealIndex(false).setmLayoutManager(layoutManager).setmSourceDatas(displayedClients).invalidate();
            adapter.setEmptyView(createEmptyView(activity, clientsList));
        } else {
            // Swipe stays off while search is open; otherwise each reload turns it back on after
            // search disabled it.
            if (!isSearching) {
                adapter.setSwipeEnabled(true);
            }
            indexBar.setmSourceDatas(displayedClients).invalidate();
            adapter.notifyDataSetChanged();
        }
    }

    // Newest access date first
    private void sortByAccessDate(ArrayList<ClientDao> clientDaos) {
        // Compares parsed access dates by their millisecond difference. Example: if o1 is a day
        // older than o2, t1 is -86400000, so 1 is returned and o1 sorts after o2.
        Collections.sort(clientDaos, new Comparator<ClientDao>() {
            @Override
            public int compare(ClientDao o1, ClientDao o2) {
                String accessdate1 = o1.getAccessDate();
                String accessdate2 = o2.getAccessDate();
                Long t1 = AppUtils.parseDate(accessdate1).getTime() - AppUtils.parseDate(accessdate2).getTime();
                if (t1 < 0) {
                    return 1;
                } else if ((t1) == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message codes: 0 starts a reload, 1 shows freshly loaded data, 101 only stops the
        // refresh spinner, and 103 reloads with the loading dialog.
        switch (msg.what) {
            case 0:
                loadData();
                break;
            case 1:
                updateList();
                addButton.setVisibility(View.VISIBLE);

                if (displayedClients.size() > 0) {
                    clientsList.setVisibility(View.VISIBLE);
                    indexBar.setVisibility(View.VISIBLE);
                    emptyBackground.setVisibility(View.GONE);
                    // After a pull-to-refresh, the list jumps back to the top so the newest
                    // clients are in view.
                    if (refreshLayout.isRefreshing()) {
                        clientsList.scrollToPosition(0);
                    }
                    // With a non-empty list the loading dialog is closed after 500 ms; with an
                    // empty list it closes at once.
                    new android.os.Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 500);
                } else {
                    indexBar.setVisibility(View.GONE);
                    clientsList.setVisibility(View.GONE);
                    emptyBackground.setVisibility(View.VISIBLE);
                    dismissProgress();
                }
                // Setting the search box to its own text fires onTextChanged again, which
                // reapplies the current filter over the freshly copied full list; the cursor is
                // then moved to the end.
                if (searchEdit.getVisibility() == View.VISIBLE) {
                    searchEdit.setText(searchEdit.getText()
                            .toString());
                    searchEdit.setSelection(searchEdit
                            .getText().toString()
                            .length());
                    addButton.setVisibility(View.GONE);
                    indexBar.setVisibility(View.GONE);
                }

                // Clearing the flag here reopens loadData for the next call, and the spinner stops
                // whether or not any clients were found.
                isLoading = false;
                refreshLayout.setRefreshing(false);
                break;
            case 101:
                refreshLayout.setRefreshing(false);
                break;
            case 103:
                pendingLoad = true;
                loadData();
                break;
        }
        return false;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.open_clients:
                // Toggles the left drawer of the layout taken from Main_Activity in onCreate.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.clients_add:
                if (AppUtils.isClickAllowed()) {
                    // The same start code is passed as a callback for the paid-feature check and
                    // also run directly when the check returns true.
                    boolean result = showPayDialogIfNeeded(allClients, 0, new AccessCallback() {
                        @Override
                        public void onAction() {
                            startActivity(new Intent(activity, NewClientsActivity.class));
                            activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                        }
                    });
                    if (result) {
                        startActivity(new Intent(activity, NewClientsActivity.class));
                        activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                    }

                }

                break;
            case R.id.clients_imageback:
                // exitSearch clears the text and sends message 0; the index bar, pull-to-refresh
                // and searchMode are restored here since exitSearch does not touch them.
                exitSearch();
                indexBar.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(true);
                searchMode = false;
                break;
            case R.id.clients_imagesearch:
                // Entering search hides the title bar buttons and index bar, disables swipe and
                // pull-to-refresh, and locks the drawer closed until exitSearch unlocks it.
                isSearching = true;
                backButton.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                openClientsButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                indexBar.setVisibility(View.GONE);
                searchEdit.requestFocus();
                DialogUtils.showKeyboard(searchEdit);
                if (adapter != null) {
                    adapter.setSwipeEnabled(false);
                    adapter.notifyDataSetChanged();
                }
                refreshLayout.setEnabled(false);
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

                searchMode = true;
                break;
            case R.id.clients_cancel:
                // Clearing the text goes through the TextWatcher's empty branch, which restores
                // the full list.
                searchEdit.setText("");
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this.getActivity();
        app = (MyApplication) activity.getApplication();
        // Read from a static field of Main_Activity at creation; the search paths check it for
        // null before use.
        drawerLayout = Main_Activity.drawerLayout;
        // Publishes this fragment's handler to the application so other code can send it messages;
        // onDestroy sets it back to null.
        app.setClientsTabHandler(handler);
        app.setCurrentActivity(activity);
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Makes the first load after creation show the loading dialog.
        pendingLoad = true;

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // the fragment framework attaches the returned view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_clients, null);
        initViews();
        // A clickable root consumes taps on empty areas instead of letting them reach views behind
        // the fragment.
        rootView.setClickable(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so the application no longer holds a route to this destroyed
        // fragment.
        app.setClientsTabHandler(null);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // Sync runs only when the application reports its upload finished and search is closed;
        // otherwise the spinner is stopped right away.
        if (app.isUploadComplete() && !searchMode) {
            AppLog.logInfo("onRefresh");
            // The sync is given this fragment's handler, so later messages from it arrive in
            // handleMessage.
            SyncManager.startSyncWithHandler(handler, 0, prefs, app);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; loadData itself returns early unless the clients page is
        // selected and no load is running.
        loadData();
    }

    /**
     * Does nothing until both the views and the adapter exist, that is, until the first load has
     * finished.
     */
    public void refreshIndexBar() {
        if (indexBar != null && adapter != null) {
            indexBar.setmSourceDatas(displayedClients).invalidate();
            adapter.notifyDataSetChanged();
        }
    }

    public void exitSearch() {
        isSearching = false;
        // Emptying the text triggers the TextWatcher, which restores the full list before message
        // 0 reloads from the database.
        searchEdit.setText("");
        DialogUtils.hideKeyboard(activity, searchEdit);
        backButton.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        addButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        openClientsButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        handler.sendEmptyMessage(0);

    }



	public void dismissProgress() {
		// Safe to call before any dialog was created or after it was already closed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	// Loads clients in the background only while the clients page (index 4) is selected
	public  void loadData() {
		// The selected page index is read from preferences, defaulting to 0 when unset.
		int selPageIndex = prefs.getInt("currentFragmentIndex", 0);
		if (selPageIndex != 4) {
			return;
		}
		if (isLoading) {
			return;
		}
		isLoading = true;
		// Only the first load after creation, or one started by message 103, shows the loading
		// dialog.
		if (pendingLoad) {
			pendingLoad = false;
			showProgress("",  activity.getResources().getString(R.string.textview_loading));
		}
		// A new thread is started on each call; isLoading above keeps at most one running through
		// this method.
		Thread loadThread = new Thread(loadRunnable);
		loadThread.start();
	}

	public void showProgress(String title, String message) {
		// The first call creates and shows an indeterminate, non-cancelable dialog; later calls
		// reuse it, updating the text only if it is still showing, then show it again.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title, message, true,
					false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

}
