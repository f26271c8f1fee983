/*
 * A short example of the editing SDK's audio, music, caption, effect, theme and media jobs on the
 * native engine's stand-in (stubs/robolectric/alvaza/engine), called the way VideoEdit and the
 * SDK's UI call them; it prints what comes back. Run it with
 *     mvn -B -q test -Dtest=SdkJobsExample
 */
package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.EffectType;
import com.alvaza.models.MVInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.CaptionLiteObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        File dir = app.getFilesDir();
        CoreHelper.initialize(app, new File(dir, "sdk").getPath(), "app-id", "app-key", false);
        // media the engine stand-in reads by length (1.2 Mbit/s): a 4 s voice and a 2 s clip
        File voice = new File(dir, "voice.mp3");
        // 600000 bytes are 4.8 Mbit, which at 1.2 Mbit/s gives the 4 s voice; the clip's 300000
        // bytes give 2 s the same way.
        Files.write(voice.toPath(), new byte[600000]);
        File clip = new File(dir, "clip.mp4");
        Files.write(clip.toPath(), new byte[300000]);
        DataSource source = DataSource.toDataSource(clip.getPath());
        // Robolectric's retriever shadow never reads the file. For this data source it answers
        // with the values registered here, so the all-zero clip reads as 1280x720 and 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");

        // VideoEdit palyRecordAudioPre / exportRecordAudio
        Music music = VirtualVideo.createMusic(voice.getPath());
        music.setTimelineRange(0, 3);
        music.setMusicFilter(MusicFilterType.MUSIC_FILTER_GIRL);
        VirtualAudio audio = new VirtualAudio(app);
        audio.addMusic(music);
        audio.build();
        audio.start(1);
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                System.out.println("audio: prepared");
            }

            @Override
            public void onPlayerCompletion() {
                System.out.println("audio: completed");
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        idle(2500);
        audio.export(app, new File(dir, "out.m4a").getPath(), new AudioConfig(), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                System.out.println("audio export: " + result + " (" + info + ")");
            }
        });

        // music, a caption, an effect and a transition on a video
        VirtualVideo video = new VirtualVideo();
        Scene first = VirtualVideo.createScene();
        first.addMedia(clip.getPath());
        first.setTransition(new Transition(TransitionType.TRANSITION_BLINK_WHITE, -1, 0.5f));
        Scene second = VirtualVideo.createScene();
        second.addMedia(clip.getPath());
        video.addScene(first).addScene(second);
        Music song = video.addMusic(voice.getPath(), 0, 3, 50);
        video.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, 1.4f);
        video.setMusicMixFactor(80);
        File sticker = new File(dir, "sticker.png");
        try (FileOutputStream out = new FileOutputStream(sticker)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CaptionLiteObject caption = new CaptionLiteObject(app, sticker.getPath());
        caption.setShowRectF(new RectF(0.1f, 0.1f, 0.5f, 0.3f));
        caption.setTimelineRange(0.5f, 1.5f);
        video.addSubtitle(caption);
        video.addEffect(EffectType.TREMBLE, 1, 2);
        VirtualVideoView view = new VirtualVideoView(app, null);
        video.build(view);
        idle(100);
        video.changeFilter(3);
        System.out.println("video: music factor " + song.getAudioObject().getFactor() + ", filter "
                + MusicFilterType.values()[song.getAudioObject().getCurveIndex()] + "; caption shown from "
                + ((M) ((List<?>) caption.getBindInternalObject()).get(0)).getTimelineStart() + " ms; transition "
                + first.getExtScene().getTransition().getClass().getSimpleName());

        // a theme zip in the version 1 format
        File zip = new File(dir, "theme.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("party/config.json"));
            out.write(("{\"ver\":1,\"name\":\"Party\",\"piantou\":{\"video\":[{\"begintime\":0,\"duration\":1.5,"
                    + "\"src\":\"head.mp4\",\"music\":\"head.mp3\"}]},\"music\":{\"fileName\":\"song.mp3\"}}")
                    .getBytes(StandardCharsets.UTF_8));
            for (String name : new String[]{"head.mp4", "head.mp3", "song.mp3"}) {
                out.putNextEntry(new ZipEntry("party/" + name));
                out.write(new byte[150000]);
            }
        }
        MVInfo theme = CoreHelper.registerMV(zip.getPath());
        System.out.println("theme: " + theme.getName() + ", head " + theme.getHeadDuration() + " s, media "
                + CoreHelper.getCurrentMV(theme.getId()).toMediaObjects(false, false, 50).size());

        BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
        size.set(960, 0);
        System.out.println("media: " + VirtualVideo.getMediaInfo(clip.getPath(), null) + " s, out ratio "
                + BaseVirtual.getMediaObjectOutSize(List.of(first, second), 0, size) + " at " + size.getWidth() + "x" + size.getHeight());
        CoreHelper.recycle(false);
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private static void idle(long ms) {
        // The main looper is paused under Robolectric; idleFor moves its clock on by ms and runs
        // each task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
