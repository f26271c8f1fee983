/*
 * Wraps a native video editing engine: the static side sets up the engine, holds the application
 * context and keeps process-wide tables of shader filters and native event sources, while each
 * instance owns one native context, a root render node and a list of media items. Native code
 * calls back through postEventFromNative. Some requests are answered at once on the calling thread
 * (bitmap decoding, size probing, custom drawing, media lookup, audio and extra-draw data), and
 * the rest are posted to an EventHandler that calls the listeners on a looper thread. Output size
 * is computed from the media by computeAspectRatio through updateSize before every build or
 * export. init must run before any editor is constructed, since the constructor throws otherwise.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.filter.effect.AudioWaveData;
import com.alvaza.filter.effect.ShaderEffect;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.modal.AudioEncodeConfig;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.Editable2;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaInfo;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.ShaderParams;
import com.alvaza.internal.editor.modal.Sized;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.Logger2;
import com.alvaza.internal.editor.utils.ParcelWriter;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class EnhanceVideoEditor implements ExtraDrawHost {
    /**
     * Set by init to the application context and used by the static helpers; null until init has
     * run.
     */
    private static Context appContext;
    /**
     * Cleared at the start of init and set only after native_init returns, so a throwing native
     * init leaves the engine marked as not ready.
     */
    private static boolean initialized;
    private static String placeholderPath;
    /**
     * Filters shared by all editors: object filters are keyed by ids from 512 up, file filters by
     * ids from 256 up. Each new editor receives all of them through registerCustomFilters.
     */
    private static SparseArray<ShaderEffect> objectFilters = new SparseArray<>();
    private static SparseArray<ShaderEffect> fileFilters = new SparseArray<>();
    /**
     * Keyed by FileDescriptorSource.getId(); a native event whose code is 1000 or more goes to the
     * source stored under code minus 1000.
     */
    private static SparseArray<FileDescriptorSource> sources = new SparseArray<>();

    /**
     * Never assigned in Java; release calls native_release only when it is nonzero, and
     * EventHandler drops messages while it is zero.
     */
    private long m_lNativeContext;
    private boolean keepRatio;
    /**
     * True while a snapshot session opened by captureSnapshot is active; stopSnapshot clears it
     * and reset calls stopSnapshot.
     */
    private boolean snapshotReady = false;

    /**
     * Longest output side handed to computeAspectRatio; setMaxSize keeps it at 112 or more.
     */
    private int maxSize = 720;
    /**
     * Packed from bit 8 into the mode word sent to native by exportInternal. Only some export
     * overloads set it, so the others reuse the last value.
     */
    private int modeFlags;
    /**
     * Bit 0 is set or cleared by setDrawEnabled; applyExportFeatures shifts the whole value left
     * by 10 into the first native feature argument.
     */
    private int extraFlags;

    /**
     * Filled by native event 501 and used by drawCustom to size the render-node canvas; 0x0 until
     * that event arrives.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Ratio returned by the last updateSize, 0 before the first call; passed to native as a
     * fixed-point value scaled by 10000.
     */
    private double aspectRatio;
    /**
     * Output frame size, 640x360 until updateSize replaces it; decodeBitmap and loadImageBounds
     * also fall back to it when the native side asks for a size of zero or less.
     */
    private int outputWidth = 640;
    private int outputHeight = 360;

    private EventHandler handler;
    private RenderNode renderNode;
    private MediaReadyListener mediaAddedListener;
    private ExportListener exportListener;
    private ProgressListener progressListener;
    private StartListener startListener;
    private SeekListener seekListener;
    private ErrorListener errorListener;
    private PlaybackListener playbackListener;
    private OnInfoCallback infoListener;
    private ExtraDrawListener extraDrawListener;
    /**
     * One frame object reused for every extra-draw callback, so a listener that keeps frame data
     * must copy it.
     */
    private ExtraDrawFrame extraFrame;
    /**
     * Receives the raw extra-draw payload; reallocated only when a buffer with a different limit
     * arrives.
     */
    private byte[] pixelBuffer;
    private MediaList mediaList;
    private PowerManager.WakeLock wakeLock;
    private MediaInfo mediaInfo;
    private AudioDataListener audioDataListener;
    /**
     * Serializes drawCustom so only one recording into renderNode is open at a time.
     */
    private final Object renderLock = new Object();

    /**
     * Last bitmap decoded for the native side. It is recycled at the start of the next
     * decodeBitmap and in release, so each bitmap handed out is valid only until the next decode
     * request.
     */
    private Bitmap bitmap;
    private BitmapFactory.Options decodeOptions;
    private Rect outRect;
    private Rect padding;

    /**
     * mediaInfo is created before the init check; renderNode must exist before initHandler, which
     * hands it to native_setup; registerCustomFilters then pushes every filter registered so far
     * to the new native instance.
     */
    public EnhanceVideoEditor() {
        mediaInfo = new MediaInfo();
        if (!isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        mediaList = new MediaList();
        renderNode = RenderNode.createRootNode();
        initHandler();
        registerCustomFilters();
    }

    /**
     * Finds a directory to measure: an absolute path naming an existing directory is used as is,
     * otherwise its parent if that exists, and relative or unresolvable paths fall back to the
     * data directory. Four blocks are held back from the free count, so 1000 free blocks of 4096
     * bytes give 996 × 4096 / 1048576 ≈ 3.89 MB. Fewer than four free blocks give a negative
     * result.
     */
    private double availableMegabytes(String path) {
        File existDir = null;
        if (path.startsWith(File.separator)) {
            File dir = new File(path);
            if (dir.exists() && !dir.isFile()) {
                existDir = dir;
            } else {
                dir = dir.getParentFile();
                if (dir != null && dir.exists()) {
                    existDir = dir;
                }
            }
        }
        if (null == existDir) {
            existDir = Environment.getDataDirectory();
        }

        StatFs stat = new StatFs(existDir.getAbsolutePath());
        try {
            // The long-returning StatFs getters are used from Jelly Bean MR2 on; earlier releases
            // only have the int versions.
            final long blockSize = EditorUtils.isJellyBeanMr2OrLater() ? stat
                    .getBlockSizeLong() : stat.getBlockSize();
            final long availableBlocks = (EditorUtils
                    .isJellyBeanMr2OrLater()) ? stat.getAvailableBlocksLong() :
                    stat.getAvailableBlocks();
            return (double) (availableBlocks - 4) * blockSize / 1024.0 / 1024.0;
        } finally {
        }
    }

    /**
     * Feature 1 carries the video info, with the debug level in the low bits and extraFlags from
     * bit 10, and the ratio as an int scaled by 10000 and truncated, so 1.7777778 becomes 17777.
     * Feature 2 carries the audio info, which may be null.
     */
    private void applyExportFeatures(int[] info, int[] audioInfo,
                                     double ratio, int debugLevel) {
        native_applyFeature(1, debugLevel | (extraFlags << 10), (int) (
                ratio * 10000), info);
        native_applyFeature(2, 0, 0, audioInfo);
    }

    /**
     * Reads the device's native output sample rate and frames per buffer. A missing or unparsable
     * property makes parseInt throw, which keeps the defaults of 44100 and 192. Without an
     * AudioManager the config is returned untouched. appContext must already be set by init.
     */
    private AudioEncodeConfig createAudioConfig() {
        AudioManager manager = ((AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE));
        AudioEncodeConfig encodeConfig = new AudioEncodeConfig();
        if (null != manager) {
            int samplingRate = 44100;
            try {
                samplingRate = Integer.parseInt(manager.getProperty(
                        AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception ignored) {
            }

            int frameSize = 192;
            try {
                frameSize = Integer.parseInt(manager.getProperty(
                        AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception ignored) {
            }
            encodeConfig.setFramesPerBuffer(frameSize);
            encodeConfig.setSampleRate(samplingRate);
        }
        return encodeConfig;
    }

    /**
     * Keeps only items with a display size: videos, groups, and images that are neither SEO nor
     * CustomDrawM, cast to Sized. startAspcetRatio becomes the forced ratio and maxsize the
     * longest side of the core overload. The finally block only empties the temporary list.
     */
    public static float computeAspectRatio(List<M> items,
                                           float startAspcetRatio, int maxsize, FrameSize frameSize,
                                           boolean multipleOf16, boolean optimize) {

        List<Sized> sizeList = new ArrayList<>();
        try {

            for (M item : items) {
                if (item instanceof VideoObject
                        || item instanceof MGroup
                        || (item instanceof ImageObject && !(item instanceof SEO) && !(item instanceof CustomDrawM))) //image
                    sizeList.add((Sized) item);
            }
            return computeAspectRatio(sizeList, frameSize, startAspcetRatio,
                    maxsize, multipleOf16, optimize);

        } finally {
            sizeList.clear();
        }
    }

    /**
     * Defaults to a 720 longest side, 16-pixel width alignment and the square-frame optimization.
     */
    public static float computeAspectRatio(List<M> items,
                                           float startAspcetRatio, FrameSize frameSize) {
        return computeAspectRatio(items, startAspcetRatio, 720, frameSize,
                true, true);
    }

    /**
     * Folds one item's display ratio into state and returns false to stop the scan. The first item
     * sets the ratio, and the ratio is never updated after that. A later item collapses it to
     * square when either side is exactly 1 or when the two lie on opposite sides of 1 (landscape
     * against portrait). Otherwise exact is overwritten with whether this item matches the first
     * ratio, so only the last comparison survives: [4:3, 16:9, 4:3] ends with exact true.
     */
    private static boolean accumulateAspect(Sized sized, AspectState state,
                                            float startAspectRatio) {
        state.count++;
        if (state.ratio == 0) {
            state.ratio = sized.getDisAspectRatio(startAspectRatio);
        } else {
            if (state.ratio == 1
                    || sized.getDisAspectRatio(startAspectRatio) == 1
                    || (state.ratio > 1 && sized.getDisAspectRatio
                    (startAspectRatio) < 1)
                    || (state.ratio < 1 && sized.getDisAspectRatio
                    (startAspectRatio) > 1)) {
                state.ratio = 1;
                state.exact = false;
                return false;
            }

            state.exact = (state.ratio == sized.getDisAspectRatio
                    (startAspectRatio));
        }

        return true;
    }

    /**
     * With a positive returnAspectRatio, or no items, that ratio is used, with 16:9 when it is not
     * positive. Otherwise the ratio is derived from the items. Several same-orientation items that
     * do not end exact snap to 16:9 or 9:16, while a single item keeps its own ratio because count
     * is 1.
     */
    public static float computeAspectRatio(List<Sized> items,
                                           FrameSize frameSize, float returnAspectRatio, int maxWidth,
                                           boolean isMultipleOf16, boolean optimize) {
        AspectState size = new AspectState();
        if (returnAspectRatio <= 0 && items != null && items.size() > 0) {
            for (Sized item : items) {
                if (!accumulateAspect(item, size, returnAspectRatio))
                    break;
            }
            if (!size.exact && size.count > 1 && size.ratio != 1) {
                if (size.ratio > 1) {
                    size.ratio = 1.7777778F;
                } else {// < 1
                    size.ratio = 0.5625F;
                }
            }
        } else {
            size.ratio = returnAspectRatio > 0 ? returnAspectRatio : 1.7777778F;
        }

        int frameWidth = 0;
        int frameHeight = 0;
        // Landscape: the width is maxWidth aligned to 16 or 2 and the height is derived from it.
        // Square: both sides get the same aligned value. Portrait: the height is maxWidth aligned
        // to 2 and the width is derived from it. For 720 at 16:9 the unaligned height is 720 /
        // 1.7777778 ≈ 405.
        if (size.ratio >= 1) {
            if (size.ratio == 1) {
                frameHeight = maxWidth;
                // The optimized square side is the geometric mean of maxWidth and the 16:9 height
                // for it, so the square has about the same pixel area as a 16:9 frame with that
                // long side. For 720 this is about sqrt(720 × 405) ≈ 540 before alignment.
                if (optimize) {
                    int alignHeight = EditorUtils.alignUp((int) (maxWidth /
                            1.7777778F), 2);
                    frameHeight = (int) Math.floor(Math.pow(maxWidth *
                            alignHeight, 0.5));
                }
                frameWidth = EditorUtils.alignUp(frameHeight, isMultipleOf16 ?
                        16 : 2);
                frameHeight = frameWidth;
            } else {
                frameWidth = EditorUtils.alignUp(maxWidth, (isMultipleOf16 ?
                        16 : 2));
                frameHeight = EditorUtils.alignUp((int) (frameWidth / size
                        .ratio), 2);
            }
        } else {
            if (size.ratio <= 0)
                size.ratio = 1.7777778F;

            frameHeight = EditorUtils.alignUp(maxWidth, 2);
            frameWidth = EditorUtils.alignUp((int) (frameHeight *
                    size.ratio), isMultipleOf16 ? 16 : 2);
        }

        // frameSize may be null when only the ratio is wanted.
        if (null != frameSize) {
            frameSize.width = frameWidth;
            frameSize.height = frameHeight;
        }
        return size.ratio;
    }

    public static native String native_ce(String s, String s1, int kind);

    /**
     * Probes with the platform MediaMetadataRetriever. URIs are opened through the app context and
     * plain paths directly. The method is static synchronized, so only one probe runs at a time
     * across all editors. Returns the duration in ms, or -1 when any RuntimeException occurs,
     * including parseInt on a missing metadata value.
     */
    private synchronized static int probeVideo(String videoPath, MediaInfo
            info) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            Uri uri = EditorUtils.parseUri(videoPath);
            if (null != uri) {
                metadataRetriever.setDataSource(getAppContext(), uri);
            } else
                metadataRetriever.setDataSource(videoPath);
            if (null != info) {
                // The rotation key exists only from API 17. Without it, rotation keeps whatever
                // info already held.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build
                        .VERSION_CODES.JELLY_BEAN_MR1) {
                    info.setRotation(Integer.parseInt(metadataRetriever
                            .extractMetadata(MediaMetadataRetriever
                                    .METADATA_KEY_VIDEO_ROTATION)));
                }

                // For 90 or 270 degrees the stored width and height are swapped so info holds the
                // displayed size; a 1920x1080 stream with rotation 90 is recorded as 1080x1920.
                final boolean rotated = (info.getRotation() % 180 != 0);
                int width = Integer.parseInt(metadataRetriever
                        .extractMetadata(rotated ? MediaMetadataRetriever
                                .METADATA_KEY_VIDEO_HEIGHT :
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = Integer.parseInt(metadataRetriever
                        .extractMetadata(rotated ? MediaMetadataRetriever
                                .METADATA_KEY_VIDEO_WIDTH :
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                info.setHasAudio("yes".equals(metadataRetriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                info.setDimensions(width, height);
            }
            return Integer.parseInt(metadataRetriever.extractMetadata
                    (MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException ex) {
            return -1;
        } finally {
            try {
                // MediaMetadataRetriever.release declares IOException on newer API levels, so it
                // is caught here and ignored.
                metadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public static int getMediaInfo(String path, MediaInfo mediaInfo,
                                   AudioEncodeConfig audioEncodeConfig) {
        return getMediaInfo(path, mediaInfo, audioEncodeConfig, false);
    }

    /**
     * A null mediaInfo is replaced by a fresh one. Its audio-enabled flag is passed in the
     * useKeepRatio slot, and useOrgin is always true here.
     */
    private int exportWithMode(String path, MediaInfo mediaInfo,
                               AudioEncodeConfig audioConfig, ExportListener callback,
                               float ratio, ExportMode mode, String convertFmt) {

        MediaInfo info = null != mediaInfo ? mediaInfo : new MediaInfo();
        return exportInternal(path, info, audioConfig, callback, ratio,
                info.isAudioEnabled(),
                true, mode, convertFmt);
    }

    /**
     * Sets native option 5, then takes the longest side of info as the max size. The 16-multiple
     * choice is true only for a non-square info with useOrgin. A ratio of -1 means the ratio of
     * info's own dimensions, while 0 lets updateSize derive it from the media. In updateSize,
     * useKeepRatio selects 16-pixel alignment and useMulti16 selects the square optimization. The
     * computed output size is then written back into info, so native receives that size and not
     * the requested one.
     */
    private int exportInternal(String path, MediaInfo mediaInfo,
                               AudioEncodeConfig audioConfig, ExportListener callback,
                               float ratio, boolean useKeepRatio, boolean useOrgin,
                               ExportMode mode, String convertFmt) {
        MediaInfo info = null != mediaInfo ? mediaInfo : new MediaInfo();
        setNativeOption(5);
        path = EditorUtils.appendDisplayName(getAppContext(), path);
        setMaxSize(Math.max(info.getWidth(), info.getHeight()));
        boolean useMulti16 = (info.getWidth() != info.getHeight()) &&
                useOrgin;
        if (ratio == -1) {
            ratio = info.getWidth() / (float) info.getHeight();
        }
        updateSize(ratio, useKeepRatio, useMulti16);
        info.setDimensions(outputWidth, outputHeight);
        int[] audioInfo = null != audioConfig ? audioConfig.getData() : null;
        // Reverse mode always exports at 1200000 bps, whatever bitrate the caller set.
        if (mode == ExportMode.EXPORT_MODE_REVERSE) {
            info.setBitrate(1200000);
        }

        // The mode ordinal fills the low 8 bits and modeFlags starts at bit 8; reverse mode
        // (ordinal 2) with modeFlags 3 sends 2 | 768 = 770.
        applyExportFeatures(info.getData(), audioInfo, aspectRatio, mode
                .ordinal() | (modeFlags << 8));

        this.exportListener = callback;
        // The wake lock is not reference counted and times out after ten minutes, so the single
        // release on export status 102 frees it. If acquire throws, no lock is kept and the export
        // goes ahead anyway.
        final PowerManager powerManager = (PowerManager) getAppContext()
                .getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "alvaza:WakeLock");
            try {
                wakeLock.setReferenceCounted(false);
                wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
            } catch (Exception e) {
                wakeLock = null;
            }
        }
        return native_export(path, convertFmt, availableMegabytes(path));
    }

    public static int getMediaInfo(String path, MediaInfo mediaInfo,
                                   AudioEncodeConfig audioEncodeConfig, boolean onlyFrameCount) {
        return getMediaInfo(path, mediaInfo, audioEncodeConfig, null, onlyFrameCount);
    }

    /**
     * Tries the platform retriever first unless onlyFrameCount is set. When that yields no
     * positive duration and the engine is initialized, the native probe fills info and the audio
     * config arrays. A null info or config is replaced by a local object the caller never sees.
     * Before init, the retriever is simply asked again. Any exception returns 0.
     */
    public static int getMediaInfo(String path, MediaInfo info, AudioEncodeConfig audioEncodeConfig,
                                   String[] outputs,
                                   boolean onlyFrameCount) {
        try {
            path = EditorUtils.appendDisplayName(getAppContext(), path);
            int duration = (onlyFrameCount ? -1 : probeVideo(path, info));

            if (duration <= 0) {
                if (isInitialized()) {
                    if (null == info)
                        info = new MediaInfo();
                    if (null == audioEncodeConfig)
                        audioEncodeConfig = new AudioEncodeConfig();

                    audioEncodeConfig.reset();
                    duration = native_getMediaInfo(path, info.getData(),
                            audioEncodeConfig.getData(), outputs);
                    // Copies the audio details gathered by the native probe back into info.
                    info.setData(audioEncodeConfig.getInfo());
                } else {
                    duration = probeVideo(path, info);
                    Logger2.warn("AlvaZa(Editor)", "AlvaZa not initialized!");

                }
            }
            if (info != null) {
                // Every info returned here reports a 1200000 bps bitrate.
                info.setBitrate(1200000);
            }
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Entry point for native callbacks. Codes of 1000 or more go to a registered source; if none
     * is registered, the code falls through to the editor checks below. A cleared weak reference
     * drops the event and returns null. Codes 98, 99, 300, 301, 400, 500, 501 and 600 run
     * synchronously on the native calling thread and their results go back to native. Codes from
     * 502 to 598 are ignored. Every other code is posted to the handler and returns null at once.
     */
    private static Object postEventFromNative(Object ref, int what,
                                              int arg1, int arg2, Object obj) {
        if (what >= 1000) {
            FileDescriptorSource source = sources.get(what - 1000);
            if (source != null) {
                return source.onNativeEvent(arg1, arg2, obj);
            }
        }

        EnhanceVideoEditor videoEditor = (EnhanceVideoEditor) ((WeakReference)
                ref).get();
        if (videoEditor == null) {
            return null;
        }
        if (what >= 300 && what <= 301) {
            try {
                // 300 decodes a bitmap bounded by arg1 x arg2, and 301 reports image bounds;
                // runtime failures in either become a null result.
                return (what == 300 ?
                        videoEditor.decodeBitmap
                                (arg1, arg2, (String) obj) :
                        videoEditor.loadImageBounds((String) obj, arg1, arg2));
            } catch (RuntimeException exception) {
                return null;
            }
        } else if (400 == what) {
            return videoEditor.probeSizes((String) obj);

        } else if (what >= 500 && what < 599) {
            if (what == 501) {
                videoEditor.setCanvasSize(arg1, arg2);
            } else if (what == 500) {
                videoEditor.drawCustom(arg1, arg2);
            }
        } else if (what == 600) {
            return videoEditor.findMedia(arg1, arg2);
        } else if (what == 98) {
            return videoEditor.dispatchAudioData(arg1, arg2, obj);
        } else if (what == 99) {
            return videoEditor.dispatchExtraDraw(arg1, arg2, obj);
        } else {
            Handler handlerRef = videoEditor.handler;
            if (handlerRef != null) {
                Message m = handlerRef.obtainMessage(what, arg1, arg2, obj);
                handlerRef.sendMessage(m);
            }
        }
        return null;
    }

    /**
     * The listener is read once into a local so a concurrent setter cannot null it between the
     * check and the call. obj must be a ByteBuffer.
     */
    private Object dispatchAudioData(int samplingRate, int channels, Object data) {
        AudioDataListener listener = audioDataListener;
        if (listener != null) {
            listener.onAudioData(samplingRate, channels, (ByteBuffer) data);
        }
        return null;
    }

    /**
     * Parses the payload as a double progress, then ints for width, height, rotation, media id and
     * group id. Parse errors are logged only when EditorUtils.isEnabled() is true and still reach
     * the listener with what was read so far. Non-buffer data gives position 0 and no media.
     * Without a listener the call returns null and nothing is read.
     */
    private Long dispatchExtraDraw(int textureId, int flags, Object data) {
        ExtraDrawListener listener = extraDrawListener;
        M media = null;
        if (listener != null) {
            if (extraFrame == null) {
                extraFrame = new ExtraDrawFrame();
            }
            ExtraDrawFrame frame = extraFrame;
            frame.textureId = textureId;
            frame.flags = flags;
            long position = 0L;
            if (data instanceof ByteBuffer) {
                ByteBuffer buffer = (ByteBuffer) data;
                ParcelWriter parcel = ParcelWriter.obtain();
                try {
                    int limit = buffer.limit();
                    if (pixelBuffer == null || pixelBuffer.length != limit) {
                        pixelBuffer = new byte[limit];
                    }
                    // Copies from the buffer's current position and advances it; pixelBuffer is
                    // sized to the limit, so the position must be 0 for the copy to fit.
                    buffer.get(pixelBuffer);
                    parcel.setData(pixelBuffer, 0, limit);
                    double progress = parcel.readDouble();
                    extraFrame.width = parcel.readInt();
                    extraFrame.height = parcel.readInt();
                    extraFrame.degress = parcel.readInt();
                    int mediaId = parcel.readInt();
                    int groupId = parcel.readInt();
                    // A top-level item with the media id is looked up first, then a child of the
                    // group. When an id was given but nothing matches, the frame is dropped and
                    // the listener is not called.
                    if (mediaId > 0 || groupId > 0) {
                        media = getMediaById(mediaId);
                        if (media == null) {
                            media = getMediaById(groupId);
                            if (media instanceof MGroup) {
                                media = ((MGroup) media).findChild(mediaId);
                            }
                        }
                        if (media == null) {
                            return null;
                        }
                    }
                    // With media, 25.0 on an 8000 ms item becomes 2000 ms. Without media, the
                    // progress value is used as the position unchanged.
                    if (media != null) {
                        // progress is a percentage of the media's duration
                        progress = progress / 100.0 * media.getDuration();
                    }
                    position = (long) progress;
                } catch (Exception e) {
                    if (EditorUtils.isEnabled()) {
                        e.printStackTrace();
                    }
                } finally {
                    parcel.recycle();
                }
            }
            return listener.onExtraDraw(this, media, position, extraFrame, null);
        }
        return null;
    }

    /**
     * Runs on the handler's looper thread. Each case reads its listener into a local before the
     * null check, so a listener cleared concurrently is never called through a stale check.
     */
    private void dispatchMessage(Message msg) {
        Handler target = msg.getTarget();
        switch (msg.what) {
            case 0:
                break;
            case 1: {
                StartListener listener = startListener;
                if (listener != null) {
                    listener.onStart(this);
                }
                break;
            }
            case 2: {
                PlaybackListener listener = playbackListener;
                if (listener != null) {
                    listener.onPlayback(this);
                }
                break;
            }
            case 100: {
                Logger2.debug("AlvaZa(Editor)",
                        "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                ErrorListener listener = errorListener;
                if (listener != null) {
                    // The boolean the error listener returns is not used here.
                    listener.onError(this, msg.arg1, msg.arg2);
                }
                break;
            }
            case 200: {
                // Export events start a polling loop: 101 calls onStart and schedules a 103 after
                // 100 ms. Each 103 reports native progress capped at 1000 of 1000 and schedules
                // the next poll. 102 calls onFinish with arg2 and removes every pending 200
                // message, which ends the loop. Without an export listener no polling happens.
                int status = msg.arg1;
                // 101: export started, 102: export finished, 103: progress poll
                if (status >= 101 && status <= 103) {
                    // The wake lock taken in exportInternal is released on finish even when no
                    // export listener is set.
                    if (status == 102) {
                        PowerManager.WakeLock lock = wakeLock;
                        if (lock != null) {
                            try {
                                lock.release();
                            } catch (Exception ignored) {
                            } finally {
                                wakeLock = null;
                            }
                        }
                    }
                    ExportListener listener = exportListener;
                    if (listener != null) {
                        switch (msg.arg1) {
                            case 101:
                                break;
                            case 102:
                                listener.onFinish(this, msg.arg2);
                                target.removeMessages(200);
                                return;
                            case 103:
                                listener.onProgress(this, Math.min(native_getSavingProgress(), 1000), 1000);
                                break;
                            default:
                                return;
                        }
                        if (msg.arg1 == 101) {
                            exportListener.onStart(this);
                        }
                        target.sendMessageDelayed(target.obtainMessage(200, 103, 0), 100L);
                    }
                    return;
                }
                // Codes under message 200 outside the export range are passed to the info listener
                // along with obj.
                OnInfoCallback callback = infoListener;
                if (callback != null) {
                    callback.onInfo(this, msg.arg1, msg.arg2, msg.obj);
                }
                break;
            }
            case 4: {
                SeekListener listener = seekListener;
                if (listener != null) {
                    listener.onSeek(this, msg.arg1);
                }
                break;
            }
            case 5: {
                ProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onProgress(this, msg.arg1, msg.arg2);
                }
                break;
            }
            case 6:
                // With no listener set, the item's onInit is never called from here.
                if (mediaAddedListener != null) {
                    M media = (M) msg.obj;
                    // onInit runs before the listener sees the item.
                    media.onInit();
                    mediaAddedListener.onMediaObjectStatusUpdated(media);
                }
                break;
            default:
                Logger2.debug("AlvaZa(Editor)", "Unknown message type " + msg.what);
                break;
        }
    }

    /**
     * Returns an unregistered ShaderEffect; its id stays -1 until registerFilter or addFilter
     * gives it one.
     */
    public static ShaderParams newShaderParams() {
        return new ShaderEffect();
    }

    /**
     * Object filters get the lowest free id from 512 upward, and file filters take 256 to 511, so
     * the ranges do not meet. A filter that already holds an id is returned as is and not added
     * twice. Anything other than a ShaderEffect gives -1.
     */
    public static int registerFilter(
            ShaderParams shaderParams) {
        if (shaderParams instanceof ShaderEffect) {
            ShaderEffect shaderEffect = (ShaderEffect) shaderParams;
            if (shaderEffect.getId() == -1) {
                shaderEffect.setId(firstFreeId(objectFilters, 512));
                objectFilters.put(shaderEffect.getId(), shaderEffect);
                return shaderEffect.getId();
            } else
                return shaderEffect.getId();
        }

        return -1;
    }

    /**
     * The lowest id from base up that the table does not hold, so ids freed by unregisterFilter
     * are given out again and held ones never are.
     */
    private static int firstFreeId(SparseArray<?> table, int base) {
        int id = base;
        while (table.indexOfKey(id) >= 0) {
            id++;
        }
        return id;
    }

    /**
     * Only a MediaList is sorted, in place and by ascending sort weight; plain lists and lists of
     * one item stay as they are.
     */
    public static void sortMediaList(List<M> items) {
        if (items.size() > 1 && items instanceof MediaList) {
            Collections.sort(items, (MediaList) items);
        }
    }

    /**
     * The first source registered for an id wins; a later source with the same id is refused and
     * false is returned.
     */
    public static boolean registerSource(FileDescriptorSource source) {
        FileDescriptorSource desc = sources.get(source.getId());
        if (desc != null) {
            return false;
        }
        sources.put(source.getId(), source);
        return true;
    }

    /**
     * A top-level item with this id is taken first; only then is groupId looked up and searched
     * for a child with the id.
     */
    private M findMedia(int id, int groupId) {
        M media = mediaList.findById(id);
        if (media == null) {
            M group = mediaList.findById(groupId);
            if (group instanceof MGroup) {
                media = ((MGroup) group).findChildById(id, true);
            }
        }
        return media;
    }

    public static InputStream openStream(Context context, String path) throws
            IOException {

        context = context != null ? context : getAppContext();
        InputStream inputStream;
        if (path.startsWith("asset:/") && null != context) {
            String assetsPath = path.replaceFirst("asset:///", "");
            assetsPath = assetsPath.replaceFirst("asset://", "");
            inputStream = context.getAssets().open(assetsPath);
        } else {
            try {
                Uri uri = EditorUtils.parseUri(path);
                inputStream = null != uri ? context.getContentResolver()
                        .openInputStream(uri) : new FileInputStream(path);
            } catch (NullPointerException npe) {
                throw new IOException(npe);
            } catch (IOException ioe) {
                inputStream = new FileInputStream(path);
            }
        }
        return inputStream;
    }

    /**
     * Asks FileUtils first and then, for URI paths, opens the URI read-only to prove it can be
     * read, closing the descriptor at once. Requires appContext from init.
     */
    public static boolean fileExists(String path) {
        if (FileUtils.isExist(appContext, path)) {
            return true;
        }
        Uri uri = EditorUtils.parseUri(path);
        if (uri != null) {
            try {
                ParcelFileDescriptor fd = appContext.getContentResolver().openFileDescriptor(uri, "r");
                if (fd != null) {
                    fd.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The stream is opened only to check the file is readable and non-empty; the effect stores the
     * path. At most 256 file filters are kept, each with the lowest free id from 256. Returns -1
     * for an empty path, an unreadable or empty file, or a full table.
     */
    public static int registerFileFilter(Context context, String path) {
        InputStream stream = null;
        try {
            if (TextUtils.isEmpty(path)) {
                return -1;
            }
            // With a null context an asset path falls through to FileInputStream, which cannot
            // open it, so the result is -1.
            if (path.startsWith("asset:/") && context != null) {
                String strPath = path;
                strPath = strPath.replaceFirst("asset:///", "");
                strPath = strPath.replaceFirst("asset://", "");
                stream = context.getAssets().open(strPath);
            } else {
                stream = new FileInputStream(path);
            }
            if (stream.available() > 0) {
                if (fileFilters.size() < 256) {
                    int id = firstFreeId(fileFilters, 256);
                    ShaderEffect shaderEffect = new ShaderEffect();
                    shaderEffect.setId(id);
                    shaderEffect.setPrefix(1, path);
                    fileFilters.put(id, shaderEffect);
                    return id;
                }
            }
            return -1;
        } catch (FileNotFoundException nf) {
            return -1;
        } catch (IOException ioe) {
            return -1;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {

                }
            }
        }

    }

    /**
     * Handles native event 500. Only CustomDrawM items draw; anything else is ignored. The item
     * records into renderNode at the canvas size from event 501 while renderLock is held. end
     * always runs, even when the item throws, so the node is never left in a recording state.
     */
    private void drawCustom(int id, int progress) {
        M media = getMediaById(id);
        if (media instanceof CustomDrawM) {
            synchronized (renderLock) {
                CustomDrawM drawMedia = (CustomDrawM) media;
                com.alvaza.graphics.Canvas canvas = renderNode.start(canvasWidth, canvasHeight);
                try {
                    drawMedia.drawAtProgress(canvas, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    renderNode.end(canvas);
                }
            }
        }
    }

    private void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    /**
     * Handles native event 400 by probing into the editor's own mediaInfo, which is shared by
     * every probe on this editor. The array comes from that shared object; a failed probe returns
     * null.
     */
    private synchronized int[] probeSizes(String path) {
        int duration = probeVideo(path, mediaInfo);
        if (duration >= 0) {
            mediaInfo.setDuration(duration);
            mediaInfo.setBitrate(1200000);
            return mediaInfo.getData();
        }
        return null;
    }

    /**
     * The application context is kept rather than the given one. The native config array holds, in
     * order: appid, ext, "package-signkey", the APK size string and channel. initialized stays
     * false from its reset until native init has returned. ExImageReader is set up only on KitKat
     * and later.
     */
    public static void init(Context context, String appid, String signkey, String
            ext, String channel) {
        if (context == null) {
            throw new IllegalArgumentException("Context invalid.");
        }

        context = context.getApplicationContext();
        String appInfo = context.getPackageName() + "-" + signkey;

        String[] cfgs = new String[]{appid, ext, appInfo, EditorUtils
                .getApkSize(context), channel};

        initialized = false;

        SurfaceRenderer.initEngine();
        native_init(EditorUtils.isEnabled(), EditorUtils.getBasePath(), cfgs,
                context.getAssets());
        if (CoreUtils.hasKitKat())
            ExImageReader.native_init();
        appContext = context;
        initialized = true;
    }

    /**
     * Returns null both before init and when the native call yields no bytes.
     */
    public static AudioWavePointInfo getAudioWavePoints(String path, int count, int
            start, int duration) {
        if (!isInitialized()) {
            Logger2.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return null;
        }
        byte[] bytes = native_getAudioWavePoint(path, count, start, duration);
        if (null != bytes) {
            return new AudioWaveData(bytes);
        }
        return null;
    }

    /**
     * Only a native result of exactly 1 counts as all key frames; before init the answer is false.
     */
    public static boolean checkAllKeyFrames(String videoPath) {
        if (!isInitialized()) {
            Logger2.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return false;
        }

        return (native_checkVideoIsAllKeyFrame(videoPath) == 1);
    }

    public static M createMediaItem(String path) {
        return createMediaItem(appContext, path);
    }

    public static M createMediaItem(Context context, String path) {
        return createMediaItem(context, path, false);
    }

    /**
     * Chooses the item type by MIME type: video, audio or image, with null for an empty path,
     * before init, for any other type, or for an image whose bounds cannot be read. With
     * supportAudio, an audio-only video becomes an AudioObject. Otherwise it stays a VideoObject
     * flagged as audio-only.
     */
    public static M createMediaItem(Context context, String path, boolean supportAudio) {
        context = context != null ? context : getAppContext();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        if (!isInitialized()) {
            Logger2.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return null;
        }
        path = EditorUtils.appendDisplayName(context, path);
        final String mimeType = EditorUtils.getMimeType(path);
        M mediaItem = null;
        if (mimeType.contains("video")) {
            MediaInfo info = new MediaInfo();
            int duration = getMediaInfo(path, info, null);
            if (supportAudio && info.isAudioOnly()) {
                mediaItem = new AudioObject(path, duration);

            } else {

                mediaItem = new VideoObject(path, duration, info.getWidth(), info.getHeight(),
                        info.isAudioOnly());
            }
        } else if (mimeType.contains("audio")) {
            int duration = getMediaInfo(path, null, null);
            mediaItem = new AudioObject(path, duration);
        } else if (mimeType.contains("image")) {
            // Only the bounds are decoded here; the pixel data is not loaded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream inputStream = null;
            try {
                inputStream = openStream(context, path);
                BitmapFactory.decodeStream(inputStream, null, options);
            } catch (IOException ex) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException exc) {
                    }
                }
            }

            if (options.outWidth > 0 && options.outHeight > 0) {
                ImageObject imageObject = new ImageObject(path, 0, options.outWidth, options
                        .outHeight);
                // From Android N the EXIF data is read from the content stream. Earlier versions
                // read it from the path, which cannot work for a content URI; the IOException is
                // ignored and rotation keeps its default.
                if (mimeType.contains("jpeg") || mimeType.contains("heic")
                        || mimeType.contains("heif")) {
                    ExifInterface exif;
                    try {
                        Uri uri = EditorUtils.parseUri(path);
                        if (uri != null) {
                            inputStream = context.getContentResolver().openInputStream(uri);
                            if (inputStream != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    exif = new ExifInterface(inputStream);
                                } else {
                                    inputStream.close();
                                    exif = new ExifInterface(path);
                                }
                            } else {
                                exif = new ExifInterface(path);
                            }
                        } else {
                            exif = new ExifInterface(path);
                        }
                        int rotation = 0;
                        final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED);
                        // Only the three rotate orientations change the rotation. Flipped,
                        // transposed, normal and undefined orientations all give 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotation = 270;
                                break;
                            default:
                                break;
                        }
                        imageObject.setRotation(rotation);
                    } catch (IOException ignore) {
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException exc) {
                            }
                        }
                    }
                } else if (mimeType.contains("gif") ||
                        mimeType.contains("apng") || mimeType
                        .contains("webp")) {
                    // For GIF, APNG and WebP the native probe runs with onlyFrameCount, so the
                    // retriever is skipped. A positive duration marks the image as animated over
                    // that length.
                    int duration = getMediaInfo(path, null, null, true);
                    if (duration > 0) {
                        imageObject.setFullDuration(duration);
                        imageObject.setAnimation(VisualM.AnimationType.STATIC);
                    }
                }
                mediaItem = imageObject;
            }

        }

        if (null != mediaItem) {
            mediaItem.setMimeType(mimeType);
        }
        return mediaItem;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The image shown in place of media that cannot be found.
     */
    public static void setMediaPlaceHolderPath(String path) {
        placeholderPath = path;
    }

    public static String getMediaPlaceHolderPath() {
        return placeholderPath;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Object filters are checked before file filters. The id is reset to -1 so registerFilter will
     * add the effect again. Only the Java tables change; native instances that already received
     * the filter are not called here.
     */
    public static boolean unregisterFilter(int filterId) {
        ShaderParams params = objectFilters.get(filterId);
        if (null != params) {
            ((ShaderEffect) params).setId(-1);
            objectFilters.remove(filterId);
            return true;
        } else {
            params = fileFilters.get(filterId);
            if (null != params) {
                fileFilters.remove(filterId);
                ((ShaderEffect) params).setId(-1);
                return true;
            }
        }
        return false;
    }

    /**
     * The tables are emptied but the effects keep their ids, so registerFilter afterwards returns
     * the old id without putting the effect back.
     */
    public static boolean clearFilters() {
        fileFilters.clear();
        objectFilters.clear();
        return true;
    }

    /**
     * The op code 2 goes in the low byte and option from bit 8, so option 5 sends 2 | 1280 = 1282.
     * The call does nothing before init.
     */
    public static void setNativeOption(int option) {
        if (initialized) {
            native_opC(2 | (option << 8));
        }
    }

    /**
     * Asks the engine to drop cached decoders, frames and textures; flags picks which (0xff: all).
     * Does nothing before init. Op 1 goes in the low byte and the flags from bit 8 up, as in
     * setNativeOption.
     */
    public static void clearCache(int flags) {
        if (initialized) {
            native_opC(1 | (flags << 8));
        }
    }

    /**
     * File filters come first, then object filters, each in ascending id order since SparseArray
     * keeps keys sorted. A new list is built on each call.
     */
    public static List<ShaderParams> getRegisteredFilters() {
        List<ShaderParams> filters = new ArrayList<>();
        for (int i = 0; i < fileFilters.size(); i++) {
            filters.add(fileFilters.valueAt(i));
        }

        for (int i = 0; i < objectFilters.size(); i++) {
            filters.add(objectFilters.valueAt(i));
        }

        return filters;
    }

    /**
     * Sends every statically registered filter to this native instance as type 0. The first
     * exception stops the loop and is only logged.
     */
    private void registerCustomFilters() {
        try {
            for (int i = 0; i < fileFilters.size(); i++) {
                native_customFilter(0, fileFilters.valueAt(i).toBytes());
            }
            for (int i = 0; i < objectFilters.size(); i++) {
                native_customFilter(0, objectFilters.valueAt(i).toBytes());
            }
        } catch (Exception e) {
            Logger2.warn("AlvaZa(Editor)",
                    "Register custom filter failed." + e.getMessage());
        }
    }

    /**
     * release runs if the editor is garbage-collected without an explicit release.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * The filter is registered in the static table first and stays there even when the native call
     * fails. In that case the negative native result is returned instead of the id.
     */
    public int addFilter(ShaderParams shaderFilter) {
        if (registerFilter(shaderFilter) != -1) {
            int result = native_customFilter(0, ((ShaderEffect)
                    shaderFilter).toBytes());
            if (result >= 0) {
                return shaderFilter.getId();
            }
            return result;
        }
        return -1;
    }

    /**
     * Native results of 0 or more count as success; before init nothing is tried.
     */
    public static boolean getSnapshot(String videoPath, Bitmap bm, int timeMs,
                                      boolean allowFuzzy) {
        if (!isInitialized()) {
            Logger2.warn("AlvaZa(Editor)", "AlvaZa not initialized!");
            return false;
        }

        videoPath = EditorUtils.appendDisplayName(getAppContext(), videoPath);
        final int returnCode = native_getSnapshot(videoPath, bm, timeMs,
                allowFuzzy);
        return (returnCode >= 0);
    }

    public static native int apng2gif(String output, String input, int begin,
                                      int dura, int level, int loop, String ext);

    private native int native_addAudioSource(M media, boolean append);

    private native int native_addDataSource(M media);

    private native Object native_applyFeature(int feature, int arg1, int arg2, Object data);

    private native int native_build(int width, int height, int mode, int flags);

    private native void native_buildAsync(int width, int height, int mode, int flags, boolean saveAlbum);

    private native int native_cancelExport();

    private native int native_customFilter(int type, byte[] data);

    private native int native_export(String path, String convertFmt, double availableMb);

    private native void native_finalize();

    private static native int native_getMediaInfo(String path, int[] info, int[] audioInfo, String[] outputs);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native int native_getSavingProgress();

    /**
     * Snapshot type 0 or 4 opens a session, 1 renders time into the bitmap, and 2 is used by both
     * saveSnapshot and stopSnapshot.
     */
    private native int native_getSnapshot(int type, int time, Bitmap bitmap);

    private native boolean native_isPlaying();

    private native void native_pause();

    private native int native_refresh();

    private native void native_release();

    private native void native_reset();

    private native void native_seekTo(int position, int flags);

    private native int native_setAutoRepeat(boolean enable);

    private native void native_setRenderer(SurfaceRenderer renderer);

    private native void native_setup(Object editorRef, Object renderNode);

    private native void native_start();

    private native void native_stop();

    private native int native_updateDataSource(M oldMedia, M newMedia, M group, boolean flag1, boolean flag2);

    private static native void native_init(boolean EnableLog,
                                           String logDir, String[] cfgs, Object assets);

    private static native void native_opC(int option, int... args);

    private static native byte[] native_getAudioWavePoint(String input,
                                                          int count, int start, int duration);

    private static native int native_checkVideoIsAllKeyFrame(String videoPath);

    private static native int native_getSnapshot(String videoPath, Bitmap bm,
                                                 int timeMs, boolean allowFuzzy);

    /**
     * The options and rects are created on first use and reused by every decode. release sets them
     * to null, and the next decode creates them again.
     */
    private void ensureDecodeObjects() {
        if (null == decodeOptions)
            decodeOptions = new BitmapFactory.Options();
        if (null == outRect) {
            outRect = new Rect();
        }
        if (null == padding) {
            padding = new Rect();
        }
    }

    /**
     * Recycles the bitmap handed out by the last decode, so native must have finished with it
     * before the next event 300.
     */
    private synchronized void recycleBitmap() {
        Bitmap current = bitmap;
        if (current != null) {
            current.recycle();
            bitmap = null;
        }
    }

    /**
     * The bounds pass succeeds whenever the stream opens, even if the file is not an image. A full
     * decode that is not ARGB_8888 is redrawn into an ARGB_8888 copy and the original is recycled.
     * IOException and OutOfMemoryError both return false.
     */
    private boolean decodeImage(String absolutePath, boolean justDecodeBounds,
                                int inSampleSize) {
        InputStream stream = null;
        boolean decodeSuccess = false;
        try {
            stream = openStream(appContext, absolutePath);

            // BitmapFactory treats a sample size of 1 or less as full size, so the 0 passed for
            // the bounds pass has no effect.
            decodeOptions.inSampleSize = inSampleSize;
            decodeOptions.inJustDecodeBounds = justDecodeBounds;

            bitmap = BitmapFactory.decodeStream(stream, padding,
                    decodeOptions);
            if (justDecodeBounds) decodeSuccess = true;
            else if (bitmap != null) {
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap convertedBitmap = Bitmap.createBitmap(bitmap
                            .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(convertedBitmap);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.setBitmap(null);
                    bitmap.recycle();
                    bitmap = convertedBitmap;
                }
                decodeSuccess = (bitmap != null);
            }
        } catch (IOException ioe) {
            Logger2.debug("AlvaZa(Editor)", "decodeBitmap while unable to " +
                    "decode stream: " + ioe);
        } catch (OutOfMemoryError oe) {
            Logger2.debug("AlvaZa(Editor)", "decodeBitmap while unable to " +
                    "decode stream: " + oe);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {
                }
            }
        }
        return decodeSuccess;
    }

    /**
     * Decodes in two passes: bounds first, then a subsampled full decode sized to maxWidth x
     * maxHeight, or to the output size when either is not positive. The returned bitmap stays
     * owned by the editor.
     */
    private synchronized Bitmap decodeBitmap(int maxWidth, int maxHeight,
                                             String absolutePath) {

        recycleBitmap();
        ensureDecodeObjects();

        if (maxWidth <= 0 || maxHeight <= 0) {
            maxWidth = outputWidth;
            maxHeight = outputHeight;
        }

        if (!decodeImage(absolutePath, true, 0))
            return null;

        int inSampleSize = EditorUtils.calculateInSampleSize(decodeOptions,
                maxWidth, maxHeight);

        return (decodeImage(absolutePath, false, inSampleSize) ? bitmap :
                null);
    }

    /**
     * Handles native event 301. The shared outRect carries sizes, not coordinates: left and top
     * hold the subsampled size, right and bottom the original size. A 4000x3000 image with a
     * sample size of 4 gives (1000, 750, 4000, 3000). Any failure returns null.
     */
    private synchronized Rect loadImageBounds(String absolutePath, int width,
                                              int height) {
        InputStream stream = null;
        int outWidth;
        int outHeight;
        try {
            ensureDecodeObjects();
            stream = openStream(appContext, absolutePath);
            decodeOptions.inSampleSize = 0;
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, decodeOptions);

            outWidth = decodeOptions.outWidth;
            outHeight = decodeOptions.outHeight;

            if (outWidth > 0 && outHeight > 0) {
                if (width <= 0 || height <= 0) {
                    width = outputWidth;
                    height = outputHeight;
                }

                int inSampleSize = EditorUtils.calculateInSampleSize
                        (decodeOptions, width, height);
                width = outWidth / inSampleSize;
                height = outHeight / inSampleSize;
                outRect.set(width, height, outWidth, outHeight);
                return outRect;
            }
        } catch (Exception e) {
            Logger2.debug("AlvaZa(Editor)", "loadImageBounds unable to "
                    + "decode stream: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ioe) {

                }
            }
        }
        return null;
    }

    /**
     * Messages are handled on the constructing thread's looper, or on the main looper when that
     * thread has none. Native code gets only a weak reference, which is what postEventFromNative
     * unwraps, so callbacks do not keep the editor alive.
     */
    private void initHandler() {
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new EventHandler(this, looper);
        } else {
            handler = null;
        }
        native_setup(new WeakReference<EnhanceVideoEditor>(this), renderNode);
    }

    /**
     * The renderer is marked dirty before native gets it; a null renderer is passed through as is.
     */
    public void setRenderer(SurfaceRenderer surfaceRender) {
        if (surfaceRender != null) surfaceRender.markDirty();

        native_setRenderer(surfaceRender);
    }

    @Override
    public void setExtraDrawListener(ExtraDrawListener listener) {
        extraDrawListener = listener;
    }

    /**
     * Bit 0 changes only here; native sees it at the next applyExportFeatures, where enabled adds
     * 1 << 10 = 1024 to the debug argument.
     */
    @Override
    public void setDrawEnabled(boolean enabled) {
        extraFlags = (int) (enabled ? (1 | extraFlags) : (~1 & extraFlags));
    }

    /**
     * keepRatio lands in the 16-alignment slot of computeAspectRatio and multi16 in the
     * square-optimization slot. After the size changes, each top-level Editable2 item refreshes
     * itself for the new output size and every listed item is marked dirty. Group children are not
     * in mediaList and are not visited.
     */
    private void updateSize(double ratio, boolean keepRatio, boolean multi16) {
        FrameSize frameSize = new FrameSize();

        this.aspectRatio = computeAspectRatio(mediaList, (float) ratio,
                getMaxSize(), frameSize, keepRatio, multi16);

        outputWidth = frameSize.width;
        outputHeight = frameSize.height;

        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i) instanceof Editable2) {
                ((Editable2) mediaList.get(i)).refreshEnhance(outputWidth,
                        outputHeight, this);
            }
            ((M) mediaList.get(i)).markDirty();
        }
    }

    /**
     * Never aligns the width to 16, and multi16 only turns on the square optimization. rebuild
     * sends a fresh device audio config; otherwise null audio info is sent. The int keepRatio goes
     * to native as the mode argument, with -1 as flags.
     */
    void buildAsync(boolean saveAlbum, float aspectRatio, int keepRatio,
                    boolean rebuild, boolean multi16) {
        updateSize(aspectRatio, false, multi16);

        int[] audioInfo = rebuild ? createAudioConfig().getData() : null;

        applyExportFeatures(null, audioInfo, this.aspectRatio, ExportMode
                .EXPORT_MODE_NORMAL.ordinal());
        native_buildAsync(outputWidth, outputHeight,
                keepRatio, -1, saveAlbum);
    }

    /**
     * Builds with the device's audio settings from createAudioConfig.
     */
    public boolean build() {
        return build(createAudioConfig());
    }

    /**
     * Uses the size from the last updateSize: 640x360 and ratio 0 before any. audioConfig must be
     * non-null. The third native argument is the frame rate, as in buildAsync.
     */
    public boolean build(AudioEncodeConfig audioConfig) {
        applyExportFeatures(null, audioConfig.getData(), aspectRatio, ExportMode
                .EXPORT_MODE_NORMAL.ordinal());
        return native_build(outputWidth, outputHeight,
                EnhancePlaybackView.getDefaultFrameRate(), 0) >= 0;
    }

    /**
     * Here multi16 selects 16-pixel alignment and optimize the square optimization. Only withInfo
     * sends a MediaInfo with option and level; otherwise flags stay 0 and no features are sent.
     * With withInfo and the keepRatio field set, flags become 1 | 2 = 3.
     */
    public boolean build(boolean withInfo, float ratio, boolean option, boolean multi16,
                         boolean optimize, int level) {
        int flags = withInfo ? 1 : 0;
        updateSize(ratio, multi16, optimize);
        if (flags != 0) {
            MediaInfo info = new MediaInfo();
            info.setOption(option);
            info.setLevel(level);
            applyExportFeatures(info.getData(), null, this.aspectRatio, ExportMode
                    .EXPORT_MODE_NORMAL.ordinal());
            if (keepRatio) {
                flags |= 2;
            }
        }
        return native_build(outputWidth, outputHeight,
                EnhancePlaybackView.getDefaultFrameRate(), flags) >= 0;
    }

    boolean refresh() {
        return native_refresh() >= 0;
    }

    /**
     * Feature 5 receives the bitmap together with the path's native pointer. Only a Long result of
     * 0 or more counts as success, so any other return type is failure.
     */
    public boolean applyBitmapPath(Bitmap bitmap, Path path, int type) {
        Object result = native_applyFeature(5, type, 0, new
                Object[]{bitmap, path.nativePtr});
        return result instanceof Long && (Long) result >= 0L;
    }

    /**
     * Feature 4 is the generic channel: type and data go to native unchanged and its result is
     * returned as is.
     */
    public Object applyFeature(int type, Object data) {
        return native_applyFeature(4, type, 0, data);
    }

    public void setFeatureLevel(int level) {
        native_applyFeature(3, level, 0, null);
    }

    /**
     * Media with a frame area (width * height) up to size are decoded in software, larger ones in
     * hardware. Passed to native as feature 7.
     */
    public void setSWDecoderSize(int size) {
        native_applyFeature(7, size, 0, null);
    }

    public boolean addAudioSource(AudioObject audioObject, boolean append) {
        return native_addAudioSource(audioObject, append) >= 0;
    }

    /**
     * Rejects null, group children and ids already listed, logging why. A new item is listed and
     * marked dirty before the native call, and it stays listed even when native rejects it. A
     * MediaList insert that fails returns false without a log.
     */
    @Override
    public boolean addDataSource(M media) {
        boolean added = false;
        String message;
        if (media == null) {
            message = "Data source invlid";
        } else {
            StringBuilder builder;
            String prefix;
            if (media instanceof VisualM && ((VisualM) media).getGroup() != null) {
                builder = new StringBuilder();
                prefix = "Add Group child source id:";
            } else {
                if (mediaList.findById(media.getHandleId()) == null) {
                    if (mediaList.add(media)) {
                        media.markDirty();
                        if (native_addDataSource(media) >= 0) {
                            added = true;
                        }
                    }
                    return added;
                }
                builder = new StringBuilder();
                prefix = "Duplicate addDataSource id:";
            }
            message = builder.append(prefix).append(media.getHandleId()).toString();
        }
        Logger2.warn("AlvaZa(Editor)", message);
        return false;
    }

    /**
     * The old item leaves the list first, and the new one is refreshed to the current output size
     * before native sees it. The finally block relists a new top-level VisualM even when the
     * native call fails or throws. Non-visual items and children are left out of the list.
     */
    boolean updateDataSource(M oldMedia, M newMedia, M group, boolean flag1, boolean flag2) {
        mediaList.removeObject(oldMedia);
        if (newMedia instanceof Editable2) {
            ((Editable2) newMedia).refreshEnhance(outputWidth, outputHeight, this);
        }
        int result;
        try {
            result = native_updateDataSource(oldMedia, newMedia, group, flag1, flag2);
            if (result < 0) {
                Logger2.debug("AlvaZa(Editor)",
                        "Update source failed,result: " + result);
            }
        } finally {
            if (newMedia instanceof VisualM && ((VisualM) newMedia).getGroup() == null) {
                mediaList.add(newMedia);
                newMedia.markDirty();
            }
        }
        return result >= 0;
    }

    /**
     * Passing 0 as the group means the group fallback looks up id 0.
     */
    public M getMediaById(int id) {
        return findMedia(id, 0);
    }

    /**
     * Clamps to [0, duration]; a negative native duration makes every seek go to 0.
     */
    public void seekTo(int position, int flags) {
        native_seekTo(Math.max(Math.min(position, getDuration()), 0), flags);
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setInfoListener(OnInfoCallback cb) {
        infoListener = cb;
    }

    public void setStartListener(StartListener listener) {
        startListener = listener;
    }

    public void setMediaReadyListener(MediaReadyListener listener) {
        mediaAddedListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    /**
     * Feature 6 switches native delivery of event 98 on or off with the listener.
     */
    public void setAudioDataListener(AudioDataListener listener) {
        audioDataListener = listener;
        native_applyFeature(6, listener != null ? 1 : 0, 0, null);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setPlaybackListener(
            PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    /**
     * Stores mode as modeFlags and exports in fast-reverse mode. Ratio 0 lets the media decide the
     * aspect.
     */
    public int export(String path, int mode, ExportListener exportListener) {
        modeFlags = mode;
        return exportWithMode(path, null, null,
                exportListener, 0, ExportMode.EXPORT_MODE_FAST_REVERSE, null);
    }

    /**
     * Fast-join mode. modeFlags is not set here, so the value from an earlier export is reused.
     */
    public int export(String path, ExportListener exportListener) {
        return exportWithMode(path, null, null,
                exportListener, 0, ExportMode.EXPORT_MODE_FASTJOIN, null);
    }

    /**
     * Reverse mode, so the bitrate is forced to 1200000. hint is passed as the conversion format
     * and debugLevel becomes modeFlags.
     */
    public int export(String destPath, String hint, MediaInfo mediaInfo,
                      AudioEncodeConfig audioConfig,
                      int debugLevel, ExportListener callback, float aspectRatio) {
        modeFlags = debugLevel;
        return exportWithMode(destPath, mediaInfo, audioConfig, callback,
                aspectRatio, ExportMode.EXPORT_MODE_REVERSE, hint);
    }

    public int export(String path, MediaInfo mediaInfo,
                      AudioEncodeConfig audioConfig, int debugLevel,
                      ExportListener exportListener, float aspectRatio) {
        return export(path, null, mediaInfo, audioConfig, debugLevel,
                exportListener, aspectRatio);
    }

    /**
     * Ratio -1 takes the ratio from the info's own dimensions. saveAlbum is passed as useOrgin,
     * which with a non-square info turns on the square optimization.
     */
    public int export(String destPath, String hint, MediaInfo mediaInfo,
                      AudioEncodeConfig audioConfig,
                      boolean saveAlbum, ExportListener callback) {
        MediaInfo info = null != mediaInfo ? mediaInfo : new MediaInfo();
        return exportInternal(destPath, info, audioConfig, callback, -1,
                info.isAudioEnabled(),
                saveAlbum, ExportMode.EXPORT_MODE_NORMAL, hint);
    }

    public int export(String path, MediaInfo mediaInfo,
                      AudioEncodeConfig audioConfig, boolean saveAlbum,
                      ExportListener exportListener) {
        return export(path, null, mediaInfo, audioConfig, saveAlbum, exportListener);
    }

    /**
     * useOrgin is false here, so the square optimization is never used.
     */
    public int export(String path, MediaInfo mediaInfo, AudioEncodeConfig
            audioEncodeConfig, ExportListener exportListener, float ratio,
                      boolean useKeepRatio, String convertFmt) {
        return exportInternal(path, mediaInfo, audioEncodeConfig,
                exportListener, ratio, useKeepRatio,
                false, ExportMode.EXPORT_MODE_NORMAL, convertFmt);
    }

    public int export(String path, MediaInfo mediaInfo, AudioEncodeConfig
            audioEncodeConfig, ExportListener exportListener, float
                              ratio) {
        return exportWithMode(path, mediaInfo, audioEncodeConfig,
                exportListener, ratio, ExportMode.EXPORT_MODE_NORMAL, null);
    }

    public boolean setAutoRepeat(boolean enable) {
        return native_setAutoRepeat(enable) >= 0;
    }

    /**
     * The first call opens a snapshot session, and fast only matters for that call. While the
     * session is open, dst is cleared to black before native renders the frame at time into it, so
     * a failed render leaves a black bitmap.
     */
    public boolean captureSnapshot(int time, Bitmap dst, boolean fast) {

        int imageType = fast ? 4 : 0;

        if (!snapshotReady && native_getSnapshot(imageType, 0, null) >= 0) {
            snapshotReady = true;
        }
        boolean return_value = false;
        if (snapshotReady) {
            Canvas canvas = new Canvas(dst);
            canvas.drawColor(Color.BLACK);
            canvas.setBitmap(null);
            if (native_getSnapshot(1, time, dst) >= 0)
                return_value = true;
        }
        return return_value;
    }

    /**
     * Makes the same native call as stopSnapshot but leaves snapshotReady set.
     */
    public boolean saveSnapshot() {
        return native_getSnapshot(2, 0, null) >= 0;
    }

    public boolean stopSnapshot() {
        if (snapshotReady && native_getSnapshot(2, 0, null) >= 0) {
            snapshotReady = false;
            return true;
        }
        return false;
    }

    /**
     * Sizes under 112 are raised to it, so 64 becomes 112.
     */
    public void setMaxSize(int size) {
        maxSize = Math.max(size, 112);
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Read only by build(boolean, float, boolean, boolean, boolean, int), where it adds flag bit
     * 2.
     */
    public EnhanceVideoEditor setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
        return this;
    }

    public boolean cancelExport() {
        return native_cancelExport() >= 0;
    }

    public int getCurrentPosition() {
        return native_getCurrentPosition();
    }

    public int getDuration() {
        return native_getDuration();
    }

    public boolean isPlaying() {
        return native_isPlaying();
    }

    public void pause() {
        native_pause();
    }

    public void start() {
        native_start();
    }

    public void stop() {
        native_stop();
    }

    /**
     * reset runs first, so any snapshot session is closed and native is reset while the list still
     * exists. Listeners are cleared and pending messages removed so late events find nothing to
     * call. The native context is released only if one was set. After this the editor cannot be
     * used again: renderNode and mediaInfo are null.
     */
    public void release() {
        reset();
        mediaList.clear();
        RenderNode node = renderNode;
        if (node != null) {
            node.destroy();
            renderNode = null;
        }
        playbackListener = null;
        errorListener = null;
        infoListener = null;
        extraDrawListener = null;
        mediaAddedListener = null;
        startListener = null;
        exportListener = null;
        progressListener = null;
        audioDataListener = null;
        Handler handlerRef = handler;
        if (handlerRef != null) {
            handlerRef.removeCallbacksAndMessages(null);
            handler = null;
        }
        mediaInfo = null;
        if (m_lNativeContext != 0L) {
            native_release();
        }
        recycleBitmap();
        decodeOptions = null;
        padding = null;
        outRect = null;
    }

    /**
     * Closes an open snapshot session and drops every media item while keeping listeners and the
     * render node.
     */
    public void reset() {
        if (snapshotReady) {
            stopSnapshot();
        }
        MediaList list = mediaList;
        if (list != null) {
            list.clear();
        }
        native_reset();
    }

    /**
     * ratio 0 means no item has been seen yet; count includes the item that stopped the scan.
     */
    private static class AspectState {
        public int count = 0;
        public float ratio = 0.0f;
        public boolean exact = false;
    }

    public interface ProgressListener {
        void onProgress(EnhanceVideoEditor editor, int current, int total);
    }

    public interface StartListener {
        void onStart(EnhanceVideoEditor editor);
    }

    public interface SeekListener {
        void onSeek(EnhanceVideoEditor editor, int position);
    }

    /**
     * The return value is not used by dispatchMessage.
     */
    public interface ErrorListener {
        boolean onError(EnhanceVideoEditor editor, int what, int extra);
    }

    public interface PlaybackListener {
        void onPlayback(EnhanceVideoEditor editor);
    }

    /**
     * The return value is not used by dispatchMessage.
     */
    public interface OnInfoCallback {
        boolean onInfo(EnhanceVideoEditor enhanceVideoEditor, int what,
                       int arg1, Object object);
    }

    /**
     * Called on the native thread that raised event 98, not on the handler's looper.
     */
    public interface AudioDataListener {
        void onAudioData(int samplingRate, int channels, ByteBuffer data);
    }

    public interface MediaReadyListener {
        void onMediaObjectStatusUpdated(M item);
    }

    /**
     * The returned long is boxed and handed back to native as the answer to event 99.
     */
    public interface ExtraDrawListener {
        long onExtraDraw(EnhanceVideoEditor editor, M media, long position,
                         ExtraDrawFrame frame, Object extra);
    }

    /**
     * Only ordinals reach native, in the low byte of the mode word, so reordering these constants
     * changes the codes native receives.
     */
    private enum ExportMode {
        EXPORT_MODE_NORMAL,
        EXPORT_MODE_FASTJOIN,
        EXPORT_MODE_REVERSE,
        EXPORT_MODE_FAST_REVERSE,
        EXPORT_MODE_GIF,
        EXPORT_MODE_WEBP,
        EXPORT_MODE_CONVERT,
    }

    public static class FrameSize {
        public int width, height;

        public FrameSize() {
        }

        public FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof FrameSize)) {
                return false;
            }
            FrameSize size = (FrameSize) object;
            return this.width == size.width && this.height == size.height;
        }

        @Override
        public int hashCode() {
            // 640x360 hashes to 640 × 32713 + 360 = 20936680.
            return width * 32713 + height;
        }
    }

    /**
     * Holds a strong reference to the editor and forwards a message only while its native context
     * is nonzero.
     */
    private static class EventHandler extends Handler {
        private EnhanceVideoEditor
                mEnhanceVideoEditor;

        public EventHandler(
                EnhanceVideoEditor videoEditor,
                Looper looper) {
            super(looper);
            mEnhanceVideoEditor = videoEditor;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mEnhanceVideoEditor != null && mEnhanceVideoEditor
                    .m_lNativeContext != 0) {
                mEnhanceVideoEditor.dispatchMessage(msg);
            } else {
                Logger2.warn("AlvaZa(Editor)",
                        "EnhanceVideoEditor went away with unhandled events");
            }
        }
    }

    /**
     * The list and byId must always hold the same items: every add goes through insertItem or
     * addAll, which refuse ids already held. Positional insertion throws.
     */
    static class MediaList extends ArrayList implements Comparator<M> {
        private SparseArray<M> byId = new SparseArray<>();

        public MediaList() {
        }

        @Override
        public int compare(M item1, M item2) {
            if (null == item1 || null == item2)
                return 0;
            return (item1.getSortWeight() < item2.getSortWeight()) ? -1 :
                    (item1.getSortWeight() > item2.getSortWeight() ? 1 : 0);
        }

        /**
         * Only top-level items are indexed; group children are never found here.
         */
        M findById(int id) {
            return byId.get(id);
        }

        /**
         * Puts item into the list right before partner (at the end when partner is null or not
         * listed), in place of any entry listed under item's handle id. Unset weights from there on
         * follow the positions; with samePlace, item then takes partner's weight.
         */
        boolean bindTransition(M item, M partner, boolean samePlace) {
            removeObject(findById(item.getHandleId()));
            if (!insertItem(item, partner, false)) {
                return false;
            }
            if (samePlace && partner != null) {
                item.setSortWeight(partner.getSortWeight());
            }
            return true;
        }

        /**
         * Releases every listed item; the list itself is left as it is.
         */
        void recycle() {
            for (Object item : this) {
                ((M) item).release();
            }
        }

        public void clearSortWeights() {
            Iterator<M> iterator = iterator();
            while (iterator.hasNext()) {
                M item = iterator.next();
                item.clearSortWeight();
            }
        }

        public void insert(int location, M object) {
            throw new UnsupportedOperationException("Not support!");
        }

        public boolean add(M object) {
            return insertItem(object, null, false);
        }

        /**
         * Refuses null, group children and ids already listed. The new item goes right before
         * item, or right after it when after is true, and at the end when item is null or not
         * listed. Unset weights from the insertion point onward then take their positions.
         * Inserting X before position 1 of [A, B, C] gives [A, X, B, C], and any of X, B or C
         * without a set weight takes 1, 2 or 3.
         */
        public boolean insertItem(M target, M item, boolean
                after) {
            if (target == null)
                return false;
            if (target instanceof VisualM && ((VisualM) (target)).getGroup()
                    != null) {
                Logger2.warn("AlvaZa(Editor)", "Add invalid child media");
                return false;
            }
            if (byId.get(target.getHandleId()) != null)
                return false;
            int index = size();
            if (item != null) {
                for (int i = 0; i < size(); i++) {
                    M mediaItem = (M) get(i);
                    if (mediaItem.getHandleId() == item.getHandleId()) {
                        index = after ? Math.min(i + 1, size()) : i;
                        break;
                    }
                }
            }

            boolean successed = false;
            try {
                // An exception from the underlying insert is swallowed, and the item is then not
                // indexed.
                super.add(index, target);
                successed = true;
            } catch (Exception e) {
            }
            if (successed) {
                byId.append(target.getHandleId(), target);
                if (index < size()) {
                    for (int i = index; i < size(); i++) {
                        M mediaItem = (M) get(i);
                        if (mediaItem.isUnset())
                            mediaItem.setSortWeight(i);
                    }
                    return true;
                } else {
                    if (target.isUnset())
                        target.setSortWeight(size());
                    return true;
                }
            }
            return false;
        }

        @Override
        public void add(int location, Object object) {
            insert(location, (M) (object));
        }

        @Override
        public boolean add(Object object) {
            return add((M) (object));
        }

        @Override
        public boolean addAll(int i, Collection collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        /**
         * Unlike insertItem, there is no group check. Items whose id is already listed, or that
         * repeat an id earlier in the same collection, are skipped. Unset weights become the
         * positions the items will take at the end, so two new items added to a list of 4 get 4
         * and 5.
         */
        @Override
        public boolean addAll(Collection collection) {
            List<M> cacheList = new ArrayList<M>();
            Iterator<M> iter = ((Collection<M>) collection)
                    .iterator();
            while (iter.hasNext()) {
                M mediaItem = iter.next();
                if (byId.get(mediaItem.getHandleId()) == null) {
                    cacheList.add(mediaItem);
                    byId.append(mediaItem.getHandleId(), mediaItem);
                }
            }
            for (int i = 0; i < cacheList.size(); i++) {
                M item = cacheList.get(i);
                if (item.isUnset())
                    item.setSortWeight(size() + i);
            }
            return super.addAll(cacheList);
        }

        /**
         * Removes the given object and also the item indexed under its id, which may be a
         * different instance. Returns true only when the id was indexed, even if an equal object
         * was removed from the list.
         */
        public boolean removeObject(M object) {
            if (object != null) {
                super.remove(object);
                M mediaItem = byId.get(object.getHandleId());
                if (mediaItem == null) {
                    return false;
                } else {
                    byId.remove(object.getHandleId());
                    super.remove(mediaItem);
                }
                return true;
            }
            return false;
        }

        @Override
        public void clear() {
            byId.clear();
            super.clear();
        }
    }

    public interface FileDescriptorSource {
        /**
         * @return The unique integer to identify the source.
         */
        int getId();

        /**
         * Receives a native event's two ints and object; its return value is passed straight back
         * to native.
         */
        Object onNativeEvent(int op, int param1, Object param2);
    }

    public interface ExportListener {

        void onStart(EnhanceVideoEditor editor);

        void onFinish(EnhanceVideoEditor editor, int completion);

        /**
         * progres runs from 0 to 1000 and total is always 1000.
         */
        void onProgress(EnhanceVideoEditor editor, int progres, int total);

    }


}
