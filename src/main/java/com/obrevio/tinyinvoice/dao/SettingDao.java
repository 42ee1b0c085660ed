/*
 * Holds one settings record as plain fields with a getter and setter each. It covers tax defaults,
 * withholding, payment details, PDF style, reminder time, shipping and email options, per-document
 * comments, country, currency and date format, and sync and version metadata. The class does no
 * checking or conversion: every setter stores its argument as given, and no field is derived from
 * another. Boxed Integer and Double fields stay null until set, while primitive int and double
 * fields read 0 or 0.0, so readers must allow for null on the boxed ones before unboxing.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the Setting table.
 */
public class SettingDao implements Serializable {
    /**
     * settingID, whichBusinessID, objectId and username are plain text ids; nothing here ties a
     * setting row to a business or user beyond storing them.
     */
    private String settingID;
    /**
     * defaultTaxType is a boxed Integer, while taxtype further down is a String. They are separate
     * fields, and neither is set from the other.
     */
    private Integer defaultTaxType;
    /**
     * Boxed, so it is null until set; code that writes int x = getDefaultUseTaxTwo() throws a
     * NullPointerException on an unset instance.
     */
    private Integer defaultUseTaxTwo;
    /**
     * The withholding flag is separate from the rate in defaultWithHoldingTax and the label in
     * defaultWithHoldingName; setting one leaves the others as they were.
     */
    private Integer withholding;
    /**
     * paypal_address through beneficiary_account_number, and address, are free text with no format
     * check; an empty or null value is stored as is.
     */
    private String paypal_address;
    private String make_cheques;
    private String paymentinfo_other;
    private String bank_name;
    private String beneficiary_name;
    private String beneficiary_account_number;
    private String address;
    /**
     * updataTag and syncStatus share names and boxed Integer types with the same fields in
     * PayHistoryDao, and like them are null until set.
     */
    private Integer updataTag;
    private String styletype;
    /**
     * pdfcolor is a boxed Integer and styletype is text; neither has a range check, so any value
     * passes.
     */
    private Integer pdfcolor;
    /**
     * The five reminder fields are primitive ints that read 0 when never set. Their setters accept
     * any int, so setReminderhour(25) or setReminderminute(-1) is stored unchanged.
     */
    private int reminderdue;
    private int reminderhour;
    private int reminderminute;
    private int reminderishours;
    private int reminder_switch;
    /**
     * The field name itself begins with set, so the bean accessors are getSetIsShowPayPalOn and
     * setSetIsShowPayPalOn. Tools that map by JavaBeans naming see a property called
     * setIsShowPayPalOn, and the same holds for the bank transfer and cheques flags below.
     */
    private Integer setIsShowPayPalOn;
    private Integer setIsShowBankTransferOn;
    private Integer setIsShowChequesOn;
    /**
     * Both shipping flags are boxed and null until set. They are independent, so turning one on
     * does not change the other.
     */
    private Integer shippingfields;
    private Integer shippingfield_onpdf;
    /**
     * emailCc and emailBcc hold text as given. The class does not split or validate addresses, so
     * a list separated by commas stays one string.
     */
    private String emailCc;
    private String emailBcc;
    private String email_comments;
    /**
     * There is one comment text per document kind, plus email_comments and the general comments
     * field. Each is stored separately, with no fallback from one to another.
     */
    private String comment_invocie;
    private String comment_estimate;
    private String comment_purchaseorder;
    private String comment_creditmemo;
    private String comments;
    /**
     * country is free text; nothing here derives currency or date format from it.
     */
    private String country;
    /**
     * isUseCurrencySymbol and isPlacedBeforehand are boxed and null until set, and separate from
     * the currency text further down.
     */
    private Integer isUseCurrencySymbol;
    private Integer isPlacedBeforehand;
    private String taxtype;
    private String defaultDeductedAbbr;
    /**
     * A boxed Double with no initializer, so getDefaultDeductedTax returns null on a fresh
     * instance. Its setter takes a primitive double, so once set it cannot be put back to null
     * through the setter.
     */
    private Double defaultDeductedTax;
    /**
     * A boxed Integer, distinct from the int invPerItemInclusive carried by SalesJournalDao; this
     * class copies it nowhere.
     */
    private Integer defaultPerItemInclusive;
    private String defaultTaxOneAbbr;
    /**
     * isFirstInclusive and isSecondInclusive are primitive ints, kept apart from the boxed
     * defaultTaxOneInclusive and defaultTaxTwoInclusive; setting one pair leaves the other
     * unchanged.
     */
    private int isSecondInclusive;
    private int isFirstInclusive;
    /**
     * Boxed and null until set, like the other Integer flags.
     */
    private Integer isemail_photos;
    /**
     * vat, tax and regnumber each come as a title-and-value pair of free text, and a value may be
     * set without its title.
     */
    private String vat_title;
    private String vat_value;
    private String tax_title;
    private String tax_value;
    /**
     * Starts at 0.0 and can only be changed through a setter that takes a primitive double, so
     * unlike defaultDeductedTax its getter never returns null.
     */
    private Double defaultWithHoldingTax = 0.0;
    private String whichBusinessID;
    /**
     * dateformat is a boxed Integer code. The class holds no table of formats, so what each number
     * stands for lives with the code that reads it.
     */
    private Integer dateformat;
    /**
     * accessDate, createDate and updatedAt are kept as text only, with no long twin as in
     * PayHistoryDao.
     */
    private String accessDate;
    private String createDate;
    /**
     * yearstarts, currency and discount are free text with no parsing here.
     */
    private String yearstarts;
    private String currency;
    private String discount;
    private String regnumber_title;
    private String regnumber_value;
    /**
     * defaultterms and greeting are plain text stored as given.
     */
    private String defaultterms;
    private String greeting;
    private Integer syncStatus;
    private String objectId;
    private String updatedAt;
    /**
     * The two default tax percents are primitive doubles that read 0.0 until set, while their
     * Inclusive flags are boxed and read null. No range check stops a percent above 100 or below
     * 0.
     */
    private double defaultTaxOnePercent;
    private Integer defaultTaxOneInclusive;
    private double defaultTaxTwoPercent;
    private String defaultTaxTwoAbbr;
    private Integer defaultTaxTwoInclusive;
    /**
     * Version texts are stored as given; nothing here compares dataCreationVersion with
     * dataUpdateVersion.
     */
    private String dataCreationVersion;
    private String dataUpdateVersion;
    private String defaultWithHoldingName;
    private String username;

