/*
 * Captures frames from an ImageReader surface and passes each frame's first plane to native code.
 * The constructor first proves that a pixel format works with EglImageHelper, which draws one
 * cleared frame into a throwaway reader through EGL and waits for it to arrive. Only then does it
 * create the real reader, start its callback thread and register with native code through a weak
 * reference. Native code asks for the Surface or for release through postEventFromNative, and
 * frames leave through native_encodedata. release, getSurface and onImageAvailable share one
 * monitor, so a frame is not handled while the reader is torn down.
 */
package com.alvaza.base.ireader;

import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.DeviceSupportUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

public final class ExImageReader implements ImageReader.OnImageAvailableListener {
    private ImageReader imageReader;
    private HandlerThread handlerThread;
    /**
     * Read as the handle of native state: native_release is called and frames are forwarded only
     * while it is nonzero.
     */
    private long m_lNativeContext;

    /**
     * A format of -1 means the device default from DeviceSupportUtils with fallbacks; any other
     * value is probed alone, and a failed probe throws UnsupportedOperationException.
     */
    public ExImageReader(int width, int height, int format, int maxImages) {
        int mformat;
        if (format == -1) {
            format = DeviceSupportUtils.getImageReaderFormat();
            mformat = new EglImageHelper().checkFormat(width, height, format, maxImages);
            if (mformat == -1) {
                // fallback formats tried in order, skipping the device default
                int[] formatTes = {1, 2, 43};
                // For example, if the default is 2 and fails, 1 is probed, 2 is skipped and 43 is
                // probed. The loop stops at the first probe that returns its own format, and if 43
                // also fails mformat is still -1 and the constructor throws.
                for (int i = 0; i < formatTes.length; i++) {
                    if (formatTes[i] == format) {
                        continue;
                    }
                    mformat = new EglImageHelper().checkFormat(width, height, formatTes[i], maxImages);
                    if (mformat == formatTes[i]) {
                        break;
                    }
                }
                if (mformat == -1) {
                    throw new UnsupportedOperationException("Image reader check failed.");
                }
            }
        } else {
            mformat = new EglImageHelper().checkFormat(width, height, format, maxImages);
            if (mformat == -1) {
                throw new UnsupportedOperationException("Image reader check failed.");
            }
        }
        // Built only after a probe passed, with the format that passed, which can differ from the
        // default when -1 was given.
        imageReader = ImageReader.newInstance(width, height, mformat, maxImages);
        handlerThread = new HandlerThread("HandlerThread");
        handlerThread.start();
        imageReader.setOnImageAvailableListener(this,
                new Handler(handlerThread.getLooper()));
        // The weak reference handed to native code does not keep this object reachable;
        // postEventFromNative unwraps it on each call.
        native_setup(new WeakReference<ExImageReader>(this), mformat);
    }


    public static final native void native_init();

    private final native void native_setup(Object ireader_this, int format);

    private native void native_release();

    private native void native_error(int error);

    private native void native_encodedata(long timestamp, ByteBuffer buffer, int pixelStride, int rowStride);

    /**
     * Returns null once this object has been collected. A what of 1 returns the reader's Surface
     * and 2 releases everything; any other value returns null, and arg1, arg2 and obj are not
     * read.
     */
    @SuppressWarnings("unchecked")
    private static Object postEventFromNative(Object ireaderRef, int what,
                                              int arg1, int arg2, Object obj) {
        final ExImageReader imageReader = ((WeakReference<ExImageReader>) ireaderRef).get();
        if (imageReader == null) {
            return null;
        }
        switch (what) {
            case 1:
                return imageReader.getSurface();
            case 2:
                imageReader.release();
                break;

        }
        return null;
    }

    private synchronized Surface getSurface() {
        if (imageReader != null) {
            return imageReader.getSurface();
        }
        return null;
    }

    /**
     * Closes the reader before stopping its thread and freeing native state. Nulling the fields
     * keeps a second call from closing them again and makes onImageAvailable return early.
     * quitSafely or quit is picked by CoreUtils.hasJELLY_BEAN_MR2().
     */
    private synchronized void release() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        if (handlerThread != null) {
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread = null;
        }

