/*
 * Lets the user pick saved items, unbilled time entries and unbilled expenses for an invoice, one
 * tab per kind. Each onResume may start loadDataTask on a worker thread, which reads and sorts the
 * three lists from DatabaseAccess, rebuilds the lookup maps and unfiltered copies, then posts
 * message 1 to the handler. On the main thread, handleMessage creates the chip adapters for the
 * selected entries and the list adapters for the loaded entries. Tapping a row appends it to a
 * selected list shown as wrapping chips, and tapping a chip removes it. Tapping the selected bar
 * turns every selection into ItemsDao entries in app.itemDaos and opens
 * Invoice_ItemsAmountActivity.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.InvoiceAddExpensesAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceAddItemsAdapter;
import com.obrevio.tinyinvoice.adpter.InvoiceAddTimesAdapter;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.view.RecyclerViewNoBugLinearLayoutManager;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.OnItemClickListener;

import app.db.DatabaseAccess;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Implements View.OnClickListener so one onClick switch serves the close, tab, add and
 * selected-bar views. It implements Handler.Callback so the worker thread can hand its results
 * back through the handler.
 */
public class Invoice_AddItemActivity extends BaseActivity implements View.OnClickListener,Handler.Callback {



    private ImageView searchAddImage;
    private RecyclerView haveAddList;
    private Adapter_Item selectedItemAdapter;
    /**
     * The field is reassigned once for each of the three lists in initView, so afterwards it holds
     * the expenses list's manager. Each recycler keeps the instance it was given.
     */
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    private ImageView closeImage;
    private TextView itemsButton;
    private TextView timeButton;
    private TextView expensesButton;
    private TextView lines1;
    private TextView lines2;
    private TextView itemNumber;
    private TextView timeNumber;
    private TextView expenseNumber;
    private LinearLayout itemLayout;
    private ConstraintLayout searchLayout;
    private LinearLayout itemsLayout;
    private EditText searchEditText;
    private TextView searchHintText;
    private ConstraintLayout selectedLayout;
    private TextView itemListTitle;
    private SwipeRecyclerView itemsRecyclerView;
    private InvoiceAddItemsAdapter invoiceItemsAdapter;

    private LinearLayout timeListLayout;
    private ConstraintLayout timeSearchLayout;
    private EditText timeSearchEditText;
    private TextView timeSearchHint;
    private LinearLayout timeLayout;
    private TextView timeListTitle;
    private SwipeRecyclerView timeRecyclerView;
    private InvoiceAddTimesAdapter invoiceTimesAdapter;

    private LinearLayout expenseListLayout;
    private ConstraintLayout  expenseSearchLayout;
    private EditText  expenseSearchEditText;
    private TextView  expenseSearchHint;
    private LinearLayout expensesLayout;
    private TextView expenseListTitle;
    private SwipeRecyclerView expensesRecyclerView;
    private CardView expenseGrouping;
    private Switch expenseSwitch;

    private TextView notDataText;

    private DatabaseAccess database;
    private MyApplication app;

    private RecyclerView addTimeList;

    private Adapter_Time selectedTimeAdapter;

    private RecyclerView addExpenseList;
    private Adapter_Expense selectedExpenseAdapter;

    public SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private Invoice_AddItemActivity activity;

    private InvoiceAddExpensesAdapter invoiceExpensesAdapter;

    /**
     * The Handler is built while the activity is constructed, so it binds to the main looper, and
     * handleMessage runs on the UI thread even when loadDataTask posts from its worker thread.
     */
    private Handler handler = new Handler(this);
    /**
     * Holds the database items sorted by name. refreshItemList copies it into shownItems when no
     * search is active.
     */
    private ArrayList<ItemsDao> allItems = new ArrayList<>();
    /**
     * Backs InvoiceAddItemsAdapter. The item click listener indexes it by row position, so it must
     * match what the adapter currently shows.
     */
    private ArrayList<ItemsDao> shownItems = new ArrayList<>();
    /**
     * The search watcher filters from this copy, so clearing the search box restores the full
     * list.
     */
    private ArrayList<ItemsDao> unfilteredItems = new ArrayList<>();
    /**
     * Backs the Adapter_Item chips by reference. The adapter sees every add and remove made here
     * once it is notified.
     */
    private ArrayList<ItemsDao> selectedItems = new ArrayList<>();
    /**
     * Keyed by item name. When two items share a name, the later one in sorted order replaces the
     * earlier, and the add button finds only that one.
     */
    private HashMap<String,ItemsDao> itemsByName = new HashMap<>();

    private ArrayList<MyTimeDao> allTimes = new ArrayList<>();
    /**
     * Unbilled time entries, newest first after sortTimesByDate. refreshTimeList copies them into
     * shownTimes.
     */
    private ArrayList<MyTimeDao> dbTimes = new ArrayList<>();
    private ArrayList<MyTimeDao> shownTimes = new ArrayList<>();
    /**
     * Index space for the tag positions that the time click and remove handlers read and write.
     */
    private ArrayList<MyTimeDao> unfilteredTimes = new ArrayList<>();
    private ArrayList<MyTimeDao> selectedTimes = new ArrayList<>();
    /**
     * Passed to InvoiceAddTimesAdapter as its group map and cleared on every load.
     */
    private HashMap<String,ArrayList<MyTimeDao>> timesByGroup = new HashMap<>();
    private ArrayList<MyTimeDao> timeCache = new ArrayList<>();

    private ArrayList<ExpensesDao> expenseBuffer = new ArrayList<>();
    private ArrayList<ExpensesDao> allExpenses = new ArrayList<>();
    private ArrayList<ExpensesDao> shownExpenses = new ArrayList<>();
    private ArrayList<ExpensesDao> selectedExpenses = new ArrayList<>();
    private ArrayList<ExpensesDao> unfilteredExpenses = new ArrayList<>();
    /**
     * Passed to InvoiceAddExpensesAdapter as its group map and cleared on every load.
     */
    private HashMap<String,ArrayList<ExpensesDao>> expensesByGroup = new HashMap<>();
    private ArrayList<ExpensesDao> expenseCache = new ArrayList<>();


    /**
     * Set by queryData and cleared only in initView. Within one activity instance, queryData
     * therefore starts a load thread at most once.
     */
    private boolean queryRunning = false;

    private ArrayList<ExpensesDao> expenseGroupBuffer = new ArrayList<>();
    private ArrayList<ItemsDao> itemBuffer = new ArrayList<>();
    private ArrayList<MyTimeDao> timeGroupBuffer = new ArrayList<>();


    private ArrayList<LogsDao> logs = new ArrayList<>();

    /**
     * switchTab takes 0, 1 or 2 and stores 1, 2 or 3 here. onClick and updateEmptyState compare
     * against the stored value.
     */
    private int currentTab = 1; //1为Item,2为时间，3为Expense

