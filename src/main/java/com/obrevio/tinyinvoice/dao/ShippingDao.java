/*
 * Holds an invoice's shipping values as five independent strings, each with a plain getter and
 * setter and no parsing or checks. Every field starts as null, so a screen that never set one
 * reads null rather than an empty string. Being Serializable, the whole object can go into a
 * Bundle or Intent extra.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * The shipping fields of an invoice, handed between the invoice and its shipping screen.
 */
public class ShippingDao implements Serializable {
    private String shippingMoney;
    private String shipDate;
    private String shipVia;
    private String shipTracking;
    private String shipFOB;

    public String getShippingMoney() {
        return shippingMoney;
    }

    public void setShippingMoney(String shippingMoney) {
        this.shippingMoney = shippingMoney;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public String getShipVia() {
        return shipVia;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public String getShipTracking() {
        return shipTracking;
    }

    public void setShipTracking(String shipTracking) {
        this.shipTracking = shipTracking;
    }

    public String getShipFOB() {
        return shipFOB;
    }

    public void setShipFOB(String shipFOB) {
        this.shipFOB = shipFOB;
    }
}
