/*
 * Carries tax settings through one TaxDao, from the caller into the form and back out.
 * setTaxValues fills the TaxDao, and onCreate builds the dialog and has TaxForm load from it. The
 * save click has the form store its fields into the same TaxDao. Those values are then converted
 * and passed to both listener callbacks.
 */
package com.obrevio.tinyinvoice.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.TaxDao;

import app.util.AppUtils;

/**
 * Tax of the document being edited on tablets, in a dialog: the tax form of
 * InvoiceTaxSelectActivity, started from the values given to setTaxValues, whose changes are
 * reported to the listener on save (rates as text, inclusive flags as booleans).
 */
public class DiscountTextView extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final MyApplication app;
    /**
     * Holds the values from setTaxValues until onCreate loads them, and holds the edited values
     * after save.
     */
    private final TaxDao tax = new TaxDao();
    private TaxForm form;
    private ItemEditListener listener;

    public DiscountTextView(Activity activity, MyApplication app, int mode) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        this.app = app;
    }

    public void setTaxValues(int position, int taxType, String taxOneName, String taxTwoName, double taxOneRate,
                             double taxTwoRate, double withholdingRate, String taxOneInclusive, String taxTwoInclusive,
                             boolean useSubTaxTwo, boolean useWithHolding, String deductedName, double deductedRate,
                             boolean perItemInclusive) {
        tax.setPostion(position);
        tax.setTaxtype(taxType);
        tax.setTaxOneAbbrb(taxOneName);
        tax.setTaxTwoAbbrb(taxTwoName);
        tax.setTaxOnevalue(taxOneRate);
        tax.setTaxTwovalue(taxTwoRate);
        tax.setWithholdingvalue(withholdingRate);
        tax.setOnetaxinclusive(taxOneInclusive);
        tax.setTwotaxinclusive(taxTwoInclusive);
        tax.setInvUseSubTaxTwo(useSubTaxTwo);
        tax.setInvUseWithHolding(useWithHolding);
        tax.setInvDeductedAbbr(deductedName);
        tax.setInvDeductedTax(deductedRate);
        tax.setInvPerItemInclusive(perItemInclusive);
    }

    /**
     * Shares one field with setOnItemEditListener, so whichever setter runs last decides the
     * listener.
     */
    public void setOnSaveListener(ItemEditListener listener) {
        this.listener = listener;
    }

    public void setOnItemEditListener(ItemEditListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.missing_activity_tax);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A fixed 500 by 600 dp window, converted to pixels for the screen's density.
        params.width = AppUtils.dpToPx(activity, 500f);
        params.height = AppUtils.dpToPx(activity, 600f);
        window.setAttributes(params);
        ((TextView) findViewById(R.id.tax_title)).setText(R.string.tax);
        TextView cancelText = findViewById(R.id.tax_cancel);
        cancelText.setText(R.string.cancel);
        cancelText.setOnClickListener(this);
        TextView saveText = findViewById(R.id.tax_save);
        saveText.setText(R.string.save);
        saveText.setOnClickListener(this);
        // Built after setContentView so that the decor view already holds the tax layout the form
        // works on.
        form = new TaxForm(activity, app, window.getDecorView());
        // Loaded only when the dialog is created, so setTaxValues has to be called before the
        // dialog is first shown.
        form.load(tax);
    }

    @Override
    public void onClick(View v) {
        // A cancel click, or a save with no listener set, skips storing and just dismisses.
        if (v.getId() == R.id.tax_save && listener != null) {
            form.store(tax);
            // Rates go out as Java's double text: 7.5 becomes "7.5" and 10 becomes "10.0".
            String taxOneRate = String.valueOf(tax.getTaxOnevalue());
            String taxTwoRate = String.valueOf(tax.getTaxTwovalue());
            String withholdingRate = String.valueOf(tax.getWithholdingvalue());
            String deductedRate = String.valueOf(tax.getInvDeductedTax());
            // Only the exact text "YES" counts as inclusive; null or any other value gives false.
            boolean oneInclusive = "YES".equals(tax.getOnetaxinclusive());
            boolean twoInclusive = "YES".equals(tax.getTwotaxinclusive());
            // Both callbacks receive the same values; their default bodies are empty, so an
            // implementer overrides whichever name it uses.
            listener.onSave(tax.getTaxtype(), tax.getTaxOneAbbrb(), tax.getTaxTwoAbbrb(), taxOneRate, taxTwoRate,
                    withholdingRate, oneInclusive, twoInclusive, tax.isInvUseSubTaxTwo(), tax.isInvUseWithHolding(),
                    tax.getInvDeductedAbbr(), deductedRate, tax.isInvPerItemInclusive());
            listener.onItemEdited(tax.getTaxtype(), tax.getTaxOneAbbrb(), tax.getTaxTwoAbbrb(), taxOneRate, taxTwoRate,
                    withholdingRate, oneInclusive, twoInclusive, tax.isInvUseSubTaxTwo(), tax.isInvUseWithHolding(),
                    tax.getInvDeductedAbbr(), deductedRate, tax.isInvPerItemInclusive());
        }
        // Runs for every click, after the listener calls on save.
        dismiss();
    }

    /**
     * The saved tax, under either of the two names the fragments implement.
     */
    public interface ItemEditListener {
        default void onSave(int taxType, String taxOneName, String taxTwoName, String taxOneRate, String taxTwoRate,
                            String withholdingRate, boolean taxOneInclusive, boolean taxTwoInclusive, boolean useSubTaxTwo,
                            boolean useWithHolding, String deductedName, String deductedRate, boolean perItemInclusive) {
        }

        default void onItemEdited(int taxType, String taxOneName, String taxTwoName, String taxOneRate, String taxTwoRate,
                                  String withholdingRate, boolean taxOneInclusive, boolean taxTwoInclusive, boolean useSubTaxTwo,
                                  boolean useWithHolding, String deductedName, String deductedRate, boolean perItemInclusive) {
        }
    }
}
