/*
 * Describes one entry in a list of plans: a type code, yearly and free flags, three prices kept as
 * text, and two positions used for list selection. It is a mutable serializable bean with no
 * logic, so any agreement between the flags and the prices is left to the code that fills it.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * A subscription plan as the plan lists show it.
 */
public class SubscriptionPlanDao implements Serializable {
    private int type;
    private boolean year;
    private boolean free;
    /**
     * Prices are stored as strings and never parsed here, so their format and currency marker are
     * whatever the setter received.
     */
    private String price;
    private String monthPrice;
    private String discountPrice;
    /**
     * Both positions default to 0, which cannot be told apart from a real first entry.
     */
    private int subscriptionPosition;
    private int selectedOfferIndex;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isYear() {
        return year;
    }

    public void setYear(boolean year) {
        this.year = year;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMonthPrice() {
        return monthPrice;
    }

    public void setMonthPrice(String monthPrice) {
        this.monthPrice = monthPrice;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getSubscriptionPosition() {
        return subscriptionPosition;
    }

    public void setSubscriptionPosition(int subscriptionPosition) {
        this.subscriptionPosition = subscriptionPosition;
    }

    public int getSelectedOfferIndex() {
        return selectedOfferIndex;
    }

    public void setSelectedOfferIndex(int selectedOfferIndex) {
        this.selectedOfferIndex = selectedOfferIndex;
    }
}
