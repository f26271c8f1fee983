package com.alvaza.base.lib.utils;

import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * What the device's media stack supports.
 */
public final class DeviceSupportUtils {

    private DeviceSupportUtils() {
    }

    /**
     * The ImageReader format tried first for encoder input: RGBA_8888.
     */
    public static int getImageReaderFormat() {
        return PixelFormat.RGBA_8888;
    }

    /**
     * Whether an H.264 encoder exists that can be asked for key frames only (API 21+).
     */
    public static boolean checkSupportAllKeyFrame() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
