/*
 * Shows a reports screen of ten tappable tiles: sales by day, month, quarter, year, customer and
 * item, customer aging and statement, expense journal, and expense by category. Each tile opens
 * its own activity with a slide-in animation. The view is inflated once and cached, its labels are
 * filled in, and every tile goes through one click listener to openReport by index. A Handler made
 * with the fragment is handed to the application while the view exists, and message 103 on it asks
 * for a reload. loadReports then may show a blocking progress dialog, and a background thread
 * posts message 1 back to dismiss it and clear the loading flag.
 */
package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.AppLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.CustomerAgingActivity;
import com.obrevio.tinyinvoice.activity.CustomerStatementActivity;
import com.obrevio.tinyinvoice.activity.ExpenseByCategoryActivity;
import com.obrevio.tinyinvoice.activity.ExpenseJournalActivity;
import com.obrevio.tinyinvoice.activity.Main_Activity;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.activity.SalesCustomerActivity;
import com.obrevio.tinyinvoice.activity.SalesDayActivity;
import com.obrevio.tinyinvoice.activity.SalesItemActivity;
import com.obrevio.tinyinvoice.activity.SalesMonthActivity;
import com.obrevio.tinyinvoice.activity.SalesQuarterActivity;
import com.obrevio.tinyinvoice.activity.SalesYearActivity;

import java.util.ArrayList;

