/*
 * Holds one subscription transaction record for a user: loyalty level and days, days and balance
 * remaining, start, expiry, access and creation dates, the platform, pause state, purchase token
 * and sync fields. Numeric fields are boxed, so each stays null until set and a missing value can
 * be told apart from zero. Dates are kept as strings in whatever format the setter received.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the Transactions table.
 */
public class TransactionsDao implements Serializable {
    private String transactionsUUID;
    private String username;
    private String currentTransactionID;
    private Integer loyaltyLevel;
    private Integer loyaltyDays;
    /**
     * The field is a Double but setDaysRemain takes a primitive double, so the setter can never
     * store null. Null only appears before the first call, and a caller passing a null Double
     * unboxes it and gets a NullPointerException.
     */
    private Double daysRemain;
    private Integer balanceRemain;
    /**
     * Dates are plain strings that nothing here parses, so comparing or sorting them works only as
     * far as their text format allows.
     */
    private String startDate;
    private String expireDate;
    private String accessDate;
    private String createDate;
    private String platform;
    /**
     * isPaused is an Integer rather than a boolean, so the meaning of each value comes from the
     * code that writes it, and null means unset.
     */
    private Integer isPaused;
    private String purchaseToken;
    /**
     * updataTag, objectId and updatedAt are stored exactly as given, with updatedAt held as a
     * string rather than a parsed time.
     */
    private Integer updataTag;
    private String objectId;
    private String updatedAt;

    public String getTransactionsUUID() {
        return transactionsUUID;
    }

    public void setTransactionsUUID(String transactionsUUID) {
        this.transactionsUUID = transactionsUUID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCurrentTransactionID() {
        return currentTransactionID;
    }

    public void setCurrentTransactionID(String currentTransactionID) {
        this.currentTransactionID = currentTransactionID;
    }

    public Integer getLoyaltyLevel() {
        return loyaltyLevel;
    }

    public void setLoyaltyLevel(Integer loyaltyLevel) {
        this.loyaltyLevel = loyaltyLevel;
    }

    public Integer getLoyaltyDays() {
        return loyaltyDays;
    }

    public void setLoyaltyDays(Integer loyaltyDays) {
        this.loyaltyDays = loyaltyDays;
    }

    public Double getDaysRemain() {
        return daysRemain;
    }

    public void setDaysRemain(double daysRemain) {
        this.daysRemain = daysRemain;
    }

    public Integer getBalanceRemain() {
        return balanceRemain;
    }

    public void setBalanceRemain(Integer balanceRemain) {
        this.balanceRemain = balanceRemain;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Integer getIsPaused() {
        return isPaused;
    }

    public void setIsPaused(Integer isPaused) {
        this.isPaused = isPaused;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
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
}
