/*
 * Holds one payment record of an invoice as plain fields with a getter and setter each, and does
 * no work of its own beyond one formatting setter. Callers fill it field by field and read it
 * back. The class keeps no links between fields, so a date held as text and its long twin stay in
 * step only if callers set both. It implements Serializable, and every field is a String, a boxed
 * Integer or a primitive, so an instance can go through Java serialization as it is.
 */
package com.obrevio.tinyinvoice.dao;

import app.util.AppUtils;

import java.io.Serializable;

/**
 * One row of the payHistory table.
 */
public class PayHistoryDao implements Serializable {
    /**
     * The amount is kept as text, and both setCurrentAmount overloads write this one field, so
     * whichever runs last wins.
     */
    private String currentAmount;
    private String payDate;
    private String paymentMethod;
    private String note;
    /**
     * syncStatus and updataTag are boxed, so they stay null until set, and a caller that unboxes
     * them into an int gets a NullPointerException.
     */
    private Integer syncStatus;
    private Integer updataTag;
    private String accessDate;
    private String updatedAt;
    /**
     * The three long timestamps read 0 when never set; the class does not derive them from
     * accessDate, updatedAt or payDate, or the other way round.
     */
    private long accessDatetime;
    private long updatedAttime;
    private long payDatetime;
    private String belongInvoiceID;
    private String payHistoryID;
    private String objectId;
    private String username;
    private String dataCreationVersion;
    private String dataUpdateVersion;
    /**
     * A primitive int, so it reads 0 on a fresh instance rather than null.
     */
    private int thisPayNeedShow;

    public String getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(String currentAmount) {
        this.currentAmount = currentAmount;
    }

    /**
     * Turns the number into text through AppUtils.formatAmount before storing it, so
     * getCurrentAmount returns that method's text rather than the double passed in.
     */
    public void setCurrentAmount(double currentAmount) {
        this.currentAmount = AppUtils.formatAmount(currentAmount);
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getAccessDatetime() {
        return accessDatetime;
    }

    public void setAccessDatetime(long accessDatetime) {
        this.accessDatetime = accessDatetime;
    }

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
    }

    public long getPayDatetime() {
        return payDatetime;
    }

    public void setPayDatetime(long payDatetime) {
        this.payDatetime = payDatetime;
    }

    public String getBelongInvoiceID() {
        return belongInvoiceID;
    }

    public void setBelongInvoiceID(String belongInvoiceID) {
        this.belongInvoiceID = belongInvoiceID;
    }

    public String getPayHistoryID() {
        return payHistoryID;
    }

    public void setPayHistoryID(String payHistoryID) {
        this.payHistoryID = payHistoryID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDataCreationVersion() {
        return dataCreationVersion;
    }

    public void setDataCreationVersion(String dataCreationVersion) {
        this.dataCreationVersion = dataCreationVersion;
    }

    public String getDataUpdateVersion() {
        return dataUpdateVersion;
    }

    public void setDataUpdateVersion(String dataUpdateVersion) {
        this.dataUpdateVersion = dataUpdateVersion;
    }

    public int getThisPayNeedShow() {
        return thisPayNeedShow;
    }

    public void setThisPayNeedShow(int thisPayNeedShow) {
        this.thisPayNeedShow = thisPayNeedShow;
    }
}
