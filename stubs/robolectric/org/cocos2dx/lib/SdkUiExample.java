/*
 * A short example of the editing SDK's screens (com.dalrivio) on the native engine's stand-in: no
 * screen of the app opens them (VideoEdit only hands the SDK the camera settings), so this runs
 * them the way an edit screen would and prints what
 * comes back: the cover screen saving a video frame, a draft's export with its progress screen,
 * and the camera settings. Run it with
 *     mvn -B -q test -Dtest=SdkUiExample
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;

import com.alvaza.CoreHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CameraConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.pro.CoverActivity;
import com.dalrivio.pro.R;
import com.dalrivio.pro.utils.ExportHandler;
import com.dalrivio.pro.utils.VExportListener;
import com.dalrivio.publik.model.MediaCoverInfo;
import com.dalrivio.publik.model.ShortVideoInfoImp;
import com.dalrivio.publik.ui.widgets.TimeHorizontalScrollView;
import com.ds.cocos.authpack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkUiExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
        File clip = new File(app.getFilesDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(clip.getPath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip.getPath());
        List<Scene> scenes = new ArrayList<>(List.of(scene));
        Activity edit = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("cover: video frame at 2 s, save");
        CoverActivity.newInstance(edit, scenes, 16 / 9f, null, CoverActivity.CODE_FOR_COVER);
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        cover.findViewById(R.id.btn_cover_video).performClick();
        idle(100);
        TimeHorizontalScrollView timeline = cover.findViewById(R.id.hsv_timeline);
        timeline.scrollTo(timeline.getScrollX(2000), 0);
        cover.findViewById(R.id.btnExport).performClick();
        // The sleep gives threads off the main looper real time to work, and idle runs what they
        // post, until the cover screen calls finish.
        while (!cover.isFinishing()) {
            Thread.sleep(50);
            idle(10);
        }
        // The result code and intent are what the cover screen passed to setResult, which
        // Robolectric's activity shadow keeps.
        MediaCoverInfo info = shadowOf(cover).getResultIntent().getParcelableExtra("extra_cover");
        System.out.println("  result " + shadowOf(cover).getResultCode() + ": video " + info.isCoverVideo()
                + ", at " + info.getCoverTime() + " s, " + info.getCover().getPath());

        System.out.println("draft export into the album:");
        ShortVideoInfoImp draft = new ShortVideoInfoImp(scenes, 16 / 9f, new UIConfiguration(),
                new ExportConfiguration(720, 4000000, null, true));
        String path = new ExportHandler(app).export(new VirtualVideo(), draft, new VExportListener(edit,
                (result, errCode, describe, file) -> System.out.println("  ended: " + result + " (" + describe + ")")),
                false);
        try (Cursor row = app.getContentResolver().query(Uri.parse(path), null, null, null, null)) {
            System.out.println("  " + path + ": " + row.getCount() + " row(s) left");
        }

        BaseSdkEntry.getSdkService().initConfiguration(new CameraConfiguration.Builder()
                .setVideoMinTime(3).setVideoMaxTime(60).setCameraUIType(1).setPack(authpack.A()).get());
        CameraConfiguration camera = BaseSdkEntry.getSdkService().getCameraConfiguration();
        System.out.println("camera settings: " + camera.videoMinTime + "-" + camera.videoMaxTime + " s, pack of "
                + camera.pack.length + " bytes");
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
