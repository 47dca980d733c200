/*
 * An easing curve that maps elapsed time t over duration d onto a quintic polynomial. At t = 0 it
 * returns b, and at t = d the coefficients sum to 1, so it returns b + c.
 */
package com.htc.AddProgramWidget;

import com.htc.widget.EasingFunction;

public class EaseInBack implements EasingFunction {
    public float currentResult(float v0, float t, float b, float c, float d) {
        float f = t / d;
        float ts = f * f;
        float tc = ts * f;
        return b + c * (-3f * tc * ts + 11.5f * ts * ts + -17f * tc + 11f * ts + -1.5f * f);
    }
}
