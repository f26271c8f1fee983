package com.alvaza.recorder.api;

/**
 * Draws over the camera texture on the GL thread. A positive return other than textureId is the
 * texture to show instead.
 */
public interface IRecorderTextureCallBack {

    int onDrawFrame(int textureId, float[] transformMatrix, int flags);
}
