package anim.keyframe.animation;

import android.graphics.PointF;

import java.util.List;

import anim.engine.core.value.Keyframe;

/**
 * A keyframe animation whose value has the type of its keyframes' values.
 */
public abstract class BaseKeyframeAnimation<T> extends PairKeyframeAnimation<T, T> {

    /**
     * Replaces the computed value of an animation: it gets the keyframe's control points and ends,
     * the eased and linear keyframe progress and the overall progress, and returns the value.
     */
    public interface ValueCallback<T> {
        T getValue(PointF interpolationCp1, PointF interpolationCp2, T startValue, T endValue,
                   float keyframeProgress, float linearKeyframeProgress, float overallProgress);
    }

    /**
     * When set, the interpolators return its value instead of their own.
     */
    protected ValueCallback<T> valueCallback;

    public BaseKeyframeAnimation(List<Keyframe<T>> keyframes) {
        super(keyframes);
    }

    public void setValueCallback(ValueCallback<T> valueCallback) {
        this.valueCallback = valueCallback;
    }
}
