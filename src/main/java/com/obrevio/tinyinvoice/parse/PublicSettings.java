/*
 * Maps a server-side Parse class onto typed accessors. Each getter reads one named key from the
 * object's field map, and each setter writes the same key with put. Getters get their return type
 * from getString, getNumber or getDate, and those calls return null when the key is missing or
 * holds a different type. The declared type is therefore a filter applied at read time, not a
 * stored schema. Setters accept any Object, so a write can succeed and still read back as null.
 * Unlike the sibling model classes here, this class extends ParseObject directly rather than
 * SyncedObject.
 */
package com.obrevio.tinyinvoice.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.Date;

/** The settings, labels and template of one business, as kept on the server. */
@ParseClassName("PublicSettings")
public class PublicSettings extends ParseObject {
    /**
     * Returns the value under accessDate only when it is stored as a Date. A missing key or a
     * value of another type yields null, so callers must check for null before comparing dates.
     */
    public Date getAccessDate() {
        return getDate("accessDate");
    }

    /**
     * Writes value under accessDate in the local copy of the object, and it reaches the server
     * only when the object is saved. If a String such as a formatted date is passed, a String is
     * stored, and getAccessDate then returns null.
     */
    public void setAccessDate(Object value) {
        put("accessDate", value);
    }

    /**
     * Every String getter here follows the same rule: getString returns the stored value only if
     * it is a String, otherwise null. An absent field therefore reads as null, not as an empty
     * string.
     */
    public String getBankName() {
        return getString("bankName");
    }

    /**
     * The getter and the setter must use exactly the same key string; both use bankName here. A
     * typo on either side would write one column and read another, and the getter would return
     * null.
     */
    public void setBankName(Object value) {
        put("bankName", value);
    }

    /**
     * Returns the stored text as a single String, with no splitting or parsing here; how it is
     * divided is left to callers.
     */
    public String getBccEmailStr() {
        return getString("bccEmailStr");
    }

    public void setBccEmailStr(Object value) {
        put("bccEmailStr", value);
    }

    /**
     * Each key is independent, so writing beneficiaryAccountNumber leaves beneficiaryName and
     * bankName unchanged.
     */
    public String getBeneficiaryAccountNumber() {
        return getString("beneficiaryAccountNumber");
    }

    public void setBeneficiaryAccountNumber(Object value) {
        put("beneficiaryAccountNumber", value);
    }

    public String getBeneficiaryName() {
        return getString("beneficiaryName");
    }

    public void setBeneficiaryName(Object value) {
        put("beneficiaryName", value);
    }

    /**
     * Reads ccEmailStr the same way getBccEmailStr reads its own key. Neither accessor consults
     * the other.
     */
    public String getCcEmailStr() {
        return getString("ccEmailStr");
    }

    public void setCcEmailStr(Object value) {
        put("ccEmailStr", value);
    }

    /**
     * The four comment getters differ only in their key suffix: _CM, _Est, _Inv and _PO. No getter
     * takes the kind as a parameter, so another kind would need its own key and its own accessor
     * pair.
     */
    public String getComment_CM() {
        return getString("comment_CM");
    }

    public void setComment_CM(Object value) {
        put("comment_CM", value);
    }

    public String getComment_Est() {
        return getString("comment_Est");
    }

    public void setComment_Est(Object value) {
        put("comment_Est", value);
    }

    public String getComment_Inv() {
        return getString("comment_Inv");
    }

    public void setComment_Inv(Object value) {
        put("comment_Inv", value);
    }

    public String getComment_PO() {
        return getString("comment_PO");
    }

    public void setComment_PO(Object value) {
        put("comment_PO", value);
    }

    public String getCountryName() {
        return getString("countryName");
    }

    public void setCountryName(Object value) {
        put("countryName", value);
    }

    /**
     * Returns the symbol text as stored. The separate isUseCurrencySymbol key is not consulted
     * here.
     */
    public String getCurrencySymbol() {
        return getString("currencySymbol");
    }

    public void setCurrencySymbol(Object value) {
        put("currencySymbol", value);
    }

    /**
     * Returns the stored text unchanged. Nothing validates it on read or on write, so a bad value
     * surfaces only where a caller uses it.
     */
    public String getDateFormatter() {
        return getString("dateFormatter");
    }

