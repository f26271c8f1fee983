/*
 * Drives VirtualVideo and VirtualVideoView through initialisation, a two-scene timeline with
 * music, preview playback, snapshots and export. timeline builds the shared input: a 2 s 1280x720
 * clip whose metadata is registered with Robolectric's retriever, a 320x240 PNG, and 1 s of music
 * at factor 50. setUp does not initialise the core; each test calls initialize itself. The
 * exception is the last test, which checks what an export answers on a core never initialised. The
 * static initialized flag is cleared both before and after every test.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.exception.InitializeException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's first jobs, on the native engine's stand-in (alvaza.engine): initialise, compose and
 * preview a timeline, take a snapshot, export (refused by the licence check), and the answer of an
 * SDK that was not initialised.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualVideoTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only the path is computed; the directory is not created here.
        dir = new File(app.getFilesDir(), "sdk");
        // a test that started AppActivity (VideoEdit.init) may have left the SDK initialised
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    @After
    public void tearDown() {
        // the core keeps its state in statics, which outlive a test in Robolectric's sandbox
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private void initialize() throws InitializeException {
        CoreHelper.initialize(app, dir.getPath(), "app-id", "app-key", false);
    }

    /** A 1280x720 video of 2 s, as the device's media reader sees it. */
    private String video() throws Exception {
        File file = new File(app.getFilesDir(), "clip.mp4");
        // 300000 bytes, 2 s at 1.2 Mbit/s, which agrees with the 2000 ms duration registered
        // below.
        Files.write(file.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // HAS_AUDIO is set so the clip reports an audio track as well.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return file.getPath();
    }

    private String picture() throws Exception {
        File file = new File(app.getFilesDir(), "still.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 320x240 ARGB bitmap written as PNG; PNG is lossless, so the quality 100 has
            // no effect.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private VirtualVideo timeline() throws Exception {
        VirtualVideo video = new VirtualVideo();
        Scene first = VirtualVideo.createScene();
        first.addMedia(video());
        Scene second = VirtualVideo.createScene();
        second.addMedia(picture());
        // addScene returns the video, so the scenes chain in order: the clip first, the picture
        // second.
        video.addScene(first).addScene(second);
        File music = new File(app.getFilesDir(), "music.mp3");
        // 150000 bytes, 1 s at 1.2 Mbit/s, placed below from 0 to 1 s at factor 50.
        Files.write(music.toPath(), new byte[150000]);
        video.addMusic(music.getPath(), 0, 1, 50);
        return video;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void initializeNeedsAnAppId() throws Exception {
        // An empty app id throws InitializeException and leaves isInitialized false; a later call
        // with an id succeeds.
        assertThrows(InitializeException.class, () -> CoreHelper.initialize(app, dir.getPath(), "", "app-key", false));
        assertFalse(CoreHelper.isInitialized());

        initialize();
        assertTrue(CoreHelper.isInitialized());
    }

    @Test
    public void previewPlaysTheTimeline() throws Exception {
        initialize();
        VirtualVideo video = timeline();
        // 5 s in all: the 2 s clip plus the picture scene, which this test expects to last 3 s.
        assertEquals(5, video.getDuration(), 0.01);

        VirtualVideoView view = new VirtualVideoView(app, null);
        List<String> events = new ArrayList<>();
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                events.add("prepared");
            }

            @Override
            public void onPlayerCompletion() {
                events.add("completed");
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        // The 100 ms idle lets the prepared event arrive before anything else runs.
        video.build(view);
        idle(100);
        assertEquals(List.of("prepared"), events);
        // a picture-in-picture added after the build waits for its own update
        video.addPIPMediaObject(new MediaObject(picture()));
        // updateEffects hands the new picture-in-picture to the view already built, without
        // another build.
        video.updateEffects(view);

        view.start();
        idle(1000);
        assertTrue(view.isPlaying());
        // After 1000 ms of idle the position is about 1 s, within 0.2.
        assertEquals(1, view.getCurrentPosition(), 0.2);

        // A seek to 3 s shows after only 10 ms of idle, within 0.1.
        view.seekTo(3);
        idle(10);
        assertEquals(3, view.getCurrentPosition(), 0.1);

        // From 3 s, 2000 ms reach the 5 s end: completion follows prepared once, and playback
        // stops.
        idle(2000);
        assertEquals(List.of("prepared", "completed"), events);
        assertFalse(view.isPlaying());
    }

    @Test
    public void snapshotPaintsOffTheMainThread() throws Exception {
        initialize();
        VirtualVideo video = timeline();
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        // On the main thread getSnapshot throws SnapshotOnMainThreadException rather than
        // painting.
        assertThrows(SnapshotOnMainThreadException.class, () -> video.getSnapshot(app, 1, bitmap, true, false, 0));

        AtomicReference<Boolean> taken = new AtomicReference<>();
        // On a worker thread the same call at 1 s returns true; join waits up to 10 s, and if it
        // times out taken stays null and the assertion throws.
        Thread worker = new Thread(() -> taken.set(video.getSnapshot(app, 1, bitmap, true, false, 0)));
        worker.start();
        worker.join(10000);
        assertTrue(taken.get());
        // painted: opaque, and not the black the frame is cleared to
        int pixel = bitmap.getPixel(80, 45);
        assertEquals(255, Color.alpha(pixel));
        assertNotEquals(Color.BLACK, pixel);
    }

    @Test
    public void exportStopsAtTheLicenceCheck() throws Exception {
        initialize();
        List<Integer> ends = new ArrayList<>();
        VirtualVideo video = timeline();
        String out = new File(app.getFilesDir(), "out.mp4").getPath();
        // listener records only the result code each export ends with.
        video.export(app, out, new VideoConfig(), listener(ends));
        idle(1000);
        // a refused export leaves no export running: the next one is refused too, not "busy"
        video.export(app, out, new VideoConfig(), listener(ends));
        // No idle follows the second export, so its end is already recorded when export returns.
        assertEquals(List.of(-401, -401), ends);
        assertFalse(new File(out).exists());
    }

    @Test
    public void anUninitialisedSdkAnswersMinusTen() throws Exception {
        List<Integer> ends = new ArrayList<>();
        // No initialize call here: a fresh VirtualVideo with no scenes ends at once with -10,
        // without any idle.
        new VirtualVideo().export(app, new File(app.getFilesDir(), "out.mp4").getPath(), new VideoConfig(), listener(ends));
        assertEquals(List.of(-10), ends);
    }

    /**
     * onExporting always returns true, and only onExportEnd's result code is kept.
     */
    private static ExportListener listener(List<Integer> ends) {
        return new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                ends.add(result);
            }
        };
    }
}
