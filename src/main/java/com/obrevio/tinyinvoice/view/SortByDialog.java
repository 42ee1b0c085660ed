/*
 * Lets the user pick one of five sort orders for a list of invoices, estimates, purchase orders or
 * credit memos. The pick is stored in the "tinyinvoice" preferences under a key chosen by
 * dateType. The selection lives in sortType. onStart loads it and highlights the matching button.
 * Each option button changes it and re-highlights. The close button writes it back and notifies
 * the SortListener. Because onStart reloads on every showing, a pick not saved through the close
 * button is replaced by the stored value the next time.
 */
package com.obrevio.tinyinvoice.view;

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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;

import app.db.DatabaseAccess;

public class SortByDialog extends Dialog implements Handler.Callback{



    private Activity activity;
    private MyApplication app;
    private DatabaseAccess appSettings;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private TextView sortTitle, invoiceDateButton, dueDateButton, nameButton, numberButton, statusButton;
    private ImageView closeButton;
    private Handler handler = new Handler(this);
    private String pendingLabel="";
    private int widthMode = 0;
    /**
     * Index of the selected option: 0 date, 1 due date, 2 name, 3 number, 4 status, in the same
     * order as the cases in highlightSelected.
     */
    private int sortType = 0;
    private int dateType;        // 0:Invoices  1:Estimates   2:PO 3: CM
    private SortListener sortListener;
    /**
     * Called after the new order has been written, so a listener can read the value back from
     * preferences.
     */
    public interface SortListener {
        void onSortChanged();
    }
    public void setSortListener(SortListener listener) {
        this.sortListener = listener;
    }

    /**
     * dateType chooses the preference key, the label of the first button, and whether the due-date
     * option is shown.
     */
    public SortByDialog(@NonNull Activity context, int themeResId, MyApplication app, int dateType) {
        super(context, themeResId);
        this.activity = context;
        this.app = app;
        this.dateType = dateType;
    }

    /**
     * Writes sortType under the key for dateType, then notifies. Example: dateType 1 with the name
     * option picked stores 2 under "Sort_type_est". A dateType outside 0 to 3 writes nothing but
     * still calls the listener.
     */
    private void saveSortAndNotify() {
        switch (dateType){
            case 0:
                saveInvoiceSort();
                break;

            case 1:
                saveEstimateSort();
                break;

            case 2:
                savePurchaseOrderSort();
                break;
            case 3:
                saveCreditMemoSort();
                break;
        }
        if (sortListener != null) {
            sortListener.onSortChanged();
        }
    }

    /**
     * First resets all five buttons to the plain background color, so at most one option looks
     * selected. It then gives the chosen one the rounded highlight drawable. A sortType outside 0
     * to 4 leaves all five plain.
     */
    private void highlightSelected() {
        invoiceDateButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        dueDateButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        nameButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        numberButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        statusButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_ffffffff));
        switch (sortType) {
            case 0:
                invoiceDateButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                break;
            case 1:
                dueDateButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                break;
            case 2:
                nameButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                break;
            case 3:
                numberButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                break;
            case 4:
                statusButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.solid_ededed_8));
                break;
        }
    }

    private void initViews() {
        sortTitle = findViewById(R.id.sort_title);
        closeButton = findViewById(R.id.sort_close);
        invoiceDateButton = findViewById(R.id.invoice_date_btn);
        dueDateButton = findViewById(R.id.due_date_btn);
        nameButton = findViewById(R.id.name_btn);
        numberButton = findViewById(R.id.number_btn);
        statusButton = findViewById(R.id.status_btn);

        //如果是发票窗口显示所有的选项，其他窗口不显示dueDate的选项
        if (dateType != 0) {
            dueDateButton.setVisibility(View.GONE);
        } else {
            dueDateButton.setVisibility(View.VISIBLE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this control saves the choice; cancelling by back press or outside touch
                // leaves the stored value unchanged. It does not dismiss the dialog itself.
                saveSortAndNotify();
            }
        });
        invoiceDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option taps change only the in-memory selection and its highlight; nothing is
                // written until the close control is used.
                sortType = 0;
                highlightSelected();
            }
        });

        dueDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 1;
                highlightSelected();
            }
        });

        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 2;
                highlightSelected();
            }
        });

        numberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 3;
                highlightSelected();
            }
        });

        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortType = 4;
                highlightSelected();
            }
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogInAndOutAnim);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        if (widthMode == 0) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        dialogWindow.setAttributes(lp);
    }

    private void saveCreditMemoSort() {
        prefsEditor.putInt("Sort_type_cm", sortType);
        // commit writes synchronously, so the value is stored before saveSortAndNotify calls the
        // listener.
        prefsEditor.commit();
    }
    private void saveEstimateSort() {
        prefsEditor.putInt("Sort_type_est", sortType);
        prefsEditor.commit();
    }

    private void saveInvoiceSort() {
        prefsEditor.putInt("Sort_type_invoice", sortType);
        prefsEditor.commit();
    }
    private void savePurchaseOrderSort() {
        prefsEditor.putInt("Sort_type_po", sortType);
        prefsEditor.commit();
    }

    /**
     * Reads the stored order for dateType, defaulting to 0 when the key is absent, and relabels
     * the first option for that document kind. It sets a button's text, so it must run after
     * initViews.
     */
    private void loadSortType() {
        switch (dateType) {
            case 0:
                sortType = prefs.getInt("Sort_type_invoice", 0);
                invoiceDateButton.setText(activity.getString(R.string.invoice_date));
                break;

            case 1:
                sortType = prefs.getInt("Sort_type_est", 0);
                invoiceDateButton.setText(activity.getString(R.string.estimate_date));
                break;
            case 2:
                sortType = prefs.getInt("Sort_type_po", 0);
                invoiceDateButton.setText(activity.getString(R.string.purchaseorder_date));
                break;
            case 3:
                sortType = prefs.getInt("Sort_type_cm", 0);
                invoiceDateButton.setText(activity.getString(R.string.creditmemo_date));
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appSettings = app.getDatabaseAccess();
        prefs = app.getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setContentView(R.layout.sort_by_invoice_layout);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate has already run initViews, so the buttons exist. Loading comes before
        // highlighting so the highlight matches the stored value.
        loadSortType();
        highlightSelected();
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {

        }
        return false;
    }
}
