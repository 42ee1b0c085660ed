/*
 * Holds one client's line of the sales and aging reports as ten text fields with plain accessors:
 * the client id and name, total sales, the current amount due, four past-due amounts, and the date
 * range the row covers. Every amount is text, so callers parse it before adding. The class does
 * not check that the due fields sum to clientTotalSales.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One client's row of the customer sales and aging reports.
 */
public class SalesClientDao implements Serializable {
    private String reportsAgingClientDBID;
    private String clientName;
    private String clientTotalSales;
    /**
     * dueCurrent and duePast1 to duePast4 are separate slots; which period each covers is decided
     * by the code that fills them, not here.
     */
    private String dueCurrent;
    private String duePast1;
    private String duePast2;
    private String duePast3;
    private String duePast4;
    /**
     * The range bounds are plain text with no parsing, so their format is whatever the caller
     * wrote.
     */
    private String startDateStr;
    private String endDateStr;

    public String getReportsAgingClientDBID() {
        return reportsAgingClientDBID;
    }

    public void setReportsAgingClientDBID(String reportsAgingClientDBID) {
        this.reportsAgingClientDBID = reportsAgingClientDBID;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientTotalSales() {
        return clientTotalSales;
    }

    public void setClientTotalSales(String clientTotalSales) {
        this.clientTotalSales = clientTotalSales;
    }

    public String getDueCurrent() {
        return dueCurrent;
    }

    public void setDueCurrent(String dueCurrent) {
        this.dueCurrent = dueCurrent;
    }

    public String getDuePast1() {
        return duePast1;
    }

    public void setDuePast1(String duePast1) {
        this.duePast1 = duePast1;
    }

    public String getDuePast2() {
        return duePast2;
    }

    public void setDuePast2(String duePast2) {
        this.duePast2 = duePast2;
    }

    public String getDuePast3() {
        return duePast3;
    }

    public void setDuePast3(String duePast3) {
        this.duePast3 = duePast3;
    }

    public String getDuePast4() {
        return duePast4;
    }

    public void setDuePast4(String duePast4) {
        this.duePast4 = duePast4;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public void setStartDateStr(String startDateStr) {
        this.startDateStr = startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }
}