    public void setDateFormatter(Object value) {
        put("dateFormatter", value);
    }

    public String getDefaultDeductedAbbr() {
        return getString("defaultDeductedAbbr");
    }

    public void setDefaultDeductedAbbr(Object value) {
        put("defaultDeductedAbbr", value);
    }

    /**
     * Number getters use getNumber, which returns null for an absent key or a non-numeric value.
     * Calling intValue or doubleValue on that null throws NullPointerException, so unboxing needs
     * a null check first.
     */
    public Number getDefaultDeductedTax() {
        return getNumber("defaultDeductedTax");
    }

    /**
     * Because value is typed as Object, a String such as "10" is stored as text.
     * getDefaultDeductedTax then returns null, since getNumber rejects a String even when the text
     * looks numeric.
     */
    public void setDefaultDeductedTax(Object value) {
        put("defaultDeductedTax", value);
    }

    /**
     * This is stored as a Number rather than a Boolean, so it comes back as whatever numeric type
     * was held, for example Integer or Double. Integer 1 and Long 1 are not equal under equals, so
     * compare through intValue.
     */
    public Number getDefaultPerItemInclusive() {
        return getNumber("defaultPerItemInclusive");
    }

    public void setDefaultPerItemInclusive(Object value) {
        put("defaultPerItemInclusive", value);
    }

    public String getDefaultTaxOneAbbr() {
        return getString("defaultTaxOneAbbr");
    }

    public void setDefaultTaxOneAbbr(Object value) {
        put("defaultTaxOneAbbr", value);
    }

    public Number getDefaultTaxOneInclusive() {
        return getNumber("defaultTaxOneInclusive");
    }

    public void setDefaultTaxOneInclusive(Object value) {
        put("defaultTaxOneInclusive", value);
    }

    /**
     * Tax one and tax two have parallel key sets: Abbr, Inclusive and Percent. Nothing links the
     * two sets, so writing one tax one key changes no tax two key.
     */
    public Number getDefaultTaxOnePercent() {
        return getNumber("defaultTaxOnePercent");
    }

    public void setDefaultTaxOnePercent(Object value) {
        put("defaultTaxOnePercent", value);
    }

    public String getDefaultTaxRegNameStr() {
        return getString("defaultTaxRegNameStr");
    }

    public void setDefaultTaxRegNameStr(Object value) {
        put("defaultTaxRegNameStr", value);
    }

    public String getDefaultTaxRegNumberStr() {
        return getString("defaultTaxRegNumberStr");
    }

    public void setDefaultTaxRegNumberStr(Object value) {
        put("defaultTaxRegNumberStr", value);
    }

    public String getDefaultTaxTwoAbbr() {
        return getString("defaultTaxTwoAbbr");
    }

    public void setDefaultTaxTwoAbbr(Object value) {
        put("defaultTaxTwoAbbr", value);
    }

    public Number getDefaultTaxTwoInclusive() {
        return getNumber("defaultTaxTwoInclusive");
    }

    public void setDefaultTaxTwoInclusive(Object value) {
        put("defaultTaxTwoInclusive", value);
    }

    public Number getDefaultTaxTwoPercent() {
        return getNumber("defaultTaxTwoPercent");
    }

    public void setDefaultTaxTwoPercent(Object value) {
        put("defaultTaxTwoPercent", value);
    }

    /**
     * Returns the stored number as is. There is no range check and no mapping to named values, so
     * unknown numbers pass straight through to callers.
     */
    public Number getDefaultTaxType() {
        return getNumber("defaultTaxType");
    }

    public void setDefaultTaxType(Object value) {
        put("defaultTaxType", value);
    }

    public Number getDefaultTerms() {
        return getNumber("defaultTerms");
    }

    public void setDefaultTerms(Object value) {
        put("defaultTerms", value);
    }

    /**
     * Writing defaultUseTaxTwo changes only this key. The defaultTaxTwo Abbr, Inclusive and
     * Percent keys keep whatever they already held.
     */
    public Number getDefaultUseTaxTwo() {
        return getNumber("defaultUseTaxTwo");
    }

    public void setDefaultUseTaxTwo(Object value) {
        put("defaultUseTaxTwo", value);
    }

    public String getDefaultWithHoldingName() {
        return getString("defaultWithHoldingName");
    }

