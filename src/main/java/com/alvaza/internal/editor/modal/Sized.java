package com.alvaza.internal.editor.modal;

/**
 * An item that has a display aspect ratio, which the editor uses to pick the output frame size.
 */
public interface Sized {

    /**
     * @param ratio the ratio asked for, or 0 or less when the item should decide
     * @return the item's width / height
     */
    float getDisAspectRatio(float ratio);
}
