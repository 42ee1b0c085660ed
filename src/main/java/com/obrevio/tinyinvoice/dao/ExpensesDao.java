/*
 * Holds one expense as a plain mutable bean: vendor, category and amounts, links to a client and
 * an invoice, sync bookkeeping and an attached image. Each setter stores its argument as given,
 * except the double overloads for the total and the tax, which turn the number into text through
 * AppUtils.formatAmount. Several moments are kept twice, as text and as a long, and no setter
 * keeps the two in step. Being Serializable, its serial version is computed from the class shape,
 * so field changes make earlier serialized copies unreadable.
 */
package com.obrevio.tinyinvoice.dao;

import com.parse.ParseFile;

import java.io.Serializable;

import app.util.AppUtils;

/**
 * One row of the MyExpense table.
 */
public class ExpensesDao implements Serializable {
    /**
     * createDate is text and createDatetime further down is a long. Setting one leaves the other
     * untouched, so code that fills the row sets both.
     */
    private String createDate;
    private String expenseCategroy;
    private String expenseVondernName;
    private String expenseDescription;
    /**
     * Amount text written either directly or through the double overload below; whichever setter
     * ran last wins.
     */
    private String expenseTotalAmount;
    private String expenseTax;
    /**
     * The tip has only a String setter, so unlike the total and the tax, a numeric tip must be
     * formatted by the caller.
     */
    private String expenseTip;
    private String whichClient;
    private String status;
    private String expenseID;
    /**
     * Defaults to false until setIschecked is called; the getter uses the get prefix,
     * getIschecked.
     */
    private boolean ischecked;
    /**
     * Plain int, 0 until set; any value is stored without a range check.
     */
    private int tagPosition;
    /**
     * The image is kept as a String here and as a ParseFile in expenseImagefile. The two are set
     * independently and neither setter fills the other.
     */
    private String expenseImage;
    private String objectId;
    private String inCompanys;
    private String invNum;
    private String expClientCompanyName;
    /**
     * updatedAt/updatedAttime and accessDate/accessDatetime follow the same text-and-long pairing;
     * a long left unset reads 0.
     */
    private String updatedAt;
    private long updatedAttime;
    /**
     * syncStatus and updataTag are boxed, so they read null until set and throw
     * NullPointerException if unboxed to int in that state.
     */
    private Integer syncStatus;
    private String whichInvoiceID;
    private String accessDate;
    private long accessDatetime;
    private Integer updataTag;
    private String dataCreationVersion;
    private String dataUpdateVersion;
    private long createDatetime;
    private String username;
    /**
     * Extra date text set on its own; nothing here derives it from createDate or createDatetime.
     */
    private String dateString;
    private ParseFile expenseImagefile;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getExpenseCategroy() {
        return expenseCategroy;
    }

    public void setExpenseCategroy(String expenseCategroy) {
        this.expenseCategroy = expenseCategroy;
    }

    public String getExpenseVondernName() {
        return expenseVondernName;
    }

    public void setExpenseVondernName(String expenseVondernName) {
        this.expenseVondernName = expenseVondernName;
    }

    public String getExpenseDescription() {
        return expenseDescription;
    }

    public void setExpenseDescription(String expenseDescription) {
        this.expenseDescription = expenseDescription;
    }

    public String getExpenseTotalAmount() {
        return expenseTotalAmount;
    }

    public void setExpenseTotalAmount(String expenseTotalAmount) {
        this.expenseTotalAmount = expenseTotalAmount;
    }

    /**
     * Formats the number through AppUtils.formatAmount. An int or long argument widens to double
     * and lands here, while a literal null can only match the String overload.
     */
    public void setExpenseTotalAmount(double expenseTotalAmount) {
        this.expenseTotalAmount = AppUtils.formatAmount(expenseTotalAmount);
    }

    public String getExpenseTax() {
        return expenseTax;
    }

    public void setExpenseTax(String expenseTax) {
        this.expenseTax = expenseTax;
    }

    /**
     * The tax takes the same formatting path. A Double variable holding null picks this overload
     * and throws NullPointerException when it is unboxed.
     */
    public void setExpenseTax(double expenseTax) {
        this.expenseTax = AppUtils.formatAmount(expenseTax);
    }

    public String getExpenseTip() {
        return expenseTip;
    }

    public void setExpenseTip(String expenseTip) {
        this.expenseTip = expenseTip;
    }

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

    public String getExpenseID() {
        return expenseID;
    }

    public void setExpenseID(String expenseID) {
        this.expenseID = expenseID;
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

    public String getExpenseImage() {
        return expenseImage;
    }

    public void setExpenseImage(String expenseImage) {
        this.expenseImage = expenseImage;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getInCompanys() {
        return inCompanys;
    }

    public void setInCompanys(String inCompanys) {
        this.inCompanys = inCompanys;
    }

    public String getInvNum() {
        return invNum;
    }

    public void setInvNum(String invNum) {
        this.invNum = invNum;
    }

    public String getExpClientCompanyName() {
        return expClientCompanyName;
    }

    public void setExpClientCompanyName(String expClientCompanyName) {
        this.expClientCompanyName = expClientCompanyName;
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

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getWhichInvoiceID() {
        return whichInvoiceID;
    }

    public void setWhichInvoiceID(String whichInvoiceID) {
        this.whichInvoiceID = whichInvoiceID;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public long getAccessDatetime() {
        return accessDatetime;
    }

    public void setAccessDatetime(long accessDatetime) {
        this.accessDatetime = accessDatetime;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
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

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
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

    /**
     * Returns the ParseFile as stored, null if never set; this getter neither uploads nor loads
     * it.
     */
    public ParseFile getExpenseImagefile() {
        return expenseImagefile;
    }

    public void setExpenseImagefile(ParseFile expenseImagefile) {
        this.expenseImagefile = expenseImagefile;
    }
}
