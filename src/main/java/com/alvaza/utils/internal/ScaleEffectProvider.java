/*
 * Produces a single MOVE animation effect that pulses a clip by shrinking the unit rectangle to
 * 70% about its centre twice; start and end times arrive in seconds and are truncated to whole
 * milliseconds.
 */
package com.alvaza.utils.internal;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;

import java.util.ArrayList;
import java.util.List;

class ScaleEffectProvider implements EffectAnimations.EffectAnimator {

    private int durationMillis = 500;

    public ScaleEffectProvider() {
    }

    @Override
    public List<AnimationEffects> animate(float mStartTime, float mEndTime,
                                          EffectResourceStore effectResourceStore) {
        ArrayList<AnimationEffects> result = new ArrayList<>();

        AnimationEffects animation = new AnimationEffects(
                durationMillis,
                VisualM.AnimationType.MOVE,
                (int) (mStartTime * 1000),
                (int) (mEndTime * 1000));

        RectF startRect = new RectF(0f, 0f, 1f, 1f);
        RectF endRect = new RectF(startRect);
        EffectAnimations.matrix.reset();
        // Scaling the unit rect by 0.7 around (0.5, 0.5) gives 0.15,0.15–0.85,0.85; the shared
        // matrix is reset first so earlier transforms do not leak in.
        EffectAnimations.matrix.setScale(0.7f, 0.7f, 0.5f, 0.5f);
        EffectAnimations.matrix.mapRect(endRect, startRect);
        // Full size, shrunk at 100, full again at 100, shrunk at 200, full at 200 and held until
        // 500, giving two quick pulses.
        animation.addClipPoint(startRect, 0);
        animation.addClipPoint(endRect, 100);
        animation.addClipPoint(startRect, 100);
        animation.addClipPoint(endRect, 200);
        animation.addClipPoint(startRect, 200);
        animation.addClipPoint(startRect, 500);

        result.add(animation);
        return result;
    }
}
