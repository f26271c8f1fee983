package com.alvaza.recorder.api;

import android.hardware.Camera;

/**
 * Zoom control for the opened camera: given the camera first, then asked to set up its zoom, and
 * read for the zoom value applied with the camera parameters.
 */
public interface ICameraZoomHandler {

    void setMainCamera(Camera camera);

    void initializeZoom();

    int getZoomValue();
}
