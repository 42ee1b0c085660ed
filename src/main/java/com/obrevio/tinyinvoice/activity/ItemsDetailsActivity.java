/*
 * Shows one stored invoice item, passed in the launching Intent, on a screen that opens read-only
 * and becomes editable when the edit button is pressed. Each field (name, rate, unit, cost, code)
 * pairs a display TextView with an EditText: tapping an enabled row swaps them, gaining focus
 * moves the current text into the hint and empties the box, and losing focus restores the hint if
 * nothing was typed and writes the value back to the TextView. Saving builds an ItemsDao from the
 * edit boxes, writes it through DatabaseAccess.updateItem, passes it to SyncManager.uploadItem and
 * redraws the screen read-only. Deleting flags the item through the same two calls and closes the
 * screen. The scan row sets the "is_newitem" preference and starts CaptureActivity, and onResume
 * copies the scanned code from the application object into the code field.
 */
package com.obrevio.tinyinvoice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import app.db.DatabaseAccess;

import java.util.ArrayList;
import java.util.Date;

import app.util.DialogUtils;
import app.util.SyncManager;
import app.util.AppLog;
import app.util.RequestCallback;
import app.util.InvoiceHelper;
import app.util.AppUtils;

/**
 * Serves as the click listener for close, save, edit, delete and the scan row; the per-field rows
 * get their own anonymous listeners in the setup methods.
 */
