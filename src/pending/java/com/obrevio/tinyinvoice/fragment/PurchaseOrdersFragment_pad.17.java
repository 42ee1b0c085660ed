package com.obrevio.tinyinvoice.fragment;

import app.db.DatabaseAccess;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.DialogUtils2;
import app.util.AppLog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.AttachmentImageShowActivity;
import com.obrevio.tinyinvoice.adpter.EstimatesAdapter_pad1;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.ListViewForScrollView;
import com.github.barteksc.pdfviewer.PDFView;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener{

    public SwipeRefreshLayout refreshLayout;
    private static FragmentActivity activity;
    private DrawerLayout drawerLayout;

    private LinearLayout searchFilterLayout;
    private ImageView addIcon;
    private ImageView addImage;
    private ImageView imageView;
    private TextView titleText;
    private ImageView filterIcon;


    private LinearLayout itemsLayout;
    private TextView subtitleText;
    private EditText searchInput;
    private ImageView closeButton;


    public static boolean isAttachmentEditing;


    ProgressDialog progressDialog;

    private EditText clientBillingNameEdit;
    private EditText address1Edit;
    private EditText address2Edit;
    private EditText address3Edit;
    private EditText emailEdit;
    private EditText contactNameEdit;
    private EditText phoneEdit;
    private EditText mobileEdit;
    private EditText faxEdit;
    private EditText websiteEdit;
    private EditText shippingToEdit;
    private EditText searchEdit;
    private EditText shipping2Edit;
    private EditText shipping3Edit;

    private TextView termEditText;
    private EditText noteEdit;

    private RelativeLayout addClientOrItemsLayout;

    private RelativeLayout bottomBar;
    private RelativeLayout footerLayout;
    private LinearLayout progressLayout;
    private ScrollView clientDetailScroll2;
    private LinearLayout bottomLayout3;

    private ListViewForScrollView attachmentListView;
    private LinearLayout addAttachmentLayout;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private EstimatesAdapter_pad1 estimatesAdapter;
    private InvoiceListAdapter invoiceAdapter;
    private InvoiceDao currentInvoice;
    private DatabaseAccess database;

    private ArrayList<InvoiceDao> invoices = new ArrayList<>();
    private boolean hasClient = false;

    private HashMap<String, LogsDao> logsById = new HashMap<>();

    private boolean isLoading = false;
    private Handler handler = new Handler(this);
    private String invoiceSign = "";

    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private DialogUtils2 attachmentPresenter;

    private PDFView pdfView;

    private int selectedPosition = 0;
    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();

    private ArrayList<PayHistoryDao> payHistories;
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();

    private ArrayList<ExpensesDao> billedExpenses = new ArrayList<>();
    private ArrayList<MyTimeDao> billedTimes = new ArrayList<>();


    /**
     * Throws away the edits in progress and reloads currentInvoice. Pay histories are marked for
     * sync, temporary attachment and signature files are deleted, and linked time entries and
     * expenses are put back to their unbilled state before the list and layout are redrawn.
     * payHistories must not be null when this runs.
     */
    protected void resetInvoiceState() {

        progressLayout.setVisibility(View.GONE);

        deletedPayHistories.clear();
        billedExpenses.clear();
        billedTimes.clear();
        // Each pay history is marked with sync status 1 and update tag 1 and stamped with the
        // current access date before it is saved.
        for (int i = 0; i < payHistories.size(); i++) {
            payHistories.get(i).setSyncStatus(1);
            payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
            payHistories.get(i).setUpdataTag(1);
            database.updatePayHistory(payHistories.get(i));
            database.updatePayHistory(payHistories.get(i));

        }


        // The copy flag is cleared so that the reload below does not treat this invoice as a copy.
        if (prefs.getBoolean("current_invoice_isCopy", false)){
            prefsEditor.putBoolean("current_invoice_isCopy", false);
            prefsEditor.commit();
        }


        // Delete the temporary attachment and signature files
        for (int i = 0; i < attachments.size(); i++) {
            File path = new File(attachments.get(i).getImagePath());
            deleteRecursively(path);
        }
        // A null or empty signature path means there is no signature file to delete.
        if (invoiceSign != null && !"".equals(invoiceSign)) {
            File path3 = new File(invoiceSign);
            deleteRecursively(path3);
        }


        // Put the time entries and expenses linked to the logs back to their unbilled status
        for (int i = 0; i < logs.size(); i++) {
            // Only logs marked "Time" or "Expense" revert billed work. The log at index i is
            // paired with items.get(i), so logs and items must stay the same length and in the
            // same order, or this reads the wrong item or throws.
            if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus()))){
                if ("Time".equals(logs.get(i).getLogStatus())){
                    for (int j = 0; j < timeEntries.size(); j++) {
                        // A time entry matches when its id equals the whole item DB id. Entries
                        // with no client go back to "Waitbilled", all others to "Unbilled"; either
                        // way they are collected in billedTimes.
                        if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID()) &&  timeEntries.get(j).getTimeID().equals(items.get(i).getItemsDBID())){
                            if (timeEntries.get(j).getWhichClient() == null || "".equals(timeEntries.get(j).getWhichClient())){
                                timeEntries.get(j).setStatus("Waitbilled");
                                database.updateTime(timeEntries.get(j));
                                billedTimes.add(timeEntries.get(j));
                            } else {
                                timeEntries.get(j).setStatus("Unbilled");
                                database.updateTime(timeEntries.get(j));

                                billedTimes.add(timeEntries.get(j));
                            }
                        }

                    }
                } else if ("Expense".equals(logs.get(i).getLogStatus())){
                    if (items.get(i).getItemsDBID() != null && !"".equals(items.get(i).getItemsDBID())){
                        // An expense item's DB id may hold several expense ids joined by commas,
                        // for example "e1,e2". Empty pieces, such as the one between ",," in
                        // "e1,,e2", are skipped.
                        String[] expenseIds = items.get(i).getItemsDBID().split(",");
                        for (int j = 0; expenseIds.length > j; j++) {
                            for (int k = 0; k < expenses.size(); k++) {
                                if (expenseIds[j] != null && !"".equals(expenseIds[j]) && expenses.get(k).getExpenseID().equals(expenseIds[j])) {
                                    // Expenses follow the same client rule as time entries, but
                                    // they are never added to billedExpenses here.
                                    if (expenses.get(k).getWhichClient() == null || "".equals(expenses.get(k).getWhichClient())) {
                                        expenses.get(k).setStatus("Waitbilled");
                                        database.updateExpense(expenses.get(k));
                                    } else {
                                        expenses.get(k).setStatus("Unbilled");
                                        database.updateExpense(expenses.get(k));
                                    }
                                }
                            }
                        }
                    }

                }
            }


            // Only logs that already exist in logsById are written back, so logs created during
            // this edit are not stored.
            if (logsById.get(logs.get(i).getLogsID()) != null) {
                database.updateLog(logs.get(i));
            }

        }


        // These lists are cleared only after the loops above, because the reverting steps read
        // logs, items and attachments by index.
        logs.clear();
        items.clear();
        attachments.clear();


        // The edit state is reset to 0, meaning view mode, unless a load is still in progress.
        if (!isLoading) {
            prefsEditor.putInt("currentInvoiceEditStates", 0);
            prefsEditor.commit();
        }


        this.resetLayout();


        if (bottomLayout3.getVisibility() == View.VISIBLE) {
            bottomLayout3.setVisibility(View.GONE);
            addClientOrItemsLayout.setVisibility(View.VISIBLE);
        }

        estimatesAdapter.setSelectedPosition(selectedPosition);
        estimatesAdapter.notifyDataSetChanged();
        // The saved id is cleared before the reload, and the reload is passed true.
        savedInvoiceId = "";
        loadInvoice(currentInvoice, true);
    }

    public static File exportFile;

    /**
     * Reuses one ProgressDialog for the whole fragment. The first call creates it as indeterminate
     * and not cancelable, and later calls only change its title and message. show() is called on
     * every path.
     */
    public void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), title, message, true, false);
        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            AppLog.logDebug("ccccccccc66666611111111");
        }
        progressDialog.show();
    }

    /**
     * Leaves attachment editing mode: it clears and hides the search input, hides the keyboard,
     * shows the normal toolbar, unlocks the drawer and turns swipe-to-refresh back on. It then
     * posts message 0 to this fragment's handler.
     */
    public void resetAttachmentView(){
        searchInput.setText("");
        DialogUtils.hideKeyboard(getActivity(), searchInput);
        closeButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.GONE);
        isAttachmentEditing = false;
        filterIcon.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        searchFilterLayout.setVisibility(View.VISIBLE);
        addImage.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        footerLayout.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        refreshLayout.setEnabled(true);
        handler.sendEmptyMessage(0);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }



    @SuppressLint("InflateParams")
    public void refreshAttachmentList() {
        // In edit mode (state 1) at most four attachments can be added, so the add row is hidden
        // once there are four or more.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            if (attachments.size() >= 4) {
                addAttachmentLayout.setVisibility(View.GONE);
            } else if (attachments.size() < 4) {
                addAttachmentLayout.setVisibility(View.VISIBLE);
            }
        }

        // Any state other than 0 or 1 leaves the list's enabled flag as it was.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
            attachmentListView.setEnabled(false);
        } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            attachmentListView.setEnabled(true);
        }


        // The adapter and its listeners are created only once. Later calls just notify the
        // adapter, because it holds the same attachments list.
        if (invoiceAdapter == null) {

            invoiceAdapter = new InvoiceListAdapter(activity, attachments, prefs);
            attachmentListView.setAdapter(invoiceAdapter);
            invoiceAdapter.setOnAttachmentClickListener(new InvoiceListAdapter.AttachmentClickListener() {
                @Override
                public void onEditClick(int position) {
                    // Every click handler checks whether the list is enabled, so no attachment can
                    // be opened or changed outside edit mode.
                    if (attachmentListView.isEnabled()) {
                        if (AppUtils.canClick()) {
                            attachmentPresenter.editAttachment(position);
                        }
                    }
                }

                @Override
                public void onMenuClick(int position) {
                    if (attachmentListView.isEnabled()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String[] item = {activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)};
                        builder.setItems(item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        dialog.dismiss();
                                        attachmentPresenter.editAttachment(position);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        // The image is removed from Picasso's cache before the
                                        // file is deleted, so a stale bitmap is not shown later.
                                        // The item is then removed by position and the list is
                                        // redrawn, which also brings the add row back when there
                                        // are fewer than four attachments.
                                        File file = new File(attachments.get(position).getImagePath());
                                        Picasso.with(activity).invalidate(file);
                                        AppUtils.deleteFile(file);
                                        attachments.remove(position);
                                        refreshAttachmentList();
                                        break;
                                }
                            }
                        });

                        Dialog dialog = builder.create();
                        // Tapping outside the dialog closes it without choosing either option.
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }

                @Override
                public void onImageClick(int position) {
                    if (attachmentListView.isEnabled()) {
                        if (AppUtils.canClick()) {
                            Intent intent = new Intent(activity, AttachmentImageShowActivity.class);
                            intent.putExtra("AttchmentImagePath", attachments.get(position).getImagePath());
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                        }
                    }
                }
            });


        } else {
            invoiceAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Copies a client's billing, contact, shipping, terms and note fields into the form.
     * getCompany() must not be null, because its length is used to put the cursor at the end of
     * the text.
     */
    public void fillClientInfo(ClientDao client) {
        clientBillingNameEdit.setText(client.getCompany());
        clientBillingNameEdit.setSelection(client.getCompany().length());
        address1Edit.setText(client.getBillingAreaAddress());
        address2Edit.setText(client.getBillingCityAddress());
        address3Edit.setText(client.getBillingCountryAddress());
        emailEdit.setText(client.getEmail());
        contactNameEdit.setText(client.getContactName());

        // Phone, mobile, fax and website are set to "" when missing, so a value left from an
        // earlier client is overwritten.
        if (client.getNowPhone() != null && !"".equals(client.getNowPhone())) {
            phoneEdit.setText(client.getNowPhone());
        } else {
            phoneEdit.setText("");
        }

        if (client.getNowMobile() != null && !"".equals(client.getNowMobile())) {
            mobileEdit.setText(client.getNowMobile());
        } else {
            mobileEdit.setText("");
        }

        if (client.getFax() != null && !"".equals(client.getFax())) {
            faxEdit.setText(client.getFax());
        } else {
            faxEdit.setText("");
        }

        if (client.getWebsite() != null && !"".equals(client.getWebsite())) {
            websiteEdit.setText(client.getWebsite());
        } else {
            websiteEdit.setText("");
        }


        shippingToEdit.setText(client.getShippingTo());
        searchEdit.setText(client.getShippingAreaAddress());
        shipping2Edit.setText(client.getShippingCityAddress());
        shipping3Edit.setText(client.getShippingCounrtyAddress());

        // The stored terms value is turned into an index first, and the label is then looked up
        // from that index.
        termEditText.setText(AppUtils.getTermsText(activity, AppUtils.getTermsIndex(client.getTerms())));


        noteEdit.setText(client.getNote());
    }

    private String savedInvoiceId;
    private int currentPage = 1;
    private String invoicePrefix = "INV";

    private ArrayList<File> tempFiles = new ArrayList<>();

    private String compoundTaxAbbr;



}
