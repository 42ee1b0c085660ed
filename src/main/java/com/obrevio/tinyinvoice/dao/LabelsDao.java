/*
 * Holds one labels record as a flat bean: texts grouped by prefix (headers_, items_, summary_,
 * shipping_, paymentinfo_), Integer fields named _switch beside some of them, and id, date, sync
 * and owner fields. Each getter and setter reads or writes one field with no checks, except the
 * long overload of setAccessDate, which formats a millisecond time into the accessDate text
 * through AppUtils.formatDate. Integer and String fields start as null, so a caller must handle
 * null before unboxing or using any value it has not set.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;
import java.util.Date;

import app.util.AppUtils;

/**
 * One row of the Labels table.
 */
public class LabelsDao implements Serializable {
    /**
     * Text key of the record, stored as given; it is a separate field from objectId, and neither
     * setter touches the other.
     */
    private String labelID;
    /**
     * The headers_ texts have no length, empty or null check, so any value a caller sets is
     * returned unchanged.
     */
    private String headers_invoice;
    private String headers_estimate;
    /**
     * Accessor names copy field names exactly, underscores and spelling included, so renaming a
     * field means renaming both accessors and every caller with them.
     */
    private String headers_purchaseprder;
    private String headers_CreditMomes;
    private String headers_billto;
    private String headers_for;
    private String headers_date;
    /**
     * The four _num header fields are Strings like the rest; nothing here counts, generates or
     * checks any number in them.
     */
    private String headers_invoicenum;
    private String headers_estimatenum;
    private String headers_purchaseordernum;
    private String headers_creditmomesnum;
    private String headers_duedate;
    /**
     * Integer kept beside headers_duedate, as terms_switch is beside headers_terms; this class
     * gives no meaning to its values and stores null, 0 or any number alike.
     */
    private Integer duedate_switch;
    private String headers_terms;
    private Integer terms_switch;
    /**
     * The items_ texts: quantity, rate and amount each have their own _switch field after them,
     * while description and discount have none.
     */
    private String items_description;
    private String items_discount;
    private String items_quantity;
    private Integer quantity_switch;
    private String items_rate;
    private Integer rate_switch;
    private String items_amount;
    private Integer amount_switch;
    /**
     * The eight summary_ texts have no _switch fields; each is independent and nothing sums or
     * formats them.
     */
    private String summary_subtotal;
    private String summary_discount;
    private String summary_shipping;
    private String summary_total;
    private String summary_withholding;
    private String summary_credit;
    private String summary_paid;
    private String summary_balancedue;
    /**
     * Five shipping_ texts, stored and returned as given.
     */
    private String shipping_shipto;
    private String shipping_shipvia;
    private String shipping_shipdate;
    private String shipping_trackingno;
    private String shipping_fob;
    /**
     * The seven paymentinfo_ texts also have no _switch fields; no setter turns null into an empty
     * string or back, so both can come out of the getters.
     */
    private String paymentinfo_paymentinfo;
    private String paymentinfo_viapaypal;
    private String paymentinfo_banktransfer;
    private String paymentinfo_bycheck;
    private String paymentinfo_beneficiaryname;
    private String paymentinfo_accountnumber;
    private String paymentinfo_bankname;
    /**
     * Five more Integer switches, one each for invoice, estimate, pO, cM and business, all null
     * until set.
     */
    private Integer invoice_switch;
    private Integer estimate_switch;
    private Integer pO_switch;
    private Integer cM_switch;
    private Integer business_switch;
    /**
     * Text id stored as given; nothing here checks that it refers to any other record.
     */
    private String whichsettingID;
    /**
     * Written either unchanged by the String setter or as formatted text by the long setter;
     * unlike some other records, this class keeps no long time beside it.
     */
    private String accessDate;
    /**
     * Has only a String setter, so a caller holding a millisecond time must format it before
     * calling, unlike accessDate.
     */
    private String createDate;
    /**
     * Integer, null until set; the same applies to updataTag.
     */
    private Integer syncStatus;
    private String objectId;
    private Integer updataTag;
    /**
     * Text only; there is no numeric twin of this time in this class.
     */
    private String updatedAt;
    /**
     * Text stored as given; nothing here ties it to any login or checks it against other records.
     */
    private String username;