    /**
     * All three search watchers share this flag. refreshItemList keeps the filtered shownItems
     * only while it is true.
     */
    private boolean filtering = false;

    /**
     * Measured width of the chip row, set once layout has run. It stays 0 until then, so adapters
     * created earlier start from a width of 0.
     */
    int listWidth = 0;

    int spareCounterA = 0;
    int spareCounterB = 0;
    /**
     * Read from the launching intent, defaulting to 0, and forwarded unchanged to
     * Invoice_ItemsAmountActivity.
     */
    int newOrEditInvoice = 0;
    /**
     * Read from preferences in initView and passed as the first argument of every analytics event
     * here.
     */
    String invoiceType = "";

    /**
     * Runs on the thread that queryData starts. It touches only the data lists and maps, not
     * views, and leaves all UI work to handleMessage.
     */
    private Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            allItems.clear();
            List<ItemsDao> queryItems = database.getItems();
            allItems.addAll(queryItems);
            // Sorting happens before itemsByName is rebuilt. With duplicate names, the entry that
            // comes last in name order wins the map slot.
            sortItemsByName();
            itemsByName.clear();
            for (ItemsDao i: allItems) {
                itemsByName.put(i.getItemName(),i);
            }

            dbTimes.clear();
            List<MyTimeDao> queryTimes = database.getUnbilledTimeMoney();
            dbTimes.addAll(queryTimes);
            sortTimesByDate();
            timesByGroup.clear();
            // Indexes each unbilled time by its ID. The LinkedHashMap keeps this sorted insertion
            // order for the time search watcher, which iterates it.
            for (int i = 0; i < dbTimes.size(); i++) {
                timesById.put(dbTimes.get(i).getTimeID(),dbTimes.get(i));
            }

            allExpenses.clear();
            List<ExpensesDao> queryExpense = database.loadUnbilledExpenses();
            allExpenses.addAll(queryExpense);
            sortExpensesByDate();
            expensesByGroup.clear();
            // Same as for times: expenses are indexed by ID in sorted order for the expense search
            // watcher.
            for (int i = 0; i < allExpenses.size(); i++) {
                expensesById.put(allExpenses.get(i).getExpenseID(),allExpenses.get(i));
            }
            timeCache.clear();
            expenseCache.clear();
            // Refreshes the unfiltered copies after sorting. Tag positions recorded by the click
            // listeners are indexes into these lists.
            unfilteredItems.clear();
            unfilteredItems.addAll(allItems);
            unfilteredTimes.clear();
            unfilteredTimes.addAll(dbTimes);
            unfilteredExpenses.clear();
            unfilteredExpenses.addAll(allExpenses);
            // what = 1 is the code handleMessage treats as "data loaded". The adapters are built
            // there because views may only be touched on the main thread.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };


    public ArrayList<LogsDao> logsList = new ArrayList<>();

    public ArrayList<ItemsDao> groupedItems = new ArrayList<>();

    /**
     * The position argument indexes shownItems. No check is made for repeats, so tapping the same
     * row twice appends the same item twice.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void b(View view, int i) {
            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_ITEM_CHOOSE");
            addItemToSelected( shownItems.get(i));
        }
    };

    LinkedHashMap<String,ExpensesDao> expensesById = new LinkedHashMap<>();
    LinkedHashMap<String,MyTimeDao> timesById = new LinkedHashMap<>();

    /**
     * Acts only on entries not yet checked, so one time entry can be selected once. It stays
     * blocked until its chip is removed and the flag cleared.
     */
    private OnItemClickListener timeClickListener = new OnItemClickListener() {
        @Override
        public void b(View view, int i) {
            if (!shownTimes.get(i).getIschecked()){
                shownTimes.get(i).setIschecked(true);
                if (timesById.containsKey(shownTimes.get(i).getTimeID())){
                    timesById.get(shownTimes.get(i).getTimeID()).setIschecked(true);
                }
                if (invoiceTimesAdapter != null) {
                    invoiceTimesAdapter.notifyDataSetChanged();
                }
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_TIME_CHOOSE");
                // The tag position records where the entry sat in the unfiltered list. The remove
                // handler uses it to clear the check mark by index.
                int positionInList = unfilteredTimes.indexOf(shownTimes.get(i));
                shownTimes.get(i).setTagPosition( positionInList);
                addTimeToSelected(shownTimes.get(i));
            }
        }
    };

    private OnItemClickListener expenseClickListener = new OnItemClickListener() {
        @Override
        public void b(View view, int i) {
            if (!shownExpenses.get(i).getIschecked()){
                // The index is taken before any flag changes. For example, an expense third in
                // unfilteredExpenses gets tag 2, and its chip's remove handler later reads
                // unfilteredExpenses.get(2) to uncheck it.
                int positionInList = unfilteredExpenses.indexOf(shownExpenses.get(i));
                shownExpenses.get(i).setIschecked(true);
                // Sets the checked flag on the map entry for the same ID as well. The search
                // watcher rebuilds shownExpenses from expensesById, so a filtered view still shows
                // the check.
                if (expensesById.containsKey(shownExpenses.get(i).getExpenseID())){
                    expensesById.get(shownExpenses.get(i).getExpenseID()).setIschecked(true);
                }
                if (invoiceExpensesAdapter != null) {
                    invoiceExpensesAdapter.notifyDataSetChanged();
                }
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_EXPENSE_CHOOSE");
                shownExpenses.get(i).setTagPosition( positionInList);
                addExpenseToSelected(shownExpenses.get(i));
            }
        }
    };

    /**
     * Chip adapter for selected items. It keeps the activity's list by reference and renders each
     * entry's name in an item_haveadd_additem row.
     */
    public static class Adapter_Item extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private ArrayList<ItemsDao> items = new ArrayList<>();
        private Context context;
        private SharedPreferences preferences;
        private int maxWidth = 0;


        public ViewHolderClickListener clickListener;

        /**
         * The items list is shared, not copied, so later mutations by the activity appear after a
         * notify call.
         */
        public Adapter_Item(Context context,SharedPreferences preferences,ArrayList<ItemsDao> items,int width) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.preferences = preferences;
            // Caps a chip's text at half the row width minus 10 dp. For example, with width 1000
            // and dpToPx returning 30, maxWidth is 470. With width 0 the cap is negative until
            // updateMaxWidth runs.
            maxWidth = (int)(width*0.5) - AppUtils.dpToPx(context,10);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout layout;
            public TextView nameText;
            public ImageView deleteImage;

