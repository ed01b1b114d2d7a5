/*
 * Describes one segment of a run by pace, time, incline and an integer status, plus a checked
 * flag; Run holds an ordered list of these.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class RunSegment implements Serializable {
    private static final long serialVersionUID = 1L;

    private int               status;
    private int               pace;
    private int               time;
    private int               incline;

    /**
     * Run.copy carries over only pace, time, incline and status, so copied segments have this flag
     * set to false.
     */
    private boolean           checked;

    /**
     * status is set to 0 explicitly here and in the three-argument constructor; checked stays
     * false in both.
     */
    public RunSegment () {
        status = 0;
    }

    public RunSegment (int pace, int time, int incline) {
        this.pace = pace;
        this.time = time;
        this.incline = incline;
        status = 0;
    }

    public RunSegment (int pace, int time, int incline, int status, boolean checked) {
        this.pace = pace;
        this.time = time;
        this.incline = incline;
        this.status = status;
        this.checked = checked;
    }

    /**
     * Leaves checked false; use the five-argument form to set it.
     */
    public RunSegment (int pace, int time, int incline, int status) {
        this.pace = pace;
        this.time = time;
        this.incline = incline;
        this.status = status;
    }

    public int getPace () {
        return pace;
    }

    public void setPace (int pace) {
        this.pace = pace;
    }

    public int getTime () {
        return time;
    }

    public void setTime (int time) {
        this.time = time;
    }

    public int getIncline () {
        return incline;
    }

    public void setIncline (int incline) {
        this.incline = incline;
    }

    public int getStatus () {
        return status;
    }

    public void setStatus (int status) {
        this.status = status;
    }

    public boolean isChecked () {
        return checked;
    }

    public void setChecked (boolean checked) {
        this.checked = checked;
    }
}
