/*
 * Gives a subclass's drawFrame an image layer whose only pixel data is the object's handle id, and
 * turns the integer progress passed to drawAtProgress into a 0..1 fraction. The constructor sets
 * those bytes once; after that, setImageData only throws.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class CustomDrawM extends ImageObject {

    private CustomDrawM() {

    }

    public CustomDrawM(int duration) {
        final ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / Byte.SIZE);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        buff.rewind();
        buff.putInt(getHandleId());
        // Goes to ImageObject's setImageData because the override below always throws; the 4
        // little-endian bytes are stored as a 1x1 image.
        super.setImageData(buff.array(), 1, 1);
        setFullDuration(duration);
        setMode(0);
        setAnimation(VisualM.AnimationType.STATIC);
        setFitToBounds(true);
    }

    @Override
    protected int getType() {
        return 8;
    }

    //not support
    public final CustomDrawM setBytesUnsupported(byte[] b, int mode, int sampleType) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public ImageObject setImageData(byte[] data, int w, int h) {
        // setBytesUnsupported always throws IllegalAccessError, so this never returns and the
        // handle bytes set by the constructor cannot be replaced.
        setBytesUnsupported(data, w, h);
        throw null;
    }

    public abstract void drawFrame(Canvas canvas, float progress);

    /** The engine's progress through the layer runs from 0 to 10^8; drawFrame gets it as 0..1. */
    public final void drawAtProgress(Canvas canvas, int progress) {
        drawFrame(canvas, progress / 1E8f);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void refreshEnhance(int canvasWidth, int canvasHeight, EnhanceVideoEditor ev) {
        super.refreshEnhance(canvasWidth, canvasHeight, ev);
        // Replaces the size and region the parent chose with the full canvas, e.g. (0, 0, 1280,
        // 720) for a 1280x720 canvas.
        setHighWord(canvasWidth);
        setLowWord(canvasHeight);
        setRegion(new Rect(0, 0, canvasWidth, canvasHeight));
    }

}
