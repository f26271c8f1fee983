package com.alvaza.models;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.utils.internal.TextBitmapRenderer;

/**
 * A text and the box it is laid out in: size, padding, font size (0: fitted to the box),
 * alignment and direction.
 */
public class TextLayout {
    public enum Alignment {
        left,
        center,
        right
    }

    private final String text;
    private final int width, height;
    private final Rect padding;
    private final float fontSize;
    private final Alignment alignment;
    private final boolean vertical;

    public TextLayout(String text, int width, int height, Rect padding, float fontSize,
                      Alignment alignment, boolean vertical) {
        this.text = text;
        this.width = width;
        this.height = height;
        this.padding = padding != null ? padding : new Rect();
        this.fontSize = fontSize;
        this.alignment = alignment;
        this.vertical = vertical;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getPadding() {
        return padding;
    }

    public float getFontSize() {
        return fontSize;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Draws the text with its top left corner at x, y.
     */
    public void draw(Canvas canvas, int x, int y, Paint paint) {
        draw(canvas, x, y, paint, null);
    }

    /**
     * As draw(canvas, x, y, paint), with strokePaint outlining the glyphs.
     */
    public void draw(Canvas canvas, int x, int y, Paint paint, Paint strokePaint) {
        if (text == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = TextBitmapRenderer.getInstance().renderTextToBitmap(this, text, null,
                paint, strokePaint);
        canvas.drawBitmap(bitmap, x, y, null);
        bitmap.recycle();
    }
}
