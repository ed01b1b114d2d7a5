package com.peltera.runwithtreadr.data;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

/**
 * A trainer voice from collectionVoices. purchased is local state: it is not stored, and the free
 * voice dialog also uses it as "selected". skuDetails is transient because Play Billing's
 * SkuDetails is not Serializable and voice lists travel in Bundles; it is null after a copy.
 */
public class Voice implements Serializable {
    private static final long serialVersionUID = 1L;

    private String               title;
    private String               sku;
    private String               url;
    private String               sampleUrl;
    private boolean              active;
    private boolean              purchased;
    private transient SkuDetails skuDetails;

    public Voice() {
    }

    public Voice(String title, String sku, String url, String sampleUrl, boolean active, boolean purchased, SkuDetails skuDetails) {
        this.title = title;
        this.sku = sku;
        this.url = url;
        this.sampleUrl = sampleUrl;
        this.active = active;
        this.purchased = purchased;
        this.skuDetails = skuDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public void setSampleUrl(String sampleUrl) {
        this.sampleUrl = sampleUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
