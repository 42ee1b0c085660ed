/*
 * Holds four values behind getters and setters that only store and return them, with no checks; as
 * a Serializable class, an entry can be written and read whole by Java object serialization.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One entry of an invoice history: a change of status or a payment.
 */
public class InvoiceHistoryDao implements Serializable {
    private int type;
    private String type_status;
    private long date;
    /**
     * Kept as text, so a caller must parse it before any arithmetic.
     */
    private String price;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getType_status() {
        return type_status;
    }

    public void setType_status(String type_status) {
        this.type_status = type_status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
