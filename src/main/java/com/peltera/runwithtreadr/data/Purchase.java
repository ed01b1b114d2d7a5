/*
 * Holds one Play Billing purchase as plain fields, so it can sit in User.purchasesList, go through
 * Java serialization and be mapped to and from Firestore. Firestore's toObject rebuilds it through
 * the public no-argument constructor and the get/set pairs, and each property name (sku, orderId,
 * autoRenewing and so on) is a stored key. The ten-argument constructor fills every field at once.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * A copy of a Play Billing purchase that can be kept in User.purchasesList, in Firestore and in
 * Bundles, which the billing Purchase cannot. The values are taken from that purchase as given.
 */
public class Purchase implements Serializable {
    /**
     * Kept fixed so that copies written by Java serialization still read back after the class
     * changes; changing it makes older serialized copies fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String  sku;
    private String  orderId;
    private long    purchaseTime;
    private String  packageName;
    private String  originalJson;
    private String  purchaseToken;
    private String  signature;
    private String  developerPayload;
    private boolean autoRenewing;
    /**
     * When the purchase stopped being in force; 0 while it still is, which is how every purchase
     * is saved.
     */
    private long    endTime;

    /**
     * Firestore needs this constructor: it creates the object empty and then calls the setter for
     * each key it finds, so keys missing from the document leave fields at null, 0 or false.
     */
    public Purchase() {
    }

    /**
     * The arguments are positional and six of them are Strings, so swapping two, such as
     * purchaseToken and signature, still compiles and stores each value in the wrong field.
     */
    public Purchase(String sku, String orderId, long purchaseTime, String packageName, String originalJson, String purchaseToken, String signature, String developerPayload, boolean autoRenewing, long endTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.packageName = packageName;
        this.originalJson = originalJson;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.developerPayload = developerPayload;
        this.autoRenewing = autoRenewing;
        this.endTime = endTime;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    /**
     * Firestore maps this is-getter to the key autoRenewing, not isAutoRenewing.
     */
    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
