package com.peltera.runwithtreadr.data;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

/**
 * A donation product of the donate screen. price is the formatted price text. skuDetails is
 * transient because SkuDetails is not Serializable.
 */
public class Donation implements Serializable {
    private static final long serialVersionUID = 1L;

    private String               title;
    private String               sku;
    private String               price;
    private transient SkuDetails skuDetails;

    public Donation(String title, String sku, String price, SkuDetails skuDetails) {
        this.title = title;
        this.sku = sku;
        this.price = price;
        this.skuDetails = skuDetails;
    }

    public String getPrice() {
        return price;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
