/*
 * Holds the state of a single invoice as a mutable, serializable bean. Each field has a getter
 * that returns it and one or more setters that assign only that field, so no setter changes any
 * other field. Money totals such as balanceDue and totalMoney are kept as text, and their double
 * overloads turn a number into that text through AppUtils.formatAmount. Tax totals such as
 * invTaxOneTotal are kept as double, and their String overloads parse text with
 * Double.parseDouble. Several dates are held twice, as text and as a long, and the five ParseFile
 * fields are transient, so Java serialization drops them while their url and name Strings survive.
 */
package com.obrevio.tinyinvoice.dao;

import app.util.AppUtils;
import com.parse.ParseFile;

import java.io.Serializable;

import app.util.AppUtils;

/**
 * Plain data holder for one invoice. Every setter stores its argument as given, with no checks,
 * parsing or copying, and no field is derived from another. Keeping paired fields consistent is
 * therefore up to the caller. Examples are dueDate and dueDatetime, or balanceDue and paidAmount.
 * The double forms of the amount setters store the amount as text with two decimals ("12.50").
 */
public class InvoiceDao implements Serializable{

	 /**
	  * Fixed at 1. Java serialization refuses to read a stream written under a different value and
	  * throws InvalidClassException, so stored or transmitted instances depend on this number
	  * staying the same while fields change compatibly.
	  */
	 private static final long serialVersionUID = 1L;

	    /**
	     * The class overrides neither equals nor hashCode, so two instances holding the same
	     * invoiceID or objectId are still unequal and hash apart in sets and maps. Lookups by
	     * invoice must compare these ids directly.
	     */
	    private String invoiceID;
	    private String objectId;
	    /**
	     * Amount kept as text. setDiscount(String) keeps the caller's text unchanged, while
	     * setDiscount(double) stores whatever AppUtils.formatAmount returns, so readers may see
	     * either shape depending on which overload ran last.
	     */
	    private String discount;
	    private String subTotalNum;
	    /**
	     * Text form of the due date. dueDatetime holds a numeric form, and setting one leaves the
	     * other as it was, so code that edits the due date must call both setters to keep them in
	     * step.
	     */
	    private String dueDate;
	    private String invoiceImage0;
	    private String createDate;
	    /**
	     * Integer fields without an initializer start as null, so unboxing getIsSent() into an int
	     * before any setIsSent call throws NullPointerException.
	     */
	    private Integer isSent;
	    private String invoiceImage1;
	    private String discountPercent;
	    private String invoiceImage2;
	    private String myCompoundTaxAbbr;
	    private String invoiceImage3;
	    private String invoiceType;
	    private String mySingleTaxAbbr;
	    private String hasLogs;
	    /**
	     * The only Integer field given a starting value, so a fresh instance reports 0 here while
	     * the other Integer flags report null. A later setIsUseDiscountPercent(null) can still put
	     * null back.
	     */
	    private Integer isUseDiscountPercent = 0;
	    private String imageTwoDescription;
	    private String hasPayHistorys;
	    /**
	     * Integer and possibly null, like updataTag below. Compare these with equals or check for
	     * null rather than unboxing them blindly.
	     */
	    private Integer syncStatus;
	    private String imageThreeName;
	    private String updatedAt;
	    private String imageZeroName;
	    private String mySingleTaxNum;
	    private String imageOneDescription;
	    private String mycompoundTaxNum;
	    private String accessDate;
	    private String shippingMoney;
	    private String note;
	    private String status;
	    private String imageOneName;
	    /**
	     * Text amount. Neither its own setters nor setPaidNum or setPaidAmount recompute it from
	     * other fields, so the balance stays at whatever value the caller last wrote.
	     */
	    private String balanceDue;
	    private String invoiceNum;
	    private String imageZeroDescription;
	    private String imageThreeDescription;
	    /**
	     * Paid total as text, alongside the paidAmount double declared further down. The two are
	     * set independently and can disagree.
	     */
	    private String paidNum;
	    private String invoiceTerms;
	    private String inCompanys;
	    private String sortTag;
	    private String imageTwoName;
	    private String whoHas;
	    private String totalMoney;
	    private String username;
	    private Integer updataTag;
	    private String shipDate;
	    private String shipVia;
	    private String shipTracking;
	    private String shipFOB;
	    private String sortDate;
	    private String creditMoney;
	    private String withHoldingMoney;
	    private String withHoldingTax;
	    private String sentStatus;
	    private String isReadNotification;
	    private String invoiceSign;
	    private String belongFolderID;
	    private String firstInvoiceTaxInclusive;
	    private String secondInvoiceTaxInclusive;
	    private String belongClientID;
	    /**
	     * Client details are plain Strings on the invoice itself. Their setters write only this
	     * object and never reach any record named by belongClientID.
	     */
	    private String invoiceClientCompanyName;
	    private String invoiceClientContactName;
	    private String invoiceClientPhoneStr;
	    private String invoiceClientMobileStr;
	    private String invoiceClientFaxStr;
	    private String invoiceClientWebsiteStr;
	    private String invoiceClientEmailStr;
	    private String invoiceClientBillingAreaAddress;
	    private String invoiceClientBillingCityAddress;
	    private String invoiceClientBillingCountryAddress;
	    private String invoiceClientShippingName;
	    private String invoiceClientShippingCounrtyAddress;
	    private String invoiceClientShippingCityAddress;
	    private String invoiceClientShippingAreaAddress;
	    private String invoiceClientNoteStr;
	    private String invoiceClientDefaultTerms;
	    private String invoiceSignurl;
	    private String invoiceImage0url;
	    private String invoiceImage1url;
	    private String invoiceImage2url;
	    private String invoiceImage3url;
	    /**
	     * Transient: default Java serialization skips these five ParseFile references. A
	     * deserialized copy therefore holds null in each of them, even though the matching url and
	     * name Strings came through.
	     */
	    private transient ParseFile invoiceSignfile;
	    private transient ParseFile invoiceImagefile0;
	    private transient ParseFile invoiceImagefile1;
	    private transient ParseFile invoiceImagefile2;
	    private transient ParseFile invoiceImagefile3;
	    private String smsSentStatus;
	    /**
	     * Plain long with no text twin. It stays 0 until setConstantCreateDate is called.
	     */
	    private long constantCreateDate;
	    /**
	     * Set to false explicitly, which matches the boolean default. It is read through
	     * getIschecked.
	     */
	    private boolean ischecked = false;
	    private String dataCreationVersion;

