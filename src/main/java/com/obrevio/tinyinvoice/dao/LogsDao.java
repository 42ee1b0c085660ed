/*
 * Holds one logs record as a flat bean: description, rate and quantity as text, a discount both as
 * a percent double and as amount text beside the Integer flag isUseDiscountPercent, tax percent
 * and total as doubles, hours and minutes, and create, access and update times in text and long
 * forms. Each accessor reads or writes one field only, so no method computes a discount, tax or
 * total, and the text and long forms of a time can differ unless a caller sets both.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the logs table.
 */
public class LogsDao implements Serializable {
    /** Starts at 0, as InvoiceDao's does: a new line uses an amount discount until told otherwise. */
    private Integer isUseDiscountPercent = 0;
    /**
     * Starts at 0.0; setting it leaves itemDiscount unchanged, so after setItemDiscountPercent(10)
     * the amount text still holds its earlier value.
     */
    private double itemDiscountPercent;
    private String itemDiscount;
    private String logStatus;
    private String logDescription;
    /**
     * Integer, so null until set, where the item record's taxAble is an int starting at 0.
     */
    private Integer taxable;
    /**
     * Rate and quantity are kept as text; a caller multiplying them must parse both and handle
     * null or non-numeric input.
     */
    private String currentRate;
    private String nowQuantity;
    /**
     * No range check: setLogMinutes(75) stores 75 rather than carrying one hour; both fields are
     * null until set.
     */
    private Integer logHours;
    private Integer logMinutes;
    /**
     * Text form; timeCreateTimel holds a long of its own, and neither setter changes the other.
     */
    private String timeCreateTime;
    private String expenseGroup;
    private String logUnit;
    /**
     * Same pattern as createTime below: the long and the text are separate fields with separate
     * setters.
     */
    private long createDatetime;
    private long accessDatetime;
    /**
     * Integer, null until set, as is updataTag.
     */
    private Integer syncStatus;
    private String sortTag;
    /**
     * Text id of this record, separate from objectId; neither setter touches the other.
     */
    private String logsID;
    private Integer updataTag;
    /**
     * Text id of an owning record; nothing here checks that such a record exists.
     */
    private String belongInvoiceID;
    private String createTime;
    private String accessDate;
    private String updatedAt;
    private long updatedAttime;
    private long timeCreateTimel;
    /**
     * Stored, not derived: after setLogTaxPercent(8) on a new object this still reads 0.0 until
     * setLogTaxTotal is called.
     */
    private double logTaxTotal;
    private double logTaxPercent;
    private String objectId;
    private String username;
    /**
     * Version texts stored as given, with no comparison between creation and update.
     */
    private String dataCreationVersion;
    private String dataUpdateVersion;
    /**
     * An int, 0 on a new object; this class gives no meaning to its values.
     */
    private int thisLogNeedShow;

    public Integer getIsUseDiscountPercent() {
        return isUseDiscountPercent;
    }

    /**
     * Accepts null, which replaces the starting 0, after which unboxing getIsUseDiscountPercent()
     * into an int throws NullPointerException.
     */
    public void setIsUseDiscountPercent(Integer isUseDiscountPercent) {
        this.isUseDiscountPercent = isUseDiscountPercent;
    }

    public double getItemDiscountPercent() {
        return itemDiscountPercent;
    }

    /**
     * No range check, so 150 or -5 is stored as given.
     */
    public void setItemDiscountPercent(double itemDiscountPercent) {
        this.itemDiscountPercent = itemDiscountPercent;
    }

    public String getItemDiscount() {
        return itemDiscount;
    }

    /**
     * Stores the text as given whatever isUseDiscountPercent holds; nothing here chooses between
     * this and the percent.
     */
    public void setItemDiscount(String itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public String getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(String logStatus) {
        this.logStatus = logStatus;
    }

    public String getLogDescription() {
        return logDescription;
    }

    public void setLogDescription(String logDescription) {
        this.logDescription = logDescription;
    }

    public Integer getTaxable() {
        return taxable;
    }

    public void setTaxable(Integer taxable) {
        this.taxable = taxable;
    }

    public String getCurrentRate() {
        return currentRate;
    }

    public void setCurrentRate(String currentRate) {
        this.currentRate = currentRate;
    }

    public String getNowQuantity() {
        return nowQuantity;
    }

    public void setNowQuantity(String nowQuantity) {
        this.nowQuantity = nowQuantity;
    }

    public Integer getLogHours() {
        return logHours;
    }

    public void setLogHours(Integer logHours) {
        this.logHours = logHours;
    }

    public Integer getLogMinutes() {
        return logMinutes;
    }

    public void setLogMinutes(Integer logMinutes) {
        this.logMinutes = logMinutes;
    }

    public String getTimeCreateTime() {
        return timeCreateTime;
    }

    public void setTimeCreateTime(String timeCreateTime) {
        this.timeCreateTime = timeCreateTime;
    }

    public String getExpenseGroup() {
        return expenseGroup;
    }

    public void setExpenseGroup(String expenseGroup) {
        this.expenseGroup = expenseGroup;
    }

    public String getLogUnit() {
        return logUnit;
    }

    public void setLogUnit(String logUnit) {
        this.logUnit = logUnit;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public long getAccessDatetime() {
        return accessDatetime;
    }

    public void setAccessDatetime(long accessDatetime) {
        this.accessDatetime = accessDatetime;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getSortTag() {
        return sortTag;
    }

    public void setSortTag(String sortTag) {
        this.sortTag = sortTag;
    }

    public String getLogsID() {
        return logsID;
    }

    public void setLogsID(String logsID) {
        this.logsID = logsID;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getBelongInvoiceID() {
        return belongInvoiceID;
    }

    public void setBelongInvoiceID(String belongInvoiceID) {
        this.belongInvoiceID = belongInvoiceID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
    }

    public long getTimeCreateTimel() {
        return timeCreateTimel;
    }

    public void setTimeCreateTimel(long timeCreateTimel) {
        this.timeCreateTimel = timeCreateTimel;
    }

    public double getLogTaxTotal() {
        return logTaxTotal;
    }

    public void setLogTaxTotal(double logTaxTotal) {
        this.logTaxTotal = logTaxTotal;
    }

    public double getLogTaxPercent() {
        return logTaxPercent;
    }

    public void setLogTaxPercent(double logTaxPercent) {
        this.logTaxPercent = logTaxPercent;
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

    public int getThisLogNeedShow() {
        return thisLogNeedShow;
    }

    public void setThisLogNeedShow(int thisLogNeedShow) {
        this.thisLogNeedShow = thisLogNeedShow;
    }
}
