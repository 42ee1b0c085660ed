/*
 * Shows the purchase orders of one account in an all list, four status lists (issued, approved,
 * pending, withdrawn) and a trash list, and lets the user open, trash, recover, purge or search
 * them. loadIfVisible starts a worker thread that reads the database in loadData and posts the
 * results to the handler. There the shared lists are replaced, sorted newest first and split by
 * status, and message 1 then makes updateViews and changeTab copy the chosen source list into the
 * display list its adapter renders. Every change to an order goes through markItemDeleted,
 * markItemPurged or markItemRecovered. These write the database and collect the order in
 * changedItems, and SyncManager then uploads it; several such actions reload afterwards. The
 * preference purchaseorders_trash_folder picks between the normal folder and the trash, and
 * currentTab picks which list, adapter and display copy each click, swipe, search and paging
 * handler works on.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AccessCallback;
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
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.obrevio.tinyinvoice.activity.EditInvoiceActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter1;
import com.obrevio.tinyinvoice.dao.ClientDao;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * The swipe-menu callbacks implemented here serve the five non-trash lists, while the trash list
 * gets its own anonymous listeners in initTrashListView; the AbsListView scroll methods page the
 * adapter of currentTab the same way the RecyclerView listeners do.
 */
public class PurchaseOrdersFragment extends Fragment implements View.OnClickListener, Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener, SwipeMenuCreator, SwipeItemClickListener, SwipeMenuItemClickListener, SwipeItemLongClickListener, AbsListView.OnScrollListener {
	/**
	 * Shared preferences file tinyinvoice, opened in onCreate; read for the trash-folder flag, the
	 * current fragment index and settings, and written through prefsEditor before an editor
	 * activity starts.
	 */
	private SharedPreferences prefs;
	/**
	 * Set by onScroll when the last row of an AbsListView comes into view, and cleared once
	 * onScrollStateChanged has grown the page.
	 */
	private boolean scrolledToEnd;
	private SharedPreferences.Editor prefsEditor;
	private FragmentActivity activity;
	private View rootView;
	private RelativeLayout titleBar;
	/**
	 * Refreshed from getInvoicesByType on every load whatever the trash flag is, unlike
	 * loadedInvoices.
	 */
	private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();     // every purchase order, used for recalculating totals
	/**
	 * Holds trashed orders when purchaseorders_trash_folder is 1, otherwise the normal ones;
	 * sorted newest first in place after each load and used as the source of tab 0 and tab 5.
	 */
	private ArrayList<InvoiceDao> loadedInvoices = new ArrayList<>();     // purchase orders of the current folder
	private ArrayList<InvoiceDao> allDisplay = new ArrayList<>();		// shown in the "all" list
	private ArrayList<InvoiceDao> sortedInvoices = new ArrayList<>();  // sorted copy, search source of the "all" list
	private ArrayList<InvoiceDao> issuedFiltered  =  new ArrayList<>();  // issued orders, search source
	public  SwipeRefreshLayout refreshLayout;
	/**
	 * Adapters are created lazily in changeTab on the first visit to their tab and keep a
	 * reference to their display list, so later updates refill that same list in place and then
	 * notify.
	 */
	private EstimatesAdapter1 listAdapter;
	private EstimatesAdapter1 issuedAdapter;
	private EstimatesAdapter1 approvedAdapter;
	private EstimatesAdapter1 pendingAdapter;
	private EstimatesAdapter1 withdrawnAdapter;
	private EstimatesAdapter1 trashAdapter;
	private ArrayList<InvoiceDao> approvedFiltered = new ArrayList<>();// approved orders, search source
	private ArrayList<InvoiceDao> pendingFiltered = new ArrayList<>();// pending orders, search source
	private ArrayList<InvoiceDao> withdrawnFiltered = new ArrayList<>();// withdrawn orders, search source
	/**
	 * Per-status lists rebuilt by the filter methods after every load; changeTab copies them into
	 * the matching display list.
	 */
	private ArrayList<InvoiceDao> issuedList = new ArrayList<>();
	private ArrayList<InvoiceDao> approvedList = new ArrayList<>(); 
	private ArrayList<InvoiceDao> pendingList = new ArrayList<>();
	private  ArrayList<InvoiceDao> withdrawnList = new ArrayList<>();
	/**
	 * Display lists are the exact lists handed to the adapters; swipe and click positions index
	 * into them, so removing an entry has to be followed by a notify call on the same adapter.
	 */
	private ArrayList<InvoiceDao> issuedDisplay = new ArrayList<>();
	private ArrayList<InvoiceDao> approvedDisplay = new ArrayList<>();
	private ArrayList<InvoiceDao> pendingDisplay = new ArrayList<>();
	private ArrayList<InvoiceDao> withdrawnDisplay = new ArrayList<>();
	private ArrayList<InvoiceDao> trashDisplay = new ArrayList<>();
	private HashMap<String, ClientDao> clientMap = new HashMap<>();// clients by id
	
	/**
	 * Set in loadIfVisible and cleared only when message 1 is handled, so any load request made in
	 * between is dropped.
	 */
	public boolean loading = false;// a load is running
	/**
	 * Created on first use by showProgressDialog and reused afterwards.
	 */
	ProgressDialog progressDialog;
	/**
	 * Built with this fragment as callback, so handleMessage and the runnable posted by loadData
	 * run on the looper of the thread that constructed the fragment; onCreate also registers it
	 * with the application.
	 */
	private Handler handler = new Handler(this);
	private ImageView emptyBackground;// shown when the list is empty
	private ArrayList<ListView> listViews  = new ArrayList<>();
	private int currentTab = 0; // 0 all, 1-4 status tabs, 5 trash
	public boolean needsReload = false; // when true the next load shows a progress dialog
	private DrawerLayout drawerLayout;
	private ImageView menuButton;
	private ImageView searchIcon;
	private ImageView cancelIcon;
	private EditText searchEdit;
	private ImageView backIcon;
	private TextView clearButton;
	private SwipeMenuRecyclerView allListView;
	private SwipeMenuRecyclerView issuedListView;
	private SwipeMenuRecyclerView approvedListView;
	private SwipeMenuRecyclerView pendingListView;
	private SwipeMenuRecyclerView withdrawnListView;
	private SwipeMenuRecyclerView trashListView;
	private ImageView addButton;
	private RelativeLayout editLayout;
	private LinearLayout editBar;
	private TextView countText;
	private TextView editText;
	private TextView moveButton;
	private TextView paidButton;
	private TextView deleteButton;
	private TextView cancelEditButton;
	private TextView recoverButton;
	private LinearLayout titleLayout;
	private TextView titleText;
	private MyApplication app;
	
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private LinearLayout tab3Layout;
	private LinearLayout tab4Layout;
	private TextView tab1Text;
	private TextView tab2Text;
	private TextView tab3Text;
	private TextView tab4Text;
	private TextView tab1View;
	private TextView tab2View;
	private TextView tab3View;
	private TextView tab4View;
	/**
	 * Static, so the value is shared by every instance of this fragment; true while the search bar
	 * is open, it blocks the long-press dialog and keeps swipe menus off when tab 0 is rebuilt.
	 */
	public static boolean searching = false;
	private LinearLayout searchBar;
	/**
	 * Also makes onRefresh stop the spinner instead of syncing.
	 */
	private boolean searchActive = false;// search bar is open
	/**
	 * True while rows are being checked for a batch delete or recover; row taps on tab 0 or 5 then
	 * toggle selection instead of opening the editor.
	 */
	private boolean editMode = false;
	/**
	 * Orders checked in edit mode, in tap order; cleared each time edit mode starts.
	 */
	private ArrayList<InvoiceDao> selectedItems = new ArrayList<>();
	/**
	 * Reassigned for each list in initListView and initTrashListView, so after initViews it refers
	 * to the trash list's manager.
	 */
	protected RecyclerViewNoBugLinearLayoutManager layoutManager;
	private DatabaseAccess database;
	/**
	 * Scratch lists for child records of purged orders, cleared before each purge and handed to
	 * SyncManager.uploadDeletedInvoices.
	 */
	private ArrayList<ItemsDao> itemsToDelete = new ArrayList<>();
	private ArrayList<LogsDao> logsToDelete = new ArrayList<>();
	private ArrayList<PayHistoryDao> payHistoryToDelete = new ArrayList<>();
	/**
	 * Scratch list the three mark methods append to; callers clear it first so only the orders of
	 * one action are uploaded.
	 */
	private ArrayList<InvoiceDao> changedItems = new ArrayList<>();
	/**
	 * Holds countUserInvoices() from the last load and is passed as the limit value when the add
	 * button is pressed.
	 */
	private int accountId = 0;
	/**
	 * Mirrors the trash-folder preference as of the last updateViews; deleteSelected uses it to
	 * choose between purging and trashing.
	 */
	private boolean inTrash = false;


	/**
	 * Binds every view, wires the click listeners and sets up the six lists; it uses activity, app
	 * and prefs, so onCreate has to have run first.
	 */
	@SuppressLint({"InlinedApi", "DefaultLocale"})
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(this);

