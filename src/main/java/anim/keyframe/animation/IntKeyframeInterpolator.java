/*
 * Produces integer values for a keyframe animation: the base class picks the current keyframe and
 * progress, and getValue hands them to interpolateInt. A value callback, when set, replaces the
 * default linear blend, which clamps progress to 0..1 before lerping from the start value to the
 * end value.
 */
package anim.keyframe.animation;

import java.util.List;

import anim.engine.core.utils.MathUtils;
import anim.engine.core.value.Keyframe;

public class IntKeyframeInterpolator extends BaseKeyframeAnimation<Integer> {
    public IntKeyframeInterpolator(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    /**
     * Both ends must be non-null, or an IllegalStateException is thrown before any callback runs.
     */
    public int interpolateInt(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        int startValue = keyframe.startValue;
        int endValue = keyframe.endValue;

        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, startValue, endValue, keyframeProgress, getLinearKeyframeProgress(), getOverallProgress());
        }

        return MathUtils.lerp(startValue, endValue, MathUtils.clamp(keyframeProgress, 0, 1));
    }

    public int getCurrentIntValue() {
        return interpolateInt(getCurrentKeyframe(), getProgress());
    }

    @Override
    Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        return interpolateInt(keyframe, keyframeProgress);
    }
}
