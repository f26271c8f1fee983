package com.ds.utils.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's own folders for recorded audio and videos (no storage permission needed).
 */
public class FileTool {

    /** "audio" in the app's external cache, or in its internal cache when no external storage is there. */
    public static File getIndividualAudioCacheDirectory(Context context) {
        File cache = context.getExternalCacheDir();
        return directory(new File(cache != null ? cache : context.getCacheDir(), "audio"));
    }

    /** The app's external Movies folder, or "video" in its internal files when no external storage is there. */
    public static File getIndividualVideoFileDirectory(Context context) {
        File movies = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return directory(movies != null ? movies : new File(context.getFilesDir(), "video"));
    }

    private static File directory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
