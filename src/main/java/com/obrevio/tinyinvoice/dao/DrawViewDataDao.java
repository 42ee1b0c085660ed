/*
 * Holds, as one mutable bean, the texts, amounts and switches needed to draw an invoice. Each
 * field is set through its own setter and read back unchanged, so nothing here checks that totals,
 * dates or flags agree; whoever fills the object keeps them consistent. Money values are strings,
 * and only the two tax totals also accept a double, which AppUtils.formatAmount turns into text
 * before storing. Being Serializable, its serial version is computed from the class shape, so
 * adding, removing or retyping a field makes earlier serialized copies unreadable.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

import app.util.AppUtils;

/**
 * An invoice made ready to draw: every text its PDF and preview show.
 */
public class DrawViewDataDao implements Serializable {
    private String invoiceType;
    private String invoiceID;
    private String clientName;
    private String clientAddress1;
    private String clientAddress2;
    private String clientAddress3;
    private String status;
    private String invoiceNumber;
    private String invoiceDate;
    private String invoiceTerms;
    /**
     * Day count of the terms as a number, 0 if never set. It is stored apart from the invoiceTerms
     * text and neither setter derives one from the other, so a change of terms needs both set.
     */
    private long invoiceTermsDays;
    private String invocieNote;
    /**
     * Discount rate kept as text next to the discount amount. The isUseDiscountPercent switch
     * further down is stored separately and no setter here consults it.
     */
    private String discountPercent;
    private String vatStr;
    private String tax2;
    private String withholdingtaxName;
    /**
     * Boxed, so it is null until set. Code that assigns getTaxtype() to an int unboxes it and
     * throws NullPointerException on an unset value.
     */
    private Integer taxtype;
    /**
     * The two tax-inclusive settings are strings, unlike the boolean invPerItemInclusive, so they
     * hold whatever text the caller stores.
     */
    private String firstInvoiceTaxInclusive;
    private String secondInvoiceTaxInclusive;
    /**
     * This and the boolean switches just below (invUseWithHolding, invPerItemInclusive,
     * showItemDiscount, showItemTax) default to false. An object filled without calling their
     * setters therefore reads as all five turned off.
     */
    private boolean invUseSubTaxTwo;
    private boolean invUseWithHolding;
    /**
     * Label text stored apart from withholdingtaxName; neither setter fills the other.
     */
    private String invDeductedAbbr;
    private boolean invPerItemInclusive;
    private boolean showItemDiscount;
    private boolean showItemTax;
    /**
     * Credit and shipping amounts are held as ready-made text; no setter here formats or parses
     * them.
     */
    private String creditMoney;
    private String shippingMoney;
    /**
     * The ship-to and shipment fields are plain text, each set on its own; any one left unset
     * reads null.
     */
    private String shipTo_name;
    private String shipTo_Address1;
    private String shipTo_Address2;
    private String shipTo_Address3;
    private String shipTrackingNumber;
    private String shipDate;
    private String shipFob;
    private String shipVia;
    private String invoiceSign;
    private String poNumber;
    /**
     * Payment details for PayPal, cheques and bank transfer are plain text. The switches that go
     * with them are the int fields invIsShowPayPalOn, invIsShowBankTransferOn and
     * invIsShowChequesOn, which are set independently.
     */
    private String paypal_address;
    private String make_cheques;
    private String bank_name;
    private String beneficiary_name;
    private String beneficiary_account_number;
    private String address;
    private String paymentinfo_other;
    /**
     * Boxed like taxtype, so it reads null until set and throws NullPointerException if unboxed to
     * int in that state.
     */
    private Integer isUseDiscountPercent;
    /**
     * These three show switches are ints that default to 0 when never set. Unlike the boolean
     * switches above, any int value is stored as given.
     */
    private int invIsShowPayPalOn;
    private int invIsShowBankTransferOn;
    private int invIsShowChequesOn;
    /**
     * Payment date as a number, 0 by default, held apart from the payDate text; setting one leaves
     * the other as it was.
     */
    private long latestPaymentDate;
    private String payDate;
    private String companyName;
    private String billToName;
    /**
     * Due date as text, stored apart from invoiceDate and invoiceTermsDays; nothing here computes
     * it from them.
     */
    private String invoiceDuedate;
    /**
     * The amounts from here to the end are display text. The class does no arithmetic, so total,
     * paid and balanceDue are not derived from subTotal, discount or the tax values and must be
     * supplied already worked out.
     */
    private String subTotal;
    private String discount;
    private String vatstrSales;
    private String tax2Sales;
    private String total;
    private String withholdingMoney;
    private String paid;
    private String balanceDue;
    /**
     * Kept next to balanceDue as a second, separately set value; writing one never touches the
     * other.
     */
    private String original_balanceDue;
    /**
     * Can be written as text, or as a number through the double overload, which formats it with
     * AppUtils.formatAmount. Whichever setter ran last decides the stored text.
     */
    private String invTaxOneTotal;
    private String invTaxTwoTotal;
    private String invDeductedTax;
    private String invDeductedTaxTotal;
    private String invPerItemTaxTotal;

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceID() {
        return invoiceID;
    }

