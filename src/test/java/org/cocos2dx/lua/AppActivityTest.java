/*
 * Starts AppActivity and checks that the singleton WebViewCocos sits in web_frame, hidden, with
 * the bundled index.html loaded. Through the page's cocos interface it then asks for the media
 * volume. It reads the reply the app loads back as a javascript:sendH5Message URL carrying JSON
 * with tid 19124 and a percent value.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ds.cocos.JsToAndroidInterface;
import com.ds.cocos.WebViewCocos;
import com.ds.voicesprite.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the page's web view is a process-wide singleton, made by the first AppActivity.
@Config(instrumentedPackages = "org.cocos2dx.lua")
public class AppActivityTest {
    @Test
    public void theStartShowsThePageAndAnswersItsCalls() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        WebViewCocos page = WebViewCocos.getInstance();
        assertSame(activity.findViewById(R.id.web_frame), page.getParent());
        assertEquals(View.GONE, page.getVisibility());

        // X5's WebView draws through the system web view it holds.
        WebView web = (WebView) page.getChildAt(0);
        // The page load is posted, so the looper must run before the last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("file:///android_asset/res/HTML/index.html", shadowOf(web).getLastLoadedUrl());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Half of the music stream's maximum is set so the reply has a known expected value.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max / 2, 0);
        ((JsToAndroidInterface) shadowOf(web).getJavascriptInterface("cocos")).getMediaVolume();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:sendH5Message('") && url.endsWith("')"));
        // Strips the "javascript:sendH5Message('" prefix and the 2-character "')" suffix to leave
        // the JSON text.
        JSONObject reply = new JSONObject(url.substring("javascript:sendH5Message('".length(), url.length() - 2));
        assertEquals("19124", reply.getString("tid"));
        // Integer percent: with a maximum of 15, 15 / 2 = 7 and 7 * 100 / 15 = 46.
        assertEquals(max / 2 * 100 / max, reply.getInt("value"));
    }
}
