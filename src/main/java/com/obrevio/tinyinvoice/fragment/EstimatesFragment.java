/*
 * Lists estimates in six views: an all-estimates list, four status tabs (Issued, Approved,
 * Pending, Withdrawn) and a trash list. Each view is a swipe-menu RecyclerView backed by its own
 * display list and an adapter created on first use. A worker thread reads the database and posts
 * the results to the UI thread, which refills the shared lists and sends message 1 so
 * handleMessage can rebuild the visible tab through updateFolderState and showTab. The preference
 * estimates_trash_folder picks the normal or the trash set, and currentTab (0 all, 1 to 4 status
 * tabs, 5 trash) steers every click, swipe, search and paging callback. Delete, recover and
 * permanent-delete actions write sync flags to the database, hand the changed records to
 * SyncManager for upload, and then trigger a reload.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AccessCallback;
import app.util.DialogUtils;
import app.util.SyncManager;
import app.util.AppUtils;
import app.util.AppLog;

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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as its own click, refresh, swipe-menu, item-click, long-press and Handler callback, so one
 * set of methods serves every tab list. Each method branches on currentTab to pick the list and
 * adapter it works on.
 */
public class EstimatesFragment extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener, SwipeMenuCreator, SwipeItemClickListener, SwipeMenuItemClickListener, SwipeItemLongClickListener{
	// UI 组件
	private FragmentActivity activity;
	private LinearLayout searchViewlayout;
	public SwipeRefreshLayout refreshLayout;
	private DrawerLayout drawerLayout;

	private SwipeMenuRecyclerView allListview;
	private SwipeMenuRecyclerView issuedListview;
	private SwipeMenuRecyclerView approvedListview;
	private SwipeMenuRecyclerView pendingListview;
	private SwipeMenuRecyclerView withdrawnListview;
	private SwipeMenuRecyclerView trashListview;

	private View rootView;

	private RelativeLayout invoiceLayout;
	private LinearLayout titleLayout;
	private ImageView openDrawerButton;
	private ImageView addButton;
	private TextView titleText;

	private RelativeLayout editBarLayout;
	private TextView countText;
	private ImageView cancelSearchButton;
	private ImageView backButton;
	private EditText searchEditText;
	private ImageView searchButton;
	private TextView clearTrashButton;

	/**
	 * Placeholder image shown instead of the all list when that list is empty in normal mode.
	 */
	private ImageView emptyImageView;

	private TextView editButton;
	private LinearLayout editBottomBar;
	private TextView moveButton;// move 按钮
	private TextView recoverButton;// recover 按钮
	private TextView paidButton;// paid 按钮
	private TextView deleteButton;// delete 按钮
	private TextView cancelEditButton;// cancel 按钮


	private LinearLayout tab1Layout;
	private TextView tab1Text;
	private TextView tab1View;
	private LinearLayout tab2Layout;
	private TextView tab2Text;
	private TextView tab2View;
	private LinearLayout tab3Layout;
	private TextView tab3Text;
	private TextView tab3View;
	private LinearLayout tab4Layout;
	private TextView tab4Text;
	private TextView tab4View;

	// 数据和业务组件
	private MyApplication app;
	private DatabaseAccess database;
	/**
	 * Every state key read here lives in the tinyinvoice preferences file. The single editor is
	 * reused and committed synchronously before each navigation.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;

	// 数据列表
	private ArrayList<InvoiceDao> allInvoices = new ArrayList<InvoiceDao>();
	/**
	 * Result of the latest load: either the normal estimates or the trash estimates, depending on
	 * estimates_trash_folder. It is sorted newest first and is the source for the all tab, the
	 * trash tab and the four status lists.
	 */
	private ArrayList<InvoiceDao> loadedInvoices = new ArrayList<InvoiceDao>();
	/**
	 * Backing list of allAdapter. showTab refills it from loadedInvoices and the search watcher
	 * narrows it, so the adapter always reads this same list object.
	 */
	private ArrayList<InvoiceDao> allDisplayed = new ArrayList<InvoiceDao>();
	/**
	 * Unfiltered newest-first copy of loadedInvoices, restored into allDisplayed when the search
	 * text becomes empty.
	 */
	private ArrayList<InvoiceDao> allSorted = new ArrayList<InvoiceDao>();

	// 过滤后的列表
	private ArrayList<InvoiceDao> issuedFiltered = new ArrayList<InvoiceDao>();
	/**
	 * Each status has a Filtered list and an Invoices list, and updateXxxList fills both with the
	 * same invoices. The Filtered list is the search source for that tab, and the Invoices list is
	 * what showTab copies into the displayed list.
	 */
	private ArrayList<InvoiceDao> approvedFiltered = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> pendingFiltered = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> withdrawnFiltered = new ArrayList<InvoiceDao>();

	// Tab 列表
	private ArrayList<InvoiceDao> issuedInvoices = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> approvedInvoices = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> pendingInvoices = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> withdrawnInvoices = new ArrayList<InvoiceDao>();

	//显示列表
	private ArrayList<InvoiceDao> issuedDisplayed = new ArrayList<InvoiceDao>();
	/**
	 * These lists back the status adapters. showTab and the search watcher both replace their
	 * contents in place rather than swapping list objects, which is why a plain
	 * notifyDataSetChanged is enough.
	 */
	private ArrayList<InvoiceDao> approvedDisplayed = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> pendingDisplayed = new ArrayList<InvoiceDao>();
	private ArrayList<InvoiceDao> withdrawnDisplayed = new ArrayList<InvoiceDao>();

	//回收站显示列表
	private ArrayList<InvoiceDao> trashDisplayed = new ArrayList<InvoiceDao>();

	//客户map
	private HashMap<String, ClientDao> clientMap = new HashMap<String, ClientDao>();

	//适配器
	private EstimatesAdapter1 issuedAdapter;
	/**
	 * Each adapter is created on the first showTab of its tab and reused afterwards. A null
	 * adapter means that tab has never been shown, and the scroll and search code checks for this.
	 */
	private EstimatesAdapter1 approvedAdapter;
	private EstimatesAdapter1 pendingAdapter;
	private EstimatesAdapter1 withdrawnAdapter;
	private EstimatesAdapter1 allAdapter;
	private EstimatesAdapter1 trashAdapter;

	protected RecyclerViewNoBugLinearLayoutManager layoutManager;

	// 弹窗
	ProgressDialog loadingDialog;

	/**
	 * Set before a worker load starts and cleared in handleMessage case 1. While it is true,
	 * loadIfVisible ignores further requests, so loads never overlap.
	 */
	public boolean isLoading = false;
	/**
	 * Created with this fragment as its callback, so posted runnables and messages run on the
	 * thread that built the fragment and arrive in handleMessage. Message 0 reloads, 1 finishes a
	 * load, 101 stops the refresh spinner, and 103 forces a load with the loading dialog.
	 */
	private Handler handler = new Handler(this);
	private ArrayList<ListView> listViews = new ArrayList<ListView>();
	/**
	 * 0 is the all list, 1 to 4 are the Issued, Approved, Pending and Withdrawn tabs, and 5 is the
	 * trash list. The shared click, swipe and scroll listeners read it when their events arrive.
	 */
	private int currentTab = 0;
	/**
	 * When true, the next load shows the blocking loading dialog. loadIfVisible consumes it, and
	 * onCreate and message 103 set it again.
	 */
	public boolean needsInitialLoad = false;
	/**
	 * True while the search bar is open. onRefresh refuses to start a sync in that state.
	 */
	private boolean isDrawerLocked = false;

	/**
	 * Multi-select mode, entered only on tab 0 or tab 5. While it is on, taps toggle selection
	 * instead of opening the editor, and long-press dialogs are suppressed.
	 */
	private boolean isEditing = false;
	/**
	 * Invoices ticked in edit mode. Cleared each time edit mode is entered and used as the input
	 * of the bulk delete and recover actions.
	 */
	private ArrayList<InvoiceDao> selectedInvoices = new ArrayList<InvoiceDao>();
	/**
	 * Scratch lists handed to SyncManager.uploadDeletedInvoices. Each permanent-delete path clears
	 * them first and then collects the payment-history and log records it flags.
	 */
	private ArrayList<ItemsDao> itemsToDelete = new ArrayList<ItemsDao>();
	private ArrayList<LogsDao> logsToDelete = new ArrayList<LogsDao>();
	private ArrayList<PayHistoryDao> payHistoryToDelete = new ArrayList<PayHistoryDao>();
	/**
	 * Invoices whose sync flags were just written. The mark helpers append to it, and callers
	 * clear it before starting a new action that uploads it.
	 */
	private ArrayList<InvoiceDao> changedInvoices = new ArrayList<InvoiceDao>();

	/**
	 * Count of the user's invoices from the latest load. It is passed to the purchase-limit check
	 * when a new estimate is added.
	 */
	private int invoiceCount = 0;
	/**
	 * Static, so the value is shared by every instance of this class. Long-press dialogs on the
	 * tab lists stay closed while it is true.
	 */
	public static boolean isSearchOpen = false;

	/**
	 * Mirrors estimates_trash_folder == 1 as of the last updateFolderState call, and decides
	 * whether a bulk delete is permanent.
	 */
	private boolean isTrashMode = false;


