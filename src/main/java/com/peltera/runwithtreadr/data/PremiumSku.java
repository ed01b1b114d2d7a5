package com.peltera.runwithtreadr.data;

import com.android.billingclient.api.SkuDetails;

import java.io.Serializable;

/**
 * A subscription or voice product offered for sale, kept in Sale.premiumSkuList. price is the
 * formatted price text. skuDetails is transient because SkuDetails is not Serializable and a Sale
 * travels in Bundles; it is null after a copy.
 */
public class PremiumSku implements Serializable {
    private static final long serialVersionUID = 1L;

    private String               title;
    private String               description;
    private String               price;
    private String               sku;
    private transient SkuDetails skuDetails;

    public PremiumSku() {
    }

    public PremiumSku(String title, String description, String price, String sku, SkuDetails skuDetails) {
        this.title = title;
        this.description = description;
        this.price = price;
        this.sku = sku;
        this.skuDetails = skuDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
