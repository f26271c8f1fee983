package com.alvaza.base.lib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Writes bitmap as PNG (quality ignored) or JPEG, creating the parent folder.
     *
     * @throws IOException when the file cannot be written or the bitmap not encoded
     */
    public static void saveBitmapToFile(Bitmap bitmap, boolean png, int quality, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("compress failed: " + path);
            }
        }
    }
}
