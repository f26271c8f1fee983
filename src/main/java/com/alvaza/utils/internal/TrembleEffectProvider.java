/*
 * Builds a single MOVE animation over the effect's time range. Its clip keyframes shift the
 * full-frame rect left, then right, then up by a fixed fraction, and then return it to rest within
 * each cycle.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Tremble: the frame shakes left, right, up and down around its place in a 200 ms cycle.
 */
class TrembleEffectProvider implements EffectAnimations.EffectAnimator {

    /**
     * Matches the last keyframe time (200), so one pass of the keyframes fills one cycle.
     */
    private int durationMillis = 200;

    @Override
    public List<AnimationEffects> animate(float start, float end, EffectResourceStore info) {
        List<AnimationEffects> result = new ArrayList<>();
        // Effect times arrive in seconds and are truncated to ms, e.g. start 1.25 s and end 3.0 s
        // give 1250 to 3000.
        AnimationEffects animation = new AnimationEffects(durationMillis, VisualM.AnimationType.MOVE,
                (int) (start * 1000), (int) (end * 1000));
        // Keyframe rects are fractions of the frame, so (0,0,1,1) is the frame in place.
        RectF rest = new RectF(0f, 0f, 1f, 1f);
        // The shift is a fraction of the frame, e.g. 21.6 px across a 1080-wide frame.
        float shift = 0.02f;
        // Keyframes at 0, 50, 100, 150 and 200 ms are rest, left, right, up and rest; ending on
        // rest lets the next cycle start without a jump.
        animation.addClipPoint(rest, 0);
        animation.addClipPoint(new RectF(rest.left - shift, rest.top, rest.right - shift, rest.bottom), 50);
        animation.addClipPoint(new RectF(rest.left + shift, rest.top, rest.right + shift, rest.bottom), 100);
        animation.addClipPoint(new RectF(rest.left, rest.top - shift, rest.right, rest.bottom - shift), 150);
        animation.addClipPoint(rest, 200);
        result.add(animation);
        return result;
    }
}