    public void setDefaultWithHoldingName(Object value) {
        put("defaultWithHoldingName", value);
    }

    public Number getDefaultWithHoldingTax() {
        return getNumber("defaultWithHoldingTax");
    }

    public void setDefaultWithHoldingTax(Object value) {
        put("defaultWithHoldingTax", value);
    }

    public String getEmailComments() {
        return getString("emailComments");
    }

    public void setEmailComments(Object value) {
        put("emailComments", value);
    }

    public String getEmailGreeting() {
        return getString("emailGreeting");
    }

    public void setEmailGreeting(Object value) {
        put("emailGreeting", value);
    }

    /**
     * Returns the raw number, with no bounds check on read or on write.
     */
    public Number getFiscalYearStarts() {
        return getNumber("fiscalYearStarts");
    }

    public void setFiscalYearStarts(Object value) {
        put("fiscalYearStarts", value);
    }

    /**
     * The isUse and isEmail keys are read through getNumber. A Boolean written through the setter
     * is stored as a Boolean and reads back as null, so callers must write numbers for the round
     * trip to work.
     */
    public Number getIsEmailNeedImage() {
        return getNumber("isEmailNeedImage");
    }

    public void setIsEmailNeedImage(Object value) {
        put("isEmailNeedImage", value);
    }

    public Number getIsPlacedBeforehand() {
        return getNumber("isPlacedBeforehand");
    }

    public void setIsPlacedBeforehand(Object value) {
        put("isPlacedBeforehand", value);
    }

    /**
     * Like the other flags, this returns null when unset. A caller that unboxes it without a null
     * check fails on a fresh object.
     */
    public Number getIsUseBusiness() {
        return getNumber("isUseBusiness");
    }

    public void setIsUseBusiness(Object value) {
        put("isUseBusiness", value);
    }

    public Number getIsUseCMHeader() {
        return getNumber("isUseCMHeader");
    }

    public void setIsUseCMHeader(Object value) {
        put("isUseCMHeader", value);
    }

    public Number getIsUseCurrencySymbol() {
        return getNumber("isUseCurrencySymbol");
    }

    public void setIsUseCurrencySymbol(Object value) {
        put("isUseCurrencySymbol", value);
    }

    public Number getIsUseEstHeader() {
        return getNumber("isUseEstHeader");
    }

    public void setIsUseEstHeader(Object value) {
        put("isUseEstHeader", value);
    }

    public Number getIsUseHeaderDueDate() {
        return getNumber("isUseHeaderDueDate");
    }

    public void setIsUseHeaderDueDate(Object value) {
        put("isUseHeaderDueDate", value);
    }

    public Number getIsUseInvHeader() {
        return getNumber("isUseInvHeader");
    }

    public void setIsUseInvHeader(Object value) {
        put("isUseInvHeader", value);
    }

    public Number getIsUseItemAmount() {
        return getNumber("isUseItemAmount");
    }

    public void setIsUseItemAmount(Object value) {
        put("isUseItemAmount", value);
    }

    public Number getIsUseItemQuantity() {
        return getNumber("isUseItemQuantity");
    }

    public void setIsUseItemQuantity(Object value) {
        put("isUseItemQuantity", value);
    }

    public Number getIsUseItemRate() {
        return getNumber("isUseItemRate");
    }

    public void setIsUseItemRate(Object value) {
        put("isUseItemRate", value);
    }

    public Number getIsUsePOHeader() {
        return getNumber("isUsePOHeader");
    }

    public void setIsUsePOHeader(Object value) {
        put("isUsePOHeader", value);
    }

    public Number getIsUseShipField() {
        return getNumber("isUseShipField");
    }

    public void setIsUseShipField(Object value) {
        put("isUseShipField", value);
    }

    /**
     * Kept separate from isUseShipField, so the two keys can hold different values. This accessor
     * reads only its own key.
     */
    public Number getIsUseShipFieldInPDF() {
        return getNumber("isUseShipFieldInPDF");
    }

    public void setIsUseShipFieldInPDF(Object value) {
        put("isUseShipFieldInPDF", value);
    }

    public Number getIsUseTerms() {
        return getNumber("isUseTerms");
    }

    public void setIsUseTerms(Object value) {
        put("isUseTerms", value);
    }

    public Number getIsUseWithHoldingInINV() {
        return getNumber("isUseWithHoldingInINV");
    }

