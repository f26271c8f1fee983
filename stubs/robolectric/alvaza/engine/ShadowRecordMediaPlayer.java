/*
 * Stand-in for the SDK's native side of com.alvaza.recorder.RecordMediaPlayer (the player that
 * plays music and media overlays while recording). It decodes and plays nothing; it is a clock:
 * - setup sets the native context (and keeps the reference events are posted with), release
 *   clears it;
 * - prepare reads the source's size and duration as the device's media reader sees them and posts
 *   "prepared" (event 1, width and height), or an error (event 100) when it gives no duration;
 * - start, pause, stop and seek move the clock; the position runs with the system clock up to the
 *   duration;
 * - every other native call (mix factor, time range, output frame, ...) is accepted as done.
 */
package alvaza.engine;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(className = "com.alvaza.recorder.RecordMediaPlayer", isInAndroidSdk = false)
public class ShadowRecordMediaPlayer {
    @RealObject
    private Object real;
    private Object ref;
    private String path;
    private int duration;
    private boolean playing;
    private int position;
    private long since;

    @Implementation
    protected void native_setup(Object playerRef, boolean debug) {
        ReflectionHelpers.setField(real, "m_nNativeContext", 1L);
        ref = playerRef;
    }

    @Implementation
    protected void native_release() {
        ReflectionHelpers.setField(real, "m_nNativeContext", 0L);
    }

    @Implementation
    protected void native_setDataSource(String path) {
        this.path = path;
    }

    @Implementation
    protected void native_prepareAsync() {
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            width = w != null ? Integer.parseInt(w) : 0;
            height = h != null ? Integer.parseInt(h) : 0;
        } catch (RuntimeException e) {
            post(100, -1, 0);
            return;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        post(1, width, height);
    }

    /** RecordMediaPlayer itself, also for its subclass MusicPlayer. */
    private Class<?> owner() {
        Class<?> type = real.getClass();
        while (!type.getName().equals("com.alvaza.recorder.RecordMediaPlayer")) {
            type = type.getSuperclass();
        }
        return type;
    }

    private void post(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(owner(), "postEventFromNative",
                ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, null));
    }

    @Implementation
    protected int native_getDuration() {
        return duration;
    }

    @Implementation
    protected int native_getCurrentPosition() {
        if (playing) {
            return (int) Math.min(duration, position + SystemClock.uptimeMillis() - since);
        }
        return position;
    }

    @Implementation
    protected boolean native_isPlaying() {
        return playing;
    }

    @Implementation
    protected void native_start() {
        if (!playing) {
            since = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    @Implementation
    protected void native_pause() {
        position = native_getCurrentPosition();
        playing = false;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
        position = 0;
    }

    @Implementation
    protected void native_seekTo(int msec) {
        position = Math.max(0, Math.min(duration, msec));
        since = SystemClock.uptimeMillis();
    }
}
