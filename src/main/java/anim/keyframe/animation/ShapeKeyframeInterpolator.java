/*
 * Interpolates two-component Vector2 keyframes. After checking that both ends are present, it
 * defers to a value callback if one is set; otherwise it lerps x and y independently into one
 * reused Vector2.
 */
package anim.keyframe.animation;

import java.util.List;

import anim.engine.core.utils.MathUtils;
import anim.engine.core.value.Keyframe;
import anim.engine.core.value.Vector2;

public class ShapeKeyframeInterpolator extends BaseKeyframeAnimation<Vector2> {

    private final Vector2 tempShape = new Vector2();

    public ShapeKeyframeInterpolator(List<Keyframe<Vector2>> keyframes) {
        super(keyframes);
    }

    @Override
    public Vector2 getValue(Keyframe<Vector2> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        Vector2 startValue = keyframe.startValue;
        Vector2 endValue = keyframe.endValue;

        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, startValue, endValue, keyframeProgress, getLinearKeyframeProgress(),
                    getOverallProgress());
        }

        // Each axis is blended with the same unclamped progress. The result goes into the shared
        // Vector2 that every call returns.
        tempShape.set(MathUtils.lerp(startValue.getX(), endValue.getX(), keyframeProgress),
                MathUtils.lerp(startValue.getY(), endValue.getY(), keyframeProgress));

        return tempShape;
    }
}
