/*
 * Screen that creates a new item from a name, rate, cost, unit and code, then saves it locally and
 * queues it for upload. Rate, cost and code each pair a display TextView with an EditText. Tapping
 * the row swaps in the EditText, and gaining focus moves the current value into the hint and
 * clears the text. Losing focus puts the hint back if nothing was typed and shows the value in the
 * TextView. Save validates the fields, builds an ItemsDao under the UUID made in onCreate, inserts
 * it through DatabaseAccess, passes it to SyncManager and closes. The scan row sets an is_newitem
 * preference before starting CaptureActivity, and onResume reads the scanned code back from the
 * application object.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;

import app.db.DatabaseAccess;

import java.util.Date;

import app.util.DialogUtils;
import app.util.SyncManager;
import app.util.RequestCallback;
import app.util.InvoiceHelper;
import app.util.AppUtils;

/**
 * Registered in initView as the click listener for the close, save and scan rows only; every other
 * row gets its own anonymous listener.
 */
public class NewItemsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the application in onCreate after the views are built; only the save branch uses
     * it, to insert the new item.
     */
    private DatabaseAccess itemsManager;
    private MyApplication app;
    /**
     * Always this; assigned in onCreate before initView, which uses it as click listener and as
     * the context for string lookups.
     */
    private NewItemsActivity activity;
    /**
     * The "tinyinvoice" preferences, read for the currency symbol, device type, current company id
     * and the is_newitem flag that mEditor writes.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;

    private ImageView item_close;
    private TextView item_title, item_save;
    private ConstraintLayout item_name_layout;
    private TextView item_name_textview;
    private EditText item_name_edittext;
    private ImageView item_name_cancel;
    private ConstraintLayout item_rate_layout;
    private EditText item_rate_edittext;
    private TextView item_rate_textview;
    private ImageView item_rate_cancel;
    private RelativeLayout unitLayout;
    private ConstraintLayout item_cost_layout;
    private EditText item_cost_edittext;
    private EditText unit_edit;
    private TextView item_cost_textview;
    private ImageView item_cost_cancel;
    private ConstraintLayout code_layout;
    private TextView code_title;
    private TextView item_code_textview;
    private EditText item_code_edittext;
    private ImageView item_code_cancel;
    private TextView unit_title;
    private ConstraintLayout scan_code_layout;
    private TextView scan_code_textview;


    /**
     * Replaced in onCreate by a UUID from the application, so the item saved from this screen
     * instance gets that id.
     */
    private String itemsDbId = "";
    /**
     * True from the moment the rate field gains focus until its TextWatcher or a focus loss clears
     * it.
     */
    private Boolean isRateosc = false;
    /**
     * Same role for the cost field; the code field's focus loss also resets it to false.
     */
    private Boolean editisCost = false;
    private Boolean ischeckedbool = false;
    /**
     * Only a default: onCreate overwrites it with the setting_currency preference before initView
     * formats the zero amounts with it.
     */
    private String currencysymbol = "$";
    /**
     * Seeded into both name views by initView.
     */
    String words = "";


    @Override
    public void finish() {
        // Close and save both leave through this method, so both get the same transition from
        // InvoiceHelper.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(NewItemsActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; only the three ids registered in initView reach this
        // method.
        switch (v.getId()) {
            case R.id.item_close:
                DialogUtils.hideKeyboard(activity, item_name_edittext);
                finish();
                break;
            case R.id.item_save:
                DialogUtils.hideKeyboard(activity, item_name_edittext);
                // A field that still has focus holds empty text, with its old value in the hint.
                // This step and the cost step recover that value when save is tapped before focus
                // leaves the field.
                if (item_rate_edittext.getText().toString().trim().equals("")) {
                    item_rate_edittext.setText(item_rate_edittext.getHint().toString());
                }
                if (item_cost_edittext.getText().toString().trim().equals("")) {
                    item_cost_edittext.setText(item_cost_edittext.getHint().toString());

                }
                // If cost is still empty it becomes "0.0", so the parse below always gets text.
                // Rate gets no such default: an empty rate blocks the save with a warning instead.
                if (item_cost_edittext.getText().toString().trim() == null || "".equals(item_cost_edittext.getText().toString().trim())) {
                    item_cost_edittext.setText("0.0");
                }
                // An empty name shows a warning that names the description field and returns,
                // leaving the screen open with nothing saved.
                if (item_name_edittext.getText().toString().trim() == null || "".equals(item_name_edittext.getText().toString().trim())) {
                    DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.textview_itemdescription));
                    return;
                }

                if (item_rate_edittext.getText().toString().trim() == null || "".equals(item_rate_edittext.getText().toString().trim())) {
                    DialogUtils.showEmptyFieldWarning(activity, activity.getResources().getString(R.string.textview_itemrate));
                    return;
                }

                // Builds the record in memory; it is written only at the insert call below, after
                // every field is set.
                ItemsDao newItemsDao = new ItemsDao();
                newItemsDao.setItemsDBID(itemsDbId);
                newItemsDao.setHasLogs("");
                newItemsDao.setSyncStatus(0);
                newItemsDao.setAccessDate(AppUtils.formatDate(new Date()));
                newItemsDao.setIsDelete(0);
                // Double.parseDouble throws NumberFormatException for text that is not a number,
                // so both fields must hold numeric text by this point; each value is then
                // formatted by AppUtils.formatNumber.
                newItemsDao.setItemRate(AppUtils.formatNumber(Double.parseDouble(item_rate_edittext.getText().toString().trim())));
                newItemsDao.setItemCost(AppUtils.formatNumber(Double.parseDouble(item_cost_edittext.getText().toString().trim())));
                // Uses the typed code, or when the field is empty uses its hint, which holds the
                // previous code or "000" from the focus listener.
                if (!(item_code_edittext.getText().toString().trim() == null) && !"".equals(item_code_edittext.getText().toString().trim())) {
                    newItemsDao.setNowItemCode(item_code_edittext.getText().toString().trim());
                } else {
                    newItemsDao.setNowItemCode(item_code_edittext.getHint().toString());
                }
                newItemsDao.setItemName(item_name_edittext.getText().toString().trim());
                newItemsDao.setUpdataTag(1);
                // Ties the item to the company id in preferences; with nothing stored the id is
                // the empty string.
                newItemsDao.setInCompanys(preferences.getString("currentCompany_DBID", ""));
                newItemsDao.setDataCreationVersion(AppUtils.getDataCreationVersion(activity));
                newItemsDao.setItemUnit(unit_edit.getText().toString().trim());
                // The insert comes before the upload call, and the screen closes only after both.
                itemsManager.insertItem(newItemsDao);

                SyncManager.uploadItem(newItemsDao, app);

                finish();

                break;
            case R.id.scan_code_layout:
                // commit writes synchronously, so the flag is stored before CaptureActivity starts
                // and before onResume on return reads it.
                mEditor.putInt("is_newitem", 1);
                mEditor.commit();

                // The two extras tell CaptureActivity which caller started it; their values are
                // read there.
                final Intent it = new Intent(activity, CaptureActivity.class);
                it.putExtra("new_or_edit_invoice", 3);
                it.putExtra("invoice_or_item", 2);
                // Without the permission granted, the scanner opens only from the permission
                // callback; setCameraCaller(9) is set first, ahead of that request.
                if (!isrequestCheck2){
                    app.setCameraCaller(9);
                    setRequestPermissions(new RequestCallback() {
                        @Override
                        public void Request() {
                            startActivity(it);
                        }
                    });
                    requstPermisstion(2);

                }else {
                    // Permission is already granted, so the scanner opens straight away.
                    startActivity(it);
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The exit transition is applied before super.onCreate; keep this order when editing.
        InvoiceHelper.getInstance().applyExitTransition(NewItemsActivity.this);
        super.onCreate(savedInstanceState);
        // Adds this activity to the application-wide activity stack.
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        activity = this;
        app.setCurrentActivity(activity);
        // Preferences, the activity reference and the currency symbol must all be set before
        // initView, which reads each of them.
        preferences = getSharedPreferences("tinyinvoice", MODE_PRIVATE);
        mEditor = preferences.edit();
        // Portrait is forced unless isPad is stored as true.
        if (!preferences.getBoolean("isPad", false)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_newitems);

        AppUtils.setStatusBarColor(this, this.getColor(R.color.color_ffEDEDED));
        currencysymbol = preferences.getString("setting_currency", "$");
        initView();
        // The database handle and the item id are needed only on save, so assigning them after the
        // views is enough.
        itemsManager = app.getDatabaseAccess();
        itemsDbId = app.generateUuid();

    }

    /**
     * Looks up every view and seeds defaults: rate and cost show "0.00" in the currency format,
     * the code shows "000", and the unit is empty with the "none" hint. It then wires the close,
     * save and scan clicks before each field's own listeners.
     */
    private void initView() {
        item_close = findViewById(R.id.item_close);
        item_title = findViewById(R.id.item_title);
        item_title.setTypeface(app.getTypeface());
        item_save = findViewById(R.id.item_save);
        item_name_layout = findViewById(R.id.item_name_layout);
        item_name_textview = findViewById(R.id.item_name_textview);
        item_name_cancel = findViewById(R.id.item_name_cancel);
        item_name_edittext = findViewById(R.id.item_name_edittext);
        item_rate_layout = findViewById(R.id.item_rate_layout);
        item_rate_edittext = findViewById(R.id.item_rate_edittext);
        item_rate_textview = findViewById(R.id.item_rate_textview);
        item_rate_cancel = findViewById(R.id.item_rate_cancel);
        unitLayout = findViewById(R.id.unit_rl);
        unit_edit = findViewById(R.id.unit_edit);
        unit_title = findViewById(R.id.unit_title);
        item_cost_layout = findViewById(R.id.item_cost_layout);
        item_cost_edittext = findViewById(R.id.item_cost_edittext);
        item_cost_textview = findViewById(R.id.item_cost_textview);
        item_cost_cancel = findViewById(R.id.item_cost_cancel);
        code_layout = findViewById(R.id.code_layout);
        code_title = findViewById(R.id.code_title);
        item_code_textview = findViewById(R.id.item_code_textview);
        item_code_edittext = findViewById(R.id.item_code_edittext);
        item_code_cancel = findViewById(R.id.item_code_cancel);
        scan_code_layout = findViewById(R.id.scan_code_layout);
        scan_code_textview = findViewById(R.id.scan_code_textview);
        item_name_textview.setText(words);
        item_name_edittext.setText(words);
        AppUtils.configureEditText(item_rate_edittext,true);
        AppUtils.configureEditText(item_cost_edittext,true);
        item_rate_textview.setText(AppUtils.formatCurrency(currencysymbol,"0.00"));
        item_rate_edittext.setText("0.00");
        item_cost_textview.setText(AppUtils.formatCurrency(currencysymbol,"0.00"));
        item_cost_edittext.setText("0.00");
        unit_edit.setText("");
        // While the unit text is empty, this hint is what the user sees and what focus loss copies
        // back into the text.
        unit_edit.setHint(activity.getString(R.string.none));
        item_code_textview.setText("000");
        item_code_edittext.setText("000");
        item_close.setOnClickListener(activity);
        item_save.setOnClickListener(activity);
        scan_code_layout.setOnClickListener(activity);

        setName();
        setRateListeners();
        setUnitListeners();
        setCostListeners();
        setCodeListeners();

    }

    private void setName() {
        // Unlike the other fields, the name row copies the displayed text into the EditText
        // instead of clearing it into the hint.
        item_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_name_textview.setVisibility(View.GONE);
                item_name_edittext.setVisibility(View.VISIBLE);
                item_name_edittext.setText(item_name_textview.getText().toString());
                item_name_edittext.requestFocus();
                // The caret goes to the end of the trimmed text; the display text was trimmed on
                // the last focus loss, so the lengths match.
                item_name_edittext.setSelection(item_name_edittext.getText().toString().trim().length());
                DialogUtils.showKeyboard(item_name_edittext);

            }
        });

        item_name_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which hides this cancel icon.
                item_name_edittext.setText("");
            }
        });

        item_name_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss the trimmed text becomes the displayed name, and the EditText and
                // cancel icon are hidden.
                if (!hasFocus) {
                    item_name_cancel.setVisibility(View.GONE);
                    item_name_edittext.setVisibility(View.GONE);
                    item_name_textview.setVisibility(View.VISIBLE);
                    item_name_textview.setText(item_name_edittext.getText().toString().trim());

                }
            }
        });

        item_name_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cancel icon is shown only while the name has at least one character.
                if (s.length() > 0) {
                    item_name_cancel.setVisibility(View.VISIBLE);
                } else {
                    item_name_cancel.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    private void setUnitListeners() {
        // The unit has no display TextView; tapping the row just shows and focuses the EditText.
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit_edit.setVisibility(View.VISIBLE);
                unit_edit.requestFocus();
                unit_edit.setSelection(unit_edit.getText().toString().length());
                DialogUtils.showKeyboard(unit_edit);
            }
        });

        unit_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain the current unit moves into the hint, or the "none" text if the
                // unit was blank, and the text is cleared.
                if (hasFocus) {
                    if (!unit_edit.getText().toString().trim().equals("")) {
                        unit_edit.setHint(unit_edit.getText().toString());
                    } else {
                        unit_edit.setHint(activity.getString(R.string.none));
                    }
                    unit_edit.setText("");
                    unit_edit.setSelection(unit_edit.getText().toString().trim().length());
                } else {
                    // With nothing typed, the hint is copied back. Example: a blank unit gets the
                    // "none" hint on focus; leaving without typing makes the text that "none"
                    // string, and save stores it as the unit.
                    if ("".equals(unit_edit.getText().toString().trim())) {
                        unit_edit.setText(unit_edit.getHint().toString());
                    }
                }
            }
        });
    }
    private void setCodeListeners() {
        // Tapping the row swaps the display view for the EditText, focuses it and opens the
        // keyboard.
        code_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_code_textview.setVisibility(View.GONE);
                item_code_edittext.setVisibility(View.VISIBLE);
                item_code_edittext.requestFocus();
                item_code_edittext.setSelection(item_code_edittext.getText().toString().length());
                DialogUtils.showKeyboard(item_code_edittext);
            }
        });

        item_code_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain the current code, or "000" if it was blank, moves into the hint
                // and the text is cleared.
                if (hasFocus) {
                    if (!item_code_edittext.getText().toString().trim().equals("")) {
                        item_code_edittext.setHint(item_code_edittext.getText().toString());
                    } else {
                        item_code_edittext.setHint("000");
                    }
                    item_code_edittext.setText("");
                    item_code_edittext.setSelection(item_code_edittext.getText().toString().trim().length());
                } else {
                    editisCost = false;
                    item_code_edittext.setVisibility(View.GONE);
                    item_code_textview.setVisibility(View.VISIBLE);

                    // The first check restores the hint when nothing was typed. The second covers
                    // a hint that was itself empty, resetting both views to "000".
                    if ("".equals(item_code_edittext.getText().toString().trim())) {
                        item_code_edittext.setText(item_code_edittext.getHint().toString());
                    }
                    if ("".equals(item_code_edittext.getText().toString().trim())) {
                        item_code_textview.setText("000");
                        item_code_edittext.setText("000");
                    } else {
                        item_code_textview.setText(item_code_edittext.getText().toString().trim());
                    }
                }
            }
        });
    }

    private void setCostListeners() {
        // Tapping the row swaps the display view for the EditText, focuses it and opens the
        // keyboard.
        item_cost_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_cost_textview.setVisibility(View.GONE);
                item_cost_edittext.setVisibility(View.VISIBLE);
                item_cost_edittext.requestFocus();
                item_cost_edittext.setSelection(item_cost_edittext.getText().toString().length());
                DialogUtils.showKeyboard(item_cost_edittext);
            }
        });

        item_cost_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus gain the current cost, or "0.0" if blank, moves into the hint and the
                // text is cleared.
                if (hasFocus) {
                    editisCost = true;
                    if (!item_cost_edittext.getText().toString().trim().equals("")) {
                        item_cost_edittext.setHint(item_cost_edittext.getText().toString());
                    } else {
                        item_cost_edittext.setHint("0.0");
                    }
                    item_cost_edittext.setText("");
                    item_cost_edittext.setSelection(item_cost_edittext.getText().toString().trim().length());
                } else {
                    editisCost = false;
                    item_cost_edittext.setVisibility(View.GONE);
                    item_cost_textview.setVisibility(View.VISIBLE);

                    // Example: cost "0.00" moves into the hint on focus; leaving without typing
                    // restores "0.00", so the display shows the formatted zero again.
                    if ("".equals(item_cost_edittext.getText().toString().trim())) {
                        item_cost_edittext.setText(item_cost_edittext.getHint().toString());
                    }
                    // If the hint was empty too, the display shows the zero currency text and the
                    // field holds "0".
                    if ("".equals(item_cost_edittext.getText().toString().trim())) {
                        item_cost_textview.setText(AppUtils.formatCurrency(currencysymbol,"0.00"));
                        item_cost_edittext.setText("0");
                    } else {
                        // Otherwise the text is parsed and formatted for display. Example: "7"
                        // parses to 7.0, then goes through AppUtils.formatNumber and
                        // formatCurrency with the current symbol.
                        item_cost_textview.setText(AppUtils.formatCurrency(currencysymbol, AppUtils.formatNumber(Double.valueOf(item_cost_edittext.getText().toString().trim()))));
                    }
                }
            }
        });

        item_cost_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the first keystroke after gaining focus keeps only the typed character
                if (editisCost) {
                    editisCost = false;
                    if (s.length() > 0) {
                        item_cost_edittext.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {
                    // Every other edit goes through AppUtils.filterNumericInput, which receives
                    // the field and the change range from this callback.
                    AppUtils.filterNumericInput(item_cost_edittext, s, start, before, count, 2, 16);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setRateListeners() {
        // Tapping the row swaps the display view for the EditText, focuses it and opens the
        // keyboard.
        item_rate_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item_rate_textview.setVisibility(View.GONE);
                item_rate_edittext.setVisibility(View.VISIBLE);
                item_rate_edittext.requestFocus();
                item_rate_edittext.setSelection(item_rate_edittext.getText().toString().length());
                DialogUtils.showKeyboard(item_rate_edittext);
            }
        });
        item_rate_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The same focus-gain step as the cost field: the value moves to the hint ("0.0"
                // if blank) and the text is cleared.
                if (hasFocus) {
                    isRateosc = true;
                    if (!item_rate_edittext.getText().toString().trim().equals("")) {
                        item_rate_edittext.setHint(item_rate_edittext.getText().toString());
                    } else {
                        item_rate_edittext.setHint("0.0");
                    }
                    item_rate_edittext.setText("");
                    item_rate_edittext.setSelection(item_rate_edittext.getText().toString().trim().length());
                } else {
                    isRateosc = false;
                    item_rate_edittext.setVisibility(View.GONE);
                    item_rate_textview.setVisibility(View.VISIBLE);

                    // Restores the previous rate when nothing was typed; with an empty hint as
                    // well, the display shows zero and the field holds "0".
                    if ("".equals(item_rate_edittext.getText().toString().trim())) {
                        item_rate_edittext.setText(item_rate_edittext.getHint().toString());
                    }
                    if ("".equals(item_rate_edittext.getText().toString().trim())) {
                        item_rate_textview.setText(AppUtils.formatCurrency(currencysymbol, "0.00"));
                        item_rate_edittext.setText("0");
                    } else {
                        // The rate is parsed with Double.valueOf and shown through formatNumber
                        // and formatCurrency, just as the cost is.
                        item_rate_textview.setText(AppUtils.formatCurrency(currencysymbol, AppUtils.formatNumber(Double.valueOf(item_rate_edittext.getText().toString().trim()))));
                    }

                }
            }
        });


        item_rate_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the first keystroke after gaining focus keeps only the typed character
                if (isRateosc) {
                    isRateosc = false;
                    if (s.length() > 0) {
                        item_rate_edittext.setText(s.subSequence(s.length() - 1, s.length()).toString());
                    }
                } else {

                    // Rate edits go through AppUtils.filterDecimalInput, a different filter from
                    // the one the cost field uses.
                    AppUtils.filterDecimalInput(item_rate_edittext, s, start, before, count, 2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on first start as well as on return from CaptureActivity.
        super.onResume();
        // Only a return from a scan started by this screen applies the scanned code; the scan
        // result arrives through app's scan code, which CaptureActivity sets.
        if (preferences.getInt("is_newitem", 0) == 1){
            // An empty scan code means no scan result, and both code views are left unchanged.
            if (!app.getScanCode().equals(""))
            {
                item_code_textview.setText(app.getScanCode());
                item_code_edittext.setText(app.getScanCode());
            }
            // is_newitem is not reset here, so the scan code is cleared after each read; this
            // stops a later resume from applying the same code again.
            app.setScanCode("");
        }

    }
}