	/**
	 * Runs before any view exists. drawerLayout is read from a static field of Main_Activity, so
	 * that field must already be set. The handler is handed to the application object, and
	 * needsInitialLoad is armed so the first load shows the loading dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=getActivity();
		drawerLayout=Main_Activity.drawerLayout;
		app = (MyApplication) activity.getApplication();
		app.setCurrentActivity(activity);
		database = app.getDatabaseAccess();
		app.setHandler(handler);
		preferences = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
		needsInitialLoad = true;
	}

	//创建视图
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params from a container are applied to the root.
		rootView =inflater.inflate(R.layout.fragment_estimates, null);

		// initViews must run before the view is returned, because every later callback
		// dereferences the fields it fills.
		initViews();

		// A clickable root consumes touches that land on empty areas, so they do not pass through
		// to views underneath.
		rootView.setClickable(true);
		return rootView;
	}

	// 初始化视图组件
	@SuppressLint({"InlinedApi", "DefaultLocale"})
	private void initViews() {
		// Binds widgets, wires listeners, and configures the five tab lists plus the trash list.
		// No data is loaded here.
		refreshLayout =rootView.findViewById(R.id.swrl);
		refreshLayout.setColorSchemeColors(Color.GREEN);
		refreshLayout.setOnRefreshListener(this);



		allListview=(SwipeMenuRecyclerView)rootView.findViewById(R.id.list_view1);
		issuedListview=(SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view2);
		approvedListview=(SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view3);
		pendingListview=(SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view4);
		withdrawnListview=(SwipeMenuRecyclerView) rootView.findViewById(R.id.list_view5);
		trashListview=rootView.findViewById(R.id.list_view6);

		openDrawerButton =(ImageView)rootView.findViewById(R.id.open_invoices);
		titleLayout = rootView.findViewById(R.id.invoices_titlelayout);
		titleText=(TextView) rootView.findViewById(R.id.invoices_title);
		titleText.setTypeface(app.getTitleTypeface());
		titleText.setText(activity.getResources().getString(R.string.estimates));

		searchViewlayout=(LinearLayout) rootView.findViewById(R.id.rl_search);

		invoiceLayout=(RelativeLayout) rootView.findViewById(R.id.invoice_rl);
		cancelSearchButton=(ImageView) rootView.findViewById(R.id.invoice_cancel);
		backButton=(ImageView) rootView.findViewById(R.id.invoice_imageback);
		searchEditText=(EditText) rootView.findViewById(R.id.invoice_edittextsearch);
		searchButton=(ImageView) rootView.findViewById(R.id.invoice_imagesearch);

		clearTrashButton=(TextView) rootView.findViewById(R.id.invoice_clear);
		// Stays hidden until updateFolderState finds trash mode.
		clearTrashButton.setVisibility(View.GONE);
		clearTrashButton.setOnClickListener(this);

		editBarLayout=(RelativeLayout) rootView.findViewById(R.id.rl_invoice_edit);
		countText=(TextView) rootView.findViewById(R.id.invoice_counts);
		editButton=(TextView) rootView.findViewById(R.id.invoices_edit);

		// 初始化底部编辑栏
		editBottomBar = rootView.findViewById(R.id.fragment_edit);
		moveButton = rootView.findViewById(R.id.edit_move);
		recoverButton = rootView.findViewById(R.id.edit_recover);
		paidButton = rootView.findViewById(R.id.edit_paid);
		deleteButton = rootView.findViewById(R.id.edit_delete);
		cancelEditButton = rootView.findViewById(R.id.edit_cancel);


		// 设置监听器
		editButton.setOnClickListener(this);
		cancelEditButton.setOnClickListener(this);
		recoverButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);


		emptyImageView=(ImageView) rootView.findViewById(R.id.fragment_invoiceback_layout);

		tab1Layout=(LinearLayout) rootView.findViewById(R.id.invoicefragment_tab1layout);
		tab1Text=(TextView) rootView.findViewById(R.id.invoicefragment_tab1text);
		tab1View=(TextView) rootView.findViewById(R.id.invoicefragment_tab1view);
		tab2Layout=(LinearLayout) rootView.findViewById(R.id.invoicefragment_tab2layout);
		tab2Text=(TextView) rootView.findViewById(R.id.invoicefragment_tab2text);
		tab2View=(TextView) rootView.findViewById(R.id.invoicefragment_tab2view);
		tab3Layout=(LinearLayout) rootView.findViewById(R.id.invoicefragment_tab3layout);
		tab3Text=(TextView) rootView.findViewById(R.id.invoicefragment_tab3text);
		tab3View=(TextView) rootView.findViewById(R.id.invoicefragment_tab3view);
		tab4Layout=(LinearLayout) rootView.findViewById(R.id.invoicefragment_tab4layout);
		tab4Text=(TextView) rootView.findViewById(R.id.invoicefragment_tab4text);
		tab4View=(TextView) rootView.findViewById(R.id.invoicefragment_tab4view);

		searchEditText.setHint(getResources().getString(R.string.search_estimates));
		tab1Text.setText(getResources().getString(R.string.issued));
		tab2Text.setText(getResources().getString(R.string.approved));
		tab3Text.setText(getResources().getString(R.string.pending));
		tab4Text.setText(getResources().getString(R.string.withdrawn));

		// Unselected tab labels use their status color. onClick turns the selected label white,
		// and closeSearch restores these colors.
		tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
		tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
		tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
		tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));


		addButton=(ImageView) rootView.findViewById(R.id.invoices_add);

		tab1Layout.setOnClickListener(this);
		tab2Layout.setOnClickListener(this);
		tab3Layout.setOnClickListener(this);
		tab4Layout.setOnClickListener(this);
		openDrawerButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		cancelSearchButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);


		// Each setupListView call assigns currentTab, and the all list is configured last, so
		// currentTab is 0 when initViews returns.
		setupListView(issuedListview, 1);
		setupListView(approvedListview, 2);
		setupListView(pendingListview,3);
		setupListView(withdrawnListview,4);

		setupListView(allListview,0);
		// The footer is inflated against allListview so it gets correct layout params, but it is
		// not attached by the inflater (false). Only the all list receives this footer.
		View foot=getLayoutInflater().inflate(R.layout.food_null, allListview,false);
		allListview.b(foot);

		// The trash list has its own two-item menu and its own long-press dialog, so it is
		// configured separately from the tab lists.
		initTrashList();

		//搜索
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					cancelSearchButton.setVisibility(View.GONE);
					switch (currentTab) {
						case 0:
							replaceAndNotify(allDisplayed, allSorted, allAdapter);
							break;
						case 1:
							replaceAndNotify(issuedDisplayed, issuedFiltered, issuedAdapter);
							break;
						case 2:
							replaceAndNotify(approvedDisplayed, approvedFiltered, approvedAdapter);
							break;
						case 3:
							replaceAndNotify(pendingDisplayed, pendingFiltered, pendingAdapter);
							break;
						case 4:
							replaceAndNotify(withdrawnDisplayed, withdrawnFiltered, withdrawnAdapter);
							break;
					}
				} else {
					cancelSearchButton.setVisibility(View.VISIBLE);

					switch (currentTab) {
						case 0:
							filterInvoices(allDisplayed, allSorted, clientMap, allAdapter, s);
							break;
						case 1:
							filterInvoices(issuedDisplayed, issuedFiltered, clientMap, issuedAdapter, s);
							break;
						case 2:
							filterInvoices(approvedDisplayed, approvedFiltered, clientMap, approvedAdapter, s);
							break;
						case 3:
							filterInvoices(pendingDisplayed, pendingFiltered, clientMap, pendingAdapter, s);
							break;
						case 4:
							filterInvoices(withdrawnDisplayed, withdrawnFiltered, clientMap, withdrawnAdapter, s);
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
	 * Clears targetList and copies sourceList into it in order. targetList must be the adapter's
	 * backing list, because the adapter is only told to refresh, not given a new list. With a null
	 * adapter the list is still updated.
	 */
	public void replaceAndNotify(ArrayList<InvoiceDao> targetList, ArrayList<InvoiceDao> sourceList, EstimatesAdapter1 adapter) {
		targetList.clear();

		for (int i = 0; i < sourceList.size(); i++) {
			targetList.add(sourceList.get(i));
		}


		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Matches case-insensitive substrings, trying the invoice number first, then the company name
	 * stored on the invoice, then the company of the client whose id is in whoHas. Each invoice is
	 * added at most once. For example, with text "ac", an invoice numbered "AC-0012" is added by
	 * the number test and the two company tests are skipped.
	 */
	public void filterInvoices(
			ArrayList<InvoiceDao> displayedList,
			ArrayList<InvoiceDao> filteredList,
			HashMap<String, ClientDao> clientMap,
			EstimatesAdapter1 adapter,
			CharSequence constraint) {

		displayedList.clear(); // 清空显示列表

		// 遍历过滤后的列表进行搜索
		for (int i = 0; i < filteredList.size(); i++) {
			// match stays true only when the number test failed, and it gates the two company
			// tests.
			boolean match = true;

			// 检查 Invoice Number
			if ((filteredList.get(i) != null
					&& filteredList.get(i).getInvoiceNum() != null
					&& filteredList.get(i).getInvoiceNum().toLowerCase()
					.contains(constraint.toString().toLowerCase()))) {
				displayedList.add(filteredList.get(i));
				match = false;
			}

			// 编号未匹配时，按客户公司名搜索
			if (match) {
				if (filteredList.get(i) != null
						&& filteredList.get(i).getInvoiceClientCompanyName() != null
						&& filteredList.get(i).getInvoiceClientCompanyName()
						.toLowerCase()
						.contains(constraint.toString().toLowerCase())) {
					displayedList.add(filteredList.get(i));
				}
				else {
					// 按客户资料中的公司名搜索
					if (filteredList.get(i) != null && filteredList.get(i).getWhoHas() != null) {

						// whoHas is used as a key into clientMap, which the latest load filled. An
						// id that is missing from the map simply gives no match.
						String clientId = filteredList.get(i).getWhoHas();
						if (clientMap != null && clientMap.containsKey(clientId)) {
							ClientDao client = clientMap.get(clientId);
							if (client.getCompany() != null && client.getCompany().toLowerCase().contains(constraint.toString().toLowerCase())) {
								displayedList.add(filteredList.get(i));
							}
						}
					}
				}
			}
		}

		// 通知适配器数据已更改
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Detaches the handler from the application object so no further messages are routed to this
	 * destroyed fragment through it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		app.setHandler(null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	// Fragment可见时重新获取数据
	@Override
	public void onResume() {
		// Every resume attempts a reload, so coming back from the editor or the new-estimate
		// screen refreshes the lists.
		super.onResume();
		AppLog.logDebug("eonResume");
		loadIfVisible();
	}

	// 懒加载数据
	public void loadIfVisible() {
		// Loads only when the stored currentFragmentIndex is 2 and no load is already running;
		// otherwise the call does nothing. The database work runs on a new thread, and isLoading
		// stays true until handleMessage case 1 clears it.
		if (preferences.getInt("currentFragmentIndex", 0) == 2) {
			if (!isLoading) {
				isLoading = true;

				if (needsInitialLoad) {
					needsInitialLoad = false;
					// The dialog appears only for the first load after creation or after message
					// 103. Later reloads show no dialog.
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

	// 加载发票数据
	private void loadInvoices() {
		// This runs on the worker thread started in loadIfVisible. The shared lists and map are
		// filled on the UI thread, and UI work is left to the message with what=1 sent there.
		final int count = app.getDatabaseAccess().countUserInvoices();
		// fetchedAll always holds the normal estimates, even in trash mode, so the totals
		// recalculation only touches those rows.
		final ArrayList<InvoiceDao> fetchedAll = new ArrayList<InvoiceDao>();
		fetchedAll.addAll(database.getInvoicesByType("Estimates")); // 获取所有估价单
		// The flag is cleared before calculating, so the recalculation runs once per request even
		// if several loads follow.
		if(app.isRecalculateTotals()) {
			app.setRecalculateTotals(false);
			calculateTotals(fetchedAll);
		}
		// Client records are collected into a local map first. The shared clientMap, which the
		// adapters read, is replaced only on the UI thread.
		final HashMap<String, ClientDao> fetchedClients = new HashMap<String, ClientDao>();
		fetchedClients.putAll(database.getClientMap());

		final ArrayList<InvoiceDao> fetchedLoaded = new ArrayList<InvoiceDao>();
		// A value of 1 loads trash rows into loadedInvoices; any other value loads the normal
		// estimates.
		if(preferences.getInt("estimates_trash_folder", 0) == 1){
			fetchedLoaded.addAll(database.getTrashInvoices("Estimates")); // 获取回收站 加载数据
		}
		else{
			ArrayList<InvoiceDao> trash = new ArrayList<>();
			trash.clear();
			fetchedLoaded.addAll(database.getInvoicesByType("Estimates")); // 获取正常 加载数据
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				// All shared state is swapped inside one UI-thread runnable, so the adapters never
				// see a half-filled list.
				invoiceCount = count;
				allInvoices.clear();
				allInvoices.addAll(fetchedAll);
				clientMap.clear();
				clientMap.putAll(fetchedClients);
				loadedInvoices.clear();
				loadedInvoices.addAll(fetchedLoaded);

				// Sorting loadedInvoices first matters: allSorted and the four status lists are
				// copied from it, so every tab keeps the newest-first order.
				sortInvoices(loadedInvoices);
				updateIssuedList();
				updateApprovedList();
				updatePendingList();
				updateWithdrawnList();

				// 通知Handler更新UI
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Recomputes totalMoney and balanceDue for every row whose syncStatus is not 1, then writes
	 * each of those rows back through updateInvoice. Total is subtotal plus tax minus discount
	 * plus shipping; balance is total minus withholding, credit and paid amount. Example: subtotal
	 * 100, tax type 1 with a tax-one total of 10 that is not inclusive, discount 5 and no shipping
	 * gives total 105. With 20 paid and no credit or withholding, the balance is 85.
	 */
	private void calculateTotals(ArrayList<InvoiceDao> list) {
		ArrayList<InvoiceDao> newdata = new ArrayList<InvoiceDao>();
		newdata.clear();
		Calendar today = Calendar.getInstance();
		Calendar isValidate = Calendar.getInstance();
		ArrayList<InvoiceDao> resultlist = new ArrayList<InvoiceDao>();
		for (int i = 0; i < list.size(); i++) {
			// Sync status 1 is the value that the permanent-delete paths in this class write, so
			// those rows are left untouched.
			if(list.get(i).getSyncStatus()!=1) {
				String paid = list.get(i).getPaidNum();
				double paidnum = 0;
				if (paid != null && !"".equals(list.get(i).getPaidNum())) {
					paidnum = AppUtils.parseDouble(list.get(i).getPaidNum());
				}


				int taxType = list.get(i).getInvTaxType();
				double taxtotal = 0.0;
				double withHoldingmoney = 0.0;
				// Type 0 adds no tax. Type 1 adds tax one and, when enabled, tax two, each only if
				// not marked tax-inclusive, and is the only type that reads withholding. Type 2
				// subtracts the deducted tax total. Type 3 adds the per-item tax total only when
				// per-item tax is not inclusive. Any other type adds nothing.
				switch (taxType) {
					case 0:
						break;
					case 1:
						if (!"YES".equals(list.get(i).getFirstInvoiceTaxInclusive())) {
							taxtotal += list.get(i).getInvTaxOneTotal();
						}
						if (list.get(i).getInvUseSubTaxTwo() == 1) {
							if (!"YES".equals(list.get(i).getSecondInvoiceTaxInclusive())) {
								taxtotal += list.get(i).getInvTaxTwoTotal();
							}
						}
						if (list.get(i).getInvUseWithHolding() == 1 && list.get(i).getWithHoldingMoney() != null && !"".equals(list.get(i).getWithHoldingMoney())) {
							withHoldingmoney = AppUtils.parseDouble(list.get(i).getWithHoldingMoney());
						}
						break;
					case 2:
						taxtotal = -list.get(i).getInvDeductedTaxTotal();
						break;
					case 3:
						if (list.get(i).getInvPerItemInclusive() == 0) {
							taxtotal = list.get(i).getInvPerItemTaxTotal();
						}
						break;
					default:
						break;
				}

				double credit = 0;
				if (list.get(i).getCreditMoney() != null && !"".equals(list.get(i).getCreditMoney())) {
					credit = AppUtils.parseDouble(list.get(i).getCreditMoney());
				}
				double shipping = 0.0;
				// Shipping counts only when the shipping-fields setting is on; otherwise a stored
				// shipping amount is ignored.
				if (preferences.getBoolean("setting_shippingfields", false) && list.get(i).getShippingMoney() != null) {
					shipping = AppUtils.parseDouble(list.get(i).getShippingMoney());
				}

				double allmoney = AppUtils.parseDouble(list.get(i).getSubTotalNum()) + taxtotal - AppUtils.toDouble(AppUtils.normalizeAmount(list.get(i).getDiscount())) + shipping;

				String statu = list.get(i).getStatus();

				list.get(i).setTotalMoney(AppUtils.formatMoney(allmoney));
				list.get(i).setBalanceDue(AppUtils.formatMoney(allmoney - withHoldingmoney - credit - paidnum));
				list.get(i).setStatus(statu);
				newdata.add(list.get(i));
			}
		}
		// The database writes happen after all rows are computed, on the worker thread that called
		// loadInvoices.
		for(InvoiceDao newInvoiceDao:newdata) {
			app.getDatabaseAccess().updateInvoice(newInvoiceDao);
		}
	}


	/**
	 * Sets up the trash list with a recover and delete swipe menu, its own menu-click handler, the
	 * tap handling shared with the tab lists, a recover/delete long-press dialog, and the same
	 * 15-row paging the tab lists use.
	 */
	private void initTrashList() {

		// Each list keeps the manager instance it is given here, whatever this field holds later.
		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);

		// 设置布局管理器
		trashListview.setLayoutManager(layoutManager);

		// 创建菜单创建器
		// 设置菜单创建器。
		trashListview.setSwipeMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
				// Recover is added first and delete second, so the click handler sees menu
				// position 0 for recover and 1 for delete.
				int width = getResources().getDimensionPixelSize(R.dimen.dp_70);
				SwipeMenuItem recoverItem = new SwipeMenuItem(activity)
						.k(R.color.newinvoice_companyname3)
						.n(getResources().getString(R.string.recover))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);

				rightMenu.a(recoverItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(activity)
						.k(R.color.red)
						.n(getResources().getString(R.string.delete))
						.o(Color.WHITE)
						.p(width)
						.m(ViewGroup.LayoutParams.MATCH_PARENT);

				rightMenu.a(deleteItem);

			}
		});

		// 设置菜单点击监听
		trashListview.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
			/**
			 * RecyclerView的Item的Menu点击。
			 *
			 * @param menuBridge 菜单。
			 * @param adapterPosition 目标的Position。
			 */
			@Override
			public void c(SwipeMenuBridge menuBridge, int adapterPosition) {
				menuBridge.a(); // 关闭被点击的菜单。

				int direction = menuBridge.b(); // 左侧还是右侧菜单。
				int menuPosition = menuBridge.c(); // 菜单在RecyclerView的Item中的Position。
				// Any right-menu position other than 1 recovers the invoice; position 1 deletes it
				// permanently.
				if(direction == -1){ // 右侧菜单
					if(menuPosition!=1){
						// Recover resets the invoice's sync status to 0 and clears its folder id
						// through markTrashed, uploads it, and drops the row from the trash list.
						changedInvoices.clear();
						markTrashed(trashDisplayed, adapterPosition);
						SyncManager.uploadInvoices(preferences, changedInvoices, app);
						trashDisplayed.remove(adapterPosition);
						trashAdapter.notifyItemRemoved(adapterPosition);
					}
					else{
						// For a permanent delete, the invoice's four image files and its signature
						// file are removed from storage first. Then the invoice, its payment
						// histories and its logs are flagged with sync status 1 and sent in one
						// uploadDeletedInvoices call.
						payHistoryToDelete.clear();
						itemsToDelete.clear();
						logsToDelete.clear();
						if(trashDisplayed.get(adapterPosition).getInvoiceImage0()!=null){
							File file=new File(trashDisplayed.get(adapterPosition).getInvoiceImage0());
							AppUtils.deleteFile(file);
						}

						if(trashDisplayed.get(adapterPosition).getInvoiceImage1()!=null){
							File file=new File(trashDisplayed.get(adapterPosition).getInvoiceImage1());
							AppUtils.deleteFile(file);
						}


						if(trashDisplayed.get(adapterPosition).getInvoiceImage2()!=null){
							File file=new File(trashDisplayed.get(adapterPosition).getInvoiceImage2());
							AppUtils.deleteFile(file);
						}

						if(trashDisplayed.get(adapterPosition).getInvoiceImage3()!=null){
							File file=new File(trashDisplayed.get(adapterPosition).getInvoiceImage3());
							AppUtils.deleteFile(file);
						}

						if(trashDisplayed.get(adapterPosition).getInvoiceSign()!=null){
							File file=new File(trashDisplayed.get(adapterPosition).getInvoiceSign());
							AppUtils.deleteFile(file);
						}

						// The ids are read before markDeleted runs. Both fields are
						// comma-separated lists: "a,b" yields two records, while null or empty
						// yields none.
						String haspayhistory=trashDisplayed.get(adapterPosition).getHasPayHistorys();
						String haslog=trashDisplayed.get(adapterPosition).getHasLogs();

						changedInvoices.clear();
						markDeleted(trashDisplayed, adapterPosition);

						String[] payids=(haspayhistory==null || "".equals(haspayhistory)) ? new String[0] : haspayhistory.split(",");

						// Each id becomes a new PayHistoryDao that carries only the id and the
						// deletion flags. It is written to the database and queued for upload.
						for(int k=0;k<payids.length;k++){
							PayHistoryDao payHistoryDao=new PayHistoryDao();
							payHistoryDao.setPayHistoryID(payids[k]);
							payHistoryDao.setSyncStatus(1);
							payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
							payHistoryDao.setUpdataTag(1);
							database.updatePayHistory(payHistoryDao);
							payHistoryToDelete.add(payHistoryDao);
						}

						if (haslog!=null &&!"".equals(haslog)) {
							String[] logids=haslog.split(",");
							for(int k=0;k< logids.length;k++){
								LogsDao logsDao=new LogsDao();
								logsDao.setLogsID(logids[k]);
								logsDao.setSyncStatus(1);
								logsDao.setAccessDate(AppUtils.formatDate(new Date()));
								logsDao.setUpdataTag(1);
								database.updateLog(logsDao);
								logsToDelete.add(logsDao);
							}
						}

						SyncManager.uploadDeletedInvoices(preferences, changedInvoices, payHistoryToDelete, itemsToDelete, logsToDelete, app);
						trashDisplayed.remove(adapterPosition);
						trashAdapter.notifyItemRemoved(adapterPosition);
					}
					// The count is rebuilt from the list size after the removal. When the last row
					// is gone, message 0 reloads so the empty state can be shown.
					countText.setText(trashDisplayed.size()+" "+activity.getResources().getString(R.string.estimates));
					if(trashDisplayed.size()<=0){
						handler.sendEmptyMessage(0);
					}
				}
			}
		});

		// Item 点击监听器
		trashListview.setSwipeItemClickListener(this);

		/*
         * 为 RecyclerView 的每个子项设置长按点击监听器
         */
		trashListview.setSwipeItemLongClickListener(new SwipeItemLongClickListener() {
			// Opens a recover/delete dialog unless edit mode is on. The position is captured as
			// final, so it refers to the row as it was at the time of the press.
			@Override
			public void a(View view, final int position) {
				// 如果 RecyclerView 当前没有处于编辑状态
				if (!isEditing) {
					// 定义对话框中的可选项：恢复和删除
					String[] items = { activity.getResources().getString(R.string.recover),
							activity.getResources().getString(R.string.delete)};

					// 创建一个 AlertDialog 构建器
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					Dialog alert = builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								case 0: // 恢复操作
									changedInvoices.clear(); // 清空更改的发票列表
									markTrashed(trashDisplayed, position); // 将该发票从回收站恢复
									SyncManager.uploadInvoices(preferences, changedInvoices, app); // 同步更改
									trashDisplayed.remove(position); // 从列表中移除该发票
									trashAdapter.notifyDataSetChanged(); // 更新适配器数据
									countText.setText(trashDisplayed.size()+" "+activity.getResources().getString(R.string.estimates)); // 更新显示的数量
									if (trashDisplayed.size() <= 0) {
										handler.sendEmptyMessage(0); // 如果列表为空，通知 UI 更新
									}
									dialog.dismiss(); // 关闭对话框
									break;

								case 1: // 删除操作
									payHistoryToDelete.clear(); // 清空支付历史
									itemsToDelete.clear(); // 清空项目
									logsToDelete.clear(); // 清空日志
									// 删除与发票相关的图片文件
									if (trashDisplayed.get(position).getInvoiceImage0() != null) {
										File file = new File(trashDisplayed.get(position).getInvoiceImage0());
										AppUtils.deleteFile(file);
									}
									if (trashDisplayed.get(position).getInvoiceImage1() != null) {
										File file = new File(trashDisplayed.get(position).getInvoiceImage1());
										AppUtils.deleteFile(file);
									}
									if (trashDisplayed.get(position).getInvoiceImage2() != null) {
										File file = new File(trashDisplayed.get(position).getInvoiceImage2());
										AppUtils.deleteFile(file);
									}
									if (trashDisplayed.get(position).getInvoiceImage3() != null) {
										File file = new File(trashDisplayed.get(position).getInvoiceImage3());
										AppUtils.deleteFile(file);
									}
									if (trashDisplayed.get(position).getInvoiceSign() != null) {
										File file = new File(trashDisplayed.get(position).getInvoiceSign());
										AppUtils.deleteFile(file);
									}

									// 获取支付历史和日志 ID
									String haspayhistory = trashDisplayed.get(position).getHasPayHistorys();
									String haslog = trashDisplayed.get(position).getHasLogs();
									changedInvoices.clear(); // 清空更改的发票列表
									markDeleted(trashDisplayed, position); // 标记发票为已删除
									// 删除与支付历史相关的记录
									String[] payids = (haspayhistory == null || "".equals(haspayhistory)) ? new String[0] : haspayhistory.split(",");
									for (int k = 0; k < payids.length; k++) {
										PayHistoryDao payHistoryDao = new PayHistoryDao();
										payHistoryDao.setPayHistoryID(payids[k]);
										payHistoryDao.setSyncStatus(1);
										payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
										payHistoryDao.setUpdataTag(1);
										database.updatePayHistory(payHistoryDao);
										payHistoryToDelete.add(payHistoryDao); // 将支付历史添加到删除列表
									}

									// 删除与日志相关的记录
									if (haslog != null && !"".equals(haslog)) {
										String[] logids = haslog.split(",");
										for (int k = 0; k < logids.length; k++) {
											LogsDao logsDao = new LogsDao();
											logsDao.setLogsID(logids[k]);
											logsDao.setSyncStatus(1);
											logsDao.setAccessDate(AppUtils.formatDate(new Date()));
											logsDao.setUpdataTag(1);
											database.updateLog(logsDao);
											logsToDelete.add(logsDao); // 将日志添加到删除列表
										}
									}

									// 同步删除操作
									SyncManager.uploadDeletedInvoices(preferences, changedInvoices, payHistoryToDelete, itemsToDelete, logsToDelete, app);

									// 从列表中移除该发票并更新适配器
									trashDisplayed.remove(position);
									trashAdapter.notifyItemRemoved(position);

									// 更新数量显示
									countText.setText(trashDisplayed.size() +" "+
											activity.getResources().getString(R.string.estimates));
									if (trashDisplayed.size() <= 0) {
										handler.sendEmptyMessage(0); // 如果列表为空，通知 UI 更新
									}
									dialog.dismiss(); // 关闭对话框
									break;
							}
						}
					})
							.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show(); // 显示对话框
				}
			}
		});


