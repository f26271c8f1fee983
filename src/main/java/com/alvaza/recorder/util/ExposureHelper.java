package com.alvaza.recorder.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.alvaza.recorder.RecorderConfig2;

import java.util.List;

/**
 * android.hardware.Camera settings for the recorder: display orientation, preview size and frame
 * rate, and exposure compensation.
 */
public final class ExposureHelper {
    /**
     * The long side a low preview needs at least.
     */
    private static final int LOW_PREVIEW_MIN = 640;

    private ExposureHelper() {
    }

    /**
     * Degrees the camera image must turn to show upright on the current display (the
     * Camera.setDisplayOrientation formula; front cameras are mirrored).
     */
    public static int getCameraDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = Surface.ROTATION_0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            rotation = wm.getDefaultDisplay().getRotation();
        }
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public static boolean isModeSupported(String mode, List<String> modes) {
        return modes != null && modes.contains(mode);
    }

    /**
     * Sets size to the supported size that matches it, else to the one of the same shape closest
     * in area, else to the one closest in area. An empty list leaves it as it is.
     */
    public static void selectPreviewSize(Camera.Size size, List<Camera.Size> sizes) {
        Camera.Size best = closest(sizes, (float) size.width / size.height, size.width * size.height, true);
        if (best == null) {
            best = closest(sizes, 0, size.width * size.height, false);
        }
        if (best != null) {
            size.width = best.width;
            size.height = best.height;
        }
    }

    /**
     * Like selectPreviewSize, but for a video of the given width/height aspect: the shape is
     * matched as the frame shows after turning by degree.
     */
    public static void fitCameraPreviewSize(float aspect, int degree, Camera.Size size, List<Camera.Size> sizes) {
        float frameAspect = degree % 180 != 0 ? 1f / aspect : aspect;
        Camera.Size best = closest(sizes, frameAspect, size.width * size.height, true);
        if (best != null) {
            size.width = best.width;
            size.height = best.height;
        } else {
            selectPreviewSize(size, sizes);
        }
    }

    /**
     * The smallest supported size whose long side is at least 640, else the largest; null for
     * no sizes.
     */
    public static RecorderConfig2.IntPair findLowPreviewSize(Camera camera, List<Camera.Size> sizes) {
        Camera.Size low = null;
        Camera.Size largest = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                int area = s.width * s.height;
                if (largest == null || area > largest.width * largest.height) {
                    largest = s;
                }
                if (Math.max(s.width, s.height) >= LOW_PREVIEW_MIN
                        && (low == null || area < low.width * low.height)) {
                    low = s;
                }
            }
        }
        Camera.Size pick = low != null ? low : largest;
        return pick != null ? new RecorderConfig2.IntPair(pick.width, pick.height) : null;
    }

    /**
     * fps is in thousandths (30000 for 30). Picks the supported range holding it with the
     * highest floor, else the range whose top is nearest.
     */
    public static void setPreviewFrameRate(Camera.Parameters params, int fps) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return;
        }
        int[] best = null;
        for (int[] r : ranges) {
            int min = r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
            int max = r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX];
            if (min <= fps && fps <= max
                    && (best == null || min > best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = r;
            }
        }
        if (best == null) {
            for (int[] r : ranges) {
                if (best == null || Math.abs(r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps)
                        < Math.abs(best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps)) {
                    best = r;
                }
            }
        }
        params.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
    }

    /**
     * Integer.MAX_VALUE means not set, and leaves the camera's exposure alone.
     */
    public static void setExposureCompensation(Camera camera, int value) {
        if (value != Integer.MAX_VALUE) {
            setExposure(camera, value);
        }
    }

    /**
     * Sets the exposure compensation, kept within the camera's range. False without a camera, when
     * it has no compensation, or when it refuses the parameters.
     */
    public static boolean setExposure(Camera camera, int value) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            int min = params.getMinExposureCompensation();
            int max = params.getMaxExposureCompensation();
            if (min == 0 && max == 0) {
                return false;
            }
            params.setExposureCompensation(Math.max(min, Math.min(max, value)));
            camera.setParameters(params);
            return true;
        } catch (RuntimeException e) {
            ErrorLogger.log("setExposure->" + e.getMessage());
            return false;
        }
    }

    /**
     * The size whose width/height is nearest aspect (within 0.05 when sameShape), and among those
     * the one nearest area; aspect is ignored when sameShape is false.
     */
    private static Camera.Size closest(List<Camera.Size> sizes, float aspect, int area, boolean sameShape) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size s : sizes) {
            if (sameShape && Math.abs((float) s.width / s.height - aspect) > 0.05f) {
                continue;
            }
            if (best == null || Math.abs(s.width * s.height - area) < Math.abs(best.width * best.height - area)) {
                best = s;
            }
        }
        return best;
    }
}
