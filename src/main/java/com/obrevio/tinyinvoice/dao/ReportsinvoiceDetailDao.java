package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of a sales report (by day, month, quarter, year or customer): its period or client and the sums.
 */
public class ReportsinvoiceDetailDao implements Serializable {
    private String name;
    private String year;
    private String mouth;
    private long datetime;
    private String sales;
    private String subtotal;
    private String tax;
    private String paid;
    private String owed;
    private String percentage;
    private int tag;
    private String clientDBID;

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

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getOwed() {
        return owed;
    }

    public void setOwed(String owed) {
        this.owed = owed;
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
}
