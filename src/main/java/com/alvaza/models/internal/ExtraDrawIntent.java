package com.alvaza.models.internal;

import android.content.Intent;

import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.ExtraDrawFrame;

/**
 * Asks the media that owns a visual to draw into an extra-draw frame. It is sent synchronously
 * under the visual's action; the receiver leaves what its listener returned in result.
 */
public class ExtraDrawIntent extends Intent {
    public long timestamp;
    public long result;
    private ExtraDrawFrame surface;

    /**
     * The action under which a visual's extra-draw requests are sent.
     */
    public static String buildAction(M visual) {
        return "extra_draw_" + System.identityHashCode(visual);
    }

    public void setMedia(M visual, ExtraDrawFrame frame) {
        setAction(buildAction(visual));
        surface = frame;
        result = 0;
    }

    public ExtraDrawFrame getSurface() {
        return surface;
    }
}
