/*
 * Checks how a VirtualVideo holding one 2 s video scene handles music. It covers clip range and
 * mix factor on add, overall and per-file mix factors, the music filter with its custom strength,
 * the beat callback, clearing, and updateMusic on an already built preview. file sizes files so
 * their length reads as whole seconds. video registers the clip's width, height and duration with
 * Robolectric's metadata retriever before the scene is made. curveStrength reads the custom filter
 * strength back out of the audio object's native data. Playback time advances only as idle runs
 * the main looper.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Parcel;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Music on a video: added, mixed, filtered, cleared and handed again to a built preview.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMusicTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
    }

    @After
    public void tearDown() {
        // The initialized flag is static and outlives the test, so it is cleared for the next
        // setUp.
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** A file of the given seconds as the engine stand-in reads it (its length at 1.2 Mbit/s). */
    private String file(String name, int seconds) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // seconds * 150000 bytes, e.g. 3 s gives 450000 bytes, 3.6 Mbit, which reads as 3 s at 1.2
        // Mbit/s.
        Files.write(file.toPath(), new byte[seconds * 150000]);
        return file.getPath();
    }

    /** One scene holding a 2 s video. */
    private VirtualVideo video() throws Exception {
        String clip = file("clip.mp4", 2);
        DataSource source = DataSource.toDataSource(clip);
        // The metadata is registered for this path before addMedia, so reading the clip finds a
        // 1280x720 video of 2000 ms.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(clip);
        video.addScene(scene);
        return video;
    }

    /** The custom filter strength written into the audio object's filter curve. */
    private static double curveStrength(AudioObject audio) {
        // Asks the audio object's native_getByteArray for key 65538 and reads the returned bytes
        // as a Parcel of doubles, of which the second is the strength.
        byte[] curve = ReflectionHelpers.callInstanceMethod(audio, "native_getByteArray",
                ClassParameter.from(int.class, 65538));
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(curve, 0, curve.length);
        // Reading starts from the beginning of the unmarshalled data, so the position is rewound
        // first.
        parcel.setDataPosition(0);
        parcel.readDouble();
        double strength = parcel.readDouble();
        parcel.recycle();
        return strength;
    }

    @Test
    public void musicIsMixedAndFiltered() throws Exception {
        VirtualVideo video = video();
        // Seconds given to addMusic are kept in milliseconds on the audio object: 0.5 and 2.5 s
        // become clip 500..2500, with factor 50.
        Music song = video.addMusic(file("song.mp3", 3), 0.5f, 2.5f, 50);
        Music voice = VirtualVideo.createMusic(file("voice.mp3", 1));
        Music other = VirtualVideo.createMusic(file("other.mp3", 1));
        // Both are added with true; the calls chain because addMusic returns the video.
        video.addMusic(voice, true).addMusic(other, true);
        AudioObject songAudio = song.getAudioObject();
        assertEquals(List.of(500, 2500, 50), List.of(songAudio.getClipStart(), songAudio.getClipEnd(), songAudio.getFactor()));

        // The assertion below expects 80 on the first song, 10 on voice from the per-path call and
        // 30 on other from the overall original factor.
        video.setMusicMixFactor(80);
        video.setOriginalMixFactor(30);
        video.setOriginalMixFactor(voice.getMusicPath(), 10);
        assertEquals(List.of(80, 10, 30), List.of(songAudio.getFactor(), voice.getAudioObject().getFactor(),
                other.getAudioObject().getFactor()));

        // the custom strength is clamped to 0..1
        video.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, 1.4f);
        // Only song and voice are checked here; 1.4 lies above the range and reads back as 1.0.
        for (Music music : List.of(song, voice)) {
            assertEquals(MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal(), music.getAudioObject().getCurveIndex());
            assertEquals(1.0, curveStrength(music.getAudioObject()), 0.001);
        }
        // -0.2 lies below the range and reads back as 0.0.
        video.setMusicFilter(MusicFilterType.MUSIC_FILTER_CUSTOM, -0.2f);
        assertEquals(0.0, curveStrength(songAudio), 0.001);
        // The one-argument form switches the curve index to echo.
        video.setMusicFilter(MusicFilterType.MUSIC_FILTER_ECHO);
        assertEquals(MusicFilterType.MUSIC_FILTER_ECHO.ordinal(), songAudio.getCurveIndex());

        List<Music> beats = new ArrayList<>();
        // The callback has run before getCadenceTime returns, once per added music, in the order
        // added.
        video.getCadenceTime((music, times) -> beats.add(music));
        assertEquals(List.of(song, voice, other), beats);
        // After clearMusic the callback is not called at all.
        video.clearMusic();
        beats.clear();
        video.getCadenceTime((music, times) -> beats.add(music));
        assertTrue(beats.isEmpty());
    }

    @Test
    public void updateMusicHandsTheMusicToTheBuiltPreview() throws Exception {
        VirtualVideo video = video();
        // A 4 s music on the 2 s video, placed on the timeline from 0 to 4 s.
        Music music = VirtualVideo.createMusic(file("song.mp3", 4));
        music.setTimelineRange(0, 4);
        video.addMusic(music);
        VirtualVideoView view = new VirtualVideoView(app, null);
        List<String> events = new ArrayList<>();
        view.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
            }

            @Override
            public void onPlayerCompletion() {
                events.add("completed");
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        // The 100 ms idle lets preparation finish before start.
        video.build(view);
        idle(100);
        view.start();
        // 3000 ms run past the video's 2 s end, yet no completion is reported while the music
        // lasts.
        idle(3000);
        // the 4 s music plays on past the 2 s video
        assertTrue(events.isEmpty());

        video.clearMusic();
        // updateMusic hands the emptied music list to the view already built, without another
        // build.
        video.updateMusic(view);
        view.seekTo(0);
        // From 0, 2100 ms cover the 2 s video plus 100 ms; completion now comes once and playback
        // has stopped.
        idle(2100);
        assertEquals(List.of("completed"), events);
        assertFalse(view.isPlaying());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
