/*
 * Carries the tax settings of one invoice as a mutable serializable bean. These are a position and
 * a tax type, two named taxes each with a value and an inclusive flag, a withholding tax, a
 * deducted tax, and switches for the second tax, withholding and per-item inclusive pricing.
 * Nothing here computes tax. Getters return exactly what was set, with no range checks, so
 * negative or very large values pass through.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * An invoice's tax settings, handed between the invoice and its tax screen.
 */
public class TaxDao implements Serializable {
    /**
     * The field and its accessors keep the spelling postion, and code that sets it by
     * bean-property name must use that same spelling.
     */
    private int postion;
    private int taxtype;
    private String taxOneAbbrb;
    /**
     * Tax values are primitive doubles, so an unset value reads as 0.0 and cannot be told apart
     * from a tax set to zero.
     */
    private double taxOnevalue;
    /**
     * The inclusive flags are strings while the other switches are booleans, so their encoding is
     * fixed by whatever writes them and not by this class; they are null until set.
     */
    private String onetaxinclusive;
    private String taxTwoAbbrb;
    private double taxTwovalue;
    private String twotaxinclusive;
    private String withholdingAbbrb;
    private double withholdingvalue;
    /**
     * These two booleans default to false, so a fresh object has the second tax and withholding
     * switched off even when their abbreviations and values are filled in.
     */
    private boolean invUseSubTaxTwo;
    private boolean invUseWithHolding;
    private String invDeductedAbbr;
    private double invDeductedTax;
    private boolean invPerItemInclusive;

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public int getTaxtype() {
        return taxtype;
    }

    public void setTaxtype(int taxtype) {
        this.taxtype = taxtype;
    }

    public String getTaxOneAbbrb() {
        return taxOneAbbrb;
    }

    public void setTaxOneAbbrb(String taxOneAbbrb) {
        this.taxOneAbbrb = taxOneAbbrb;
    }

    public double getTaxOnevalue() {
        return taxOnevalue;
    }

    public void setTaxOnevalue(double taxOnevalue) {
        this.taxOnevalue = taxOnevalue;
    }

    public String getOnetaxinclusive() {
        return onetaxinclusive;
    }

    public void setOnetaxinclusive(String onetaxinclusive) {
        this.onetaxinclusive = onetaxinclusive;
    }

    public String getTaxTwoAbbrb() {
        return taxTwoAbbrb;
    }

    public void setTaxTwoAbbrb(String taxTwoAbbrb) {
        this.taxTwoAbbrb = taxTwoAbbrb;
    }

    public double getTaxTwovalue() {
        return taxTwovalue;
    }

    public void setTaxTwovalue(double taxTwovalue) {
        this.taxTwovalue = taxTwovalue;
    }

    public String getTwotaxinclusive() {
        return twotaxinclusive;
    }

    public void setTwotaxinclusive(String twotaxinclusive) {
        this.twotaxinclusive = twotaxinclusive;
    }

    public String getWithholdingAbbrb() {
        return withholdingAbbrb;
    }

    public void setWithholdingAbbrb(String withholdingAbbrb) {
        this.withholdingAbbrb = withholdingAbbrb;
    }

    public double getWithholdingvalue() {
        return withholdingvalue;
    }

    public void setWithholdingvalue(double withholdingvalue) {
        this.withholdingvalue = withholdingvalue;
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

    public double getInvDeductedTax() {
        return invDeductedTax;
    }

    public void setInvDeductedTax(double invDeductedTax) {
        this.invDeductedTax = invDeductedTax;
    }

    public boolean isInvPerItemInclusive() {
        return invPerItemInclusive;
    }

    public void setInvPerItemInclusive(boolean invPerItemInclusive) {
        this.invPerItemInclusive = invPerItemInclusive;
    }
}
