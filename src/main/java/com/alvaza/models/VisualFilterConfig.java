package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter applied to a media or a camera frame: a filter id, its adjustment values, or a filter
 * file (lookup image or .acv curve). build() turns it into the editor's EffectParams, whose
 * effectType is the filter id.
 */
public class VisualFilterConfig {
    /** Ids of the built-in filters used below; 65548 (blur) is the one ExtMosaic and trailers use. */
    static final int ID_BLUR = 65548;
    static final int ID_CHROMA_KEY = 65560;
    static final int ID_SKIN_BEAUTY = 65562;
    static final int ID_FACE_ADJUSTMENT = 65563;

    private final int id;
    private float[] values;
    private String filterPath;
    private float defaultValue = Float.NaN;
    protected float featherX = Float.NaN;

    public VisualFilterConfig(int id) {
        this(id, (float[]) null);
    }

    /**
     * @param adjust adjustment values, passed on in order as "value0", "value1", ...
     */
    public VisualFilterConfig(int id, float... adjust) {
        this.id = id;
        this.values = adjust != null ? adjust.clone() : null;
    }

    /**
     * A filter file: a .acv curve file or a lookup image.
     */
    public VisualFilterConfig(String filterPath) {
        this(0);
        this.filterPath = filterPath;
    }

    public int getId() {
        return id;
    }

    /**
     * Strength of the filter, 0..1.
     */
    public void setDefaultValue(float value) {
        defaultValue = value;
    }

    /**
     * Edge feather; NaN while unset (the global feather may then apply).
     */
    public float getFeatherX() {
        return featherX;
    }

    /**
     * False for the "no filter" config: id 0 without a file or values.
     */
    public boolean isValid() {
        return id != 0 || filterPath != null || (values != null && values.length > 0);
    }

    public VisualM.EffectParams build() {
        VisualM.EffectParams params = new VisualM.EffectParams();
        params.effectType = id;
        if (!Float.isNaN(defaultValue)) {
            params.setFloat("default", defaultValue);
        }
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                params.setFloat("value" + i, values[i]);
            }
        }
        if (filterPath != null) {
            params.setString(filterPath.toLowerCase().endsWith(".acv") ? "acvfitlerpath"
                    : "lookupfilterpath", filterPath);
        }
        if (!Float.isNaN(featherX)) {
            params.setFloat("feather", featherX);
        }
        return params;
    }

    void copyValues(VisualFilterConfig from) {
        values = from.values != null ? from.values.clone() : null;
        filterPath = from.filterPath;
        defaultValue = from.defaultValue;
        featherX = from.featherX;
    }

    /**
     * Radial or linear blur, either fixed or moving through keyframes.
     */
    public static class BlurConfig extends VisualFilterConfig {
        private final int blurType;
        private final PointF centerPointF;
        private final float intensity;
        private final float innerRadius;
        private final List<BlurKeyframe> frameList = new ArrayList<>();

        public BlurConfig(int blurType, PointF centerPointF, float intensity, float innerRadius) {
            super(ID_BLUR);
            this.blurType = blurType;
            this.centerPointF = centerPointF;
            this.intensity = intensity;
            this.innerRadius = innerRadius;
        }

        public int getBlurType() {
            return blurType;
        }

        public PointF getCenterPointF() {
            return centerPointF;
        }

        public float getIntensity() {
            return intensity;
        }

        public float getInnerRadius() {
            return innerRadius;
        }

        /**
         * Keyframes by time; empty for a fixed blur.
         */
        public List<BlurKeyframe> getFrameList() {
            return frameList;
        }

        @Override
        public VisualM.EffectParams build() {
            return new BlurKeyframe(blurType).setCenterPointF(centerPointF).setIntensity(intensity)
                    .setInnerRadius(innerRadius).build(null);
        }
    }

    /**
     * Keys out one colour (green screen).
     */
    public static class ChromaKey extends VisualFilterConfig {
        private final int color;
        private int mode;
        private float lower, upper;

        public ChromaKey(int color) {
            super(ID_CHROMA_KEY);
            this.color = color;
        }

        /**
         * @param lower tolerance below which a pixel is keyed out, 0..1
         * @param upper tolerance above which a pixel is kept, 0..1
         */
        public ChromaKey setMode(int mode, float lower, float upper) {
            this.mode = mode;
            this.lower = lower;
            this.upper = upper;
            return this;
        }

        @Override
        public VisualM.EffectParams build() {
            VisualM.EffectParams params = super.build();
            params.setInt("color", color);
            params.setInt("mode", mode);
            params.setFloat("tolerance", lower, upper);
            return params;
        }
    }

    /**
     * The camera's skin smoothing filter.
     */
    public static class SkinBeauty extends VisualFilterConfig {
        public SkinBeauty() {
            super(ID_SKIN_BEAUTY);
        }

        public void copyValue(SkinBeauty from) {
            copyValues(from);
        }
    }

    /**
     * The camera's face shaping filter.
     */
    public static class FaceAdjustment extends VisualFilterConfig {
        public FaceAdjustment() {
            super(ID_FACE_ADJUSTMENT);
        }

        public FaceAdjustment copy() {
            FaceAdjustment copy = new FaceAdjustment();
            copy.copyValues(this);
            return copy;
        }

        public void copyValue(FaceAdjustment from) {
            copyValues(from);
        }
    }
}
