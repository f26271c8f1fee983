package anim.keyframe.core.model.property;

import java.util.List;

import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Keyframe;
import anim.keyframe.animation.FloatKeyframeInterpolator;

/**
 * An animated number, such as an effect slider, a rotation or a time remap.
 */
public class NumberKeyframes extends AnimatableProperty<Float, Float> {
    public NumberKeyframes(List<Keyframe<Float>> keyframes) {
        super(keyframes, FloatKeyframeInterpolator::new);
    }
}
