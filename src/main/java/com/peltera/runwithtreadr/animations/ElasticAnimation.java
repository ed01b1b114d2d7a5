/*
 * An Interpolator whose curve is 1 - e^(-time/amplitude)·cos(frequency·time), a damped cosine that
 * swings around 1 in shrinking swings.
 */
package com.peltera.runwithtreadr.animations;

import android.view.animation.Interpolator;

public class ElasticAnimation implements Interpolator {

    private double mAmplitude = 1;
    private double mFrequency = 10;

    public ElasticAnimation (double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this returns 0. With amplitude 1 and frequency 10, time 1 gives about 1.31.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