    private String dataUpdateVersion;
    /**
     * Integer tax settings start as null, so a fresh instance has no tax type until setInvTaxType
     * runs.
     */
    private Integer invTaxType;
    private Integer invUseSubTaxTwo;
    /**
     * Unlike the text amounts above, the tax totals are kept as double. Their String setters
     * convert with Double.parseDouble, so any formatting in the text is lost: "12.50" is stored as
     * 12.5.
     */
    private double invTaxOneTotal;
    private double invTaxTwoTotal;
    private Integer invUseWithHolding;
    private String invDeductedAbbr;
    /**
     * Double, starting at 0.0. It can be written directly or parsed from text, and both paths
     * overwrite the same field.
     */
    private double invDeductedTax;
    private double invDeductedTaxTotal;
    private Integer invPerItemInclusive;
    private double invPerItemTaxTotal;
    private Integer thisINVIsUpdated;
    private Integer thisINVNeedShow;
    private String PONumber;

    private String invPayPalAddress;
    private String invBankName;
    private String invBeneficiaryName;
    private String invBeneficiaryAccountNumber;
    private String invPaymentInfoNote;
    private String invMakeChequesName;
    private String invMakeChequesAddress;
    private Integer thisPaymentIsUpdated;
    /**
     * Kept apart from balanceDue. Nothing here copies one into the other, so any comparison of
     * original and current balance relies on callers filling both fields.
     */
    private String balanceDueOriginal;
    private String withHoldingName;
    /**
     * The six long date fields start at 0 and are written only by their own setters. None is
     * derived from its text counterpart, such as accessDate or updatedAt.
     */
    private long accessDatetime;

    private long updatedAttime;

    private long createDatetime ;

    private long dueDatetime ;

    private long shipDatetime ;

    private long sortDatetime ;
    /**
     * These flags are primitive int, so an unset one reads as 0 rather than null, unlike Integer
     * flags such as invUseWithHolding.
     */
    private int invIsShowPayPalOn;
    private int invIsShowBankTransferOn;
    private int invIsShowChequesOn;
    private int isPartialInv;
    private int isCreateInv;
    /**
     * Long, starting at 0. setPaidAmount and setPaidNum do not touch it.
     */
    private long latestPaymentDate;
    /**
     * Numeric paid total, independent of the paidNum text. For example, setPaidAmount(12.5) leaves
     * paidNum unchanged.
     */
    private double paidAmount;
    
    
    /**
     * These two Strings are the only instance fields that toString leaves out, so they never
     * appear in its output.
     */
    private String dueString;
    private String overdueString;
    
    private String invAttachmentName;
    private String invAttachmentDescription;

	/**
	 * Static accessor that returns the fixed value 1, whatever the state of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAccessDate() {
		return accessDate;
	}

	/**
	 * Returns the numeric access time, which is 0 until setAccessDatetime runs. getAccessDate
	 * returns the separate text copy.
	 */
	public long getAccessDatetime() {
		return accessDatetime;
	}

	/**
	 * Returns the text as last written by either setBalanceDue overload, or null if neither has
	 * run.
	 */
	public String getBalanceDue() {
		return balanceDue;
	}

	public String getBalanceDueOriginal() {
		return balanceDueOriginal;
	}

	public String getBelongClientID() {
		return belongClientID;
	}

	public String getBelongFolderID() {
		return belongFolderID;
	}

