/* Stand-in for florent37 ViewAnimator's AnimationBuilder (not served from Maven Central): the steps of one animation. */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects one ObjectAnimator per view for each translationX call, while duration, startDelay and
 * onStop go to the owning ViewAnimator, so they apply to all its builders.
 */
public class AnimationBuilder {
    private final ViewAnimator viewAnimator;
    private final View[] views;
    final List<Animator> animators = new ArrayList<>();
    Interpolator singleInterpolator;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    /** Moves the views through these x translations. */
    public AnimationBuilder translationX(float... x) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, x));
        }
        return this;
    }

    public AnimationBuilder singleInterpolator(Interpolator interpolator) {
        singleInterpolator = interpolator;
        return this;
    }

    public AnimationBuilder duration(long duration) {
        viewAnimator.duration(duration);
        return this;
    }

    public AnimationBuilder startDelay(long delay) {
        viewAnimator.startDelay(delay);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stop) {
        viewAnimator.onStop(stop);
        return this;
    }

    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.thenAnimate(views);
    }

    public ViewAnimator start() {
        viewAnimator.start();
        return viewAnimator;
    }
}
