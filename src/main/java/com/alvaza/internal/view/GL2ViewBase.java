package com.alvaza.internal.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the SDK's GL view. No GL runs here: it is a SurfaceView whose "GL thread" is a
 * Handler on the main looper. Queued runnables and the renderer's surface calls (created, changed,
 * destroyed) run there, with no GL or EGL objects; no frames are drawn.
 */
public class GL2ViewBase extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The renderer's side of the view, called on the GL thread.
     */
    public interface GLRendererCallback {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        boolean onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private final Handler glHandler = new Handler(Looper.getMainLooper());
    private GLRendererCallback renderer;

    public GL2ViewBase(Context context) {
        this(context, null);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * No GL context is made here.
     */
    public void setEGLContextClientVersion(int version) {
    }

    /**
     * Only the surface format is kept: translucent or opaque. No EGL config is chosen here.
     */
    public void setupEglConfig(boolean translucent, int depth, int stencil) {
        getHolder().setFormat(translucent ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE);
    }

    public void setRenderer(GLRendererCallback renderer) {
        this.renderer = renderer;
    }

    /**
     * No frames are drawn here, so the mode changes nothing.
     */
    public void setRenderMode(int renderMode) {
    }

    public void queueOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /**
     * Tells the renderer the surface size again, as if it had changed.
     */
    public void invalidateSize() {
        final GLRendererCallback callback = renderer;
        if (callback != null) {
            queueOnGLThread(() -> callback.onSurfaceChanged(null, getWidth(), getHeight()));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        final GLRendererCallback callback = renderer;
        if (callback != null) {
            queueOnGLThread(() -> callback.onSurfaceCreated(null, null));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
        final GLRendererCallback callback = renderer;
        if (callback != null) {
            queueOnGLThread(() -> callback.onSurfaceChanged(null, width, height));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        final GLRendererCallback callback = renderer;
        if (callback != null) {
            queueOnGLThread(() -> callback.onSurfaceDestroyed(null));
        }
    }
}