    public void setIsUseWithHoldingInINV(Object value) {
        put("isUseWithHoldingInINV", value);
    }

    /**
     * Each label getter returns one stored String and returns null when the key is absent. Any
     * fallback text must come from callers.
     */
    public String getLabel_AccountNumber() {
        return getString("label_AccountNumber");
    }

    public void setLabel_AccountNumber(Object value) {
        put("label_AccountNumber", value);
    }

    public String getLabel_BankName() {
        return getString("label_BankName");
    }

    public void setLabel_BankName(Object value) {
        put("label_BankName", value);
    }

    public String getLabel_BankTransfer() {
        return getString("label_BankTransfer");
    }

    public void setLabel_BankTransfer(Object value) {
        put("label_BankTransfer", value);
    }

    public String getLabel_BeneficiaryName() {
        return getString("label_BeneficiaryName");
    }

    public void setLabel_BeneficiaryName(Object value) {
        put("label_BeneficiaryName", value);
    }

    public String getLabel_ByCheck() {
        return getString("label_ByCheck");
    }

    public void setLabel_ByCheck(Object value) {
        put("label_ByCheck", value);
    }

    /**
     * Header labels come in pairs for each document kind, such as label_HeaderInv with
     * label_HeaderInvNum. Each member of a pair is a separate key and is written independently.
     */
    public String getLabel_HeaderBillTo() {
        return getString("label_HeaderBillTo");
    }

    public void setLabel_HeaderBillTo(Object value) {
        put("label_HeaderBillTo", value);
    }

    public String getLabel_HeaderCM() {
        return getString("label_HeaderCM");
    }

    public void setLabel_HeaderCM(Object value) {
        put("label_HeaderCM", value);
    }

    public String getLabel_HeaderCMNum() {
        return getString("label_HeaderCMNum");
    }

    public void setLabel_HeaderCMNum(Object value) {
        put("label_HeaderCMNum", value);
    }

    public String getLabel_HeaderDate() {
        return getString("label_HeaderDate");
    }

    public void setLabel_HeaderDate(Object value) {
        put("label_HeaderDate", value);
    }

    public String getLabel_HeaderDueDate() {
        return getString("label_HeaderDueDate");
    }

    public void setLabel_HeaderDueDate(Object value) {
        put("label_HeaderDueDate", value);
    }

    public String getLabel_HeaderEst() {
        return getString("label_HeaderEst");
    }

    public void setLabel_HeaderEst(Object value) {
        put("label_HeaderEst", value);
    }

    public String getLabel_HeaderEstNum() {
        return getString("label_HeaderEstNum");
    }

    public void setLabel_HeaderEstNum(Object value) {
        put("label_HeaderEstNum", value);
    }

    public String getLabel_HeaderFor() {
        return getString("label_HeaderFor");
    }

    public void setLabel_HeaderFor(Object value) {
        put("label_HeaderFor", value);
    }

    public String getLabel_HeaderInv() {
        return getString("label_HeaderInv");
    }

    public void setLabel_HeaderInv(Object value) {
        put("label_HeaderInv", value);
    }

    public String getLabel_HeaderInvNum() {
        return getString("label_HeaderInvNum");
    }

    public void setLabel_HeaderInvNum(Object value) {
        put("label_HeaderInvNum", value);
    }

    public String getLabel_HeaderPO() {
        return getString("label_HeaderPO");
    }

    public void setLabel_HeaderPO(Object value) {
        put("label_HeaderPO", value);
    }

    public String getLabel_HeaderPONum() {
        return getString("label_HeaderPONum");
    }

    public void setLabel_HeaderPONum(Object value) {
        put("label_HeaderPONum", value);
    }

    /**
     * Item labels are read one key at a time. These reads use the local field map and make no
     * network call, so reading all five per screen is cheap.
     */
    public String getLabel_ItemAmount() {
        return getString("label_ItemAmount");
    }

    public void setLabel_ItemAmount(Object value) {
        put("label_ItemAmount", value);
    }

    public String getLabel_ItemDescription() {
        return getString("label_ItemDescription");
    }

    public void setLabel_ItemDescription(Object value) {
        put("label_ItemDescription", value);
    }

    public String getLabel_ItemDiscount() {
        return getString("label_ItemDiscount");
    }

