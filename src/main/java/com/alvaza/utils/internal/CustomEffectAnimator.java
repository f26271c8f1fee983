package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect drawn by a registered custom filter: one AnimationEffects over the effect's range,
 * with the filter's parameters and, when set, its cycle length.
 */
class CustomEffectAnimator implements EffectAnimations.EffectAnimator {

    private final int effectId;
    private final VisualFilterConfig filterConfig;
    private final int cycleMs;

    /**
     * @param media     the media the effect belongs to (not needed to draw it)
     * @param extraArgs the effect's extra arguments (not needed to draw it)
     */
    CustomEffectAnimator(int effectId, MediaObject media, VisualFilterConfig filterConfig, int cycleMs, Object[] extraArgs) {
        this.effectId = effectId;
        this.filterConfig = filterConfig;
        this.cycleMs = cycleMs;
    }

    @Override
    public List<AnimationEffects> animate(float start, float end, EffectResourceStore info) {
        VisualM.EffectParams params = filterConfig != null ? filterConfig.build() : new VisualM.EffectParams();
        if (cycleMs > 0) {
            params.setIndex(cycleMs);
        }
        List<AnimationEffects> list = new ArrayList<>();
        list.add(new AnimationEffects(effectId, params, (int) (start * 1000), (int) (end * 1000)));
        return list;
    }
}