        if (m_lNativeContext != 0) {
            native_release();

        }
    }

    @Override
    public synchronized void onImageAvailable(ImageReader reader) {
        if (imageReader == null || m_lNativeContext == 0 || handlerThread == null) {
            return;
        }
        try {
            Image image = reader.acquireNextImage();
            if (null != image) {
                Image.Plane[] planes = image.getPlanes();
                int width = image.getWidth();
                int pixelStride = planes[0].getPixelStride();
                // The bytes at the end of each row beyond the pixels, passed as
                // native_encodedata's last argument: with width 640, pixelStride 4 and rowStride
                // 2576 it is 2576 - 2560 = 16.
                int rowPadding = planes[0].getRowStride() - pixelStride * width;
                // 回调消息
                native_encodedata(image.getTimestamp(), planes[0].getBuffer(), pixelStride, rowPadding);
                // Closed only after native_encodedata returns, since the buffer belongs to the
                // image; closing also frees one of the maxImages slots.
                image.close();
            }
        } catch (Exception e) {
            // A message mentioning format is reported as -201 and any other exception as -401;
            // either way the frame is dropped.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("format")) {
                native_error(-201);
                return;
            }
            // 回调消息提示
            native_error(-401);

        }
    }

    /**
     * Probes one format: it renders through EGL into a new reader's surface and blocks until the
     * frame callback reports. A new instance is used for each probe.
     */
    private static class EglImageHelper implements ImageReader.OnImageAvailableListener {
        private ImageReader imageReader;
        private HandlerThread handlerThread;
        /**
         * Probe result: set to the candidate at start and reset to -1 by a failure on either
         * thread.
         */
        private int format;

        private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        private EGLConfig eglConfig = null;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

        private EglImageHelper() {
            this.format = -1;
        }

        /**
         * Asks for one config with 8-bit red, green and blue and no alpha, renderable with ES 2,
         * or ES 3 and 2 when version is 3 or more; returns null if eglChooseConfig fails.
         */
        private EGLConfig chooseConfig(int flags, int version) {
            int[] attribList = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 0,
                    EGL14.EGL_RENDERABLE_TYPE, version >= 3
                    ? EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT
                    : EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
                return null;
            }
            return configs[0];
        }

        /**
         * checkFormat calls this in finally, so it also runs after a partial setup.
         */
        private void release() {
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;

            }

            releaseEgl();

            if (handlerThread != null) {
                if (CoreUtils.hasJELLY_BEAN_MR2()) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
                handlerThread = null;
            }
        }

        private boolean swapBuffers() {
            return EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }

        private void checkEglError(String msg) {
            int error;
            if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
                throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }

        private void makeCurrent() {
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }

        private void makeNoCurrent() {
            if (!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }

        /**
         * With a display held, destroys the surface, unbinds the context before destroying it and
         * terminates the display; resetting the handles then lets initEgl run again.
         */
        private void releaseEgl() {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);

                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglDisplay);
            }

            eglDisplay = EGL14.EGL_NO_DISPLAY;
            eglContext = EGL14.EGL_NO_CONTEXT;
            eglConfig = null;
        }

        private void createWindowSurface(Object surface) {
            if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
                throw new RuntimeException("invalid surface: " + surface);
            }

            int[] surfaceAttribs = {EGL14.EGL_NONE};
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                    surfaceAttribs, 0);
            checkEglError("eglCreateWindowSurface");
            if (eglSurface == null) {
                throw new RuntimeException("surface was null");
            }
        }

        /**
         * Sets up the default display and an OpenGL ES 2 context with no shared context. It throws
         * if called twice without releaseEgl between, and eglInitialize puts the major version in
         * version[0] and the minor in version[1].
         */
        private void initEgl() {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("EGL already set up");
            }

            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("unable to get EGL14 display");
            }
            int[] version = new int[2];
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                eglDisplay = null;
                throw new RuntimeException("unable to initialize EGL14");
            }

            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                EGLConfig config = chooseConfig(0, 2);
                if (config == null) {
                    throw new RuntimeException("Unable to find a suitable EGLConfig");
                }
                int[] attrib_list = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE
                };
                EGLContext context = EGL14.eglCreateContext(eglDisplay,
                        config, EGL14.EGL_NO_CONTEXT, attrib_list, 0);
                checkEglError("eglCreateContext");
                eglConfig = config;
                eglContext = context;
            }
        }

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (this.imageReader != null && handlerThread != null) {
                try {
                    Image image = null;
                    image = imageReader.acquireNextImage();
                    if (image != null) {
                        image.close();
                    }
                } catch (Exception e) {
                    format = -1;
                }
            } else {
                format = -1;
            }
            // checkFormat holds this monitor until it enters wait, so the notify cannot run before
            // the wait starts and is not lost.
            synchronized (this) {
                notifyAll();
            }
        }

        /**
         * Returns the candidate format, or -1 if the frame could not be acquired or
         * ImageReader.newInstance or EGL setup threw.
         */
        public int checkFormat(int width, int height, int format, int maxImages) {
            // The probe runs under the monitor: create the reader and thread, set up EGL on the
            // reader's surface, clear and swap one frame, then wait for the callback. If the wait
            // is interrupted the candidate format is kept.
            synchronized (this) {
                this.format = format;
                try {
                    this.imageReader = ImageReader.newInstance(width, height, format, maxImages);
                    this.handlerThread = new HandlerThread("HandlerThread");
                    this.handlerThread.start();
                    this.imageReader.setOnImageAvailableListener(this,
                            new Handler(handlerThread.getLooper()));
                    initEgl();
                    createWindowSurface(this.imageReader.getSurface());

                    makeCurrent();
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

                    // A failed swap means no frame will arrive, so the wait is skipped.
                    if (!swapBuffers()) {
                        this.format = -1;
                    } else {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    makeNoCurrent();
                } catch (RuntimeException e) {
                    // The format failed its probe, so the caller can try the next one.
                    this.format = -1;
                } finally {
                    release();
                }
            }
            return this.format;
        }
    }
}
