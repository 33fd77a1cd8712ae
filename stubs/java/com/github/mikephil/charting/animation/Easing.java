// Stand-in for com.github.mikephil.charting (MPAndroidChart 3.0 API, not served here): the easing
// curves the chart animations take.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public enum EasingOption implements TimeInterpolator {
        Linear, EaseInCubic, EaseInOutQuad;

        @Override
        public float getInterpolation(float t) {
            switch (this) {
                case EaseInCubic:
                    return t * t * t;
                case EaseInOutQuad:
                    return t < 0.5f ? 2 * t * t : 1 - 2 * (1 - t) * (1 - t);
                default:
                    return t;
            }
        }
    }
}