		// Drag reordering and swipe-to-dismiss are off, so a swipe only reveals the menu.
		trashListview.setLongPressDragEnabled(false);
		trashListview.setItemViewSwipeEnabled(false);

		// On scroll, a flag is set once the last item is fully in view. When scrolling comes to
		// rest (state 0, idle), the adapter's showCount grows by 15. Example: 10 children on
		// screen, first fully visible item at 40 and 50 items in total gives 10 + 40 == 50, so the
		// next idle state shows 15 more.
		trashListview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean mIsScrollDown;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (mIsScrollDown && newState == 0) {
					if(trashAdapter!=null) {
						trashAdapter.showCount+=15;
						trashAdapter.notifyDataSetChanged();
					}
					mIsScrollDown = false;
				}
			}

			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
				if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
					mIsScrollDown = true;
				}
				if (firstVisibleItem == 0) {
					View view = trashListview.getChildAt(0);
					if (view != null) {
						view.getTop();
					}
				}
			}
		});
	}


	/**
	 * Configures one tab list with this fragment as its menu creator and its click, menu-click and
	 * long-press listener. tabIndex is only stored in currentTab. The scroll listener added here
	 * reads currentTab when events arrive, so paging grows the adapter of the tab being shown, not
	 * the one passed in.
	 */
	private void setupListView(SwipeMenuRecyclerView list, int tabIndex) {
		currentTab=tabIndex;

		layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);

		// 设置布局管理器
		list.setLayoutManager(layoutManager);

		// 设置菜单创建器。
		list.setSwipeMenuCreator(this);

		// 设置菜单点击监听
		list.setSwipeMenuItemClickListener(this);

		// 其他Item监听事件
		list.setSwipeItemClickListener(this);

		list.setLongPressDragEnabled(false);
		list.setItemViewSwipeEnabled(false);
		// 设置Item点击监听
		list.setSwipeItemClickListener(this);

		// 设置Item长按监听
		list.setSwipeItemLongClickListener(this);

		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean mIsScrollDown;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (mIsScrollDown && newState == 0) {
						switch (currentTab) {
							case 0:
								if(allAdapter!=null) {
									allAdapter.showCount+=15;
									allAdapter.notifyDataSetChanged();
								}
								break;
							case 1:
								if(issuedAdapter!=null) {
									issuedAdapter.showCount+=15;
									issuedAdapter.notifyDataSetChanged();
								}
								break;
							case 2:
								if(approvedAdapter!=null) {
									approvedAdapter.showCount+=15;
									approvedAdapter.notifyDataSetChanged();
								}
								break;
							case 3:
								if(pendingAdapter!=null) {
									pendingAdapter.showCount+=15;
									pendingAdapter.notifyDataSetChanged();
								}
								break;
							case 4:
								if(withdrawnAdapter!=null) {
									withdrawnAdapter.showCount+=15;
									withdrawnAdapter.notifyDataSetChanged();
								}
								break;
						}
						mIsScrollDown = false;
					}
				}

			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				int visibleItemCount = layoutManager.getChildCount();
				int totalItemCount = layoutManager.getItemCount();
				int firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
				if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0) {
					mIsScrollDown = true;
				}
				if (firstVisibleItem == 0) {
					View view = null;
					switch (currentTab) {
						case 0:
							view = allListview.getChildAt(0);
							break;
						case 1:
							view = issuedListview.getChildAt(0);
							break;
						case 2:
							view = approvedListview.getChildAt(0);
							break;
						case 3:
							view = pendingListview.getChildAt(0);
							break;
						case 4:
							view = withdrawnListview.getChildAt(0);
							break;
					}
					if (view != null) {
						view.getTop();
					}
				}
			}
		});
	}


	//菜单点击事件
	@Override
	public void c(SwipeMenuBridge menuBridge, int adapterPosition) {
		// Handles the single delete item of tabs 0 to 4; the trash list has its own listener. The
		// invoice gets sync status 2 through markUpdated, is uploaded and removed from the display
		// list, and message 0 then reloads the data.
		menuBridge.a(); // 关闭被点击的菜单。

		int direction = menuBridge.b(); // 左侧还是右侧菜单。
		int menuPosition = menuBridge.c(); // 菜单在RecyclerView的Item中的Position。
		if(direction == -1){ // 右侧菜单
			switch (currentTab) {
				case 0:
					changedInvoices.clear();
					markUpdated(allDisplayed, adapterPosition);
					SyncManager.uploadInvoices(preferences, changedInvoices, app);
					// allDisplayed is the adapter's backing list, so the row is removed from it
					// before the adapter is notified at the same position.
					allDisplayed.remove(adapterPosition);
					allAdapter.notifyItemRemoved(adapterPosition);
					break;
				case 1:
					changedInvoices.clear();
					markUpdated(issuedDisplayed, adapterPosition);
					SyncManager.uploadInvoices(preferences, changedInvoices, app);
					issuedDisplayed.remove(adapterPosition);
					issuedAdapter.notifyDataSetChanged();
					break;
				case 2:
					changedInvoices.clear();
					markUpdated(approvedDisplayed, adapterPosition);
					SyncManager.uploadInvoices(preferences, changedInvoices, app);
					approvedDisplayed.remove(adapterPosition);
					approvedAdapter.notifyItemRemoved(adapterPosition);
					break;
				case 3:
					changedInvoices.clear();
					markUpdated(pendingDisplayed, adapterPosition);
					SyncManager.uploadInvoices(preferences, changedInvoices, app);
					pendingDisplayed.remove(adapterPosition);
					pendingAdapter.notifyItemRemoved(adapterPosition);
					break;
				case 4:
					changedInvoices.clear();
					markUpdated(withdrawnDisplayed, adapterPosition);
					SyncManager.uploadInvoices(preferences, changedInvoices, app);
					withdrawnDisplayed.remove(adapterPosition);
					withdrawnAdapter.notifyItemRemoved(adapterPosition);
					break;
			}
			handler.sendEmptyMessage(0);
		}
	}

	//建菜单
	@Override
	public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

		// Every row of the tab lists gets a single right-side delete item, so the menu-click
		// handler does not check the menu position.
		int width = getResources().getDimensionPixelSize(R.dimen.dp_70);

		// 添加右侧菜单（删除按钮）
		SwipeMenuItem deleteItemRight = new SwipeMenuItem(activity)
				.k(R.color.red)
				.n(getResources().getString(R.string.delete))
				.o(Color.WHITE)
				.p(width)
				.m(ViewGroup.LayoutParams.MATCH_PARENT);

		rightMenu.a(deleteItemRight);
	}

	//点击选中或跳转到编辑页面
	@Override
	public void b(View itemView, int position) {
		// Tabs 0 and 5 support edit mode; there, a tap toggles the row's checked flag and its
		// membership in selectedInvoices. Otherwise, and always on tabs 1 to 4, a tap opens the
		// editor for that row.
		if(currentTab==0) {
			if (isEditing){
				if(allDisplayed.get(position).getIschecked()){
					allDisplayed.get(position).setIschecked(false);
					selectedInvoices.remove(allDisplayed.get(position));
				}
				else{
					allDisplayed.get(position).setIschecked(true);
					selectedInvoices.add(allDisplayed.get(position));
				}
				countText.setText(activity.getResources().getString(R.string.selected) + selectedInvoices.size());
				allAdapter.notifyDataSetChanged();
			}
			else {
				// isClickAllowed gates the navigation; when it returns false, the tap does
				// nothing.
				if (AppUtils.isClickAllowed()) {
					// The copy flag and invoiceType are committed synchronously, so the values are
					// saved before the editor opens.
					prefsEditor.putBoolean("current_invoice_isCopy", false);
					prefsEditor.putString("invoiceType", "Estimates");
					prefsEditor.commit();
					Intent intent = new Intent(activity, EditInvoiceActivity.class);
					intent.putExtra("INVOICEDAO", allDisplayed.get(position));
					startActivity(intent);
					// overridePendingTransition has to follow startActivity to apply to that
					// transition.
					activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
				}
			}
		}
		else if(currentTab==5){
			if (isEditing){
				if(trashDisplayed.get(position).getIschecked()){
					trashDisplayed.get(position).setIschecked(false);
					selectedInvoices.remove(trashDisplayed.get(position));
				}
				else{
					trashDisplayed.get(position).setIschecked(true);
					selectedInvoices.add(trashDisplayed.get(position));
				}
				countText.setText(activity.getResources().getString(R.string.selected) + selectedInvoices.size());
				trashAdapter.notifyDataSetChanged();
			}
			else {
				if (AppUtils.isClickAllowed()) {
					prefsEditor.putBoolean("current_invoice_isCopy", false);
					prefsEditor.putString("invoiceType", "Estimates");
					prefsEditor.commit();
					Intent intent = new Intent(activity, EditInvoiceActivity.class);
					intent.putExtra("INVOICEDAO", trashDisplayed.get(position));
					startActivity(intent);
					activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
				}
			}
		}
		else {
			if (AppUtils.isClickAllowed()) {
				prefsEditor.putBoolean("current_invoice_isCopy", false);
				prefsEditor.putString("invoiceType", "Estimates");
				prefsEditor.commit();
				Intent intent = new Intent(activity, EditInvoiceActivity.class);
				// Only cases 1 to 4 can reach this switch, because tabs 0 and 5 are handled above.
				switch (currentTab) {
					case 1:
						intent.putExtra("INVOICEDAO", issuedDisplayed.get(position));
						break;
					case 2:
						intent.putExtra("INVOICEDAO", approvedDisplayed.get(position));
						break;
					case 3:
						intent.putExtra("INVOICEDAO", pendingDisplayed.get(position));
						break;
					case 4:
						intent.putExtra("INVOICEDAO", withdrawnDisplayed.get(position));
						break;
				}
				startActivity(intent);
				activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
			}
		}

	}

	//长按弹出编辑/删除菜单
	@Override
	public void a(View itemView, final int position) {
		// Long-press dialog for the tab lists. Item 0 opens the editor. Item 1 deletes like the
		// swipe menu does: the invoice is flagged with sync status 2, uploaded, removed from the
		// list, and the data is reloaded. The dialog is suppressed while search or edit mode is
		// active.
		if (!isSearchOpen && !isEditing) {
			String[] items = {activity.getResources().getString(R.string.edit),
					activity.getResources().getString(R.string.delete)};
			Dialog alert = new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						if (AppUtils.isClickAllowed()) {
							Intent intent = new Intent(activity, EditInvoiceActivity.class);
							switch (currentTab) {
								case 0:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Estimates");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", (Serializable) allDisplayed.get(position));
									startActivity(intent);
									break;
								case 1:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Estimates");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", (Serializable) issuedDisplayed.get(position));
									startActivity(intent);
									dialog.dismiss();
									break;
								case 2:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Estimates");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", (Serializable) approvedDisplayed.get(position));
									startActivity(intent);
									break;
								case 3:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Estimates");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", (Serializable) pendingDisplayed.get(position));
									startActivity(intent);
									break;
								case 4:
									prefsEditor.putBoolean("current_invoice_isCopy", false);
									prefsEditor.putString("invoiceType", "Estimates");
									prefsEditor.commit();
									intent.putExtra("INVOICEDAO", (Serializable) withdrawnDisplayed.get(position));
									startActivity(intent);
									break;
							}
							activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
							dialog.dismiss();
						}
					} else if (item == 1) {
						switch (currentTab) {
							case 0:
								changedInvoices.clear();
								markUpdated(allDisplayed, position);
								SyncManager.uploadInvoices(preferences, changedInvoices, app);
								allDisplayed.remove(position);
								allAdapter.notifyDataSetChanged();
								break;
							case 1:
								changedInvoices.clear();
								markUpdated(issuedDisplayed, position);
								SyncManager.uploadInvoices(preferences, changedInvoices, app);
								issuedDisplayed.remove(position);
								issuedAdapter.notifyDataSetChanged();
								break;
							case 2:
								changedInvoices.clear();
								markUpdated(approvedDisplayed, position);
								SyncManager.uploadInvoices(preferences, changedInvoices, app);
								approvedDisplayed.remove(position);
								approvedAdapter.notifyDataSetChanged();
								break;
							case 3:
								changedInvoices.clear();
								markUpdated(pendingDisplayed, position);
								SyncManager.uploadInvoices(preferences, changedInvoices, app);
								pendingDisplayed.remove(position);
								pendingAdapter.notifyDataSetChanged();
								break;
							case 4:
								changedInvoices.clear();
								markUpdated(withdrawnDisplayed, position);
								SyncManager.uploadInvoices(preferences, changedInvoices, app);
								withdrawnDisplayed.remove(position);
								withdrawnAdapter.notifyDataSetChanged();
								break;
						}
						// loadIfVisible reloads from the database, which rebuilds every list after
						// the delete.
						loadIfVisible();
						dialog.dismiss();
					}
				}
			}).create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	}

	/**
	 * Stamps the access date, sets sync status 2 and the update tag, saves the invoice, and
	 * appends it to changedInvoices. Callers that upload changedInvoices clear it first.
	 */
	private void markUpdated(ArrayList<InvoiceDao> list, int position) {
		list.get(position).setAccessDate(AppUtils.formatDate(new Date()));
		list.get(position).setSyncStatus(2);
		list.get(position).setUpdataTag(1);// 设置更新标签
		database.updateInvoice(list.get(position));
		changedInvoices.add(list.get(position));
	}

	/**
	 * Same steps as markUpdated but with sync status 1, the value every permanent-delete path
	 * writes and calculateTotals skips.
	 */
	private void markDeleted(ArrayList<InvoiceDao> list, int position) {
		list.get(position).setAccessDate(AppUtils.formatDate(new Date()));
		list.get(position).setSyncStatus(1);
		list.get(position).setUpdataTag(1);// 设置更新标签
		database.updateInvoice(list.get(position));
		changedInvoices.add(list.get(position));
	}

	/**
	 * Used by the recover paths: sets sync status 0 and an empty folder id, then saves the invoice
	 * and appends it to changedInvoices.
	 */
	private void markTrashed(ArrayList<InvoiceDao> list, int position) {
		list.get(position).setAccessDate(AppUtils.formatDate(new Date()));
		list.get(position).setSyncStatus(0);
		list.get(position).setBelongFolderID("");
		list.get(position).setUpdataTag(1);// 设置更新标签
		database.updateInvoice(list.get(position));
		changedInvoices.add(list.get(position));
	}
	/**
	 * Accepts the exact status "With Drawn" or any status ending in "Withdrawn", so "Withdrawn"
	 * itself lands here too.
	 */
	private void updateWithdrawnList() {
		withdrawnInvoices.clear();
		withdrawnFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("With Drawn".equals(loadedInvoices.get(i).getStatus()) || loadedInvoices.get(i).getStatus().endsWith("Withdrawn")) {
				withdrawnInvoices.add(loadedInvoices.get(i));
				withdrawnFiltered.add(loadedInvoices.get(i));
			}
		}

	}

	/**
	 * Uses an exact, case-sensitive status match, as updateApprovedList and updateIssuedList do. A
	 * status such as "pending" therefore appears only in the all list.
	 */
	private void updatePendingList() {
		pendingInvoices.clear();
		pendingFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("Pending".equals(loadedInvoices.get(i).getStatus())) {
				pendingInvoices.add(loadedInvoices.get(i));
				pendingFiltered.add(loadedInvoices.get(i));
			}
		}

	}

	private void updateApprovedList() {
		approvedInvoices.clear();
		approvedFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("Approved".equals(loadedInvoices.get(i).getStatus())) {
				approvedInvoices.add(loadedInvoices.get(i));
				approvedFiltered.add(loadedInvoices.get(i));
			}
		}
	}

	private void updateIssuedList() {
		issuedInvoices.clear();
		issuedFiltered.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			if ("Issued".equals(loadedInvoices.get(i).getStatus())) {
				issuedInvoices.add(loadedInvoices.get(i));
				issuedFiltered.add(loadedInvoices.get(i));
			}
		}

	}

	/**
	 * Sorts in place by createDate, newest first. The comparator compares d2 to d1, so a row
	 * created one day later than another comes before it. Afterwards allSorted is refilled from
	 * loadedInvoices, not from the data argument.
	 */
	private void sortInvoices(ArrayList<InvoiceDao> data) {
		Collections.sort(data, new Comparator<InvoiceDao>() {
			@SuppressLint("UseValueOf")
			@Override
			public int compare(InvoiceDao invoiceDao, InvoiceDao t1) {
				long d1 = AppUtils.parseDate(invoiceDao.getCreateDate()).getTime();
				long d2 = AppUtils.parseDate(t1.getCreateDate()).getTime();
				return new Long(d2).compareTo(new Long(d1));
			}
		});
		allSorted.clear();
		for (int i = 0; i < loadedInvoices.size(); i++) {
			allSorted.add(loadedInvoices.get(i));
		}
	}

	/**
	 * The dialog is created once and then reused. On reuse, the title and message change only if
	 * the dialog is already showing, and show is called in either case.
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


	//handler消息处理
	@Override
	public boolean handleMessage(Message msg) {
		// Message 0 reloads if the fragment is visible. Message 1 finishes a load: it rebuilds the
		// UI, scrolls the tab lists to the top after a pull-to-refresh, closes the loading dialog
		// and clears isLoading. Message 101 only stops the refresh spinner. Message 103 re-arms
		// the loading dialog and reloads.
		switch (msg.what) {
			case 0:
				loadIfVisible();
				break;
			case 1:
				updateFolderState();

				// After a pull-to-refresh, the five tab lists are scrolled back to the top; the
				// trash list is not.
				if (refreshLayout.isRefreshing()) {
					allListview.scrollToPosition(0);
					issuedListview.scrollToPosition(0);
					approvedListview.scrollToPosition(0);
					pendingListview.scrollToPosition(0);
					withdrawnListview.scrollToPosition(0);
				}

				if (allDisplayed.size() > 0) {
					// With rows to show, the dialog closes 500 ms later; with none, it closes at
					// once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
						}
					}, 500);
				} else {
					dismissLoading();
				}
				// isLoading is cleared here rather than in the worker thread, so a new load can
				// start only after the UI has been rebuilt.
				isLoading = false;
				refreshLayout.setRefreshing(false);

				break;
			case 101:
				refreshLayout.setRefreshing(false);
				break;
			case 103:
				needsInitialLoad = true;
				loadIfVisible();
				break;
		}
		return false;
	}

	/**
	 * Resets edit mode and the bottom bar, then switches the toolbar between two modes. Trash mode
	 * shows the trash title and the clear button, hides search and add, and sets currentTab to 5.
	 * Normal mode shows the estimates title and search, and moves tab 5 back to 0. Finally the
	 * current tab is redrawn.
	 */
	private void updateFolderState() {
		editBarLayout.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		editBottomBar.setVisibility(View.GONE);
		isEditing = false;
		// 根据回收站状态更新 UI
		if (preferences.getInt("estimates_trash_folder", 0) == 1) {
			clearTrashButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			titleText.setText(activity.getResources().getString(R.string.trash));
			isTrashMode = true;
			// Entering trash mode closes search, since the search watcher has no case for tab 5.
			isSearchOpen = false;
			currentTab=5;
			recoverButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			moveButton.setVisibility(View.GONE);
			paidButton.setVisibility(View.GONE);

		} else if (preferences.getInt("estimates_trash_folder", 0) == 0) {
			clearTrashButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
			titleText.setText(activity.getResources().getString(R.string.estimates));
			recoverButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			moveButton.setVisibility(View.GONE);
			paidButton.setVisibility(View.GONE);
			isTrashMode = false;
			if (currentTab == 5) {
				currentTab = 0;
			}
			if (!isSearchOpen) {
				invoiceLayout.setVisibility(View.VISIBLE);
				searchViewlayout.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
			}
		}

		// 刷新数据和适配器
		reloadCurrentTab();

		// If the search bar is still open in normal mode, the edit bar and add button stay hidden
		// and the cursor moves after the last character.
		if (searchViewlayout.getVisibility() == View.VISIBLE) {
			editBarLayout.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			String text = searchEditText.getText().toString();
			searchEditText.setText(text);
			Editable etable = searchEditText.getText();
			int seletionLast = etable.toString().length();
			searchEditText.setSelection(seletionLast);
		}
	}

	/**
	 * Calls showTab for any currentTab from 0 to 5; any other value leaves the view as it is.
	 */
	private void reloadCurrentTab() {
		switch (currentTab) {
			case 0:
				showTab(currentTab);
				break;
			case 1:
				showTab(currentTab);
				break;
			case 2:
				showTab(currentTab);
				break;
			case 3:
				showTab(currentTab);
				break;
			case 4:
				showTab(currentTab);
				break;
			case 5:
				showTab(currentTab);
				break;
		}
	}

	//tab页面点击
	private void showTab(int index) {
		// Clearing the search text first fires the search watcher with empty text for currentTab.
		// Then the chosen display list is refilled, and its adapter is created on first use or
		// reset out of edit mode. The other lists are scrolled to the top and hidden, and tabs 0
		// and 5 also update the empty state and the count text.
		searchEditText.setText("");
		switch (index) {
			case 0:
				allDisplayed.clear();
				// Tab 0 copies loadedInvoices directly, which is already in the same order as
				// allSorted.
				allDisplayed.addAll(loadedInvoices);

				allListview.setVisibility(View.VISIBLE);
				if (!isSearchOpen){
					allListview.setSwipeItemMenuEnabled(true);
				}

				// The adapter keeps allDisplayed and clientMap, so later reloads only need
				// notifyDataSetChanged.
				if (allAdapter == null) {
					allAdapter = new EstimatesAdapter1(activity, allDisplayed, clientMap, preferences);
					allListview.setAdapter(allAdapter);
				} else {
					if (!isEditing) {
						allAdapter.setEditMode(false);
					}
					allAdapter.notifyDataSetChanged();
				}
				// An empty list hides the list and the edit bar and shows the estimate placeholder
				// image. In trash mode no image is shown.
				if (allDisplayed.size() == 0) {
					allListview.setVisibility(View.GONE);
					editBarLayout.setVisibility(View.GONE);
					emptyImageView.setVisibility(View.VISIBLE);
					emptyImageView.setImageResource(R.drawable.estimate_backgroud);
					if(preferences.getInt("estimates_trash_folder", 0) == 1)
						emptyImageView.setVisibility(View.GONE);
				} else {
					if (!isEditing) {
						editButton.setText(activity.getResources().getString(R.string.edit));
						countText.setText(allDisplayed.size() +" "+
								activity.getResources().getString(R.string.estimates));
					}
					editBarLayout.setVisibility(View.VISIBLE);
					allListview.setVisibility(View.VISIBLE);
					emptyImageView.setVisibility(View.GONE);
				}
				// Scrolls to the top unless currentFragmentScrollTo is set to a non-zero value.
				if (preferences.getInt("currentFragmentScrollTo", 0) == 0) {
					allListview.scrollToPosition(0);
				}


				issuedListview.h();

				issuedListview.smoothScrollToPosition(0);
				approvedListview.smoothScrollToPosition(0);
				pendingListview.smoothScrollToPosition(0);
				withdrawnListview.smoothScrollToPosition(0);
				trashListview.smoothScrollToPosition(0);

				approvedListview.h();
				pendingListview.h();
				withdrawnListview.h();
				trashListview.h();

				issuedListview.setVisibility(View.GONE);
				approvedListview.setVisibility(View.GONE);
				pendingListview.setVisibility(View.GONE);
				withdrawnListview.setVisibility(View.GONE);
				trashListview.setVisibility(View.GONE);

				break;
			case 1:
				issuedDisplayed.clear();
				issuedDisplayed.addAll(issuedInvoices);

				issuedListview.setVisibility(View.VISIBLE);
				if (issuedAdapter == null) {
					issuedAdapter = new EstimatesAdapter1(activity, issuedDisplayed, clientMap, preferences);
					issuedListview.setAdapter(issuedAdapter);
				} else {
					// The status tabs have no edit mode, so their adapters are always reset to
					// non-edit mode.
					issuedAdapter.setEditMode(false);
					issuedAdapter.notifyDataSetChanged();
				}


				allListview.h();

				allListview.smoothScrollToPosition(0);
				approvedListview.smoothScrollToPosition(0);
				pendingListview.smoothScrollToPosition(0);
				withdrawnListview.smoothScrollToPosition(0);
				trashListview.smoothScrollToPosition(0);

				approvedListview.h();
				pendingListview.h();
				withdrawnListview.h();
				trashListview.h();

				allListview.setVisibility(View.GONE);
				approvedListview.setVisibility(View.GONE);
				pendingListview.setVisibility(View.GONE);
				withdrawnListview.setVisibility(View.GONE);
				trashListview.setVisibility(View.GONE);
				break;
			case 2:
				approvedDisplayed.clear();
				approvedDisplayed.addAll(approvedInvoices);

				approvedListview.setVisibility(View.VISIBLE);
				if (approvedAdapter == null) {
					approvedAdapter = new EstimatesAdapter1(activity, approvedDisplayed, clientMap, preferences);
					approvedListview.setAdapter(approvedAdapter);
				} else {
					approvedAdapter.setEditMode(false);
					approvedAdapter.notifyDataSetChanged();
				}


				allListview.h();

				allListview.smoothScrollToPosition(0);
				issuedListview.smoothScrollToPosition(0);
				pendingListview.smoothScrollToPosition(0);
				withdrawnListview.smoothScrollToPosition(0);
				trashListview.smoothScrollToPosition(0);


				issuedListview.h();
				pendingListview.h();
				withdrawnListview.h();
				trashListview.h();

				allListview.setVisibility(View.GONE);
				issuedListview.setVisibility(View.GONE);
				pendingListview.setVisibility(View.GONE);
				withdrawnListview.setVisibility(View.GONE);
				trashListview.setVisibility(View.GONE);
				break;
			case 3:
				pendingDisplayed.clear();
				pendingDisplayed.addAll(pendingInvoices);

				pendingListview.setVisibility(View.VISIBLE);
				if (pendingAdapter == null) {
					pendingAdapter = new EstimatesAdapter1(activity, pendingDisplayed, clientMap, preferences);
					pendingListview.setAdapter(pendingAdapter);
				} else {
					pendingAdapter.setEditMode(false);
					pendingAdapter.notifyDataSetChanged();
				}

				allListview.h();

				allListview.smoothScrollToPosition(0);
				issuedListview.smoothScrollToPosition(0);
				approvedListview.smoothScrollToPosition(0);
				withdrawnListview.smoothScrollToPosition(0);
				trashListview.smoothScrollToPosition(0);


				issuedListview.h();
				approvedListview.h();
				withdrawnListview.h();
				trashListview.h();

				allListview.setVisibility(View.GONE);
				issuedListview.setVisibility(View.GONE);
				approvedListview.setVisibility(View.GONE);
				withdrawnListview.setVisibility(View.GONE);
				trashListview.setVisibility(View.GONE);
				break;
			case 4:
				withdrawnDisplayed.clear();
				withdrawnDisplayed.addAll(withdrawnInvoices);

				withdrawnListview.setVisibility(View.VISIBLE);
				if (withdrawnAdapter == null) {
					withdrawnAdapter = new EstimatesAdapter1(activity, withdrawnDisplayed, clientMap, preferences);
					withdrawnListview.setAdapter(withdrawnAdapter);
				} else {
					withdrawnAdapter.setEditMode(false);
					withdrawnAdapter.notifyDataSetChanged();
				}


				allListview.h();

				allListview.smoothScrollToPosition(0);
				issuedListview.smoothScrollToPosition(0);
				approvedListview.smoothScrollToPosition(0);
				pendingListview.smoothScrollToPosition(0);
				trashListview.smoothScrollToPosition(0);


				issuedListview.h();
				approvedListview.h();
				pendingListview.h();
				trashListview.h();

				allListview.setVisibility(View.GONE);
				issuedListview.setVisibility(View.GONE);
				approvedListview.setVisibility(View.GONE);
				pendingListview.setVisibility(View.GONE);
				trashListview.setVisibility(View.GONE);

				break;
			case 5:
				trashDisplayed.clear();
				// In trash mode loadedInvoices holds the trash rows, so tab 5 shows all of them.
				trashDisplayed.addAll(loadedInvoices);
				trashListview.setVisibility(View.VISIBLE);
				trashListview.setSwipeItemMenuEnabled(true);

				if (trashAdapter == null) {
					trashAdapter = new EstimatesAdapter1(activity, trashDisplayed, clientMap, preferences);
					trashListview.setAdapter(trashAdapter);
				} else {
					trashAdapter.setEditMode(false);
					trashAdapter.notifyDataSetChanged();
				}
				// An empty trash hides the list and the edit bar and shows no placeholder image.
				if (trashDisplayed.size() == 0) {
					trashListview.setVisibility(View.GONE);
					editBarLayout.setVisibility(View.GONE);
					emptyImageView.setVisibility(View.GONE);
				} else {
					editButton.setText(activity.getResources().getString(R.string.edit));
					countText.setText(trashDisplayed.size() + " " +
							activity.getResources().getString(R.string.estimates));
					editBarLayout.setVisibility(View.VISIBLE);
					trashListview.setVisibility(View.VISIBLE);
					emptyImageView.setVisibility(View.GONE);
				}
				allListview.h();
				allListview.smoothScrollToPosition(0);
				issuedListview.smoothScrollToPosition(0);
				approvedListview.smoothScrollToPosition(0);
				pendingListview.smoothScrollToPosition(0);
				withdrawnListview.smoothScrollToPosition(0);


				issuedListview.h();
				approvedListview.h();
				pendingListview.h();
				withdrawnListview.h();

				allListview.setVisibility(View.GONE);
				issuedListview.setVisibility(View.GONE);
				approvedListview.setVisibility(View.GONE);
				pendingListview.setVisibility(View.GONE);
				withdrawnListview.setVisibility(View.GONE);

				break;
		}
	}

	/**
	 * Skipped while the activity is finishing. It also does nothing if the dialog was never
	 * created or is already closed.
	 */
	public void dismissLoading() {
		if (!activity.isFinishing()) {
			if ((loadingDialog != null) && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

		}
	}

	//下拉刷新处理
	@Override
	public void onRefresh() {
		// Pull-to-refresh starts a sync only when the application reports the upload as complete
		// and search is not open; otherwise the spinner stops at once. This fragment's handler is
		// passed to the sync call.
		AppLog.logDebug("getIsRuning:"+app.isUploadComplete()+",onRefresh:"+isDrawerLocked);
		if(app.isUploadComplete()&&!isDrawerLocked) {
			AppLog.logDebug("onRefresh");
			BaseActivity.count=3;
			SyncManager.startSyncWithHandler(handler,0,preferences, app);
		}else{
			refreshLayout.setRefreshing(false);
		}
	}

	//点击事件
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.invoicefragment_tab1layout:
				// Each tab click sets currentTab, turns the chosen label white, restores the
				// status color on the other three labels, clears the search text and shows that
				// tab.
				currentTab=1;
				tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
				tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
				tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
				tab1Text.setTextColor(getResources().getColor(R.color.white));
				tab1Layout.setSelected(true);
				tab2Layout.setSelected(false);
				tab3Layout.setSelected(false);
				tab4Layout.setSelected(false);
				searchEditText.setText("");
				showTab(currentTab);
				break;
			case R.id.invoicefragment_tab2layout:
				currentTab=2;
				tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
				tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
				tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
				tab2Text.setTextColor(getResources().getColor(R.color.white));
				tab2Layout.setSelected(true);
				tab1Layout.setSelected(false);
				tab3Layout.setSelected(false);
				tab4Layout.setSelected(false);
				searchEditText.setText("");
				showTab(currentTab);
				break;
			case R.id.invoicefragment_tab3layout:
				currentTab=3;
				tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
				tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
				tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));
				tab3Text.setTextColor(getResources().getColor(R.color.white));
				tab3Layout.setSelected(true);
				tab2Layout.setSelected(false);
				tab1Layout.setSelected(false);
				tab4Layout.setSelected(false);
				searchEditText.setText("");
				showTab(currentTab);
				break;
			case R.id.invoicefragment_tab4layout:
				currentTab=4;
				tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
				tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
				tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
				tab4Text.setTextColor(getResources().getColor(R.color.white));
				tab4Layout.setSelected(true);
				tab2Layout.setSelected(false);
				tab3Layout.setSelected(false);
				tab1Layout.setSelected(false);
				searchEditText.setText("");
				showTab(currentTab);
				break;
			case R.id.open_invoices:
				// The drawer button toggles the left drawer. It also leaves edit mode on tab 0 or
				// tab 5.
				if(drawerLayout.isDrawerOpen(Gravity.LEFT)){
					drawerLayout.closeDrawer(Gravity.LEFT);
				}else{
					drawerLayout.openDrawer(Gravity.LEFT);
				}

				if (isEditing) {
					if (currentTab == 0) {
						allListview.setSwipeItemMenuEnabled(true);
						addButton.setVisibility(View.VISIBLE);
						exitEditMode(allAdapter, allDisplayed);
					}
					else if (currentTab==5) {
						trashListview.setSwipeItemMenuEnabled(true);
						exitEditMode(trashAdapter, trashDisplayed);
					}
				}
				break;
			case R.id.invoices_add:
				if (AppUtils.isClickAllowed()) {
					// canAddEstimate checks the purchase limit against invoiceCount. When it
					// returns true, the new-estimate screen opens here; when false, the same
					// navigation is left to the callback passed in.
					if(canAddEstimate(invoiceCount,0,new AccessCallback(){
						@Override
						public void onAction() {
							prefsEditor.putString("invoiceType", "Estimates");
							prefsEditor.commit();
							Intent newintent = new Intent(activity,
									NewInvoicesActivity.class);
							startActivity(newintent);
							activity.overridePendingTransition(
									R.anim.base_slide_top_in,
									R.anim.base_slide_remain_top);
						}
					})) {
						prefsEditor.putString("invoiceType", "Estimates");
						prefsEditor.commit();
						Intent newintent = new Intent(activity, NewInvoicesActivity.class);
						startActivity(newintent);
						activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
					}
				}
				break;
			case R.id.invoice_imagesearch:
				// Opening search disables swipe menus on the five tab lists, leaves edit mode, and
				// hides the toolbar, add button and edit bars. It also locks the drawer closed and
				// disables pull-to-refresh until the back button restores them.
				allListview.h();
				allListview.setSwipeItemMenuEnabled(false);
				issuedListview.setSwipeItemMenuEnabled(false);
				approvedListview.setSwipeItemMenuEnabled(false);
				pendingListview.setSwipeItemMenuEnabled(false);
				withdrawnListview.setSwipeItemMenuEnabled(false);

				if (isEditing) {
					exitEditMode(allAdapter, allDisplayed);
				}

				isSearchOpen = true;
				searchViewlayout.setVisibility(View.VISIBLE);
				invoiceLayout.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
				editBottomBar.setVisibility(View.GONE);
				editBarLayout.setVisibility(View.GONE);

				isDrawerLocked = true;
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				refreshLayout.setEnabled(false);
				break;
			case R.id.invoice_imageback:

				closeSearch();

				allListview.setSwipeItemMenuEnabled(true);
				issuedListview.setSwipeItemMenuEnabled(true);
				approvedListview.setSwipeItemMenuEnabled(true);
				pendingListview.setSwipeItemMenuEnabled(true);
				withdrawnListview.setSwipeItemMenuEnabled(true);
				refreshLayout.setEnabled(true);
				break;

			case R.id.invoice_cancel:
				// Clearing the text restores the tab through the search watcher, and message 0
				// then reloads the data.
				searchEditText.setText("");
				handler.sendEmptyMessage(0);
				break;
			case R.id.invoices_edit:
				// Edit state is read from the button label: the localized edit text means enter
				// edit mode, and anything else means leave it. Entering clears the selection and
				// every row's checked flag, and only acts on tab 0 or tab 5.
				if (editButton.getText().toString().equals(activity.getResources().getString(R.string.edit))) {
					editButton.setText(activity.getResources().getString(R.string.done));
					countText.setText(activity.getResources().getString(R.string.selected) + "0");
					isEditing = true;
					editBottomBar.setVisibility(View.VISIBLE);
					addButton.setVisibility(View.GONE);
					refreshLayout.setEnabled(false);
					selectedInvoices.clear();

					if (currentTab == 0) {
						allListview.h();
						allListview.setSwipeItemMenuEnabled(false);
						for (int i=0;i<allDisplayed.size();i++){
							allDisplayed.get(i).setIschecked(false);
						}
						if(allAdapter!=null) {
							allAdapter.setEditMode(true);
							allAdapter.notifyDataSetChanged();
						}
					}
					else if (currentTab==5) {
						trashListview.h();
						trashListview.setSwipeItemMenuEnabled(false);
						for (int i=0;i<trashDisplayed.size();i++){
							trashDisplayed.get(i).setIschecked(false);
						}
						if(trashAdapter!=null) {
							trashAdapter.setEditMode(true);
							trashAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (currentTab == 0) {
						addButton.setVisibility(View.VISIBLE);
						exitEditMode(allAdapter, allDisplayed);
						allListview.setSwipeItemMenuEnabled(true);
					}
					else if (currentTab==5) {
						exitEditMode(trashAdapter, trashDisplayed);
						trashListview.setSwipeItemMenuEnabled(true);
					}
				}
				break;
			case R.id.edit_cancel:
				// Cancel leaves edit mode on tab 0 or tab 5 without changing any invoice.
				editButton.setText(activity.getResources().getString(R.string.edit));
				editBottomBar.setVisibility(View.GONE);
				if (currentTab == 0) {
					allListview.setSwipeItemMenuEnabled(true);
					addButton.setVisibility(View.VISIBLE);
					exitEditMode(allAdapter, allDisplayed);
				}
				else if (currentTab==5) {
					trashListview.setSwipeItemMenuEnabled(true);
					exitEditMode(trashAdapter, trashDisplayed);
				}
				break;
			case R.id.edit_delete:
				deleteSelectedInvoices();
				break;
			case R.id.edit_recover:
				recoverSelectedInvoices();
				break;
			case R.id.invoice_clear:
				// Emptying the trash first leaves edit mode and then asks for confirmation. With
				// an empty trash list, nothing happens.
				if (isEditing) {
					trashListview.setSwipeItemMenuEnabled(true);
					exitEditMode(trashAdapter, trashDisplayed);
				}
				if (trashDisplayed.size() > 0) {
					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity);
					confirmDialog.setTitle(activity.getResources().getString(R.string.emptytrash))
							.setMessage(activity.getResources()
									.getString(R.string.doyouwantdeleteallestimate))
							.setPositiveButton(activity.getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											changedInvoices.clear();
											itemsToDelete.clear();
											logsToDelete.clear();
											payHistoryToDelete.clear();
											// Each trash row goes through the same steps as a
											// single permanent delete. All the records are
											// collected and sent in one uploadDeletedInvoices
											// call.
											for (int i = 0; i < trashDisplayed.size(); i++) {
												if(trashDisplayed.get(i).getInvoiceImage0()!=null){
													File file=new File(trashDisplayed.get(i).getInvoiceImage0());
													AppUtils.deleteFile(file);
												}

												if(trashDisplayed.get(i).getInvoiceImage1()!=null){
													File file=new File(trashDisplayed.get(i).getInvoiceImage1());
													AppUtils.deleteFile(file);
												}


												if(trashDisplayed.get(i).getInvoiceImage2()!=null){
													File file=new File(trashDisplayed.get(i).getInvoiceImage2());
													AppUtils.deleteFile(file);
												}

												if(trashDisplayed.get(i).getInvoiceImage3()!=null){
													File file=new File(trashDisplayed.get(i).getInvoiceImage3());
													AppUtils.deleteFile(file);
												}

												if(trashDisplayed.get(i).getInvoiceSign()!=null){
													File file=new File(trashDisplayed.get(i).getInvoiceSign());
													AppUtils.deleteFile(file);
												}

												String pays=trashDisplayed.get(i).getHasPayHistorys();
												String logs=trashDisplayed.get(i).getHasLogs();

												markDeleted(trashDisplayed, i);

												String[] payids=(pays==null || "".equals(pays)) ? new String[0] : pays.split(",");

												for(int k=0;k<payids.length;k++){
													PayHistoryDao payHistoryDao=new PayHistoryDao();
													payHistoryDao.setPayHistoryID(payids[k]);
													payHistoryDao.setSyncStatus(1);
													payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
													payHistoryDao.setUpdataTag(1);
													database.updatePayHistory(payHistoryDao);
													payHistoryToDelete.add(payHistoryDao);
												}

												if (logs!=null &&!"".equals(logs)) {
													String[] logids=logs.split(",");
													for(int k=0;k< logids.length;k++){
														LogsDao logsDao=new LogsDao();
														logsDao.setLogsID(logids[k]);
														logsDao.setSyncStatus(1);
														logsDao.setAccessDate(AppUtils.formatDate(new Date()));
														logsDao.setUpdataTag(1);
														database.updateLog(logsDao);
														logsToDelete.add(logsDao);
													}
												}
											}
											SyncManager.uploadDeletedInvoices(preferences, changedInvoices, payHistoryToDelete, itemsToDelete, logsToDelete, app);
											// The list is cleared locally, and message 0 reloads
											// it, so the empty trash state comes from the reload.
											trashDisplayed.clear();
											trashAdapter.notifyDataSetChanged();
											Message message = new Message();
											message.what = 0;
											handler.sendMessage(message);
											dialog.dismiss();
										}
									})
							.setNegativeButton(activity.getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

					Dialog alert = confirmDialog.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
				break;
		}
	}

	/**
	 * Passes the current count, the quantity and the callback to AppUtils.checkPurchaseLimit. The
	 * returned boolean decides whether the caller navigates by itself.
	 */
	private boolean canAddEstimate(int count,int quantity,AccessCallback listener) {
		return AppUtils.checkPurchaseLimit(app, activity, count, true, "PAY08_C", "_1ST_ADD_ESTIMATES", quantity, listener);
	}

	/**
	 * Leaves multi-select, re-enables pull-to-refresh, restores the edit label and resets the
	 * adapter if there is one. The count text uses recentData, so callers pass the list of the tab
	 * being shown. Checked flags are reset when edit mode is next entered.
	 */
	private void exitEditMode(EstimatesAdapter1 adapter, ArrayList<InvoiceDao> recentData) {
		isEditing = false;
		editBottomBar.setVisibility(View.GONE);
		refreshLayout.setEnabled(true);
		editButton.setText(activity.getResources().getString(R.string.edit));
		if(adapter!=null) {
			adapter.setEditMode(false);
			adapter.notifyDataSetChanged();
		}
		countText.setText(recentData.size()+" "+activity.getResources().getString(R.string.estimates));
	}

	/**
	 * In trash mode, each selected invoice loses its files and is flagged with sync status 1,
	 * along with its payment histories and logs, and all are uploaded as deletions. In normal
	 * mode, each one gets status 2 through markUpdated and is uploaded. Both branches end with
	 * loadIfVisible, whose completion leaves edit mode through updateFolderState. With nothing
	 * selected, nothing happens.
	 */
	private void deleteSelectedInvoices() {
		if (selectedInvoices.size() > 0) {
			if (isTrashMode) {
				payHistoryToDelete.clear();
				itemsToDelete.clear();
				logsToDelete.clear();
				for (int i = 0; i < selectedInvoices.size(); i++) {
					if(selectedInvoices.get(i).getInvoiceImage0()!=null){
						File file=new File(selectedInvoices.get(i).getInvoiceImage0());
						AppUtils.deleteFile(file);
					}

					if(selectedInvoices.get(i).getInvoiceImage1()!=null){
						File file=new File(selectedInvoices.get(i).getInvoiceImage1());
						AppUtils.deleteFile(file);
					}


					if(selectedInvoices.get(i).getInvoiceImage2()!=null){
						File file=new File(selectedInvoices.get(i).getInvoiceImage2());
						AppUtils.deleteFile(file);
					}

					if(selectedInvoices.get(i).getInvoiceImage3()!=null){
						File file=new File(selectedInvoices.get(i).getInvoiceImage3());
						AppUtils.deleteFile(file);
					}

					if(selectedInvoices.get(i).getInvoiceSign()!=null){
						File file=new File(selectedInvoices.get(i).getInvoiceSign());
						AppUtils.deleteFile(file);
					}

					String haspayhistory=selectedInvoices.get(i).getHasPayHistorys();
					String haslog=selectedInvoices.get(i).getHasLogs();

					// These three setters apply the same flags as markDeleted, but the invoice is
					// not appended to changedInvoices; selectedInvoices itself is uploaded.
					selectedInvoices.get(i).setAccessDate(AppUtils.formatDate(new Date()));
					selectedInvoices.get(i).setSyncStatus(1);
					selectedInvoices.get(i).setUpdataTag(1);


					String[] payids=(haspayhistory==null || "".equals(haspayhistory)) ? new String[0] : haspayhistory.split(",");

					for(int k=0;k<payids.length;k++){
						PayHistoryDao payHistoryDao=new PayHistoryDao();
						payHistoryDao.setPayHistoryID(payids[k]);
						payHistoryDao.setSyncStatus(1);
						payHistoryDao.setAccessDate(AppUtils.formatDate(new Date()));
						payHistoryDao.setUpdataTag(1);
						database.updatePayHistory(payHistoryDao);
						payHistoryToDelete.add(payHistoryDao);
					}

					if (haslog!=null && !"".equals(haslog)) {
						String[] logids=haslog.split(",");
						for(int k=0;k< logids.length;k++){
							LogsDao logsDao=new LogsDao();
							logsDao.setLogsID(logids[k]);
							logsDao.setSyncStatus(1);
							logsDao.setAccessDate(AppUtils.formatDate(new Date()));
							logsDao.setUpdataTag(1);
							database.updateLog(logsDao);
							logsToDelete.add(logsDao);
						}
					}

					database.updateInvoice(selectedInvoices.get(i));
				}
				SyncManager.uploadDeletedInvoices(preferences, selectedInvoices, payHistoryToDelete, itemsToDelete, logsToDelete, app);
			} else {
				for (int i = 0; i < selectedInvoices.size(); i++) {
					markUpdated(selectedInvoices, i);
				}
				SyncManager.uploadInvoices(preferences, selectedInvoices, app);
			}
			loadIfVisible();
		}
	}

	/**
	 * Applies markTrashed to each selected invoice, which resets its sync status to 0 and clears
	 * its folder id. The invoices are then uploaded and the data is reloaded. With nothing
	 * selected, the call does nothing.
	 */
	private void recoverSelectedInvoices() {
		if (selectedInvoices.size() > 0) {
			changedInvoices.clear();
			for (int i = 0; i < selectedInvoices.size(); i++) {
				markTrashed(selectedInvoices, i);
			}
			SyncManager.uploadInvoices(preferences, changedInvoices, app);
			loadIfVisible();
		}
	}

	/**
	 * Clears the text, hides the keyboard, restores the toolbar, clears the tab selection and
	 * label colors, unlocks the drawer and returns to tab 0. Message 0 then reloads the list.
	 */
	public void closeSearch() {
		searchEditText.setText("");
		DialogUtils.hideKeyboard(activity, searchEditText);
		searchViewlayout.setVisibility(View.GONE);
		invoiceLayout.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		editBarLayout.setVisibility(View.VISIBLE);

		isSearchOpen = false;
		tab1Text.setTextColor(getResources().getColor(R.color.statusbaroverdue));
		tab2Text.setTextColor(getResources().getColor(R.color.statusbardraft));
		tab3Text.setTextColor(getResources().getColor(R.color.statusbarsent));
		tab4Text.setTextColor(getResources().getColor(R.color.statusbarpaid));

		tab1Layout.setSelected(false);
		tab1Text.setSelected(false);
		tab2Layout.setSelected(false);
		tab2Text.setSelected(false);
		tab3Layout.setSelected(false);
		tab3Text.setSelected(false);
		tab4Layout.setSelected(false);
		tab4Text.setSelected(false);

		// 解锁抽屉
		isDrawerLocked = false;
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		currentTab = 0;
		handler.sendEmptyMessage(0);
	}

	/**
	 * Public and null-checked, so it can be called before the views exist. It covers only the all
	 * list and the trash list.
	 */
	public void closeSwipeMenus() {
		if (allListview != null) {
			allListview.h();
		}
		if (trashListview != null) {
			trashListview.h();
		}
	}

}
