/*
 * Keeps the default tax for new documents in shared preferences: loadTax builds a TaxDao from the
 * stored keys, using a fixed default for any key never written, and saveTax writes every field
 * back under the same keys. Rates are stored as text and inclusive choices as booleans, while
 * TaxDao carries rates as numbers and inclusive choices as "YES"/"NO", so each direction converts.
 */
package com.obrevio.tinyinvoice.activity;

import com.obrevio.tinyinvoice.dao.TaxDao;

import app.util.AppUtils;

/**
 * Default tax of new documents, kept in the preferences that a new document starts from
 * ("taxcalcuation", the two taxes, withholding, the deducted tax and the inclusive flags).
 */
public class TaxSettingActivity extends InvoiceTaxSelectActivity {

    @Override
    protected TaxDao loadTax() {
        TaxDao tax = new TaxDao();
        // With nothing saved yet, the tax type is 1 and the first tax is "Tax1" at 8.75, from the
        // defaults on these lines.
        tax.setTaxtype(prefs.getInt("taxcalcuation", 1));
        tax.setTaxOneAbbrb(prefs.getString("setting_vat_title", "Tax1"));
        tax.setTaxOnevalue(AppUtils.parseDouble(prefs.getString("setting_vat_value", "8.75")));
        // A stored true becomes "YES"; saveTax turns only exactly "YES" back into true, so any
        // other value, null included, is saved as false.
        tax.setOnetaxinclusive(prefs.getBoolean("ISFIRSTINCLUSIVE", false) ? "YES" : "NO");
        tax.setInvUseSubTaxTwo(prefs.getBoolean("istaxshow", false));
        tax.setTaxTwoAbbrb(prefs.getString("setting_tax_title", "Tax2"));
        tax.setTaxTwovalue(AppUtils.parseDouble(prefs.getString("setting_tax_value", "0.00")));
        tax.setTwotaxinclusive(prefs.getBoolean("ISSECONDINCLUSIVE", false) ? "YES" : "NO");
        tax.setInvUseWithHolding(prefs.getBoolean("setting_withholding", false));
        tax.setWithholdingAbbrb(prefs.getString("setting_withdolding_name", "Withholding Tax"));
        tax.setWithholdingvalue(AppUtils.parseDouble(prefs.getString("setting_withdolding_value", "0.00")));
        tax.setInvDeductedAbbr(prefs.getString("deducted_title", "Deducted"));
        tax.setInvDeductedTax(AppUtils.parseDouble(prefs.getString("deducted_value", "0.00")));
        tax.setInvPerItemInclusive(prefs.getBoolean("isPerInclusive", false));
        return tax;
    }

    @Override
    protected void saveTax(TaxDao tax) {
        // One editor holds all the keys; apply updates the in-memory preferences at once and
        // writes to disk in the background. Each key must stay spelled exactly as in loadTax, or
        // the saved value is never read back; a rate of 8.75 is saved as "8.75" by String.valueOf
        // and parsed back to 8.75.
        prefs.edit()
                .putInt("taxcalcuation", tax.getTaxtype())
                .putString("setting_vat_title", tax.getTaxOneAbbrb())
                .putString("setting_vat_value", String.valueOf(tax.getTaxOnevalue()))
                .putBoolean("ISFIRSTINCLUSIVE", "YES".equals(tax.getOnetaxinclusive()))
                .putBoolean("istaxshow", tax.isInvUseSubTaxTwo())
                .putString("setting_tax_title", tax.getTaxTwoAbbrb())
                .putString("setting_tax_value", String.valueOf(tax.getTaxTwovalue()))
                .putBoolean("ISSECONDINCLUSIVE", "YES".equals(tax.getTwotaxinclusive()))
                .putBoolean("setting_withholding", tax.isInvUseWithHolding())
                .putString("setting_withdolding_name", tax.getWithholdingAbbrb())
                .putString("setting_withdolding_value", String.valueOf(tax.getWithholdingvalue()))
                .putString("deducted_title", tax.getInvDeductedAbbr())
                .putString("deducted_value", String.valueOf(tax.getInvDeductedTax()))
                .putBoolean("isPerInclusive", tax.isInvPerItemInclusive())
                .apply();
    }
}