    public String getLabelID() {
        return labelID;
    }

    public void setLabelID(String labelID) {
        this.labelID = labelID;
    }

    public String getHeaders_invoice() {
        return headers_invoice;
    }

    /**
     * Stores the reference passed; String is immutable, so later reassignment of the caller's
     * variable never reaches this field.
     */
    public void setHeaders_invoice(String headers_invoice) {
        this.headers_invoice = headers_invoice;
    }

    public String getHeaders_estimate() {
        return headers_estimate;
    }

    public void setHeaders_estimate(String headers_estimate) {
        this.headers_estimate = headers_estimate;
    }

    public String getHeaders_purchaseprder() {
        return headers_purchaseprder;
    }

    public void setHeaders_purchaseprder(String headers_purchaseprder) {
        this.headers_purchaseprder = headers_purchaseprder;
    }

    public String getHeaders_CreditMomes() {
        return headers_CreditMomes;
    }

    public void setHeaders_CreditMomes(String headers_CreditMomes) {
        this.headers_CreditMomes = headers_CreditMomes;
    }

    public String getHeaders_billto() {
        return headers_billto;
    }

    public void setHeaders_billto(String headers_billto) {
        this.headers_billto = headers_billto;
    }

    public String getHeaders_for() {
        return headers_for;
    }

    public void setHeaders_for(String headers_for) {
        this.headers_for = headers_for;
    }

    public String getHeaders_date() {
        return headers_date;
    }

    public void setHeaders_date(String headers_date) {
        this.headers_date = headers_date;
    }

    public String getHeaders_invoicenum() {
        return headers_invoicenum;
    }

    public void setHeaders_invoicenum(String headers_invoicenum) {
        this.headers_invoicenum = headers_invoicenum;
    }

    public String getHeaders_estimatenum() {
        return headers_estimatenum;
    }

    public void setHeaders_estimatenum(String headers_estimatenum) {
        this.headers_estimatenum = headers_estimatenum;
    }

    public String getHeaders_purchaseordernum() {
        return headers_purchaseordernum;
    }

    public void setHeaders_purchaseordernum(String headers_purchaseordernum) {
        this.headers_purchaseordernum = headers_purchaseordernum;
    }

    public String getHeaders_creditmomesnum() {
        return headers_creditmomesnum;
    }

    public void setHeaders_creditmomesnum(String headers_creditmomesnum) {
        this.headers_creditmomesnum = headers_creditmomesnum;
    }

    public String getHeaders_duedate() {
        return headers_duedate;
    }

    public void setHeaders_duedate(String headers_duedate) {
        this.headers_duedate = headers_duedate;
    }

    public Integer getDuedate_switch() {
        return duedate_switch;
    }

    public void setDuedate_switch(Integer duedate_switch) {
        this.duedate_switch = duedate_switch;
    }

    public String getHeaders_terms() {
        return headers_terms;
    }

    public void setHeaders_terms(String headers_terms) {
        this.headers_terms = headers_terms;
    }

    public Integer getTerms_switch() {
        return terms_switch;
    }

    public void setTerms_switch(Integer terms_switch) {
        this.terms_switch = terms_switch;
    }

    public String getItems_description() {
        return items_description;
    }

    public void setItems_description(String items_description) {
        this.items_description = items_description;
    }

    public String getItems_discount() {
        return items_discount;
    }

    public void setItems_discount(String items_discount) {
        this.items_discount = items_discount;
    }

    public String getItems_quantity() {
        return items_quantity;
    }

    public void setItems_quantity(String items_quantity) {
        this.items_quantity = items_quantity;
    }

