/*
 * Produces a one-element list holding a single AnimationEffects entry, placed on the timeline by
 * the requested start and length in seconds converted to whole milliseconds. The entry comes from
 * the filter config when one is set, or else from the effect id, with or without an index
 * parameter. The flag mode then either enables flag2, or disables it and attaches the entry to the
 * media object's internal effects.
 */
package com.alvaza.utils.internal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

class FixedEffectAnimator implements EffectAnimations.EffectAnimator {

    private int effectId;
    private int effectIndex = 0;
    private int flagMode = 1;
    private VisualFilterConfig filterConfig;
    private MediaObject mediaObject;

    public FixedEffectAnimator(int id, int index, VisualFilterConfig configFilter, int flag, MediaObject mMediaObject) {
        effectId = id;
        effectIndex = index;
        filterConfig = configFilter;
        flagMode = flag;
        mediaObject = mMediaObject;
    }

    @Override
    public List<AnimationEffects> animate(float atTime, float duration, EffectResourceStore store) {

        List<AnimationEffects> list = new ArrayList<AnimationEffects>();
        AnimationEffects ae = null;
        if (filterConfig != null) {
            // Seconds become milliseconds by truncation, not rounding: an atTime of 1.2345 gives
            // 1234.5, stored as 1234.
            ae = new AnimationEffects(filterConfig.getId(), filterConfig.build(), (int) (atTime * 1000), (int) (duration * 1000));
        } else {
            // An index of 0 or below uses the id-only constructor, so no EffectParams object is
            // created for it.
            if (effectIndex > 0) {
                VisualM.EffectParams params = new VisualM.EffectParams();
                params.setIndex(effectIndex);
                ae = new AnimationEffects(effectId, params, (int) (atTime * 1000), (int) (duration * 1000));
            } else {
                ae = new AnimationEffects(effectId, (int) (atTime * 1000), (int) (duration * 1000));
            }
        }

        if (flagMode == 1) {
            ae.setFlag2Enabled(true);
        } else {
            ae.setFlag2Enabled(false);
            // The entry is attached only when the media object and its effects are both present;
            // otherwise flag2 stays off and the entry is only returned.
            if (mediaObject != null && mediaObject.getInternalObj().getEffects() != null) {
                ae.setEffects(mediaObject.getInternalObj().getEffects());
                mediaObject.getInternalObj().addAnimEffect(ae);
            }
        }
        list.add(ae);
        return list;

    }
}
