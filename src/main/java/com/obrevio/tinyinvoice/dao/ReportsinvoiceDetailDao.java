/*
 * Holds one line of a sales report: a label (name, year, mouth), a long date, several sums, a
 * percentage text, a tag and a client id. The sums are stored as doubles. Sales, subtotal, tax,
 * paid, owed and shippingMoney each have a second setter that takes text and stores the result of
 * AppUtils.parseAmount, so a row can be filled straight from stored text or from computed numbers.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

import app.util.AppUtils;

/**
 * One row of a sales report (by day, month, quarter, year or customer): its period or client and the sums.
 * The sums may also be set from their stored text ("12.50").
 */
public class ReportsinvoiceDetailDao implements Serializable {
    /**
     * name, year and mouth are free text set by callers; the class does not derive year or mouth
     * from datetime.
     */
    private String name;
    private String year;
    private String mouth;
    private long datetime;
    private double sales;
    private double subtotal;
    private double tax;
    private double paid;
    private double owed;
    /**
     * Held as text next to the numeric sums and never computed from them here.
     */
    private String percentage;
    private int tag;
    private String clientDBID;
    /**
     * Defaults to 0.0, like the other sums, until one of its two setters runs.
     */
    private double shippingMoney;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getMouth() {
        return mouth;
    }

    public void setMouth(String mouth) {
        this.mouth = mouth;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public double getSales() {
        return sales;
    }

    public void setSales(double sales) {
        this.sales = sales;
    }

    /**
     * The overload is chosen by argument type. setSales(12.5) stores 12.5 as is, and
     * setSales("12.50") goes through AppUtils.parseAmount. A literal null argument picks this
     * String overload, because a double parameter cannot take null.
     */
    public void setSales(String sales) {
        this.sales = AppUtils.parseAmount(sales);
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = AppUtils.parseAmount(subtotal);
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setTax(String tax) {
        this.tax = AppUtils.parseAmount(tax);
    }

    public double getPaid() {
        return paid;
    }

    public void setPaid(double paid) {
        this.paid = paid;
    }

    public void setPaid(String paid) {
        this.paid = AppUtils.parseAmount(paid);
    }

    public double getOwed() {
        return owed;
    }

    public void setOwed(double owed) {
        this.owed = owed;
    }

    public void setOwed(String owed) {
        this.owed = AppUtils.parseAmount(owed);
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getClientDBID() {
        return clientDBID;
    }

    public void setClientDBID(String clientDBID) {
        this.clientDBID = clientDBID;
    }

    public double getShippingMoney() {
        return shippingMoney;
    }

    public void setShippingMoney(double shippingMoney) {
        this.shippingMoney = shippingMoney;
    }

    public void setShippingMoney(String shippingMoney) {
        this.shippingMoney = AppUtils.parseAmount(shippingMoney);
    }
}
