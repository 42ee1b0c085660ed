/*
 * Lists the history of an invoice (when it was opened, emailed, sent by SMS, and paid) in a
 * RecyclerView inside a bottom sheet. onCreate loads the preferences and builds the views.
 * setHistory then parses the pipe-separated sent-status strings and the payment records into
 * InvoiceHistoryDao entries. It sorts them newest first in tempList, refills invoices with the
 * "opened" entry on top followed by the sorted entries, and posts message 0. handleMessage answers
 * that message with updateAdapter on the handler's looper, which creates the adapter the first
 * time and afterwards only notifies it of changes.
 */
package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.HistorysAdapter;
import com.obrevio.tinyinvoice.dao.InvoiceHistoryDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.db.DatabaseAccess;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;

public class HistoryDialog extends Dialog implements Handler.Callback {
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private LinearLayout addBusinessLayout;
    private Activity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private MyApplication application;
    private DatabaseAccess dataManager;
    private HistorysAdapter adapter;
    private Handler handler;
    /**
     * 0 makes the sheet full width; any other value keeps the theme's width.
     */
    private int type = 0;
    protected RecyclerViewNoBugLinearLayoutManager layoutManager;
    /**
     * Rows shown by the adapter. setHistory clears and refills this same list instead of replacing
     * it.
     */
    ArrayList<InvoiceHistoryDao> invoices = new ArrayList<>();
    /**
     * Read from preferences in initViews and passed to analytics with the "_HISTORY" suffix.
     */
    String invoiceType = "";

    public HistoryDialog(@NonNull Activity context, int themeResId, MyApplication application, int type) {
        super(context, themeResId);
        handler = new Handler(this);
        this.activity = context;
        this.application = application;
        this.type = type;
    }

    private void initViews() {
        invoiceType = preferences.getString("invoiceType", "");
        // Logs one function event each time the dialog is created.
        AnalyticsTracker.getInstance().trackFunctionEvent(application.getApplicationContext(),invoiceType, "_HISTORY");
        recyclerView = findViewById(R.id.recyclerView);
        addBusinessLayout = findViewById(R.id.add_business);
        closeButton = findViewById(R.id.imageView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layoutManager = new RecyclerViewNoBugLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = 0;
        if (type == 0) {
            AppLog.logDebug("");
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(params);

    }

    private void updateAdapter() {
        // The first refresh wraps invoices in a new adapter. Later refreshes only call
        // notifyDataSetChanged, so the refilled contents appear only if the adapter reads this
        // same list. recyclerView must exist, which means onCreate has to have run before message
        // 0 is handled.
        if (adapter == null) {
            adapter = new HistorysAdapter(activity, preferences, invoices);
            recyclerView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The type codes used by the callers are 1 for opened, 2 for email sent, 3 for SMS sent and 4
     * for payment. An empty price leaves the entry's price unset.
     */
    private void addHistoryItem(String type_status, int type, long strings, String price, ArrayList<InvoiceHistoryDao> list) {
        InvoiceHistoryDao historyDao = new InvoiceHistoryDao();
        historyDao.setType(type);
        historyDao.setType_status(type_status);
        historyDao.setDate(strings);
        if(!"".equals(price)) {
            historyDao.setPrice(price);
        }
        list.add(historyDao);
    }

    /**
     * A scratch list that is reused across calls. It is cleared both at the start and at the end
     * of setHistory.
     */
    ArrayList<InvoiceHistoryDao> tempList = new ArrayList<>();

    /**
     * Opened is used as milliseconds as it is. Sent timestamps are multiplied by 1000, so a status
     * such as "Sent|12|34" gives two entries dated 12000 and 34000 ms. payHistoryDaos must not be
     * null.
     */
    public void setHistory(long Opened, String sentStatus, String smsSentStatus, ArrayList<PayHistoryDao> payHistoryDaos) {
        tempList.clear();
        if (sentStatus == null || "".equals(sentStatus)) {

        } else {
            AppLog.logDebug("sentStatus:" +sentStatus);
            // The regex [|] matches a literal pipe. Token 0 is a label, and the remaining tokens
            // are timestamps in seconds.
            String[] strings = sentStatus.split("[|]");
            String sentupdate = "";
            // An empty first token, "EmailSent" or "Sent" is replaced by the localized sent label.
            // Any other first token is shown exactly as written.
            if ("".equals(strings[0]) || "EmailSent".equals(strings[0]) || "Sent".equals(strings[0])) {
                sentupdate = activity.getResources().getString(R.string.sentstatus);
            } else {
                sentupdate = strings[0];
            }
            for (int i = 1; i < strings.length; i++) {
                // Empty tokens in the middle are skipped, so "Sent||5" gives a single entry dated
                // 5000 ms.
                if (strings[i] == null || "".equals(strings[i]))
                    continue;
                // Long.parseLong throws NumberFormatException for a token that is not numeric, and
                // that exception ends setHistory.
                addHistoryItem(sentupdate, 2, Long.parseLong(strings[i]) * 1000, "",tempList);
            }
        }

        if (smsSentStatus == null || "".equals(smsSentStatus)) {

        } else {
            String[] strings = smsSentStatus.split("[|]");
            AppLog.logDebug("smsSentStatus:" +smsSentStatus);
            String sentupdate = "";
            sentupdate = strings[0];
            // The SMS label is always the localized string, so token 0's own text is overwritten
            // and never shown.
            sentupdate = activity.getResources().getString(R.string.smssentstatus);
            for (int i = 1; i < strings.length; i++) {
                if (strings[i] == null || "".equals(strings[i]))
                    continue;
                addHistoryItem(sentupdate, 3, Long.parseLong(strings[i]) * 1000, "",tempList);
            }
        }

        String pay = activity.getResources().getString(R.string.payment);
        for (int i = 0; payHistoryDaos.size() > i; i ++) {
            // Each payment is dated through AppUtils.dateToMillis of its pay date, and its current
            // amount is shown as the price.
            addHistoryItem(pay, 4, AppUtils.dateToMillis(payHistoryDaos.get(i).getPayDate()), payHistoryDaos.get(i).getCurrentAmount(),tempList);
        }
        // The list is sorted before the "opened" entry is added, so that entry is always the first
        // row whatever its date.
        sortByDate(tempList);
        invoices.clear();
        AppLog.logDebug("Opened:" +Opened);
        addHistoryItem(activity.getResources().getString(R.string.opende), 1, Opened, "",invoices);
        invoices.addAll(tempList);
        tempList.clear();

        // Posting the message means the adapter update runs on the looper of the thread that built
        // the dialog, not inside this call.
        handler.sendEmptyMessage(0);
        MyApplication.getInstance();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only code 0, sent by setHistory, does any work.
        switch (msg.what) {
            case 0:
                updateAdapter();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = application.getDatabaseAccess();
        preferences = application.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        setContentView(R.layout.history_dialog);
        initViews();
    }

    /**
     * Sorts newest first by comparing b to a, so dates 10, 30 and 20 come out as 30, 20, 10.
     * Collections.sort is stable, so entries with equal dates keep their order.
     */
    private void sortByDate(ArrayList<InvoiceHistoryDao> orders) {
        Collections.sort(orders, new Comparator<InvoiceHistoryDao>() {
            @SuppressLint("UseValueOf")
            @Override
            public int compare(InvoiceHistoryDao lhs, InvoiceHistoryDao rhs) {
                long a = lhs.getDate();
                long b = rhs.getDate();
                return new Long(b).compareTo(new Long(a));
            }
        });
    }

}
