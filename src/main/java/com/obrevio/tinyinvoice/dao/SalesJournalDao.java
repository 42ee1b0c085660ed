/*
 * Gathers the per-invoice values a sales journal line is worked out from, as plain fields with one
 * getter and setter each and no logic. Money held on the invoice (subtotal, discount, shipping,
 * credit, paid, withholding) arrives as text, while the tax totals are doubles and the on-or-off
 * choices are ints. Code that builds a journal line must therefore parse the text fields and
 * combine them with the doubles itself. The class keeps no rule between fields; for example, it
 * holds both a discount amount and a discount percent and does not pick one.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * The invoice columns (and the client company name) that the sales journal needs.
 */
public class SalesJournalDao implements Serializable {
    /**
     * invoiceID and invoiceNum are separate text fields, so a row can carry an id that differs
     * from the number shown.
     */
    private String invoiceID;
    private String invoiceNum;
    /**
     * createDate is a long and createDateStr its text form. The class does not derive one from the
     * other, so both must be set if both are read.
     */
    private long createDate;
    private String createDateStr;
    /**
     * Two company names are kept, one named for the invoice and one for the client. They are
     * independent fields, and either may be null.
     */
    private String invoiceClientCompanyName;
    private String clientCompanyName;
    private String subTotalNum;
    /**
     * A primitive int next to discount and discountPercent; it reads 0 until set and has no effect
     * on either field here.
     */
    private int isUseDiscountPercent;
    private String discount;
    private String discountPercent;
    private String shippingMoney;
    private String creditMoney;
    private String paidNum;
    /**
     * invTaxType, invUseSubTaxTwo, invUseWithHolding and invPerItemInclusive are primitive ints,
     * so an unset flag reads 0, not null.
     */
    private int invTaxType;
    /**
     * The tax totals are doubles defaulting to 0.0, unlike the text money fields, so they can be
     * summed without parsing.
     */
    private double invTaxOneTotal;
    /**
     * The inclusive markers for the first and second tax are text, not ints like
     * invPerItemInclusive, so a reader must compare their text rather than a number.
     */
    private String firstInvoiceTaxInclusive;
    private int invUseSubTaxTwo;
    private double invTaxTwoTotal;
    private String secondInvoiceTaxInclusive;
    private int invUseWithHolding;
    /**
     * withHoldingMoney is text, while invDeductedTaxTotal and invPerItemTaxTotal are doubles; the
     * class does not convert between them.
     */
    private String withHoldingMoney;
    private double invDeductedTaxTotal;
    private double invPerItemTaxTotal;
    private int invPerItemInclusive;

    public String getInvoiceID() {
        return invoiceID;
    }

    public void setInvoiceID(String invoiceID) {
        this.invoiceID = invoiceID;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getCreateDateStr() {
        return createDateStr;
    }

    public void setCreateDateStr(String createDateStr) {
        this.createDateStr = createDateStr;
    }

    public String getInvoiceClientCompanyName() {
        return invoiceClientCompanyName;
    }

    public void setInvoiceClientCompanyName(String invoiceClientCompanyName) {
        this.invoiceClientCompanyName = invoiceClientCompanyName;
    }

    public String getClientCompanyName() {
        return clientCompanyName;
    }

    public void setClientCompanyName(String clientCompanyName) {
        this.clientCompanyName = clientCompanyName;
    }

    public String getSubTotalNum() {
        return subTotalNum;
    }

    public void setSubTotalNum(String subTotalNum) {
        this.subTotalNum = subTotalNum;
    }

    public int getIsUseDiscountPercent() {
        return isUseDiscountPercent;
    }

    public void setIsUseDiscountPercent(int isUseDiscountPercent) {
        this.isUseDiscountPercent = isUseDiscountPercent;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getShippingMoney() {
        return shippingMoney;
    }

    public void setShippingMoney(String shippingMoney) {
        this.shippingMoney = shippingMoney;
    }

    public String getCreditMoney() {
        return creditMoney;
    }

    public void setCreditMoney(String creditMoney) {
        this.creditMoney = creditMoney;
    }

    public String getPaidNum() {
        return paidNum;
    }

    public void setPaidNum(String paidNum) {
        this.paidNum = paidNum;
    }

    public int getInvTaxType() {
        return invTaxType;
    }

    public void setInvTaxType(int invTaxType) {
        this.invTaxType = invTaxType;
    }

    public double getInvTaxOneTotal() {
        return invTaxOneTotal;
    }

    public void setInvTaxOneTotal(double invTaxOneTotal) {
        this.invTaxOneTotal = invTaxOneTotal;
    }

    public String getFirstInvoiceTaxInclusive() {
        return firstInvoiceTaxInclusive;
    }

    public void setFirstInvoiceTaxInclusive(String firstInvoiceTaxInclusive) {
        this.firstInvoiceTaxInclusive = firstInvoiceTaxInclusive;
    }

    public int getInvUseSubTaxTwo() {
        return invUseSubTaxTwo;
    }

    public void setInvUseSubTaxTwo(int invUseSubTaxTwo) {
        this.invUseSubTaxTwo = invUseSubTaxTwo;
    }

    public double getInvTaxTwoTotal() {
        return invTaxTwoTotal;
    }

    public void setInvTaxTwoTotal(double invTaxTwoTotal) {
        this.invTaxTwoTotal = invTaxTwoTotal;
    }

    public String getSecondInvoiceTaxInclusive() {
        return secondInvoiceTaxInclusive;
    }

    public void setSecondInvoiceTaxInclusive(String secondInvoiceTaxInclusive) {
        this.secondInvoiceTaxInclusive = secondInvoiceTaxInclusive;
    }

    public int getInvUseWithHolding() {
        return invUseWithHolding;
    }

    public void setInvUseWithHolding(int invUseWithHolding) {
        this.invUseWithHolding = invUseWithHolding;
    }

    public String getWithHoldingMoney() {
        return withHoldingMoney;
    }

    public void setWithHoldingMoney(String withHoldingMoney) {
        this.withHoldingMoney = withHoldingMoney;
    }

    public double getInvDeductedTaxTotal() {
        return invDeductedTaxTotal;
    }

    public void setInvDeductedTaxTotal(double invDeductedTaxTotal) {
        this.invDeductedTaxTotal = invDeductedTaxTotal;
    }

    public double getInvPerItemTaxTotal() {
        return invPerItemTaxTotal;
    }

    public void setInvPerItemTaxTotal(double invPerItemTaxTotal) {
        this.invPerItemTaxTotal = invPerItemTaxTotal;
    }

    public int getInvPerItemInclusive() {
        return invPerItemInclusive;
    }

    public void setInvPerItemInclusive(int invPerItemInclusive) {
        this.invPerItemInclusive = invPerItemInclusive;
    }
}
