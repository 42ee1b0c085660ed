/*
 * Records one purchase's ids, token, auto-renew flag, notification type and email, together with
 * its start and expiry times in milliseconds. All numeric fields are primitives, so an unset time
 * or type reads as 0, not null.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * A Play purchase as the server verified it: order, subscription, token and its time span.
 */
public class TransactionsHistoryAndroidDao implements Serializable {
    private String objectId;
    private String orderId;
    private String subscriptionId;
    private String purchaseToken;
    /**
     * The active span is expiryTimeMillis minus startTimeMillis; for example, a start of 1000 and
     * an expiry of 4000 give 3000 ms. Nothing checks that expiry comes after start, so the
     * difference can be zero or negative.
     */
    private long startTimeMillis;
    private long expiryTimeMillis;
    /**
     * autoRenewing defaults to false when it is never set.
     */
    private boolean autoRenewing;
    /**
     * The notification type is stored as a bare int code, and this class gives the numbers no
     * meaning and does not check them.
     */
    private int notificationType;
    private String email;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
