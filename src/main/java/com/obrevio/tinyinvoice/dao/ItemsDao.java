/*
 * Holds one item record as plain fields and lets index-list code read and write it by name: the
 * overrides below route getTarget, getFieldIndexBy and setFieldIndexBy to itemName and hand pinyin
 * text to the base class. Every other accessor only stores or returns its own field, so nothing
 * keeps related fields in step; accessDate and accessDatetime, for example, each change only when
 * set. Boxed Integer fields start as null, while int, long and boolean fields start at 0 or false.
 */
package com.obrevio.tinyinvoice.dao;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import me.yokeyword.indexablerv.IndexableEntity;

import java.io.Serializable;

/**
 * One row of the items table.
 */
public class ItemsDao extends BaseIndexPinyinBean implements IndexableEntity, Serializable {
    private String itemsDBID;
    private String itemName;
    /**
     * An int, so a new item reads 0 here and the field holds whatever number a caller sets, with
     * no range check.
     */
    private int isItemType;
    /**
     * Kept as text, like itemCost; a caller doing arithmetic must parse it and handle null or
     * non-numeric text itself.
     */
    private String itemRate;
    private String hasLogs;
    /**
     * Boxed Integer, null until set, so unboxing getSyncStatus() into an int on a new object
     * throws NullPointerException; the same holds for isDelete, updataTag, logHours and
     * logMinutes.
     */
    private Integer syncStatus;
    private Integer isDelete;
    private String nowItemCode;
    private String inCompanys;
    private Integer updataTag;
    private String itemUnit;
    /**
     * Exposed as isNew() and setNew(), the JavaBeans form for a boolean property called new; false
     * on a new object.
     */
    private boolean isNew;
    private int taxAble;
    private String objectId;
    private String updatedAt;
    private String dataUpdateVersion;
    private String dataCreationVersion;
    private String itemCost;
    private String accessDate;
    /**
     * Stored apart from the accessDate text; setting either leaves the other unchanged, so callers
     * that use both must set both.
     */
    private long accessDatetime;
    private long updatedAttime;
    private String username;
    private String sortTag;
    /**
     * No range check on hours or minutes: setLogMinutes(90) stores 90 unchanged, so any carry into
     * hours is the caller's work.
     */
    private Integer logHours;
    private Integer logMinutes;
    private String timeCreateTime;
    private String expenseGroup;

    public String getItemsDBID() {
        return itemsDBID;
    }

    public void setItemsDBID(String itemsDBID) {
        this.itemsDBID = itemsDBID;
    }

    public String getItemName() {
        return itemName;
    }

    /** The list's index letters are taken from the itemName. */
    @Override
    public String getTarget() {
        return itemName;
    }

    /**
     * Returns itemName, the same value as getTarget, so the field the list indexes by and the text
     * it indexes cannot differ.
     */
    @Override
    public String getFieldIndexBy() {
        return itemName;
    }

    /**
     * Writes straight into itemName, so a value passed here replaces the name that getItemName,
     * getTarget and getFieldIndexBy all return afterwards.
     */
    @Override
    public void setFieldIndexBy(String indexField) {
        this.itemName = indexField;
    }

    /**
     * Passes the pinyin to the base class's setBaseIndexPinyin; this class keeps no field of its
     * own for it.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        setBaseIndexPinyin(pinyin);
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getIsItemType() {
        return isItemType;
    }

    public void setIsItemType(int isItemType) {
        this.isItemType = isItemType;
    }

    public String getItemRate() {
        return itemRate;
    }

    public void setItemRate(String itemRate) {
        this.itemRate = itemRate;
    }

    public String getHasLogs() {
        return hasLogs;
    }

    public void setHasLogs(String hasLogs) {
        this.hasLogs = hasLogs;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public String getNowItemCode() {
        return nowItemCode;
    }

    public void setNowItemCode(String nowItemCode) {
        this.nowItemCode = nowItemCode;
    }

    public String getInCompanys() {
        return inCompanys;
    }

    public void setInCompanys(String inCompanys) {
        this.inCompanys = inCompanys;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getTaxAble() {
        return taxAble;
    }

    public void setTaxAble(int taxAble) {
        this.taxAble = taxAble;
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

    public String getItemCost() {
        return itemCost;
    }

    public void setItemCost(String itemCost) {
        this.itemCost = itemCost;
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

    public String getSortTag() {
        return sortTag;
    }

    public void setSortTag(String sortTag) {
        this.sortTag = sortTag;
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
}
