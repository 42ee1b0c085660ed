/*
 * Runs a two-pane tablet screen for expenses, with a list grouped by date on one side and a detail
 * form on the other that switches between viewing, editing and creating an expense.
 * loadDataRunnable reads DatabaseAccess on a worker thread and hands the results back through the
 * handler. Message 1 then has refreshExpenseList rebuild the grouped list and showExpense fill the
 * form for the selected row. The form keeps the chosen expense in the current* fields, and
 * saveNewExpense and updateExpense build a fresh ExpensesDao from the widgets and those fields,
 * write it and pass it to SyncManager for upload. editMode and the edit button's label together
 * decide which controls are enabled, and most list and toolbar actions refuse to run outside view
 * mode. Categories are loaded into allCategories and filtered into filteredCategories for their
 * own list, while created or deleted ones collect in newCategories until save or back uploads
 * them.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AccessCallback;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.AppLog;
import app.util.InvoiceFiles;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.AttachmentImageShowActivity;
import com.obrevio.tinyinvoice.activity.BaseActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.NewInvoicesActivity;
import com.obrevio.tinyinvoice.adpter.ExpensesAdapter1;
import com.obrevio.tinyinvoice.adpter.newExpense_category_item_Adapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class ExpensesFragment_pad extends Fragment implements
        View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request codes passed to startActivityForResult: 0 is used for both gallery and file-browser
     * picks and 1 for a camera capture, so a result handler can tell a picked image from a
     * captured one.
     */
    private static final int PICK_IMAGE_REQUEST_LIBRARY = 0;
    private static final int PICK_IMAGE_REQUEST_CAMERA = 1;

    private MyApplication app;
    private DatabaseAccess dataManager;
    private View rootView;
    /**
     * Static so the static launchCamera can reach a host activity. onCreate sets it from
     * getActivity(), so it always refers to the host of the most recently created instance.
     */
    private static FragmentActivity activity;
    private ImageView openButton;
    private TextView titleView;
    private ImageView searchButton;
    private ImageView searchBackButton;
    private EditText searchEdit;
    private ImageView clearSearchButton;
    private RelativeLayout emptyBackground;
    private ImageView addButton;
    private RecyclerView expenseList;
    /**
     * Set to the expense list's manager in initViews, but refreshCategoryList later assigns the
     * category list's manager to this same field.
     */
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    ProgressDialog progressDialog;
    public boolean pendingLoadingDialog = false;// 是否要在显示fragment时自动加载并弹出对话框
    private Drawable attachIconDrawable;

    /**
     * Guard for loadDataIfVisible. It is true from the moment a load thread starts until
     * handleMessage case 1 has applied the results, so a request made while a load is running is
     * ignored.
     */
    public boolean isLoading = false;

    /**
     * Full result of the last load, sorted newest first. refreshExpenseList copies it into
     * displayedExpenses, and the loader copies it into cachedExpenses.
     */
    private ArrayList<ExpensesDao> allExpenses = new ArrayList<ExpensesDao>();
    /**
     * Clients from getClients(). refreshExpenseList copies them into clientListCopy, which backs
     * the bill-to chooser, while allClients below holds getAllClients() and is searched by id for
     * a company name and for the client to bill.
     */
    private ArrayList<ClientDao> clientList = new ArrayList<ClientDao>();
    private ArrayList<ClientDao> allClients = new ArrayList<ClientDao>();

    private TextView templateGroupDateView;
    private TextView templateCategoryView;
    private TextView templateVendorView;
    private TextView templateStatusView;
    private TextView templateDateView;
    private TextView imageLabelView;
    private RelativeLayout totalRateLayout;
    private TextView templateRateView;
    private LinearLayout templateLayout;
    private TextView totalRateView;
    private TextView emptyView;

    private String expensesDirPath;
    private String invoiceImageDirPath;
    /**
     * Copy of allExpenses taken after each load. The search box always filters from this list, so
     * typing a shorter query brings back rows that an earlier, longer query had removed from
     * displayedExpenses.
     */
    private ArrayList<ExpensesDao> cachedExpenses = new ArrayList<ExpensesDao>();
    /**
     * The list the expense adapter shows and the one selectedIndex indexes into. It is refilled
     * from allExpenses on each load and from cachedExpenses by the search watcher, and the delete
     * paths remove rows from it directly.
     */
    private ArrayList<ExpensesDao> displayedExpenses = new ArrayList<ExpensesDao>();
    /**
     * Maps a group label from AppUtils.formatGroupDate to the expenses with that label, in list
     * order. It is passed to the adapter when the adapter is built, and later loads clear and
     * refill this same map instead of replacing it.
     */
    private HashMap<String, ArrayList<ExpensesDao>> expensesByDate = new HashMap<String, ArrayList<ExpensesDao>>();
    /**
     * Scratch set used only inside refreshExpenseList to collect the distinct group labels. The
     * loop that builds the map empties it again.
     */
    private TreeSet<String> dateKeys = new TreeSet<String>();
    private ExpensesAdapter1 expensesAdapter;

    private ImageView backButton;
    private TextView editButton;
    /**
     * Built with this fragment as its callback, so every message sent here ends up in
     * handleMessage. It is bound to the looper of the thread that constructed the fragment, and
     * loadDataRunnable posts its results to that thread.
     */
    private Handler handler = new Handler(this);

    /**
     * Static so launchCamera and the image dialogs can build the camera output file. createFolders
     * sets both in onCreate.
     */
    public static File expensesDir;
    public static File invoiceImageDir;

    private LinearLayout listContainer;// 列表界面
    private LinearLayout emptyContainer;// 空白界面

    /**
     * Message code that the paid-access callback sends, so handleMessage routes it to
     * convertToInvoice.
     */
    private final int saveWhat = 1001;

    private LinearLayout hideLayout;
    private LinearLayout hideLayout2;
    private RelativeLayout imageContainer;
    private RelativeLayout zoomContainer;

    private RelativeLayout zoomInLayout;
    private RelativeLayout zoomedImageLayout;
    private RelativeLayout zoomOutLayout;
    private ImageView zoomImageView;

    private ImageView attachedImageView2;
    private ImageView zoomImageView2;

    private RelativeLayout vendorLayout;
    private RelativeLayout totalAmountLayout;
    private RelativeLayout taxLayout;
    private RelativeLayout categoryLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout billToLayout;
    private LinearLayout assignClientLayout;
    private LinearLayout deleteLayout;

    private RecyclerView categoryList;
    private ImageView categoryImageButton;
    private LinearLayout categoryListLayout;

    private RelativeLayout addImageLayout;
    private TextView timeView;
    private TextView statusView;
    private TextView vendorView;
    private EditText vendorEdit;
    private TextView totalView;
    private EditText totalEdit;
    private TextView taxView;
    private EditText taxEdit;
    private TextView categoryView;
    private EditText categoryEdit;
    private TextView descriptionView;
    private EditText descriptionEdit;
    private ImageView attachedImageView;

    private ArrayList<ExpenseCategoryDao> allCategories = new ArrayList<ExpenseCategoryDao>();
    private HashMap<String, ExpenseCategoryDao> categoryByName = new HashMap<String, ExpenseCategoryDao>();
    /**
     * Set when a category row is picked and cleared when the category box gains focus. While it is
     * set, the category text watcher keeps the done button hidden for the text that the pick
     * writes into the box.
     */
    private boolean isCategoryItemSelected = false;

    private TextView billToTitleView;
    private TextView billToClientView;
    private TextView billToInvNumberView;

    private TextView assignClientView;
    /**
     * Company names of clientListCopy in the same order, rebuilt by showExpense. The single-choice
     * client dialog treats a position in this array as a position in clientListCopy.
     */
    private String[] companyNames;

    private ArrayList<CompanyDao> companies = new ArrayList<CompanyDao>();

    private String currentExpenseId = "";// 当前expense的ID
    private String currentVendorName = "";// 当前选择expense的vendor名字
    private String currentClientId = "";
    /**
     * Company name of the shown expense's client as found by showExpense. It feeds the bill-to
     * labels and is the fallback when a Billed expense has no stored client company name.
     */
    private String clientCompanyName;
    private String currentCategoryName = "";
    private String currentDescription = "";
    private String currentCreateDate = "";// 当前选择的expense的创建时间
    private String currentTotalAmount = "0.00";
    private String currentTaxAmount = "0.00";
    private String currentCompanyId = "";// 当前选择的expense所属的company的id
    private String currentClientCompanyName = "";
    private String currentInvoiceNumber = "";// 当前选择的expense转成invoice的编号(如果没有转成invice current
    // Invoice编号为"")

    private String currentInvoiceId = "";
    private String currentImagePath = "";// 当前expense对应的image路径(如果没有image current
    // ImagePath为"")
    private String currentAccessDate = "";
    private String currentStatus = "Waitbilled";// 当前选择的expense的状态(billed unbilled watbilled)

    private int editMode = 1;// 编辑模式（查看模式1 编辑模式2 新建模式3

    private String selectedExpenseId = "";// 在用户新建一个Expense并保存时用来记录新建的id以在更新完列表时显示该新建的index

    /**
     * Static, so every instance shares it. It is true from the search tap until exitSearch, and
     * while it is set, pull-to-refresh sync, long-press delete and the switch to the empty layout
     * after a load are all skipped.
     */
    public static boolean searchMode = false;

    private int selectedIndex = 0;// 当前选择的是第几个index

    /**
     * Static file name for the shown expense's image, set by showExpense to the expense id
     * followed by .jpg. The camera writes its photo under this name inside invoiceImageDir.
     */
    public static String imageFileName = "";

    /**
     * The list the category adapter displays. refreshCategoryList refills it from allCategories,
     * and the category text watcher refills it with the matching rows.
     */
    private ArrayList<ExpenseCategoryDao> filteredCategories = new ArrayList<ExpenseCategoryDao>();
    private newExpense_category_item_Adapter categoryAdapter;

    private RelativeLayout leftPaneLayout;
    private LinearLayout rightPaneLayout;
    private SharedPreferences prefs;
    private ExpensesDao selectedExpense;
    private int selectedClientIndex = -1;// 当前选择的client的index
    /**
     * Copy of clientList taken in refreshExpenseList. companyNames and selectedClientIndex are
     * positions in this list.
     */
    private ArrayList<ClientDao> clientListCopy = new ArrayList<ClientDao>();
    /**
     * Holds categories inserted by addCategory and user categories deleted from the list. Both
     * database writes happen immediately, and this list is uploaded and cleared when the form is
     * saved or the back button is pressed.
     */
    private ArrayList<ExpenseCategoryDao> newCategories = new ArrayList<ExpenseCategoryDao>();
    /**
     * taxEditing and totalEditing are set when the matching amount box gains focus. The first text
     * change after that clears them, and so does focus loss; see the amount text watchers.
     */
    private Boolean taxEditing = false;
    private Boolean totalEditing = false;
    private DrawerLayout drawerLayout;

    /**
     * Runs on a worker thread and reads the expenses and clients there. On the handler thread it
     * then refills the expense, client and category lists, sorts expenses newest first, and posts
     * message 1 so the UI update happens there.
     */
    private Runnable loadDataRunnable = new Runnable() {
        @Override
        public void run() {

            // All three lists are copied here on the worker thread, so the posted runnable only
            // has to swap list contents on the handler's thread, where the adapters read them.
            final ArrayList<ExpensesDao> loadedExpenses = new ArrayList<ExpensesDao>(dataManager.getExpenses());
            final ArrayList<ClientDao> loadedClients = new ArrayList<ClientDao>(dataManager.getClients());
            final ArrayList<ClientDao> loadedAllClients = new ArrayList<ClientDao>(dataManager.getAllClients());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The lists are cleared and refilled in place because other members already
                    // hold these same list objects.
                    allExpenses.clear();
                    clientList.clear();
                    allClients.clear();
                    allExpenses.addAll(loadedExpenses);
                    clientList.addAll(loadedClients);
                    allClients.addAll(loadedAllClients);
                    // Categories are reloaded with every load, so handleMessage case 1 rebuilds
                    // the category list from current data as well.
                    loadCategories();
                    sortExpensesByDate();
                    cachedExpenses.clear();
                    for (int i = 0; i < allExpenses.size(); i++) {
                        cachedExpenses.add(allExpenses.get(i));
                    }
                    // The message is sent rather than handled inline, so handleMessage case 1 runs
                    // in a later turn of the same message loop, after this runnable has finished.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also fills the static field that launchCamera uses.
        activity = getActivity();

        app = (MyApplication) activity.getApplication();
        drawerLayout = Main_Activity.drawerLayout;
        dataManager = app.getDatabaseAccess();
        // Registers this fragment's handler with the application object, so code holding it there
        // can send the message codes that handleMessage understands. onDestroy clears the
        // registration.
        app.setExpenseHandler(handler);
        app.setCurrentActivity(activity);
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);// 初始化SharedPreferences
        // Makes the first load after creation show the loading dialog. loadDataIfVisible clears
        // the flag once it has shown the dialog.
        pendingLoadingDialog = true;
        // Runs before any view exists, so the static directory fields are already set by the time
        // the camera or an image dialog is used.
        createFolders();

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view, so the XML root's layout parameters are not resolved
        // against the container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_expense_pad, null);
        initViews();
        // 防止穿透
        rootView.setClickable(true);
        return rootView;

    }


    private View categoryFootView;
    /**
     * Builds the footer row of the category list. Tapping it resets every category that
     * getDeletedCategories returns to sync status 0, reloads allCategories and categoryByName from
     * the database, and sends message 110 so refreshCategoryList refills filteredCategories. The
     * view is kept in categoryFootView so the category text watcher can hide it while a filter is
     * typed.
     */
    private View createCategoryFooter(Context context, RecyclerView parent){
        categoryFootView= LayoutInflater.from(context).inflate(R.layout.category_foot, parent, false);
        TextView addNewCategory = (TextView) categoryFootView.findViewById(R.id.textview_recover);
        addNewCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetCategoriesSync();
                loadCategories();
                handler.sendEmptyMessage(110);
            }
        });
        return categoryFootView;
    }
    /**
     * Looks up every view in rootView, fills the placeholder template row and wires the listeners.
     * It reads app, prefs and activity throughout, so onCreate must have run first. loadCategories
     * runs first so allCategories and categoryByName are ready before any category watcher or
     * adapter uses them.
     */
    @SuppressLint("InlinedApi")
    private void initViews() {

        loadCategories();

        attachIconDrawable = ContextCompat.getDrawable(activity, R.drawable.expense_attachedimage_pad);
        attachIconDrawable.setBounds(0, 0, attachIconDrawable.getMinimumWidth(), attachIconDrawable.getMinimumHeight());

        leftPaneLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_left_linearlayout2);
        rightPaneLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expense_right_linearlayout2);
        // Pane weights are left 5 to right 4 in portrait and left 5 to right 3 in landscape, so
        // the right pane takes 4/9 or 3/8 of the width. onConfigurationChanged applies the same
        // weights again after a rotation.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            leftPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f));
            rightPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f));
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f));
            rightPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
        }

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swrl);
        refreshLayout.setColorSchemeColors(Color.GREEN);// 改变图标的颜色
        refreshLayout.setOnRefreshListener(this);

        openButton = (ImageView) rootView.findViewById(R.id.fragment_expense_open_pad);

        titleView = (TextView) rootView.findViewById(R.id.fragment_expense_title_pad);
        titleView.setTypeface(app.getTypeface());

        searchButton = (ImageView) rootView.findViewById(R.id.fragment_expense_imagesearch_pad);
        searchBackButton = (ImageView) rootView.findViewById(R.id.fragment_expense_imageback_pad);
        searchEdit = (EditText) rootView.findViewById(R.id.fragment_expense_edittextsearch_pad);
        clearSearchButton = (ImageView) rootView.findViewById(R.id.fragment_expense_cancel_pad);
        emptyBackground = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_backgroud_pad);
        addButton = (ImageView) rootView.findViewById(R.id.fragment_expense_add_pad);
        expenseList = (RecyclerView) rootView.findViewById(R.id.fragment_expense_listview_pad);
        searchEdit.setHint(getResources().getString(R.string.search_expenses));

        // The template row is a placeholder list item showing today's group date, the unknown
        // category and vendor texts, today's date and a zero amount. The add button shows it while
        // a new expense is being created, and the back and save paths hide it again.
        templateLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expense_moban_linearlayout1);
        templateGroupDateView = (TextView) rootView.findViewById(R.id.fragment_expense_moban_item_groupdate_textview);
        templateGroupDateView.setText(AppUtils.formatGroupDate(new Date()));

        imageLabelView = (TextView) rootView.findViewById(R.id.fragment_newexpense_isimage);
        templateCategoryView = (TextView) rootView.findViewById(R.id.fragment_expense_moban_item_category_name);
        templateCategoryView.setText(activity.getResources().getString(R.string.unknowncategoryname));
        templateVendorView = (TextView) rootView.findViewById(R.id.fragment_expense_moban_item_vendorname);
        templateVendorView.setText(activity.getResources().getString(R.string.unknownvendorname));
        templateDateView = (TextView) rootView.findViewById(R.id.fragment_expense_moban_item_date);

        // The date format index comes from settings with default 5, and the currency symbol from
        // settings with default $. Both are used the same way throughout the file.
        templateDateView.setText(AppUtils.formatDate(new Date(), prefs.getInt("Date_formatIndex", 5)));
        templateRateView = (TextView) rootView.findViewById(R.id.fragment_expense_moban_item_rate);
        templateRateView.setText(prefs.getString("setting_currency", "$") + "0.00");
        templateStatusView = (TextView) rootView.findViewById(R.id.fragment_expense_moban_item_status);
        templateStatusView.setVisibility(View.GONE);

        totalRateLayout = (RelativeLayout) rootView.findViewById(R.id.expenses_item_totalrate_relativelayout);
        totalRateView = (TextView) rootView.findViewById(R.id.expenses_item_totalrate);
        String totalRate = activity.getResources().getString(R.string.total) + ": " + prefs.getString("setting_currency", "$") + "0.00";
        totalRateView.setText(totalRate);

        emptyView = (TextView) rootView.findViewById(R.id.expense_null);

        searchEdit.addTextChangedListener(new TextWatcher() {
            // Search filter. An empty box copies every cached expense back into displayedExpenses;
            // otherwise only matching rows are kept. Either way the first row is selected and
            // shown, or the right pane switches to the empty layout when nothing matches. Views
            // are only touched once the adapter exists, which happens after the first load.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                    displayedExpenses.clear();
                    for (int i = 0; i < cachedExpenses.size(); i++) {
                        displayedExpenses.add(cachedExpenses.get(i));
                    }

                    if (expensesAdapter != null) {
                        if (displayedExpenses.size() > 0) {
                            listContainer.setVisibility(View.VISIBLE);
                            emptyContainer.setVisibility(View.GONE);
                            selectedIndex = 0;
                            expensesAdapter.setSelectedPosition(selectedIndex);
                            showExpense(displayedExpenses.get(0));
                        } else {
                            listContainer.setVisibility(View.GONE);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        expensesAdapter.notifyDataSetChanged();
                    }
                } else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    displayedExpenses.clear();
                    // Matches on the category only, lower-casing both sides. For example, typing
                    // tra keeps an expense in category Travel but not one whose vendor is named
                    // Travel.
                    for (int i = 0; i < cachedExpenses.size(); i++) {
                        // 过滤数据
                        if (cachedExpenses.get(i).getExpenseCategroy().toLowerCase()
                                .contains(s.toString().toLowerCase())) {
                            displayedExpenses.add(cachedExpenses.get(i));
                        }
                    }
                    if (expensesAdapter != null) {
                        if (displayedExpenses.size() > 0) {
                            listContainer.setVisibility(View.VISIBLE);
                            emptyContainer.setVisibility(View.GONE);
                            selectedIndex = 0;
                            expensesAdapter.setSelectedPosition(selectedIndex);
                            showExpense(displayedExpenses.get(0));
                        } else {
                            listContainer.setVisibility(View.GONE);
                            emptyContainer.setVisibility(View.VISIBLE);
                        }
                        expensesAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        openButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchBackButton.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);

        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        expenseList.setLayoutManager(layoutManager);
        // Any change of scroll state closes an open swipe menu in the adapter.
        expenseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                expensesAdapter.setOpenMenu(null);
            }
        });
        // Second listener, for paging and pull-to-refresh. When a scroll has reached the end and
        // the list then comes to rest, the adapter's maxItems grows by 15 and the list redraws, so
        // more rows appear in steps of 15.
        expenseList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean reachedEnd = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (reachedEnd && newState==RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动到底部后加载更多
                    expensesAdapter.maxItems+=15;
                    expensesAdapter.notifyDataSetChanged();
                    reachedEnd = false;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();// 列表显示条目数
                int totalItemCount = layoutManager.getItemCount();// 列表显示的所有条目数
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();

                // End test: visible child count plus the first fully visible position equals the
                // item count. With 10 children, the first fully visible row at 40 and 50 items, 10
                // + 40 = 50 marks the end.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && totalItemCount > 0) {
                    reachedEnd = true;
                }
                // 滑动到顶部
                if (firstVisibleItemPosition == 0) {
                    View firstView = expenseList.getChildAt(0);
                    if (firstView != null && firstView.getTop() == 0) {
                        refreshLayout.setEnabled(true);
                    }
                } else {
                    // 否则都不能刷新
                    refreshLayout.setEnabled(false);
                }

            }

        });

        backButton = (ImageView) rootView.findViewById(R.id.fragment_expense_back_pad);
        editButton = (TextView) rootView.findViewById(R.id.fragment_expense_edit_pad);
        // The edit button's label also serves as mode state. Several handlers compare it with the
        // upper-cased edit string to tell view mode from edit mode, so the label must change
        // together with editMode.
        editButton.setText(activity.getResources().getString(R.string.edit).toUpperCase());

        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        editButton.setTypeface(app.getTypeface());

        listContainer = (LinearLayout) rootView.findViewById(R.id.fragment_expense_right_linearlayout);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.fragment_expense_right_backgroud);

        hideLayout = (LinearLayout) rootView.findViewById(R.id.newexpense_hidelayout_pad);
        hideLayout2 = (LinearLayout) rootView.findViewById(R.id.newexpense_hidelayout1_pad);

        imageContainer = (RelativeLayout) rootView.findViewById(R.id.relativelayout3);
        zoomContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_attached_imageview_zoom_relativelayout);

        zoomInLayout = (RelativeLayout) rootView.findViewById(R.id.newexpense_attached_zoom);
        attachedImageView = (ImageView) rootView.findViewById(R.id.fragment_expense_attached_imageview);
        zoomImageView = (ImageView) rootView.findViewById(R.id.fragment_expense_attached_imageview_zoom);
        zoomedImageLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_attached_imageview_zoom_relativelayout1);
        zoomOutLayout = (RelativeLayout) rootView.findViewById(R.id.newexpense_attached_zoom1);

        attachedImageView2 = (ImageView) rootView.findViewById(R.id.fragment_expense_attached_imageview1);
        zoomImageView2 = (ImageView) rootView.findViewById(R.id.fragment_expense_attached_imageview_zoom1);

        addImageLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_attachedimage_relativelayout);
        timeView = (TextView) rootView.findViewById(R.id.fragment_expense_time_textview_pad);
        statusView = (TextView) rootView.findViewById(R.id.fragment_expense_status_textview_pad);

        vendorLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_vendorname_relativelayout_pad);
        vendorView = (TextView) rootView.findViewById(R.id.fragment_expense_vendorname_textview_pad);
        vendorEdit = (EditText) rootView.findViewById(R.id.fragment_expense_vendorname_exittext_pad);

        totalAmountLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_totalamount_linearlayout_pad);
        totalView = (TextView) rootView.findViewById(R.id.fragment_expense_totalamount_textview_pad);
        totalEdit = (EditText) rootView.findViewById(R.id.fragment_expense_totalamount_edittext_pad);
        // Amount hints start as the currency symbol plus 0.00. showExpense and the focus listeners
        // later replace them with plain numbers, which the save paths read back when a box is
        // empty.
        String expense_TotalAmount_hint = prefs.getString("setting_currency", "$") + "0.00";
        totalEdit.setHint(expense_TotalAmount_hint);

        taxLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_tax_linearlayout_pad);
        taxView = (TextView) rootView.findViewById(R.id.fragment_expense_tax_textview_pad);
        taxEdit = (EditText) rootView.findViewById(R.id.fragment_expense_tax_edittext_pad);
        String expense_Tax_hint = prefs.getString("setting_currency", "$") + "0.00";
        taxEdit.setHint(expense_Tax_hint);

        categoryLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_expense_category_relativelayout_pad);
        categoryView = (TextView) rootView.findViewById(R.id.fragment_expense_category_textview_pad);
        categoryEdit = (EditText) rootView.findViewById(R.id.fragment_expense_category_edittext_pad);

        categoryImageButton = (ImageView) rootView.findViewById(R.id.fragment_expense_category_image_pad);
        categoryDoneButton = (ImageView) rootView.findViewById(R.id.fragment_expense_category_done_pad);
        // Hidden until the category text watcher sees typed text.
        categoryDoneButton.setVisibility(View.GONE);

        categoryListLayout = (LinearLayout) rootView.findViewById(R.id.category_linearlayout);
        categoryList = (RecyclerView) rootView.findViewById(R.id.newexpense_category_itemlistview_pad);
        categoryList.setFocusable(false);

        descriptionLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expense_description_linearlayout_pad);
        descriptionView = (TextView) rootView.findViewById(R.id.fragment_expense_description_textview_pad);
        descriptionEdit = (EditText) rootView.findViewById(R.id.fragment_expense_description_edittext_pad);

        billToLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expense_billto_linearlayout_pad);
        billToTitleView = (TextView) rootView.findViewById(R.id.fragment_expense_billtotitle_textview_pad);
        billToClientView = (TextView) rootView.findViewById(R.id.fragment_expense_billto_clienttextview_pad);
        billToInvNumberView = (TextView) rootView.findViewById(R.id.fragment_expense_billto_invnumber_textview_pad);

        assignClientLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expense_assigntoclient_linearlayout_pad);
        assignClientView = (TextView) rootView.findViewById(R.id.fragment_expense_assigntoclient_textview_pad);

        deleteLayout = (LinearLayout) rootView.findViewById(R.id.fragment_expense_deletelayout);
        // Hidden until showExpense runs in view mode.
        deleteLayout.setVisibility(View.GONE);

        addImageLayout.setOnClickListener(this);
        timeView.setOnClickListener(this);
        vendorLayout.setOnClickListener(this);
        totalAmountLayout.setOnClickListener(this);
        taxLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        descriptionLayout.setOnClickListener(this);
        billToLayout.setOnClickListener(this);
        assignClientLayout.setOnClickListener(this);
        billToInvNumberView.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        categoryImageButton.setOnClickListener(this);
        categoryDoneButton.setOnClickListener(this);

        zoomInLayout.setOnClickListener(this);
        zoomOutLayout.setOnClickListener(this);

        zoomImageView.setOnClickListener(this);

        zoomImageView2.setOnClickListener(this);
        attachedImageView2.setOnClickListener(this);

        // On focus loss the read-only label takes over and shows the trimmed text. The edit box
        // keeps its text, which is what the save paths read.
        vendorEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    vendorView.setVisibility(View.VISIBLE);
                    vendorEdit.setVisibility(View.GONE);
                    vendorView.setText(vendorEdit.getText().toString().trim());
                }
            }
        });

        // Gaining focus moves the current text into the hint and clears the box, so typing starts
        // fresh while the old value stays visible as the hint; an empty box gets the hint 0.0.
        // Losing focus puts the hint back as text when nothing was typed, then shows the currency
        // symbol plus the rounded and formatted value. Example: 12.5 becomes the hint on focus,
        // and leaving without typing restores 12.5 and formats it for the label.
        totalEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    totalEditing = false;
                    totalView.setVisibility(View.VISIBLE);
                    totalEdit.setVisibility(View.GONE);
                    if (totalEdit.getText().toString().trim().equals("")) {
                        totalEdit.setText(totalEdit.getHint().toString());
                    }
                    if ("".equals(totalEdit.getText().toString().trim())) {
                        totalView.setText(prefs.getString("setting_currency", "$") + "0.00");
                        totalEdit.setText("0");
                    } else {
                        totalView.setText(prefs.getString("setting_currency", "$") + AppUtils.formatAmount(Double.valueOf(
                                AppUtils.roundAmount(Double.valueOf(totalEdit.getText().toString().trim())))));
                    }
                } else {
                    totalEditing = true;
                    if (!totalEdit.getText().toString().trim().equals("")) {
                        totalEdit.setHint(totalEdit.getText().toString());
                    } else {
                        totalEdit.setHint("0.0");
                    }
                    totalEdit.setText("");
                    totalEdit.setSelection(totalEdit.getText().toString().trim().length());
                }
            }
        });

        // Input filter keyed on the last character of the text. While totalEditing is set, the
        // next change clears the flag and, if any text is present, keeps only its last character.
        // After that, a last character that is not a digit or a dot is removed, and a leading dot
        // turns into 0. as a whole. Text that fails AppUtils.checkDecimalPlaces with limit 2, or
        // that Double.parseDouble rejects, loses its last character. Each setText here raises this
        // callback again with the shortened text.
        totalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (totalEditing) {
                    totalEditing = false;
                    if (s.length() > 0) {
                        String lastChar = s.subSequence(s.length() - 1, s.length()).toString();
                        totalEdit.setText(lastChar);
                    }

                } else {
                    if (s.length() == 0) {
                        return;
                    }
                    String whichChar = s.subSequence(s.length() - 1, s.length()).toString();

                    // Example: typing x after 12 gives 12x, which is set back to 12; typing x into
                    // an empty box leaves it empty.
                    if (!(whichChar.equals("1") || whichChar.equals("2") || whichChar.equals("3")
                            || whichChar.equals("4") || whichChar.equals("5") || whichChar.equals("6")
                            || whichChar.equals("7") || whichChar.equals("8") || whichChar.equals("9")
                            || whichChar.equals("0") || whichChar.equals("."))) {
                        if (s.length() == 1) {
                            totalEdit.setText("");
                        } else {
                            totalEdit.setText(s.subSequence(0, s.length() - 1));
                        }
                        return;
                    }
                    String firstChar = s.subSequence(0, 1).toString();
                    // Typing a dot into an empty box gives 0., which the re-entered callback then
                    // accepts because Double.parseDouble reads it as zero.
                    if (firstChar.equals(".")) {
                        totalEdit.setText("0.");
                        return;
                    }
                    // Example: 1.2. passes the character test, but Double.parseDouble throws, so
                    // the text goes back to 1.2. When parsing succeeds, only the cursor moves to
                    // the end.
                    if (AppUtils.checkDecimalPlaces(s, 2)) {
                        try {
                            Double.parseDouble(s.toString());
                            totalEdit.setSelection(totalEdit.getText().toString().trim().length());
                        } catch (Exception e) {
                            totalEdit.setText(s.subSequence(0, s.length() - 1));
                        }
                    } else {
                        totalEdit.setText(s.subSequence(0, s.length() - 1));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Same steps as the total box focus listener, applied to the tax box and taxEditing.
        taxEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    taxEditing = false;
                    taxView.setVisibility(View.VISIBLE);
                    taxEdit.setVisibility(View.GONE);
                    if (taxEdit.getText().toString().trim().equals("")) {
                        taxEdit.setText(taxEdit.getHint().toString());
                    }
                    if ("".equals(taxEdit.getText().toString().trim())) {
                        taxView.setText(prefs.getString("setting_currency", "$") + "0.00");
                        taxEdit.setText("0");
                    } else {
                        taxView.setText(prefs.getString("setting_currency", "$") + AppUtils.formatAmount(Double.valueOf(
                                AppUtils.roundAmount(Double.valueOf(taxEdit.getText().toString().trim())))));
                    }

                } else {
                    taxEditing = true;
                    if (!taxEdit.getText().toString().trim().equals("")) {
                        taxEdit.setHint(taxEdit.getText().toString());
                    } else {
                        taxEdit.setHint("0.0");
                    }
                    taxEdit.setText("");
                    taxEdit.setSelection(taxEdit.getText().toString().trim().length());
                }
            }
        });

        // Same filter as the total watcher, applied to the tax box and taxEditing.
        taxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (taxEditing) {
                    taxEditing = false;
                    if (s.length() > 0) {
                        String lastChar = s.subSequence(s.length() - 1, s.length()).toString();
                        taxEdit.setText(lastChar);
                    }

                } else {
                    if (s.length() == 0) {
                        return;
                    }
                    String whichChar = s.subSequence(s.length() - 1, s.length()).toString();

                    if (!(whichChar.equals("1") || whichChar.equals("2") || whichChar.equals("3")
                            || whichChar.equals("4") || whichChar.equals("5") || whichChar.equals("6")
                            || whichChar.equals("7") || whichChar.equals("8") || whichChar.equals("9")
                            || whichChar.equals("0") || whichChar.equals("."))) {
                        if (s.length() == 1) {
                            taxEdit.setText("");
                        } else {
                            taxEdit.setText(s.subSequence(0, s.length() - 1));
                        }
                        return;
                    }
                    String firstChar = s.subSequence(0, 1).toString();
                    if (firstChar.equals(".")) {
                        taxEdit.setText("0.");
                        return;
                    }
                    if (AppUtils.checkDecimalPlaces(s, 2)) {
                        try {
                            Double.parseDouble(s.toString());
                            taxEdit.setSelection(taxEdit.getText().toString().trim().length());
                        } catch (Exception e) {
                            taxEdit.setText(s.subSequence(0, s.length() - 1));
                        }
                    } else {
                        taxEdit.setText(s.subSequence(0, s.length() - 1));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Gaining focus clears isCategoryItemSelected and swaps the image and the other form rows
        // (hideLayout, hideLayout2) for the category list. Losing focus reverses this and copies
        // the trimmed text to the label. The image panels come back only when the expense has an
        // image path and the enlarged view is not open.
        categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (zoomedImageLayout.getVisibility() == View.GONE) {
                        if (currentImagePath != null && !"".equals(currentImagePath)) {
                            imageContainer.setVisibility(View.VISIBLE);
                            zoomContainer.setVisibility(View.VISIBLE);
                        }

                    }
                    hideLayout.setVisibility(View.VISIBLE);
                    hideLayout2.setVisibility(View.VISIBLE);
                    categoryListLayout.setVisibility(View.INVISIBLE);
                    categoryList.setVisibility(View.GONE);
                    categoryView.setVisibility(View.VISIBLE);
                    categoryEdit.setVisibility(View.GONE);
                    categoryView.setText(categoryEdit.getText().toString().trim());

                } else {
                    isCategoryItemSelected=false;
                    imageContainer.setVisibility(View.GONE);
                    zoomContainer.setVisibility(View.GONE);
                    hideLayout.setVisibility(View.GONE);
                    hideLayout2.setVisibility(View.GONE);
                    categoryListLayout.setVisibility(View.VISIBLE);
                    categoryList.setVisibility(View.VISIBLE);

                }
            }
        });

        descriptionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionEdit.setVisibility(View.GONE);
                    descriptionView.setText(descriptionEdit.getText().toString().trim());
                }
            }
        });

        // Empty text shows every category and the footer and hides the done button. Other text
        // keeps the categories whose name contains it, comparing case-sensitively. It also hides
        // the footer and shows the done button unless the text came from picking a row. Example:
        // Trav keeps Travel but not travel.
        categoryEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,  int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    categoryDoneButton.setVisibility(View.GONE);
                    filteredCategories.clear();
                    if (categoryFootView!=null) {
                        categoryFootView.setVisibility(View.VISIBLE);
                    }
                    filteredCategories.addAll(allCategories);
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }

                } else {
                    if (isCategoryItemSelected) {
                        categoryDoneButton.setVisibility(View.GONE);
                    }else{
                        categoryDoneButton.setVisibility(View.VISIBLE);
                    }
                    if (categoryFootView!=null) {
                        categoryFootView.setVisibility(View.GONE);
                    }
                    filteredCategories.clear();
                    for (int i = 0; i < allCategories.size(); i++) {
                        if (allCategories.get(i).getExpCategoryName() != null) {
                            if (allCategories.get(i).getExpCategoryName().contains(s.toString())) {
                                filteredCategories.add(allCategories.get(i));
                            }
                        }
                    }
                    if (categoryAdapter != null) {
                        categoryAdapter.notifyDataSetChanged();
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Deferred to message 110, so refreshCategoryList builds the category adapter in a later
        // turn of the message loop, after initViews has returned.
        handler.sendEmptyMessage(110);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume. loadDataIfVisible skips the load unless this screen is the
        // current one and no load is already running.
        loadDataIfVisible();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the registration made in onCreate, so the application object no longer holds this
        // fragment's handler.
        app.setExpenseHandler(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onRefresh() {
        if (app.isUploadComplete() && !searchMode) {// 只有在支持云同步并且不是在search界面才能对recentview进行刷新
            AppLog.logInfo("onRefresh");
            // Passes the handler and 0 to SyncManager. handleMessage stops the refresh spinner
            // when it handles message 1 or 101.
            SyncManager.startSyncWithHandler(handler, 0, prefs, app);
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    // 来刷新recentview
    public void refreshAdapter() {
        if (expensesAdapter != null) {
            expensesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the dialog on first use, indeterminate and not cancellable. Later calls change the
     * title and message only while the dialog is showing, so a dialog that was dismissed is shown
     * again with its old text.
     */
    public void showProgress(String s, String s2) {

        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, s, s2, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(s);
            progressDialog.setMessage(s2);
        }

        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private ImageView categoryDoneButton;

    /**
     * Starts a background load only when the stored currentFragmentIndex equals 6 and no load is
     * running. isLoading stays true until handleMessage case 1 has finished. The loading dialog
     * appears only when pendingLoadingDialog is set, and the flag is cleared so later reloads run
     * without it.
     */
    public void loadDataIfVisible() {
        if (prefs.getInt("currentFragmentIndex", 0) == 6 && !isLoading) {
            isLoading = true;
            if (pendingLoadingDialog) {
                pendingLoadingDialog = false;
                showProgress("", activity.getResources().getString(R.string.textview_loading));
            }
            new Thread(loadDataRunnable).start();

        }
    }

/**
 * Handles this fragment's message codes: 0 reloads, 1 applies a finished load to the views, 101
 * stops the refresh spinner, 103 reloads with the loading dialog, 110 rebuilds the category list,
 * and saveWhat starts the invoice conversion. Returning false leaves each message unconsumed, so
 * the Handler's own handleMessage also runs.
 */
@Override
public boolean handleMessage(Message msg) {
    switch (msg.what) {
        case 0:
            loadDataIfVisible();
            break;
        case 1:

            refreshExpenseList();
            // Only view mode touches the list panes. In edit or new mode a reload leaves the form
            // alone and only closes the dialog.
            if (editMode == 1) {
                // Setting the search text to itself fires the search watcher, which filters the
                // fresh cachedExpenses again, so an active search survives the reload.
                if (searchEdit.getVisibility() == View.VISIBLE) {
                    searchEdit.setText(searchEdit.getText().toString());
                    searchEdit.setSelection(searchEdit.getText().toString().length());
                }
                if (displayedExpenses.size() > 0) {
                    listContainer.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                    emptyBackground.setVisibility(View.GONE);
                    expenseList.setVisibility(View.VISIBLE);
                    // After a pull-to-refresh the list jumps back to the top.
                    if (refreshLayout.isRefreshing()) {
                        expenseList.scrollToPosition(0);
                    }
                    // The dialog closes 500 ms later on this thread's looper rather than at once.
                    Handler handler1 = new Handler();
                    handler1.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    }, 500);
                } else {
                    // During a search an empty result leaves the panes as the search watcher set
                    // them.
                    if (!searchMode) {
                        listContainer.setVisibility(View.GONE);
                        emptyContainer.setVisibility(View.VISIBLE);
                        emptyBackground.setVisibility(View.VISIBLE);
                        expenseList.setVisibility(View.GONE);
                    }
                    dismissProgress();
                }
            } else {
                dismissProgress();
            }
            // The category list is rebuilt after every load. Setting the category text to itself
            // afterwards fires the category watcher, which filters the rebuilt list by whatever is
            // typed in the open category box.
            refreshCategoryList();

            if (categoryEdit.getVisibility() == View.VISIBLE) {
                categoryEdit.setText(categoryEdit.getText().toString());
                categoryEdit.setSelection(categoryEdit.getText().toString().length());
            }
            // The guard in loadDataIfVisible is released only after all views are updated.
            isLoading = false;
            refreshLayout.setRefreshing(false);
            break;
        case 101:
            refreshLayout.setRefreshing(false);
            break;
        case 110:
            refreshCategoryList();
            break;
        case 103:
            pendingLoadingDialog = true;
            loadDataIfVisible();

            break;
        case saveWhat:
            convertToInvoice();

            break;

        default:
            break;
    }
    return false;
}

    /**
     * Builds a new expense from the form and inserts it. Empty amount boxes are first filled from
     * their hints, the vendor falls back to the unknown-vendor string, and amounts pass through
     * AppUtils.roundAmount. Status follows the link fields: an invoice number gives Billed,
     * otherwise a client id gives Unbilled, otherwise Waitbilled; for example, a picked client
     * with no invoice number stores Unbilled. The id goes into selectedExpenseId so the next
     * refreshExpenseList selects this row.
     */
    private void saveNewExpense() {
        if ("".equals(totalEdit.getText().toString().trim())) {
            totalEdit.setText(totalEdit.getHint().toString());
        }
        if ("".equals(taxEdit.getText().toString().trim())) {
            taxEdit.setText(taxEdit.getHint().toString());
        }

        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID(currentExpenseId);
        if (vendorEdit.getText().toString().trim().equals("")) {
            expense.setExpenseVondernName(activity.getResources().getString(R.string.unknownvendorname));
        } else {
            expense.setExpenseVondernName(vendorEdit.getText().toString().trim());
        }
        // 保存新建的Category名字
        expense.setExpenseCategroy(categoryEdit.getText().toString().trim());
        // 保存total字段
        if ("".equals(totalEdit.getText().toString().trim())) {
            expense.setExpenseTotalAmount("0.00");
        } else {
            expense.setExpenseTotalAmount(AppUtils.roundAmount(Double.valueOf(totalEdit.getText().toString().trim())));
        }
        // 保存tax字段
        if ("".equals(taxEdit.getText().toString().trim())) {
            expense.setExpenseTax("0.00");
        } else {
            expense.setExpenseTax(AppUtils.roundAmount(Double.valueOf(taxEdit.getText().toString().trim())));
        }
        // A new expense belongs to the company currently stored in settings. updateExpense keeps
        // the original company instead.
        expense.setInCompanys(prefs.getString("currentCompany_DBID", ""));
        if (currentImagePath != null && !"".equals(currentImagePath)) {
            expense.setExpenseImage(currentImagePath);
        } else {
            expense.setExpenseImage("");
        }
        if (currentClientId != null) {
            expense.setWhichClient(currentClientId);
        } else {
            expense.setWhichClient("");
        }
        if (currentInvoiceId != null) {
            expense.setWhichInvoiceID(currentInvoiceId);
        } else {
            expense.setWhichInvoiceID("");
        }
        if (currentInvoiceNumber != null) {
            expense.setInvNum(currentInvoiceNumber);
        } else {
            expense.setInvNum("");
        }
        if (currentClientCompanyName != null) {
            expense.setExpClientCompanyName(currentClientCompanyName);
        } else {
            expense.setExpClientCompanyName("");
        }
        expense.setSyncStatus(0);
        // For a Billed expense with no stored client company name, the name that showExpense found
        // is stored instead.
        if (!"".equals(currentInvoiceNumber)) {
            expense.setStatus("Billed");
            if ("".equals(expense.getExpClientCompanyName())) {
                expense.setExpClientCompanyName(clientCompanyName);

            }
        } else if (!"".equals(currentClientId)) {
            expense.setStatus("Unbilled");
        } else {
            expense.setStatus("Waitbilled");
        }
        expense.setExpenseDescription(descriptionEdit.getText().toString().trim());
        expense.setAccessDate(AppUtils.dateToString(new Date()));

        // The create date is parsed back from the shown date text with the same date format
        // setting that formatted it. An empty label falls back to the current time.
        if (!"".equals(timeView.getText().toString())) {
            expense.setCreateDate(AppUtils.dateToString(AppUtils.parseFormattedDate(timeView.getText().toString(), prefs.getInt("Date_formatIndex", 5))));
        } else {

            expense.setCreateDate(AppUtils.dateToString(new Date()));
        }
        expense.setUpdataTag(1);
        expense.setDataCreationVersion(AppUtils.getAppVersion(activity));
        // Written locally first, then handed to SyncManager for upload.
        app.getDatabaseAccess().insertExpense(expense);
        SyncManager.uploadExpense(expense, app);
        selectedExpenseId = expense.getExpenseID();

    }

    /**
     * Delegates to AppUtils.checkPaidAccess with this screen's fixed feature identifiers. The
     * caller converts at once when it returns true. The callback instead sends saveWhat, which
     * reaches the same convertToInvoice through handleMessage.
     */
    private boolean checkPaidFeature(int expenseCount, boolean paidVersion, int updateNum,
                                     AccessCallback actionCallback) {
        return AppUtils.checkPaidAccess(app, activity, expenseCount, paidVersion, "PAY08_M",
                "_1ST_EXPENSE_BILLTO", updateNum, actionCallback);
    }

    /**
     * Creates a category from the typed text when the text is not blank and no category has that
     * exact name. The categoryByName lookup is case-sensitive, so travel is added even when Travel
     * exists. The row is inserted at once, queued in newCategories for upload on save or back,
     * added to allCategories and the map, and message 110 refreshes the list.
     */
    private void addCategory() {
        if (!"".equals(categoryEdit.getText().toString().trim())) {
            if (categoryByName.size() == 0 || categoryByName.get(categoryEdit.getText().toString().trim()) == null) {
                ExpenseCategoryDao expenseCategory = new ExpenseCategoryDao();
                expenseCategory.setExpCategoryID(app.generateUuid());
                expenseCategory.setCreateDate(AppUtils.dateToString(new Date()));
                expenseCategory.setAccessDate(AppUtils.dateToString(new Date()));
                expenseCategory.setExpCategoryName(categoryEdit.getText().toString().trim());
                expenseCategory.setIsDefault(0);
                expenseCategory.setSyncStatus(0);
                expenseCategory.setUpdataTag(1);
                expenseCategory.setDataCreationVersion(AppUtils.getAppVersion(activity));
                app.getDatabaseAccess().insertExpenseCategory(expenseCategory);
                newCategories.add(expenseCategory);

                allCategories.add(expenseCategory);
                categoryByName.put(expenseCategory.getExpCategoryName(), expenseCategory);
                handler.sendEmptyMessage(110);
            }
        }

    }

    /**
     * Builds the expense and invoice-image folder paths under InvoiceFiles.getStorageRoot and
     * creates any that do not exist with mkdirs. It also sets the static File fields that
     * launchCamera and the image dialogs use.
     */
    private void createFolders() {
        expensesDirPath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/Expenses";
        invoiceImageDirPath = InvoiceFiles.getStorageRoot(app)+"/TinyInvoice/invoicesPhoto/InvoiceOriginalImage";
        expensesDir = new File(expensesDirPath);
        if (!expensesDir.exists()) {
            expensesDir.mkdirs();
        }

        invoiceImageDir = new File(invoiceImageDirPath);
        if (!invoiceImageDir.exists()) {
            invoiceImageDir.mkdirs();
        }
    }

    /**
     * Rebuilds the selected expense from the form. Fields the form never edits are copied from
     * selectedExpense: object id, company, update time and both data version values. Status is
     * derived as in saveNewExpense, and the create date always comes from the shown date text.
     * selectedExpense must be the expense being edited, which showExpense ensures when edit mode
     * is entered.
     */
    private void updateExpense() {
        if ("".equals(totalEdit.getText().toString().trim())) {
            totalEdit.setText(totalEdit.getHint().toString());
        }
        if ("".equals(taxEdit.getText().toString().trim())) {
            taxEdit.setText(taxEdit.getHint().toString());
        }

        ExpensesDao expense = new ExpensesDao();
        expense.setExpenseID(currentExpenseId);
        expense.setObjectId(selectedExpense.getObjectId());
        if (vendorEdit.getText().toString().trim().equals("")) {
            expense.setExpenseVondernName(activity.getResources().getString(R.string.unknownvendorname));
        } else {
            expense.setExpenseVondernName(vendorEdit.getText().toString().trim());
        }
        // 保存新建的Category名字
        expense.setExpenseCategroy(categoryEdit.getText().toString().trim());
        // 保存total字段
        if ("".equals(totalEdit.getText().toString().trim())) {
            expense.setExpenseTotalAmount("0.00");
        } else {
            expense.setExpenseTotalAmount(AppUtils.roundAmount(Double.valueOf(totalEdit.getText().toString().trim())));
        }
        // 保存tax字段
        if ("".equals(taxEdit.getText().toString().trim())) {
            expense.setExpenseTax("0.00");
        } else {
            expense.setExpenseTax(AppUtils.roundAmount(Double.valueOf(taxEdit.getText().toString().trim())));
        }
        expense.setInCompanys(selectedExpense.getInCompanys());
        if (currentImagePath != null && !"".equals(currentImagePath)) {
            expense.setExpenseImage(currentImagePath);
        } else {
            expense.setExpenseImage("");
        }
        if (currentClientId != null) {
            expense.setWhichClient(currentClientId);
        } else {
            expense.setWhichClient("");
        }
        if (currentInvoiceId != null) {
            expense.setWhichInvoiceID(currentInvoiceId);
        } else {
            expense.setWhichInvoiceID("");
        }
        if (currentInvoiceNumber != null) {
            expense.setInvNum(currentInvoiceNumber);
        } else {
            expense.setInvNum("");
        }
        if (currentClientCompanyName != null) {
            expense.setExpClientCompanyName(currentClientCompanyName);
        } else {
            expense.setExpClientCompanyName("");
        }
        expense.setUpdatedAt(selectedExpense.getUpdatedAt());
        expense.setSyncStatus(0);
        if (!"".equals(currentInvoiceNumber)) {
            expense.setStatus("Billed");
            if ("".equals(expense.getExpClientCompanyName())) {
                expense.setExpClientCompanyName(clientCompanyName);
            }
        } else if (!"".equals(currentClientId)) {
            expense.setStatus("Unbilled");
        } else {
            expense.setStatus("Waitbilled");
        }
        expense.setExpenseDescription(descriptionEdit.getText().toString().trim());
        expense.setAccessDate(AppUtils.dateToString(new Date()));
        expense.setCreateDate(AppUtils.dateToString(AppUtils.parseFormattedDate(timeView.getText().toString(), prefs.getInt("Date_formatIndex", 5))));
        expense.setUpdataTag(1);
        expense.setDataCreationVersion(selectedExpense.getDataCreationVersion());
        expense.setDataUpdateVersion(selectedExpense.getDataUpdateVersion());
        app.getDatabaseAccess().updateExpense(expense);
        SyncManager.uploadExpense(expense, app);
        // The row is replaced in place so the list shows the new values before the reload arrives.
        // The kept id makes that reload select it again.
        displayedExpenses.set(selectedIndex, expense);
        selectedExpenseId = expense.getExpenseID();
    }

    /**
     * Rebuilds displayedExpenses and the date groups from the last load, creates the adapter on
     * first use, and in view mode shows and highlights the selected row. When selectedExpenseId is
     * set, selectedIndex moves to the last row with that id. showExpense later clears the id.
     */
    private void refreshExpenseList() {
        displayedExpenses.clear();
        displayedExpenses.addAll(allExpenses);
        clientListCopy.clear();
        clientListCopy.addAll(clientList);

        if (selectedExpenseId != null && !"".equals(selectedExpenseId)) {
            for (int i = 0; i < displayedExpenses.size(); i++) {
                if (selectedExpenseId.equals(displayedExpenses.get(i).getExpenseID())) {
                    selectedIndex = i;
                }
            }
        }

        // Grouping: first every create date's group label is collected into the sorted set. Then
        // each label is taken out of the set and every expense with that label is gathered,
        // keeping list order. Example: rows labelled A, B, A give dateKeys {A, B}; A then maps to
        // rows 0 and 2 and B to row 1, and dateKeys ends up empty.
        dateKeys.clear();
        expensesByDate.clear();
        for (int i = 0; i < displayedExpenses.size(); i++) {
            dateKeys.add(AppUtils.formatGroupDate(AppUtils.stringToDate(displayedExpenses.get(i).getCreateDate())));
        }
        Iterator<String> iter = dateKeys.iterator();
        while (iter.hasNext()) {
            String dateKey = iter.next();

            ArrayList<ExpensesDao> value = new ArrayList<ExpensesDao>();
            // Removing through the iterator is allowed during the iteration, and it leaves
            // dateKeys empty when the loop ends.
            iter.remove();

            for (int i = 0; i < displayedExpenses.size(); i++) {
                if (dateKey.equals(AppUtils.formatGroupDate(AppUtils.stringToDate(displayedExpenses.get(i).getCreateDate())))) {
                    value.add(displayedExpenses.get(i));
                }
            }
            expensesByDate.put(dateKey, value);
        }

        // The adapter is built only once. Later loads refill the same lists and map, set swipes
        // back on outside search mode, and notify it.
        if (expensesAdapter == null) {
            expensesAdapter = new ExpensesAdapter1(activity, prefs, displayedExpenses, expensesByDate, 1,
                    expenseList.getWidth(),true);
            expenseList.setAdapter(expensesAdapter);
            expensesAdapter.setOnClickListener(new SlidingMenu.OnItemActionListener() {
                // Swipe-menu delete. It is refused with a hint while a new expense is being
                // created, or while the row being edited is the one swiped. Otherwise the row gets
                // sync status 1 and update tag 1, and it is written and uploaded rather than
                // deleted from the database. Its image file is removed and the row leaves
                // displayedExpenses.
                @Override
                public void onMenuClick(RecyclerView.ViewHolder vh) {
                    final int position = vh.getAdapterPosition();
                    if (editMode == 3 || (editMode != 1 && position == selectedIndex)) {
                        DialogUtils.showHint(activity,
                                activity.getResources().getString(R.string.hint),
                                activity.getResources().getString(R.string.fragment_expense_hint_pad));
                    } else {
                        displayedExpenses.get(position).setSyncStatus(1);
                        displayedExpenses.get(position).setAccessDate(AppUtils.dateToString(new Date()));
                        displayedExpenses.get(position).setUpdataTag(1);
                        dataManager.updateExpense(displayedExpenses.get(position));
                        SyncManager.uploadExpense(displayedExpenses.get(position), app);
                        if (displayedExpenses.get(position).getExpenseImage() != null && !""
                                .equals(displayedExpenses.get(position).getExpenseImage())) {
                            File image = new File(displayedExpenses.get(position).getExpenseImage());
                            if (image.exists()) {
                                image.delete();
                            }
                        }
                        displayedExpenses.remove(position);
                        expensesAdapter.notifyItemRemoved(position);
                        // When the shown expense is removed, the selection resets to the top and
                        // message 0 reloads the data. Otherwise the selected index moves down by
                        // one when the removed row was above it.
                        if (position == selectedIndex) {
                            selectedIndex = 0;
                            selectedExpenseId = "";
                            handler.sendEmptyMessage(0);
                        } else if (position < selectedIndex) {
                            selectedIndex = selectedIndex - 1;
                        }
                    }

                }

                // Selecting a row works only in view mode. The layout position picks the row, with
                // 0 as the fallback when it has no position; the adapter highlight is updated and
                // the form shows that expense.
                @Override
                public void onContentClick(RecyclerView.ViewHolder vh) {
                    int position = vh.getLayoutPosition();
                    AppLog.logDebug("position:" + position + ",sasadaposition:" + vh.getLayoutPosition());
                    if (editMode != 1) {
                        DialogUtils.showHint(activity,
                                activity.getResources().getString(R.string.hint),
                                activity.getResources().getString(R.string.fragment_expense_hint_pad));
                    } else {
                        if (position != RecyclerView.NO_POSITION) {
                            selectedIndex = position;
                        } else {
                            selectedIndex = 0;
                        }
                        expensesAdapter.setSelectedPosition(selectedIndex);
                        expensesAdapter.notifyDataSetChanged();
                        showExpense(displayedExpenses.get(selectedIndex));
                    }

                }
            });
            expensesAdapter.setItemEventListener(new ExpensesAdapter1.ItemEventListener() {

                // A long press offers a one-item delete menu, only outside search mode and under
                // the same mode rule as the swipe delete. Choosing it runs the same steps as
                // onMenuClick.
                @Override
                public void onItemLongClick(View view, final int position) {
                    if (!searchMode) {
                        if (editMode == 3 || (editMode != 1 && position == selectedIndex)) {
                            DialogUtils.showHint(activity,
                                    activity.getResources().getString(R.string.hint),
                                    activity.getResources().getString(R.string.fragment_expense_hint_pad));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setItems(new String[]{activity.getResources().getString(R.string.delete)},
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (which == 0) {
                                                displayedExpenses.get(position).setSyncStatus(1);
                                                displayedExpenses.get(position).setAccessDate(AppUtils.dateToString(new Date()));
                                                displayedExpenses.get(position).setUpdataTag(1);
                                                dataManager.updateExpense(displayedExpenses.get(position));
                                                SyncManager.uploadExpense(displayedExpenses.get(position), app);
                                                if (displayedExpenses.get(position).getExpenseImage() != null && !""
                                                        .equals(displayedExpenses.get(position).getExpenseImage())) {
                                                    File image = new File(
                                                            displayedExpenses.get(position).getExpenseImage());
                                                    if (image.exists()) {
                                                        image.delete();
                                                    }
                                                }
                                                displayedExpenses.remove(position);
                                                expensesAdapter.notifyItemRemoved(position);
                                                // Same selection adjustment as in onMenuClick: the
                                                // selection resets and the data reloads when the
                                                // shown row goes, and the index drops by one when a
                                                // row above it goes.
                                                if (position == selectedIndex) {
                                                    selectedIndex = 0;
                                                    selectedExpenseId = "";
                                                    handler.sendEmptyMessage(0);
                                                } else if (position < selectedIndex) {
                                                    selectedIndex = selectedIndex - 1;
                                                }
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            Dialog dialog = builder.create();
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        }
                    }

                }

                @Override
                public void onItemClick(View view, final int posion) {
                }
            });
        } else {
            // Swipes come back after a search ends; the search button turned them off.
            if (!searchMode) {
                expensesAdapter.setSwipeEnabled(true);
            }
            expensesAdapter.notifyDataSetChanged();
        }
        // In view mode the selected index is clamped to the list: with 3 rows and index 5 it
        // becomes 2. The form fields are then disabled, and only the assign-client area and the
        // image view stay enabled.
        if (editMode == 1 && displayedExpenses.size() > 0) {
            if (displayedExpenses.size() > selectedIndex) {
                showExpense(displayedExpenses.get(selectedIndex));
            } else {
                selectedIndex = displayedExpenses.size() - 1;
                showExpense(displayedExpenses.get(selectedIndex));
            }
            expenseList.scrollToPosition(selectedIndex);
            expensesAdapter.setSelectedPosition(selectedIndex);
            expensesAdapter.notifyDataSetChanged();
            addImageLayout.setEnabled(false);
            timeView.setEnabled(false);
            vendorLayout.setEnabled(false);
            totalAmountLayout.setEnabled(false);
            taxLayout.setEnabled(false);
            categoryLayout.setEnabled(false);
            descriptionLayout.setEnabled(false);
            assignClientLayout.setEnabled(true);
            billToLayout.setEnabled(false);
            billToInvNumberView.setEnabled(false);
            attachedImageView2.setEnabled(true);
        }

    }

    /**
     * Refills allCategories with the default categories followed by the user categories, then
     * rebuilds categoryByName. When two categories share a name, the later one wins in the map.
     */
    private void loadCategories() {
        allCategories.clear();
        allCategories.addAll(app.getDatabaseAccess().getDefaultExpenseCategories());
        allCategories.addAll(app.getDatabaseAccess().getCategories());
        categoryByName.clear();
        for (ExpenseCategoryDao category : allCategories) {
            categoryByName.put(category.getExpCategoryName(), category);
        }
    }

    /**
     * Prepares a new invoice from the selected expense and opens NewInvoicesActivity. One LogsDao
     * line (quantity 1, expense total as rate, vendor as description, category as group) and one
     * ItemsDao carrying the expense id are staged on the application. Both staging lists are
     * cleared first, so only this expense is passed. The last client in allClients with
     * currentClientId is set on the application, and the expense is marked Billed and written
     * before the screen opens.
     */
    private void convertToInvoice() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isClear", false);
        editor.putString("invoiceType", "Invoice");
        // commit writes synchronously, so these settings are stored before the invoice screen
        // starts.
        editor.commit();

        LogsDao lagitem = new LogsDao();
        lagitem.setLogsID(app.generateUuid());
        lagitem.setLogDescription(selectedExpense.getExpenseVondernName());
        lagitem.setNowQuantity("1");
        lagitem.setTaxable(0);
        lagitem.setCreateTime(AppUtils.dateToString(new Date()));
        lagitem.setSyncStatus(0);
        lagitem.setAccessDate(AppUtils.dateToString(new Date()));
        lagitem.setItemDiscount("0");
        lagitem.setCurrentRate(selectedExpense.getExpenseTotalAmount());
        lagitem.setSortTag("0");
        lagitem.setLogStatus("Expense");
        lagitem.setExpenseGroup(selectedExpense.getExpenseCategroy());

        ItemsDao item = new ItemsDao();
        item.setItemsDBID(selectedExpense.getExpenseID());
        app.pendingLogs.clear();
        app.pendingItems.clear();
        app.pendingLogs.add(lagitem);
        app.pendingItems.add(item);
        for (int i = 0; i < allClients.size(); i++) {
            if (currentClientId.equals(allClients.get(i).getClientDBID())) {
                app.setClientDao(allClients.get(i));
            }
        }
        selectedExpense.setStatus("Billed");
        app.getDatabaseAccess().updateExpense(selectedExpense);
        Intent intent = new Intent(activity, NewInvoicesActivity.class);
        intent.putExtra("invoicetype", "Expenses");
        startActivity(intent);
        activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
    }

    /**
     * Replaces allCategories with the list returned by the call on the next line and copies it
     * into filteredCategories. On first use it creates the category adapter with the list width
     * minus dpToPx(105), a stack-from-end layout manager, the click handlers and the footer. Later
     * calls only update the item width and notify the adapter.
     */
    private void refreshCategoryList() {

        // 排序
        AppLog.logDebug("ExpenseCategoryDao1111333333:" + allCategories.size());

        // The returned list is cast back and becomes allCategories. The adapter shows
        // filteredCategories, which is refilled from it right below.
        allCategories = (ArrayList<ExpenseCategoryDao>) com.mcxtzhang.indexlib.suspension.b_2.a(allCategories);

        filteredCategories.clear();
        filteredCategories.addAll(allCategories);

        AppLog.logDebug("onBindViewHolder222223333ggg:" + filteredCategories.size() + ",copycategoryList:"
                + allCategories.size());

        if (categoryAdapter == null) {
            categoryAdapter = new newExpense_category_item_Adapter(filteredCategories, activity,
                    categoryList.getWidth() - dpToPx(105));
            // This assigns the shared layoutManager field, which initViews had set to the expense
            // list's manager.
            layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
            layoutManager.setStackFromEnd(true);
            categoryList.setAdapter(categoryAdapter);
            categoryList.setLayoutManager(layoutManager);
            categoryAdapter.setOnItemClickListener(new newExpense_category_item_Adapter.OnItemActionListener() {

                // Deletes the category from the database at once through markCategoryUpdated and
                // queues user categories (isDefault 0) for upload. It then drops the category from
                // allCategories, categoryByName and filteredCategories. The bounds test keeps the
                // position inside filteredCategories.
                @Override
                public void onDeleteClick(View view, final int position) {
                    if (filteredCategories.size() > 0 && position < filteredCategories.size()) {
                        AppLog.logDebug("onBindViewHolder22222:" + filteredCategories.size());
                        markCategoryUpdated(filteredCategories.get(position));
                        if (filteredCategories.get(position).getIsDefault() == 0) {
                            newCategories.add(filteredCategories.get(position));
                        }
                        allCategories.remove(filteredCategories.get(position));
                        categoryByName.remove(filteredCategories.get(position).getExpCategoryName());
                        filteredCategories.remove(filteredCategories.get(position));
                        AppLog.logDebug("onBindViewHolder222223333:" + filteredCategories.size());
                        if (categoryAdapter!=null) {
                            categoryAdapter.notifyDataSetChanged();
                        }
                    }

                }

                // Picking a row sets isCategoryItemSelected first, so the setText below does not
                // reveal the done button. It then closes the list and enables the back and edit
                // buttons again, which opening the list had disabled.
                @Override
                public void onItemClick(View view, final int position) {
                    if (filteredCategories.size() > 0 && position < filteredCategories.size()) {
                        isCategoryItemSelected=true;
                        categoryEdit.clearFocus();
                        // 隐藏输入法
                        DialogUtils.hideKeyboard(activity, categoryEdit);
                        categoryEdit.setText(filteredCategories.get(position).getExpCategoryName());
                        hideLayout.setVisibility(View.VISIBLE);
                        hideLayout2.setVisibility(View.VISIBLE);
                        categoryListLayout.setVisibility(View.INVISIBLE);
                        backButton.setEnabled(true);
                        editButton.setEnabled(true);
                        categoryList.setVisibility(View.GONE);
                        categoryView.setVisibility(View.VISIBLE);
                        categoryEdit.setVisibility(View.GONE);
                        categoryView.setText(categoryEdit.getText().toString().trim());
                    }

                }
            });
            categoryAdapter.addFooterView(createCategoryFooter(activity, categoryList));
        } else {
            categoryAdapter.setItemWidth(categoryList.getWidth() - dpToPx(105));
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts dp to pixels using the display density and rounds half up by adding 0.5 before
     * truncating: 105 dp at density 2.0 gives 210, and at density 1.5 gives 158 (157.5 + 0.5).
     */
    public int dpToPx(float dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Opens a date-only picker set to currentCreateDate. On OK the chosen day is written to target
     * in the settings' date format and to currentCreateDate. The time of day is taken from the
     * moment OK is pressed, because the calendar starts at the current time and only year, month
     * and day are set. DatePicker and Calendar both count months from 0, so the month passes
     * through unchanged.
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(final TextView target) {
        AlertDialog.Builder termsbuilder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        LinearLayout termslayout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
        final DatePicker picker = (DatePicker) termslayout.findViewById(R.id.terms_datepiker1);

        picker.setCalendarViewShown(false);
        // Blocking descendant focus keeps the picker's inner fields from taking focus.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        Calendar c = Calendar.getInstance();
        c.setTime(AppUtils.stringToDate(currentCreateDate));

        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
        termsbuilder.setView(termslayout);
        termsbuilder.setPositiveButton(activity.getResources().getString(R.string.textview_button_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        target.setText(AppUtils.formatDate(c.getTime(), prefs.getInt("Date_formatIndex", 5)));
                        currentCreateDate = AppUtils.dateToString(c.getTime());
                        dialog.cancel();
                    }
                });
        Dialog dialog = termsbuilder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Loads one expense into the current* fields and every form view. It reads editMode and the
     * edit button's label, so callers switch mode first and call it afterwards. It also clears
     * selectedExpenseId, sets the static imageFileName and rebuilds companyNames. It looks for the
     * expense's client in clientListCopy first and then in allClients; when neither has a match,
     * clientCompanyName keeps its previous value.
     */
    private void showExpense(ExpensesDao expense) {

        selectedExpenseId = "";
        selectedExpense = expense;
        currentExpenseId = expense.getExpenseID();
        currentVendorName = expense.getExpenseVondernName();
        currentCategoryName = expense.getExpenseCategroy();
        currentTotalAmount = expense.getExpenseTotalAmount();
        currentCompanyId = expense.getInCompanys();
        currentCreateDate = expense.getCreateDate();
        currentDescription = expense.getExpenseDescription();
        // 当前expense所属的client的ID
        currentClientId = expense.getWhichClient();
        currentClientCompanyName = expense.getExpClientCompanyName();
        // 当前expense所属的invoice的ID
        currentInvoiceId = expense.getWhichInvoiceID();
        currentTaxAmount = expense.getExpenseTax();
        if (currentTaxAmount == null) {
            currentTaxAmount = "0.00";
        }
        currentInvoiceNumber = expense.getInvNum();
        currentImagePath = expense.getExpenseImage();
        currentAccessDate = expense.getAccessDate();
        currentStatus = expense.getStatus();
        // imageFileName的值为当前expense的ID+.jpg
        imageFileName = currentExpenseId + ".jpg";

        // selectedClientIndex stays -1 when the client is not in clientListCopy, and the bill-to
        // chooser then opens with nothing checked.
        companyNames = new String[clientListCopy.size()];
        selectedClientIndex = -1;
        for (int i = 0; i < clientListCopy.size(); i++) {
            companyNames[i] = clientListCopy.get(i).getCompany();
            if (currentClientId != null && !"".equals(currentClientId)) {
                if (currentClientId.equals(clientListCopy.get(i).getClientDBID())) {
                    selectedClientIndex = i;
                }
            }
        }
        if (selectedClientIndex == -1) {
            AppLog.logDebug("defaultClientIndex");
            for (int i = 0; i < allClients.size(); i++) {
                if (currentClientId.equals(allClients.get(i).getClientDBID())) {
                    clientCompanyName = allClients.get(i).getCompany();
                }
            }
        } else {
            AppLog.logDebug("defaultClientIndex22222");
            clientCompanyName = companyNames[selectedClientIndex];
        }

        // When a path is stored, its external app path prefix is replaced with
        // InvoiceFiles.getAppDataPath, and the file is decoded into both image views. A missing
        // file is only logged. The thumbnail panels are shown only while the enlarged view is
        // closed.
        if (currentImagePath != null && !"".equals(currentImagePath)) {
            // 将上次软件安装所保存的缓存路径替换成当前的
            currentImagePath = currentImagePath.replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(
                        Uri.fromFile(new File(currentImagePath))));
                attachedImageView.setImageBitmap(bitmap);
                attachedImageView2.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (zoomedImageLayout.getVisibility() == View.GONE) {
                zoomContainer.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.VISIBLE);
                addImageLayout.setVisibility(View.GONE);
            }
        } else {
            zoomedImageLayout.setVisibility(View.GONE);
            zoomContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
            addImageLayout.setVisibility(View.VISIBLE);
            // With no image, view mode shows the no-image text without an icon, while the edit and
            // new modes show the attach prompt with the attach icon.
            if (editButton.getText().toString().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                imageLabelView.setText(activity.getResources().getString(R.string.Unexpenseimgae));
                imageLabelView.setCompoundDrawables(null, null, null, null);
            } else {
                imageLabelView.setText(activity.getResources().getString(R.string.attachedimage));
                imageLabelView.setCompoundDrawables(attachIconDrawable, null, null, null);
            }

        }

        // The date is shown in the settings' date format; updateExpense and saveNewExpense parse
        // this text back when saving.
        timeView.setText(AppUtils.formatDate(AppUtils.stringToDate(currentCreateDate), prefs.getInt("Date_formatIndex", 5)));

        // Waitbilled and an empty status both leave the status label blank.
        if ("".equals(currentStatus) || "Waitbilled".equals(currentStatus)) {
            statusView.setText("");
        } else {
            statusView.setText(currentStatus);
        }

        vendorEdit.setText(currentVendorName);
        vendorView.setText(currentVendorName);

        // An empty stored amount is shown as 0.00. When the amount is empty or 0.00, the box is
        // left empty with the stored value as its hint, so the focus and save logic fall back to
        // that hint.
        if ("".equals(currentTotalAmount)) {
            totalView.setText(prefs.getString("setting_currency", "$") + "0.00");
        } else {
            totalView.setText(prefs.getString("setting_currency", "$") + AppUtils.formatAmount(Double.valueOf(
                    AppUtils.roundAmount(Double.valueOf(currentTotalAmount)))));
        }
        if ("".equals(currentTotalAmount) || "0.00".equals(currentTotalAmount)) {
            totalEdit.setText("");
            totalEdit.setHint(currentTotalAmount);
        } else {
            totalEdit.setText(currentTotalAmount);
        }

        if ("".equals(currentTaxAmount)) {
            taxView.setText(prefs.getString("setting_currency", "$") + "0.00");
        } else {
            taxView.setText(prefs.getString("setting_currency", "$") + AppUtils.formatAmount(Double.valueOf(
                    AppUtils.roundAmount(Double.valueOf(currentTaxAmount)))));
        }
        if ("".equals(currentTaxAmount) || "0.00".equals(currentTaxAmount)) {
            taxEdit.setText("");
            taxEdit.setHint(currentTaxAmount);
        } else {
            taxEdit.setText(currentTaxAmount);
        }
        categoryEdit.setText(currentCategoryName);
        categoryView.setText(currentCategoryName);
        categoryDoneButton.setVisibility(View.GONE);
        descriptionEdit.setText(currentDescription);
        descriptionView.setText(currentDescription);

        // The status chooses the bill area. With no client (empty or Waitbilled), bill-to is
        // hidden and assign-client appears only in the edit modes. Unbilled shows bill-to text
        // plus the client name, white on the filled background in view mode, where tapping it
        // converts the expense to an invoice. Billed shows the client and invoice number instead.
        // A null status matches no branch and leaves these views unchanged.
        if (currentStatus != null && ("".equals(currentStatus) || "Waitbilled".equals(currentStatus))) {
            billToLayout.setVisibility(View.GONE);
            if (editMode == 1) {
                assignClientLayout.setVisibility(View.GONE);
            } else {
                assignClientLayout.setVisibility(View.VISIBLE);
                assignClientView.setText(activity.getResources().getString(R.string.assigntoclient));
            }

            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.assigntoclient_black_pad);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            assignClientView.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad);
            assignClientView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            assignClientView.setCompoundDrawables(drawable, null, null, null);
        } else if ("Unbilled".equals(currentStatus)) {
            billToLayout.setVisibility(View.GONE);
            assignClientLayout.setVisibility(View.VISIBLE);
            if (clientCompanyName != null) {
                if (editButton.getText().toString().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.assigntoclient_white_pad);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    assignClientView.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad3);
                    assignClientView.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    assignClientView.setText(activity.getResources().getString(R.string.billto) + " " + clientCompanyName);
                    assignClientView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.assigntoclient_black_pad);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    assignClientView.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad);
                    assignClientView.setTextColor(ContextCompat.getColor(activity, R.color.black));
                    assignClientView.setText(activity.getResources().getString(R.string.billto) + " " + clientCompanyName);
                    assignClientView.setCompoundDrawables(drawable, null, null, null);
                }
            }

        } else if ("Billed".equals(currentStatus)) {
            assignClientLayout.setVisibility(View.GONE);
            billToLayout.setVisibility(View.VISIBLE);
            if (currentClientCompanyName != null && !"".equals(currentClientCompanyName)) {
                billToClientView.setText(currentClientCompanyName);
            } else {
                if (clientCompanyName != null) {
                    billToClientView.setText(clientCompanyName);
                } else {
                    billToClientView.setText("");
                }
            }

            billToInvNumberView.setText(currentInvoiceNumber);

            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.assigntoclient_black_pad);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            assignClientView.setBackgroundResource(R.drawable.assigntoclient_selectbackgroud_pad);
            assignClientView.setTextColor(ContextCompat.getColor(activity, R.color.black));
            assignClientView.setCompoundDrawables(drawable, null, null, null);
        }
        if (editMode == 1) {
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts allExpenses newest first by create date. The comparator returns 1 when the left date
     * is earlier, so the later date comes first: if lhs is one day after rhs, the difference is
     * positive, the result is -1, and lhs sorts ahead.
     */
    private void sortExpensesByDate() {
        Collections.sort(allExpenses, new Comparator<ExpensesDao>() {
            @Override
            public int compare(ExpensesDao lhs, ExpensesDao rhs) {
                String lCreateDate = lhs.getCreateDate();
                String rCreateDate = rhs.getCreateDate();
                if ((AppUtils.stringToDate(lCreateDate).getTime()
                        - AppUtils.stringToDate(rCreateDate).getTime()) < 0) {
                    return 1;
                } else if ((AppUtils.stringToDate(lCreateDate).getTime()
                        - AppUtils.stringToDate(rCreateDate).getTime()) > 0) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Clearing the search text fires the search watcher, which restores every cached row. The
     * toolbar views come back, the drawer unlocks and message 0 reloads the data.
     */
    public void exitSearch() {
        searchMode = false;
        searchEdit.setText("");
        DialogUtils.hideKeyboard(activity, searchEdit);
        searchBackButton.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        openButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        handler.sendEmptyMessage(0);

    }

    /**
     * Static camera launch that writes the photo to imageFileName inside invoiceImageDir, so it
     * depends on the static fields set by onCreate and showExpense. The request starts from the
     * host activity, so the result arrives in that activity's onActivityResult with code 1.
     */
    public static void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(activity, new File(invoiceImageDir, imageFileName)));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CAMERA);

    }

    /**
     * Offers camera, gallery, file browser and delete. From API 23 the camera needs the host
     * BaseActivity's isrequestCheck2 flag, and until it is set a tap only requests permission 2
     * and captures nothing. From 23 the output location is passed through AppUtils.getUriForFile,
     * below that through Uri.fromFile. Gallery and browse both use request code 0. Delete removes
     * the file at currentImagePath, clears the path and restores the add-image views, and the
     * expense record changes only when the form is saved.
     */
    @SuppressLint("InflateParams")
    private void showImageOptionsDialog(final Activity activity, String title, final File imageDir, final String imageFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(
                new String[]{activity.getResources().getString(R.string.textview_takephoto),
                        activity.getResources().getString(R.string.textview_gallery),
                        activity.getResources().getString(R.string.textview_browse),
                        activity.getResources().getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (!((BaseActivity) activity).isrequestCheck2) {
                                        ((BaseActivity) activity).requstPermisstion(2);
                                    } else {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtils.getUriForFile(activity, new File(imageDir, imageFile)));
                                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CAMERA);
                                    }
                                } else {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageDir, imageFile)));
                                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                    activity.startActivityForResult(intent, PICK_IMAGE_REQUEST_CAMERA);
                                }
                                break;
                            case 1:
                                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                activity.startActivityForResult(intent1, PICK_IMAGE_REQUEST_LIBRARY);
                                break;
                            case 2:

                                Intent intent3 = new Intent();

                                intent3.setType("image/*");

                                intent3.setAction(Intent.ACTION_GET_CONTENT);

                                activity.startActivityForResult(intent3, PICK_IMAGE_REQUEST_LIBRARY);
                                break;
                            case 3:
                                File file = new File(currentImagePath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                currentImagePath = "";
                                zoomContainer.setVisibility(View.GONE);
                                zoomedImageLayout.setVisibility(View.GONE);
                                imageContainer.setVisibility(View.GONE);
                                addImageLayout.setVisibility(View.VISIBLE);
                                attachedImageView.setImageBitmap(null);
                                attachedImageView2.setImageBitmap(null);
                                break;
                            default:
                                break;
                        }

                    }

                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Applies the pane weights for the new orientation again and recomputes the adapters' row
     * widths from the screen width, then notifies both adapters that exist.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);// 必须要

        int listWidth = 0;
        int categoryWidth = 0;

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            leftPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f));
            rightPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f));
            // The factors are pane shares plus 1 before truncation: 0.44444445 is 4/9, 0.375 is
            // 3/8 and 0.5555556 is 5/9. On a portrait screen 1800 px wide, the menu width is 801
            // and the category item width is 1001 minus dpToPx(115).
            listWidth = (int) (AppUtils.getScreenWidth(activity) * 0.44444445f + 1);
            categoryWidth = (int) (AppUtils.getScreenWidth(activity) * 0.5555556f + 1);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            leftPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5.0f));
            rightPaneLayout
                    .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 3.0f));
            listWidth = (int) (AppUtils.getScreenWidth(activity) * 0.375f + 1);
            categoryWidth = (int) (AppUtils.getScreenWidth(activity) * 0.5555556f + 1);

        }
        if (expensesAdapter != null) {
            expensesAdapter.setMenuWidth(listWidth);
            expensesAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null) {
            categoryAdapter.setItemWidth(categoryWidth - dpToPx(115));
            categoryAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Records a category deletion: it sets sync status 1 and a fresh access date, plus update tag
     * 1 for user categories only (isDefault 0), then writes the row.
     */
    private void markCategoryUpdated(ExpenseCategoryDao category) {
        if (category.getIsDefault() == 0) {
            category.setUpdataTag(1);
        }
        category.setSyncStatus(1);
        category.setAccessDate(AppUtils.dateToString(new Date()));
        app.getDatabaseAccess().updateExpenseCategory(category);
    }

    /**
     * Brings back every category that getDeletedCategories returns by setting its sync status to 0
     * with a fresh access date and writing it. The category footer's tap handler calls this.
     */
    private void resetCategoriesSync() {
        ArrayList<ExpenseCategoryDao> categories = new ArrayList<ExpenseCategoryDao>();
        categories.clear();
        categories.addAll(app.getDatabaseAccess().getDeletedCategories());
        for (ExpenseCategoryDao category : categories) {
            category.setSyncStatus(0);
            category.setAccessDate(AppUtils.dateToString(new Date()));
            app.getDatabaseAccess().updateExpenseCategory(category);
        }
    }

    /**
     * Single click handler for all toolbar and form views, switched on the view id. The add,
     * drawer and search actions are refused with a hint outside view mode (editMode 1).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_expense_add_pad:
                if (editMode != 1) {
                    DialogUtils.showHint(activity,
                            activity.getResources().getString(R.string.hint),
                            activity.getResources().getString(R.string.fragment_expense_hint_pad));
                    return;
                }

                // The new expense stays in memory only, and saveNewExpense inserts it when the
                // user saves. Its fresh id also fixes the image file name through showExpense.
                ExpensesDao expense = new ExpensesDao();
                expense.setExpenseID(app.generateUuid());// 在save按钮的点击事件中才写入数据库
                expense.setExpenseVondernName("");
                expense.setExpenseCategroy("");
                expense.setExpenseTotalAmount("0.00");
                expense.setInCompanys(prefs.getString("currentCompany_DBID", ""));
                expense.setExpenseImage("");
                expense.setWhichClient("");
                expense.setWhichInvoiceID("");
                expense.setExpenseTax("0.00");
                expense.setInvNum("");
                expense.setSyncStatus(0);

                expense.setStatus("Waitbilled");

                expense.setExpenseDescription("");
                expense.setAccessDate(AppUtils.dateToString(new Date()));
                expense.setCreateDate(AppUtils.dateToString(new Date()));
                expense.setUpdataTag(1);
                listContainer.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);
                emptyBackground.setVisibility(View.GONE);
                templateLayout.setVisibility(View.VISIBLE);
                // -1 clears the list highlight, since the template row stands for the new expense.
                expensesAdapter.setSelectedPosition(-1);
                expensesAdapter.notifyDataSetChanged();
                // editMode and the button label are both set before showExpense, which reads them
                // to choose the edit-mode image and client views.
                editMode = 3;
                editButton.setText(getResources().getString(R.string.save).toUpperCase());
                backButton.setVisibility(View.VISIBLE);
                showExpense(expense);

                emptyView.setVisibility(View.VISIBLE);

                addButton.setVisibility(View.GONE);

                addImageLayout.setEnabled(true);
                timeView.setEnabled(true);
                vendorLayout.setEnabled(true);
                totalAmountLayout.setEnabled(true);
                taxLayout.setEnabled(true);
                categoryLayout.setEnabled(true);
                categoryImageButton.setEnabled(true);
                descriptionLayout.setEnabled(true);
                assignClientLayout.setEnabled(true);
                billToLayout.setEnabled(true);
                attachedImageView2.setEnabled(true);
                break;
            case R.id.fragment_expense_attachedimage_relativelayout:
                // Request code 8 is stored on the application before the image source dialog
                // opens.
                app.setRequestCode(8);
                DialogUtils.showImageSourceDialog(activity, "", invoiceImageDir, imageFileName);
                break;
            case R.id.fragment_expense_open_pad:
                if (editMode != 1) {
                    DialogUtils.showHint(activity,
                            activity.getResources().getString(R.string.hint),
                            activity.getResources().getString(R.string.fragment_expense_hint_pad));
                } else {
                    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
                break;
            case R.id.fragment_expense_imagesearch_pad:
                if (editMode != 1) {
                    DialogUtils.showHint(activity,
                            activity.getResources().getString(R.string.hint),
                            activity.getResources().getString(R.string.fragment_expense_hint_pad));
                    return;
                }
                // Search mode turns off row swipes, locks the drawer closed and disables
                // pull-to-refresh. exitSearch and this back tap undo these changes.
                searchMode = true;
                searchBackButton.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                openButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                if (expensesAdapter != null) {
                    expensesAdapter.setSwipeEnabled(false);
                    expensesAdapter.notifyDataSetChanged();
                }
                searchEdit.requestFocus();
                DialogUtils.showKeyboard(searchEdit);
                addButton.setVisibility(View.GONE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                refreshLayout.setEnabled(false);
                break;
            case R.id.fragment_expense_imageback_pad:
                exitSearch();
                refreshLayout.setEnabled(true);
                break;
            case R.id.fragment_expense_back_pad:
                // Cancel: form edits are discarded by showing the stored expense again. A photo
                // taken for an unsaved new expense is deleted. Clearing focus runs each box's
                // focus-loss listener first. Categories added or deleted during the edit are still
                // uploaded, because they were already written to the database.
                templateLayout.setVisibility(View.GONE);
                expensesAdapter.setSelectedPosition(selectedIndex);
                expensesAdapter.notifyDataSetChanged();

                if (editMode == 3) {
                    deleteFile(currentImagePath);
                }
                editMode = 1;
                vendorEdit.clearFocus();
                totalEdit.clearFocus();
                taxEdit.clearFocus();
                categoryEdit.clearFocus();
                descriptionEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, vendorEdit);
                addImageLayout.setEnabled(false);
                timeView.setEnabled(false);
                vendorLayout.setEnabled(false);
                totalAmountLayout.setEnabled(false);
                taxLayout.setEnabled(false);
                categoryLayout.setEnabled(false);
                categoryImageButton.setEnabled(false);
                descriptionLayout.setEnabled(false);
                billToLayout.setEnabled(false);
                billToInvNumberView.setEnabled(false);
                attachedImageView2.setEnabled(true);
                backButton.setVisibility(View.GONE);
                editButton.setText(getResources().getString(R.string.edit).toUpperCase());
                emptyView.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);

                if (displayedExpenses.size() > 0) {
                    listContainer.setVisibility(View.VISIBLE);
                    emptyContainer.setVisibility(View.GONE);
                    emptyBackground.setVisibility(View.GONE);
                    showExpense(displayedExpenses.get(selectedIndex));
                } else {
                    listContainer.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyBackground.setVisibility(View.VISIBLE);
                }

                SyncManager.uploadExpenseCategories(newCategories, app);
                newCategories.clear();

                break;
            case R.id.fragment_expense_edit_pad:
                // The mode is read from the label. EDIT enters edit mode 2 and shows the row again
                // so the edit-mode variants appear; SAVE saves. A blank category blocks saving
                // with a toast.
                if (editButton.getText().toString().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {

                    emptyView.setVisibility(View.VISIBLE);
                    addImageLayout.setEnabled(true);
                    timeView.setEnabled(true);
                    vendorLayout.setEnabled(true);
                    totalAmountLayout.setEnabled(true);
                    taxLayout.setEnabled(true);
                    categoryLayout.setEnabled(true);
                    categoryImageButton.setEnabled(true);
                    descriptionLayout.setEnabled(true);
                    assignClientLayout.setEnabled(true);
                    billToLayout.setEnabled(true);
                    billToInvNumberView.setEnabled(true);
                    attachedImageView2.setEnabled(true);
                    editMode = 2;
                    editButton.setText(getResources().getString(R.string.save).toUpperCase());
                    backButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                    showExpense(displayedExpenses.get(selectedIndex));
                } else {

                    DialogUtils.hideKeyboard(activity, vendorEdit);

                    if ("".equals(categoryEdit.getText().toString().trim())) {
                        DialogUtils.showToast(activity, activity.getResources().getString(R.string.pleaseaddancategoryfirst));
                    } else {
                        SyncManager.uploadExpenseCategories(newCategories, app);
                        newCategories.clear();
                        templateLayout.setVisibility(View.GONE);

                        // editMode 3 means the form holds a new expense; any other mode means an
                        // existing one.
                        if (editMode == 3) {
                            saveNewExpense();
                        } else {
                            updateExpense();
                        }
                        emptyView.setVisibility(View.GONE);

                        vendorEdit.clearFocus();
                        totalEdit.clearFocus();
                        taxEdit.clearFocus();
                        categoryEdit.clearFocus();
                        descriptionEdit.clearFocus();
                        DialogUtils.hideKeyboard(activity, vendorEdit);
                        addImageLayout.setEnabled(false);
                        timeView.setEnabled(false);
                        vendorLayout.setEnabled(false);
                        totalAmountLayout.setEnabled(false);
                        taxLayout.setEnabled(false);
                        categoryLayout.setEnabled(false);
                        categoryImageButton.setEnabled(false);
                        descriptionLayout.setEnabled(false);
                        assignClientLayout.setEnabled(false);
                        billToLayout.setEnabled(false);
                        billToInvNumberView.setEnabled(false);
                        attachedImageView2.setEnabled(true);
                        addButton.setVisibility(View.VISIBLE);
                        editButton.setText(getResources().getString(R.string.edit).toUpperCase());
                        backButton.setVisibility(View.GONE);
                        editMode = 1;

                        // The reload picks up the saved row, and the selectedExpenseId set by the
                        // save makes refreshExpenseList select it again.
                        loadDataIfVisible();
                    }
                }

                break;

            case R.id.fragment_expense_cancel_pad:
                searchEdit.setText("");
                // Clearing the text brings back the full cached list through the watcher, and
                // message 0 reloads from the database.
                handler.sendEmptyMessage(0);

                break;
            // The zoom buttons and images switch between the thumbnail panels and the enlarged
            // image layout.
            case R.id.newexpense_attached_zoom:
            case R.id.fragment_expense_attached_imageview_zoom:
                imageContainer.setVisibility(View.GONE);
                zoomContainer.setVisibility(View.GONE);
                zoomedImageLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.newexpense_attached_zoom1:
            case R.id.fragment_expense_attached_imageview_zoom1:
                imageContainer.setVisibility(View.VISIBLE);
                zoomContainer.setVisibility(View.VISIBLE);
                zoomedImageLayout.setVisibility(View.GONE);
                break;
            case R.id.fragment_expense_attached_imageview1:
                AppLog.logDebug("fragment_expense_attached_imageview12111111:");
                // In edit or new mode (SAVE label), tapping the image opens the options dialog. In
                // view mode it opens the full-screen viewer with the current path and pathindex 1.
                if (editButton.getText().toString().equals(activity.getResources().getString(R.string.save).toUpperCase())) {
                    app.setRequestCode(8);
                    showImageOptionsDialog(activity, "", invoiceImageDir, imageFileName);
                } else {
                    AppLog.logDebug("fragment_expense_attached_imageview12222222:");
                    Intent intent2 = new Intent(activity, AttachmentImageShowActivity.class);
                    intent2.putExtra("AttchmentImagePath", currentImagePath);
                    intent2.putExtra("pathindex", 1);
                    startActivity(intent2);
                    activity.overridePendingTransition(R.anim.base_slide_top_in, R.anim.base_slide_remain_top);
                }
                break;
            case R.id.fragment_expense_time_textview_pad:
                showDatePicker(timeView);
                break;
            // The vendor, total, tax and description rows each hide their label, show and focus
            // their edit box with the cursor at the end of the trimmed text, and open the
            // keyboard. For total and tax, gaining focus then runs their hint logic.
            case R.id.fragment_expense_vendorname_relativelayout_pad:
                vendorView.setVisibility(View.GONE);
                vendorEdit.setVisibility(View.VISIBLE);
                vendorEdit.requestFocus();
                vendorEdit.setSelection(vendorEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(vendorEdit);

                break;
            case R.id.fragment_expense_totalamount_linearlayout_pad:
                totalView.setVisibility(View.GONE);
                totalEdit.setVisibility(View.VISIBLE);
                totalEdit.requestFocus();
                totalEdit.setSelection(totalEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(totalEdit);

                break;
            case R.id.fragment_expense_tax_linearlayout_pad:
                taxView.setVisibility(View.GONE);
                taxEdit.setVisibility(View.VISIBLE);
                taxEdit.requestFocus();
                taxEdit.setSelection(taxEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(taxEdit);

                break;
            // The category image button and the done button both close the category list and call
            // addCategory. Only done copies the text to the label directly; with the image button
            // the focus-loss listener does that.
            case R.id.fragment_expense_category_image_pad:
                categoryDoneButton.setVisibility(View.GONE);
                categoryEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, categoryEdit);
                hideLayout.setVisibility(View.VISIBLE);
                hideLayout2.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
                categoryView.setVisibility(View.VISIBLE);
                categoryEdit.setVisibility(View.GONE);
                backButton.setEnabled(true);
                editButton.setEnabled(true);
                categoryListLayout.setVisibility(View.INVISIBLE);
                addCategory();
                break;
            case R.id.fragment_expense_category_done_pad:
                categoryDoneButton.setVisibility(View.GONE);
                categoryEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, categoryEdit);
                hideLayout.setVisibility(View.VISIBLE);
                hideLayout2.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
                categoryView.setVisibility(View.VISIBLE);
                categoryEdit.setVisibility(View.GONE);
                categoryView.setText(categoryEdit.getText().toString().trim());
                backButton.setEnabled(true);
                editButton.setEnabled(true);
                categoryListLayout.setVisibility(View.INVISIBLE);
                addCategory();
                break;
            // Opening the list disables the back and edit buttons until a category is picked or
            // the list is closed. Setting the text to its trimmed self fires the category watcher,
            // so the list is filtered by whatever is already in the box.
            case R.id.fragment_expense_category_relativelayout_pad:
                categoryListLayout.setVisibility(View.VISIBLE);
                if (categoryAdapter != null) {
                    if (filteredCategories.size() > 0) {
                        categoryList.scrollToPosition(0);
                    }
                    categoryAdapter.setItemWidth(categoryList.getWidth() - dpToPx(105));
                    AppLog.logDebug("newexpense_category_itemlistview:" + categoryList.getWidth());
                    categoryAdapter.notifyDataSetChanged();
                }
                backButton.setEnabled(false);

                editButton.setEnabled(false);
                categoryView.setVisibility(View.GONE);
                categoryEdit.setVisibility(View.VISIBLE);
                categoryEdit.requestFocus();
                categoryEdit.setText(categoryEdit.getText().toString().trim());
                categoryEdit.setSelection(categoryEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(categoryEdit);

                break;

            case R.id.fragment_expense_description_linearlayout_pad:
                AppLog.logDebug("fragment_expense_description_linearlayout_pad111");
                descriptionView.setVisibility(View.GONE);
                descriptionEdit.setVisibility(View.VISIBLE);
                descriptionEdit.requestFocus();
                descriptionEdit.setSelection(descriptionEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(descriptionEdit);

                break;

            case R.id.fragment_expense_assigntoclient_linearlayout_pad:
                // In view mode this area converts the expense to an invoice, behind the click
                // throttle and the paid-access check. In the edit modes it opens a single-choice
                // list of client companies, and choosing one sets currentClientId, so the save
                // stores Unbilled when there is no invoice number.
                if (editButton.getText().toString().equals(activity.getResources().getString(R.string.edit).toUpperCase())) {
                    if (AppUtils.isClickAllowed()) {
                        if (checkPaidFeature(app.getDatabaseAccess().getExpenseCount(), true, 0, new AccessCallback() {

                            @Override
                            public void onAction() {
                                handler.sendEmptyMessage(saveWhat);
                            }
                        })) {
                            convertToInvoice();
                        }

                    }

                } else {
                    if (companyNames != null && companyNames.length > 0) {
                        Dialog dialog = new AlertDialog.Builder(activity).setTitle("")
                                .setSingleChoiceItems(companyNames, selectedClientIndex,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                selectedClientIndex = which;
                                                currentClientId = clientListCopy.get(which).getClientDBID();
                                                assignClientView
                                                        .setText(activity.getResources().getString(R.string.billto)
                                                                + " "
                                                                + companyNames[which]);
                                            }
                                        })
                                .setNegativeButton(activity.getResources().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }

                }

                break;
            case R.id.fragment_expense_billto_invnumber_textview_pad:
                // Unlinks the invoice: after confirmation the status becomes Unbilled and the
                // invoice number and id are cleared in the form state. The stored record changes
                // only when the form is saved.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.areyoudeletenumber))
                        .setPositiveButton(activity.getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        currentStatus = "Unbilled";
                                        currentInvoiceNumber = "";
                                        currentInvoiceId = "";
                                        statusView.setText(currentStatus);
                                        billToInvNumberView.setText(currentInvoiceNumber);
                                        billToLayout.setVisibility(View.GONE);
                                        assignClientLayout.setVisibility(View.VISIBLE);
                                        if (selectedClientIndex != -1) {
                                            if (companyNames.length > 0) {
                                                assignClientView.setText(activity.getResources().getString(R.string.billto)
                                                        + " " + companyNames[selectedClientIndex]);
                                            }
                                        }
                                    }
                                })
                        .setNeutralButton(activity.getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case R.id.fragment_expense_deletelayout:
                // Deletes from the form: after confirmation the image file is removed, and the
                // selected row gets sync status 1 and update tag 1 and is written and uploaded.
                // The row is then dropped from displayedExpenses and a reload follows.
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(activity, R.style.DeleteDialog_titleStyle);
                builder2.setMessage(activity.getResources().getString(R.string.areyoudeleteexpense))
                        .setPositiveButton(activity.getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        deleteFile(currentImagePath);
                                        displayedExpenses.get(selectedIndex).setSyncStatus(1);
                                        displayedExpenses.get(selectedIndex).setAccessDate(AppUtils.dateToString(new Date()));
                                        displayedExpenses.get(selectedIndex).setUpdataTag(1);
                                        dataManager.updateExpense(displayedExpenses.get(selectedIndex));
                                        SyncManager.uploadExpense(displayedExpenses.get(selectedIndex), app);
                                        displayedExpenses.remove(selectedIndex);
                                        expensesAdapter.notifyDataSetChanged();
                                        loadDataIfVisible();
                                    }
                                })
                        .setNeutralButton(activity.getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                Dialog dialog2 = builder2.create();
                dialog2.setCanceledOnTouchOutside(true);
                dialog2.show();
                break;
            default:
                break;
        }

    }

    /**
     * Deletes the file at path if it exists; a null or empty path does nothing.
     */
    private void deleteFile(String path) {
        if (path != null && !path.equals("")) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Attaches a picked or captured image: the URI's path component becomes currentImagePath, the
     * image is decoded into both image views and the enlarged layout opens. For a file URI the
     * path component is the file's path. The path is set before decoding, so it keeps the new
     * value even when decoding fails and the failure is only logged.
     */
    public void setImageFromUri(Uri uri) {
        if (uri != null) {
            try {
                currentImagePath = uri.getPath();
                Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
                attachedImageView.setImageBitmap(bitmap);
                attachedImageView2.setImageBitmap(bitmap);
                zoomContainer.setVisibility(View.GONE);
                zoomedImageLayout.setVisibility(View.VISIBLE);
                addImageLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                AppLog.logDebug("setImagePhoto:" + e.toString());
                e.printStackTrace();
            }
        }

    }

}
