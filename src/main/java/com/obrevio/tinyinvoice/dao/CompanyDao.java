/*
 * Holds one company row as plain serializable storage with getters and setters and no logic.
 * Besides the contact and address strings it carries a boxed primaryCompany flag, a primitive
 * select flag and a string isActiveBusiness. It also holds one field name and content pair, and
 * date strings paired with long times that are set independently of each other.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the company table.
 */
public class CompanyDao implements Serializable {
    /**
     * A String, not a boolean, so callers compare text to test it; it is null until set.
     */
    private String isActiveBusiness;
    /**
     * companyDBID and objectId are separate identifier strings; nothing in this class links them.
     */
    private String companyDBID;
    /**
     * Paired with the accessDate string further down; setting either leaves the other unchanged,
     * and this long reads 0 until set.
     */
    private long accessDatetime;
    /**
     * A path string only; nothing here checks that the image file exists.
     */
    private String imageInLocalpath;
    /**
     * Boxed like syncStatus and primaryCompany: null until set, so unboxing any of them into an
     * int throws a NullPointerException.
     */
    private Integer updataTag;
    private String companyName;
    private String companyPhoneNum;
    private String addressArea;
    private String addressCity;
    private String addressCountry;
    private String companyFax;
    private String addressWebsite;
    private String companyMobileNum;
    private String companyContactName;
    private Integer syncStatus;
    /**
     * Nothing here keeps this to one company; each object holds its own value.
     */
    private Integer primaryCompany;
    private String companyEmail;
    /**
     * A primitive boolean, so it starts false on every new object, unlike the boxed flags that
     * start null.
     */
    private boolean select;
    /**
     * One string; this class does not split or parse it.
     */
    private String companyAddressDetail;
    /**
     * Name and content are two independent strings; setting one does not check or fill the other.
     */
    private String companyFieldName;
    private String companyFieldContent;
    private String objectId;
    /**
     * Paired with updatedAttime below, and set apart from it.
     */
    private String updatedAt;
    private long updatedAttime;
    private String dataCreationVersion;
    private String dataUpdateVersion;
    private String accessDate;
    private String myDetail;
    private String username;

    public String getIsActiveBusiness() {
        return isActiveBusiness;
    }

    public void setIsActiveBusiness(String isActiveBusiness) {
        this.isActiveBusiness = isActiveBusiness;
    }

    public String getCompanyDBID() {
        return companyDBID;
    }

    public void setCompanyDBID(String companyDBID) {
        this.companyDBID = companyDBID;
    }

    public long getAccessDatetime() {
        return accessDatetime;
    }

    public void setAccessDatetime(long accessDatetime) {
        this.accessDatetime = accessDatetime;
    }

    public String getImageInLocalpath() {
        return imageInLocalpath;
    }

    public void setImageInLocalpath(String imageInLocalpath) {
        this.imageInLocalpath = imageInLocalpath;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPhoneNum() {
        return companyPhoneNum;
    }

    public void setCompanyPhoneNum(String companyPhoneNum) {
        this.companyPhoneNum = companyPhoneNum;
    }

    public String getAddressArea() {
        return addressArea;
    }

    public void setAddressArea(String addressArea) {
        this.addressArea = addressArea;
    }

    public String getAddressCity() {
        return addressCity;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressCountry() {
        return addressCountry;
    }

    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    public String getCompanyFax() {
        return companyFax;
    }

    public void setCompanyFax(String companyFax) {
        this.companyFax = companyFax;
    }

    public String getAddressWebsite() {
        return addressWebsite;
    }

    public void setAddressWebsite(String addressWebsite) {
        this.addressWebsite = addressWebsite;
    }

    public String getCompanyMobileNum() {
        return companyMobileNum;
    }

    public void setCompanyMobileNum(String companyMobileNum) {
        this.companyMobileNum = companyMobileNum;
    }

    public String getCompanyContactName() {
        return companyContactName;
    }

    public void setCompanyContactName(String companyContactName) {
        this.companyContactName = companyContactName;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getPrimaryCompany() {
        return primaryCompany;
    }

    public void setPrimaryCompany(Integer primaryCompany) {
        this.primaryCompany = primaryCompany;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCompanyAddressDetail() {
        return companyAddressDetail;
    }

    public void setCompanyAddressDetail(String companyAddressDetail) {
        this.companyAddressDetail = companyAddressDetail;
    }

    public String getCompanyFieldName() {
        return companyFieldName;
    }

    public void setCompanyFieldName(String companyFieldName) {
        this.companyFieldName = companyFieldName;
    }

    public String getCompanyFieldContent() {
        return companyFieldContent;
    }

    public void setCompanyFieldContent(String companyFieldContent) {
        this.companyFieldContent = companyFieldContent;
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

    public long getUpdatedAttime() {
        return updatedAttime;
    }

    public void setUpdatedAttime(long updatedAttime) {
        this.updatedAttime = updatedAttime;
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

    public String getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    public String getMyDetail() {
        return myDetail;
    }

    public void setMyDetail(String myDetail) {
        this.myDetail = myDetail;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
