/*
 * Runs a camera preview inside a GL view and can record it or take still shots from it. Work that
 * touches the camera is passed as messages to one handler thread. In order, the renderer reports
 * its texture, the camera opens and streams frames, each frame schedules a draw through
 * RecorderPreviewUtil, and the recorder encodes video plus audio from AudioRecorderThread. A shot
 * is posted as a ShotRequest under frameLock, optionally waits for focus, is caught by the
 * renderer's snapshot listener and is written on a pool thread. RecorderConfig2 supplies the
 * configuration, the recording state and every outward callback.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtraDrawBridge;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.PreviewFrame;
import com.alvaza.recorder.modal.VideoProfile;
import com.alvaza.recorder.util.ErrorLogger;
import com.alvaza.recorder.util.ExposureHelper;
import com.alvaza.recorder.util.FocusUtil;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.ExportState;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class CameraPreviewView extends GL2ViewBase implements Handler.Callback, Camera.PreviewCallback, AudioRecorderThread.AudioDataListener {
    private static final String TAG = "RecorderCore(Preview)";
    /**
     * Message codes handled by handleMessage. Each one is processed on handlerThread, so camera
     * open, switch and release run one after another and never overlap.
     */
    private static final int MSG_CALLBACK = 1;
    private static final int MSG_CAMERA_OPEN = 2;
    private static final int MSG_CAMERA_SWITCH = 3;
    private static final int MSG_DRAW_PREVIEW = 4;
    private static final int MSG_ENABLE_PREVIEW = 5;
    private static final int MSG_DISABLE_PREVIEW = 6;
    private static final int MSG_RESET_PREVIEW = 7;
    private static final int MSG_CAMERA_RELEASE = 8;
    /**
     * Owns the preview layers and the preview texture. It is built once in the constructor and
     * shared with the renderer callbacks, the handler and the recorder.
     */
    private final RecorderPreviewUtil previewUtil;
    /**
     * Guards pendingShot and shotInProgress between the callers that request a shot, the focus
     * callbacks and the renderer's render and snapshot callbacks.
     */
    private final Object frameLock = new Object();
    /**
     * Bound to handlerThread's looper. Every camera operation and every preview draw goes through
     * it.
     */
    private final Handler handler;
    private HandlerThread handlerThread;
    private SurfaceRenderer renderer;
    private Recorder recorder;
    /**
     * Index passed to Camera.open. It stays in 0..getCameraCount()-1 because each change either
     * sets 0 or 1 or wraps with the modulo.
     */
    private int cameraId;
    /**
     * Taken from previewUtil once the renderer has set up. The camera streams into it and the
     * texture callbacks read its transform matrix.
     */
    private SurfaceTexture surfaceTexture;
    private ICameraZoomHandler zoomHandler;
    private Camera camera;
    private CameraMedia cameraMedia;
    /**
     * Remembered even while no camera is open, so applyCameraParameters can put torch or off back
     * on the next open.
     */
    private boolean flashOn;
    private boolean cameraOpened;
    private Camera.CameraInfo cameraInfo;
    /**
     * 相机方向
     */
    private int cameraOrientation;
    /**
     * Set when the preview first becomes ready. It makes the next successful openCamera report
     * onPrepared2 exactly once, and onBeforeFeature clears it again.
     */
    private boolean authPending;
    /**
     * Becomes true on the first successful renderer callback and false when the renderer
     * reinitialises. Most effect methods and requestOpenCamera do nothing while it is false.
     */
    private boolean previewReady;
    /**
     * When true, onPreviewFrame stops queuing draw messages. setPreviewPaused sets it, and every
     * add*Effect method clears it.
     */
    private boolean previewPaused;
    /**
     * Milliseconds by which onPreviewFrame delays the next draw. The add* methods set it to 100 so
     * the first frame after a change waits, and each handled draw resets it to 0.
     */
    private int frameDelay;
    /**
     * Set by startRecord2 when the start must wait. openCamera checks it and starts recording once
     * the camera runs.
     */
    private boolean pendingStart;
    private AudioRecorderThread audioRecorder;
    /**
     * Only setRotation writes it, and getDisplayRotation turns it into the encode mode when
     * recording starts.
     */
    private int rotation;
    /**
     * Volatile because switchCamera sets it on the caller's thread and openCamera clears it on the
     * handler thread. While it is set, further switch requests are refused.
     */
    private volatile boolean cameraSwitching;
    /**
     * The shot waiting to be captured, or null. It is read and written under frameLock.
     */
    private ShotRequest pendingShot;
    /**
     * Stays true from the request until saveShot finishes on the pool thread, so no second shot
     * can be queued while one is still being written.
     */
    private boolean shotInProgress;

    /**
     * Sets up the GL renderer (skipped in the layout editor), starts the handler thread and,
     * unless simulated recording is on, creates the recorder. With simulated recording recorder
     * stays null, and every method that uses it must check for that.
     */
    public CameraPreviewView(Context context) {
        super(context);
        if (!isInEditMode()) {
            initRenderer(false, 0, 8);
        }
        handlerThread = new HandlerThread("RecorderPThread-" + hashCode());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        if (!getRecorderConfig().isEnableSimulateRecord()) {
            recorder = new Recorder(RecorderConfig2.getInstance().getRecordingState());
            // Any status the recorder reports stops and drops the audio thread, so PCM data stops
            // reaching a recorder that has ended.
            recorder.setStatusListener(new Recorder.StatusListener() {
                @Override
                public void onStatus(int error, String msg) {
                    if (audioRecorder != null) {
                        audioRecorder.stopRecording();
                        audioRecorder = null;
                    }
                }
            });
        }
        // previewUtil is created after renderer and recorder because it takes both. In edit mode
        // the renderer is still null at this point.
        previewUtil = new RecorderPreviewUtil(getContext(), renderer, recorder, handler);

    }

    /**
     * Clamps the device count to 1..2 and ignores any extra cameras. For example, 3 cameras give 2
     * and 0 cameras give 1, so the modulo in switchCamera never divides by zero.
     */
    private int getCameraCount() {
        int cameraCount = android.hardware.Camera.getNumberOfCameras();
        return Math.max(1, Math.min(2, cameraCount));
    }

    /**
     * Caps the renderer's output size at the smallest of the longer screen side, 1280, the max
     * encode size and the max video size. For example, a 1080x2340 screen with an encode limit of
     * 1920 and a video limit of 960 gives min(1920, 1280) = 1280, then 960.
     */
    private void applyMaxSize() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenSize = Math.max(screenWidth, screenHeight);
        int sizeLimit = Math.min(getRecorderConfig().getMaxEncodeSize(), Math.min(screenSize, 1280));
        sizeLimit = Math.min(getRecorderConfig().getMaxVideoSize(), sizeLimit);
        renderer.setMaxSize(sizeLimit);
    }

    /**
     * Detaches the texture and both preview callbacks before calling release, so no frame arrives
     * at a released camera. It does nothing unless openCamera completed, which sets cameraOpened.
     */
    private synchronized void releaseCamera() {
        if (cameraOpened && camera != null) {
            camera.stopPreview();
            try {
                camera.setPreviewTexture(null);
            } catch (IOException ignored) {
            }
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            cameraOpened = false;
            camera.release();
        }
    }

    /**
     * 开启音频录制
     */
    private void startAudioRecording() {
        // A null recorder means simulated recording. In that case there is no encoder to start and
        // pendingStart stays as it was.
        if (recorder == null) {
            // Recorder not initialized,
            return;
        }
        recorder.setSimulate(false);
        recorder.setStarting(true);
        // Two branches. With an audio config and no audio thread yet, the thread is started first
        // and then the recorder. If an audio thread is already running, only the recorder is
        // started. Each failure is reported through onRecordFailed, with -3 or -4.
        if (RecorderConfig2.getInstance().getConfig().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecorderThread(RecorderConfig2.getInstance().getConfig().getAudioConfig(), this);
                audioRecorder.startRecording();
                recorder.start2();
            } catch (Exception e) {
                // Undoes the starting state and stops the recorder without keeping output, so a
                // half-started session is not left running.
                recorder.setStarting(false);
                recorder.requestStop(false);
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;

                RecorderConfig2.getInstance().onRecordFailed(-3, "Audio recorder start failed," + e.getMessage());
                ErrorLogger.log(e);
            }
        } else if (audioRecorder != null && audioRecorder.isRunning()) {
            try {
                recorder.start2();
            } catch (RecorderException e) {
                RecorderConfig2.getInstance().onRecordFailed(-4, "Audio recorder start failed," + e.getMessage());
            }
        }
        // Cleared on every path past the null check, so a deferred start is tried only once.
        pendingStart = false;
    }

    /**
     * Runs on the handler thread. The order is fixed: preview size before the other parameters,
     * zoom initialised after them, and texture and callback attached before startPreview. Once the
     * preview runs it sets cameraOpened, starts any deferred recording, hands the orientation to
     * previewUtil and reports onPrepared2 (once) and onCamera(1).
     */
    private synchronized void openCamera() {
        try {
            camera = Camera.open(cameraId);
            if (camera != null) {
                cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (zoomHandler != null) {
                    // The zoom handler gets the new camera before the parameters are applied,
                    // because applyCameraParameters reads its zoom value.
                    zoomHandler.setMainCamera(camera);
                }
                configurePreviewSize();

                applyCameraParameters();

                if (zoomHandler != null) {
                    zoomHandler.initializeZoom();
                }
                cameraOrientation = ExposureHelper.getCameraDisplayOrientation(getContext(), cameraId);

                camera.setPreviewTexture(surfaceTexture);
                camera.setPreviewCallback(this);

                camera.startPreview();

                focusAtCenter();

                cameraOpened = true;
                cameraSwitching = false;

                if (pendingStart) {
                    startAudioRecording();
                }
                previewUtil.setCameraFrame(cameraOrientation, cameraMedia);
                String tips = String.format(Locale.getDefault(), "Use camera %d ,facing front:%s", cameraId, isFrontCamera());
                // The license check runs here, on the first successful open after the preview
                // becomes ready. Success reports code 1 with the surface texture. Failure reports
                // -401 with no texture.
                if (authPending) {
                    if (RecorderConfig2.checkLicense()) {
                        RecorderConfig2.getInstance().onPrepared2(1, tips, surfaceTexture);
                    } else {
                        RecorderConfig2.getInstance().onPrepared2(-401, "Auth failed", null);
                    }
                    authPending = false;
                }
                if (RecorderConfig2.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                    ((IRecorderTextureCallBackEx) RecorderConfig2.getInstance().getTextureCallBack()).onGetCameraPreviewSize(getRecorderConfig().getVideoConfiguration().getPreviewWidth(), getRecorderConfig().getVideoConfiguration().getPreviewHeight(), cameraOrientation);
                }
                RecorderConfig2.getInstance().onCamera(1, tips);
            }
        } catch (Exception e) {
            // On any failure the camera is released and cleared, onCamera(-2) is reported and
            // cameraSwitching is cleared, so a later switchCamera is not blocked.
            if (camera != null) {
                camera.release();
                camera = null;
            }
            RecorderConfig2.getInstance().onCamera(-2, e.getMessage());
            Logger2.error(TAG, "Camera open failed," + e.getMessage());
            e.printStackTrace();
            cameraSwitching = false;
        }
    }

    /**
     * Chooses the preview size and writes it back into the video configuration, so frame callbacks
     * and focus mapping use the size the camera really delivers. There are three ways to choose:
     * the low-preview search, fitting to the aspect ratio with auto-clip (only when the recording
     * hint is off), or the nearest supported size to the configured one.
     */
    private void configurePreviewSize() {
        int degree = ExposureHelper.getCameraDisplayOrientation(getContext(), cameraId);
        try {
            Camera.Parameters params = camera.getParameters();
            if (getRecorderConfig().isEnableLowPreview()) {
                // If findLowPreviewSize returns null, point.a throws here and control goes to the
                // fallback below, which does check for null.
                RecorderConfig2.IntPair point = ExposureHelper.findLowPreviewSize(camera, params.getSupportedPreviewSizes());
                params.setPreviewSize(point.a, point.b);
                getRecorderConfig().getVideoConfiguration().setPreviewSize(point.a, point.b);
            } else {
                Camera.Size size = camera.new Size(getRecorderConfig().getVideoConfiguration().getPreviewWidth(), getRecorderConfig().getVideoConfiguration().getPreviewHeight());
                if (getRecorderConfig().isEnableCameraAutoClip() && !getRecorderConfig().isEnableRecordingHint()) {
                    ExposureHelper.fitCameraPreviewSize(getRecorderConfig().getAspectRatio(), degree, size, params.getSupportedPreviewSizes());
                } else
                    ExposureHelper.selectPreviewSize(size, params.getSupportedPreviewSizes());
                getRecorderConfig().getVideoConfiguration().setPreviewSize(size.width, size.height);
                params.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "preparePreview->" + e.getMessage());
            // Fallback after any failure: the same low-preview search, otherwise the supported
            // size nearest to 640x480.
            Camera.Size size = camera.new Size(640, 480);
            Camera.Parameters params = camera.getParameters();

            if (getRecorderConfig().isEnableLowPreview()) {
                RecorderConfig2.IntPair point = ExposureHelper.findLowPreviewSize(camera, params.getSupportedPreviewSizes());
                if (point != null) {
                    params.setPreviewSize(point.a, point.b);
                    getRecorderConfig().getVideoConfiguration().setPreviewSize(point.a, point.b);
                } else {
                    ExposureHelper.selectPreviewSize(size, params.getSupportedPreviewSizes());
                    params.setPreviewSize(size.width, size.height);
                    getRecorderConfig().getVideoConfiguration().setPreviewSize(size.width, size.height);
                }
            } else {
                ExposureHelper.selectPreviewSize(size, params.getSupportedPreviewSizes());
                params.setPreviewSize(size.width, size.height);
                getRecorderConfig().getVideoConfiguration().setPreviewSize(size.width, size.height);
            }
            camera.setParameters(params);
        }
        // Refreshes the front-facing flag from cameraId on the success path and on the fallback
        // alike.
        updateFacing(cameraId);
    }

    /**
     * Marks the pending shot's focus as finished when it asked for focus. Both the focus callbacks
     * and the 2000 ms fallback in focusAt call it, so whichever comes first lets onBeforeRender
     * and onSnapshot proceed.
     */
    private void onFocusDone() {
        synchronized (frameLock) {
            if (pendingShot != null) {
                if (pendingShot.focusRequested) {
                    pendingShot.focusDone = true;
                }
            }
        }
    }

    /**
     * Applies the frame rate, focus, white balance, metering, zoom, flash and stabilisation in one
     * setParameters call. If any of it throws, the whole set is dropped and the method returns
     * false, which openCamera ignores.
     */
    private boolean applyCameraParameters() {
        if (camera == null) {
            Logger2.warn(TAG, "The Camera is closed the time!");
            return false;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // The configured fps is multiplied by 1000, the unit Camera.Parameters uses for
            // preview fps ranges. For example, 30 becomes 30000.
            ExposureHelper.setPreviewFrameRate(params, getRecorderConfig().getPreviewFrameRate() * 1000);

            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous video focus is preferred. AUTO is used when that mode is missing, and if
            // neither exists the camera's default is kept.
            if (ExposureHelper.isModeSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, focusModes)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (ExposureHelper.isModeSupported(Camera.Parameters.FOCUS_MODE_AUTO, focusModes)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            params.setRecordingHint(RecorderConfig2.getInstance().getConfig().isEnableRecordingHint());

            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

            // On the front camera, spot metering is chosen through the vendor parameter string,
            // but only when the camera lists it among its auto-exposure values.
            if (isFrontCamera()) {
                String vals = params.get("auto-exposure-values");
                if (vals != null && vals.contains("spot-metering")) {
                    params.set("auto-exposure", "spot-metering");
                }
            }

            if (params.isZoomSupported() && zoomHandler != null) {
                params.setZoom(zoomHandler.getZoomValue());
            }
            // No support check is made here, unlike in setFlashOn. An unsupported torch mode makes
            // setParameters throw, which drops the whole set.
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            if (getRecorderConfig().isToggleVideoStabilization()) {
                params.setVideoStabilization(true);
            }
            camera.setParameters(params);
            // After setParameters, which would otherwise put back the exposure read with params.
            ExposureHelper.setExposureCompensation(camera, getRecorderConfig().getExposureCompensation());
            return true;
        } catch (Exception e) {
            ErrorLogger.log("setCameraParameters->" + e.getMessage() + "..");
        }
        return false;
    }

    /**
     * Does nothing before the preview is ready. In recording state 3 the camera is taken as
     * already running, so only a draw is queued. Otherwise any queued open is removed first, so at
     * most one open is pending.
     */
    private void requestOpenCamera() {
        if (previewReady) {
            if (RecorderConfig2.getInstance().getRecordingState() == 3) {
                //已经开启录制
                handler.sendEmptyMessage(MSG_DRAW_PREVIEW);
            } else {
                handler.removeMessages(MSG_CAMERA_OPEN);
                handler.obtainMessage(MSG_CAMERA_OPEN).sendToTarget();
            }
        }
    }

    /**
     * Drops queued draws and earlier release requests, so exactly one release is pending and no
     * draw runs after it.
     */
    private void postReleaseCamera() {
        handler.removeMessages(MSG_DRAW_PREVIEW);
        handler.removeMessages(MSG_CAMERA_RELEASE);
        handler.obtainMessage(MSG_CAMERA_RELEASE).sendToTarget();
    }

    /**
     * Stops recording first, then clears every queued message and runnable, including focus
     * fallbacks and posted frame setups, then queues the camera release as the only remaining
     * message.
     */
    private synchronized void stopAndRelease() {
        if (isRecording()) {
            stopRecording();
        }
        handler.removeCallbacksAndMessages(null);
        postReleaseCamera();
    }

    /**
     * Runs previewUtil.disableLayers on the handler thread.
     */
    void pausePreview() {
        handler.sendEmptyMessage(MSG_DISABLE_PREVIEW);
    }

    /**
     * 获取录制时长
     *
     * @return -1 为获取失败
     */
    public int getRecordDuration() {
        // Returns the recorder's result code, or -1 when there is no recorder (simulated
        // recording).
        if (recorder != null) {
            return recorder.getResultCode();
        } else
            return -1;
    }

    public void bindPreviewContext() {
        previewUtil.updateWatermark(getContext());
    }

    /**
     * Runs previewUtil.resetLayers on the handler thread. The camera is not touched.
     */
    public void stopPreview() {
        handler.sendEmptyMessage(MSG_RESET_PREVIEW);
    }

    //结束录制，停止音频录制
    public boolean stopRecording() {
        // sendEmptyMessage leaves arg1 at 0, so the handler calls previewUtil.setEnabled(false).
        // resumePreview sends 1 to enable it again. The speed goes back to 1.0 for the next
        // session.
        previewUtil.setSpeed(1.0);
        handler.sendEmptyMessage(MSG_ENABLE_PREVIEW);
        if (getRecorderConfig().isEnableSimulateRecord()) {
            previewUtil.setSimulating(false);
            RecorderConfig2.getInstance().onRecordEnd(1, null);
            return true;
        } else {
            // Real recording: the audio thread is stopped before the recorder so no more PCM
            // reaches it. The recorder is non-null here because the constructor created it when
            // simulation was off.
            if (audioRecorder != null) {
                audioRecorder.stopRecording();
                audioRecorder = null;
            }
            return recorder.requestStop(true);
        }
    }

    /**
     * Refused while recording state is anything other than 0, or while a switch is in flight. The
     * facing flag is updated at once for the next camera, but the camera itself changes on the
     * handler thread. With 2 cameras, id 0 goes to 1 and 1 goes back to 0.
     */
    public boolean switchCamera() {
        if (handler == null || RecorderConfig2.getInstance().getRecordingState() != 0) {
            return false;//录制中禁止切换摄像头
        }
        if (cameraSwitching) {//切换状态中
            Logger2.warn(TAG, "Camera switching...");
            return false;
        }
        cameraSwitching = true;
        updateFacing((cameraId + 1) % getCameraCount());
        handler.obtainMessage(MSG_CAMERA_SWITCH).sendToTarget();
        return true;
    }

    public void resumePreview() {
        handler.obtainMessage(MSG_ENABLE_PREVIEW, 1, 0).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CALLBACK:
                // arg1 is the code from onAfterFeature: 1 when the preview texture exists, -6
                // otherwise. Only the first success per renderer setup opens the camera, because
                // onBeforeFeature resets previewReady.
                if (msg.arg1 == 1) {
                    if (!previewReady) { //确保只调用onReady一次
                        previewReady = true;

                        authPending = true;

                        if (RecorderConfig2.getInstance().getRecordingState() == 0) {
                            // Picks camera 1 when the stored flag says front facing and there are
                            // two cameras, and camera 0 otherwise. The camera is kept unchanged
                            // while a recording is under way.
                            cameraId = isFrontCamera() && getCameraCount() > 1 ? 1 : 0;
                        }
                        requestOpenCamera();
                    } else {
                        // A repeated ready signal returns here and skips bindPreviewContext.
                        return true;
                    }
                } else {
                    String msgStr = msg.obj != null ? msg.obj.toString() : null;
                    RecorderConfig2.getInstance().onPrepared2(msg.arg1, msgStr, surfaceTexture);
                }
                bindPreviewContext();
                break;
            case MSG_CAMERA_OPEN:
                openCamera();
                break;
            case MSG_CAMERA_SWITCH:
                releaseCamera();
                // Uses the same wrap as switchCamera, so cameraId ends on the camera whose facing
                // switchCamera already recorded.
                cameraId = (cameraId + 1) % getCameraCount();
                openCamera();
                break;
            case MSG_DRAW_PREVIEW:
                synchronized (CameraPreviewView.this) {
                    // Clears the one-time delay set by the add* methods, so the following frames
                    // draw without waiting.
                    frameDelay = 0;
                    previewUtil.updatePreview();

                    final int state = RecorderConfig2.getInstance().getRecordingState();
                    // While recording (state 3) the draw posts itself again every 16 ms,
                    // independent of camera frames, and stops once the view is detached. Below API
                    // 19 isAttachedToWindow is not available, so the check is skipped.
                    if (state == 3 && (Build.VERSION.SDK_INT < 19 || isAttachedToWindow())) {//录制中继续预览
                        handler.sendEmptyMessageDelayed(MSG_DRAW_PREVIEW, 16);
                    }
                }
                break;
            case MSG_CAMERA_RELEASE:
                releaseCamera();
                break;
            case MSG_ENABLE_PREVIEW:
                if (previewUtil != null) {
                    previewUtil.setEnabled(msg.arg1 == 1);
                }
                break;
            case MSG_DISABLE_PREVIEW:
                if (previewUtil != null) {
                    previewUtil.disableLayers();
                }
                break;
            case MSG_RESET_PREVIEW:
                if (previewUtil != null) {
                    previewUtil.resetLayers();
                }
                break;
        }
        return false;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * Created lazily around the video layer and cached. setPreviewPaused and openCamera pass the
     * same instance to previewUtil.
     */
    public MediaObject getCameraMedia() {
        if (cameraMedia == null) {
            cameraMedia = new CameraMedia(previewUtil.getVideoLayer());
        }
        return cameraMedia;
    }

    /**
     * Returns the sensor's own mounting angle from CameraInfo, and 0 when no camera is open. This
     * is different from cameraOrientation, which is the display orientation used for drawing.
     */
    public int getCameraOrientation() {
        return cameraOpened && cameraInfo != null ? cameraInfo.orientation : 0;
    }

    @Override
    public void onPreviewFrame(byte[] byteData, Camera camera) {
        if (this.camera != null) {
            if (RecorderConfig2.getInstance().getPreviewCallBack() != null) {
                VideoProfile profile = getRecorderConfig().getVideoConfiguration();
                if (byteData != null) {
                    RecorderConfig2.getInstance().getPreviewCallBack().onPreviewFrame(byteData, profile.getPreviewWidth(), profile.getPreviewHeight());
                } else {
                    RecorderConfig2.getInstance().getPreviewCallBack().onPreviewFrame(null, 0, 0);
                }
            }
            synchronized (CameraPreviewView.this) {
                if (!previewPaused) {
                    if (frameDelay > 0) {
                        handler.sendEmptyMessageDelayed(MSG_DRAW_PREVIEW, frameDelay);
                    } else {
                        handler.sendEmptyMessage(MSG_DRAW_PREVIEW);
                    }
                }
            }
        }
    }

    public Camera.Parameters getCameraParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Turns rotation into the encode mode, flipping quarter turns by 180. For example, 90 gives
     * 270, 270 gives 90, 180 stays 180, and 450 becomes 90 and then 270.
     */
    public int getDisplayRotation() {
        int degree = rotation % 360;
        if (degree % 180 != 0) {
            degree = (degree + 180) % 360;
        }
        return degree;
    }

    private ExtendedRecorderConfig getRecorderConfig() {
        return RecorderConfig2.getInstance().getConfig();
    }

    public void onRecordingProgress(int millis, int totalMs, double speed) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            stopAndRelease();
            if (renderer != null) {
                renderer.invalidateSize();
            }
            super.surfaceDestroyed(holder);
        }
    }

    public RecorderPreviewUtil getPreviewUtil() {
        return previewUtil;
    }

    /**
     * The front-facing state is kept in the video configuration's enabled flag. updateFacing sets
     * it from the CameraInfo of the chosen camera.
     */
    public boolean isFrontCamera() {
        return getRecorderConfig().getVideoConfiguration().isEnabled();
    }

    public boolean isRecorderStarted() {
        return recorder != null ? recorder.isRecording() : false;
    }

    public boolean isRecorderPaused() {
        return recorder != null ? recorder.isPaused() : false;
    }

    @Override
    public boolean isRecording() {
        return previewUtil != null ? previewUtil.isSimulating() : false;
    }

    /**
     * @return true when the start of recording has to wait until the camera and recorder are ready
     */
    public boolean isRecordingDeferred() {
        // Recording state 3 needs the preview to be ready and the recorder not still starting. Any
        // other state also needs the camera open. For example, a ready preview with the camera
        // still opening returns true, so startRecord2 defers and openCamera starts recording
        // later.
        int state = RecorderConfig2.getInstance().getRecordingState();
        if (state == 3) {
            if (previewReady && (recorder == null || !recorder.isStarting())) {
                return false;
            }
            return true;
        }
        if (previewReady && cameraOpened && (recorder == null || !recorder.isStarting())) {
            return false;
        }
        return true;
    }

    public synchronized boolean isShooting() {
        return shotInProgress;
    }

    /**
     * Queues the camera release and then quits the looper. quitSafely still runs messages already
     * due, such as that release, while plain quit drops them. After joining the thread,
     * releaseCamera is called directly, which does nothing if the queued release already ran. The
     * renderer and previewUtil are released last.
     */
    public void release() {
        stopAndRelease();
        if (recorder != null) {
            recorder.release();
        }

        if (handlerThread != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            try {
                handlerThread.join();
            } catch (InterruptedException ignored) {
            }
            handlerThread = null;
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        releaseCamera();
        if (previewUtil != null) {
            previewUtil.getTextLayer().isActive();
            previewUtil.release();
        }
    }

    /**
     * Cancels queued draws and sets the pause flag. The video frame is un-mirrored and the camera
     * media detached. The camera frame is then set up again on the handler thread with a fresh
     * display orientation. It returns whether the camera layer is active, or false before the
     * preview is ready.
     */
    public synchronized boolean setPreviewPaused(boolean pause) {
        if (previewUtil != null && previewReady) {
            handler.removeMessages(MSG_DRAW_PREVIEW);
            previewPaused = pause;
            final PreviewFrame videoFrame = previewUtil.getVideoLayer().getGroup();
            if (videoFrame != null) {
                videoFrame.setMirror(false);
                if (cameraMedia != null) {
                    cameraMedia.detach();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int degree = ExposureHelper.getCameraDisplayOrientation(getContext(), cameraId);
                        previewUtil.setCameraFrame(degree, cameraMedia);
                    }
                });
            }
            return previewUtil.getCameraLayer().isActive();
        }
        return false;
    }

    public void setSkinBeautyEnabled(boolean enable) {
        PreviewFrame.FilterFrame frame = previewUtil.getVideoLayer();
        if (frame != null) {
            frame.enableSkinBeauty(enable);
        }
    }

    /**
     * The flag is stored first so that the next openCamera applies it. The method returns false
     * with no camera or when setting the mode fails. An unsupported torch leaves the camera
     * unchanged and still returns true.
     */
    public boolean setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                if (ExposureHelper.isModeSupported(Camera.Parameters.FLASH_MODE_TORCH, params.getSupportedFlashModes())) {
                    params.setFlashMode(this.flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                }
            } catch (Exception e) {
                Logger2.error(TAG, "setFlashMode->" + e.getMessage() + "..");
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    //禁音
    public void setMute(boolean mute) {
        if (recorder != null) {
            recorder.setMute(mute);
        }
    }

    /**
     * Focuses at the view's centre. For example, a 1080x1920 view gives (540, 960).
     */
    public void focusAtCenter() {
        focusAt(true, getWidth() / 2, getHeight() / 2, null);
    }

    public boolean isBlendEffectActive() {
        if (previewUtil != null && previewReady) {
            // Blend effects are kept on the text layer, the same layer addBlendEffect and
            // removeBlendEffect use.
            return previewUtil.getTextLayer().isActive();
        } else {
            return false;
        }
    }

    public boolean isFilterActive() {
        if (previewUtil != null && previewReady) {
            // Filter effects are kept in the layer order object, the same one addFilterEffect
            // uses.
            return previewUtil.getLayerOrder().isActive();
        } else {
            return false;
        }
    }

    public boolean isMediaObjectActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getStickerLayer().isActive();
        } else {
            return false;
        }
    }

    public boolean isParticleActive() {
        if (previewUtil != null && previewReady) {
            return previewUtil.getParticleLayer().isActive();
        } else {
            return false;
        }
    }

    public int getRecordState() {
        if (recorder != null) {
            return recorder.getStatus();
        }
        return -1;
    }

    /**
     * Throws IllegalStateException unless ExportState is initialised. It requests an OpenGL ES 3
     * context, sets the renderer's fit mode and size limits, and registers the callbacks that tie
     * rendering to the preview, recorder, listeners and snapshots.
     */
    protected void initRenderer(boolean useTranslucency, final int depth, final int stencil) {
        if (!ExportState.isInitialized()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }
        setEGLContextClientVersion(3);
        setupEglConfig(useTranslucency, depth, stencil);
        renderer = new SurfaceRenderer(this);
        final AspectRatioFitMode fitMode = getRecorderConfig().getAspectRatioFitMode();
        // The fit modes map to scale modes 0, 1 and 2. Any other mode keeps the renderer's
        // default.
        if (fitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            renderer.setScaleMode(0);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            renderer.setScaleMode(1);
        } else if (fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            renderer.setScaleMode(2);
        }
        renderer.setAspectRatio(getRecorderConfig().getAspectRatio());
        applyMaxSize();
        renderer.setRenderCallback(new SurfaceRenderer.RendererCallback() {
            @Override
            public void onBeforeFeature(SurfaceRenderer renderer, int width, int height) {
                // Each renderer setup clears the ready and auth flags, so the next onAfterFeature
                // goes through the whole open-and-report sequence again.
                previewReady = false;
                authPending = false;
                previewUtil.setSize(width, height);
                LogUtil.i(TAG, String.format("onInitializing size:(%d,%d)", width, height));
            }

            @Override
            public void onAfterFeature(SurfaceRenderer renderer) {
                surfaceTexture = previewUtil.getPreviewTexture();
                int ret = 1;
                if (surfaceTexture == null) {
                    ret = -6;
                }
                if (ret == 1) {
                    // The recorder is bound to this renderer and, on API 17 and above, to the EGL
                    // context current on the rendering thread, so it can share the preview's
                    // textures.
                    if (!getRecorderConfig().isEnableSimulateRecord()) {
                        if (recorder != null) {
                            recorder.applyConfig(renderer);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                recorder.initTransmit(EGL14.eglGetCurrentContext());
                            }
                        }
                    }
                }
                // Gives the result to the handler thread, where MSG_CALLBACK opens the camera on 1
                // or reports the failure code.
                handler.obtainMessage(MSG_CALLBACK, ret, 0).sendToTarget();
            }

            @Override
            public int onBeforeRender(SurfaceRenderer surfaceRenderer) {
                // 正在截图
                synchronized (frameLock) {
                    // While a shot is ready to capture (no focus asked for, or focus done), it
                    // returns 1 and skips the extra-draw begin notification. Otherwise it returns
                    // 0.
                    if (pendingShot != null &&
                            (!pendingShot.focusRequested || pendingShot.focusDone)) {
                        return 1;
                    }
                }
                if (RecorderConfig2.getInstance().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderConfig2.getInstance().getExtraDrawListener()).onDrawFrameBegin();
                }
                return 0;
            }

            @Override
            public void onFrameRendered(SurfaceRenderer renderer, long ts) {
                // Exactly one end-of-frame notification is sent: the extra-draw listener when it
                // is the recorder variant, otherwise the extended texture callback.
                if (RecorderConfig2.getInstance().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderConfig2.getInstance().getExtraDrawListener()).onDrawFrameEnd();
                } else {
                    if (RecorderConfig2.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                        ((IRecorderTextureCallBackEx) RecorderConfig2.getInstance().getTextureCallBack()).onDrawFrameEnd();
                    }
                }
            }

            @Override
            public void onDestroy(SurfaceRenderer renderer) {
                if (surfaceTexture != null) {
                    surfaceTexture.setOnFrameAvailableListener(null);
                }
                if (RecorderConfig2.getInstance().getExtraDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderConfig2.getInstance().getExtraDrawListener()).onDestroyed();
                }
                if (!getRecorderConfig().isEnableSimulateRecord()) {
                    if (recorder != null) {
                        recorder.uninitializeTransmit();
                    }
                }
            }
        });
        renderer.setMessageListener(new SurfaceRenderer.RendererMessageListener() {
            @Override
            public void onMessage(SurfaceRenderer render, int msg, int arg1, Object obj) {
                RecorderConfig2.getInstance().onInfo(msg, arg1, obj);
            }
        });

        renderer.setEventHandler(new SurfaceRenderer.RendererEventHandler() {
            // Reused on every frame, so one matrix array and one ExtraDrawFrame serve the whole
            // renderer lifetime.
            private float[] transformMatrix = new float[16];
            private ExtraDrawFrame extraDrawFrame;

            @Override
            public long handleEvent(SurfaceRenderer surfaceRenderer, int textureId, int eventFlag, Object parameters) {
                // The extra-draw listener takes priority over the texture callback. Each one may
                // return a texture to use instead of the camera texture. When it is a different
                // texture, glFinish makes its GL work complete first. It returns 0 when neither
                // listener is set.
                if (RecorderConfig2.getInstance().getExtraDrawListener() != null) {
                    if (extraDrawFrame == null) {
                        extraDrawFrame = new ExtraDrawFrame();
                        extraDrawFrame.internalObj = new ExtraDrawBridge(surfaceRenderer);
                    }
                    surfaceTexture.getTransformMatrix(transformMatrix);
                    extraDrawFrame.textureId = textureId;
                    extraDrawFrame.width = getRecorderConfig().getVideoConfiguration().getPreviewWidth();
                    extraDrawFrame.height = getRecorderConfig().getVideoConfiguration().getPreviewHeight();
                    // 180 is added without wrapping. For example, 90 gives 270 and 270 gives 450.
                    extraDrawFrame.degress = cameraOrientation + 180;
                    extraDrawFrame.flags = eventFlag;
                    long texture = RecorderConfig2.getInstance().getExtraDrawListener().onDrawFrame(extraDrawFrame,
                            previewUtil.getTimestamp(), null);
                    if (texture > 0 && texture != textureId) {
                        GLES20.glFinish();
                    }
                    return texture;
                }
                if (RecorderConfig2.getInstance().getTextureCallBack() != null) {
                    surfaceTexture.getTransformMatrix(transformMatrix);
                    int texture = RecorderConfig2.getInstance().getTextureCallBack().onDrawFrame(textureId, transformMatrix, eventFlag);
                    if (texture > 0 && texture != textureId) {
                        GLES20.glFinish();
                    }
                    return texture;
                }
                return 0L;
            }
        });
        renderer.setSnapshotListener(new SurfaceRenderer.SnapshotListener() {
            @Override
            public void onSnapshot(SurfaceRenderer renderer, Bitmap bitmap) {
                // A shot is handled only when focus is finished or was never requested. handleShot
                // then runs while frameLock is still held.
                synchronized (frameLock) {
                    if (pendingShot != null && (!pendingShot.focusRequested || pendingShot.focusDone)) {
                        handleShot(bitmap);
                    }
                }
            }
        });
        setRenderer(renderer);
    }

    /**
     * The music filter type's ordinal is passed on as the video source.
     */
    public void applyRecorderSettings() {
        if (recorder != null) {
            if (RecorderConfig2.getInstance().getMusicFilterType() != null) {
                recorder.setVideoSource(RecorderConfig2.getInstance().getMusicFilterType().ordinal());
            }
            // As in Recorder.startRecording: the stored index is the frame rate, unset when 0 or less.
            if (RecorderConfig2.getInstance().getFilterIndex() > 0) {
                recorder.setFrameRate(RecorderConfig2.getInstance().getFilterIndex());
            }
        }
    }

    /**
     * Throws -4 while a simulated session runs. Simulated recording only flips flags and reports
     * begin. Real recording either defers through pendingStart or applies the effect arguments,
     * sets the encode mode from the display rotation and starts audio plus encoding. The deferred
     * path skips applyEffect and setEncodeMode.
     */
    public void startRecord2(String str1, String str2, double speed) throws RecorderException {
        if (isRecording()) {
            throw new RecorderException(-4, "Recording...");
        }
        Logger2.info(TAG, "startRecord(" + speed + "): " + str1);
        previewUtil.setSpeed(speed);
        if (getRecorderConfig().isEnableSimulateRecord()) {
            RecorderConfig2.getInstance().onRecordBegin(1, null);
            previewUtil.setSimulating(true);
        } else {
            if (isRecordingDeferred()) {
                pendingStart = true;
            } else {
                recorder.applyEffect(str1, str2, speed);
                recorder.setEncodeMode(getDisplayRotation());
                startAudioRecording();
            }
        }
    }

    public void updateRecordOrientation() {
        if (recorder != null) {
            // Passes the configured bitrate limit to the recorder as its encode parameter.
            recorder.setEncodeParam(RecorderConfig2.getInstance().getBitrateLimit());
        }
    }

    @Override
    public void onAudioData(short[] pcmData, int size) {
        if (recorder.isMute()) {
            Arrays.fill(pcmData, 0, size, (short) 0);
        }
        int result = recorder.audioEncodeAndTransmit(pcmData, size);
        if (result <= 0) {
            Logger2.warn(TAG, "Audio encode failed," + NativeErrorInfo.fromErrorCode(result).errorInfo);
        }
    }

    public void setRotation(int rotation) {
        // Changes only when a recorder exists and is not recording, so the encode orientation
        // cannot change mid-recording. In simulated mode rotation never changes.
        if (recorder != null && !recorder.isRecording() && this.rotation != rotation) {
            this.rotation = rotation;
        }
    }

    @Override
    public void onAudioError() {
        recorder.setSimulate(true);
        recorder.setStarting(false);
        recorder.requestStop(false);
        audioRecorder = null;
        RecorderConfig2.getInstance().onRecordFailed(-3, "Audio recorder start failed,");
    }

    public void setEffectFlags(boolean skinBeauty, boolean bigEye) {
        //美颜
        PreviewFrame.FilterFrame frame = previewUtil.getVideoLayer();
        frame.setStateFlags(skinBeauty, bigEye);
    }

    public void setZoomHandler(ICameraZoomHandler zoomHandler) {
        this.zoomHandler = zoomHandler;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        PreviewFrame.FilterFrame frame = previewUtil.getVideoLayer();
        if (frame != null && skinBeauty != null) {
            frame.setSkinBeauty(skinBeauty);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        PreviewFrame.FilterFrame frame = previewUtil.getVideoLayer();
        if (frame != null) {
            frame.setFaceAdjustment(faceAdjustment);
        }
    }

    /**
     * @param progress 美颜系数
     */
    public void setSkinBeautyLevel(float progress) {
        if (previewUtil != null) {
            previewUtil.getVideoLayer().setFilterStrength(progress);
        }
    }

    /**
     * @param lookup LookUp表文件路径
     */
    public void applyFilterFile(String lookup) {
        if (previewUtil != null) {
            previewUtil.getVideoLayer().setFilterFile(getContext(), lookup);
        }
    }

    public void applyVisualFilter(VisualFilterConfig filter) {
        if (previewUtil != null) {
            previewUtil.getVideoLayer().setFilter(getContext(), filter);
        }
    }

    public void applyVisualFilters(List<VisualFilterConfig> filters) {
        if (previewUtil != null) {
            previewUtil.getVideoLayer().setFilters(getContext(), filters);
        }
    }

    /**
     * Makes the preview draw again and delays the next draw by 100 ms. The recorder's maximum
     * frame rate is set to the fragment's duration times 1000. For example, 2.5 gives 2500. It
     * returns null before the preview is ready.
     */
    public synchronized RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo ae, RecorderAEFragmentCtrl.Parameters param) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            handler.removeMessages(MSG_DRAW_PREVIEW);
            frameDelay = 100;
            RecorderAEFragmentCtrl ctrl = previewUtil.getCameraLayer().getOrCreateFragment(getContext(), ae, param);
            previewUtil.setMaxFrameRate((int) (ae.getDuration() * 1000));
            return ctrl;
        } else {
            return null;
        }
    }

    /**
     * Removes ae from the camera layer and returns that result, or false before the preview is
     * ready.
     */
    public synchronized boolean attachAEFragment(AEFragmentInfo ae) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getCameraLayer().removeFragment(ae);
        } else {
            return false;
        }
    }

    /**
     * Like addAEFragment, it un-pauses the preview and delays the next draw by 100 ms before
     * adding the effect.
     */
    public synchronized RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject blend) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            handler.removeMessages(MSG_DRAW_PREVIEW);
            frameDelay = 100;
            return previewUtil.getTextLayer().addBlendEffect(blend);
        } else {
            return null;
        }
    }

    public synchronized RecorderParticleEffectCtrl addParticleEffect(Particle particle) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            handler.removeMessages(MSG_DRAW_PREVIEW);
            frameDelay = 100;
            return previewUtil.getParticleLayer().addParticleEffect(particle);
        } else {
            return null;
        }
    }

    public synchronized RecorderMediaObjectCtrl addMediaObject(MediaObject mediaObject, boolean followCamera) {
        if (previewUtil != null && previewReady) {
            previewPaused = false;
            handler.removeMessages(MSG_DRAW_PREVIEW);
            frameDelay = 100;
            return previewUtil.getStickerLayer().addMediaObject(mediaObject, followCamera);
        } else {
            return null;
        }
    }

    public boolean removeMediaObject(MediaObject mediaObject) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getStickerLayer().removeMediaObject(mediaObject);
        } else {
            return false;
        }
    }

    /**
     * Unlike the other add methods, it neither un-pauses the preview nor sets a draw delay.
     */
    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo effect, int handleWay) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getLayerOrder().addFilterEffect(effect, handleWay);
        } else {
            return null;
        }
    }

    public boolean removeFilterEffect(EffectInfo effect) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getLayerOrder().removeFilterEffect(effect);
        } else {
            return false;
        }
    }

    /**
     * The front camera, or a camera not open or already released, skips focusing and is marked
     * done at once. In AUTO mode with isAuto set, it uses Camera.autoFocus. Otherwise FocusUtil
     * maps the view point onto the preview frame size.
     */
    public void focusAt(boolean isAuto, int xPosition, int yPosition,
                        final AutoFocusCallback focusCallback) {

        if (isFrontCamera() || camera == null) { //前置
            onFocusDone();
        } else {
            // If the camera throws while its parameters are read, focus is counted as done so a
            // pending shot is not left waiting.
            String currentFocusMode;
            try {
                currentFocusMode = camera.getParameters().getFocusMode();
            } catch (RuntimeException e) {
                onFocusDone();
                return;
            }
            if (isAuto && Camera.Parameters.FOCUS_MODE_AUTO.equals(currentFocusMode)) { //判断是否支持自动对焦
                try {
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (focusCallback != null) {
                                focusCallback.onAutoFocus(success);
                            }
                            onFocusDone();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Whether or not autoFocus calls back, this marks focus done after 2000 ms, so a
                // shot waits at most that long. A call after a shot has finished only sets a flag
                // on a null request, which onFocusDone skips.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFocusDone();
                    }
                }, 2000);
            } else {
                // Manual focus: FocusUtil receives the view size and the camera preview size, so a
                // touch point on the view is mapped onto the frame.
                int frameWidth = getRecorderConfig().getVideoConfiguration().getPreviewWidth();
                int frameHeight = getRecorderConfig().getVideoConfiguration().getPreviewHeight();
                FocusUtil.focusAt(camera, xPosition, yPosition, getWidth(), getHeight(), frameWidth, frameHeight, new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success) {
                        if (focusCallback != null) {
                            focusCallback.onAutoFocus(success);
                        }
                        onFocusDone();
                    }
                });
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onFocusDone();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Returns false while another shot is still in progress. A width or height of 0 means the
     * captured bitmap's own size is used. quality goes straight to JPEG compression, 0 to 100.
     * With focus set, the centre focus starts inside the lock, before the request is complete.
     */
    public boolean requestShotToFile(boolean focus, String filePath, int width, int height, int quality) {
        synchronized (frameLock) {
            if (shotInProgress) {
                return false;
            }
            pendingShot = new ShotRequest();
            if (focus) {
                pendingShot.focusRequested = true;
                focusAtCenter();
            } else {
                pendingShot.focusRequested = false;
            }
            pendingShot.filePath = filePath;
            pendingShot.width = width;
            pendingShot.height = height;
            pendingShot.quality = quality;
            shotInProgress = true;
            return true;
        }
    }

    /**
     * Same as requestShotToFile but it delivers the bitmap to callback and writes no file. It
     * returns nothing, so a request made while a shot is in progress is dropped without notice.
     */
    public void requestShotCallback(boolean focus, ShotPictureCallBack callback) {
        synchronized (frameLock) {
            if (shotInProgress) {
                return;
            }
            pendingShot = new ShotRequest();
            if (focus) {
                pendingShot.focusRequested = true;
                focusAtCenter();
            } else {
                pendingShot.focusRequested = false;
            }
            pendingShot.callback = callback;
            shotInProgress = true;
        }
    }

    @Override
    public void setPaused(boolean paused) {
        recorder.setTransmit(paused);
    }

    void handleShot(final Bitmap shot) {
        // The request is captured before pendingShot is cleared, so the pool thread works on its
        // own reference.
        final ShotRequest request = pendingShot;

        if (pendingShot.height == 0 || pendingShot.width == 0) {
            pendingShot.width = shot.getWidth();
            pendingShot.height = shot.getHeight();
        }

        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                saveShot(request, shot);
            }
        });
        // Clearing it here stops onBeforeRender from holding further frames, while shotInProgress
        // stays set until saveShot finishes.
        pendingShot = null;
    }

    public boolean removeBlendEffect(BlendEffectObject blend) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getTextLayer().removeBlendEffect(blend);
        } else {
            return false;
        }
    }

    public boolean removeParticleEffect(Particle effect) {
        if (previewUtil != null && previewReady) {
            return previewUtil.getParticleLayer().removeParticleEffect(effect);
        } else {
            return false;
        }
    }

    /**
     * Reads CameraInfo for the given id and stores whether it faces front. isFrontCamera and the
     * camera choice in handleMessage depend on this.
     */
    private void updateFacing(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(facing, cameraInfo);
        getRecorderConfig().getVideoConfiguration().setEnabled(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Runs on a pool thread. It reorients the captured frame, then gives it to the callback or
     * scales and writes it as JPEG and reports onScreenShot2. Any failure, out of memory included,
     * is reported as -7 by the same route. The finally block always clears the shot state.
     */
    private void saveShot(ShotRequest task, Bitmap shot) {
        Bitmap bitmap = shot;
        Bitmap scaled = null;
        try {
            // rotate by 180 degrees and mirror horizontally
            Matrix matrix = new Matrix();
            // Rotating 180 degrees about the centre, negating x and shifting by the width gives a
            // vertical flip. For example, with width 4, point (1, 0) maps to (3, h), then (-3, h),
            // then (1, h).
            matrix.postRotate(180, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            matrix.postScale(-1f, 1f);
            matrix.postTranslate(bitmap.getWidth(), 0);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            shot.recycle();
            shot = null;

            // The callback receives the reoriented bitmap, and it is not recycled here.
            if (task.callback != null) {
                task.callback.onShotPicture(bitmap);
            } else {
                if (task.width == bitmap.getWidth() && task.height == bitmap.getHeight()) {
                    scaled = bitmap;
                } else {
                    // For a different target size, MiscUtils.fixClipRect sets the source rectangle
                    // from the target's width-to-height ratio, and that part is drawn filtered
                    // onto the whole target. For example, a 720x1280 target gives a ratio of
                    // 0.5625.
                    scaled = Bitmap.createBitmap(task.width, task.height, bitmap.getConfig());
                    Canvas canvas = new Canvas(scaled);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    Rect dst = new Rect();
                    Rect src = new Rect();
                    float ratio = (float) scaled.getWidth() / scaled.getHeight();
                    MiscUtils.fixClipRect(ratio, bitmap.getWidth(), bitmap.getHeight(), src);
                    dst.set(0, 0, scaled.getWidth(), scaled.getHeight());
                    canvas.drawBitmap(bitmap, src, dst, paint);
                }
                FileOutputStream fout = new FileOutputStream(task.filePath);
                try {
                    scaled.compress(Bitmap.CompressFormat.JPEG, task.quality, fout);
                } finally {
                    fout.close();
                }
                RecorderConfig2.getInstance().onScreenShot2(1, task.filePath);
            }
        } catch (Exception | OutOfMemoryError e) {
            if (task.callback != null) {
                task.callback.onShotFailed(-7, e.getMessage());
            } else {
                RecorderConfig2.getInstance().onScreenShot2(-7, e.getMessage());
            }
        } finally {
            if (scaled != null) {
                try {
                    scaled.recycle();
                } catch (Exception ignored) {
                }
            }
            // bitmap is recycled only when a separate scaled copy was made. When the sizes
            // matched, scaled is bitmap and was already recycled once above.
            if (task.callback == null) {
                if (bitmap != null && scaled != null && scaled != bitmap) {
                    try {
                        bitmap.recycle();
                    } catch (Exception ignored) {
                    }
                }
            }
            pendingShot = null;
            // Cleared only after the file is written or the callback returns, so a new request is
            // accepted only from this point on.
            shotInProgress = false;
        }
    }

    /**
     * One shot request. focusRequested and focusDone decide when rendering is held and the
     * snapshot is taken. callback, when set, replaces the file output that uses filePath, width,
     * height and quality.
     */
    private static class ShotRequest {
        boolean focusRequested;
        boolean focusDone;
        String filePath;
        int width;
        int height;
        int quality;
        ShotPictureCallBack callback;
    }
}
