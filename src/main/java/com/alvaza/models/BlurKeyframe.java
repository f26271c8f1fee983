package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * One keyframe of a moving blur: at a time (seconds), a centre, an intensity and an inner radius.
 */
public class BlurKeyframe {
    private final int blurType;
    private float atTime;
    private PointF centerPointF;
    private float intensity;
    private float innerRadius;

    public BlurKeyframe(int blurType) {
        this.blurType = blurType;
    }

    public float getAtTime() {
        return atTime;
    }

    public BlurKeyframe setCenterPointF(PointF centerPointF) {
        this.centerPointF = centerPointF;
        return this;
    }

    public BlurKeyframe setIntensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    public BlurKeyframe setInnerRadius(float innerRadius) {
        this.innerRadius = innerRadius;
        return this;
    }

    /**
     * Params that move from this keyframe to next; a null next holds this one's values.
     */
    public VisualM.EffectParams build(BlurKeyframe next) {
        BlurKeyframe to = next != null ? next : this;
        VisualM.EffectParams params = new VisualM.EffectParams();
        params.effectType = VisualFilterConfig.ID_BLUR;
        params.setInt("type", blurType);
        params.setFloat("default", intensity, to.intensity);
        params.setFloat("radius", innerRadius, to.innerRadius);
        if (centerPointF != null) {
            params.setPointF("center", centerPointF,
                    to.centerPointF != null ? to.centerPointF : centerPointF);
        }
        return params;
    }
}
