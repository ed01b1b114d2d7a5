/*
 * Holds eighteen pace values, one for each pairing of three modes (walk, jog, run) with six phases
 * (warm up, nice and steady, pick it up, to the max, walk it out, cool down). It has getters,
 * setters and a static copy method. All values are floats with no range check, and the no-argument
 * constructor leaves them at 0.
 */
package com.peltera.runwithtreadr.data;

import java.io.Serializable;

public class Pace implements Serializable {

    /**
     * With this value fixed, renaming a field does not make deserialization fail; an older stream
     * simply leaves the renamed field at 0.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The first six fields are the walk set, in the phase order that the constructor and copyPace
     * both follow.
     */
    private float walk_warmUp;
    private float walk_niceAndSteady;
    private float walk_pickItUp;
    private float walk_toTheMax;
    private float walk_walkItOut;
    private float walk_coolDown;
    /**
     * The jog set, fields seven to twelve in constructor order.
     */
    private float jog_warmUp;
    private float jog_niceAndSteady;
    private float jog_pickItUp;
    private float jog_toTheMax;
    private float jog_walkItOut;
    private float jog_coolDown;
    /**
     * The run set, fields thirteen to eighteen in constructor order.
     */
    private float run_warmUp;
    private float run_niceAndSteady;
    private float run_pickItUp;
    private float run_toTheMax;
    private float run_walkItOut;
    private float run_coolDown;

    public Pace() {
    }

    /**
     * Arguments go in mode order walk, jog, run and, within each mode, phase order warmUp,
     * niceAndSteady, pickItUp, toTheMax, walkItOut, coolDown. Because every parameter is a float,
     * a swapped pair still compiles and silently stores values in the wrong fields.
     */
    public Pace(float walk_warmUp, float walk_niceAndSteady, float walk_pickItUp, float walk_toTheMax,
                float walk_walkItOut, float walk_coolDown, float jog_warmUp, float jog_niceAndSteady,
                float jog_pickItUp, float jog_toTheMax, float jog_walkItOut, float jog_coolDown,
                float run_warmUp, float run_niceAndSteady, float run_pickItUp, float run_toTheMax,
                float run_walkItOut, float run_coolDown) {
        this.walk_warmUp = walk_warmUp;
        this.walk_niceAndSteady = walk_niceAndSteady;
        this.walk_pickItUp = walk_pickItUp;
        this.walk_toTheMax = walk_toTheMax;
        this.walk_walkItOut = walk_walkItOut;
        this.walk_coolDown = walk_coolDown;
        this.jog_warmUp = jog_warmUp;
        this.jog_niceAndSteady = jog_niceAndSteady;
        this.jog_pickItUp = jog_pickItUp;
        this.jog_toTheMax = jog_toTheMax;
        this.jog_walkItOut = jog_walkItOut;
        this.jog_coolDown = jog_coolDown;
        this.run_warmUp = run_warmUp;
        this.run_niceAndSteady = run_niceAndSteady;
        this.run_pickItUp = run_pickItUp;
        this.run_toTheMax = run_toTheMax;
        this.run_walkItOut = run_walkItOut;
        this.run_coolDown = run_coolDown;
    }

    public float getWalk_warmUp() {
        return walk_warmUp;
    }

    public void setWalk_warmUp(float walk_warmUp) {
        this.walk_warmUp = walk_warmUp;
    }

    public float getWalk_niceAndSteady() {
        return walk_niceAndSteady;
    }

    public void setWalk_niceAndSteady(float walk_niceAndSteady) {
        this.walk_niceAndSteady = walk_niceAndSteady;
    }

    public float getWalk_pickItUp() {
        return walk_pickItUp;
    }

    public void setWalk_pickItUp(float walk_pickItUp) {
        this.walk_pickItUp = walk_pickItUp;
    }

    public float getWalk_toTheMax() {
        return walk_toTheMax;
    }

    public void setWalk_toTheMax(float walk_toTheMax) {
        this.walk_toTheMax = walk_toTheMax;
    }

    public float getWalk_walkItOut() {
        return walk_walkItOut;
    }