public class ReportsFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once in onCreateView and kept for the fragment's lifetime, so later view
     * recreations reuse the same widgets without calling initViews again.
     */
    private View rootView;
    private MyApplication app;
    private Activity activity;
    private DatabaseAccess dbHelper;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Taken from the static field on Main_Activity in onCreate; the title-bar button toggles this
     * drawer's left side.
     */
    private DrawerLayout drawerLayout;

    /**
     * Guard set by loadReports and cleared by handler message 1, so a second loadReports call
     * while one is in flight does nothing.
     */
    public boolean loading = false;
    /**
     * When true, the next accepted loadReports call shows the progress dialog and resets this to
     * false; onCreate and message 103 set it.
     */
    public boolean needsRefresh = false;
    /**
     * Created lazily by the first showProgress call and reused afterwards.
     */
    ProgressDialog progressDialog;

    private ImageView openReportsButton;
    private TextView titleView;
    private ScrollView scrollView;
    private LinearLayout dayLayout, monthLayout, quarterLayout, yearLayout, customerLayout, itemLayout, agingLayout, statementLayout,
            journalLayout, categoryLayout;
    private TextView dayBy, monthBy, quarterBy, yearBy, customerBy, itemBy, agingBy, statementBy, journalBy, categoryBy;
    private TextView dayName, monthName, quarterName, yearName, customerName, itemName, agingName, statementName, journalName,
            categoryName;

    /**
     * Rebuilt from scratch by loadRunnable with ten entries tagged 0 to 9, in the same order as
     * the openReport indices.
     */
    private ArrayList<ReportItem> reportItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = (MyApplication) activity.getApplication();
        // Field initializers run before onCreate, so handler already exists here and can be
        // registered; onDestroyView clears the registration with null.
        drawerLayout = Main_Activity.drawerLayout;
        dbHelper = app.getDatabaseAccess();
        prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        app.setReportsTabHandler(handler);
        // Makes the first accepted loadReports call show the progress dialog.
        needsRefresh = true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check makes inflation and initViews happen once; a returning fragment gets back
        // the same view with its listeners already set.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_reports, null);
            initViews();
            // A clickable root consumes touches that no child handles, so they don't fall through
            // to whatever lies beneath this view.
            rootView.setClickable(true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        app.setReportsTabHandler(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Looks up every tile, sets the small heading and the upper-cased name of each, and registers
     * this fragment as the click listener. It must run after rootView is inflated, because every
     * lookup goes through it.
     */
    private void initViews() {
        openReportsButton = rootView.findViewById(R.id.open_reports);
        titleView = rootView.findViewById(R.id.reports_title);
        titleView.setTypeface(app.getTitleTypeface());
        scrollView = rootView.findViewById(R.id.reports_scrollview);
        dayLayout = rootView.findViewById(R.id.report_day);
        monthLayout = rootView.findViewById(R.id.report_month);
        quarterLayout = rootView.findViewById(R.id.report_quarter);
        yearLayout = rootView.findViewById(R.id.report_year);
        customerLayout = rootView.findViewById(R.id.report_customer);
        itemLayout = rootView.findViewById(R.id.report_item);
        agingLayout = rootView.findViewById(R.id.report_aging);
        statementLayout = rootView.findViewById(R.id.report_statement);
        journalLayout = rootView.findViewById(R.id.report_journal);
        categoryLayout = rootView.findViewById(R.id.report_category);

        dayBy = rootView.findViewById(R.id.day_by);
        monthBy = rootView.findViewById(R.id.month_by);
        quarterBy = rootView.findViewById(R.id.quarter_by);
        yearBy = rootView.findViewById(R.id.year_by);
        customerBy = rootView.findViewById(R.id.customer_by);
        itemBy = rootView.findViewById(R.id.item_by);
        agingBy = rootView.findViewById(R.id.aging_by);
        statementBy = rootView.findViewById(R.id.statement_by);
        journalBy = rootView.findViewById(R.id.journal_by);
        categoryBy = rootView.findViewById(R.id.category_by);

        dayName = rootView.findViewById(R.id.day_name);
        monthName = rootView.findViewById(R.id.month_name);
        quarterName = rootView.findViewById(R.id.quarter_name);
        yearName = rootView.findViewById(R.id.year_name);
        customerName = rootView.findViewById(R.id.customer_name);
        itemName = rootView.findViewById(R.id.item_name);
        agingName = rootView.findViewById(R.id.aging_name);
        statementName = rootView.findViewById(R.id.statement_name);
        journalName = rootView.findViewById(R.id.journal_name);
        categoryName = rootView.findViewById(R.id.category_name);

        // The first six tiles share the same "sales by" heading; aging and statement share the
        // customer heading.
        dayBy.setText(activity.getString(R.string.sales_by));
        monthBy.setText(activity.getString(R.string.sales_by));
        quarterBy.setText(activity.getString(R.string.sales_by));
        yearBy.setText(activity.getString(R.string.sales_by));
        customerBy.setText(activity.getString(R.string.sales_by));
        itemBy.setText(activity.getString(R.string.sales_by));
        agingBy.setText(activity.getString(R.string.customer));
        statementBy.setText(activity.getString(R.string.customer));
        journalBy.setText(activity.getString(R.string.expense));
        categoryBy.setText(activity.getString(R.string.expense_by));

        dayName.setText(activity.getString(R.string.day_caps).toUpperCase());
        monthName.setText(activity.getString(R.string.month).toUpperCase());
        quarterName.setText(activity.getString(R.string.quarter_caps).toUpperCase());
        yearName.setText(activity.getString(R.string.year).toUpperCase());
        customerName.setText(activity.getString(R.string.customer_caps).toUpperCase());
        itemName.setText(activity.getString(R.string.item).toUpperCase());
        agingName.setText(activity.getString(R.string.aging).toUpperCase());
        statementName.setText(activity.getString(R.string.statement).toUpperCase());
        journalName.setText(activity.getString(R.string.journal).toUpperCase());
        categoryName.setText(activity.getString(R.string.category).toUpperCase());

        // All eleven clickable views share this fragment as listener, so onClick tells them apart
        // by view id.
        openReportsButton.setOnClickListener(this);
        dayLayout.setOnClickListener(this);
        monthLayout.setOnClickListener(this);
        quarterLayout.setOnClickListener(this);
        yearLayout.setOnClickListener(this);
        customerLayout.setOnClickListener(this);
        itemLayout.setOnClickListener(this);
        agingLayout.setOnClickListener(this);
        statementLayout.setOnClickListener(this);
        journalLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onClick(View view) {
        // Each report tile maps to a fixed index, 0 for day up to 9 for category, which openReport
        // turns back into an activity. Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.open_reports:
                // Toggles the left drawer: open closes it, closed opens it.
                if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                break;
            case R.id.report_day:
                openReport(0);
                break;
            case R.id.report_month:
                openReport(1);
                break;
            case R.id.report_quarter:
                openReport(2);
                break;
            case R.id.report_year:
                openReport(3);
                break;
            case R.id.report_customer:
                openReport(4);
                break;
            case R.id.report_item:
                openReport(5);
                break;
            case R.id.report_aging:
                openReport(6);
                break;
            case R.id.report_statement:
                openReport(7);
                break;
            case R.id.report_journal:
                openReport(8);
                break;
            case R.id.report_category:
                openReport(9);
                break;
        }
    }

    /**
     * Starts the activity for a tile index, but only when AppUtils.isClickAllowed() returns true;
     * otherwise the tap is dropped. The chain checks 0 to 8 explicitly, so any other index,
     * including 9, opens ExpenseByCategoryActivity.
     */
    private void openReport(int index) {
        if (AppUtils.isClickAllowed()) {
            if (index == 0) {
                startActivity(new Intent(activity, SalesDayActivity.class));
            } else if (index == 1) {
                startActivity(new Intent(activity, SalesMonthActivity.class));
            } else if (index == 2) {
                startActivity(new Intent(activity, SalesQuarterActivity.class));
            } else if (index == 3) {
                startActivity(new Intent(activity, SalesYearActivity.class));
            } else if (index == 4) {
                startActivity(new Intent(activity, SalesCustomerActivity.class));
            } else if (index == 5) {
                startActivity(new Intent(activity, SalesItemActivity.class));
            } else if (index == 6) {
                startActivity(new Intent(activity, CustomerAgingActivity.class));
            } else if (index == 7) {
                startActivity(new Intent(activity, CustomerStatementActivity.class));
            } else if (index == 8) {
                startActivity(new Intent(activity, ExpenseJournalActivity.class));
            } else {
                startActivity(new Intent(activity, ExpenseByCategoryActivity.class));
            }
            // Must come right after startActivity so the slide animation applies to that
            // transition.
            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only when the stored isPad flag is true does a configuration change trigger a reload;
        // otherwise the flag defaults to false and nothing happens.
        boolean isPad = prefs.getBoolean("isPad", false);
        if (isPad) {
            loadReports();
        }
    }

    /**
     * Set at the start of each loadReports call and read by handler message 1 to log how long the
     * load took.
     */
    long startTime = 0;

    /**
     * Public entry point for refreshing, called by message 103 and on configuration changes on a
     * pad. Example: with index 8 stored, loading false and needsRefresh true, it sets loading,
     * clears needsRefresh, shows the dialog and starts a thread. That thread's message 1 later
     * dismisses the dialog. If needsRefresh is false, the thread still runs, but no dialog is
     * shown.
     */
    public void loadReports() {
        startTime = System.currentTimeMillis();
        // Re-reads the preferences if they are missing, so the index check below has something to
        // read.
        if (prefs == null) {
            prefs = activity.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        }
        int currentIndex = prefs.getInt("currentFragmentIndex", 0);
        // Only refresh while this fragment is the one currently shown
        if (currentIndex == 8 && !loading) {
            loading = true;
            if (needsRefresh) {
                needsRefresh = false;
                showProgress("", null);
            }
            // Finishing goes through a background thread and the handler, so the reset of loading
            // and the dialog dismissal happen later, on the handler's thread.
            new Thread(finishRunnable).start();
        }
    }

    /**
     * Safe to call with no dialog or a hidden one; it only dismisses a dialog that is showing.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * The first call creates an indeterminate dialog that the user cannot cancel. Later calls
     * update title and message only if the dialog is already showing; a hidden dialog is reshown
     * with its old texts.
     */
    public void showProgress(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        }
        // Runs in both branches, so a dismissed dialog from an earlier load is shown again.
        progressDialog.show();
    }

    /**
     * Builds the ten report entries in tile order. Tags 0 to 5 get category "Sales by", 6 and 7
     * get "Customer", 8 gets "Expense" and 9 gets "Expense by". It then posts message 16 to the
     * handler.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            reportItems.clear();
            for (int i = 0; i < 10; i++) {
                ReportItem reportItem = new ReportItem();
                reportItem.setTag(i);
                if (i < 6) {
                    reportItem.setCategory("Sales by");
                    if (i == 0) {
                        reportItem.setName("Day");
                    } else if (i == 1) {
                        reportItem.setName("Month");
                    } else if (i == 2) {
                        reportItem.setName("Quater");
                    } else if (i == 3) {
                        reportItem.setName("Year");
                    } else if (i == 4) {
                        reportItem.setName("Customer");
                    } else {
                        reportItem.setName("Item");
                    }
                } else if (i > 5 && i < 8) {
                    reportItem.setCategory("Customer");
                    if (i == 6) {
                        reportItem.setName("Aging");
                    } else {
                        reportItem.setName("Statement");
                    }
                } else if (i == 8) {
                    reportItem.setCategory("Expense");
                    reportItem.setName("Journal");
                } else {
                    reportItem.setCategory("Expense by");
                    reportItem.setName("Category");
                }
                reportItems.add(reportItem);
            }
            Message message = new Message();
            message.what = 16;
            handler.sendMessage(message);
        }
    };

    /**
     * Plain holder pairing a category heading with a report name and its tile index as tag.
     */
    public class ReportItem {
        public String category;
        public String name;
        public int tag;

        public void setCategory(String category) {
            this.category = category;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            // Labels category as name1 and name as name2. Example: tag 8 prints
            // ReportDao{name1='Expense', name2='Journal', tag=8}.
            return "ReportDao{" + "name1='" + category + '\'' + ", name2='" + name + '\'' + ", tag=" + tag + '}';
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Elapsed time is measured from startTime, which the latest loadReports call
                    // set.
                    AppLog.logDebug("hideProgressDialog11111:" + AppUtils.formatDuration(System.currentTimeMillis() - startTime));
                    dismissProgress();
                    // Cleared only after the dialog is gone, so the next loadReports call can
                    // start a new load.
                    loading = false;
                    break;
                case 103:
                    // Flags both the fragment and the application as needing a refresh;
                    // loadReports then shows the dialog only if index 8 is current and no load is
                    // running.
                    needsRefresh = true;
                    app.setRefreshNeeded(true);
                    loadReports();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does no work of its own on the worker thread; it only hands message 1 to the handler so that
     * finishing happens on the handler's thread.
     */
    private Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
}
