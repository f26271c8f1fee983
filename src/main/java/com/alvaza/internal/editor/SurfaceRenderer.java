/*
 * Drives a GLSurfaceView render loop through an integer state machine and hands sizing, colour,
 * reset and frame drawing to a native engine over JNI. Calls from the UI thread and from native
 * code only change fields, all guarded by the viewport lock. The next onDrawFrame on the GL thread
 * then acts on those fields. Native code calls back into postEventFromNative through a
 * WeakReference to create textures, deliver snapshots, request relayout or reset, and forward
 * messages to a Looper-bound handler. The render mode goes to continuous while work is pending and
 * back to when-dirty once the state settles at 5.
 */
package com.alvaza.internal.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.MediaItem;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * SurfaceRenderer
 * 特效播放渲染器
 */
public final class SurfaceRenderer implements GL2ViewBase.GLRendererCallback {
    private static final String TAG = "AlvaZa(EditorRenderer)";
    private long m_lNativeContext;//初始化值时在C++层值
    private ArrayList<ExSurfaceTexture> textures;
    private GL2ViewBase view;//播放的view
    private boolean paused;//播放暂停
    /**
     * Set to 1 when the surface is created. onDrawFrame moves 1 to 2, 2 to 5 once a viewport can
     * be laid out, and 3 or 4 back to 5 after applying or resetting. requestRender and native
     * events only ever lower a value above 2.
     */
    private int state = 0;
    private float aspectRatio = 0;//宽高比
    private int surfaceWidth, surfaceHeight;//控件宽度与高度
    /**
     * Also used as the lock object for state, paused, dirty, pendingApply, aspectRatio and
     * scaleMode, so UI-thread setters and GL-thread drawing see consistent values.
     */
    private final Rect viewport = new Rect();//UI显示大小
    private int scaleMode = 1;//UI显示缩放模式
    /**
     * Set when a native apply request (event 3) arrives while state is 3 or below, or when
     * requestRender interrupts state 3. It is consumed after the next viewport layout.
     */
    private boolean pendingApply;//是否需要重新应用播放参数
    private RendererCallback renderCallback;//播放回调接口
    private RendererMessageListener messageListener;//播放消息监听
    private RendererEventHandler eventHandler;//播放事件handler
    /**
     * Adds flag 0x2 to every frame until native_renderFrame returns 2, so a single markDirty keeps
     * requesting a full redraw until the engine confirms it.
     */
    private boolean dirty;//脏值
    /**
     * Set only when onSurfaceChanged sees a new size. It is cleared after one frame has passed
     * flag 0x4 to the native renderer.
     */
    private boolean sizeChanged;//view是否改变了大小
    private int
            primaryColor = 0xff000000,
            secondaryColor = 0xff000000;//主值 辅值
    /**
     * Holds the long-side limit for feature 1. By default it is 960 when the display is wider than
     * 720 px on Lollipop or later, else 720, and never more than the display's longer side. For
     * example, setMaxSize(0) on a 1080x2340 display gives min(2340, max(0, 960)) = 960.
     */
    private int maxSize;//最大值
    private SnapshotListener snapshotListener;//播放截图监听
    /**
     * Stays null when neither the current thread nor the main thread has a Looper. In that case
     * event 6 from native is dropped.
     */
    private RendererHandler handler; //处理播放handler
    /**
     * EditorRenderer 构造函数
     *
     * @param view
     */
    public SurfaceRenderer(GL2ViewBase view) {
        // Fails fast, because every later step calls into the view or native code that needs the
        // engine set up first.
        if (null == view)
            throw new NullPointerException("GL2View is null");
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        this.view = view;
        // Runs before setMaxSize so that native_setup has registered this object before any other
        // call.
        initHandler();
        setMaxSize(0);
    }
    /**
     * 初始化相关
     *
     * @param arg       特效类型
     * @param argWidth  宽度
     * @param argHeight 高度
     */
    private void applyFeature(int arg, int argWidth, int argHeight) {
        // Only feature 1 rescales its size. Other features pass width and height straight to
        // native code, which lets callers use them as plain integer arguments, as in feature 3
        // with a colour.
        int width, height;
        if (arg == 1) {
            width = argWidth;
            height = argHeight;
            int w, h;
            // Scales only when both sides are positive and the longer one exceeds maxSize. The
            // expression "x + 1 & ~1" turns an odd x into x+1 and leaves an even x as is, so
            // output sides are even.
            if (width > 0 && height > 0 && Math.max(w = width, h = height) > maxSize) {
                float aspectRatio = w / (float) h;
                if (aspectRatio == 1) {
                    // With maxSize 960, this gives (540+1)&~1 = 540. The square side is then
                    // floor(sqrt(960*540)) = 720, and 721&~1 = 720, so a 2000x2000 input becomes
                    // 720x720.
                    int one = (int) (maxSize / (16f / 9)) + 1 & (~1);//按16:9计算的高度
                    // 正方形取与16:9同面积的边长
                    w = (int) Math.floor(Math.pow(maxSize * one, 0.5)) + 1 & (~1);
                    h = w;
                } else if (w >= h) {
                    w = maxSize;
                    // For example, 1920x1080 with maxSize 960 gives w = 960 and h = (int)(540 + 1)
                    // & ~1 = 540. The portrait branch below mirrors this, so 1080x1920 becomes
                    // 540x960.
                    h = (int) (maxSize * (float) height / width + 1) & (~1);
                } else {
                    h = maxSize;
                    w = (int) (maxSize * (float) width / height + 1) & (~1);
                }
            } else {
                w = width;
                h = height;
            }
            width = w;
            height = h;
        } else {
            width = argWidth;
            height = argHeight;
        }
        // The before and after callbacks bracket only the native size application of feature 1,
        // using the clamped size.
        if (arg == 1 && renderCallback != null)
            renderCallback.onBeforeFeature(this, width, height);
        native_applyFeature(arg, width, height, null);
        if (arg == 1 && renderCallback != null)
            renderCallback.onAfterFeature(this);
    }
    /**
     * 创建纹理
     *
     * @param id 纹理id
     * @return
     */
    private ManagedTexture createTexture(int id) {
        // Each texture created on native request is kept in the list so that releaseTextures can
        // free it when the surface is destroyed.
        ExSurfaceTexture texture = new ExSurfaceTexture(id);
        if (null == textures)
            textures = new ArrayList<>();
        textures.add(texture);
        return texture;
    }
    /**
     * 请求重绘
     */
    private void requestRender() {
        synchronized (viewport) {
            // Any state above 2 drops back to 2 so the next frame recomputes the viewport. If an
            // apply (state 3) was waiting, it is kept as pendingApply and runs after that layout.
            if (state > 2) {
                if (state == 3)
                    pendingApply = true;
                state = 2;
            }
        }
        if (view != null)
            view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        else Logger2.error(TAG, "Has be released.");
    }
    /**
     * 初始化handler
     */
    private void initHandler() {
        Looper handlerLooper;
        // Prefers the calling thread's Looper and falls back to the main Looper, so listener
        // messages are delivered on a thread with a message loop.
        if ((handlerLooper = Looper.myLooper()) != null) {
            handler = new RendererHandler(this, handlerLooper);
        } else if ((handlerLooper = Looper.getMainLooper()) != null) {
            handler = new RendererHandler(this, handlerLooper);
        } else {/* no associated handler */
            handler = null;
        }
        // Native code receives a weak reference rather than this object, so it does not keep the
        // renderer reachable. postEventFromNative unwraps it on each callback.
        native_setup(new WeakReference<>(this));
    }
    /**
     * 播放引擎初始化
     */
    protected static void initEngine() {
        // Initialises the canvas natives, this class's natives and the texture natives, in that
        // order, before any renderer is constructed.
        Canvas.nativeInit();
        native_init();
        ExSurfaceTexture.native_init();
    }
    /**
     * 释放纹理所占资源
     */
    private void releaseTextures() {
        // The list is dropped after each texture is released, and createTexture builds a new one
        // if native code asks again.
        if (textures != null) {
            for (ExSurfaceTexture texture : textures)
                texture.release();
            textures.clear();
            textures = null;
        }
    }
    /**
     * 播放view重新请求大小
     */
    private void flushView() {
        // Called only while state is 5. It makes the view remeasure, which comes back through
        // onSurfaceChanged and requestRender.
        view.invalidateSize();
    }
    private native Object native_applyFeature(int arg, int argWidth, int argHeight, Object obj);
    private static native void native_init();
    private native void native_setup(Object EditorRenderer_this);
    private native void native_viewDestroyed();
    private native void native_reset();
    private native long native_renderFrame(int drawFlags);
    private native void native_release();
    private native void native_finalize();

