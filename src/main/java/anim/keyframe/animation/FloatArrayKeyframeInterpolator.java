/*
 * Interpolates keyframed float arrays. getValue rejects a keyframe with a missing end, then hands
 * off to the value callback when one is set, and otherwise blends the arrays entry by entry into
 * one reused buffer.
 */
package anim.keyframe.animation;

import java.util.List;

import anim.engine.core.utils.MathUtils;
import anim.engine.core.value.Keyframe;

/**
 * Blends float arrays, such as rgba colours, entry by entry; the result has the length of the
 * shorter end.
 */
public class FloatArrayKeyframeInterpolator extends BaseKeyframeAnimation<float[]> {
    /**
     * The buffer is reused across calls and reallocated only when the length changes, so an array
     * returned earlier is overwritten by the next call.
     */
    private float[] temp = new float[0];

    public FloatArrayKeyframeInterpolator(List<Keyframe<float[]>> keyframes) {
        super(keyframes);
    }

    @Override
    float[] getValue(Keyframe<float[]> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearKeyframeProgress(), getOverallProgress());
        }
        // For example, an rgba start and an rgb end give a three-entry result.
        int n = Math.min(keyframe.startValue.length, keyframe.endValue.length);
        if (temp.length != n) {
            temp = new float[n];
        }
        for (int i = 0; i < n; i++) {
            temp[i] = MathUtils.lerp(keyframe.startValue[i], keyframe.endValue[i], keyframeProgress);
        }
        return temp;
    }
}
