package com.alvaza.base.lib.utils;

import android.graphics.Paint;

/**
 * Text measures for the text renderers.
 */
public final class PaintUtils {

    private PaintUtils() {
    }

    /**
     * The advance width of text, rounded up.
     */
    public static int getWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * {line height (bottom - top), ascent height (-ascent)}, rounded up. Centring a line's
     * top..bottom box on y puts the baseline at y + [0] / 2 - bottom.
     */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return new int[]{(int) Math.ceil(fm.bottom - fm.top), (int) Math.ceil(-fm.ascent)};
    }
}
