/*
 * Evaluates a back-out easing curve between two floats, using the standard overshoot constant.
 */
package com.sina.pas.ui.view;

import android.animation.TypeEvaluator;

/**
 * Eases a float to its end value, overshooting a little and settling back ("back-out" easing)
 * over the given duration.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private static final float OVERSHOOT = 1.70158f;

    private float mDuration;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // The duration cancels out below, because t ends up as fraction minus one. It matters only
        // when zero, which is its value until setDuration is called; every fraction then gives the
        // end value. For fraction 0.5, t is -0.5 and the result is start plus 1.0877 of the
        // change, past the end. Fraction 1 gives exactly the end.
        float t = fraction * mDuration;
        float d = mDuration;
        float change = endValue - startValue;
        if (d == 0) {
            return endValue;
        }
        t = t / d - 1;
        return change * (t * t * ((OVERSHOOT + 1) * t + OVERSHOOT) + 1) + startValue;
    }
}