public class ItemsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> stringList = new ArrayList<>();
    private TextView titleTextView;
    private TextView saveButton;
    private ImageView closeButton;
    private TextView deleteButton;
    private TextView editButton;

    private ConstraintLayout nameLayout;
    private TextView nameTextView;
    private ImageView nameCancelButton;
    private EditText nameEditText;
    private ConstraintLayout rateLayout;
    private EditText rateEditText;
    private TextView rateTextView;
    private ImageView rateCancelButton;
    private TextView unitTitle;
    private TextView unitTextView;
    private EditText unitEditText;
    private RelativeLayout unitLayout;
    private ConstraintLayout unitButtonLayout;
    private TextView hoursButton;
    private TextView daysButton;
    private TextView noneButton;
    private ConstraintLayout costLayout;
    private EditText costEditText;
    private TextView costTextView;
    private ImageView costCancelButton;
    private ConstraintLayout codeLayout;
    private TextView codeTitle;
    private TextView codeTextView;
    private EditText codeEditText;
    private ImageView codeCancelButton;
    private ConstraintLayout scanCodeLayout;
    private TextView scanCodeTextView;
    /**
     * Database access taken from the application in onCreate; both save and delete write through
     * its updateItem.
     */
    private DatabaseAccess itemsService;
    /**
     * Same object as this, set in onCreate before initView; listeners and dialogs use it as their
     * Context.
     */
    private ItemsDetailsActivity activity;
    /**
     * Item read from the intent extra "ItmeDao"; save copies its identity fields and delete flags
     * it directly.
     */
    private ItemsDao itemDao;
    private String rateValue = "";
    private String costValue = "";
    /**
     * One-shot flags raised on focus gain; the rate and cost watchers check theirs to tell the
     * clearing on focus gain apart from real typing.
     */
    private Boolean isRateEditing = false;
    private Boolean isCostEditing = false;
    private Boolean isCodeEditing = false;
    private String unitValue = "";
    /**
     * String resources written by the three unit preset buttons.
     */
    private int hoursUnitRes = R.string.hours;
    private int daysUnitRes = R.string.days;
    private int noneUnitRes = R.string.none;
    private MyApplication app;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Replaced in onCreate by the stored currency setting before any amount is displayed.
     */
    private String currencySymbol = "$";
    /**
     * True from pressing Edit until a successful save; the name watcher reads it to decide whether
     * to show the clear button.
     */
    boolean isEditMode = false;

    /**
     * Asks for confirmation using the inflated delete_warning layout; nothing changes unless the
     * positive button is pressed.
     */
    @SuppressLint("InflateParams")
    private void showDeleteDialog() {
        LayoutInflater inflater = (LayoutInflater) activity.getLayoutInflater();
        View deleteView = inflater.inflate(R.layout.delete_warning, null);
        TextView tv = deleteView.findViewById(R.id.warning_text);
        tv.setText(activity.getResources().getString(R.string.deletethisitem));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.warning))
                .setView(deleteView)
                .setPositiveButton(activity.getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // This is a soft delete: the loaded item gets isDelete 1, a fresh
                                // access date, sync status 1 and update tag 1, and is then stored
                                // and uploaded the same way a save is.
                                itemDao.setIsDelete(1);
                                itemDao.setAccessDate(AppUtils.formatDate(new Date()));
                                itemDao.setSyncStatus(1);
                                itemDao.setUpdataTag(1);
                                itemsService.updateItem(itemDao);
                                SyncManager.uploadItem(itemDao, app);
                                // This calls the overridden finish, so the enter transition is
                                // applied here as well.
                                activity.finish();
                            }
                        }
                )
                .setNegativeButton(activity.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }
                );
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds a new ItemsDao instead of editing itemDao. Identity and version fields (database id,
     * objectId, updatedAt, inCompanys, creation and update versions) are copied from the loaded
     * item, and every user value comes from the EditTexts rather than the TextViews. The result is
     * stored, uploaded and redisplayed, and showItem returns the screen to read-only.
     */
    private void saveItem() {
        ItemsDao item = new ItemsDao();
        item.setItemsDBID(itemDao.getItemsDBID());
        // Every save writes taxable 0, sync status 0 and isDelete 0, whatever the loaded item
        // held.
        item.setTaxAble(0);
        item.setObjectId(itemDao.getObjectId());
        item.setUpdatedAt(itemDao.getUpdatedAt());
        item.setSyncStatus(0);
        item.setAccessDate(AppUtils.formatDate(new Date()));
        item.setIsDelete(0);
        // Rate and cost are parsed and then re-formatted through AppUtils, so the stored string is
        // the formatAmount output rather than the raw keystrokes.
        item.setItemRate(AppUtils.formatAmount(AppUtils.parseAmount(rateEditText.getText().toString().trim())));
        AppLog.logDebug("item_cost_edittext:" + costEditText.getText().toString().trim());
        item.setItemCost(AppUtils.formatAmount(AppUtils.parseAmount(costEditText.getText().toString().trim())));
        // An empty code box, which is the state while it has focus because focus gain clears it,
        // saves the previous code held in the hint instead.
        if (codeEditText.getText().toString().trim() != null && !"".equals(codeEditText.getText().toString().trim())) {
            item.setNowItemCode(codeEditText.getText().toString().trim());
        } else {
            item.setNowItemCode(codeEditText.getHint().toString());
        }
        item.setInCompanys(itemDao.getInCompanys());
        item.setItemName(nameEditText.getText().toString().trim());
        item.setUpdataTag(1);

        item.setDataUpdateVersion(itemDao.getDataUpdateVersion());
        item.setDataCreationVersion(itemDao.getDataCreationVersion());
        item.setItemUnit(unitEditText.getText().toString().trim());
        itemsService.updateItem(item);
        SyncManager.uploadItem(item, app);
        // Redisplaying the saved object refreshes the title and every TextView from what was
        // actually written.
        showItem(item);
    }


    /**
     * Wires the code row. The code has no TextWatcher, so isCodeEditing is only set and cleared in
     * this method.
     */
    private void setupCodeListeners() {
        codeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                // A tap on an enabled row swaps the display for the edit box and opens the
                // keyboard; the focus request also fires the focus listener below.
                codeTextView.setVisibility(View.GONE);
                codeEditText.setVisibility(View.VISIBLE);
                codeEditText.requestFocus();
                codeEditText.setSelection(codeEditText.getText().toString().length());
                DialogUtils.showKeyboard(codeEditText);
            }
        });

        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isCodeEditing = true;
                    codeEditText.setVisibility(View.VISIBLE);
                    codeTextView.setVisibility(View.GONE);
                    // On focus gain the current code becomes the hint (or 000 when blank) and the
                    // box is emptied, so the user types a new code but keeps the old one by typing
                    // nothing.
                    if (!codeEditText.getText().toString().trim().equals("")) {
                        codeEditText.setHint(codeEditText.getText().toString());
                    } else {
                        codeEditText.setHint("000");
                    }
                    codeEditText.setText("");
                    codeEditText.setSelection(codeEditText.getText().toString().trim().length());
                } else {
                    isCodeEditing = false;
                    codeEditText.setVisibility(View.GONE);
                    codeTextView.setVisibility(View.VISIBLE);
                    // On focus loss an untouched box takes its hint back. For example, with hint
                    // A12 and nothing typed, both views end up showing A12.
                    if ("".equals(codeEditText.getText().toString().trim())) {
                        codeEditText.setText(codeEditText.getHint().toString());
                    }
                    // A box that is still blank after that falls back to 000 in both views.
                    if ("".equals(codeEditText.getText().toString().trim())) {
                        codeTextView.setText("000");
                        codeEditText.setText("000");
                    } else {
                        codeTextView.setText(codeEditText.getText().toString().trim());
                    }
                }
            }
        });

    }

    /**
     * Wires the cost row with the same swap-and-hint pattern as rate, plus a TextWatcher that
     * limits what can be typed.
     */
    private void setupCostListeners() {
        costLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                costTextView.setVisibility(View.GONE);
                costEditText.setVisibility(View.VISIBLE);
                costEditText.requestFocus();
                costEditText.setSelection(costEditText.getText().toString().length());
                DialogUtils.showKeyboard(costEditText);
            }
        });

        costEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    isCostEditing = true;
                    costEditText.setVisibility(View.VISIBLE);
                    costTextView.setVisibility(View.GONE);
                    // Focus gain parks the current cost in the hint (0.0 when blank) and clears
                    // the box. isCostEditing is raised first, so the watcher sees this clearing
                    // while the flag is up.
                    if (!costEditText.getText().toString().trim().equals("")) {
                        costEditText.setHint(costEditText.getText().toString());
                    } else {
                        costEditText.setHint("0.0");
                    }
                    costEditText.setText("");
                    costEditText.setSelection(costEditText.getText().toString().trim().length());

                } else {
                    isCostEditing = false;
                    costEditText.setVisibility(View.GONE);
                    costTextView.setVisibility(View.VISIBLE);
                    // If nothing was typed, the hint holding the earlier cost comes back as the
                    // text.
                    if ("".equals(costEditText.getText().toString().trim())) {
                        costEditText.setText(costEditText.getHint().toString());
                    }
                    // A box that is still blank displays a zero amount and holds 0, so later
                    // parsing always gets a number.
                    if ("".equals(costEditText.getText().toString().trim())) {
                        costTextView.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                        costEditText.setText("0");
                    } else {
                        String s = costEditText.getText().toString().trim();
                        // Double.valueOf only accepts a dot as the decimal separator. The display
                        // goes through formatAmount and formatCurrency, using the symbol read in
                        // onCreate.
                        double d = Double.valueOf(s);
                        costTextView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(d)));
                    }
                }
            }
        });

        costEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the flag is up, the next change clears it and, if the new text is
                // non-empty, keeps only its last character (12 becomes 2). That setText call
                // re-enters this method with the flag down.
                if (isCostEditing) {
                    isCostEditing = false;
                    // handle the change of edittext
                    if (s.length() > 0) {
                        costEditText.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    // Every later change goes through AppUtils.restrictInput with the limits 2 and
                    // 16 as given.
                    AppUtils.restrictInput(costEditText, s, start, before, count, 2, 16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Switches between read and edit modes. Turning editing on only changes the buttons and
     * enables the rows, leaving the TextViews shown until a row is tapped. Turning it off also
     * hides the unit preset row and forces every field back to its TextView.
     */
    private void setEditable(boolean editable) {
        if (editable) {
            scanCodeLayout.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            unitButtonLayout.setVisibility(View.GONE);
            scanCodeLayout.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);

            nameTextView.setVisibility(View.VISIBLE);
            nameEditText.setVisibility(View.GONE);
            rateTextView.setVisibility(View.VISIBLE);
            rateEditText.setVisibility(View.GONE);
            unitTextView.setVisibility(View.VISIBLE);
            unitEditText.setVisibility(View.GONE);
            costTextView.setVisibility(View.VISIBLE);
            costEditText.setVisibility(View.GONE);
            codeTextView.setVisibility(View.VISIBLE);
            codeEditText.setVisibility(View.GONE);

        }
        // Disabled rows do not deliver clicks, which is what keeps the edit boxes closed in read
        // mode.
        nameLayout.setEnabled(editable);
        rateLayout.setEnabled(editable);
        unitLayout.setEnabled(editable);
        costLayout.setEnabled(editable);
        codeLayout.setEnabled(editable);
        scanCodeLayout.setEnabled(editable);

    }

    /**
     * Same pattern as cost, but the watcher allows only decimal input.
     */
    private void setupRateListeners() {

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                rateTextView.setVisibility(View.GONE);
                rateEditText.setVisibility(View.VISIBLE);
                rateEditText.requestFocus();
                rateEditText.setSelection(rateEditText.getText().toString().length());
                DialogUtils.showKeyboard(rateEditText);
            }
        });

        rateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View next, boolean hasFocus) {
                // Unlike cost and code, focus gain here leaves visibility alone and relies on the
                // row click having already swapped the views.
                if (hasFocus) {
                    isRateEditing = true;
                    if (!rateEditText.getText().toString().trim().equals("")) {
                        rateEditText.setHint(rateEditText.getText().toString());
                    } else {
                        rateEditText.setHint("0.0");
                    }
                    rateEditText.setText("");
                    rateEditText.setSelection(rateEditText.getText().toString().trim().length());
                } else {
                    isRateEditing = false;
                    rateEditText.setVisibility(View.GONE);
                    rateTextView.setVisibility(View.VISIBLE);

                    if ("".equals(rateEditText.getText().toString().trim())) {
                        rateEditText.setText(rateEditText.getHint().toString());
                    }
                    // If the box is still blank after the hint is restored, it shows a zero amount
                    // and stores 0; otherwise the text must parse with Double.valueOf.
                    if ("".equals(rateEditText.getText().toString().trim())) {
                        rateTextView.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
                        rateEditText.setText("0");
                    } else {
                        String s = rateEditText.getText().toString().trim();
                        double d = Double.valueOf(s);
                        rateTextView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatAmount(d)));
                    }
                }
            }
        });

        rateEditText.addTextChangedListener(new TextWatcher() {
            @SuppressLint("DefaultLocale")
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This is the same one-shot flag as cost: the first change after focus gain only
                // resets the flag, trimming non-empty text to its last character.
                if (isRateEditing) {
                    isRateEditing = false;
                    // handle the change of edittext
                    if (s.length() > 0) {
                        rateEditText.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    // Later changes go through AppUtils.restrictDecimalInput with the 2 passed as
                    // given.
                    AppUtils.restrictDecimalInput(rateEditText, s, start, before, count, 2);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The unit is free text using the same hint pattern, plus three preset buttons that write a
     * localized string straight into both views.
     */
    private void setupUnitListeners() {

        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitTextView.setVisibility(View.GONE);
                unitEditText.setVisibility(View.VISIBLE);
                unitEditText.requestFocus();
                unitEditText.setSelection(unitEditText.getText().toString().length());
                DialogUtils.showKeyboard(unitEditText);
            }
        });

        unitEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Trimming first means a unit made only of spaces counts as blank, so the hint
                    // becomes the None string.
                    unitEditText.setText(unitEditText.getText().toString().trim());
                    if (!unitEditText.getText().toString().trim().equals("")) {
                        unitEditText.setHint(unitEditText.getText().toString());
                    } else {
                        unitEditText.setHint(activity.getString(R.string.none));
                    }
                    unitEditText.setText("");
                    unitEditText.setSelection(unitEditText.getText().toString().trim().length());
                    unitEditText.requestFocus();
                    DialogUtils.showKeyboard(unitEditText);
                } else {
                    unitTextView.setVisibility(View.VISIBLE);
                    unitEditText.setVisibility(View.GONE);
                    // The unit has no numeric fallback. An untouched box takes back its hint,
                    // which focus gain set to either the previous unit or the None string.
                    if ("".equals(unitEditText.getText().toString().trim())) {
                        unitEditText.setText(unitEditText.getHint().toString());
                    }
                    unitTextView.setText(unitEditText.getText().toString().trim());
                }
            }
        });

        hoursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets both views at once, so the choice shows even if the edit box
                // never loses focus.
                unitEditText.setText(activity.getText(hoursUnitRes));
                unitTextView.setText(activity.getText(hoursUnitRes));
            }
        });
        daysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitEditText.setText(activity.getText(daysUnitRes));
                unitTextView.setText(activity.getText(daysUnitRes));
            }
        });

        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitEditText.setText(activity.getText(noneUnitRes));
                unitTextView.setText(activity.getText(noneUnitRes));
            }
        });
    }

    /**
     * Fills every view from the given item and ends in read-only mode; it runs at startup and
     * again after each save.
     */
    @SuppressLint("DefaultLocale")
    private void showItem(ItemsDao itemsDao) {
        titleTextView.setText(itemsDao.getItemName());
        nameTextView.setText(itemsDao.getItemName());
        nameEditText.setText(itemsDao.getItemName());

        rateTextView.setVisibility(View.VISIBLE);
        rateEditText.setVisibility(View.GONE);
        if (itemsDao.getItemRate() != null) {
            // Stored rates may use a comma as the decimal separator. Replacing it with a dot lets
            // Double.valueOf parse it, so 12,5 becomes 12.5 before formatNumber, and rateValue
            // keeps the dotted form.
            if (itemsDao.getItemRate().contains(",")){
                String itemRate = (itemsDao.getItemRate()).replace(",",".");
                rateTextView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(itemRate))));
                rateValue = itemRate;
            }else{
                rateTextView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(itemsDao.getItemRate()))));
                rateValue = itemsDao.getItemRate().toString();
            }
        } else {
            // A missing rate shows a zero amount and counts as 0.
            rateTextView.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
            rateValue = "0";
        }
        // The edit box gets AppUtils.toRateText of the dotted value, not the formatted display
        // text.
        rateEditText.setText(AppUtils.toRateText(rateValue));

        if (itemsDao.getItemCost() != null) {
            // Cost gets the same comma replacement and null fallback as rate.
            if (itemsDao.getItemCost().toString().contains(",")){
                String itemCost = (itemsDao.getItemCost().toString()).replace(",",".");
                costTextView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(itemCost))));
                costValue = itemCost;
            }else{
                costTextView.setText(AppUtils.formatCurrency(currencySymbol, AppUtils.formatNumber(Double.valueOf(itemsDao.getItemCost()))));
                costValue = itemsDao.getItemCost();
            }
        } else {
            costTextView.setText(AppUtils.formatCurrency(currencySymbol, "0.00"));
            costValue = "0";
        }
        // The cost box holds the formatAmount result, which saveItem later parses again with
        // parseAmount.
        costEditText.setText(AppUtils.formatAmount(Double.valueOf(Double.parseDouble(costValue))));
        costTextView.setVisibility(View.VISIBLE);
        costEditText.setVisibility(View.GONE);

        codeTextView.setText(itemsDao.getNowItemCode());
        codeEditText.setText(itemsDao.getNowItemCode());
        String stringUnit;
        // A null or empty unit shows the None string, while unitValue keeps the stored value as it
        // is, possibly null.
        if (itemsDao.getItemUnit() == null || "".equals(itemsDao.getItemUnit())) {
            stringUnit = activity.getString(R.string.none);
        } else {
            stringUnit = itemsDao.getItemUnit();
        }
        unitTextView.setText(stringUnit);
        unitEditText.setText(stringUnit);
        unitValue = itemsDao.getItemUnit();
        // Ending in read mode hides the edit boxes and the save and delete buttons, so every save
        // returns the screen to viewing.
        setEditable(false);
    }

    /**
     * Looks up every view, routes the five button-like views to this activity's onClick, and
     * starts with all rows disabled and the scan and unit preset rows hidden. It needs
     * setContentView, app and activity to be set first, because it calls findViewById,
     * app.getTypeface and uses activity as the listener.
     */
    @SuppressLint("DefaultLocale")
    private void initView() {
        closeButton = findViewById(R.id.item_close);
        titleTextView = findViewById(R.id.item_title);  titleTextView.setTypeface(app.getTypeface());
        saveButton = findViewById(R.id.item_save);
        deleteButton = findViewById(R.id.item_delete);
        editButton = findViewById(R.id.item_edit);
        nameLayout = findViewById(R.id.item_name_layout);
        nameTextView = findViewById(R.id.item_name_textview);
        nameCancelButton = findViewById(R.id.item_name_cancel);
        nameEditText = findViewById(R.id.item_name_edittext);
        rateLayout = findViewById(R.id.item_rate_layout);
        rateEditText = findViewById(R.id.item_rate_edittext);
        rateTextView = findViewById(R.id.item_rate_textview);
        rateCancelButton = findViewById(R.id.item_rate_cancel);
        unitLayout = findViewById(R.id.unit_rl);
        unitEditText = findViewById(R.id.unit_edit);
        unitTitle = findViewById(R.id.unit_title);
        unitTextView = findViewById(R.id.unit_textview);
        unitButtonLayout = findViewById(R.id.unit_btn_layout);
        hoursButton = findViewById(R.id.unit_hours_btn);
        daysButton = findViewById(R.id.unit_days_btn);
        noneButton = findViewById(R.id.unit_none_btn);
        costLayout = findViewById(R.id.item_cost_layout);
        costEditText = findViewById(R.id.item_cost_edittext);
        costTextView = findViewById(R.id.item_cost_textview);
        costCancelButton = findViewById(R.id.item_cost_cancel);
        codeLayout = findViewById(R.id.code_layout);
        codeTitle = findViewById(R.id.code_title);
        codeTextView = findViewById(R.id.item_code_textview);
        codeEditText = findViewById(R.id.item_code_edittext);
        codeCancelButton = findViewById(R.id.item_code_cancel);
        scanCodeLayout = findViewById(R.id.scan_code_layout);
        scanCodeTextView = findViewById(R.id.scan_code_textview);

        closeButton.setOnClickListener(activity);
        saveButton.setOnClickListener(activity);
        editButton.setOnClickListener(activity);
        deleteButton.setOnClickListener(activity);
        scanCodeLayout.setOnClickListener(activity);

        // These match setEditable(false) for the rows, so the screen is read-only even before
        // showItem runs.
        nameLayout.setEnabled(false);
        rateLayout.setEnabled(false);
        unitLayout.setEnabled(false);
        costLayout.setEnabled(false);
        codeLayout.setEnabled(false);
        scanCodeLayout.setEnabled(false);
        unitButtonLayout.setVisibility(View.GONE);
        scanCodeLayout.setVisibility(View.GONE);
        // Listeners are attached once here; later mode changes only enable or disable the rows.
        setName();
        setupRateListeners();
        setupUnitListeners();
        setupCostListeners();
        setupCodeListeners();
    }

    /**
     * Wires the name row: a tap to edit, a clear button, focus handling that copies the trimmed
     * name to the TextView, and touch handling for scrolling parents.
     */
    private void setName() {
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                nameTextView.setVisibility(View.GONE);
                nameEditText.setVisibility(View.VISIBLE);
                // Setting the same text again runs the TextWatcher, which refreshes the clear
                // button for the current mode.
                nameEditText.setText(nameEditText.getText().toString());
                nameEditText.requestFocus();
                nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                DialogUtils.showKeyboard(nameEditText);
            }
        });
        nameCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box also hides the clear button through the watcher.
                nameEditText.setText("");
            }
        });
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameTextView.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.VISIBLE);
                    nameEditText.setText(nameEditText.getText().toString());
                    nameEditText.requestFocus();
                    nameEditText.setSelection(nameEditText.getText().toString().trim().length());
                    DialogUtils.showKeyboard(nameEditText);
                } else {
                    // Focus loss always hides the clear button and shows the trimmed name. An
                    // empty name is only rejected later by the save check.
                    nameCancelButton.setVisibility(View.GONE);
                    nameEditText.setVisibility(View.GONE);
                    nameTextView.setVisibility(View.VISIBLE);
                    nameTextView.setText(nameEditText.getText().toString().trim());
                }
            }
        });
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only in edit mode and only while there is text, for
                // example after pressing Edit and typing one letter.
                if (s.length() > 0 && isEditMode) {
                    nameCancelButton.setVisibility(View.VISIBLE);
                } else {
                    nameCancelButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the finger is down or moving, the parent is told not to intercept, so the
                // box keeps the gesture; lifting the finger hands control back.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false keeps the normal EditText touch handling, such as cursor
                // placement and selection.
                return false;
            }
        });
    }

    /**
     * Every close path goes through here, including delete and the early exits in onCreate, so the
     * enter transition follows super.finish each time.
     */
    @Override
    public void finish() {
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.item_close:
                finish();
                break;
            case R.id.item_delete:
                showDeleteDialog();
                break;
            case R.id.item_edit:
                // isEditMode is raised before setEditable, so the name watcher can show the clear
                // button as soon as the text changes.
                isEditMode = true;
                setEditable(true);
                break;
            case R.id.item_save:
                // A focused, untouched rate or cost box is empty at this point, so its hint, the
                // previous value, is put back before validating and saving.
                if (rateEditText.getText().toString().trim().equals("")) {
                    rateEditText.setText(rateEditText.getHint().toString());
                }
                if (costEditText.getText().toString().trim().equals("")) {
                    costEditText.setText(costEditText.getHint().toString());
                }

                // Validation stops at the first empty required field, checking name before rate,
                // and shows a warning naming it; cost, unit and code are not checked.
                if (nameEditText.getText().toString().trim() == null || "".equals(nameEditText.getText().toString().trim())) {
                    DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.textview_itemdescription));
                } else if (rateEditText.getText().toString().trim() == null || "".equals(rateEditText.getText().toString().trim())) {
                    DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.textview_itemrate));
                } else {
                    // Hiding the keyboard and moving focus to the title lets the focused field's
                    // focus-loss handler run before saveItem reads the boxes, provided the title
                    // can take focus.
                    DialogUtils.hideKeyboard(activity, nameEditText);
                    nameEditText.clearFocus();
                    titleTextView.requestFocus();
                    isEditMode = false;
                    saveItem();
                }
                break;
            case R.id.scan_code_layout:
                // The flag is committed synchronously before leaving, because onResume reads it
                // when the user returns from the scanner.
                preferencesEditor.putInt("is_newitem",1);
                preferencesEditor.commit();
                intent = new Intent(activity, CaptureActivity.class);
                // The extras 3 and 2 are passed to CaptureActivity as given.
                intent.putExtra("new_or_edit_invoice",3);
                intent.putExtra("invoice_or_item",2);
                // intent is assigned only in this branch, so it is effectively final and the
                // anonymous callback can capture it. The callback is registered before
                // requstPermisstion(2) is called.
                if (!isrequestCheck2) {
                    app.setCameraCaller(9);
                    setRequestPermissions(new RequestCallback() {
                        @Override
                        public void Request() {
                            startActivity(intent);
                        }
                    });
                    requstPermisstion(2);
                } else {
                    startActivity(intent);
                }
                break;
            default:

                break;
        }
    }

    /**
     * The order matters: the exit transition is applied before super.onCreate, the item and
     * application objects are read before initView, and currencySymbol is loaded before showItem
     * formats amounts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        // Without extras there is no item to show, so the activity closes before any setup.
        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        itemDao = (ItemsDao) getIntent().getExtras().getSerializable("ItmeDao");
        // finish does not end this method. A null item still gets the layout and views, and the
        // check at the end skips showItem.
        if (itemDao == null) {
            finish();
        }

        MyApplication.activityStack.add(this);
        app = ((MyApplication) getApplication());
        itemsService = app.getDatabaseAccess();
        activity = this;
        app.setCurrentActivity(this);
        preferences = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Only devices flagged isPad in preferences may rotate; all others are locked to portrait.
        boolean isPad = preferences.getBoolean("isPad", false);
        if (!isPad) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_itemsdetails);
        AppUtils.setStatusBarColor(this,this.getColor(R.color.color_ffEDEDED));

        // Falls back to $ when no currency is stored.
        currencySymbol = preferences.getString("setting_currency", "$");
        isEditMode = false;
        initView();
        if (itemDao != null) {
            showItem(itemDao);
        } else {
            activity.finish();
        }
    }

    /**
     * Runs on first launch and on every return. Only when is_newitem is 1 does it copy a non-empty
     * scanned code into both code views; it then clears the application's scan code so the same
     * code is not applied again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (preferences.getInt("is_newitem",0) == 1){
            if (!app.getScanCode().equals("")) {
                codeEditText.setText(app.getScanCode());
                codeTextView.setText(app.getScanCode());
            }
            app.setScanCode("");
        }
    }
}
