/*
 * Turns a float keyframe segment into one value by blending its start and end linearly by
 * progress, unless a valueCallback is set. Both getCurrentFloatValue and the getValue override go
 * through interpolateFloat, so its null check and callback apply on either path.
 */
package anim.keyframe.animation;

import java.util.List;

import anim.engine.core.utils.MathUtils;
import anim.engine.core.value.Keyframe;

public class FloatKeyframeInterpolator extends BaseKeyframeAnimation<Float> {
    public FloatKeyframeInterpolator(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    /**
     * Both ends must be set, otherwise IllegalStateException.
     */
    float interpolateFloat(Keyframe<Float> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        // When a callback is set, it replaces the linear blend entirely and also receives the
        // linear and overall progress.
        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearKeyframeProgress(), getOverallProgress());
        }

        // Progress goes to lerp as given, with no clamp here, unlike IntKeyframeInterpolator.
        return MathUtils.lerp(keyframe.getStartFloat(), keyframe.getEndFloat(), keyframeProgress);
    }

    public float getCurrentFloatValue() {
        return interpolateFloat(getCurrentKeyframe(), getProgress());
    }

    @Override
    Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        return interpolateFloat(keyframe, keyframeProgress);
    }
}
