/*
 * Pairs a User with a list of favourite run entries. The list is typed as Object, so any element
 * type is accepted and callers must cast on read. Both fields are null after the no-argument
 * constructor.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

public class FavRunsCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    /**
     * The getter hands back this same list instance, not a copy, so adding to it changes the card.
     */
    private ArrayList<Object> favRunsArrayList;

    public FavRunsCard() {
    }

    public FavRunsCard(User user, ArrayList<Object> favRunsArrayList) {
        this.user = user;
        this.favRunsArrayList = favRunsArrayList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Object> getFavRunsArrayList() {
        return favRunsArrayList;
    }

    public void setFavRunsArrayList(ArrayList<Object> favRunsArrayList) {
        this.favRunsArrayList = favRunsArrayList;
    }
}
