package com.alvaza.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files into BitmapEx, over android.graphics.BitmapFactory.
 */
public final class BitmapExFactory {

    public static class Options extends BitmapFactory.Options {
    }

    private BitmapExFactory() {
    }

    public static BitmapEx decodeFile(String path) {
        return decodeFile(path, null);
    }

    /**
     * Null when the file can't be decoded, and when options ask for the bounds only (they are
     * then in options.outWidth/outHeight).
     */
    public static BitmapEx decodeFile(String path, Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap != null ? new BitmapEx(bitmap) : null;
    }
}
