/*
 * Searches the database across invoices, estimates, purchase orders, credit memos, clients, items,
 * expenses and time entries as the user types. Matches are shown in a list grouped by category,
 * and tapping a row opens its detail screen. Each text change runs the queries on the main thread
 * and refills the shared resultGroups list, which the adapter reads. On resume, queryData sets the
 * searching flag and starts a thread that only posts message 1. handleMessage then builds or
 * refreshes the adapter, clears the flag and re-sets the search text, so the watcher reruns the
 * current query against fresh data.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ReportSearchAdapter;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.dao.SearchGroupModel;
import com.drake.brv.layoutmanager.HoverLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

/**
 * Acts as its own click listener for the cancel and clear buttons, and as the Handler.Callback for
 * messages sent to handler.
 */
public class DashboardSearchActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{

    private ConstraintLayout searchLayout;
    private EditText searchEditText;
    private ImageView searchIcon;
    private ImageView deleteButton;
    private TextView searchHint;
    private TextView cancelButton;
    private TextView hintText;
    private RecyclerView recyclerView;
    private ReportSearchAdapter searchAdapter;

    private DashboardSearchActivity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<InvoiceDao> invoiceList = new ArrayList<>();
    private ArrayList<InvoiceDao> invoiceSearchList = new ArrayList<>();
    private ArrayList<ItemsDao> itemList = new ArrayList<>();
    private ArrayList<ItemsDao> itemSearchList = new ArrayList<>();
    private ArrayList<ClientDao> clientList = new ArrayList<>();
    private ArrayList<ClientDao> clientSearchList = new ArrayList<>();

