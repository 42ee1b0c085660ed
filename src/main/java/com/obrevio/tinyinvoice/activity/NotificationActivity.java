/*
 * Shows unpaid invoices that are due within 14 days, overdue ones included, sorted with the
 * earliest due date first. Each onResume calls queryData, which starts a worker thread that loads
 * the unpaid "Invoice" rows, filters and sorts them, then posts message 1 to a handler.
 * handleMessage runs on the handler's thread; it copies the result into the list the adapter holds
 * and dismisses the progress dialog after 500 ms. The lists are written on the worker thread and
 * read in setAdapter, and isLoading keeps a second load from starting until the first one's
 * message arrives. Scrolling to the bottom raises the adapter's maxCount by 15, and tapping a row
 * opens that invoice in EditInvoiceActivity.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.NotificationAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceDao;

import app.db.DatabaseAccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceHelper;

public class NotificationActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback {

    private ImageView backButton;
    private TextView titleView;
    private NotificationActivity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ListView listView;
    private NotificationAdapter adapter;
    private DatabaseAccess database;
    private String tag = "NotificationActivity";
    /**
     * Filled by the worker thread with every unpaid invoice.
     */
    private ArrayList<InvoiceDao> allInvoices = new ArrayList<>();
    /**
     * Subset of allInvoices due within 14 days, sorted by due date on the worker thread.
     */
    private ArrayList<InvoiceDao> dueSoonInvoices = new ArrayList<>();
    /**
     * The list instance passed to the adapter, so it is cleared and refilled in place instead of
     * replaced.
     */
    private ArrayList<InvoiceDao> displayedInvoices = new ArrayList<>();
    /**
     * Bound to the thread that creates the activity; messages are handled by this activity's
     * handleMessage.
     */
    private Handler handler = new Handler(this);
    ProgressDialog progressDialog;
    /**
     * Set when a load starts and cleared when its message is handled.
     */
    public boolean isLoading = false;
    /**
     * Makes only the first load after onCreate show the progress dialog.
     */
    public boolean isFirstLoad = false;

    private void initView() {
        titleView = findViewById(R.id.notification_title);
        titleView.setTypeface(app.getTypeface());
        backButton = findViewById(R.id.notification_imageback);
        listView = findViewById(R.id.notification_listview);
        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!AppUtils.isAllowed()) {
                    return;//防止狂点造成错误
                }

                // Preference flags are committed before the editor starts so that it reads them.
                editor.putBoolean("current_invoice_isCopy", false);
                editor.putString("invoiceType", "Invoice");
                editor.commit();
                Intent intent = new Intent();
                intent.setClass(activity, EditInvoiceActivity.class);
                // Position indexes displayedInvoices, the same list the adapter shows.
                intent.putExtra("INVOICEDAO", (Serializable) displayedInvoices.get(position));
                intent.putExtra("invoice_source_type", "notification");
                startActivity(intent);

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set when the last row becomes visible and consumed once scrolling stops.
            private boolean atBottom;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Raises the page by 15 rows each time the list comes to rest at the bottom, for
                // example from 15 to 30.
                if (atBottom && scrollState == SCROLL_STATE_IDLE) {
                    if (adapter != null) {
                        adapter.maxCount = adapter.maxCount + 15;
                        adapter.notifyDataSetChanged();
                    }
                    atBottom = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item of a non-empty list.
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && totalItemCount > 0) {
                    atBottom = true;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        this.activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        prefs = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        boolean isPad = prefs.getBoolean("isPad", false);
        if (!isPad) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 手机强制竖屏
        }
        setContentView(R.layout.activity_notification);
        AppUtils.setStatusBarColor(activity, activity.getColor(R.color.color_ffEDEDED));
        editor = prefs.edit();
        isFirstLoad = true;
        database = app.getDatabaseAccess();
        initView();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.notification_imageback) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Message 1 comes from loadTask; isLoading is cleared so that the next onResume can
        // reload.
        if (msg.what == 1) {
            setAdapter();
            // The dialog is dismissed 500 ms after the adapter is updated.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    hideProgressDialog();
                }
            }, 500);
            isLoading = false;
        }
        return false;
    }

    public void hideProgressDialog() {
        // The dialog is not touched once the activity is finishing.
        if (!activity.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        queryData();
    }

    public void queryData() {
        // A load already in progress causes this call to do nothing.
        if (!isLoading) {
            isLoading = true;
            if (isFirstLoad) {
                isFirstLoad = false;
                showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
            }
            new Thread(loadTask).start();
        }

    }

    private void setAdapter() {
        displayedInvoices.clear();
        displayedInvoices.addAll(dueSoonInvoices);
        if (adapter == null) {
            adapter = new NotificationAdapter(activity, displayedInvoices, app, prefs);
            listView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

    }

    public void showProgressDialog(String message1, String message2) {
        if (activity.isFinishing()) {
            return;
        }
        // The first call creates an indeterminate, non-cancelable dialog; later calls change the
        // text only if it is showing, then show it again.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, message1, message2, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(message1);
            progressDialog.setMessage(message2);
        }
        progressDialog.show();
    }

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the worker thread started by queryData.
            allInvoices.clear();
            allInvoices.addAll(database.loadUnpaidInvoices("Invoice"));
            filterDueSoon();
            sortByDueDate(dueSoonInvoices);
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    private void filterDueSoon() {
        dueSoonInvoices.clear();
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < allInvoices.size(); i++) {
            Date rawDate = AppUtils.parseDate(allInvoices.get(i).getDueDate());

            Calendar dueDate = Calendar.getInstance();
            dueDate.setTime(rawDate);

            long todayTimestamp = today.getTimeInMillis();
            long dueTimestamp = dueDate.getTimeInMillis();


            // Both times are reduced to whole days since the epoch by integer division; for
            // example day 19000 today and day 19010 due gives 10, which is kept. A due day 19020
            // gives 20, which is dropped. Overdue invoices give negative values and are always
            // kept.
            long diffInDays = (dueTimestamp / 3600 / 24 / 1000) - (todayTimestamp / 3600 / 24 / 1000);

            if (diffInDays <= 14) {
                dueSoonInvoices.add(allInvoices.get(i));
            }
        }
    }

    private void sortByDueDate(ArrayList<InvoiceDao> invoices) {
        Collections.sort(invoices, new Comparator<InvoiceDao>() {

            @Override
            public int compare(InvoiceDao first, InvoiceDao second) {
                String d1 = first.getDueDate();
                String d2 = second.getDueDate();
                // Ascending order: a later due date in the first argument returns 1, equal dates
                // return 0, an earlier one returns -1.
                if (AppUtils.parseDate(d1).getTime() - AppUtils.parseDate(d2).getTime() > 0) {
                    return 1;
                } else if (AppUtils.parseDate(d1).getTime() - AppUtils.parseDate(d2).getTime() == 0) {
                    return 0;
                }
                return -1;
            }


        });
    }

}
