/*
 * Records payments against one invoice, lists them newest first and emails a receipt for them.
 * onCreate takes the opening balance from the intent extras and initView binds the form and calls
 * resetForm. onResume loads the history once through reloadPayHistory, which posts message 0 so
 * the handler copies the rows into the adapter's list. Adding or deleting a payment writes the row
 * to the local database, hands it to SyncManager, adjusts balanceDue and refreshes the form and
 * list. A receipt export builds a PDF on a worker thread, then runs requestPdfUrl, uploadPdf and
 * sendEmail in turn; failures come back to the handler as message codes.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.adpter.PaymentInfoAdapter;
import com.obrevio.tinyinvoice.api.GetUrlApi;
import com.obrevio.tinyinvoice.api.SendEmailApi;
import com.obrevio.tinyinvoice.api.UpdatePDFApi;
import com.obrevio.tinyinvoice.dao.CompanyDao;
import com.obrevio.tinyinvoice.dao.DrawViewDataDao;
import com.obrevio.tinyinvoice.dao.PayHistoryDao;
import com.obrevio.tinyinvoice.view.ClassicStylePreview;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator2;
import com.obrevio.tinyinvoice.view.InvoicePdfWriter2;
import com.obrevio.tinyinvoice.view.InvoicePdfGenerator;
import com.hjq.http.EasyHttp;
import com.hjq.http.body.UpdateBody;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.listener.OnUpdateListener;
import com.hjq.http.model.ContentType;
import com.hjq.http.request.PostRequest;
import com.hjq.http.request.PutRequest;
import com.parse.ParseUser;

import app.db.DatabaseAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.AppUtils;
import app.util.DialogUtils;
import app.util.InvoiceHelper;
import app.util.LocaleManager;
import app.util.SyncManager;

import json.GsonHolder;

import okio.Okio;

/**
 * A single onClick handles every tappable view in the screen by switching on the view id, so each
 * new control registered in initView also needs a case there.
 */