    private HashMap<String, PayHistoryDao> payHistoryMap = new HashMap<>();
    private HashMap<String, ClientDao> clientMap = new HashMap<>();
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. handleMessage therefore runs on the main thread even when searchTask posts from a
     * worker thread.
     */
    private Handler handler = new Handler(this);
    private ArrayList<HashMap<String, ?>> resultRows = new ArrayList<>();
    /**
     * Set by queryData and cleared only in handleMessage case 1. While it is true, queryData
     * returns at once and onTextChanged skips its search, so only one refresh is pending at a
     * time.
     */
    private boolean searching = false;
    boolean isPad = false;
    /**
     * Holds only non-empty category groups, in the fixed order the watcher adds them. This same
     * list object is given to the adapter and is cleared and refilled in place.
     */
    private ArrayList<SearchGroupModel> resultGroups=new ArrayList<>();
    /**
     * These localized group headings are read once in initView, before any search can run.
     */
    private String invoiceLabel = "";
    private String estimateLabel = "";
    private String purchaseOrderLabel = "";
    private String creditMemoLabel = "";
    private String clientLabel = "";
    private String itemLabel = "";
    private String expenseLabel = "";
    private String timeLabel = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);

        app = (MyApplication) getApplication();
        // Hands the handler to the application, so a message 0 posted to it from elsewhere reruns
        // queryData.
        app.setItemHandler(handler);
        app.setCurrentActivity(activity);

        prefs = getSharedPreferences("tinyinvoice", 0);
        prefsEditor =prefs.edit();
        // Phones (isPad unset or false) are locked to portrait, while tablets keep any
        // orientation. isPad is also passed on to the adapter.
        if(!prefs.getBoolean("isPad",false)){
            isPad = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            isPad = true;
        }

        setContentView(R.layout.dashboardsearch_activity);

        AppUtils.setStatusBarColor(activity, getColor(R.color.color_ffEDEDED));
        initView();
    }


    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish. Both the back key and the cancel button close the screen
        // through this method, so both get the transition.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here rather than by the default, so it goes through finish and its
        // transition. Returning false reports the key event as not consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Runs on a fresh thread but does no search work there. It only posts message 1, so the
     * refresh happens on the main thread.
     */
    private Runnable searchTask = new Runnable() {

        @Override
        public void run() {
            AppLog.logDebug("sdada1111");
            Message message = new Message();
            message.what =1;
            handler.sendMessage(message);
        }
    };

    @Override
    public void onResume() {

        super.onResume();
        // Each resume refreshes the results, so changes made in a detail screen show up when the
        // user comes back.
        queryData();
    }
    public void queryData(){
        // Stops a second refresh from starting while one is still pending.
        if (searching)
            return;
        searching = true;
        new Thread(searchTask).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    private void initView() {
        searchLayout = findViewById(R.id.search_layout);
        searchEditText = findViewById(R.id.search_edittext);
        searchIcon = findViewById(R.id.search_imageview);
        deleteButton = findViewById(R.id.search_delete_imageview);
        searchHint = findViewById(R.id.search_hint_textview);
        cancelButton=findViewById(R.id.cancel);
        hintText = findViewById(R.id.hint_text);
        recyclerView=findViewById(R.id.dashborad_listview);
        // The scroll listener below casts this layout manager to LinearLayoutManager.
        recyclerView.setLayoutManager(new HoverLinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        invoiceLabel = activity.getResources().getString(R.string.invoice);
        estimateLabel = activity.getResources().getString(R.string.estimate);
        purchaseOrderLabel = activity.getResources().getString(R.string.purchase_order);
        creditMemoLabel = activity.getResources().getString(R.string.creditmemo);
        clientLabel = activity.getResources().getString(R.string.client);
        itemLabel = activity.getResources().getString(R.string.item);
        expenseLabel = activity.getResources().getString(R.string.expense);
        timeLabel = activity.getResources().getString(R.string.time);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @SuppressLint("DefaultLocale")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Skipped while a refresh is pending. handleMessage re-sets the text after
                // clearing the flag, which calls back here with the current query.
                if(searching)
                    return;

                // Empty text, for example after the clear button, shows the hint and empties the
                // list instead of querying.
                if (TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.GONE);
                    hintText.setVisibility(View.VISIBLE);
                    resultGroups.clear();
                    if (searchAdapter != null) {
                        searchAdapter.setData(resultGroups);
                    }
                } else {
                    hintText.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    // Cleared before any query so that groups from the previous text do not
                    // remain.
                    resultGroups.clear();
                    SearchGroupModel groupModel ;
                    // The type string chooses which document kind searchInvoices returns, and the
                    // same call is repeated below for estimates, purchase orders and credit memos.
                    // A category is added only when it has at least one match. For example, text
                    // that matches two clients and nothing else yields a single client group.
                    ArrayList invoice_list = app.getDatabaseAccess().searchInvoices("Invoice", s);
                    if(invoice_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(invoiceLabel);
                        groupModel.setItemlist(invoice_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("invoice_list:"+invoice_list.size());
                    }

                    ArrayList est_list = app.getDatabaseAccess().searchInvoices("Estimates", s);
                    if(est_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(estimateLabel);
                        groupModel.setItemlist(est_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("est_list:"+est_list.size());
                    }

                    ArrayList po_list = app.getDatabaseAccess().searchInvoices("Purchase Orders", s);
                    if(po_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(purchaseOrderLabel);
                        groupModel.setItemlist(po_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("po_list:"+po_list.size());
                    }

                    ArrayList cm_list = app.getDatabaseAccess().searchInvoices("CreditMemos", s);
                    if(cm_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(creditMemoLabel);
                        groupModel.setItemlist(cm_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("cm_list:"+cm_list.size());
                    }
                    ArrayList clients_list = app.getDatabaseAccess().searchClients(s);
                    if(clients_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(clientLabel);
                        groupModel.setItemlist(clients_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("clients_list:"+clients_list.size());
                    }

                    ArrayList item_list = app.getDatabaseAccess().searchItems(s);
                    if(item_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(itemLabel);
                        groupModel.setItemlist(item_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("item_list:"+item_list.size());
                    }

                    ArrayList expense_list = app.getDatabaseAccess().searchExpenses(s);
                    if(expense_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(expenseLabel);
                        groupModel.setItemlist(expense_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("expense_list:"+expense_list.size());
                    }

                    ArrayList time_list = app.getDatabaseAccess().searchTimes(s);
                    if(time_list.size()>0){
                        groupModel = new SearchGroupModel();
                        groupModel.setName(timeLabel);
                        groupModel.setItemlist(time_list);
                        resultGroups.add(groupModel);
                        AppLog.logDebug("time_list:"+time_list.size());
                    }


                    // Before the first message 1 there is no adapter yet. resultGroups is still
                    // filled, and refreshAdapter hands it over when it creates the adapter.
                    if (searchAdapter != null) {
                        searchAdapter.setData(resultGroups);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set in onScrolled when the last row is reached, and reset once scrolling goes idle.
            private boolean scrolledToEnd;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (scrolledToEnd && newState == RecyclerView.SCROLL_STATE_IDLE) { // 滚动停止并且拉到最底端
                    scrolledToEnd = false; // 重置标志
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount(); // 可视项数量
                int totalItemCount = layoutManager.getItemCount(); // 总项目数
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition(); // 第一个完全可见项的位置

                // The end is reached when the first fully visible position plus the child count
                // equals the item count. For example, 4 children starting at position 6 of 10
                // items gives 6 + 4 = 10. totalItemCount > 0 keeps an empty list from counting as
                // the end.
                if ((visibleItemCount + firstVisibleItemPosition) == totalItemCount && totalItemCount > 0) { // 拖到底端
                    scrolledToEnd = true; // 标记为已拖到底端
                }
            }
        });
    }

    /**
     * Creates the adapter, its row click callbacks and the list binding on the first call only.
     * Later calls just pass resultGroups again.
     */
    private void refreshAdapter() {
        if (searchAdapter == null) {
            searchAdapter = new ReportSearchAdapter(activity, app, prefs, isPad);
            searchAdapter.setOnClickListener(new ReportSearchAdapter.OnClickListener() {
                @Override
                public void onContent_Invoice(InvoiceDao invoiceDao) {
                    // Stores the opened document's type and clears the copy flag before the editor
                    // starts. commit writes synchronously, so both values are saved before the new
                    // screen reads them.
                    prefsEditor.putBoolean("current_invoice_isCopy", false);
                    prefsEditor.putString("invoiceType", invoiceDao.getInvoiceType());
                    prefsEditor.commit();
                    Intent intent = new Intent(activity, EditInvoiceActivity.class);
                    intent.putExtra("INVOICEDAO", invoiceDao);
                    startActivity(intent);

                }

                @Override
                public void onContent_Client(@Nullable ClientDao clientDao) {
                    Intent intent = new Intent(activity, ClientsDetailsActivity.class);
                    intent.putExtra("ClientDao",clientDao);
                    startActivity(intent);
                }

                @Override
                public void onContent_Item(@Nullable ItemsDao itmeDao) {
                    Intent intent = new Intent(activity, ItemsDetailsActivity.class);
                    intent.putExtra("ItmeDao",itmeDao);
                    startActivity(intent);
                }

                @Override
                public void onContent_Expense(@Nullable ExpensesDao expensesDao) {
                    Intent intent = new Intent(activity, ExpenseDetailActivity.class);
                    intent.putExtra("ExpenseDao",expensesDao);
                    startActivity(intent);
                }

                @Override
                public void onContent_Time(@Nullable MyTimeDao timeDao) {
                    Intent intent = new Intent(activity, TimeDetailActivity.class);
                    intent.putExtra("TimeDao",timeDao);
                    startActivity(intent);
                }
            });
            searchAdapter.setRv(recyclerView);
            recyclerView.setAdapter(searchAdapter);
            searchAdapter.setData(resultGroups);
        } else {
            searchAdapter.setData(resultGroups);
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            // Message 0 starts a fresh refresh, subject to the same searching guard.
            case 0:
                queryData();
                break;

            case 1:
                AppLog.logDebug("sdada");
                // The adapter is built here rather than in initView, so the first list binding
                // waits for the first refresh.
                refreshAdapter();
                // Cleared before the setText below; otherwise onTextChanged would still skip the
                // search.
                searching = false;
                EditText editText;
                if(searchEditText.getVisibility() == View.VISIBLE){
                    editText = searchEditText;
                    // Setting the text to itself fires the watcher, which reruns the current query
                    // or the empty branch. setText leaves the cursor at the start, so the next
                    // lines move it to the end.
                    editText.setText(editText.getText().toString());
                    int editableLength = editText.getText().toString().length();//Editable对象的长度
                    editText.setSelection(editableLength);
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                // Hides the keyboard first, then closes with the same transition as Back.
                DialogUtils.hideKeyboard(activity, searchEditText);
                finish();
                break;
            case R.id.search_delete_imageview:
                // Clearing the text fires the watcher's empty branch, which hides this button and
                // empties the list.
                searchEditText.setText("");
                break;
        }
    }
}
