/*
 * A serializable wrapper around a list of Run objects. The getter returns the stored list itself,
 * so changes made through it show in the card. The list is null until it is set.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every element of the stored list must itself be serializable for the whole card to serialize.
 */
public class DefaultRunsCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Run> runArrayList;

    public DefaultRunsCard() {
    }

    public DefaultRunsCard(ArrayList<Run> runArrayList) {
        this.runArrayList = runArrayList;
    }

    public ArrayList<Run> getRunArrayList() {
        return runArrayList;
    }

    public void setRunArrayList(ArrayList<Run> runArrayList) {
        this.runArrayList = runArrayList;
    }
}
