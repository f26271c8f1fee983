package com.alvaza.recorder.api;

/**
 * Each camera preview frame with the preview size (null and 0, 0 when the camera gives no data).
 */
public interface IRecorderPreivewCallBack {

    void onPreviewFrame(byte[] data, int width, int height);
}