    public Integer getQuantity_switch() {
        return quantity_switch;
    }

    public void setQuantity_switch(Integer quantity_switch) {
        this.quantity_switch = quantity_switch;
    }

    public String getItems_rate() {
        return items_rate;
    }

    public void setItems_rate(String items_rate) {
        this.items_rate = items_rate;
    }

    public Integer getRate_switch() {
        return rate_switch;
    }

    /**
     * Accepts null as well as any int value, which autoboxes, so setRate_switch(1) stores
     * Integer.valueOf(1).
     */
    public void setRate_switch(Integer rate_switch) {
        this.rate_switch = rate_switch;
    }

    public String getItems_amount() {
        return items_amount;
    }

    public void setItems_amount(String items_amount) {
        this.items_amount = items_amount;
    }

    public Integer getAmount_switch() {
        return amount_switch;
    }

    public void setAmount_switch(Integer amount_switch) {
        this.amount_switch = amount_switch;
    }

    public String getSummary_subtotal() {
        return summary_subtotal;
    }

    public void setSummary_subtotal(String summary_subtotal) {
        this.summary_subtotal = summary_subtotal;
    }

    public String getSummary_discount() {
        return summary_discount;
    }

    public void setSummary_discount(String summary_discount) {
        this.summary_discount = summary_discount;
    }

    public String getSummary_shipping() {
        return summary_shipping;
    }

    public void setSummary_shipping(String summary_shipping) {
        this.summary_shipping = summary_shipping;
    }

    public String getSummary_total() {
        return summary_total;
    }

    public void setSummary_total(String summary_total) {
        this.summary_total = summary_total;
    }

    public String getSummary_withholding() {
        return summary_withholding;
    }

    public void setSummary_withholding(String summary_withholding) {
        this.summary_withholding = summary_withholding;
    }

    public String getSummary_credit() {
        return summary_credit;
    }

    public void setSummary_credit(String summary_credit) {
        this.summary_credit = summary_credit;
    }

    public String getSummary_paid() {
        return summary_paid;
    }

    public void setSummary_paid(String summary_paid) {
        this.summary_paid = summary_paid;
    }

    public String getSummary_balancedue() {
        return summary_balancedue;
    }

    public void setSummary_balancedue(String summary_balancedue) {
        this.summary_balancedue = summary_balancedue;
    }

    public String getShipping_shipto() {
        return shipping_shipto;
    }

    public void setShipping_shipto(String shipping_shipto) {
        this.shipping_shipto = shipping_shipto;
    }

    public String getShipping_shipvia() {
        return shipping_shipvia;
    }

    public void setShipping_shipvia(String shipping_shipvia) {
        this.shipping_shipvia = shipping_shipvia;
    }

    public String getShipping_shipdate() {
        return shipping_shipdate;
    }

    public void setShipping_shipdate(String shipping_shipdate) {
        this.shipping_shipdate = shipping_shipdate;
    }

    public String getShipping_trackingno() {
        return shipping_trackingno;
    }

    public void setShipping_trackingno(String shipping_trackingno) {
        this.shipping_trackingno = shipping_trackingno;
    }

    public String getShipping_fob() {
        return shipping_fob;
    }

    public void setShipping_fob(String shipping_fob) {
        this.shipping_fob = shipping_fob;
    }

    public String getPaymentinfo_paymentinfo() {
        return paymentinfo_paymentinfo;
    }

    public void setPaymentinfo_paymentinfo(String paymentinfo_paymentinfo) {
        this.paymentinfo_paymentinfo = paymentinfo_paymentinfo;
    }

    public String getPaymentinfo_viapaypal() {
        return paymentinfo_viapaypal;
    }

    public void setPaymentinfo_viapaypal(String paymentinfo_viapaypal) {
        this.paymentinfo_viapaypal = paymentinfo_viapaypal;
    }

