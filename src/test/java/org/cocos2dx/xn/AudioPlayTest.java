/*
 * Tests AudioPlay's buffering under key "mic" at 16000 Hz, one channel. ShadowAudioPlay records
 * each request for another frame by key, and an AudioTrack listener collects every byte written to
 * the track. Buffers handed over from a thread of their own are queued on the writer thread's
 * looper, which the test idles to write them. Requests are counted after resume and after each
 * written buffer. Buffers are dropped when playback is not running or when they come from the main
 * thread.
 */
package org.cocos2dx.xn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import org.cocos2dx.lib.ShadowAudioPlay;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayTest {
    private final AudioPlay audio = new AudioPlay();
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    @Before
    public void start() {
        // frameRequests is static, so it is cleared before each test.
        ShadowAudioPlay.frameRequests.clear();
        // Appends every write to the track into written, so the test can compare the exact bytes
        // played.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
        audio.setKey("mic");
        audio.init(16000, 1);
    }

    /** Hands a buffer over from a thread of its own, as the engine does. */
    private void post(byte[] pcm) throws InterruptedException {
        Thread engine = new Thread(() -> audio.playTrack(pcm, pcm.length));
        // Joining makes sure the buffer is queued before the writer looper is idled.
        engine.start();
        engine.join();
    }

    /** The looper of the thread that writes the buffers to the track. */
    private ShadowPausedLooper writer() throws Exception {
        Field handler = AudioPlay.class.getDeclaredField("writeHandler");
        handler.setAccessible(true);
        // Reads the private writeHandler to reach the looper whose queue holds the pending writes.
        return (ShadowPausedLooper) shadowOf(((Handler) handler.get(audio)).getLooper());
    }

    private void feed(byte[] pcm) throws Exception {
        post(pcm);
        writer().idle();
    }

    @Test
    public void resumeAsksForThreeBuffersAndEachWrittenBufferForOneMore() throws Exception {
        audio.resume();
        // A second resume asks for nothing more: two resumes still give three requests.
        audio.resume();
        assertEquals(Arrays.asList("mic", "mic", "mic"), ShadowAudioPlay.frameRequests);

        feed(new byte[] {1, 2, 3, 4});
        // The written buffer reaches the track unchanged and asks for exactly one more frame, 3 +
        // 1 = 4.
        assertEquals(4, ShadowAudioPlay.frameRequests.size());
        assertEquals(Arrays.toString(new byte[] {1, 2, 3, 4}), Arrays.toString(written.toByteArray()));
    }

    @Test
    public void buffersAreDroppedWhenNotPlayingAndFromTheMainThread() throws Exception {
        // Each path here is dropped: before play, from the main thread, posted and then stopped
        // before the writer runs, and after pause.
        feed(new byte[] {1, 2});
        audio.play();
        audio.playTrack(new byte[] {3, 4}, 2);
        ShadowPausedLooper writer = writer();
        writer.pause();
        post(new byte[] {5, 6});
        audio.stop();
        writer.idle();
        writer.unPause();
        audio.play();
        audio.pause();
        feed(new byte[] {7, 8});
        assertEquals(0, written.size());
        assertEquals(Collections.emptyList(), ShadowAudioPlay.frameRequests);
    }
}
