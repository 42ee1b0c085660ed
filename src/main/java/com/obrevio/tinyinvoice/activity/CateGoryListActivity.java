/*
 * Shows the stored expense categories so the user can pick one, search by name or create a new
 * one. An edit mode lets the user remove categories or restore the defaults. onResume starts a
 * background load that fills allCategories and a name-to-category map, then posts message 0. The
 * handler reorders the list, copies it into filteredCategories for the adapter and reapplies the
 * search text. A row tap or a newly created name is returned as the activity result before the
 * page closes. Edits are collected in changedCategories and passed to SyncManager when Done is
 * pressed.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.ExpenseCategoryAdapter;
import com.obrevio.tinyinvoice.dao.ExpenseCategoryDao;
import com.mcxtzhang.indexlib.suspension.PinYinUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

public class CateGoryListActivity extends BaseActivity implements Handler.Callback, View.OnClickListener {

    private CateGoryListActivity activity;
    private MyApplication app;

    public SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    private ImageView closeButton;  // Close button
    private TextView titleView; // title
    private ConstraintLayout searchLayout; //  Search button layout
    private ImageView searchIcon;   // Search button icon
    private TextView searchHintView;   // Search button prompt text
    private EditText searchEdit;    // Name to filter the category
    private ImageView deleteIcon;   // Delete icon
    private ConstraintLayout createSearchLayout;  // Create Search Layout
    private TextView createSearchText;  // Create search text

    private RelativeLayout barLayout; // edit Layout
    private TextView listTitleView;  // all category
    private TextView editButton;  // edit
    private TextView restoreDefaultButton; // restore Default category
    private TextView categoryDoneButton;  // edit category Done button
    private RelativeLayout listLayout; // category List Layout
    private RecyclerView categoryRecycler; // category List
    private ExpenseCategoryAdapter adapter; // category adapter

    private TextView notDataView; // not data view

    /**
     * allCategories holds every loaded category and filteredCategories the subset the adapter
     * shows. The map finds a category by exact name, for duplicate checks and removals.
     */
    private ArrayList<ExpenseCategoryDao> allCategories =new ArrayList<ExpenseCategoryDao>();   // all cate
    private ArrayList<ExpenseCategoryDao> filteredCategories =new ArrayList<ExpenseCategoryDao>(); // Filtered category data
    private HashMap<String,ExpenseCategoryDao> categoryMap = new HashMap<>();  // category name + category
    /**
     * Holds non-default categories changed since Edit was pressed. exit clears it, and the Done
     * button uploads it.
     */
    private ArrayList<ExpenseCategoryDao> changedCategories =new ArrayList<ExpenseCategoryDao>();   // Edited category data

    /**
     * loading is set by queryData and cleared at the end of message 0; row taps are ignored while
     * it is set.
     */
    boolean loading = false;
    private Handler handler = new Handler(this);
    /**
     * selectedName becomes the result extra, and message 0 writes it back into the search box.
     */
    private String selectedName = "";// Select category name

    // load all category
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the main thread. The lists are refilled here and read by the handler after
            // message 0.
            allCategories.clear();
            allCategories.addAll(app.getDatabaseAccess().getExpenseCategories());
            categoryMap.clear();
            for (ExpenseCategoryDao expenseCategoryDao : allCategories) {
                // Keyed by name, so a later category with the same name replaces the earlier one
                // in the map, while both stay in allCategories.
                categoryMap.put(expenseCategoryDao.getExpCategoryName(),expenseCategoryDao);
            }
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        }
    };

    /**
     * Close page
     */
    private void exit()
    {
        // Clearing the change list here means edits not confirmed with Done are not uploaded from
        // this page. Database writes already made stay.
        changedCategories.clear();
        finish();

    }

    /**
     * Save category data
     * @param expenseCategoryDao category dao
     */
    private void saveCategory(ExpenseCategoryDao expenseCategoryDao) {
        // Rows are updated in the database rather than deleted, with update tag 1, sync status 1
        // and a fresh access date. Only non-default rows (isDefault 0) are queued for upload.
        expenseCategoryDao.setUpdataTag(1);
        expenseCategoryDao.setSyncStatus(1);
        expenseCategoryDao.setAccessDate(AppUtils.formatDate(new Date()));
        app.getDatabaseAccess().updateExpenseCategory(expenseCategoryDao);
        if (expenseCategoryDao.getIsDefault() == 0){
            changedCategories.add(expenseCategoryDao);
        }
    }

    /**
     * Restore default category
     */
    private void restoreDefaultCategories() {
        ArrayList<ExpenseCategoryDao> defaultList = new ArrayList<>();
        defaultList.clear();
        defaultList.addAll(app.getDatabaseAccess().getDefaultExpenseCategories());
        for (ExpenseCategoryDao expenseCategoryDao : defaultList) {
            // Each default category is written back with sync status 0 and a fresh access date,
            // whether it was removed or not.
            expenseCategoryDao.setSyncStatus(0);
            expenseCategoryDao.setAccessDate(AppUtils.formatDate(new Date()));
            app.getDatabaseAccess().updateExpenseCategory(expenseCategoryDao);
            // A default whose name is not already in the map is added to both the map and
            // allCategories, so existing names are never doubled. Message 0 then rebuilds the
            // shown list.
            if (!categoryMap.containsKey(expenseCategoryDao.getExpCategoryName())){
                categoryMap.put(expenseCategoryDao.getExpCategoryName(),expenseCategoryDao);
                allCategories.add(expenseCategoryDao);
            }
        }
        Message message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // finish() does not end onCreate, so the setup below still runs when the intent has no
        // extras.
        if (bundle == null){
            finish();
        }

        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        activity = this;
        preferences = getSharedPreferences("tinyinvoice",Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        setContentView(R.layout.activity_expense_category);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        initView();

    }

    private void initView() { // Initialize view
        titleView = findViewById(R.id.expense_category_title);//  title
        closeButton = findViewById(R.id.expense_category_close);// Close button

        searchLayout = findViewById(R.id.search_layout);//  Search button layout
        searchIcon = findViewById(R.id.search_imageview);// search button icon
        searchHintView = findViewById(R.id.search_hint_textview);// prompt text
        searchEdit = findViewById(R.id.search_edittext);// search edit
        deleteIcon = findViewById(R.id.search_delete_imageview);// delete button icon
        createSearchLayout = findViewById(R.id.create_search_layout); // Create Search Layout
        createSearchText = findViewById(R.id.create_search_textview); // Create search text

        barLayout = findViewById(R.id.bar_rl); // edit Layout
        listTitleView = findViewById(R.id.category_list_title); // all category title
        editButton = findViewById(R.id.category_edit); // edit
        restoreDefaultButton = findViewById(R.id.category_restore_default); //restore Default category
        categoryDoneButton = findViewById(R.id.category_done);// edit category Done button

        listLayout = findViewById(R.id.list_rl); // category List Layout
        categoryRecycler = findViewById(R.id.category_recyclerview); // category List
        notDataView = findViewById(R.id.not_data);// not data view

        closeButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        createSearchLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        restoreDefaultButton.setOnClickListener(this);
        categoryDoneButton.setOnClickListener(this);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(activity));
        searchEdit.addTextChangedListener(new TextWatcher() {    //Name to filter the category
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the full list and hides the delete and create options.
                if (TextUtils.isEmpty(s)){
                    searchHintView.setVisibility(View.VISIBLE);
                    deleteIcon.setVisibility(View.GONE);
                    createSearchLayout.setVisibility(View.GONE);
                    filteredCategories.clear();
                    filteredCategories.addAll(allCategories);
                    if (adapter != null){
                        adapter.setData(filteredCategories);
                    }
                } else {
                    searchHintView.setVisibility(View.GONE);
                    filteredCategories.clear();
                    // Matching is a case-sensitive substring test on the name: typing "Fo" keeps
                    // "Food" but not "food". Categories with a null name are skipped.
                    for (int i = 0; i < allCategories.size(); i++) {
                        if (allCategories.get(i).getExpCategoryName() != null && allCategories.get(i).getExpCategoryName().contains(s.toString())){
                            filteredCategories.add(allCategories.get(i));
                        }
                    }
                    if (adapter != null){
                        adapter.setData(filteredCategories);
                    }
                    deleteIcon.setVisibility(View.VISIBLE);
                    // The create option appears for any non-empty text, whether or not it matches;
                    // createCategory rejects exact duplicates later.
                    createSearchLayout.setVisibility(View.VISIBLE);
                    createSearchText.setText(activity.getString(R.string.create_client_search,s.toString()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // not used
            }
        });

        // The page starts in browse mode: search, title and Edit are shown, while restore, Done
        // and create are hidden.
        searchLayout.setVisibility(View.VISIBLE);  // search layout
        listTitleView.setVisibility(View.VISIBLE);// all category title
        editButton.setVisibility(View.VISIBLE); //  edit
        restoreDefaultButton.setVisibility(View.GONE); // restore Default category
        categoryDoneButton.setVisibility(View.GONE); // edit category Done button
        createSearchLayout.setVisibility(View.GONE); // Create Search Layout
    }

    @Override
    public void onResume() {
        super.onResume();
        queryData();
    }

    public void queryData() {
        // A call made while a load is running is ignored, so queryData never starts a second
        // loader thread over an unfinished one.
        if (!loading) {
            loading = true;
            new Thread(loadRunnable).start();
        }
    }

    private void setAdapter() {
        if (adapter == null){
            // The adapter and its listener are built once; later loads only hand it the filtered
            // list again.
            adapter = new ExpenseCategoryAdapter(filteredCategories,activity);
            adapter.setOnItemClickListener(new ExpenseCategoryAdapter.CategoryClickListener() {   // category adapter click listener
                @Override
                public void onItemClick(View v, int position) {
                    // Taps during a load are dropped, since the lists are being refilled then.
                    if (position < 0 || filteredCategories.size() < position || loading) {
                        return;
                    }
                    // The chosen name is returned under "expense_category_string" with RESULT_OK,
                    // and the page closes.
                    selectedName = filteredCategories.get(position).getExpCategoryName();
                    Intent intentReturn = new Intent();
                    intentReturn.putExtra("expense_category_string",selectedName);
                    setResult(RESULT_OK,intentReturn);
                    exit();  // close page
                }

                @Override
                public void onItemDelete(View v, int position) {   //  Delete category
                    if (position < 0 || filteredCategories.size() < position || loading) {
                        return;
                    }
                    // The order matters: the row is saved and its name is used for the map lookup
                    // before it leaves the map and the filtered list. The lookup removes the
                    // category with that name from allCategories, whatever its position there.
                    saveCategory(filteredCategories.get(position));
                    allCategories.remove(categoryMap.get(filteredCategories.get(position).getExpCategoryName()));
                    categoryMap.remove(filteredCategories.get(position).getExpCategoryName());
                    filteredCategories.remove(filteredCategories.get(position));
                    if (adapter != null){
                        // Only this row is animated away; the adapter is not given the list again
                        // here.
                        adapter.notifyItemRemoved(position);
                    }
                }
            });
            categoryRecycler.setAdapter(adapter);
            adapter.setData(filteredCategories);
        } else {
            adapter.setData(filteredCategories);
        }
    }

    /**
     * Create Category Data
     */
    private void createCategory() {
        // A name that is empty after trimming gets a warning and nothing is saved.
        if ("".equals(searchEdit.getText().toString().trim())) {// Check the category name
            DialogUtils.showWarning(activity,this.getResources().getString(R.string.cannt_be_c_w_e_characters));
            return;
        }

        // An exact, case-sensitive match on the trimmed name shows a notice: "Food" blocks "Food"
        // but not "food".
        if (categoryMap.size() != 0 && categoryMap.get(searchEdit.getText().toString().trim()) != null) {  // duplicate name detection
            DialogUtils.getInstance().showNoticeDialog(activity, activity.getString(R.string.categpry_create_warning));
            return;
        }

        ExpenseCategoryDao expenseCategoryDao = new ExpenseCategoryDao();  // create category
        // A new id from the app, creation and access dates, isDefault 0, sync status 0, update tag
        // 1 and the app version name are set before the insert.
        expenseCategoryDao.setExpCategoryID(app.generateUuid());
        expenseCategoryDao.setCreateDate(AppUtils.formatDate(new Date()));
        expenseCategoryDao.setAccessDate(AppUtils.formatDate(new Date()));
        expenseCategoryDao.setExpCategoryName(searchEdit.getText().toString().trim());
        expenseCategoryDao.setIsDefault(0);
        expenseCategoryDao.setSyncStatus(0);
        expenseCategoryDao.setUpdataTag(1);
        expenseCategoryDao.setDataCreationVersion(AppUtils.getVersionName(this));
        app.getDatabaseAccess().insertExpenseCategory(expenseCategoryDao); //save category data
        changedCategories.add(expenseCategoryDao);
        // The new category also goes into the in-memory list and map, so the same name is caught
        // if it is entered again.
        allCategories.add(expenseCategoryDao);
        categoryMap.put(expenseCategoryDao.getExpCategoryName(),expenseCategoryDao);
        // The trimmed name becomes the result, the same way a row tap returns one.
        selectedName = searchEdit.getText().toString().trim();
        Intent intentReturn = new Intent();
        intentReturn.putExtra("expense_category_string",selectedName);
        setResult(RESULT_OK,intentReturn);
        exit();  //close page

    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 0:
            {
                // The list is replaced by the result of PinYinUtils.setvvv, and the filtered copy
                // is built from that result.
                allCategories = (ArrayList<ExpenseCategoryDao>) PinYinUtils.setvvv(allCategories);
                filteredCategories.clear();
                filteredCategories.addAll(allCategories);
                setAdapter();
                // With no categories, the empty view replaces both the bar and the list.
                if (filteredCategories.size() == 0) {
                    notDataView.setVisibility(View.VISIBLE);
                    barLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.GONE);
                } else {
                    notDataView.setVisibility(View.GONE);
                    barLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                }
                // The title is visible only outside edit mode. There, the search box is set to
                // selectedName, which runs the watcher and refilters the list by that text.
                if (listTitleView.getVisibility() == View.VISIBLE){
                    searchEdit.setText(selectedName);
                }
                // Cleared last, so row taps stay ignored until the adapter has the new list.
                loading = false;
            }
            break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expense_category_close:{// close page
                DialogUtils.hideKeyboard(activity, searchEdit);
                exit();
            }
            break;
            case R.id.search_delete_imageview:{// delete filtered condition
                // Clearing the text runs the watcher, which restores the full list.
                searchEdit.setText("");
            }
            break;
            case R.id.create_search_layout:{// Create a search category
                DialogUtils.hideKeyboard(activity, searchEdit);
                createCategory();

            }
            break;
            case R.id.category_edit:{// category edit
                // Entering edit mode starts a fresh change list and hides search and creation, so
                // only delete and restore can be used.
                changedCategories.clear();
                DialogUtils.hideKeyboard(activity, searchEdit);
                searchLayout.setVisibility(View.GONE);// search layout
                createSearchLayout.setVisibility(View.GONE);// hidden  create search layout
                listTitleView.setVisibility(View.GONE); // all category title
                editButton.setVisibility(View.GONE); // edit
                restoreDefaultButton.setVisibility(View.VISIBLE); // restore Default category
                categoryDoneButton.setVisibility(View.VISIBLE);// edit category Done button
                if (adapter != null){
                    adapter.setEditMode(true);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.category_done:{// edit category  Done
                if (adapter != null){
                    adapter.setEditMode(false);
                    adapter.notifyDataSetChanged();
                }
                searchLayout.setVisibility(View.VISIBLE);// search layout
                // Setting the text to itself runs the watcher again, so the filtered list is
                // rebuilt from allCategories after any deletions or restores.
                searchEdit.setText(searchEdit.getText().toString());
                listTitleView.setVisibility(View.VISIBLE); // all category title
                editButton.setVisibility(View.VISIBLE); // edit
                restoreDefaultButton.setVisibility(View.GONE); // restore Default category
                categoryDoneButton.setVisibility(View.GONE);// edit category Done button
                // The categories queued since Edit was pressed are handed to SyncManager together.
                SyncManager.uploadExpenseCategories(changedCategories,app);
            }
            break;
            case R.id.category_restore_default:{ // restore Default category
                // Restore can be pressed more than once; names already present are skipped each
                // time.
                restoreDefaultCategories();
            }
            break;
            default:
                break;
        }
    }
}
