/*
 * Stand-in for the SDK's native editing engine behind com.alvaza.internal.editor.EnhanceVideoEditor
 * (a renderer, player and encoder). It decodes and draws nothing; it lets the editor run:
 * - setup sets the native context and keeps the reference events are posted with;
 * - sources, filters and updates are accepted (an audio source not appended replaces all audio,
 *   also the audio objects in the media list, and a null one leaves none); build posts "prepared"
 *   (event 1);
 * - playback is a clock: start, pause, stop and seek (event 4) move it, the position runs with
 *   the system clock up to the duration, the largest timeline end in the editor's media list and
 *   its audio sources, where playback ends (event 2) unless it repeats;
 * - a snapshot paints the bitmap in one colour that changes with the time asked for;
 * - the media probe reads a picture (by its first bytes) as a still and any other file as a
 *   640x360 stream at 1.2 Mbit/s with stereo 44.1 kHz sound, so its length gives its duration;
 * - export copies the first readable source (media, then audio) to the destination, posts "started" (200/101), lets
 *   the saving progress run for EXPORT_MS and then posts "finished" (200/102) with 0, or -1 when
 *   no source could be written.
 * The natives not written here (audio wave points, the all-key-frames check, apng2gif, native_ce)
 * answer Robolectric's default for an instrumented native: null, 0 or false.
 */
package alvaza.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.alvaza.internal.editor.EnhanceVideoEditor", isInAndroidSdk = false)
public class ShadowEnhanceVideoEditor {
    /** How long, on the looper clock, an export takes. */
    public static final int EXPORT_MS = 300;
    private static final int BIT_RATE = 1200000;
    private static final AtomicLong contexts = new AtomicLong();

    @RealObject
    private Object real;
    private Object ref;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean playing;
    private boolean repeat;
    private int position;
    private long since;
    private long exportStart;
    private Runnable exportEnd;
    private final List<Object> audioSources = new ArrayList<>();
    private boolean audioReplaced;
    private final Runnable playbackEnd = () -> {
        native_pause();
        post(2, 0, 0, null);
    };

    @Implementation
    protected static void native_init(boolean log, String logDir, String[] cfgs, Object assets) {
    }

    @Implementation
    protected static void native_opC(int option, int... args) {
    }

    @Implementation
    protected void native_setup(Object editorRef, Object renderNode) {
        ref = editorRef;
        ReflectionHelpers.setField(real, "m_lNativeContext", contexts.incrementAndGet());
    }

    @Implementation
    protected void native_setRenderer(@ClassName("com.alvaza.internal.editor.SurfaceRenderer") Object renderer) {
    }

    @Implementation
    protected int native_addDataSource(@ClassName("com.alvaza.internal.editor.modal.M") Object media) {
        return 0;
    }

    @Implementation
    protected int native_addAudioSource(@ClassName("com.alvaza.internal.editor.modal.M") Object media, boolean append) {
        if (!append) {
            audioSources.clear();
            audioReplaced = true;
        }
        if (media != null) {
            audioSources.add(media);
        }
        return 0;
    }

    @Implementation
    protected int native_updateDataSource(@ClassName("com.alvaza.internal.editor.modal.M") Object oldMedia,
                                          @ClassName("com.alvaza.internal.editor.modal.M") Object newMedia,
                                          @ClassName("com.alvaza.internal.editor.modal.M") Object group,
                                          boolean flag1, boolean flag2) {
        return 0;
    }

    @Implementation
    protected int native_customFilter(int type, byte[] data) {
        return 0;
    }

    @Implementation
    protected int native_refresh() {
        return 0;
    }

    @Implementation
    protected synchronized int native_setAutoRepeat(boolean enable) {
        repeat = enable;
        scheduleEnd();
        return 0;
    }

    /** Feature 5 (tracing a bitmap's outline) answers 0, as an empty outline; the others nothing. */
    @Implementation
    protected Object native_applyFeature(int feature, int arg1, int arg2, Object data) {
        return feature == 5 ? Long.valueOf(0) : null;
    }

    @Implementation
    protected int native_build(int width, int height, int mode, int flags) {
        prepare();
        return 0;
    }

    @Implementation
    protected void native_buildAsync(int width, int height, int mode, int flags, boolean saveAlbum) {
        prepare();
    }

    private void prepare() {
        native_stop();
        post(1, 0, 0, null);
    }

    @Implementation
    protected synchronized void native_start() {
        if (!playing) {
            since = SystemClock.uptimeMillis();
            playing = true;
            scheduleEnd();
        }
    }

    private void scheduleEnd() {
        main.removeCallbacks(playbackEnd);
        if (playing && !repeat) {
            main.postDelayed(playbackEnd, Math.max(0, native_getDuration() - position));
        }
    }

    @Implementation
    protected synchronized void native_pause() {
        position = native_getCurrentPosition();
        playing = false;
        main.removeCallbacks(playbackEnd);
    }

    @Implementation
    protected synchronized void native_stop() {
        position = 0;
        playing = false;
        main.removeCallbacks(playbackEnd);
    }

