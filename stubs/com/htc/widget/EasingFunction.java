// Stand-in for the phone maker's UI library (com.htc.widget), which no registry serves.
package com.htc.widget;

/**
 * An easing curve: the value at time t of a move that starts at b and changes by c over the
 * duration d.
 */
public interface EasingFunction {
    float currentResult(float v0, float t, float b, float c, float d);
}
