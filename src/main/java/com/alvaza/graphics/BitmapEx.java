package com.alvaza.graphics;

import android.graphics.Bitmap;

/**
 * The SDK's bitmap: an android Bitmap owned by the SDK's drawing classes.
 */
public final class BitmapEx {

    public enum Config {
        ARGB_8888
    }

    private final Bitmap bitmap;

    BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Copies the source, which the caller may recycle afterwards. Null when the copy fails.
     */
    public static BitmapEx createBitmap(Bitmap source) {
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        return copy != null ? new BitmapEx(copy) : null;
    }

    public static BitmapEx createBitmap(int width, int height, Config config) {
        return new BitmapEx(Bitmap.createBitmap(width, height, Bitmap.Config.valueOf(config.name())));
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isRecycled() {
        return bitmap.isRecycled();
    }

    public void recycle() {
        bitmap.recycle();
    }
}
