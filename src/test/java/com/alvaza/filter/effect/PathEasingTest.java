package com.alvaza.filter.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Cubic Bezier easing from (0,0) to (1,1): the platform's PathInterpolator, and the sampled
 * PathEasing that older devices get instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathEasingTest {

    @Test
    public void sampledCurveFollowsThePlatformCurve() {
        Interpolator platform = InterpolatorFactory.create(0.42f, 0f, 0.58f, 1f);
        assertTrue(platform instanceof PathInterpolator);
        PathEasing sampled = new PathEasing(0.42f, 0f, 0.58f, 1f);
        for (float t = 0.05f; t < 1; t += 0.05f) {
            assertEquals(platform.getInterpolation(t), sampled.getInterpolation(t), 0.005f);
        }
        // ease-in-out: slow start, symmetric middle
        assertEquals(0.5f, sampled.getInterpolation(0.5f), 0.005f);
        assertEquals(0.0816f, sampled.getInterpolation(0.2f), 0.005f);
        // outside 0..1 the ends hold
        assertEquals(0f, sampled.getInterpolation(-1), 0);
        assertEquals(1f, sampled.getInterpolation(2), 0);
        // a straight line is the identity
        assertEquals(0.3f, new PathEasing(0.25f, 0.25f, 0.75f, 0.75f).getInterpolation(0.3f), 0.005f);
    }
}
