package com.alvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Process;

import com.alvaza.base.lib.utils.FileUtils;

/**
 * Time units, rect fitting and decoding helpers shared by the SDK.
 */
public final class MiscUtils {

    private MiscUtils() {
    }

    /**
     * Seconds to milliseconds, truncated: 1.2345f gives 1234.
     */
    public static int s2ms(float s) {
        return (int) (s * 1000);
    }

    public static float ms2s(int ms) {
        return ms / 1000f;
    }

    /**
     * Rounds value to the nearest multiple of align (at least align): alignValue(541, 2) is 542.
     */
    public static int alignValue(int value, int align) {
        if (align <= 1) {
            return value;
        }
        return Math.max(align, (value + align / 2) / align * align);
    }

    /**
     * Sets clip to the largest rect of the given aspect (width / height) centred in width x height,
     * e.g. aspect 1 in 1920x1080 gives (420,0,1500,1080).
     */
    public static void fixClipRect(float aspect, int width, int height, Rect clip) {
        fixClipRect(aspect, width, height, clip, true);
    }

    /**
     * As {@link #fixClipRect(float, int, int, Rect)} when keepAspect is set; otherwise clip is the
     * whole width x height.
     */
    public static void fixClipRect(float aspect, int width, int height, Rect clip, boolean keepAspect) {
        if (!keepAspect || aspect <= 0 || width <= 0 || height <= 0) {
            clip.set(0, 0, width, height);
            return;
        }
        int w = width;
        int h = height;
        if (width / (float) height > aspect) {
            w = Math.round(height * aspect);
        } else {
            h = Math.round(width / aspect);
        }
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        clip.set(left, top, left + w, top + h);
    }

    /**
     * Fit: the largest rect of the given aspect shown centred inside width x height.
     */
    public static void fixShowRect(float aspect, int width, int height, Rect show) {
        fixClipRect(aspect, width, height, show);
    }

    /**
     * Cover: the smallest rect of the given aspect, centred, that covers width x height (it may
     * start at negative coordinates).
     */
    public static void fixShowRectByExpanding(float aspect, int width, int height, RectF show) {
        float w = width;
        float h = height;
        if (aspect > 0 && height > 0) {
            if (width / (float) height > aspect) {
                h = width / aspect;
            } else {
                w = height * aspect;
            }
        }
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        show.set(left, top, left + w, top + h);
    }

    /**
     * The fit of {@link #fixShowRect} as fractions (0..1) of width and height.
     */
    public static void fixShowRectF(float aspect, int width, int height, RectF show) {
        Rect fit = new Rect();
        fixShowRect(aspect, width, height, fit);
        if (width <= 0 || height <= 0) {
            show.set(0, 0, 1, 1);
            return;
        }
        show.set(fit.left / (float) width, fit.top / (float) height,
                fit.right / (float) width, fit.bottom / (float) height);
    }

    /**
     * The fit of the aspect centred inside the rect in, in in's coordinates.
     */
    public static Rect buildSize(float aspect, Rect in) {
        Rect out = new Rect();
        fixClipRect(aspect, in.width(), in.height(), out);
        out.offset(in.left, in.top);
        return out;
    }

    /**
     * A new rect scaled by sx, sy about the centre of rect.
     */
    public static RectF zoomRectF(RectF rect, float sx, float sy) {
        float w = rect.width() * sx;
        float h = rect.height() * sy;
        float cx = rect.centerX();
        float cy = rect.centerY();
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    /**
     * Whether the file or "asset://" path exists; assets need a context.
     */
    public static boolean existsFile(Context context, String path) {
        return FileUtils.isExist(context, path);
    }

    /**
     * The largest power of two that keeps the decoded size at or above dstWidth x dstHeight.
     */
    public static int getInSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        int sample = 1;
        while (srcWidth / (sample * 2) >= dstWidth && srcHeight / (sample * 2) >= dstHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap sysDecodeImageFile(String path, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The video's first frame, or null when it cannot be read.
     */
    public static Bitmap sysDecodeVideoFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * PackageManager.PERMISSION_GRANTED (0) when this process holds the permission.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
