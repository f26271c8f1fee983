/*
 * Linearly interpolates PointF keyframes for the base keyframe animation, unless a value callback
 * supplies the result instead. The default branch writes into one reused PointF, so callers
 * receive the same instance each time.
 */
package anim.keyframe.animation;

import android.graphics.PointF;

import java.util.List;

import anim.engine.core.value.Keyframe;

public class PointFKeyframeInterpolator extends BaseKeyframeAnimation<PointF> {
    private final PointF tempPoint = new PointF();

    public PointFKeyframeInterpolator(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }

        PointF startPoint = keyframe.startValue;
        PointF endPoint = keyframe.endValue;

        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, startPoint, endPoint, keyframeProgress, getLinearKeyframeProgress(), getOverallProgress());
        }

        // Progress is not clamped here: from (0,0) to (10,20), progress 0.5 gives (5,10) and
        // progress 1.2 gives (12,24).
        tempPoint.set(startPoint.x + (endPoint.x - startPoint.x) * keyframeProgress, startPoint.y + (endPoint.y - startPoint.y) * keyframeProgress);

        return tempPoint;
    }
}