    public void setInvoiceID(String invoiceID) {
        this.invoiceID = invoiceID;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientAddress1() {
        return clientAddress1;
    }

    public void setClientAddress1(String clientAddress1) {
        this.clientAddress1 = clientAddress1;
    }

    public String getClientAddress2() {
        return clientAddress2;
    }

    public void setClientAddress2(String clientAddress2) {
        this.clientAddress2 = clientAddress2;
    }

    public String getClientAddress3() {
        return clientAddress3;
    }

    public void setClientAddress3(String clientAddress3) {
        this.clientAddress3 = clientAddress3;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceTerms() {
        return invoiceTerms;
    }

    public void setInvoiceTerms(String invoiceTerms) {
        this.invoiceTerms = invoiceTerms;
    }

    public long getInvoiceTermsDays() {
        return invoiceTermsDays;
    }

    public void setInvoiceTermsDays(long invoiceTermsDays) {
        this.invoiceTermsDays = invoiceTermsDays;
    }

    public String getInvocieNote() {
        return invocieNote;
    }

    public void setInvocieNote(String invocieNote) {
        this.invocieNote = invocieNote;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getVatStr() {
        return vatStr;
    }

    public void setVatStr(String vatStr) {
        this.vatStr = vatStr;
    }

    public String getTax2() {
        return tax2;
    }

    public void setTax2(String tax2) {
        this.tax2 = tax2;
    }

    public String getWithholdingtaxName() {
        return withholdingtaxName;
    }

    public void setWithholdingtaxName(String withholdingtaxName) {
        this.withholdingtaxName = withholdingtaxName;
    }

    public Integer getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(Integer taxtype) {
        this.taxtype = taxtype;
    }

    public String getFirstInvoiceTaxInclusive() {
        return firstInvoiceTaxInclusive;
    }

    public void setFirstInvoiceTaxInclusive(String firstInvoiceTaxInclusive) {
        this.firstInvoiceTaxInclusive = firstInvoiceTaxInclusive;
    }

    public String getSecondInvoiceTaxInclusive() {
        return secondInvoiceTaxInclusive;
    }

    public void setSecondInvoiceTaxInclusive(String secondInvoiceTaxInclusive) {
        this.secondInvoiceTaxInclusive = secondInvoiceTaxInclusive;
    }

    public boolean isInvUseSubTaxTwo() {
        return invUseSubTaxTwo;
    }

    public void setInvUseSubTaxTwo(boolean invUseSubTaxTwo) {
        this.invUseSubTaxTwo = invUseSubTaxTwo;
    }

    public boolean isInvUseWithHolding() {
        return invUseWithHolding;
    }

    public void setInvUseWithHolding(boolean invUseWithHolding) {
        this.invUseWithHolding = invUseWithHolding;
    }

    public String getInvDeductedAbbr() {
        return invDeductedAbbr;
    }

    public void setInvDeductedAbbr(String invDeductedAbbr) {
        this.invDeductedAbbr = invDeductedAbbr;
    }

    public boolean isInvPerItemInclusive() {
        return invPerItemInclusive;
    }

    public void setInvPerItemInclusive(boolean invPerItemInclusive) {
        this.invPerItemInclusive = invPerItemInclusive;
    }

    public boolean isShowItemDiscount() {
        return showItemDiscount;
    }

    public void setShowItemDiscount(boolean showItemDiscount) {
        this.showItemDiscount = showItemDiscount;
    }

    public boolean isShowItemTax() {
        return showItemTax;
    }

    public void setShowItemTax(boolean showItemTax) {
        this.showItemTax = showItemTax;
    }

    public String getCreditMoney() {
        return creditMoney;
    }

    public void setCreditMoney(String creditMoney) {
        this.creditMoney = creditMoney;
    }

    public String getShippingMoney() {
        return shippingMoney;
    }

    public void setShippingMoney(String shippingMoney) {
        this.shippingMoney = shippingMoney;
    }

    public String getShipTo_name() {
        return shipTo_name;
    }

    public void setShipTo_name(String shipTo_name) {
        this.shipTo_name = shipTo_name;
    }

    public String getShipTo_Address1() {
        return shipTo_Address1;
    }

    public void setShipTo_Address1(String shipTo_Address1) {
        this.shipTo_Address1 = shipTo_Address1;
    }

    public String getShipTo_Address2() {
        return shipTo_Address2;
    }

    public void setShipTo_Address2(String shipTo_Address2) {
        this.shipTo_Address2 = shipTo_Address2;
    }

    public String getShipTo_Address3() {
        return shipTo_Address3;
    }

    public void setShipTo_Address3(String shipTo_Address3) {
        this.shipTo_Address3 = shipTo_Address3;
    }

    public String getShipTrackingNumber() {
        return shipTrackingNumber;
    }

    public void setShipTrackingNumber(String shipTrackingNumber) {
        this.shipTrackingNumber = shipTrackingNumber;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public String getShipFob() {
        return shipFob;
    }

    public void setShipFob(String shipFob) {
        this.shipFob = shipFob;
    }

    public String getShipVia() {
        return shipVia;
    }

    public void setShipVia(String shipVia) {
        this.shipVia = shipVia;
    }

    public String getInvoiceSign() {
        return invoiceSign;
    }

    public void setInvoiceSign(String invoiceSign) {
        this.invoiceSign = invoiceSign;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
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

    public String getPaymentinfo_other() {
        return paymentinfo_other;
    }

    public void setPaymentinfo_other(String paymentinfo_other) {
        this.paymentinfo_other = paymentinfo_other;
    }

    public Integer getIsUseDiscountPercent() {
        return isUseDiscountPercent;
    }

    public void setIsUseDiscountPercent(Integer isUseDiscountPercent) {
        this.isUseDiscountPercent = isUseDiscountPercent;
    }

    public int getInvIsShowPayPalOn() {
        return invIsShowPayPalOn;
    }

    public void setInvIsShowPayPalOn(int invIsShowPayPalOn) {
        this.invIsShowPayPalOn = invIsShowPayPalOn;
    }

    public int getInvIsShowBankTransferOn() {
        return invIsShowBankTransferOn;
    }

    public void setInvIsShowBankTransferOn(int invIsShowBankTransferOn) {
        this.invIsShowBankTransferOn = invIsShowBankTransferOn;
    }

    public int getInvIsShowChequesOn() {
        return invIsShowChequesOn;
    }

    public void setInvIsShowChequesOn(int invIsShowChequesOn) {
        this.invIsShowChequesOn = invIsShowChequesOn;
    }

    public long getLatestPaymentDate() {
        return latestPaymentDate;
    }

    public void setLatestPaymentDate(long latestPaymentDate) {
        this.latestPaymentDate = latestPaymentDate;
    }

    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getBillToName() {
        return billToName;
    }

    public void setBillToName(String billToName) {
        this.billToName = billToName;
    }

    public String getInvoiceDuedate() {
        return invoiceDuedate;
    }

    public void setInvoiceDuedate(String invoiceDuedate) {
        this.invoiceDuedate = invoiceDuedate;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getVatstrSales() {
        return vatstrSales;
    }

    public void setVatstrSales(String vatstrSales) {
        this.vatstrSales = vatstrSales;
    }

    public String getTax2Sales() {
        return tax2Sales;
    }

    public void setTax2Sales(String tax2Sales) {
        this.tax2Sales = tax2Sales;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getWithholdingMoney() {
        return withholdingMoney;
    }

    public void setWithholdingMoney(String withholdingMoney) {
        this.withholdingMoney = withholdingMoney;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public String getBalanceDue() {
        return balanceDue;
    }

    public void setBalanceDue(String balanceDue) {
        this.balanceDue = balanceDue;
    }

    public String getOriginal_balanceDue() {
        return original_balanceDue;
    }

    public void setOriginal_balanceDue(String original_balanceDue) {
        this.original_balanceDue = original_balanceDue;
    }

    public String getInvTaxOneTotal() {
        return invTaxOneTotal;
    }

    /**
     * Stores the text exactly as passed, null included, with no formatting.
     */
    public void setInvTaxOneTotal(String invTaxOneTotal) {
        this.invTaxOneTotal = invTaxOneTotal;
    }

    /**
     * Formats the number with AppUtils.formatAmount before storing. Java picks this overload for a
     * primitive argument such as 12 or 12L by widening it to double, and for a Double by unboxing
     * it. A literal null can only match the String overload.
     */
    public void setInvTaxOneTotal(double invTaxOneTotal) {
        this.invTaxOneTotal = AppUtils.formatAmount(invTaxOneTotal);
    }

    public String getInvTaxTwoTotal() {
        return invTaxTwoTotal;
    }

    /**
     * Text form, stored unchanged; it pairs with the double overload below in the same way as the
     * tax one total.
     */
    public void setInvTaxTwoTotal(String invTaxTwoTotal) {
        this.invTaxTwoTotal = invTaxTwoTotal;
    }

    /**
     * Number form, formatted by AppUtils.formatAmount. A Double variable holding null selects this
     * overload and throws NullPointerException when it is unboxed.
     */
    public void setInvTaxTwoTotal(double invTaxTwoTotal) {
        this.invTaxTwoTotal = AppUtils.formatAmount(invTaxTwoTotal);
    }

    public String getInvDeductedTax() {
        return invDeductedTax;
    }

    /**
     * invDeductedTax and invDeductedTaxTotal have only String setters. A caller holding a double
     * must format it itself, unlike the tax one and tax two totals.
     */
    public void setInvDeductedTax(String invDeductedTax) {
        this.invDeductedTax = invDeductedTax;
    }

    public String getInvDeductedTaxTotal() {
        return invDeductedTaxTotal;
    }

    public void setInvDeductedTaxTotal(String invDeductedTaxTotal) {
        this.invDeductedTaxTotal = invDeductedTaxTotal;
    }

    public String getInvPerItemTaxTotal() {
        return invPerItemTaxTotal;
    }

    /**
     * The per-item tax total is likewise text-only; nothing here links it to invPerItemInclusive
     * or showItemTax.
     */
    public void setInvPerItemTaxTotal(String invPerItemTaxTotal) {
        this.invPerItemTaxTotal = invPerItemTaxTotal;
    }
}
