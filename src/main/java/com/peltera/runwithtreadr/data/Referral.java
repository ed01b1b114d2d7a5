/*
 * Holds a referral's date, a user id, a referral email, a subscription date, SKU and purchase
 * token, and an issued flag. The full constructor sets all of them at once, or the setters set
 * them one by one. Every field is stored as given, with no checks.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class Referral implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The two dates are boxed Long, so they can be null, for example after the no-argument
     * constructor. Unboxing a null one into a long throws NullPointerException.
     */
    private Long referralDate;
    private String userId;
    private String referralEmail;
    private Long subscriptionDate;
    private String subscriptionSku;
    private String purchaseToken;
    /**
     * issued is false after the no-argument constructor and changes only through the full
     * constructor or setIssued.
     */
    private boolean issued;

    public Referral() {
    }

    /**
     * Arguments are stored without null checks and without checking the order of the two dates.
     */
    public Referral(Long referralDate, String userId, String referralEmail, Long subscriptionDate, String subscriptionSku, String purchaseToken, boolean issued) {
        this.referralDate = referralDate;
        this.userId = userId;
        this.referralEmail = referralEmail;
        this.subscriptionDate = subscriptionDate;
        this.subscriptionSku = subscriptionSku;
        this.purchaseToken = purchaseToken;
        this.issued = issued;
    }

    /**
     * Returns the boxed value. Use equals or unbox before comparing, because == on two Long
     * objects compares references.
     */
    public Long getReferralDate() {
        return referralDate;
    }

    public void setReferralDate(Long referralDate) {
        this.referralDate = referralDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getReferralEmail() {
        return referralEmail;
    }

    public void setReferralEmail(String referralEmail) {
        this.referralEmail = referralEmail;
    }

    /**
     * Like getReferralDate, this may return null, so unbox it only after a null check.
     */
    public Long getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(Long subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public String getSubscriptionSku() {
        return subscriptionSku;
    }

    public void setSubscriptionSku(String subscriptionSku) {
        this.subscriptionSku = subscriptionSku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public boolean isIssued() {
        return issued;
    }

    public void setIssued(boolean issued) {
        this.issued = issued;
    }
}
