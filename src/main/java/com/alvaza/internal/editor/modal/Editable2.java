package com.alvaza.internal.editor.modal;

import com.alvaza.internal.editor.EnhanceVideoEditor;

/**
 * An item the editor tells when the output frame size changes, so it can lay itself out again.
 */
public interface Editable2 {

    void refreshEnhance(int width, int height, EnhanceVideoEditor editor);
}
