/*
 * Drives VoiceRecord's static start, stop, cancel and init1 calls and reads what each Lua listener
 * is sent from Cocos2dxLuaJavaBridge.calls. The recorder lives in a static field, so startGame
 * releases and clears any recorder left from an earlier test before building the activity. run
 * then lets the recording thread work in real time while the main looper is idled in 10 ms steps.
 * The to helper parses one listener's calls as JSON, in arrival order. The tests cover a full
 * recording and its WAV file, replacing and cancelling a recording, refused permission, and a
 * failing microphone.
 */
package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Pair;

import com.ds.utils.utils.AudioHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.StartRunner;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    private AppActivity activity;

    @Before
    public void startGame() throws ReflectiveOperationException {
        // The recorder is static: each test starts, as the game does, with none made.
        Field handler = VoiceRecord.class.getDeclaredField("audioHandler");
        handler.setAccessible(true);
        // The old recorder is released before the field is cleared, so the next start has to make
        // a new one.
        if (handler.get(null) != null) {
            ((AudioHandler) handler.get(null)).release();
            handler.set(null, null);
        }
        StartRunner.standInMedia();
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Lets the recording thread work for ms (real time) while the main looper runs. */
    private static void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static List<JsonObject> to(int id) {
        List<JsonObject> values = new ArrayList<>();
        for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
            // call.first is an Integer compared with an int, so it is unboxed and compared by
            // value, not by reference.
            if (call.first == id) {
                values.add(JsonParser.parseString(call.second).getAsJsonObject());
            }
        }
        return values;
    }

    @Test
    public void aRecordingStartedBeforeInitReportsStartVolumeAndTheFile() throws Exception {
        VoiceRecord.start(4);
        run(1300);
        VoiceRecord.stop();
        run(400);

        List<JsonObject> events = to(4);
        assertEquals("onStart", events.get(0).get("name").getAsString());
        assertEquals("onAmplitude", events.get(1).get("name").getAsString());
        assertEquals("0.5", events.get(1).get("amplitude").getAsString());
        JsonObject end = events.get(events.size() - 1);
        assertEquals("onStop", end.get("name").getAsString());
        assertEquals("success", end.get("result").getAsString());
        // A second and a bit recorded: the timer counted 2, Lua gets 1.
        assertEquals("1", end.get("audioTimeLength").getAsString());
        File file = new File(end.get("voicePath").getAsString());
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[4];
            wav.readFully(riff);
            assertEquals("RIFF", new String(riff));
            // In the standard 44-byte WAV header, byte 40 holds the data size in little-endian
            // order; reverseBytes turns readInt's big-endian result into that size, which must
            // equal the file length minus 44.
            wav.seek(40);
            assertEquals(file.length() - 44, Integer.reverseBytes(wav.readInt()));
        }
        // At least 16000 data bytes, that is, at least 8000 two-byte samples.
        assertTrue(file.length() - 44 >= 8000 * 2);
    }

    @Test
    public void cancelReportsOnCancelAndANewStartStopsTheRunningRecording() throws Exception {
        // init1 answers 1 here because Robolectric grants RECORD_AUDIO from the manifest; the
        // permission test below makes it answer 0.
        assertEquals(1, VoiceRecord.init1());
        VoiceRecord.start(4);
        run(300);
        // Starting listener 5 while 4 is recording ends 4 with onStop, and then 5 gets onStart.
        VoiceRecord.start(5);
        run(300);
        VoiceRecord.cancel();
        run(400);

        List<JsonObject> first = to(4);
        assertEquals("onStop", first.get(first.size() - 1).get("name").getAsString());
        List<JsonObject> second = to(5);
        assertEquals("onStart", second.get(0).get("name").getAsString());
        assertEquals("onCancel", second.get(second.size() - 1).get("name").getAsString());
        // A cancelled recording reports an audioTimeLength of "0".
        assertEquals("0", second.get(second.size() - 1).get("audioTimeLength").getAsString());
    }

    @Test
    public void withoutPermissionStartOnlyAsksAndInit1AnswersZero() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        int index = Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.RECORD_AUDIO);
        // Robolectric grants the app every permission its manifest asks for: take this one out.
        info.requestedPermissions[index] = "not." + Manifest.permission.RECORD_AUDIO;
        assertEquals(PackageManager.PERMISSION_DENIED, activity.getPackageManager()
                .checkPermission(Manifest.permission.RECORD_AUDIO, activity.getPackageName()));

        assertEquals(0, VoiceRecord.init1());
        VoiceRecord.start(4);
        run(300);

        // Without the permission, start only asks for RECORD_AUDIO, and listener 4 receives
        // nothing.
        assertTrue(to(4).isEmpty());
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aMicrophoneThatFailsReportsOnErrorAndFreesTheRecorder() throws Exception {
        // A source whose every read returns a negative code makes the recorder fail on its first
        // read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                return -3;
            }
        });
        VoiceRecord.start(4);
        run(300);
        // Lua hears the start, then the read error.
        assertEquals(2, to(4).size());
        assertEquals("onError", to(4).get(1).get("name").getAsString());
        // The error field carries AudioHandler.ERROR_IO as a string.
        assertEquals(String.valueOf(AudioHandler.ERROR_IO), to(4).get(1).get("error").getAsString());

        // Calling standInMedia again replaces the failing source, so listener 5 can record and
        // stop normally; this shows a new start works after the failure.
        StartRunner.standInMedia();
        VoiceRecord.start(5);
        run(300);
        VoiceRecord.stop();
        run(300);
        assertEquals("onStop", to(5).get(to(5).size() - 1).get("name").getAsString());
    }
}
