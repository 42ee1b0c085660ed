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

public class EstimatesFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback, SwipeRefreshLayout.OnRefreshListener {


    public static File tempFile;
    private  EditText mobileEdit;
    private  EditText faxEdit;
    private  EditText websiteEdit;
    private  EditText noteEdit;
    private  TextView sentText;
    private EditText shipToEdit;
    private EditText shipping1Edit;
    private EditText shipping2Edit;
    private EditText shipping3Edit;
    private EditText address1Edit;
    private EditText address2Edit;
    private EditText address3Edit;
    private EditText companyEdit;
    private EditText contactNameEdit;
    private EditText phoneEdit;

    private EditText emailEdit;
    private InvoiceListAdapter listAdapter;
    private LinearLayout bottomLayout2;
    private  RelativeLayout headerLayout2;
    private LinearLayout editLayout;
    private  ListViewForScrollView attachmentListView;
    private  LinearLayout addAttachmentLayout;
    private RelativeLayout addClientOrItemsLayout;
    private  ScrollView clientDetailScroll;
    private  EditText searchEdit;
    private ImageView cancelIcon;
    private RelativeLayout estimateLayout;
    private ImageView addButton;
    private LinearLayout actionLayout;
    private ImageView imageView;
    private  ImageView clearIcon;
    private  TextView titleText;
    private  ImageView addIcon;
    public SwipeRefreshLayout refreshLayout2;
    private DrawerLayout drawerLayout;
    private static FragmentActivity activity;
    private SharedPreferences.Editor prefsEditor;
    private DatabaseAccess dbHelper;
    private SharedPreferences prefs;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private InvoiceDao currentInvoice;
    private DialogUtils2 actionHelper;
    private HashMap<String,LogsDao>logsById=new HashMap<>();
    private  String savedInvoiceId;
    private  PDFView pdfView;
    private LinearLayout bottomLayout3;
    private Handler handler = new Handler(this);
    private String invoiceSign = "";
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<LogsDao> pendingLogs = new ArrayList<>();
    private ArrayList<ItemsDao> items2 = new ArrayList<>();
    ProgressDialog loadingDialog;
    private  String compoundTaxAbbr;
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    public static boolean isActionLocked;
    private  boolean clientSelected = false;
    private  boolean isEditing = false;
    private  TextView termsText;
    private int currentPage = 1;
    private String invoicePrefix = "INV";

    private ArrayList<File> tempFiles = new ArrayList<>();
    private int selectedPosition = 0;

    private ArrayList<MyTimeDao> timeEntries = new ArrayList<>();
    private ArrayList<ExpensesDao> expenses = new ArrayList<>();

    private ArrayList<PayHistoryDao> payHistories;
    private ArrayList<PayHistoryDao> deletedPayHistories=new ArrayList<>();
    private ArrayList<ExpensesDao> deletedExpenses=new ArrayList<>();
    private ArrayList<MyTimeDao> deletedTimes=new ArrayList<>();



