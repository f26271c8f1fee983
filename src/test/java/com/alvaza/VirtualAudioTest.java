/*
 * Exercises VirtualAudio on one 4 s music file. It covers the trim and timeline ranges kept in
 * milliseconds, building, and playback from a given second with position reports. It also covers
 * pause, seek and restart until completion, switching the filter, and an export that ends with the
 * licence failure code and no file. setUp initialises the core, and tearDown only clears the
 * static initialized flag. Time advances only as the main looper is idled, so each idle call
 * stands for that much playback.
 */
package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MusicFilterType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Music alone (VirtualAudio), as VideoEdit's audio jobs call it: add music, build, play from a
 * position with its playback listener, seek, pause, stop, a music filter, and export behind the
 * licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualAudioTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CoreHelper.initialize(app, new File(app.getFilesDir(), "sdk").getPath(), "app-id", "app-key", false);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    /** A music file of 4 s as the engine stand-in reads it (its length at 1.2 Mbit/s). */
    private Music music() throws Exception {
        File file = new File(app.getFilesDir(), "voice.mp3");
        // 600000 bytes are 4.8 Mbit, which reads as 4 s at 1.2 Mbit/s.
        Files.write(file.toPath(), new byte[600000]);
        return VirtualVideo.createMusic(file.getPath());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheMusicAndReportsToItsListener() throws Exception {
        Music music = music();
        // Trim 0.5..3.5 s of the file and place it at 0..3 s on the timeline; the audio object
        // stores 500, 3500, 0 and 3000 ms.
        music.setTimeRange(0.5f, 3.5f);
        music.setTimelineRange(0, 3);
        VirtualAudio audio = new VirtualAudio(app);
        audio.addMusic(music);
        assertEquals(List.of(500, 3500, 0, 3000), List.of(music.getAudioObject().getClipStart(),
                music.getAudioObject().getClipEnd(), music.getAudioObject().getTimelineStart(),
                music.getAudioObject().getTimelineEnd()));
        audio.build();
        List<String> events = new ArrayList<>();
        List<Float> positions = new ArrayList<>();
        // VideoEdit sets the listener right after start
        audio.start(1);
        // Set after start, the listener still receives the prepared event, because the looper has
        // not run yet.
        audio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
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
                positions.add(position);
            }
        });
        idle(500);
        assertEquals(List.of("prepared"), events);
        // Started at 1 s, after 500 ms the last reported position is about 1.5 s, within 0.15.
        assertEquals(1.5f, positions.get(positions.size() - 1), 0.15f);

        audio.pause();
        // The number of positions is taken after pause; another 500 ms must add none.
        int heard = positions.size();
        idle(500);
        assertEquals(heard, positions.size());

        audio.seekTo(2);
        // Seeking to 2 then starting at 2.5 s, 1000 ms run past the 3 s timeline end, so
        // completion is reported once.
        audio.start(2.5f);
        idle(1000);
        assertEquals(List.of("prepared", "completed"), events);

        // The filter can still be changed after completion; it sets the curve index on the music's
        // audio object.
        audio.setMusicFilter(MusicFilterType.MUSIC_FILTER_GIRL);
        assertEquals(MusicFilterType.MUSIC_FILTER_GIRL.ordinal(), music.getAudioObject().getCurveIndex());
        audio.stop();
    }

    @Test
    public void addMusicNeedsAPath() {
        // An empty path is refused by addMusic with InvalidArgumentException, before any build.
        assertThrows(InvalidArgumentException.class, () -> new VirtualAudio(app).addMusic(new Music("")));
    }

    @Test
    public void exportStopsAtTheLicenceCheck() throws Exception {
        VirtualAudio audio = new VirtualAudio(app);
        audio.addMusic(music());
        audio.build();
        List<Integer> ends = new ArrayList<>();
        String out = new File(app.getFilesDir(), "out.m4a").getPath();
        audio.export(app, out, new AudioConfig(), new ExportListener() {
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
        });
        idle(1000);
        // Export ends once, with WHAT_CODE_AUTH_FAILED, and the output file is never written.
        assertEquals(List.of(BaseVirtual.WHAT_CODE_AUTH_FAILED), ends);
        assertFalse(new File(out).exists());
    }
}
