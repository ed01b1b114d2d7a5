/*
 * Keeps a running total of completed runs alongside a list of CompletedRun entries and a list of
 * PremiumUser entries. Both list getters create an empty list on first call when the field is
 * null.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tracking implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored separately from completedRunsList; nothing here keeps the total equal to the list
     * size, so each must be updated on its own.
     */
    private int totalRunsCompleted;
    private List<CompletedRun> completedRunsList;
    private List<PremiumUser> premiumUserList;


    public Tracking () {
    }

    /**
     * The lists are kept by reference as passed and may be null.
     */
    public Tracking(int totalRunsCompleted, List<CompletedRun> completedRunsList, List<PremiumUser> premiumUserList ) {
        this.totalRunsCompleted = totalRunsCompleted;
        this.completedRunsList = completedRunsList;
        this.premiumUserList = premiumUserList;
    }

    public int getTotalRunsCompleted() {
        return totalRunsCompleted;
    }

    public void setTotalRunsCompleted( int totalRunsCompleted ) {
        this.totalRunsCompleted = totalRunsCompleted;
    }

    public List<CompletedRun> getCompletedRunsList() {
        if (completedRunsList == null) {
            completedRunsList = new ArrayList<CompletedRun>();
        }
        return completedRunsList;
    }

    public void setCompletedRunsList( List<CompletedRun> completedRunsList ) {
        this.completedRunsList = completedRunsList;
    }

    public List<PremiumUser> getPremiumUserList() {
        if (premiumUserList == null) {
            premiumUserList = new ArrayList<PremiumUser>();
        }
        return premiumUserList;
    }

    public void setPremiumUserList( List<PremiumUser> premiumUserList ) {
        this.premiumUserList = premiumUserList;
    }
}
