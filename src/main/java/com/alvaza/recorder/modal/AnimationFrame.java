/*
 * Wraps an animation effect built from a type and parameters in a preview frame. applyFilters is
 * widened to public and narrowed to return AnimationFrame, so calls can be chained.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.List;

public class AnimationFrame extends PreviewFrame {

    protected AnimationFrame(VisualM frame, RecorderPreviewUtil util) {
        super(frame, util);
    }

    public static AnimationFrame create(int type, VisualM.EffectParams params, RecorderPreviewUtil util) {
        AnimationEffects internalFrame = new AnimationEffects(type, params);
        return new AnimationFrame(internalFrame, util);
    }

    @Override
    public AnimationFrame applyFilters(List<VisualFilterConfig> filters) {
        return (AnimationFrame) super.applyFilters(filters);
    }
}
