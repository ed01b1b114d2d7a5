/*
 * A serializable holder of four integer badge values, for runs, distance, calories and steps. The
 * full constructor sets all four at once, the setters set them one by one, and the no-argument
 * constructor leaves them at 0.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class Badge implements Serializable {

    /**
     * Changing this value makes previously serialized Badge objects fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private int runsBadge;
    private int distanceBadge;
    private int caloriesBadge;
    private int stepsBadge;

    public Badge() {
    }

    /**
     * Values are stored as given, with no range checks, so negative counts are accepted.
     */
    public Badge(int runsBadge, int distanceBadge, int caloriesBadge, int stepsBadge) {
        this.runsBadge = runsBadge;
        this.distanceBadge = distanceBadge;
        this.caloriesBadge = caloriesBadge;
        this.stepsBadge = stepsBadge;
    }

    public int getRunsBadge() {
        return runsBadge;
    }

    public void setRunsBadge(int runsBadge) { this.runsBadge = runsBadge; }

    public int getDistanceBadge() {
        return distanceBadge;
    }

    public void setDistanceBadge(int distanceBadge) {
        this.distanceBadge = distanceBadge;
    }

    public int getCaloriesBadge() {
        return caloriesBadge;
    }

    public void setCaloriesBadge(int caloriesBadge) {
        this.caloriesBadge = caloriesBadge;
    }

    public int getStepsBadge() {
        return stepsBadge;
    }

    public void setStepsBadge(int stepsBadge) {
        this.stepsBadge = stepsBadge;
    }
}
