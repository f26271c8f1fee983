/*
 * Builds a point animation out of two separate float animations, one for x and one for y. It
 * carries no keyframes of its own: setProgress drives both child animations, caches their values
 * in one PointF and notifies listeners, and getValue just returns that cached point.
 */
package anim.keyframe.animation;

import android.graphics.PointF;

import java.util.Collections;

import anim.engine.core.value.Keyframe;

public class SplitPointInterpolator extends PairKeyframeAnimation<PointF, PointF> {

    private final PointF tempPoint = new PointF();

    private final PairKeyframeAnimation<Float, Float> xAnimation;
    private final PairKeyframeAnimation<Float, Float> yAnimation;

    public SplitPointInterpolator(PairKeyframeAnimation<Float, Float> xAnimation, PairKeyframeAnimation<Float, Float> yAnimation) {
        super(Collections.<Keyframe<PointF>>emptyList());
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
        // Seeds the cached point so getValue returns real values before the first external
        // setProgress.
        setProgress(getOverallProgress());
    }

    @Override
    public void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        tempPoint.set(xAnimation.getValue(), yAnimation.getValue());
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public PointF getValue() {
        return getValue(null, 0f);
    }

    @Override
    PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        return tempPoint;
    }
}
