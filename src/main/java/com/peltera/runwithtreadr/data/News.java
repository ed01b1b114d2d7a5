package com.peltera.runwithtreadr.data;

import java.io.Serializable;

/**
 * A news item from collectionNews, shown as a feed card. The id is also used as the Android
 * notification id, so it shares one number space with the sale notification ids.
 */
public class News implements Serializable {
    private static final long serialVersionUID = 1L;

    private int     id;
    private String  title;
    private String  description;
    private String  photoUrl;
    private boolean showDetails;
    private String  details;
    /**
     * Read whenever showDetails is true, so it must then be set.
     */
    private String  detailsUrl;
    private boolean active;
    private boolean notify;
    private int     orderNumber;

    public News() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isShowDetails() {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
