package com.alvaza.graphics;

import android.graphics.MaskFilter;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * Renderer stand-in: a mask filter the SDK's native renderer picks by type (such as a chroma
 * key). android.graphics has no such filters, so a paint that holds one draws unchanged here.
 */
public class TypedMaskFilter extends MaskFilter {

    public TypedMaskFilter(int type) {
    }

    public TypedMaskFilter(int type, VisualM.EffectParams params) {
    }
}
