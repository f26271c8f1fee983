package anim.keyframe.core.model.property;

import java.util.List;

import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Keyframe;
import anim.keyframe.animation.FloatArrayKeyframeInterpolator;

/**
 * An animated colour as r, g, b, a floats in 0..1.
 */
public class ColorKeyframes extends AnimatableProperty<float[], float[]> {
    public ColorKeyframes(List<Keyframe<float[]>> keyframes) {
        super(keyframes, FloatArrayKeyframeInterpolator::new);
    }
}
