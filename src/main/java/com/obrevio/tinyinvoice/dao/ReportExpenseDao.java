/*
 * Carries one category line of an expense report as four text fields with plain accessors. The
 * amounts stay text, so callers parse them before doing any sums, and the class itself computes
 * nothing.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One category's row of the expenses by category report.
 */
public class ReportExpenseDao implements Serializable {
    private String category;
    /**
     * The three amounts are null until set, and nothing ties totalamount to taxamount or
     * tipamount.
     */
    private String totalamount;
    private String taxamount;
    private String tipamount;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(String totalamount) {
        this.totalamount = totalamount;
    }

    public String getTaxamount() {
        return taxamount;
    }

    public void setTaxamount(String taxamount) {
        this.taxamount = taxamount;
    }

    public String getTipamount() {
        return tipamount;
    }

    public void setTipamount(String tipamount) {
        this.tipamount = tipamount;
    }
}
