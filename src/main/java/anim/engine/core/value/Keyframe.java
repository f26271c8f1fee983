package anim.engine.core.value;

import android.graphics.PointF;

/**
 * One keyframe of an animated value: the value runs from startValue at startFrame to endValue at
 * endFrame, eased by the cubic bezier with control points interpolationCp1 and interpolationCp2
 * (linear when either is null). Frames are in the time of the layer that owns the value.
 */
public class Keyframe<T> {
    public final T startValue;
    public final T endValue;
    public final PointF interpolationCp1;
    public final PointF interpolationCp2;
    public float startFrame;
    public float endFrame;

    public Keyframe(T startValue, T endValue, PointF interpolationCp1, PointF interpolationCp2,
                    float startFrame, float endFrame) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolationCp1 = interpolationCp1;
        this.interpolationCp2 = interpolationCp2;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public float getStartFloat() {
        return ((Number) startValue).floatValue();
    }

    public float getEndFloat() {
        return ((Number) endValue).floatValue();
    }

    public int getStartInt() {
        return ((Number) startValue).intValue();
    }

    public int getEndInt() {
        return ((Number) endValue).intValue();
    }

    @Override
    public String toString() {
        return "Keyframe{" + startValue + "->" + endValue + ", " + startFrame + ".." + endFrame + '}';
    }
}
