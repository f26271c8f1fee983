package anim.keyframe.animation;

import java.util.ArrayList;
import java.util.List;

import anim.engine.core.value.Keyframe;

/**
 * Animates a value of type A over keyframes holding values of type K. The progress set here is a
 * position on the keyframes' own frame axis; the keyframe in force is the last one starting at or
 * before it (the first one before the first start).
 */
public abstract class PairKeyframeAnimation<K, A> {

    /**
     * Told each time the progress of an animation changes.
     */
    public interface AnimationListener {
        void onValueChanged();
    }

    protected final List<AnimationListener> listeners = new ArrayList<>();
    private final List<Keyframe<K>> keyframes;
    private float progress;

    private Keyframe<K> easedKeyframe;
    private float[] easing;

    public PairKeyframeAnimation(List<Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    public float getOverallProgress() {
        return progress;
    }

    /**
     * Null when there are no keyframes.
     */
    protected Keyframe<K> getCurrentKeyframe() {
        if (keyframes.isEmpty()) {
            return null;
        }
        Keyframe<K> current = keyframes.get(0);
        for (int i = 1; i < keyframes.size(); i++) {
            Keyframe<K> keyframe = keyframes.get(i);
            if (keyframe.startFrame > progress) {
                break;
            }
            current = keyframe;
        }
        return current;
    }

    /**
     * How far the progress is through the current keyframe, 0 to 1, without easing. A keyframe
     * with no length counts as passed once its start is reached.
     */
    protected float getLinearKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe == null) {
            return 0f;
        }
        float length = keyframe.endFrame - keyframe.startFrame;
        if (length <= 0) {
            return progress >= keyframe.startFrame ? 1f : 0f;
        }
        return Math.max(0f, Math.min(1f, (progress - keyframe.startFrame) / length));
    }

    /**
     * The linear keyframe progress eased by the keyframe's bezier control points; it may leave
     * 0..1 when the curve overshoots.
     */
    protected float getProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        float linear = getLinearKeyframeProgress();
        if (keyframe == null || keyframe.interpolationCp1 == null || keyframe.interpolationCp2 == null) {
            return linear;
        }
        if (keyframe != easedKeyframe) {
            easedKeyframe = keyframe;
            easing = new float[]{
                    Math.max(0f, Math.min(1f, keyframe.interpolationCp1.x)), keyframe.interpolationCp1.y,
                    Math.max(0f, Math.min(1f, keyframe.interpolationCp2.x)), keyframe.interpolationCp2.y};
        }
        return cubicBezierY(easing, linear);
    }

    /**
     * Solves the curve from (0,0) to (1,1) through the control points in c for x, and returns its
     * y there. Bisection, since x grows with t once the control x values are in 0..1.
     */
    private static float cubicBezierY(float[] c, float x) {
        float lo = 0f;
        float hi = 1f;
        float t = x;
        for (int i = 0; i < 32; i++) {
            float bx = bezier(c[0], c[2], t);
            if (Math.abs(bx - x) < 1e-5f) {
                break;
            }
            if (bx < x) {
                lo = t;
            } else {
                hi = t;
            }
            t = (lo + hi) / 2f;
        }
        return bezier(c[1], c[3], t);
    }

    private static float bezier(float p1, float p2, float t) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }

    /**
     * Null when there are no keyframes.
     */
    public A getValue() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        if (keyframe == null) {
            return null;
        }
        return getValue(keyframe, getProgress());
    }

    abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
