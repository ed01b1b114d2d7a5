package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable wrapper for one list of shared runs.
 */
public class SharedRunsCard implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An array list containing the shared runs.
     */
    private ArrayList<Run> runArrayList;

    /**
     * Default constructor.
     */
    public SharedRunsCard () {
        // keep empty
    }

    /**
     * Receives an ArrayList containing runs to store and sets it to the field.
     */
    public SharedRunsCard (ArrayList<Run> runArrayList) {
        this.runArrayList = runArrayList;
    }

    /**
     * Returns the array list of shared runs.
     *
     * @return the run array list
     */
    public ArrayList<Run> getRunArrayList () {
        // Unlike most holders here, this does not create a list. It returns null after the default
        // constructor or after a null set.
        return runArrayList;
    }

    /**
     * Sets a new array list of shared runs.
     *
     * @param runArrayList a new shared runs array list
     */
    public void setRunArrayList (ArrayList<Run> runArrayList) {
        this.runArrayList = runArrayList;
    }
}
