/*
 * Builds a cubic Bezier easing curve: the platform PathInterpolator from Lollipop on, and
 * otherwise PathEasing with the same control points.
 */
package com.alvaza.filter.effect;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

class InterpolatorFactory {

    public static Interpolator create(float x1, float y1, float x2, float y2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(x1, y1, x2, y2);
        }
        return new PathEasing(x1, y1, x2, y2);
    }
}
