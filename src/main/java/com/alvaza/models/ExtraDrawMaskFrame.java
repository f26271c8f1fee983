/*
 * Holds one mask in one of two forms chosen by the constructor: a byte buffer with caller-given
 * size and channel count, or a bitmap whose size is read from it. The form not used is null.
 * Readers should therefore check getMaskDataType before calling getBuffer or getBitmap.
 */
package com.alvaza.models;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A mask for an extra-draw frame: either raw bytes (type 0) or a bitmap (any other type).
 */
public class ExtraDrawMaskFrame {
    private final int maskDataType;
    private final ByteBuffer buffer;
    private final Bitmap bitmap;
    private final int width, height, channel;

    public ExtraDrawMaskFrame(ByteBuffer buffer, int width, int height, int channel) {
        this.maskDataType = 0;
        this.buffer = buffer;
        this.bitmap = null;
        this.width = width;
        this.height = height;
        this.channel = channel;
    }

    public ExtraDrawMaskFrame(Bitmap bitmap) {
        // The bitmap form is type 1 and fixes channel at 4; the bitmap must be non-null because
        // its size is read at once.
        this.maskDataType = 1;
        this.buffer = null;
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.channel = 4;
    }

    public int getMaskDataType() {
        return maskDataType;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getChannel() {
        return channel;
    }
}
