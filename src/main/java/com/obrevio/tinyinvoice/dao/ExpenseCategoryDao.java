/*
 * Holds one expense category as a plain mutable bean and passes its name to the indexed-list base
 * class it extends. Every getter and setter stores and returns its value unchanged. getTarget
 * hands the category name to the base class for the list's index letters. Boxed Integer fields
 * read null until they are set.
 */
package com.obrevio.tinyinvoice.dao;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;

/**
 * One row of the ExpenseCategory table.
 */
public class ExpenseCategoryDao extends BaseIndexPinyinBean implements Serializable {
    private String expCategoryName;
    /**
     * updataTag, syncStatus and isDefault are boxed Integers, null until set, so unboxing an unset
     * one to int throws NullPointerException.
     */
    private Integer updataTag;
    private Integer syncStatus;
    private Integer isDefault;
    /**
     * This field is declared in this class and is what getBaseIndexTag and setBaseIndexTag below
     * read and write.
     */
    private String baseIndexTag;
    private String expCategoryID;
    private String objectId;
    /**
     * The dates are kept as text; nothing here parses or orders them.
     */
    private String accessDate;
    private String createDate;
    private String updatedAt;
    private String dataCreationVersion;
    private String dataUpdateVersion;
    private String username;

    public String getExpCategoryName() {
        return expCategoryName;
    }

    /** The list's index letters are taken from the expCategoryName. */
    @Override
    public String getTarget() {
        // Returns the same field as getExpCategoryName, so renaming a category through
        // setExpCategoryName also changes the text the index is built from. An unset name is
        // returned as null.
        return expCategoryName;
    }

    public void setExpCategoryName(String expCategoryName) {
        this.expCategoryName = expCategoryName;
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

    public Integer getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Integer isDefault) {
        this.isDefault = isDefault;
    }

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }

    public String getExpCategoryID() {
        return expCategoryID;
    }

    public void setExpCategoryID(String expCategoryID) {
        this.expCategoryID = expCategoryID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
