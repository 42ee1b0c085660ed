package com.obrevio.tinyinvoice.fragment;

import app.core.base.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.adpter.InvoiceListAdapter;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.dao.ExpensesDao;
import com.obrevio.tinyinvoice.dao.InvoiceDao;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.dao.MyTimeDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PurchaseOrdersFragment_pad extends Fragment implements View.OnClickListener, Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener{
    private TextView statusText;
    private TextView clientEditButton, totalText;

    private String[] dueDayOptions;
    private ArrayList<InvoiceDao> invoices2 = new ArrayList<>();
    private String invoiceSign = "";
    private String invoicePrefix2 = "";
    public static File exportFile;
    private InvoiceDatabase database;
    private ArrayList<LogsDao> logs = new ArrayList<>();
    private ArrayList<ItemsDao> items = new ArrayList<>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout bottomLayout3;
    public ArrayList<AttachmentDao> attachments = new ArrayList<>();
    private ArrayList<PayHistoryDao> deletedPayHistories = new ArrayList<>();
    private TextView rateText;
    private TextView actionIcon;
    private ClientDao client;
    private ArrayList<String> nameParts;
    private ArrayList<ItemsDao> deletedItems = new ArrayList<>();
    private ArrayList<LogsDao> deletedLogs2 = new ArrayList<>();
    private ArrayList<ExpensesDao> billedExpenses = new ArrayList<>();
    private ArrayList<MyTimeDao> billedTimes = new ArrayList<>();
    private ImageView addItemButton;
    private ImageView headerImage;
    private TextView itemCodeText,itemUnitTitle;
    private LinearLayout itemsLayout;
    private int selectedPosition = 0;
    private InvoiceListAdapter invoiceAdapter;
    private ArrayList<PayHistoryDao> payHistories;
    private TextView termEditText;
    private String[] itemIds = new String[]{};
    private ProgressBar progressBar;
    private PDFView pdfView;
    private static FragmentActivity activity;
    private boolean isLoading = false;
    private TextView nameText;
    private TextView avatarText;
    private static MyApplication app;

    @SuppressLint("InflateParams")
    private void confirmDelete(){
        // Builds the purchase-order delete confirmation; all deletion work runs only from the
        // positive button, so cancelling leaves files, rows and lists untouched.
        View deleteLayout = activity.getLayoutInflater().inflate(R.layout.delete_warning,null);
        TextView warningText = deleteLayout.findViewById(R.id.warning_text);
        warningText.setText(activity.getResources().getString(R.string.areyousuretodeletethispurchae));
       AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
         dialog.setTitle(activity.getResources().getString(R.string.warning)).setView(deleteLayout).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Image files of attachments and the signature are removed from disk
                        // first; a path that no longer exists is skipped rather than treated as an
                        // error.
                        for (int i = 0; i < attachments.size(); i++) {
                                    File imageFile = new File(attachments.get(i).getImagePath());
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                }
                                // A null or empty signature path means no signature file was
                                // stored, so nothing is deleted.
                                if (invoiceSign != null &&!"".equals(invoiceSign)) {
                                    File imageFile = new File(invoiceSign);
                                    if (imageFile.exists()) {
                                        imageFile.delete();
                                    }
                                }

                                // These lists are emptied first so that only the records flagged
                                // in this delete are handed to the sync call; billedExpenses,
                                // deletedItems and billedTimes stay empty here.
                                billedExpenses.clear();
                                deletedItems.clear();
                                deletedLogs2.clear();
                                billedTimes.clear();
                                deletedPayHistories.clear();
                                // Every payment history of the document is flagged with sync
                                // status 1 and update tag 1, saved, then queued in
                                // deletedPayHistories so the sync step sees the same set.
                                for (int i = 0; i < payHistories.size(); i++) {
                                    payHistories.get(i).setSyncStatus(1);
                                    payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                                    payHistories.get(i).setUpdataTag(1);
                                    database.updatePayHistory(payHistories.get(i));
                                    deletedPayHistories.add(payHistories.get(i));
                                }
                                // hasLogs holds log IDs separated by commas, for example "a1,b2"
                                // gives two stub logs; a null or empty value flags no logs.
                                String hasLogs = invoices2.get(selectedPosition).getHasLogs();
                                if (hasLogs != null && !"".equals(hasLogs)) {
                                    String[] split = hasLogs.split(",");
                                    for (int i = 0; i < split.length; i++) {
                                        LogsDao logsDao = new LogsDao();
                                        logsDao.setLogsID(split[i]);
                                        logsDao.setSyncStatus(1);
                                        logsDao.setAccessDate(AppUtils.formatDate(new Date()));
                                        logsDao.setUpdataTag(1);
                                        database.updateLog(logsDao);
                                        deletedLogs2.add(logsDao);
                                    }
                                }
                                InvoiceDao deleteInvoice = new InvoiceDao();
                                // A fresh InvoiceDao carrying only the ID, status 1, access date
                                // and update tag marks the selected purchase order as deleted
                                // rather than copying the loaded record.
                                deleteInvoice.setSyncStatus(1);
                                deleteInvoice.setInvoiceID(invoices2.get(selectedPosition).getInvoiceID());
                                deleteInvoice.setAccessDate(AppUtils.formatDate(new Date()));
                                deleteInvoice.setUpdataTag(1);
                                database.updateInvoice(deleteInvoice);
                                // The delete is pushed to sync together with every list gathered
                                // above, so these lists must be filled before this call and
                                // cleared only after it.
                                SyncManager.uploadInvoiceWithDetails(prefs, deleteInvoice, deletedLogs2, deletedItems, billedExpenses, billedTimes, deletedPayHistories, app);

                                logs.clear();
                                items.clear();
                                attachments.clear();

                                // Reset to edit state 0 and commit synchronously before the layout
                                // is rebuilt, so the next read of the preference sees the cleared
                                // state.
                                prefsEditor.putInt("currentInvoiceEditStates", 0);
                                prefsEditor.commit();
                                resetLayout();
                                isLoading = false;
                                // Selection returns to the first entry because the deleted one at
                                // selectedPosition is no longer valid.
                                selectedPosition = 0;
                                updateFolderViews();
                            }
                        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
    }

    /**
     * Fills the item row: avatar initials from the name, currency-prefixed rate, code and unit.
     */
    private void bindItem(ItemsDao invoiceItem) {
        String fullName = invoiceItem.getItemName().toString();
        // Splitting on single spaces can yield empty pieces when spaces repeat; those are dropped
        // so only real words give initials.
        String[] names = fullName.split(" ");
        nameParts.clear();
        for (int i = 0; i < names.length; i++) {
            if (!"".equals(names[i].trim()) && names[i].trim() != null) {
                nameParts.add(names[i].trim());
            }
        }
        // One word gives one initial, as "Bolt" gives "B"; an empty name leaves the avatar text
        // unchanged.
        if (nameParts.size() == 1) {
            avatarText.setText(nameParts.get(0).substring(0, 1).toUpperCase());
        } else if (nameParts.size() > 1) {
            // Two initials are used only when the first characters of both the first and second
            // words are letters; "Steel Pipe" gives "SP", while "3 Pipes" gives "3".
            if (AppUtils.isLetter(nameParts.get(0).substring(0, 1))
                    && AppUtils.isLetter(nameParts.get(1).substring(0, 1))) {
                avatarText.setText(nameParts.get(0).substring(0, 1).toUpperCase()
                        + nameParts.get(1).substring(0, 1).toUpperCase());
            } else {
                avatarText.setText(nameParts.get(0).substring(0, 1).toUpperCase());
            }
        }
        if (invoiceItem.getItemRate() != null) {
            // A comma decimal separator is turned into a dot before parsing, so "12,5" is shown as
            // 12.5 with the saved currency sign, "$" by default.
            if (invoiceItem.getItemRate().toString().contains(",")) {
                String replace = invoiceItem.getItemRate().toString().replace(",", ".");
                rateText.setText(prefs.getString("setting_currency","$")+AppUtils.formatAmount(Double.valueOf(replace)));
            } else {
                rateText.setText(prefs.getString("setting_currency","$")+AppUtils.formatAmount(Double.valueOf(invoiceItem.getItemRate().toString())));
            }
        } else {
            // A missing rate is shown as zero with the currency sign rather than left blank.
            rateText.setText(prefs.getString("setting_currency","$")+AppUtils.formatAmount(Double.valueOf("0.00")));
        }
        nameText.setText(invoiceItem.getItemName());
        itemCodeText.setText(invoiceItem.getNowItemCode());
        String unit;
        // A null or empty unit is shown as the localized "none" string.
        if (invoiceItem.getItemUnit() != null && !"".equals(invoiceItem.getItemUnit())) {
            unit = invoiceItem.getItemUnit();
        } else {
            unit = activity.getString(R.string.none);
        }
        itemUnitTitle.setText(unit);
    }

    private void showCopyDialog(){
        AlertDialog.Builder select_action = new AlertDialog.Builder(activity);
        String copyInvoice=activity.getResources().getString(R.string.copytoinvoice);
        String copyEstimates=activity.getResources().getString(R.string.copytoestimate);
        String copyPurchaseOrders=activity.getResources().getString(R.string.copytopurchaseorder);
        String copyCreditMemos=activity.getResources().getString(R.string.copytocreditmemos);
        // The order of options fixes the meaning of which in the click handler: 0 invoice, 1
        // estimate, 2 purchase order, 3 credit memo.
        String[] options = new String[]{copyInvoice,copyEstimates,copyPurchaseOrders,copyCreditMemos};
        select_action.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each choice passes its type key to sendMessageAfterCheck; these strings must
                // keep matching what that method expects.
                switch (which){
                    case 0:
                        sendMessageAfterCheck("Invoice");
                        dialog.dismiss();
                        break;
                    case 1:
                        sendMessageAfterCheck("Estimates");
                        dialog.dismiss();
                        break;
                    case 2:
                        dialog.dismiss();
                        sendMessageAfterCheck("Purchase Orders");
                        break;
                    case 3:
                        dialog.dismiss();
                        sendMessageAfterCheck("CreditMemos");
                        break;
                    default:break;
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alertDialog = select_action.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void showTermDialog(){
        String term = termEditText.getText().toString();
        // -1 leaves the single-choice list with nothing checked when the current term text matches
        // no option.
        int selected = -1;
        // The loop does not stop at the first hit, so if options repeat, the last matching index
        // is the one preselected.
        for (int i = 0; i < dueDayOptions.length; i++) {
            if(term.equals(dueDayOptions[i])){
                selected = i;
            }
        }
        AlertDialog.Builder termDia = new AlertDialog.Builder(activity);
        termDia.setSingleChoiceItems(dueDayOptions, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing an option writes its text straight into the term field and closes the
                // dialog, with no separate confirm button.
                termEditText.setText(dueDayOptions[which]);
                dialog.dismiss();
            }
        }).setTitle(activity.getResources().getString(R.string.term));
        Dialog tAlertDialog = termDia.create();
        tAlertDialog.setCanceledOnTouchOutside(true);
        tAlertDialog.show();
    }
}
