/*
 * Packs extra drawing requests into byte arrays and hands them, with their pixel data, to the
 * frame's internal object through dispatch. Each static apply method fills a shared argument array
 * and dispatches a numbered command: 0 for a frame bitmap, 1 for a mask frame. It then clears the
 * array in a finally block, so no frame or bitmap stays referenced after the call. A Long result
 * of zero or more counts as success. The serializer methods write fields in a fixed order, and
 * that order defines the byte layout.
 */
package com.alvaza.models.internal;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;

import java.util.Arrays;

public class ExtraDrawBridge {

    private Object target;

    /**
     * Reused by both apply methods and emptied after each dispatch.
     */
    private static Object[] sharedArgs = new Object[5];

    public ExtraDrawBridge(SurfaceRenderer target) {
        this.target = target;
    }

    public static boolean applyFrameBitmap(ExtraDrawFrame frame, Bitmap data) {
        Object[] args = sharedArgs;
        args[0] = serializeFrame(frame);
        args[1] = data;
        try {
            // Returns false when the frame has no internal object; the finally block still clears
            // the arguments.
            if (frame.internalObj == null) return false;
            Object ret = frame.internalObj.dispatch(0, args);
            return ret instanceof Long && ((Long) ret) >= 0;
        } finally {
            Arrays.fill(args, null);
        }
    }

    public ExtraDrawBridge(EnhanceVideoEditor target) {
        this.target = target;
    }

    public static boolean applyMaskFrame(ExtraDrawFrame frame,
            ExtraDrawMaskFrame data, ExtraDrawMaskFilterConfig config) {
        Object[] args = sharedArgs;
        args[0] = serializeFrame(frame);
        args[1] = serializeMaskFrame(data);
        // Mask data type 0 sends the raw buffer in slot 2; any other type sends the bitmap.
        if (data.getMaskDataType() == 0) {
            args[2] = data.getBuffer();
        } else {
            args[2] = data.getBitmap();
        }
        args[3] = serializeMaskConfig(config);
        try {
            if (frame.internalObj == null) return false;
            Object ret = frame.internalObj.dispatch(1, args);
            return ret instanceof Long && ((Long) ret) >= 0;
        } finally {
            Arrays.fill(args, null);
        }
    }

    /**
     * Routes a command to whichever of the two supported target types this bridge was built with,
     * and returns null for anything else.
     */
    private Object dispatch(int command, Object param) {
        if (target instanceof EnhanceVideoEditor) {
            return ((EnhanceVideoEditor) target).applyFeature(command, param);
        } else if (target instanceof SurfaceRenderer) {
            return ((SurfaceRenderer) target).applyObjectFeature(command, param);
        } else {
            return null;
        }
    }

    private static byte[] serializeFrame(ExtraDrawFrame frame) {
        ParcelWriter pw = ParcelWriter.obtain();
        // The pooled writer is obtained before the null check, so it is recycled on this path too;
        // null input yields null bytes.
        if (frame == null) {
            pw.recycle();
            return null;
        }
        try {
            pw.writeInt(frame.textureId);
            pw.writeInt(frame.width);
            pw.writeInt(frame.height);
            pw.writeInt(frame.degress);
            pw.writeInt(frame.flags);
            return pw.marshall();
        } finally {
            pw.recycle();
        }
    }

    private static byte[] serializeMaskFrame(ExtraDrawMaskFrame maskFrame) {
        ParcelWriter pw = ParcelWriter.obtain();
        if (maskFrame == null) {
            pw.recycle();
            return null;
        }
        try {
            pw.writeInt(maskFrame.getMaskDataType());
            pw.writeInt(maskFrame.getWidth());
            pw.writeInt(maskFrame.getHeight());
            pw.writeInt(maskFrame.getChannel());
            return pw.marshall();
        } finally {
            pw.recycle();
        }
    }

    private static byte[] serializeMaskConfig(ExtraDrawMaskFilterConfig config) {
        ParcelWriter pw = ParcelWriter.obtain();
        if (config == null) {
            pw.recycle();
            return null;
        }
        try {
            pw.writeFloat(config.sigmaSpace);
            pw.writeFloat(config.sigmaColor);
            pw.writeFloat(config.coverageMin);
            pw.writeFloat(config.coverageMax);
            pw.writeInt(config.blendMode);
            pw.writeFloat(config.lightWrapping);
            pw.writeInt(config.flags);
            return pw.marshall();
        } finally {
            pw.recycle();
        }
    }
}
