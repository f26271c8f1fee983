package com.alvaza.recorder.api;

import android.content.Context;

import com.alvaza.recorder.RecorderConfig2;

/**
 * The recorder's static front, over the RecorderConfig2 singleton.
 */
public final class RecorderCore {

    private RecorderCore() {
    }

    public static void setDebugable(boolean debug) {
        RecorderConfig2.getInstance().setDebug(debug);
    }

    /**
     * Sets up the recorder's folders under dataPath and its native parts, and registers the app
     * key with the licence service; appName goes to the licence service as its licence key.
     * False when dataPath can't be set up or appKey is empty.
     */
    public static boolean initialize(Context context, String appKey, String appSecret,
                                     String appName, String dataPath, boolean release) {
        return RecorderConfig2.getInstance().initialize(context, appKey, appSecret, dataPath,
                appName, release);
    }

    /**
     * True while the camera view or the custom source is recording.
     */
    public static boolean isRecording() {
        return RecorderConfig2.getInstance().isCapturing();
    }

    /**
     * Removes the overlays added to the current preview, and with includeMusic the music tracks.
     */
    public static boolean clearAllResource(boolean includeMusic) {
        return RecorderConfig2.getInstance().clearResources(includeMusic);
    }
}
