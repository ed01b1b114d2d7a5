/*
 * Pairs a User with a list of last-run entries typed as Object, so any element type can be stored
 * and readers must cast. Both fields are null until they are set.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

public class LastRunCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    /**
     * The getter returns this same list instance, so changes made through it show in the card.
     */
    private ArrayList<Object> lastRunArrayList;

    public LastRunCard() {
    }

    public LastRunCard(User user, ArrayList<Object> lastRunArrayList) {
        this.user = user;
        this.lastRunArrayList = lastRunArrayList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Object> getLastRunArrayList() {
        return lastRunArrayList;
    }

    public void setLastRunArrayList(ArrayList<Object> lastRunArrayList) {
        this.lastRunArrayList = lastRunArrayList;
    }
}
