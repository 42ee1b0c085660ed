/*
 * Holds one line of the sales journal as typed values: ids and client name as text, the date as a
 * long and the sums as doubles, each with a plain accessor. The class computes nothing, so
 * subTotal, tax, total, paid and owed are whatever the filler set, and nothing checks that they
 * add up.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One invoice row (or the total row) of the sales journal.
 */
public class ReportsSalesJournalDao implements Serializable {
    private String invoiceID;
    private String invoiceNo;
    /**
     * A long with no format attached; it reads 0 when never set.
     */
    private long invoiceDate;
    private String clientName;
    private double subTotal;
    private double tax;
    private double total;
    private double paid;
    private double owed;
    /**
     * A primitive int that defaults to 0. The class gives its values no meaning, so readers must
     * match the values the filling code uses.
     */
    private int tag;

    public String getInvoiceID() {
        return invoiceID;
    }

    public void setInvoiceID(String invoiceID) {
        this.invoiceID = invoiceID;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public long getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(long invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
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

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
