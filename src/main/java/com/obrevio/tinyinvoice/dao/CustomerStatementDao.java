/*
 * Carries the choices behind one customer statement as serializable storage with no logic: a
 * client's id and name, a start and end date as strings, and an unpaid flag.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * The client and date range a customer statement is made for.
 */
public class CustomerStatementDao implements Serializable {
    private String clientDBID;
    private String clientName;
    /**
     * Dates stay as strings here: they are not parsed, and nothing checks that the start comes
     * before the end.
     */
    private String startDateStr;
    private String endDateStr;
    /**
     * A primitive boolean, so it is false unless setUnpaid(true) is called.
     */
    private boolean unpaid;

    public String getClientDBID() {
        return clientDBID;
    }

    public void setClientDBID(String clientDBID) {
        this.clientDBID = clientDBID;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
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

    public boolean getUnpaid() {
        return unpaid;
    }

    public void setUnpaid(boolean unpaid) {
        this.unpaid = unpaid;
    }
}
