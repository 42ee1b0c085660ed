/*
 * Holds one client row and also feeds two list-index libraries. BaseIndexPinyinBean reads
 * getTarget and IndexableEntity reads getFieldIndexBy, and both return company, so one field
 * drives the index letters of either list. The rest is plain storage: Integer flags that stay null
 * until set, date strings and long times that are set separately, and address, contact and sync
 * fields with no checks.
 */
package com.obrevio.tinyinvoice.dao;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import me.yokeyword.indexablerv.IndexableEntity;

import java.io.Serializable;

/**
 * One row of the client table.
 */
public class ClientDao extends BaseIndexPinyinBean implements IndexableEntity, Serializable {
    /**
     * Also the index key: setFieldIndexBy writes here too, so changing the index field changes the
     * shown company.
     */
    private String company;
    private String accessDate;
    /**
     * Boxed, so an unset value is null and unboxing it to int throws a NullPointerException;
     * syncStatus and updataTag behave the same.
     */
    private Integer isDelete;
    /**
     * Stored apart from accessDate; setting either one leaves the other unchanged, so a caller
     * that needs both must set both.
     */
    private long accessDatetime;
    private Integer syncStatus;
    private Integer updataTag;
    private String email;
    /**
     * clientDBID and objectId are two separate identifier strings; nothing in this class links or
     * checks them.
     */
    private String clientDBID;
    private String objectId;
    private String nowMobile;
    private String billingAreaAddress;
    private String billingCityAddress;
    private String billingCountryAddress;
    private String shippingTo;
    private String shippingAreaAddress;
    private String shippingCityAddress;
    private String shippingCounrtyAddress;
    private String contactName;
    private String nowPhone;
    private String fax;
    private String website;
    private String note;
    private String dataCreationVersion;
    private String dataUpdateVersion;
    private String updatedAt;
    /**
     * Like accessDatetime, kept separate from its string partner updatedAt; this long reads 0
     * until set.
     */
    private long updatedAttime;
    private String terms;
    private String username;

    public String getCompany() {
        return company;
    }

    /** The list's index letters are taken from the company. */
    @Override
    public String getTarget() {
        // Read by the IndexBar base class; returning company keeps its letters in step with
        // getFieldIndexBy.
        return company;
    }

    /**
     * The value indexablerv indexes this client by, the same company that getTarget returns.
     */
    @Override
    public String getFieldIndexBy() {
        return company;
    }

    /**
     * Writes straight into company, replacing the name that getCompany and both index hooks
     * return.
     */
    @Override
    public void setFieldIndexBy(String indexField) {
        this.company = indexField;
    }

    /**
     * The pinyin goes into the base class through setBaseIndexPinyin rather than into a field of
     * this class.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        setBaseIndexPinyin(pinyin);
    }

    /**
     * Same field the index methods use, so this also changes the key both index hooks return.
     */
    public void setCompany(String company) {
        this.company = company;
    }

    public String getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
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

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClientDBID() {
        return clientDBID;
    }

    public void setClientDBID(String clientDBID) {
        this.clientDBID = clientDBID;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getNowMobile() {
        return nowMobile;
    }

    public void setNowMobile(String nowMobile) {
        this.nowMobile = nowMobile;
    }

    public String getBillingAreaAddress() {
        return billingAreaAddress;
    }

    public void setBillingAreaAddress(String billingAreaAddress) {
        this.billingAreaAddress = billingAreaAddress;
    }

    public String getBillingCityAddress() {
        return billingCityAddress;
    }

    public void setBillingCityAddress(String billingCityAddress) {
        this.billingCityAddress = billingCityAddress;
    }

    public String getBillingCountryAddress() {
        return billingCountryAddress;
    }

    public void setBillingCountryAddress(String billingCountryAddress) {
        this.billingCountryAddress = billingCountryAddress;
    }

    public String getShippingTo() {
        return shippingTo;
    }

    public void setShippingTo(String shippingTo) {
        this.shippingTo = shippingTo;
    }

    public String getShippingAreaAddress() {
        return shippingAreaAddress;
    }

    public void setShippingAreaAddress(String shippingAreaAddress) {
        this.shippingAreaAddress = shippingAreaAddress;
    }

    public String getShippingCityAddress() {
        return shippingCityAddress;
    }

    public void setShippingCityAddress(String shippingCityAddress) {
        this.shippingCityAddress = shippingCityAddress;
    }

    public String getShippingCounrtyAddress() {
        return shippingCounrtyAddress;
    }

    public void setShippingCounrtyAddress(String shippingCounrtyAddress) {
        this.shippingCounrtyAddress = shippingCounrtyAddress;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNowPhone() {
        return nowPhone;
    }

    public void setNowPhone(String nowPhone) {
        this.nowPhone = nowPhone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
