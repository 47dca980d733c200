// Stand-in for the phone maker's UI library (com.htc.widget), which no registry serves.
package com.htc.widget;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose move follows the EasingFunction given to startScroll; without one it follows
 * an ordinary ease.
 */
public class HtcScroller extends Scroller {
    private final Easing mEasing;

    public HtcScroller(Context context) {
        this(context, new Easing());
    }

    private HtcScroller(Context context, Easing easing) {
        super(context, easing);
        mEasing = easing;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mEasing.mFunction = null;
        super.startScroll(startX, startY, dx, dy, duration);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration, EasingFunction easing) {
        super.startScroll(startX, startY, dx, dy, duration);
        mEasing.mFunction = easing;
    }

    private static class Easing implements Interpolator {
        private final Interpolator mEase = new AccelerateDecelerateInterpolator();
        EasingFunction mFunction;

        @Override
        public float getInterpolation(float t) {
            return mFunction == null ? mEase.getInterpolation(t) : mFunction.currentResult(0, t, 0, 1, 1);
        }
    }
}
