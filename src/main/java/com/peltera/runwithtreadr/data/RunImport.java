/*
 * Bundles a RunHistory with a title and five boolean choices saying which parts of it to bring in:
 * the run itself, distance, calories, steps and heart rate. The flags are only stored here; this
 * class contains no import logic of its own.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class RunImport implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This is null after the default constructor. Unlike the list holders, getRunHistory does not
     * create a value, so callers must check for null.
     */
    private RunHistory        runHistory;
    private String            runTitle;
    /**
     * All five flags default to false, so an instance from the default constructor selects nothing
     * until the flags are set.
     */
    private boolean           importRun;
    private boolean           importDistance;
    private boolean           importCalories;
    private boolean           importSteps;
    private boolean           importHeartRate;

    public RunImport () {
    }

    /**
     * Stores the history by reference, not as a copy.
     */
    public RunImport (RunHistory runHistory, String runTitle, boolean importRun, boolean importDistance, boolean importCalories, boolean importSteps, boolean importHeartRate) {
        this.runHistory = runHistory;
        this.runTitle = runTitle;
        this.importRun = importRun;
        this.importDistance = importDistance;
        this.importCalories = importCalories;
        this.importSteps = importSteps;
        this.importHeartRate = importHeartRate;
    }

    public RunHistory getRunHistory () {
        return runHistory;
    }

    public void setRunHistory (RunHistory runHistory) {
        this.runHistory = runHistory;
    }

    public String getRunTitle () {
        return runTitle;
    }

    public void setRunTitle (String runTitle) {
        this.runTitle = runTitle;
    }

    public boolean isImportRun () {
        return importRun;
    }

    public void setImportRun (boolean importRun) {
        this.importRun = importRun;
    }

    public boolean isImportDistance () {
        return importDistance;
    }

    public void setImportDistance (boolean importDistance) {
        this.importDistance = importDistance;
    }

    public boolean isImportCalories () {
        return importCalories;
    }

    public void setImportCalories (boolean importCalories) {
        this.importCalories = importCalories;
    }

    public boolean isImportSteps () {
        return importSteps;
    }

    public void setImportSteps (boolean importSteps) {
        this.importSteps = importSteps;
    }

    public boolean isImportHeartRate () {
        return importHeartRate;
    }

    public void setImportHeartRate (boolean importHeartRate) {
        this.importHeartRate = importHeartRate;
    }
}
