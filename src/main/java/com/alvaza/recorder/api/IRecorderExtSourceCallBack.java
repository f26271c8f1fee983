package com.alvaza.recorder.api;

import android.graphics.SurfaceTexture;

/**
 * Receives the preview's SurfaceTexture with the prepared result instead of onPrepared(int, String).
 */
public interface IRecorderExtSourceCallBack extends IRecorderCallBack {

    void onPrepared(int result, String msg, SurfaceTexture surfaceTexture);
}
