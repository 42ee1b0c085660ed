/*
 * Holds one time record as a bean: description, hourly rate, hours and minutes as text, links to a
 * client, company and invoice, a checked flag and a position, and record-keeping times in text and
 * long forms. Each accessor reads or writes one field, except the double overload of
 * setTimeHourRate, which turns the number into text through AppUtils.formatAmount so both setters
 * fill the same String field.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

import app.util.AppUtils;

/**
 * One row of the TimeMoney table.
 */
public class MyTimeDao implements Serializable {
    /**
     * Client and company links are text, stored as given; nothing checks that they match
     * timeClientCompanyName.
     */
    private String whichClient;
    private String status;
    private String timeID;
    /**
     * Read through getIschecked rather than an is- prefixed getter; false on a new object.
     */
    private boolean ischecked;
    /**
     * An int, 0 until set, so a new object and one set to position 0 read the same.
     */
    private int tagPosition;
    private String timeDescription;
    /**
     * Only text is kept: after setTimeHourRate(double), getTimeHourRate returns the formatted
     * text, not the number passed in.
     */
    private String timeHourRate;
    /**
     * Hours and minutes are text with no range check, so minutes of 75 stay 75 and a caller
     * totalling time must parse them and carry over.
     */
    private String timeHours;
    private String timeMinutes;
    private String createDate;
    private String inCompanys;
    /**
     * invoiceNum and whichInvoiceID are separate fields; setting one leaves the other as it was.
     */
    private String invoiceNum;
    private String whichInvoiceID;
    private String timeClientCompanyName;
    private String accessDate;
    /**
     * Integer, null until set, as is updataTag; unboxing either before it is set throws
     * NullPointerException.
     */
    private Integer syncStatus;
    private Integer updataTag;
    private String objectId;
    private String updatedAt;
    /**
     * Stored apart from the accessDate text; the same holds for createDatetime beside createDate,
     * so a caller using both must set both.
     */
    private long accessDatetime;
    private String dataUpdateVersion;
    private String dataCreationVersion;
    private long createDatetime;
    private long updatedAttime;
    private String username;
    /**
     * Free text stored as given; nothing here derives it from createDate or any long time.
     */
    private String dateString;

    public String getWhichClient() {
        return whichClient;
    }

    public void setWhichClient(String whichClient) {
        this.whichClient = whichClient;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTimeID() {
        return timeID;
    }

    public void setTimeID(String timeID) {
        this.timeID = timeID;
    }

    public boolean getIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    public int getTagPosition() {
        return tagPosition;
    }

    public void setTagPosition(int tagPosition) {
        this.tagPosition = tagPosition;
    }

    public String getTimeDescription() {
        return timeDescription;
    }

    public void setTimeDescription(String timeDescription) {
        this.timeDescription = timeDescription;
    }

    public String getTimeHourRate() {
        return timeHourRate;
    }

    public void setTimeHourRate(String timeHourRate) {
        this.timeHourRate = timeHourRate;
    }

    /**
     * Chosen for any numeric argument: setTimeHourRate(25) widens the int 25 to double and formats
     * it, while a String or null argument goes to the String overload and is stored unchanged.
     */
    public void setTimeHourRate(double timeHourRate) {
        this.timeHourRate = AppUtils.formatAmount(timeHourRate);
    }

    public String getTimeHours() {
        return timeHours;
    }

    public void setTimeHours(String timeHours) {
        this.timeHours = timeHours;
    }

    public String getTimeMinutes() {
        return timeMinutes;
    }

    public void setTimeMinutes(String timeMinutes) {
        this.timeMinutes = timeMinutes;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getInCompanys() {
        return inCompanys;
    }

    public void setInCompanys(String inCompanys) {
        this.inCompanys = inCompanys;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public String getWhichInvoiceID() {
        return whichInvoiceID;
    }

    public void setWhichInvoiceID(String whichInvoiceID) {
        this.whichInvoiceID = whichInvoiceID;
    }

    public String getTimeClientCompanyName() {
        return timeClientCompanyName;
    }

    public void setTimeClientCompanyName(String timeClientCompanyName) {
        this.timeClientCompanyName = timeClientCompanyName;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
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

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public String getDataUpdateVersion() {
        return dataUpdateVersion;
    }

    public void setDataUpdateVersion(String dataUpdateVersion) {
        this.dataUpdateVersion = dataUpdateVersion;
    }

    public String getDataCreationVersion() {
        return dataCreationVersion;
    }

    public void setDataCreationVersion(String dataCreationVersion) {
        this.dataCreationVersion = dataCreationVersion;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
