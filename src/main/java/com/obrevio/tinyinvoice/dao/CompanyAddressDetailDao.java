/*
 * Holds one saved address line for a company as plain serializable storage with no logic. Each
 * date exists twice, as a string and as a long time, and the two are set independently. The
 * Integer flags are boxed and null until set.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the myAddressDetail table.
 */
public class CompanyAddressDetailDao implements Serializable {
    /**
     * createDate, accessDate and updatedAt pair with createDatetime, accessDatetime and
     * updatedAttime; setting one side never changes the other.
     */
    private String createDate;
    private String accessDate;
    private String updatedAt;
    /**
     * Primitive, so it reads 0 rather than null before any setter runs.
     */
    private long createDatetime;
    private long accessDatetime;
    private long updatedAttime;
    /**
     * addressDetailID and objectId are separate identifier strings with no link made between them
     * here.
     */
    private String addressDetailID;
    private String objectId;
    private String addressDetail;
    /**
     * Links this address to a company by an id string; nothing here checks that such a company
     * exists.
     */
    private String whichCompanyID;
    /**
     * Boxed: null until set, so unboxing it or syncStatus into an int throws a
     * NullPointerException.
     */
    private Integer updataTag;
    private Integer syncStatus;
    private String username;
    private String dataCreationVersion;
    private String dataUpdateVersion;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
    }

    public String getAddressDetailID() {
        return addressDetailID;
    }

    public void setAddressDetailID(String addressDetailID) {
        this.addressDetailID = addressDetailID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getWhichCompanyID() {
        return whichCompanyID;
    }

    public void setWhichCompanyID(String whichCompanyID) {
        this.whichCompanyID = whichCompanyID;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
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
}
