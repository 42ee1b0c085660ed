/*
 * Holds one custom detail line of a company, a name with its content, as plain serializable
 * storage without logic. It also keeps an order number, a system flag and sync fields. Its three
 * dates are each stored twice, as a string and as a long time, and the two are set independently.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the companyDetail table.
 */
public class CompanyDetailDao implements Serializable {
    /**
     * companyDetailDBID and objectId are separate identifier strings; nothing here links them.
     */
    private String companyDetailDBID;
    /**
     * Boxed like updataTag, isSystem and sortCode: null until set, so unboxing into an int throws
     * a NullPointerException.
     */
    private Integer syncStatus;
    /**
     * A long, so 0 until set; it pairs with the accessDate string, and setting one leaves the
     * other as it was.
     */
    private long accessDatetime;
    private Integer updataTag;
    private Integer isSystem;
    /**
     * Likewise paired with createDate; neither is derived from the other here.
     */
    private long createDatetime;
    private String createDate;
    private String accessDate;
    private String updatedAt;
    private long updatedAttime;
    private String objectId;
    /**
     * A comparator that unboxes this throws on any row whose order was never set, so sorting code
     * has to treat null on its own.
     */
    private Integer sortCode;
    /**
     * detailName and fieldContent are set separately; one may be present while the other is null.
     */
    private String detailName;
    /**
     * A plain id string naming the owning company; no check is made here that it exists.
     */
    private String belongComID;
    private String fieldContent;
    private String username;
    private String dataCreationVersion;
    private String dataUpdateVersion;

    public String getCompanyDetailDBID() {
        return companyDetailDBID;
    }

    public void setCompanyDetailDBID(String companyDetailDBID) {
        this.companyDetailDBID = companyDetailDBID;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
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

    public Integer getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(Integer isSystem) {
        this.isSystem = isSystem;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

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

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Integer getSortCode() {
        return sortCode;
    }

    public void setSortCode(Integer sortCode) {
        this.sortCode = sortCode;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getBelongComID() {
        return belongComID;
    }

    public void setBelongComID(String belongComID) {
        this.belongComID = belongComID;
    }

    public String getFieldContent() {
        return fieldContent;
    }

    public void setFieldContent(String fieldContent) {
        this.fieldContent = fieldContent;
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
