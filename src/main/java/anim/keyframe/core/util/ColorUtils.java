package anim.keyframe.core.util;

import android.graphics.Color;

public class ColorUtils {
    /**
     * Packs channels given as 0..1 floats into a colour int; 1, 1, 0, 0 gives opaque red.
     */
    public static int argb(float a, float r, float g, float b) {
        return Color.argb(channel(a), channel(r), channel(g), channel(b));
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255);
    }
}
