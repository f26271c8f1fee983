package com.alvaza.recorder.api;

public interface IRecorderTextureCallBackEx extends IRecorderTextureCallBack {

    /**
     * The camera's preview size and display orientation, after each camera open.
     */
    void onGetCameraPreviewSize(int width, int height, int orientation);

    void onDrawFrameEnd();
}
