/*
 * Checks, under Robolectric with native graphics, that the typed keyframe interpolators for
 * floats, ints, points, two-value shapes, paths and point lists give the hand-computed blend at a
 * frame, that Bezier handles reshape the fraction, and that a value callback takes over the
 * result. Each test builds interpolators from keyframes made by key, sets a progress in frames and
 * reads getValue or a typed getter. The last test joins two float interpolators into one point and
 * counts listener calls.
 */
package anim.keyframe.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import anim.engine.core.model.content.PathData;
import anim.engine.core.model.content.PointList;
import anim.engine.core.value.Keyframe;
import anim.engine.core.value.Vector2;

/**
 * Keyframed values: each interpolator picks the keyframe in force at the progress (a frame), eases
 * the fraction through it and blends its ends, or hands them to a value callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyframeInterpolatorTest {

    /**
     * No control points are given, so the tests below expect the linear fraction (frame - from) /
     * (to - from), with from and to in the same frame units that setProgress takes.
     */
    private static <T> Keyframe<T> key(T start, T end, float from, float to) {
        return new Keyframe<>(start, end, null, null, from, to);
    }

    @Test
    public void interpolatesEachKindOfValueAtItsFrame() {
        // At 5 the first keyframe applies: 0 + 0.5 * 10 = 5. At 15 the second applies: 10 + (15 -
        // 10) / 10 * 30 = 25. At 30, past the last frame, the value holds at the last end, 40.
        FloatKeyframeInterpolator floats = new FloatKeyframeInterpolator(Arrays.asList(
                key(0f, 10f, 0, 10), key(10f, 40f, 10, 20)));
        floats.setProgress(5);
        assertEquals(5f, floats.getCurrentFloatValue(), 1e-4f);
        floats.setProgress(15);
        assertEquals(25f, floats.getValue(), 1e-4f);
        floats.setProgress(30);
        assertEquals(40f, floats.getValue(), 1e-4f);

        // 5.5 of 10 frames is 0.55 of 100, so 55.
        IntKeyframeInterpolator ints = new IntKeyframeInterpolator(Collections.singletonList(key(0, 100, 0, 10)));
        ints.setProgress(5.5f);
        assertEquals(55, ints.getCurrentIntValue());

        PointFKeyframeInterpolator points = new PointFKeyframeInterpolator(Collections.singletonList(
                key(new PointF(10, 20), new PointF(30, 60), 0, 10)));
        points.setProgress(5);
        assertEquals(new PointF(20, 40), points.getValue());

        // Each axis blends on its own. Frame 1 of 4 is 0.25, so x = 100 + 0.25 * 100 = 125 and y =
        // 100 + 0.25 * (50 - 100) = 87.5.
        ShapeKeyframeInterpolator scale = new ShapeKeyframeInterpolator(Collections.singletonList(
                key(new Vector2(100, 100), new Vector2(200, 50), 0, 4)));
        scale.setProgress(1);
        assertEquals(125f, scale.getValue().getX(), 1e-4f);
        assertEquals(87.5f, scale.getValue().getY(), 1e-4f);

        // Halfway between squares of side 10 and 30, each vertex lands midway, giving a side-20
        // square from the origin.
        PathData small = square(10);
        PathData large = square(30);
        PathKeyframeInterpolator paths = new PathKeyframeInterpolator(Collections.singletonList(key(small, large, 0, 10)));
        paths.setProgress(5);
        Path path = paths.getValue();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(0, 0, 20, 20), bounds);

        // Coordinates blend pairwise: {0,0,10,10} and {10,20,30,40} halfway give {5,10,20,25}. The
        // int array, equal at both ends, is expected unchanged.
        PointListInterpolator lists = new PointListInterpolator(Collections.singletonList(key(
                new PointList(new float[]{0, 0, 10, 10}, new int[]{1, 1, 2, 2}),
                new PointList(new float[]{10, 20, 30, 40}, new int[]{1, 1, 2, 2}), 0, 10)));
        lists.setProgress(5);
        // read the result back by copying it into a list whose arrays this test holds
        float[] read = new float[4];
        int[] numbers = new int[4];
        new PointList(read, numbers).interpolate(lists.getValue(), lists.getValue(), 0);
        assertArrayEquals(new float[]{5, 10, 20, 25}, read, 1e-4f);
        assertArrayEquals(new int[]{1, 1, 2, 2}, numbers);
    }

    /** A closed square of side size at the origin, with straight edges (no tangents). */
    private static PathData square(float size) {
        return new PathData(new float[]{0, 0, size, 0, size, size, 0, size}, new float[8], new float[8], true);
    }

    @Test
    public void easingBendsTheFractionAndOnlyTheIntInterpolatorClampsAnOvershoot() {
        // ease-in: halfway through the frames is less than halfway through the values
        FloatKeyframeInterpolator easeIn = new FloatKeyframeInterpolator(Collections.singletonList(
                new Keyframe<>(0f, 10f, new PointF(0.42f, 0), new PointF(1, 1), 0, 10)));
        easeIn.setProgress(5);
        // Handles (0.42, 0) and (1, 1) map the fraction 0.5 to about 0.3154, so about 3.154 of the
        // 10 is expected.
        assertEquals(3.154f, easeIn.getValue(), 0.01f);

        // a curve that overshoots to 1.625 halfway
        List<Keyframe<Integer>> overshoot = Collections.singletonList(
                new Keyframe<>(0, 100, new PointF(0.5f, 2), new PointF(0.5f, 2), 0, 10));
        // With both handles at (0.5, 2), x = 0.5 is reached at curve parameter 0.5, where y = 0.75
        // + 0.75 + 0.125 = 1.625, so the blend is 162.5. The keyframe interpolator is expected to
        // clamp this to 100, and the value interpolator to give 162.
        IntKeyframeInterpolator clamped = new IntKeyframeInterpolator(overshoot);
        IntValueInterpolator free = new IntValueInterpolator(overshoot);
        clamped.setProgress(5);
        free.setProgress(5);
        assertEquals(100, clamped.getCurrentIntValue());
        assertEquals(162, free.getCurrentIntValue());
    }

    @Test
    public void aValueCallbackReplacesTheBlendAndGetsTheKeyframeAndProgress() {
        List<Object[]> calls = new ArrayList<>();
        // The second keyframe spans frames 10 to 30, so at 15 the keyframe fraction is 5 / 20 =
        // 0.25. With no easing the linear fraction is the same, and the overall argument is the
        // raw progress, 15.
        FloatKeyframeInterpolator floats = new FloatKeyframeInterpolator(Arrays.asList(
                key(0f, 10f, 0, 10), key(10f, 40f, 10, 30)));
        floats.setValueCallback((cp1, cp2, start, end, keyframeProgress, linear, overall) -> {
            calls.add(new Object[]{start, end, keyframeProgress, linear, overall});
            return -1f;
        });
        floats.setProgress(15);
        assertEquals(-1f, floats.getValue(), 0);
        assertArrayEquals(new Object[]{10f, 40f, 0.25f, 0.25f, 15f}, calls.get(0));

        IntKeyframeInterpolator ints = new IntKeyframeInterpolator(Collections.singletonList(key(0, 100, 0, 10)));
        // No progress is set, yet getCurrentIntValue still runs the callback and returns its end +
        // 1 = 101.
        ints.setValueCallback((cp1, cp2, start, end, keyframeProgress, linear, overall) -> end + 1);
        assertEquals(101, ints.getCurrentIntValue());

        PointF fixed = new PointF(7, 7);
        PointFKeyframeInterpolator points = new PointFKeyframeInterpolator(Collections.singletonList(
                key(new PointF(0, 0), new PointF(10, 10), 0, 10)));
        points.setValueCallback((cp1, cp2, start, end, keyframeProgress, linear, overall) -> fixed);
        points.setProgress(5);
        // assertSame shows the callback's object is returned as is, not copied into a new point.
        assertSame(fixed, points.getValue());

        ShapeKeyframeInterpolator scale = new ShapeKeyframeInterpolator(Collections.singletonList(
                key(new Vector2(100, 100), new Vector2(200, 200), 0, 10)));
        // At frame 5 of 10, keyframeProgress is 0.5, so the callback yields (100, 200 * 0.5) =
        // (100, 100) in place of the blend (150, 150).
        scale.setValueCallback((cp1, cp2, start, end, keyframeProgress, linear, overall) ->
                new Vector2(start.getX(), end.getY() * keyframeProgress));
        scale.setProgress(5);
        assertEquals(100f, scale.getValue().getX(), 0);
        assertEquals(100f, scale.getValue().getY(), 1e-4f);

        // a colour override, and a replaced outline
        float[] red = {1, 0, 0, 1};
        FloatArrayKeyframeInterpolator colour = new FloatArrayKeyframeInterpolator(Collections.singletonList(
                key(new float[]{0, 0, 0, 1}, new float[]{1, 1, 1, 1}, 0, 10)));
        colour.setValueCallback((cp1, cp2, start, end, keyframeProgress, linear, overall) -> red);
        colour.setProgress(5);
        assertSame(red, colour.getValue());
        PointList outline = new PointList(new float[0], new int[0]);
        PointListInterpolator outlines = new PointListInterpolator(Collections.singletonList(
                key(outline, outline, 0, 10)));
        outlines.setValueCallback((cp1, cp2, start, end, keyframeProgress, linear, overall) -> end);
        assertSame(outline, outlines.getValue());

        // without both ends there is nothing to hand on
        FloatKeyframeInterpolator open = new FloatKeyframeInterpolator(Collections.singletonList(key(1f, null, 0, 10)));
        assertThrows(IllegalStateException.class, open::getValue);
    }

    @Test
    public void aSplitPointTakesXAndYFromTwoAnimationsAndTellsItsListeners() {
        SplitPointInterpolator point = new SplitPointInterpolator(
                new FloatKeyframeInterpolator(Collections.singletonList(key(0f, 100f, 0, 10))),
                new FloatKeyframeInterpolator(Collections.singletonList(key(50f, 0f, 0, 10))));
        assertEquals(new PointF(0, 50), point.getValue());
        int[] told = new int[1];
        point.addUpdateListener(() -> told[0]++);
        // Frame 2 is the fraction 0.2, so x = 20 and y = 50 - 0.2 * 50 = 40. The single
        // setProgress call is expected to notify the listener once.
        point.setProgress(2);
        assertEquals(new PointF(20, 40), point.getValue());
        assertEquals(1, told[0]);
    }
}
