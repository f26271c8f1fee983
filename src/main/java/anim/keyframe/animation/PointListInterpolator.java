/*
 * Interpolates PointList keyframes into one PointList allocated at construction and sized from the
 * first keyframe's start value. With no callback, each getValue overwrites that list and returns
 * it.
 */
package anim.keyframe.animation;

import java.util.List;

import anim.engine.core.model.content.PointList;
import anim.engine.core.value.Keyframe;

public class PointListInterpolator extends BaseKeyframeAnimation<PointList> {

    private final PointList pathPoints;

    public PointListInterpolator(List<Keyframe<PointList>> keyframes) {
        super(keyframes);
        // keyframes.get(0) requires a non-empty list; a null start value gives zero-length arrays.
        PointList value = keyframes.get(0).startValue;
        int size = value == null ? 0 : value.getSize();
        float[] points = new float[size];
        int[] controlPointNumbers = new int[size];
        pathPoints = new PointList(points, controlPointNumbers);
    }

    @Override
    PointList getValue(Keyframe<PointList> keyframe, float keyframeProgress) {
        if (valueCallback != null) {
            return valueCallback.getValue(keyframe.interpolationCp1, keyframe.interpolationCp2, keyframe.startValue, keyframe.endValue, keyframeProgress, getLinearKeyframeProgress(), getOverallProgress());
        }
        // The shared list is returned, so a caller holding an earlier result sees it change.
        pathPoints.interpolate(keyframe.startValue, keyframe.endValue, keyframeProgress);
        return pathPoints;
    }
}
