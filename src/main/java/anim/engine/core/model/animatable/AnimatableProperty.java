package anim.engine.core.model.animatable;

import java.util.List;

import anim.engine.core.value.Keyframe;
import anim.keyframe.animation.PairKeyframeAnimation;

/**
 * An animated value as parsed: its keyframes, and the interpolator that turns them into a value.
 * Each animation created here has its own progress but shares the keyframes, so moving a
 * keyframe's frames moves it in every animation.
 */
public class AnimatableProperty<K, A> {

    /**
     * Makes the interpolator for a keyframe list.
     */
    public interface Interpolation<K, A> {
        PairKeyframeAnimation<K, A> create(List<Keyframe<K>> keyframes);
    }

    private final List<Keyframe<K>> keyframes;
    private final Interpolation<K, A> interpolation;

    public AnimatableProperty(List<Keyframe<K>> keyframes, Interpolation<K, A> interpolation) {
        this.keyframes = keyframes;
        this.interpolation = interpolation;
    }

    public List<Keyframe<K>> getKeyframes() {
        return keyframes;
    }

    public PairKeyframeAnimation<K, A> createKeyframe() {
        return interpolation.create(keyframes);
    }
}
