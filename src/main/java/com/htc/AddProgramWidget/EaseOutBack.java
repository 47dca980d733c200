/*
 * An easing curve built from a quintic polynomial in t / d. At t = 0 it gives b, and at t = d the
 * coefficients 0.5 − 2 + 5 − 7 + 4.5 sum to 1, giving b + c.
 */
package com.htc.AddProgramWidget;

import com.htc.widget.EasingFunction;

public class EaseOutBack implements EasingFunction {
    public float currentResult(float v0, float t, float b, float c, float d) {
        float f = t / d;
        float ts = f * f;
        float tc = ts * f;
        return b + c * (0.5f * tc * ts + -2f * ts * ts + 5f * tc + -7f * ts + 4.5f * f);
    }
}