    /**
     * 本地方法回调，c++层通过jni调用此java方法分发事件
     *
     * @param weak_this java的this，传入c++,表示java对象的引用
     * @param arg       一个int，java层可据此分发回调事件
     * @param argWidth  带入额外的数据
     * @param argHeight 带入额外的数据
     * @param obj       带入额外的数据
     * @return arg为2时返回texture对象，arg为7时返回事件处理结果，否则为null
     */
    private static Object postEventFromNative(Object weak_this, int arg,
                                              final int argWidth, int argHeight, Object obj) {
        // Events 2 and 8 need only a live Java object. All other events also need a non-zero
        // native context, which is checked in the default branch. Returns null unless a texture is
        // created or event 7 is handled.
        final SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference) weak_this).get();
        if (renderer == null)/*The object has been released  */
            return null;
        switch (arg) {
            case 2:
                // For event 2, argWidth carries the texture id, and the new texture is returned to
                // native code.
                return renderer.createTexture(argWidth);
            case 8:
                SnapshotListener snapshot = renderer.snapshotListener;
                if (snapshot != null && obj instanceof ByteBuffer) {
                    ByteBuffer buffer = (ByteBuffer) obj;
                    ((Buffer) buffer).rewind();
                    Bitmap bitmap = Bitmap.createBitmap(argWidth, argHeight, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);
                    snapshot.onSnapshot(renderer, bitmap);
                }
                break;
            default:
                // A zero context means native state has been released or not yet set up, so the
                // event is logged and dropped.
                if (renderer.m_lNativeContext == 0) {//The object has been released or not ready.
                    Logger2.warn(TAG, "Surface renderer went away with unhandled events");
                    break;
                }
                switch (arg) {
                    case 1:
                        // When state is not yet 5, the check is repeated on the GL thread after
                        // any pending frame work. The view is then remeasured only if layout has
                        // finished by then.
                        if (renderer.state == 5)
                            renderer.flushView();
                        else renderer.view
                                .queueOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (renderer.state == 5)
                                            renderer.flushView();
                                    }
                                });
                        break;
                    case 3:
                        // Above 3, drawing was settled, so state 3 runs the apply on the next
                        // frame. Otherwise a layout is still pending, and pendingApply defers the
                        // apply until after that layout.
                        synchronized (renderer.viewport) {
                            if (renderer.state > 3) {
                                renderer.state = 3;
                                renderer.view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            } else renderer.pendingApply = true;
                        }
                        break;
                    case 4:
                        synchronized (renderer.viewport) {
                            // Only lowers the state, so a pending layout (state 2) or first setup
                            // (state 1) still runs first. The render mode is forced continuous
                            // either way.
                            if (renderer.state > 4)
                                renderer.state = 4;
                            renderer.view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                        }
                        break;
                    case 5:
                        // Event 5 turns into feature 3 on the GL thread, with argWidth and
                        // argHeight passed through unchanged.
                        renderer.view.queueOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                renderer.applyFeature(3, argWidth, argHeight);
                            }
                        });
                        break;
                    case 6:
                        // Event 6 is posted to the Looper thread, which calls messageListener
                        // there with argWidth and argHeight as arg1 and arg2.
                        RendererHandler handlerRef = renderer.handler;
                        if (handlerRef != null) {
                            Message m = handlerRef.obtainMessage(6, argWidth, argHeight);
                            m.sendToTarget();
                        }
                        break;
                    case 7:
                        // The long result from the handler is boxed and returned to native code.
                        // Without a handler, native code receives null.
                        RendererEventHandler events = renderer.eventHandler;
                        if (events != null)
                            return events.handleEvent(renderer, argWidth, argHeight, obj);
                        break;
                    default:
                        Logger2.error(TAG, "Unknown message type " + arg);
                        break;
                }
                break;
        }
        return null;
    }
    /**
     * 获取主色
     *
     * @return primaryColor
     */
    public int getPrimaryColor() {
        return primaryColor;
    }
    /**
     * 设置message监听
     *
     * @param listener
     * @return
     */
    public SurfaceRenderer setMessageListener(RendererMessageListener listener) {
        messageListener = listener;
        return this;
    }
    /**
     * 对特效属性进行设置
     *
     * @param argWidth
     * @param argHeight
     * @return
     */
    public Object applyObjectFeature(int argWidth, Object argHeight) {
        // Feature 4 passes an object through to native code instead of a height, and returns the
        // native result to the caller.
        return native_applyFeature(4, argWidth, 0, argHeight);
    }
    /**
     * 设置横纵比例
     *
     * @param argAspectRatio
     */
    public void setAspectRatio(float argAspectRatio) {
        synchronized (viewport) {
            // Only a change triggers relayout, so setting the same ratio again does not force a
            // redraw.
            if (aspectRatio != argAspectRatio) {
                aspectRatio = argAspectRatio;
                requestRender();
            }
        }
    }
    /**
     * 设置主色
     *
     * @param primaryColor
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (view != null) {//在GL线程中应用主色
            // The runnable reads the field when it runs, so if the colour is set twice before the
            // GL thread runs, both queued applies use the later colour.
            view.queueOnGLThread(new Runnable() {
                @Override
                public void run() {
                    applyFeature(3, 3, SurfaceRenderer.this.primaryColor);
                }
            });
        } else Logger2.error(TAG, "Has be released.");
    }
    /**
     * 设置回调监听
     *
     * @param callback
     */
    public void setRenderCallback(RendererCallback callback) {
        this.renderCallback = callback;
    }
    /**
     * @param listener
     */
    public void setSnapshotListener(SnapshotListener listener) {
        snapshotListener = listener;
    }
    public void setEventHandler(RendererEventHandler handler) {
        eventHandler = handler;
    }
    @Override
    public void onSurfaceChanged(GL10 gl, int argWidth, int argHeight) {
        // Only a real size change sets sizeChanged and requests relayout. invalidateSize sets -1
        // so that the next report always counts as a change.
        if (surfaceWidth != argWidth || surfaceHeight != argHeight) {
            surfaceWidth = argWidth;
            surfaceHeight = argHeight;
            requestRender();
            sizeChanged = true;
        }
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig argConfig) {
        // State 1 makes the next frame re-apply base setup and both colours, since a new GL
        // context has none of the earlier settings.
        state = 1;
        view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        invalidateSize();
        markDirty();//默认dirty为真
    }
    /**
     * 设置播放暂停
     *
     * @param paused
     */
    public void setPaused(boolean paused) {
        synchronized (viewport) {
            this.paused = paused;
        }
    }
    @Override
    public boolean onDrawFrame(GL10 gl) {
        synchronized (viewport) {
            long result;
            // A pause skips exactly one frame, because the flag is cleared here. Returning false
            // tells the view that nothing was drawn.
            if (view == null || paused) {
                if (view == null) Logger2.error(TAG, "Has be released.");
                paused = false;
                return false;
            }
            switch (state) {
                // Feature 0 is applied first, then the primary colour (3, 3) and the secondary
                // colour (3, 4). The next frame moves on to viewport layout.
                case 1:
                    state = 2;
                    applyFeature(0, 0, 0);
                    // apply primary color
                    applyFeature(3, 3, primaryColor);
                    // apply secondary color
                    applyFeature(3, 4, secondaryColor);
                    break;
                case 2:
                    // Stays in state 2 while either surface side is zero or no positive aspect
                    // ratio has been set, so layout waits for both.
                    if (!(surfaceWidth == 0 || surfaceHeight == 0) && aspectRatio > 0) {
                        // calculate viewport size
                        switch (scaleMode) {
                            case 1:
                                MediaItem.fitRectAligned(surfaceWidth, surfaceHeight, aspectRatio, viewport, true);
                                break;
                            case 2:
                                MediaItem.fitRect(aspectRatio, surfaceWidth, surfaceHeight, viewport);
                                break;
                            default:
                                viewport.set(0, 0, surfaceWidth, surfaceHeight);
                                break;
                        }
                        GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
                        applyFeature(1, viewport.width(), viewport.height());
                        // The apply is deferred until the viewport has been sized by feature 1.
                        if (pendingApply) {
                            applyFeature(2, viewport.width(), viewport.height());
                            pendingApply = false;
                        }
                        state = 5;
                        // After a resize the loop stays continuous, so the next frame draws at
                        // once in state 5 with flag 0x4.
                        if (sizeChanged) {
                            view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                            break;
                        }
                        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    }
                    break;
                case 5:
                    GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
                    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    // Binds the default framebuffer, so native drawing targets the view's surface
                    // even if an earlier pass left another framebuffer bound.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    int cbResult = 0;
                    // A callback returning -1 skips this frame. Returning 1 adds flag 0x1.
                    if (renderCallback != null && (cbResult = renderCallback.onBeforeRender(this)) == -1)
                        break;
                    int renderFlags;
                    // Example: callback 1, dirty set and size just changed gives 0x1|0x2|0x4 =
                    // 0x7.
                    if (cbResult == 1)
                        renderFlags = 0x1;
                    else renderFlags = 0x0;
                    if (dirty)
                        renderFlags |= 0x2;
                    if (sizeChanged) {
                        renderFlags |= 0x4;
                        sizeChanged = false;
                    }
                    result = native_renderFrame(renderFlags);
                    // Only result 2 clears dirty. A negative result makes onDrawFrame return
                    // false.
                    if (result == 2)
                        dirty = false;
                    if (renderCallback != null)
                        renderCallback.onFrameRendered(this, result);
                    return (result >= 0);
                case 3:
                    // Applies at the current viewport without relaying out, then returns to steady
                    // drawing.
                    applyFeature(2, viewport.width(), viewport.height());
                    pendingApply = false;
                    state = 5;
                    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    break;
                case 4:
                    // State 4 asks the native engine to reset, then goes back to state 5 without
                    // drawing in this frame.
                    native_reset();
                    state = 5;
                    break;
                default:
            }
        }
        return false;
    }
    /**
     * 获取播放高度
     *
     * @return
     */
    public int getViewportHeight() {
        return viewport.height();
    }
    /**
     * 设置缩放模式
     *
     * @param mode
     */
    public void setScaleMode(int mode) {
        synchronized (viewport) {
            if (scaleMode != mode) {
                scaleMode = mode;
                requestRender();
            }
        }
    }
    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // Textures are released and native code is told the view is gone before release() clears
        // the view and listeners. onDestroy therefore still receives a renderer with its callbacks
        // in place.
        releaseTextures();
        native_viewDestroyed();
        if (renderCallback != null)
            renderCallback.onDestroy(this);
        // After this call view is null, so later setters and frames only log "Has be released."
        SurfaceRenderer.this.release();
    }
    /**
     * 获取播放view宽度
     *
     * @return
     */
    public int getViewportWidth() {
        return viewport.width();
    }
    /**
     * 设置最大值
     *
     * @param maxSize
     */
    public SurfaceRenderer setMaxSize(int maxSize) {
        // get default value
        if (Resources.getSystem().getDisplayMetrics().widthPixels > 720
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            this.maxSize = 960;
        else this.maxSize = 720;
        // limit to max size of current display
        this.maxSize = Math.min(Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels),
                Math.max(maxSize, this.maxSize));
        // Returns this so the call can be chained after construction.
        return this;
    }
    /**
     * 获取播放view
     *
     * @return
     */
    public GL2ViewBase getView() {
        return view;
    }
    /**
     * 设置辅色
     *
     * @param secondaryColor
     */
    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        if (view != null) {
            view.queueOnGLThread(new Runnable() {
                @Override
                public void run() {
                    applyFeature(3, 4, SurfaceRenderer.this.secondaryColor);
                }
            });
        } else Logger2.error(TAG, "Has be released.");
    }
    /**
     * 释放资源
     */
    public void release() {
        // release resources for native side
        if (m_lNativeContext != 0)
            native_release();
        // Drops any queued listener messages so none are delivered after release.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        view = null;
        messageListener = null;
        renderCallback = null;
        snapshotListener = null;
        eventHandler = null;
    }
    /**
     * 设置脏值
     */
    public void markDirty() {
        synchronized (viewport) {
            dirty = true;
        }
    }
    /**
     * Finalizes to this instance, really release resources for native side.
     */
    @Override
    protected void finalize() throws Throwable {
        // Uses native_finalize instead of native_release, and only while a native context still
        // exists.
        try {
        if (m_lNativeContext != 0)
            native_finalize();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        view = null;
        messageListener = null;
        renderCallback = null;
        snapshotListener = null;
        eventHandler = null;
        } finally {
            super.finalize();
        }
    }
    /**
     * 重新设置播放view大小
     */
    public void invalidateSize() {
        // invalid surface size
        surfaceWidth = -1;
        // -1 does not match any real size, so the next onSurfaceChanged call always triggers a
        // layout.
        surfaceHeight = -1;
    }
    /**
     * onBeforeRender is called once per state-5 frame, onFrameRendered after each native render,
     * and the feature pair only around feature 1.
     */
    public interface RendererCallback {
        void onFrameRendered(SurfaceRenderer renderer, long result);
        // return -1 to reject drawing
        int onBeforeRender(SurfaceRenderer renderer);

        void onBeforeFeature(SurfaceRenderer renderer, int width, int height);
        void onAfterFeature(SurfaceRenderer renderer);
        void onDestroy(SurfaceRenderer renderer);
    }

    /**
     * Called on whatever thread native code posts event 8 from, with a new bitmap of the snapshot
     * size.
     */
    public interface SnapshotListener {
        void onSnapshot(SurfaceRenderer renderer, Bitmap bitmap);
    }

    public interface RendererMessageListener {
        void onMessage(SurfaceRenderer renderer, int arg, int argWidth, Object obj);
    }

    /**
     * The long returned here becomes the boxed result of postEventFromNative for event 7.
     */
    public interface RendererEventHandler {
        long handleEvent(SurfaceRenderer renderer, int arg, int argWidth, Object argHeight);
    }

    /* RendererHandler
     * 处理播放Handler
     */
    private static class RendererHandler extends Handler {
        /**
         * A weak reference, so messages queued on the Looper do not keep a released renderer
         * reachable.
         */
        private WeakReference<SurfaceRenderer> rendererRef;

        public RendererHandler(SurfaceRenderer argView, Looper looper) {
            super(looper);
            rendererRef = new WeakReference<>(argView);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the renderer has been collected are logged and dropped.
            if (rendererRef == null || (rendererRef.get() == null)) {
                Logger2.warn(TAG, "Renderer went away with unhandled events");
                return;
            }
            SurfaceRenderer renderer = rendererRef.get();
            if (renderer != null) {
                switch (msg.what) {
                    // Only message 6 is handled. It forwards arg1 and arg2 to the message listener
                    // with no object.
                    case 6:
                        if (renderer.messageListener != null)
                            renderer.messageListener.onMessage(renderer, msg.arg1, msg.arg2, null);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
