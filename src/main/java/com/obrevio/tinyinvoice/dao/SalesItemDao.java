/*
 * Holds one item's line of the sales by item report as six text fields with plain getters and
 * setters; the class calculates nothing.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One item's row of the sales by item report.
 */
public class SalesItemDao implements Serializable {
    /**
     * itemDBID is text like every other field here and reads null until set.
     */
    private String itemDBID;
    private String itemName;
    /**
     * quantity, rate_avg, tax and itemTotalSales are all text, so callers parse them before
     * arithmetic. Nothing here checks that itemTotalSales matches quantity times rate_avg plus
     * tax.
     */
    private String quantity;
    private String rate_avg;
    private String tax;
    private String itemTotalSales;

    public String getItemDBID() {
        return itemDBID;
    }

    public void setItemDBID(String itemDBID) {
        this.itemDBID = itemDBID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRate_avg() {
        return rate_avg;
    }

    public void setRate_avg(String rate_avg) {
        this.rate_avg = rate_avg;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getItemTotalSales() {
        return itemTotalSales;
    }

    public void setItemTotalSales(String itemTotalSales) {
        this.itemTotalSales = itemTotalSales;
    }
}
