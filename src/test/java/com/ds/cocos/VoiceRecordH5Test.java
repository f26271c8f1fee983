/*
 * Records through the page's "cocos" JavaScript interface and decodes what VoiceRecordH5 sends
 * back to the WebView as sendH5Message calls. setUp calls StartRunner.standInMedia, builds the
 * activity, grants RECORD_AUDIO and takes the WebView from WebViewCocos. The recording thread runs
 * in real time, so run sleeps in 10 ms steps, drains the main looper one task at a time and
 * advances the system clock alongside. Collecting a reply after each task keeps the replies that a
 * later task would otherwise overwrite as the last loaded URL.
 */
package com.ds.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import com.ds.utils.utils.AudioHandler;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.StartRunner;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The page's voice recording (VoiceRecordH5), through the "cocos" interface; replies under tid 19115. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordH5Test {
    private WebView web;
    private JsToAndroidInterface page;
    private final List<JsonObject> replies = new ArrayList<>();

    @Before
    public void setUp() {
        StartRunner.standInMedia();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        web = (WebView) WebViewCocos.getInstance().getChildAt(0);
        page = (JsToAndroidInterface) shadowOf(web).getJavascriptInterface("cocos");
    }

    /** Lets the recording thread work for ms (real time), keeping each reply the page gets (one main task at a time). */
    private void run(long ms) throws InterruptedException {
        String last = shadowOf(web).getLastLoadedUrl();
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String url = shadowOf(web).getLastLoadedUrl();
                // Only a changed URL counts as a new reply. 26 is the length of
                // "javascript:sendH5Message('", and the final two characters "')" are dropped
                // before parsing.
                if (!url.equals(last) && url.startsWith("javascript:sendH5Message(")) {
                    replies.add(JsonParser.parseString(url.substring(26, url.length() - 2)).getAsJsonObject());
                }
                last = url;
            }
            // ShadowSystemClock is moved as well, so that time-based work posted to the main
            // looper comes due along with real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    private JsonObject last() {
        return replies.get(replies.size() - 1);
    }

    @Test
    public void thePageRecordsAndGetsTheFile() throws Exception {
        page.startRecord();
        run(1300);
        page.stopRecord();
        run(400);
        assertEquals("onStart", replies.get(0).get("name").getAsString());
        assertEquals("onAmplitude", replies.get(1).get("name").getAsString());
        // The first amplitude reading is expected to be 0.5, within 0.01.
        assertEquals(0.5, replies.get(1).get("amplitude").getAsDouble(), 0.01);
        JsonObject stop = last();
        assertEquals("onStop", stop.get("name").getAsString());
        assertEquals("19115", stop.get("tid").getAsString());
        assertTrue(stop.get("audioTimeLength").getAsString().matches("\\d+"));
        // A file longer than the 44-byte WAV header holds recorded sound data.
        assertTrue(new File(stop.get("voicePath").getAsString()).length() > 44);

        page.startRecord();
        run(300);
        page.cancelRecord();
        run(300);
        assertEquals("onCancel", last().get("name").getAsString());
    }

    @Test
    public void aStopWithoutAFileReportsAnEmptyPath() throws Exception {
        // MessageRecordListener is a private nested class, so it is built by reflection to hand
        // onStop a null file without recording anything.
        Class<?> type = Class.forName("com.ds.cocos.VoiceRecordH5$MessageRecordListener");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        ((AudioHandler.RecordListener) constructor.newInstance()).onStop(null, 1L);
        String url = shadowOf(web).getLastLoadedUrl();
        JsonObject stop = JsonParser.parseString(url.substring(26, url.length() - 2)).getAsJsonObject();
        assertEquals("", stop.get("voicePath").getAsString());
        // With no file, the reported length is "0" even though 1 was passed.
        assertEquals("0", stop.get("audioTimeLength").getAsString());
    }
}
