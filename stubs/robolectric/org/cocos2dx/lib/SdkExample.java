/*
 * A short example of the editing SDK's first jobs, on the native engine's stand-in
 * (stubs/robolectric/alvaza/engine): the app reaches the SDK only through VideoEdit (whose jobs
 * examples/video-edit.txt runs from the start), so this runs the SDK's own jobs the way VideoEdit
 * and CoverActivity call them and prints what comes back. Run it with
 *     mvn -B -q test -Dtest=SdkExample
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.CoreHelper;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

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

/**
 * Runs VirtualVideo jobs and prints each result. It exports before initialising, then initialises
 * with an empty app id and then a real one. It builds a two-scene timeline with music from a
 * zero-filled clip, which the metadata retriever reports as 1280x720 and 2000 ms, and a PNG. The
 * timeline is previewed in a VirtualVideoView while the main looper is advanced by hand. It then
 * takes a snapshot on the main thread and on a worker thread, runs a clip-only export, and resets
 * the static initialized flag.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        File dir = app.getFilesDir();
        System.out.println("export before initialising:");
        new VirtualVideo().export(app, new File(dir, "out.mp4").getPath(), new VideoConfig(), exportListener());
        try {
            CoreHelper.initialize(app, new File(dir, "sdk").getPath(), "", "app-key", false);
        } catch (Exception e) {
            System.out.println("initialize with no app id: " + e);
        }
        CoreHelper.initialize(app, new File(dir, "sdk").getPath(), "app-id", "app-key", false);
        System.out.println("initialize: isInitialized " + CoreHelper.isInitialized());

        // a 2 s video (as the device's media reader sees it), a picture and music
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        File still = new File(dir, "still.png");
        try (FileOutputStream out = new FileOutputStream(still)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File music = new File(dir, "music.mp3");
        Files.write(music.toPath(), new byte[150000]);
        VirtualVideo video = new VirtualVideo();
        Scene first = VirtualVideo.createScene();
        first.addMedia(clip.getPath());
        Scene second = VirtualVideo.createScene();
        second.addMedia(still.getPath());
        video.addScene(first).addScene(second);
        video.addMusic(music.getPath(), 0, 1, 50);
        System.out.println("timeline: 2 scenes and music, " + video.getDuration() + " s");

        VirtualVideoView view = new VirtualVideoView(app, null);
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                System.out.println("preview: prepared");
            }

            @Override
            public void onPlayerCompletion() {
                System.out.println("preview: completed");
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        video.build(view);
        idle(100);
        view.start();
        idle(1000);
        System.out.println("a second after start: playing " + view.isPlaying() + ", at " + view.getCurrentPosition() + " s");
        view.seekTo(3);
        idle(10);
        System.out.println("after seekTo(3): at " + view.getCurrentPosition() + " s");
        idle(2000);

        VirtualVideo clipOnly = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip.getPath());
        clipOnly.addScene(scene);
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        try {
            clipOnly.getSnapshot(app, 1, frame, true, false, 0);
        } catch (RuntimeException e) {
            System.out.println("snapshot on the main thread: " + e);
        }
        Thread worker = new Thread(() -> System.out.println("snapshot on a worker thread: "
                + clipOnly.getSnapshot(app, 1, frame, true, false, 0)
                + ", pixel #" + Integer.toHexString(frame.getPixel(80, 45))));
        worker.start();
        worker.join();

        System.out.println("export:");
        clipOnly.export(app, new File(dir, "out.mp4").getPath(), new VideoConfig(), exportListener());
        idle(1000);
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ExportListener exportListener() {
        return new ExportListener() {
            @Override
            public void onExportStart() {
                System.out.println("  started");
            }

            @Override
            public boolean onExporting(int progress, int max) {
                System.out.println("  " + progress + "/" + max);
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                System.out.println("  ended: " + result + " (" + info + ")");
            }
        };
    }
}