    public String getSettingID() {
        return settingID;
    }

    public void setSettingID(String settingID) {
        this.settingID = settingID;
    }

    public Integer getDefaultTaxType() {
        return defaultTaxType;
    }

    public void setDefaultTaxType(Integer defaultTaxType) {
        this.defaultTaxType = defaultTaxType;
    }

    public Integer getDefaultUseTaxTwo() {
        return defaultUseTaxTwo;
    }

    public void setDefaultUseTaxTwo(Integer defaultUseTaxTwo) {
        this.defaultUseTaxTwo = defaultUseTaxTwo;
    }

    public Integer getWithholding() {
        return withholding;
    }

    public void setWithholding(Integer withholding) {
        this.withholding = withholding;
    }

    public String getPaypal_address() {
        return paypal_address;
    }

    public void setPaypal_address(String paypal_address) {
        this.paypal_address = paypal_address;
    }

    public String getMake_cheques() {
        return make_cheques;
    }

    public void setMake_cheques(String make_cheques) {
        this.make_cheques = make_cheques;
    }

    public String getPaymentinfo_other() {
        return paymentinfo_other;
    }

    public void setPaymentinfo_other(String paymentinfo_other) {
        this.paymentinfo_other = paymentinfo_other;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getBeneficiary_name() {
        return beneficiary_name;
    }

    public void setBeneficiary_name(String beneficiary_name) {
        this.beneficiary_name = beneficiary_name;
    }

    public String getBeneficiary_account_number() {
        return beneficiary_account_number;
    }

    public void setBeneficiary_account_number(String beneficiary_account_number) {
        this.beneficiary_account_number = beneficiary_account_number;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getStyletype() {
        return styletype;
    }

    public void setStyletype(String styletype) {
        this.styletype = styletype;
    }

    public Integer getPdfcolor() {
        return pdfcolor;
    }

    public void setPdfcolor(Integer pdfcolor) {
        this.pdfcolor = pdfcolor;
    }

    public int getReminderdue() {
        return reminderdue;
    }

    public void setReminderdue(int reminderdue) {
        this.reminderdue = reminderdue;
    }

    public int getReminderhour() {
        return reminderhour;
    }

    public void setReminderhour(int reminderhour) {
        this.reminderhour = reminderhour;
    }

    public int getReminderminute() {
        return reminderminute;
    }

    public void setReminderminute(int reminderminute) {
        this.reminderminute = reminderminute;
    }

    public int getReminderishours() {
        return reminderishours;
    }

    public void setReminderishours(int reminderishours) {
        this.reminderishours = reminderishours;
    }

    public int getReminder_switch() {
        return reminder_switch;
    }

    public void setReminder_switch(int reminder_switch) {
        this.reminder_switch = reminder_switch;
    }

    public Integer getSetIsShowPayPalOn() {
        return setIsShowPayPalOn;
    }

    public void setSetIsShowPayPalOn(Integer setIsShowPayPalOn) {
        this.setIsShowPayPalOn = setIsShowPayPalOn;
    }

    public Integer getSetIsShowBankTransferOn() {
        return setIsShowBankTransferOn;
    }

    public void setSetIsShowBankTransferOn(Integer setIsShowBankTransferOn) {
        this.setIsShowBankTransferOn = setIsShowBankTransferOn;
    }

    public Integer getSetIsShowChequesOn() {
        return setIsShowChequesOn;
    }

    public void setSetIsShowChequesOn(Integer setIsShowChequesOn) {
        this.setIsShowChequesOn = setIsShowChequesOn;
    }

    public Integer getShippingfields() {
        return shippingfields;
    }

    public void setShippingfields(Integer shippingfields) {
        this.shippingfields = shippingfields;
    }

    public Integer getShippingfield_onpdf() {
        return shippingfield_onpdf;
    }

    public void setShippingfield_onpdf(Integer shippingfield_onpdf) {
        this.shippingfield_onpdf = shippingfield_onpdf;
    }

    public String getEmailCc() {
        return emailCc;
    }

    public void setEmailCc(String emailCc) {
        this.emailCc = emailCc;
    }

    public String getEmailBcc() {
        return emailBcc;
    }

    public void setEmailBcc(String emailBcc) {
        this.emailBcc = emailBcc;
    }

    public String getEmail_comments() {
        return email_comments;
    }

    public void setEmail_comments(String email_comments) {
        this.email_comments = email_comments;
    }

    public String getComment_invocie() {
        return comment_invocie;
    }

    public void setComment_invocie(String comment_invocie) {
        this.comment_invocie = comment_invocie;
    }

    public String getComment_estimate() {
        return comment_estimate;
    }

    public void setComment_estimate(String comment_estimate) {
        this.comment_estimate = comment_estimate;
    }

    public String getComment_purchaseorder() {
        return comment_purchaseorder;
    }

    public void setComment_purchaseorder(String comment_purchaseorder) {
        this.comment_purchaseorder = comment_purchaseorder;
    }

    public String getComment_creditmemo() {
        return comment_creditmemo;
    }

    public void setComment_creditmemo(String comment_creditmemo) {
        this.comment_creditmemo = comment_creditmemo;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getIsUseCurrencySymbol() {
        return isUseCurrencySymbol;
    }

    public void setIsUseCurrencySymbol(Integer isUseCurrencySymbol) {
        this.isUseCurrencySymbol = isUseCurrencySymbol;
    }

    public Integer getIsPlacedBeforehand() {
        return isPlacedBeforehand;
    }

    public void setIsPlacedBeforehand(Integer isPlacedBeforehand) {
        this.isPlacedBeforehand = isPlacedBeforehand;
    }

    public String getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(String taxtype) {
        this.taxtype = taxtype;
    }

    public String getDefaultDeductedAbbr() {
        return defaultDeductedAbbr;
    }

    public void setDefaultDeductedAbbr(String defaultDeductedAbbr) {
        this.defaultDeductedAbbr = defaultDeductedAbbr;
    }

    public Double getDefaultDeductedTax() {
        return defaultDeductedTax;
    }

    /**
     * Takes a primitive double, so passing a null Double unboxes and throws a NullPointerException
     * before the field is touched.
     */
    public void setDefaultDeductedTax(double defaultDeductedTax) {
        this.defaultDeductedTax = defaultDeductedTax;
    }

    public Integer getDefaultPerItemInclusive() {
        return defaultPerItemInclusive;
    }

    public void setDefaultPerItemInclusive(Integer defaultPerItemInclusive) {
        this.defaultPerItemInclusive = defaultPerItemInclusive;
    }

    public String getDefaultTaxOneAbbr() {
        return defaultTaxOneAbbr;
    }

    public void setDefaultTaxOneAbbr(String defaultTaxOneAbbr) {
        this.defaultTaxOneAbbr = defaultTaxOneAbbr;
    }

    public int getIsSecondInclusive() {
        return isSecondInclusive;
    }

    public void setIsSecondInclusive(int isSecondInclusive) {
        this.isSecondInclusive = isSecondInclusive;
    }

    public int getIsFirstInclusive() {
        return isFirstInclusive;
    }

    public void setIsFirstInclusive(int isFirstInclusive) {
        this.isFirstInclusive = isFirstInclusive;
    }

    public Integer getIsemail_photos() {
        return isemail_photos;
    }

    public void setIsemail_photos(Integer isemail_photos) {
        this.isemail_photos = isemail_photos;
    }

    public String getVat_title() {
        return vat_title;
    }

    public void setVat_title(String vat_title) {
        this.vat_title = vat_title;
    }

    public String getVat_value() {
        return vat_value;
    }

    public void setVat_value(String vat_value) {
        this.vat_value = vat_value;
    }

    public String getTax_title() {
        return tax_title;
    }

    public void setTax_title(String tax_title) {
        this.tax_title = tax_title;
    }

    public String getTax_value() {
        return tax_value;
    }

    public void setTax_value(String tax_value) {
        this.tax_value = tax_value;
    }

    public Double getDefaultWithHoldingTax() {
        return defaultWithHoldingTax;
    }

    /**
     * Like setDefaultDeductedTax, it unboxes a Double argument, so null throws a
     * NullPointerException and the field keeps its old value.
     */
    public void setDefaultWithHoldingTax(double defaultWithHoldingTax) {
        this.defaultWithHoldingTax = defaultWithHoldingTax;
    }

    public String getWhichBusinessID() {
        return whichBusinessID;
    }

    public void setWhichBusinessID(String whichBusinessID) {
        this.whichBusinessID = whichBusinessID;
    }

    public Integer getDateformat() {
        return dateformat;
    }

    public void setDateformat(Integer dateformat) {
        this.dateformat = dateformat;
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

    public String getYearstarts() {
        return yearstarts;
    }

    public void setYearstarts(String yearstarts) {
        this.yearstarts = yearstarts;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getRegnumber_title() {
        return regnumber_title;
    }

    public void setRegnumber_title(String regnumber_title) {
        this.regnumber_title = regnumber_title;
    }

    public String getRegnumber_value() {
        return regnumber_value;
    }

    public void setRegnumber_value(String regnumber_value) {
        this.regnumber_value = regnumber_value;
    }

    public String getDefaultterms() {
        return defaultterms;
    }

    public void setDefaultterms(String defaultterms) {
        this.defaultterms = defaultterms;
    }

    public String getGreeting() {
        return greeting;
    }

    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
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

    public double getDefaultTaxOnePercent() {
        return defaultTaxOnePercent;
    }

    public void setDefaultTaxOnePercent(double defaultTaxOnePercent) {
        this.defaultTaxOnePercent = defaultTaxOnePercent;
    }

    public Integer getDefaultTaxOneInclusive() {
        return defaultTaxOneInclusive;
    }

    public void setDefaultTaxOneInclusive(Integer defaultTaxOneInclusive) {
        this.defaultTaxOneInclusive = defaultTaxOneInclusive;
    }

    public double getDefaultTaxTwoPercent() {
        return defaultTaxTwoPercent;
    }

    public void setDefaultTaxTwoPercent(double defaultTaxTwoPercent) {
        this.defaultTaxTwoPercent = defaultTaxTwoPercent;
    }

    public String getDefaultTaxTwoAbbr() {
        return defaultTaxTwoAbbr;
    }

    public void setDefaultTaxTwoAbbr(String defaultTaxTwoAbbr) {
        this.defaultTaxTwoAbbr = defaultTaxTwoAbbr;
    }

    /**
     * Returns an Integer, so a caller that compares it with == 1 after unboxing must check for
     * null first.
     */
    public Integer getDefaultTaxTwoInclusive() {
        return defaultTaxTwoInclusive;
    }

    public void setDefaultTaxTwoInclusive(Integer defaultTaxTwoInclusive) {
        this.defaultTaxTwoInclusive = defaultTaxTwoInclusive;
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

    public String getDefaultWithHoldingName() {
        return defaultWithHoldingName;
    }

    public void setDefaultWithHoldingName(String defaultWithHoldingName) {
        this.defaultWithHoldingName = defaultWithHoldingName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
