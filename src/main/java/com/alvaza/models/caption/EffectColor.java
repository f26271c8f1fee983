package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;

/**
 * One colour of a multi-outline caption (see {@link EffectColorConfig#addColor(EffectColor)}):
 * the colour and its position (0..1) in the gradient.
 */
public class EffectColor extends LabelObject.ColorStop {

    public EffectColor(int color, float factor) {
        super(color, factor);
    }
}
