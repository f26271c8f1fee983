/*
 * Singleton that fronts a camera recorder: it keeps the recording settings and callbacks, and
 * routes each call either to a CameraPreviewView (sourceType 0 or 3, set by attachView) or to a
 * CustomSourceRecorder (sourceType 2, set by startCameraSource), with -1 meaning no source. Most
 * setters store their value and also forward it to the view when one exists; onPrepared2
 * re-applies the stored path, zoom level and visual filter list once the view reports ready.
 * Events coming back from the recording side are posted to a main-looper Handler before they reach
 * the IRecorderCallBack, apart from onRecordBegin and onInfo, which call straight through.
 * initialize must run first, because it sets up the storage directories, the application context,
 * the native libraries and the auth key. resolvePath and removePath keep two maps that link input
 * paths to numeric string ids.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderExtSourceCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.util.ErrorLogger;
import com.alvaza.recorder.util.ExposureHelper;
import com.alvaza.recorder.modal.VideoProfile;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.StorageDirs;
import com.alvaza.utils.internal.ExportState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;

public class RecorderConfig2 {

    /**
     * Created on the first getInstance call and never cleared, so release resets the state fields
     * instead of dropping the object.
     */
    private static RecorderConfig2 instance = null;

    /**
     * Created in requestPermission only when the camera permission is granted or the SDK is below
     * 23. Both release and stopPreview set it to null, and every forwarding call checks it for
     * null first.
     */
    private CameraPreviewView recorderView;

    /**
     * The container that attachView empties and fills. As long as recorderView is non-null this is
     * non-null too, which stopPreview relies on when it removes the view.
     */
    private ViewGroup parentView;

    /**
     * Set by attachView or startCameraSource. Its runtime type also decides sourceType 3 versus 0
     * and which onPrepared overload is called.
     */
    private IRecorderCallBack recordCallBack;

    private IRecorderInfoCallBack infoCallBack;

    private IRecorderPreivewCallBack previewCallBack;

    private IRecorderTextureCallBack textureCallBack;

    private ExtraDrawFrameListener extraDrawListener;

    private OSDBuilder osdBuilder;

    private boolean debugEnabled;

    /**
     * Milliseconds written by setDuration (seconds times 1000) and read back by getRecordDuration.
     * A value of zero makes setDuration call resumeRecord.
     */
    private long delayMs;

    /**
     * Created lazily by getPreviewHelper. release drops it, while stopPreview only resets it and
     * keeps the object.
     */
    private MusicTrackManager previewHelper;

    /**
     * Set by resumeRecord while a capture is running. onRecordEnd clears it and calls resumeRecord
     * again, so the deferred work runs after the capture ends.
     */
    private boolean pendingStop;

    private Watermark watermark;

    private Context context;

    /**
     * Source selector: -1 none, 0 camera view, 3 camera view with an IRecorderExtSourceCallBack, 2
     * custom source. isCapturing, startRecord and canStopRecording branch on it.
     */
    private int sourceType = -1;

    /**
     * Filter file path re-applied by onPrepared2. setVisualFilterConfig sets it to null so no file
     * filter is re-applied over a visual config.
     */
    private String currentPath;

    /**
     * Kept in 0..1 by setZoomLevel and passed to the view's setSkinBeautyLevel. release resets it
     * to 1.
     */
    private float filterLevel = 1f;

    /**
     * Re-applied to the view by onPrepared2, null included.
     */
    private List<VisualFilterConfig> visualFilterConfigs;

    private boolean previewEnabled = true;

    /**
     * Holds the first flag most recently given to setFlags.
     */
    private boolean textureEnabled;

    /**
     * Holds the second flag most recently given to setFlags.
     */
    private boolean extraFlag;

    private MusicFilterType musicFilterType = null;

    private VisualFilterConfig visualFilterConfig;

    private int filterIndex = -1;// default filter index
    /**
     * Kept within 0..500 by setBitrateLimit.
     */
    private int bitrateLimit = 100;

    /**
     * getConfig recreates this if it is null, so callers should go through getConfig.
     */
    private ExtendedRecorderConfig configHolder = new ExtendedRecorderConfig();
    private CustomSourceRecorder cameraSource;
    /**
     * Maps an issued id (for example "111") to the original input path, in insertion order. Filled
     * by resolvePath and emptied by removePath or clearCaches.
     */
    private LinkedHashMap<String, String> encryptedPaths = new LinkedHashMap<String, String>();
    /**
     * Reverse index from input.hashCode() to the issued id. resolvePath uses it as a cache;
     * removePath and clearCaches keep it in step with encryptedPaths.
     */
    private SparseArray<String> pathIds = new SparseArray<String>();

    // message 1 carries the record status to the callback on the main thread
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && recordCallBack != null) {
                // arg1 and arg2 carry the status and duration packed by onRecordProgress; the
                // third argument is always 0.
                recordCallBack.onGetRecordStatus(msg.arg1, msg.arg2, 0);
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    });

    /**
     * Private so that instances come only from getInstance.
     */
    private RecorderConfig2() {
    }

    /**
     * Tries the editor base license first and falls back to the PE base only on a nonzero result.
     * 0 gives true, 1 logs expiry and gives false, -1 logs unavailability and gives false. Any
     * other code gives true, so a 2 from both checks still passes.
     */
    static boolean checkLicense() {
        int r = AlvaZaAuth.enableEditorBase();
        if (r != 0)
            r = AlvaZaAuth.enablePEBase();
        if (r == 0)
            return true;
        if (r == 1) {
            Log.e("RecorderCore",
                    "This feature has expired, please contact us!");
            return false;
        } else if (r == -1) {
            Log.e("RecorderCore", "This feature is not yet available!");
            return false;
        }
        return true;
    }

    public static RecorderConfig2 getInstance() {
        if (instance == null)
            instance = new RecorderConfig2();
        return instance;
    }

    /**
     * Lazily recreates the holder, so even after it is set to null callers get a non-null config.
     */
    ExtendedRecorderConfig getConfig() {
        if (configHolder == null)
            configHolder = new ExtendedRecorderConfig();
        return configHolder;
    }

    public boolean isEnableBeautify2() {
        return getConfig().isEnableBeautify();
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Both are needed: a texture callback must be set and textureEnabled must be true.
     * setExtraDrawListener also writes textureEnabled.
     */
    public boolean isTextureReady() {
        return textureCallBack != null && textureEnabled;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }

    public boolean isRecording() {
        return recorderView != null && recorderView.isFrontCamera();
    }

    public boolean isPaused() {
        return recorderView != null && recorderView.isRecorderStarted();
    }

    public boolean isRecordingStarted() {
        return recorderView != null && recorderView.isRecorderPaused();
    }

    public boolean isEncoding() {
        return recorderView != null && !recorderView.isRecordingDeferred();
    }

    /**
     * Checks the view for sources 0 and 3 and the custom recorder for source 2. Any other case,
     * including -1 or a missing object, gives false.
     */
    public boolean isCapturing() {
        if ((sourceType == 0 || sourceType == 3) && recorderView != null) {
            return recorderView.isRecording();
        }
        if (sourceType == 2 && cameraSource != null) {
            return cameraSource.isRecording();
        }
        return false;
    }

    public boolean hasOSDBuilder() {
        return osdBuilder != null;
    }

    public boolean isJellyBeanMR2() {
        return CoreUtils.hasJELLY_BEAN_MR2();
    }

    /**
     * Resets state for reuse of the singleton. The whole body sits in a try that swallows
     * exceptions, so a throw partway through leaves the later fields untouched. The watermark,
     * filter index, music filter type, visual config and config holder are kept.
     */
    public void release() {
        try {
            sourceType = -1;
            // Drops any queued status messages so a late progress message is not delivered after
            // teardown.
            mainHandler.removeCallbacksAndMessages(null);
            previewHelper = null;

            delayMs = 0;
            pendingStop = false;
            currentPath = null;
            // The list is stored as passed to setVisualFilterConfigs, so only the reference is
            // dropped and the caller's own list is left as it is.
            visualFilterConfigs = null;
            filterLevel = 1;
            previewCallBack = null;
            // Runs while recorderView still exists, so the cleared texture flags reach the view
            // before it is released below.
            setTextureCallBack(null, false);
            infoCallBack = null;
            recordCallBack = null;
            if (cameraSource != null) {
                // The custom source is recycled before its recording is stopped, and then dropped
                // so a later startCameraSource builds a new one.
                cameraSource.recycle();
                cameraSource.stopRecording();
                cameraSource = null;
            }
            if (recorderView != null) {
                // Pending work on the view's own handler is removed before release so none of it
                // runs against a released view.
                if (recorderView.getHandler() != null)
                    recorderView.getHandler().removeCallbacksAndMessages(null);
                recorderView.release();
                recorderView = null;
            }
            osdBuilder = null;

            if (parentView != null) {
                parentView.removeAllViews();
                parentView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the view's record duration only while it is recording and not paused, otherwise -28.
     */
    public int getCameraState() {
        if (recorderView != null && recorderView.isRecording()
                && !recorderView.isRecorderPaused())
            return recorderView.getRecordDuration();
        return -28;
    }

    /**
     * Unlike release, this keeps the callbacks, parentView and stored settings, so attachView can
     * build a new preview with the same configuration. RecorderCore.clearAllResource runs even
     * when no view exists.
     */
    public void stopPreview() {
        if (recorderView != null) {
            parentView.removeView(recorderView);
            recorderView.release();
            recorderView = null;
        }
        RecorderCore.clearAllResource(false);
        if (previewHelper != null)
            previewHelper.reset();
        // cameraSource is dropped, so a later startCameraSource creates a new one.
        if (cameraSource != null) {
            cameraSource.recycle();
            cameraSource.stopRecording();
            cameraSource = null;

        }
        sourceType = -1;
    }

    /**
     * While capturing, this only sets pendingStop and leaves the work to onRecordEnd. Otherwise it
     * zeroes delayMs and calls the view's stopPreview.
     */
    public void resumeRecord() {
        if (isCapturing()) {
            pendingStop = true;
        } else {
            delayMs = 0;
            if (recorderView != null) {
                recorderView.stopPreview();
            }
        }
    }

    /**
     * For source 0, isCapturing has already checked recorderView for null, so the view is never
     * dereferenced when absent. Source 2 goes to the custom recorder's stopAudioRecording.
     */
    public boolean canStopRecording() {
        if ((sourceType == 0 || (sourceType == 3 && recorderView != null))) {
            if (isCapturing()) {
                return recorderView.stopRecording();
            }
        } else if (sourceType == 2 && cameraSource != null) {
            return cameraSource.stopAudioRecording();
        }
        return false;
    }

    public boolean isSourceActive() {
        if (recorderView != null) {
            return recorderView.switchCamera();
        }
        return false;
    }

    /**
     * Empties both path maps together, so resolvePath numbering starts again at 111.
     */
    public boolean clearCaches() {
        encryptedPaths.clear();
        pathIds.clear();
        return true;
    }

    /**
     * The flag goes into the config even when no view exists.
     */
    public void setEnableBeautify2(boolean set) {
        getConfig().setEnableBeautify(set);
        if (recorderView != null) {
            recorderView.setSkinBeautyEnabled(set);
        }
    }

    /**
     * Only the string "none", in any letter case, acts, and it clears the filter file on the view.
     * currentPath is left unchanged, so onPrepared2 re-applies the old path later.
     */
    public void setBeautifyNone(String none) {
        if (recorderView != null && "none".equalsIgnoreCase(none))
            recorderView.applyFilterFile((String) null);

    }

    public void setFilterIndex2(int index) {
        if (recorderView != null) {
            recorderView.setRotation(index);
        }
    }

    /**
     * Also switches LogUtil's debug logging on or off.
     */
    public void setDebug(boolean debug) {
        debugEnabled = debug;
        LogUtil.enableDebug(debug);
    }

    public boolean setMirror(boolean flashOn) {
        return recorderView != null && recorderView.setFlashOn(flashOn);
    }

    /**
     * Returns the view's record state only while it is recording and paused, otherwise -1.
     */
    public int getCameraSourceId() {
        if (recorderView != null && recorderView.isRecording()
                && recorderView.isRecorderPaused())
            return recorderView.getRecordState();
        return -1;
    }

    int getFilterIndex() {
        return filterIndex;
    }

    IRecorderPreivewCallBack getPreviewCallBack() {
        return previewCallBack;
    }

    public MediaObject getMediaObject() {
        return recorderView != null ? recorderView.getCameraMedia() : null;
    }

    public int getRecordState() {
        return recorderView != null ? recorderView.getCameraOrientation() : -1;
    }

    public int getExposureCompensation2() {
        return getConfig().getExposureCompensation();
    }

    ExtraDrawFrameListener getExtraDrawListener() {
        return extraDrawListener;
    }

    public float getZoomLevel() {
        return filterLevel;
    }

    public boolean isFlashOn() {
        return recorderView != null && recorderView.isFlashOn();
    }

    /**
     * Returns 0 when there is no view or the camera parameters are null.
     */
    public int getMaxExposure() {
        if (recorderView != null && recorderView.getCameraParameters() != null)
            return recorderView.getCameraParameters()
                    .getMaxExposureCompensation();
        return 0;
    }

    public int getBitrateLimit() {
        return bitrateLimit;
    }

    /**
     * Returns 0 when there is no view or the camera parameters are null.
     */
    public int getMinExposure() {
        if (recorderView != null && recorderView.getCameraParameters() != null)
            return recorderView.getCameraParameters()
                    .getMinExposureCompensation();
        return 0;
    }

    /**
     * Stores the path so onPrepared2 can re-apply it to a later view. A null path is forwarded to
     * the view unchanged.
     */
    public void setPath(String path) {
        currentPath = path;
        if (recorderView != null) {
            recorderView.applyFilterFile(path);
        }
    }

    MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public long getRecordDuration() {
        return delayMs;
    }

    public RecorderConfig getRecorderConfig() {
        return getConfig();
    }

    /**
     * Creates the helper on first use. On every call it rebinds the helper to the current view's
     * preview util, so it follows a view that attachView has replaced.
     */
    public MusicTrackManager getPreviewHelper() {
        if (previewHelper == null) {
            previewHelper = new MusicTrackManager();
        }
        if (recorderView != null) {
            RecorderPreviewUtil util = recorderView.getPreviewUtil();
            previewHelper.setPreviewUtil(util);
        }
        return previewHelper;
    }

    int getRecordingState() {
        return sourceType;
    }

    IRecorderTextureCallBack getTextureCallBack() {
        return textureCallBack;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    /**
     * Fails with false only if the storage directories cannot be initialised, before anything else
     * has been set up. Otherwise it loads the native parts and returns the outcome of initAuth.
     */
    public boolean initialize(Context context, String key, String secret,
                              String store, String licenseKey, boolean release) {
        try {
            StorageDirs.initDirs(context, new File(store));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // Stores the application context rather than the given one and hands the same object to
        // CoreUtils.
        CoreUtils.init(this.context = context.getApplicationContext());
        CpuInfoReader.readCpuAllInfo();
        // ExportState and ExImageReader are initialised only when release is false and the API
        // level is high enough.
        if (CoreUtils.hasJellyBean() && !release) {
            ExportState.init(context, null);
        }
        if (CoreUtils.hasKitKat() && !release) {
            ExImageReader.native_init();
        }
        RecorderPreviewUtil.native_init();

        Recorder.native_init();
        RecordMediaPlayer.native_init();
        return initAuth(key, secret, licenseKey);
    }

    /**
     * The callback's type is checked when the posted Runnable runs. Only a callback that
     * implements IRecorderCallBackShot gets onScreenShot; any other callback gets nothing.
     */
    void onScreenShot2(final int code, final String desc) {
        // compatible with IRecorderCallBackShot
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recordCallBack != null && recordCallBack instanceof IRecorderCallBackShot)
                    ((IRecorderCallBackShot) recordCallBack).onScreenShot(
                            code, desc);
            }
        });
    }

    /**
     * Calls onRecordBegin directly on the calling thread, unlike onRecordStart, which posts the
     * same callback to the main thread.
     */
    void onRecordBegin(final int code, final String desc) {
        if (recordCallBack != null)
            recordCallBack.onRecordBegin(code, desc);
    }

    /**
     * The outer check decides whether to post at all. The inner check covers release setting the
     * callback to null before the Runnable runs.
     */
    void onRecordFailed(final int code, final String desc) {
        if (recordCallBack != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onRecordFailed(code, desc);
                }
            });
    }

    /**
     * Converts seconds to whole milliseconds by truncation: 1.5 gives 1500, and 0.0004 gives 0,
     * which calls resumeRecord. Any nonzero result, negative ones included (-1 gives -1000),
     * resumes the view's preview instead.
     */
    public RecorderConfig2 setDuration(float isFrame) {
        delayMs = (long) (isFrame * 1000);
        if (delayMs == 0) {
            resumeRecord();
        } else if (recorderView != null) {
            recorderView.resumePreview();
        }
        return this;
    }

    /**
     * Besides storing the flag, this rebinds the preview helper to the view's recorder.
     * startRecord calls it for that reason right before recording.
     */
    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
        if (recorderView != null)
            getPreviewHelper().setRecorder(recorderView.getRecorder());
    }

    /**
     * Takes an issued id, not the original path. For example, after resolvePath("a.png") returned
     * "111", removePath("111") removes both map entries, while removePath("a.png") returns false.
     */
    public boolean removePath(String path) {
        if (TextUtils.isEmpty(path) || !encryptedPaths.containsKey(path))
            return false;

        String encoded = encryptedPaths.get(path);
        encryptedPaths.remove(path);
        if (encoded != null && !TextUtils.isEmpty(encoded))
            pathIds.remove(encoded.hashCode());
        return true;
    }

    public boolean isMirror() {
        return recorderView != null && recorderView.isParticleActive();
    }

    public void setFlash(boolean mute) {
        if (recorderView != null) {
            recorderView.setMute(mute);
        }
    }

    /**
     * The callback is posted, but pendingStop is handled at once on the calling thread. That
     * completes the deferral resumeRecord set up while capturing.
     */
    void onRecordEnd(final int code, final String desc) {
        if (recordCallBack != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onRecordEnd(code, desc);
                }
            });
        if (pendingStop) {
            pendingStop = false;
            resumeRecord();
        }
    }

    /**
     * Posts onRecordBegin. With a positive code it also pauses the view's preview, but only when a
     * callback is registered, because that step sits inside the callback check.
     */
    void onRecordStart(final int code, final String desc) {
        if (recordCallBack != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onRecordBegin(code, desc);
                }
            });
            if (code >= 1 && recorderView != null)
                recorderView.pausePreview();
        }
    }

    /**
     * Its second argument reaches onPrepared2 as errorMsg, with no surface texture.
     */
    void onCamera2(int resultCode, String cameraTextureId) {
        onPrepared2(resultCode, cameraTextureId, null);
    }

    /**
     * Delegates to the preview helper's clearAll and returns its result.
     */
    public boolean isRecordingPaused() {
        return getPreviewHelper().clearAll();
    }

    /**
     * Removes the current view's blend, filter, media, particle and AE overlays, and with
     * includeMusic the music tracks too. True when any of them held something.
     */
    public boolean clearResources(boolean includeMusic) {
        boolean cleared = false;
        if (recorderView != null) {
            RecorderPreviewUtil util = recorderView.getPreviewUtil();
            // The flag is read before clearFragments, because the return value of clearFragments
            // is not used.
            cleared = util.getCameraLayer().hasFragments();
            util.getCameraLayer().clearFragments();
            // The non-short-circuit |= makes every later layer still get cleared after an earlier
            // one has reported true.
            cleared |= util.getTextLayer().clearAll();
            cleared |= util.getLayerOrder().clear();
            cleared |= util.getStickerLayer().clearAll();
            cleared |= util.getParticleLayer().clearParticles();
        }
        if (includeMusic) {
            cleared |= getPreviewHelper().clearAll();
        }
        return cleared;
    }

    public int encryptVideo(String input) {
        return Recorder.apiRDVideoEncypt(input);
    }

    /**
     * The value is stored in the config even without a view, in which case the call returns true
     * without touching a camera.
     */
    public boolean setExposureCompensation2(int value) {
        getConfig().setExposureCompensation(value);
        if (recorderView != null) {
            return ExposureHelper.setExposure(recorderView.getCamera(), value);
        } else
            return true;
    }

    public boolean addBlendEffect(BlendEffectObject object) {
        return recorderView != null && recorderView.removeBlendEffect(object);
    }

    public boolean isReady() {
        return recorderView != null && recorderView.isBlendEffectActive();
    }

    /**
     * Clamps to 0..500, so 800 becomes 500 and -5 becomes 0, then asks the view to update. Always
     * returns true.
     */
    public boolean setBitrateLimit(int bitrateLimit) {
        this.bitrateLimit = Math.max(0, Math.min(bitrateLimit, 500));
        if (recorderView != null)
            recorderView.updateRecordOrientation();
        return true;
    }

    public boolean addParticleEffect(Particle particle) {
        return recorderView != null && recorderView.removeParticleEffect(particle);
    }

    public boolean isStarted() {
        return recorderView != null && recorderView.isMediaObjectActive();
    }

    public boolean addFilterEffect(EffectInfo effectInfo) {
        return recorderView != null && recorderView.removeFilterEffect(effectInfo);
    }

    public boolean isPrepared() {
        return recorderView != null && recorderView.isFilterActive();
    }

    public boolean addMusic(Music music) {
        return getPreviewHelper().removeMusic(music);
    }

    /**
     * On API 23 and later the view is created only if the CAMERA permission is granted. Otherwise
     * onPermissionFailed gets -101 with the text "Request permission android.permission.CAMERA",
     * and recorderView keeps whatever it held. setFlags then re-pushes the stored flags to
     * whichever view exists.
     */
    private void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            StringBuilder perms = new StringBuilder();
            perms.append("Request permission ");
            boolean fail = false;
            if (MiscUtils.checkSelfPermission(context,
                    "android.permission.CAMERA") != 0) {
                fail = true;
                perms.append("android.permission.CAMERA");
            }
            if (fail) {
                if (recordCallBack != null)
                    recordCallBack.onPermissionFailed(-101,
                            perms.toString());
            } else {
                recorderView = new CameraPreviewView(context);
            }
        } else {
            recorderView = new CameraPreviewView(context);
        }
        setFlags(textureEnabled, extraFlag);
    }

    /**
     * A null parent throws. The parent is always emptied, but the view is added at full size only
     * if requestPermission produced one. sourceType is set from the callback type whatever the
     * permission outcome.
     */
    public void attachView(ViewGroup parent, IRecorderCallBack callback) {
        if (parent == null)
            throw new NullPointerException("Invalid parent.");

        recordCallBack = callback;

        parentView = parent;

        parentView.removeAllViews();
        requestPermission(parent.getContext());
        if (recorderView != null)// if permission granted
            parentView.addView(recorderView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

        if (callback instanceof IRecorderExtSourceCallBack) { // set source
            // type
            sourceType = 3;
        } else
            sourceType = 0;
    }

    /**
     * Returns false without running r when there is no view.
     */
    public boolean runOnGlThread(Runnable r) {
        if (recorderView != null) {
            recorderView.queueOnGLThread(r);
            return true;
        }
        return false;
    }

    public void setInfoCallBack(IRecorderInfoCallBack callback) {
        infoCallBack = callback;
    }

    void onInfo(int arg1, int arg2, Object obj) {
        if (infoCallBack != null)
            infoCallBack.onInfo(arg1, arg2, obj);
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        if (recorderView != null)
            recorderView.setSkinBeauty(skinBeauty);
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        if (recorderView != null)
            recorderView.setFaceAdjustment(faceAdjustment);
    }

    public void setZoomHandler(ICameraZoomHandler hander) {
        if (recorderView != null)
            recorderView.setZoomHandler(hander);
    }

    /**
     * Clamps to 0..1, so 1.7 becomes 1 and -0.2 becomes 0, and forwards the value to the view's
     * setSkinBeautyLevel.
     */
    public void setZoomLevel(float level) {
        filterLevel = Math.max(0, Math.min(level, 1));
        if (recorderView != null) {
            recorderView.setSkinBeautyLevel(filterLevel);
        }
    }

    /**
     * Mutable pair of ints whose equality compares both fields. The hash is a*32713+b, so (1, 2)
     * hashes to 32715.
     */
    public static class IntPair {
        public int a, b;

        public IntPair(int a, int b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof IntPair))
                return false;
            IntPair pair = (IntPair) o;
            return a == pair.a && b == pair.b;
        }

        @Override
        public int hashCode() {
            return a * 32713 + b;
        }
    }

    /**
     * Clearing currentPath keeps onPrepared2 from re-applying a filter file over this config.
     */
    public void setVisualFilterConfig(VisualFilterConfig config) {
        this.visualFilterConfig = config;
        this.currentPath = null;
        if (recorderView != null) {
            recorderView.applyVisualFilter(config);
        }
    }

    public void setVisualFilterConfigs(List<VisualFilterConfig> configs) {
        this.visualFilterConfigs = configs;
        if (recorderView != null) {
            recorderView.applyVisualFilters(configs);
        }
    }

    /**
     * Forwards the size and frame rate to the view's onRecordingProgress. Nothing is stored, so
     * without a view the call has no effect.
     */
    public void setVideoParam(int width, int height, double fps) {
        if (recorderView != null) {
            recorderView.onRecordingProgress(width, height, fps);
        }
    }

    /**
     * Fails only when the key is null or empty. The secret and license key are passed to
     * AlvaZaAuth as given.
     */
    private boolean initAuth(String key, String secret, String licenseKey) {
        if (TextUtils.isEmpty(key)) {
            Log.e("RecorderCore", "appkey or appSecret is null");
            return false;
        }
        AlvaZaAuth.init(context, key, secret, licenseKey);
        return true;
    }

    public void setOSDBuilder(OSDBuilder builder) {
        osdBuilder = builder;
    }

    /**
     * The watermark is stored even without a view; with a view, the preview context is bound
     * again.
     */
    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
        if (recorderView != null) {
            recorderView.bindPreviewContext();
        }
    }

    /**
     * Copies the config and caps the frame rate at 30, so 60 becomes 30. It then picks the preview
     * size: on API 18 and later a non-square video gets 1280x720 on 19+ or 640x480 on 18, and a
     * square video gets 1280x960, with the requested video size kept. Below API 18, preview and
     * video are both 1280x960. A null config changes nothing.
     */
    public void applyConfig(RecorderConfig iconfig) {
        if (iconfig != null) {
            getConfig().applyChange(iconfig);
            // overwrite settings of config
            getConfig()
                    .setVideoFrameRate(
                            Math.min(30, iconfig.getVideoFrameRate()));
            int width = iconfig.getVideoWidth();
            int height = iconfig.getVideoHeight();
            VideoProfile profile = getConfig().getVideoConfiguration();
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                if (height != width) {
                    if (CoreUtils.hasKitKat())
                        profile.setPreviewSize(1280, 720);
                    else
                        profile.setPreviewSize(640, 480);
                } else
                    profile.setPreviewSize(1280, 960);
                profile.setVideoSize(width, height);
            } else {
                profile.setPreviewSize(1280, 960);
                profile.setVideoSize(profile.getPreviewWidth(),
                        profile.getPreviewHeight());
            }

            // The key frame time is read after applyChange. Hardware encoding is enabled only if
            // that time is nonzero or the device supports all key frames, on API 18 and later, and
            // only when the incoming config asks for it.
            int keyTime = configHolder.getKeyFrameTime();
            if (keyTime != 0 || DeviceSupportUtils.checkSupportAllKeyFrame()) {
                configHolder.setEnableHW(CoreUtils.hasJELLY_BEAN_MR2() ? iconfig
                        .isEnableHW()
                        : false);
            } else {
                configHolder.setEnableHW(false);
            }
        }
    }

    /**
     * Clamps speed to 0.1..10, so 20 becomes 10, and turns a null cameraData into "". On the view
     * path a RecorderException is reported through onRecordFailed and logged, and other exceptions
     * are only logged. With no usable source nothing happens.
     */
    public void startRecord(String file, String cameraData, double speed) {
        speed = Math.max(0.1, Math.min(speed, 10));
        if ((sourceType == 0 || sourceType == 3) && recorderView != null) {
            try {
                if (cameraData == null)
                    cameraData = "";
                setPreviewEnabled(previewEnabled);
                recorderView.startRecord2(file, cameraData, speed);
            } catch (RecorderException e) {
                onRecordFailed(e.getCode(), e.getMessage());
                ErrorLogger.log(e);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else if (sourceType == 2 && cameraSource != null) {
            try {
                // On the custom-source path a RecorderException is reported only when a callback
                // exists and is not logged.
                cameraSource.prepareAudio(file, cameraData, speed);
            } catch (RecorderException e) {
                if (recordCallBack != null)
                    onRecordFailed(e.getCode(), e.getMessage());
            }
        }

    }

    /**
     * Only focuses the view at its centre.
     */
    public void startPreview() {
        if (recorderView != null)
            recorderView.focusAtCenter();

    }

    /**
     * The first argument the view receives is always false, followed by the tap point and the
     * callback.
     */
    public void focus(int x, int y, AutoFocusCallback callback) {
        if (recorderView != null)
            recorderView.focusAt(false, x, y, callback);
    }

    /**
     * Returns false while a shot is already in progress or when there is no view; otherwise
     * returns the view's request result.
     */
    public boolean shoot(boolean mirror, String file, int width, int height,
                         int frameRate) {
        if (recorderView != null) {
            if (recorderView.isShooting())
                return false;
            return recorderView.requestShotToFile(mirror, file, width, height,
                    frameRate);
        }
        return false;
    }

    /**
     * A busy view reports -7 "shooting..." through the callback and returns false. A null callback
     * or a missing view returns false with no call.
     */
    public boolean shotPicture(boolean mirror, ShotPictureCallBack back) {
        if (recorderView != null && back != null) {
            if (recorderView.isShooting()) {
                back.onShotFailed(-7, "shooting...");
                return false;
            }
            recorderView.requestShotCallback(mirror, back);
            return true;
        }
        return false;
    }

    void onPrepared2(final int resultCode, final String errorMsg,
                     final SurfaceTexture surfaceTexture) {
        // Re-applies the stored path, zoom level and filter list before notifying, so the ready
        // view shows the settings made earlier. Each step only stores its value when there is no
        // view.
        setPath(currentPath);
        setZoomLevel(filterLevel);
        setVisualFilterConfigs(visualFilterConfigs);
        if (recordCallBack != null && mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null) {
                        // An IRecorderExtSourceCallBack also gets the surface texture, which is
                        // null when the call came through onCamera2.
                        if (recordCallBack instanceof IRecorderExtSourceCallBack)
                            ((IRecorderExtSourceCallBack) recordCallBack)
                                    .onPrepared(resultCode, errorMsg,
                                            surfaceTexture);
                        else
                            recordCallBack.onPrepared(resultCode, errorMsg);
                    }
                }
            });
    }

    void onCamera(final int resultCode, final String cameraTextureId) {
        if (recordCallBack != null && mainHandler != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (recordCallBack != null)
                        recordCallBack.onCamera(resultCode, cameraTextureId);
                }
            });
    }

    public void onAudioChanged(boolean changed) {
    }

    /**
     * Packs the status and duration into message 1, which mainHandler delivers as
     * onGetRecordStatus on the main thread.
     */
    void onRecordProgress(int whatStatus, int duration) {
        mainHandler.obtainMessage(1, whatStatus, duration).sendToTarget();
    }

    public void setPreviewCallBack(IRecorderPreivewCallBack callback) {
        previewCallBack = callback;
    }

    /**
     * textureEnabled follows whether the callback is non-null, and afterime is stored as
     * extraFlag. setExtraDrawListener writes the same two flags, so whichever of the two runs last
     * decides them.
     */
    public void setTextureCallBack(IRecorderTextureCallBack callback,
                                   boolean afterime) {
        textureCallBack = callback;
        setFlags(callback != null, afterime);
    }

    public void setExtraDrawListener(ExtraDrawFrameListener glExtraDraw,
                                     boolean afterime) {
        extraDrawListener = glExtraDraw;
        setFlags(glExtraDraw != null, afterime);
    }

    /**
     * Stores both flags so requestPermission can re-push them to a newly created view, and
     * forwards them now if a view exists.
     */
    private void setFlags(boolean extra, boolean useBMP) {
        this.textureEnabled = extra;
        this.extraFlag = useBMP;
        if (recorderView != null) {
            recorderView.setEffectFlags(extra, useBMP);
        }
    }

    public List<String> getNames() {
        return null;
    }

    public int isEncryptedVideo(String input) {
        return Recorder.apiIsRDEncyptVideo(input);
    }

    /**
     * Replaces recordCallBack before the source check, so even a rejected call changes the
     * callback. That callback then receives onPrepared with -202 through onCamera2, and the method
     * returns null. With no source or an existing custom source, the existing recorder is reused.
     */
    public IRecorderSourceCustom startCameraSource(Context context,
                                                   VirtualVideoView videoView, IRecorderCallBack callback) {
        recordCallBack = callback;
        if (sourceType == -1 || sourceType == 2) {
            sourceType = 2;
            // An existing cameraSource is reused. stopPreview resets sourceType and drops this
            // object.
            if (cameraSource == null)
                cameraSource = new CustomSourceRecorder(videoView);
        } else {
            onCamera2(-202, "Camera source prepared.");
            return null;
        }

        return cameraSource;
    }

    /**
     * True when startCameraSource handed back a source, false when a view source was already
     * active.
     */
    public boolean attachVideoView(VirtualVideoView videoView,
                                   IRecorderCallBack callback) {
        return startCameraSource(videoView.getContext(), videoView, callback) != null;
    }

    /**
     * Stores the type and asks the view to re-read its recorder settings.
     */
    public void setMusicFilterType(MusicFilterType musicFilterType) {
        this.musicFilterType = musicFilterType;
        if (recorderView != null) {
            recorderView.applyRecorderSettings();
        }
    }

    /**
     * Stores the index, asks the view to re-read its settings, and always returns true.
     */
    public boolean setFilterIndex(int index) {
        this.filterIndex = index;
        if (recorderView != null) {
            recorderView.applyRecorderSettings();
        }
        return true;
    }

    /**
     * Returns a numeric string id for a readable, non-empty source, or null for empty input, a
     * missing file or asset, or an empty stream. A path already seen is answered from pathIds
     * without being opened again.
     */
    public String resolvePath(Context context, String input) {
        String imagePath = null;

        InputStream inputStream = null;
        try {
            if (TextUtils.isEmpty(input))
                return null;
            if (!TextUtils.isEmpty(pathIds.get(input.hashCode()))) {
                return pathIds.get(input.hashCode());
            }
            if (input.startsWith("asset://") && context != null) {
                String assetName;
                if (input.startsWith("asset:///"))
                    assetName = input.replace("asset:///", "");
                else
                    assetName = input.replace("asset://", "");
                inputStream = context.getAssets().open(assetName);
            } else {
                inputStream = new FileInputStream(input);
            }
            // An id is issued only when the stream reports available bytes.
            if (inputStream.available() > 0) {
                // Starts at the map size plus 111 and skips ids in use. With "111" and "113"
                // present (size 2), "113" is taken, so "114" is issued.
                int size = encryptedPaths.size();
                // ids are handed out from 111 upwards, skipping any still in use
                while (encryptedPaths.containsKey(String.valueOf(size + 111)))
                    size++;
                imagePath = String.valueOf(size + 111);
                encryptedPaths.put(imagePath, input);
                pathIds.put(input.hashCode(), imagePath);

            }
        } catch (FileNotFoundException e1) {
            // unreadable source: no id
        } catch (IOException e) {
            // unreadable source: no id
        } finally {
            // Closes the stream on every path; close errors are ignored and imagePath keeps its
            // value.
            if (inputStream != null)
                try {
                    inputStream.close();
                    inputStream = null;
                } catch (IOException e) {
                }
        }
        return imagePath;
    }

    /**
     * Returns the view's controller, or null without a view.
     */
    public RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo obj,
                                                RecorderAEFragmentCtrl.Parameters params) {

        return recorderView != null ? recorderView
                .addAEFragment(obj, params) : null;
    }

    public boolean removeAEFragment(AEFragmentInfo obj) {
        return recorderView != null && recorderView.attachAEFragment(obj);
    }

    public boolean setReverse(boolean flag) {
        return recorderView != null && recorderView.setPreviewPaused(flag);
    }

    /**
     * Returns the controller from the view, or null when there is no view.
     */
    public RecorderMediaObjectCtrl addMediaObject(MediaObject object,
                                                  boolean startRightNow) {

        return recorderView != null ? recorderView.addMediaObject(object,
                startRightNow) : null;
    }

    public boolean removeMediaObject(MediaObject object) {
        return recorderView != null && recorderView.removeMediaObject(object);
    }

    public RecorderBlendEffectCtrl getBlendEffectCtrl(BlendEffectObject object) {
        return recorderView != null ? recorderView.addBlendEffect(object) : null;
    }

    public RecorderParticleEffectCtrl getParticleEffectCtrl(Particle particle) {

        return recorderView != null ? recorderView.addParticleEffect(particle) : null;
    }

    public RecorderFilterEffectCtrl getFilterEffectCtrl(EffectInfo effectInfo) {
        return recorderView != null ? recorderView.addFilterEffect(effectInfo, 0) : null;
    }

    /**
     * Goes through getPreviewHelper, so the helper is created if needed and bound to the current
     * view before the music is added.
     */
    public boolean addMusicTrack(Music obj) {
        return getPreviewHelper().addMusic(obj);
    }
}
