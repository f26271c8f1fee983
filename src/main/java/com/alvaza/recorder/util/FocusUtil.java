package com.alvaza.recorder.util;

import android.graphics.Rect;
import android.hardware.Camera;

import com.alvaza.recorder.api.AutoFocusCallback;

import java.util.Collections;

/**
 * Focus (and metering) on a point of the preview view.
 */
public final class FocusUtil {
    /**
     * Half the side of the focus area, in the camera's -1000..1000 area space.
     */
    private static final int AREA_HALF = 100;

    private FocusUtil() {
    }

    /**
     * Maps (x, y) in a view of viewWidth x viewHeight onto the camera's area space, turning it a
     * quarter when the preview frame (frameWidth x frameHeight) lies the other way round from the
     * view, sets that area for focus and metering where the camera supports them, and starts
     * auto focus. The callback gets the result, or false when the camera refuses.
     */
    public static void focusAt(Camera camera, int x, int y, int viewWidth, int viewHeight,
                               int frameWidth, int frameHeight, final AutoFocusCallback callback) {
        try {
            float nx = viewWidth > 0 ? (float) x / viewWidth : 0.5f;
            float ny = viewHeight > 0 ? (float) y / viewHeight : 0.5f;
            if ((frameWidth > frameHeight) != (viewWidth > viewHeight)) {
                // sensor x runs down the view, sensor y from the view's right edge
                float t = nx;
                nx = ny;
                ny = 1f - t;
            }
            int cx = clamp(Math.round(nx * 2000f - 1000f), -1000 + AREA_HALF, 1000 - AREA_HALF);
            int cy = clamp(Math.round(ny * 2000f - 1000f), -1000 + AREA_HALF, 1000 - AREA_HALF);
            Camera.Area area = new Camera.Area(
                    new Rect(cx - AREA_HALF, cy - AREA_HALF, cx + AREA_HALF, cy + AREA_HALF), 1000);

            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(Collections.singletonList(area));
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(Collections.singletonList(area));
            }
            if (ExposureHelper.isModeSupported(Camera.Parameters.FOCUS_MODE_AUTO, params.getSupportedFocusModes())) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera cam) {
                    if (callback != null) {
                        callback.onAutoFocus(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            ErrorLogger.log("focusAt->" + e.getMessage());
            if (callback != null) {
                callback.onAutoFocus(false);
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
