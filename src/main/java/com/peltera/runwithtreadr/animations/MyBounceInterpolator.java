/*
 * An Interpolator that picks one of four parabola segments by the range of the scaled time and
 * returns that segment's value.
 */
package com.peltera.runwithtreadr.animations;

import android.view.animation.Interpolator;

/*
Piecewise bounce curve built from scaled parabolas, each segment
offset so the bounces settle towards 1.
 */
class MyBounceInterpolator implements Interpolator
{
    private static final String TAG = "MyBounceInterpolator";

    public MyBounceInterpolator()
    {
    }

    public float getInterpolation(float t)
    {
        // Time is scaled first, so an input of 1 becomes 1.1226 and falls in the last segment.
        // There bounce(0.0791) adds about 0.05 to 0.95, giving about 1.0.
        t *= 1.1226f;
        if (t < 0.3535f)
        {
            return bounce(t);
        }
        else if (t < 0.7408f)
        {
            return bounce(t - 0.54719f) + 0.7f;
        }
        else if (t < 0.9644f)
        {
            return bounce(t - 0.8526f) + 0.9f;
        }
        else
        {
            return bounce(t - 1.0435f) + 0.95f;
        }
    }

    private static float bounce(float t)
    {
        // Returns 8t², so an input of 0 maps to 0 and the curve starts at rest.
        return t * t * 8.0f;
    }
}
