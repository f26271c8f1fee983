/*
 * Approximates a cubic Bezier easing from (0,0) to (1,1) by sampling the curve into x and y
 * tables. getInterpolation then finds the answer by binary search over x and linear interpolation
 * between neighbouring samples.
 */
package com.alvaza.filter.effect;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

class PathEasing implements Interpolator {
    private final float[] xs, ys;

    PathEasing(float x1, float y1, float x2, float y2) {
        this(cubicPath(x1, y1, x2, y2));
    }

    PathEasing(Path path) {
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();
        // Takes one sample per 0.002 of arc length, plus one, spaced evenly along the path; for
        // example, a length of 1.5 gives 751 samples.
        int count = (int) (length / 0.002f) + 1;
        xs = new float[count]; // x
        ys = new float[count]; // y
        float[] vector = new float[2];
        for (int i = 0; i < count; ++i) {
            pm.getPosTan(i * length / (count - 1), vector, null);
            xs[i] = vector[0];
            ys[i] = vector[1];
        }
    }

    private static Path cubicPath(float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.cubicTo(x1, y1, x2, y2, 1, 1);
        return path;
    }

    @Override
    public float getInterpolation(float input) {
        // Clamp the input to [0, 1].
        if (input <= 0) {
            return 0;
        } else if (input >= 1) {
            return 1;
        }
        int start = 0;
        int end = xs.length - 1;
        int middle;
        // Run binary search
        while (end - start > 1) {
            middle = (start + end) / 2;
            if (input < xs[middle]) {
                end = middle;
            } else {
                start = middle;
            }
        }

        float startToEnd = xs[end] - xs[start];
        // Spatial is the ratio to split the line between start & end.
        float spatial = startToEnd == 0 ? 0 : (input - xs[start]) / startToEnd;
        // Spatial Value between start & end
        return ys[start] + spatial * (ys[end] - ys[start]);
    }
}
