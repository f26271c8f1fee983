package com.alvaza.recorder.util;

import android.util.Log;

import com.alvaza.utils.internal.StorageDirs;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recorder's error log: each entry goes to logcat and is appended, with its time, to
 * recorder.log in the SDK's log folder (skipped while that folder isn't set up).
 */
public final class ErrorLogger {
    private static final String TAG = "RecorderCore";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, message);
        append(message);
    }

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
        append(Log.getStackTraceString(e));
    }

    private static synchronized void append(String text) {
        try {
            File file = new File(StorageDirs.getLogDir(), "recorder.log");
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + text + "\n");
            }
        } catch (Exception ignored) {
            // no log folder yet, or it can't be written: logcat has the entry
        }
    }
}
