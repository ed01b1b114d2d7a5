/*
 * Describes a sale offer: a title and text, start and expiry given as plain strings, a minimum run
 * quantity, targeting flags, lists of SKU ids, premium SKU objects and user ids, plus notification
 * and priority settings. The class only stores these values; it does not parse the dates or check
 * ranges. Its three list getters create and keep an empty list when the field is null, and they do
 * so through the setter.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Sale implements Serializable {

    private static final long serialVersionUID = 1L;

    private String            title;
    private String            description;
    /**
     * Kept as text; nothing here parses or compares the dates, so their format depends on whoever
     * writes them.
     */
    private String            startDate;
    private String            expiryDate;
    /**
     * Stored without bounds; the default is 0.
     */
    private int               runQtyMin;
    private boolean           freeUsersOnly;
    private List<String>      skuList;
    private List<PremiumSku>  premiumSkuList;
    private List<String>      usersList;
    private boolean           notification;
    /**
     * A plain integer id that this class only stores.
     */
    private int               notificationId;
    private boolean           active;
    /**
     * Any int is accepted; no ordering between sales is applied here.
     */
    private int               priority;

    public Sale () {
    }

    /**
     * This constructor takes no premium SKU list, so premiumSkuList stays null until
     * getPremiumSkuList creates an empty one or setPremiumSkuList is called.
     */
    public Sale (String title, String description, String startDate, String expiryDate, int runQtyMin, boolean freeUsersOnly, List<String> skuList, List<String> usersList, boolean notification, int notificationId, boolean active, int priority) {
        this.title = title;
        this.description = description;
        this.startDate = startDate;
        this.expiryDate = expiryDate;
        this.runQtyMin = runQtyMin;
        this.freeUsersOnly = freeUsersOnly;
        // Both lists are stored by reference; if either is null, its getter replaces it with an
        // empty list on first use.
        this.skuList = skuList;
        this.usersList = usersList;
        this.notification = notification;
        this.notificationId = notificationId;
        this.active = active;
        this.priority = priority;
    }

    public String getTitle () {
        return title;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public String getDescription () {
        return description;
    }

    public void setDescription (String description) {
        this.description = description;
    }

    public String getStartDate () {
        return startDate;
    }

    public void setStartDate (String startDate) {
        this.startDate = startDate;
    }

    public String getExpiryDate () {
        return expiryDate;
    }

    public void setExpiryDate (String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getRunQtyMin () {
        return runQtyMin;
    }

    public void setRunQtyMin (int runQtyMin) {
        this.runQtyMin = runQtyMin;
    }

    public boolean isFreeUsersOnly () {
        return freeUsersOnly;
    }

    public void setFreeUsersOnly (boolean freeUsersOnly) {
        this.freeUsersOnly = freeUsersOnly;
    }

    /**
     * Routes the empty list through setSkuList, so the returned list is the stored one and
     * additions to it persist.
     */
    public List<String> getSkuList () {
        if (skuList == null) {
            setSkuList(new ArrayList<String>());
        }
        return skuList;
    }

    public void setSkuList (List<String> skuList) {
        this.skuList = skuList;
    }

    public List<PremiumSku> getPremiumSkuList () {
        if (premiumSkuList == null) {
            setPremiumSkuList(new ArrayList<PremiumSku>());
        }
        return premiumSkuList;
    }

    public void setPremiumSkuList (List<PremiumSku> premiumSkuList) {
        this.premiumSkuList = premiumSkuList;
    }

    public List<String> getUsersList () {
        if (usersList == null) {
            setUsersList((new ArrayList<String>()));
        }
        return usersList;
    }

    public void setUsersList (List<String> usersList) {
        this.usersList = usersList;
    }

    public boolean isNotification () {
        return notification;
    }

    public void setNotification (boolean notification) {
        this.notification = notification;
    }

    public int getNotificationId () {
        return notificationId;
    }

    public void setNotificationId (int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isActive () {
        return active;
    }

    public void setActive (boolean active) {
        this.active = active;
    }

    public int getPriority () {
        return priority;
    }

    public void setPriority (int priority) {
        this.priority = priority;
    }
}
