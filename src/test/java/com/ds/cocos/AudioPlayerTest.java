/*
 * Plays audio through AudioPlayer on Robolectric's MediaPlayer shadow and checks the messages sent
 * to Lua. Each control call takes a reply function id first; play also takes a completion function
 * id and then the player id. setAudioPlayerListener(5) routes position and completion events to
 * function 5 as JSON carrying method, value and playerId. Time is advanced by idling the main
 * looper for a given span, which moves the shadow player's clock and runs the position reports.
 */
package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.StartRunner;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private static final String URL = "https://example.invalid/a.mp3";

    @Before
    public void startGame() {
        StartRunner.standInMedia();
        Cocos2dxLuaJavaBridge.calls.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        AudioPlayer.setAudioPlayerListener(5);
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time.
     */
    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What Lua function id received, in order. */
    private static List<String> to(int id) {
        List<String> values = new ArrayList<>();
        for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
            if (call.first == id) {
                values.add(call.second);
            }
        }
        return values;
    }

    @Test
    public void playReportsPositionsAndCompletionAndEachCallAnswersOne() {
        AudioPlayer.play(6, 7, 3, URL, false);
        run(450);
        AudioPlayer.pause(8, 3);
        run(1000);
        AudioPlayer.resume(9, 3);
        run(1000);

        List<String> events = to(5);
        // Position values are playback positions in milliseconds; 400 is among those reported
        // during the first 450 ms.
        assertTrue(events.toString(), events.contains("{\"method\":\"audio.onCurrentPosition\",\"value\":400,\"playerId\":\"3\"}"));
        assertEquals("{\"method\":\"audio.onComplete\",\"value\":true,\"playerId\":\"3\"}", events.get(events.size() - 1));
        // Paused a second at 450 ms: it goes on from there.
        assertTrue(events.toString(), events.contains("{\"method\":\"audio.onCurrentPosition\",\"value\":650,\"playerId\":\"3\"}"));
        // The completion function, 7, is answered exactly once with "1".
        assertEquals(List.of("1"), to(7));

        AudioPlayer.stop(10, 3);
        AudioPlayer.release(11, 3);
        run(10);
        // Every control call, ids 6 through 11, got exactly one "1".
        for (int id = 6; id <= 11; id++) {
            assertEquals("reply to " + id, List.of("1"), to(id));
        }
    }

    @Test
    public void aCompletionListenerIsAnsweredOnce() {
        AudioPlayer.play(6, 7, 3, URL, false);
        // By 1200 ms the first play has ended, so function 7 is answered.
        run(1200);
        AudioPlayer.play(8, 9, 3, URL, false);
        run(100);
        // Play 8 started only 100 ms earlier, so its completion function 9 is still pending here.
        assertEquals(List.of("1"), to(7));

        // A pending listener is answered when the next play replaces it, and not again.
        AudioPlayer.play(10, 11, 3, URL, false);
        run(1200);
        assertEquals(List.of("1"), to(9));
        assertEquals(List.of("1"), to(11));

        // A stopped play's listener gets no answer.
        AudioPlayer.play(12, 13, 3, URL, false);
        AudioPlayer.stop(14, 3);
        AudioPlayer.play(15, 16, 3, URL, false);
        run(100);
        assertEquals(List.of(), to(13));
    }

    @Test
    public void aSourceThatFailsEndsThePlayAndTheNextPlayWorks() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // The source is scheduled to fail 300 ms into playback.
        broken.scheduleErrorAtOffset(300, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.invalid/broken.mp3"), broken);

        AudioPlayer.play(6, 7, 3, "https://example.invalid/broken.mp3", false);
        run(500);
        // A play that ends in an error still answers its completion function exactly once.
        assertEquals(List.of("1"), to(7));

        // The file does not exist, yet the play call still answers its reply function 8 once.
        AudioPlayer.play(8, 9, 4, "/missing.mp3", true);
        run(500);
        assertEquals(List.of("1"), to(8));

        // A later play on the same player id runs to completion, so the failed plays leave nothing
        // in the way.
        AudioPlayer.play(10, 11, 4, URL, false);
        run(1200);
        assertEquals(List.of("1"), to(11));
    }
}
