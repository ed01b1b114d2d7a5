/*
 * Holds a heart-rate value together with a run time and a pace. All three are stored as given,
 * with no checks, and all are zero after the no-argument constructor.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class HeartRate implements Serializable {

    private static final long serialVersionUID = 1L;

    private int heartRate;
    /**
     * runTime is a long while the other two fields are int, so it can hold values beyond the int
     * range.
     */
    private long runTime;
    private int pace;

    public HeartRate() {
    }

    public HeartRate(int heartRate, long runTime, int pace) {
        this.heartRate = heartRate;
        this.runTime = runTime;
        this.pace = pace;
    }

    public int getHeartRate() { return heartRate; }

    public void setHeartRate(int heartRate) { this.heartRate = heartRate; }

    public long getRunTime() { return runTime; }

    public void setRunTime(long runTime) { this.runTime = runTime; }

    public int getPace() { return pace; }

    public void setPace(int pace) { this.pace = pace; }
}