      /**
       * Leaves edit mode, persists pay histories and released time or expense entries, deletes
       * working files, and reloads the current invoice.
       */
      protected  void finishEditing() {
          editLayout.setVisibility(View.GONE);
          // The deleted lists are emptied first, so the release loop below starts them from
          // scratch on every call.
          deletedPayHistories.clear();
          deletedExpenses.clear();
          deletedTimes.clear();
          // Every pay history is marked with sync status 1, update tag 1 and the current access
          // date before it is saved. payHistories must be non-null here, since it has no
          // initializer.
          for (int i = 0; i < payHistories.size(); i++) {
              payHistories.get(i).setSyncStatus(1);
              payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
              payHistories.get(i).setUpdataTag(1);
              dbHelper.updatePayHistory(payHistories.get(i));
              dbHelper.updatePayHistory(payHistories.get(i));
          }

          if (prefs.getBoolean("current_invoice_isCopy", false)) {
              prefsEditor.putBoolean("current_invoice_isCopy", false);
              prefsEditor.commit();
          }
          // The attachment image files and the signature file are removed from disk before the
          // attachment list is cleared. An empty or null signature path skips the delete.
          for (int i = 0; i < attachments.size(); i++) {
              deleteRecursively(new File(attachments.get(i).getImagePath()));
          }
          if (invoiceSign != null && !"".equals(invoiceSign)) {
              deleteRecursively(new File(invoiceSign));
          }

          for (int i = 0; i < logs.size(); i++) {
              // A log whose status is "Time" or "Expense" is matched to items2 at the same index
              // i, so logs and items2 must stay parallel lists of equal length, or items2.get(i)
              // throws or reads the wrong item.
              if (logs.get(i).getLogStatus() != null && ("Time".equals(logs.get(i).getLogStatus()) || "Expense".equals(logs.get(i).getLogStatus()))) {
                  if ("Time".equals(logs.get(i).getLogStatus())) {
                      for (int j = 0; j < timeEntries.size(); j++) {
                          // Only a time entry whose TimeID equals the item's ItemsDBID is
                          // released; an item with a null or empty ItemsDBID releases nothing.
                          if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())){
                              if (timeEntries.get(j).getTimeID().equals(items2.get(i).getItemsDBID())) {
                                  // A released time entry becomes "Unbilled" when it names a
                                  // client and "Waitbilled" when it does not, and is recorded in
                                  // deletedTimes.
                                  if (timeEntries.get(j).getWhichClient() != null && !"".equals(timeEntries.get(j).getWhichClient())) {
                                      timeEntries.get(j).setStatus("Unbilled");
                                      dbHelper.updateTime(timeEntries.get(j));
                                      deletedTimes.add(timeEntries.get(j));
                                  } else {
                                      timeEntries.get(j).setStatus("Waitbilled");
                                      dbHelper.updateTime(timeEntries.get(j));
                                      deletedTimes.add(timeEntries.get(j));
                                  }
                              }
                          }

                      }
                  } else if ("Expense".equals(logs.get(i).getLogStatus())) {
                      if (items2.get(i).getItemsDBID() != null && !"".equals(items2.get(i).getItemsDBID())){
                          // An expense item's ItemsDBID can hold several expense IDs joined by
                          // commas. For example, "e1,,e2" gives three parts, and the empty middle
                          // part is skipped by the check below.
                          String[] temp = items2.get(i).getItemsDBID().split(",");
                          for (int j = 0; temp.length > j; j++) {
                              for (int k = 0; k < expenses.size(); k++) {
                                  if (temp[j] != null && !"".equals(temp[j]) && expenses.get(k).getExpenseID().equals(temp[j])) {
                                      // Uses the same status rule as time entries, but released
                                      // expenses are not added to deletedExpenses.
                                      if (expenses.get(k).getWhichClient() != null && !"".equals(expenses.get(k).getWhichClient())) {
                                          expenses.get(k).setStatus("Unbilled");
                                          dbHelper.updateExpense(expenses.get(k));
                                      } else {
                                          expenses.get(k).setStatus("Waitbilled");
                                          dbHelper.updateExpense(expenses.get(k));
                                      }
                                  }
                              }
                          }
                      }

                  }
              }
              // Only logs already present in logsById are written back; logs added during this
              // edit are left out of the database.
              boolean isExist = logsById.get(logs.get(i).getLogsID())!=null;
              if (isExist) {
                  dbHelper.updateLog(logs.get(i));
              }

          }
          // These lists are cleared only after the loops above have read them, because the loops
          // depend on their contents and on logs and items2 lining up by index.
          logs.clear();
          items2.clear();
          attachments.clear();
