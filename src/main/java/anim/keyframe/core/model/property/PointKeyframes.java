package anim.keyframe.core.model.property;

import android.graphics.PointF;

import java.util.List;

import anim.engine.core.model.animatable.AnimatableProperty;
import anim.engine.core.value.Keyframe;
import anim.keyframe.animation.PointFKeyframeInterpolator;

/**
 * An animated point, such as a position, an anchor or an effect point.
 */
public class PointKeyframes extends AnimatableProperty<PointF, PointF> {
    public PointKeyframes(List<Keyframe<PointF>> keyframes) {
        super(keyframes, PointFKeyframeInterpolator::new);
    }
}
