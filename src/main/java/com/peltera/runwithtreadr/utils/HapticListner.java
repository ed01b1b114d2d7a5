package com.peltera.runwithtreadr.utils;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that gives a key-tap vibration when a view is pressed. It returns false, so the
 * view's own click, check, focus or toggle handling still runs.
 */
public class HapticListner implements View.OnTouchListener {
    private final String TAG = "HapticListner";

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        return false;
    }
}