//          设置成不在编辑
          if (!isEditing){
              prefsEditor.putInt("currentInvoiceEditStates", 0);
              prefsEditor.commit();
          }
          openPanel();
          if (bottomLayout3.getVisibility() == View.VISIBLE) {
              bottomLayout3.setVisibility(View.GONE);
              addClientOrItemsLayout.setVisibility(View.VISIBLE);
          }

          // Clearing savedInvoiceId and restoring the list selection come before loadInvoice,
          // which reloads currentInvoice into the panel.
          savedInvoiceId = "";
          estimatesAdapter.setSelectedPosition(selectedPosition);
          estimatesAdapter.notifyDataSetChanged();

          loadInvoice(currentInvoice, true);


      }

    public void showProgress(String text,String title){
        // Reuses one ProgressDialog. The first call creates and shows it; later calls only change
        // its title and message before showing it again.
        if(loadingDialog==null){
            loadingDialog=ProgressDialog.show(getActivity(),text,title,true,false);
        }else if(loadingDialog.isShowing()){
            loadingDialog.setTitle(text);
            loadingDialog.setMessage(title);
        }else {
            loadingDialog.setTitle(text);
            loadingDialog.setMessage(title);
            AppLog.logDebug("ccccccccc66666611111111");
        }
       loadingDialog.show();
    }

    /**
     * Restores the normal toolbar, unlocks the drawer, re-enables pull-to-refresh and clears
     * isActionLocked. Message 0 is then posted to this fragment's handleMessage.
     */
    public void showNormalToolbar(){
        searchEdit.setText("");
        DialogUtils.hideKeyboard(getActivity(), searchEdit);
        clearIcon.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        isActionLocked = false;
        cancelIcon.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addIcon.setVisibility(View.VISIBLE);
        estimateLayout.setVisibility(View.VISIBLE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        refreshLayout2.setEnabled(true);
        handler.sendEmptyMessage(0);
    }

    /**
     * Safe to call before any progress dialog was created, or after it is already hidden.
     */
    public void dismissProgress(){
        if(loadingDialog!=null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }


    @SuppressLint("InflateParams")
    public void refreshAttachmentList() {
        // In edit state 1, no more than four attachments can be added, so the add row is hidden
        // once there are four or more.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            if (attachments.size() >= 4) {
                addAttachmentLayout.setVisibility(View.GONE);
            } else if (attachments.size() < 4) {
                addAttachmentLayout.setVisibility(View.VISIBLE);
            }
        }
        // The list only takes clicks in edit state 1. The click handlers below check isEnabled, so
        // state 0 makes the list read-only.
        if (prefs.getInt("currentInvoiceEditStates", 0) == 0) {
            attachmentListView.setEnabled(false);
        } else if (prefs.getInt("currentInvoiceEditStates", 0) == 1) {
            attachmentListView.setEnabled(true);
        }
        // The adapter is created once around the shared attachments list; later calls only notify
        // it, so that list must be changed in place and never replaced.
        if (listAdapter == null) {
            listAdapter = new InvoiceListAdapter(activity, attachments, prefs);
            attachmentListView.setAdapter(listAdapter);
            listAdapter.setAttachmentClickListener(new InvoiceListAdapter.AttachmentClickListener() {
                @Override
                public void onItemClick(int position) {
                    // canOpenPreview is checked before a preview opens, so a second preview is not
                    // started while one is already opening.
                    if (attachmentListView.isEnabled() && AppUtils.canOpenPreview()) {
                        actionHelper.handleAttachment( position);
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    if (attachmentListView.isEnabled()) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String[] items = {activity.getResources().getString(R.string.edit), activity.getResources().getString(R.string.delete)};
                        builder.setItems(items, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is Edit and index 1 is Delete, matching the order of the
                                // items array.
                                switch (which) {
                                    case 0:
                                        dialog.dismiss();
                                         actionHelper.handleAttachment( position);
                                        break;
                                    case 1:
                                        dialog.dismiss();
                                        // The file is removed from Picasso's cache and from disk
                                        // before its entry leaves the list, while position still
                                        // points at it.
                                        File file = new File(attachments.get(position).getImagePath());
                                        Picasso.with(activity).j(file);
                                        AppUtils appUtils=null;
                                        appUtils.deleteFile(file);
                                        attachments.remove(position);
                                        // Rebuilding the list also shows the add row again once
                                        // the count falls below four.
                                        refreshAttachmentList();
                                        break;
                                    default:
                                        break;
                                }

                            }
                        });
                      Dialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();

                    }
                }

                @Override
                public void onImageClick(int position) {
                    if (attachmentListView.isEnabled() && AppUtils.canOpenPreview()) {
                        Intent intent = new Intent(activity, AttachmentImageShowActivity.class);
                        // The extra key is spelled "AttchmentImagePath" and must match the key
                        // read by AttachmentImageShowActivity.
                        intent.putExtra("AttchmentImagePath",attachments.get(position).getImagePath());
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain_right);
                    }
                }


            });
        } else {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the client's details into the invoice form. Company name must be non-null, because
     * its length places the cursor at the end of the text.
     */
    public void fillClientInfo(ClientDao client) {
        companyEdit.setText(client.getCompany());
        companyEdit.setSelection(client.getCompany().length());
        address1Edit.setText(client.getBillingAreaAddress());
        address2Edit.setText(client.getBillingCityAddress());
        address3Edit.setText(client.getBillingCountryAddress());
        emailEdit.setText(client.getEmail());
        contactNameEdit.setText(client.getContactName());
        // Phone, mobile, fax and website are cleared when null or empty, so a value from a
        // previously chosen client does not remain.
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
        shipToEdit.setText(client.getShippingTo());
        shipping1Edit.setText(client.getShippingAreaAddress());
        shipping2Edit.setText(client.getShippingCityAddress());
        shipping3Edit.setText(client.getShippingCounrtyAddress());
        // Terms are parsed from the client's stored value and then formatted for display.
        termsText.setText(AppUtils.formatTerms(activity, AppUtils.parseTerms(client.getTerms())));
        noteEdit.setText(client.getNote());
    }



}