            public ViewHolder(View view) {
                super(view);
                layout = view.findViewById(R.id.item_layout);
                nameText = view.findViewById(R.id.item_add_name);
                deleteImage = view.findViewById(R.id.item_add_delete);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            String name = "";

            // A negative position falls back to the first element when the list has one.
            if (position < 0 && items.size() > 0){
                name = items.get(0).getItemName();
            } else {
                name = items.get(position).getItemName();
            }

            // A null name skips binding entirely, so a recycled holder keeps its previous text and
            // click listener.
            if (name != null) {
                viewHolder.nameText.setText(name);
                // Passes the holder rather than the bound position. The removal code reads
                // getAdapterPosition at click time, which stays correct after earlier chips have
                // been removed.
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null){
                            clickListener.onHolderClick(holder);
                        }
                    }
                });
                viewHolder.nameText.setMaxWidth(maxWidth);
            }
        }

        /**
         * Called from the post runnable once the row is measured. It changes only the cap used by
         * later binds, so callers must notify the adapter for visible chips to change.
         */
        public void updateMaxWidth(int width){
            maxWidth = (int)(width*0.5) - AppUtils.dpToPx(context,10);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(inflater.inflate(R.layout.item_haveadd_additem,
                    parent, false));
            return viewHolder;
        }

        public void setOnClickListener(ViewHolderClickListener listener) {
            clickListener = listener;
        }

    }

    /**
     * Same chip pattern as Adapter_Item, but each chip shows a time entry's description.
     */
    public static class Adapter_Time extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private ArrayList<MyTimeDao> times = new ArrayList<>();
        private Context context;
        private SharedPreferences preferences;
        private int maxWidth = 0;

        public ViewHolderClickListener clickListener;

        public Adapter_Time(Context context, SharedPreferences preferences, ArrayList<MyTimeDao> times,int width) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.times = times;
            this.preferences = preferences;
            maxWidth = (int)(width*0.5) - AppUtils.dpToPx(context,10);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout layout;
            public TextView nameText;
            public ImageView deleteImage;

            public ViewHolder(View view) {
                super(view);
                layout = view.findViewById(R.id.item_layout);
                nameText = view.findViewById(R.id.item_add_name);
                deleteImage = view.findViewById(R.id.item_add_delete);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            String name = "";
                if (position < 0 && times.size() > 0){
                    name = times.get(0).getTimeDescription();
                } else {
                    name = times.get(position).getTimeDescription();
                }
            if (name != null) {
                viewHolder.nameText.setText(name);
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null){
                            clickListener.onHolderClick(holder);
                        }
                    }
                });
                viewHolder.nameText.setMaxWidth(maxWidth);
            }
        }

        public void updateMaxWidth(int width){
            maxWidth = (int)(width*0.5) - AppUtils.dpToPx(context,10);
        }

        @Override
        public int getItemCount() {
            return times == null ? 0 : times.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(inflater.inflate(R.layout.item_haveadd_additem,
                    parent, false));
            return viewHolder;
        }

        public void setOnClickListener(ViewHolderClickListener listener) {
            clickListener = listener;
        }

    }

    /**
     * Same chip pattern again, but each chip shows an expense's category, so two expenses of one
     * category produce two chips with the same text.
     */
    public static class Adapter_Expense extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private ArrayList<ExpensesDao> expenses = new ArrayList<>();
        private Context context;
        private SharedPreferences preferences;

        public ViewHolderClickListener clickListener;
        private int maxWidth = 0;

        public Adapter_Expense(Context context, SharedPreferences preferences, ArrayList<ExpensesDao> expenses, int width) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.expenses = expenses;
            this.preferences = preferences;
            maxWidth = (int)(width*0.5) - AppUtils.dpToPx(context,10);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout layout;
            public TextView nameText;
            public ImageView deleteImage;

            public ViewHolder(View view) {
                super(view);
                layout = view.findViewById(R.id.item_layout);
                nameText = view.findViewById(R.id.item_add_name);
                deleteImage = view.findViewById(R.id.item_add_delete);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            String name = "";

            if (position < 0 && expenses.size() > 0){
                name = expenses.get(0).getExpenseCategroy();
            } else {
                name = expenses.get(position).getExpenseCategroy();
            }

            if (name != null) {
                viewHolder.nameText.setText(name);
                viewHolder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null){
                            clickListener.onHolderClick(holder);
                        }
                    }
                });
                viewHolder.nameText.setMaxWidth(maxWidth);
            }
        }

        public void updateMaxWidth(int width){
            maxWidth = (int)(width*0.5) - AppUtils.dpToPx(context,10);
        }

        @Override
        public int getItemCount() {
            return expenses == null ? 0 : expenses.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(inflater.inflate(R.layout.item_haveadd_additem,
                    parent, false));
            return viewHolder;
        }

        public void setOnClickListener(ViewHolderClickListener listener) {
            clickListener = listener;
        }

    }

    /**
     * Lets the activity receive chip taps with the holder. The handler looks up the chip's current
     * adapter position itself.
     */
    public interface ViewHolderClickListener {
        void onHolderClick(RecyclerView.ViewHolder holder);
    }


    /**
     * The transition is applied before super.onCreate. The content view must be set before
     * initView because initView looks up every view by ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        AppLog.logDebug("additemonCreate");
        // Registers this activity in both MyApplication collections.
        MyApplication.activityStack.add(this);
        MyApplication.secondaryActivities.add(this);
        activity = this;
        app = (MyApplication) getApplication();
        database = app.getDatabaseAccess();
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        editor = preferences.edit();
        selectedItems.clear();
        filtering = false;
        if (getIntent() != null){
            newOrEditInvoice = getIntent().getIntExtra("new_or_edit_invoice" , 0);
        }

        // Locks portrait orientation unless the isPad preference is true.
        if (!preferences.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_invoice_additem);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        initView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is passed straight to the default handling.
        event.getAction();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so the close transition pairs with the one applied in
        // onCreate.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls queryData on every resume, but the queryRunning flag decides whether a load thread
        // actually starts.
        queryData();
    }


    /**
     * Binds every view, configures the three SwipeRecyclerViews and the three flexbox chip rows,
     * and installs the search watchers. It ends by selecting the items tab.
     */
    private void initView(){
        invoiceType = preferences.getString("invoiceType","");
        closeImage = findViewById(R.id.add_item_close);
        itemsButton = findViewById(R.id.items_btn);
        timeButton = findViewById(R.id.time_btn);
        expensesButton = findViewById(R.id.expenses_btn);
        lines1 =findViewById(R.id.lines_1);
        lines2 =findViewById(R.id.lines_2);
        itemNumber = findViewById(R.id.item_number);
        timeNumber = findViewById(R.id.time_number);
        expenseNumber = findViewById(R.id.expense_number);
        itemLayout = findViewById(R.id.item_layout);
        itemsLayout = findViewById(R.id.items_layout);
        searchLayout = findViewById(R.id.search_layout);
        searchEditText = findViewById(R.id.search_edittext);

        searchAddImage = findViewById(R.id.search_add_imageview);
        searchHintText = findViewById(R.id.search_hint_textview);
        selectedLayout = findViewById(R.id.selected_layout);
        itemListTitle = findViewById(R.id.item_list_title);
        itemsRecyclerView = findViewById(R.id.items_recyclerview);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        itemsRecyclerView.setLayoutManager(layoutManager);
        itemsRecyclerView.setOnItemClickListener(itemClickListener);
        itemsRecyclerView.setLongPressDragEnabled(false); // 关闭长按拖拽。
        itemsRecyclerView.setItemViewSwipeEnabled(false); // 关闭滑动删除。

        // Grows the items list in steps of 15 when the user reaches the end and scrolling stops.
        itemsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private boolean atBottom;

            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                if (atBottom && newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Raises InvoiceAddItemsAdapter's maxCount by 15 and redraws. This requires
                    // invoiceItemsAdapter to exist, which happens once the first load message is
                    // handled.
                    invoiceItemsAdapter.maxCount = invoiceItemsAdapter.maxCount + 15;
                    invoiceItemsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutmanager = recyclerView.getLayoutManager();
                int countChild = layoutmanager.getChildCount();
                int totalItemCount = layoutmanager.getItemCount();
                int firstItems = ((LinearLayoutManager) layoutmanager).findFirstCompletelyVisibleItemPosition();
                // Treats the list as at the bottom when the first fully visible position plus the
                // child count equals the total. For example, first 10, 5 children and total 15
                // sets atBottom. An empty list never sets it.
                if ((firstItems + countChild) == totalItemCount){
                    if(totalItemCount > 0){
                        atBottom = true;
                    }
                }
            }
        });



        timeListLayout = findViewById(R.id.time_list_layout);
        timeSearchEditText = findViewById(R.id.time_search_edittext);
        timeSearchLayout = findViewById(R.id.time_search_layout);
        timeSearchHint = findViewById(R.id.time_search_hint_textview);
        timeLayout = findViewById(R.id.time_layout);
        timeListTitle = findViewById(R.id.time_list_title);
        timeRecyclerView = findViewById(R.id.time_recyclerview);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        timeRecyclerView.setLayoutManager(layoutManager);
        timeRecyclerView.setOnItemClickListener(timeClickListener);
        timeRecyclerView.setLongPressDragEnabled(false); // 关闭长按拖拽。
        timeRecyclerView.setItemViewSwipeEnabled(false); // 关闭滑动删除。

        expenseListLayout = findViewById(R.id.expense_list_layout);
        expenseSearchEditText = findViewById(R.id.expense_search_edittext);
        expenseSearchLayout = findViewById(R.id.expense_search_layout);
        expenseSearchHint = findViewById(R.id.expense_search_hint_textview);
        expensesLayout = findViewById(R.id.expenses_layout);
        expenseListTitle = findViewById(R.id.expense_list_title);
        expensesRecyclerView = findViewById(R.id.expenses_recyclerview);
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        expensesRecyclerView.setLayoutManager(layoutManager);
        expensesRecyclerView.setOnItemClickListener(expenseClickListener);
        expensesRecyclerView.setLongPressDragEnabled(false); // 关闭长按拖拽。
        expensesRecyclerView.setItemViewSwipeEnabled(false); // 关闭滑动删除。
        expenseGrouping = findViewById(R.id.expense_grouping);
        expenseSwitch = findViewById(R.id.expense_switch);

        notDataText = findViewById(R.id.not_data);

        haveAddList = (RecyclerView) findViewById(R.id.additem_haveadd_list);
        // The chip row lays children out in a wrapping row, so chips flow onto new lines.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(0);
        flexboxLayoutManager.setAlignItems(2);
        haveAddList.setLayoutManager(flexboxLayoutManager);
        // The post runs after the first layout pass, so getMeasuredWidth is real here. Adapters
        // built before it run are updated, and adapters built later read listWidth.
        haveAddList.post(new Runnable() {
            @Override
            public void run() {
                int itemMaxWidth = haveAddList.getMeasuredWidth();
                if (selectedItemAdapter != null){
                    selectedItemAdapter.updateMaxWidth(itemMaxWidth);
                }
                if (selectedExpenseAdapter != null){
                    selectedExpenseAdapter.updateMaxWidth(itemMaxWidth);
                }
                if (selectedTimeAdapter != null){
                    selectedTimeAdapter.updateMaxWidth(itemMaxWidth);
                }
                listWidth = itemMaxWidth;
            }
        });

        addTimeList = (RecyclerView) findViewById(R.id.addtime_list);
        FlexboxLayoutManager timeLayoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(0);
        flexboxLayoutManager.setAlignItems(2);
        addTimeList.setLayoutManager(timeLayoutManager);

        addExpenseList = (RecyclerView) findViewById(R.id.addexpense_list);
        FlexboxLayoutManager expenseLayoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        expenseLayoutManager.setJustifyContent(0);
        expenseLayoutManager.setAlignItems(2);
        addExpenseList.setLayoutManager(expenseLayoutManager);


        closeImage.setOnClickListener(activity);
        selectedLayout.setOnClickListener(activity);
        searchAddImage.setOnClickListener(activity);
        // Filters items by case-insensitive substring on the name. An empty query restores
        // unfilteredItems and hides the add button. A non-empty query shows the add button so the
        // typed text can become a new item.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)){
                    searchHintText.setVisibility(View.VISIBLE);
                    itemListTitle.setText(activity.getString(R.string.item_list));
                    shownItems.clear();
                    shownItems.addAll(unfilteredItems);
                    searchAddImage.setVisibility(View.GONE);
                    filtering = false;
                    if (invoiceItemsAdapter != null){
                        invoiceItemsAdapter.notifyDataSetChanged();
                    }
                } else {
                    searchHintText.setVisibility(View.GONE);
                    searchAddImage.setVisibility(View.VISIBLE);
                    shownItems.clear();
                    for (int i3 = 0; i3 < unfilteredItems.size(); i3++) {
                        // Skips null items and null names, so such entries never match a non-empty
                        // query.
                        if(unfilteredItems.get(i3) != null &&unfilteredItems.get(i3).getItemName() != null && unfilteredItems.get(i3).getItemName().toLowerCase().contains(charSequence.toString().toLowerCase())){
                            shownItems.add(unfilteredItems.get(i3));
                        }
                    }

                    if (invoiceItemsAdapter != null){
                        invoiceItemsAdapter.notifyDataSetChanged();
                    }

                    filtering = true;
                    itemListTitle.setText(activity.getString(R.string.client_search_text,charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Rebuilds shownTimes from timesById in its insertion order, newest first, matching
        // case-insensitive substrings of the description.
        timeSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)){
                    timeSearchHint.setVisibility(View.VISIBLE);
                    timeListTitle.setText(activity.getString(R.string.time_list));
                    shownTimes.clear();
                    for (Map.Entry<String, MyTimeDao> timeDao: timesById.entrySet()) {
                        shownTimes.add(timeDao.getValue());
                    }
                    filtering = false;
                    if (invoiceTimesAdapter != null){
                        invoiceTimesAdapter.notifyDataSetChanged();
                    }
                } else {
                    timeSearchHint.setVisibility(View.GONE);
                    shownTimes.clear();
                    for (Map.Entry<String, MyTimeDao> timeDao: timesById.entrySet()) {
                        if (timeDao.getValue() != null && timeDao.getValue().getTimeDescription() != null && timeDao.getValue().getTimeDescription().toLowerCase().contains(charSequence.toString().toLowerCase())){
                            shownTimes.add(timeDao.getValue());
                        }
                    }

                    if (invoiceTimesAdapter != null){
                        invoiceTimesAdapter.notifyDataSetChanged();
                    }

                    filtering = true;
                    timeListTitle.setText(activity.getString(R.string.client_search_text,charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Same as the time watcher, but matches expense categories from expensesById.
        expenseSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)){
                    expenseSearchHint.setVisibility(View.VISIBLE);
                    expenseListTitle.setText(activity.getString(R.string.expense_list));
                    shownExpenses.clear();
                    for (Map.Entry<String, ExpensesDao> expenseDao: expensesById.entrySet()) {
                        shownExpenses.add(expenseDao.getValue());
                    }
                    filtering = false;
                    if (invoiceExpensesAdapter != null){
                        invoiceExpensesAdapter.notifyDataSetChanged();
                    }
                } else {
                    expenseSearchHint.setVisibility(View.GONE);
                    shownExpenses.clear();
                    for (Map.Entry<String, ExpensesDao> expenseDao: expensesById.entrySet()) {
                        if (expenseDao.getValue() != null && expenseDao.getValue().getExpenseCategroy() != null && expenseDao.getValue().getExpenseCategroy().toLowerCase().contains(charSequence.toString().toLowerCase())){
                            shownExpenses.add(expenseDao.getValue());
                        }
                    }

                    if (invoiceExpensesAdapter != null){
                        invoiceExpensesAdapter.notifyDataSetChanged();
                    }

                    filtering = true;
                    expenseListTitle.setText(activity.getString(R.string.client_search_text,charSequence.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        itemsButton.setOnClickListener(activity);
        timeButton.setOnClickListener(activity);
        expensesButton.setOnClickListener(activity);

        // Cleared here so the queryData call in the following onResume can start the first load.
        queryRunning = false;
        // 默认进入到item页面
        switchTab(0);

    }

    /**
     * The first call creates the chip adapter and its remove handler. Later calls, made after each
     * reload, only redraw the existing chips.
     */
    private void initItemAdapter(){
        if (selectedItemAdapter == null) {

            selectedItemAdapter = new Adapter_Item(activity, preferences, selectedItems,listWidth);
            haveAddList.setAdapter(selectedItemAdapter);
            selectedItemAdapter.setOnClickListener(new ViewHolderClickListener() {
                @Override
                public void onHolderClick(RecyclerView.ViewHolder holder) {
                    int deletePosition = holder.getAdapterPosition();
                    // getAdapterPosition returns -1 for a holder without a current position. The
                    // guard skips such taps, and also skips them when the list is already empty.
                    if (deletePosition >= 0 && selectedItems.size() > 0) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_ITEM_REMOVE");
                        // Notifies before removing so the removal animation targets the tapped
                        // chip. The badge counts are then refreshed from the shortened list.
                        selectedItemAdapter.notifyItemRemoved(deletePosition);
                        selectedItems.remove(deletePosition);
                        updateSelectedCounts();


                    }
                }
            });
        } else {
            selectedItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the time chip adapter once. Its remove handler clears the checked state so the row
     * can be selected again.
     */
    private void initTimeAdapter(){
        if (selectedTimeAdapter == null) {
            selectedTimeAdapter = new Adapter_Time(activity, preferences, selectedTimes,listWidth);
            addTimeList.setAdapter(selectedTimeAdapter);
            selectedTimeAdapter.setOnClickListener(new ViewHolderClickListener() {
                @Override
                public void onHolderClick(RecyclerView.ViewHolder holder) {
                    int deletePosition = holder.getAdapterPosition();
                    if (deletePosition >= 0 && selectedTimes.size() > 0) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_TIME_REMOVE");
                        // Reads the index saved by the time click listener, an index into
                        // unfilteredTimes taken when the chip was added.
                        int positionInrecycler = selectedTimes.get(deletePosition).getTagPosition();
                        if (timesById.containsKey(selectedTimes.get(deletePosition).getTimeID())) {
                            timesById.get(selectedTimes.get(deletePosition).getTimeID()).setIschecked(false);
                        }
                        // Unchecks by tag position only while shownTimes has entries. The checked
                        // flag on the timesById entry is cleared regardless.
                        if (shownTimes.size() > 0) {
                            unfilteredTimes.get(positionInrecycler).setIschecked(false);
                            unfilteredTimes.get(positionInrecycler).setTagPosition( 0);
                            if (invoiceTimesAdapter != null) {
                                invoiceTimesAdapter.notifyDataSetChanged();
                            }
                        }
                        selectedTimeAdapter.notifyItemRemoved(deletePosition);
                        selectedTimes.remove(deletePosition);
                        updateSelectedCounts();


                    }
                }
            });
        } else {
            selectedTimeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the expense chip adapter once. Its remove handler mirrors the time one but unchecks
     * by tag position after the chip is removed.
     */
    private void initExpenseAdapter(){
        if (selectedExpenseAdapter == null) {
            selectedExpenseAdapter = new Adapter_Expense(activity, preferences, selectedExpenses,listWidth);
            addExpenseList.setAdapter(selectedExpenseAdapter);
            selectedExpenseAdapter.setOnClickListener(new ViewHolderClickListener() {
                @Override
                public void onHolderClick(RecyclerView.ViewHolder holder) {
                    int deletePosition = holder.getAdapterPosition();
                    if (deletePosition >= 0 && selectedExpenses.size() > 0) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_EXPENSE_REMOVE");
                        int positionInrecycler = selectedExpenses.get(deletePosition).getTagPosition();

                        if (expensesById.containsKey(selectedExpenses.get(deletePosition).getExpenseID())) {
                            expensesById.get(selectedExpenses.get(deletePosition).getExpenseID()).setIschecked(false);
                        }

                        selectedExpenseAdapter.notifyItemRemoved(deletePosition);
                        selectedExpenses.remove(deletePosition);
                        updateSelectedCounts();
                        // Uses the tag position read before removal, so the index comes from the
                        // removed expense even though selectedExpenses is already shorter.
                        unfilteredExpenses.get(positionInrecycler).setIschecked(false);
                        unfilteredExpenses.get(positionInrecycler).setTagPosition( 0);
                        if (shownExpenses.size() > 0 && invoiceExpensesAdapter != null) {
                            invoiceExpensesAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            selectedExpenseAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Greys all three tab buttons and hides all three content layouts, then restyles one. For
     * example, tab 1 whitens the time button, hides both separators, stores currentTab 2 and shows
     * only the time chip row.
     */
    private void switchTab(int tab){
        itemsButton.setBackground(null);
        itemsButton.setTextColor(activity.getColor(R.color.color_ffb8b8b8));
        lines1.setVisibility(View.VISIBLE);
        timeButton.setBackground(null);
        timeButton.setTextColor(activity.getColor(R.color.color_ffb8b8b8));
        lines2.setVisibility(View.VISIBLE);
        expensesButton.setBackground(null);
        expensesButton.setTextColor(activity.getColor(R.color.color_ffb8b8b8));
        itemsLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        expensesLayout.setVisibility(View.GONE);
        switch (tab){
            case 0:{
                haveAddList.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.VISIBLE);
                addTimeList.setVisibility(View.GONE);
                addExpenseList.setVisibility(View.GONE);
                timeListLayout.setVisibility(View.GONE);
                expenseListLayout.setVisibility(View.GONE);
                currentTab = 1;
                // Only the items tab hides lines1 alone. The time tab hides both separators and
                // the expense tab hides lines2.
                itemsButton.setBackground(activity.getDrawable(R.drawable.solid_222222_14));
                itemsButton.setTextColor(activity.getColor(R.color.white));
                lines1.setVisibility(View.INVISIBLE);
                itemsLayout.setVisibility(View.VISIBLE);
            }
            break;
            case 1:{
                timeListLayout.setVisibility(View.VISIBLE);
                haveAddList.setVisibility(View.GONE);
                addTimeList.setVisibility(View.VISIBLE);
                addExpenseList.setVisibility(View.GONE);
                expenseListLayout.setVisibility(View.GONE);
                itemLayout.setVisibility(View.GONE);
                currentTab = 2;
                timeButton.setBackground(activity.getDrawable(R.drawable.solid_222222_14));
                timeButton.setTextColor(activity.getColor(R.color.white));
                lines1.setVisibility(View.INVISIBLE);
                lines2.setVisibility(View.INVISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
            }
            break;
            case 2:{
                expenseListLayout.setVisibility(View.VISIBLE);
                haveAddList.setVisibility(View.GONE);
                addTimeList.setVisibility(View.GONE);
                addExpenseList.setVisibility(View.VISIBLE);
                itemLayout.setVisibility(View.GONE);
                timeListLayout.setVisibility(View.GONE);
                currentTab = 3;
                expensesButton.setBackground(activity.getDrawable(R.drawable.solid_222222_14));
                expensesButton.setTextColor(activity.getColor(R.color.white));
                lines2.setVisibility(View.INVISIBLE);
                expensesLayout.setVisibility(View.VISIBLE);
            }
            break;

            default:
                break;
        }

    }

    /**
     * Starts at most one background load while queryRunning is true. The flag is set before the
     * thread starts, so a second call cannot slip in.
     */
    private void queryData() {
        if (!queryRunning) {
            queryRunning = true;
            new Thread(loadDataTask).start();
        }
    }


    /**
     * Appends one type-2 ItemsDao per selected time, in selection order, to app.itemDaos. The time
     * ID is the item ID and the hourly rate is the item rate. Hours and minutes go through
     * Integer.valueOf, so they must be integer text.
     */
    private void buildItemsFromTimes(){
        for (int i = 0; i < selectedTimes.size(); i++) {
            ItemsDao itemsDao = new ItemsDao();
            itemsDao.setItemsDBID(selectedTimes.get(i).getTimeID());
            itemsDao.setItemName(selectedTimes.get(i).getTimeDescription());
            itemsDao.setItemRate(selectedTimes.get(i).getTimeHourRate());
            itemsDao.setLogHours(Integer.valueOf(selectedTimes.get(i).getTimeHours()));
            itemsDao.setLogMinutes(Integer.valueOf(selectedTimes.get(i).getTimeMinutes()));
            itemsDao.setTimeCreateTime(selectedTimes.get(i).getCreateDate());
            itemsDao.setIsItemType(2);
            app.itemDaos.add(itemsDao);
        }
    }

    /**
     * Converts selected expenses to type-1 ItemsDao entries, merging by category when the grouping
     * switch is on. Image paths are recorded in app.settingsMap by expense ID. The items reach
     * app.itemDaos in HashMap order, not selection order.
     */
    private void buildItemsFromExpenses(){
        groupedItems.clear();
        HashMap<String,ItemsDao> itemsMap = new HashMap<>();
        ArrayList<String> expenseImageList =new ArrayList<>();
        app.settingsMap.clear();
        for (int index = 0; index < selectedExpenses.size(); index++) {
            if (selectedExpenses.get(index).getExpenseImage() != null && !selectedExpenses.get(index).getExpenseImage().isEmpty()){
                expenseImageList.add(selectedExpenses.get(index).getExpenseImage());
                app.settingsMap.put(selectedExpenses.get(index).getExpenseID(),selectedExpenses.get(index).getExpenseImage());
            }
            // A category seen before either merges into its first item or, with grouping off, gets
            // its own item. With grouping off, the key is category plus "_" plus the loop index,
            // so it cannot collide with the first item's key.
            if (itemsMap.containsKey(selectedExpenses.get(index).getExpenseCategroy())){
                if (expenseSwitch.isChecked()){
                    ItemsDao isexistItem = itemsMap.get(selectedExpenses.get(index).getExpenseCategroy());
                    // Merged names keep only the newest separator as "&". For example, vendors X,
                    // Y and Z in one category give "X&Y" and then "X,Y&Z".
                    isexistItem.setItemName(isexistItem.getItemName().replace("&",",") + "&"+ selectedExpenses.get(index).getExpenseVondernName());
                    // Sums rates as doubles and reformats them. For example, 10 and 5 give
                    // formatAmount(15.0). Both strings must parse as numbers or parseDouble
                    // throws.
                    isexistItem.setItemRate(AppUtils.formatAmount(Double.parseDouble(isexistItem.getItemRate()) + Double.parseDouble(selectedExpenses.get(index).getExpenseTotalAmount())));
                    // Accumulates IDs with a trailing comma, for example "idA," then "idA,idB,".
                    // Every new item starts with its own trailing comma in the same form.
                    isexistItem.setItemsDBID(isexistItem.getItemsDBID() + selectedExpenses.get(index).getExpenseID() + ",");
                    groupedItems.add(isexistItem);
                } else {
                    ItemsDao itemsDao = new ItemsDao();
                    itemsDao.setItemsDBID(selectedExpenses.get(index).getExpenseID() + ",");
                    itemsDao.setItemName(selectedExpenses.get(index).getExpenseVondernName());
                    itemsDao.setItemRate(selectedExpenses.get(index).getExpenseTotalAmount());
                    itemsDao.setExpenseGroup(selectedExpenses.get(index).getExpenseCategroy());
                    itemsDao.setIsItemType(1);
                    itemsMap.put(selectedExpenses.get(index).getExpenseCategroy()+"_"+index,itemsDao);
                }
            } else {
                ItemsDao itemsDao = new ItemsDao();
                itemsDao.setItemsDBID(selectedExpenses.get(index).getExpenseID() + ",");
                itemsDao.setItemName(selectedExpenses.get(index).getExpenseVondernName());
                itemsDao.setItemRate(selectedExpenses.get(index).getExpenseTotalAmount());
                itemsDao.setExpenseGroup(selectedExpenses.get(index).getExpenseCategroy());
                itemsDao.setIsItemType(1);
                itemsMap.put(selectedExpenses.get(index).getExpenseCategroy(),itemsDao);
                groupedItems.add(itemsDao);
            }
        }
        // Only itemsMap values are copied to app.itemDaos. Merged groups appear once here even
        // though groupedItems holds one reference per merge.
        for(Map.Entry<String, ItemsDao> entry : itemsMap.entrySet()) {
            app.itemDaos.add(entry.getValue());
        }

    }

    /**
     * Does nothing until the first load message has created the chip adapter. After appending, it
     * scrolls so the newest chip is visible.
     */
    private void addTimeToSelected(MyTimeDao time) {
        if (selectedTimeAdapter != null) {
            selectedTimes.add(time);
            selectedTimeAdapter.notifyDataSetChanged();
            addTimeList.scrollToPosition(selectedTimeAdapter.getItemCount()-1);
            updateSelectedCounts();

        }
    }

    private void addExpenseToSelected(ExpensesDao expense) {
        if (selectedExpenseAdapter != null) {
            selectedExpenses.add(expense);
            selectedExpenseAdapter.notifyDataSetChanged();
            addExpenseList.scrollToPosition(selectedExpenseAdapter.getItemCount()-1);
            updateSelectedCounts();
            // The grouping switch card appears once two or more expenses are selected, because
            // merging needs at least two.
            if (selectedExpenses.size() >= 2){
                expenseGrouping.setVisibility(View.VISIBLE);
            } else {
                expenseGrouping.setVisibility(View.GONE);
            }
        }
    }

    private void addItemToSelected(ItemsDao item) {
        if (selectedItemAdapter != null) {
            selectedItems.add(item);
            selectedItemAdapter.notifyDataSetChanged();
            haveAddList.scrollToPosition(selectedItemAdapter.getItemCount()-1);
            updateSelectedCounts();

        }
    }

    /**
     * Recomputes all three badge counts and visibilities from the selected lists. Any add or
     * remove path calls it, so the badges always reflect the lists.
     */
    private void updateSelectedCounts() {
        if (selectedExpenses.size() > 0){
            expenseNumber.setVisibility(View.VISIBLE);
        } else {
            expenseNumber.setVisibility(View.GONE);
        }
        // Hides the grouping card at one selection or fewer. Only addExpenseToSelected shows it
        // again.
        if (selectedExpenses.size() <= 1){
            expenseGrouping.setVisibility(View.GONE);
        }
        if (selectedTimes.size() > 0 ){
            timeNumber.setVisibility(View.VISIBLE);
        } else {
            timeNumber.setVisibility(View.GONE);
        }
        if (selectedItems.size() > 0){
            itemNumber.setVisibility(View.VISIBLE);
        } else {
            itemNumber.setVisibility(View.GONE);
        }
        itemNumber.setText(""+selectedItems.size());
        timeNumber.setText(""+selectedTimes.size());
        expenseNumber.setText(""+selectedExpenses.size());
        // The selected bar, which opens the amounts screen, is hidden whenever nothing is
        // selected, so that screen cannot be opened empty from here.
        if (selectedExpenses.size() == 0 && selectedTimes.size() == 0 && selectedItems.size() == 0){
            selectedLayout.setVisibility(View.GONE);
        } else {
            selectedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts allItems in place by name using a US-locale Collator. Accented and mixed-case names
     * follow the collator's order, not raw character codes.
     */
    private void sortItemsByName(){
        Collections.sort(allItems, new Comparator<ItemsDao>() {
            @Override
            public int compare(ItemsDao first, ItemsDao second) {
                String itemA = first.getItemName();
                String itemB = second.getItemName();
                Collator coll = Collator.getInstance(Locale.US);
                if(coll.compare(itemA, itemB) <0){
                    return -1;
                }else if(coll.compare(itemA, itemB) > 0){
                    return 1;
                }else{
                    return 0;
                }
            }
        });
    }

    private void sortTimesByDate(){

        Collections.sort(dbTimes,new Comparator<MyTimeDao>() {
            @Override
            public int compare(MyTimeDao myTimeDao, MyTimeDao t1) {
                // Orders newest first. If the first date is earlier, the difference is negative
                // and the comparator returns 1, placing that entry after the later one.
                return AppUtils.parseDate(myTimeDao.getCreateDate()).getTime()- AppUtils.parseDate(t1.getCreateDate()).getTime() < 0 ? 1 : AppUtils.parseDate(myTimeDao.getCreateDate()).getTime() - AppUtils.parseDate(t1.getCreateDate()).getTime() >0 ? -1 : 0;
            }
        });
    }

    private void sortExpensesByDate(){
        Collections.sort(allExpenses,new Comparator<ExpensesDao>() {
            @Override
            public int compare(ExpensesDao myTimeDao, ExpensesDao t1) {
                // Same newest-first ordering as for times, applied to allExpenses by create date.
                return AppUtils.parseDate(myTimeDao.getCreateDate()).getTime()- AppUtils.parseDate(t1.getCreateDate()).getTime() < 0  ? 1 : AppUtils.parseDate(myTimeDao.getCreateDate()).getTime() - AppUtils.parseDate(t1.getCreateDate()).getTime() > 0 ? -1 : 0;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_item_close:{
                finish();
            }
            break;
            case R.id.additem_serachlayout:{
                AppLog.logDebug("additem_serachlayout111111");
            }
            break;
            case R.id.search_add_imageview:{
                AppLog.logDebug("additem_haveadd_addimage111111");
                // Acts only on non-blank trimmed text. An exact, case-sensitive name match in
                // itemsByName reuses the saved item. Any other text builds a new unsaved item.
                if (!"".equals(searchEditText.getText().toString().trim())) {
                    if (itemsByName.size() > 0 && itemsByName.get(searchEditText.getText().toString().trim()) != null){
                        addItemToSelected(itemsByName.get(searchEditText.getText().toString().trim()));
                        searchEditText.setText("");
                    } else {
                        ItemsDao itemsDao = new ItemsDao();
                        // A new item gets a fresh UUID from the application, a zero rate and the
                        // current company from preferences. It is flagged new so later screens can
                        // tell it has not been stored.
                        itemsDao.setItemsDBID(app.generateUuid());
                        itemsDao.setHasLogs("");
                        itemsDao.setSyncStatus(0);
                        itemsDao.setAccessDate(AppUtils.formatDate(new Date()));
                        itemsDao.setIsDelete(0);
                        itemsDao.setItemRate("0.000");
                        String itemCode = "00000000";
                        itemsDao.setNowItemCode(itemCode);
                        itemsDao.setInCompanys(preferences.getString("currentCompany_DBID", ""));
                        itemsDao.setItemName(searchEditText.getText().toString().trim());
                        itemsDao.setUpdataTag(1);
                        itemsDao.setItemUnit("");
                        itemsDao.setNew(true);
                        addItemToSelected(itemsDao);
                        searchEditText.setText("");
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_ITEM_ADD");
                        sortItemsByName();
                        refreshItemList();
                    }
                }
            }
            break;
            case R.id.search_edittext:{
                AppLog.logDebug("additem_serachlayout2222222");
            }
            break;
            case R.id.selected_layout: {
                // Rebuilds app.itemDaos from scratch on each tap, only when AppUtils.canClick()
                // allows it. Entries go in order: picked items first, then converted times, then
                // converted expenses.
                if (AppUtils.canClick()) {
                    app.itemDaos.clear();
                    if (selectedItems.size() > 0){
                        app.itemDaos.addAll(selectedItems);
                    }
                    if (selectedTimes.size() > 0){
                        buildItemsFromTimes();
                    }
                    if (selectedExpenses.size() > 0){
                        buildItemsFromExpenses();
                        // The multi-expense analytics event, with its grouping on or off variant,
                        // is sent only when more than one expense is selected.
                        if (selectedExpenses.size() > 1){
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_EXPENSE_CHOOSE_MULTI");
                            if (expenseSwitch.isChecked()){
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_EXPENSE_CHOOSE_MULTI_GROUP_ON");
                            } else {
                                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), invoiceType ,"_EXPENSE_CHOOSE_MULTI_GROUP_OFF");
                            }
                        }
                    }
                    app.setProcessing(false);
                    Intent intents = new Intent(activity, Invoice_ItemsAmountActivity.class);
                    intents.putExtra("logsPosition",100000);
                    intents.putExtra("new_or_edit_invoice",newOrEditInvoice);
                    intents.putExtra("IsAddOrDetail",0);

                    startActivity(intents);
                }
            }
            break;
            // Unlike the other two tabs, the items tab is re-applied even when it is already
            // active. Clearing the three search boxes fires their watchers, so every list returns
            // to its unfiltered form.
            case R.id.items_btn:{
                switchTab(0);
                searchEditText.setText("");
                timeSearchEditText.setText("");
                expenseSearchEditText.setText("");
                DialogUtils.hideKeyboard(activity,searchEditText);
                updateEmptyState();
            }
            break;
            case R.id.time_btn:{
                // Skips the switch when the time tab is already active, which leaves a typed
                // search in place.
                if (currentTab != 2){
                    switchTab(1);
                    searchEditText.setText("");
                    timeSearchEditText.setText("");
                    expenseSearchEditText.setText("");
                    DialogUtils.hideKeyboard(activity,searchEditText);
                    updateEmptyState();
                }

            }
            break;
            case R.id.expenses_btn:{
                if (currentTab != 3){
                    switchTab(2);
                    searchEditText.setText("");
                    timeSearchEditText.setText("");
                    expenseSearchEditText.setText("");
                    DialogUtils.hideKeyboard(activity,searchEditText);
                    updateEmptyState();
                }
            }
            break;
            default:
                break;

        }
    }

    /**
     * Message 1 arrives after each load. The adapters must exist before the refresh calls, and
     * updateEmptyState runs last so it can hide the current tab's layout.
     */
    @Override
    public boolean handleMessage(Message message) {
        int i = message.what;
        if (i == 1){
            initItemAdapter();
            initTimeAdapter();
            initExpenseAdapter();
            refreshItemList();
            refreshTimeList();
            refreshExpenseList();
            updateEmptyState();
        } else if (i == 2){
            if (selectedItems.size() > 0){
                int deletePosition = selectedItems.size() - 1;
                selectedItems.remove(deletePosition);
                selectedItemAdapter.notifyItemRemoved(deletePosition);
            }
        }
        // Returning false lets the Handler also pass the message to its own handleMessage.
        return false;
    }

    /**
     * While a search is active, shownItems keeps the filtered rows and the adapter only receives
     * setData. Otherwise the full sorted list is restored.
     */
    private void refreshItemList(){
        if (!filtering){
            shownItems.clear();
            shownItems.addAll(allItems);
        }
        if(invoiceItemsAdapter != null){
            invoiceItemsAdapter.setData(shownItems);
        } else {
            invoiceItemsAdapter = new InvoiceAddItemsAdapter(activity,shownItems ,preferences);
            itemsRecyclerView.setAdapter(invoiceItemsAdapter);
        }
    }

    /**
     * Always resets shownTimes to all loaded times. A search typed before a reload is ignored here
     * even though the search box may still hold text.
     */
    private void refreshTimeList(){
        shownTimes.clear();
        shownTimes.addAll(dbTimes);

        if(invoiceTimesAdapter != null){
            invoiceTimesAdapter.setData(shownTimes);
        } else {
            invoiceTimesAdapter = new InvoiceAddTimesAdapter(activity,preferences,shownTimes,timesByGroup);
            timeRecyclerView.setAdapter(invoiceTimesAdapter);
        }
    }

    /**
     * Like refreshTimeList, this ignores any active search and shows every loaded expense.
     */
    private void refreshExpenseList(){
        shownExpenses.clear();
        shownExpenses.addAll(allExpenses);

        if(invoiceExpensesAdapter != null){
            invoiceExpensesAdapter.setData(shownExpenses);
        } else {
            invoiceExpensesAdapter = new InvoiceAddExpensesAdapter(activity,preferences,shownExpenses,expensesByGroup);
            expensesRecyclerView.setAdapter(invoiceExpensesAdapter);
        }
    }

    /**
     * Hides only the current tab's content layout when its source list is empty. switchTab makes
     * the layout visible again on the next tab change.
     */
    private void updateEmptyState(){
        notDataText.setVisibility(View.GONE);
        if (currentTab == 1){
            if (allItems.size() == 0){
                itemsLayout.setVisibility(View.GONE);
                notDataText.setVisibility(View.VISIBLE);
            }
        } else if (currentTab == 2){
            if (dbTimes.size() == 0){
                timeLayout.setVisibility(View.GONE);
                notDataText.setVisibility(View.VISIBLE);
            }
        } else {
            if (allExpenses.size() == 0){
                expensesLayout.setVisibility(View.GONE);
                notDataText.setVisibility(View.VISIBLE);
            }
        }
    }
}