    public String getPaymentinfo_banktransfer() {
        return paymentinfo_banktransfer;
    }

    public void setPaymentinfo_banktransfer(String paymentinfo_banktransfer) {
        this.paymentinfo_banktransfer = paymentinfo_banktransfer;
    }

    public String getPaymentinfo_bycheck() {
        return paymentinfo_bycheck;
    }

    public void setPaymentinfo_bycheck(String paymentinfo_bycheck) {
        this.paymentinfo_bycheck = paymentinfo_bycheck;
    }

    public String getPaymentinfo_beneficiaryname() {
        return paymentinfo_beneficiaryname;
    }

    public void setPaymentinfo_beneficiaryname(String paymentinfo_beneficiaryname) {
        this.paymentinfo_beneficiaryname = paymentinfo_beneficiaryname;
    }

    public String getPaymentinfo_accountnumber() {
        return paymentinfo_accountnumber;
    }

    public void setPaymentinfo_accountnumber(String paymentinfo_accountnumber) {
        this.paymentinfo_accountnumber = paymentinfo_accountnumber;
    }

    public String getPaymentinfo_bankname() {
        return paymentinfo_bankname;
    }

    public void setPaymentinfo_bankname(String paymentinfo_bankname) {
        this.paymentinfo_bankname = paymentinfo_bankname;
    }

    /**
     * Returns the Integer as stored: on a new object it is null, so writing getInvoice_switch() ==
     * 1 unboxes null and throws NullPointerException.
     */
    public Integer getInvoice_switch() {
        return invoice_switch;
    }

    public void setInvoice_switch(Integer invoice_switch) {
        this.invoice_switch = invoice_switch;
    }

    /**
     * Two Integer values compared with == compare references; boxed values outside -128 to 127 may
     * then differ even when equal, so compare with equals, or unbox after a null check.
     */
    public Integer getEstimate_switch() {
        return estimate_switch;
    }

    public void setEstimate_switch(Integer estimate_switch) {
        this.estimate_switch = estimate_switch;
    }

    /**
     * Field pO_switch gives accessor names getPO_switch and setPO_switch, with the first letter
     * raised to upper case.
     */
    public Integer getPO_switch() {
        return pO_switch;
    }

    public void setPO_switch(Integer pO_switch) {
        this.pO_switch = pO_switch;
    }

    public Integer getCM_switch() {
        return cM_switch;
    }

    public void setCM_switch(Integer cM_switch) {
        this.cM_switch = cM_switch;
    }

    public Integer getBusiness_switch() {
        return business_switch;
    }

    /**
     * Like every setter it overwrites without comparing with the old value, so setting the same
     * value twice leaves no trace.
     */
    public void setBusiness_switch(Integer business_switch) {
        this.business_switch = business_switch;
    }

    public String getWhichsettingID() {
        return whichsettingID;
    }

    public void setWhichsettingID(String whichsettingID) {
        this.whichsettingID = whichsettingID;
    }

    /**
     * Returns the text last set by either overload, or null if neither was called.
     */
    public String getAccessDate() {
        return accessDate;
    }

    /**
     * Chosen when the argument is a String or the literal null, which cannot convert to long; the
     * value is stored unchanged.
     */
    public void setAccessDate(String accessDate) {
        this.accessDate = accessDate;
    }

    /** The access time in milliseconds, stored as date text. */
    public void setAccessDate(long accessTime) {
        // new Date reads the number as milliseconds since the epoch, so an int such as 0 widens to
        // long and yields the epoch instant; the formatted text replaces any earlier accessDate,
        // including text from the String overload.
        this.accessDate = AppUtils.formatDate(new Date(accessTime));
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Stored unchanged; no format is imposed, so it may differ from the text the long
     * setAccessDate produces.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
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

    public Integer getUpdataTag() {
        return updataTag;
    }

    public void setUpdataTag(Integer updataTag) {
        this.updataTag = updataTag;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