    @Implementation
    protected synchronized boolean native_isPlaying() {
        return playing && (repeat || native_getCurrentPosition() < native_getDuration());
    }

    @Implementation
    protected void native_seekTo(int ms, int flags) {
        synchronized (this) {
            position = ms;
            since = SystemClock.uptimeMillis();
            scheduleEnd();
        }
        post(4, ms, 0, null);
    }

    @Implementation
    protected synchronized int native_getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long at = position + SystemClock.uptimeMillis() - since;
        int duration = native_getDuration();
        if (at >= duration) {
            at = repeat && duration > 0 ? at % duration : duration;
        }
        return (int) at;
    }

    @Implementation
    protected int native_getDuration() {
        int end = 0;
        for (Object media : mediaList()) {
            end = Math.max(end, (int) ReflectionHelpers.callInstanceMethod(media, "getTimelineEnd"));
        }
        return end;
    }

    /** The editor's media list (less its audio once audio was replaced), then the audio sources. */
    private List<Object> mediaList() {
        List<?> list = ReflectionHelpers.getField(real, "mediaList");
        List<Object> all = new ArrayList<>();
        for (Object media : list == null ? audioSources.subList(0, 0) : list) {
            if (!audioReplaced || !media.getClass().getSimpleName().equals("AudioObject")) {
                all.add(media);
            }
        }
        all.addAll(audioSources);
        return all;
    }

    @Implementation
    protected int native_getSnapshot(int type, int time, Bitmap bitmap) {
        if (bitmap != null) {
            paint(bitmap, time);
        }
        return 0;
    }

    @Implementation
    protected static int native_getSnapshot(String path, Bitmap bitmap, int timeMs, boolean fuzzy) {
        if (!new File(path).isFile()) {
            return -1;
        }
        paint(bitmap, timeMs);
        return 0;
    }

    private static void paint(Bitmap bitmap, int timeMs) {
        bitmap.eraseColor(Color.rgb(0x40, 0x80 + (timeMs / 100) % 0x80, 0xC0));
    }

    /**
     * Fills info as MediaInfo lays it out (0 width, 1 height, 2 rotation, 3 bit rate, 4 duration,
     * 5 has audio) and audioInfo as AudioEncodeConfig does (0 sample rate, 1 channels, 2 bit rate).
     */
    @Implementation
    protected static int native_getMediaInfo(String path, int[] info, int[] audioInfo, String[] outputs) {
        File file = new File(path);
        if (!file.isFile()) {
            return -1;
        }
        if (isPicture(file)) {
            return 0;
        }
        int duration = (int) (file.length() * 8000 / BIT_RATE);
        if (info != null) {
            info[0] = 640;
            info[1] = 360;
            info[2] = 0;
            info[3] = BIT_RATE;
            info[4] = duration;
            info[5] = 1;
        }
        if (audioInfo != null) {
            audioInfo[0] = 44100;
            audioInfo[1] = 2;
            audioInfo[2] = 128000;
        }
        return duration;
    }

    /** GIF, PNG, JPEG or WebP, by the file's first bytes. */
    private static boolean isPicture(File file) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            int n = in.read(head);
            String text = new String(head, 0, Math.max(n, 0), "ISO-8859-1");
            return text.startsWith("GIF8") || text.startsWith("\u0089PNG")
                    || text.startsWith("\u00FF\u00D8") || (text.startsWith("RIFF") && text.startsWith("WEBP", 8));
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected int native_export(String path, String convertFmt, double availableMb) {
        int result = -1;
        for (Object media : mediaList()) {
            String source = (String) ReflectionHelpers.callInstanceMethod(media, "getPath");
            if (source != null && new File(source).isFile()) {
                try {
                    Files.copy(new File(source).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    result = 0;
                } catch (IOException e) {
                    result = -1;
                }
                break;
            }
        }
        final int code = result;
        exportStart = SystemClock.uptimeMillis();
        post(200, 101, 0, null);
        exportEnd = () -> {
            exportEnd = null;
            post(200, 102, code, null);
        };
        main.postDelayed(exportEnd, EXPORT_MS);
        return 0;
    }

    @Implementation
    protected int native_getSavingProgress() {
        long spent = SystemClock.uptimeMillis() - exportStart;
        return (int) Math.min(1000, spent * 1000 / EXPORT_MS);
    }

    @Implementation
    protected int native_cancelExport() {
        if (exportEnd != null) {
            main.removeCallbacks(exportEnd);
            exportEnd = null;
        }
        return 0;
    }

    @Implementation
    protected synchronized void native_reset() {
        native_stop();
        audioSources.clear();
        audioReplaced = false;
    }

    @Implementation
    protected void native_release() {
        native_cancelExport();
        native_reset();
        ReflectionHelpers.setField(real, "m_lNativeContext", 0L);
    }

    @Implementation
    protected void native_finalize() {
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(real.getClass(), "postEventFromNative",
                ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }
}
