/*
 * Target that caption SEOs and labels are added to and removed from; refresh comes from
 * PreviewHost, which it extends.
 */
package com.alvaza.utils.internal.preview;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.PreviewHost;

public interface VisualCallback extends PreviewHost {

    boolean addVisual(VisualM visual, VisualM parent, boolean touch, boolean addToCE0);

    boolean removeVisual(VisualM visual, boolean removeFromCEO);
}
