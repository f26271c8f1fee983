package com.alvaza.models;

import android.graphics.RectF;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.ExtMosaic;
import com.alvaza.utils.MiscUtils;

/**
 * Hides a region of the video from timelineStart to timelineEnd (seconds): by mosaic or blur of
 * strength value over the region of a lite object, or (watermark) by a blur effect over the
 * region.
 */
public class DewatermarkObject {

    public enum Type {
        mosaic,
        blur,
        watermark
    }

    /** The blur filter the watermark type uses. */
    private static final int FILTER_BLUR = 65548;

    private final Type type;
    private final CaptionLiteObject liteObject;
    private final RectF showRectF;
    private float timelineStart, timelineEnd;
    private final float value;
    private Object bindInternalObject;

    /**
     * @param showRectF the region as fractions of the output (watermark type)
     * @param value     strength, 0..1
     */
    public DewatermarkObject(Type type, CaptionLiteObject liteObject, RectF showRectF, float value,
                             float timelineStart, float timelineEnd) {
        this.type = type;
        this.liteObject = liteObject;
        this.showRectF = showRectF;
        this.value = value;
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
    }

    public Type getType() {
        return type;
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    public float getValue() {
        return value;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * The effect that blurs the region, for the watermark type; null for the others or without a
     * region.
     */
    public AnimationEffects createEffect() {
        if (type != Type.watermark || showRectF == null) {
            return null;
        }
        AnimationEffects effects = new AnimationEffects(MiscUtils.s2ms(timelineStart),
                MiscUtils.s2ms(timelineEnd));
        effects.setEffect(FILTER_BLUR, new VisualM.EffectParams(value)
                .setRectF("rect", showRectF));
        effects.commitEffects();
        return effects;
    }

    /**
     * What the build made for it: an ExtMosaic (mosaic, blur) or an AnimationEffects (watermark).
     */
    public void bindInternalObject(Object internalObject) {
        bindInternalObject = internalObject;
    }

    public Object getBindInternalObject() {
        return bindInternalObject;
    }

    public DewatermarkObject copy() {
        return new DewatermarkObject(type, liteObject != null ? liteObject.copy() : null,
                showRectF != null ? new RectF(showRectF) : null, value, timelineStart, timelineEnd);
    }

    /**
     * Lets go of what the build made.
     */
    public void recycle() {
        if (bindInternalObject instanceof ExtMosaic) {
            ((ExtMosaic) bindInternalObject).release();
        } else if (bindInternalObject instanceof AnimationEffects) {
            ((AnimationEffects) bindInternalObject).release();
        }
        bindInternalObject = null;
    }
}
