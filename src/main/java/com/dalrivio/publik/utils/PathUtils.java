package com.dalrivio.publik.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvaza.utils.internal.StorageDirs;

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
     * A new video file path in dir, or in the SDK's root folder when dir is empty.
     */
    public static String getDstFilePath(String dir) {
        return StorageDirs.createTimestampFile(TextUtils.isEmpty(dir) ? StorageDirs.getRootDir() : dir, "VID", "mp4");
    }
}