    public void setLabel_ItemDiscount(Object value) {
        put("label_ItemDiscount", value);
    }

    public String getLabel_ItemQuantity() {
        return getString("label_ItemQuantity");
    }

    public void setLabel_ItemQuantity(Object value) {
        put("label_ItemQuantity", value);
    }

    public String getLabel_ItemRate() {
        return getString("label_ItemRate");
    }

    public void setLabel_ItemRate(Object value) {
        put("label_ItemRate", value);
    }

    public String getLabel_PaymentInfo() {
        return getString("label_PaymentInfo");
    }

    public void setLabel_PaymentInfo(Object value) {
        put("label_PaymentInfo", value);
    }

    public String getLabel_ShipDate() {
        return getString("label_ShipDate");
    }

    public void setLabel_ShipDate(Object value) {
        put("label_ShipDate", value);
    }

    public String getLabel_ShipFOB() {
        return getString("label_ShipFOB");
    }

    public void setLabel_ShipFOB(Object value) {
        put("label_ShipFOB", value);
    }

    public String getLabel_ShipTo() {
        return getString("label_ShipTo");
    }

    public void setLabel_ShipTo(Object value) {
        put("label_ShipTo", value);
    }

    public String getLabel_ShipTrackingNo() {
        return getString("label_ShipTrackingNo");
    }

    public void setLabel_ShipTrackingNo(Object value) {
        put("label_ShipTrackingNo", value);
    }

    public String getLabel_ShipVia() {
        return getString("label_ShipVia");
    }

    public void setLabel_ShipVia(Object value) {
        put("label_ShipVia", value);
    }

    public String getLabel_Terms() {
        return getString("label_Terms");
    }

    public void setLabel_Terms(Object value) {
        put("label_Terms", value);
    }

    public String getLabel_ViaPaypal() {
        return getString("label_ViaPaypal");
    }

    public void setLabel_ViaPaypal(Object value) {
        put("label_ViaPaypal", value);
    }

    /**
     * The summary label keys spell the segment in lower case, as "summary", unlike the Header and
     * Item keys. Parse keys are case-sensitive, so the exact casing must be kept.
     */
    public String getLabel_summaryBalancedue() {
        return getString("label_summaryBalancedue");
    }

    public void setLabel_summaryBalancedue(Object value) {
        put("label_summaryBalancedue", value);
    }

    public String getLabel_summaryCredit() {
        return getString("label_summaryCredit");
    }

    public void setLabel_summaryCredit(Object value) {
        put("label_summaryCredit", value);
    }

    public String getLabel_summaryDiscount() {
        return getString("label_summaryDiscount");
    }

    public void setLabel_summaryDiscount(Object value) {
        put("label_summaryDiscount", value);
    }

    public String getLabel_summaryPaid() {
        return getString("label_summaryPaid");
    }

    public void setLabel_summaryPaid(Object value) {
        put("label_summaryPaid", value);
    }

    public String getLabel_summaryShipping() {
        return getString("label_summaryShipping");
    }

    public void setLabel_summaryShipping(Object value) {
        put("label_summaryShipping", value);
    }

    public String getLabel_summarySubtotal() {
        return getString("label_summarySubtotal");
    }

    public void setLabel_summarySubtotal(Object value) {
        put("label_summarySubtotal", value);
    }

    public String getLabel_summaryTotal() {
        return getString("label_summaryTotal");
    }

    public void setLabel_summaryTotal(Object value) {
        put("label_summaryTotal", value);
    }

    public String getLabel_summaryWithholding() {
        return getString("label_summaryWithholding");
    }

    public void setLabel_summaryWithholding(Object value) {
        put("label_summaryWithholding", value);
    }

    /**
     * Returns the identifier text stored under labelsUUID. Nothing here generates or validates it,
     * and it is held as a String rather than a UUID object.
     */
    public String getLabelsUUID() {
        return getString("labelsUUID");
    }

    public void setLabelsUUID(Object value) {
        put("labelsUUID", value);
    }

    /**
     * Read as plain text. No formatting or splitting into lines happens here.
     */
    public String getMakeChequesAddress() {
        return getString("makeChequesAddress");
    }

    public void setMakeChequesAddress(Object value) {
        put("makeChequesAddress", value);
    }

    public String getMakeChequesName() {
        return getString("makeChequesName");
    }

