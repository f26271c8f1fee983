package com.alvaza.utils.internal;

import android.content.Context;

import java.io.File;

/**
 * Whether the SDK's export side is set up: by the core's setup (with the unpacked plugin
 * directory, or null when there is none), by the recorder's initialize, or at once
 * ({@link #finished}) for a release setup.
 */
public final class ExportState {

    public static boolean finished;

    private ExportState() {
    }

    public static void init(Context context, File pluginDir) {
        updateState(context, pluginDir);
    }

    public static void updateState(Context context, File pluginDir) {
        finished = true;
    }

    public static boolean isInitialized() {
        return finished;
    }
}
