package com.dalrivio.publik.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

/**
 * Album (MediaStore) entries of exported videos.
 */
public class ExportUtils {

    /**
     * The columns of a video's album entry.
     *
     * @param orientation rotation in degrees (a column from Android Q on)
     * @param duration    length in ms
     */
    public static ContentValues createContentValue(int width, int height, int orientation, String artist,
                                                   String displayName, int duration) {
        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put(MediaStore.Video.VideoColumns.TITLE, displayName);
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.VideoColumns.ORIENTATION, orientation);
        }
        values.put(MediaStore.Video.VideoColumns.ARTIST, artist);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, now);
        return values;
    }

    /**
     * Adds the video file at path to the album, where a file path is still its address (before
     * Android Q, or a file the app may write).
     *
     * @return the new entry, or null if MediaStore refused it
     */
    public static Uri insertToAlbumP(Context context, String path, int width, int height, int orientation,
                                     String artist, int duration) {
        File file = new File(path);
        ContentValues values = createContentValue(width, height, orientation, artist, file.getName(), duration);
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
