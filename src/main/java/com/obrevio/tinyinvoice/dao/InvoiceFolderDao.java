/*
 * Holds one invoice folder as a plain mutable bean: its id, name and type, the company id it is
 * tied to, sync bookkeeping and three dates. Each date is kept twice, as text and as a long. Every
 * setter stores only its own field, so the two forms agree only if callers set both. Being
 * Serializable, its serial version is computed from the class shape, so changing fields makes
 * earlier serialized copies unreadable.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the InvoiceFolder table.
 */
public class InvoiceFolderDao implements Serializable {
    private String folderID;
    /**
     * Company id as plain text, not checked against any company row.
     */
    private String whichCompany;
    /**
     * Text forms of the three dates; nothing here parses them into the long fields below.
     */
    private String createDate;
    private String accessDate;
    private String updatedAt;
    /**
     * The long forms are 0 when never set, which sorts before any positive time.
     */
    private long createDatetime;
    private long accessDatetime;
    private long updatedAttime;
    private String folderName;
    private String objectId;
    /**
     * folderType, updataTag and syncStatus are boxed, so each is null until set and throws
     * NullPointerException if unboxed to int in that state.
     */
    private Integer folderType;
    private String username;
    private Integer updataTag;
    /**
     * The data version strings are stored as given; nothing here compares them.
     */
    private String dataCreationVersion;
    private String dataUpdateVersion;
    private Integer syncStatus;

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getWhichCompany() {
        return whichCompany;
    }

    public void setWhichCompany(String whichCompany) {
        this.whichCompany = whichCompany;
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

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Integer getFolderType() {
        return folderType;
    }

    public void setFolderType(Integer folderType) {
        this.folderType = folderType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }
}
