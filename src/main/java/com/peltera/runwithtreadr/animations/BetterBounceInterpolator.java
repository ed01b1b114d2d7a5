package com.peltera.runwithtreadr.animations;

import android.view.animation.Interpolator;

/**
 * Falls from 0 to 1 like a dropped ball, then makes the given number of rebounds. Each rebound
 * is energy times as high as the one before it and lasts in proportion to the square root of its
 * height, as a bounce under gravity does. With energy 0 there are no rebounds, only the fall.
 * The value is exactly 1 at the end.
 */
public class BetterBounceInterpolator implements Interpolator {
    private final String TAG = "BetterBounceInterpolator";
    private final int bounces;
    private final double energy;
    // Share of the whole time taken by the first fall; a rebound of height h takes 2 * sqrt(h) times it
    private final double fallTime;

    public BetterBounceInterpolator(int bounces, double energy) {
        this.bounces = Math.max(bounces, 0);
        this.energy = energy;
        double totalTime = 1;
        for (int i = 1; i <= this.bounces; i++) {
            totalTime += 2 * Math.sqrt(Math.pow(energy, i));
        }
        fallTime = 1 / totalTime;
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f) {
            return 1f;
        }
        double time = input;
        if (time < fallTime) {
            double x = time / fallTime;
            return (float) (x * x);
        }
        time -= fallTime;
        for (int i = 1; i <= bounces; i++) {
            double height = Math.pow(energy, i);
            double halfTime = Math.sqrt(height) * fallTime;
            if (time < 2 * halfTime) {
                double x = (time - halfTime) / halfTime;
                return (float) (1 - height * (1 - x * x));
            }
            time -= 2 * halfTime;
        }
        return 1f;
    }
}
