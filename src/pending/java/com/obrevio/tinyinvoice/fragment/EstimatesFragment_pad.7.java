package com.obrevio.tinyinvoice.fragment;

import common.app.core.db.InvoiceDatabase;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.SyncManager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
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
import com.github.barteksc.pdfviewer.PDFView;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pad-layout fragment for one estimate. It shows the estimate's items, client, discount and
 * totals, and handles delete, copy, terms and discount dialogs. Dialogs and inflation use the
 * static activity field, so that field must be set before any of these methods run.
 */
public  class EstimatesFragment_pad extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,Handler.Callback {

    private InvoiceListAdapter listAdapter;
    private LinearLayout bottomLayout2;
    private LinearLayout bottomLayout3;
    private LinearLayout addAttachmentLayout;
    private ImageView deleteIcon,copyIcon;
    private ImageView imageView;
    public static File tempFile;
    public  ArrayList<AttachmentDao> attachments = new ArrayList<AttachmentDao>();
    private PDFView pdfView;
    private double shippingMoney = 0;
    private boolean isEditing = false;
    private EstimatesAdapter_pad1 estimatesAdapter;
    private  TextView balanceView,amountText3,totalText,billingAddress2Text,clientSummaryText,itemUnitView,draftLabel,nameView,avatarText,footerText,discountAmountText,actionText,initialsView,termsText;
    private LinearLayout clientDetailLayout;
    private InvoiceDatabase dbHelper;
    private ProgressBar progressBar;
    private static FragmentActivity activity;
    private static MyApplication app;
    private  ArrayList<InvoiceDao> invoices3=new ArrayList<>();
    private double discountAmount3,discountPercent = 0, balanceDue2, discount = 0,discountPercent2,discountAmount2,depositAmount=0;
    private ClientDao client;//客户公司
    private String invoiceSign = "";
    private SharedPreferences prefs;
    protected double discountAmount = 0;
    private String[] dueDayOptions,copyOptions = new String[]{};//Due Day
    private String clientName,clientName2 = "";
    private SharedPreferences.Editor prefsEditor;
    private ArrayList<String> nameParts;
    private  ArrayList<LogsDao> logs = new ArrayList<LogsDao>();
    private  ArrayList<ItemsDao> items2 = new ArrayList<ItemsDao>();
    private  ArrayList<PayHistoryDao> payHistories;

    private int currentPage = 1;
    private int discountMode;

    private int selectedPosition = 0;//用来记录当前调用的是invoices中哪个

    private  ArrayList<ItemsDao> deletedItems= new ArrayList<ItemsDao>();
    private  ArrayList<LogsDao> deletedLogs= new ArrayList<LogsDao>();
    private  ArrayList<PayHistoryDao> deletedPayHistories= new ArrayList<PayHistoryDao>();
    private  ArrayList<ExpensesDao> deletedExpenses= new ArrayList<ExpensesDao>();
    private  ArrayList<MyTimeDao> deletedTimes= new ArrayList<MyTimeDao>();