    public void setWalk_walkItOut(float walk_walkItOut) {
        this.walk_walkItOut = walk_walkItOut;
    }

    public float getWalk_coolDown() {
        return walk_coolDown;
    }

    public void setWalk_coolDown(float walk_coolDown) {
        this.walk_coolDown = walk_coolDown;
    }

    public float getJog_warmUp() {
        return jog_warmUp;
    }

    public void setJog_warmUp(float jog_warmUp) {
        this.jog_warmUp = jog_warmUp;
    }

    public float getJog_niceAndSteady() {
        return jog_niceAndSteady;
    }

    public void setJog_niceAndSteady(float jog_niceAndSteady) {
        this.jog_niceAndSteady = jog_niceAndSteady;
    }

    public float getJog_pickItUp() {
        return jog_pickItUp;
    }

    public void setJog_pickItUp(float jog_pickItUp) {
        this.jog_pickItUp = jog_pickItUp;
    }

    public float getJog_toTheMax() {
        return jog_toTheMax;
    }

    public void setJog_toTheMax(float jog_toTheMax) {
        this.jog_toTheMax = jog_toTheMax;
    }

    public float getJog_walkItOut() {
        return jog_walkItOut;
    }

    public void setJog_walkItOut(float jog_walkItOut) {
        this.jog_walkItOut = jog_walkItOut;
    }

    public float getJog_coolDown() {
        return jog_coolDown;
    }

    public void setJog_coolDown(float jog_coolDown) {
        this.jog_coolDown = jog_coolDown;
    }

    public float getRun_warmUp() {
        return run_warmUp;
    }

    public void setRun_warmUp(float run_warmUp) {
        this.run_warmUp = run_warmUp;
    }

    public float getRun_niceAndSteady() {
        return run_niceAndSteady;
    }

    public void setRun_niceAndSteady(float run_niceAndSteady) {
        this.run_niceAndSteady = run_niceAndSteady;
    }

    public float getRun_pickItUp() {
        return run_pickItUp;
    }

    public void setRun_pickItUp(float run_pickItUp) {
        this.run_pickItUp = run_pickItUp;
    }

    public float getRun_toTheMax() {
        return run_toTheMax;
    }

    public void setRun_toTheMax(float run_toTheMax) {
        this.run_toTheMax = run_toTheMax;
    }

    public float getRun_walkItOut() {
        return run_walkItOut;
    }

    public void setRun_walkItOut(float run_walkItOut) {
        this.run_walkItOut = run_walkItOut;
    }

    public float getRun_coolDown() {
        return run_coolDown;
    }

    public void setRun_coolDown(float run_coolDown) {
        this.run_coolDown = run_coolDown;
    }

    /**
     * Builds a separate Pace by passing each getter into the constructor in the same order.
     * Because every field is a primitive float, later setters on either object do not affect the
     * other. A null topPace throws NullPointerException at the first getter. Any field added to
     * Pace must also be added to the constructor and here, or copies will carry its default 0.
     */
    public static Pace copyPace(Pace topPace) {
        // Example: a topPace whose jog_pickItUp is 6.5 yields a copy whose getJog_pickItUp() is
        // 6.5, because it is the ninth argument in both places.
        Pace copyPace = new Pace(topPace.getWalk_warmUp(), topPace.getWalk_niceAndSteady(),
                topPace.getWalk_pickItUp(), topPace.getWalk_toTheMax(), topPace.getWalk_walkItOut(),
                topPace.getWalk_coolDown(), topPace.getJog_warmUp(), topPace.getJog_niceAndSteady(),
                topPace.getJog_pickItUp(), topPace.getJog_toTheMax(), topPace.getJog_walkItOut(),
                topPace.getJog_coolDown(), topPace.getRun_warmUp(), topPace.getRun_niceAndSteady(),
                topPace.getRun_pickItUp(), topPace.getRun_toTheMax(), topPace.getRun_walkItOut(),
                topPace.getRun_coolDown());
        return copyPace;
    }

    /**
     * Exposes the private serialization constant, so it returns 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
