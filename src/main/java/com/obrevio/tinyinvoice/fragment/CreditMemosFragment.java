/*
 * Shows the credit memos stored in the local database as six swipeable lists: all memos, four
 * status tabs (Issued, Approved, Pending, Withdrawn) and a trash view chosen by the stored
 * creditmemos_trash_folder flag. A load starts in startLoadIfReady and reads rows on a worker
 * thread in loadInvoices. Then, on the UI thread, it refills creditMemos, sorts it newest first
 * and splits it into per-status lists, and message 1 makes showCurrentFolder redraw the visible
 * tab. Each status tab has a source list, a search source and a shown list bound to its adapter,
 * and search, swipe menus, long-click dialogs and deletes edit the shown lists in place. Deleting,
 * recovering and purging write sync status and access date through DatabaseAccess, pass the
 * changed rows to SyncManager and then reload.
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
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Serves as click listener for its own views, handler callback for load and sync messages, refresh
 * listener, swipe-menu creator and item-tap, menu-tap and long-press listener for the five
 * non-trash lists. The trash list gets its own menu, menu-tap and long-press listeners in
 * setupTrashList but shares the item-tap handler b.
 */
public class CreditMemosFragment extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, SwipeMenuCreator,
		SwipeItemClickListener, SwipeMenuItemClickListener, SwipeItemLongClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Static, so every instance of this fragment shares one flag. Opening the search bar sets it,
	 * and exitSearch or showing the trash folder clears it. While it is true, long-press dialogs
	 * do nothing and showTab leaves tab 0's swipe menu off.
	 */
	public static boolean searchActive = false;
	private ImageView openInvoicesImage, cancelImage, backImage, searchImage, addImage, emptyImage;
	private EditText searchEdit;
	private TextView clearText, paidText, tab1Text, tab2Text, tab3Text, tab4Text;
	/**
	 * Pull-to-refresh container. Edit mode and search disable it, and leaving those modes enables
	 * it again.
	 */
	public SwipeRefreshLayout refreshLayout;
	private SwipeMenuRecyclerView allList, issuedList, approvedList, pendingList, withdrawnList, trashList;
	private TextView countText, editText, moveText, recoverText, cancelText, deleteText;
	private LinearLayout editBar,titleLayout;
	private TextView tab1View, tab2View, tab3View, tab4View, titleText;
	private LinearLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout;
    /**
     * Created by showLoading on the first load that needs it and reused afterwards. Message 1
     * dismisses it.
     */
    ProgressDialog loadingDialog;
    private LinearLayout searchLayout;
    private RelativeLayout editLayout, invoiceLayout;

	private MyApplication app;
	private DatabaseAccess dataHelper;
	private FragmentActivity activity;
	/**
	 * Holds the stored fragment index, the trash-folder flag, the scroll flag and the shipping
	 * setting. It is also written with the invoice type and copy flag before an editor opens.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Every credit memo under either type spelling, filled on the worker thread. It is used only
	 * when totals must be recomputed.
	 */
	private ArrayList<InvoiceDao> loadedInvoices = new ArrayList<InvoiceDao>();
	/**
	 * Memos of the folder being shown, trash or regular, rebuilt on the UI thread after each load.
	 * It is the common source for tab 0, the trash tab and every status split.
	 */
	private ArrayList<InvoiceDao> creditMemos = new ArrayList<InvoiceDao>();
	/**
	 * Bound to the tab-0 adapter. It is always refilled in place, so the adapter keeps seeing the
	 * same list object.
	 */
	private ArrayList<InvoiceDao> allShown = new ArrayList<InvoiceDao>();
	/**
	 * Newest-first copy of creditMemos made by sortByDate. The tab-0 search filters from it, and
	 * an empty query restores from it.
	 */
	private ArrayList<InvoiceDao> sortedAll = new ArrayList<InvoiceDao>();
	/**
	 * Search sources for the four status tabs. Each is filled together with its matching status
	 * list by the filter methods and is read only by the search watcher.
	 */
	private ArrayList<InvoiceDao> issuedFilterSource = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> approvedFilterSource = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> pendingFilterSource = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> withdrawnFilterSource = new ArrayList<InvoiceDao>();
	/**
	 * Status lists that showTab copies into the shown lists whenever a status tab is displayed.
	 */
	private ArrayList<InvoiceDao> issuedSource = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> approvedSource = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> pendingSource = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> withdrawnSource = new ArrayList<InvoiceDao>();
	/**
	 * Shown lists bound to the status adapters. Search and single-row deletes edit them directly.
	 */
	private ArrayList<InvoiceDao> issuedShown = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> approvedShown = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> pendingShown = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> withdrawnShown = new ArrayList<InvoiceDao>();
	/**
	 * Bound to the trash adapter. It is copied from creditMemos when tab 5 is shown, and swipe,
	 * long-press and empty-trash actions remove rows from it in place.
	 */
	private ArrayList<InvoiceDao> trashShown = new ArrayList<InvoiceDao>();

	private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();
	/**
	 * Each setupList and setupTrashList call overwrites this field, so after initViews it refers
	 * to the trash list's manager. Every list still keeps the instance it was given.
	 */
	protected RecyclerViewNoBugLinearLayoutManager layoutManager;

	/**
	 * Stops loads from overlapping. startLoadIfReady sets it before the worker thread starts, and
	 * it is cleared only when message 1 is handled.
	 */
	public boolean loading = false;
	/**
	 * Built with this fragment as its callback, so its messages arrive in handleMessage. The same
	 * handler goes to the application object in onCreate and to SyncManager during a refresh.
	 */
	private Handler handler = new Handler(this);

	private ArrayList<ListView> lists = new ArrayList<ListView>();
	/**
	 * 0 is all memos, 1 to 4 are Issued, Approved, Pending and Withdrawn, and 5 is the trash. The
	 * click, scroll and search code reads it to pick which list and adapter to act on.
	 */
	private int currentTab = 0;
	/**
	 * When true, the next load shows a progress dialog. onCreate and message 103 set it, and it is
	 * cleared as soon as that dialog appears.
	 */
	public boolean firstLoad = false;
	/**
	 * loadMorePending marks the end of an AbsListView scroll. inSearch stops pull-to-refresh from
	 * syncing. editMode turns row taps on tab 0 and the trash into tick toggles.
	 */
	private boolean loadMorePending, inSearch = false, editMode = false;
	private EstimatesAdapter1 trashAdapter, allAdapter, issuedAdapter, approvedAdapter, pendingAdapter, withdrawnAdapter;
    private View rootView;

	/**
	 * Invoices ticked in edit mode on tab 0 or in the trash. The recover and delete bar actions
	 * work on this list.
	 */
	private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<InvoiceDao>();
	/**
	 * Scratch lists rebuilt for each permanent delete and handed to
	 * SyncManager.uploadDeletedInvoices with the invoices.
	 */
	private ArrayList<ItemsDao> selectedItems = new ArrayList<ItemsDao>();
	private ArrayList<LogsDao> selectedLogs = new ArrayList<LogsDao>();
	private ArrayList<PayHistoryDao> selectedPayHistories = new ArrayList<PayHistoryDao>();
	/**
	 * Collects the invoices touched by markDeleted, markPermanentlyDeleted and restoreInvoice.
	 * Single-row actions clear it first so that only that row is uploaded.
	 */
	private ArrayList<InvoiceDao> changedInvoices = new ArrayList<InvoiceDao>();

	/**
	 * Client records keyed by the value in an invoice's whoHas field. The map is shared with every
	 * adapter, and search uses it to match client company names.
	 */
	private HashMap<String, ClientDao> clients = new HashMap<String, ClientDao>();
    private DrawerLayout drawerLayout;

    /**
     * Credit memo count from the database, refreshed on each load and passed to the free-limit
     * check when adding a memo.
     */
    private int creditMemoCount = 0;
	/**
	 * True while the trash folder is shown. It decides whether the bar's delete purges rows or
	 * only moves them to the trash.
	 */
	private boolean inTrash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity and the drawer from Main_Activity's static field are cached here because
		// later click handlers need both.
		activity = this.getActivity();
		drawerLayout = Main_Activity.drawerLayout;

		// Points the application object at this activity and this fragment's handler. onDestroy
		// later replaces the handler with null.
		app = (MyApplication) activity.getApplication();
		app.setCurrentActivity(activity);
		dataHelper = app.getDatabaseAccess();
		app.setHandler(handler);

		prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Makes the first load after creation show the progress dialog.
		firstLoad = true;

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's own root layout params are not applied.
		// initViews has to run before any handler message touches the views.
		rootView = inflater.inflate(R.layout.fragment_creditmemos, null);
		initViews();
		// A clickable root consumes taps, so they do not reach views stacked beneath this
		// fragment.
		rootView.setClickable(true);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Replaces the handler registered in onCreate with null.
		app.setHandler(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onRefresh() {

		// Syncs only when the application reports that uploads are complete and no search is open.
		// Otherwise the spinner is stopped at once.
		if (app.isUploadComplete()&&!inSearch) {
            AppLog.logDebug("onRefresh");
			// Sets the shared counter to 3 before starting. SyncManager receives this fragment's
			// handler, whose messages handleMessage processes.
			BaseActivity.count = 3;
			SyncManager.startSyncWithHandler(handler, 0, prefs, app);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment resumes, such as on return from the editor.
		// startLoadIfReady returns early while a load runs or another fragment index is stored.
		startLoadIfReady();
	}

	/**
	 * Leaves edit mode for one list: hides the action bar, restores the Edit label, re-enables
	 * refresh, tells the adapter if there is one, and shows the list size. With 7 memos shown, the
	 * header reads 7 followed by the credit memos label.
	 */
	private void resetEditMode(EstimatesAdapter1 adapter, ArrayList<InvoiceDao> items) {
		editMode = false;
		editBar.setVisibility(View.GONE);
		editText.setText(activity.getResources().getString(R.string.edit));
		refreshLayout.setEnabled(true);
		if (adapter != null) {
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
		}
		countText.setText(items.size()+" "+activity.getResources().getString(R.string.creditmemos));
	}

	/**
	 * Sorts the given list newest first by parsed create date, then copies creditMemos (not the
	 * argument) into sortedAll. The only caller passes creditMemos, so the two agree.
	 */
	private void sortByDate(ArrayList<InvoiceDao> list) {
		Collections.sort(list, new Comparator<InvoiceDao>() {

			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceDao lhs, InvoiceDao rhs) {
				long l1 = AppUtils.parseDate(lhs.getCreateDate()).getTime();
				long l2 = AppUtils.parseDate(rhs.getCreateDate()).getTime();
				// Comparing l2 to l1 reverses the natural order, so a memo created on the 10th
				// comes before one from the 3rd.
				return new Long(l2).compareTo(new Long(l1));
			}
		});
		sortedAll.clear();
		for (int i =0; i < creditMemos.size(); i++) {
			sortedAll.add(creditMemos.get(i));
		}
	}

	/**
	 * Bar action for the ticked invoices. In the trash it purges each one. Outside the trash it
	 * only moves them to the trash with markDeleted. Either way a reload follows, and nothing
	 * happens when no row is ticked.
	 */
	private void deleteSelectedPermanently() {
		if (selectedInvoices.size() > 0) {
			// Purge path: the scratch lists are cleared so that only this batch's pay histories
			// and logs are uploaded.
			if (inTrash) {
				selectedPayHistories.clear();
				selectedItems.clear();
				selectedLogs.clear();
				for (int i = 0; i < selectedInvoices.size(); i++) {
					// Removes each attached image file and the signature file whose path is set.
					// Null paths are skipped.
					if (selectedInvoices.get(i).getInvoiceImage0() != null) {
						AppUtils.deleteFile(activity, new File(selectedInvoices.get(i).getInvoiceImage0()));
					}
					if (selectedInvoices.get(i).getInvoiceImage1() != null) {
						AppUtils.deleteFile(activity, new File(selectedInvoices.get(i).getInvoiceImage1()));
					}
					if (selectedInvoices.get(i).getInvoiceImage2() != null) {
						AppUtils.deleteFile(activity, new File(selectedInvoices.get(i).getInvoiceImage2()));
					}
					if (selectedInvoices.get(i).getInvoiceImage3() != null) {
						AppUtils.deleteFile(activity, new File(selectedInvoices.get(i).getInvoiceImage3()));
					}
					if (selectedInvoices.get(i).getInvoiceSign() != null) {
						AppUtils.deleteFile(activity, new File(selectedInvoices.get(i).getInvoiceSign()));
					}

					// Comma-separated IDs of the memo's payment history rows and log rows.
					String phids = selectedInvoices.get(i).getHasPayHistorys();
					String logids = selectedInvoices.get(i).getHasLogs();

					// Sets sync status 1 on the invoice, saves it and appends it to
					// changedInvoices.
					markPermanentlyDeleted(selectedInvoices, i);

					// Null or empty gives no IDs, and "a,b" gives two. Each ID becomes a stub
					// record holding only its ID, sync status 1, the access date and update tag 1,
					// which is saved and queued for upload.
					String[] payHistoryIDs = (phids == null || "".equals(phids)) ? new String[0] : phids.split(",");
					for (int k = 0; k < payHistoryIDs.length; k++) {
						PayHistoryDao history = new PayHistoryDao();
						history.setPayHistoryID(payHistoryIDs[k]);
						history.setSyncStatus(1);
						history.setAccessDate(AppUtils.formatDate(new Date()));
						history.setUpdataTag(1);
						dataHelper.updatePayHistory(history);
						selectedPayHistories.add(history);

					}

					// Logs follow the same steps as pay histories, with the null or empty check
					// done before splitting.
					if (logids != null && !"".equals(logids)) {
						String[] logsIDs = logids.split(",");
						for (int k = 0; k < logsIDs.length; k++) {
							LogsDao logs = new LogsDao();
							logs.setLogsID(logsIDs[k]);
							logs.setSyncStatus(1);
							logs.setAccessDate(AppUtils.formatDate(new Date()));
							logs.setUpdataTag(1);
							dataHelper.updateLog(logs);

							selectedLogs.add(logs);
						}
					}

					// The invoice is saved once more after its child rows are written.
					dataHelper.updateInvoice(selectedInvoices.get(i));

				}

				// Uploads the whole batch with the collected pay histories and logs. The items
				// list is sent cleared.
				SyncManager.uploadDeletedInvoices(prefs,selectedInvoices,selectedPayHistories,selectedItems,selectedLogs,app);
        } else {
                // Outside the trash, each ticked memo gets sync status 2 through markDeleted, and
                // the ticked list is uploaded as it is.
                for (int i = 0; i < selectedInvoices.size(); i++) {
                    markDeleted(selectedInvoices, i);
                }
                SyncManager.uploadInvoices(prefs, selectedInvoices, app);
			}

			// Reloads so the lists, counts and empty state match the database.
			startLoadIfReady();
		}
	}
	
	/**
	 * Binds every view, wires the click listeners, sets tab labels and colours, configures the six
	 * lists and installs the search watcher. It has to run after onCreate has set app and
	 * activity, because it reads the title typeface and resources through them.
	 */
	@SuppressLint({ "InlinedApi", "DefaultLocale" })
	private void initViews() {


		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(this);
        allList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view1);
        issuedList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view2);
        approvedList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view3);
        pendingList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view4);
        withdrawnList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view5);
        trashList = (SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view6);
		searchLayout = (LinearLayout) rootView.findViewById(R.id.rl_search);
		invoiceLayout = (RelativeLayout) rootView.findViewById(R.id.invoice_rl);
		openInvoicesImage = (ImageView) rootView.findViewById(R.id.open_invoices);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.invoices_titlelayout);
		titleText = (TextView) rootView.findViewById(R.id.invoices_title);
		titleText.setTypeface(app.getTitleTypeface());
		titleText.setText(activity.getResources().getString(R.string.creditmemos));
		cancelImage = (ImageView) rootView.findViewById(R.id.invoice_cancel);
		backImage = (ImageView) rootView.findViewById(R.id.invoice_imageback);
		searchEdit = (EditText) rootView.findViewById(R.id.invoice_edittextsearch);
		searchImage = (ImageView) rootView.findViewById(R.id.invoice_imagesearch);
		clearText = (TextView) rootView.findViewById(R.id.invoice_clear);
		// The empty-trash button starts hidden. showCurrentFolder shows it only in the trash.
		clearText.setVisibility(View.GONE);
		clearText.setOnClickListener(this);

		editLayout = (RelativeLayout) rootView.findViewById(R.id.rl_invoice_edit);
		countText = (TextView) rootView.findViewById(R.id.invoice_counts);
		editText = (TextView) rootView.findViewById(R.id.invoices_edit);
		editBar = (LinearLayout) rootView.findViewById(R.id.fragment_edit);
		moveText = (TextView) rootView.findViewById(R.id.edit_move);
		recoverText = (TextView) rootView.findViewById(R.id.edit_recover);
		paidText = (TextView) rootView.findViewById(R.id.edit_paid);
		deleteText = (TextView) rootView.findViewById(R.id.edit_delete);
		cancelText = (TextView) rootView.findViewById(R.id.edit_cancel);

		editText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		recoverText.setOnClickListener(this);
		deleteText.setOnClickListener(this);


		emptyImage = (ImageView) rootView.findViewById(R.id.fragment_invoiceback_layout);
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

		searchEdit.setHint(getResources().getString(R.string.search_credit));
		tab1Text.setText(getResources().getString(R.string.issued));
		tab2Text.setText(getResources().getString(R.string.approved));
		tab3Text.setText(getResources().getString(R.string.pending));
		tab4Text.setText(getResources().getString(R.string.withdrawn));
		// Unselected tab colours. A tab click turns its own label white and resets the other three
		// labels to these colours.
		tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
		tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
		tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
		tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
		addImage = (ImageView) rootView.findViewById(R.id.invoices_add);

		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);
		tab4Layout.setOnClickListener(this);

		openInvoicesImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
		addImage.setOnClickListener(this);
		cancelImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);


		// setupList overwrites currentTab with its index, so setting up tab 0 last leaves
		// currentTab at 0.
		setupList(issuedList, 1);
        setupList(approvedList, 2);
        setupList(pendingList, 3);
        setupList(withdrawnList, 4);
        setupList(allList, 0);
        // Inflated with allList as parent for its layout params but not attached, so the call
        // below decides where the view goes.
        View footView = getLayoutInflater().inflate(R.layout.food_null, allList, false);
        allList.b(footView);
        setupTrashList();

        // Live search that re-filters the current tab's shown list on each keystroke. Tab 5 has no
        // case, so typing changes nothing in the trash.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Empty query: hides the clear icon and restores the tab's full list from its
                // search source.
                if (TextUtils.isEmpty(s)) {
                    cancelImage.setVisibility(View.INVISIBLE);
                    switch (currentTab) {

                        case 0:

                            replaceList(allShown, sortedAll, allAdapter);
                            break;
                        case 1:
                            replaceList(issuedShown, issuedFilterSource, issuedAdapter);
                            break;
                        case 2:
                            replaceList(approvedShown, approvedFilterSource, approvedAdapter);
                            break;
                        case 3:
                            replaceList(pendingShown, pendingFilterSource, pendingAdapter);
                            break;
                        case 4:
                            replaceList(withdrawnShown, withdrawnFilterSource, withdrawnAdapter);
                            break;

                    }
                } else {
                    // Any text: shows the clear icon and keeps only the memos that match the
                    // query.
                    cancelImage.setVisibility(View.VISIBLE);
                    switch (currentTab) {

                        case 0:

                            filterBySearch(allShown, sortedAll, clients, allAdapter, s);
                            break;
                        case 1:
                            filterBySearch(issuedShown, issuedFilterSource, clients, issuedAdapter, s);
                            break;
                        case 2:
                            filterBySearch(approvedShown, approvedFilterSource, clients, approvedAdapter, s);
                            break;
                        case 3:
                            filterBySearch(pendingShown, pendingFilterSource, clients, pendingAdapter, s);
                            break;
                        case 4:
                            filterBySearch(withdrawnShown, withdrawnFilterSource, clients, withdrawnAdapter, s);
                            break;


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

    }

	/**
	 * Returns AppUtils.checkFreeLimit's answer for adding a credit memo. count is the current
	 * number of memos, and type and callback are passed through unchanged.
	 */
	private boolean checkAddPermission(int count, int type, AccessCallback callback) {
		boolean allow = AppUtils.checkFreeLimit(app, activity, count, true, "PAY08_E", "_1ST_ADD_CREDITMEMOS", type, callback);
		return allow;
	}

	/**
	 * Trash bar action: resets each ticked invoice with restoreInvoice, uploads the ticked list
	 * and reloads. Nothing happens when no row is ticked.
	 */
	private void recoverSelected() {
		if (selectedInvoices.size() > 0) {
			for (int i = 0; i < selectedInvoices.size(); i++) {
				restoreInvoice(selectedInvoices, i);
			}
			SyncManager.uploadInvoices(prefs, selectedInvoices, app);

			startLoadIfReady();

		}

	}

	/**
	 * Redraws the current tab from the latest lists.
	 */
	private void refreshCurrentList() {
		showTab(currentTab);
	}

	/**
	 * Applies the folder flag after each load. Value 1 turns the screen into the trash view on tab
	 * 5, and value 0 gives the normal view and moves off tab 5. Any other stored value takes
	 * neither branch. Edit mode is always left.
	 */
	private void showCurrentFolder() {
		editLayout.setVisibility(View.VISIBLE);
		addImage.setVisibility(View.VISIBLE);
		editBar.setVisibility(View.GONE);
		editMode = false;
		if (prefs.getInt("creditmemos_trash_folder", 0) == 1) {

			clearText.setVisibility(View.VISIBLE);
			searchImage.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
			titleText.setText(activity.getResources().getString(R.string.trash));
			// The trash view uses tab 5 and has no search, so the static search flag is cleared
			// here.
			currentTab = 5;
			inTrash = true;
			searchActive = false;
			recoverText.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.VISIBLE);
			moveText.setVisibility(View.GONE);
			paidText.setVisibility(View.GONE);
		} else if (prefs.getInt("creditmemos_trash_folder", 0) == 0) {

			clearText.setVisibility(View.GONE);
			searchImage.setVisibility(View.VISIBLE);
			titleText.setText(activity.getResources().getString(R.string.creditmemos));
			inTrash = false;
			recoverText.setVisibility(View.GONE);
			deleteText.setVisibility(View.VISIBLE);
			moveText.setVisibility(View.GONE);
			paidText.setVisibility(View.GONE);
			// Coming back from the trash falls back to the all-memos tab.
			if(currentTab == 5){
				currentTab = 0;
			}
            // The title bar is restored only when no search is open, so an open search bar
            // survives a reload.
            if (!searchActive) {
				invoiceLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				searchImage.setVisibility(View.VISIBLE);
			}

		}
		// showTab also clears the search text, which fires the watcher with an empty query.
		refreshCurrentList();

        // With the search bar open, the header stays hidden, and setting the text to itself runs
        // the watcher again for the current tab. The cursor is then moved to the end.
        if (searchLayout.getVisibility() == View.VISIBLE) {
			editLayout.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
			searchEdit.setText(searchEdit.getText().toString());
			searchEdit.setSelection(searchEdit.getText().toString().length());
		}
	}

	/**
	 * Shows one tab: copies its source into the shown list, creates the adapter on first use or
	 * otherwise takes it out of edit mode, and hides the other five lists after scrolling them to
	 * the top. Only tabs 0 and 5 update the header count and the empty image.
	 */
	private void showTab(int tab) {
		searchEdit.setText("");
        switch (tab) {

		case 0:
			// The list is refilled in place because the adapter keeps a reference to it.
			allShown.clear();
			allShown.addAll(creditMemos);
			allList.setVisibility(View.VISIBLE);
			// During a search, tab 0's swipe menu stays off.
			if (!searchActive) {
                allList.setSwipeItemMenuEnabled(true);
            }
			if (allAdapter == null) {
				allAdapter = new EstimatesAdapter1(activity, allShown, clients, prefs);
				allList.setAdapter(allAdapter);
			} else {
				allAdapter.setEditMode(false);
				allAdapter.notifyDataSetChanged();
			}

			// No memos: the list and header are hidden and the empty picture appears. In the trash
			// folder the picture is hidden as well.
			if (allShown.size() == 0) {
				allList.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
					emptyImage.setVisibility(View.VISIBLE);
					emptyImage.setImageResource(R.drawable.creditmemo_backgroud);
				if (prefs.getInt("creditmemos_trash_folder", 0) == 1) {
					emptyImage.setVisibility(View.GONE);
				}
			} else {
                // In edit mode the header holds the selection count, so it is left as it is.
                if(!editMode) {
					editText.setText(activity.getResources().getString(R.string.edit));
					countText.setText(allShown.size() + " " + activity.getResources().getString(R.string.creditmemos));
				}
				editLayout.setVisibility(View.VISIBLE);
				allList.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.GONE);
			}
			// A stored scroll flag of 0 puts tab 0 at the top. Other values keep the current
			// position.
			if (prefs.getInt("currentFragmentScrollTo", 0) == 0) {
				allList.scrollToPosition(0);
			}
			issuedList.h();
            issuedList.smoothScrollToPosition(0);
            approvedList.smoothScrollToPosition(0);
            pendingList.smoothScrollToPosition(0);
            withdrawnList.smoothScrollToPosition(0);
            trashList.smoothScrollToPosition(0);
            approvedList.h();
            pendingList.h();
            withdrawnList.h();
            trashList.h();
			issuedList.setVisibility(View.GONE);
			approvedList.setVisibility(View.GONE);
			pendingList.setVisibility(View.GONE);
            withdrawnList.setVisibility(View.GONE);
            trashList.setVisibility(View.GONE);
			break;
		case 1:
			issuedShown.clear();
			issuedShown.addAll(issuedSource);
			issuedList.setVisibility(View.VISIBLE);
			if (issuedAdapter == null) {
				issuedAdapter = new EstimatesAdapter1(activity, issuedShown, clients, prefs);
				issuedList.setAdapter(issuedAdapter);
			} else {
				issuedAdapter.setEditMode(false);
				issuedAdapter.notifyDataSetChanged();
			}
            allList.h();
            allList.smoothScrollToPosition(0);
            approvedList.smoothScrollToPosition(0);
            pendingList.smoothScrollToPosition(0);
            withdrawnList.smoothScrollToPosition(0);
            trashList.smoothScrollToPosition(0);
            approvedList.h();
            pendingList.h();
            withdrawnList.h();
            trashList.h();
            allList.setVisibility(View.GONE);
			approvedList.setVisibility(View.GONE);
			pendingList.setVisibility(View.GONE);
            withdrawnList.setVisibility(View.GONE);
            trashList.setVisibility(View.GONE);
			break;
		case 2:
			approvedShown.clear();
			approvedShown.addAll(approvedSource);
			approvedList.setVisibility(View.VISIBLE);
			if (approvedAdapter == null) {
				approvedAdapter = new EstimatesAdapter1(activity, approvedShown, clients, prefs);
				approvedList.setAdapter(approvedAdapter);
			} else {
				approvedAdapter.setEditMode(false);
				approvedAdapter.notifyDataSetChanged();
			}
            allList.h();
            allList.smoothScrollToPosition(0);
            issuedList.smoothScrollToPosition(0);
            pendingList.smoothScrollToPosition(0);
            withdrawnList.smoothScrollToPosition(0);
            trashList.smoothScrollToPosition(0);
            issuedList.h();
            pendingList.h();
            withdrawnList.h();
            trashList.h();
            allList.setVisibility(View.GONE);
			issuedList.setVisibility(View.GONE);
			pendingList.setVisibility(View.GONE);
            withdrawnList.setVisibility(View.GONE);
            trashList.setVisibility(View.GONE);
			break;
		case 3:
			pendingShown.clear();
			pendingShown.addAll(pendingSource);
			pendingList.setVisibility(View.VISIBLE);
			if (pendingAdapter == null) {
				pendingAdapter = new EstimatesAdapter1(activity, pendingShown, clients, prefs);
				pendingList.setAdapter(pendingAdapter);
			} else {
				pendingAdapter.setEditMode(false);
				pendingAdapter.notifyDataSetChanged();
			}
            allList.h();
            allList.smoothScrollToPosition(0);
            issuedList.smoothScrollToPosition(0);
            approvedList.smoothScrollToPosition(0);
            withdrawnList.smoothScrollToPosition(0);
            trashList.smoothScrollToPosition(0);
            issuedList.h();
            approvedList.h();
            withdrawnList.h();
            trashList.h();
            allList.setVisibility(View.GONE);
			issuedList.setVisibility(View.GONE);
			approvedList.setVisibility(View.GONE);
            withdrawnList.setVisibility(View.GONE);
            trashList.setVisibility(View.GONE);
			break;
		case 4:
			withdrawnShown.clear();
			withdrawnShown.addAll(withdrawnSource);
			withdrawnList.setVisibility(View.VISIBLE);
			if (withdrawnAdapter == null) {
				withdrawnAdapter = new EstimatesAdapter1(activity, withdrawnShown, clients, prefs);
				withdrawnList.setAdapter(withdrawnAdapter);
			} else {
				withdrawnAdapter.setEditMode(false);
				withdrawnAdapter.notifyDataSetChanged();
			}
            allList.h();
            allList.smoothScrollToPosition(0);
            issuedList.smoothScrollToPosition(0);
            approvedList.smoothScrollToPosition(0);
            pendingList.smoothScrollToPosition(0);
            trashList.smoothScrollToPosition(0);
            issuedList.h();
            approvedList.h();
            pendingList.h();
            trashList.h();
            allList.setVisibility(View.GONE);
			issuedList.setVisibility(View.GONE);
			approvedList.setVisibility(View.GONE);
			pendingList.setVisibility(View.GONE);
			trashList.setVisibility(View.GONE);
			break;
		// Trash tab: its swipe menu is always enabled here, and an empty trash hides the list, the
		// header and the picture.
		case 5:
			trashShown.clear();
			trashShown.addAll(creditMemos);
			trashList.setVisibility(View.VISIBLE);
			trashList.setSwipeItemMenuEnabled(true);
			if (trashAdapter == null) {
				trashAdapter = new EstimatesAdapter1(activity, trashShown, clients, prefs);
				trashList.setAdapter(trashAdapter);
			} else {
				trashAdapter.setEditMode(false);
				trashAdapter.notifyDataSetChanged();
			}
			if (trashShown.size() == 0) {
				trashList.setVisibility(View.GONE);
				editLayout.setVisibility(View.GONE);
				emptyImage.setVisibility(View.GONE);
			} else {
				editText.setText(activity.getResources().getString(R.string.edit));
				countText.setText(trashShown.size() + " " + activity.getResources().getString(R.string.creditmemos));
				editLayout.setVisibility(View.VISIBLE);
				trashList.setVisibility(View.VISIBLE);
				emptyImage.setVisibility(View.GONE);
			}
            allList.h();
            allList.smoothScrollToPosition(0);
            issuedList.smoothScrollToPosition(0);
            approvedList.smoothScrollToPosition(0);
            pendingList.smoothScrollToPosition(0);
            withdrawnList.smoothScrollToPosition(0);
            issuedList.h();
            approvedList.h();
            pendingList.h();
            withdrawnList.h();
            allList.setVisibility(View.GONE);
			issuedList.setVisibility(View.GONE);
			approvedList.setVisibility(View.GONE);
			pendingList.setVisibility(View.GONE);
            withdrawnList.setVisibility(View.GONE);
            break;
		default:
			break;
		}

	}

	/**
	 * Configures the trash list with a two-button swipe menu (Recover, Delete), a long-press
	 * dialog offering the same two choices, the shared row-tap handler and load-more paging.
	 */
	private void setupTrashList() {

		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
		trashList.setLayoutManager(layoutManager);
		trashList.setSwipeMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
				// Both buttons are dp_70 wide and fill the row height.
				int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

				SwipeMenuItem reMenuItem = new SwipeMenuItem(activity)
						.k(R.color.newinvoice_companyname3)
						.n(getResources().getString(R.string.recover))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(reMenuItem);
				SwipeMenuItem delMenuItem = new SwipeMenuItem(activity)
						.k(R.color.red)
						.n(getResources().getString(R.string.delete))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);
				rightMenu.a(delMenuItem);
			}
		});
		trashList.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			/**
			 * RecyclerView的Item的Menu点击监听。
			 *
			 * @param menuItemBridge 菜单项桥，你可以调用它获取菜单相关数据，或者关闭菜单。
			 */
			@Override
			public void c(SwipeMenuBridge menuItemBridge, final int position){
				menuItemBridge.a(); // 关闭被点击的菜单。

				int direction = menuItemBridge.b(); // 左侧还是右侧菜单。
				int menuPosition = menuItemBridge.c(); // 菜单在RecyclerView的Item中的Position。

				// Menu index 0 is Recover and 1 is Delete, matching the order in which the buttons
				// were added above.
				if (direction == -1) { // 右侧菜单。
					if (menuPosition != 1) {




						// Restores only this row and uploads it, then removes it from the adapter
						// without a reload.
						changedInvoices.clear();
						restoreInvoice(trashShown, position);
						SyncManager.uploadInvoices(prefs, changedInvoices, app);

						trashShown.remove(position);
                        trashAdapter.notifyItemRemoved(position);

					} else {
						// Delete: removes the row's image and signature files. It then gives the
						// invoice and its listed pay histories and logs sync status 1 and uploads
						// them all with uploadDeletedInvoices.
						selectedPayHistories.clear();
						selectedItems.clear();
						selectedLogs.clear();
						if (trashShown.get(position).getInvoiceImage0()!= null) {
							AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage0()));
						}
						if (trashShown.get(position).getInvoiceImage1() != null) {
							AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage1()));
						}
						if (trashShown.get(position).getInvoiceImage2() != null) {
							AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage2()));
						}
						if (trashShown.get(position).getInvoiceImage3() != null) {
							AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage3()));
						}
						if (trashShown.get(position).getInvoiceSign() != null) {
							AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceSign()));
						}

						String phids = trashShown.get(position).getHasPayHistorys();
						String logids = trashShown.get(position).getHasLogs();
						changedInvoices.clear();
						markPermanentlyDeleted(trashShown, position);

						String[] payHistoryIDs = (phids == null || "".equals(phids)) ? new String[0] : phids.split(",");
						for (int k = 0; k < payHistoryIDs.length; k++) {
							PayHistoryDao history = new PayHistoryDao();
							history.setPayHistoryID(payHistoryIDs[k]);
							history.setSyncStatus(1);
							history.setAccessDate(AppUtils.formatDate(new Date()));
							history.setUpdataTag(1);
							dataHelper.updatePayHistory(history);
							selectedPayHistories.add(history);

						}

						if (logids != null && !"".equals(logids)) {
							String[] logsIDs = logids.split(",");
							for (int k = 0; k < logsIDs.length; k++) {
								LogsDao logs = new LogsDao();
								logs.setLogsID(logsIDs[k]);
								logs.setSyncStatus(1);
								logs.setAccessDate(AppUtils.formatDate(new Date()));
								logs.setUpdataTag(1);
								dataHelper.updateLog(logs);

								selectedLogs.add(logs);
							}
						}

                        SyncManager.uploadDeletedInvoices(prefs, changedInvoices, selectedPayHistories, selectedItems, selectedLogs, app);
                        trashShown.remove(position);
                        trashAdapter.notifyItemRemoved(position);
                    }

					// Once the last row is gone, message 0 reloads so that the empty state is
					// drawn.
					countText.setText(trashShown.size() + " " + activity.getResources().getString(R.string.creditmemos));
					if(trashShown.size() <= 0){
                        handler.sendEmptyMessage(0);
                    }
				}
			}
		});

		// Outside edit mode, a long press offers Recover (0) and Delete (1). The steps match the
		// swipe menu, except that recovering refreshes the whole adapter.
		trashList.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
			@Override
			public void a(View itemView, final int position) {
				if(!editMode) {
					String[] arr = new String[]{activity.getResources().getString(R.string.recover), activity.getResources().getString
							(R.string.delete)};
					Dialog dialog = new AlertDialog.Builder(activity).setItems(arr, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
								case 0:
									changedInvoices.clear();
									restoreInvoice(trashShown, position);
									SyncManager.uploadInvoices(prefs, changedInvoices, app);

									trashShown.remove(position);
									trashAdapter.notifyDataSetChanged();
									countText.setText(trashShown.size() + " " + activity.getResources().getString(R.string.creditmemos));
									if (trashShown.size() <= 0) {
										handler.sendEmptyMessage(0);
									}
									dialog.dismiss();
									break;

								case 1:
									selectedPayHistories.clear();
									selectedItems.clear();
									selectedLogs.clear();
									if (trashShown.get(position).getInvoiceImage0() != null) {
										AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage0()));
									}
									if (trashShown.get(position).getInvoiceImage1() != null) {
										AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage1()));
									}
									if (trashShown.get(position).getInvoiceImage2() != null) {
										AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage2()));
									}
									if (trashShown.get(position).getInvoiceImage3() != null) {
										AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceImage3()));
									}
									if (trashShown.get(position).getInvoiceSign() != null) {
										AppUtils.deleteFile(activity, new File(trashShown.get(position).getInvoiceSign()));
									}

									String phids = trashShown.get(position).getHasPayHistorys();
									String logids = trashShown.get(position).getHasLogs();
									changedInvoices.clear();
									markPermanentlyDeleted(trashShown, position);

									String[] payHistoryIDs = (phids == null || "".equals(phids)) ? new String[0] : phids.split(",");
									for (int k = 0; k < payHistoryIDs.length; k++) {
										PayHistoryDao history = new PayHistoryDao();
										history.setPayHistoryID(payHistoryIDs[k]);
										history.setSyncStatus(1);
										history.setAccessDate(AppUtils.formatDate(new Date()));
										history.setUpdataTag(1);
										dataHelper.updatePayHistory(history);
										selectedPayHistories.add(history);

									}

									if (logids != null && !"".equals(logids)) {
										String[] logsIDs = logids.split(",");
										for (int k = 0; k < logsIDs.length; k++) {
											LogsDao logs = new LogsDao();
											logs.setLogsID(logsIDs[k]);
											logs.setSyncStatus(1);
											logs.setAccessDate(AppUtils.formatDate(new Date()));
											logs.setUpdataTag(1);
											dataHelper.updateLog(logs);

											selectedLogs.add(logs);
										}
									}

									SyncManager.uploadDeletedInvoices(prefs, changedInvoices, selectedPayHistories, selectedItems, selectedLogs, app);
									trashShown.remove(position);
									trashAdapter.notifyItemRemoved(position);
									countText.setText(trashShown.size() + " " + activity.getResources().getString(R.string.creditmemos));
									if (trashShown.size() <= 0) {
										handler.sendEmptyMessage(0);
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
		trashList.setSwipeItemClickListener(this);
		// 禁用拖拽功能。
		trashList.setLongPressDragEnabled(false);
		// 禁用滑动删除功能。
		trashList.setItemViewSwipeEnabled(false);

		// Pages the trash list. When a scroll reaches the last row and scrolling then stops, the
		// adapter's showCount grows by 15.
		trashList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean atEnd = false;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (atEnd && newState == RecyclerView.SCROLL_STATE_IDLE) {
					// The adapter is null until tab 5 has been shown once.
					if(trashAdapter!=null){
						trashAdapter.showCount+=15;
						trashAdapter.notifyDataSetChanged();
					}
					atEnd = false;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				// With 10 children on screen, the first fully visible row at 40 and 50 items in
				// total, 10 + 40 = 50, so atEnd is set.
				int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
				if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0)
					atEnd = true;
				if(firstVisibleItem ==  0){

					View v = trashList.getChildAt(0);
					if (v != null) {
						v.getTop();
					}
				}
			}
		});

	}

	/**
	 * Wires one of the five non-trash lists to this fragment's swipe-menu creator and tap
	 * listeners and gives it its own layout manager. As a side effect it sets currentTab to index.
	 */
	private void setupList(SwipeMenuRecyclerView list, int index) {
		currentTab = index;
		layoutManager =new RecyclerViewNoBugLinearLayoutManager(activity);
		list.setLayoutManager(layoutManager);
		list.setSwipeMenuCreator(this);
		list.setSwipeMenuItemClickListener(this);
		list.setSwipeItemClickListener(this);
		// 禁用拖拽功能。
		list.setLongPressDragEnabled(false);
		// 禁用滑动删除功能。
		list.setItemViewSwipeEnabled(false);
		list.setSwipeItemClickListener(this);
		list.setSwipeItemLongClickListener(this);

		// Paging listener added to each of the five lists. It grows the adapter of currentTab by
		// 15 rows, not necessarily the adapter of the list that scrolled.
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			private boolean atEnd = false;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

				// Acts only once scrolling has settled after the end was reached, then clears the
				// flag, so the next page needs another scroll to the end.
				if (atEnd && newState == RecyclerView.SCROLL_STATE_IDLE) {
					switch (currentTab) {


						case 0:
							// Each adapter stays null until showTab first displays its tab.
							if (allAdapter!=null){
								allAdapter.showCount+=15;
								allAdapter.notifyDataSetChanged();
							}
							break;
						case 1:
							if (issuedAdapter!=null){
								issuedAdapter.showCount+=15;
								issuedAdapter.notifyDataSetChanged();
							}
							break;
						case 2:
							if (approvedAdapter!=null)
							{
								approvedAdapter.showCount+=15;
								approvedAdapter.notifyDataSetChanged();
							}
							break;
						case 3:
							if (pendingAdapter!=null) {
								pendingAdapter.showCount+=15;
								pendingAdapter.notifyDataSetChanged();
							}
							break;
						case 4:
							if (withdrawnAdapter!=null){
								withdrawnAdapter.showCount+=15;
								withdrawnAdapter.notifyDataSetChanged();
							}
							break;


					}
					atEnd = false;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
				int totalItemCount = recyclerView.getLayoutManager().getItemCount();
				int firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
				if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0)
					atEnd = true;
				if(firstVisibleItem ==  0){

					View v = null;
					switch (currentTab) {


						case 0:
							v = allList.getChildAt(0);
							break;
						case 1:
							v = issuedList.getChildAt(0);
							break;
						case 2:
							v = approvedList.getChildAt(0);
							break;
						case 3:
							v = pendingList.getChildAt(0);
							break;
						case 4:
							v = withdrawnList.getChildAt(0);
							break;

					}
					if (v != null) {
						v.getTop();
					}
				}
			}
		});

	}

	/**
	 * Each status split rebuilds its two lists from creditMemos by exact status text, keeping
	 * creditMemos' newest-first order.
	 */
	private void filterApproved() {
		approvedSource.clear();
		approvedFilterSource.clear();
		for (int i = 0; i < creditMemos.size(); i++) {
			if ("Approved".equals(creditMemos.get(i).getStatus())) {
				approvedSource.add(creditMemos.get(i));
				approvedFilterSource.add(creditMemos.get(i));

			}
		}
	}

	private void filterIssued() {
		issuedSource.clear();
		issuedFilterSource.clear();
		for (int i = 0; i < creditMemos.size(); i++) {
			if ("Issued".equals(creditMemos.get(i).getStatus())) {
				issuedSource.add(creditMemos.get(i));
				issuedFilterSource.add(creditMemos.get(i));

			}
		}
	}

	private void filterPending() {
		pendingSource.clear();
		pendingFilterSource.clear();
		for (int i = 0; i < creditMemos.size(); i++) {
			if ("Pending".equals(creditMemos.get(i).getStatus())) {
				pendingSource.add(creditMemos.get(i));
				pendingFilterSource.add(creditMemos.get(i));

			}
		}
	}

	private void filterWithdrawn() {
		withdrawnSource.clear();
		withdrawnFilterSource.clear();
		for (int i = 0; i < creditMemos.size(); i++) {
			// Withdrawn accepts exactly "With Drawn" or any status ending in "Withdrawn". The
			// other three tabs need an exact match.
			if ("With Drawn".equals(creditMemos.get(i).getStatus()) || creditMemos.get(i).getStatus().endsWith("Withdrawn")) {
				withdrawnSource.add(creditMemos.get(i));
				withdrawnFilterSource.add(creditMemos.get(i));

			}
		}
	}

	/**
	 * Moves a memo to the trash state: stamps the access date, sets sync status 2 and update tag
	 * 1, saves it and appends it to changedInvoices. Callers uploading a single row clear
	 * changedInvoices first.
	 */
	private void markDeleted(ArrayList<InvoiceDao> invoices, int i) {
		invoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
		invoices.get(i).setSyncStatus(2);
		invoices.get(i).setUpdataTag(1);
		dataHelper.updateInvoice(invoices.get(i));
		changedInvoices.add(invoices.get(i));
	}

	/**
	 * Same steps with sync status 1, used when purging from the trash. updateTotals skips memos in
	 * this state.
	 */
	private void markPermanentlyDeleted(ArrayList<InvoiceDao> invoices, int i) {
		invoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
		invoices.get(i).setSyncStatus(1);
		invoices.get(i).setUpdataTag(1);
		dataHelper.updateInvoice(invoices.get(i));
		changedInvoices.add(invoices.get(i));
	}

	/**
	 * Undoes a delete: sets sync status 0 and resets the folder ID to an empty string, then saves
	 * the memo and appends it to changedInvoices.
	 */
	private void restoreInvoice(ArrayList<InvoiceDao> invoices, int i) {
		invoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
		invoices.get(i).setSyncStatus(0);
		invoices.get(i).setBelongFolderID("");
		invoices.get(i).setUpdataTag(1);
		dataHelper.updateInvoice(invoices.get(i));
		changedInvoices.add(invoices.get(i));
	}

	/**
	 * Dispatches every button and tab in the layout by view ID.
	 */
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_invoices:
            // The menu image toggles the left drawer. It also leaves edit mode on tab 0 or in the
            // trash.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
			if (editMode) {
				switch (currentTab) {


				case 0:
					addImage.setVisibility(View.VISIBLE);
					allList.setSwipeItemMenuEnabled(true);
					resetEditMode(allAdapter, allShown);
					break;

				case 5:
					trashList.setSwipeItemMenuEnabled(true);
					resetEditMode(trashAdapter, trashShown);
					break;
				}

			}
            break;
		case R.id.invoices_add:
			// Ignores rapid repeat taps, then checks the free limit. When allowed, the invoice
			// type is stored before NewInvoicesActivity opens, and the callback holds the same
			// steps.
			if (AppUtils.isClickAllowed() && checkAddPermission(creditMemoCount, 0, new AccessCallback() {
                @Override
                public void onAction() {
                    prefsEditor.putString("invoiceType", "CreditMemos");
                    prefsEditor.commit();
                    startActivity(new Intent(activity, NewInvoicesActivity.class));
                    activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                }
            })) {
                prefsEditor.putString("invoiceType", "CreditMemos");
                prefsEditor.commit();
                startActivity(new Intent(activity, NewInvoicesActivity.class));
                activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
            }

            break;
		case R.id.invoices_edit:
            // The label doubles as the mode flag: Edit means enter selection mode, and any other
            // text means leave it.
            if (editText.getText().toString().equals(activity.getResources().getString(R.string.edit))) {
                editText.setText(activity.getResources().getString(R.string.done));
                countText.setText(activity.getResources().getString(R.string.selected) + "0");
                editMode = true;
                editBar.setVisibility(View.VISIBLE);
                addImage.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);

                // Entering edit mode clears the selection and unticks every shown row, so the
                // header count starts at 0. Only tabs 0 and 5 switch their adapter to selection.
                selectedInvoices.clear();
                switch (currentTab) {


                    case 0:
                        allList.setSwipeItemMenuEnabled(false);
                        for (int i = 0; i < allShown.size(); i++) {
                            allShown.get(i).setIschecked(false);
                        }
                        if (allAdapter != null) {
                            allAdapter.setEditMode(true);
                            allAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 5:
                        trashList.setSwipeItemMenuEnabled(false);
                        for (int i = 0; i < trashShown.size(); i++) {
                            trashShown.get(i).setIschecked(false);
                        }
                        if (trashAdapter != null) {
                            trashAdapter.setEditMode(true);
                            trashAdapter.notifyDataSetChanged();
                        }
                        break;
                }

            } else {
                switch (currentTab) {


                    case 0:
                        allList.setSwipeItemMenuEnabled(true);
                        addImage.setVisibility(View.VISIBLE);
                        resetEditMode(allAdapter, allShown);
                        break;
                    case 5:
                        trashList.setSwipeItemMenuEnabled(true);
                        resetEditMode(trashAdapter, trashShown);
                        break;
                }

            }
            break;
		case R.id.invoicefragment_tab4layout:

			// Each tab click sets currentTab, turns its own label white, resets the other labels
			// and redraws through showTab.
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
			showTab(currentTab);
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
			showTab(currentTab);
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
			showTab(currentTab);
			break;


		case R.id.invoicefragment_tab1layout:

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
			showTab(currentTab);
			break;


		// The bar actions re-enable refresh before acting on selectedInvoices.
		case R.id.edit_recover:
            refreshLayout.setEnabled(true);
			recoverSelected();
			break;
		case R.id.edit_delete:
            refreshLayout.setEnabled(true);
			deleteSelectedPermanently();
			break;
		case R.id.edit_cancel:
			editText.setText(activity.getResources().getString(R.string.edit));
			editBar.setVisibility(View.GONE);
			switch (currentTab) {


			case 0:
				allList.setSwipeItemMenuEnabled(true);
				addImage.setVisibility(View.VISIBLE);
				resetEditMode(allAdapter, allShown);
				break;
			
			case 5:
				trashList.setSwipeItemMenuEnabled(true);
				resetEditMode(trashAdapter, trashShown);
				break;
			}
			break;
		// Opening search hides the header, locks the drawer closed, turns off the swipe menus on
		// the five lists, leaves edit mode on tab 0 and blocks refresh until exitSearch.
		case R.id.invoice_imagesearch:
			searchActive = true;

			searchLayout.setVisibility(View.VISIBLE);
			invoiceLayout.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
			editBar.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			inSearch = true;
            allList.h();
            allList.setSwipeItemMenuEnabled(false);
            issuedList.setSwipeItemMenuEnabled(false);
            approvedList.setSwipeItemMenuEnabled(false);
            pendingList.setSwipeItemMenuEnabled(false);
            withdrawnList.setSwipeItemMenuEnabled(false);
            if (editMode) {

                resetEditMode(allAdapter, allShown);


            }
            refreshLayout.setEnabled(false);

			break;
		// Empty-trash button: leaves edit mode, then asks for confirmation only when the trash has
		// rows. Yes purges, while No or a tap outside only dismisses.
		case R.id.invoice_clear:


				if (editMode) {
					trashList.setSwipeItemMenuEnabled(true);
					resetEditMode(trashAdapter, trashShown);
				}
				if (trashShown.size() > 0) {


					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog
							.setTitle(activity.getResources().getString(R.string.emptytrash))
							.setMessage(
									activity.getResources().getString(
											R.string.doyouwantdeleteallcredit))
							.setPositiveButton(
									activity.getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
                                            // Purges every trash row with the same file, pay
                                            // history and log steps as a single delete and uploads
                                            // them in one call. It then clears the list and sends
                                            // message 0 to reload.
                                            selectedPayHistories.clear();
                                            changedInvoices.clear();
                                            selectedItems.clear();
                                            selectedLogs.clear();


                                            for (int i = 0; i < trashShown.size(); i++) {

												if (trashShown.get(i).getInvoiceImage0() != null) {
													AppUtils.deleteFile(activity, new File(trashShown.get(i).getInvoiceImage0()));
												}
												if (trashShown.get(i).getInvoiceImage1() != null) {
													AppUtils.deleteFile(activity, new File(trashShown.get(i).getInvoiceImage1()));
												}
												if (trashShown.get(i).getInvoiceImage2() != null) {
													AppUtils.deleteFile(activity, new File(trashShown.get(i).getInvoiceImage2()));
												}
												if (trashShown.get(i).getInvoiceImage3() != null) {
													AppUtils.deleteFile(activity, new File(trashShown.get(i).getInvoiceImage3()));
												}
												if (trashShown.get(i).getInvoiceSign() != null) {
													AppUtils.deleteFile(activity, new File(trashShown.get(i).getInvoiceSign()));
												}

												String phids = trashShown.get(i).getHasPayHistorys();
												String logids = trashShown.get(i).getHasLogs();
												markPermanentlyDeleted(trashShown, i);
                                                changedInvoices.add(trashShown.get(i));
                                                String[] payHistoryIDs = (phids == null || "".equals(phids)) ? new String[0] : phids.split(",");
												for (int k = 0; k < payHistoryIDs.length; k++) {
													PayHistoryDao history = new PayHistoryDao();
													history.setPayHistoryID(payHistoryIDs[k]);
													history.setSyncStatus(1);
													history.setAccessDate(AppUtils.formatDate(new Date()));
													history.setUpdataTag(1);
													dataHelper.updatePayHistory(history);
													selectedPayHistories.add(history);

												}

												if (logids != null && !"".equals(logids)) {
													String[] logsIDs = logids.split(",");
													for (int k = 0; k < logsIDs.length; k++) {
														LogsDao logs = new LogsDao();
														logs.setLogsID(logsIDs[k]);
														logs.setSyncStatus(1);
														logs.setAccessDate(AppUtils.formatDate(new Date()));
														logs.setUpdataTag(1);
														dataHelper.updateLog(logs);

														selectedLogs.add(logs);
													}
												}

											}
                                            SyncManager.uploadDeletedInvoices(prefs, changedInvoices, selectedPayHistories, selectedItems, selectedLogs, app);

                                            trashShown.clear();
                                            trashAdapter.notifyDataSetChanged();
                                            Message message = new Message();
                                            message.what = 0;
                                            handler.sendMessage(message);
                                            dialog.dismiss();
										}
									})
							.setNegativeButton(
									activity.getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
                                                            int which) {
											dialog.dismiss();

										}
									}
							);
					Dialog dialog = alertDialog.create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}

			break;
		// Back from search: exitSearch resets the view and reloads, then the swipe menus and
		// refresh are turned back on.
		case R.id.invoice_imageback:
            exitSearch();
			allList.setSwipeItemMenuEnabled(true);
			
			issuedList.setSwipeItemMenuEnabled(true);
			approvedList.setSwipeItemMenuEnabled(true);
			pendingList.setSwipeItemMenuEnabled(true);
			withdrawnList.setSwipeItemMenuEnabled(true);
			refreshLayout.setEnabled(true);

			break;
		// Clears the query and reloads through message 0.
		case R.id.invoice_cancel:

			searchEdit.setText("");
			handler.sendEmptyMessage(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Messages 0 and 103 start a reload, with 103 also showing the progress dialog. Message 1
	 * redraws after a load and ends loading and refreshing, and 101 only stops the refresh
	 * spinner. Every message returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:


			startLoadIfReady();
			break;

		case 1:
			showCurrentFolder();

			// After a pull-to-refresh, the five non-trash lists jump back to the top.
			if (refreshLayout.isRefreshing()) {
                allList.scrollToPosition(0);
                issuedList.scrollToPosition(0);
                approvedList.scrollToPosition(0);
                pendingList.scrollToPosition(0);
                withdrawnList.scrollToPosition(0);

			}

			// When tab 0's list has rows, the progress dialog closes 500 ms later; otherwise it
			// closes at once.
			if (allShown.size() > 0) {
                new Handler().postDelayed(() -> {
					dismissLoading();
				}, 500);
			}else{
				dismissLoading();
			}

			// Clearing loading here lets the next startLoadIfReady run.
			loading = false;
			refreshLayout.setRefreshing(false);

			break;
		case 101:


			refreshLayout.setRefreshing(false);

			break;
		case 103:
			firstLoad = true;
			startLoadIfReady();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Copies source into shownList in place, so the adapter already bound to shownList sees the
	 * new rows. adapter is null when the tab has not been shown yet.
	 */
	public void replaceList(ArrayList<InvoiceDao> shownList, ArrayList<InvoiceDao> source, EstimatesAdapter1 adapter) {
		shownList.clear();
		for (int i = 0; i < source.size(); i++) {
			shownList.add(source.get(i));
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the source rows whose invoice number, the client company name on the invoice, or the
	 * company of the client record found by whoHas contains the query, ignoring case. For example,
	 * the query "07" keeps a memo numbered "CM-07" at the first test.
	 */
	public void filterBySearch(ArrayList<InvoiceDao> shownlist, ArrayList<InvoiceDao> source, HashMap<String, ClientDao> clients,
			EstimatesAdapter1 adapter, CharSequence s) {
		shownlist.clear();
		for (int i = 0; i < source.size(); i++) {
			boolean added = false;
			if (source.get(i)!=null&&source.get(i).getInvoiceNum() != null
					&& source.get(i).getInvoiceNum().toLowerCase()
							.contains(s.toString().toLowerCase())) {
				shownlist.add(source.get(i));

				added = true;
			}
			// The second and third tests run only when the number did not match, so each row is
			// added at most once.
			if (!added) {
				if (source.get(i)!=null&&source.get(i).getInvoiceClientCompanyName() != null
						&& source.get(i).getInvoiceClientCompanyName()
								.toLowerCase()
								.contains(s.toString().toLowerCase())) {
					shownlist.add(source.get(i));
				} else {
					if (source.get(i)!=null&&source.get(i).getWhoHas() != null
							&& clients != null
							&& clients.containsKey(source.get(i).getWhoHas())) {
						if (clients.get(source.get(i).getWhoHas()).getCompany() != null
								&& clients
										.get(source.get(i).getWhoHas())
										.getCompany().toLowerCase()
										.contains(s.toString().toLowerCase())) {
							shownlist.add(source.get(i));
						}
					}
				}
			}

		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes the total and balance due of every memo whose sync status is not 1, then saves
	 * them after the loop. With tax type 1, no inclusive taxes and the second tax on: subtotal
	 * 100, tax one 8, tax two 2, discount 5 and shipping 0 give a total of 105. Withholding 3,
	 * credit 10 and paid 20 then leave a balance of 72.
	 */
	private void updateTotals(ArrayList<InvoiceDao> invoices) {
		ArrayList<InvoiceDao> updated = new ArrayList<InvoiceDao>();
		updated.clear();
		updated.clear();
		Calendar updatecal = Calendar.getInstance();
		Calendar caltoday = Calendar.getInstance();
		double total, paid, tax, withholding, credit, shipping;
		ArrayList<InvoiceDao> invoiceso = new ArrayList<InvoiceDao>();
		for (int i = 0; i < invoices.size(); i++) {

			if (invoices.get(i).getSyncStatus() != 1) {
				if (invoices.get(i).getPaidNum() != null
						&& !"".equals(invoices.get(i).getPaidNum())) {
					paid = AppUtils.parseAmount(invoices.get(i)
							.getPaidNum());
				} else {
					paid = 0;
				}

				// Tax type 1 adds the two document-level taxes unless they are marked inclusive,
				// and may add withholding. Type 2 subtracts the deducted tax. Type 3 adds per-item
				// tax only when it is not inclusive. Any other type adds nothing.
				switch (invoices.get(i).getInvTaxType()) {
					case 1:
						if (!"YES".equals(invoices.get(i)
								.getFirstInvoiceTaxInclusive())) {
							tax = invoices.get(i).getInvTaxOneTotal();
						} else {
							tax = 0;
						}
						if (invoices.get(i).getInvUseSubTaxTwo() == 1) {
							if (!"YES".equals(invoices.get(i)
									.getSecondInvoiceTaxInclusive())) {
								tax = tax + invoices.get(i).getInvTaxTwoTotal();
							}
						}
						if (invoices.get(i).getInvUseWithHolding() == 1) {
							if (invoices.get(i).getWithHoldingMoney() != null
									&& !"".equals(invoices.get(i)
									.getWithHoldingMoney())) {
								withholding = AppUtils.parseAmount(invoices
										.get(i).getWithHoldingMoney());
							} else {
								withholding = 0;
							}
						} else {
							withholding = 0;
						}

						break;
					case 2:

						tax = -invoices.get(i)
								.getInvDeductedTaxTotal();
						withholding = 0;
						break;
					case 3:

						if (invoices.get(i).getInvPerItemInclusive() == 0) {
							tax = invoices.get(i)
									.getInvPerItemTaxTotal();
						} else {
							tax = 0;
						}
						withholding = 0;
						break;
					default:
						tax = 0;
						withholding = 0;
						break;
				}
				if (invoices.get(i).getCreditMoney() != null
						&& !"".equals(invoices.get(i).getCreditMoney())) {
					credit = AppUtils.parseAmount(invoices.get(i).getCreditMoney());
				} else {
					credit = 0;
				}
				// Shipping counts only when the shipping-fields setting is on and the memo has a
				// value.
				if (prefs.getBoolean("setting_shippingfields", false)&&invoices.get(i).getShippingMoney()!=null) {
					shipping = AppUtils.parseAmount(invoices.get(i).getShippingMoney());
				}else {
					shipping = 0;
				}
				total = AppUtils.parseAmount(invoices.get(i).getSubTotalNum())
						+ tax
						- (AppUtils.roundAmount(AppUtils
						.parseDiscount(invoices.get(i).getDiscount())))
						+ shipping;
				// The status is read before the money setters and written back after them.
				String previousStatus = invoices.get(i).getStatus();
				invoices.get(i).setTotalMoney(
						AppUtils.formatAmount(total));
				invoices.get(i).setBalanceDue(
						AppUtils.formatAmount(total - withholding
								- credit - paid));
				invoices.get(i).setStatus(previousStatus);
				invoiceso.add(invoices.get(i));

			}
		}
		// All recomputed memos are saved through the application's DatabaseAccess once the loop
		// ends.
		for (InvoiceDao invoice : invoiceso) {
			app.getDatabaseAccess().updateInvoice(invoice);
		}

	}

	/**
	 * Starts a background load only while the stored currentFragmentIndex is 9 and no load is
	 * running. A resume during a running load returns at once. The first load after creation or
	 * after message 103 shows the progress dialog.
	 */
	public void startLoadIfReady(){
		if(prefs.getInt("currentFragmentIndex", 0)==9){
			if (!loading) {
				loading = true;
				if (firstLoad) {
					firstLoad = false;
					showLoading("", activity.getResources().getString(R.string.textview_loading));
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						loadInvoices();
					}
				}).start();
			}
		}
	}

	/**
	 * Null checks let this public method run before onCreateView has bound the lists. Only the
	 * all-memos list and the trash list are touched.
	 */
	public void closeSwipeMenus() {
		if(allList!=null) {
            allList.h();
        }
		if(trashList!=null){
            trashList.h();
        }

	}

	/**
	 * Leaves search: clears the query, hides the keyboard, restores the header, unselects every
	 * tab label, unlocks the drawer, returns to tab 0 and reloads through message 0.
	 */
	public void exitSearch() {
		searchEdit.setText("");
		DialogUtils.hideKeyboard(activity, searchEdit);
		searchLayout.setVisibility(View.GONE);
		invoiceLayout.setVisibility(View.VISIBLE);
		addImage.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.VISIBLE);
		searchActive = false;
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
		inSearch = false;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		currentTab = 0;
		refreshLayout.setEnabled(true);
		handler.sendEmptyMessage(0);
	}

	/**
	 * The first call creates an indeterminate, non-cancelable dialog. Later calls update the title
	 * and message only while the dialog is showing, then show it.
	 */
	public void showLoading(String title, String msg) {

		if (loadingDialog == null) {
			loadingDialog = ProgressDialog.show(activity, title, msg, true, false);
		} else {
			if (loadingDialog.isShowing()) {
				loadingDialog.setTitle(title);
				loadingDialog.setMessage(msg);
			}
		}
		loadingDialog.show();
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	/**
	 * Runs on the worker thread; the shared lists are refilled on the UI thread just before message 1
	 * is sent. Both type spellings, "CreditMemos" and "Credit Memos", are queried, so memos
	 * stored under either spelling are included.
	 */
	private void loadInvoices() {
		// Both spellings are read in one query here, and the result feeds only the count-free
		// total recompute below.
		loadedInvoices.clear();
		loadedInvoices.addAll(dataHelper.getInvoicesByTypes("CreditMemos", "Credit Memos"));

		creditMemoCount = app.getDatabaseAccess().getCreditMemoCount();

		// The application flag is cleared before recomputing, so totals are redone once per
		// request.
		if (app.isTotalsUpdateNeeded()) {
			app.setTotalsUpdateNeeded(false);
			updateTotals(loadedInvoices);

		}
		// The client map is copied on this thread and swapped into clients on the handler's
		// thread.
		final HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>(dataHelper.getClientMap());
		final ArrayList<InvoiceDao> loaded = new ArrayList<InvoiceDao>();
		// Folder flag 1 loads only the trashed memos of both spellings; otherwise the regular rows
		// of both.
		if (prefs.getInt("creditmemos_trash_folder", 0) == 1) {
			loaded.addAll(dataHelper.getTrashInvoices("CreditMemos"));
			loaded.addAll(dataHelper.getTrashInvoices("Credit Memos"));
		} else {
			ArrayList<InvoiceDao> trash = new ArrayList<InvoiceDao>();
			trash.clear();
			loaded.addAll(dataHelper.getInvoicesByType("CreditMemos"));
			loaded.addAll(dataHelper.getInvoicesByType("Credit Memos"));
		}
		// List changes, sorting and splitting happen on the handler's thread, and message 1 then
		// redraws. The sort runs before the splits so that every status list inherits the
		// newest-first order.
		handler.post(() -> {
			clients.clear();
			clients.putAll(clientMap);
			creditMemos.clear();
			creditMemos.addAll(loaded);
			sortByDate(creditMemos);
			filterIssued();
			filterApproved();
			filterPending();
			filterWithdrawn();

			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		});
	}

	/**
	 * Long press on a non-trash row, outside search and edit mode. Edit opens EditInvoiceActivity
	 * with the row as INVOICEDAO and stores the type CreditMemos. Delete moves the row to the
	 * trash with markDeleted, uploads it, removes it from the shown list and reloads.
	 */
	@Override
	public void a(View itemView, final int position) {
		if(!searchActive) {
			if (!editMode) {
				String[] arr = new String[]{activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)};
				Dialog dialog = new AlertDialog.Builder(activity).setItems(arr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
							case 0:
								if (AppUtils.isClickAllowed()) {
									Intent intent = new Intent(activity, EditInvoiceActivity.class);
									// position indexes the current tab's shown list, so the row
									// passed on is the one displayed.
									switch (currentTab) {

										case 0:
											prefsEditor.putBoolean("current_invoice_isCopy", false);
											prefsEditor.putString("invoiceType", "CreditMemos");
											prefsEditor.commit();
											intent.putExtra("INVOICEDAO", allShown.get(position));
											startActivity(intent);
											break;
										case 1:
											prefsEditor.putBoolean("current_invoice_isCopy", false);
											prefsEditor.putString("invoiceType", "CreditMemos");
											prefsEditor.commit();
											intent.putExtra("INVOICEDAO", issuedShown.get(position));
											startActivity(intent);
											dialog.dismiss();
											break;
										case 2:
											prefsEditor.putBoolean("current_invoice_isCopy", false);
											prefsEditor.putString("invoiceType", "CreditMemos");
											prefsEditor.commit();
											intent.putExtra("INVOICEDAO", approvedShown.get(position));
											startActivity(intent);
											break;
										case 3:

											prefsEditor.putBoolean("current_invoice_isCopy", false);
											prefsEditor.putString("invoiceType", "CreditMemos");
											prefsEditor.commit();
											intent.putExtra("INVOICEDAO", pendingShown.get(position));
											startActivity(intent);
											break;
										case 4:

											prefsEditor.putBoolean("current_invoice_isCopy", false);
											prefsEditor.putString("invoiceType", "CreditMemos");
											prefsEditor.commit();
											intent.putExtra("INVOICEDAO", withdrawnShown.get(position));
											startActivity(intent);
											break;

									}
									activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
									dialog.dismiss();
								}
								break;
							case 1:

								switch (currentTab) {


									case 0:
										changedInvoices.clear();
										// Deleting from a tab removes the row only from that tab's
										// shown list, and the reload below rebuilds every list.
										markDeleted(allShown, position);
										SyncManager.uploadInvoices(prefs, changedInvoices, app);

										allShown.remove(position);
										allAdapter.notifyDataSetChanged();
										break;
									case 1:
										changedInvoices.clear();
										markDeleted(issuedShown, position);
										SyncManager.uploadInvoices(prefs, changedInvoices, app);

										issuedShown.remove(position);
										issuedAdapter.notifyDataSetChanged();
										break;
									case 2:
										changedInvoices.clear();
										markDeleted(approvedShown, position);
										SyncManager.uploadInvoices(prefs, changedInvoices, app);

										approvedShown.remove(position);
										approvedAdapter.notifyDataSetChanged();
										break;
									case 3:
										changedInvoices.clear();
										markDeleted(pendingShown, position);
										SyncManager.uploadInvoices(prefs, changedInvoices, app);

										pendingShown.remove(position);
										pendingAdapter.notifyDataSetChanged();
										break;
									case 4:
										changedInvoices.clear();
										markDeleted(withdrawnShown, position);
										SyncManager.uploadInvoices(prefs, changedInvoices, app);

										withdrawnShown.remove(position);
										withdrawnAdapter.notifyDataSetChanged();
										break;

								}
								startLoadIfReady();

								dialog.dismiss();
								break;
						}

					}
				}).create();

				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}

	/**
	 * Row tap for all six lists. In edit mode on tab 0 or in the trash it toggles the row's tick
	 * and updates the selection count. Otherwise it stores the invoice type and opens the row in
	 * EditInvoiceActivity, limited by isClickAllowed.
	 */
	@Override
	public void b(View itemView, int position) {


		if(currentTab == 5){
			if (editMode) {
				// With two rows already ticked, tapping a third shows the selected label followed
				// by 3.
				if (trashShown.get(position).getIschecked()) {
					trashShown.get(position).setIschecked(false);
					selectedInvoices.remove(trashShown.get(position));
				} else {
					trashShown.get(position).setIschecked(true);
					selectedInvoices.add(trashShown.get(position));
				}
				countText.setText(activity.getResources().getString(R.string.selected) + selectedInvoices.size());
				trashAdapter.notifyDataSetChanged();
			}else {
				if (AppUtils.isClickAllowed()) {
                    prefsEditor.putBoolean("current_invoice_isCopy", false);
                    prefsEditor.putString("invoiceType", "CreditMemos");
                    prefsEditor.commit();
					Intent intent = new Intent(activity, EditInvoiceActivity.class);
					intent.putExtra("INVOICEDAO", trashShown.get(position));
					startActivity(intent);
					activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
				}
			}
		}else if(currentTab == 0){
			if (editMode) {
				if (allShown.get(position).getIschecked()) {
					allShown.get(position).setIschecked(false);
					selectedInvoices.remove(allShown.get(position));
				} else {
					allShown.get(position).setIschecked(true);
					selectedInvoices.add(allShown.get(position));
				}
				countText.setText(activity.getResources().getString(R.string.selected) + selectedInvoices.size());
				allAdapter.notifyDataSetChanged();
			}else {

				if (AppUtils.isClickAllowed()) {
					prefsEditor.putBoolean("current_invoice_isCopy", false);
					prefsEditor.putString("invoiceType", "CreditMemos");
					prefsEditor.commit();
					Intent intent = new Intent(activity, EditInvoiceActivity.class);
					intent.putExtra("INVOICEDAO", allShown.get(position));
					startActivity(intent);
					activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
				}
			}
		}else{
			// Status tabs have no selection mode, so a tap always opens the editor.
			if (AppUtils.isClickAllowed()) {
				prefsEditor.putBoolean("current_invoice_isCopy", false);
				prefsEditor.putString("invoiceType", "CreditMemos");
				prefsEditor.commit();
				Intent intent = new Intent(activity, EditInvoiceActivity.class);
				switch (currentTab) {
					case 1:
						intent.putExtra("INVOICEDAO", issuedShown.get(position));
						break;
					case 2:
						intent.putExtra("INVOICEDAO", approvedShown.get(position));
						break;
					case 3:
						intent.putExtra("INVOICEDAO", pendingShown.get(position));
						break;
					case 4:
						intent.putExtra("INVOICEDAO", withdrawnShown.get(position));
						break;

				}

				startActivity(intent);
				activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
			}
		}
	}

	/**
	 * Swipe-menu tap on the five non-trash lists. The right menu holds only Delete, so any tapped
	 * item moves the row to the trash with markDeleted, uploads it, removes it from the shown list
	 * and then reloads.
	 */
	@Override
	public void c(SwipeMenuBridge menuBridge, int position) {
		menuBridge.a();

		int direction = menuBridge.b(); // 左侧还是右侧菜单。
		int menuPosition = menuBridge.c(); // 菜单在RecyclerView的Item中的Position。
		if (direction == -1) { // 右侧菜单。
			switch (currentTab) {

				case 0:
					changedInvoices.clear();
					markDeleted(allShown, position);
					SyncManager.uploadInvoices(prefs, changedInvoices, app);

					allShown.remove(position);

					allAdapter.notifyItemRemoved(position);
					break;
				case 1:
					changedInvoices.clear();
					markDeleted(issuedShown, position);
					SyncManager.uploadInvoices(prefs, changedInvoices, app);

					issuedShown.remove(position);
					issuedAdapter.notifyDataSetChanged();
					break;
				case 2:
					changedInvoices.clear();
					markDeleted(approvedShown, position);
					SyncManager.uploadInvoices(prefs, changedInvoices, app);

					approvedShown.remove(position);
					approvedAdapter.notifyItemRemoved(position);
					break;
				case 3:
					changedInvoices.clear();
					markDeleted(pendingShown, position);
					SyncManager.uploadInvoices(prefs, changedInvoices, app);

					pendingShown.remove(position);
					pendingAdapter.notifyItemRemoved(position);
					break;
				case 4:
					changedInvoices.clear();
					markDeleted(withdrawnShown, position);
					SyncManager.uploadInvoices(prefs, changedInvoices, app);

					withdrawnShown.remove(position);
					withdrawnAdapter.notifyItemRemoved(position);
					break;


			}
			// The reload rebuilds creditMemos and every tab from the database after the single-row
			// change.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Gives each row of the non-trash lists a single red Delete button that is dp_70 wide and
	 * fills the row height.
	 */
	@Override
	public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
        int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

			SwipeMenuItem delMenuItem = new SwipeMenuItem(activity)
					.k(R.color.red)
					.n(getResources().getString(R.string.delete))
					.o(Color.WHITE)
					.p(width)
					.m(ViewGroup.LayoutParams.MATCH_PARENT);
			rightMenu.a(delMenuItem);
	}

	/**
	 * AbsListView paging: marks the end as reached when the last visible row is the last item.
	 * First row 30, 10 visible and 40 in total sets loadMorePending.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
			loadMorePending = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops after the end was reached, the current tab's adapter shows 15 more
		// rows and the flag resets.
		if (loadMorePending && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			switch (currentTab) {
				case 0:
					if (allAdapter != null) {
						allAdapter.showCount += 15;
						allAdapter.notifyDataSetChanged();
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
			}
			loadMorePending = false;
		}
	}
}
