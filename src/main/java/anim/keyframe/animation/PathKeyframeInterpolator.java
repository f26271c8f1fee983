/*
 * Turns keyframed PathData into a Path: each getValue blends the keyframe's start and end point
 * data into one reused PathData, then fills the single reused Path from it. Callers get the same
 * Path object back on every call, refilled each time.
 */
package anim.keyframe.animation;

import com.alvaza.graphics.Path;

import java.util.List;

import anim.engine.core.model.content.PathData;
import anim.engine.core.utils.MathUtils;
import anim.engine.core.value.Keyframe;

public class PathKeyframeInterpolator extends PairKeyframeAnimation<PathData, Path> {

    private final PathData tempPathPoints = new PathData();
    private final Path path = new Path();

    public PathKeyframeInterpolator(List<Keyframe<PathData>> keyframes) {
        super(keyframes);
    }

    @Override
    public Path getValue(Keyframe<PathData> keyframe, float keyframeProgress) {

        PathData startPathPoint = keyframe.startValue;
        PathData endPathPoint = keyframe.endValue;

        tempPathPoints.interpolate(startPathPoint, endPathPoint, keyframeProgress);

        MathUtils.fillPath(tempPathPoints, path);

        return path;
    }
}
