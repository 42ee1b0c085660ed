/*
 * Binds a tax settings form to its views and moves values between it and a TaxDao. The constructor
 * labels every field and makes the form the click listener of the type row and of each check box.
 * load copies a TaxDao into the views and store copies them back, so store only returns what was
 * loaded when load ran first. taxType is the state the methods share: load and choose set it,
 * showType reads it to pick the visible rows, and store writes it. Rates go out through
 * AppUtils.formatDecimal and come back through number, and each click on a check box or each new
 * type runs showType again.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TaxDao;

import app.util.AppUtils;

/**
 * The tax form of layout missing_activity_tax: how tax is calculated (type 1 on the total, 2
 * deducted, 3 per item, 4 none) and the names, rates and "included in prices" flags that this
 * calculation uses. It shows a TaxDao and writes the user's choices back into it.
 */
public class TaxForm implements View.OnClickListener {

    private final Activity activity;
    private final MyApplication app;
    private final View root;
    /**
     * Holds a type from 1 to 4 once load or choose has set it; showType subtracts 1 to index its
     * names array, so type 3 shows per_item.
     */
    private int taxType;
    private final TextView typeText;
    private final EditText oneName, oneRate, twoName, twoRate, withholdingName, withholdingRate, deductedName, deductedRate;
    private final CheckBox oneInclusive, twoUse, twoInclusive, withholdingUse, perItemInclusive;

    public TaxForm(Activity activity, MyApplication app, View root) {
        this.activity = activity;
        this.app = app;
        this.root = root;
        ((TextView) root.findViewById(R.id.tax_type_label)).setText(R.string.missing_tax_calculation);
        typeText = root.findViewById(R.id.tax_type);
        // Clicks on the row reach onClick, which tells them apart from the check boxes by id and
        // opens the calculation dialog.
        root.findViewById(R.id.tax_type_row).setOnClickListener(this);
        oneName = edit(R.id.tax_one_name, R.id.tax_one_name_label, R.string.missing_tax_name);
        oneRate = edit(R.id.tax_one_rate, R.id.tax_one_rate_label, R.string.missing_tax_rate);
        twoName = edit(R.id.tax_two_name, R.id.tax_two_name_label, R.string.missing_tax_name);
        twoRate = edit(R.id.tax_two_rate, R.id.tax_two_rate_label, R.string.missing_tax_rate);
        withholdingName = edit(R.id.tax_withholding_name, R.id.tax_withholding_name_label, R.string.missing_tax_name);
        withholdingRate = edit(R.id.tax_withholding_rate, R.id.tax_withholding_rate_label, R.string.missing_tax_rate);
        deductedName = edit(R.id.tax_deducted_name, R.id.tax_deducted_name_label, R.string.missing_tax_name);
        deductedRate = edit(R.id.tax_deducted_rate, R.id.tax_deducted_rate_label, R.string.missing_tax_rate);
        oneInclusive = check(R.id.tax_one_inclusive, R.string.missing_tax_inclusive);
        twoUse = check(R.id.tax_two_use, R.string.missing_second_tax);
        twoInclusive = check(R.id.tax_two_inclusive, R.string.missing_tax_inclusive);
        withholdingUse = check(R.id.tax_withholding_use, R.string.withholdingtax);
        perItemInclusive = check(R.id.tax_per_item_inclusive, R.string.missing_tax_inclusive);
    }

    /**
     * Labels and fields are separate views: the label view gets the string, and only the EditText
     * is returned for reading and writing values.
     */
    private EditText edit(int editId, int labelId, int label) {
        ((TextView) root.findViewById(labelId)).setText(label);
        return root.findViewById(editId);
    }

    /**
     * Every box is routed to onClick, whose non-row branch reruns showType, so ticking the second
     * tax or withholding box shows or hides its rows at once.
     */
    private CheckBox check(int id, int label) {
        CheckBox box = root.findViewById(id);
        box.setText(label);
        box.setOnClickListener(this);
        return box;
    }

