/*
 * Builds a repeating pulse schedule in milliseconds: one static effect covering the whole span,
 * plus a short mask-shrinking MOVE effect starting every step milliseconds until the end time.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class AnimationEffectsFactory implements EffectAnimations.EffectAnimator {
    private int step = 500;

    public AnimationEffectsFactory() {}

    @Override
    public List<AnimationEffects> animate(float start, float end, EffectResourceStore store) {

        List<AnimationEffects> animations = new ArrayList<>();
        // Seconds are truncated to whole milliseconds, so a start of 1.25 becomes 1250.
        int startTime = (int) (start * 1000);
        int endTime = (int) (end * 1000);

        // 添加一个静止状态
        animations.add(new AnimationEffects(VisualM.AnimationType.STATIC, startTime, endTime));

        // 添加N个缩放动画
        int t = startTime;
        // With a start of 0 and an end of 1.2, t takes the values 0, 500 and 1000, and the last
        // effect is clipped to run from 1000 to 1200.
        while (t < endTime) {
            AnimationEffects anim = new AnimationEffects(step / 2, VisualM.AnimationType.MOVE, t, Math.min(endTime, t+step/2));

            RectF fromMask = new RectF(0, 0, 1.0f, 1.0f);
            RectF toMask = new RectF(fromMask);
            // The matrix is shared static state, so it is reset first; scaling the unit rect by
            // 0.666 about its centre gives about (0.167, 0.167, 0.833, 0.833).
            EffectAnimations.matrix.reset();
            EffectAnimations.matrix.setScale(0.666f, 0.666f, 0.5f, 0.5f);
            EffectAnimations.matrix.mapRect(toMask, fromMask);
            anim.setMaskRects(fromMask, toMask);
            anim.setTimelineRange(0, step/2);
            anim.setRange(100, 100, 20);

            animations.add(anim);
            t += step;
        }

        return animations;
    }
}
