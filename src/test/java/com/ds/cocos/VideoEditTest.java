package com.ds.cocos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import com.alvaza.CoreHelper;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.CameraConfiguration;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The video editor bridge from the start: the game's startVideoEdit jobs and the page's audio and
 * export calls, on the SDK that AppActivity initialises (its licence check refuses every export).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    private AppActivity activity;
    private JsToAndroidInterface page;
    private String clip;
    private String music;

    @Before
    public void startGame() throws Exception {
        // the bridge keeps its state in one instance, which outlives a test in the sandbox
        ReflectionHelpers.setStaticField(VideoEdit.class, "instance", null);
        Cocos2dxLuaJavaBridge.calls.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
        page = (JsToAndroidInterface) shadowOf(web()).getJavascriptInterface("cocos");
        // the engine's stand-in reads a media file's length as its duration (2 s and 1 s)
        clip = write("clip.mp4", 300000);
        music = write("music.mp3", 150000);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(CoreHelper.class, "initialized", false);
    }

    private String write(String name, int size) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    private static WebView web() {
        return (WebView) WebViewCocos.getInstance().getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject lastLua(int listener) throws Exception {
        idle();
        Pair<Integer, String> call = Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
        assertEquals(listener, (int) call.first);
        return new JSONObject(call.second);
    }

    /** The page's last reply; the page is then reset, so that a later reply can be told from it. */
    private static JSONObject lastH5() throws Exception {
        idle();
        String url = shadowOf(web()).getLastLoadedUrl();
        String head = "javascript:sendH5Message('";
        assertTrue(url, url.startsWith(head));
        web().loadUrl("about:blank");
        return new JSONObject(url.substring(head.length(), url.length() - 2));
    }

    private static boolean h5Answered() {
        idle();
        return shadowOf(web()).getLastLoadedUrl().startsWith("javascript:");
    }

    @Test
    public void recordedVideoWithMusicEndsAtTheLicenceCheck() throws Exception {
        VideoEdit.startVideoEdit("{\"funName\":\"setRecordVideo\",\"videoPath\":\"" + clip + "\"}", 4);
        VideoEdit.startVideoEdit("{\"funName\":\"addMusic\",\"musicPath\":\"" + music + "\",\"timelineStart\":0,"
                + "\"timelineEnd\":2,\"mixFactor\":50,\"speed\":1,\"trimEnd\":0,\"trimStart\":0}", 4);
        VideoEdit.startVideoEdit("{\"funName\":\"exportRecordVideo\",\"exportPath\":\"" + write("out.mp4", 0) + "\"}", 5);
        JSONObject reply = lastLua(5);
        assertEquals("fail", reply.getString("result"));
        assertEquals("exportResult", reply.getString("name"));
        assertEquals(-401, reply.getInt("code"));

        // the page's one-call export answers under its own tid
        web().loadUrl("about:blank");
        page.exportVideo("{\"videoPath\":\"" + clip + "\",\"exportPath\":\"" + write("out2.mp4", 0) + "\",\"musicPath\":\""
                + music + "\",\"timelineStart\":0,\"timelineEnd\":2,\"mixFactor\":50,\"trimEnd\":1,\"trimStart\":0,"
                + "\"originFactor\":50,\"musicFilter\":1}");
        reply = lastH5();
        assertEquals("exportVideo", reply.getString("tid"));
        assertEquals("exportResult", reply.getString("name"));
        assertEquals(-401, reply.getInt("code"));

        // a video that is not there is answered as failed at once
        page.exportVideo("{\"videoPath\":\"" + new File(activity.getFilesDir(), "none.mp4") + "\",\"exportPath\":\""
                + write("out3.mp4", 0) + "\"}");
        reply = lastH5();
        assertEquals("exportVideo", reply.getString("tid"));
        assertEquals("fail", reply.getString("result"));
    }

    @Test
    public void audioConcatAndPlayback() throws Exception {
        String concat = "{\"exportPath\":\"" + new File(activity.getFilesDir(), "all.m4a") + "\",\"audioList\":[{\"audioPath\":\""
                + music + "\",\"trimStart\":0,\"trimEnd\":1,\"timeLineStart\":0,\"timeLineEnd\":1}]}";
        web().loadUrl("about:blank");
        page.concatAudio(concat);
        JSONObject reply = lastH5();
        assertEquals("concatAudio", reply.getString("tid"));
        assertEquals("fail", reply.getString("result"));
        assertEquals(-401, reply.getInt("code"));
        // nothing is exporting any more: cancel does nothing and the next concat is answered
        page.cancelConcatAduio();
        page.concatAudio(concat);
        assertEquals(-401, lastH5().getInt("code"));

        page.palyAudio("{\"audioPath\":\"" + music + "\",\"startTime\":0,\"mixFactor\":50}");
        page.pauseAudio();
        page.setAudioFilter(2);
        // while playing, a concat is refused without a reply
        page.concatAudio(concat);
        page.stopAudio();
        assertTrue(!h5Answered());
        // stopped, the status is idle again, so a concat is answered
        page.concatAudio(concat);
        assertEquals("concatAudio", lastH5().getString("tid"));

        page.palyAudioPreview("{\"audioPath\":\"" + music + "\",\"startTime\":0,\"mixFactor\":50,\"timelineStart\":0,"
                + "\"timelineEnd\":1,\"trimStart\":0,\"trimEnd\":1,\"musicFilter\":1}");
        // the preview plays the music to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        reply = lastH5();
        assertEquals("playAudio", reply.getString("tid"));
        assertEquals("playResult", reply.getString("name"));
        assertEquals(music, reply.getString("audioPath"));
    }

    @Test
    public void draftsAreNotKept() throws Exception {
        VideoEdit.startVideoEdit("{\"funName\":\"getDraftList\"}", 6);
        idle();
        assertEquals("[]", Cocos2dxLuaJavaBridge.calls.get(0).second);
        VideoEdit.startVideoEdit("{\"funName\":\"deleteDraft\",\"id\":3}", 7);
        assertEquals("fail", lastLua(7).getString("result"));
        VideoEdit.startVideoEdit("{\"funName\":\"deleteDrafts\",\"ids\":\"[\\\"3\\\",\\\"4\\\"]\"}", 8);
        assertEquals("deleteDraft", lastLua(8).getString("name"));
    }

    @Test
    public void startVideoEditHandsTheCameraSettingsToTheSdk() {
        VideoEdit.startVideoEdit("{\"funName\":\"startVideoEdit\"}", 9);
        idle();
        CameraConfiguration config = BaseSdkEntry.getSdkService().getCameraConfiguration();
        // AppActivity's ConfigData, with the empty beauty pack (no key)
        assertEquals(60, config.videoMaxTime, 0);
        assertEquals(1, config.cameraUIType);
        assertArrayEquals(new byte[0], config.pack);
        // nothing opens: the game hears nothing
        VideoEdit.startVideoEdit("{\"funName\":\"startVideoEditAlbum\"}", 10);
        idle();
        assertEquals(0, Cocos2dxLuaJavaBridge.calls.size());
    }
}