    public void load(TaxDao tax) {
        // Type 0, an unset type, is shown as no tax.
        taxType = tax.getTaxtype() == 0 ? 4 : tax.getTaxtype();
        oneName.setText(tax.getTaxOneAbbrb());
        oneRate.setText(AppUtils.formatDecimal(tax.getTaxOnevalue()));
        // Inclusive flags are stored as the strings YES and NO; "YES".equals accepts null, so a
        // null or any other value leaves the box unticked.
        oneInclusive.setChecked("YES".equals(tax.getOnetaxinclusive()));
        twoUse.setChecked(tax.isInvUseSubTaxTwo());
        twoName.setText(tax.getTaxTwoAbbrb());
        twoRate.setText(AppUtils.formatDecimal(tax.getTaxTwovalue()));
        twoInclusive.setChecked("YES".equals(tax.getTwotaxinclusive()));
        withholdingUse.setChecked(tax.isInvUseWithHolding());
        withholdingName.setText(tax.getWithholdingAbbrb());
        withholdingRate.setText(AppUtils.formatDecimal(tax.getWithholdingvalue()));
        deductedName.setText(tax.getInvDeductedAbbr());
        deductedRate.setText(AppUtils.formatDecimal(tax.getInvDeductedTax()));
        perItemInclusive.setChecked(tax.isInvPerItemInclusive());
        // Runs last because it reads twoUse and withholdingUse, which must already hold the loaded
        // values.
        showType();
    }

    /**
     * Every field is written whatever the type, so values in hidden rows are kept as they are;
     * names are trimmed of surrounding spaces.
     */
    public void store(TaxDao tax) {
        tax.setTaxtype(taxType);
        tax.setTaxOneAbbrb(oneName.getText().toString().trim());
        tax.setTaxOnevalue(number(oneRate));
        tax.setOnetaxinclusive(oneInclusive.isChecked() ? "YES" : "NO");
        tax.setInvUseSubTaxTwo(twoUse.isChecked());
        tax.setTaxTwoAbbrb(twoName.getText().toString().trim());
        tax.setTaxTwovalue(number(twoRate));
        tax.setTwotaxinclusive(twoInclusive.isChecked() ? "YES" : "NO");
        tax.setInvUseWithHolding(withholdingUse.isChecked());
        tax.setWithholdingAbbrb(withholdingName.getText().toString().trim());
        tax.setWithholdingvalue(number(withholdingRate));
        tax.setInvDeductedAbbr(deductedName.getText().toString().trim());
        tax.setInvDeductedTax(number(deductedRate));
        tax.setInvPerItemInclusive(perItemInclusive.isChecked());
    }

    /**
     * Parses the trimmed text with Double.parseDouble; text it rejects, such as an empty field or
     * 7,5, becomes 0.0, while " 7.5 " becomes 7.5.
     */
    private static double number(EditText edit) {
        try {
            return Double.parseDouble(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Shows only what the chosen calculation uses: the tax, second tax and withholding for a tax
     * on the total, the deducted tax, or the per-item flag.
     */
    private void showType() {
        int[] names = {R.string.on_the_total, R.string.deducted, R.string.per_item, R.string.none};
        typeText.setText(names[taxType - 1]);
        // The total-tax block shows for type 1 only; the second-tax and withholding rows below
        // follow their own boxes, not the type.
        root.findViewById(R.id.tax_on_total).setVisibility(taxType == 1 ? View.VISIBLE : View.GONE);
        int twoShown = twoUse.isChecked() ? View.VISIBLE : View.GONE;
        root.findViewById(R.id.tax_two_name_row).setVisibility(twoShown);
        root.findViewById(R.id.tax_two_rate_row).setVisibility(twoShown);
        twoInclusive.setVisibility(twoShown);
        int withholdingShown = withholdingUse.isChecked() ? View.VISIBLE : View.GONE;
        root.findViewById(R.id.tax_withholding_name_row).setVisibility(withholdingShown);
        root.findViewById(R.id.tax_withholding_rate_row).setVisibility(withholdingShown);
        // Deducted name and rate show only for the deducted type, 2; type 4 shows none of the
        // type-specific rows.
        root.findViewById(R.id.tax_deducted_name_row).setVisibility(taxType == 2 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.tax_deducted_rate_row).setVisibility(taxType == 2 ? View.VISIBLE : View.GONE);
        perItemInclusive.setVisibility(taxType == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Any other view here is one of the check boxes, so only the visibility needs refreshing.
        if (v.getId() != R.id.tax_type_row) {
            showType();
            return;
        }
        // A new dialog is built on each tap; its listener maps the four choices to types 1 to 4
        // through choose.
        TaxCalculationDialog dialog = new TaxCalculationDialog(activity, R.style.Dialog, app, 0);
        dialog.setListener(new TaxCalculationDialog.TaxCalculationListener() {
            @Override
            public void onTotalSelected() {
                choose(1);
            }

            @Override
            public void onDeductedSelected() {
                choose(2);
            }

            @Override
            public void onPerSelected() {
                choose(3);
            }

            @Override
            public void onNoneSelected() {
                choose(4);
            }
        });
        dialog.show();
    }

    /**
     * Updates the type and the visible rows only; nothing reaches the TaxDao until store is
     * called.
     */
    private void choose(int type) {
        taxType = type;
        showType();
    }
}
