/*
 * Turns an integer keyframe segment into one int by blending start and end by progress, or by
 * deferring to valueCallback when one is set. getCurrentIntValue and the getValue override both go
 * through interpolateInt, and the override boxes the result to Integer for the generic base.
 */
package anim.keyframe.animation;

import java.util.List;

import anim.engine.core.utils.MathUtils;
import anim.engine.core.value.Keyframe;

public class IntValueInterpolator extends BaseKeyframeAnimation<Integer> {
    public IntValueInterpolator(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    /**
     * Both ends must be set. Progress goes to lerp as given, whereas IntKeyframeInterpolator
     * clamps it to 0..1.
     */
    int interpolateInt(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        // When a callback is set, it takes over fully and receives the boxed start and end values
        // rather than the int getters used below.
        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearKeyframeProgress(), getOverallProgress());
        }

        return MathUtils.lerp(keyframe.getStartInt(), keyframe.getEndInt(), keyframeProgress);
    }

    public int getCurrentIntValue() {
        return interpolateInt(getCurrentKeyframe(), getProgress());
    }

    @Override
    Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        return interpolateInt(keyframe, keyframeProgress);
    }
}
