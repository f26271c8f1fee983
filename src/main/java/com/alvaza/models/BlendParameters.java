package com.alvaza.models;

import com.alvaza.internal.editor.utils.ParcelWriter;

/**
 * How a visual blends with what lies below it: a blend mode and its strength (0..1).
 */
public class BlendParameters {
    private final int blendMode;
    private final float factor;

    public BlendParameters(int blendMode, float factor) {
        this.blendMode = blendMode;
        this.factor = factor;
    }

    /**
     * The editor's form: mode, then factor.
     */
    public byte[] marshall() {
        ParcelWriter pw = ParcelWriter.obtain();
        try {
            pw.writeInt(blendMode);
            pw.writeFloat(factor);
            return pw.marshall();
        } finally {
            pw.recycle();
        }
    }
}
