/*
 * Lets the user rename the words on the current business's documents and turn five of their lines
 * on or off. onCreate loads the business's LabelsDao. showLabels builds one row per entry of
 * LABELS, adding a box for each SWITCHES entry on the same field. save writes every value both to
 * the preferences and, through setField, to the DAO, which is then stored and uploaded. The edits
 * and boxes are kept in arrays at the same index as their tables.
 */
package com.obrevio.tinyinvoice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.LabelsDao;

import java.lang.reflect.Method;
import java.util.Date;

import app.util.AppUtils;
import app.util.InvoiceHelper;
import app.util.SyncManager;

/**
 * The words printed on the current business's documents (headers, item columns, summary lines,
 * shipping and payment details) and whether the due date, terms, quantity, rate and amount are
 * printed at all. Each label is kept in the business's LabelsDao under its field name and in the
 * preferences as "<field>_textview", where the PDF writers read it, with the app's own word as
 * default; a switch is kept under its field name in both.
 */
public class LabelsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each label field with the word printed when it is not renamed.
     */
    private static final Object[][] LABELS = {
            {"headers_invoice", R.string.invoice}, {"headers_estimate", R.string.estimate},
            {"headers_purchaseprder", R.string.purchase_order}, {"headers_CreditMomes", R.string.creditmemo},
            {"headers_billto", R.string.billto}, {"headers_for", R.string.for1}, {"headers_date", R.string.date},
            {"headers_invoicenum", R.string.invoice_number}, {"headers_estimatenum", R.string.estimate_number},
            {"headers_purchaseordernum", R.string.purchaseorder_number},
            {"headers_creditmomesnum", R.string.creditmemo_number}, {"headers_duedate", R.string.duedate},
            {"headers_terms", R.string.terms}, {"items_description", R.string.description},
            {"items_quantity", R.string.qty}, {"items_rate", R.string.rate}, {"items_discount", R.string.discount},
            {"items_amount", R.string.amount}, {"summary_subtotal", R.string.subtotal},
            {"summary_discount", R.string.discount}, {"summary_shipping", R.string.shipping},
            {"summary_total", R.string.total}, {"summary_withholding", R.string.withholdingtax},
            {"summary_credit", R.string.credit}, {"summary_paid", R.string.paid},
            {"summary_balancedue", R.string.balancedue}, {"shipping_shipto", R.string.shipto},
            {"shipping_shipvia", R.string.shipvia}, {"shipping_shipdate", R.string.shipdate},
            {"shipping_trackingno", R.string.trackingnumber}, {"shipping_fob", R.string.fob},
            {"paymentinfo_paymentinfo", R.string.paymentinfo}, {"paymentinfo_viapaypal", R.string.paypal_address_title},
            {"paymentinfo_banktransfer", R.string.bank_transfer_title}, {"paymentinfo_bycheck", R.string.by_check_title},
            {"paymentinfo_beneficiaryname", R.string.beneficiary}, {"paymentinfo_accountnumber", R.string.accountnumber},
            {"paymentinfo_bankname", R.string.bankname}};

    /**
     * The label fields whose line can be left off the documents, with the switch that does it.
     */
    private static final String[][] SWITCHES = {{"headers_duedate", "duedate_switch"},
            {"headers_terms", "terms_switch"}, {"items_quantity", "quantity_switch"},
            {"items_rate", "rate_switch"}, {"items_amount", "amount_switch"}};

    private MyApplication app;
    private SharedPreferences prefs;
    private LabelsDao labels;
    /**
     * labelEdits[i] holds the edit for LABELS[i], and switchChecks[s] the box for SWITCHES[s].
     * Every field in SWITCHES appears in LABELS, so showLabels fills each box; a switch with no
     * matching label would leave its slot null for save.
     */
    private final EditText[] labelEdits = new EditText[LABELS.length];
    private final CheckBox[] switchChecks = new CheckBox[SWITCHES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        InvoiceHelper.getInstance().applyExitTransition(this);
        super.onCreate(savedInstanceState);
        MyApplication.activityStack.add(this);
        app = (MyApplication) getApplication();
        prefs = getSharedPreferences("tinyinvoice", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("isPad", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.missing_activity_labels);
        AppUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_ffEDEDED));
        ((TextView) findViewById(R.id.labels_title)).setText(R.string.missing_labels);
        TextView cancelText = findViewById(R.id.labels_cancel);
        cancelText.setText(R.string.cancel);
        cancelText.setOnClickListener(this);
        TextView saveText = findViewById(R.id.labels_save);
        saveText.setText(R.string.save);
        saveText.setOnClickListener(this);
        // This is the record of the business named by "currentSetting_DBID". When none is found
        // (null), the screen still works on the preferences alone.
        labels = app.getDatabaseAccess().getLabelBySettingId(prefs.getString("currentSetting_DBID", ""));
        showLabels((LinearLayout) findViewById(R.id.labels_list));
    }

    private void showLabels(LinearLayout list) {
        for (int i = 0; i < LABELS.length; i++) {
            String field = (String) LABELS[i][0];
            LinearLayout row = new LinearLayout(this);
            // Rows are at least 52 dp high. The edit gets zero width and weight 1, so it takes
            // whatever room the box leaves.
            row.setMinimumHeight(AppUtils.dpToPx(this, 52f));
            EditText edit = new EditText(this);
            edit.setSingleLine(true);
            // The hint is the default word, so an emptied field still shows what save will fall
            // back to.
            edit.setHint((Integer) LABELS[i][1]);
            // A label never saved shows the app's own word.
            edit.setText(prefs.getString(field + "_textview", getString((Integer) LABELS[i][1])));
            row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            labelEdits[i] = edit;
            for (int s = 0; s < SWITCHES.length; s++) {
                if (SWITCHES[s][0].equals(field)) {
                    CheckBox check = new CheckBox(this);
                    check.setText(R.string.missing_label_shown);
                    // A switch never saved counts as on, so every line is printed by default.
                    check.setChecked(prefs.getBoolean(SWITCHES[s][1], true));
                    row.addView(check);
                    switchChecks[s] = check;
                }
            }
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without a result, so the caller keeps its preview as it is.
        if (v.getId() == R.id.labels_save) {
            save();
            // The document being edited draws its preview again with the new labels.
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    /**
     * An emptied label falls back to the app's own word.
     */
    private void save() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < LABELS.length; i++) {
            String text = labelEdits[i].getText().toString().trim();
            // Example: clearing the invoice header stores the word of R.string.invoice, both in
            // "headers_invoice_textview" and in the DAO.
            if (text.isEmpty()) {
                text = getString((Integer) LABELS[i][1]);
            }
            editor.putString(LABELS[i][0] + "_textview", text);
            setField((String) LABELS[i][0], String.class, text);
        }
        for (int s = 0; s < SWITCHES.length; s++) {
            editor.putBoolean(SWITCHES[s][1], switchChecks[s].isChecked());
            // Switches go to the preferences as booleans and to the DAO as 1 or 0.
            setField(SWITCHES[s][1], Integer.class, switchChecks[s].isChecked() ? 1 : 0);
        }
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        editor.apply();
        // Without a record, only the preferences change; setField has already skipped the DAO.
        if (labels != null) {
            labels.setAccessDate(new Date().getTime());
            labels.setUpdataTag(1);
            app.getDatabaseAccess().updateLabel(labels);
            SyncManager.uploadLabel(labels, app);
        }
    }

    /**
     * Sets a LabelsDao field through its setter, named after the field as the DAO names it.
     */
    private void setField(String field, Class<?> type, Object value) {
        if (labels == null) {
            return;
        }
        try {
            // The setter name is "set" plus the field with its first letter upper-cased:
            // "headers_invoice" gives setHeaders_invoice(String), and "duedate_switch" gives
            // setDuedate_switch(Integer). getMethod matches the parameter type exactly, so a
            // switch's setter must take Integer, not int.
            Method setter = LabelsDao.class.getMethod("set" + Character.toUpperCase(field.charAt(0)) + field.substring(1), type);
            setter.invoke(labels, value);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Every way out ends here, so the closing transition runs on both cancel and save.
        super.finish();
        InvoiceHelper.getInstance().applyEnterTransition(this);
    }
}