    @SuppressLint("InflateParams")
    private void showDeleteConfirmation() {
        View warningsView = activity.getLayoutInflater().inflate(R.layout.delete_warning,null);
        TextView warningsText = warningsView.findViewById(R.id.warning_text);
        warningsText.setText(activity.getResources().getString(R.string.areyousuretodeletethisestimate));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning)).setView(warningsView).setPositiveButton(activity.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Local attachment files and the signature file are removed from disk.
                        // Only the database rows are flagged below; no file is synced as deleted.
                        for (int i = 0; i < attachments.size(); i++) {
                            File file=new File(attachments.get(i).getImagePath());
                            if (file.exists()){
                                file.delete();
                            }
                        }
                        if (invoiceSign!=null&&!"".equals(invoiceSign)){
                            File file=new File(invoiceSign);
                            if (file.exists()){
                                file.delete();
                            }
                        }
                        // The deleted-* lists are cleared before they are refilled. If they were
                        // not, rows queued by an earlier delete would be sent again with this
                        // invoice.
                        deletedExpenses.clear();
                        deletedItems.clear();
                        deletedLogs.clear();
                        deletedTimes.clear();
                        deletedPayHistories.clear();
                        // Every pay history of this estimate is marked syncStatus 1 with updataTag
                        // 1 and written back first. It is also queued in deletedPayHistories so
                        // the sync call below sends the deletion along with the invoice.
                        for (int i = 0; i < payHistories.size(); i++) {
                            payHistories.get(i).setSyncStatus(1);
                            payHistories.get(i).setAccessDate(AppUtils.formatDate(new Date()));
                            payHistories.get(i).setUpdataTag(1);
                            dbHelper.updatePayHistory(payHistories.get(i));
                            deletedPayHistories.add(payHistories.get(i));
                        }
                        // The log IDs come from a comma-separated list stored on the selected
                        // invoice. A null or empty list skips this loop. Each ID becomes a LogsDao
                        // that carries only the ID and the deleted-sync flags.
                        String Logs = invoices3.get(selectedPosition).getHasLogs();
                        if (Logs != null && !"".equals(Logs)) {
                            String [] LogsId = Logs.split(",");
                            for (int i = 0; i < LogsId.length; i++) {
                                LogsDao logsDao2 = new LogsDao();
                                logsDao2.setLogsID(LogsId[i]);
                                logsDao2.setSyncStatus(1);
                                logsDao2.setAccessDate(AppUtils.formatDate(new Date()));
                                logsDao2.setUpdataTag(1);
                                dbHelper.updateLogs(logsDao2);
                                deletedLogs.add(logsDao2);
                            }
                        }
                        // A fresh InvoiceDao holding only the ID, the sync flags and the access
                        // date is passed to updateInvoice. The loaded invoice object at
                        // selectedPosition is left untouched.
                        InvoiceDao invoiceDao2 = new InvoiceDao();
                        invoiceDao2.setSyncStatus(1);
                        invoiceDao2.setInvoiceID(invoices3.get(selectedPosition).getInvoiceID());
                        invoiceDao2.setAccessDate(AppUtils.formatDate(new Date()));
                        invoiceDao2.setUpdataTag(1);
                        dbHelper.updateInvoice(invoiceDao2);
                        SyncManager.uploadInvoiceWithDetails(prefs,invoiceDao2,deletedLogs,
                                deletedItems,deletedExpenses,deletedTimes, deletedPayHistories,app);
                        logs.clear();
                        items2.clear();
                        attachments.clear();
                        // Clearing the edit state and calling openPanel() before setupFolderView()
                        // resets the detail pane before the list is rebuilt without the deleted
                        // estimate.
                        prefsEditor.putInt("currentInvoiceEditStates", 0);
                        prefsEditor.commit();
                        openPanel();
                        isEditing = false;
                        setupFolderView();

                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Fills the detail pane for one item and builds initials from its name. For example, "red
     * chair" gives "RC", and "red 2x" gives "R" because the second word's first character is not a
     * letter. A blank or all-space name leaves nameParts empty, so the initials text is not
     * changed.
     */
    private void showItemDetails(ItemsDao item2) {
        String[] invoiceName = item2.getItemName().toString().split(" ");
        nameParts.clear();
        for (int i = 0; i < invoiceName.length; i++) {
            if (!"".equals(invoiceName[i].trim())&&invoiceName[i].trim()!=null){
                nameParts.add(invoiceName[i].trim());
            }
        }
        if (nameParts.size()==1){
            initialsView.setText(nameParts.get(0).substring(0, 1).toUpperCase());
        }else if(nameParts.size()>1){
            if (AppUtils.isLetter(nameParts.get(0).substring(0, 1))&&(AppUtils.isLetter(nameParts.get(1).substring(0, 1)))){
                initialsView.setText(nameParts.get(0).substring(0, 1).toUpperCase()+ nameParts.get(1).substring(0, 1).toUpperCase());
            }else {
                initialsView.setText(nameParts.get(0).substring(0, 1).toUpperCase());
            }

        }
        if (item2.getItemRate() != null) {
            // A rate stored with a decimal comma, such as "12,5", is rewritten to "12.5" before
            // parsing. Double.valueOf would throw on the comma form, and also on any rate with
            // more than one separator.
            if (item2.getItemRate().toString().contains(",")){
                String numberString = item2.getItemRate().toString().replace(",",".");
                double doubleValue = Double.valueOf(numberString);
                draftLabel.setText(prefs.getString("setting_currency", "$") + AppUtils.formatMoney(doubleValue));
            }else {
                double doubleValue = Double.valueOf(item2.getItemRate().toString());
                draftLabel.setText(prefs.getString("setting_currency", "$") + AppUtils.formatMoney(doubleValue));
            }
        }else {
            double doubleValue = Double.valueOf("0.00");
            draftLabel.setText(prefs.getString("setting_currency", "$") + AppUtils.formatMoney( doubleValue));
        }
        nameView.setText(item2.getItemName());
        footerText.setText(item2.getNowItemCode());
        String itemUnit = item2.getItemUnit();
        // An empty or null unit falls through to the localized "none" label.
        if (itemUnit != null && !"".equals(itemUnit)) {

        } else {
            itemUnit = activity.getString(R.string.none);
        }
        itemUnitView.setText(itemUnit);
    }
    private void showCopyToDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        // The position in this array decides the copy target passed to confirmDuplicate: 0
        // Invoice, 1 Estimates, 2 Purchase Orders, 3 CreditMemos. Reordering the labels requires
        // matching changes in the branches below.
        builderSingle.setItems(new String[]{activity.getResources().getString(R.string.copytoinvoice), activity.getResources().getString(R.string.copytoestimate), activity.getResources().getString(R.string.copytopurchaseorder), activity.getResources().getString(R.string.copytocreditmemos)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(which == 0 ){
                    confirmDuplicate("Invoice");
                    dialog.dismiss();
                }else if(which == 1 ){
                    confirmDuplicate("Estimates");
                    dialog.dismiss();
                }else if(which == 2 ){
                    dialog.dismiss();
                    confirmDuplicate("Purchase Orders");
                }else if(which == 3 ){
                    dialog.dismiss();
                    confirmDuplicate("CreditMemos");
                }
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog show = builderSingle.create();
        show.setCanceledOnTouchOutside(true);
        show.show();
    }

    private void showTermDialog() {
        String dueDay2 = termsText.getText().toString();
        // -1 tells setSingleChoiceItems that nothing is preselected when the current term text
        // matches no option. If an option appears twice, the last match wins.
        int i = -1;
        for (int j = 0; j < dueDayOptions.length; j++) {
            if (dueDay2.equals(dueDayOptions[j])) {
                i = j;
            }
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setSingleChoiceItems(dueDayOptions,i, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                termsText.setText(dueDayOptions[which]);
                dialog.dismiss();
            }
        }) .setTitle(activity.getResources().getString(R.string.term));

        Dialog show = builderSingle.create();
        show.setCanceledOnTouchOutside(true);
        show.show();
    }


    private boolean discountEditing;
    @SuppressLint("InflateParams")
    private void showDiscountDialog() {
        // All working discount values are reset each time the dialog opens. Only the OK button
        // copies them back into discountAmount, discount and discountPercent, so Cancel leaves the
        // saved discount unchanged.
        discountAmount3 =0;
        discountMode=0;
        depositAmount =0;

        discountAmount2 = 0;
        discountPercent2 = 0;

        discountEditing = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View subtotalDiscountView = activity.getLayoutInflater().inflate(R.layout.newinvoice_discount_dialog, null);
        final RadioGroup radioGroup = subtotalDiscountView.findViewById(R.id.discount_radiogroup);
        final RadioButton radioButton1 = subtotalDiscountView.findViewById(R.id.discount_radiobt1);
        final RadioButton radioButton2 = subtotalDiscountView.findViewById(R.id.discount_radiobt2);
        final RelativeLayout discountLayout = subtotalDiscountView.findViewById(R.id.subtotaldiscount_editlayout);

        final EditText discountEdit = subtotalDiscountView.findViewById(R.id.discount_edittext);
        final TextView discountView = subtotalDiscountView.findViewById(R.id.discount_textview);
        final RelativeLayout discountEditrl = subtotalDiscountView.findViewById(R.id.discount_edittext_rl);

        discountEdit.setHint( prefs.getString("setting_currency", "$") + "0.00");
        discountView.setHint( prefs.getString("setting_currency", "$") + "0.00");

        if (discountAmount > 0) {
            discountEdit.setText(AppUtils.formatNumber(discountAmount));
            discountEdit.setHint(AppUtils.formatNumber(discountAmount));
            discountView.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"), AppUtils.formatMoney(discountAmount)));
            discountAmount2 = discountAmount;
            // The percent is derived from the saved fixed amount. For example, 20 off a balance of
            // 200 gives 10. When balanceDue2 is 0 the division yields Infinity or NaN, not an
            // exception.
            discountPercent2 =  (discountAmount/balanceDue2)*100;
        }

        discountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discountView.setVisibility(View.GONE);
                discountEditrl.setVisibility(View.VISIBLE);
                discountEdit.requestFocus();
                discountEdit.setSelection(discountEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(discountEdit);
            }
        });
        discountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While hasError is true, the focus handler's own setText("") has an empty
                    // result, so the watcher does nothing. The first real keystroke then replaces
                    // the old value, which is kept only as the hint.
                    hasError = true;
                    discountEdit.setHint(discountEdit.getText().toString());
                    discountEdit.setText("");
                    discountEdit.setSelection(discountEdit.getText().toString().trim().length());
                    discountEditing = true;
                } else {
                    hasError = false;
                    discountEdit.setVisibility(View.GONE);
                    discountView.setVisibility(View.VISIBLE);
                    // Leaving the field empty restores the previous value from the hint. The
                    // fixed-amount mode then shows it with the currency prefix, and the percent
                    // mode shows it as a plain number.
                    if (discountEdit.getText().toString().trim().equals("")) {
                        discountEdit.setText(discountEdit.getHint().toString());
                    }
                    if (radioButton1.isChecked()) {//是固定折扣
                        if ("".equals(discountEdit.getText().toString().trim())) {
                            discountView.setText(prefs.getString("setting_currency", "$") + "0.00");
                        } else {
                            discountView.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                    AppUtils.formatMoney(Double.valueOf(discountEdit.getText().toString().trim()))));
                        }
                    } else {
                        if ("".equals(discountEdit.getText().toString().trim())) {
                            discountView.setText("0.00");
                        } else {
                            discountView.setText(AppUtils.formatNumber(Double.valueOf(discountEdit.getText().toString().trim())));
                        }
                    }
                    discountEditing = false;
                }
            }
        });
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first keystroke after gaining focus replaces the previous value
                if (hasError) {
                    hasError = false;
                    if (s.length() > 0) {
                        // Only the last typed character is kept, so the first keystroke replaces
                        // the old value instead of appending to it. The setText call re-enters
                        // this watcher with hasError already false.
                        CharSequence subSequence = s.subSequence(s.length() - 1, s.length());
                        discountEdit.setText(subSequence.toString());
                        discountEdit.setSelection(discountEdit.getText().toString().length());
                    }
                } else {
                    if (s.length() != 0) {

                        try {
                            // In percent mode, input is capped at 100. discountMode 0 means the
                            // radio buttons were never switched, so the amount is computed live.
                            // For example, 15 percent of 80 gives 12. After a switch, the amount
                            // captured at switch time is used.
                            if (radioButton2.isChecked()) {
                                filterPriceInput(discountEdit,s.toString(),100,2);
                                if (discountEditing) {
                                    discountPercent2 = Double.valueOf(discountEdit.getText().toString().trim());
                                }
                                if (discountMode == 0) {
                                    discountAmount2 = (discountPercent2 / 100) * balanceDue2;
                                } else {
                                    discountAmount2 = discountAmount3;
                                }

                            } else if (radioButton1.isChecked()) {
                                discountEdit.setHint( prefs.getString("setting_currency", "$") + "0.00");
                                discountView.setHint( prefs.getString("setting_currency", "$") + "0.00");
                                // In fixed-amount mode, input is capped at the balance due. The
                                // percent is recomputed from the amount even when the text was set
                                // by code rather than typed.
                                filterPriceInput(discountEdit,s.toString(),balanceDue2,1);

                                if (discountEditing) {
                                    discountAmount2 = Double.valueOf(discountEdit.getText().toString().trim());
                                }
                                discountPercent2 = (discountAmount2 / balanceDue2) * 100;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Selection.setSelection(s, s.length());
            }

        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioButton1.getId()) {
                    discountEdit.setHint( prefs.getString("setting_currency", "$") + "0.00");
                    discountView.setHint( prefs.getString("setting_currency", "$") + "0.00");
                    // The first toggle snapshots the current percent (held in depositAmount) and
                    // amount (held in discountAmount3). It also fixes discountMode to the mode
                    // chosen. Later toggles only redisplay the snapshot, so switching back and
                    // forth does not keep converting between the two forms.
                    if (discountMode == 0||discountMode==1) {
                        depositAmount = discountPercent2;
                        discountAmount3 = discountAmount2;
                        discountMode=1;
                    }
                    discountEdit.setText(AppUtils.formatNumber(discountAmount3));
                    discountView.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                            AppUtils.formatMoney(discountAmount3)));

                } else {
                    if (discountMode == 0||discountMode==2) {
                        depositAmount = discountPercent2;
                        discountAmount3 = discountAmount2;
                        discountMode=2;
                    }
                    discountEdit.setText(AppUtils.formatNumber(depositAmount));
                    discountView.setText(AppUtils.formatMoney(depositAmount));
                }
            }
        });
        builder.setView(subtotalDiscountView).setTitle(activity.getResources().getString(R.string.discount))
                .setPositiveButton(activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The amount is rounded to money precision before it is saved. The percent
                        // is stored unrounded.
                        discountAmount = AppUtils.roundMoney(discountAmount2);
                        discount = discountAmount;//保存
                        discountPercent = discountPercent2;
                        discountAmountText.setText(AppUtils.formatCurrency(prefs.getString("setting_currency", "$"),
                                AppUtils.formatMoney(discountAmount)));
                        updateTotals();
                        refreshInvoiceInfo();
                    }
                }).setNegativeButton((activity.getResources().getString(R.string.cancel)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog adsubtotal =builder.create();
        adsubtotal.show();

    }

    @SuppressLint("WrongCall")
    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // loadTask runs on a new plain thread. It must be assigned before startLoading is called,
        // and any view updates inside it must be posted back to the UI thread. This class
        // implements Handler.Callback for that purpose.
        new Thread(loadTask).start();
    }




    private boolean hasError;
    private Runnable loadTask;


}