public class PaymentInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView closeBtn;
    private PaymentInfoActivity activity;
    private DatabaseAccess database;
    private MyApplication app;
    private SharedPreferences preferences;
    private ConstraintLayout contentLayout;
    private TextView addPaymentBtn;
    private LinearLayout dateLayout;
    private EditText dateEdit;
    private TextView dateText, amountTitle;
    private EditText amountEdit;
    private LinearLayout amountLayout;
    private TextView noteTitle, methodTitle, amountText;

    private RelativeLayout methodLayout;
    private TextView methodText;
    private EditText methodEdit;
    private Flow methodFlow;
    private TextView cashBtn, bankCardBtn, onlineBtn, checkBtn, methodLine, historyTitle, exportBtn;
    private RecyclerView historyRecyclerView;
    private PaymentInfoAdapter adapter;
    private Bundle extras;
    /**
     * Amount still owed on the invoice. It starts from the "newinvoiceTotal" extra, drops by each
     * payment added, and grows again when a payment is deleted or the details screen returns an
     * Amount.
     */
    private double balanceDue = 0.00;
    /**
     * Set to balanceDue by updateTotalText and reset to zero by reloadPayHistory; it is the value
     * the amount field is prefilled with.
     */
    private double paidAmount = 0.00;
    private int state = 0;
    private boolean enabled = true;
    private int mode = 0;
    /**
     * Set when the amount field gains focus, so the next text change collapses the field to the
     * last character of the new text before normal decimal limiting resumes.
     */
    private boolean replaceNextInput = false;
    /**
     * onResume reloads the history only while this is false, and adding a payment clears it again.
     */
    boolean loaded = false;// activity是否第一次进入
    private String currencySymbol = "$";// 币种
    private LinearLayout noteLayout;
    private TextView noteText;
    private EditText noteEdit;
    private ArrayList<TextView> methodButtons = new ArrayList<>();
    private ArrayList<PayHistoryDao> dbPayHistoryList = new ArrayList<>(); // 数据库里查来的真正数据
    /**
     * Holds the rows the adapter displays, sorted by pay date newest first, so index 0 is treated
     * as the latest payment by exit and sendReceipt.
     */
    private ArrayList<PayHistoryDao> payHistoryList = new ArrayList<>(); // 数据源赋值给这个list,给全局变量的东西都放在这里
    private ArrayList<PayHistoryDao> tempPayHistoryList = new ArrayList<>();
    private ConstraintLayout historyLayout;
    private Drawable uncheckedDrawable, checkedDrawable;
    private int whiteColor, normalTextColor;
    /**
     * When false, adding a payment records the whole balanceDue and ignores the amount text;
     * focusing or tapping the amount field sets it.
     */
    private boolean amountEdited = false;
    String eventPrefix = "Invoice";
    private ProgressDialog progressDialog;
    /**
     * Built with the looper of the thread constructing the activity, so the export thread and
     * network callbacks reach the views only through these message codes.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 成功查询DB中的Payment
                    // The list is refilled in place rather than replaced because the adapter was
                    // constructed with this same list object.
                    payHistoryList.clear();
                    payHistoryList.addAll(dbPayHistoryList);

                    AppLog.logDebug("payHistoryList_adapterList:" + payHistoryList.size());

                    setAdapter();

                    if (payHistoryList.size() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                    } else {
                        historyLayout.setVisibility(View.GONE);
                    }
                    break;
                // PDF generation finished, so the upload and email chain starts.
                case 100:
                    beginPdfRequest();
                    break;
                case 101:
                    // Shows the text a PDF generator left in the application's pdf message; the
                    // upload still continues.
                    Toast.makeText(activity, app.getPdfMessage(), Toast.LENGTH_SHORT).show();
                    break;
                // Generation threw, so only the progress dialog is closed and no email is sent.
                case 102:
                    hideProgressDialog();
                    break;
                // Network or file failure from the upload chain; msg.obj carries the exception
                // text.
                case 103:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                    break;
                case 1001:
                    hideProgressDialog();
                    Toast.makeText(activity, "发送成功", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Adapter关联
     */
    private void setAdapter() {
        // The first call creates the adapter and its click handlers; later calls only pass the
        // current list and balanceDue, so the adapter is never rebuilt.
        if (adapter == null) {
            adapter = new PaymentInfoAdapter(activity, payHistoryList, preferences, balanceDue);
            historyRecyclerView.setAdapter(adapter);
            adapter.setOnClickListener(new PaymentInfoAdapter.ItemClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                    // 删除某一条Payment
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{activity.getResources().getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:
                                            // 根据位置来删除
                                            balanceDue = balanceDue + Double.valueOf(payHistoryList.get(position).getCurrentAmount());
                                            // 更新delete内容
                                            PayHistoryDao item = payHistoryList.get(position);
                                            // The row is kept and updated with syncStatus 1 and
                                            // updataTag 1 instead of being removed from the
                                            // database, then passed to SyncManager like a new
                                            // payment.
                                            item.setSyncStatus(1);
                                            item.setAccessDate(AppUtils.toDbDateString(new Date()));
                                            item.setUpdataTag(1);
                                            database.updatePayHistory(item);

                                            SyncManager.uploadPayHistory(item, app);

                                            // Removing after the update matters because the
                                            // position would otherwise point at a different row.
                                            payHistoryList.remove(position);
                                            if (adapter != null) {
                                                adapter.refreshData(payHistoryList, balanceDue);
                                            }

                                            if (payHistoryList.size() > 0) {
                                                historyLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                historyLayout.setVisibility(View.GONE);
                                            }
                                            // Runs after balanceDue changes so the amount prefill
                                            // shows the new balance.
                                            resetForm();
                                            dialog.dismiss();
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }).create().show();
                }

                // 进入到查看Payment的详情页面
                @Override
                public void onItemClick(View view, int position) {
                    // AppUtils.isClickAllowed gates repeated taps so the details screen is not
                    // launched twice.
                    if (AppUtils.isClickAllowed()) {
                        Intent intent = new Intent(activity, PaymentDetailsActivity.class);
                        // The selected row is passed whole; any change comes back through
                        // activityResultLauncher.
                        intent.putExtra("PAYHISTORYDAO", (Serializable) payHistoryList.get(position));
                        activityResultLauncher.launch(intent);
                    }

                }
            });
        } else {
            adapter.refreshData(payHistoryList, balanceDue);
        }
    }

    /**
     * Registered as a field initializer so the registration exists before the activity starts,
     * which registerForActivityResult requires.
     */
    private ActivityResultLauncher activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    //如果b返回的resultCode是RESULT_OK就做相应的处理
                    if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                        // The returned Amount is added back to the balance, then the history is
                        // re-read from the database instead of being patched in memory.
                        Double amount = result.getData().getDoubleExtra("Amount", 0.0);
                        balanceDue = balanceDue + amount;
                        resetForm();
                        reloadPayHistory();
                    }
                }
            });

    /**
     * Queries rows by the invoiceDBID preference, the same key new payments are stored under,
     * sorts them, then lets the handler swap them into the adapter list.
     */
    private void reloadPayHistory() {
        paidAmount = 0.00;
        dbPayHistoryList.clear();
        dbPayHistoryList = database.getPayHistoryForInvoice(preferences.getString("invoiceDBID", ""));
        sortByPayDate(dbPayHistoryList);
        handler.sendEmptyMessage(0);
    }

    /**
     * Payment方法的选择
     */
    private int selectedMethod = -1;

    /**
     * Index -1 clears the method; 0 to 3 match the cash, bank card, online and check buttons and
     * pick the analytics event sent on add. The saved method is read from methodEdit, so a preset
     * fills both the edit and its label.
     */
    private void selectPaymentMethod(String text, int method) {
        selectedMethod = method;
        if (method == -1) {
            methodText.setText("");
            methodEdit.setText("");
        } else {
            methodText.setText(text);
            methodEdit.setText(text);

            methodText.setVisibility(View.VISIBLE);
            methodEdit.setVisibility(View.GONE);
            // The label is copied from the trimmed edit text, so it matches what will be stored.
            methodText.setText(methodEdit.getText().toString().trim());
        }
    }

    /**
     * Prefills the amount with the full balance, e.g. a balance of 125.5 puts the formatted
     * currency in the label and makes the hint "125.5" by plain string concatenation. The hint is
     * the fallback used when the field is left empty.
     */
    private void updateTotalText() {
        paidAmount = balanceDue;
        amountText.setText(AppUtils.formatWithCurrency(currencySymbol, AppUtils.formatAmount(paidAmount)));

        amountEdit.setText(AppUtils.toAmountString(paidAmount));
        amountEdit.setHint(paidAmount + "");
    }

    /**
     * 按PayDate从大到小进行排列
     *
     * @param clientList
     */
    private void sortByPayDate(ArrayList<PayHistoryDao> clientList) {
        // payDate2 is compared to payDate1, reversing the natural order, so a payment dated later
        // than another sorts ahead of it.
        Collections.sort(clientList, new Comparator<PayHistoryDao>() {
            @SuppressLint("UseValueOf")
            public int compare(PayHistoryDao o1, PayHistoryDao o2) {
                Long payDate1 = AppUtils.parsePayDate(o1.getPayDate()).getTime();// 越大，下面的值就为-1，即升序，如需降序（从大到小），调换o1,o2的位置
                Long payDate2 = AppUtils.parsePayDate(o2.getPayDate()).getTime();

                return new Long(payDate2).compareTo(new Long(payDate1));
            }
        });
    }

    /**
     * 选择Date
     *
     * @param textView
     */
    @SuppressLint("InflateParams")
    private void showDatePicker(TextView textView) {
        // The picker starts from the date already shown, parsed with the Date_formatIndex
        // preference (default 5), and OK writes it back in the same format.
        final TextView tempTv = textView;
        AlertDialog.Builder payAlertBuilder = new AlertDialog.Builder(this.activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_termslayout, null);
        final DatePicker datePicker = layout.findViewById(R.id.terms_datepiker1);
        // 隐藏日历视图
        datePicker.setCalendarViewShown(false);
        // 不可编辑datepiker
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(AppUtils.parseDate(tempTv.getText().toString(), preferences.getInt("Date_formatIndex", 5)));
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        payAlertBuilder.setView(layout);
        payAlertBuilder.setPositiveButton(this.activity.getResources().getString(R.string.textview_button_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Calendar calendar = Calendar.getInstance();
                // The fresh Calendar keeps the current time of day; only year, month and day come
                // from the picker.
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                tempTv.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
                dialog.cancel();
            }
        });
        payAlertBuilder.create().show();
    }

    /**
     * 重制Form
     */
    private void resetForm() {
        // Puts the form back to today's date, no method and no note, then prefills the amount with
        // balanceDue.
        Calendar calendar = Calendar.getInstance();
        dateText.setText(AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5)));
        amountEdit.setHint("0.00");
        amountEdit.setText("");
        amountText.setText(AppUtils.formatWithCurrency(currencySymbol, "0.00"));
        selectPaymentMethod("", -1);
        methodFlow.setVisibility(View.GONE);
        methodLine.setVisibility(View.GONE);
        noteText.setText("");
        noteEdit.setText("");
        // Runs after the zero values above, so the amount finally shows balanceDue rather than
        // "0.00".
        updateTotalText();
        // Clearing focus fires the amount field's focus listener, which switches back to the
        // formatted label.
        amountEdit.clearFocus();
        DialogUtils.hideKeyboard(activity, amountEdit);
    }


    /**
     * Returns the pay datetime of the first row, the newest, or 0 when there are no payments, to
     * the calling screen with RESULT_OK.
     */
    private void exit() {
        long latestPaymentDate = 0L;
        if (payHistoryList.size() > 0) {
            latestPaymentDate = payHistoryList.get(0).getPayDatetime();
        }
        Intent intent = new Intent();
        intent.putExtra("latestPaymentDate", latestPaymentDate);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示发送邮件的Dialog
     */
    private void showExportEmailDialog() {
        // Asks for a receipt address when none is stored; Send passes the trimmed text to
        // sendReceipt and Cancel only logs an analytics event.
        View inputServer = activity.getLayoutInflater().inflate(R.layout.dialog_payment_export_email, null);
        final EditText emailEdit = inputServer.findViewById(R.id.edittext);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(inputServer)
                .setPositiveButton(getResources().getText(R.string.send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sendReceipt(emailEdit.getText().toString().trim());
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_RE_CANCEL");
                        dialog.cancel();
                    }
                });
        AlertDialog emailDialog = builder.create();
        emailDialog.setCanceledOnTouchOutside(true);

        if (!activity.isFinishing()) {
            emailDialog.show();
        }

        // Buttons are fetched after show() because AlertDialog creates them only then; Send starts
        // grey and disabled.
        final Button sendButton = emailDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        final int textColor = emailDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor();
        sendButton.setTextColor(getColor(R.color.gray));
        sendButton.setEnabled(false);

        emailEdit.addTextChangedListener(new TextWatcher() {
            @SuppressLint("ResourceType")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A valid address enables Send and restores its color; an invalid one only turns
                // the text red, and an empty field changes nothing.
                if (s.length() != 0) {
                    boolean isTure = AppUtils.isValidEmail(s.toString());
                    if (isTure) {
                        emailEdit.setTextColor(getColor(R.color.text_color1));
                        sendButton.setTextColor(textColor);
                        sendButton.setEnabled(true);
                    } else {
                        emailEdit.setTextColor(getColor(R.color.red));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        emailDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first back-key event is consumed, so this dialog closes only through its
                // buttons or an outside touch.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        emailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }

        });
    }

    String receiptEmail = "";

    /**
     * The address is kept in receiptEmail for sendEmail. The newest payment's date is placed on
     * the shared DrawViewDataDao, the object every PDF generator here is constructed with.
     */
    private void sendReceipt(String sendEmail) {
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_RE_SEND");
        receiptEmail = sendEmail;
        if (payHistoryList.size() > 0) {
            String payDate = payHistoryList.get(0).getPayDate();
            AppLog.logDebug("payDate:" + payDate);
            app.getDrawViewDataDao().setPayDate(payDate);
        }
        startExportInBackground();
    }

    // 开启子线程用于生成pdf
    private void startExportInBackground() {
        // The progress dialog is shown before the thread starts and is closed by handler codes 102
        // or 103 or by a successful send.
        showProgressDialog("", activity.getResources().getString(R.string.textview_loading));
        new Thread(exportRunnable).start();
    }

    private Runnable exportRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs off the UI thread and touches no views; results reach the screen only through
            // the handler.
            try {
                // Cleared first so that code 101 fires only for a message set during this run.
                app.setPdfMessage("");
                // The setting_defaultstyle preference, default CLASSIC, chooses one generator; an
                // unrecognised value generates nothing and still posts 100.
                if ("CLASSIC".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    ClassicStylePreview generatePdf1 = new ClassicStylePreview(activity, app.getDrawViewDataDao(), app);
                    generatePdf1.generatePdf(activity);
                } else if ("TYPEWRITER".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    InvoicePdfGenerator generatePdf3 = new InvoicePdfGenerator(activity, app.getDrawViewDataDao(), app);
                    generatePdf3.generatePdf(activity);
                } else if ("SQUARES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    InvoicePdfWriter2 generatePdf4 = new InvoicePdfWriter2(activity, app.getDrawViewDataDao(), app);
                    generatePdf4.generatePdf(activity);
                } else if ("LINES".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    InvoicePdfWriter generatePdf5 = new InvoicePdfWriter(activity, app.getDrawViewDataDao(), app);
                    generatePdf5.generate(activity);
                } else if ("SIMPLE".equals(preferences.getString("setting_defaultstyle", "CLASSIC"))) {
                    InvoicePdfGenerator2 generatePdf6 = new InvoicePdfGenerator2(activity, app.getDrawViewDataDao(), app);
                    generatePdf6.generatePdf(activity);
                }
                if (!"".equals(app.getPdfMessage())) {
                    Message message = new Message();
                    message.what = 101;
                    handler.sendMessage(message);
                }
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 102;
                handler.sendMessage(message);
            }
        }
    };

    /**
     * 初始化组件
     */
    private void initView() {
        // Must run after onCreate sets app, preferences and currencySymbol, because it tracks an
        // event and finally calls resetForm.
        AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT");

        uncheckedDrawable = getDrawable(R.drawable.method_unchencked);
        checkedDrawable = getDrawable(R.drawable.method_chencked);
        whiteColor = getColor(R.color.white);
        normalTextColor = getColor(R.color.text_color1);

        closeBtn = findViewById(R.id.payment_close);
        contentLayout = findViewById(R.id.paymentinfo_linearlayout1);
        addPaymentBtn = findViewById(R.id.add_payment_btn);

        dateLayout = findViewById(R.id.paymentinfo_datelayout);
        dateEdit = findViewById(R.id.paymentinfo_dateedit);
        dateText = findViewById(R.id.paymentinfo_datetext);

        amountTitle = findViewById(R.id.amount_title);
        amountEdit = findViewById(R.id.paymentinfo_paidmoneyedit);
        amountLayout = findViewById(R.id.paymentinfo_paidmoneylayout);
        amountText = findViewById(R.id.paymentinfo_paidmoneytext);

        methodTitle = findViewById(R.id.method_title);
        methodLayout = findViewById(R.id.paymentinfo_methodlayout);
        methodText = findViewById(R.id.paymentinfo_method_text);
        methodEdit = findViewById(R.id.paymentinfo_method_edit);

        methodFlow = findViewById(R.id.flow);
        cashBtn = findViewById(R.id.btn_cash);
        bankCardBtn = findViewById(R.id.btn_bank_card);
        onlineBtn = findViewById(R.id.btn_online);
        checkBtn = findViewById(R.id.btn_check);
        methodLine = findViewById(R.id.line4);
        methodButtons.clear();
        methodButtons.add(cashBtn);
        methodButtons.add(bankCardBtn);
        methodButtons.add(onlineBtn);
        methodButtons.add(checkBtn);

        noteTitle = findViewById(R.id.note_title);
        noteLayout = findViewById(R.id.paymentinfo_notelayout);
        noteText = findViewById(R.id.paymentinfo_note_text);
        noteEdit = findViewById(R.id.paymentinfo_note);

        historyLayout = findViewById(R.id.paymentinfo_historylayout);
        historyTitle = findViewById(R.id.history_title);
        exportBtn = findViewById(R.id.btn_export);
        historyRecyclerView = findViewById(R.id.history_recyclerview);
        // The history list scrolls vertically; its adapter is attached later by setAdapter.
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        closeBtn.setOnClickListener(this);

        addPaymentBtn.setOnClickListener(activity);
        dateLayout.setOnClickListener(activity);

        amountLayout.setOnClickListener(activity);
        methodLayout.setOnClickListener(activity);
        cashBtn.setOnClickListener(activity);
        bankCardBtn.setOnClickListener(activity);

        onlineBtn.setOnClickListener(activity);
        checkBtn.setOnClickListener(activity);

        noteLayout.setOnClickListener(activity);
        exportBtn.setOnClickListener(activity);

        // The amount field accepts decimal input only.
        AppUtils.setDecimalInput(amountEdit, true);
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The first change after focus replaces the field with just the last character of
                // the text; the nested setText re-enters this watcher with the flag already
                // cleared.
                if (replaceNextInput) {
                    replaceNextInput = false;
                    if (s.length() > 0) {
                        amountEdit.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    if (s.length() != 0) {
                        AppLog.logDebug("itemRate:" + s);
                        AppUtils.limitDecimalInput(amountEdit, s, start, before, count, 2, 16);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end after every change, including the replacement above.
                Selection.setSelection(s, s.length());
            }
        });

        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus swaps the formatted label for the raw edit and marks the amount as chosen
                // by the user.
                if (hasFocus) {
                    amountEdited = true;
                    replaceNextInput = true;
                    amountText.setVisibility(View.GONE);
                    amountEdit.setVisibility(View.VISIBLE);
                    amountEdit.setSelection(0);
                } else {
                    replaceNextInput = false;
                    amountText.setVisibility(View.VISIBLE);
                    amountEdit.setVisibility(View.GONE);
                    // An empty field falls back to its hint, which updateTotalText sets to the
                    // balance, before the label is reformatted.
                    if (amountEdit.getText().toString().trim().equals("")) {
                        amountEdit.setText(amountEdit.getHint().toString());
                    }
                    if (!"".equals(amountEdit.getText().toString().trim())) {
                        amountText.setText(AppUtils.formatWithCurrency(currencySymbol, AppUtils.formatAmount(Double.valueOf(amountEdit.getText().toString().trim()))));
                    } else {
                        amountText.setText(AppUtils.formatWithCurrency(currencySymbol, "0.00"));
                    }
                }
            }
        });

        // Leaving the method edit copies its trimmed text to the label and hides the preset
        // buttons.
        methodEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    methodText.setVisibility(View.VISIBLE);
                    methodEdit.setVisibility(View.GONE);
                    methodText.setText(methodEdit.getText().toString().trim());
                    methodFlow.setVisibility(View.GONE);
                    methodLine.setVisibility(View.GONE);
                }
            }
        });

        // Leaving the note edit copies its trimmed text to the label.
        noteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    noteText.setVisibility(View.VISIBLE);
                    noteEdit.setVisibility(View.GONE);
                    noteText.setText(noteEdit.getText().toString().trim());
                }
            }
        });

        // Called last so the listeners above are attached and the views exist when the form is
        // filled.
        resetForm();

        amountEdit.setSelection(amountEdit.getText().toString().trim().length());

    }


    /**
     * 对各个组件进行操作
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_close:
                // Sets the shared MyApplication.isLocked flag, as the back key does in onKeyDown.
                MyApplication.isLocked = true;
                exit();
                break;
            case R.id.add_payment_btn:
                // Clearing loaded makes the next onResume re-read the history as well.
                loaded = false;
                AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_ADD");
                if (selectedMethod != -1) {
                    switch (selectedMethod) {
                        case 0:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_PM_CASH");
                            break;
                        case 1:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_PM_BANKCARD");
                            break;
                        case 2:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_PM_OP");
                            break;
                        case 3:
                            AnalyticsTracker.getInstance().trackFunctionEvent(app.getApplicationContext(), eventPrefix, "_PAYMENT_PM_CHECK");
                            break;
                    }
                }
                // 获取要冲的钱数
                PayHistoryDao tempPay = new PayHistoryDao();
                tempPay.setPayHistoryID(app.generateUuid());
                tempPay.setAccessDate(AppUtils.toDbDateString(new Date()));
                Date date;
                // An empty amount falls back to the hint, the balance prefill.
                if (amountEdit.getText().toString().trim().equals("")) {
                    amountEdit.setText(amountEdit.getHint().toString());
                }
                // If the amount was never touched the whole balance is paid, e.g. a balance of 80
                // records a payment of 80.
                double paymoney = amountEdited ? Double.valueOf(amountEdit.getText().toString().trim()) : balanceDue;

                // Stored as a string, and the balance below is reduced by parsing that same string
                // so the two stay equal.
                tempPay.setCurrentAmount(AppUtils.toAmountString(paymoney));// A,设置充的钱
                tempPay.setNote(noteEdit.getText().toString().trim());
                // 查询账单的时候要以这个排列

                date = AppUtils.parseDate(dateText.getText().toString(), preferences.getInt("Date_formatIndex", 5));
                // A payment dated today keeps the current time in payDate; any other day stores a
                // date-only string. payDatetime always holds the picked date's millis.
                String insertdate = AppUtils.isToday(date.getTime()) ? AppUtils.toDbDateTimeString(System.currentTimeMillis()) : AppUtils.toDbDateString(date);
                tempPay.setPayDate(insertdate);
                tempPay.setPayDatetime(date.getTime());
                tempPay.setSyncStatus(0);
                tempPay.setPaymentMethod(methodEdit.getText().toString().trim());
                // Links the payment to the invoice through the invoiceDBID preference, the key
                // reloadPayHistory queries.
                tempPay.setBelongInvoiceID(preferences.getString("invoiceDBID", ""));
                tempPay.setUpdataTag(1);
                tempPay.setDataCreationVersion(AppUtils.getAppVersion(activity));
                // Written locally first, then handed to SyncManager.
                database.insertPayHistory(tempPay);

                SyncManager.uploadPayHistory(tempPay, app);

                balanceDue -= Double.parseDouble(tempPay.getCurrentAmount());
                // The balance is reduced before resetForm so the next prefill is the remaining
                // amount, and the reload then shows the new row.
                resetForm();
                DialogUtils.hideKeyboard(activity, amountEdit);
                reloadPayHistory();
                break;
            case R.id.paymentinfo_datelayout:
                // Clearing the amount focus first lets its listener commit and format the typed
                // value.
                amountEdit.clearFocus();
                DialogUtils.hideKeyboard(activity, amountEdit);
                dateText.setVisibility(View.VISIBLE);
                dateText.requestFocus();
                showDatePicker(dateText);
                break;
            case R.id.paymentinfo_paidmoneylayout:
                // Tapping the amount row switches to the raw edit with the cursor at the end and
                // opens the keyboard.
                amountEdited = true;
                amountText.setVisibility(View.GONE);
                amountEdit.setVisibility(View.VISIBLE);
                amountEdit.requestFocus();
                amountEdit.setSelection(amountEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(amountEdit);
                break;
            case R.id.paymentinfo_methodlayout:
                // Opening the method row shows the preset buttons and clears any earlier choice
                // before editing.
                methodFlow.setVisibility(View.VISIBLE);
                methodLine.setVisibility(View.VISIBLE);
                selectPaymentMethod("", -1);
                methodText.setVisibility(View.GONE);
                methodEdit.setVisibility(View.VISIBLE);
                methodEdit.requestFocus();
                methodEdit.setSelection(methodEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(methodEdit);
                break;
            case R.id.btn_cash:
                selectPaymentMethod(cashBtn.getText().toString().trim(), 0);
                break;
            case R.id.btn_bank_card:
                selectPaymentMethod(bankCardBtn.getText().toString().trim(), 1);
                break;
            case R.id.btn_online:
                selectPaymentMethod(onlineBtn.getText().toString().trim(), 2);
                break;
            case R.id.btn_check:
                selectPaymentMethod(checkBtn.getText().toString().trim(), 3);
                break;

            case R.id.btn_export:
                // The first stored email recipient is used directly; only when it is null or empty
                // is the user asked for an address.
                if (app.getEmailRecipients()[0] != null && !app.getEmailRecipients()[0].equals("")) {
                    sendReceipt(app.getEmailRecipients()[0]);
                } else {
                    showExportEmailDialog();
                }
                break;
            case R.id.paymentinfo_notelayout:
                noteText.setVisibility(View.GONE);
                noteEdit.setVisibility(View.VISIBLE);
                noteEdit.requestFocus();
                noteEdit.setSelection(noteEdit.getText().toString().trim().length());
                DialogUtils.showKeyboard(noteEdit);
                break;

        }
    }


    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish so it animates this screen's exit.
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    /**
     * onKeyDown
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is not consumed; the flag is set and the default back handling still runs.
            MyApplication.isLocked = true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transition helper is called before super.onCreate.
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        app.setCurrentActivity(activity);
        database = app.getDatabaseAccess();
        // Mode 0 is MODE_PRIVATE; every preference key this screen reads lives in this
        // "tinyinvoice" file.
        preferences = activity.getSharedPreferences("tinyinvoice", 0);
        // 判断设备类型
        if (!preferences.getBoolean("isPad", false)) {
            // 锁定手机竖屏界面
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_paymentinfo);
        AppUtils.setStatusBarColor(this, getColor(R.color.color_ffEDEDED));
        amountEdited = false;

        // Missing amounts default to zero; the total extra becomes the starting balance due.
        if (extras != null) {
            if (extras.getString("newinvoiceTotal") == null) {
                balanceDue = 0.00;
            } else {
                balanceDue = AppUtils.parseAmount(extras.getString("newinvoiceTotal"));
            }

            if (extras.getString("newinvoicePaid") == null) {
                paidAmount = 0.00;
            } else {

                // The parsed value is later replaced, because initView's resetForm runs
                // updateTotalText, which sets paidAmount to balanceDue.
                paidAmount = AppUtils.parseAmount(extras.getString("newinvoicePaid"));
            }

        }

        loaded = false;// activity是否第一次进入
        // Read before initView so resetForm formats amounts with the stored currency.
        currencySymbol = preferences.getString("setting_currency", "$");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The history is loaded here rather than in onCreate, and only while loaded is false.
        if (!loaded) {
            loaded = true;
            reloadPayHistory();
        }
    }

    public void showProgressDialog(String title, String msg) {
        // One dialog is reused: it is created and shown on first use, and later calls only update
        // its title and message. It is not cancelable by the user.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(activity, title, msg, true, false);

        } else if (progressDialog.isShowing()) {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
        } else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            AppLog.logDebug("ccccccccc66666611111111");
        }
        // Showing is skipped while the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        AppLog.logDebug("ccccccccc666666");

    }

    public void hideProgressDialog() {
        // Dismissed only when it is showing and the activity is not finishing.
        if (progressDialog != null && progressDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    String pdfKey = "";

    /**
     * 申请pdf文件后台路径
     */
    private void requestPdfUrl() {
        File pdffile = new File(preferences.getString("preview_pdf_path", ""));
        // Asks the server for an upload URL; on success the returned file key is kept for the
        // email request and the PDF is sent to that URL.
        EasyHttp.post(this).api(new GetUrlApi()).request((new OnHttpListener<GetUrlApi.Bean>() {
            public void onSucceed(GetUrlApi.Bean result) {
                pdfKey = result.getFileS3Key();
                uploadPdf(result.getUrl());

            }

            // Failure is routed through the handler as 103, which shows the message and closes the
            // progress dialog.
            public void onFail(Exception e) {
                Message message = new Message();
                message.what = 103;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        }));

    }

    /**
     * 上传pdf文件
     *
     * @param url
     */
    private void uploadPdf(String url) {

        // Uploads the file at the path stored under the preview_pdf_path preference as a raw
        // stream of its full length.
        File file = new File(preferences.getString("preview_pdf_path", ""));
        try {
            PutRequest putRequest = EasyHttp.put(this)
                    .api(new UpdatePDFApi(url, file))
                    .body(new UpdateBody(Okio.source(file), ContentType.STREAM, file.getName(), file.length()));


            putRequest.request(new OnUpdateListener<Void>() {


                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSucceed(Void result) {

                    // The email is requested only after the upload succeeds, since it refers to
                    // the uploaded file by pdfKey.
                    sendEmail();
                }

                @Override
                public void onFail(Exception e) {

                    Message message = new Message();
                    message.what = 103;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            });
        } catch (FileNotFoundException e) {
            Message message = new Message();
            message.what = 103;
            message.obj = "File does not exist, will be ignored upload: " + file.getPath();
            handler.sendMessage(message);
        }


    }

    /**
     * 发送邮件
     */
    private void sendEmail() {
        // Builds the email request from the current company record, the shared invoice data and
        // the displayed payment list.
        Locale locale = LocaleManager.getLocale(app.getApplicationContext());
        CompanyDao companyDao = app.getDatabaseAccess().getCompanyByDbId(preferences.getString("currentCompany_DBID", ""));
        DrawViewDataDao drawViewDataDao = app.getDrawViewDataDao();

        ArrayList<SendEmailApi.Bean.HistorieBean> listBeans = new ArrayList<>(payHistoryList.size());
        Calendar calendar = Calendar.getInstance();
        SendEmailApi.Bean bean = new SendEmailApi.Bean();
        Double total = 0.0;
        // Walks the rows in display order, newest first, formatting each date with the user's date
        // format and summing the amounts, e.g. payments of 30 and 45.5 give a total of 75.5.
        for (PayHistoryDao page : payHistoryList) {
            SendEmailApi.Bean.HistorieBean historieBean = new SendEmailApi.Bean.HistorieBean();
            calendar.setTime(AppUtils.parsePayDate(page.getPayDate()));
            String date = AppUtils.formatDate(calendar.getTime(), preferences.getInt("Date_formatIndex", 5));
            historieBean.setNotes(page.getNote());
            historieBean.setPayDate(date);

            // The payment method is set only when it is non-empty.
            if (page.getPaymentMethod() != null && !page.getPaymentMethod().isEmpty()) {
                historieBean.setPaymentMethod(page.getPaymentMethod());
            }
            Double payamount = Double.valueOf(page.getCurrentAmount());
            total += payamount;
            historieBean.setPaidAmount(AppUtils.formatWithCurrency(currencySymbol, AppUtils.formatAmount(payamount)));
            listBeans.add(historieBean);

        }

        // The session token stays empty when no user is signed in.
        bean.setSessionToken("");
        if (ParseUser.getCurrentUser() != null) {
            bean.setSessionToken(ParseUser.getCurrentUser().getSessionToken());
        }
        bean.setFileS3Key(pdfKey);
        // Falls back to the literal "Business Name" when the company or its name is missing or
        // empty.
        if (companyDao != null && companyDao.getCompanyName() != null && !companyDao.getCompanyName().isEmpty()) {
            bean.setBusinessName(companyDao.getCompanyName());
        } else {
            bean.setBusinessName("Business Name");
        }

        bean.setInvoiceNumber(drawViewDataDao.getInvoiceNumber());
        bean.setPaymentHistories(listBeans);
        bean.setTotalAmount(AppUtils.formatWithCurrency(currencySymbol, AppUtils.formatAmount(total)));
        bean.setEmailTo(receiptEmail);
        bean.setReplyTo("");
        // Reply-to prefers the company email, then the signed-in user's email, and otherwise stays
        // empty.
        if (companyDao != null && companyDao.getCompanyEmail() != null && !companyDao.getCompanyEmail().isEmpty()) {
            bean.setReplyTo(companyDao.getCompanyEmail());
        } else if (ParseUser.getCurrentUser() != null) {
            bean.setReplyTo(ParseUser.getCurrentUser().getEmail());
        }
        bean.setPhone("");
        // Phone prefers the company phone number, then its mobile number, and otherwise stays
        // empty.
        if (companyDao != null && companyDao.getCompanyPhoneNum() != null && !companyDao.getCompanyPhoneNum().isEmpty()) {
            bean.setPhone(companyDao.getCompanyPhoneNum());
        } else if (companyDao != null && companyDao.getCompanyMobileNum() != null && !companyDao.getCompanyMobileNum().isEmpty()) {
            bean.setPhone(companyDao.getCompanyMobileNum());
        }
        // Only the language part of the app's chosen locale is sent.
        bean.setLang(locale.getLanguage());
        bean.setCreateDate(drawViewDataDao.getInvoiceDate());

        // The bean is sent as a JSON body serialized with the shared Gson instance.
        PostRequest postRequest = EasyHttp.post(this)
                .api(new SendEmailApi())
                .json(GsonHolder.getGson().toJson(bean));
        postRequest.request(new OnHttpListener<Object>() {

            @Override
            public void onSucceed(Object result) {

                // Success closes the progress dialog directly in the callback instead of going
                // through the handler.
                hideProgressDialog();
                Toast.makeText(activity, activity.getString(R.string.sent_successfully), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Exception e) {
                // Failure follows the same 103 route as the earlier steps.
                Message message = new Message();
                message.what = 103;
                message.obj = e.getMessage();
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Entry point for the upload chain, called by the handler on code 100.
     */
    private void beginPdfRequest() {
        requestPdfUrl();
    }

}