	public long getConstantCreateDate() {
		return constantCreateDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public String getCreditMoney() {
		return creditMoney;
	}

	public String getDataCreationVersion() {
		return dataCreationVersion;
	}

	public String getDataUpdateVersion() {
		return dataUpdateVersion;
	}

	public String getDiscount() {
		return discount;
	}

	public String getDiscountPercent() {
		return discountPercent;
	}

	public String getDueDate() {
		return dueDate;
	}

	public long getDueDatetime() {
		return dueDatetime;
	}

	public String getDueString() {
		return dueString;
	}

	public String getFirstInvoiceTaxInclusive() {
		return firstInvoiceTaxInclusive;
	}

	public String getHasLogs() {
		return hasLogs;
	}

	public String getHasPayHistorys() {
		return hasPayHistorys;
	}

	public String getImageOneDescription() {
		return imageOneDescription;
	}

	public String getImageOneName() {
		return imageOneName;
	}

	public String getImageThreeDescription() {
		return imageThreeDescription;
	}

	public String getImageThreeName() {
		return imageThreeName;
	}

	public String getImageTwoDescription() {
		return imageTwoDescription;
	}

	public String getImageTwoName() {
		return imageTwoName;
	}

	public String getImageZeroDescription() {
		return imageZeroDescription;
	}

	public String getImageZeroName() {
		return imageZeroName;
	}

	public String getInCompanys() {
		return inCompanys;
	}

	public String getInvAttachmentDescription() {
		return invAttachmentDescription;
	}

	public String getInvAttachmentName() {
		return invAttachmentName;
	}

	public String getInvBankName() {
		return invBankName;
	}

	public String getInvBeneficiaryAccountNumber() {
		return invBeneficiaryAccountNumber;
	}

	public String getInvBeneficiaryName() {
		return invBeneficiaryName;
	}

	public String getInvDeductedAbbr() {
		return invDeductedAbbr;
	}

	/**
	 * Returns the double stored by either overload, or 0.0 when neither has run.
	 */
	public double getInvDeductedTax() {
		return invDeductedTax;
	}

	public double getInvDeductedTaxTotal() {
		return invDeductedTaxTotal;
	}

	public int getInvIsShowBankTransferOn() {
		return invIsShowBankTransferOn;
	}

	public int getInvIsShowChequesOn() {
		return invIsShowChequesOn;
	}

	public int getInvIsShowPayPalOn() {
		return invIsShowPayPalOn;
	}

	public String getInvMakeChequesAddress() {
		return invMakeChequesAddress;
	}

	public String getInvMakeChequesName() {
		return invMakeChequesName;
	}

	public String getInvPayPalAddress() {
		return invPayPalAddress;
	}

	public String getInvPaymentInfoNote() {
		return invPaymentInfoNote;
	}

	/**
	 * Returns null until setInvPerItemInclusive is called, because the Integer field has no
	 * initializer.
	 */
	public Integer getInvPerItemInclusive() {
		return invPerItemInclusive;
	}

	public double getInvPerItemTaxTotal() {
		return invPerItemTaxTotal;
	}

	public double getInvTaxOneTotal() {
		return invTaxOneTotal;
	}

	public double getInvTaxTwoTotal() {
		return invTaxTwoTotal;
	}

	public Integer getInvTaxType() {
		return invTaxType;
	}

	public Integer getInvUseSubTaxTwo() {
		return invUseSubTaxTwo;
	}

	public Integer getInvUseWithHolding() {
		return invUseWithHolding;
	}

	public String getInvoiceClientBillingAreaAddress() {
		return invoiceClientBillingAreaAddress;
	}

	public String getInvoiceClientBillingCityAddress() {
		return invoiceClientBillingCityAddress;
	}

	public String getInvoiceClientBillingCountryAddress() {
		return invoiceClientBillingCountryAddress;
	}

	public String getInvoiceClientCompanyName() {
		return invoiceClientCompanyName;
	}

	public String getInvoiceClientContactName() {
		return invoiceClientContactName;
	}

	public String getInvoiceClientDefaultTerms() {
		return invoiceClientDefaultTerms;
	}

	public String getInvoiceClientEmailStr() {
		return invoiceClientEmailStr;
	}

	public String getInvoiceClientFaxStr() {
		return invoiceClientFaxStr;
	}

	public String getInvoiceClientMobileStr() {
		return invoiceClientMobileStr;
	}

	public String getInvoiceClientNoteStr() {
		return invoiceClientNoteStr;
	}

	public String getInvoiceClientPhoneStr() {
		return invoiceClientPhoneStr;
	}

	public String getInvoiceClientShippingAreaAddress() {
		return invoiceClientShippingAreaAddress;
	}

	public String getInvoiceClientShippingCityAddress() {
		return invoiceClientShippingCityAddress;
	}

	public String getInvoiceClientShippingCounrtyAddress() {
		return invoiceClientShippingCounrtyAddress;
	}

	public String getInvoiceClientShippingName() {
		return invoiceClientShippingName;
	}

	public String getInvoiceClientWebsiteStr() {
		return invoiceClientWebsiteStr;
	}

	public String getInvoiceID() {
		return invoiceID;
	}

	public String getInvoiceImage0() {
		return invoiceImage0;
	}

	public String getInvoiceImage0url() {
		return invoiceImage0url;
	}

	public String getInvoiceImage1() {
		return invoiceImage1;
	}

	public String getInvoiceImage1url() {
		return invoiceImage1url;
	}

	public String getInvoiceImage2() {
		return invoiceImage2;
	}

	public String getInvoiceImage2url() {
		return invoiceImage2url;
	}

	public String getInvoiceImage3() {
		return invoiceImage3;
	}

	public String getInvoiceImage3url() {
		return invoiceImage3url;
	}

	/**
	 * Null after the object is deserialized, because the field is transient. Code that needs the
	 * file again must set it anew.
	 */
	public ParseFile getInvoiceImagefile0() {
		return invoiceImagefile0;
	}

	public ParseFile getInvoiceImagefile1() {
		return invoiceImagefile1;
	}

	public ParseFile getInvoiceImagefile2() {
		return invoiceImagefile2;
	}

	public ParseFile getInvoiceImagefile3() {
		return invoiceImagefile3;
	}

	public String getInvoiceNum() {
		return invoiceNum;
	}

	public String getInvoiceSign() {
		return invoiceSign;
	}

	public ParseFile getInvoiceSignfile() {
		return invoiceSignfile;
	}

	public String getInvoiceSignurl() {
		return invoiceSignurl;
	}

	public String getInvoiceTerms() {
		return invoiceTerms;
	}

	public String getInvoiceType() {
		return invoiceType;
	}

	public int getIsCreateInv() {
		return isCreateInv;
	}

	public int getIsPartialInv() {
		return isPartialInv;
	}

	public String getIsReadNotification() {
		return isReadNotification;
	}

	/**
	 * May return null. Callers that assign the result to an int need a null check first.
	 */
	public Integer getIsSent() {
		return isSent;
	}

	public Integer getIsUseDiscountPercent() {
		return isUseDiscountPercent;
	}

	/**
	 * Returns false until setIschecked(true) runs.
	 */
	public boolean getIschecked() {
		return ischecked;
	}

	public long getLatestPaymentDate() {
		return latestPaymentDate;
	}

	public String getMyCompoundTaxAbbr() {
		return myCompoundTaxAbbr;
	}

	public String getMySingleTaxAbbr() {
		return mySingleTaxAbbr;
	}

	public String getMySingleTaxNum() {
		return mySingleTaxNum;
	}

	public String getMycompoundTaxNum() {
		return mycompoundTaxNum;
	}

	public String getNote() {
		return note;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getOverdueString() {
		return overdueString;
	}

	public String getPONumber() {
		return PONumber;
	}

	public double getPaidAmount() {
		return paidAmount;
	}

	public String getPaidNum() {
		return paidNum;
	}

	public String getSecondInvoiceTaxInclusive() {
		return secondInvoiceTaxInclusive;
	}

	public String getSentStatus() {
		return sentStatus;
	}

	public String getShipDate() {
		return shipDate;
	}

	public long getShipDatetime() {
		return shipDatetime;
	}

	public String getShipFOB() {
		return shipFOB;
	}

	public String getShipTracking() {
		return shipTracking;
	}

	public String getShipVia() {
		return shipVia;
	}

	public String getShippingMoney() {
		return shippingMoney;
	}

	public String getSmsSentStatus() {
		return smsSentStatus;
	}

	public String getSortDate() {
		return sortDate;
	}

	public long getSortDatetime() {
		return sortDatetime;
	}

	public String getSortTag() {
		return sortTag;
	}

	public String getStatus() {
		return status;
	}

	public String getSubTotalNum() {
		return subTotalNum;
	}

	/**
	 * May return null until setSyncStatus is called.
	 */
	public Integer getSyncStatus() {
		return syncStatus;
	}

	public Integer getThisINVIsUpdated() {
		return thisINVIsUpdated;
	}

	public Integer getThisINVNeedShow() {
		return thisINVNeedShow;
	}

	public Integer getThisPaymentIsUpdated() {
		return thisPaymentIsUpdated;
	}

	public String getTotalMoney() {
		return totalMoney;
	}

	public Integer getUpdataTag() {
		return updataTag;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public long getUpdatedAttime() {
		return updatedAttime;
	}

	public String getUsername() {
		return username;
	}

	public String getWhoHas() {
		return whoHas;
	}

	public String getWithHoldingMoney() {
		return withHoldingMoney;
	}

	public String getWithHoldingName() {
		return withHoldingName;
	}

	public String getWithHoldingTax() {
		return withHoldingTax;
	}

	public void setAccessDate(String accessDate) {
		this.accessDate = accessDate;
	}

	public void setAccessDatetime(long accessDatetime) {
		this.accessDatetime = accessDatetime;
	}

	/**
	 * Stores the text unchanged, including null or non-numeric text. A null literal argument
	 * selects this overload, since the double overload cannot accept null.
	 */
	public void setBalanceDue(String balanceDue) {
		this.balanceDue = balanceDue;
	}

	/**
	 * Delegates to AppUtils.formatAmount and keeps its String result. An int argument such as 5
	 * widens to 5.0 and lands here rather than in the String overload.
	 */
	public void setBalanceDue(double balanceDue) {
		this.balanceDue = AppUtils.formatAmount(balanceDue);
	}

	public void setBalanceDueOriginal(String balanceDueOriginal) {
		this.balanceDueOriginal = balanceDueOriginal;
	}

	public void setBelongClientID(String belongClientID) {
		this.belongClientID = belongClientID;
	}

	public void setBelongFolderID(String belongFolderID) {
		this.belongFolderID = belongFolderID;
	}

	public void setConstantCreateDate(long constantCreateDate) {
		this.constantCreateDate = constantCreateDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}

	public void setCreditMoney(String creditMoney) {
		this.creditMoney = creditMoney;
	}

	/**
	 * Same path as setBalanceDue(double): the number is formatted by AppUtils.formatAmount before
	 * it is stored as text.
	 */
	public void setCreditMoney(double creditMoney) {
		this.creditMoney = AppUtils.formatAmount(creditMoney);
	}

	public void setDataCreationVersion(String dataCreationVersion) {
		this.dataCreationVersion = dataCreationVersion;
	}

	public void setDataUpdateVersion(String dataUpdateVersion) {
		this.dataUpdateVersion = dataUpdateVersion;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	/**
	 * Formats through AppUtils.formatAmount, replacing whatever text an earlier
	 * setDiscount(String) stored.
	 */
	public void setDiscount(double discount) {
		this.discount = AppUtils.formatAmount(discount);
	}

	public void setDiscountPercent(String discountPercent) {
		this.discountPercent = discountPercent;
	}

	/**
	 * The percent goes through the same AppUtils.formatAmount call as the money amounts, so it is
	 * stored in the same text shape they are.
	 */
	public void setDiscountPercent(double discountPercent) {
		this.discountPercent = AppUtils.formatAmount(discountPercent);
	}

	/**
	 * Updates only the text. dueDatetime keeps its old value until setDueDatetime is called.
	 */
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Updates only the numeric due time. dueDate and dueString are left as they were.
	 */
	public void setDueDatetime(long dueDatetime) {
		this.dueDatetime = dueDatetime;
	}

	public void setDueString(String dueString) {
		this.dueString = dueString;
	}

	public void setFirstInvoiceTaxInclusive(String firstInvoiceTaxInclusive) {
		this.firstInvoiceTaxInclusive = firstInvoiceTaxInclusive;
	}

	public void setHasLogs(String hasLogs) {
		this.hasLogs = hasLogs;
	}

	public void setHasPayHistorys(String hasPayHistorys) {
		this.hasPayHistorys = hasPayHistorys;
	}

	public void setImageOneDescription(String imageOneDescription) {
		this.imageOneDescription = imageOneDescription;
	}

	public void setImageOneName(String imageOneName) {
		this.imageOneName = imageOneName;
	}

	public void setImageThreeDescription(String imageThreeDescription) {
		this.imageThreeDescription = imageThreeDescription;
	}

	public void setImageThreeName(String imageThreeName) {
		this.imageThreeName = imageThreeName;
	}

	public void setImageTwoDescription(String imageTwoDescription) {
		this.imageTwoDescription = imageTwoDescription;
	}

	public void setImageTwoName(String imageTwoName) {
		this.imageTwoName = imageTwoName;
	}

	public void setImageZeroDescription(String imageZeroDescription) {
		this.imageZeroDescription = imageZeroDescription;
	}

	public void setImageZeroName(String imageZeroName) {
		this.imageZeroName = imageZeroName;
	}

	public void setInCompanys(String inCompanys) {
		this.inCompanys = inCompanys;
	}

	public void setInvAttachmentDescription(String invAttachmentDescription) {
		this.invAttachmentDescription = invAttachmentDescription;
	}

	public void setInvAttachmentName(String invAttachmentName) {
		this.invAttachmentName = invAttachmentName;
	}

	public void setInvBankName(String invBankName) {
		this.invBankName = invBankName;
	}

	public void setInvBeneficiaryAccountNumber(String invBeneficiaryAccountNumber) {
		this.invBeneficiaryAccountNumber = invBeneficiaryAccountNumber;
	}

	public void setInvBeneficiaryName(String invBeneficiaryName) {
		this.invBeneficiaryName = invBeneficiaryName;
	}

	public void setInvDeductedAbbr(String invDeductedAbbr) {
		this.invDeductedAbbr = invDeductedAbbr;
	}

	/**
	 * Stores the number as given, with no rounding or formatting.
	 */
	public void setInvDeductedTax(double invDeductedTax) {
		this.invDeductedTax = invDeductedTax;
	}

	/**
	 * Parses with Double.parseDouble. "7.5" stores 7.5, and " 7 " stores 7.0 because surrounding
	 * whitespace is trimmed. "7,5" throws NumberFormatException and null throws
	 * NullPointerException. In both failing cases the previous value stays, because the assignment
	 * never runs.
	 */
	public void setInvDeductedTax(String invDeductedTax) {
		this.invDeductedTax = Double.parseDouble(invDeductedTax);
	}

	public void setInvDeductedTaxTotal(double invDeductedTaxTotal) {
		this.invDeductedTaxTotal = invDeductedTaxTotal;
	}

	/**
	 * Same parsing rules as setInvDeductedTax(String). Only text that Double.parseDouble accepts
	 * gets stored; anything else throws and leaves the old total.
	 */
	public void setInvDeductedTaxTotal(String invDeductedTaxTotal) {
		this.invDeductedTaxTotal = Double.parseDouble(invDeductedTaxTotal);
	}

	/**
	 * Any int is stored, and no range is enforced, so values other than 0 and 1 pass through
	 * unchanged.
	 */
	public void setInvIsShowBankTransferOn(int invIsShowBankTransferOn) {
		this.invIsShowBankTransferOn = invIsShowBankTransferOn;
	}

	public void setInvIsShowChequesOn(int invIsShowChequesOn) {
		this.invIsShowChequesOn = invIsShowChequesOn;
	}

	public void setInvIsShowPayPalOn(int invIsShowPayPalOn) {
		this.invIsShowPayPalOn = invIsShowPayPalOn;
	}

	public void setInvMakeChequesAddress(String invMakeChequesAddress) {
		this.invMakeChequesAddress = invMakeChequesAddress;
	}

	public void setInvMakeChequesName(String invMakeChequesName) {
		this.invMakeChequesName = invMakeChequesName;
	}

	public void setInvPayPalAddress(String invPayPalAddress) {
		this.invPayPalAddress = invPayPalAddress;
	}

	public void setInvPaymentInfoNote(String invPaymentInfoNote) {
		this.invPaymentInfoNote = invPaymentInfoNote;
	}

	public void setInvPerItemInclusive(Integer invPerItemInclusive) {
		this.invPerItemInclusive = invPerItemInclusive;
	}

	public void setInvPerItemTaxTotal(double invPerItemTaxTotal) {
		this.invPerItemTaxTotal = invPerItemTaxTotal;
	}

	/**
	 * Parses like the other tax-total String setters. Empty text throws NumberFormatException
	 * rather than storing 0.
	 */
	public void setInvPerItemTaxTotal(String invPerItemTaxTotal) {
		this.invPerItemTaxTotal = Double.parseDouble(invPerItemTaxTotal);
	}

	public void setInvTaxOneTotal(double invTaxOneTotal) {
		this.invTaxOneTotal = invTaxOneTotal;
	}

	/**
	 * Parses with Double.parseDouble. "3" stores 3.0, and a failure leaves the previous total in
	 * place.
	 */
	public void setInvTaxOneTotal(String invTaxOneTotal) {
		this.invTaxOneTotal = Double.parseDouble(invTaxOneTotal);
	}

	public void setInvTaxTwoTotal(double invTaxTwoTotal) {
		this.invTaxTwoTotal = invTaxTwoTotal;
	}

	/**
	 * Same parsing and failure behaviour as setInvTaxOneTotal(String).
	 */
	public void setInvTaxTwoTotal(String invTaxTwoTotal) {
		this.invTaxTwoTotal = Double.parseDouble(invTaxTwoTotal);
	}

	public void setInvTaxType(Integer invTaxType) {
		this.invTaxType = invTaxType;
	}

	public void setInvUseSubTaxTwo(Integer invUseSubTaxTwo) {
		this.invUseSubTaxTwo = invUseSubTaxTwo;
	}

	public void setInvUseWithHolding(Integer invUseWithHolding) {
		this.invUseWithHolding = invUseWithHolding;
	}

	public void setInvoiceClientBillingAreaAddress(String invoiceClientBillingAreaAddress) {
		this.invoiceClientBillingAreaAddress = invoiceClientBillingAreaAddress;
	}

	public void setInvoiceClientBillingCityAddress(String invoiceClientBillingCityAddress) {
		this.invoiceClientBillingCityAddress = invoiceClientBillingCityAddress;
	}

	public void setInvoiceClientBillingCountryAddress(String invoiceClientBillingCountryAddress) {
		this.invoiceClientBillingCountryAddress = invoiceClientBillingCountryAddress;
	}

	public void setInvoiceClientCompanyName(String invoiceClientCompanyName) {
		this.invoiceClientCompanyName = invoiceClientCompanyName;
	}

	public void setInvoiceClientContactName(String invoiceClientContactName) {
		this.invoiceClientContactName = invoiceClientContactName;
	}

	public void setInvoiceClientDefaultTerms(String invoiceClientDefaultTerms) {
		this.invoiceClientDefaultTerms = invoiceClientDefaultTerms;
	}

	public void setInvoiceClientEmailStr(String invoiceClientEmailStr) {
		this.invoiceClientEmailStr = invoiceClientEmailStr;
	}

	public void setInvoiceClientFaxStr(String invoiceClientFaxStr) {
		this.invoiceClientFaxStr = invoiceClientFaxStr;
	}

	public void setInvoiceClientMobileStr(String invoiceClientMobileStr) {
		this.invoiceClientMobileStr = invoiceClientMobileStr;
	}

	public void setInvoiceClientNoteStr(String invoiceClientNoteStr) {
		this.invoiceClientNoteStr = invoiceClientNoteStr;
	}

	public void setInvoiceClientPhoneStr(String invoiceClientPhoneStr) {
		this.invoiceClientPhoneStr = invoiceClientPhoneStr;
	}

	public void setInvoiceClientShippingAreaAddress(String invoiceClientShippingAreaAddress) {
		this.invoiceClientShippingAreaAddress = invoiceClientShippingAreaAddress;
	}

	public void setInvoiceClientShippingCityAddress(String invoiceClientShippingCityAddress) {
		this.invoiceClientShippingCityAddress = invoiceClientShippingCityAddress;
	}

	public void setInvoiceClientShippingCounrtyAddress(String invoiceClientShippingCounrtyAddress) {
		this.invoiceClientShippingCounrtyAddress = invoiceClientShippingCounrtyAddress;
	}

	public void setInvoiceClientShippingName(String invoiceClientShippingName) {
		this.invoiceClientShippingName = invoiceClientShippingName;
	}

	public void setInvoiceClientWebsiteStr(String invoiceClientWebsiteStr) {
		this.invoiceClientWebsiteStr = invoiceClientWebsiteStr;
	}

	public void setInvoiceID(String invoiceID) {
		this.invoiceID = invoiceID;
	}

	public void setInvoiceImage0(String invoiceImage0) {
		this.invoiceImage0 = invoiceImage0;
	}

	public void setInvoiceImage0url(String invoiceImage0url) {
		this.invoiceImage0url = invoiceImage0url;
	}

	public void setInvoiceImage1(String invoiceImage1) {
		this.invoiceImage1 = invoiceImage1;
	}

	public void setInvoiceImage1url(String invoiceImage1url) {
		this.invoiceImage1url = invoiceImage1url;
	}

	public void setInvoiceImage2(String invoiceImage2) {
		this.invoiceImage2 = invoiceImage2;
	}

	public void setInvoiceImage2url(String invoiceImage2url) {
		this.invoiceImage2url = invoiceImage2url;
	}

	public void setInvoiceImage3(String invoiceImage3) {
		this.invoiceImage3 = invoiceImage3;
	}

	public void setInvoiceImage3url(String invoiceImage3url) {
		this.invoiceImage3url = invoiceImage3url;
	}

	/**
	 * Sets the in-memory file only. invoiceImage0 and invoiceImage0url are separate fields that
	 * the caller updates itself.
	 */
	public void setInvoiceImagefile0(ParseFile invoiceImagefile0) {
		this.invoiceImagefile0 = invoiceImagefile0;
	}

	public void setInvoiceImagefile1(ParseFile invoiceImagefile1) {
		this.invoiceImagefile1 = invoiceImagefile1;
	}

	public void setInvoiceImagefile2(ParseFile invoiceImagefile2) {
		this.invoiceImagefile2 = invoiceImagefile2;
	}

	public void setInvoiceImagefile3(ParseFile invoiceImagefile3) {
		this.invoiceImagefile3 = invoiceImagefile3;
	}

	public void setInvoiceNum(String invoiceNum) {
		this.invoiceNum = invoiceNum;
	}

	public void setInvoiceSign(String invoiceSign) {
		this.invoiceSign = invoiceSign;
	}

	/**
	 * Sets only the transient file reference. invoiceSign and invoiceSignurl keep their values.
	 */
	public void setInvoiceSignfile(ParseFile invoiceSignfile) {
		this.invoiceSignfile = invoiceSignfile;
	}

	public void setInvoiceSignurl(String invoiceSignurl) {
		this.invoiceSignurl = invoiceSignurl;
	}

	public void setInvoiceTerms(String invoiceTerms) {
		this.invoiceTerms = invoiceTerms;
	}

	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}

	/**
	 * Stores any int with no range check.
	 */
	public void setIsCreateInv(int isCreateInv) {
		this.isCreateInv = isCreateInv;
	}

	public void setIsPartialInv(int isPartialInv) {
		this.isPartialInv = isPartialInv;
	}

	public void setIsReadNotification(String isReadNotification) {
		this.isReadNotification = isReadNotification;
	}

	public void setIsSent(Integer isSent) {
		this.isSent = isSent;
	}

	/**
	 * Accepts null, which replaces the initial 0 and makes later unboxing of
	 * getIsUseDiscountPercent throw.
	 */
	public void setIsUseDiscountPercent(Integer isUseDiscountPercent) {
		this.isUseDiscountPercent = isUseDiscountPercent;
	}

	/**
	 * Plain assignment, with no effect on any other field.
	 */
	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public void setLatestPaymentDate(long latestPaymentDate) {
		this.latestPaymentDate = latestPaymentDate;
	}

	public void setMyCompoundTaxAbbr(String myCompoundTaxAbbr) {
		this.myCompoundTaxAbbr = myCompoundTaxAbbr;
	}

	public void setMySingleTaxAbbr(String mySingleTaxAbbr) {
		this.mySingleTaxAbbr = mySingleTaxAbbr;
	}

	public void setMySingleTaxNum(String mySingleTaxNum) {
		this.mySingleTaxNum = mySingleTaxNum;
	}

	public void setMycompoundTaxNum(String mycompoundTaxNum) {
		this.mycompoundTaxNum = mycompoundTaxNum;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setOverdueString(String overdueString) {
		this.overdueString = overdueString;
	}

	public void setPONumber(String PONumber) {
		this.PONumber = PONumber;
	}

	/**
	 * Writes the double only. paidNum is not reformatted from it.
	 */
	public void setPaidAmount(double paidAmount) {
		this.paidAmount = paidAmount;
	}

	public void setPaidNum(String paidNum) {
		this.paidNum = paidNum;
	}

	/**
	 * Formats through AppUtils.formatAmount into paidNum, and paidAmount stays as it was.
	 */
	public void setPaidNum(double paidNum) {
		this.paidNum = AppUtils.formatAmount(paidNum);
	}

	public void setSecondInvoiceTaxInclusive(String secondInvoiceTaxInclusive) {
		this.secondInvoiceTaxInclusive = secondInvoiceTaxInclusive;
	}

	public void setSentStatus(String sentStatus) {
		this.sentStatus = sentStatus;
	}

	public void setShipDate(String shipDate) {
		this.shipDate = shipDate;
	}

	public void setShipDatetime(long shipDatetime) {
		this.shipDatetime = shipDatetime;
	}

	public void setShipFOB(String shipFOB) {
		this.shipFOB = shipFOB;
	}

	public void setShipTracking(String shipTracking) {
		this.shipTracking = shipTracking;
	}

	public void setShipVia(String shipVia) {
		this.shipVia = shipVia;
	}

	public void setShippingMoney(String shippingMoney) {
		this.shippingMoney = shippingMoney;
	}

	/**
	 * Number formatted through AppUtils.formatAmount, then stored as text.
	 */
	public void setShippingMoney(double shippingMoney) {
		this.shippingMoney = AppUtils.formatAmount(shippingMoney);
	}

	public void setSmsSentStatus(String smsSentStatus) {
		this.smsSentStatus = smsSentStatus;
	}

	public void setSortDate(String sortDate) {
		this.sortDate = sortDate;
	}

	/**
	 * Writes only the numeric sort value. sortDate and sortTag keep theirs.
	 */
	public void setSortDatetime(long sortDatetime) {
		this.sortDatetime = sortDatetime;
	}

	public void setSortTag(String sortTag) {
		this.sortTag = sortTag;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSubTotalNum(String subTotalNum) {
		this.subTotalNum = subTotalNum;
	}

	/**
	 * Formats the subtotal through AppUtils.formatAmount. totalMoney and balanceDue are not
	 * recomputed.
	 */
	public void setSubTotalNum(double subTotalNum) {
		this.subTotalNum = AppUtils.formatAmount(subTotalNum);
	}

	public void setSyncStatus(Integer syncStatus) {
		this.syncStatus = syncStatus;
	}

	public void setThisINVIsUpdated(Integer thisINVIsUpdated) {
		this.thisINVIsUpdated = thisINVIsUpdated;
	}

	public void setThisINVNeedShow(Integer thisINVNeedShow) {
		this.thisINVNeedShow = thisINVNeedShow;
	}

	public void setThisPaymentIsUpdated(Integer thisPaymentIsUpdated) {
		this.thisPaymentIsUpdated = thisPaymentIsUpdated;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	/**
	 * Formats through AppUtils.formatAmount. Nothing else is derived from the new total.
	 */
	public void setTotalMoney(double totalMoney) {
		this.totalMoney = AppUtils.formatAmount(totalMoney);
	}

	public void setUpdataTag(Integer updataTag) {
		this.updataTag = updataTag;
	}

	/**
	 * Text only. updatedAttime changes only through setUpdatedAttime.
	 */
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedAttime(long updatedAttime) {
		this.updatedAttime = updatedAttime;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setWhoHas(String whoHas) {
		this.whoHas = whoHas;
	}

	public void setWithHoldingMoney(String withHoldingMoney) {
		this.withHoldingMoney = withHoldingMoney;
	}

	/**
	 * Formats through AppUtils.formatAmount, like the other money setters.
	 */
	public void setWithHoldingMoney(double withHoldingMoney) {
		this.withHoldingMoney = AppUtils.formatAmount(withHoldingMoney);
	}

	public void setWithHoldingName(String withHoldingName) {
		this.withHoldingName = withHoldingName;
	}

	/**
	 * String only. Unlike withHoldingMoney, there is no double overload, so numeric callers must
	 * convert the value to text themselves.
	 */
	public void setWithHoldingTax(String withHoldingTax) {
		this.withHoldingTax = withHoldingTax;
	}

	/**
	 * Builds one long string naming the fields and their values, for logging or debugging. It
	 * includes client contact, address and bank fields as plain text.
	 */
	@Override
	public String toString() {
		// Text fields are wrapped in single quotes, while numbers, flags and ParseFile references
		// are not. A null String prints as null inside the quotes, for example note='null', and
		// each ParseFile prints through its own toString or as null.
		return "InvoiceDao{" +
				"invoiceID='" + invoiceID + '\'' +
				", objectId='" + objectId + '\'' +
				", discount='" + discount + '\'' +
				", subTotalNum='" + subTotalNum + '\'' +
				", dueDate='" + dueDate + '\'' +
				", invoiceImage0='" + invoiceImage0 + '\'' +
				", isSent=" + isSent +
				", invoiceImage1='" + invoiceImage1 + '\'' +
				", discountPercent='" + discountPercent + '\'' +
				", invoiceImage2='" + invoiceImage2 + '\'' +
				", myCompoundTaxAbbr='" + myCompoundTaxAbbr + '\'' +
				", invoiceImage3='" + invoiceImage3 + '\'' +
				", invoiceType='" + invoiceType + '\'' +
				", mySingleTaxAbbr='" + mySingleTaxAbbr + '\'' +
				", hasLogs='" + hasLogs + '\'' +
				", createDate='" + createDate + '\'' +
				", imageTwoDescription='" + imageTwoDescription + '\'' +
				", hasPayHistorys='" + hasPayHistorys + '\'' +
				", syncStatus=" + syncStatus +
				", imageThreeName='" + imageThreeName + '\'' +
				", updatedAt='" + updatedAt + '\'' +
				", imageZeroName='" + imageZeroName + '\'' +
				", mySingleTaxNum='" + mySingleTaxNum + '\'' +
				", imageOneDescription='" + imageOneDescription + '\'' +
				", mycompoundTaxNum='" + mycompoundTaxNum + '\'' +
				", accessDate='" + accessDate + '\'' +
				", shippingMoney='" + shippingMoney + '\'' +
				", note='" + note + '\'' +
				", status='" + status + '\'' +
				", imageOneName='" + imageOneName + '\'' +
				", balanceDue='" + balanceDue + '\'' +
				", invoiceNum='" + invoiceNum + '\'' +
				", imageZeroDescription='" + imageZeroDescription + '\'' +
				", imageThreeDescription='" + imageThreeDescription + '\'' +
				", paidNum='" + paidNum + '\'' +
				", invoiceTerms='" + invoiceTerms + '\'' +
				", inCompanys='" + inCompanys + '\'' +
				", sortTag='" + sortTag + '\'' +
				", imageTwoName='" + imageTwoName + '\'' +
				", whoHas='" + whoHas + '\'' +
				", totalMoney='" + totalMoney + '\'' +
				", username='" + username + '\'' +
				", updataTag=" + updataTag +
				", shipDate='" + shipDate + '\'' +
				", shipVia='" + shipVia + '\'' +
				", shipTracking='" + shipTracking + '\'' +
				", shipFOB='" + shipFOB + '\'' +
				", sortDate='" + sortDate + '\'' +
				", creditMoney='" + creditMoney + '\'' +
				", withHoldingMoney='" + withHoldingMoney + '\'' +
				", withHoldingTax='" + withHoldingTax + '\'' +
				", sentStatus='" + sentStatus + '\'' +
				", isReadNotification='" + isReadNotification + '\'' +
				", invoiceSign='" + invoiceSign + '\'' +
				", belongFolderID='" + belongFolderID + '\'' +
				", firstInvoiceTaxInclusive='" + firstInvoiceTaxInclusive + '\'' +
				", secondInvoiceTaxInclusive='" + secondInvoiceTaxInclusive + '\'' +
				", belongClientID='" + belongClientID + '\'' +
				", invoiceClientCompanyName='" + invoiceClientCompanyName + '\'' +
				", invoiceClientContactName='" + invoiceClientContactName + '\'' +
				", invoiceClientPhoneStr='" + invoiceClientPhoneStr + '\'' +
				", invoiceClientMobileStr='" + invoiceClientMobileStr + '\'' +
				", invoiceClientFaxStr='" + invoiceClientFaxStr + '\'' +
				", invoiceClientWebsiteStr='" + invoiceClientWebsiteStr + '\'' +
				", invoiceClientEmailStr='" + invoiceClientEmailStr + '\'' +
				", invoiceClientBillingAreaAddress='" + invoiceClientBillingAreaAddress + '\'' +
				", invoiceClientBillingCityAddress='" + invoiceClientBillingCityAddress + '\'' +
				", invoiceClientBillingCountryAddress='" + invoiceClientBillingCountryAddress + '\'' +
				", invoiceClientShippingName='" + invoiceClientShippingName + '\'' +
				", invoiceClientShippingCounrtyAddress='" + invoiceClientShippingCounrtyAddress + '\'' +
				", invoiceClientShippingCityAddress='" + invoiceClientShippingCityAddress + '\'' +
				", invoiceClientShippingAreaAddress='" + invoiceClientShippingAreaAddress + '\'' +
				", invoiceClientNoteStr='" + invoiceClientNoteStr + '\'' +
				", invoiceClientDefaultTerms='" + invoiceClientDefaultTerms + '\'' +
				", invoiceSignurl='" + invoiceSignurl + '\'' +
				", invoiceImage0url='" + invoiceImage0url + '\'' +
				", invoiceImage1url='" + invoiceImage1url + '\'' +
				", invoiceImage2url='" + invoiceImage2url + '\'' +
				", invoiceImage3url='" + invoiceImage3url + '\'' +
				", invoiceSignfile=" + invoiceSignfile +
				", invoiceImagefile0=" + invoiceImagefile0 +
				", invoiceImagefile1=" + invoiceImagefile1 +
				", invoiceImagefile2=" + invoiceImagefile2 +
				", invoiceImagefile3=" + invoiceImagefile3 +
				", smsSentStatus='" + smsSentStatus + '\'' +
				", constantCreateDate=" + constantCreateDate +
				", ischecked=" + ischecked +
				", dataCreationVersion='" + dataCreationVersion + '\'' +
				", dataUpdateVersion='" + dataUpdateVersion + '\'' +
				", invTaxType=" + invTaxType +
				", invUseSubTaxTwo=" + invUseSubTaxTwo +
				", invTaxOneTotal=" + invTaxOneTotal +
				", invTaxTwoTotal=" + invTaxTwoTotal +
				", invUseWithHolding=" + invUseWithHolding +
				", invDeductedAbbr='" + invDeductedAbbr + '\'' +
				", invDeductedTax=" + invDeductedTax +
				", invDeductedTaxTotal=" + invDeductedTaxTotal +
				", invPerItemInclusive=" + invPerItemInclusive +
				", invPerItemTaxTotal=" + invPerItemTaxTotal +
				", thisINVIsUpdated=" + thisINVIsUpdated +
				", thisINVNeedShow=" + thisINVNeedShow +
				", PONumber='" + PONumber + '\'' +
				", invPayPalAddress='" + invPayPalAddress + '\'' +
				", invBankName='" + invBankName + '\'' +
				", invBeneficiaryName='" + invBeneficiaryName + '\'' +
				", invBeneficiaryAccountNumber='" + invBeneficiaryAccountNumber + '\'' +
				", invPaymentInfoNote='" + invPaymentInfoNote + '\'' +
				", invMakeChequesName='" + invMakeChequesName + '\'' +
				", invMakeChequesAddress='" + invMakeChequesAddress + '\'' +
				", thisPaymentIsUpdated=" + thisPaymentIsUpdated +
				", isUseDiscountPercent=" + isUseDiscountPercent +
				", balanceDueOriginal='" + balanceDueOriginal + '\'' +
				", withHoldingName='" + withHoldingName + '\'' +
				", accessDatetime=" + accessDatetime +
				", updatedAttime=" + updatedAttime +
				", createDatetime=" + createDatetime +
				", dueDatetime=" + dueDatetime +
				", shipDatetime=" + shipDatetime +
				", sortDatetime=" + sortDatetime +
				", invIsShowPayPalOn=" + invIsShowPayPalOn +
				", invIsShowBankTransferOn=" + invIsShowBankTransferOn +
				", invIsShowChequesOn=" + invIsShowChequesOn +
				", isPartialInv=" + isPartialInv +
				", isCreateInv=" + isCreateInv +
				", latestPaymentDate=" + latestPaymentDate +
				", paidAmount=" + paidAmount +
				", invAttachmentName='" + invAttachmentName + '\'' +
				", invAttachmentDescription='" + invAttachmentDescription + '\'' +
				'}';
	}
}