		allListView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view1);
		issuedListView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view2);
		approvedListView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view3);
		pendingListView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view4);
		withdrawnListView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view5);
		trashListView = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view6);
		menuButton = (ImageView) rootView.findViewById(R.id.open_invoices);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.invoices_titlelayout);
		titleText = (TextView) rootView.findViewById(R.id.invoices_title);
		titleText.setTypeface(app.getTitleTypeface());
		titleText.setText(activity.getResources().getString(R.string.purchase_orders));
		searchBar = (LinearLayout) rootView.findViewById(R.id.rl_search);
		titleBar = (RelativeLayout) rootView.findViewById(R.id.invoice_rl);
		cancelIcon = (ImageView) rootView.findViewById(R.id.invoice_cancel);
		backIcon = (ImageView) rootView.findViewById(R.id.invoice_imageback);
		searchEdit = (EditText) rootView.findViewById(R.id.invoice_edittextsearch);
		searchIcon = (ImageView) rootView.findViewById(R.id.invoice_imagesearch);
		clearButton = (TextView) rootView.findViewById(R.id.invoice_clear);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		editLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invoice_edit);
		countText = (TextView) rootView.findViewById(R.id.invoice_counts);
		editText = (TextView) rootView.findViewById(R.id.invoices_edit);
		editBar = (LinearLayout) rootView.findViewById(R.id.fragment_edit);
		moveButton = (TextView) rootView.findViewById(R.id.edit_move);
		recoverButton = (TextView) rootView.findViewById(R.id.edit_recover);
		paidButton = (TextView) rootView.findViewById(R.id.edit_paid);
		deleteButton = (TextView) rootView.findViewById(R.id.edit_delete);
		cancelEditButton = (TextView) rootView.findViewById(R.id.edit_cancel);
		editText.setOnClickListener(this);
		cancelEditButton.setOnClickListener(this);
		recoverButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		emptyBackground = (ImageView) rootView.findViewById(R.id.fragment_invoiceback_layout);

		tab1Layout = (LinearLayout) rootView.findViewById(R.id.invoicefragment_tab1layout);
		tab1Text = (TextView) rootView.findViewById(R.id.invoicefragment_tab1text);
		tab1View = (TextView) rootView.findViewById(R.id.invoicefragment_tab1view);
		tab2Layout = (LinearLayout) rootView.findViewById(R.id.invoicefragment_tab2layout);
		tab2Text = (TextView) rootView.findViewById(R.id.invoicefragment_tab2text);
		tab2View = (TextView) rootView.findViewById(R.id.invoicefragment_tab2view);
		tab3Layout = (LinearLayout) rootView.findViewById(R.id.invoicefragment_tab3layout);
		tab3Text = (TextView) rootView.findViewById(R.id.invoicefragment_tab3text);
		tab3View = (TextView) rootView.findViewById(R.id.invoicefragment_tab3view);
		tab4Layout = (LinearLayout) rootView.findViewById(R.id.invoicefragment_tab4layout);
		tab4Text = (TextView) rootView.findViewById(R.id.invoicefragment_tab4text);
		tab4View = (TextView) rootView.findViewById(R.id.invoicefragment_tab4view);
		searchEdit.setHint(getResources().getString(R.string.search_purchase));
		tab1Text.setText(getResources().getString(R.string.issued));
		tab2Text.setText(getResources().getString(R.string.approved));
		tab3Text.setText(getResources().getString(R.string.pending));
		tab4Text.setText(getResources().getString(R.string.withdrawn));
		tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
		tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
		tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
		tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
		addButton = (ImageView) rootView.findViewById(R.id.invoices_add);
		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);
		tab4Layout.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		addButton.setOnClickListener(this);
		cancelIcon.setOnClickListener(this);
		searchIcon.setOnClickListener(this);

		// initListView also assigns currentTab, so the all list is set up last to leave currentTab
		// at 0.
		initListView(issuedListView, 1);
		initListView(approvedListView, 2);
		initListView(pendingListView, 3);
		initListView(withdrawnListView, 4);
		initListView(allListView, 0);
		// Only the all list gets this footer, inflated against it without being attached.
		View footer = getLayoutInflater().inflate(R.layout.food_null, allListView, false);
		allListView.b(footer);
		initTrashListView();

		// Typing filters the current tab live and an empty query restores the full search source;
		// tab 5 has no case in either switch, so the trash list is never filtered.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// The setText("") calls in changeTab, the tab buttons and the cancel icon also
				// arrive here and refill the display list from its search source.
				if (TextUtils.isEmpty(text)) {
					cancelIcon.setVisibility(View.GONE);
					switch (currentTab) {
						case 0:
							restoreList(allDisplay, sortedInvoices, listAdapter);
							break;
						case 1:
							restoreList(issuedDisplay, issuedFiltered, issuedAdapter);
							break;
						case 2:
							restoreList(approvedDisplay, approvedFiltered, approvedAdapter);
							break;
						case 3:
							restoreList(pendingDisplay, pendingFiltered, pendingAdapter);
							break;
						case 4:
							restoreList(withdrawnDisplay, withdrawnFiltered, withdrawnAdapter);
							break;
						default:
							break;
					}
				} else {
					cancelIcon.setVisibility(View.VISIBLE);
					switch (currentTab) {
						case 0:
							// Filtering always reads the sorted or status source and rewrites the
							// display list, so each new query starts from the whole list rather
							// than from the last result.
							filterList(allDisplay, sortedInvoices, clientMap, listAdapter, text);
							break;
						case 1:
							filterList(issuedDisplay, issuedFiltered, clientMap, issuedAdapter, text);
							break;
						case 2:
							filterList(approvedDisplay, approvedFiltered, clientMap, approvedAdapter, text);
							break;
						case 3:
							filterList(pendingDisplay, pendingFiltered, clientMap, pendingAdapter, text);
							break;
						case 4:
							filterList(withdrawnDisplay, withdrawnFiltered, clientMap, withdrawnAdapter, text);
							break;
						default:
							break;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
		});
	}

	/**
	 * Sorts the given list newest first by parsed create date, then rebuilds sortedInvoices as a
	 * copy of loadedInvoices; since the only caller passes loadedInvoices, the copy comes out in
	 * the same order.
	 */
	private void sortByCreateDate(ArrayList<InvoiceDao> invoices) {
		
		Collections.sort(invoices, new Comparator<InvoiceDao>() {
			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceDao lhs, InvoiceDao rhs) {

				long lDate = (AppUtils.parseDate(lhs.getCreateDate()))
						.getTime();
				long rDate = (AppUtils.parseDate(rhs.getCreateDate()))
						.getTime();

				Long lDates = new Long(lDate);
				Long rDates = new Long(rDate);

				// Comparing rhs with lhs gives descending order: for lhs at 2 ms and rhs at 5 ms
				// the result is positive, so the later order is placed first.
				return rDates.compareTo(lDates);

			}
		});

		// The copy is taken after the sort so the search source of tab 0 matches the order on
		// screen.
		sortedInvoices.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			sortedInvoices.add(loadedInvoices.get(i));

		}
	}

	/**
	 * Leaves batch-selection mode and resets the count line to the size of the given display list;
	 * the adapter is null if its tab was never shown. Check marks and selectedItems are left as
	 * they are, because entering edit mode resets them.
	 */
	private void exitEditMode(EstimatesAdapter1 adapter, ArrayList<InvoiceDao> displayList) {
		editMode = false;
		editBar.setVisibility(View.GONE);
		editText.setText(activity.getResources().getString(R.string.edit));
		refreshLayout.setEnabled(true);
		if (adapter != null) {
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
		}
		countText.setText(displayList.size() + " " + activity.getResources().getString(R.string.purchase_orders));
	}

	/**
	 * Acts on the orders checked in edit mode. In the trash folder they are purged along with
	 * their files and linked pay-history and log records; elsewhere they are moved to the trash.
	 * Both paths upload selectedItems and then reload, and an empty selection does nothing.
	 */
	private void deleteSelected() {
		if (selectedItems.size() > 0) {
			if (inTrash) {
				payHistoryToDelete.clear();
				itemsToDelete.clear();
				logsToDelete.clear();
				for (int i = 0; i < selectedItems.size(); i++) {
					// Each non-null image path and the signature path names a file on disk, and
					// the file is removed before the record is marked.
					if (selectedItems.get(i).getInvoiceImage0() != null) {
						AppUtils.deleteFile(new File(selectedItems.get(i).getInvoiceImage0()));
					}
					if (selectedItems.get(i).getInvoiceImage1() != null) {
						AppUtils.deleteFile(new File(selectedItems.get(i).getInvoiceImage1()));
					}
					if (selectedItems.get(i).getInvoiceImage2() != null) {
						AppUtils.deleteFile(new File(selectedItems.get(i).getInvoiceImage2()));
					}
					if (selectedItems.get(i).getInvoiceImage3() != null) {
						AppUtils.deleteFile(new File(selectedItems.get(i).getInvoiceImage3()));
					}
					if (selectedItems.get(i).getInvoiceSign() != null) {
						AppUtils.deleteFile(new File(selectedItems.get(i).getInvoiceSign()));
					}

					// Ids are stored comma-separated, so "p1,p2" gives two pay-history records,
					// while a null or empty string gives none.
					String str = selectedItems.get(i).getHasPayHistorys();
					String invoiceid = selectedItems.get(i).getHasLogs();
					markItemPurged(selectedItems, i);
					String[] s = (str == null || "".equals(str)) ? new String[0] : str.split(",");

					for (int index = 0; index < s.length; index++) {
						// A bare record with only the id, sync status 1, access time and update
						// tag 1 is written, the same marking markItemPurged gives the order
						// itself.
						PayHistoryDao temp = new PayHistoryDao();
						temp.setPayHistoryID(s[index]);
						temp.setSyncStatus(1);
						temp.setAccessDate(AppUtils.formatDate(new Date()));
						temp.setUpdataTag(1);
						database.updatePayHistory(temp);
						payHistoryToDelete.add(temp);
					}
					if (invoiceid==null||"".equals(invoiceid)) {

					}else {
						String[] s1 = invoiceid.split(",");
						for (int index1 = 0; index1 < s1.length; index1++) {
							LogsDao temp = new LogsDao();
							temp.setLogsID(s1[index1]);
							temp.setSyncStatus(1);
							temp.setAccessDate(AppUtils.formatDate(new Date()));
							temp.setUpdataTag(1);
							database.updateLog(temp);
							logsToDelete.add(temp);
						}
					}
					database.updateInvoice(selectedItems.get(i));
				}
				// Uploads selectedItems together with the child records gathered across all
				// selected orders.
				SyncManager.uploadDeletedInvoices(prefs, selectedItems, payHistoryToDelete, itemsToDelete, logsToDelete, app);
			} else {
				// Outside the trash each order gets sync status 2 through markItemDeleted, which
				// moves it into the trash folder.
				for (int i = 0; i < selectedItems.size(); i++) {
					markItemDeleted(selectedItems, i);
				}
				SyncManager.uploadInvoices(prefs, selectedItems, app);
			}
			loadIfVisible();

		}
	}

	/**
	 * Hands the limit check for adding a purchase order to AppUtils with fixed keys and the given
	 * count; onClick uses the boolean result to decide whether the editor opens at once.
	 */
	private boolean canAddPurchaseOrder(int limitValue, int requestCode, AccessCallback callback) {
		return AppUtils.checkPurchaseLimit(app, activity, limitValue, true, "PAY08_D", "_1ST_ADD_PURCHASEORDERS",
				requestCode, callback);
	}

	/**
	 * Returns each checked order to the normal folder with sync status 0 and an empty folder id,
	 * uploads them and reloads; an empty selection does nothing.
	 */
	private void recoverSelected() {
		if (selectedItems.size() > 0) {
			for (int i = 0; i < selectedItems.size(); i++) {
				markItemRecovered(selectedItems, i);
			}
			SyncManager.uploadInvoices(prefs, selectedItems, app);
			loadIfVisible();
		}
	}

	/**
	 * Rebuilds the display list for whatever tab updateViews left in currentTab.
	 */
	private void showCurrentTab() {
		changeTab(currentTab);
	}

	/**
	 * Runs on the handler after each load. It resets edit mode, switches the toolbar between trash
	 * and normal folder according to the preference, and then rebuilds the current tab. A
	 * preference value other than 0 or 1 skips both branches and only resets the toolbar.
	 */
	private void updateViews() {
		editLayout.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		editBar.setVisibility(View.GONE);
		editMode = false;
		if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
			clearButton.setVisibility(View.VISIBLE);
			searchIcon.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			titleText.setText(activity.getResources().getString(R.string.trash));
			inTrash = true;
			searching = false;
			// Tab 5 is the trash list; inside the trash only delete and recover are offered, and
			// search and add are hidden.
			currentTab = 5;
			recoverButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			moveButton.setVisibility(View.GONE);
			paidButton.setVisibility(View.GONE);
		} else if (prefs.getInt("purchaseorders_trash_folder", 0) == 0) {
			clearButton.setVisibility(View.GONE);
			searchIcon.setVisibility(View.VISIBLE);
			titleText.setText(activity.getResources().getString(R.string.purchase_orders));
			inTrash = false;
			recoverButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			moveButton.setVisibility(View.GONE);
			paidButton.setVisibility(View.GONE);
			// Leaving the trash drops back to the all tab, since tab 5 is only used inside the
			// trash.
			if (currentTab == 5) {
				currentTab = 0;
			}
			// While a search is running the search bar stays in place of the title bar.
			if (!searching) {
				titleBar.setVisibility(View.VISIBLE);
				searchBar.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
			}
		}
		showCurrentTab();
		// With the search bar open, the edit row and the add button stay hidden.
		if (searchBar.getVisibility() == View.VISIBLE) {
			editLayout.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			// re-run the search on the refreshed data
			searchEdit.setText(searchEdit.getText().toString());
			searchEdit.setSelection(searchEdit.getText().toString().length());
		}
	}

	/**
	 * Clears the search box, copies the tab's source into its display list, and creates the tab's
	 * adapter on first use or refreshes it. Every other list is hidden after its swipe menu is
	 * closed and it is scrolled to the top. Status tabs always drop the adapter's edit flag, while
	 * tab 0 keeps it as long as editMode is on.
	 */
	private void changeTab(int index) {
		// Fires the TextWatcher with empty text, which restores the current tab's display list
		// before it is rebuilt below.
		searchEdit.setText("");
		switch (index) {
			case 0:
				allDisplay.clear();
				// Tab 0 shows loadedInvoices directly; after a load, sortedInvoices holds the same
				// orders in the same order.
				allDisplay.addAll(loadedInvoices);
				allListView.setVisibility(View.VISIBLE);
				if (!searching) {
					// Swipe menus stay off while a search is running.
					allListView.setSwipeItemMenuEnabled(true);
				}
				if (listAdapter == null) {
					listAdapter = new EstimatesAdapter1(activity, allDisplay, clientMap, prefs);
					allListView.setAdapter(listAdapter);
				} else {
					if (!editMode) {
						listAdapter.setEditMode(false);
					}
					listAdapter.notifyDataSetChanged();
				}
				// An empty list shows the purchase-order placeholder, except in the trash folder
				// where nothing is shown; the edit row is hidden so edit mode cannot start on an
				// empty list.
				if (allDisplay.size() == 0) {
					allListView.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
					emptyBackground.setVisibility(View.VISIBLE);
					emptyBackground.setImageResource(R.drawable.po_backgroud);
					if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
						emptyBackground.setVisibility(View.GONE);
					}
				} else {
					// In edit mode the count line shows the selection count instead, so it is left
					// alone.
					if (!editMode) {
						editText.setText(activity.getResources().getString(R.string.edit));
						countText.setText(allDisplay.size() + " "
								+ activity.getResources().getString(R.string.purchase_orders));
					}
					editLayout.setVisibility(View.VISIBLE);
					allListView.setVisibility(View.VISIBLE);
					emptyBackground.setVisibility(View.GONE);
				}
				// Any stored value other than 0 keeps the all list's current scroll position.
				if (prefs.getInt("currentFragmentScrollTo", 0) == 0) {
					allListView.scrollToPosition(0);
				}
				issuedListView.h();
				issuedListView.smoothScrollToPosition(0);
				approvedListView.smoothScrollToPosition(0);
				pendingListView.smoothScrollToPosition(0);
				withdrawnListView.smoothScrollToPosition(0);
				trashListView.smoothScrollToPosition(0);
				approvedListView.h();
				pendingListView.h();
				withdrawnListView.h();
				trashListView.h();
				issuedListView.setVisibility(View.GONE);
				approvedListView.setVisibility(View.GONE);
				pendingListView.setVisibility(View.GONE);
				withdrawnListView.setVisibility(View.GONE);
				trashListView.setVisibility(View.GONE);
				break;
			case 1:
				issuedDisplay.clear();
				// Status tabs leave the count line and the empty placeholder as tab 0 last set
				// them.
				issuedDisplay.addAll(issuedList);
				issuedListView.setVisibility(View.VISIBLE);
				if (issuedAdapter == null) {
					issuedAdapter = new EstimatesAdapter1(activity, issuedDisplay, clientMap, prefs);
					issuedListView.setAdapter(issuedAdapter);
				} else {
					issuedAdapter.setEditMode(false);
					issuedAdapter.notifyDataSetChanged();
				}
				allListView.h();
				allListView.smoothScrollToPosition(0);
				approvedListView.smoothScrollToPosition(0);
				pendingListView.smoothScrollToPosition(0);
				withdrawnListView.smoothScrollToPosition(0);
				trashListView.smoothScrollToPosition(0);
				approvedListView.h();
				pendingListView.h();
				withdrawnListView.h();
				trashListView.h();
				allListView.setVisibility(View.GONE);
				approvedListView.setVisibility(View.GONE);
				pendingListView.setVisibility(View.GONE);
				withdrawnListView.setVisibility(View.GONE);
				trashListView.setVisibility(View.GONE);
				break;
			case 2:
				approvedDisplay.clear();
				approvedDisplay.addAll(approvedList);
				approvedListView.setVisibility(View.VISIBLE);
				if (approvedAdapter == null) {
					approvedAdapter = new EstimatesAdapter1(activity, approvedDisplay, clientMap, prefs);
					approvedListView.setAdapter(approvedAdapter);
				} else {
					approvedAdapter.setEditMode(false);
					approvedAdapter.notifyDataSetChanged();
				}
				allListView.h();
				allListView.smoothScrollToPosition(0);
				issuedListView.smoothScrollToPosition(0);
				pendingListView.smoothScrollToPosition(0);
				withdrawnListView.smoothScrollToPosition(0);
				trashListView.smoothScrollToPosition(0);
				issuedListView.h();
				pendingListView.h();
				withdrawnListView.h();
				trashListView.h();
				allListView.setVisibility(View.GONE);
				issuedListView.setVisibility(View.GONE);
				pendingListView.setVisibility(View.GONE);
				withdrawnListView.setVisibility(View.GONE);
				trashListView.setVisibility(View.GONE);
				break;
			case 3:
				pendingDisplay.clear();
				pendingDisplay.addAll(pendingList);
				pendingListView.setVisibility(View.VISIBLE);
				if (pendingAdapter == null) {
					pendingAdapter = new EstimatesAdapter1(activity, pendingDisplay, clientMap, prefs);
					pendingListView.setAdapter(pendingAdapter);
				} else {
					pendingAdapter.setEditMode(false);
					pendingAdapter.notifyDataSetChanged();
				}
				allListView.h();
				allListView.smoothScrollToPosition(0);
				issuedListView.smoothScrollToPosition(0);
				approvedListView.smoothScrollToPosition(0);
				withdrawnListView.smoothScrollToPosition(0);
				trashListView.smoothScrollToPosition(0);
				issuedListView.h();
				approvedListView.h();
				withdrawnListView.h();
				trashListView.h();
				allListView.setVisibility(View.GONE);
				issuedListView.setVisibility(View.GONE);
				approvedListView.setVisibility(View.GONE);
				withdrawnListView.setVisibility(View.GONE);
				trashListView.setVisibility(View.GONE);
				break;
			case 4:
				withdrawnDisplay.clear();
				withdrawnDisplay.addAll(withdrawnList);
				withdrawnListView.setVisibility(View.VISIBLE);
				if (withdrawnAdapter == null) {
					withdrawnAdapter = new EstimatesAdapter1(activity, withdrawnDisplay, clientMap, prefs);
					withdrawnListView.setAdapter(withdrawnAdapter);
				} else {
					withdrawnAdapter.setEditMode(false);
					withdrawnAdapter.notifyDataSetChanged();
				}
				allListView.h();
				allListView.smoothScrollToPosition(0);
				issuedListView.smoothScrollToPosition(0);
				approvedListView.smoothScrollToPosition(0);
				pendingListView.smoothScrollToPosition(0);
				trashListView.smoothScrollToPosition(0);
				issuedListView.h();
				approvedListView.h();
				pendingListView.h();
				trashListView.h();
				allListView.setVisibility(View.GONE);
				issuedListView.setVisibility(View.GONE);
				approvedListView.setVisibility(View.GONE);
				pendingListView.setVisibility(View.GONE);
				trashListView.setVisibility(View.GONE);
				break;
			case 5:
				trashDisplay.clear();
				// Tab 5 reuses loadedInvoices, which holds trashed orders when the trash
				// preference is 1.
				trashDisplay.addAll(loadedInvoices);
				trashListView.setVisibility(View.VISIBLE);
				// Unlike tab 0, the trash list turns its swipe menus on without checking
				// searching.
				trashListView.setSwipeItemMenuEnabled(true);
				if (trashAdapter == null) {
					trashAdapter = new EstimatesAdapter1(activity, trashDisplay, clientMap, prefs);
					trashListView.setAdapter(trashAdapter);
				} else {
					trashAdapter.setEditMode(false);
					trashAdapter.notifyDataSetChanged();
				}
				// An empty trash shows no placeholder image and hides the edit row.
				if (trashDisplay.size() == 0) {
					trashListView.setVisibility(View.GONE);
					editLayout.setVisibility(View.GONE);
					emptyBackground.setVisibility(View.GONE);
				} else {
					editText.setText(activity.getResources().getString(R.string.edit));
					countText.setText(trashDisplay.size() + " " + activity.getResources()
							.getString(R.string.purchase_orders));
					editLayout.setVisibility(View.VISIBLE);
					trashListView.setVisibility(View.VISIBLE);
					emptyBackground.setVisibility(View.GONE);
				}
				allListView.h();
				allListView.smoothScrollToPosition(0);
				issuedListView.smoothScrollToPosition(0);
				approvedListView.smoothScrollToPosition(0);
				pendingListView.smoothScrollToPosition(0);
				withdrawnListView.smoothScrollToPosition(0);
				issuedListView.h();
				approvedListView.h();
				pendingListView.h();
				withdrawnListView.h();
				allListView.setVisibility(View.GONE);
				issuedListView.setVisibility(View.GONE);
				approvedListView.setVisibility(View.GONE);
				pendingListView.setVisibility(View.GONE);
				withdrawnListView.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs on the worker thread started by loadIfVisible and must not touch views. It only reads
	 * the database; the lists are filled on the handler's thread, which then gets message 1, so
	 * updateViews runs there.
	 */
	private void loadData() {
		// The count is later stored in accountId for the add-button limit check.
		final int count = app.getDatabaseAccess().countUserInvoices();
		// Results go into new local lists so the worker thread never writes the fragment's own
		// lists; only the posted runnable replaces them.
		final ArrayList<InvoiceDao> fetchedAll = new ArrayList<>(database.getInvoicesByType("Purchase Orders"));
		// The flag is cleared before recalculating, so the next load skips the recalculation
		// unless the application sets the flag again.
		if (app.isRecalculateNeeded()) {
			app.setRecalculateNeeded(false);
			recalculateTotals(fetchedAll);
		}
		final HashMap<String, ClientDao> fetchedClients = new HashMap<>(database.getClientMap());
		final ArrayList<InvoiceDao> fetchedLoaded = new ArrayList<>();
		// The trash flag decides whether the visible folder holds trashed or normal purchase
		// orders.
		if (prefs.getInt("purchaseorders_trash_folder", 0) == 1) {
			fetchedLoaded.addAll(database.getTrashInvoices("Purchase Orders"));
		} else {
			new ArrayList<>().clear();
			fetchedLoaded.addAll(database.getInvoicesByType("Purchase Orders"));
		}
		// All shared state is replaced inside this runnable on the handler's thread; the status
		// filters run after the sort, so every status list is newest first too.
		handler.post(new Runnable() {
			@Override
			public void run() {
				accountId = count;
				allInvoices.clear();
				allInvoices.addAll(fetchedAll);
				clientMap.clear();
				clientMap.putAll(fetchedClients);
				loadedInvoices.clear();
				loadedInvoices.addAll(fetchedLoaded);
				sortByCreateDate(loadedInvoices);
				filterIssued();
				filterApproved();
				filterPending();
				filterWithdrawn();
				// Message 1 is queued behind this runnable on the same handler, so updateViews
				// sees the new lists.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Gives the trash list its own two-item swipe menu, long-press dialog and paging listener; row
	 * taps share b() with the other lists.
	 */
	private void initTrashListView() {
		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		trashListView.setLayoutManager(layoutManager);
		trashListView.setSwipeMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
				// Right-side items in order: position 0 recovers and position 1 deletes for good;
				// the click listener below relies on this order.
				int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
				rightMenu.a(new SwipeMenuItem(activity).k(R.color.newinvoice_companyname3)
						.n(getResources().getString(R.string.recover))
						.o(Color.WHITE).p(width).m(ViewGroup.LayoutParams.MATCH_PARENT));
				rightMenu.a(new SwipeMenuItem(activity).k(R.color.red)
						.n(getResources().getString(R.string.delete))
						.o(Color.WHITE).p(width).m(ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
		trashListView.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			@Override
			public void c(SwipeMenuBridge bridge, int position) {
				bridge.a();
				int direction = bridge.b();
				int menuPosition = bridge.c();
				// -1: menu on the right side
				if (direction == -1) {
					// Purging one order works like the trash branch of deleteSelected, but
					// changedItems is cleared first, so only this order is uploaded.
					if (menuPosition == 1) {
						payHistoryToDelete.clear();
						itemsToDelete.clear();
						logsToDelete.clear();
						if (trashDisplay.get(position).getInvoiceImage0() != null) {
							AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage0()));
						}
						if (trashDisplay.get(position).getInvoiceImage1() != null) {
							AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage1()));
						}
						if (trashDisplay.get(position).getInvoiceImage2() != null) {
							AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage2()));
						}
						if (trashDisplay.get(position).getInvoiceImage3() != null) {
							AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage3()));
						}
						if (trashDisplay.get(position).getInvoiceSign() != null) {
							AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceSign()));
						}
						String payHistoryIds = trashDisplay.get(position).getHasPayHistorys();
						String logIds = trashDisplay.get(position).getHasLogs();
						changedItems.clear();
						markItemPurged(trashDisplay, position);
						String[] ids = (payHistoryIds == null || "".equals(payHistoryIds)) ? new String[0] : payHistoryIds.split(",");
						for (int index = 0; index < ids.length; index++) {
							PayHistoryDao temp = new PayHistoryDao();
							temp.setPayHistoryID(ids[index]);
							temp.setSyncStatus(1);
							temp.setAccessDate(AppUtils.formatDate(new Date()));
							temp.setUpdataTag(1);
							database.updatePayHistory(temp);
							payHistoryToDelete.add(temp);
						}
						if (logIds != null && !"".equals(logIds)) {
							String[] ids1 = logIds.split(",");
							for (int index = 0; index < ids1.length; index++) {
								LogsDao temp = new LogsDao();
								temp.setLogsID(ids1[index]);
								temp.setSyncStatus(1);
								temp.setAccessDate(AppUtils.formatDate(new Date()));
								temp.setUpdataTag(1);
								database.updateLog(temp);
								logsToDelete.add(temp);
							}
						}
						SyncManager.uploadDeletedInvoices(prefs, changedItems, payHistoryToDelete, itemsToDelete,
								logsToDelete, app);
						// The row is removed from the display list and the adapter is told that
						// exact position, so the list animates the removal.
						trashDisplay.remove(position);
						trashAdapter.notifyItemRemoved(position);
					} else {
						changedItems.clear();
						markItemRecovered(trashDisplay, position);
						SyncManager.uploadInvoices(prefs, changedItems, app);
						trashDisplay.remove(position);
						trashAdapter.notifyItemRemoved(position);
					}
					countText.setText(trashDisplay.size() + " "
							+ activity.getResources().getString(R.string.purchase_orders));
					// When the trash becomes empty, message 0 reloads so the empty state is
					// rebuilt.
					if (trashDisplay.size() <= 0) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
		// A long press offers the same recover and delete actions as the swipe menu and is ignored
		// in edit mode; the position captured when the dialog opens is the one acted on.
		trashListView.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
			@Override
			public void a(View view, final int position) {
				if (!editMode) {
					String[] items = {activity.getResources().getString(R.string.recover),
							activity.getResources().getString(R.string.delete)};
					Dialog dialog = new AlertDialog.Builder(activity)
							.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Choice 0 is recover and choice 1 is delete, matching the items
							// array.
							if (which == 0) {
								changedItems.clear();
								markItemRecovered(trashDisplay, position);
								SyncManager.uploadInvoices(prefs, changedItems, app);
								trashDisplay.remove(position);
								trashAdapter.notifyItemRemoved(position);
								countText.setText(trashDisplay.size() + " "
										+ activity.getResources().getString(R.string.purchase_orders));
								if (trashDisplay.size() <= 0) {
									handler.sendEmptyMessage(0);
								}
								dialogInterface.dismiss();
							} else if (which == 1) {
								payHistoryToDelete.clear();
								itemsToDelete.clear();
								logsToDelete.clear();
								if (trashDisplay.get(position).getInvoiceImage0() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage0()));
								}
								if (trashDisplay.get(position).getInvoiceImage1() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage1()));
								}
								if (trashDisplay.get(position).getInvoiceImage2() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage2()));
								}
								if (trashDisplay.get(position).getInvoiceImage3() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceImage3()));
								}
								if (trashDisplay.get(position).getInvoiceSign() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(position).getInvoiceSign()));
								}
								String payHistoryIds = trashDisplay.get(position).getHasPayHistorys();
								String logIds = trashDisplay.get(position).getHasLogs();
								changedItems.clear();
								markItemPurged(trashDisplay, position);
								String[] ids = (payHistoryIds == null || "".equals(payHistoryIds)) ? new String[0] : payHistoryIds.split(",");
								for (int index = 0; index < ids.length; index++) {
									PayHistoryDao temp = new PayHistoryDao();
									temp.setPayHistoryID(ids[index]);
									temp.setSyncStatus(1);
									temp.setAccessDate(AppUtils.formatDate(new Date()));
									temp.setUpdataTag(1);
									database.updatePayHistory(temp);
									payHistoryToDelete.add(temp);
								}
								if (logIds != null && !"".equals(logIds)) {
									String[] ids1 = logIds.split(",");
									for (int index = 0; index < ids1.length; index++) {
										LogsDao temp = new LogsDao();
										temp.setLogsID(ids1[index]);
										temp.setSyncStatus(1);
										temp.setAccessDate(AppUtils.formatDate(new Date()));
										temp.setUpdataTag(1);
										database.updateLog(temp);
										logsToDelete.add(temp);
									}
								}
								SyncManager.uploadDeletedInvoices(prefs, changedItems, payHistoryToDelete, itemsToDelete,
										logsToDelete, app);
								trashDisplay.remove(position);
								trashAdapter.notifyItemRemoved(position);
								countText.setText(trashDisplay.size() + " "
										+ activity.getResources().getString(R.string.purchase_orders));
								if (trashDisplay.size() <= 0) {
									handler.sendEmptyMessage(0);
								}
								dialogInterface.dismiss();
							}
						}
					}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			}
		});
		trashListView.setSwipeItemClickListener(this);
		trashListView.setLongPressDragEnabled(false);
		trashListView.setItemViewSwipeEnabled(false);
		// Pages the trash list: when scrolling stops at the end, the adapter's showCount grows by
		// 15 and the list redraws.
		trashListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean reachedEnd;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (reachedEnd && newState == RecyclerView.SCROLL_STATE_IDLE) {
					// show more items once the end is reached
					if (trashAdapter != null) {
						trashAdapter.showCount += 15;
						trashAdapter.notifyDataSetChanged();
					}
					reachedEnd = false;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
				int childCount = manager.getChildCount();
				int itemCount = manager.getItemCount();
				int firstVisible = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
				// The end counts as reached when the visible children plus the first fully visible
				// position equal the item count, e.g. 8 children from position 22 of 30 items; an
				// empty list never qualifies.
				if (childCount + firstVisible == itemCount && itemCount > 0) {
					reachedEnd = true;
				}
				if (firstVisible == 0) {
					View firstChild = trashListView.getChildAt(0);
					if (firstChild != null) {
						firstChild.getTop();
					}
				}
			}
		});
	}

	/**
	 * Gives a non-trash list its own layout manager and routes its swipe-menu creation, menu
	 * clicks, taps and long presses to this fragment, then adds a paging listener that grows the
	 * adapter of currentTab.
	 */
	private void initListView(SwipeMenuRecyclerView listView, int tab) {
		// The last call therefore decides the starting value of currentTab.
		currentTab = tab;
		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		listView.setLayoutManager(layoutManager);
		listView.setSwipeMenuCreator(this);
		listView.setSwipeMenuItemClickListener(this);
		listView.setSwipeItemClickListener(this);
		listView.setLongPressDragEnabled(false);
		listView.setItemViewSwipeEnabled(false);
		listView.setSwipeItemClickListener(this);
		listView.setSwipeItemLongClickListener(this);
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean reachedEnd;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (reachedEnd && newState == RecyclerView.SCROLL_STATE_IDLE) {
					// show more items once the end is reached
					switch (currentTab) {
						case 0:
							if (listAdapter != null) {
								listAdapter.showCount += 15;
								listAdapter.notifyDataSetChanged();
							}
							break;
						case 1:
							if (issuedAdapter != null) {
								issuedAdapter.showCount += 15;
								issuedAdapter.notifyDataSetChanged();
							}
							break;
						case 2:
							if (approvedAdapter != null) {
								approvedAdapter.showCount += 15;
								approvedAdapter.notifyDataSetChanged();
							}
							break;
						case 3:
							if (pendingAdapter != null) {
								pendingAdapter.showCount += 15;
								pendingAdapter.notifyDataSetChanged();
							}
							break;
						case 4:
							if (withdrawnAdapter != null) {
								withdrawnAdapter.showCount += 15;
								withdrawnAdapter.notifyDataSetChanged();
							}
							break;
						default:
							break;
					}
					reachedEnd = false;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
				int childCount = manager.getChildCount();
				int itemCount = manager.getItemCount();
				int firstVisible = ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition();
				// Same end-of-list test as the trash list listener.
				if (childCount + firstVisible == itemCount && itemCount > 0) {
					reachedEnd = true;
				}
				View firstChild = null;
				if (firstVisible == 0) {
					switch (currentTab) {
						case 0:
							firstChild = allListView.getChildAt(0);
							break;
						case 1:
							firstChild = issuedListView.getChildAt(0);
							break;
						case 2:
							firstChild = approvedListView.getChildAt(0);
							break;
						case 3:
							firstChild = pendingListView.getChildAt(0);
							break;
						case 4:
							firstChild = withdrawnListView.getChildAt(0);
							break;
						default:
							break;
					}
					if (firstChild != null) {
						firstChild.getTop();
					}
				}
			}
		});
	}

	/**
	 * Exact, case-sensitive match on the status Approved; fills both the tab list and its search
	 * source from the sorted loadedInvoices, so both keep newest-first order.
	 */
	private void filterApproved() {
		approvedList.clear();
		approvedFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("Approved".equals(loadedInvoices.get(i).getStatus())) {
				approvedList.add(loadedInvoices.get(i));
				approvedFiltered.add(loadedInvoices.get(i));
			}
		}
	}

	/**
	 * Same as filterApproved for the exact status Issued.
	 */
	private void filterIssued() {
		issuedList.clear();
		issuedFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("Issued".equals(loadedInvoices.get(i).getStatus())) {
				issuedList.add(loadedInvoices.get(i));
				issuedFiltered.add(loadedInvoices.get(i));
			}
		}
	}

	/**
	 * Same as filterApproved for the exact status Pending.
	 */
	private void filterPending() {
		pendingList.clear();
		pendingFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("Pending".equals(loadedInvoices.get(i).getStatus())) {
				pendingList.add(loadedInvoices.get(i));
				pendingFiltered.add(loadedInvoices.get(i));
			}
		}
	}

	/**
	 * Accepts the spaced status With Drawn or any status ending in Withdrawn; endsWith is called
	 * on the status of every other order, so each status has to be non-null here.
	 */
	private void filterWithdrawn() {
		withdrawnList.clear();
		withdrawnFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("With Drawn".equals(loadedInvoices.get(i).getStatus())
					|| loadedInvoices.get(i).getStatus().endsWith("Withdrawn")) {
				withdrawnList.add(loadedInvoices.get(i));
				withdrawnFiltered.add(loadedInvoices.get(i));
			}
		}
	}

	// moves the order to the trash
	private void markItemDeleted(ArrayList<InvoiceDao> invoices, int index) {
		// Stamps the access date and sets update tag 1 before the local write; the order is then
		// appended to changedItems for the caller to upload.
		invoices.get(index).setAccessDate(AppUtils.formatDate(new Date()));
		// Sync status values used by the three mark methods: 2 here, 1 in markItemPurged and 0 in
		// markItemRecovered.
		invoices.get(index).setSyncStatus(2);
		invoices.get(index).setUpdataTag(1);
		database.updateInvoice(invoices.get(index));
		changedItems.add(invoices.get(index));
	}

	// deletes the order for good
	private void markItemPurged(ArrayList<InvoiceDao> invoices, int index) {
		invoices.get(index).setAccessDate(AppUtils.formatDate(new Date()));
		// recalculateTotals skips orders with this status.
		invoices.get(index).setSyncStatus(1);
		invoices.get(index).setUpdataTag(1);
		database.updateInvoice(invoices.get(index));
		changedItems.add(invoices.get(index));
	}

	// takes the order back out of the trash
	private void markItemRecovered(ArrayList<InvoiceDao> invoices, int index) {
		invoices.get(index).setAccessDate(AppUtils.formatDate(new Date()));
		invoices.get(index).setSyncStatus(0);
		// Only recovery resets the folder id; trashing and purging leave it unchanged.
		invoices.get(index).setBelongFolderID("");
		invoices.get(index).setUpdataTag(1);
		database.updateInvoice(invoices.get(index));
		changedItems.add(invoices.get(index));
	}

	/**
	 * Recomputes the total and balance due of every order whose sync status is not 1 and writes
	 * each one back through the database. It runs on the loader thread and changes the InvoiceDao
	 * objects of the list passed in.
	 */
	private void recalculateTotals(ArrayList<InvoiceDao> invoices) {
		ArrayList<InvoiceDao> updated = new ArrayList<>();
		updated.clear();
		updated.clear();
		Calendar.getInstance();
		Calendar.getInstance();
		new ArrayList<>();
		for (int i = 0; i < invoices.size(); i++) {
			if (invoices.get(i).getSyncStatus().intValue() != 1) {
				String paidNum = invoices.get(i).getPaidNum();
				double shipping = 0.0;
				// A null or empty paid amount counts as 0.
				double paid = paidNum != null && !"".equals(invoices.get(i).getPaidNum())
						? AppUtils.parseDouble(invoices.get(i).getPaidNum()) : 0.0;
				int taxType = invoices.get(i).getInvTaxType();
				double withHolding;
				double tax;
				// Tax type 1: the first tax counts only when not tax-inclusive, the second tax
				// only when enabled and not inclusive, and withholding only when enabled with a
				// non-empty amount.
				if (taxType == 1) {
					if (!"YES".equals(invoices.get(i).getFirstInvoiceTaxInclusive())) {
						tax = invoices.get(i).getInvTaxOneTotal();
					} else {
						tax = 0.0;
					}
					if (invoices.get(i).getInvUseSubTaxTwo().intValue() == 1
							&& !"YES".equals(invoices.get(i).getSecondInvoiceTaxInclusive())) {
						tax += invoices.get(i).getInvTaxTwoTotal();
					}
					if (invoices.get(i).getInvUseWithHolding().intValue() == 1
							&& invoices.get(i).getWithHoldingMoney() != null
							&& !"".equals(invoices.get(i).getWithHoldingMoney())) {
						withHolding = AppUtils.parseDouble(invoices.get(i).getWithHoldingMoney());
					} else {
						withHolding = 0.0;
					}
				} else if (taxType == 2) {
					// Tax type 2 subtracts the deducted tax, so a deducted total of 15 lowers the
					// total by 15.
					tax = -invoices.get(i).getInvDeductedTaxTotal();
					withHolding = 0.0;
				} else if (taxType == 3 && invoices.get(i).getInvPerItemInclusive().intValue() == 0) {
					tax = invoices.get(i).getInvPerItemTaxTotal();
					withHolding = 0.0;
				} else {
					withHolding = 0.0;
					tax = 0.0;
				}
				double credit = invoices.get(i).getCreditMoney() != null && !"".equals(invoices.get(i).getCreditMoney())
						? AppUtils.parseDouble(invoices.get(i).getCreditMoney()) : 0.0;
				// Shipping counts only when the shipping-fields setting is on.
				if (prefs.getBoolean("setting_shippingfields", false) && invoices.get(i).getShippingMoney() != null) {
					shipping = AppUtils.parseDouble(invoices.get(i).getShippingMoney());
				}
				// Example: subtotal 100, tax 10, discount 5 and no shipping give a total of 105;
				// with 50 paid, no credit and no withholding, the balance due is 55.
				double total = AppUtils.parseDouble(invoices.get(i).getSubTotalNum()) + tax
						- AppUtils.roundValue(AppUtils.parseDiscount(invoices.get(i).getDiscount())) + shipping;
				// The status is read before the money setters and written back after them, so it
				// ends up unchanged.
				String status = invoices.get(i).getStatus();
				invoices.get(i).setTotalMoney(AppUtils.formatMoney(total));
				invoices.get(i).setBalanceDue(AppUtils.formatMoney(total - withHolding - credit - paid));
				invoices.get(i).setStatus(status);
				updated.add(invoices.get(i));
			}
		}
		// Database writes happen after the loop, one update per recalculated order.
		for (InvoiceDao invoice : updated) {
			app.getDatabaseAccess().updateInvoice(invoice);
		}
	}

	/**
	 * Closes the swipe menus of only the all and trash lists; both fields stay null until
	 * onCreateView runs initViews, hence the checks.
	 */
	public void closeSwipeMenus() {
		if (allListView != null) {
			allListView.h();
		}
		if (trashListView != null) {
			trashListView.h();
		}
	}

	/**
	 * Closes the search bar and restores the normal toolbar. It empties the query, hides the
	 * keyboard, resets the tab highlights, unlocks the drawer and returns to tab 0.
	 */
	public void exitSearch() {
		searchEdit.setText("");
		DialogUtils.hideKeyboard(activity, searchEdit);
		searchBar.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.VISIBLE);
		searching = false;
		tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
		tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
		tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
		tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
		tab1Text.setSelected(false);
		tab1Layout.setSelected(false);
		tab2Text.setSelected(false);
		tab2Layout.setSelected(false);
		tab3Text.setSelected(false);
		tab3Layout.setSelected(false);
		tab4Text.setSelected(false);
		tab4Layout.setSelected(false);
		searchActive = false;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		currentTab = 0;
		// The reload rebuilds tab 0 from fresh data rather than from the filtered display list.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Long press on a non-trash row, ignored while searching or in edit mode. Edit opens the
	 * pressed order in the editor, and Delete moves it to the trash and reloads. The position
	 * indexes the display list of currentTab.
	 */
	@Override
	public void a(View view, final int position) {
		if (!searching && !editMode) {
			String[] items = {activity.getResources().getString(R.string.edit),
					activity.getResources().getString(R.string.delete)};
			Dialog dialog = new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					if (which == 0) {
						if (AppUtils.canClick()) {
							Intent intent = new Intent(activity, EditInvoiceActivity.class);
							switch (currentTab) {
								case 0:
									// commit writes synchronously, so these values are stored
									// before startActivity runs.
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Purchase Orders");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", allDisplay.get(position));
									startActivity(intent);
									break;
								case 1:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Purchase Orders");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", issuedDisplay.get(position));
									startActivity(intent);
									dialogInterface.dismiss();
									break;
								case 2:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Purchase Orders");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", approvedDisplay.get(position));
									startActivity(intent);
									break;
								case 3:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Purchase Orders");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", pendingDisplay.get(position));
									startActivity(intent);
									break;
								case 4:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Purchase Orders");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", withdrawnDisplay.get(position));
									startActivity(intent);
									break;
								default:
									break;
							}
							activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
							dialogInterface.dismiss();
						}
					} else if (which == 1) {
						// Each branch clears changedItems, trashes the one order, uploads it and
						// removes it from the display list before notifying the adapter.
						switch (currentTab) {
							case 0:
								changedItems.clear();
								markItemDeleted(allDisplay, position);
								SyncManager.uploadInvoices(prefs, changedItems, app);
								allDisplay.remove(position);
								listAdapter.notifyDataSetChanged();
								break;
							case 1:
								changedItems.clear();
								markItemDeleted(issuedDisplay, position);
								SyncManager.uploadInvoices(prefs, changedItems, app);
								issuedDisplay.remove(position);
								issuedAdapter.notifyDataSetChanged();
								break;
							case 2:
								changedItems.clear();
								markItemDeleted(approvedDisplay, position);
								SyncManager.uploadInvoices(prefs, changedItems, app);
								approvedDisplay.remove(position);
								approvedAdapter.notifyDataSetChanged();
								break;
							case 3:
								changedItems.clear();
								markItemDeleted(pendingDisplay, position);
								SyncManager.uploadInvoices(prefs, changedItems, app);
								pendingDisplay.remove(position);
								pendingAdapter.notifyDataSetChanged();
								break;
							case 4:
								changedItems.clear();
								markItemDeleted(withdrawnDisplay, position);
								SyncManager.uploadInvoices(prefs, changedItems, app);
								withdrawnDisplay.remove(position);
								withdrawnAdapter.notifyDataSetChanged();
								break;
							default:
								break;
						}
						// The reload also rebuilds the status lists, which still held the trashed
						// order.
						loadIfVisible();
						dialogInterface.dismiss();
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Row tap shared by all six lists. On tab 0 or 5 in edit mode it toggles the row's checked
	 * flag and its place in selectedItems; otherwise it opens the order in the editor. Status tabs
	 * always open the editor.
	 */
	@Override
	public void b(View view, int position) {
		if (currentTab == 0) {
			if (editMode) {
				if (allDisplay.get(position).getIschecked()) {
					allDisplay.get(position).setIschecked(false);
					selectedItems.remove(allDisplay.get(position));
				} else {
					allDisplay.get(position).setIschecked(true);
					selectedItems.add(allDisplay.get(position));
				}
				// The count line becomes the selected label followed by the number, e.g. the label
				// then 3 after three rows are checked.
				countText.setText(activity.getResources().getString(R.string.selected) + selectedItems.size());
				listAdapter.notifyDataSetChanged();
			} else if (AppUtils.canClick()) {
				prefsEditor.putBoolean("current_invoice_isCopy", false);
				prefsEditor.putString("invoiceType", "Purchase Orders");
				prefsEditor.commit();
				Intent intent = new Intent(activity, EditInvoiceActivity.class);
				intent.putExtra("INVOICEDAO", allDisplay.get(position));
				startActivity(intent);
				activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
			}
		} else if (currentTab == 5) {
			if (editMode) {
				if (trashDisplay.get(position).getIschecked()) {
					trashDisplay.get(position).setIschecked(false);
					selectedItems.remove(trashDisplay.get(position));
				} else {
					trashDisplay.get(position).setIschecked(true);
					selectedItems.add(trashDisplay.get(position));
				}
				countText.setText(activity.getResources().getString(R.string.selected) + selectedItems.size());
				trashAdapter.notifyDataSetChanged();
			} else if (AppUtils.canClick()) {
				prefsEditor.putBoolean("current_invoice_isCopy", false);
				prefsEditor.putString("invoiceType", "Purchase Orders");
				prefsEditor.commit();
				Intent intent = new Intent(activity, EditInvoiceActivity.class);
				intent.putExtra("INVOICEDAO", trashDisplay.get(position));
				startActivity(intent);
				activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
			}
		} else if (AppUtils.canClick()) {
			prefsEditor.putBoolean("current_invoice_isCopy", false);
			prefsEditor.putString("invoiceType", "Purchase Orders");
			prefsEditor.commit();
			Intent intent = new Intent(activity, EditInvoiceActivity.class);
			switch (currentTab) {
				case 1:
					intent.putExtra("INVOICEDAO", issuedDisplay.get(position));
					break;
				case 2:
					intent.putExtra("INVOICEDAO", approvedDisplay.get(position));
					break;
				case 3:
					intent.putExtra("INVOICEDAO", pendingDisplay.get(position));
					break;
				case 4:
					intent.putExtra("INVOICEDAO", withdrawnDisplay.get(position));
					break;
				default:
					break;
			}
			startActivity(intent);
			activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
		}
	}

	/**
	 * Swipe-menu click on a non-trash list; the menu from onCreateMenu has only the delete item,
	 * so its position is not checked. The order is trashed, uploaded and removed from the display
	 * list, then message 0 reloads.
	 */
	@Override
	public void c(SwipeMenuBridge bridge, int position) {
		bridge.a();
		int direction = bridge.b();
		bridge.c();
		// -1: menu on the right side
		if (direction == -1) {
			switch (currentTab) {
				case 0:
					changedItems.clear();
					markItemDeleted(allDisplay, position);
					SyncManager.uploadInvoices(prefs, changedItems, app);
					allDisplay.remove(position);
					listAdapter.notifyItemRemoved(position);
					break;
				case 1:
					changedItems.clear();
					markItemDeleted(issuedDisplay, position);
					SyncManager.uploadInvoices(prefs, changedItems, app);
					issuedDisplay.remove(position);
					issuedAdapter.notifyDataSetChanged();
					break;
				case 2:
					changedItems.clear();
					markItemDeleted(approvedDisplay, position);
					SyncManager.uploadInvoices(prefs, changedItems, app);
					approvedDisplay.remove(position);
					approvedAdapter.notifyItemRemoved(position);
					break;
				case 3:
					changedItems.clear();
					markItemDeleted(pendingDisplay, position);
					SyncManager.uploadInvoices(prefs, changedItems, app);
					pendingDisplay.remove(position);
					pendingAdapter.notifyItemRemoved(position);
					break;
				case 4:
					changedItems.clear();
					markItemDeleted(withdrawnDisplay, position);
					SyncManager.uploadInvoices(prefs, changedItems, app);
					withdrawnDisplay.remove(position);
					withdrawnAdapter.notifyItemRemoved(position);
					break;
				default:
					break;
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Starts a background load only when the stored current fragment index is 3 and no load is
	 * running; needsReload adds a progress dialog for this one load.
	 */
	public void loadIfVisible() {
		// only load while this fragment is the current one
		if (prefs.getInt("currentFragmentIndex", 0) == 3 && !loading) {
			loading = true;
			if (needsReload) {
				needsReload = false;
				showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
			}
			// The database is read off the UI thread; loadData sends the results back through
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadData();
				}
			}).start();
		}
	}

	/**
	 * Builds the single red delete item on the right side of every non-trash row, as wide as
	 * R.dimen.dp_70 and as tall as the row.
	 */
	@Override
	public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
		int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
		rightMenu.a(new SwipeMenuItem(activity).k(R.color.red)
				.n(getResources().getString(R.string.delete)).o(Color.WHITE).p(width)
				.m(ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Refills the display list with every order from its source when the query becomes empty; a
	 * null adapter means the tab was never shown.
	 */
	public void restoreList(ArrayList<InvoiceDao> displayList, ArrayList<InvoiceDao> source, EstimatesAdapter1 adapter) {
		displayList.clear();
		for (int i = 0; i < source.size(); i++) {
			displayList.add(source.get(i));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Case-insensitive substring search. An order matches on its number, else on the company name
	 * stored on it, else on the company of the client found in clients under its getWhoHas id.
	 * Each order is added at most once, in source order; e.g. query ab matches number PO-AB7.
	 */
	public void filterList(ArrayList<InvoiceDao> displayList, ArrayList<InvoiceDao> source,
			HashMap<String, ClientDao> clients, EstimatesAdapter1 adapter, CharSequence query) {
		displayList.clear();
		for (int i = 0; i < source.size(); i++) {
			boolean added;
			if (source.get(i) != null && source.get(i).getInvoiceNum() != null
					&& source.get(i).getInvoiceNum().toLowerCase().contains(query.toString().toLowerCase())) {
				displayList.add(source.get(i));
				added = true;
			} else {
				added = false;
			}
			// The client lookups run only when the number did not match, so no order is added
			// twice.
			if (!added) {
				if (source.get(i) != null && source.get(i).getInvoiceClientCompanyName() != null && source.get(i)
						.getInvoiceClientCompanyName().toLowerCase().contains(query.toString().toLowerCase())) {
					displayList.add(source.get(i));
				} else if (source.get(i) != null && source.get(i).getWhoHas() != null && clients != null
						&& clients.containsKey(source.get(i).getWhoHas())
						&& clients.get(source.get(i).getWhoHas()).getCompany() != null && clients.get(source.get(i)
						.getWhoHas()).getCompany().toLowerCase().contains(query.toString().toLowerCase())) {
					displayList.add(source.get(i));
				}
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Message codes: 0 reloads, 1 finishes a load, 101 stops the refresh spinner and 103 forces a
	 * reload with the progress dialog. Returning false lets the Handler go on to its own
	 * handleMessage, which a plain Handler leaves empty.
	 */
	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
			case 0:
				loadIfVisible();
				break;
			case 1:
				updateViews();
				// After a pull-to-refresh, every non-trash list jumps to the top so the newest
				// orders are in view.
				if (refreshLayout.isRefreshing()) {
					allListView.scrollToPosition(0);
					issuedListView.scrollToPosition(0);
					approvedListView.scrollToPosition(0);
					pendingListView.scrollToPosition(0);
					withdrawnListView.scrollToPosition(0);
				}
				// With rows to show, the dialog closes after a 500 ms delay; an empty list closes
				// it at once.
				if (allDisplay.size() > 0) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					}, 500L);
				} else {
					dismissProgressDialog();
				}
				// Clearing loading lets loadIfVisible accept the next request.
				loading = false;
				refreshLayout.setRefreshing(false);
				break;
			case 101:
				refreshLayout.setRefreshing(false);
				break;
			case 103:
				needsReload = true;
				loadIfVisible();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * The first call creates and shows a non-cancelable indeterminate dialog. Later calls update
	 * title and message only while it is showing, then show it; a hidden dialog is shown again
	 * with its old text.
	 */
	public void showProgressDialog(String title, String text) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(activity, title, text, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(text);
		}
		progressDialog.show();
	}

	/**
	 * One click handler for the toolbar, tabs, edit bar and search controls, switched on the view
	 * id.
	 */
	@Override
	@SuppressLint("RtlHardcoded")
	public void onClick(View view) {
		switch (view.getId()) {
			// Cancel in edit mode: tab 0 also brings back swipe and the add button, while tab 5
			// only brings back swipe.
			case R.id.edit_cancel:
				editText.setText(activity.getResources().getString(R.string.edit));
				editBar.setVisibility(View.GONE);
				if (currentTab == 0) {
					allListView.setSwipeItemMenuEnabled(true);
					addButton.setVisibility(View.VISIBLE);
					exitEditMode(listAdapter, allDisplay);
					break;
				}
				if (currentTab == 5) {
					trashListView.setSwipeItemMenuEnabled(true);
					exitEditMode(trashAdapter, trashDisplay);
				}
				break;
			case R.id.edit_delete:
				deleteSelected();
				break;
			case R.id.edit_recover:
				recoverSelected();
				break;
			case R.id.invoice_cancel:
				// Clearing the query restores the list, then message 0 reloads.
				searchEdit.setText("");
				handler.sendEmptyMessage(0);
				break;
			case R.id.invoice_clear:
				// Emptying the trash first leaves edit mode, then asks for confirmation; an empty
				// trash does nothing.
				if (editMode) {
					trashListView.setSwipeItemMenuEnabled(true);
					exitEditMode(trashAdapter, trashDisplay);
				}
				if (trashDisplay.size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle(activity.getResources().getString(R.string.emptytrash))
							.setMessage(activity.getResources().getString(R.string.doyouwantdeleteallpurchae))
							.setPositiveButton(activity.getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							changedItems.clear();
							logsToDelete.clear();
							itemsToDelete.clear();
							payHistoryToDelete.clear();
							// Every trashed order is purged like a single swipe-delete, but the
							// child records of all orders go out in one upload.
							for (int i = 0; i < trashDisplay.size(); i++) {
								if (trashDisplay.get(i).getInvoiceImage0() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(i).getInvoiceImage0()));
								}
								if (trashDisplay.get(i).getInvoiceImage1() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(i).getInvoiceImage1()));
								}
								if (trashDisplay.get(i).getInvoiceImage2() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(i).getInvoiceImage2()));
								}
								if (trashDisplay.get(i).getInvoiceImage3() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(i).getInvoiceImage3()));
								}
								if (trashDisplay.get(i).getInvoiceSign() != null) {
									AppUtils.deleteFile(new File(trashDisplay.get(i).getInvoiceSign()));
								}
								// Null id strings become empty and yield no child records.
								String payHistoryIds = trashDisplay.get(i).getHasPayHistorys() != null
										? trashDisplay.get(i).getHasPayHistorys() : "";
								String logIds;
								if (trashDisplay.get(i).getHasLogs() != null) {
									logIds = trashDisplay.get(i).getHasLogs();
								} else {
									logIds = "";
								}
								markItemPurged(trashDisplay, i);
								String[] ids = (payHistoryIds == null || "".equals(payHistoryIds)) ? new String[0] : payHistoryIds.split(",");
								for (int index = 0; index < ids.length; index++) {
									PayHistoryDao temp = new PayHistoryDao();
									temp.setPayHistoryID(ids[index]);
									temp.setSyncStatus(1);
									temp.setAccessDate(AppUtils.formatDate(new Date()));
									temp.setUpdataTag(1);
									database.updatePayHistory(temp);
									payHistoryToDelete.add(temp);
								}
								if (logIds != null && !"".equals(logIds)) {
									String[] ids1 = logIds.split(",");
									for (int index = 0; index < ids1.length; index++) {
										LogsDao temp = new LogsDao();
										temp.setLogsID(ids1[index]);
										temp.setSyncStatus(1);
										temp.setAccessDate(AppUtils.formatDate(new Date()));
										temp.setUpdataTag(1);
										database.updateLog(temp);
										logsToDelete.add(temp);
									}
								}
							}
							SyncManager.uploadDeletedInvoices(prefs, changedItems, payHistoryToDelete, itemsToDelete,
									logsToDelete, app);
							// The display list is emptied at once and message 0 reloads.
							trashDisplay.clear();
							trashAdapter.notifyDataSetChanged();
							Message message = new Message();
							message.what = 0;
							handler.sendMessage(message);
							dialogInterface.dismiss();
						}
					}).setNegativeButton(activity.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				break;
			case R.id.invoice_imageback:
				// Back from search: exitSearch runs first, then every non-trash list gets its
				// swipe menu and pull-to-refresh back.
				exitSearch();
				allListView.setSwipeItemMenuEnabled(true);
				issuedListView.setSwipeItemMenuEnabled(true);
				approvedListView.setSwipeItemMenuEnabled(true);
				pendingListView.setSwipeItemMenuEnabled(true);
				withdrawnListView.setSwipeItemMenuEnabled(true);
				refreshLayout.setEnabled(true);
				break;
			case R.id.invoice_imagesearch:
				// Opening search closes the all list's swipe menu, turns off swipe on all five
				// non-trash lists, hides the toolbar rows, locks the drawer closed and disables
				// pull-to-refresh.
				allListView.h();
				allListView.setSwipeItemMenuEnabled(false);
				issuedListView.setSwipeItemMenuEnabled(false);
				approvedListView.setSwipeItemMenuEnabled(false);
				pendingListView.setSwipeItemMenuEnabled(false);
				withdrawnListView.setSwipeItemMenuEnabled(false);
				if (editMode) {
					// exitEditMode is given the all list here, whichever tab is active.
					exitEditMode(listAdapter, allDisplay);
				}
				searching = true;
				searchBar.setVisibility(View.VISIBLE);
				titleBar.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				editBar.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
				searchActive = true;
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				refreshLayout.setEnabled(false);
				break;
			case R.id.invoicefragment_tab1layout:
				// Each tab button paints its own label white and restores the other three to their
				// status colours before switching.
				currentTab = 1;
				tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
				tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
				tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
				tab1Text.setTextColor(getResources().getColor(R.color.white));
				tab1Layout.setSelected(true);
				tab2Layout.setSelected(false);
				tab3Layout.setSelected(false);
				tab4Layout.setSelected(false);
				searchEdit.setText("");
				changeTab(currentTab);
				break;
			case R.id.invoicefragment_tab2layout:
				currentTab = 2;
				tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
				tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
				tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
				tab2Text.setTextColor(getResources().getColor(R.color.white));
				tab2Layout.setSelected(true);
				tab1Layout.setSelected(false);
				tab3Layout.setSelected(false);
				tab4Layout.setSelected(false);
				searchEdit.setText("");
				changeTab(currentTab);
				break;
			case R.id.invoicefragment_tab3layout:
				currentTab = 3;
				tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
				tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
				tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
				tab3Text.setTextColor(getResources().getColor(R.color.white));
				tab3Layout.setSelected(true);
				tab2Layout.setSelected(false);
				tab1Layout.setSelected(false);
				tab4Layout.setSelected(false);
				searchEdit.setText("");
				changeTab(currentTab);
				break;
			case R.id.invoicefragment_tab4layout:
				currentTab = 4;
				tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
				tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
				tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
				tab4Text.setTextColor(getResources().getColor(R.color.white));
				tab4Layout.setSelected(true);
				tab2Layout.setSelected(false);
				tab3Layout.setSelected(false);
				tab1Layout.setSelected(false);
				searchEdit.setText("");
				changeTab(currentTab);
				break;
			case R.id.invoices_add:
				// accountId, the order count from the last load, is the limit value. When the
				// check returns true the editor opens here; the callback with the same steps is
				// handed to the check as well.
				if (AppUtils.canClick() && canAddPurchaseOrder(accountId, 0, new AccessCallback() {
					@Override
					public void onAction() {
						prefsEditor.putString("invoiceType", "Purchase Orders");
						prefsEditor.commit();
						startActivity(new Intent(activity, NewInvoicesActivity.class));
						activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
					}
				})) {
					prefsEditor.putString("invoiceType", "Purchase Orders");
					prefsEditor.commit();
					startActivity(new Intent(activity, NewInvoicesActivity.class));
					activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
				}
				break;
			case R.id.invoices_edit:
				// Edit mode is toggled by comparing the label text with the edit string: a match
				// means entering edit mode, anything else means leaving it.
				if (editText.getText().toString().equals(activity.getResources().getString(R.string.edit))) {
					editText.setText(activity.getResources().getString(R.string.done));
					countText.setText(activity.getResources().getString(R.string.selected) + "0");
					editMode = true;
					editBar.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
					refreshLayout.setEnabled(false);
					selectedItems.clear();
					// Entering edit mode on tab 0 or 5 closes open swipe menus, turns swipe off,
					// unchecks every row and switches the adapter into selection mode.
					if (currentTab == 0) {
						allListView.h();
						allListView.setSwipeItemMenuEnabled(false);
						for (int i = 0; i < allDisplay.size(); i++) {
							allDisplay.get(i).setIschecked(false);
						}
						if (listAdapter != null) {
							listAdapter.setEditMode(true);
							listAdapter.notifyDataSetChanged();
						}
						break;
					}
					if (currentTab == 5) {
						trashListView.h();
						trashListView.setSwipeItemMenuEnabled(false);
						for (int i = 0; i < trashDisplay.size(); i++) {
							trashDisplay.get(i).setIschecked(false);
						}
						if (trashAdapter != null) {
							trashAdapter.setEditMode(true);
							trashAdapter.notifyDataSetChanged();
						}
					}
					break;
				}
				if (currentTab == 0) {
					allListView.setSwipeItemMenuEnabled(true);
					addButton.setVisibility(View.VISIBLE);
					exitEditMode(listAdapter, allDisplay);
					break;
				}
				if (currentTab == 5) {
					trashListView.setSwipeItemMenuEnabled(true);
					exitEditMode(trashAdapter, trashDisplay);
				}
				break;
			case R.id.open_invoices:
				// Toggles the navigation drawer on the left and leaves edit mode if it was on.
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawer(Gravity.LEFT);
				} else {
					drawerLayout.openDrawer(Gravity.LEFT);
				}
				if (editMode) {
					if (currentTab == 0) {
						allListView.setSwipeItemMenuEnabled(true);
						addButton.setVisibility(View.VISIBLE);
						exitEditMode(listAdapter, allDisplay);
						break;
					}
					if (currentTab == 5) {
						trashListView.setSwipeItemMenuEnabled(true);
						exitEditMode(trashAdapter, trashDisplay);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Picks up the activity, the drawer from the static field of Main_Activity, the application
	 * and its database access. It registers this fragment's handler with the application, and
	 * onDestroy clears that registration. needsReload makes the first load show the progress
	 * dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		drawerLayout = Main_Activity.drawerLayout;
		app = (MyApplication) activity.getApplication();
		database = app.getDatabaseAccess();
		app.setPurchaseOrdersHandler(handler);
		app.setCurrentActivity(activity);
		prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		needsReload = true;
	}

	/**
	 * Inflates without a parent and builds all views; a clickable root consumes touches so they do
	 * not reach views underneath.
	 */
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_purchaseorders, null);
		initViews();
		rootView.setClickable(true);
		return rootView;
	}

	/**
	 * Clears the handler registration made in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		app.setPurchaseOrdersHandler(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Pull-to-refresh starts a sync through this fragment's handler only when the application
	 * reports uploads complete and no search is open; otherwise the spinner stops at once.
	 */
	@Override
	public void onRefresh() {
		if (app.isUploadComplete() && !searchActive) {
			AppLog.logDebug("onRefresh");
			BaseActivity.count = 3;
			SyncManager.startSyncWithHandler(handler, 0, prefs, app);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Every resume asks for a reload, which loadIfVisible skips while another fragment is current
	 * or a load is running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadIfVisible();
	}

	/**
	 * Flags the end of an AbsListView once the last item is visible, e.g. first item 20 plus 10
	 * visible of 30 in total.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			scrolledToEnd = true;
		}
	}

	/**
	 * On idle after reaching the end, grows the current tab's adapter by 15 rows; tab 5 and
	 * unknown tabs have no adapter here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (scrolledToEnd && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			EstimatesAdapter1 adapter;
			switch (currentTab) {
				case 0:
					adapter = listAdapter;
					break;
				case 1:
					adapter = issuedAdapter;
					break;
				case 2:
					adapter = approvedAdapter;
					break;
				case 3:
					adapter = pendingAdapter;
					break;
				case 4:
					adapter = withdrawnAdapter;
					break;
				default:
					adapter = null;
					break;
			}
			if (adapter != null) {
				adapter.showCount += 15;
				adapter.notifyDataSetChanged();
			}
			scrolledToEnd = false;
		}
	}
}
