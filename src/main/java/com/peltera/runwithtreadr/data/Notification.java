package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.List;

/**
 * A message to notify, from collectionNotifications or built from news, sales and local
 * reminders. channel is 0 news, 1 promotions, 2 new runs, 3 reminders. usersList may be null: a
 * null or empty list matches everyone, so it is kept as given.
 */
public class Notification implements Serializable {
    private static final long serialVersionUID = 1L;

    private int          notificationId;
    private String       title;
    private String       description;
    private int          channel;
    private List<String> usersList;
    private boolean      active;

    public Notification() {
    }

    public Notification(int notificationId, String title, String description, int channel, List<String> usersList, boolean active) {
        this.notificationId = notificationId;
        this.title = title;
        this.description = description;
        this.channel = channel;
        this.usersList = usersList;
        this.active = active;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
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

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public List<String> getUsersList() {
        return usersList;
    }

    public void setUsersList(List<String> usersList) {
        this.usersList = usersList;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
