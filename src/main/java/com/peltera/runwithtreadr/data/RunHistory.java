/*
 * Holds the recorded figures for one session of a run: which run by id, when, how long, stride,
 * distance, calories, steps, heart-rate samples and per-segment status values. It is a
 * serializable holder with no logic beyond null-safe list getters. The full constructor stores the
 * given lists as they are.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RunHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String            runId;
    /**
     * Starts at 0 when the default constructor is used; setDate stores whatever value it gets,
     * with no unit check here.
     */
    private long              date              = 0;
    private boolean           newRun;
    private int               timeInSeconds;
    private int               workoutStride;
    private float             distance;
    private float             caloriesBurned;
    private int               steps;
    private List<HeartRate>   heartRateList;
    private List<Integer>     segmentStatusList;

    public RunHistory () {
    }

    /**
     * Lists are kept by reference, so later changes by the caller show through this object. Null
     * lists are allowed and become empty on the first get.
     */
    public RunHistory (String runId, long date, boolean newRun, int timeInSeconds, int workoutStride, float distance, float caloriesBurned, int steps, List<HeartRate> heartRateList, List<Integer> segmentStatusList) {
        this.runId = runId;
        this.date = date;
        this.newRun = newRun;
        this.timeInSeconds = timeInSeconds;
        this.workoutStride = workoutStride;
        this.distance = distance;
        this.caloriesBurned = caloriesBurned;
        this.steps = steps;
        this.heartRateList = heartRateList;
        this.segmentStatusList = segmentStatusList;
    }

    public String getRunId () {
        return runId;
    }

    public void setRunId (String runId) {
        this.runId = runId;
    }

    public long getDate () {
        return date;
    }

    /**
     * The parameter is named timestamp but is stored into date unchanged.
     */
    public void setDate (long timestamp) {
        this.date = timestamp;
    }

    public boolean isNewRun () {
        return newRun;
    }

    public void setNewRun (boolean newRun) {
        this.newRun = newRun;
    }

    public int getTimeInSeconds () {
        return timeInSeconds;
    }

    public void setTimeInSeconds (int timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }

    public int getWorkoutStride () {
        return workoutStride;
    }

    public void setWorkoutStride (int workoutStride) {
        this.workoutStride = workoutStride;
    }

    public float getDistance () {
        return distance;
    }

    public void setDistance (float distance) {
        this.distance = distance;
    }

    public float getCaloriesBurned () {
        return caloriesBurned;
    }

    public void setCaloriesBurned (float caloriesBurned) {
        this.caloriesBurned = caloriesBurned;
    }

    public int getSteps () {
        return steps;
    }

    public void setSteps (int steps) {
        this.steps = steps;
    }

    /**
     * Returns the stored list, creating and keeping an empty one when it is null, so callers can
     * append samples directly.
     */
    public List<HeartRate> getHeartRateList () {
        if (heartRateList == null) {
            heartRateList = new ArrayList<HeartRate>();
        }
        return heartRateList;
    }

    public void setHeartRateList (List<HeartRate> heartRateList) {
        this.heartRateList = heartRateList;
    }

    /**
     * Uses the same lazy creation as the heart-rate list; the Integer entries are kept as given,
     * with no range check.
     */
    public List<Integer> getSegmentStatusList () {
        if (segmentStatusList == null) {
            segmentStatusList = new ArrayList<Integer>();
        }
        return segmentStatusList;
    }

    public void setSegmentStatusList (List<Integer> segmentStatusList) {
        this.segmentStatusList = segmentStatusList;
    }
}
