package com.dalrivio.publik.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Date;

/**
 * Names of the files an export writes.
 */
public class PathUtils {

    /** Display name of a new exported video, e.g. VID_20260101_120000.mp4. */
    public static String createVideoDisplayName() {
        return "VID_" + DateFormat.format("yyyyMMdd_kkmmss", new Date()) + ".mp4";
    }

    /**
     * A new video file path in dir, or in the shared Movies folder when dir is empty (where an
     * album entry made from the file's path can be read).
     */
    public static String getDstFilePath(String dir) {
        if (TextUtils.isEmpty(dir)) {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
        }
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, createVideoDisplayName()).getPath();
    }
}
