/*
 * Animates a view's height by writing a new height into its layout params on each frame and then
 * calling requestLayout so the parent lays it out again. expand and expandNoBounce grow the view
 * from 0 to a target height with a ValueAnimator. collapse shrinks the view with a view Animation
 * driven by a bounce interpolator. collapseNoBounce shrinks it with a ValueAnimator and hides it
 * at the end. Each method starts its animation and returns at once, and the height changes happen
 * on later frames.
 */
package com.peltera.runwithtreadr.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

public class AnimateViewBounce {

    private static final String TAG = "AnimateViewBounce";

    public static void expand(final View view, final int targetHeight) {
        // The view is made visible at height 1 before the animator starts, so it does not show at
        // its old height; the first update then sets the height to 0.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        // Animate the height
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated int into the layout params. Without requestLayout
                // the new height would not be applied until some other layout pass ran.
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        // Set its duration
        int duration;
        // The choice uses the view's last measured height, not targetHeight. A view last measured
        // at 2500 px gets 1100 ms, and one measured at 800 px gets 600 ms.
        if (view.getMeasuredHeight() > 2000)
            duration = 1100;
        else
            duration = 600;
        // OvershootInterpolator pushes the value past targetHeight before it settles back, so the
        // height briefly exceeds the target.
        valueAnimator.setInterpolator(new OvershootInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    public static void collapse(final View view, final int smallestHeight) {
        // Example frame: with smallestHeight 200 and interpolatedTime 0.25, the height becomes 200
        // - 50 = 150.
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height is set to 0.
                if (interpolatedTime == 1)
                    view.getLayoutParams().height = 0;
                else
                    view.getLayoutParams().height = smallestHeight - (int) (smallestHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The interpolatedTime passed to applyTransformation is the output of this interpolator,
        // not raw elapsed time.
        anim.setInterpolator(new BetterBounceInterpolator(2, 0.5));
        anim.setFillEnabled(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The duration is a fixed 700 ms whatever the height. startAnimation runs the Animation on
        // the view itself.
        anim.setDuration(700);
        view.startAnimation(anim);
    }

    public static void expandNoBounce(final View view, final int targetHeight, long duration) {
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);

        // Animate the height
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        // Set its duration
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * collapsed is the starting height. The animator runs from it down to 0 over collapseDuration
     * milliseconds.
     */
    public static void collapseNoBounce(final View view, int collapsed, long collapseDuration) {
        // The height is zeroed and the view shown before the animator starts, so the first update
        // jumps the height to collapsed.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        // Animate the height
        ValueAnimator valueAnimator = ValueAnimator.ofInt(collapsed, 0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        // Set a listener to collapse view when animation is complete
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding only at the end keeps the view in layout while it shrinks; GONE then
                // removes it from layout entirely.
                view.setVisibility(View.GONE);
            }
        });
        valueAnimator.setDuration(collapseDuration);
        valueAnimator.start();
    }
}