    public void setMakeChequesName(Object value) {
        put("makeChequesName", value);
    }

    /**
     * payPalAddress is read as plain text, with no format check on read or on write.
     */
    public String getPayPalAddress() {
        return getString("payPalAddress");
    }

    public void setPayPalAddress(Object value) {
        put("payPalAddress", value);
    }

    public String getPaymentInfoNote() {
        return getString("paymentInfoNote");
    }

    public void setPaymentInfoNote(Object value) {
        put("paymentInfoNote", value);
    }

    /**
     * The method name contains "Set" twice because the key itself begins with setIsShow, which
     * gives getSetIs… and setSetIs…. If the key is edited, the key string and both method names
     * must be changed together.
     */
    public Number getSetIsShowBankTransferOn() {
        return getNumber("setIsShowBankTransferOn");
    }

    public void setSetIsShowBankTransferOn(Object value) {
        put("setIsShowBankTransferOn", value);
    }

    public Number getSetIsShowChequesOn() {
        return getNumber("setIsShowChequesOn");
    }

    public void setSetIsShowChequesOn(Object value) {
        put("setIsShowChequesOn", value);
    }

    public Number getSetIsShowPayPalOn() {
        return getNumber("setIsShowPayPalOn");
    }

    public void setSetIsShowPayPalOn(Object value) {
        put("setIsShowPayPalOn", value);
    }

    /**
     * Returns the settingUUID text as stored and does not relate it to labelsUUID or templateUUID.
     */
    public String getSettingUUID() {
        return getString("settingUUID");
    }

    public void setSettingUUID(Object value) {
        put("settingUUID", value);
    }

    /**
     * Returns the stored status number with no interpretation. Values written through
     * setSyncStatus are not checked.
     */
    public Number getSyncStatus() {
        return getNumber("syncStatus");
    }

    public void setSyncStatus(Object value) {
        put("syncStatus", value);
    }

    /**
     * Returns the color as a single Number. Any decoding of it is left to callers.
     */
    public Number getTemplateColor() {
        return getNumber("templateColor");
    }

    public void setTemplateColor(Object value) {
        put("templateColor", value);
    }

    public Number getTemplateIsHideLogo() {
        return getNumber("templateIsHideLogo");
    }

    public void setTemplateIsHideLogo(Object value) {
        put("templateIsHideLogo", value);
    }

    /**
     * Logo width, height and x and y position are four independent Number keys. Setting one does
     * not rescale or move the others, so a caller that wants a consistent box must write all four.
     */
    public Number getTemplateLogoHeight() {
        return getNumber("templateLogoHeight");
    }

    public void setTemplateLogoHeight(Object value) {
        put("templateLogoHeight", value);
    }

    public Number getTemplateLogoPosition_x() {
        return getNumber("templateLogoPosition_x");
    }

    public void setTemplateLogoPosition_x(Object value) {
        put("templateLogoPosition_x", value);
    }

    public Number getTemplateLogoPosition_y() {
        return getNumber("templateLogoPosition_y");
    }

    public void setTemplateLogoPosition_y(Object value) {
        put("templateLogoPosition_y", value);
    }

    public Number getTemplateLogoWidth() {
        return getNumber("templateLogoWidth");
    }

    public void setTemplateLogoWidth(Object value) {
        put("templateLogoWidth", value);
    }

    /**
     * Returns the stored number. It shares only a name prefix with templateUUID, and neither
     * accessor reads the other's key.
     */
    public Number getTemplateType() {
        return getNumber("templateType");
    }

    public void setTemplateType(Object value) {
        put("templateType", value);
    }

    public String getTemplateUUID() {
        return getString("templateUUID");
    }

    public void setTemplateUUID(Object value) {
        put("templateUUID", value);
    }

    /**
     * Returns the identifier text stored under whichCompanyDBID. It is a plain String, not a Parse
     * pointer, so no Company object is fetched or resolved when it is read.
     */
    public String getWhichCompanyDBID() {
        return getString("whichCompanyDBID");
    }

    /**
     * If a Company object were passed here, put would store a pointer instead of text.
     * getWhichCompanyDBID would then return null, because getString rejects non-String values.
     */
    public void setWhichCompanyDBID(Object value) {
        put("whichCompanyDBID", value);
    }
}
