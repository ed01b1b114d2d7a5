/*
 * Pairs a User with a typed list of Run objects. Unlike the Object lists in the other cards, this
 * one only accepts Run, so no casts are needed on read.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MyRunsCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private User user;
    /**
     * The list is stored and returned by reference and is null after the no-argument constructor.
     */
    private ArrayList<Run> myRunsArrayList;

    public MyRunsCard() {
    }

    public MyRunsCard(User user, ArrayList<Run> myRunsArrayList) {
        this.user = user;
        this.myRunsArrayList = myRunsArrayList;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<Run> getMyRunsArrayList() {
        return myRunsArrayList;
    }

    public void setMyRunsArrayList(ArrayList<Run> myRunsArrayList) {
        this.myRunsArrayList = myRunsArrayList;
    }
}
