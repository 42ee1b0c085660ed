/*
 * Carries five report-wide sums as primitive doubles with plain accessors. A fresh instance reads
 * 0.0 for each, and the class does not work owed out from total and paid, so callers set every sum
 * themselves.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * The sums of the invoices a report covers.
 */
public class ReportInvoiceDao implements Serializable {
    /**
     * Setters store any double as given, including a negative value or NaN.
     */
    private double total;
    private double tax;
    private double shippingMoney;
    private double paid;
    private double owed;

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getShippingMoney() {
        return shippingMoney;
    }

    public void setShippingMoney(double shippingMoney) {
        this.shippingMoney = shippingMoney;
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public double getOwed() {
        return owed;
    }

    public void setOwed(double owed) {
        this.owed = owed;
    }
}
