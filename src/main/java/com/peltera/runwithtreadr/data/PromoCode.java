package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * A promo code given to the user, kept in User.promoCodeList. expiry is in milliseconds. Only
 * codes not yet used are shown and announced.
 */
public class PromoCode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String  title;
    private String  description;
    private long    expiry;
    private String  code;
    private boolean used;

    public PromoCode() {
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

    public long getExpiry() {
        return expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
