/*
 * Edits one line of the document being edited, or turns the items just chosen in the picker into
 * new lines. onCreate picks the application's line and item lists, which stay parallel by index.
 * It then either appends several chosen items at once or loads one line into the form. initView
 * fills the fields and keeps the shown amount current as rate, quantity and discount change. save
 * writes the form back into the line, and optionally into its item, and only then appends a new
 * line and finishes the picker under this screen.
 */
package com.obrevio.tinyinvoice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.dao.LogsDao;
import com.obrevio.tinyinvoice.view.HelpDialog;

import java.util.ArrayList;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * Description, rate, quantity, unit, discount and tax of one line of the document being edited.
 * The document's lines and their items are the application's two parallel lists: those of a
 * copied or edited document ("new_or_edit_invoice" 2) or those of a new one.
 *
 * With "logsPosition" 100000 the items just chosen (app.itemDaos: items, times and expenses) become
 * new lines at the end: a single one is shown here first, several are added as they come. Any
 * other position shows that line, to change or delete it. "Save to item" also writes the
 * description, rate and unit back to the item itself.
 */
public class Invoice_ItemsAmountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Position that marks a line not yet in the list; it is also the default when the intent has
     * no "logsPosition".
     */
    private static final int NEW_LINE = 100000;

    private Invoice_ItemsAmountActivity activity;
    private MyApplication app;
    private SharedPreferences prefs;
    private ArrayList<LogsDao> logs;
    private ArrayList<ItemsDao> items;
    private int position;
    /**
     * Read from "currenttaxtype" (default 1): type 3 shows and saves a tax percent per line, and
     * type 4 hides the taxable box.
     */
    private int taxType;
    private String currency;
    private LogsDao line;
    private ItemsDao item;

    private EditText descriptionEdit, rateEdit, quantityEdit, unitEdit, discountEdit, taxPercentEdit;
    private CheckBox discountPercentCheck, taxableCheck, saveToItemCheck;
    private TextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        activity = this;
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        // Only phones are held to portrait; with "isPad" set, the screen may turn.
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Value 2 selects the edit lists; any other value, including a missing extra, selects the
        // new-document lists.
        boolean copied = getIntent().getIntExtra("new_or_edit_invoice", 0) == 2;
        logs = copied ? app.editInvoiceLogs : app.newInvoiceLogs;
        items = copied ? app.editInvoiceItems : app.newInvoiceItems;
        position = getIntent().getIntExtra("logsPosition", NEW_LINE);
        taxType = prefs.getInt("currenttaxtype", 1);
        currency = prefs.getString("setting_currency", "$");

        if (position == NEW_LINE) {
            // With no chosen item the loop does nothing, and the screen just closes along with the
            // picker.
            if (app.itemDaos.size() != 1) {
                // Several chosen lines are added as they are, and each can be opened later.
                for (ItemsDao chosen : app.itemDaos) {
                    addLine(newLine(chosen), chosen);
                }
                closeItemPicker();
                finish();
                return;
            }
            item = app.itemDaos.get(0);
            line = newLine(item);
        } else {
            // position must be a valid index of logs. The item list may be shorter, so a line past
            // its end gets a null item and cannot be saved back.
            line = logs.get(position);
            item = position < items.size() ? items.get(position) : null;
        }
        setContentView(R.layout.missing_activity_item_amount);
        AppUtils.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.color_ffEDEDED));
        initView();
    }

    /**
     * A new line for a chosen item, time or expense, with the item's own rate: a time is billed
     * by its hours, an expense once and untaxed.
     */
    private LogsDao newLine(ItemsDao chosen) {
        LogsDao log = new LogsDao();
        log.setLogsID(app.generateUuid());
        log.setLogDescription(chosen.getItemName());
        log.setCurrentRate(chosen.getItemRate());
        log.setLogUnit(chosen.getItemUnit());
        log.setItemDiscount("0");
        log.setItemDiscountPercent(0.0);
        log.setIsUseDiscountPercent(0);
        log.setLogTaxPercent(0.0);
        log.setTaxable(1);
        log.setNowQuantity("1");
        log.setLogStatus("Item");
        // Type 2 is a time and type 1 an expense; any other type stays an "Item".
        if (chosen.getIsItemType() == 2) {
            log.setLogStatus("Time");
            log.setLogHours(chosen.getLogHours());
            log.setLogMinutes(chosen.getLogMinutes());
            log.setTimeCreateTime(chosen.getTimeCreateTime());
            // The quantity is the time in hours: for example, 1 h 30 min gives 30 / 60.0 + 1 = 1.5
            // before formatting.
            log.setNowQuantity(AppUtils.formatQuantity(chosen.getLogMinutes() / 60.0 + chosen.getLogHours()));
        } else if (chosen.getIsItemType() == 1) {
            log.setLogStatus("Expense");
            log.setExpenseGroup(chosen.getExpenseGroup());
            log.setTaxable(0);
        }
        log.setCreateTime(AppUtils.formatDate(new Date()));
        log.setAccessDate(AppUtils.formatDate(new Date()));
        log.setSyncStatus(0);
        log.setUpdataTag(1);
        return log;
    }

    /**
     * Appends the line, numbered one past the last line.
     */
    private void addLine(LogsDao log, ItemsDao chosen) {
        // The last line's sort tag must parse as an integer. If the last tag is "4", the new line
        // gets "5"; an empty list starts at "0".
        log.setSortTag(logs.isEmpty() ? "0" : String.valueOf(Integer.parseInt(logs.get(logs.size() - 1).getSortTag()) + 1));
        logs.add(log);
        // Adding to both lists together keeps a line and its item at the same index.
        items.add(chosen);
    }

    private void initView() {
        ((TextView) findViewById(R.id.amount_title)).setText(R.string.item);
        TextView cancelText = findViewById(R.id.amount_cancel);
        cancelText.setText(R.string.cancel);
        cancelText.setOnClickListener(this);
        TextView saveText = findViewById(R.id.amount_save);
        saveText.setText(R.string.save);
        saveText.setOnClickListener(this);
        TextView deleteText = findViewById(R.id.amount_delete);
        deleteText.setText(R.string.delete);
        deleteText.setOnClickListener(this);
        // A line not yet added has nothing to delete.
        deleteText.setVisibility(position == NEW_LINE ? View.GONE : View.VISIBLE);

        // field sets the label text and shows the value, with null shown as an empty field.
        descriptionEdit = field(R.id.amount_description, R.id.amount_description_label, R.string.description, line.getLogDescription());
        rateEdit = field(R.id.amount_rate, R.id.amount_rate_label, R.string.rate, line.getCurrentRate());
        quantityEdit = field(R.id.amount_quantity, R.id.amount_quantity_label, R.string.quantity, line.getNowQuantity());
        unitEdit = field(R.id.amount_unit, R.id.amount_unit_label, R.string.missing_unit, line.getLogUnit());
        // The discount field shows the percent when the line uses one, and otherwise its amount.
        boolean discountInPercent = line.getIsUseDiscountPercent() == 1;
        discountEdit = field(R.id.amount_discount, R.id.amount_discount_label, R.string.discount,
                discountInPercent ? AppUtils.formatDecimal(line.getItemDiscountPercent()) : line.getItemDiscount());
        taxPercentEdit = field(R.id.amount_tax_percent, R.id.amount_tax_percent_label, R.string.tax,
                AppUtils.formatDecimal(line.getLogTaxPercent()));
        // A tax of its own per line is asked for only when the document is taxed per item.
        findViewById(R.id.amount_tax_percent_row).setVisibility(taxType == 3 ? View.VISIBLE : View.GONE);

        discountPercentCheck = findViewById(R.id.amount_discount_percent);
        discountPercentCheck.setText(R.string.missing_discount_in_percent);
        discountPercentCheck.setChecked(discountInPercent);
        taxableCheck = findViewById(R.id.amount_taxable);
        taxableCheck.setText(R.string.missing_taxable);
        taxableCheck.setChecked(line.getTaxable() == 1);
        // When hidden, the box still holds the line's value, and save reads it back unchanged.
        taxableCheck.setVisibility(taxType == 4 ? View.GONE : View.VISIBLE);
        saveToItemCheck = findViewById(R.id.amount_save_to_item);
        saveToItemCheck.setText(R.string.missing_save_to_item);
        // Only a line of a saved item can be written back to it.
        boolean itemLine = item != null && "Item".equals(line.getLogStatus());
        findViewById(R.id.amount_save_to_item).setVisibility(itemLine ? View.VISIBLE : View.GONE);
        findViewById(R.id.amount_save_to_item_help).setVisibility(itemLine ? View.VISIBLE : View.GONE);
        findViewById(R.id.amount_save_to_item_help).setOnClickListener(this);
        discountPercentCheck.setOnClickListener(this);

        ((TextView) findViewById(R.id.amount_total_label)).setText(R.string.amount);
        totalText = findViewById(R.id.amount_total);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTotal();
            }
        };
        // The tax percent is not watched, because the shown amount leaves tax out.
        rateEdit.addTextChangedListener(watcher);
        quantityEdit.addTextChangedListener(watcher);
        discountEdit.addTextChangedListener(watcher);
        showTotal();
    }

    private EditText field(int editId, int labelId, int labelText, String value) {
        ((TextView) findViewById(labelId)).setText(labelText);
        EditText edit = findViewById(editId);
        edit.setText(value == null ? "" : value);
        return edit;
    }

    /**
     * Empty or non-numeric text counts as 0.0, so a half-typed field never stops the total from
     * showing.
     */
    private static double number(EditText edit) {
        try {
            return Double.parseDouble(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * The amount of the line as the document's line list shows it: quantity times rate, less the
     * discount, which is either an amount or a percent of that product.
     */
    private double lineAmount() {
        // Example: quantity 3 and rate 20 give 60. A discount of 10 in percent takes 6, leaving
        // 54, while 10 as an amount leaves 50. Each rounding goes through AppUtils.roundAmount.
        double gross = AppUtils.roundAmount(number(quantityEdit) * number(rateEdit));
        double discount = discountPercentCheck.isChecked()
                ? AppUtils.roundAmount(number(discountEdit) / 100.0 * gross)
                : number(discountEdit);
        return gross - discount;
    }

    private void showTotal() {
        // The amount is shown in the currency from "setting_currency", or "$" when that is unset.
        totalText.setText(AppUtils.formatCurrency(currency, AppUtils.formatAmount(lineAmount())));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.amount_cancel) {
            finish();
        } else if (id == R.id.amount_save) {
            save();
        } else if (id == R.id.amount_delete) {
            // Lines and items are removed at the same index to keep them parallel; the item list
            // is checked because it can be shorter.
            logs.remove(position);
            if (position < items.size()) {
                items.remove(position);
            }
            finish();
        } else if (id == R.id.amount_save_to_item_help) {
            new HelpDialog(activity, R.style.Dialog, app, "").show();
        } else if (id == R.id.amount_discount_percent) {
            showTotal();
        }
    }

    private void save() {
        line.setLogDescription(descriptionEdit.getText().toString().trim());
        line.setCurrentRate(AppUtils.formatAmount(number(rateEdit)));
        line.setNowQuantity(AppUtils.formatQuantity(number(quantityEdit)));
        line.setLogUnit(unitEdit.getText().toString().trim());
        // In percent mode the line keeps both the percent and the amount it gives, worked out as
        // in lineAmount: 10 percent of 3 × 20 stores 10 and 6.
        if (discountPercentCheck.isChecked()) {
            line.setIsUseDiscountPercent(1);
            line.setItemDiscountPercent(number(discountEdit));
            line.setItemDiscount(AppUtils.formatAmount(AppUtils.roundAmount(number(discountEdit) / 100.0
                    * AppUtils.roundAmount(number(quantityEdit) * number(rateEdit)))));
        } else {
            line.setIsUseDiscountPercent(0);
            line.setItemDiscountPercent(0.0);
            line.setItemDiscount(AppUtils.formatAmount(number(discountEdit)));
        }
        line.setTaxable(taxableCheck.isChecked() ? 1 : 0);
        // Per-line tax is stored only for tax type 3; for example, 54 at 8 percent gives a tax
        // total of 4.32. Otherwise the line's tax fields stay as they were.
        if (taxType == 3) {
            line.setLogTaxPercent(number(taxPercentEdit));
            line.setLogTaxTotal(AppUtils.roundAmount(lineAmount() * number(taxPercentEdit) / 100.0));
        }
        line.setAccessDate(AppUtils.formatDate(new Date()));
        line.setUpdataTag(1);
        // The box is visible only when item is not null and the line is an "Item", so the item is
        // never touched otherwise.
        if (saveToItemCheck.getVisibility() == View.VISIBLE && saveToItemCheck.isChecked()) {
            item.setItemName(line.getLogDescription());
            item.setItemRate(line.getCurrentRate());
            item.setItemUnit(line.getLogUnit());
            item.setAccessDate(AppUtils.formatDate(new Date()));
            item.setUpdataTag(1);
            // An item typed in while choosing is saved with the document; a saved one is
            // updated now.
            if (!item.isNew()) {
                // The change is written to the database and handed to SyncManager for upload.
                app.getDatabaseAccess().updateItem(item);
                SyncManager.uploadItem(item, app);
            }
        }
        // A single chosen item becomes a line only on save; cancel drops it, and the picker stays
        // open.
        if (position == NEW_LINE) {
            addLine(line, item);
            closeItemPicker();
        }
        finish();
    }

    /**
     * The item picker that opened this screen closes with it, so the document shows again.
     */
    private void closeItemPicker() {
        // The loop walks a copy, so any change to the stack while pickers finish cannot disturb
        // it.
        for (Activity open : new ArrayList<>(MyApplication.activityStack)) {
            if (open instanceof Invoice_AddItemActivity) {
                open.finish();
            }
        }
    }

    @Override
    public void finish() {
        // Cancel, save and delete all end here, so the closing transition runs for each.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
