/*
 * Exercises AliOss's three upload paths. uploadFile and uploadFileByProgress reply to a Lua
 * function id through Cocos2dxLuaJavaBridge.calls. The page's cocos interface replies by loading a
 * javascript:sendH5Message URL into the page's WebView. Before each test, the OssStandIn store
 * starts for bucket voicesprite, an AppActivity is built so the web view exists, AliOss's static
 * client is cleared, and 300,000 seeded random bytes are written to a temp file. Replies arrive
 * from background work, so the helpers poll by sleeping and idling the main looper, up to 1000
 * rounds.
 */
package com.ds.cocos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oss.OssStandIn;

/** Uploads from the game and its page, through the real OSS client, to the OSS stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the page's web view is a process-wide singleton, made by the first AppActivity.
@Config(instrumentedPackages = "com.ds.utils.aliOss")
public class AliOssTest {
    private OssStandIn store;
    private WebView page;
    private File file;
    private byte[] bytes;

    @Before
    public void start() throws Exception {
        // The store is stopped in stop, after each test.
        store = OssStandIn.start("voicesprite");
        Robolectric.buildActivity(AppActivity.class).setup();
        // The WebView is the first child of WebViewCocos's singleton container.
        page = (WebView) WebViewCocos.getInstance().getChildAt(0);
        // No client from an earlier test.
        Field oss = AliOss.class.getDeclaredField("oss");
        oss.setAccessible(true);
        oss.set(null, null);
        bytes = new byte[300_000];
        // The fixed seed 7 gives the same contents on every run; these bytes are compared one for
        // one with what the store holds.
        new Random(7).nextBytes(bytes);
        file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), bytes);
    }

    @After
    public void stop() {
        store.stop();
        file.delete();
    }

    @Test
    public void uploadsStoreTheFileAndAnswerGameAndPage() throws Exception {
        // After initOss, objects land in the store under "bucket/key", as the
        // voicesprite/avatar/a.mp4 lookup shows.
        AliOss.initOss("KEY_ID", "KEY_SECRET", "STS_TOKEN", "voicesprite");
        Cocos2dxLuaJavaBridge.calls.clear();
        AliOss.uploadFile(3, "avatar/a.mp4", file.getPath(), "mp4");
        // On success, uploadFile answers its function with the object key.
        assertEquals("avatar/a.mp4", lastLua(3));
        assertArrayEquals(bytes, store.objects.get("voicesprite/avatar/a.mp4"));

        Cocos2dxLuaJavaBridge.calls.clear();
        AliOss.uploadFileByProgress(4, "avatar/b.mp4", file.getPath(), "mp4");
        JSONObject end = new JSONObject(lastLua(4));
        assertEquals("uploadResult", end.getString("name"));
        assertEquals("avatar/b.mp4", end.getString("url"));
        List<String> progress = luaReplies(4);
        // The last reply is the result, so the one before it is the final progress report: all
        // 300,000 bytes at 100 percent.
        JSONObject last = new JSONObject(progress.get(progress.size() - 2));
        assertEquals("progress", last.getString("name"));
        assertEquals(300_000, last.getLong("currentSize"));
        assertEquals(100.0, last.getDouble("percent"), 0);

        // On success, the page's upload answers with tid 19095, carrying the key as data and the
        // fourth argument back as extra.
        cocos().uploadFile("chat/c.mp4", file.getPath(), "mp4", "msg-7");
        JSONObject done = awaitH5(19095);
        assertEquals("chat/c.mp4", done.getString("data"));
        assertEquals("msg-7", done.getString("extra"));
        assertArrayEquals(bytes, store.objects.get("voicesprite/chat/c.mp4"));
    }

    @Test
    public void withoutAClientOrOnAServiceErrorEachCallerHearsOfTheFailure() throws Exception {
        Cocos2dxLuaJavaBridge.calls.clear();
        // With no client, uploadFile answers with an empty string, uploadFileByProgress answers
        // with a fail result and code 500, and the page upload answers tid 19096. The
        // three-argument page call gets an empty extra.
        AliOss.uploadFile(3, "avatar/a.mp4", file.getPath(), "png");
        assertEquals("", lastLua(3));
        Cocos2dxLuaJavaBridge.calls.clear();
        AliOss.uploadFileByProgress(4, "avatar/b.mp4", file.getPath(), "png");
        JSONObject noClient = new JSONObject(lastLua(4));
        assertEquals("fail", noClient.getString("result"));
        assertEquals(500, noClient.getInt("code"));
        cocos().uploadFile("chat/c.mp4", file.getPath(), "png");
        assertEquals("", awaitH5(19096).getString("extra"));

        // A bucket the service doesn't hold: it answers 404 NoSuchBucket.
        AliOss.initOss("KEY_ID", "KEY_SECRET", "STS_TOKEN", "nobucket");
        Cocos2dxLuaJavaBridge.calls.clear();
        AliOss.uploadFile(3, "avatar/a.mp4", file.getPath(), "png");
        assertEquals("", lastLua(3));
        // The toast text starts with the service's error code followed by three dashes; the full
        // text is the assertion message when this fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("NoSuchBucket---"));
        Cocos2dxLuaJavaBridge.calls.clear();
        AliOss.uploadFileByProgress(4, "avatar/b.mp4", file.getPath(), "png");
        JSONObject refused = new JSONObject(lastLua(4));
        assertEquals("fail", refused.getString("result"));
        assertEquals("NoSuchBucket", refused.getString("code"));
        cocos().uploadFile("chat/c.mp4", file.getPath(), "png", "msg-8");
        assertEquals("msg-8", awaitH5(19096).getString("extra"));
        // Neither failing case put anything in the store.
        assertTrue(store.objects.isEmpty());
    }

    /** The last string Lua function id got, once its upload has ended (a reply that is not progress). */
    private String lastLua(int id) throws Exception {
        // Polls until the last reply to id is not a progress message, which is recognised by the
        // quoted "progress" text. It waits up to 1000 rounds of about 10 ms each, then fails.
        for (int i = 0; i < 1000; i++) {
            List<String> replies = luaReplies(id);
            if (!replies.isEmpty() && !replies.get(replies.size() - 1).contains("\"progress\"")) {
                return replies.get(replies.size() - 1);
            }
            idle();
        }
        throw new AssertionError("no reply to Lua function " + id);
    }

    /**
     * Collects, in call order, every string sent to Lua function id, reading the list while
     * holding its own lock.
     */
    private List<String> luaReplies(int id) {
        List<String> replies = new ArrayList<>();
        synchronized (Cocos2dxLuaJavaBridge.calls) {
            for (Pair<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
                if (call.first == id) {
                    replies.add(call.second);
                }
            }
        }
        return replies;
    }

    /**
     * Polls the page's last loaded URL for a sendH5Message call and parses the JSON between the
     * prefix and the final two characters, which close the quote and the parenthesis the prefix
     * opens. It returns the JSON once its tid matches.
     */
    private JSONObject awaitH5(int tid) throws Exception {
        String prefix = "javascript:sendH5Message('";
        for (int i = 0; i < 1000; i++) {
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                JSONObject reply = new JSONObject(url.substring(prefix.length(), url.length() - 2));
                if (reply.getInt("tid") == tid) {
                    // Loading about:blank replaces the last URL, so a later wait can't match this
                    // same reply again.
                    page.loadUrl("about:blank");
                    return reply;
                }
            }
            idle();
        }
        throw new AssertionError("no tid " + tid + " for the page");
    }

    /** The page's "cocos" interface, as the page calls it. */
    private JsToAndroidInterface cocos() {
        return (JsToAndroidInterface) shadowOf(page).getJavascriptInterface("cocos");
    }

    /**
     * The sleep gives background work time to post, and idling then runs what it posted to the
     * main looper.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
